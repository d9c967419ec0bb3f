/*
 * Singleton holding helpers shared by screens. It fills DeviceCollector from saved gateways and
 * checks the network, the gateway's presence and its online state, showing a toast and returning
 * false when a check fails. It also marks the lights that belong to a group, and stores and loads
 * per-scene image paths in preferences, decoding those images downsampled.
 */
package com.zenronix.led.v1.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.renrirel.bean.DeviceBean;
import com.renrirel.bean.LEDLight;
import com.renrirel.bean.SensorBean;
import com.renrirel.db.DeviceDao;
import com.renrirel.iot.RMTApplication;
import com.renrirel.service.DeviceCollector;
import com.renrirel.util.NetWorkUtil;
import com.zenronix.led.v1.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 连接相关工具: 载入已保存的主控, 网络/主控检查(失败时提示), 场景图片路径
 */
public class ConnectionUtils {
	/**
	 * Preferences file that maps a scene's model number, as text, to an image file path.
	 */
	private static final String SP_SCENE_IMAGE = "sp_scene_image";
	private static ConnectionUtils mInstance = new ConnectionUtils();
	/** true时显示调试用的提示 */
	public static boolean debug = false;
	/** 传感器列表(SensorListActivity 查询后保存) */
	public List<SensorBean> mSensorList = new ArrayList<SensorBean>();

	public static ConnectionUtils getInstance() {
		return mInstance;
	}

	/**
	 * 从数据库载入已保存的主控, 正在使用的(is_used==1)作为当前主控
	 */
	public void getMainDevice() {
		// Merges into DeviceCollector instead of replacing its list, so calling it again keeps
		// existing entries and skips any bean that contains already reports present.
		DeviceCollector collector = DeviceCollector.getInstance();
		for (DeviceBean bean : DeviceDao.getInstance().queryDeviceList()) {
			if (!collector.mDeviceList.contains(bean)) {
				collector.mDeviceList.add(bean);
			}
			// The first saved device with is_used == 1 becomes current, and only if no current
			// device is set yet; a device chosen earlier is never replaced here.
			if (bean.is_used == 1 && collector.mDeviceBean == null) {
				collector.mDeviceBean = bean;
			}
		}
	}

	public boolean showMsgForHaveNetwork(Context context) {
		// Duration 0 means a short toast.
		return showMsgForHaveNetwork(context, 0);
	}

	public boolean showMsgForHaveNetwork(Context context, int duration) {
		if (NetWorkUtil.networkIsActive()) {
			return true;
		}
		ToastUtil.showToast(context, R.string.net_not_connect, duration);
		return false;
	}

	public boolean showMsgForDeviceIsNotNull(Context context) {
		if (DeviceCollector.getInstance().mDeviceBean != null) {
			return true;
		}
		ToastUtil.showToast(context, R.string.please_add_device_first);
		return false;
	}

	public boolean showMsgForDeviceIsOnline(Context context) {
		DeviceBean bean = DeviceCollector.getInstance().mDeviceBean;
		// A null current device counts as offline, so this check also fails when no gateway
		// exists, but with the offline message.
		if (bean != null && bean.is_online) {
			return true;
		}
		ToastUtil.showToast(context, R.string.device_not_online);
		return false;
	}

	/**
	 * @return {宽, 高}
	 */
	public int[] getScreenPixels(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	/**
	 * 标记属于该组(或场景)的灯: teamInfo 是高位在前的位串, 第n位为组n
	 */
	public void setTeamLEDLightture(byte number) {
		// Masked to unsigned, so byte values above 127 become 128..255 instead of negative
		// indexes.
		int n = number & 0xFF;
		for (LEDLight light : DeviceCollector.getInstance().mLedList) {
			String bits = light.teamInfo;
			// Bit n is counted from the right end. teamInfo "0000001000000000" (16 chars) with n =
			// 9 reads charAt(6), which is '1', so the light is in the group. A null string, or an
			// n beyond its length, means the light is not in the group.
			boolean inTeam = bits != null && n < bits.length() && bits.charAt(bits.length() - 1 - n) == '1';
			light.isCheckBox = inTeam;
			// Every light is rewritten, so lights outside the group are unchecked and get operate
			// 0.
			light.operate = inTeam ? 1 : 0;
		}
	}

	private SharedPreferences getImagePrefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(SP_SCENE_IMAGE, Context.MODE_PRIVATE);
	}

	/** 场景图片在手机上的路径, 没有时为"" */
	public String getImageURL(Context context, int modelNumber) {
		String path = getImagePrefs(context).getString(String.valueOf(modelNumber), "");
		return path == null ? "" : path;
	}

	public void setImageURL(Context context, int modelNumber, String path) {
		// A null path is saved as "", which getimage treats as no image.
		getImagePrefs(context).edit().putString(String.valueOf(modelNumber), path == null ? "" : path).apply();
	}

	public void deleteNativePic(Context context, int modelNumber) {
		// Only clears the stored path; the image file itself stays on disk.
		setImageURL(context, modelNumber, "");
	}

	public Bitmap getDrawableFromUrl(Context context, int modelNumber) {
		return getimage(getImageURL(context, modelNumber));
	}

	/** 读取图片(缩小采样), 文件不存在或无法解码时返回 null */
	public Bitmap getimage(String path) {
		// An empty path also fails isFile, so a scene without an image returns null.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size, without allocating pixel memory.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until both sides fit within 480. For a 2000x1500 image it goes 1, 2,
		// 4, 8, giving about 250x187 pixels.
		while (options.outWidth / sample > 480 || options.outHeight / sample > 480) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// The second pass decodes at that sample size and returns null when the file cannot be
		// decoded.
		return BitmapFactory.decodeFile(path, options);
	}

	/** 把场景图片设为控件背景; 没有图片时不改变 */
	public void showImage(ImageView imageView, int modelNumber) {
		// Reads preferences and resources through the application object, so RMTApplication must
		// already be created.
		Context context = RMTApplication.getInstance();
		Bitmap bitmap = getimage(getImageURL(context, modelNumber));
		if (bitmap != null) {
			// Sets the image as the view's background, not its src.
			imageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
		}
	}
}

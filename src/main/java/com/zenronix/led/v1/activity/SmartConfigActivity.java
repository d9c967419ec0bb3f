/*
 * Puts a device onto the phone's current Wi-Fi and searches the local network for devices.
 * setupSocket sends the SSID and password through MessageUtils.smartConnection and shows a
 * countdown popup that the handler ticks once per second. searchSockets shows a spinning popup,
 * calls searchDevice and posts a 3-second timeout. Both register this activity as
 * DeviceCollector's online listener. The first device reported while a round is active goes
 * through setDevice, which saves it via DeviceDao, makes it the current device, restarts P2P and
 * starts P2PManagerService; the popups close a second later. A broadcast receiver refreshes the
 * SSID and password fields when the network changes.
 */
package com.zenronix.led.v1.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.service.P2PManagerService;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.PopupWindowUtil;
import com.zenronix.led.v1.utils.SharePrefUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.RoundProgressBar;
import com.renrirel.bean.DeviceBean;
import com.renrirel.db.DeviceDao;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnDeviceOnlineListener;
import com.renrirel.service.P2PConnMgr;
import com.renrirel.util.Constants;
import com.renrirel.util.LogUtil;
import com.renrirel.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartConfigActivity extends BaseActivity implements OnDeviceOnlineListener {

	private static String TAG = "SmartConfigActivity"; // 打印日志
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private PopupWindow mSetPopupWindow = null;// 配置界面的popup
	private PopupWindow mSearchPopupWindow = null;// 查找局域网开关的popup
	private TextView mTvSSID = null;
	private EditText mEtPassword = null;
	private RoundProgressBar mConfigProgress = null; // 配置Progress
	/**
	 * Seconds left in the configuration countdown; the handler decrements it on each tick and
	 * showConfigPopup resets it to mProgressMaxValue when the popup is shown again.
	 */
	private int mProgressCurrentValue = 30;
	private final int mProgressMaxValue = 30;
	/**
	 * 加载配置界面view
	 */
	private View mSetLocalLayout = null; // 配置界面View布局
	/**
	 * 加载查找开关界面view
	 */
	private View mSearchLocalLayout = null; // 查找开关界面View布局
	private TextView mTvPersent = null; // Progress进度
	private final int CONSTANTS_CONFIG_PROGRESS = 1; // 控制配置Progress刷新
	/**
	 * 控制查找开关
	 */
	private final int CONSTANTS_SEARCH_CONFIG_OVER = 2;
	private final int CONSTANTS_DISMISS_POPUPWINDOW = 3;
	private ImageView mIvFind = null; // 控制旋转
	private PopupWindow mReadPopupWindow = null;// 说明界面的popup
	private boolean mIsSearchShowToast = false; // 是否显示查找到了新设备
	private boolean mIsSetShowToast = false; // 是否显示查找到了新设备
	private ChangeWifikBoradcast mBroadcast = null;
	/**
	 * Devices found in the current round, keyed by mac_addr. It is cleared at the start of each
	 * setup or search, and if it is still empty when the round ends, a failure toast is shown.
	 */
	private HashMap<String,DeviceBean> mMapNewDevice = new HashMap<String,DeviceBean>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartconfig_activity_layout);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		
		initView();
		
		mBroadcast = new ChangeWifikBoradcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.CHANGE_HAVE_NETWORK_ACTION);
		intentFilter.addAction(Constants.CHANGE_NO_NETWORK_ACTION);
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(mBroadcast, intentFilter);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mTvSSID = (TextView) findViewById(R.id.ssid);
		mEtPassword = (EditText) findViewById(R.id.pwd);
		mEtPassword.requestFocus();
		setSSID();
	}

	/**
	 * 显示wifi的名称
	 */
	private void setSSID() {
		String wifiSSID = NetWorkUtil.getWifiSSID();
		if (wifiSSID != null) {
			mTvSSID.setText(wifiSSID);
			mEtPassword.setText(SharePrefUtils.getInstance().getWifiPwd(wifiSSID));
		} else {
			mTvSSID.setText("");
			mEtPassword.setText("");
		}
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcast);
		// Dismissal and stopConnection are wrapped together, so an exception from any of them is
		// only logged and the listener reset and super.onDestroy still run.
		try {
			if(mReadPopupWindow != null && mReadPopupWindow.isShowing()){
				mReadPopupWindow.dismiss();
			}
			if(mSearchPopupWindow != null && mSearchPopupWindow.isShowing()){
				mSearchPopupWindow.dismiss();
			}
			if(mSetPopupWindow != null && mSetPopupWindow.isShowing()){
				mSetPopupWindow.dismiss();
			}
			MessageUtils.getInstance().stopConnection();
		} catch (Exception e) {
			LogUtil.d(TAG,e.getMessage());
		}
		// Clears the listener so DeviceCollector stops calling back into this activity once it is
		// destroyed.
		DeviceCollector.getInstance().setOnDeviceOnlineListener(null);
		super.onDestroy();
	}
	/**
	 * 开始配置
	 * 
	 * @param view
	 */
	public void setupSocket(View view) {
		// Setup needs a connection and a Wi-Fi network type; either failure shows a toast and
		// returns before any state is touched.
		if(NetWorkUtil.checkNet() == -1){
			ToastUtil.showToast(this, R.string.net_not_connect,Toast.LENGTH_LONG);
			return;
		}else if(!NetWorkUtil.networkTypeIsWifi()){
			ToastUtil.showToast(mContext, R.string.settingNotWifi);
			return;
		}
		mMapNewDevice.clear();
		String ssid = NetWorkUtil.getWifiSSID();
		String pwd = mEtPassword.getText().toString();
		mIsSetShowToast = true;
		// The first tick is queued before showConfigPopup, but it is handled only after this
		// method returns on the main thread, so the popup is showing by then; the tick does
		// nothing unless the popup is showing.
		handler.sendEmptyMessage(CONSTANTS_CONFIG_PROGRESS);
		showConfigPopup();
		// The listener is registered before the request is sent, so a device report arriving
		// straight after smartConnection reaches this activity.
		DeviceCollector.getInstance().setOnDeviceOnlineListener(this);
		MessageUtils.getInstance().smartConnection(ssid,pwd);
		SharePrefUtils.getInstance().saveWifiName(ssid);
		// The password is stored per SSID, so setSSID can refill it the next time this network is
		// current.
		SharePrefUtils.getInstance().saveWifiPwd(ssid,pwd);
	}

	public void searchSockets(View view) {
		mMapNewDevice.clear();
			if (NetWorkUtil.checkNet() == -1) {
				ToastUtil.showToast(this, R.string.net_not_connect,Toast.LENGTH_LONG);
				return;
			} else if (NetWorkUtil.checkNet() != 1) {
				ToastUtil.showToast(mContext, R.string.not_wifi);
				return;
			}
			// The search popup is inflated once and reused; later calls just reshow it with a
			// fresh rotation animation if it is not already showing.
			if (mSearchPopupWindow == null) {
				mSearchLocalLayout = mInflater.inflate(
						R.layout.smartconfig_find_popup_view, null);
				mIvFind = (ImageView) mSearchLocalLayout.findViewById(R.id.find_iv);
				Animation animation = AnimationUtils.loadAnimation(mContext,
						R.anim.find_rotate);
				mIvFind.setAnimation(animation);
				mSearchPopupWindow = new PopupWindow(mSearchLocalLayout,
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				PopupWindowUtil.initPopup(mSearchPopupWindow, getResources()
						.getDrawable(R.drawable.icon_black_bg));
				mSearchPopupWindow.showAtLocation(mSearchLocalLayout,
						Gravity.CENTER, 0, 0);
				mSearchPopupWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								// Clears the listener first so no report arrives after the popup
								// closes. Then any pending 3-second timeout is replaced by an
								// immediate end-of-round message, so the round ends now and the
								// delayed message cannot fire later.
								DeviceCollector.getInstance().setOnDeviceOnlineListener(null);
								if (!isFinishing()) {
									mIvFind.clearAnimation();
									handler.removeMessages(CONSTANTS_SEARCH_CONFIG_OVER);
									handler.sendEmptyMessage(CONSTANTS_SEARCH_CONFIG_OVER);
								}
							}
						});
			} else if (!mSearchPopupWindow.isShowing()) {
				Animation animation = AnimationUtils.loadAnimation(mContext,
						R.anim.find_rotate);
				mIvFind.setAnimation(animation);
				mSearchPopupWindow.showAtLocation(mSearchLocalLayout,
						Gravity.CENTER, 0, 0);
			}
			mIsSearchShowToast = true;
			// If no dismissal or device report ends the round earlier, this ends the search after
			// 3 seconds.
			handler.sendEmptyMessageDelayed(CONSTANTS_SEARCH_CONFIG_OVER, 3000);
			DeviceCollector.getInstance().setOnDeviceOnlineListener(this);
			MessageUtils.getInstance().searchDevice();
		
	}

	/**
	 * 加载配置进程
	 */
	@SuppressWarnings("deprecation")
	private void showConfigPopup() {
		if (mSetPopupWindow == null) {
			mSetLocalLayout = mInflater.inflate(
					R.layout.smartconfig_progress_popup_view, null);
			ImageView ivLight = (ImageView) mSetLocalLayout
					.findViewById(R.id.progressBg_iv);
			RelativeLayout.LayoutParams p = (android.widget.RelativeLayout.LayoutParams) ivLight
					.getLayoutParams();
			int[] screenPixels = ConnectionUtils.getInstance().getScreenPixels(this);
			// Sizes scale with the second value from getScreenPixels against a 1136 reference,
			// using integer division. For example, with 1920: width = 274*1920/1136 = 463, padding
			// = 50*1920/1136 = 84 so the ring is 379, and paintWidth = 31*1920/1136 = 52.
			int width = 274 * screenPixels[1] / 1136;
			p.height = width;
			p.width = width;
			ivLight.setLayoutParams(p);
			mConfigProgress = (RoundProgressBar) mSetLocalLayout
					.findViewById(R.id.configProgress);
			p = (android.widget.RelativeLayout.LayoutParams) mConfigProgress
					.getLayoutParams();
			int padding = 25*2 * screenPixels[1] / 1136;
			p.width = p.height = width - padding;
			mConfigProgress.setMax(mProgressMaxValue);
			int paintWidth = 31 * screenPixels[1] / 1136;
			mConfigProgress.setmPaintWidth(paintWidth);
			mConfigProgress.setLayoutParams(p);
			mConfigProgress.setSecondaryProgress(0);
			// The ring starts full at 30 and counts down toward 0.
			mConfigProgress.setProgress(mProgressMaxValue);
			mTvPersent = (TextView) mSetLocalLayout
					.findViewById(R.id.persent_tv);
			mTvPersent.setText(mProgressMaxValue+"s");
			mSetPopupWindow = new PopupWindow(mSetLocalLayout,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(mSetPopupWindow, getResources()
					.getDrawable(R.drawable.icon_black_bg));

			mSetPopupWindow.showAtLocation(mSetLocalLayout, Gravity.CENTER, 0,
					0);
			mSetPopupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// Closing the setup popup, whether by the user or by the handler,
							// stops the smart connection and forces an immediate end-of-round
							// message in place of any pending one.
							MessageUtils.getInstance().stopConnection();
							handler.removeMessages(CONSTANTS_SEARCH_CONFIG_OVER);
							handler.sendEmptyMessage(CONSTANTS_SEARCH_CONFIG_OVER);
						}
					});
		} else if (!mSetPopupWindow.isShowing()) {
			// On reshow only the value and the ring are reset; the first tick then rewrites the
			// seconds label.
			mProgressCurrentValue = mProgressMaxValue;
			mConfigProgress.setProgress(mProgressMaxValue);
			mSetPopupWindow.showAtLocation(mSetLocalLayout, Gravity.CENTER, 0,
					0);
		}
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	public void onChange(View view) {
		CheckBox cb = (CheckBox) view;
		if (cb.isChecked()) {
			mEtPassword
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			mEtPassword.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
		// Changing the transformation method moves the cursor, so it is put back at the end of the
		// text.
		mEtPassword.setSelection(mEtPassword.length());
	}

	public void showGuide(View view) {
		View guideView = null;
		switch (view.getId()) {
		case R.id.q_setup_ib:
			guideView = mInflater.inflate(R.layout.smartconfig_setup_popup_view, null);
			break;
		case R.id.q_search_ib:
			guideView = mInflater.inflate(R.layout.smartconfig_search_popup_view, null);
			break;
		}
		// A new guide popup is created on every call and replaces the earlier reference.
		mReadPopupWindow = new PopupWindow(guideView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(mReadPopupWindow, getResources()
				.getDrawable(R.drawable.icon_black_bg));
		mReadPopupWindow.showAtLocation(guideView, Gravity.CENTER, 0, 0);
	}
	/**
	 * 关闭popup
	 * @param view
	 */
	public void closePopup(View view){
		PopupWindowUtil.disPopup(mReadPopupWindow);
		PopupWindowUtil.disPopup(mSearchPopupWindow);
		PopupWindowUtil.disPopup(mSetPopupWindow);
	}
	/**
	 * handler
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONSTANTS_CONFIG_PROGRESS: // 配置进程
				if (mSetPopupWindow != null && mSetPopupWindow.isShowing()) {
					// Each tick shows the current value, then decrements it. For example, 30 shows
					// "30s" and leaves 29; ticks repeat every 1000 ms until the progress just set
					// reaches 0, and then the round-end message is sent.
					int temp = mProgressCurrentValue;
					mProgressCurrentValue--;
					mConfigProgress.setProgress(temp);
					mTvPersent.setText(temp+"s");
					if(mConfigProgress.getProgress() > 0){
						handler.sendEmptyMessageDelayed(CONSTANTS_CONFIG_PROGRESS, 1000);
					}else{
						handler.sendEmptyMessage(CONSTANTS_SEARCH_CONFIG_OVER);
					}
				}
				break;
			case CONSTANTS_SEARCH_CONFIG_OVER: // 查找局域网内开关
				if (mConfigProgress != null) {
					// Runs for every way a round ends (countdown, popup dismissal or search
					// timeout), stepping the ring down once more before the popups close.
					mConfigProgress.setProgress(--mProgressCurrentValue);
					mTvPersent.setText(mProgressCurrentValue+"s");
				}
				mIsSetShowToast = false;
				mIsSearchShowToast = false;
				PopupWindowUtil.disPopup(mSetPopupWindow);
				PopupWindowUtil.disPopup(mSearchPopupWindow);
				// The failure toast appears only if no device was recorded during this round.
				if(mMapNewDevice.size() == 0){
					ToastUtil.showToast(SmartConfigActivity.this, R.string.queryAllOutlet_fail);
				}
				break;
			case CONSTANTS_DISMISS_POPUPWINDOW: // 发现新设备，关闭popup
				// Drops any further queued copies so the popups close and the toast appears once.
				handler.removeMessages(CONSTANTS_DISMISS_POPUPWINDOW);
				mIsSetShowToast = false;
				mIsSearchShowToast = false;
				PopupWindowUtil.disPopup(mSetPopupWindow);
				PopupWindowUtil.disPopup(mSearchPopupWindow);
				ToastUtil.showToast(SmartConfigActivity.this, R.string.new_device);
				break;
			}
		}
	};

	@Override
	public void onReceiveDeviceOnline(DeviceBean deviceBean) {
		// The flags are true only while a round is active. The listener is cleared right away so
		// later reports stop, and the popups close 1 second later.
		if(mIsSearchShowToast || mIsSetShowToast){
			DeviceCollector.getInstance().setOnDeviceOnlineListener(null);
			setDevice(deviceBean);
			mMapNewDevice.put(deviceBean.mac_addr, deviceBean);
			handler.sendEmptyMessageDelayed(CONSTANTS_DISMISS_POPUPWINDOW,1000);
		}
	}
	
	/**
	 * 设备添加到数据库
	 */
	public synchronized void setDevice(DeviceBean newDev) {
		// Marks the device as used. If the list already holds an equal device, that stored object
		// is reused and updated in the database; otherwise the new one is inserted and appended.
		// The method is synchronized on the activity.
		newDev.is_used = 1;
		ArrayList<DeviceBean> list = DeviceCollector.getInstance().mDeviceList;
		DeviceBean last = DeviceCollector.getInstance().mDeviceBean;
		// 先插入数据库
		if (list.size() > 0) { // 如果列表不为空
			if (list.contains(newDev)) { // 如果列表中存在这个设备
				DeviceBean old = list.get(list.indexOf(newDev));
				old.is_used = 1;
				newDev = old;
				DeviceDao.getInstance().updataDeviceInfo(newDev);
			} else {
				DeviceDao.getInstance().insert(newDev);
				list.add(newDev);
			}
			// 找到之前使用过的设备，设置成未使用状态
			if (((last != null) && !last.equals(newDev))) {
				DeviceCollector.getInstance().mLedList.clear();
				last.is_used = 0;
				DeviceDao.getInstance().updataDeviceInfo(last);
			}
		} else { // 如果列表为空
			DeviceDao.getInstance().insert(newDev);
			list.add(newDev);
		}
		DeviceCollector.getInstance().mDeviceBean = newDev;
		// After the current device changes, P2P is restarted and P2PManagerService is started.
		P2PConnMgr.getInstance().restartP2P(false);
		Intent mStartP2PService = new Intent(this,P2PManagerService.class);
        mStartP2PService.putExtra("key", "value");
        startService(mStartP2PService);
		LogUtil.d("udpsocket", newDev.ip_address+" device add success------------------------"+(newDev.is_sendUDP?"udp在线":"p2p在线"));
		LogUtil.d(newDev.is_sendUDP?"udpsocket":"deviceP2P", newDev.ip_address+" device add success------------------------");
	}
	
	private class ChangeWifikBoradcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both network-up and network-down actions refresh the fields. When getWifiSSID
			// returns null, the SSID and password are both blanked.
			if(Constants.CHANGE_HAVE_NETWORK_ACTION.equals(action) || Constants.CHANGE_NO_NETWORK_ACTION.equals(action)){
				setSSID();
			}
		}
		
	}
}

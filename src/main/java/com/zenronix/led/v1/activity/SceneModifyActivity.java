/*
 * Lets the user create a scene, or edit the one whose number arrives in the "modelNumber" extra,
 * by picking lights from the shared LED list in DeviceCollector and an optional picture from the
 * gallery. onCreate requests a fresh node list, and onSearchLEDListSuccess copies the temporary
 * list into the shared one and redraws the rows. Checkbox taps and row clicks set each light's
 * isCheckBox flag and go through setChecked, which fills mList_add and mList_remove up to
 * max_count_light. Confirm checks the network, the device and the name, then sends the scene; on
 * success the picture path is stored and the screen closes with RESULT_OK. onDestroy clears every
 * light's isCheckBox flag, because the list outlives this screen.
 */
package com.zenronix.led.v1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.renrirel.bean.LEDLight;
import com.renrirel.bean.RealModelBean;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnPasswordErrorListener;
import com.renrirel.service.OnSearchLEDListListener;
import com.renrirel.service.OnSettingModelListener;
import com.renrirel.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景设置界面
 */
public class SceneModifyActivity extends Activity implements OnItemClickListener, OnClickListener,
		OnSearchLEDListListener, OnSettingModelListener, OnPasswordErrorListener {

	/**
	 * Request code for the gallery pick started in onClick; onActivityResult acts only on this
	 * code.
	 */
	private static final int request_code = 100;

	private EditText mModelName = null;

	/**
	 * Stays -1 when the extra is missing; bean is then never looked up, and the screen shows the
	 * create title.
	 */
	private int modelNumber = -1;

	private List<LEDLight> mList = null;
	private LightAdapter mAdapter = null;
	private ProgressDialog progress = null;

	private String pictureUrl = null;
	private RealModelBean bean = null;
	/**
	 * Lights to add to or remove from the scene; their combined size is capped by max_count_light
	 * in setChecked and onItemClick.
	 */
	private ArrayList<LEDLight> mList_add = new ArrayList<LEDLight>();
	private ArrayList<LEDLight> mList_remove = new ArrayList<LEDLight>();

	/**
	 * Overwritten in onCreate once the device type is known.
	 */
	private int max_count_light = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_model);

		initInfomation();

		progress = ProgressDialog.getInstance(this, R.string.requesting);
		// The dialog is shown only when the online check returns true, but the node search below
		// is sent in either case.
		if (ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())) {
			progress.show();
		}
		MessageUtils.getInstance().sendSearchNodeList(this);

		// Device type 0x08000 allows 15 pending changes and any other type allows 50; this runs
		// after initInfomation, which never reads the limit.
		max_count_light = DeviceCollector.getInstance().mDeviceBean.device_type == 0x08000 ? 15 : 50;
	}

	private void initInfomation() {
		// mList is the same list object as DeviceCollector's mLedList, so the clear and addAll in
		// onSearchLEDListSuccess reach the adapter without reassigning it.
		mList = DeviceCollector.getInstance().mLedList;
		List<RealModelBean> modelList = DeviceCollector.getInstance().mModelList;
		modelNumber = getIntent().getIntExtra("modelNumber", -1);

		mModelName = (EditText) findViewById(R.id.et_model_name);

		if (modelNumber != -1) {
			// The number is cast to byte to match modelBean.modelNumber; with no match bean stays
			// null and the screen works as create.
			bean = getRealModel((byte) modelNumber, modelList);
		}

		TextView interFaceName = (TextView) findViewById(R.id.tv_ledlamp);

		if (bean == null) {
			interFaceName.setText(R.string.create_scene_now);
		} else {
			interFaceName.setText(R.string.Modify_scene_information);
		}

		ImageView modelPicture = (ImageView) findViewById(R.id.model_picture);
		modelPicture.setOnClickListener(this);
		if (bean != null) {
			ConnectionUtils.getInstance().setTeamLEDLightture(bean.modelNumber);
			mModelName.setText(bean.name);

			String imageUrl = ConnectionUtils.getInstance().getImageURL(this, modelNumber);
			// A stored URL of length 0 or 1 is not shown, but it is still kept in pictureUrl so a
			// save without a new pick writes it back.
			if (imageUrl.length() != 0 && imageUrl.length() != 1) {
				ConnectionUtils.getInstance().showImage(modelPicture, modelNumber);
			}
			pictureUrl = imageUrl;
		}

		TextView back = (TextView) findViewById(R.id.comeback);
		back.setOnClickListener(this);

		TextView confirm = (TextView) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);

		ListView lightList = (ListView) findViewById(R.id.team_list);

		mAdapter = new LightAdapter();
		lightList.setAdapter(mAdapter);
		lightList.setOnItemClickListener(this);
	}

	class LightAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item id is 0; nothing here reads the id.
			return 0;
		}

		@SuppressLint("ResourceAsColor")
		public View getView(int position, View convertView, ViewGroup parent) {
			final LEDLight light = mList.get(position);

			// A new row is inflated on every call instead of reusing convertView, so no old
			// listener or checked state carries over; the box is checked only when isCheckBox is
			// set.
			convertView = View.inflate(getApplicationContext(), R.layout.add_light_item, null);

			TextView name = (TextView) convertView.findViewById(R.id.add_new_light_tv);
			name.setText(light.name);

			final CheckBox select = (CheckBox) convertView.findViewById(R.id.select_light);
			// The position tag is read back in onClick and passed to selectLight.
			select.setTag(position);

			TextView isCanAdd = (TextView) convertView.findViewById(R.id.isTeamFilled);

			if (light.isCheckBox) {
				select.setChecked(true);
			}

			isCanAdd.setText(R.string.can_add);
			isCanAdd.setTextColor(Color.WHITE);
			if (!light.isOnLine) {
				isCanAdd.setText(R.string.device_offline);
				isCanAdd.setTextColor(getResources().getColor(R.color.light_gray));

				// The click has already toggled the box, so toggling it back leaves an offline
				// light unchanged, with isCheckBox untouched.
				select.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ToastUtil.showToast(getApplicationContext(), R.string.light_not_online);
						select.setChecked(!select.isChecked());
					}
				});
			} else {
				// Online rows send box clicks to the activity's onClick under the select_light id.
				select.setOnClickListener(SceneModifyActivity.this);
			}
			return convertView;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comeback:
			finish();
			break;
		case R.id.select_light:
			int position = (Integer) v.getTag();
			selectLight(position);
			break;
		case R.id.confirm:
			sendMessage();
			break;
		case R.id.model_picture:
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, request_code);
			break;
		}
	}

	private void sendMessage() {
		// The checks short-circuit, so the first one that fails stops the save.
		if (!ConnectionUtils.getInstance().showMsgForHaveNetwork(getApplicationContext())
				|| !ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(getApplicationContext())
				|| !ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())) {
			return;
		}

		String modelName = mModelName.getText().toString().trim();
		if (modelName.length() == 0) {
			ToastUtil.showToast(getApplicationContext(), R.string.please_input_name);
			mModelName.requestFocus();
			return;
		}

		// At least one light must have isCheckBox set; this looks at the flags, not at the add and
		// remove lists.
		boolean noHaveChecked = true;
		for (LEDLight ligth : mList) {
			if (ligth.isCheckBox) {
				noHaveChecked = false;
				break;
			}
		}
		if (noHaveChecked) {
			ToastUtil.showToast(getApplicationContext(), R.string.has_no_node);
			return;
		}

		progress.show();
		LogUtil.d("udpsocket", "number=" + modelNumber);
		// When creating a scene modelNumber is still -1 here.
		MessageUtils.getInstance().sendSettingModel(modelName, modelNumber, mList_add, mList_remove, this);
	}

	private void selectLight(int position) {
		List<LEDLight> querylastLight = DeviceCollector.getInstance().mLedList;
		LEDLight ledLight = querylastLight.get(position);
		ListView modelListView = (ListView) findViewById(R.id.team_list);
		int firstVisiblePosition = modelListView.getFirstVisiblePosition();

		// getChildAt counts only visible rows, so the first visible position is subtracted; for
		// example position 7 with first visible 5 gives child 2.
		int pos = position - firstVisiblePosition;

		CheckBox cb = (CheckBox) modelListView.getChildAt(pos).findViewById(R.id.select_light);

		// The box has already been toggled by the click, so its new state is copied into the light
		// before setChecked decides.
		ledLight.isCheckBox = cb.isChecked();

		setChecked(ledLight, cb);
	}

	/**
	 * A light with operate 0 goes into mList_add when checked; one with operate 1 goes into
	 * mList_remove when unchecked; undoing either takes it out again, and the cap never blocks an
	 * undo. With a limit of 15 and 15 entries already listed, a new change shows the limit toast
	 * and the box and flag are reset. Other operate values change no list.
	 */
	private void setChecked(LEDLight ledLight, CheckBox cb) {
		if (ledLight.operate == 0) {
			if (ledLight.isCheckBox) {
				if (mList_add.size() + mList_remove.size() >= max_count_light) {
					String string_message = getResources().getString(R.string.limit_operate_count);
					String messsage = String.format(string_message, max_count_light);
					ToastUtil.showToast(getApplicationContext(), messsage, 3000);
					cb.setChecked(false);
					ledLight.isCheckBox = false;
				} else {
					mList_add.add(ledLight);
				}
			} else {
				mList_add.remove(ledLight);
			}
		} else if (ledLight.operate == 1) {
			if (!ledLight.isCheckBox) {
				if (mList_add.size() + mList_remove.size() >= max_count_light) {
					String string_message = getResources().getString(R.string.limit_operate_count);
					String messsage = String.format(string_message, max_count_light);
					ToastUtil.showToast(getApplicationContext(), messsage, 3000);
					cb.setChecked(true);
					ledLight.isCheckBox = true;
				} else {
					mList_remove.add(ledLight);
				}
			} else {
				mList_remove.remove(ledLight);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LEDLight ledLight = DeviceCollector.getInstance().mLedList.get(position);
		if (!ledLight.isOnLine) {
			ToastUtil.showToast(getApplicationContext(), R.string.light_not_online);
			return;
		}

		// The cap blocks only lights not already in either list, so a light already being changed
		// can still be opened.
		if ((mList_add.size() + mList_remove.size() >= max_count_light) && !mList_add.contains(ledLight)
				&& !mList_remove.contains(ledLight)) {
			String string_message = getResources().getString(R.string.limit_operate_count);
			ToastUtil.showToast(getApplicationContext(), String.format(string_message, max_count_light), 3000);
			return;
		}

		CheckBox checkBox = (CheckBox) view.findViewById(R.id.select_light);

		// A row click only ever checks a box, never unchecks it, and goes through setChecked so
		// the add and remove lists stay in step.
		if (!checkBox.isChecked()) {
			checkBox.setChecked(true);
			ledLight.isCheckBox = true;
			setChecked(ledLight, checkBox);
		}

		Intent intent = new Intent();

		// typeLED 3 opens the colour picker and any other type opens the lamp screen; both get
		// type 1 and the row position.
		if (mList.get(position).typeLED == 3) {
			intent.setClass(getApplicationContext(), LightLedPickColorActivity.class);
		} else {
			intent.setClass(getApplicationContext(), LightLedLampActivity.class);
		}
		intent.putExtra("type", 1);
		intent.putExtra("position", position);
		startActivity(intent);

	}

	/**
	 * Linear search that returns the first scene with a matching number, or null if none matches.
	 */
	private RealModelBean getRealModel(byte modelNumber, List<RealModelBean> list) {
		RealModelBean model = null;

		for (RealModelBean modelBean : list) {
			if (modelNumber == modelBean.modelNumber) {
				model = modelBean;
				break;
			}
		}

		return model;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Without returned data there is no picture to read.
		if (data == null) {
			return;
		}

		Uri mapUri = null;

		switch (requestCode) {
		case request_code:
			mapUri = data.getData();
			// pictureUrl is replaced even when no path is found, and onSettingModelSuccess saves
			// whatever it holds.
			pictureUrl = getRealFilePath(getApplicationContext(), mapUri);
			LogUtil.d("file", "path=" + pictureUrl);
			ImageView modelPiceture = (ImageView) findViewById(R.id.model_picture);

			// A null path shows the launcher icon; a path whose bitmap cannot be loaded leaves the
			// current background.
			if (pictureUrl != null) {
				Bitmap bitmap = ConnectionUtils.getInstance().getimage(pictureUrl);
				if (bitmap != null) {
					modelPiceture.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			} else {
				modelPiceture.setBackgroundResource(R.drawable.ic_launcher);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 根据 Uri 获取真实文件路径
	 */
	public String getRealFilePath(final Context context, final Uri uri) {
		if (null == uri)
			return null;
		// With no scheme or a file scheme the URI path is used; a content URI is queried for the
		// DATA column of its first row; any other scheme gives null.
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA },
					null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				// The cursor is closed whether or not a row or column was found.
				cursor.close();
			}
		}
		return data;
	}

	@Override
	protected void onDestroy() {
		// Flags live on the shared lights, so they are reset for the next screen that lists them.
		List<LEDLight> allLedLightList = DeviceCollector.getInstance().mLedList;
		for (LEDLight ledLight : allLedLightList) {
			ledLight.isCheckBox = false;
		}
		super.onDestroy();
	}

	@Override
	public void onSearchLEDListSuccess() {
		// Contents are replaced in place so mList, which is this same list, stays valid.
		DeviceCollector.getInstance().mLedList.clear();
		DeviceCollector.getInstance().mLedList.addAll(DeviceCollector.getInstance().mLedListTemp);

		if (bean != null) {
			ConnectionUtils.getInstance().setTeamLEDLightture(bean.modelNumber);
		}
		mAdapter.notifyDataSetChanged();
		progress.dismiss();
	}

	@Override
	public void onSearchLEDListError(int resultError) {
		progress.dismiss();
		if (ConnectionUtils.debug) {
			ToastUtil.showToast(getApplicationContext(), "查询所有节点信息，无响应");
		}
	}

	@Override
	public void onSettingModelSuccess(ArrayList<LEDLight> list) {
		progress.dismiss();
		// The picture path is stored under modelNumber only after the device has accepted the
		// scene.
		ConnectionUtils.getInstance().setImageURL(this, modelNumber, pictureUrl);
		ToastUtil.showToast(getApplicationContext(), R.string.update_team_over);
		// RESULT_OK makes SceneSettingActivity pass the result on and close as well.
		this.setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onSettingModelError(int resultError) {
		progress.dismiss();
		if (ConnectionUtils.debug) {
			// In debug mode error 1 reports no response and any other code a failed response;
			// otherwise one generic message is shown.
			if (resultError == 1) {
				ToastUtil.showToast(getApplicationContext(), "设置场景信息命令，无响应");
			} else {
				ToastUtil.showToast(getApplicationContext(), "设置场景信息命令，响应失败");
			}
		} else {
			ToastUtil.showToast(getApplicationContext(), R.string.operationFailed);
		}
	}

	@Override
	public void onPasswordError() {
		progress.dismiss();
		ToastUtil.showToast(getApplicationContext(), R.string.pwd_remote_failed);
	}
}

/*
 * Shows the settings screen: a version label, navigation to product, device, account, guide and
 * FAQ screens, and a remote-control setup flow. Remote setup checks network and device state and
 * shows a progress dialog. It then queries the team list and node list at once, and the remote one
 * second later through the handler. The activity receives the results as the listener for all four
 * query kinds. The remote result decides which screen opens next, while the LED-list result
 * refreshes the shared device list held by DeviceCollector.
 */
package com.zenronix.led.v1.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.renrirel.bean.RemoteControlBean;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnPasswordErrorListener;
import com.renrirel.service.OnSearchLEDListListener;
import com.renrirel.service.OnSearchRemoteListener;
import com.renrirel.service.OnSearchTeamListListener;
import com.renrirel.util.CommonUtil;

/**
 * 
 * @ClassName SystemSettingActivity
 * @Description settings
 * 
 */
public class SystemSettingActivity extends BaseActivity implements OnSearchLEDListListener,OnSearchRemoteListener,OnPasswordErrorListener,OnSearchTeamListListener {
	/**
	 * Package whose presence decides whether the system-setting row stays visible; see initView.
	 */
	private final String packageName="com.miui.powerkeeper";
	/**
	 * Shared dialog shown while the remote query runs; both remote callbacks, the team-list error
	 * and the password error dismiss it.
	 */
	private ProgressDialog progress;
	
	/**
	 * Message 1 sends the remote search; showDialog posts it with a 1000 ms delay, so it goes out
	 * after the team and node list requests. Other codes are ignored.
	 */
	private Handler mHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MessageUtils.getInstance().sendSearchRemote(SystemSettingActivity.this);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_setting_layout);
		progress=ProgressDialog.getInstance(this,R.string.requesting);
		initView();
		Intent intent = getIntent();
		// Sets the version label to "v" followed by the version name from CommonUtil, so a version
		// name of 1.2 shows as v1.2.
		if (intent != null) {
			TextView tv_appVersion = (TextView) findViewById(R.id.app_version);
			tv_appVersion.setText("v");
			tv_appVersion.append(CommonUtil.getVerName(getApplicationContext()));
		}

	}
	
	/**
	 * @Description 初始化界面
	 */
	private void initView() {
		// Hides the whole system-setting row when the package is not installed on this device.
		if(!isPackageInstalled(packageName)){
			LinearLayout ll_systemSetting=(LinearLayout)findViewById(R.id.layout_system_setting);
			ll_systemSetting.setVisibility(View.GONE);
		}
		TextView tv_comeBack = (TextView) findViewById(R.id.comeback);
		tv_comeBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

	}
	
	/**
	 * Reports true when the package manager finds the package; getPackageInfo throws
	 * NameNotFoundException for an absent package, which maps to false.
	 */
	private boolean isPackageInstalled(String packagename) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * @Description 单击事件
	 * @param v
	 */
	public void selectItem(View v) {
		// Dispatches on the clicked view's id; an id not listed here does nothing.
		Intent intent;
		switch (v.getId()) {
		case R.id.more_btn_add_product:
			intent = new Intent(getApplicationContext(),
					AddProductListActivity.class);
			startActivity(intent);
			break;
		case R.id.more_btn_gateway_list:
			intent = new Intent(getApplicationContext(),
					ManageDeviceActivity.class);
			startActivity(intent);
			break;
		case R.id.more_btn_setup_remote_control:
			showDialog();
			break;

		case R.id.more_btn_setup_my_account: {
			// Login state is read from the private "user" preferences: a missing or empty token
			// opens the login screen, any other value opens the account screen.
			SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
			String token = preferences.getString("token", "");
			if (token.equals("")) {// 为空代表未登录
				Intent login = new Intent(this, LoginActivity.class);
				startActivity(login);
			} else {
				Intent account = new Intent(this, MyAccountActivity.class);
				startActivity(account);
			}
			break;
		}

		case R.id.userGuide_btn:
			intent = new Intent(getApplicationContext(),
					UserGuideActivity.class);
			startActivity(intent);
			break;
		case R.id.faq_btn:
			intent = new Intent(getApplicationContext(),
					FAQActivity.class);
			startActivity(intent);
			break;

		}
	}
	
	/**
	 * Proceeds only when all three ConnectionUtils checks pass in order: network present, a device
	 * recorded, device online. If any check fails, nothing else happens here.
	 */
	public void showDialog() {
		if(ConnectionUtils.getInstance().showMsgForHaveNetwork(getApplicationContext())){
			if (ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(getApplicationContext())) {
				if(ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())){
					// The team and node list queries go out now; the remote query follows 1 s
					// later through mHandler message 1.
					progress.show();
					mHandler.sendEmptyMessageDelayed(1, 1000);
					MessageUtils.getInstance().sendSearchTeamList(this);
					MessageUtils.getInstance().sendSearchNodeList(this);
				}
			}
		}
	}

	// ****************************************回调*****************************************//
	@Override
	public void onSearchRemoteSuccess(RemoteControlBean bean) {
		progress.dismiss();
		// A null bean means no remote answered; otherwise the device type code picks the screen,
		// and the bean travels as the remote_control_bean extra.
		if (bean == null) {
			ToastUtil.showToast(getApplicationContext(), R.string.remote_control_not_online);
		}else{
			Intent intent=new Intent();
			// Codes 0100 and 0200 open RemoteControlActivity, codes 0300, 0310 and 0315 open
			// BindDeviceToRemote1; any other code only shows the not-supported message.
			if(bean.getDeviceType().equals("0100")||bean.getDeviceType().equals("0200")){
				intent.setClass(this, RemoteControlActivity.class);
				intent.putExtra("remote_control_bean", bean);
				startActivity(intent);
			}else if(bean.getDeviceType().equals("0300")||bean.getDeviceType().equals("0310")||bean.getDeviceType().equals("0315")){
				intent.setClass(this, BindDeviceToRemote1.class);
				intent.putExtra("remote_control_bean", bean);
				startActivity(intent);
			}else{
				ToastUtil.showToast(getApplicationContext(), R.string.remote_control_not_support);
			}
		}
	}

	@Override
	public void onSearchRemoteError(int resultError) {
		progress.dismiss();
		// In debug mode a fixed message tells code 1, a timeout, apart from other failure codes;
		// otherwise one localized failure message is shown for every code.
		if(ConnectionUtils.debug){
			if (resultError == 1) {
				//超时
				ToastUtil.showToast(getApplicationContext(), "查询遥控器信息，无响应");
			}else{
				//错误
				ToastUtil.showToast(getApplicationContext(), "查询遥控器信息响应失败");
			}
		}else{
			ToastUtil.showToast(getApplicationContext(), R.string.search_remote_failed);
		}
	}


	@Override
	public void onSearchTeamListSuccess() {
		
	}

	@Override
	public void onSearchTeamListError(int resultError) {
		progress.dismiss();
		// Only debug mode shows a message here; outside debug mode the error only dismisses the
		// dialog.
		if(ConnectionUtils.debug){
			if (resultError == 1) {
				//超时
				ToastUtil.showToast(getApplicationContext(), "查询组信息，无响应");
			}else{
				//错误
				ToastUtil.showToast(getApplicationContext(), "查询组信息，响应失败");
			}
		}
	}



	@Override
	public void onSearchLEDListSuccess() {
		// Replaces the shared LED list with the temporary list filled by the search, clearing
		// first so entries from an earlier search do not remain.
		DeviceCollector.getInstance().mLedList.clear();
		DeviceCollector.getInstance().mLedList.addAll(DeviceCollector.getInstance().mLedListTemp);
	}

	@Override
	public void onSearchLEDListError(int resultError) {
		// Unlike the other error callbacks, this one does not dismiss the progress dialog; only
		// debug mode shows a message.
		if(ConnectionUtils.debug){
			if (resultError == 1) {
				// 超时
				ToastUtil.showToast(getApplicationContext(), "查询节点信息，无响应");
			} else {
				// 错误
				ToastUtil.showToast(getApplicationContext(), "查询节点信息，响应失败");
			}
		}
	}

	
	@Override
	public void onPasswordError() {
		// A wrong remote password ends the wait and shows the password failure message.
		progress.dismiss();
		ToastUtil.showToast(getApplicationContext(), R.string.pwd_remote_failed);
		
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

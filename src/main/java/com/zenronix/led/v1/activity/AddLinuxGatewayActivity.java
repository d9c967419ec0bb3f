/*
 * Walks the user through adding a Linux gateway in one of two modes: sending the phone's Wi-Fi
 * SSID and password to an unconfigured device, or searching the local network for one. A chooser
 * layout switches to a ViewPager of three instruction pages per mode, and a single adapter picks
 * its page list from the mIsShowSetup flag. Either action shows a full-screen popup and registers
 * the activity with DeviceCollector. A Handler drives the setup countdown and ends each run, while
 * setDevice persists the first device reported online, makes it current and starts
 * P2PManagerService. Dismissing a popup always leads to the end-of-run message, which shows a
 * failure toast when no device arrived.
 */
package com.zenronix.led.v1.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.service.P2PManagerService;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.PopupWindowUtil;
import com.zenronix.led.v1.utils.SharePrefUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.RoundProgressBar;
import com.renrirel.bean.DeviceBean;
import com.renrirel.db.DeviceDao;
import com.renrirel.linux.FirstTimeConfig;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnDeviceOnlineListener;
import com.renrirel.util.Constants;
import com.renrirel.util.LogUtil;
import com.renrirel.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p/>
 * 添加Linux设备的界面
 * 
 */
public class AddLinuxGatewayActivity extends Activity implements View.OnClickListener, OnDeviceOnlineListener {
	/**
	 * Layout1 holds the mode chooser and layout2 holds the step pager; exactly one is visible, and
	 * onClick and goBack swap them.
	 */
	private LinearLayout mLayout1 = null;
	private LinearLayout mLayout2 = null;
	/**
	 * When both flags are false the chooser is on screen, so the back button finishes the activity
	 * instead of returning to the chooser.
	 */
	private boolean mIsShowSetup = false; // 判断是否是配网界面
	private boolean mIsShowSearch = false; // 判断是否是搜索界面
	private TextView mTvIndicatorStep = null;
	private ViewPager mViewPager = null;
	ViewPagerAdapter mAdapter = new ViewPagerAdapter();
	private ArrayList<View> mList1 = new ArrayList<View>();
	private ArrayList<View> mList2 = new ArrayList<View>();
	private Button mBtnSetup = null; // 配网
	private Button mBtnSearch = null; // 搜索
	private LayoutInflater mInflater = null;
	private PopupWindow mSetPopupWindow = null;
	private PopupWindow mSearchPopupWindow = null;
	private TextView mTvSSID = null;
	private TextView mTvSSID1 = null;
	private EditText mEtPassword = null;
	private RoundProgressBar mConfigProgress = null; // 配网进度条
	/**
	 * Holds the seconds left in the setup countdown. Each tick post-decrements it, so it ends
	 * below zero; it is reset to mProgressMaxValue only when the popup is shown again.
	 */
	private int mProgressCurrentValue = 60;
	private final int mProgressMaxValue = 60;
	private View mSetLocalLayout = null;
	private View mSearchLocalLayout = null;
	private TextView mTvPersent = null;
	private final int CONSTANTS_CONFIG_PROGRESS = 1;
	private final int CONSTANTS_SEARCH_CONFIG_OVER = 2;
	private final int CONSTANTS_DISMISS_POPUPWINDOW = 3;
	private ImageView mIvFind = null;
	private PopupWindow mReadPopupWindow = null;
	/**
	 * These flags are set while a run is active. onReceiveDeviceOnline ignores devices unless one
	 * of them is true, and both end-of-run paths clear them.
	 */
	private boolean mIsSearchShowToast = false; 
	private boolean mIsSetShowToast = false; 
	private ChangeWifikBoradcast mBroadcast = null;
	/**
	 * Holds the devices found in the current run, keyed by mac_addr. It is cleared when a run
	 * starts and checked when it ends to decide whether to show the failure toast.
	 */
	private HashMap<String, DeviceBean> mMapNewDevice = new HashMap<String, DeviceBean>();
	/**
	 * Holds the latest setup run's config so the popup's dismissal can stop its transmission; it
	 * is still null if the first run threw before assigning it.
	 */
	FirstTimeConfig mFirstConfig;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_gateway_layout);
		mInflater = LayoutInflater.from(this);
		initView();
		registerBroadcast();
	}
	private void initView() {
		TextView tvBack = (TextView) findViewById(R.id.add_gateway_tv_back);
		tvBack.setOnClickListener(this);
		mTvIndicatorStep = (TextView) findViewById(R.id.add_gateway_tv_step);
		mLayout1 = (LinearLayout) findViewById(R.id.add_gateway_layout1);
		mLayout1.setVisibility(View.VISIBLE);
		mLayout2 = (LinearLayout) findViewById(R.id.add_gateway_layout2);
		mLayout2.setVisibility(View.GONE);
		Button btnSetup = (Button) findViewById(R.id.add_gateway_setup);
		btnSetup.setOnClickListener(this);
		Button btnSearch = (Button) findViewById(R.id.add_gateway_search);
		btnSearch.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.add_gateway_viewpager);
		mViewPager.setOffscreenPageLimit(mList1.size());
		mViewPager.setPageMargin(30); // margin pagers by 30 pixels
		View viewSetupStep1 = LayoutInflater.from(this).inflate(R.layout.add_gateway_layout_setup_step1,null);
		View viewSetupStep2 = LayoutInflater.from(this).inflate(R.layout.add_gateway_layout_setup_step2,null);
		View viewSetupStep3 = LayoutInflater.from(this).inflate(R.layout.add_gateway_layout_setup_step3,null);
		mTvSSID = (TextView) viewSetupStep3.findViewById(R.id.add_product_tv_ssid);
		mEtPassword = (EditText) viewSetupStep3.findViewById(R.id.add_product_et_password);
		mBtnSetup = (Button) viewSetupStep3.findViewById(R.id.add_product_btn_setup);
		mBtnSetup.setOnClickListener(this);
		mList1.add(viewSetupStep1);
		mList1.add(viewSetupStep2);
		mList1.add(viewSetupStep3);
		
		View viewSearchStep1 = LayoutInflater.from(this).inflate(R.layout.add_gateway_layout_search_step1,null);
		View viewSearchStep2 = LayoutInflater.from(this).inflate(R.layout.add_gateway_layout_search_step2,null);
		View viewSearchStep3 = LayoutInflater.from(this).inflate(R.layout.add_gateway_layout_search_step3,null);
		mTvSSID1 = (TextView) viewSearchStep3.findViewById(R.id.add_product_tv_current_wifi);
		mBtnSearch = (Button) viewSearchStep3.findViewById(R.id.add_product_btn_search);
		mBtnSearch.setOnClickListener(this);
		mList2.add(viewSearchStep1);
		mList2.add(viewSearchStep2);
		mList2.add(viewSearchStep3);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int size = mAdapter.getCount();
				// The indicator shows the 1-based page over the active list's size; for example,
				// the third of three pages reads 3/3.
				mTvIndicatorStep.setText((position + 1) + "/" + size);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// This call runs last because it writes into mTvSSID, mEtPassword and mTvSSID1, which are
		// only found above.
		setSSID();
	}
	private void registerBroadcast() {
		mBroadcast = new ChangeWifikBoradcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.CHANGE_HAVE_NETWORK_ACTION);
		filter.addAction(Constants.CHANGE_NO_NETWORK_ACTION);
		// Registered here and unregistered in onDestroy; each network change refreshes the SSID
		// and saved-password fields.
		registerReceiver(mBroadcast, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_gateway_tv_back:
			// From the step pages, the back control returns to the chooser instead of closing the
			// activity.
			if (mIsShowSetup || mIsShowSearch) {
				goBack();
			} else {
				finish();
			}
			break;
		case R.id.add_gateway_setup: 
			mLayout1.setVisibility(View.GONE);
			mLayout2.setVisibility(View.VISIBLE);
			mIsShowSetup = true;
			mIsShowSearch = false;
			// Attaching the adapter again rebuilds the pages starting from the first one, which is
			// why the indicator is reset to 1.
			mViewPager.setAdapter(mAdapter);
			mTvIndicatorStep.setText("1" + "/" + mList1.size());
			break;
		case R.id.add_gateway_search: 
			mLayout1.setVisibility(View.GONE);
			mLayout2.setVisibility(View.VISIBLE);
			mIsShowSearch = true;
			mIsShowSetup = false;
			mViewPager.setAdapter(mAdapter);
			mTvIndicatorStep.setText("1" + "/" + mList2.size());
			break;
		case R.id.add_product_btn_search: 
			searchDevice();
			break;
		case R.id.add_product_btn_setup: 
			setupDevice();
			break;
		// This is the popups' close button; dismissing a popup fires its dismiss listener, which
		// ends the run.
		case R.id.close_ib:
			PopupWindowUtil.disPopup(mReadPopupWindow);
			PopupWindowUtil.disPopup(mSearchPopupWindow);
			PopupWindowUtil.disPopup(mSetPopupWindow);
			break;
		}
	}

	private void setupDevice() {
		// A checkNet result of -1 is treated as having no connection.
		if(NetWorkUtil.checkNet() == -1){
			ToastUtil.showToast(getApplicationContext(), R.string.net_not_connect, android.widget.Toast.LENGTH_LONG);
		}else if(!NetWorkUtil.networkTypeIsWifi()){
			ToastUtil.showToast(getApplicationContext(), R.string.settingNotWifi);
		}else{
			// Clearing the map first keeps a device from an earlier run from suppressing this
			// run's failure toast.
			mMapNewDevice.clear();
			String ssid = NetWorkUtil.getWifiSSID();
			String password = mEtPassword.getText().toString();
			mIsSetShowToast = true;
			// Removing pending ticks first keeps a single tick chain. The queued tick is handled
			// only after this method returns on the main thread, and by then showConfigPopup has
			// shown the popup that the tick checks for.
			mHandler.removeMessages(CONSTANTS_CONFIG_PROGRESS);
			mHandler.sendEmptyMessage(CONSTANTS_CONFIG_PROGRESS);
			showConfigPopup();
			DeviceCollector.getInstance().setOnDeviceOnlineListener(AddLinuxGatewayActivity.this);
			try{
				mFirstConfig = new FirstTimeConfig(ssid, password);
				// The 60 passed here equals mProgressMaxValue, the length of the on-screen
				// countdown in seconds.
				MessageUtils.getInstance().smartConnectionLinux(mFirstConfig, 60);
			}catch (Exception e) {
				e.printStackTrace();
				// Nothing is sent (SSID or password too long): the run ends now, as at the countdown's end.
				PopupWindowUtil.disPopup(mSetPopupWindow);
			}
			// The password is stored under its SSID, so setSSID can refill it the next time the
			// phone is on that network.
			SharePrefUtils.getInstance().saveWifiName(ssid);
			SharePrefUtils.getInstance().saveWifiPwd(ssid, password);
		}
	}
	
	private void showConfigPopup(){
		if (mSetPopupWindow == null) {
			mSetLocalLayout = mInflater.inflate(R.layout.smartconfig_progress_popup_view, null);
			ImageButton iBtnClose = (ImageButton) mSetLocalLayout.findViewById(R.id.close_ib);
			iBtnClose.setOnClickListener(this);
			ImageView imageView = (ImageView) mSetLocalLayout.findViewById(R.id.progressBg_iv);
			RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			int[] screenPixels = ConnectionUtils.getInstance().getScreenPixels(this);
			// Sizes are scaled from a 1136-pixel reference using index 1 of the screen pixels,
			// with integer division. At 1920, the background is 1920*274/1136 = 463, the ring is
			// 463 - 1920*50/1136 = 379, and the stroke is 31*1920/1136 = 52.
			int height = screenPixels[1] * 274 / 1136;
			imageLayoutParams.height = height;
			imageLayoutParams.width = height;
			imageView.setLayoutParams(imageLayoutParams);
			mConfigProgress = (RoundProgressBar) mSetLocalLayout.findViewById(R.id.configProgress);
			RelativeLayout.LayoutParams progressLayoutParams = (RelativeLayout.LayoutParams) mConfigProgress.getLayoutParams();
			height = height - (screenPixels[1] * 25 * 2 / 1136);
			progressLayoutParams.height = height;
			progressLayoutParams.width = height;
			mConfigProgress.setMax(mProgressMaxValue);
			mConfigProgress.setmPaintWidth(31 * screenPixels[1] / 1136);
			mConfigProgress.setLayoutParams(progressLayoutParams);
			mConfigProgress.setSecondaryProgress(0);
			mConfigProgress.setProgress(mProgressMaxValue);
			mTvPersent = (TextView) mSetLocalLayout.findViewById(R.id.persent_tv);
			mTvPersent.setText(mProgressMaxValue + "s");

			mSetPopupWindow = new PopupWindow(mSetLocalLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(mSetPopupWindow, getResources().getDrawable(R.drawable.icon_black_bg));
			mSetPopupWindow.showAtLocation(mSetLocalLayout, Gravity.CENTER, 0, 0);
			mSetPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Any dismissal, including the close button, stops the transmission and runs
					// the end-of-run handling (a first run that could not start has no config).
					if (mFirstConfig != null) {
						mFirstConfig.stopTransmitting();
					}
					mHandler.removeMessages(CONSTANTS_SEARCH_CONFIG_OVER);
					mHandler.sendEmptyMessage(CONSTANTS_SEARCH_CONFIG_OVER);
				}
			});
		}else
			if(!mSetPopupWindow.isShowing()){
				// On later runs the popup is reused, and the countdown is refilled here before the
				// tick queued by setupDevice is handled.
				mProgressCurrentValue = mProgressMaxValue;
				mConfigProgress.setProgress(mProgressMaxValue);
				mSetPopupWindow.showAtLocation(mSetLocalLayout, Gravity.CENTER, 0, 0);
			}
	}
	
	
	private void searchDevice() {
		mMapNewDevice.clear();
		if(NetWorkUtil.checkNet() == -1){
			ToastUtil.showToast(this, R.string.net_not_connect, android.widget.Toast.LENGTH_LONG);
		} else if(NetWorkUtil.checkNet() != 1){
			ToastUtil.showToast(this, R.string.not_wifi);
		} else {
			if (mSearchPopupWindow == null) {
				mSearchLocalLayout = mInflater.inflate(
						R.layout.smartconfig_find_popup_view, null);
				mIvFind = (ImageView) mSearchLocalLayout.findViewById(R.id.find_iv);
				Animation loadAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.find_rotate);
				// The animation is set again on every showing because the dismiss listener clears
				// it.
				mIvFind.setAnimation(loadAnimation);
				mSearchPopupWindow = new PopupWindow(mSearchLocalLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				PopupWindowUtil.initPopup(mSearchPopupWindow, getResources().getDrawable(R.drawable.icon_black_bg));
				mSearchPopupWindow.showAtLocation(mSearchLocalLayout, Gravity.CENTER, 0, 0);
				mSearchPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Unregistering here stops devices reported after the search popup closes
						// from reaching this activity.
						DeviceCollector.getInstance().setOnDeviceOnlineListener(null);
						if (!isFinishing()) {
							mIvFind.clearAnimation();
							// Removing before sending leaves exactly one end-of-run message,
							// replacing the pending 3-second timeout.
							mHandler.removeMessages(CONSTANTS_SEARCH_CONFIG_OVER);
							mHandler.sendEmptyMessage(CONSTANTS_SEARCH_CONFIG_OVER);
						}
					}
				});
			} else if(!mSearchPopupWindow.isShowing()){
				Animation loadAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.find_rotate);
				mIvFind.setAnimation(loadAnimation);
				mSearchPopupWindow.showAtLocation(mSearchLocalLayout, Gravity.CENTER, 0, 0);
			}
			mIsSearchShowToast = true;
			// The search lasts 3 seconds: unless the popup is dismissed earlier, this message ends
			// the run and shows a failure toast if no device came online.
			mHandler.sendEmptyMessageDelayed(CONSTANTS_SEARCH_CONFIG_OVER, 3000);
			DeviceCollector.getInstance().setOnDeviceOnlineListener(AddLinuxGatewayActivity.this);
			MessageUtils.getInstance().searchDevice();
		}
	}

	/**
	 * Serves one of the two page lists according to mIsShowSetup at each call, so the flag must be
	 * set before the adapter is attached again.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mIsShowSetup ? mList1.size() : mList2.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (mIsShowSetup) {
				container.removeView(mList1.get(position));
			} else {
				container.removeView(mList2.get(position));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (mIsShowSetup) {
				container.addView(mList1.get(position));
				// Each page view is its own key, so isViewFromObject compares by identity.
				return mList1.get(position);
			} else {
				container.addView(mList2.get(position));
				return mList2.get(position);
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
	/**
	 * Created with the activity on the main thread; it counts down setup, ends a run, or reports
	 * success.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONSTANTS_CONFIG_PROGRESS:
				// Ticks stop once the popup is no longer showing, so dismissing it ends the
				// countdown.
				if (mSetPopupWindow != null && mSetPopupWindow.isShowing()) {
					// Because of the post-decrement, each tick shows the current value and stores
					// one less. A 60-second run shows 60s down to 0s over 61 ticks and then sends
					// the end-of-run message.
					int progressValue = mProgressCurrentValue--;
					mConfigProgress.setProgress(progressValue);
					mTvPersent.setText(progressValue + "s");
					if (mConfigProgress.getProgress() > 0) {
						mHandler.sendEmptyMessageDelayed(CONSTANTS_CONFIG_PROGRESS, 1000);
					} else {
						mHandler.sendEmptyMessage(CONSTANTS_SEARCH_CONFIG_OVER);
					}
				}
				break;
				
			case CONSTANTS_SEARCH_CONFIG_OVER:
				if (mConfigProgress != null) {
					mConfigProgress.setProgress(--mProgressCurrentValue);
					mTvPersent.setText(mProgressCurrentValue + "s");
				}
				// Clearing both flags makes onReceiveDeviceOnline ignore any later device from
				// this run.
				mIsSetShowToast = false;
				mIsSearchShowToast = false;
				PopupWindowUtil.disPopup(mSetPopupWindow);
				PopupWindowUtil.disPopup(mSearchPopupWindow);
				// Every dismissal sends this message, including the one that follows a found
				// device, so the map decides whether the failure toast appears.
				if (mMapNewDevice.size() == 0) {
					ToastUtil.showToast(getApplicationContext(), R.string.queryAllOutlet_fail);	
				}
				break;
			case CONSTANTS_DISMISS_POPUPWINDOW:
					// Drops any other queued success message.
					mHandler.removeMessages(CONSTANTS_DISMISS_POPUPWINDOW);
					mIsSetShowToast = false;
					mIsSearchShowToast = false;
					PopupWindowUtil.disPopup(mSetPopupWindow);
					PopupWindowUtil.disPopup(mSearchPopupWindow);
					// Dismissing here also fires the popups' dismiss listeners, which send the
					// end-of-run message; mMapNewDevice is already non-empty, so no failure toast
					// follows.
					ToastUtil.showToast(getApplicationContext(), R.string.new_device);
				break;
			default:
				break;
			}
		}
	};

	private class ChangeWifikBoradcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Constants.CHANGE_HAVE_NETWORK_ACTION.equals(action)
					|| Constants.CHANGE_NO_NETWORK_ACTION.equals(action)) {
				setSSID();
			}
		}
	}

	private void setSSID() {
		String ssid = NetWorkUtil.getWifiSSID();
		// With no SSID, all three fields are emptied rather than left showing the previous
		// network.
		if (ssid != null) {
			mTvSSID.setText(ssid);
			mEtPassword.setText(SharePrefUtils.getInstance().getWifiPwd(ssid));
			mTvSSID1.setText(getResources().getString(R.string.ssid) + ":" + ssid);
		}else{
			mTvSSID.setText("");
			mEtPassword.setText("");
			mTvSSID1.setText("");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the back key pressed while a step page is showing is consumed; every other key gets
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& (mIsShowSetup || mIsShowSearch)) {
			goBack();
			flag =true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * The adapter stays attached; choosing a mode again sets it anew and resets the page.
	 */
	private void goBack(){
		mLayout1.setVisibility(View.VISIBLE);
		mLayout2.setVisibility(View.GONE);
		mIsShowSetup = false;
		mIsShowSearch = false;
	}
	

	@Override
	public void onReceiveDeviceOnline(DeviceBean newBean) {
		if(mIsSearchShowToast || mIsSetShowToast){
			// The listener is removed at once, so only the first device of an active run is
			// handled.
			DeviceCollector.getInstance().setOnDeviceOnlineListener(null);
			setDevice(newBean);
			// Recording the device before the success message is queued keeps the end-of-run
			// handler from showing a failure toast.
			mMapNewDevice.put(newBean.mac_addr, newBean);
			// After one second, the success message dismisses the popups and shows the new-device
			// toast.
			mHandler.sendEmptyMessageDelayed(CONSTANTS_DISMISS_POPUPWINDOW, 1 * 1000);
		}
	}
	
	public synchronized void setDevice(DeviceBean newBean){
		newBean.is_used = 1;
		ArrayList<DeviceBean> arrList = DeviceCollector.getInstance().mDeviceList;
		DeviceBean oldBean = DeviceCollector.getInstance().mDeviceBean;
		// When the list is empty, the previous device is not marked unused, even if mDeviceBean is
		// set.
		if (arrList.size() > 0) {
			if(arrList.contains(newBean)){
				// equals decides the match, and the list's own object replaces newBean so that the
				// shared instance is the one updated and saved.
				newBean = arrList.get(arrList.indexOf(newBean));
				newBean.is_used = 1;
				DeviceDao.getInstance().updataDeviceInfo(newBean);
			}else{
				DeviceDao.getInstance().insert(newBean);
				arrList.add(newBean);
			}
			// Switching to a different device clears mLedList and saves is_used = 0 for the
			// previous device; re-adding the same device leaves both untouched.
			if(oldBean != null && !oldBean.equals(newBean)){
				DeviceCollector.getInstance().mLedList.clear();
				oldBean.is_used = 0;
				DeviceDao.getInstance().updataDeviceInfo(oldBean);
			}
		} else {
			DeviceDao.getInstance().insert(newBean);
			arrList.add(newBean);
		}
		DeviceCollector.getInstance().mDeviceBean = newBean;
		Intent intent = new Intent(this, P2PManagerService.class);
		intent.putExtra("key", "value");
		startService(intent);
		// The first log line's text depends on is_sendUDP, and the second picks its tag from it.
		LogUtil.d("udpsocket", newBean.ip_address + " device add success------------------------" + (newBean.is_sendUDP ? "udp在线" : "p2p在线")); 
		LogUtil.d(newBean.is_sendUDP ? "udpsocket" : "deviceP2P", newBean.ip_address + " device add success------------------------");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call made in onCreate.
		unregisterReceiver(mBroadcast);
	}

}

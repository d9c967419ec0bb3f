/*
 * Lets the user add a device in one of two modes: setup, which sends the phone's Wi-Fi name and
 * password out through MessageUtils, or search, which looks for devices on the current Wi-Fi
 * network. A chooser layout offers the two modes. Picking one hides the chooser and shows a
 * three-page ViewPager, whose single adapter reads mIsShowSetup to pick the page list. The last
 * page starts the run and shows a popup: a 60-second countdown ring for setup, or a spinning icon
 * for search that closes after 3 seconds. Both modes register the activity with DeviceCollector,
 * and the first device reported online is made current by setDevice, stored through DeviceDao, and
 * P2PManagerService is started. The Handler mHandler runs countdown ticks, timeouts and popup
 * closing on the main thread.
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
import com.renrirel.util.Constants;
import com.renrirel.util.LogUtil;
import com.renrirel.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 作用：添加设备
 * 
 */
public class AddGatewayActivity extends Activity implements View.OnClickListener ,OnDeviceOnlineListener{
	
	/**
	 * mLayout1 and mLayout2 are always toggled as a pair: a mode click shows mLayout2 and hides
	 * mLayout1, and goBack reverses that.
	 */
	private LinearLayout mLayout1 = null;//添加产品标题布局
	private LinearLayout mLayout2 = null;//切换时可见布局
	
	/**
	 * At most one of mIsShowSetup and mIsShowSearch is true. Both false means the chooser is
	 * visible, which the back text and the back key check. The adapter tests only mIsShowSetup, so
	 * search is its else case.
	 */
	private boolean mIsShowSetup = false;//是否切换到配置界面
	private boolean mIsShowSearch = false;
	
	private TextView mTvIndicatorStep = null;//进度指示文本
	
	private ViewPager mViewPager = null;
	/**
	 * One adapter serves both modes. It is set again on each mode click so it rebuilds its pages
	 * from the list chosen by the flags set just before.
	 */
	ViewPagerAdapter mAdapter = new ViewPagerAdapter();
	/**
	 * mList1 holds the setup pages and mList2 the search pages. Each holds three views, inflated
	 * once in initView and reused for every showing.
	 */
	private ArrayList<View> mList1 = new ArrayList<View>();
	private ArrayList<View> mList2 = new ArrayList<View>();
	
	private Button mBtnSetup = null;
	private Button mBtnSearch = null;
	
	private LayoutInflater mInflater = null;
	private PopupWindow mSetPopupWindow = null;//配置pop
	private PopupWindow mSearchPopupWindow = null;//搜索pop
	
	private TextView mTvSSID = null;
	private TextView mTvSSID1 = null;
	private EditText mEtPassword = null;
	
	private RoundProgressBar mConfigProgress = null;
	/**
	 * Seconds left in the setup countdown. It is reset to mProgressMaxValue only when an
	 * already-built popup is shown again, so the first run relies on this initial 60.
	 */
	private int mProgressCurrentValue = 60;
	private final int mProgressMaxValue = 60;

	private View mSetLocalLayout = null;
	private View mSearchLocalLayout = null;
	private TextView mTvPersent = null;
	
	/**
	 * Message codes handled by mHandler: a countdown tick, end of a run with a failure check, and
	 * closing the popups after a device was found.
	 */
	private final int CONSTANTS_CONFIG_PROGRESS = 1;//配置
	private final int CONSTANTS_SEARCH_CONFIG_OVER = 2;//搜索
	private final int CONSTANTS_DISMISS_POPUPWINDOW = 3;
	
	private ImageView mIvFind = null;
	
	private PopupWindow mReadPopupWindow = null;
	
	/**
	 * These gate onReceiveDeviceOnline. They are set true when a search or setup starts and
	 * cleared when mHandler closes the popups, so a device reported after a run has ended is
	 * ignored.
	 */
	private boolean mIsSearchShowToast = false;//是否显示添加
	private boolean mIsSetShowToast = false;
	
	private ChangeWifikBoradcast mBroadcast =null;
	/**
	 * Keyed by mac_addr, so a repeated report of one device overwrites its entry. It is cleared at
	 * the start of each run, and an empty map when the run ends produces the failure toast.
	 */
	private HashMap<String, DeviceBean> mMapNewDevice = new HashMap<String, DeviceBean>();//存储新设备
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_gateway_layout);
		mInflater = LayoutInflater.from(this);
		// Views must exist before the receiver is registered, because the receiver calls setSSID,
		// which writes to the page views.
		initView();//初始化view
		registerBroadcast();//注册网络通知监听
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		TextView tvBack = (TextView) findViewById(R.id.add_gateway_tv_back);//返回键
		tvBack.setOnClickListener(this);
		mTvIndicatorStep = (TextView) findViewById(R.id.add_gateway_tv_step);//进度指示文本
		
		mLayout1 = (LinearLayout) findViewById(R.id.add_gateway_layout1);//标题
		mLayout1.setVisibility(View.VISIBLE);
		
		mLayout2 = (LinearLayout) findViewById(R.id.add_gateway_layout2);//viewPager父布局
		mLayout2.setVisibility(View.GONE);//在进入界面时是隐藏的
		
		Button btnSetup = (Button) findViewById(R.id.add_gateway_setup);
		btnSetup.setOnClickListener(this);//配置
		Button btnSearch = (Button) findViewById(R.id.add_gateway_search);
		btnSearch.setOnClickListener(this);//搜索
		
		mViewPager = (ViewPager) findViewById(R.id.add_gateway_viewpager);
		mViewPager.setOffscreenPageLimit(mList1.size());
		mViewPager.setPageMargin(30);
		
		// The third setup page holds the SSID label, the password field and the setup button. They
		// are kept in fields for setSSID and setupDevice.
		View viewSetupStep1 = LayoutInflater.from(this).inflate(R.layout.add_gateway_layout_setup_step1, null);//第1步
		View viewSetupStep2 = LayoutInflater.from(this).inflate(R.layout.add_gateway_layout_setup_step2, null);//第2步
		View viewSetupStep3 = LayoutInflater.from(this).inflate(R.layout.add_gateway_layout_setup_step3, null);//第3步
		mTvSSID = (TextView) viewSetupStep3.findViewById(R.id.add_product_tv_ssid);
		mEtPassword = (EditText) viewSetupStep3.findViewById(R.id.add_product_et_password);
		mBtnSetup = (Button) viewSetupStep3.findViewById(R.id.add_product_btn_setup);//进行配置
		mBtnSetup.setOnClickListener(this);
		
		mList1.add(viewSetupStep1);
		mList1.add(viewSetupStep2);
		mList1.add(viewSetupStep3);
		
		View viewSearchStep1 = LayoutInflater.from(this).inflate(R.layout.add_gateway_layout_search_step1, null);
		View viewSearchStep2 = LayoutInflater.from(this).inflate(R.layout.add_gateway_layout_search_step2, null);
		View viewSearchStep3 = LayoutInflater.from(this).inflate(R.layout.add_gateway_layout_search_step3, null);
		mTvSSID1 = (TextView) viewSearchStep3.findViewById(R.id.add_product_tv_current_wifi);
		mBtnSearch = (Button) viewSearchStep3.findViewById(R.id.add_product_btn_search);
		mBtnSearch.setOnClickListener(this);//进行搜索
		mList2.add(viewSearchStep1);
		mList2.add(viewSearchStep2);
		mList2.add(viewSearchStep3);
		
		// The indicator shows the 1-based page over the adapter's count. For example, selecting
		// index 1 in setup mode shows "2/3".
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {//页面监听
			
			@Override
			public void onPageSelected(int position) {
				int size = mAdapter.getCount();
				mTvIndicatorStep.setText(""+(position+1)+"/"+size);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		// Runs last, because it needs mTvSSID, mEtPassword and mTvSSID1 from the inflated pages.
		setSSID();//设置wifi名称
	}
	
	/**
	 * 注册广播
	 */
	private void registerBroadcast(){
		// Registered here and unregistered in onDestroy. It refreshes the shown SSID and password
		// whenever either network action arrives.
		mBroadcast = new ChangeWifikBoradcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.CHANGE_HAVE_NETWORK_ACTION);//网络的状态有改变时，会发这个广播
		filter.addAction(Constants.CHANGE_NO_NETWORK_ACTION);
		registerReceiver(mBroadcast, filter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_gateway_tv_back://back
			// Inside a mode, back returns to the chooser. Only from the chooser does it close the
			// activity.
			if (mIsShowSetup || mIsShowSearch) {//返回到查询、搜索界面
				goBack();
			} else {//结束
				finish();
			}
			break;
		case R.id.add_gateway_setup://配置
			mLayout1.setVisibility(View.GONE);
			mLayout2.setVisibility(View.VISIBLE);
			mIsShowSetup = true;
			mIsShowSearch = false;
			// The flags are set before setAdapter so getCount and instantiateItem use the right
			// list. The indicator is set directly to the first page.
			mViewPager.setAdapter(mAdapter);
			mTvIndicatorStep.setText("1/"+mList1.size());
			break;
		case R.id.add_gateway_search://搜索
			mLayout1.setVisibility(View.GONE);
			mLayout2.setVisibility(View.VISIBLE);
			mIsShowSearch = true;
			mIsShowSetup = false;
			mViewPager.setAdapter(mAdapter);
			mTvIndicatorStep.setText("1/"+mList2.size());
			break;
		case R.id.add_product_btn_search://搜索设备
			searchDevice();
			break;
		case R.id.add_product_btn_setup://配置设备
			setupDevice();
			break;
		// Dismisses every popup. Each popup's dismiss listener then stops the connection or clears
		// the device listener and posts the end-of-run message.
		case R.id.close_ib:
			PopupWindowUtil.disPopup(mReadPopupWindow);
			PopupWindowUtil.disPopup(mSearchPopupWindow);
			PopupWindowUtil.disPopup(mSetPopupWindow);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 配置设备
	 */
	private void setupDevice(){
		
		// checkNet returning -1 means no network at all. Setup also needs Wi-Fi, because it sends
		// that network's SSID.
		if(NetWorkUtil.checkNet() == -1){ //网络不可用
			ToastUtil.showToast(getApplicationContext(), R.string.net_not_connect, Toast.LENGTH_LONG);
			return;
		}
		
		if(!NetWorkUtil.networkTypeIsWifi()){
			ToastUtil.showToast(getApplicationContext(), R.string.settingNotWifi);//"当前网络不是wifi网络"
			return;
		}
		
		// Cleared so the end-of-run check counts only devices found in this run.
		mMapNewDevice.clear();
		
		String ssid = NetWorkUtil.getWifiSSID();//获取wifi名称
		String password = mEtPassword.getText().toString();//获取wifi密码
		
		// The flag is set before the listener is registered, so a device found at once is
		// accepted. removeMessages keeps a single tick chain running. The tick is queued before
		// showConfigPopup but handled after it returns, when the popup is already showing, which
		// the tick requires in order to continue.
		mIsSetShowToast = true;
		mHandler.removeMessages(CONSTANTS_CONFIG_PROGRESS);
		mHandler.sendEmptyMessage(CONSTANTS_CONFIG_PROGRESS);
		
		showConfigPopup();
		
		// The listener is registered before smartConnection starts, so an early online report is
		// not missed.
		DeviceCollector.getInstance().setOnDeviceOnlineListener(this);//监听设备上线
		MessageUtils.getInstance().smartConnection(ssid, password);//配置Wifi
			   
		//保存wifi和密码
		SharePrefUtils.getInstance().saveWifiName(ssid);
		// The password is stored per SSID, so setSSID can refill it the next time this network is
		// current.
		SharePrefUtils.getInstance().saveWifiPwd(ssid, password);
	}
	
	/**
	 * 显示 配置弹窗布局
	 */
	private void showConfigPopup(){
		
		// The popup is built only once. Later runs reuse it and only reset the countdown.
		if (mSetPopupWindow == null) {
			mSetLocalLayout = mInflater.inflate(R.layout.smartconfig_progress_popup_view, null);
			
			ImageButton iBtnClose = (ImageButton) mSetLocalLayout.findViewById(R.id.close_ib);//关闭
			iBtnClose.setOnClickListener(this);
			
			ImageView imageView = (ImageView) mSetLocalLayout.findViewById(R.id.progressBg_iv);//背景
			RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			
			int [] screenPixels = ConnectionUtils.getInstance().getScreenPixels(this);
			int screenHeight = screenPixels[1];//手机屏幕高度
			
			// Sizes scale from a 1136-pixel reference height with integer division. For a 1920 px
			// screen, the image is 1920*274/1136 = 463, the ring is 463 - 1920*50/1136 = 463 - 84
			// = 379, and the stroke is 1920*31/1136 = 52.
			int ImagerHW = screenHeight * 274/1136;//图片宽高
			imageLayoutParams.height = ImagerHW;
			imageLayoutParams.width = ImagerHW;
			imageView.setLayoutParams(imageLayoutParams);
			
			//环形进度
			mConfigProgress = (RoundProgressBar) mSetLocalLayout.findViewById(R.id.configProgress);
			
			RelativeLayout.LayoutParams progressLayoutParams = (RelativeLayout.LayoutParams) mConfigProgress.getLayoutParams();
			
			//环形进度的宽高比背景图片小，四周留出间隙
			int ProgressWH = (ImagerHW - screenHeight * 25 * 2/1136);
			progressLayoutParams.height = ProgressWH;
			progressLayoutParams.width = ProgressWH;
			
			mConfigProgress.setMax(mProgressMaxValue);
			mConfigProgress.setmPaintWidth(screenHeight * 31/1136);
			mConfigProgress.setLayoutParams(progressLayoutParams);
			mConfigProgress.setSecondaryProgress(0);
			// The ring starts full, with the label reading "60s".
			mConfigProgress.setProgress(mProgressMaxValue);
			mTvPersent = (TextView) mSetLocalLayout.findViewById(R.id.persent_tv);
			mTvPersent.setText(""+mProgressMaxValue+"s");
			
			mSetPopupWindow = new PopupWindow(mSetLocalLayout, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			PopupWindowUtil.initPopup(mSetPopupWindow, getResources().getDrawable(R.drawable.icon_black_bg));
			mSetPopupWindow.showAtLocation(mSetLocalLayout, Gravity.CENTER, 0, 0);
			// Any dismissal, whether from the close button or from mHandler, stops the smart
			// connection and posts the end-of-run message.
			mSetPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					MessageUtils.getInstance().stopConnection();//停止配置
					
					mHandler.removeMessages(CONSTANTS_SEARCH_CONFIG_OVER);
					mHandler.sendEmptyMessage(CONSTANTS_SEARCH_CONFIG_OVER);//发送信息
				}
			});
			
		}else {
			// Reshowing resets the countdown to 60 seconds, both in the field and on the ring.
			if (!mSetPopupWindow.isShowing()) {
				mProgressCurrentValue = mProgressMaxValue;
				mConfigProgress.setProgress(mProgressMaxValue);
				mSetPopupWindow.showAtLocation(mSetLocalLayout, Gravity.CENTER, 0, 0);
			}
		}
	}
	
	/**
	 * 搜索设备
	 */
	private void searchDevice(){
		
		// The map is cleared before the network checks, so even a rejected search empties it.
		mMapNewDevice.clear();
		
		if(NetWorkUtil.checkNet() == -1){ //网络不可用
			ToastUtil.showToast(this, R.string.net_not_connect, Toast.LENGTH_LONG);
			return;
		}
		
		// Only a checkNet value of 1 continues. Any other value stops the search with the
		// not-Wi-Fi toast.
		if(NetWorkUtil.checkNet() != 1){
			ToastUtil.showToast(this, R.string.not_wifi);//当前网络不是wifi网络，相关功能将不可用
			return;
		}
		
		if (mSearchPopupWindow == null) {
			mSearchLocalLayout = mInflater.inflate(R.layout.smartconfig_find_popup_view, null);
			mIvFind = (ImageView) mSearchLocalLayout.findViewById(R.id.find_iv);//图标
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.find_rotate);//设置动画效果
			mIvFind.setAnimation(animation);//图片开始旋转
			mSearchPopupWindow = new PopupWindow(mSearchLocalLayout, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			PopupWindowUtil.initPopup(mSearchPopupWindow, getResources().getDrawable(R.drawable.icon_black_bg));
			mSearchPopupWindow.showAtLocation(mSearchLocalLayout, Gravity.CENTER, 0, 0);
			mSearchPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {//消失
				@Override
				public void onDismiss() {
					// The listener is unregistered on every dismissal. If the activity is
					// finishing, the animation and handler work are skipped.
					DeviceCollector.getInstance().setOnDeviceOnlineListener(null);
					if (AddGatewayActivity.this.isFinishing()) {//验证是否销毁
						return;
					}
					mIvFind.clearAnimation();//图标停止旋转
					mHandler.removeMessages(CONSTANTS_SEARCH_CONFIG_OVER);
					mHandler.sendEmptyMessage(CONSTANTS_SEARCH_CONFIG_OVER);//发送消息
				}
			});
		}else if (!mSearchPopupWindow.isShowing()) {//如果搜索界面  没有显示
			// A fresh animation is loaded because the dismiss listener clears the previous one
			// from mIvFind.
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.find_rotate);
			mIvFind.setAnimation(animation);
			mSearchPopupWindow.showAtLocation(mSearchLocalLayout, Gravity.CENTER, 0, 0);
		}
		
		mIsSearchShowToast = true;
		// This delayed end-of-run message closes the popup and reports failure if no device was
		// added within 3 seconds.
		mHandler.sendEmptyMessageDelayed(CONSTANTS_SEARCH_CONFIG_OVER, 3*1000);//3S后收到消息
		DeviceCollector.getInstance().setOnDeviceOnlineListener(this);
		MessageUtils.getInstance().searchDevice();//搜索设备
	}
	
	/**
	 * Fills the setup page's SSID and stored password and the search page's SSID line. A null SSID
	 * blanks all three.
	 */
	private void setSSID(){
		
		String ssid = NetWorkUtil.getWifiSSID();//获取网络名称
		if(ssid != null){
			mTvSSID.setText(ssid);
			String pwd = SharePrefUtils.getInstance().getWifiPwd(ssid);//获取wifi密码
			mEtPassword.setText(pwd);
			
			mTvSSID1.setText(getResources().getString(R.string.ssid)+":"+ssid);
		}else{
			mTvSSID.setText("");
			mEtPassword.setText("");
			mTvSSID1.setText("");
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//键盘---监听返回键
		boolean flag = false;
		// The back key returns to the chooser only while a mode is shown. Otherwise it gets the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& (mIsShowSetup || mIsShowSearch)){
			goBack();
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
	
	/***
	 * 返回到添加方式选择布局
	 */
	private void goBack(){
		mLayout1.setVisibility(View.VISIBLE);
		mLayout2.setVisibility(View.GONE);
		mIsShowSetup = false;
		mIsShowSearch = false;
	}

	/**
	 * 监听网络改变
	 */
	private class ChangeWifikBoradcast extends BroadcastReceiver{//wifi监听
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			if(Constants.CHANGE_HAVE_NETWORK_ACTION.equals(action) || Constants.CHANGE_NO_NETWORK_ACTION.equals(action)){
				setSSID();
			}
		}
	}

	/**
	 * The no-argument Handler binds to the thread that creates the activity, so all of its work
	 * touches views on the main thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each tick shows the current value, then decrements it, and repeats every second
			// while the ring's progress is above 0. Starting from 60 it shows 60 down to 0, and
			// the tick that shows 0 posts the end-of-run message instead of another tick.
			case CONSTANTS_CONFIG_PROGRESS:
				if (mSetPopupWindow != null && mSetPopupWindow.isShowing()) {
					mConfigProgress.setProgress(mProgressCurrentValue);
					mTvPersent.setText(""+mProgressCurrentValue+"s");
					mProgressCurrentValue--;
					
					if (mConfigProgress.getProgress() > 0) {
						mHandler.sendEmptyMessageDelayed(CONSTANTS_CONFIG_PROGRESS, 1000);
					} else {
						mHandler.sendEmptyMessage(CONSTANTS_SEARCH_CONFIG_OVER);
					}
				}
				break;
			// Ends a run of either mode. It shows one more decrement on the ring if it exists,
			// clears both gates so late reports are ignored, closes both popups, and shows the
			// failure toast when no new device was recorded.
			case CONSTANTS_SEARCH_CONFIG_OVER://搜索
				if (mConfigProgress != null) {
					mConfigProgress.setProgress(--mProgressCurrentValue);
					mTvPersent.setText(""+mProgressCurrentValue+"s");
				}
				mIsSetShowToast = false;//配置不显示
				mIsSearchShowToast = false;//搜索不显示
				
				PopupWindowUtil.disPopup(mSetPopupWindow);
				PopupWindowUtil.disPopup(mSearchPopupWindow);
				if (mMapNewDevice.size() == 0) {//设备为空
					ToastUtil.showToast(getApplicationContext(), R.string.queryAllOutlet_fail);//查询所有设备失败
				}
				break;
			// Posted one second after a device came online. It removes any queued duplicate,
			// closes the popups and shows the new-device toast.
			case CONSTANTS_DISMISS_POPUPWINDOW ://发现新设备，关闭弹窗
				mHandler.removeMessages(CONSTANTS_DISMISS_POPUPWINDOW);
				mIsSetShowToast = false;//配置不显示
				mIsSearchShowToast = false;//搜索不显示
				
				PopupWindowUtil.disPopup(mSetPopupWindow);//配置窗口取消显示
				PopupWindowUtil.disPopup(mSearchPopupWindow);//搜索窗口取消显示
				ToastUtil.showToast(getApplicationContext(), R.string.new_device);//提示有新设备
				break;
			default:break;
			}
		}
	};

	/**
	 * 设置数据适配器  viewPage  逻辑
	 * 
	 */
	private class ViewPagerAdapter extends PagerAdapter{
		/**
		 * The same view objects are added and returned, so isViewFromObject's identity check
		 * matches each page to its view.
		 */
		@Override
		public int getCount() {
			return mIsShowSetup ? mList1.size() : mList2.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			
			if(mIsShowSetup){
				((ViewPager)container).removeView(mList1.get(position));
			}else{
				((ViewPager)container).removeView(mList2.get(position));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if(mIsShowSetup){
				((ViewPager)container).addView(mList1.get(position));
			}else{
				((ViewPager)container).addView(mList2.get(position));
			}
			
			return mIsShowSetup ? mList1.get(position) : mList2.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}

	/********************************p2p code ********************************************************************/
	
	@Override
	public void onReceiveDeviceOnline(DeviceBean newBean) {//收到新设备
		// Only the first device during an active run is taken, because the listener is removed at
		// once. The popups then close one second later through the dismiss message.
		if (mIsSearchShowToast || mIsSetShowToast) {
			DeviceCollector.getInstance().setOnDeviceOnlineListener(null);
			setDevice(newBean);
			mMapNewDevice.put(newBean.mac_addr, newBean);
			mHandler.sendEmptyMessageDelayed(CONSTANTS_DISMISS_POPUPWINDOW, 1000);
		}
	}
	
	/**
	 * 设置当前设备并开启P2P服务
	 */
	public synchronized void setDevice(DeviceBean newBean) {
		
		// Marks the bean as in use. If an equal bean is already in the shared list, that stored
		// instance replaces newBean and is updated; otherwise newBean is inserted and appended. A
		// different previous current device is marked unused and the LED list is cleared. An empty
		// list always means an insert.
		newBean.is_used = 1;//修改
		
		ArrayList<DeviceBean> deviceList = DeviceCollector.getInstance().mDeviceList;//存储所有设备 ( 存储所有新设备信息)
		DeviceBean  operatorDevice = DeviceCollector.getInstance().mDeviceBean;
		if (deviceList.size()>0) {
			if (deviceList.contains(newBean)) {//如果设备集合包含 新加入的设备信息
				newBean = deviceList.get(deviceList.indexOf(newBean)); 
				newBean.is_used = 1;//修改
				DeviceDao.getInstance().updataDeviceInfo(newBean);//修改
			}else {
				DeviceDao.getInstance().insert(newBean);//插入设备信息
				deviceList.add(newBean);
			}
			if (operatorDevice!= null && !operatorDevice.equals(newBean)) {
				//修改数据库中存储设备为未使用过的设备
				DeviceCollector.getInstance().mLedList.clear();
				operatorDevice.is_used = 0;//修改
				DeviceDao.getInstance().updataDeviceInfo(operatorDevice);//修改
			}
		}else {
			DeviceDao.getInstance().insert(newBean);//插入设备信息
			deviceList.add(newBean);
		}
		
		
		// The stored or new bean becomes DeviceCollector's current device before the service
		// starts.
		DeviceCollector.getInstance().mDeviceBean = newBean;
		
		//开启服务--p2p
		Intent intent = new Intent(this,P2PManagerService.class);
		intent.putExtra("key", "value");
		startService(intent);
		
		LogUtil.d("udpsocket", newBean.ip_address+" device add success------------------------"+(newBean.is_sendUDP?"udp在线":"p2p在线"));
		LogUtil.d(newBean.is_sendUDP ? "udpsocket" :"deviceP2P", newBean.ip_address+" device add success------------------------");
	
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadcast in onCreate.
		unregisterReceiver(mBroadcast);
	}
	
}

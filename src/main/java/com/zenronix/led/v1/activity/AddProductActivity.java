/*
 * Guides the user through three swipeable setup pages, then sends an add-node command and reports
 * the outcome with toasts. The last page's send button runs connection checks, shows a progress
 * dialog and calls MessageUtils.sendAddNode. The success and error callbacks close that dialog,
 * either directly or through mHandler after a delay. Separately, onNewNodeJoined posts each joined
 * node to mHandler, which marks the matching stored light online and announces the node with a
 * name chosen from its type codes.
 */
package com.zenronix.led.v1.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.renrirel.bean.LEDLight;
import com.renrirel.bean.NewNodeBean;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnAddNewNodeListener;
import com.renrirel.service.OnNewNodeJoinedListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 添加产品
 */
public class AddProductActivity extends Activity implements View.OnClickListener, OnAddNewNodeListener,
		OnNewNodeJoinedListener {
	/**
	 * Message codes for mHandler: the first closes the progress dialog after a delayed add-node
	 * response, the other carries a NewNodeBean from onNewNodeJoined.
	 */
	private static final int HANDLER_SEND_ADD_NEW_NODE_COMMAND = 1;
	private static final int HANDLER_NEW_NODE_JOINED = 3;
	/** 返回 */
	private TextView mTvBack = null;
	/** 标题文本 */
	private TextView mTvTitle = null;
	/** 导向向导步骤文本 */
	private TextView mTvIndicatorStep = null;
	/** 导向向导viewpager */
	private ViewPager mViewPager = null;
	/** 导向向导列表视图list */
	private ArrayList<View> mList = new ArrayList<View>();
	/** 进度窗口类 */
	private ProgressDialog mProgressDialog = null;

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
	 * the activity; the delayed success path and onNewNodeJoined both route work through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SEND_ADD_NEW_NODE_COMMAND:
				mProgressDialog.dismiss();
				ToastUtil.showToast(getApplicationContext(), R.string.add_new_device, 1);
				break;
			case HANDLER_NEW_NODE_JOINED:
				NewNodeBean newNode = (NewNodeBean) msg.obj;
				// Marks the first stored light whose mac bytes equal the node's ieeeArray as
				// online; a node with no match changes nothing in the list.
				for (LEDLight led : DeviceCollector.getInstance().mLedList) {
					if (Arrays.equals(led.mac, newNode.ieeeArray)) {
						led.isOnLine = true;
						break;
					}
				}
				// State 0x80 gets its own toast and returns before any name is chosen.
				if (newNode.state == 0x80) {
					ToastUtil.showToast(getApplicationContext(), R.string.new_node_joined_be_full, 5000);
					return;
				}
				String name = "";
				// The type and nodeType pair picks the display word; e.g. type 0x0105 with
				// nodeType 0x0200 gives new_remote_control, and any unlisted pair falls back to
				// new_node_device.
				if (newNode.type == 0xf0f0
						&& (newNode.nodeType == 0x0101
						|| newNode.nodeType == 0x01ff
						|| newNode.nodeType == 0x01fe || newNode.nodeType == 0x0100)) {
					name = AddProductActivity.this.getString(R.string.new_light);
				} else if (newNode.type == 0x0105 && (newNode.nodeType == 0x0100 || newNode.nodeType == 0x0200
						|| newNode.nodeType == 0x0300 || newNode.nodeType == 0x0310 || newNode.nodeType == 0x0315)) {
					name = AddProductActivity.this.getString(R.string.new_remote_control);
				} else if (newNode.type == 0xf1f1
						&& (newNode.nodeType == 0x1100
						|| newNode.nodeType == 0x1101
						|| newNode.nodeType == 0x1102
						|| newNode.nodeType == 0x1105 || newNode.nodeType == 0x1106)) {
					name = AddProductActivity.this.getString(R.string.new_sensor);
				} else {
					name = AddProductActivity.this.getString(R.string.new_node_device);
				}
				// The chosen word fills the format slot in new_node_joined.
				String message = String.format(AddProductActivity.this.getString(R.string.new_node_joined), name);
				ToastUtil.showToast(getApplicationContext(), message, 5000);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The dialog is created here so it exists before the send button can call show on it, and
		// the listener is registered only after the views are built.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_product_layout);
		initView();
		mProgressDialog = ProgressDialog.getInstance(this, R.string.Request_permission_to_add_a_node_to_the_control_group);
		/**
		 * 设置侦听新入网节点列表事件
		 */
		DeviceCollector.getInstance().setOnNewNodeJoinedListener(this);
	}
	
	
	private void initView() {
		mTvBack = (TextView) findViewById(R.id.add_product_tv_back);
		mTvBack.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.add_product_tv_title);
		// The "type" extra comes from AddProductListActivity and defaults to 1; values 1 to 3 pick
		// the light, socket and sensor titles, and any other value, such as 4, gets the remote
		// control title.
		int type =getIntent().getIntExtra("type", 1);
		if (type == 1)
		{
			mTvTitle.setText(R.string.add_product_light);;
		}
		else if (type == 2)
		{
			mTvTitle.setText(R.string.add_product_socket);
		}
		else if (type == 3)
		{
			mTvTitle.setText(R.string.add_product_sensor);
		}
		else
		{
			mTvTitle.setText(R.string.add_product_remote_control);
		}
		/** 初始化导向向导步骤文本 */
		mTvIndicatorStep = (TextView) findViewById(R.id.add_product_tv_step);

		/** 初始化导向向导viewpager及子页面 */
		mViewPager = (ViewPager) findViewById(R.id.add_product_viewpager);
		View view1 = LayoutInflater.from(this).inflate(R.layout.add_product_layout_step1, null);
		View view2 = LayoutInflater.from(this).inflate(R.layout.add_product_layout_step2, null);
		View view3 = LayoutInflater.from(this).inflate(R.layout.add_product_layout_step3, null);

		mList.add(view1);
		mList.add(view2);
		mList.add(view3);
		// The limit equals the page count (3), so every page stays attached and no step view is
		// removed while swiping.
		mViewPager.setOffscreenPageLimit(mList.size());
		mViewPager.setPageMargin(20);
		mViewPager.setAdapter(new ViewPagerAdapter());
		// The indicator starts at "1/3".
		mTvIndicatorStep.setText("1" + "/" + mList.size());
		/**
		 * 设置导向向导viewpager的页面翻页监听器
		 */
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				int count = mViewPager.getAdapter().getCount();
				// Position is zero-based, so the last page (2) shows "3/3".
				mTvIndicatorStep.setText((position + 1) + "/" + count);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		/**
		 * 初始化发送按钮，并设置监听器 
		 */
		Button btnSend = (Button) view3.findViewById(R.id.add_product_btn_send);
		// The send button exists only on the third step page.
		btnSend.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_product_tv_back:
			finish();
			break;
		// The three checks short-circuit left to right, so the dialog and the add-node command
		// happen only when all of them pass.
		case R.id.add_product_btn_send:
			/** 根据连接类型而提示不同的信息 */
			if (ConnectionUtils.getInstance().showMsgForHaveNetwork(getApplicationContext())
					&& ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(getApplicationContext())
					&& ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())) {
				/** 显示进度窗口 */
				mProgressDialog.show();
				/** 发送添加新节点命令 */
				MessageUtils.getInstance().sendAddNode(this);
			}
			break;
		default:
			break;
		}
	}

	/*-----------------------------------------------------
	 * 以下为 自定义ViewPager adapter 
	 * 					                                   */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(mList.get(position));
		}

		/**
		 * Adds the prebuilt page from mList and returns that same view as the page key;
		 * isViewFromObject matches it by identity, so pages are never re-inflated.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(mList.get(position));
			return mList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}


	/**
	 * 添加新节点命令收到正确响应时调用
	 */
	@Override
	public void onAddNewNodeSuccess() {
		// The same dialog close and toast happen either way; only the timing differs.
		if(ConnectionUtils.debug)
		{
			 ToastUtil.showToast(getApplicationContext(), "添加新节点，收到正确响应");
		}
		/** 判断设备是否需要下发UDP广播 */
		if (DeviceCollector.getInstance().mDeviceBean.is_sendUDP) {
			/** 延迟500毫秒后由handler关闭进度窗口并提示 */
			mHandler.sendEmptyMessageDelayed(HANDLER_SEND_ADD_NEW_NODE_COMMAND, 500);
		} else {
			mProgressDialog.dismiss();
			ToastUtil.showToast(getApplicationContext(), R.string.add_new_device, 1);
		}
	}

	/**
	 * 添加新节点失败时调用，关闭进度窗口并提示
	 *
	 */
	@Override
	public void onAddNewNodeError(int resultError) {
		/** 关闭进度窗口 */
		mProgressDialog.dismiss();

		/** 1 表示命令无响应 */
		if (resultError == 1) {
			// Outside debug mode, result 1 gets the operationFailed toast, while any other code
			// just closes the dialog silently.
			if(ConnectionUtils.debug)
			{
				 ToastUtil.showToast(getApplicationContext(), "发送添加新节点命令，无响应");
			}
			else
			{
				ToastUtil.showToast(getApplicationContext(), R.string.operationFailed);
			}
		}
		else
		{
			if(ConnectionUtils.debug)
			{
				 ToastUtil.showToast(this, "添加新节点响应失败");
			}
		}
	}

	/**
	 * 新节点入网时调用，交给handler更新列表并提示用户
	 */
	@Override
	public void onNewNodeJoined(NewNodeBean newNode) {
		// Hands the bean to mHandler, so the list update and toasts run on the handler's thread
		// whatever thread calls this listener.
		Message msg = mHandler.obtainMessage();
		msg.what = HANDLER_NEW_NODE_JOINED;
		msg.obj = newNode;
		mHandler.sendMessage(msg);
	}
	

}

/*
 * Lets the user choose one LED node or one group to bind to a remote control, then sends that
 * binding through MessageUtils. onCreate reads the RemoteControlBean from the intent and builds
 * both lists from DeviceCollector. It also starts a handler loop that sends control state 1 to the
 * remote every 15 seconds, and onDestroy stops that loop and sends state 0. The choice is held in
 * two CheckBox references, and after any row click at most one of them is non-null. Save posts
 * message 2, which writes the chosen item into key 0 of the bean's maps and sends it; the bind
 * callbacks then dismiss the dialog and either finish or report the result.
 */
package com.zenronix.led.v1.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.zenronix.led.v1.widget.TitleBarView;
import com.renrirel.bean.LEDLight;
import com.renrirel.bean.RemoteControlBean;
import com.renrirel.bean.TeamBean;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnBindRemoteListener;
import com.renrirel.service.OnControlNodeStateListener;
import com.renrirel.service.OnPasswordErrorListener;

import java.util.ArrayList;
import java.util.Arrays;

public class BindDeviceToRemote1 extends Activity implements OnItemClickListener,
		OnClickListener, OnBindRemoteListener, OnControlNodeStateListener, OnPasswordErrorListener {

	/**
	 * The current binding, taken from key 0 of the bean's light map; it stays null when the map is
	 * missing or has no entry at key 0.
	 */
	private LEDLight mLightBean = null;
	private TeamBean mTeamBean = null;
	private ListView ledListView = null;
	private ListView groupListView = null;
	private ArrayList<LEDLight> mLedList = new ArrayList<LEDLight>();
	private ArrayList<TeamBean> mGroupList = new ArrayList<TeamBean>();
	/**
	 * The selected row's checkbox in each list. Its Integer tag is the row position, which the
	 * adapters and message 2 use to find the item.
	 */
	private CheckBox lastSelectedNodeCheckBox = null;
	private CheckBox lastSelectedGroupCheckBox = null;
	private TitleBarView mTitleBarView;
	private RemoteControlBean controlBean;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_deivce_to_remote_layout);
		progress = ProgressDialog.getInstance(this, R.string.requesting);
		initInfomation();
		// Message 1 reschedules itself, so this single call starts the keep-alive loop, which runs
		// until onDestroy removes it.
		mHandler.sendEmptyMessage(1);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// keep the remote in programming state, re-sent every 15 seconds
				MessageUtils.getInstance().sendControlNodeState(controlBean, 1, BindDeviceToRemote1.this);
				mHandler.sendEmptyMessageDelayed(1, 15000);
				break;
			case 2:
				// Both keys are cleared first, so only the newly chosen node or group is sent and
				// the old binding of the other kind is dropped.
				controlBean.getMapLedlight().put(0, null);
				controlBean.getMapTeam().put(0, null);
				// This relies on onClick having made sure that one selection is non-null, and on
				// onItemClick having nulled the other list's selection.
				if (lastSelectedNodeCheckBox != null) {// 节点
					Integer nodeIndex = (Integer) lastSelectedNodeCheckBox.getTag();
					LEDLight bean = mLedList.get(nodeIndex);
					controlBean.getMapLedlight().put(0, bean);
				} else {// 组
					Integer groupIndex = (Integer) lastSelectedGroupCheckBox.getTag();
					TeamBean bean = mGroupList.get(groupIndex);
					controlBean.getMapTeam().put(0, bean);
				}
				MessageUtils.getInstance().sendBindRemote(controlBean, BindDeviceToRemote1.this);
				break;

			default:
				break;
			}
		}
	};



	private void initInfomation() {
		// Assumes the starting intent carries this extra; if the bean is null, the next line
		// fails.
		controlBean = (RemoteControlBean) getIntent().getSerializableExtra("remote_control_bean");
		if(controlBean.getMapLedlight() != null){
			mLightBean = controlBean.getMapLedlight().get(0);
		}
		if(controlBean.getMapTeam() != null){
			mTeamBean = controlBean.getMapTeam().get(0);
		}

		TextView comback = (TextView) findViewById(R.id.comeback);
		comback.setOnClickListener(this);
		Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);

		ledListView = (ListView) findViewById(R.id.lv_led);
		// A bound light that the collector does not hold is placed first, so it still appears.
		// Collector lights are listed only while they are online.
		if (mLightBean != null && !DeviceCollector.getInstance().mLedList.contains(mLightBean)) {
			mLedList.add(0, mLightBean);
		}

		for (LEDLight lightBean : DeviceCollector.getInstance().mLedList) {
			if (lightBean.isOnLine)
				mLedList.add(lightBean);
		}
		LedAdapter ledAdapter = new LedAdapter();
		ledListView.setAdapter(ledAdapter);

		ledListView.setOnItemClickListener(this);
		if (mLightBean != null) {
			for (LEDLight bean : mLedList) {
				if (Arrays.equals(bean.mac, mLightBean.mac)) {
					// This detached CheckBox carries only the row index. The adapter replaces it
					// with the real row checkbox when that row is drawn.
					lastSelectedNodeCheckBox = new CheckBox(this);
					lastSelectedNodeCheckBox.setTag(mLedList.indexOf(mLightBean));
					break;
				}
			}
		}

		groupListView = (ListView) findViewById(R.id.lv_group);
		// Groups follow the same rule as lights, but every collector group is listed whether or
		// not it is online.
		if (mTeamBean != null && !DeviceCollector.getInstance().mTeamList.contains(mTeamBean)) {
			mGroupList.add(0, mTeamBean);
		}

		mGroupList.addAll(DeviceCollector.getInstance().mTeamList);
		GroupAdapter groupAdapter = new GroupAdapter();
		groupListView.setAdapter(groupAdapter);

		groupListView.setOnItemClickListener(this);
		if (mTeamBean != null) {
			for (TeamBean bean : mGroupList) {
				// Groups are matched by orderNumber, while lights above are matched by their mac
				// bytes.
				if (bean.orderNumber == mTeamBean.orderNumber) {
					lastSelectedGroupCheckBox = new CheckBox(this);
					lastSelectedGroupCheckBox.setTag(mGroupList.indexOf(mTeamBean));
					break;
				}
			}
		}

		initView();
	}

	private void initView() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE);
		mTitleBarView.setTitleLeft(R.string.led_node);
		mTitleBarView.setTitleRight(R.string.led_group);
		mTitleBarView.getTitleLeft().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A disabled title marks the tab that is currently showing, so clicking it again
				// changes no state.
				if (mTitleBarView.getTitleLeft().isEnabled()) {
					mTitleBarView.getTitleLeft().setEnabled(false);
					mTitleBarView.getTitleRight().setEnabled(true);
				}
				ledListView.setVisibility(View.VISIBLE);
				groupListView.setVisibility(View.GONE);
			}
		});
		mTitleBarView.getTitleRight().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mTitleBarView.getTitleRight().isEnabled()) {
					mTitleBarView.getTitleLeft().setEnabled(true);
					mTitleBarView.getTitleRight().setEnabled(false);
				}
				ledListView.setVisibility(View.GONE);
				groupListView.setVisibility(View.VISIBLE);
			}
		});

		// The node list is shown first. This also disables the left title, which onItemClick reads
		// as meaning the node list is visible.
		mTitleBarView.getTitleLeft().performClick();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CheckBox clickedCheckBox = (CheckBox) view.findViewById(R.id.cb_select);
		// The row's checkbox is toggled first, and the branches below decide whether that toggle
		// stands.
		clickedCheckBox.setChecked(!clickedCheckBox.isChecked());

		// an enabled left title means the group list is showing
		if (mTitleBarView != null && mTitleBarView.getTitleLeft().isEnabled()) {
			if (lastSelectedGroupCheckBox != null
					&& !lastSelectedGroupCheckBox.getTag().equals(clickedCheckBox.getTag())) {
				// The stored checkbox may belong to a row view that the adapter has since
				// replaced, so both it and the row now on screen are unchecked.
				lastSelectedGroupCheckBox.setChecked(false);

				Integer index = (Integer) lastSelectedGroupCheckBox.getTag();
				// Children count from the first visible row; null when the row is off screen, so
				// only a present row is unchecked.
				View view1 = groupListView.getChildAt(index - groupListView.getFirstVisiblePosition());
				if (view1 != null) {
					CheckBox checkBox = (CheckBox) view1.findViewById(R.id.cb_select);
					checkBox.setChecked(false);
				}

			} else {
				// Clicking the selected row again would only have unchecked it, so it is checked
				// again. A choice can be replaced but never cleared.
				clickedCheckBox.setChecked(true);
			}
			lastSelectedGroupCheckBox = clickedCheckBox;

			// Choosing a group drops any node choice, which leaves message 2 a single item to
			// send.
			if (lastSelectedNodeCheckBox != null) {
				Integer index = (Integer) lastSelectedNodeCheckBox.getTag();
				View view1 = ledListView.getChildAt(index - ledListView.getFirstVisiblePosition());
				if (view1 != null) {
					CheckBox checkBox = (CheckBox) view1.findViewById(R.id.cb_select);
					checkBox.setChecked(false);
				}
				lastSelectedNodeCheckBox = null;
			}

		} else {
			if (lastSelectedNodeCheckBox != null
					&& !lastSelectedNodeCheckBox.getTag().equals(clickedCheckBox.getTag())) {
				lastSelectedNodeCheckBox.setChecked(false);

				Integer index = (Integer) lastSelectedNodeCheckBox.getTag();
				View view1 = ledListView.getChildAt(index - ledListView.getFirstVisiblePosition());
				if (view1 != null) {
					CheckBox checkBox = (CheckBox) view1.findViewById(R.id.cb_select);
					checkBox.setChecked(false);
				}

			} else {
				clickedCheckBox.setChecked(true);
			}
			lastSelectedNodeCheckBox = clickedCheckBox;
			// Choosing a node likewise drops any group choice.
			if (lastSelectedGroupCheckBox != null) {
				Integer index = (Integer) lastSelectedGroupCheckBox.getTag();
				View view1 = groupListView.getChildAt(index - groupListView.getFirstVisiblePosition());
				if (view1 != null) {
					CheckBox checkBox = (CheckBox) view1.findViewById(R.id.cb_select);
					checkBox.setChecked(false);
				}
				lastSelectedGroupCheckBox = null;
			}
		}
	}

	private class LedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mLedList.size();
		}

		@Override
		public Object getItem(int position) {
			return mLedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, and nothing in this class reads the ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and ignores convertView. For example, if row 3 is
			// selected, scrolled away and scrolled back, the new checkbox's tag 3 matches the
			// stored tag, so the reference moves to it and it is checked.
			View view = View.inflate(getApplicationContext(), R.layout.bind_deivce_to_remote_item, null);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_select);
			checkBox.setTag(position);
			checkBox.setChecked(false);

			TextView tv = (TextView) view.findViewById(R.id.bind_tv);
			LEDLight lightBean = mLedList.get(position);
			tv.setText(lightBean.name);// 显示节点名称

			if (lastSelectedNodeCheckBox != null
					&& lastSelectedNodeCheckBox.getTag().equals(checkBox.getTag())) {
				lastSelectedNodeCheckBox = checkBox;
				checkBox.setChecked(true);
			}

			return view;
		}
	}

	private class GroupAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mGroupList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGroupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Works the same way as LedAdapter, but over groups, and shows teamName.
			View view = View.inflate(getApplicationContext(), R.layout.bind_deivce_to_remote_item, null);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_select);
			checkBox.setTag(position);
			checkBox.setChecked(false);

			TextView tv = (TextView) view.findViewById(R.id.bind_tv);
			TeamBean teamBean = mGroupList.get(position);
			tv.setText(teamBean.teamName);

			if (lastSelectedGroupCheckBox != null
					&& lastSelectedGroupCheckBox.getTag().equals(checkBox.getTag())) {
				lastSelectedGroupCheckBox = checkBox;
				checkBox.setChecked(true);
			}

			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save: // 保存绑定
			if (lastSelectedNodeCheckBox == null && lastSelectedGroupCheckBox == null) {
				ToastUtil.showToast(getApplicationContext(),
						R.string.please_select_a_node_or_group);
			} else {
				// The && chain stops at the first check that returns false, so the later checks
				// are skipped and nothing is sent.
				if (ConnectionUtils.getInstance().showMsgForHaveNetwork(getApplicationContext())
						&& ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(getApplicationContext())
						&& ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())
						) {
					progress.show();
					// The binding is sent 500 ms after the dialog appears, through message 2.
					mHandler.sendEmptyMessageDelayed(2, 500);
				}
			}
			break;
		case R.id.comeback:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pending message 1 is removed before state 0 is sent, so no keep-alive follows the
		// exit request.
		mHandler.removeMessages(1);
		MessageUtils.getInstance().sendControlNodeState(controlBean, 0, this);
	}

	@Override
	public void onControlNodeStateSuccess(int type) {
		// Outside debug mode, replies to state requests show nothing.
		if (ConnectionUtils.debug) {
			if (type == 1) {
				ToastUtil.showToast(getApplicationContext(), "遥控器保持在线状态，响应成功");
			} else {
				ToastUtil.showToast(getApplicationContext(), "遥控器退出编程状态，响应成功");
			}
		}
	}

	@Override
	public void onControlNodeStateError(int resultError, int type) {
		// resultError 1 and any other value get different debug messages. Types other than 1 and 0
		// are ignored.
		if (ConnectionUtils.debug) {
			if (type == 1) {
				if (resultError == 1) {
					ToastUtil.showToast(getApplicationContext(), "遥控器保持编程状态，无响应");
				} else {
					ToastUtil.showToast(getApplicationContext(), "遥控器保持编程状态，响应失败");
				}
			} else if (type == 0) {
				if (resultError == 1) {
					ToastUtil.showToast(getApplicationContext(), "遥控器退出编程状态，无响应");
				} else {
					ToastUtil.showToast(getApplicationContext(), "遥控器退出编程状态，响应失败");
				}
			}
		}
	}

	@Override
	public void onBindRemoteSuccess() {
		progress.dismiss();
		ToastUtil.showToast(getApplicationContext(), R.string.remote_bind_success);
		// finish leads to onDestroy, which stops the keep-alive loop and sends state 0.
		finish();
	}

	@Override
	public void onBindRemoteError(int resultError) {
		progress.dismiss();
		// Debug builds tell a missing response apart from a failure, while other builds show one
		// generic message.
		if(ConnectionUtils.debug){
			if (resultError == 1) {
				ToastUtil.showToast(getApplicationContext(), "绑定遥控器信息无响应");
			} else {
				ToastUtil.showToast(getApplicationContext(), "绑定遥控器失败");
			}
		}else{
			ToastUtil.showToast(getApplicationContext(), R.string.remote_bind_failed);
		}

	}

	@Override
	public void onPasswordError() {
		// The dialog is closed here as well, so a password failure does not leave it showing.
		progress.dismiss();
		ToastUtil.showToast(getApplicationContext(), R.string.pwd_remote_failed);
	}
	
}

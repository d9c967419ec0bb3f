/*
 * Lets the user pick a light, and for a remote of device type "0200" also a group, to bind at one
 * position of a RemoteControlBean passed in the intent. initInfomation builds the light and group
 * lists and restores the current binding as a selection. The adapters draw one checkbox row per
 * item, and onItemClick keeps one remembered selection per list. Each selection is a CheckBox
 * whose tag is its row index, and save returns those indices, or -1, as the activity result.
 */
package com.zenronix.led.v1.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.widget.TitleBarView;
import com.renrirel.bean.LEDLight;
import com.renrirel.bean.RemoteControlBean;
import com.renrirel.bean.TeamBean;
import com.renrirel.service.DeviceCollector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * 定控制方式  给遥控器和灯  分配
 */
public class BindDeviceToRemote extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener {

	private LEDLight mLightBean = null;
    private TeamBean mTeamBean = null;
	private ListView ledListView = null;
	private ListView groupListView = null;
	private ArrayList<LEDLight> mLedList = new ArrayList<LEDLight>();
	private ArrayList<TeamBean> mGroupList = new ArrayList<TeamBean>();
	private TitleBarView mTitleBarView;
	
	/**
	 * Remembered selections; until the adapter draws the restored row, initInfomation supplies a
	 * detached CheckBox carrying only the row-index tag.
	 */
	private CheckBox lastSelectedNodeCheckBox = null;
	private CheckBox lastSelectedGroupCheckBox = null;
	/**
	 * Key into the remote's light and team lookups, from the "position" extra (default 0).
	 */
	private int mPosition;
	private RemoteControlBean controlBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_deivce_to_remote_layout);
		initInfomation();
	}

	/**
	 * 初始化数据
	 */
	private void initInfomation() {
		//初始化数据
		mPosition = getIntent().getIntExtra("position",0);
		controlBean = (RemoteControlBean) getIntent().getSerializableExtra("control");
		// Either value may be null; both are checked before use below.
		mLightBean = controlBean.getMapLedlight().get(mPosition);
		mTeamBean = controlBean.getMapTeam().get(mPosition);
		//返回键
		TextView back = (TextView) findViewById(R.id.comeback);
		back.setOnClickListener(this);
		//保存修改
		Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);
		//子组合控灯路列表
		ledListView = (ListView) findViewById(R.id.lv_led);
		// A bound light missing from the collector's list is put first so it still shows; e.g.
		// online lights A and B with bound C give rows C, A, B.
		if (mLightBean != null) {
			if (!DeviceCollector.getInstance().mLedList.contains(mLightBean)) {
				mLedList.add(0, mLightBean);
			}	
		}
		//当前在线的所有灯路
		for (LEDLight led : DeviceCollector.getInstance().mLedList) {
			if (led.isOnLine) {
				mLedList.add(led);
			}
		}
		LedAdapter ledAdapter = new LedAdapter();
		ledListView.setAdapter(ledAdapter);
		ledListView.setOnItemClickListener(this);
		// The match is by mac bytes; the tag holds the row index so getView can swap in the real
		// row's checkbox.
		if(mLightBean != null) {
			// 把已选择的项置为选择状态
			Iterator<LEDLight> iterator = mLedList.iterator();
			while (iterator.hasNext()) {
				LEDLight item = iterator.next();
				if(Arrays.equals(item.mac, mLightBean.mac)) {
				    lastSelectedNodeCheckBox = new CheckBox(this);
					lastSelectedNodeCheckBox.setTag(mLedList.indexOf(mLightBean));
					break;
				}
			}
		}
		//控制组列表
		if(controlBean.getDeviceType().equals("0200")) {
			//群组控制组合数据
			groupListView = (ListView) findViewById(R.id.lv_group);
			if (mTeamBean != null) {
				if (!DeviceCollector.getInstance().mTeamList.contains(mTeamBean)) {
					mGroupList.add(0, mTeamBean);
				}				
			}
			// Every collector team is listed, after any bound team that was put first.
			mGroupList.addAll(DeviceCollector.getInstance().mTeamList);
			GroupAdapter groupAdapter = new GroupAdapter();
			groupListView.setAdapter(groupAdapter);
			groupListView.setOnItemClickListener(this);
			if(mTeamBean != null) {
				// 把已选择的项置为选择状态
				Iterator<TeamBean> iterator = mGroupList.iterator();
				while (iterator.hasNext()) {
					TeamBean item = iterator.next();
					// Groups are matched by orderNumber rather than by object.
					if(item.orderNumber ==  mTeamBean.orderNumber) {
					    lastSelectedGroupCheckBox = new CheckBox(this);
						lastSelectedGroupCheckBox.setTag(mGroupList.indexOf(mTeamBean));
						break;
					}
				}
			}
			initView();
		}
	}
	
	private void initView() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE);
		mTitleBarView.setTitleLeft(R.string.led_node);
		mTitleBarView.setTitleRight(R.string.led_group);
		// The two titles act as tabs, and the title for the visible list is disabled; onItemClick
		// reads the left title's state to tell which list is showing.
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (mTitleBarView.getTitleLeft().isEnabled()) {
					// 设置为不可用
					mTitleBarView.getTitleLeft().setEnabled(false);
					// 设置为可用
					mTitleBarView.getTitleRight().setEnabled(true);
					
				}
				ledListView.setVisibility(View.VISIBLE);
				groupListView.setVisibility(View.GONE);
			}
		});
		
		mTitleBarView.getTitleRight().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (mTitleBarView.getTitleRight().isEnabled()) {
					// 设置为可用
					mTitleBarView.getTitleLeft().setEnabled(true);
					// 设置为不可用
					mTitleBarView.getTitleRight().setEnabled(false);
					
				}
				ledListView.setVisibility(View.GONE);
				groupListView.setVisibility(View.VISIBLE);
			}
		});
		// Starts on the light list.
		mTitleBarView.getTitleLeft().performClick();
	}
	
	/**
	 * listview条目点击事件监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps land on the row, so the row's box is toggled here by hand.
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_select);
		checkBox.setChecked(! checkBox.isChecked());
		// The left title is enabled only while the group list shows, which is what selects this
		// branch.
		if(mTitleBarView != null && mTitleBarView.getTitleLeft().isEnabled()) {//选中的是group
			if(lastSelectedGroupCheckBox != null && lastSelectedGroupCheckBox.getTag().equals(checkBox.getTag()) == false) {
				lastSelectedGroupCheckBox.setChecked(false);
			}
			if(checkBox.isChecked()) {
				lastSelectedGroupCheckBox = checkBox;				
			}else {
				lastSelectedGroupCheckBox = null;				
			}
			
		}else {//选中的是node
			if(lastSelectedNodeCheckBox != null && lastSelectedNodeCheckBox.getTag().equals(checkBox.getTag())==false) {
				lastSelectedNodeCheckBox.setChecked(false);
				Integer index = (Integer)lastSelectedNodeCheckBox.getTag();
				// Child views are counted from the first visible row; e.g. a previous pick at row
				// 5 with row 3 at the top is child 2.
				View nodeView = ledListView.getChildAt(index - ledListView.getFirstVisiblePosition());
				// With that row off screen, only the remembered box is cleared.
				if(nodeView != null) {
					((CheckBox)nodeView.findViewById(R.id.cb_select)).setChecked(false);
				}
			}
			// Tapping the checked row again clears the selection, so save then returns -1 for this
			// list.
			if(checkBox.isChecked()) {
				lastSelectedNodeCheckBox = checkBox;				
			}else {
				lastSelectedNodeCheckBox = null;				
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comeback://返回
			finish();
			break;
		case R.id.save://保存数据
			Intent inent = new Intent();
			// Indices are positions in this screen's lists, including any bound item put first,
			// not positions in the collector's lists; -1 means nothing was chosen.
			int index_node = -1;
			int index_group = -1;
			if(lastSelectedNodeCheckBox != null) {
				index_node= (Integer) lastSelectedNodeCheckBox.getTag();
			}
			if(lastSelectedGroupCheckBox != null) {
				index_group= (Integer) lastSelectedGroupCheckBox.getTag();
			}
			inent.putExtra("index_node", index_node);
			inent.putExtra("index_group", index_group);
			setResult(Activity.RESULT_OK,inent);
			finish();
			break;
		}
		
	}
	
	
	/**
	 * 
	 * @Description: 组列表的Adapter
	 */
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
			// Every row reports id 0; onItemClick never reads the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call and convertView is ignored; each box is tagged
			// with its position and starts unchecked.
			View v = View.inflate(getApplicationContext(), R.layout.bind_deivce_to_remote_item, null);
			CheckBox cb = (CheckBox) v.findViewById(R.id.cb_select);
			cb.setTag(position);
			cb.setChecked(false);
			TextView tv = (TextView) v.findViewById(R.id.bind_tv);
			TeamBean bean = mGroupList.get(position);
			tv.setText(bean.teamName);
			// When this row is the remembered selection, the field is re-pointed at this box, so a
			// later uncheck reaches the row on screen.
			if (lastSelectedGroupCheckBox != null && lastSelectedGroupCheckBox.getTag().equals(cb.getTag())) {
				lastSelectedGroupCheckBox = cb;
				cb.setChecked(true);
			}
			return v;
		}

	}
	
    /**
     * 
     * @Description: 灯路列表的adapter
     */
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Same row scheme as GroupAdapter: a fresh inflate, a position tag, and re-pointing
			// lastSelectedNodeCheckBox when the tags match.
			View v = View.inflate(getApplicationContext(), R.layout.bind_deivce_to_remote_item, null);
			CheckBox cb = (CheckBox) v.findViewById(R.id.cb_select);
			cb.setTag(position);
			cb.setChecked(false);
			TextView tv = (TextView) v.findViewById(R.id.bind_tv);
			LEDLight bean = mLedList.get(position);
			tv.setText(bean.name);
			if (lastSelectedNodeCheckBox != null && lastSelectedNodeCheckBox.getTag().equals(cb.getTag())) {
				lastSelectedNodeCheckBox = cb;
				cb.setChecked(true);
			}
			return v;
		}

	}

}

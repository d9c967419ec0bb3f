/*
 * Shows the alarms of one light group, given by the "order_number" extra, and lets the user add,
 * edit or switch them through GroupAddAlarmActivity and MessageUtils. A pull to refresh waits 800
 * ms in mHandler, then asks MessageUtils for the group's alarms. The answers arrive in one or more
 * onSearchAlarmListSuccess calls, which collect into mListTemp. Only the batch with resultState 1
 * sorts that list and copies it into mList, which the adapter draws. Each row and the editor get
 * the alarm's repeat days through localWeek, which moves them by one day when the local time zone
 * puts the alarm on a different date.
 */
package com.zenronix.led.v1.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.zenronix.led.v1.widget.XListView;
import com.renrirel.bean.ClockBean;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnSearchAlarmListener;
import com.renrirel.service.OnSwitchAlarmListener;
import com.renrirel.util.DataConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

public class GroupAlarmListActivity extends Activity implements View.OnClickListener, OnSearchAlarmListener, OnSwitchAlarmListener {
	/**
	 * What mHandler's message carries to start the delayed alarm search.
	 */
	private static final int HANDLER_PULL_REFRESH = 1;
	/**
	 * Used for both the add and the edit launch; a RESULT_OK answer from either reloads the list.
	 */
	public static final int REQUEST_CODE = 100;
	
	// 组号
	private int mOrderNumber = -1;
	// 列表
	private ArrayList<ClockBean> mList = new ArrayList<ClockBean>();
	/**
	 * Holds the batches of one search until the final batch arrives, so mList keeps showing the
	 * previous result while a search is running.
	 */
	private ArrayList<ClockBean> mListTemp = new ArrayList<ClockBean>();
	private AlarmAdapter mAdapter = new AlarmAdapter();
	private XListView mListview = null;
	
	/**
	 * Shown while a switch request is out and dismissed in onSwitchAlarm.
	 */
	private Dialog mProgress = null;
	
	/**
	 * Day names in the same order as the week arrays (Monday first), so index j names week[j].
	 */
	private String[] mWeekArray = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_alarm_list_layout);
		
		mWeekArray = getResources().getStringArray(R.array.group_alarm_custom_period);
		// -1 when the extra is missing; it is passed on unchanged to the search and the editor.
		mOrderNumber = getIntent().getIntExtra("order_number", -1);
		mProgress = ProgressDialog.getInstance(this, R.string.requesting);
		
		initView();
	}

	private void initView() {
		TextView tv_back = (TextView) findViewById(R.id.group_alarm_list_tv_back);
		tv_back.setOnClickListener(this);
		
		Button btn_add = (Button) findViewById(R.id.group_alarm_list_btn_add);
		btn_add.setOnClickListener(this);
		
		mListview = (XListView) findViewById(R.id.group_alarm_list_lv);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!mListview.isRefreshing()) {
					Intent intent = new Intent(GroupAlarmListActivity.this, GroupAddAlarmActivity.class);
					intent.putExtra("order_number", mOrderNumber);
					// List positions count one leading row ahead of the adapter, so one is
					// subtracted to index mList.
					// The editor gets a copy of the alarm with the week as the row shows it.
					ClockBean clock = mList.get(position-1);
					ClockBean local = new ClockBean(clock.id, clock.start_time,
							localWeek(clock, DataConvert.transferLongToDate(clock.start_time).get(Calendar.HOUR_OF_DAY)),
							clock.light_value, clock.color_value, clock.isOpen);
					// The constructor takes no team number, so it is copied separately.
					local.teamNumber = clock.teamNumber;
					intent.putExtra("clock_bean", (Serializable) local);
					startActivityForResult(intent, REQUEST_CODE);
				}
			}
		});
		mListview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				mListview.setPullRefreshEnable(false);
				// Waits 1000*8/10 = 800 ms before mHandler sends the search; pull refresh stays
				// disabled until a callback or the offline branch turns it back on.
				mHandler.sendEmptyMessageDelayed(HANDLER_PULL_REFRESH, 1000*8/10);
			}
			@Override
			public void onLoadMore() {}
		});
		mListview.refreshing();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.group_alarm_list_tv_back:
			finish();
			break;
		case R.id.group_alarm_list_btn_add:
			// 添加闹钟
			Intent intent = new Intent(GroupAlarmListActivity.this, GroupAddAlarmActivity.class);
			intent.putExtra("order_number", mOrderNumber);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.group_alarm_btn_switch:
			ClockBean clockBean = (ClockBean) view.getTag();
			switchAlarm(clockBean);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed edits leave the list as it is.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if(requestCode == REQUEST_CODE) {
			mListview.refreshing();
		}
	}
	
	public void switchAlarm(ClockBean clockBean) {
		// The checks short-circuit, so a later check runs only if the earlier ones returned true,
		// and nothing is sent unless all three pass.
		if (ConnectionUtils.getInstance().showMsgForHaveNetwork(this) 
				&& ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(this) 
					&& ConnectionUtils.getInstance().showMsgForDeviceIsOnline(this)) {
			
			mProgress.show();
			// The outcome comes back through onSwitchAlarm.
			MessageUtils.getInstance().sendSwitchAlarm(clockBean,this);
		}
	}
	
	/**
	 * Rows are read from mList by adapter position, with no header offset, unlike the click
	 * handler.
	 */
	private class AlarmAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Recycled rows reuse the views found once and kept in the ViewHolder tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.group_alarm_list_item1, null);
				TextView tv_time = (TextView) convertView.findViewById(R.id.group_alarm_tv_time);
				TextView tv_repeat = (TextView) convertView.findViewById(R.id.group_alarm_tv_repeat_date);
				TextView tv_color_value = (TextView) convertView.findViewById(R.id.group_alarm_tv_tempature_value);
				TextView tv_light_value = (TextView) convertView.findViewById(R.id.group_alarm_tv_light_value);
				Button btn_switch = (Button) convertView.findViewById(R.id.group_alarm_btn_switch);
				
				viewHolder = new ViewHolder();
				viewHolder.tv_time = tv_time;
				viewHolder.tv_repeat = tv_repeat;
				viewHolder.tv_color_value = tv_color_value;
				viewHolder.tv_light_value = tv_light_value;
				viewHolder.btn_switch = btn_switch;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			ClockBean clockBean = mList.get(position);
			
			Calendar datetime = DataConvert.transferLongToDate(clockBean.start_time);
			int hour = datetime.get(Calendar.HOUR_OF_DAY);
			int minute = datetime.get(Calendar.MINUTE);
			// Zero-pads both parts, e.g. 7 and 5 give "07:05".
			String time = (hour<10? "0"+hour:hour)+":"+(minute<10? "0"+minute:minute);
			viewHolder.tv_time.setText(time);
			
			// The row shows the week as the local time zone sees it, on a copy: the bean keeps the
			// gateway's days however often the row is drawn.
			byte[] week = localWeek(clockBean, hour);
			
			StringBuilder weektime = new StringBuilder();
			boolean allRepeat = true;
			for (int j=0; j<week.length; j++) {
				if (week[j] == 1 ) {
					weektime.append(mWeekArray[j]).append(" ");
				}
				else {
					allRepeat = false;
				}
			}
			viewHolder.tv_repeat.setVisibility(View.VISIBLE);
			// Every day set shows the "every day" text, some days list their names, and no day
			// hides the line.
			if (allRepeat) {
				viewHolder.tv_repeat.setText(R.string.group_repeat_everyday);
			} else if (weektime.length() != 0) {
				viewHolder.tv_repeat.setText(weektime);
			} else {
				viewHolder.tv_repeat.setVisibility(View.GONE);
			}
			
			// 光色数据
			viewHolder.tv_color_value.setText(getResources().getString(R.string.group_alarm_color_temperature)
					+" "+ (clockBean.color_value *100/218 )+"%");
			// Scales the raw values to percent with integer division: light 255 gives 100% and 128
			// gives 50%; colour temperature uses 218 as its top, so 109 gives 50%.
			viewHolder.tv_light_value.setText(getResources().getString(R.string.group_alarm_brightness)
					+" "+ (clockBean.light_value *100/255 )+"%");
			viewHolder.btn_switch.setVisibility(View.GONE);
			viewHolder.btn_switch.setBackgroundResource(clockBean.isOpen? R.drawable.group_open: R.drawable.group_close);
			// The bean rides on the button so onClick can hand it to switchAlarm.
			viewHolder.btn_switch.setTag(clockBean);
			viewHolder.btn_switch.setOnClickListener(GroupAlarmListActivity.this);
			
			return convertView;
		}
	}
	
	/**
	 * 获取时区偏差处理周重复日期: the alarm's week (Monday first) as the local time zone sees it, as
	 * a copy; the bean keeps the gateway's days. hour is the alarm's local hour.
	 */
	private static byte[] localWeek(ClockBean clockBean, int hour) {
		// Only read here; all changes go into the copy days.
		byte[] week = clockBean.repeat_week;
		boolean isEveryDay = true;
		boolean isNoDay = true;
		for(int i=0;i<week.length;i++)
		{
			if(week[i]==0)
				isEveryDay = false;
			if(week[i]==1)
				isNoDay = false;
		}
		byte[] days = Arrays.copyOf(week, week.length);
		// A week with every day set or no day set looks the same after a shift, so it is returned
		// unshifted.
		if(!(isEveryDay||isNoDay))
		{
			TimeZone timeZone = TimeZone.getDefault();
			// Integer division truncates toward zero, so a +5:30 zone counts as 5.
			int offsetHour = timeZone.getOffset(Calendar.getInstance().getTime().getTime()) /3600000;//时区差
			int add = hour-offsetHour;
			// The hour less the zone's UTC offset is wrapped into 0..23, then the offset is added
			// back. E.g. offset 8 and hour 3: add -5, wrapped 19, val 27, so the days move
			// forward; hour 10 gives val 10 and no shift; offset -5 and hour 22 give val -2 and a
			// backward shift.
			int val = (add+24)%24+offsetHour;
			if(val<0 )
			{
				// val below 0: each day takes the next day's flag, and Sunday takes Monday's.
				days[6] = week[0];
				days[0] = week[1];
				days[1] = week[2];
				days[2] = week[3];
				days[3] = week[4];
				days[4] = week[5];
				days[5] = week[6];
			}
			else if(val>=24)
			{
				// val 24 or more: each day takes the previous day's flag, and Monday takes
				// Sunday's.
				days[1] = week[0];
				days[2] = week[1];
				days[3] = week[2];
				days[4] = week[3];
				days[5] = week[4];
				days[6] = week[5];
				days[0] = week[6];
			}
			Log.d("group_alarm_hou", "用户选择时间mHour="+hour+" 时区差="+offsetHour+" 结果="+val);
		}
		return days;
	}
	
	private class ViewHolder {
		public TextView tv_time = null;
		public TextView tv_repeat = null;
		public TextView tv_color_value = null;
		public TextView tv_light_value = null;
		public Button btn_switch = null;
	}

	/**
	 * 搜索闹钟列表回调
	 */
	@Override
	public void onSearchAlarmListSuccess(int resultState, ArrayList<ClockBean> list) {
		// Batches are appended until resultState is 1, which marks the last one.
		mListTemp.addAll(list);
		if (resultState == 1) {
			// Sorting uses ClockBean's own ordering.
			Collections.sort(mListTemp);
			mList.clear();
			mList.addAll(mListTemp);
			mListview.setPullRefreshEnable(true);
			mListview.stopRefresh();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 搜索闹钟列表回调
	 */
	@Override
	public void onSearchAlarmListError(int resultError) {
		mListview.setPullRefreshEnable(true);
		mListview.stopRefresh();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 闹钟开关回调
	 */
	@Override
	public void onSwitchAlarm(int result, int id, boolean isOpen) {
		mProgress.dismiss();
		// 0 means success; only the first alarm with that id is updated, and an unknown id leaves
		// the list undrawn.
		if (result == 0) {
			for (ClockBean clock : mList) {
				if (clock.id == id) {
					clock.isOpen = isOpen;
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		} else {
			ToastUtil.showToast(getApplicationContext(), R.string.operationFailed);
		}
	}

	// 下拉刷新handler
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_PULL_REFRESH:
				if (ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())) {
					// Emptied first so batches from an earlier search are not mixed in.
					mListTemp.clear();
					MessageUtils.getInstance().sendSearchAlarmList(mOrderNumber, GroupAlarmListActivity.this);
				} else {
					// Offline device: the refresh ends without a request and the list keeps its
					// rows.
					mListview.setPullRefreshEnable(true);
					mListview.stopRefresh();
				}
				break;
			}
		}
	};
}

/*
 * Lists the sensors read from the device and opens their detail screens. A pull to refresh posts a
 * delayed handler message, which clears the list and requests it again; replies come in batches
 * through onSearchSensorListSuccess. Tapping a row opens a detail screen chosen by sensor type and
 * takes back the edited name. A long press asks for confirmation, then sends a delete whose reply
 * removes the row stored in index_delete. XListView positions are one ahead of mList, so position
 * 0 is skipped and the other rows use position-1.
 */
package com.zenronix.led.v1.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.zenronix.led.v1.widget.XListView;
import com.renrirel.bean.SensorBean;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnDeleteSensorListener;
import com.renrirel.service.OnPasswordErrorListener;
import com.renrirel.service.OnSearchSensorListListener;

import java.util.ArrayList;

/**传感器列表*/
public class SensorListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OnSearchSensorListListener, OnDeleteSensorListener, XListView.IXListViewListener, OnPasswordErrorListener{
	/**请求码*/
	public static final int REQUEST_CODE = 100;
	/** 进度对话框 */
	private Dialog progressDialog = null;
	/** 适配器 */
	private SensorAdapter mAdapter = null;
	/** 传感器列表数据源 */
	private ArrayList<SensorBean> mList = new ArrayList<SensorBean>();
	/** 删除item的位置 */
	private int index_delete = -1;
	/**传感器列表*/
	private XListView mSensorList = null;
	/**下拉刷新消息常量*/
	private static final int HANDLER_PULL_REFRESH = 1;	
	/**监听刷新*/
	private Handler mHandler = new Handler() {
		// Runs 500 ms after onRefresh. If the device is offline the refresh ends at once;
		// otherwise the list is emptied first so the new batches do not add to old rows.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_PULL_REFRESH:
				if (ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())) {
					mList.clear();					
					mAdapter.notifyDataSetChanged();
					MessageUtils.getInstance().sendSearchSensorList(SensorListActivity.this);
				} else {
					mSensorList.setPullRefreshEnable(true);
					mSensorList.stopRefresh();
				}				
				break;
			}
		};
	};
	
	/** 重写的 onCreate() */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sensor_list_layout);
		initView();
		// Created after initView; it is shown only for deletes, and dismissed on delete replies
		// and password errors.
		progressDialog = ProgressDialog.getInstance(this, R.string.requesting);
	}
	/** 初始化视图*/
	public void initView() {
		TextView comeback = (TextView) findViewById(R.id.comeback);
		comeback.setOnClickListener(this);
		
		mSensorList = (XListView) findViewById(R.id.listview_sensor);
		mAdapter = new SensorAdapter();
		mSensorList.setAdapter(mAdapter);
		mSensorList.setOnItemClickListener(this);
		mSensorList.setOnItemLongClickListener(this);
		mSensorList.setXListViewListener(this);
		mSensorList.refreshing();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comeback:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		// Pull refresh stays off until a final batch, an error or a password error turns it back
		// on, so refreshes never overlap.
		mSensorList.setPullRefreshEnable(false);
		mHandler.sendEmptyMessageDelayed(HANDLER_PULL_REFRESH, 500);
	}

	@Override
	public void onLoadMore() {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is not a sensor row. Taps during a refresh are ignored because mList may
		// still be partly filled.
		if (mSensorList.isRefreshing() || position == 0) {
			return;
		}
		if (ConnectionUtils.getInstance().showMsgForHaveNetwork(getApplicationContext())) {
			if (ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())) {
				SensorBean sensor = mList.get(position-1);
				Intent intent = new Intent();
				// Types 2 and 4 open SensorDetailActivity, and types 3 and 5 open
				// SensorMixDetailActivity. Any other type only shows a toast.
				if (sensor.type == 2 || sensor.type == 4) {
					intent.setClass(getApplicationContext(),
							SensorDetailActivity.class);					
				} else if (sensor.type == 3 || sensor.type == 5) {
					intent.setClass(getApplicationContext(),
							SensorMixDetailActivity.class);
				} else {
					ToastUtil.showToast(getApplicationContext(), R.string.sensor_not_support);
					return;
				}
				intent.putExtra("sensor", sensor);
				// The request code lets onActivityResult tell this result apart.
				startActivityForResult(intent, REQUEST_CODE);
			}
		}			
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			SensorBean tempSensor = (SensorBean) data.getSerializableExtra("sensor");
			// indexOf uses SensorBean's equals to find the row. Only the name is copied back into
			// it.
			SensorBean sensor = mList.get(mList.indexOf(tempSensor));
			sensor.name = tempSensor.name;
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		if (mSensorList.isRefreshing() || position == 0) {
			return true;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.delete_icon);
		builder.setTitle(R.string.warning);
		builder.setMessage(R.string.delete_sensor_warn);
		// The positive button only closes the dialog; deleting is on the negative button.
		builder.setPositiveButton(R.string.cancel_model_infomation, null);
		builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressDialog.show();
				// The row index is saved before sending so onDeleteSensor knows which entry to
				// remove.
				index_delete = position-1;
				MessageUtils.getInstance().sendDeleteSensor(mList.get(position-1), SensorListActivity.this);
			}
		});
		builder.show();
		return true;
	}

	@Override
	public void onSearchSensorListSuccess(int resultState,
			ArrayList<SensorBean> list) {
		// Batches are appended and drawn; resultState 1 marks the final one. Only then is the
		// shared list replaced and the refresh ended.
		mList.addAll(list);
		mAdapter.notifyDataSetChanged();
		if (resultState == 1) {
			// SensorDetailActivity searches this shared list when it saves the attention flag.
			ConnectionUtils.getInstance().mSensorList.clear();
			ConnectionUtils.getInstance().mSensorList.addAll(mList);
			mSensorList.setPullRefreshEnable(true);
			mSensorList.stopRefresh();		
		}
	}
	
	@Override
	public void onSearchSensorListError(int resultError) {
		mSensorList.setPullRefreshEnable(true);
		mSensorList.stopRefresh();
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDeleteSensor(int result) {
		progressDialog.dismiss();
		// index_delete is reset after every reply, so a reply with no delete pending only shows
		// the failure toast.
		if (result == 0 && index_delete != -1) {
			mList.remove(index_delete);
			mAdapter.notifyDataSetChanged();
		} else {
			ToastUtil.showToast(getApplicationContext(), R.string.Delete_failed);
		}
		index_delete = -1;
	}

	/**
	 * 传感器列表的适配器
	 * 
	 */
	private class SensorAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are drawn from mList by position, so getItem and getItemId carry no data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a new row stores its two text views in a ViewHolder tag, and a
			// reused row reads them back.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.sensor_list_item, null);
				TextView tvName = (TextView) convertView.findViewById(R.id.tv_sensor_name);
				TextView tvOnline = (TextView) convertView.findViewById(R.id.tv_sensor_isonline);			
				viewHolder = new ViewHolder();
				viewHolder.tvName = tvName;
				viewHolder.tvOnline = tvOnline;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			SensorBean sensor = mList.get(position);
			if (sensor.name != null) {
				viewHolder.tvName.setText(sensor.name);
			}
			// Online rows show white text and offline rows show light gray text.
			if (sensor.isOnline) {
				viewHolder.tvOnline.setText(R.string.device_online);
				viewHolder.tvOnline.setTextColor(Color.WHITE);
			} else {
				viewHolder.tvOnline.setText(R.string.device_offline);
				viewHolder.tvOnline.setTextColor(getResources().getColor(R.color.light_gray));
			}
			return convertView;
		}
	}

	private class ViewHolder {
		TextView tvName = null;
		TextView tvOnline = null;
	}
	
	@Override
	public void onPasswordError() {
		// A password error ends both a refresh and any pending delete, since either request may be
		// the one that failed.
		mSensorList.setPullRefreshEnable(true);
		mSensorList.stopRefresh();
		mAdapter.notifyDataSetChanged();
		progressDialog.dismiss();
		ToastUtil.showToast(getApplicationContext(), R.string.pwd_remote_failed);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
}

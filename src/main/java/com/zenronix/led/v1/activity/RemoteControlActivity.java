/*
 * Shows four remote-control keys, each labelled with the LED light and/or team bound to it in the
 * RemoteControlBean passed in the intent. Tapping a key opens BindDeviceToRemote for a result, and
 * the returned node and group indexes are resolved against candidate lists rebuilt here, then
 * written into the bean's maps and the visible row. A long press clears a key's binding. While the
 * screen is open, a handler loop sends control-node state 1 every 15 seconds, and onDestroy stops
 * that loop and sends state 0. The bind button runs network and device checks, shows progress, and
 * sends the whole bean through sendBindRemote; the callbacks dismiss progress and finish on
 * success.
 */
package com.zenronix.led.v1.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.renrirel.bean.LEDLight;
import com.renrirel.bean.RemoteControlBean;
import com.renrirel.bean.TeamBean;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnBindRemoteListener;
import com.renrirel.service.OnControlNodeStateListener;
import com.renrirel.service.OnPasswordErrorListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the MessageUtils listener interfaces so that state, bind and password results come
 * back to this activity.
 */
public class RemoteControlActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OnBindRemoteListener,OnControlNodeStateListener, OnPasswordErrorListener {

	/**
	 * Its two maps are keyed by key position 0 to 3 and hold that key's light and team. Both
	 * result handling and long press change them in place, and sendBindRemote sends the result.
	 */
	private RemoteControlBean remoteControl;
	private RemoteAdapter mAdapter = null;
	private ProgressDialog progress;
	/**
	 * Holds the last tapped row as a string and stays null until the first tap, so
	 * onActivityResult ignores any result that arrives before one.
	 */
	private String mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_bind_device);
		initView();
	}

	private void initView() {
		progress = ProgressDialog.getInstance(this, R.string.requesting);
		ImageView bindButton = (ImageView) findViewById(R.id.remote_bind);
		bindButton.setOnClickListener(this);
		TextView comeback = (TextView) findViewById(R.id.comeback);
		comeback.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.remote_listview);
		remoteControl = (RemoteControlBean) getIntent().getSerializableExtra("remote_control_bean");
		mAdapter = new RemoteAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// Starts the state-1 polling loop with an immediate first message.
		mHandler.sendEmptyMessage(1);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending messages ends the self-rescheduling loop before state 0 is sent.
		mHandler.removeMessages(1);
		MessageUtils.getInstance().sendControlNodeState(remoteControl,0,this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comeback:
			RemoteControlActivity.this.finish();
			break;
		case R.id.remote_bind:
			// The && operators short-circuit, so the checks run in order and stop at the first one
			// that fails.
			if(ConnectionUtils.getInstance().showMsgForHaveNetwork(getApplicationContext())
					&& ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(getApplicationContext())
					&& ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())){
				progress.show();
				// The 500 ms delay lets the progress dialog appear before message 2 sends the bind
				// request.
				mHandler.sendEmptyMessageDelayed(2, 500);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.putExtra("position", position);
		intent.putExtra("control", remoteControl);
		intent.setClass(RemoteControlActivity.this, BindDeviceToRemote.class);
		// This request code must match the check in onActivityResult.
		startActivityForResult(intent, 141133160);
		mPosition = position+"";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mPosition==null) return;
		if(data != null && requestCode == 141133160 && resultCode == Activity.RESULT_OK){
			int index_node = data.getIntExtra("index_node", -1);
			int index_group = data.getIntExtra("index_group", -1);
			
			ListView listView = (ListView)findViewById(R.id.remote_listview);
			// Converts the adapter position to a child index among the visible rows. For example,
			// tapping position 3 while position 1 is first visible gives child 2.
			int pos = listView.getFirstVisiblePosition();
			int realPos = Integer.parseInt(mPosition);
			int childPos = realPos - pos;
			View view = listView.getChildAt(childPos);
			TextView textview = (TextView)view.findViewById(R.id.bind_node_or_team);
			
			List<LEDLight> ledList = new ArrayList<LEDLight>();
			List<TeamBean> teamList = new ArrayList<TeamBean>();
			
			// Rebuilds the candidate list: the key's current light goes first, but only when the
			// collector no longer holds it, followed by every online light. The returned
			// index_node is read against this order.
			LEDLight light = remoteControl.getMapLedlight().get(Integer.parseInt(mPosition));
			if(light != null && !DeviceCollector.getInstance().mLedList.contains(light))
				ledList.add(0,light);
			for (LEDLight led : DeviceCollector.getInstance().mLedList) {
				if(led.isOnLine)
					ledList.add(led);
			}
			
			// Teams follow the same rule, except that every collector team is added without an
			// online filter.
			TeamBean team = remoteControl.getMapTeam().get(Integer.parseInt(mPosition));
			if(team != null && !DeviceCollector.getInstance().mTeamList.contains(team))
				teamList.add(0,team);
			teamList.addAll(DeviceCollector.getInstance().mTeamList);
			// A value of -1, the default, means nothing of that kind was chosen. Each branch
			// writes both maps, so a previous binding of the other kind is cleared.
			if(index_node != -1 && index_group != -1){	//有设备和逻辑模组
				textview.setText(ledList.get(index_node).name+"， "+teamList.get(index_group).teamName);
				remoteControl.getMapLedlight().put(realPos, ledList.get(index_node) );
				remoteControl.getMapTeam().put(realPos, teamList.get(index_group));
			}else if(index_node != -1){//有设备
				textview.setText(ledList.get(index_node).name);
				remoteControl.getMapLedlight().put(realPos, ledList.get(index_node));
				remoteControl.getMapTeam().put(realPos, null);
			}else if(index_group != -1){//有模组
				textview.setText(teamList.get(index_group).teamName);
				remoteControl.getMapLedlight().put(realPos, null);
				remoteControl.getMapTeam().put(realPos, teamList.get(index_group));
			}else{
				textview.setText("未绑定");
				remoteControl.getMapLedlight().put(realPos, null);
				remoteControl.getMapTeam().put(realPos, null);
			}
		}
	}

	/**
	 * 长按取消绑定
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		AlertDialog.Builder  builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.delete_icon));
		builder.setTitle(getResources().getString(R.string.warning));
		builder.setMessage(R.string.key_clear_information);
		builder.setPositiveButton(getResources().getString(R.string.cancel_model_infomation), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//取消
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the negative button changes data. Nulling both entries makes getView show
				// the unbound label once notifyDataSetChanged redraws the list.
				remoteControl.getMapLedlight().put(position, null);
				remoteControl.getMapTeam().put(position, null);
				mAdapter.notifyDataSetChanged();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		return true;
	}

	/**
	 * 遥控器按键列表的适配器
	 */
	private class RemoteAdapter extends BaseAdapter {
		/**
		 * These four fixed labels set the row count, so positions always run from 0 to 3 and index
		 * both maps.
		 */
		private String[] name = { "按键1", "按键2", "按键3", "按键4" };
		@Override
		public int getCount() {
			return name.length;
		}

		@Override
		public Object getItem(int position) {
			return name[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored.
			View root = View.inflate(getApplicationContext(), R.layout.remote_listview_item, null);
			TextView remote_onclick = (TextView) root.findViewById(R.id.remote_onclick);
			remote_onclick.setText(name[position]);
			TextView bind_node_or_team = (TextView) root.findViewById(R.id.bind_node_or_team);
			TeamBean team = remoteControl.getMapTeam().get(position);
			LEDLight light = remoteControl.getMapLedlight().get(position);
			String bind = "未绑定";
			// Uses the same label precedence as onActivityResult: with both bound the text is
			// light name, comma, team name; otherwise it shows whichever one is set.
			if (team != null && light != null) {
				bind = light.name + "， " + team.teamName;
			} else if (team != null) {
				bind = team.teamName;
			} else if (light != null) {
				bind = light.name;
			}
			bind_node_or_team.setText(bind);
			return root;
		}
	}

	/**
	 * Message 1 reschedules itself every 15000 ms until onDestroy removes it. Message 2 fires once
	 * per bind attempt.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MessageUtils.getInstance().sendControlNodeState(remoteControl,1,RemoteControlActivity.this);//查询遥控器状态是否为编程
				mHandler.sendEmptyMessageDelayed(1, 15000);
				break;
			case 2:
				MessageUtils.getInstance().sendBindRemote(remoteControl,RemoteControlActivity.this);
				break;
			}
		};
	};

	@Override
	public void onControlNodeStateSuccess(final int type) {
		// These toasts appear only in debug builds; otherwise a successful state reply is silent.
		if(ConnectionUtils.debug){
			if(type == 1)
				ToastUtil.showToast(getApplicationContext(), "遥控器保持在线状态，响应成功");
			else
				ToastUtil.showToast(getApplicationContext(), "遥控器退出编程状态，响应成功");
		}
	}

	@Override
	public void onControlNodeStateError(final int resultError,final int type) {
		// A resultError of 1 gets its own message, separate from other error codes, for both type
		// 1 and type 0.
		if(ConnectionUtils.debug){
			if(type == 1){
				if(resultError ==1 )
					ToastUtil.showToast(getApplicationContext(), "遥控器保持编程状态，无响应");		
				else
					ToastUtil.showToast(getApplicationContext(), "遥控器保持编程状态，响应失败");
			}else if(type ==0){
				if(resultError ==1 )
					ToastUtil.showToast(getApplicationContext(), "遥控器退出编程状态，无响应");		
				else
					ToastUtil.showToast(getApplicationContext(), "遥控器退出编程状态，响应失败");
			}
		}
	}

	@Override
	public void onBindRemoteSuccess() {
		// Finishing here triggers onDestroy, which sends state 0.
		progress.dismiss();
		ToastUtil.showToast(getApplicationContext(), R.string.remote_bind_success);
		finish();
	}

	@Override
	public void onBindRemoteError(final int resultError) {
		progress.dismiss();
		if(ConnectionUtils.debug){
			// Debug builds tell a resultError of 1 apart from other failures, while release builds
			// show one generic failure string.
			if(resultError == 1)
				ToastUtil.showToast(getApplicationContext(), "绑定遥控器信息，无响应");
			else 
				ToastUtil.showToast(getApplicationContext(), "绑定遥控器信息，响应失败");
		}else
			ToastUtil.showToast(getApplicationContext(), R.string.remote_bind_failed);
	}

	@Override
	public void onPasswordError() {
		// The progress dialog is dismissed but the screen stays open, so the user can retry
		// binding.
		progress.dismiss();
		ToastUtil.showToast(getApplicationContext(), R.string.pwd_remote_failed);
	}
}

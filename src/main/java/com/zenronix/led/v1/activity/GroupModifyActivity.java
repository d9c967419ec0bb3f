/*
 * Screen for creating or editing a light group. It takes the shared light list and, when the
 * intent carries a "position", the existing team from DeviceCollector, then asks the device for a
 * fresh node list and shows each light with a checkbox. Each toggle updates the light's isCheckBox
 * flag, and setChecked turns that into a pending add or remove, capped by max_count_light. Confirm
 * checks network and device state, picks a group number and sends the name, the number and both
 * lists through MessageUtils. The callbacks dismiss the progress dialog and then finish or report
 * the error, and onDestroy clears the selection flags on every shared light.
 */
package com.zenronix.led.v1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.renrirel.bean.LEDLight;
import com.renrirel.bean.TeamBean;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnPasswordErrorListener;
import com.renrirel.service.OnSearchLEDListListener;
import com.renrirel.service.OnSettingTeamListener;
import com.renrirel.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupModifyActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, 
		OnSearchLEDListListener, OnSettingTeamListener, OnPasswordErrorListener {
	private TeamBean modelBean = null;
	private EditText modelName = null;
	private List<LEDLight> mList = null;
	private ModelLightAdapter mAdapter = null;
	private ProgressDialog progress = null;

	/**
	 * Limit on pending changes (adds plus removes); onCreate sets it to 15 for command_device_type
	 * devices and 50 for any other type.
	 */
	private int max_count_light = 15;

	/**
	 * Lights queued for adding to or removing from the group; setChecked keeps their combined size
	 * at or below max_count_light.
	 */
	private ArrayList<LEDLight> mList_add = new ArrayList<LEDLight>();
	private ArrayList<LEDLight> mList_remove = new ArrayList<LEDLight>();

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modifyteam);
		initInfomation();
		initView();
		progress = ProgressDialog.getInstance(this, R.string.requesting);
		// The node search is sent only when the online check passes; otherwise no dialog is shown
		// and the cached list stays.
		if (ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())) {
			progress.show();
			MessageUtils.getInstance().sendSearchNodeList(this);
		}
		
		max_count_light = DeviceCollector.getInstance().mDeviceBean.device_type == MessageUtils.command_device_type ? 15 : 50;
	}
	
	/**
	 * 初始化组相关信息
	 */
	private void initInfomation() {
		mList = DeviceCollector.getInstance().mLedList;
		// A position of -1 means a new group: modelBean stays null, so a free group number is
		// chosen on confirm.
		int position = getIntent().getIntExtra("position", -1);
		List<TeamBean> modelList = DeviceCollector.getInstance().mTeamList;
		if (position != -1) {
			// 修改组
			modelBean = modelList.get(position);
		}
	}
	
	/**
	 * 初始化布局文件
	 */
	private void initView() {
		modelName = (EditText) findViewById(R.id.et_model_name);
		if (modelBean != null) {
			modelName.setText(modelBean.teamName);
			modelName.setSelection(modelBean.teamName.length());
			// Passes the group's orderNumber, narrowed to a byte, to ConnectionUtils;
			// onSearchLEDListSuccess applies it again after the list reloads.
			ConnectionUtils.getInstance().setTeamLEDLightture((byte)modelBean.orderNumber);
		}

		TextView confirm = (TextView) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
		TextView backTextView = (TextView) findViewById(R.id.comeback);
		backTextView.setOnClickListener(this);

		ListView modelListView = (ListView) findViewById(R.id.team_list);
		mAdapter = new ModelLightAdapter();
		modelListView.setAdapter(mAdapter);
		modelListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mLedList, which is the same list object the adapter reads through
		// mList.
		LEDLight lastLight = DeviceCollector.getInstance().mLedList.get(position) ;
		if (!lastLight.isOnLine) {
			ToastUtil.showToast(getApplicationContext(), R.string.light_not_online);
			return ;
		}
		ListView modelListView = (ListView) findViewById(R.id.team_list);
		// getChildAt uses an index relative to the first visible row, e.g. position 12 with row 10
		// at the top gives child 2.
		int start = modelListView.getFirstVisiblePosition();
		int index = position - start;
		View layout = modelListView.getChildAt(index);
		CheckBox cb = (CheckBox) layout.findViewById(R.id.select_light);
		// Flips the box and copies its new state into isCheckBox before setChecked decides whether
		// the change is allowed.
		if(!cb.isChecked()){
			cb.setChecked(true);
			lastLight.isCheckBox = cb.isChecked() ;
		} else {
			cb.setChecked(false);
			lastLight.isCheckBox = cb.isChecked() ;
		}
		setChecked(lastLight,cb);
	}
	
	/**
	 * Reached from a checkbox click routed through onClick with the row position as id; the box
	 * has already toggled itself, so this only reads its state.
	 */
	private void selectLight(int id){
		List<LEDLight> querylastLight = DeviceCollector.getInstance().mLedList ;
		LEDLight lastLight = querylastLight.get(id) ;
		ListView modelListView = (ListView) findViewById(R.id.team_list);
		int start = modelListView.getFirstVisiblePosition();
		int index = id - start;
		View layout = modelListView.getChildAt(index);
		CheckBox cb = (CheckBox) layout.findViewById(R.id.select_light);
		lastLight.isCheckBox = cb.isChecked() ;
		setChecked(lastLight,cb);
	}
	
	// operate 0: light can be added to the team, 1: light is in the team and can be removed
	private void setChecked(LEDLight lastLight,CheckBox cb) {
		if (lastLight.operate == 0) {
			if(lastLight.isCheckBox) {
				if((mList_add.size() + mList_remove.size()) >= max_count_light){
		            String string_message = getResources().getString(R.string.limit_operate_count)  ; 
		            String messsage = String.format(string_message, max_count_light);
		            ToastUtil.showToast(getApplicationContext(), messsage,3000);
					cb.setChecked(false);
					lastLight.isCheckBox = false ;
				}else {
					mList_add.add(lastLight) ;
				}
			}else {
				mList_add.remove(lastLight) ;
			}
		} else if (lastLight.operate == 1) {
			if (!lastLight.isCheckBox) {
				if((mList_add.size() + mList_remove.size()) >= max_count_light){
		            String string_message = getResources().getString(R.string.limit_operate_count)  ; 
		            String messsage = String.format(string_message, max_count_light);
		            ToastUtil.showToast(getApplicationContext(), messsage,3000);
					cb.setChecked(true);
					lastLight.isCheckBox = true ;
				}else {
					mList_remove.add(lastLight) ;
				}
			}else {
				mList_remove.remove(lastLight) ;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.comeback :
				finish();
				break;
			case R.id.select_light :
				// The tag is the row position set in getView.
				int id = (Integer) v.getTag() ;
				selectLight(id);
				break;
			case R.id.confirm :
				operaTeam();
				break;
			default:
				break;
		}
	}

	@SuppressWarnings("static-access")
	private void operaTeam() {
		// The three checks run in order, and any failing one ends the confirm without sending.
		if (ConnectionUtils.getInstance().showMsgForHaveNetwork(getApplicationContext())) {
			if (ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(getApplicationContext())) {
				if (ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())) {
					int teamNumber;
					// Group numbers come from 8 to 15 for command_device_type devices and from 32
					// to 63 for other types.
					if(DeviceCollector.getInstance().mDeviceBean.device_type == MessageUtils.command_device_type){
						teamNumber = initCanNewModelNumber();
					}else {
						teamNumber = initCanNewModelNumber1();
					}
					String teamName = modelName.getText().toString().trim();
					if (teamName.length() != 0) {
						// At least one light in mList must have isCheckBox set; for an edit,
						// lights already in the group whose boxes are still checked also count.
						boolean noHaveChecked = true ;
						for (LEDLight ligth : mList) {
							if (ligth.isCheckBox) {
								noHaveChecked = false ;
								break;
							}
						}
						if (noHaveChecked) {
							ToastUtil.showToast(getApplicationContext(), R.string.has_no_node);
							return;
						}
						progress.show();
						// The progress dialog stays up until onSettingTeamSuccess,
						// onSettingTeamError or onPasswordError dismisses it.
						MessageUtils.getInstance().sendSettingTeam(teamName,teamNumber,mList_add,mList_remove,this);
					} else {
						ToastUtil.showToast(getApplicationContext(), R.string.please_input_name);
						modelName.requestFocus();
					}
				}
			}
		}
	}

	/**
	 * For a new group, returns the first i in 8..15 for which mTeamList.contains is false for a
	 * TeamBean with that orderNumber. If none is free, it returns 8 plus the list size, e.g. 16
	 * for eight teams. An edit keeps the group's own number.
	 */
	private int initCanNewModelNumber() {
		int teamOnLineNumber;
		if(modelBean == null){
			TeamBean bean = new TeamBean();
			for(int i = 8 ; i < 16 ; i++){
				bean.orderNumber = i;
				if(!DeviceCollector.getInstance().mTeamList.contains(bean)){
					return i;
				}
			}
			teamOnLineNumber =  8 + DeviceCollector.getInstance().mTeamList.size();
		}else {
			teamOnLineNumber = modelBean.orderNumber;
		}
		
		return teamOnLineNumber;
	}
	
	@SuppressWarnings("static-access")
	private int initCanNewModelNumber1() {
		int teamOnLineNumber = 0;
		if(modelBean == null){
			for (int i = 32; i < 64; i++) {
				boolean isHave = false;
				for (TeamBean team : DeviceCollector.getInstance().mTeamList) {
					if (team.orderNumber == i) {
						isHave = true;
						break;
					}
				}
				if (!isHave) {
					return i;
				}
			}
		} else {
			teamOnLineNumber = modelBean.orderNumber;
		}
		LogUtil.d("", "获取组的编号错处啦-----------------");
		return teamOnLineNumber;
	}

	/**
	 * Shows mList with one row per light and inflates a fresh row on every call; the checkbox
	 * mirrors isCheckBox and the status text shows whether the light is online.
	 */
	class ModelLightAdapter extends BaseAdapter {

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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(getApplicationContext(), R.layout.add_light_item, null);
			TextView name = (TextView) view.findViewById(R.id.add_new_light_tv);
			LEDLight lastLight = mList.get(position);
			final CheckBox select = (CheckBox) view.findViewById(R.id.select_light);
			// The box is made non-clickable and non-focusable so that row taps reach onItemClick.
			select.setClickable(false);
			select.setFocusable(false);
			TextView isCanAdd = (TextView) view.findViewById(R.id.isTeamFilled);
			select.setTag(position);
			name.setText(lastLight.name);
			if (lastLight.isCheckBox) {
				select.setChecked(true);
			}
			isCanAdd.setText(R.string.can_add);
			isCanAdd.setTextColor(Color.WHITE);
			if(!lastLight.isOnLine){
				isCanAdd.setText(R.string.device_offline);
				isCanAdd.setTextColor(getResources().getColor(R.color.light_gray));
				select.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ToastUtil.showToast(getApplicationContext(), R.string.light_not_online);
						// Sets the toggle back so an offline light's selection stays unchanged.
						select.setChecked(!select.isChecked()) ;
					}
				});
			}else{
				// Clicks on an online light's box go to onClick and then to selectLight.
				select.setOnClickListener(GroupModifyActivity.this);
			}
			return view;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The lights are shared through DeviceCollector, so their selection flags and operate
		// values are reset here; otherwise the next screen would open with stale checks.
		List<LEDLight> allLedLightList = DeviceCollector.getInstance().mLedList ;
		for (LEDLight ledLight : allLedLightList) {
			ledLight.isCheckBox = false ;
			ledLight.operate = 0 ;
		}
		super.onDestroy();
	}

	@Override
	public void onSettingTeamSuccess(ArrayList<LEDLight> list) {
		progress.dismiss();
		// An empty result list shows an extra toast; in both cases the caller gets RESULT_OK.
		if(list.isEmpty()){
			ToastUtil.showToast(getApplicationContext(), R.string.update_team_over);
		}
		this.setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onSettingTeamError(int resultError) {
		progress.dismiss();
		// In debug builds, resultError 1 and other codes get separate messages; otherwise a
		// generic failure message is shown.
		if(ConnectionUtils.debug){
			if (resultError == 1) {
				ToastUtil.showToast(getApplicationContext(), "设置组信息命令，无响应");
			}else{
				ToastUtil.showToast(getApplicationContext(), "设置组信息命令，响应失败");
			}
		}else {
			ToastUtil.showToast(getApplicationContext(), R.string.operationFailed);
		}
	}

	@Override
	public void onSearchLEDListSuccess() {
		// Replaces the contents in place, so mList and the adapter still see the same list object.
		DeviceCollector.getInstance().mLedList.clear();
		DeviceCollector.getInstance().mLedList.addAll(DeviceCollector.getInstance().mLedListTemp);
		if (modelBean != null) {
			modelName.setText(modelBean.teamName);
			modelName.setSelection(modelBean.teamName.length());
			ConnectionUtils.getInstance().setTeamLEDLightture((byte)modelBean.orderNumber);
		}
		mAdapter.notifyDataSetChanged();
		progress.dismiss();
	}

	@Override
	public void onSearchLEDListError(int resultError) {
		progress.dismiss();
		// Only debug builds show a message, and only for resultError 1; otherwise the dialog is
		// simply dismissed.
		if(ConnectionUtils.debug){
			if (resultError == 1) {
				ToastUtil.showToast(getApplicationContext(), "查询所有节点信息，无响应");
			}
		}
	}

	@Override
	public void onPasswordError() {
		// A password error from either request closes the dialog and shows the failure message.
		progress.dismiss();
		ToastUtil.showToast(getApplicationContext(), R.string.pwd_remote_failed);
	}
	
	
	
}

/*
 * Lists the light groups of the current device and handles adding, editing, deleting and opening
 * their colour screen. The rows come from DeviceCollector's shared team list, which this fragment
 * clears and redraws but never fills with search results itself. A pull refresh sends a team
 * search, and its callbacks end the refresh through updateUI. Every action first needs the
 * network, a selected device and an online device. Adding and editing open GroupModifyActivity
 * with request code 100, and an OK result reloads the list.
 */
package com.zenronix.led.v1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.activity.slidingmenu.SlidingFragmentActivity;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.zenronix.led.v1.widget.XListView;
import com.renrirel.bean.DeviceBean;
import com.renrirel.bean.TeamBean;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnDeleteTeamListener;
import com.renrirel.service.OnPasswordErrorListener;
import com.renrirel.service.OnSearchTeamListListener;

import java.util.List;

public class GroupFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, XListView.IXListViewListener, OnSearchTeamListListener, OnDeleteTeamListener, OnPasswordErrorListener {
	private static final int HANDLER_PULL_REFRESH = 1;
	
	private XListView mLvTeam = null;
	private ProgressDialog progressDialog = null;
	private Button mAddModel = null;
	private AllModelAdapter mAdapter = null;
	String[] orderNumber = new String[8];
	/**
	 * The same list object as DeviceCollector.mTeamList, so changes made here or there are seen by
	 * both.
	 */
	private List<TeamBean> allModelList = null;
	/**
	 * The device the shown list belongs to; onResume compares its uuid to spot a change of device.
	 */
	private DeviceBean mDevice = null;
	private Context mContext = null;
	private SlidingFragmentActivity mMainActivity = null;
	
	public Button mBtnMenu = null;

	/**
	 * Android needs a public no-argument constructor to re-create the fragment. mMainActivity is
	 * then taken from the host in onCreateView.
	 */
	public GroupFragment() {}

	/**
	 * Lets the host hand itself in before the fragment is attached; the menu button needs it to
	 * toggle the sliding menu.
	 */
	public GroupFragment(SlidingFragmentActivity activity) {
		mMainActivity = activity;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mContext = getContext();
		// Covers the no-argument constructor, which leaves mMainActivity null.
		if (mMainActivity == null)
			mMainActivity = (SlidingFragmentActivity) getActivity();
		progressDialog = ProgressDialog.getInstance(mContext, R.string.requesting);
		mDevice = DeviceCollector.getInstance().mDeviceBean;
		View view = inflater.inflate(R.layout.contextual_model, container, false);
		initView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// A first device, or one with a different uuid, empties the old teams and reloads; the
		// same device keeps its list across resumes.
		if (DeviceCollector.getInstance().mDeviceBean != null
				&& (mDevice == null || !mDevice.uuid.equals(DeviceCollector.getInstance().mDeviceBean.uuid))) {
			mDevice = DeviceCollector.getInstance().mDeviceBean;
			allModelList.clear();
			mLvTeam.refreshing();
		}
	}

	private void initView(View view) {
		mBtnMenu = (Button) view.findViewById(R.id.main_menu_open);
		mBtnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.getSlidingMenu().toggle();
			}
		});
		allModelList = DeviceCollector.getInstance().mTeamList;
		mAddModel = (Button) view.findViewById(R.id.add_model);
		mAddModel.setOnClickListener(this);
		mLvTeam = (XListView) view.findViewById(R.id.all_model);
		mLvTeam.setOnItemClickListener(this);
		mLvTeam.setOnItemLongClickListener(this);
		mLvTeam.setXListViewListener(this);
		mAdapter = new AllModelAdapter();
		mLvTeam.setAdapter(mAdapter);
		mLvTeam.refreshing();
	}

	class AllModelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allModelList.size();
		}

		@Override
		public Object getItem(int position) {
			return allModelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.all_model_item, null);
				TextView tvName = (TextView) convertView.findViewById(R.id.name_model);
				Button settingModelLight = (Button) convertView.findViewById(R.id.setting_model);
				viewHolder = new ViewHolder();
				viewHolder.tvName = tvName;
				viewHolder.btnSetting = settingModelLight;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			TeamBean modelBean = allModelList.get(position);
			viewHolder.tvName.setText(modelBean.teamName);
			// The tag is the adapter index into allModelList, not the list-view position with its
			// header.
			viewHolder.btnSetting.setTag(position);
			viewHolder.btnSetting.setOnClickListener(GroupFragment.this);
			return convertView;
		}
	}

	private class ViewHolder {
		private TextView tvName = null;
		private Button btnSetting = null;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		
		// Each check is tried in turn; the first one that fails ends the click.
		if (!ConnectionUtils.getInstance().showMsgForHaveNetwork(mContext) 
				|| !ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(mContext) 
				|| !ConnectionUtils.getInstance().showMsgForDeviceIsOnline(mContext))
			return;
		
		Intent intent = new Intent(mContext, GroupModifyActivity.class);
		switch (v.getId()) {
		case R.id.setting_model:
			intent.putExtra("position", (Integer) v.getTag());
			// Tells the device which group is being edited before the editor opens.
			MessageUtils.getInstance().sendIndicatorTeamStatus(allModelList.get((Integer) (v.getTag())));
			startActivityForResult(intent, 100);
			break;
		case R.id.add_model:
			// Devices of the command type hold at most 8 groups.
			if (mDevice.device_type == MessageUtils.command_device_type) {
				if (allModelList.size() >= 8) {
					ToastUtil.showToast(mContext, R.string.team_is_full);
					return;
				}
			} else {
				// Other devices allow 32: 31 groups give 63 and are accepted, 32 give 64 and are
				// refused.
				if (allModelList.size() + 32 >= 64) {
					ToastUtil.showToast(mContext, R.string.team_is_full);
					return;
				}
			}
			startActivityForResult(intent, 100);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 covers both the add and the edit launch.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			mLvTeam.refreshing();
		}
	}

	// 进入组光色界面
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		
		// Position 0 is the list header, so it opens nothing, and positions after it are one ahead
		// of allModelList.
		if (position == 0)
			return;
		
		if (!ConnectionUtils.getInstance().showMsgForHaveNetwork(mContext) 
				|| !ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(mContext) 
				|| !ConnectionUtils.getInstance().showMsgForDeviceIsOnline(mContext))
			return;
		 
		Intent intent = new Intent();
		intent.putExtra("type", 2);
		// The colour screen gets the list index, which is why one is subtracted.
		intent.putExtra("position", position - 1);
		intent.setClass(mContext, LightLedPickColorActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
		// Returning true consumes the long press on the header without a dialog.
		if (position == 0) {
			return true;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(R.drawable.delete_icon);
		builder.setTitle(R.string.warning);
		builder.setMessage(R.string.delete_team_warn);
		// The positive button only closes the dialog; deleting sits on the negative button.
		builder.setPositiveButton(getResources().getString(R.string.cancel_model_infomation), null);
		builder.setNegativeButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if (!ConnectionUtils.getInstance().showMsgForHaveNetwork(mContext) 
						|| !ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(mContext) 
						|| !ConnectionUtils.getInstance().showMsgForDeviceIsOnline(mContext))
					return;
				
				progressDialog.show();
				// position is final so the dialog listener can use it after this method has
				// returned.
				TeamBean bean = allModelList.get(position - 1);
				MessageUtils.getInstance().sendDeleteTeam(bean.orderNumber, GroupFragment.this);
			}
		});
		builder.create().show();
		return true;
	}

	@Override
	public void onRefresh() {
		// Pull refresh and add stay disabled until updateUI runs, so no second search or add can
		// start during one.
		mLvTeam.setPullRefreshEnable(false);
		mAddModel.setEnabled(false);
		
		if (!ConnectionUtils.getInstance().showMsgForHaveNetwork(mContext) 
				|| !ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(mContext) 
				|| !ConnectionUtils.getInstance().showMsgForDeviceIsOnline(mContext)) {
			// A failed check ends the refresh at once, without a request.
			updateUI();
			return;
		}
		MessageUtils.getInstance().sendSearchTeamList(this);
	}

	@Override
	public void onLoadMore() {}

	// 下拉刷新handler
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_PULL_REFRESH:
				updateUI();
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	

	@Override
	public void onSearchTeamListSuccess() {
		// For is_sendUDP devices the redraw waits 500 ms in mHandler; otherwise it happens now.
		if (DeviceCollector.getInstance().mDeviceBean.is_sendUDP) {
			mHandler.sendEmptyMessageDelayed(HANDLER_PULL_REFRESH, 500);
		} else {
			updateUI();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSearchTeamListError(int resultError) {
		// The "no response" text shows only in debug builds; in every case the refresh ends.
		if (resultError == 1 && ConnectionUtils.debug) {
			ToastUtil.showToast(mContext, "搜索组信息，无响应");
		}
		updateUI();
	}

	@Override
	public void onDeleteTeamSuccess(int groupNumber) {
		progressDialog.dismiss();
		// 更新本地组列表
		TeamBean remove = null;
		// Removes the first team whose order number matches the one the device confirmed.
		for (TeamBean team : allModelList) {
			if (groupNumber == team.orderNumber) {
				remove = team;
				break;
			}
		}
		allModelList.remove(remove);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDeleteTeamError(int resultError) {
		progressDialog.dismiss();
		if (ConnectionUtils.debug) {
			if (resultError == 1) {
				ToastUtil.showToast(mContext, "删除组信息，无响应");
			} else {
				ToastUtil.showToast(mContext, "删除组信息失败");
			}
		} else {
			ToastUtil.showToast(mContext, R.string.delete_failed);
		}
	}
	
	/**
	 * Undoes what onRefresh disabled and stops the refresh animation.
	 */
	private void updateUI() {
		mLvTeam.stopRefresh();
		mLvTeam.setPullRefreshEnable(true);
		mAddModel.setEnabled(true);
	}

	@Override
	public void onPasswordError() {
		// A password error also ends any running refresh or delete wait.
		updateUI();
		progressDialog.dismiss();
		ToastUtil.showToast(mContext, R.string.pwd_remote_failed);
	}

}

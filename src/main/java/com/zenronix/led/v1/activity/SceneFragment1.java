/*
 * Shows the current device's scenes in a pull-to-refresh grid and sends scene commands for them.
 * The grid reads the scene list shared through DeviceCollector and puts two fixed tiles first: add
 * (tag -2) and settings (tag -1). One tile per scene follows, tagged with its scene number. A pull
 * down, a resume on another device, or an OK result from the add or settings screens starts a
 * search; a click on a scene activates it and a long click offers deletion. Replies come back
 * through the listener methods this fragment implements, which close the dialog or refresh header,
 * update the shared list and stored image URLs, and redraw the grid.
 */
package com.zenronix.led.v1.activity;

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
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.activity.slidingmenu.SlidingFragmentActivity;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renrirel.bean.DeviceBean;
import com.renrirel.bean.RealModelBean;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnDeleteModelListener;
import com.renrirel.service.OnSearchModelListener;
import com.renrirel.service.OnUseModelListener;

import java.util.Iterator;
import java.util.List;

public class SceneFragment1 extends Fragment implements
		View.OnClickListener,
		View.OnLongClickListener,
		OnSearchModelListener,
		OnDeleteModelListener,
		OnUseModelListener {

	/**
	 * Message code that only closes the refresh header and redraws; it is sent when a search
	 * cannot start.
	 */
	private static final int HANDLER_PULL_REFRESH = 100;

	private SlidingFragmentActivity mMainActivity = null;
	private DeviceBean mDevice = null;
	private Context mContext = null;
	public Button mBtnMenu = null;
	private ProgressDialog mProgressDialog = null;
	private Button mBtnSetting = null;
	
	private PullToRefreshGridView mGridView = null;
	private GridViewAdapter mAdapter = new GridViewAdapter();
	
	/**
	 * Same list object DeviceCollector holds, so removals here change it for every holder of that
	 * reference; onCreateView reads the field again in case it now points to another list.
	 */
	private List<RealModelBean> mModelList = DeviceCollector.getInstance().mModelList;

	/**
	 * Number of the scene last activated successfully; -1 means none, and the adapter draws the
	 * active marker only on the tile with this number.
	 */
	private int mLastModelNumber = -1;
	public SceneFragment1() {
	}

	/**
	 * mMainActivity is set here, or from the host in onCreateView when the system re-creates the
	 * fragment through the constructor above; the menu button's toggle depends on it.
	 */
	public SceneFragment1(SlidingFragmentActivity mainActivity) {
		mMainActivity = mainActivity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mContext = getContext();
		if (mMainActivity == null)
			mMainActivity = (SlidingFragmentActivity) getActivity();
		// Caching the device before initView's autoRefresh means the onResume that follows sees
		// the same uuid and does not send a second search.
		mDevice = DeviceCollector.getInstance().mDeviceBean;

		mModelList = DeviceCollector.getInstance().mModelList;
		
		View view = inflater.inflate(R.layout.list_scene_layout1, container,
				false);

		initView(view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (DeviceCollector.getInstance().mDeviceBean != null) {
			// Reloads only when no device was cached or its uuid differs; returning to the same
			// device keeps the shown list, and with no current device nothing happens.
			if (mDevice == null
					|| mDevice.uuid.equals(DeviceCollector
							.getInstance().mDeviceBean.uuid) == false) {
				mDevice = DeviceCollector.getInstance().mDeviceBean;
				autoRefresh();
			}
		}
	}

	private void initView(View view) {
		mBtnMenu = (Button) view.findViewById(R.id.main_menu_open);
		mBtnMenu.setOnClickListener(this);
		
		mProgressDialog = ProgressDialog.getInstance(mContext, R.string.requesting);
		
		mBtnSetting = (Button) view.findViewById(R.id.model_setting);
		mBtnSetting.setVisibility(View.GONE);
		mBtnSetting.setOnClickListener(this);
		mGridView = (PullToRefreshGridView)view.findViewById(R.id.group_gv_list);

		mGridView.setAdapter(mAdapter);
		
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				getModelList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			}
		});
		
		autoRefresh();
	}

	/**
	 * Shows the refreshing header and loads the list, as a pull down does: the library's
	 * setRefreshing() only shows the header and does not call the refresh listener.
	 */
	private void autoRefresh() {
		// The guard keeps a second search from being sent while the header already shows one in
		// progress.
		if (!mGridView.isRefreshing()) {
			mGridView.setRefreshing();
			getModelList();
		}
	}

	/*
	 * 搜索场景信息
	 */
	public void getModelList() {
		// The checks run in order and stop at the first false one; when a search is not sent no
		// reply will arrive, so the message below is what closes the refresh header.
		if (ConnectionUtils.getInstance().showMsgForHaveNetwork(mContext)
				&& ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(mContext)
				&& ConnectionUtils.getInstance().showMsgForDeviceIsOnline(mContext)) {
			MessageUtils.getInstance().sendSearchModelList(this);
		} else {
			mHandler.sendEmptyMessage(HANDLER_PULL_REFRESH);
		}
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment; sendEmptyMessage defers updateUI until that looper takes the message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_PULL_REFRESH:
				updateUI();
				break;

			default:
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_menu_open:
			mMainActivity.getSlidingMenu().toggle();
			break;
		case R.id.group_item_iv_pic:
			// 判断网路是否可用
			if (!ConnectionUtils.getInstance().showMsgForHaveNetwork(mContext)
					|| !ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(mContext)
					|| !ConnectionUtils.getInstance().showMsgForDeviceIsOnline(mContext))
			{
				break;
			}
			// The adapter tags every grid tile with an Integer, so this unboxing holds for all of
			// them: -2 is add, -1 is settings, anything else a scene number.
			int iModelNumber = (int)v.getTag();
			if (iModelNumber  == -2)
			{
				
				int number = getNewModelNumber();
				// -1 means every slot for this device type is taken.
				if (number == -1) {
					ToastUtil.showToast(mContext,R.string.scene_is_full);
					break;
				}
	
				Intent intent = new Intent(mContext,SceneModifyActivity.class);
				intent.putExtra("modelNumber",number);
				// Both screens use request code 100, so onActivityResult reloads after either
				// returns OK.
				SceneFragment1.this.startActivityForResult(intent,100);
			}
			else if (iModelNumber == -1)
			{
				Intent intent = new Intent(mContext,SceneSettingActivity.class);
				SceneFragment1.this.startActivityForResult(intent,100);
			}
			else
			{
				// The tile spins while the command is pending; the progress dialog stays up until
				// onUseModelSuccess or onUseModelError dismisses it.
				RotateAnimation ra = getViewRotateAnimation();
				v.startAnimation(ra);
				
				mProgressDialog.show();

				MessageUtils.getInstance().sendUseModel(iModelNumber, this);
			}
			break;
		default:
			break;
		}
	}

	private RotateAnimation getViewRotateAnimation() {
		// One full turn about the view's own center (half its width and height) in 500 ms.
		RotateAnimation animation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);
		return animation;
	}
	
	/*
	 * 获取一个空的场景编号 手机绑定的设备类型，有两个结果： 1）32个场景 2）8个场景
	 */
	private int getNewModelNumber() {
		int size = mModelList.size();
		// With an empty list slot 0 is free, returned without reading the device type.
		if (size == 0) {
			return 0;
		}

		RealModelBean scene = new RealModelBean();
		
		// 8 slots when the device type equals MessageUtils.command_device_type, otherwise 32;
		// onSearchModelListSuccess uses the same rule.
		int iSceneCount = DeviceCollector.getInstance().mDeviceBean.device_type == MessageUtils.command_device_type ? 8 : 32;
			
		byte iModelNumber = 0;
		for(iModelNumber=0; iModelNumber<iSceneCount; iModelNumber++)
		{
			// A probe bean carrying only the number is tested with contains, so RealModelBean's
			// equality decides what counts as taken; the first number not found, counting up from
			// 0, is returned.
			scene.modelNumber = iModelNumber;
			if(!mModelList.contains(scene))
			{
				return iModelNumber;
			}
		}
		
		return -1;
	}
	
	
	@Override
	public boolean onLongClick(View v) {
		// The add and settings tiles carry -2 and -1, which match no scene, so they return false
		// below and releasing the press then gives a normal click.
		int iModelNumber = (int)v.getTag();
		
		RealModelBean scene = getRealModelBean(iModelNumber);
		if (scene == null) {
			//按下的是添加或设置按钮，不处理
			return false;
		}
		
		//显示警告信息
		deleteModel(iModelNumber);
		// Consumed, so that releasing the long press does not also click (activate) the scene.
		return true;
	}

	/**
	 * Linear search returning the first scene with this number, or null when none matches.
	 */
	private RealModelBean getRealModelBean(int modelNumber)
	{
		RealModelBean realBean = null;
		Iterator<RealModelBean> iterator = mModelList.iterator();
		while(iterator.hasNext())
		{
			realBean = iterator.next();
			
			if(modelNumber == realBean.modelNumber)
			{
				return realBean;
			}
		}
		
		return null;
	}

	private void deleteModel(final int modelNumber) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(R.drawable.delete_icon);
		builder.setTitle(R.string.warning);
		builder.setMessage(R.string.delete_model_warn);
		// The positive button is labelled as cancel and only closes the dialog; deletion sits on
		// the negative button.
		builder.setPositiveButton(R.string.cancel_model_infomation, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Checked when deletion is confirmed; if any check fails no request is sent and no
				// progress dialog appears.
				if (ConnectionUtils.getInstance().showMsgForHaveNetwork(mContext)
						&& ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(mContext)
						&& ConnectionUtils.getInstance().showMsgForDeviceIsOnline(mContext))
				{
					mProgressDialog.show();
					MessageUtils.getInstance().sendDeleteModel((byte) modelNumber, SceneFragment1.this);
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves the grid as it is.
		if (requestCode == 100)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				autoRefresh();
			}
		}
	}
	
	private void updateUI(){
		// Called both after a successful search and when a search could not start, so it only
		// closes the header and redraws from the current list.
		mGridView.onRefreshComplete();	
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onSearchModelListSuccess() {
		updateUI();
		
		// For each slot of this device type, a number absent from the returned list gets its
		// stored image URL set to an empty string, which the adapter treats as no image; on an
		// 8-slot device whose list holds scenes 0 and 2, slots 1 and 3 to 7 are cleared.
		int iModelCount = DeviceCollector.getInstance().mDeviceBean.device_type == MessageUtils.command_device_type ? 8 : 32;

		for (int i = 0; i < iModelCount; i++) {
			boolean bExsit = false;
			
			for (int j = 0; j < mModelList.size(); j++) {
				RealModelBean scene = mModelList.get(j);
				if (scene.modelNumber == i) {
					bExsit = true;
					break;
				}
			}
			
			if (bExsit == false) {
				//删除本不存在的图片
				ConnectionUtils.getInstance().setImageURL(mContext, i, "");
			}
		}
	}

	@Override
	public void onSearchModelListError(int resultError) {
		mGridView.onRefreshComplete();
		// With ConnectionUtils.debug set a fixed text is shown, otherwise the localized resource
		// string.
		if (ConnectionUtils.debug) {
			ToastUtil.showToast(mContext, "搜索场景信息，无响应");
		} else {
			ToastUtil.showToast(mContext, R.string.operationFailed);
		}
	}

	@Override
	public void onDeleteModelSuccess(int modelNumber) {
		// Clearing the image first means a scene later created with this number starts without the
		// old picture.
		ConnectionUtils.getInstance().setImageURL(mContext, modelNumber, "");
		
		mProgressDialog.dismiss();
		
		// Removing inside the for-each works only because the loop breaks right after; continuing
		// would make a standard list's iterator throw ConcurrentModificationException.
		for (RealModelBean bean : mModelList) {
			if (bean.modelNumber == modelNumber) {
				mModelList.remove(bean);
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDeleteModelError(int resultError) {
		mProgressDialog.dismiss();
		ToastUtil.showToast(mContext, R.string.operationFailed);
	}

	@Override
	public void onUseModelSuccess(int modelNumber) {
		mProgressDialog.dismiss();
		ToastUtil.showToast(mContext, R.string.control_success);
		
		// The adapter sets tags as Integer, so the autoboxed modelNumber matches them through
		// equals. A tile scrolled off or refreshed away is not found; the adapter marks it when
		// it is drawn again.
		ImageView image = (ImageView)mGridView.findViewWithTag(modelNumber);
		if (image != null)
			image.setImageResource(R.drawable.contextswitch);

		// Recording the number makes every later bind draw the marker on this scene and clear it
		// from the others.
		mLastModelNumber = modelNumber;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onUseModelError(int resultError) {
		mProgressDialog.dismiss();
		
		if (ConnectionUtils.debug) {
			// With the debug flag set, resultError 1 gets its own text and other codes share
			// another; without it every code shows the same resource string.
			if (resultError == 1) {
				ToastUtil.showToast(mContext, "控制场景，无响应");
			} else {
				ToastUtil.showToast(mContext, "控制场景失败");
			}
		} else {
			ToastUtil.showToast(mContext, R.string.control_failed);
		}
	}
	
	private class GridViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Two fixed tiles precede the scenes, so a position p above 1 shows scene p - 2; an
			// empty list still gives 2 tiles.
			return mModelList.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null)
			{
				// Inflated without a parent; the holder is stored as the row's tag so recycled
				// rows skip the findViewById lookups.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.group_list_item,  null);
				
				ImageView imageview = (ImageView)convertView.findViewById(R.id.group_item_iv_pic);
				TextView tv_name = (TextView)convertView.findViewById(R.id.group_item_tv_name);
				
				viewHolder = new ViewHolder();
				viewHolder.tvName = tv_name;
				viewHolder.imageView = imageview;
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			if (position == 0)
			{
				//添加场景
				viewHolder.imageView.setTag(-2);
				viewHolder.imageView.setBackgroundResource(R.drawable.main_group_item_add_selector);
				viewHolder.tvName.setText(R.string.main_group_item_add);
			}
			else if (position == 1)
			{
				//场景设置
				viewHolder.imageView.setTag(-1);
				viewHolder.imageView.setBackgroundResource(R.drawable.main_group_item_setting_selector);
				viewHolder.tvName.setText(R.string.main_group_item_setting);
			}
			else
			{
				RealModelBean scene = mModelList.get(position - 2);
				viewHolder.imageView.setBackgroundResource(R.drawable.ic_launcher);
				
				// Tagged as Integer so findViewWithTag in onUseModelSuccess matches it through
				// equals.
				viewHolder.imageView.setTag(Integer.valueOf(scene.modelNumber));
				viewHolder.tvName.setText(scene.name);

				String imageUrl = ConnectionUtils.getInstance().getImageURL(mContext, scene.modelNumber);		
				// getImageURL must return non-null here; a value of length 0 or 1 leaves the
				// default launcher background.
				if(imageUrl.length() != 0 && imageUrl.length() != 1)
				{
					ConnectionUtils.getInstance().showImage(viewHolder.imageView, scene.modelNumber);
				}
				
				// Rows are recycled, so the reset to 0 keeps a reused row from showing the marker
				// of another scene.
				if (scene.modelNumber == mLastModelNumber) {
					viewHolder.imageView.setImageResource(R.drawable.contextswitch);
				} else {
					viewHolder.imageView.setImageResource(0);
				}
			}
			
			// Set on every bind, to the same fragment each time, so recycled rows keep working
			// whichever tile they now show.
			viewHolder.imageView.setOnClickListener(SceneFragment1.this);
			viewHolder.imageView.setOnLongClickListener(SceneFragment1.this);
			
			return convertView;
		}
	}
	
	/**
	 * Holds one row's views, stored as that row's tag in getView.
	 */
	private class ViewHolder
	{
		private TextView tvName = null;
		private ImageView imageView = null;
	}
}

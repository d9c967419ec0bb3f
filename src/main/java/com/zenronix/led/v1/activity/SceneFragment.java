/*
 * Shows eight scene slots for the current device and lets the user activate, delete or create a
 * scene by tapping or long-pressing a slot icon. Pull-to-refresh sends a search request through
 * MessageUtils with this fragment as the listener. The success callback redraws names from the
 * list shared with DeviceCollector and starts background loading of each slot's picture, and the
 * bitmaps are posted back through mHandler by slot number. mModelNumber holds the active slot, or
 * -1 for none, and drives both the contextswitch overlay and the large background in mLayout2.
 * Three connection checks must pass before each outgoing request.
 */
package com.zenronix.led.v1.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.activity.slidingmenu.SlidingFragmentActivity;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renrirel.bean.DeviceBean;
import com.renrirel.bean.RealModelBean;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnDeleteModelListener;
import com.renrirel.service.OnSearchModelListener;
import com.renrirel.service.OnUseModelListener;

import java.util.List;

public class SceneFragment extends Fragment implements
		View.OnClickListener,
		View.OnLongClickListener,
		OnSearchModelListener,
		OnUseModelListener,
		OnDeleteModelListener {

	/**
	 * Message code for mHandler that means "redraw from the list". Slot numbers 0 to 7 are also
	 * used as message codes for pictures, so this value must stay outside that range.
	 */
	private static final int HANDLER_PULL_REFRESH = 100;
	private ProgressDialog mProgressDialog = null;

	private RelativeLayout mLayout2 = null;
	private Button mBtnSetting = null;
	/**
	 * Index i in these arrays is slot i, and that is the scene's modelNumber. Each image view
	 * carries i as its tag.
	 */
	private ImageView[] mIvPicArray = new ImageView[8];
	private TextView[] mTvNameArray = new TextView[8];

	/**
	 * The three id and drawable arrays run parallel to mIvPicArray and must each keep eight
	 * entries in slot order.
	 */
	private int[] mIdPicArray = { R.id.model_iv1, R.id.model_iv2,
			R.id.model_iv3, R.id.model_iv4, R.id.model_iv5, R.id.model_iv6,
			R.id.model_iv7, R.id.model_iv8 };
	private int[] mIdPicIndex = { R.drawable.icon_scene_headphone1,
			R.drawable.icon_scene_celebrateing2, R.drawable.icon_scene_bedtime3,
			R.drawable.icon_scene_history4, R.drawable.icon_scene_home5,
			R.drawable.icon_scene_movie6, R.drawable.icon_scene_dinner7,
			R.drawable.icon_scene_music8 };

	private int[] mIdNameArray = { R.id.model_tv1, R.id.model_tv2,
			R.id.model_tv3, R.id.model_tv4, R.id.model_tv5, R.id.model_tv6,
			R.id.model_tv7, R.id.model_tv8 };

	/**
	 * Reference taken from DeviceCollector in onCreateView. The removal in onDeleteModelSuccess
	 * therefore edits that same list object.
	 */
	private List<RealModelBean> mModelList = null;
	private DeviceBean mDevice = null; // 设备信息

	/**
	 * Active slot number, or -1 when no scene is active. It is used directly as an index into
	 * mIvPicArray.
	 */
	private int mModelNumber = -1;

	private Context mContext = null;

	private PullToRefreshScrollView mPullRefreshScrollView = null;
	private SlidingFragmentActivity mMainActivity = null;
	public Button mBtnMenu = null;

	public SceneFragment() {

	}

	/**
	 * The menu button's toggle in onClick uses the activity stored here (the host's when the
	 * system re-creates the fragment through the constructor above).
	 */
	public SceneFragment(SlidingFragmentActivity activity) {
		mMainActivity = activity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mContext = getContext();
		// Falls back to the host activity when the no-argument constructor was used. onClick needs
		// it to toggle the sliding menu.
		if (mMainActivity == null)
			mMainActivity = (SlidingFragmentActivity) getActivity();
		mDevice = DeviceCollector.getInstance().mDeviceBean;
		mModelList = DeviceCollector.getInstance().mModelList;

		View view = inflater.inflate(R.layout.list_scene_layout, container,
				false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// 菜单适配
		mBtnMenu = (Button) view.findViewById(R.id.main_menu_open);
		mBtnMenu.setOnClickListener(this);

		mPullRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.model_pull_refresh_layout);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					// 下拉刷新时调用
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						getModelList();
					}
				});

		// Puts the view into the refreshing state, so the first load goes through the same path as
		// a manual pull.
		mPullRefreshScrollView.setRefreshing();

		mProgressDialog = ProgressDialog.getInstance(mContext,
				R.string.requesting);
		mBtnSetting = (Button) view.findViewById(R.id.model_setting);
		mBtnSetting.setOnClickListener(this);
		mLayout2 = (RelativeLayout) view.findViewById(R.id.model_layout2_parent);

		for (int i = 0; i < mIvPicArray.length; i++) {
			mIvPicArray[i] = (ImageView) view.findViewById(mIdPicArray[i]);
			mTvNameArray[i] = (TextView) view.findViewById(mIdNameArray[i]);
			// onClick and onLongClick cast this tag back to Integer and use it as the model
			// number.
			mIvPicArray[i].setTag(i);
			mIvPicArray[i].setOnClickListener(this);
			mIvPicArray[i].setOnLongClickListener(this);
			mIvPicArray[i].setBackgroundResource(mIdPicIndex[i]);
		}

	}

	public void getModelList() {

		// The checks short-circuit, so later checks run only if the earlier ones pass.
		if (ConnectionUtils.getInstance().showMsgForHaveNetwork(mContext)
				&& ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(
						mContext)
				&& ConnectionUtils.getInstance().showMsgForDeviceIsOnline(
						mContext))
			MessageUtils.getInstance().sendSearchModelList(this);
		else {
			// When a check fails, this still runs updateUI, which calls onRefreshComplete. Without
			// it the pull-to-refresh spinner would keep spinning.
			mHandler.sendEmptyMessage(HANDLER_PULL_REFRESH);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the big background if the active scene is no longer in the list, for example
		// after it was deleted on another screen.
		if (mModelNumber != -1) {
			if (getRealModelBean(mModelNumber) == null) {
				// 该场景已经删除，背景全部清空
				mLayout2.setBackgroundColor(Color.alpha(0));
			}
		}

		// A device whose uuid differs from the stored one, or a first device when none was stored,
		// wipes the slots and starts a fresh search.
		if (DeviceCollector.getInstance().mDeviceBean != null
				&& (mDevice == null || !mDevice.uuid
						.equals(DeviceCollector.getInstance().mDeviceBean.uuid))) {
			mDevice = DeviceCollector.getInstance().mDeviceBean;

			clearUI();
			mPullRefreshScrollView.setRefreshing();
		}

	}

	private void clearUI() {
		for (int i = 0; i < 8; i++) {
			mTvNameArray[i].setText(R.string.none);
			mTvNameArray[i].setTextColor(getResources().getColor(
					R.color.light_gray1));
			// Resource id 0 removes the overlay image and leaves only the slot's default
			// background.
			mIvPicArray[i].setImageResource(0);
			mIvPicArray[i].setBackgroundResource(mIdPicIndex[i]);
		}
	}

	private void setImageViewBackground(ImageView imageView, Bitmap bitmap) {
		if (bitmap != null && imageView != null) {
			// A null bitmap falls back to the launcher icon. This happens when ShowImageTask gets
			// no picture for a slot.
			imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			imageView.setBackgroundResource(R.drawable.ic_launcher);
		}
		imageView.invalidate();
	}

	@Override
	public void onClick(View view) {
		// Slot image views have no case of their own, so they reach default. There the tag
		// supplies the slot number.
		switch (view.getId()) {
		case R.id.main_menu_open:
			mMainActivity.getSlidingMenu().toggle();

			break;
		case R.id.model_setting:
			Intent intent = new Intent(mContext, SceneSettingActivity.class);
			// Request code 100 is shared with the scene editor. onActivityResult handles both
			// launches the same way.
			startActivityForResult(intent, 100);
			break;
		default:
			/* 切换场景 */
			selectedModelWithTag((Integer) view.getTag());
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		int iModelNumber = (Integer) v.getTag();
		RealModelBean model = getRealModelBean(iModelNumber);
		if (model != null) {
			deleteModel(iModelNumber);
		}
		// Consumed when the delete dialog opens, so that releasing the long press does not also
		// click (activate) the scene; an empty slot's long press still clicks on release.
		return model != null;
	}

	/* 删除模式 */
	private void deleteModel(final int modelNumber) {
		// The positive button only closes the dialog. The negative button, labelled delete, sends
		// the request.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(R.drawable.delete_icon);
		builder.setTitle(R.string.warning);
		builder.setMessage(R.string.delete_model_warn);

		builder.setPositiveButton(R.string.cancel_model_infomation,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (ConnectionUtils.getInstance().showMsgForHaveNetwork(
						mContext)
						&& ConnectionUtils.getInstance()
								.showMsgForDeviceIsNotNull(mContext)
						&& ConnectionUtils.getInstance()
								.showMsgForDeviceIsOnline(mContext)) {

					mProgressDialog.show();

					// The slot number (0 to 7) fits in the byte the delete request takes.
					MessageUtils.getInstance().sendDeleteModel(
							(byte) modelNumber, SceneFragment.this);
				}
			}
		});
		AlertDialog dialog = builder.create();

		dialog.show();
	}

	/* 切换模式 */
	private void selectedModelWithTag(int modelNumber) {
		if (ConnectionUtils.getInstance().showMsgForHaveNetwork(mContext)
				&& ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(
						mContext)
				&& ConnectionUtils.getInstance().showMsgForDeviceIsOnline(
						mContext)) {

			// An occupied slot activates its scene with a spin animation. An empty slot opens
			// SceneModifyActivity to create one, passing the slot as "modelNumber".
			RealModelBean realModelBean = getRealModelBean(modelNumber);
			if (realModelBean != null) {
				RotateAnimation ra = getViewRotateAnimation();
				mIvPicArray[modelNumber].startAnimation(ra);

				mProgressDialog.show();

				MessageUtils.getInstance().sendUseModel(modelNumber, this);
			} else {
				Intent intent = new Intent(mContext, SceneModifyActivity.class);
				intent.putExtra("modelNumber", modelNumber);

				startActivityForResult(intent, 100);
			}

		}
	}

	private RotateAnimation getViewRotateAnimation() {

		// One full turn around the view's centre, lasting 500 ms.
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(500);

		return ra;
	}

	private void updateUI() {

		// Ends the refresh state first, so the spinner stops even if a later step fails.
		mPullRefreshScrollView.onRefreshComplete();

		resetAllViews();

		// Each modelNumber is used as an array index, so list entries must stay within 0 to 7.
		if (!mModelList.isEmpty()) {
			for (RealModelBean realModelBean : mModelList) {
				TextView tView = mTvNameArray[realModelBean.modelNumber];
				tView.setText(realModelBean.name);
				tView.setTextColor(Color.RED);
			}

			new ShowImageTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		// Puts the overlay back and reloads the background, because resetAllViews keeps
		// mModelNumber only if its slot still holds a scene.
		if (mModelNumber != -1) {
			mIvPicArray[mModelNumber].setImageResource(R.drawable.contextswitch);
			setBackgrounOfModel(mModelNumber);
		}
	}

	private void resetAllViews() {
		for (int i = 0; i < mIvPicArray.length; i++) {
			RealModelBean model = getRealModelBean(i);
			if (model == null) {
				mTvNameArray[i].setText(R.string.none);
				mTvNameArray[i].setTextColor(getResources().getColor(
						R.color.light_gray1));
				mIvPicArray[i].setBackgroundResource(mIdPicIndex[i]);

				// If the active slot has become empty, it drops the active state and clears the
				// overlay and the large background.
				if (mModelNumber != -1 && mModelNumber == i) {
					mModelNumber = -1;
					mIvPicArray[i].setImageResource(0);
					mLayout2.setBackgroundColor(Color.alpha(0));
				}
			}
		}
	}

	/**
	 * Linear search by modelNumber. It returns null when no entry matches, and callers treat that
	 * as an empty slot.
	 */
	private RealModelBean getRealModelBean(int modelNumber) {
		RealModelBean realModelBean = null;
		for (RealModelBean model : mModelList) {
			if (modelNumber == model.modelNumber) {
				realModelBean = model;
				break;
			}
		}
		return realModelBean;
	}

	// 设置模式的背景图片
	private void setBackgrounOfModel(int number) {
		new AsyncTask<Integer, Void, BitmapDrawable>() {

			@Override
			protected BitmapDrawable doInBackground(Integer... params) {
				int modelNumber = params[0];

				Bitmap bitmap = ConnectionUtils.getInstance()
						.getDrawableFromUrl(mContext, (byte) modelNumber);

				return bitmap != null ? new BitmapDrawable(bitmap) : null;
			}

			@Override
			protected void onPostExecute(BitmapDrawable result) {
				// onPostExecute runs on the UI thread, so mLayout2 is changed there. A missing
				// picture gives a transparent background.
				if (result != null)
					mLayout2.setBackgroundDrawable(result);
				else
					mLayout2.setBackgroundColor(Color.alpha(0));
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, number);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without an Intent is ignored even when it is RESULT_OK. Example:
		// realModelNumber 3 clears the old overlay, sets mModelNumber to 3 and refreshes, and
		// updateUI then marks slot 3. A missing extra gives -1, meaning no active slot.
		if (data != null) {
			int number = data.getIntExtra("realModelNumber", -1);
			switch (requestCode) {
			case 100:
				if (resultCode == Activity.RESULT_OK) {
					if (mModelNumber != -1) {
						mIvPicArray[mModelNumber].setImageResource(0);
					}

					mModelNumber = number;
					mPullRefreshScrollView.setRefreshing();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onSearchModelListSuccess() {
		// When the device's is_sendUDP flag is set, the redraw is delayed 500 ms through mHandler.
		// Otherwise it happens immediately.
		if (DeviceCollector.getInstance().mDeviceBean.is_sendUDP) {// 发送过udp包
			mHandler.sendEmptyMessageDelayed(HANDLER_PULL_REFRESH, 500);
		} else {
			updateUI();
		}

	}

	@Override
	public void onSearchModelListError(int resultError) {
		// Stops the spinner and shows a plain debug text, or a localized failure message in normal
		// builds.
		mPullRefreshScrollView.onRefreshComplete();

		if (ConnectionUtils.debug) {
			ToastUtil.showToast(mContext, "搜索场景信息，无响应");
		} else {
			ToastUtil.showToast(mContext, R.string.operationFailed);
		}
	}

	@Override
	public void onUseModelSuccess(int modelNumber) {
		mProgressDialog.dismiss();

		// The old overlay is cleared before mModelNumber changes, because that field still holds
		// the old slot at this point.
		if (mModelNumber != -1) {
			mIvPicArray[mModelNumber].setImageResource(0);
		}

		ToastUtil.showToast(mContext, R.string.control_success);
		mIvPicArray[modelNumber].setImageResource(R.drawable.contextswitch);
		setBackgrounOfModel(modelNumber);

		mModelNumber = modelNumber;

	}

	@Override
	public void onUseModelError(int resultError) {
		mProgressDialog.dismiss();

		if (ConnectionUtils.debug) {
			// In debug builds, resultError 1 gets its own message and every other code gets a
			// general failure text.
			if (resultError == 1) {
				ToastUtil.showToast(mContext, "控制场景，无响应");
			} else {
				ToastUtil.showToast(mContext, "控制场景失败");
			}
		} else {
			ToastUtil.showToast(mContext, R.string.control_failed);
		}
	}

	@Override
	public void onDeleteModelSuccess(int modelNumber) {
		mProgressDialog.dismiss();
		ToastUtil.showToast(mContext, R.string.delete_team_over);
		// Removes only the first matching entry. The break stops iteration right after remove,
		// which otherwise would throw ConcurrentModificationException on the next loop step.
		for (RealModelBean realModelBean : mModelList) {
			if (realModelBean.modelNumber == modelNumber) {
				mModelList.remove(realModelBean);
				break;
			}
		}

		mIvPicArray[modelNumber].setBackgroundResource(mIdPicIndex[modelNumber]);
		mTvNameArray[modelNumber].setText(R.string.none);
		mTvNameArray[modelNumber].setTextColor(getResources().getColor(
				R.color.light_gray1));
		// Deleting the active scene also clears the active state, the overlay and the large
		// background.
		if (mModelNumber == modelNumber) {
			mModelNumber = -1;
			mIvPicArray[modelNumber].setImageResource(0);
			mLayout2.setBackgroundColor(Color.alpha(0));
		}

		// Removes the picture stored on the device for that slot, so a later fetch finds none.
		ConnectionUtils.getInstance().deleteNativePic(mContext, modelNumber);
	}

	@Override
	public void onDeleteModelError(int resultError) {
		mProgressDialog.dismiss();

		if (ConnectionUtils.debug) {
			if (resultError == 1) {
				ToastUtil.showToast(mContext, "删除场景失败，无响应");
			} else {
				ToastUtil.showToast(mContext, "删除场景失败");
			}
		} else {
			ToastUtil.showToast(mContext, R.string.delete_failed);
		}
	}

	// what 为刷新标识，或为场景序号（此时 obj 为场景图片）
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// HANDLER_PULL_REFRESH triggers a full redraw. Any other code is a slot index, and obj
			// holds that slot's bitmap.
			switch (msg.what) {
			case HANDLER_PULL_REFRESH:
				updateUI();
				break;
			default:
				setImageViewBackground(mIvPicArray[msg.what], (Bitmap) msg.obj);
			}
		}
	};

	private class ShowImageTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a pool thread. One message is sent per scene, with what set to the slot and
			// obj to the fetched bitmap, which may be null, so the image views are only changed on
			// the handler's thread.
			for (RealModelBean realModelBean : mModelList) {
				Bitmap bitmap = ConnectionUtils.getInstance()
						.getDrawableFromUrl(mContext,
								realModelBean.modelNumber);

				Message msg = Message.obtain();
				msg.what = realModelBean.modelNumber;
				msg.obj = bitmap;
				mHandler.sendMessage(msg);
			}

			return null;
		}
	}
}

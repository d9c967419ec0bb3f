/*
 * Main screen with a sliding side menu over a content area whose light, group and scene fragments
 * are picked by a radio group. A tab change goes through onCheckedChanged to initFragment, which
 * creates each fragment on first use and afterwards only hides and shows them in one transaction.
 * The menu's open and close callbacks hide or show each existing fragment's mBtnMenu, and the
 * other menu buttons open separate activities. The activity adds itself to MainApplication's
 * activity list on create and removes itself on destroy.
 */
package com.zenronix.led.v1.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.activity.slidingmenu.SlidingFragmentActivity;
import com.zenronix.led.v1.widget.SlidingMenu;

public class MainActivity extends SlidingFragmentActivity implements SlidingMenu.OnOpenListener,
		SlidingMenu.OnCloseListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private LightListFragment mLightFragment = null;
	private GroupFragment mGroupFragment = null;
	private SceneFragment1 mSceneFragment = null;
	private Context mContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Dropping the support fragment state before super.onCreate stops the FragmentManager
			// from restoring old fragments. The fragment fields start null here, so without this
			// initFragment would add fresh fragments next to the restored copies.
			savedInstanceState.putParcelable("android:support:fragments", null);
		}

		super.onCreate(savedInstanceState);

		mContext = this;
		// Added to the shared list held by MainApplication; onDestroy removes the same instance,
		// so an activity leaves the list when it is destroyed.
		MainApplication.getMainApplication().getListActivity().add(this);

		setBehindContentView(R.layout.main_layout_menu);
		setContentView(R.layout.main_layout);

		SlidingMenu sm = getSlidingMenu();
		// 为侧滑菜单设置阴影的宽度
		sm.setShadowWidthRes(R.dimen.shadow_width);
		// 为侧滑菜单设置阴影的图片资源
		sm.setShadowDrawable(R.drawable.shadow);
		// 设置菜单滑动时候界面剩余宽度
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 设置渐入渐出效果的值
		sm.setFadeDegree(0.35f);
		// 设置滑动的屏幕范围
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// 菜单滑动监听
		sm.setOnOpenListener(this);
		sm.setOnCloseListener(this);

		initView();
		// Any non-null "key1" extra, even an empty one, opens SystemMessageActivity on top of this
		// screen right after setup.
		String keyValue1 = getIntent().getStringExtra("key1");
		if (keyValue1 != null) {
			Intent intent = new Intent(this, SystemMessageActivity.class);
			startActivity(intent);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Cleared after super has written it, so saved bundles carry no fragment state; onCreate
		// clears it again on the way in.
		outState.putParcelable("android:support:fragments", null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onOpen() {
		// mLightFragment is used without a null check, which relies on initView selecting the
		// light tab and creating it through initFragment(0). The other two fragments exist only
		// after their tabs are first chosen.
		mLightFragment.mBtnMenu.setVisibility(View.INVISIBLE);
		if (mGroupFragment != null) {
			mGroupFragment.mBtnMenu.setVisibility(View.INVISIBLE);
		}
		if (mSceneFragment != null) {
			mSceneFragment.mBtnMenu.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClose() {
		mLightFragment.mBtnMenu.setVisibility(View.VISIBLE);
		if (mGroupFragment != null) {
			mGroupFragment.mBtnMenu.setVisibility(View.VISIBLE);
		}
		if (mSceneFragment != null) {
			mSceneFragment.mBtnMenu.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		Button btnLight = (Button) findViewById(R.id.main_menu_btn_smart_light);
		btnLight.setOnClickListener(this);

		Button btnSocket = (Button) findViewById(R.id.main_menu_btn_smart_socket);
		btnSocket.setOnClickListener(this);

		Button btnSensor = (Button) findViewById(R.id.main_menu_btn_sensor);
		btnSensor.setOnClickListener(this);

		Button btnSystemSetting = (Button) findViewById(R.id.main_menu_btn_system_setting);
		btnSystemSetting.setOnClickListener(this);

		Button btnShortcutKey = (Button) findViewById(R.id.main_menu_btn_shortcut_key);
		btnShortcutKey.setOnClickListener(this);

		Button btnSystemMessage = (Button) findViewById(R.id.main_menu_btn_system_message);
		btnSystemMessage.setOnClickListener(this);

		RadioGroup rgroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		rgroup.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.main_rb_light)).setChecked(true);
	}

	/**
	 * Fragment
	 */
	private void initFragment(int index) {
		// Example: choosing light, then group, then light again gives three transactions: add
		// light; hide light and add group; hide both and show light. An index outside 0 to 2 only
		// hides everything.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding every fragment first keeps exactly one visible, since all of them are added to
		// the same main_framelayout_content container.
		hideAllFragment(transaction);
		switch (index) {
		case 0:
			if (mLightFragment != null) {
				transaction.show(mLightFragment);
			} else {
				mLightFragment = new LightListFragment(this);
				mLightFragment.setRetainInstance(true);
				transaction.add(R.id.main_framelayout_content, mLightFragment);
			}
			break;
		case 1:
			if (mGroupFragment != null) {
				transaction.show(mGroupFragment);
			} else {
				mGroupFragment = new GroupFragment(this);
				mGroupFragment.setRetainInstance(true);
				transaction.add(R.id.main_framelayout_content, mGroupFragment);
			}
			break;
		case 2:
			if (mSceneFragment != null) {
				transaction.show(mSceneFragment);
			} else {
				mSceneFragment = new SceneFragment1(this);
				mSceneFragment.setRetainInstance(true);
				transaction.add(R.id.main_framelayout_content, mSceneFragment);
			}
			break;

		default:
			break;
		}
		transaction.commit();
	}

	private void hideAllFragment(FragmentTransaction transaction) {
		if (mLightFragment != null) {
			transaction.hide(mLightFragment);
		}
		if (mGroupFragment != null) {
			transaction.hide(mGroupFragment);
		}
		if (mSceneFragment != null) {
			transaction.hide(mSceneFragment);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.main_rb_light:
			initFragment(0);
			break;
		case R.id.main_rb_group:
			initFragment(1);
			break;
		case R.id.main_rb_scene:
			initFragment(2);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_menu_btn_smart_light:
			// Unlike the other menu buttons, this one starts no activity and only toggles the
			// sliding menu.
			toggle();
			break;
		case R.id.main_menu_btn_smart_socket:
			Intent socketIntent = new Intent(mContext, SocketListActivity.class);
			startActivity(socketIntent);
			break;

		case R.id.main_menu_btn_sensor:
			Intent sensorIntent = new Intent(mContext, SensorListActivity.class);
			startActivity(sensorIntent);
			break;
		case R.id.main_menu_btn_system_setting:
			Intent meIntent = new Intent(mContext, SystemSettingActivity.class);
			startActivity(meIntent);
			break;
		case R.id.main_menu_btn_shortcut_key:
			Intent shortcutKeyIntent = new Intent(mContext, ShortcutKeyActivity.class);
			startActivity(shortcutKeyIntent);
			break;
		case R.id.main_menu_btn_system_message:
			Intent messageIntent = new Intent(mContext, SystemMessageActivity.class);
			startActivity(messageIntent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.getMainApplication().getListActivity().remove(this);
	}
}

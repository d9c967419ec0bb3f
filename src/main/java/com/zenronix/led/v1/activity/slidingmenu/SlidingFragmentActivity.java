/*
 * Activity base whose root view is a SlidingMenu. The content-view setters are redirected into the
 * menu's front layer and the behind-content setters into its menu layer, while toggle and the show
 * methods forward to the same menu. Subclasses must call super.onCreate before setting either
 * view, because the menu is created there.
 */
package com.zenronix.led.v1.activity.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.zenronix.led.v1.widget.SlidingMenu;

/**
 * 带侧滑菜单的 FragmentActivity: setContentView 设置内容, setBehindContentView 设置菜单
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {
	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		// Calls super because this class's own setContentView would try to place the menu inside
		// itself.
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The view is inflated without a parent and then added by setContent at full size, so the
		// layout root's size attributes are replaced by MATCH_PARENT.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		mSlidingMenu.setContent(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The given params are not passed on; the view is added at MATCH_PARENT like the
		// single-argument form.
		mSlidingMenu.setContent(view);
	}

	@Override
	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setBehindContentView(View view) {
		mSlidingMenu.setMenu(view);
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		mSlidingMenu.setMenu(view);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		mSlidingMenu.showMenu();
	}

	@Override
	public void setSlidingActionBarEnabled(boolean enabled) {
	}
}

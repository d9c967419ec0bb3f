/*
 * Inflates a title bar layout into itself and keeps references to its buttons, its title and the
 * container of two switch tabs. Screens use it to choose which parts show, and to label or reach
 * the two tabs.
 */
package com.zenronix.led.v1.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronix.led.v1.R;

/**
 * 标题栏(layout/common_title_bar): 左右按钮, 标题, 以及中间的两个切换标签
 */
public class TitleBarView extends LinearLayout {
	private Button mBtnLeft;
	private TextView mTitle;
	private Button mBtnRight;
	private LinearLayout mConstact;
	private Button mTabLeft;
	private Button mTabRight;

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with this view as parent, so the layout's views become children of the bar.
		LayoutInflater.from(context).inflate(R.layout.common_title_bar, this);
		mBtnLeft = (Button) findViewById(R.id.title_btn_left);
		mTitle = (TextView) findViewById(R.id.title_txt);
		mBtnRight = (Button) findViewById(R.id.title_btn_right);
		mConstact = (LinearLayout) findViewById(R.id.common_constact);
		mTabLeft = (Button) findViewById(R.id.constact_group);
		mTabRight = (Button) findViewById(R.id.constact_all);
	}

	/** 依次设置: 左按钮, 标题, 切换标签, 右按钮 的可见性 */
	public void setCommonTitle(int leftVisibility, int titleVisibility, int tabsVisibility, int rightVisibility) {
		mBtnLeft.setVisibility(leftVisibility);
		mTitle.setVisibility(titleVisibility);
		mConstact.setVisibility(tabsVisibility);
		mBtnRight.setVisibility(rightVisibility);
	}

	/**
	 * Sets the text of the left switch tab, not of the left button.
	 */
	public void setTitleLeft(int resId) {
		mTabLeft.setText(resId);
	}

	/**
	 * Sets the text of the right switch tab, not of the right button.
	 */
	public void setTitleRight(int resId) {
		mTabRight.setText(resId);
	}

	/**
	 * Returns the left tab so callers can attach click listeners or change its state.
	 */
	public Button getTitleLeft() {
		return mTabLeft;
	}

	public Button getTitleRight() {
		return mTabRight;
	}
}

/*
 * Lays a content layer over a hidden menu layer in one FrameLayout. Opening makes the menu
 * visible, shifts the content right by the view width minus the behind offset, draws an optional
 * shadow at the content's left edge and notifies the open listener; closing reverses this. Opening
 * and closing come from toggle, showMenu and showContent, or from a horizontal swipe that is
 * intercepted when the menu is open or the touch mode is full screen.
 */
package com.zenronix.led.v1.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单: 菜单在内容后面, 打开时内容向右移开(保留 behindOffset 的宽度), toggle() 切换.
 * 触摸模式为全屏时, 在内容上横向滑动也可打开或关闭
 */
public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/**
	 * Minimum horizontal travel in pixels for a swipe to count, used both for intercepting and for
	 * opening or closing.
	 */
	private static final int SWIPE_DISTANCE = 80;

	/**
	 * Added first, so it is drawn beneath the content layer.
	 */
	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private boolean mMenuShowing = false;
	/**
	 * Width in pixels of content that stays on screen while the menu is open.
	 */
	private int mBehindOffset = 0;
	private int mShadowWidth = 0;
	private Drawable mShadowDrawable;
	private float mFadeDegree = 0;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	/**
	 * -1 means no gesture start is recorded.
	 */
	private float mDownX = -1;
	private OnOpenListener mOpenListener;
	private OnCloseListener mCloseListener;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	public void setMenu(View view) {
		// Replaces any previous menu view; setContent does the same for the content layer.
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		// Dimension resources are converted to pixels and truncated to int.
		mShadowWidth = (int) getResources().getDimension(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = (int) getResources().getDimension(resId);
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		// Does nothing when the menu is already open, so the open listener fires only on a real
		// change.
		if (!mMenuShowing) {
			mMenuShowing = true;
			layoutMenu();
			if (mOpenListener != null) {
				mOpenListener.onOpen();
			}
		}
	}

	public void showContent() {
		if (mMenuShowing) {
			mMenuShowing = false;
			layoutMenu();
			if (mCloseListener != null) {
				mCloseListener.onClose();
			}
		}
	}

	private void layoutMenu() {
		mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
		mBehind.setAlpha(mMenuShowing ? 1f : 1f - mFadeDegree);
		// With width 1080 and offset 200 the content moves 880 pixels right, leaving 200 pixels
		// visible. An offset wider than the view clamps the shift to 0.
		mAbove.setTranslationX(mMenuShowing ? Math.max(0, getWidth() - mBehindOffset) : 0);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Recomputes the shift because it depends on the current width, which is 0 before the
		// first layout.
		layoutMenu();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mMenuShowing && mShadowDrawable != null) {
			// The shadow's right edge meets the shifted left edge of the content.
			int left = (int) mAbove.getTranslationX() - mShadowWidth;
			mShadowDrawable.setBounds(left, 0, left + mShadowWidth, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With TOUCHMODE_MARGIN and the menu closed, no touches are intercepted, so a swipe over
		// the content cannot open it.
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN || mMenuShowing) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mDownX = ev.getX();
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mDownX >= 0
					&& Math.abs(ev.getX() - mDownX) > SWIPE_DISTANCE) {
				// Taking the gesture here sends the rest of it, including ACTION_UP, to
				// onTouchEvent.
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && mDownX >= 0) {
			float dx = ev.getX() - mDownX;
			mDownX = -1;
			// Decided only on release from the total travel: more than 80 pixels right opens, more
			// than 80 left closes, and anything shorter leaves the state unchanged.
			if (dx > SWIPE_DISTANCE) {
				showMenu();
			} else if (dx < -SWIPE_DISTANCE) {
				showContent();
			}
		}
		// Always consumes, so touches that reach this view do not fall through to views behind it.
		return true;
	}
}

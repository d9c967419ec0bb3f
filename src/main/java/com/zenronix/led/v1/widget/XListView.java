/*
 * ListView with one fixed header that gives pull-to-refresh feedback. While the list is at its
 * top, dragging down shows the header, and pulling past the set distance switches the hint to
 * ready. Releasing past that distance enters the refreshing state and calls the listener's
 * onRefresh, and the owner ends it with stopRefresh. The view is its own scroll listener and
 * forwards scroll events to the one set by callers.
 */
package com.zenronix.led.v1.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenronix.led.v1.R;

/**
 * 下拉刷新列表: 固定一个头部(layout/common_xlistview_header), 下拉松开或调用 refreshing() 时回调 onRefresh
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Pixels of downward drag, in screen coordinates, needed before a release starts a refresh.
	 */
	private static final int PULL_DISTANCE = 60;
	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	private View mHeaderContent;
	private TextView mHint;
	private ImageView mArrow;
	private ProgressBar mProgressBar;
	private boolean mEnablePullRefresh = true;
	private boolean mRefreshing = false;
	/**
	 * Raw Y of the last ACTION_DOWN; -1 when no gesture start is recorded.
	 */
	private float mDownY = -1;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		View header = LayoutInflater.from(context).inflate(R.layout.common_xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		mProgressBar = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// Added as not selectable, so the header does not act as a list item.
		addHeaderView(header, null, false);
		// Calls super because the override below only stores the caller's listener.
		super.setOnScrollListener(this);
		// Starts with the header content gone, so nothing shows above the rows until a pull.
		showHeader(false, R.string.xlistview_header_hint_normal);
	}

	private void showHeader(boolean visible, int hintRes) {
		mHeaderContent.setVisibility(visible ? View.VISIBLE : View.GONE);
		mHint.setText(hintRes);
		// Reads mRefreshing, so callers set that flag before calling this.
		mArrow.setVisibility(mRefreshing ? View.GONE : View.VISIBLE);
		mProgressBar.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** 进入刷新状态并回调 onRefresh */
	public void refreshing() {
		mRefreshing = true;
		showHeader(true, R.string.xlistview_header_hint_loading);
		if (mListener != null) {
			// Called synchronously. The list then stays in the refreshing state, ignoring pull
			// gestures, until stopRefresh is called.
			mListener.onRefresh();
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
		showHeader(false, R.string.xlistview_header_hint_normal);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// Only stored; scroll events reach it through this view's own callbacks below.
		mScrollListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, or with pull disabled, the touch goes straight to ListView.
		if (mEnablePullRefresh && !mRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Only a downward drag with the first row at the top counts. Down at raw Y 300 and
				// now at 380 is 80, which is more than 60, so the hint switches to ready.
				if (mDownY >= 0 && getFirstVisiblePosition() == 0 && ev.getRawY() > mDownY) {
					showHeader(true, ev.getRawY() - mDownY > PULL_DISTANCE
							? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// CANCEL is handled like UP, so a cancelled gesture past the distance still starts
				// a refresh.
				if (mDownY >= 0 && getFirstVisiblePosition() == 0 && ev.getRawY() - mDownY > PULL_DISTANCE) {
					refreshing();
				} else {
					showHeader(false, R.string.xlistview_header_hint_normal);
				}
				// Cleared so that a later MOVE without a new DOWN is ignored.
				mDownY = -1;
				break;
			}
		}
		// Always passed on, so normal scrolling and item clicks keep working during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}

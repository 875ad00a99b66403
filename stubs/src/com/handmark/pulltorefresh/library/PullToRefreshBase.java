// Stand-in for the pull-to-refresh library's PullToRefreshBase: a header above a refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_DOWN_TO_REFRESH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** A pull counts half the finger's way. */
	private static final int FRICTION = 2;

	private final T mRefreshableView;
	private final LoadingLayout mHeader;
	private final int mTouchSlop;
	/** The header's height while refreshing: a pull this long refreshes on release. */
	private final int mThreshold;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mDragging;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new LoadingLayout(context);
		FrameLayout headerFrame = new FrameLayout(context);
		headerFrame.addView(mHeader, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		setHeaderHeight(0);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID);
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		addHeaderFrame(headerFrame);
	}

	/** Makes the refreshable view; it takes the XML attributes of this view. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its top, so a pull down may start. */
	protected abstract boolean isReadyForPull();

	/** Puts the header's frame above the refreshable view. */
	protected void addHeaderFrame(View headerFrame) {
		super.addView(headerFrame, 0, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Children from XML go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public LoadingLayout getLoadingLayoutProxy() {
		return mHeader;
	}

	/** Pulling down is the one mode. */
	public void setMode(Mode mode) {
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** True while the header is out (a pull or a refresh). */
	public boolean isShownHeader() {
		return mHeader.getVisibility() == View.VISIBLE;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		mHeader.getLayoutParams().height = height;
		mHeader.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		mHeader.requestLayout();
	}

	/** Notes where a touch starts and whether it has become a pull. */
	private boolean checkDrag(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = event.getY();
			mDragging = false;
		} else if (!mDragging && event.getActionMasked() == MotionEvent.ACTION_MOVE
				&& !mRefreshing
				&& event.getY() - mDownY > mTouchSlop && isReadyForPull()) {
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return checkDrag(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!checkDrag(event)) {
			return event.getActionMasked() == MotionEvent.ACTION_DOWN
					&& !mRefreshing && isReadyForPull();
		}
		int pull = Math.max(0, (int) (event.getY() - mDownY) / FRICTION);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderHeight(pull);
			mHeader.showState(false, pull >= mThreshold);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			if (event.getActionMasked() == MotionEvent.ACTION_UP && pull >= mThreshold) {
				mRefreshing = true;
				setHeaderHeight(mThreshold);
				mHeader.showState(true, false);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(this);
				}
			} else {
				setHeaderHeight(0);
			}
			break;
		}
		return true;
	}
}

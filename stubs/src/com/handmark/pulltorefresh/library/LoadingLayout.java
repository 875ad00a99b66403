// Stand-in for the pull-to-refresh library's loading header (its ILoadingLayout labels).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingLayout extends LinearLayout {

	private final TextView mLabel;
	private final TextView mLastUpdated;
	private CharSequence mPullLabel = "下拉刷新";
	private CharSequence mReleaseLabel = "松开刷新";
	private CharSequence mRefreshingLabel = "正在加载…";

	/**
	 * Labels only: this stub draws no arrow or spinner, unlike the library's header, which shows
	 * an indicator image and a progress bar.
	 */
	LoadingLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		mLabel = new TextView(context);
		addView(mLabel);
		mLastUpdated = new TextView(context);
		mLastUpdated.setVisibility(View.GONE);
		addView(mLastUpdated);
	}

	/** Shows the label of the pull's state. */
	void showState(boolean refreshing, boolean release) {
		mLabel.setText(refreshing ? mRefreshingLabel : release ? mReleaseLabel : mPullLabel);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mLastUpdated.setText(label);
		mLastUpdated.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	public void setPullLabel(CharSequence label) {
		mPullLabel = label;
	}

	public void setReleaseLabel(CharSequence label) {
		mReleaseLabel = label;
	}

	public void setRefreshingLabel(CharSequence label) {
		mRefreshingLabel = label;
	}
}

// Stand-in for the pull-to-refresh library's PullToRefreshListView: the header is the list's first row.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}

	/** A header row, so item positions count from 1. */
	@Override
	protected void addHeaderFrame(View headerFrame) {
		getRefreshableView().addHeaderView(headerFrame, null, false);
	}

	@Override
	protected boolean isReadyForPull() {
		ListView list = getRefreshableView();
		return list.getFirstVisiblePosition() == 0
				&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= 0);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/** Called when a scroll comes to rest with the last row in view. */
	public void setOnLastItemVisibleListener(final OnLastItemVisibleListener listener) {
		// Sets the list's own scroll listener, replacing any set before; the library keeps its own
		// listener and forwards to one given through setOnScrollListener.
		getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean mLastItemVisible;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mLastItemVisible = totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
					listener.onLastItemVisible();
				}
			}
		});
	}
}

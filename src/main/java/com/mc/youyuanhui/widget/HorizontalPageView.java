/*
 * Inflates a fixed layout into this FrameLayout and fills its LinearLayout with every view an
 * adapter produces. Child width and margins come from the setters and are read as setAdapter adds
 * each child. They must therefore be set before setAdapter to take effect on those children.
 */
package com.mc.youyuanhui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mc.youyuanhui.R;

public class HorizontalPageView extends FrameLayout {

	private LinearLayout horizontallistlayout;

	private int mChildLeft = 0;
	private int mChildTop = 0;
	private int mChildRight = 0;
	private int mChildDown = 0;
	/**
	 * Stays WRAP_CONTENT until setChildWidth is called.
	 */
	private int mChildWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

	public HorizontalPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public HorizontalPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public HorizontalPageView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.layout_horizontal_page, this, true);

		horizontallistlayout = (LinearLayout) findViewById(R.id.harokLayout);
	}

	public void setChildWidth(int width) {
		mChildWidth = width;
	}

	public void setChildMargin(int left, int top, int right, int down) {
		mChildLeft = left;
		mChildTop = top;
		mChildRight = right;
		mChildDown = down;
	}

	/**
	 * Builds a new params object for each child, with height MATCH_PARENT and the width and
	 * margins current at call time.
	 */
	private LayoutParams getChildLayoutParams() {
		LayoutParams param = new LayoutParams(mChildWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		param.setMargins(mChildLeft, mChildTop, mChildRight, mChildDown);
		param.gravity = Gravity.CENTER;
		return param;
	}
	
	public void setAdapter(BaseAdapter adapter) {
		// Old children are cleared first, so a null adapter leaves the row empty.
		horizontallistlayout.removeAllViews();
		if (adapter == null)
			return;
		
		for (int i = 0; i < adapter.getCount(); i ++) {
			// Every item is built at once, with no recycled view and no parent, so one view exists
			// for each adapter item.
			View child = adapter.getView(i, null, null);
			horizontallistlayout.addView(child, getChildLayoutParams());
		}
	}
}

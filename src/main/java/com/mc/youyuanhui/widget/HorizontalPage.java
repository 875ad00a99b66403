/*
 * A horizontal scroll view that, when a touch starts on it, asks its parent not to intercept the
 * touch events that follow. This keeps horizontal drags with this view instead of letting an
 * enclosing scrolling container take them.
 */
package com.mc.youyuanhui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HorizontalPage extends HorizontalScrollView {

	public HorizontalPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HorizontalPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalPage(Context context) {
		super(context);
	}

	public synchronized boolean onTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN makes the request. The framework clears it when the gesture ends, so
		// each new touch asks again.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(ev);
	}
}

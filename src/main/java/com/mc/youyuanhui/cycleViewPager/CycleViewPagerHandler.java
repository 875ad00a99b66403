/*
 * A Handler subclass that only keeps the Context it was built with and overrides no message
 * handling.
 */
package com.mc.youyuanhui.cycleViewPager;

import android.content.Context;
import android.os.Handler;

// ViewPager轮播时使用的Handler
public class CycleViewPagerHandler extends Handler {
	Context context;

	/**
	 * The implicit super() call binds this handler to the Looper of the constructing thread, so
	 * that thread must already have one.
	 */
	public CycleViewPagerHandler(Context context) {
		this.context = context;
	}
}

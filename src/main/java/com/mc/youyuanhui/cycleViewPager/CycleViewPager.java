/*
 * A fragment that shows a swipeable image banner with dot indicators, optional looping and
 * optional auto-advance. setData needs the pager and indicator layout that onCreateView creates,
 * and setCycle must come before setData because setData picks the start page from it. In cycle
 * mode the views are padded: index 0 holds a copy of the last image and the final index holds a
 * copy of the first, while infos holds only the real items. infoIndex maps pages to items, and
 * onPageScrollStateChanged jumps off the padding pages without animation. setWheel posts a
 * Runnable that advances one page per interval until wheeling is turned off or the view is
 * destroyed.
 */
package com.mc.youyuanhui.cycleViewPager;

import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播。循环时views首尾各多一张(最后一张在前，第一张在后)
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private CycleViewPagerHandler handler;
	private ImageCycleViewListener mImageCycleViewListener;
	/**
	 * setTime changes the delay, which takes effect from the next posted run.
	 */
	private int time = 5000; // 轮播间隔(毫秒)
	/**
	 * The pager's page index, which in cycle mode includes the padding pages.
	 */
	private int currentPosition = 0;
	private boolean isCycle = false;
	private boolean isWheel = false;
	/**
	 * True while the user drags, so the timer skips a tick instead of moving the page under the
	 * finger.
	 */
	private boolean isScrolling = false;

	public interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int position, View imageView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, null);
		viewPager = (ViewPager) view.findViewById(R.id.cycle_viewpager);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
		handler = new CycleViewPagerHandler(getActivity());
		return view;
	}

	public void setData(List<ImageView> views, ArrayList<ADInfo> list, ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		imageViews.clear();
		imageViews.addAll(views);
		infos.clear();
		infos.addAll(list);
		indicatorLayout.removeAllViews();
		// 8dp in pixels; at density 3 this gives 24px dots with a 12px left margin.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		// Dots are made per real item in infos, not per view, so the padding views add none.
		for (int i = 0; i < infos.size(); i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.leftMargin = size / 2;
			indicatorLayout.addView(new View(getActivity()), lp);
		}
		for (int i = 0; i < imageViews.size(); i++) {
			final int position = i;
			imageViews.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the view index and infoIndex converts it. In cycle mode with 3
					// infos, tapping the leading padding view (index 0) reports info (0-1+3)%3 =
					// 2, the last item.
					mImageCycleViewListener.onImageClick(infos.get(infoIndex(position)), position, v);
				}
			});
		}
		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(this);
		// Cycle mode starts on page 1, the first real image, because page 0 is the padding copy of
		// the last one.
		currentPosition = isCycle ? 1 : 0;
		viewPager.setCurrentItem(currentPosition);
		setIndicator(infoIndex(currentPosition));
	}

	// 页面位置对应的infos下标
	private int infoIndex(int position) {
		// Adding infos.size() keeps the result non-negative at position 0. With 3 infos and 5
		// views, pages 0 to 4 map to 2, 0, 1, 2, 0. In cycle mode an empty infos divides by zero
		// and throws ArithmeticException.
		return isCycle ? (position - 1 + infos.size()) % infos.size() : position;
	}

	private void setIndicator(int selected) {
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			// The selected dot is opaque white and the rest are half-transparent white.
			dot.setColor(i == selected ? 0xFFFFFFFF : 0x80FFFFFF);
			indicatorLayout.getChildAt(i).setBackground(dot);
		}
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Removing the pending run first keeps repeated calls from stacking two timers; handler
		// exists only after onCreateView.
		handler.removeCallbacks(runnable);
		if (isWheel) {
			handler.postDelayed(runnable, time);
		}
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setIndicatorCenter() {
		indicatorLayout.setGravity(Gravity.CENTER);
	}

	// 定时翻到下一页
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (isWheel && imageViews.size() > 1) {
				if (!isScrolling) {
					// Wraps to 0 after the last view. In cycle mode the last view is padding, so
					// the idle jump moves from there to page 1 first.
					viewPager.setCurrentItem((currentPosition + 1) % imageViews.size(), true);
				}
				// Reposts itself while wheeling, even when the tick was skipped because of a drag;
				// turning isWheel off ends the chain.
				handler.postDelayed(runnable, time);
			}
		}
	};

	@Override
	public void onDestroyView() {
		// Stops the timer so that it no longer drives the pager after the view is gone.
		handler.removeCallbacks(runnable);
		super.onDestroyView();
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		setIndicator(infoIndex(position));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Only DRAGGING sets the flag; settling and idle clear it.
		isScrolling = state == ViewPager.SCROLL_STATE_DRAGGING;
		// 循环时停在首尾的附加页上，无动画跳到对应的真实页
		if (state == ViewPager.SCROLL_STATE_IDLE && isCycle) {
			if (currentPosition == 0) {
				// The leading padding page shows the last image, so the pager jumps to the last
				// real page, size-2; with 5 views it goes from 0 to 3.
				viewPager.setCurrentItem(imageViews.size() - 2, false);
			} else if (currentPosition == imageViews.size() - 1) {
				// The trailing padding page shows the first image, so the pager jumps to page 1.
				viewPager.setCurrentItem(1, false);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The caller's own ImageView is added, and a view can have only one parent, so
			// destroyItem must remove it before the same page is instantiated again.
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}

/*
 * Builds a banner ImageView that center-crops and loads the given URL asynchronously with the
 * shared loader and options; the result is meant for the view list passed to
 * CycleViewPager.setData.
 */
package com.mc.youyuanhui.cycleViewPager;

import android.content.Context;
import android.widget.ImageView;

import com.mc.youyuanhui.DSApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 生成轮播用的ImageView
 */
public class ViewFactory {

	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(url, imageView, DSApplication.options);
		return imageView;
	}
}

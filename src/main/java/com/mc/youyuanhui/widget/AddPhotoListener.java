/*
 * Callback interface with one method, given an int position when add-photo is clicked.
 */
package com.mc.youyuanhui.widget;

public interface AddPhotoListener {
	/**
	 * 点击添加照片
	 */
	public void clickAddPhoto(int pos);

}

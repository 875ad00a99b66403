/*
 * Holds one photo's image file name and has only a getter.
 */
package com.mc.youyuanhui.domain;

public class Photo {
	private String img_name;
	
	public String getImg_name() {
		return img_name;
	}
}

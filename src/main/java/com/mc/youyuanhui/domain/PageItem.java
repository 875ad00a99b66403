/*
 * Read-only content block with text, font_type, area_id and an image file name; the two int codes
 * are given no meaning here.
 */
package com.mc.youyuanhui.domain;

public class PageItem {
	private String content;
	private int font_type;
	private int area_id;
	private String img_name;
	
	public String getContent() {
		return content;
	}
	public int getFont_type() {
		return font_type;
	}
	public int getArea_id() {
		return area_id;
	}
	public String getImg_name() {
		return img_name;
	}
}

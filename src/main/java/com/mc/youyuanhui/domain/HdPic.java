/*
 * One picture entry of an event with tid, text and img_name; HdDetailActivity parses a list of
 * these from pic_list.
 */
package com.mc.youyuanhui.domain;

public class HdPic {
	private int tid;
	private String content;
	private String img_name;
	
	public int getTid() {
		return tid;
	}
	public String getContent() {
		return content;
	}
	public String getImg_name() {
		return img_name;
	}
}

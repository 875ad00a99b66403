/*
 * Read-only enrollment record with the user's uid, nickname and gender, the event hid and title,
 * an is_on flag and time_enroll. With no setters, any field that is not filled reads as 0 or null.
 */
package com.mc.youyuanhui.domain;

public class HdEnroll {
	private int uid;
	private String nickname;
	private int gender;
	private int hid;
	private String title;
	private int is_on;
	private int time_enroll;
	
	public int getUid() {
		return uid;
	}
	public String getNickname() {
		return nickname;
	}
	public int getGender() {
		return gender;
	}
	public int getHid() {
		return hid;
	}
	public String getTitle() {
		return title;
	}
	public int getIs_on() {
		return is_on;
	}
	public int getTime_enroll() {
		return time_enroll;
	}
}

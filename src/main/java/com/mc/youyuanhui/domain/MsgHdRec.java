/*
 * Mutable message record that pairs the ids nid, uid, f_uid and hid with stored text copies of a
 * nickname and title, an int creation time and a description; setters store values unchecked.
 */
package com.mc.youyuanhui.domain;

public class MsgHdRec {
	private int nid;		// 消息id
	private int uid;
	private int f_uid;		// 报名用户
	private String f_nickname;
	private int hid;		// 活动id
	/**
	 * Stored text held next to hid; nothing here looks the title up from hid, so it holds whatever
	 * value was last set.
	 */
	private String hd_title;
	private int created_time;
	private String noti_des;
	
	public int getNid() {
		return nid;
	}
	public void setNid(int nid) {
		this.nid = nid;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getF_uid() {
		return f_uid;
	}
	public void setF_uid(int f_uid) {
		this.f_uid = f_uid;
	}
	public String getF_nickname() {
		return f_nickname;
	}
	public void setF_nickname(String f_nickname) {
		this.f_nickname = f_nickname;
	}
	public int getHid() {
		return hid;
	}
	public void setHid(int hid) {
		this.hid = hid;
	}
	public String getHd_title() {
		return hd_title;
	}
	public void setHd_title(String hd_title) {
		this.hd_title = hd_title;
	}
	public int getCreated_time() {
		return created_time;
	}
	public void setCreated_time(int created_time) {
		this.created_time = created_time;
	}
	public String getNoti_des() {
		return noti_des;
	}
	public void setNoti_des(String noti_des) {
		this.noti_des = noti_des;
	}
	
}

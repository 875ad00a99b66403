/*
 * Read-only invite code record holding an id, the owning uid, the code string and expired_time as
 * an int.
 */
package com.mc.youyuanhui.domain;

public class InviteCode {
	private int id;
	private int uid;
	private String code;
	private int expired_time;
	
	public int getId() {
		return id;
	}
	public int getUid() {
		return uid;
	}
	public String getCode() {
		return code;
	}
	public int getExpired_time() {
		return expired_time;
	}
}

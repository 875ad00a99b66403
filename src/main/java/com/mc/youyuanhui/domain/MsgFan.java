/*
 * Read-only fan message entry holding f_nickname, f_uid and an int created_time.
 */
package com.mc.youyuanhui.domain;

public class MsgFan {
	private String f_nickname;
	private int created_time;
	private int f_uid;
	
	public String getF_nickname() {
		return f_nickname;
	}
	public int getCreated_time() {
		return created_time;
	}
	public int getF_uid() {
		return f_uid;
	}
}

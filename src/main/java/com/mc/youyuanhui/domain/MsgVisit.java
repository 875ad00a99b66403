/*
 * Read-only visit message entry holding v_nickname, v_uid and an int v_time.
 */
package com.mc.youyuanhui.domain;

public class MsgVisit {
	private String v_nickname;
	private int v_time;
	private int v_uid;
	
	public String getV_nickname() {
		return v_nickname;
	}
	public int getV_time() {
		return v_time;
	}
	public int getV_uid() {
		return v_uid;
	}
}

/*
 * Read-only system message holding its text and an int created_time.
 */
package com.mc.youyuanhui.domain;

public class MsgSystem {
	private String content;
	private int created_time;
	
	public String getContent() {
		return content;
	}
	public int getCreated_time() {
		return created_time;
	}
}

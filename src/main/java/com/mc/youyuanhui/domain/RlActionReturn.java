package com.mc.youyuanhui.domain;

/**
 * Server reply to a relation action, holding return_code, the return_info message and an int
 * relation.
 */
public class RlActionReturn {
	private int return_code;
	private String return_info;
	private int relation;
	
	public int getReturn_code() {
		return return_code;
	}
	public String getReturn_info() {
		return return_info;
	}
	public int getRelation() {
		return relation;
	}
}

package com.mc.youyuanhui.domain;

/**
 * Generic server reply that holds only a return_code and a return_info message.
 */
public class SimpleReturn {
	private int return_code;
	private String return_info;
	
	public int getReturn_code() {
		return return_code;
	}
	public String getReturn_info() {
		return return_info;
	}
}

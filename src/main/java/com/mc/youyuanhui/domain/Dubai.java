/*
 * Holds one sample monologue text shown by DubaiAdapter; the class has no setter.
 */
package com.mc.youyuanhui.domain;

public class Dubai {
	private String content;
	
	public String getContent() {
		return content;
	}
}

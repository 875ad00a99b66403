/*
 * Holds one banner item's url; CycleViewPager passes this object to the image click listener.
 */
package com.mc.youyuanhui.domain;

public class ADInfo {
	private String url;
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}

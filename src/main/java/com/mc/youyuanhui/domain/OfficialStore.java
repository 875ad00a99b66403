/*
 * Store entry with name, address and tel, shown by OfficialStoreAdapter; it has no setters.
 */
package com.mc.youyuanhui.domain;

public class OfficialStore {
	private String name;
	private String address;
	private String tel;
	
	public String getName() {
		return name;
	}
	public String getAddress() {
		return address;
	}
	public String getTel() {
		return tel;
	}
}

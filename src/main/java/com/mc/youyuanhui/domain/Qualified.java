/*
 * Qualification option with a title and an is_checked flag. QualifiedAdapter treats 1 as selected,
 * and the setters let a screen change the selection.
 */
package com.mc.youyuanhui.domain;

public class Qualified {
	private String title;
	private int is_checked;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getIs_checked() {
		return is_checked;
	}
	public void setIs_checked(int is_checked) {
		this.is_checked = is_checked;
	}
}

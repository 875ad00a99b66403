/*
 * Serializable bean for one huodong record: ids, text details, int times, per-gender limits,
 * prices and join counts, location strings, and display fields such as distance. Every setter
 * stores its argument as given, so this class enforces no rule between fields, such as a join
 * count staying within its limit or the end coming after the start. Unset ints read 0 and unset
 * Strings read null. Because it is Serializable, an instance can go through Java serialization,
 * which ties stored or passed copies to the field layout and to serialVersionUID.
 */
package com.mc.youyuanhui.domain;

import java.io.Serializable;

public class Huodong implements Serializable{
	/**
	 * Held fixed so that serialized copies still load after new fields are added, with the new
	 * fields getting defaults; changing this value, or a field's type, makes older serialized
	 * copies fail with an InvalidClassException.
	 */
	private static final long serialVersionUID = -6911007678574446712L;
	private int hid;
	private int city_id;
	private String title;
	private String info_address;
	private String info_des;
	private String info_tel;
	/**
	 * The three times are plain ints with no unit or ordering enforced here; nothing checks that
	 * time_start comes before time_end.
	 */
	private int time_start;
	private int time_end;
	private int time_enroll;
	/**
	 * The per-gender limits and the join_boy_num and join_girl_num counts are independent ints; a
	 * join count of 12 against a limit of 10 is stored without complaint.
	 */
	private int enroll_boy_limit;
	private int enroll_girl_limit;
	private int price_boy;
	private int price_girl;
	private int join_boy_num;
	private int join_girl_num;
	private int status;
	/**
	 * Coordinates are held as Strings, so any numeric use needs parsing by the caller, and that
	 * parsing fails on null or non-numeric text.
	 */
	private String loc_longitude;
	private String loc_latitude;
	/**
	 * Kept alongside the int distance_meter; the two are set separately and this class does not
	 * derive one from the other, so they can disagree.
	 */
	private String distance;
	private String time_abbr;
	private String recommend;
	private int comment_num;
	private int distance_meter;
	private int is_on;
	private String loc_circle;
	
	public int getHid() {
		return hid;
	}
	public void setHid(int hid) {
		this.hid = hid;
	}
	public int getCity_id() {
		return city_id;
	}
	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getInfo_address() {
		return info_address;
	}
	public void setInfo_address(String info_address) {
		this.info_address = info_address;
	}
	public String getInfo_des() {
		return info_des;
	}
	public void setInfo_des(String info_des) {
		this.info_des = info_des;
	}
	public String getInfo_tel() {
		return info_tel;
	}
	public void setInfo_tel(String info_tel) {
		this.info_tel = info_tel;
	}
	public int getTime_start() {
		return time_start;
	}
	public void setTime_start(int time_start) {
		this.time_start = time_start;
	}
	public int getTime_end() {
		return time_end;
	}
	public void setTime_end(int time_end) {
		this.time_end = time_end;
	}
	public int getTime_enroll() {
		return time_enroll;
	}
	public void setTime_enroll(int time_enroll) {
		this.time_enroll = time_enroll;
	}
	public int getPrice_boy() {
		return price_boy;
	}
	public void setPrice_boy(int price_boy) {
		this.price_boy = price_boy;
	}
	public int getPrice_girl() {
		return price_girl;
	}
	public void setPrice_girl(int price_girl) {
		this.price_girl = price_girl;
	}
	public int getEnroll_boy_limit() {
		return enroll_boy_limit;
	}
	public void setEnroll_boy_limit(int enroll_boy_limit) {
		this.enroll_boy_limit = enroll_boy_limit;
	}
	public int getEnroll_girl_limit() {
		return enroll_girl_limit;
	}
	public void setEnroll_girl_limit(int enroll_girl_limit) {
		this.enroll_girl_limit = enroll_girl_limit;
	}
	public int getJoin_boy_num() {
		return join_boy_num;
	}
	public void setJoin_boy_num(int join_boy_num) {
		this.join_boy_num = join_boy_num;
	}
	public int getJoin_girl_num() {
		return join_girl_num;
	}
	public void setJoin_girl_num(int join_girl_num) {
		this.join_girl_num = join_girl_num;
	}
	
	public String getLoc_longitude() {
		return loc_longitude;
	}
	public void setLoc_longitude(String loc_longitude) {
		this.loc_longitude = loc_longitude;
	}
	public String getLoc_latitude() {
		return loc_latitude;
	}
	public void setLoc_latitude(String loc_latitude) {
		this.loc_latitude = loc_latitude;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getTime_abbr() {
		return time_abbr;
	}
	public void setTime_abbr(String time_abbr) {
		this.time_abbr = time_abbr;
	}
	public int getComment_num() {
		return comment_num;
	}
	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getDistance_meter() {
		return distance_meter;
	}
	public void setDistance_meter(int distance_meter) {
		this.distance_meter = distance_meter;
	}
	public int getIs_on() {
		return is_on;
	}
	public void setIs_on(int is_on) {
		this.is_on = is_on;
	}
	public String getLoc_circle() {
		return loc_circle;
	}
	public void setLoc_circle(String loc_circle) {
		this.loc_circle = loc_circle;
	}
	public String getRecommend() {
		return recommend;
	}
	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}
}

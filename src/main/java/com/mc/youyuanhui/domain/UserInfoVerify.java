/*
 * Mutable verification record for one uid, with a group for each kind: identity, xueli, work, car
 * and house. Each group pairs proof or identity text with an int time field, and the car and house
 * groups add brand or city text. Setters store values unchecked, so unset ints are 0 and unset
 * Strings are null.
 */
package com.mc.youyuanhui.domain;

public class UserInfoVerify {
	private int uid;
	// 身份
	private String realname;
	/**
	 * Held as a String, so leading zeros and any non-digit characters are kept exactly as set.
	 */
	private String idno;
	/**
	 * Every time field starts at 0, so 0 is what a never-set time reads as; code telling set from
	 * unset times must treat 0 that way.
	 */
	private int idcard_time;		// 审核通过时间
	// 学历
	private String xueli_proof;		// 学历凭证
	private int xueli_time;			// 审核通过时间
	// 工作
	private String work_proof;		// 工作凭证
	private int work_time;
	// 车产
	private String car_proof;		// 车辆凭证
	private int car_time;
	/**
	 * Only the car and house groups carry an extra detail field beyond proof and time.
	 */
	private String car_brand;
	// 房产
	private String house_proof;		// 房产凭证
	private int house_time;
	private String house_city;
	
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getIdno() {
		return idno;
	}
	public void setIdno(String idno) {
		this.idno = idno;
	}
	public int getIdcard_time() {
		return idcard_time;
	}
	public void setIdcard_time(int idcard_time) {
		this.idcard_time = idcard_time;
	}
	public String getXueli_proof() {
		return xueli_proof;
	}
	public void setXueli_proof(String xueli_proof) {
		this.xueli_proof = xueli_proof;
	}
	public int getXueli_time() {
		return xueli_time;
	}
	public void setXueli_time(int xueli_time) {
		this.xueli_time = xueli_time;
	}
	public String getWork_proof() {
		return work_proof;
	}
	public void setWork_proof(String work_proof) {
		this.work_proof = work_proof;
	}
	public int getWork_time() {
		return work_time;
	}
	public void setWork_time(int work_time) {
		this.work_time = work_time;
	}
	public String getCar_proof() {
		return car_proof;
	}
	public void setCar_proof(String car_proof) {
		this.car_proof = car_proof;
	}
	public int getCar_time() {
		return car_time;
	}
	public void setCar_time(int car_time) {
		this.car_time = car_time;
	}
	public String getCar_brand() {
		return car_brand;
	}
	public void setCar_brand(String car_brand) {
		this.car_brand = car_brand;
	}
	public String getHouse_proof() {
		return house_proof;
	}
	public void setHouse_proof(String house_proof) {
		this.house_proof = house_proof;
	}
	public int getHouse_time() {
		return house_time;
	}
	public void setHouse_time(int house_time) {
		this.house_time = house_time;
	}
	public String getHouse_city() {
		return house_city;
	}
	public void setHouse_city(String house_city) {
		this.house_city = house_city;
	}
}

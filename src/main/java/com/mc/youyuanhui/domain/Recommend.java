package com.mc.youyuanhui.domain;

/**
 * Read-only summary of a recommended user for list display: uid, nickname, verify_car_num,
 * verify_house_num, city_name, age, height, salary, job, xueli, the dubai text, marry_time and
 * hd_title. Int fields that are not filled read as 0, and String fields as null.
 */
public class Recommend {
	private int uid;
	private String nickname;
	private int verify_car_num;
	private int verify_house_num;
	private String city_name;
	private int age;
	private int height;
	private int salary;
	private String job;
	private int xueli;
	private String dubai;
	private int marry_time;
	private String hd_title;
	
	public int getUid() {
		return uid;
	}
	public String getNickname() {
		return nickname;
	}
	public int getVerify_car_num() {
		return verify_car_num;
	}
	public int getVerify_house_num() {
		return verify_house_num;
	}
	public String getCity_name() {
		return city_name;
	}
	public int getAge() {
		return age;
	}
	public int getHeight() {
		return height;
	}
	public int getSalary() {
		return salary;
	}
	public String getJob() {
		return job;
	}
	public int getXueli() {
		return xueli;
	}
	public String getDubai() {
		return dubai;
	}
	public int getMarry_time() {
		return marry_time;
	}
	public String getHd_title() {
		return hd_title;
	}
}

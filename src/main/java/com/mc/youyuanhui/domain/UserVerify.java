/*
 * Mutable bean for one user's verification data, grouped into identity, xueli, work, car, house
 * and qualified sections, most with a status int, description text and image string. It also holds
 * flags, counts, a fee, an apply time and qqnumber. Several fields repeat ones in UserInfo and
 * UserInfoVerify (birth parts, school_name, xueli, zhuanye, company_name, job, company_type, idno,
 * realname, car_brand, house_city); they are separate copies and nothing here keeps them in step.
 * Setters assign directly without validation, so unset ints are 0 and unset Strings are null.
 */
package com.mc.youyuanhui.domain;

/**
 * 认证信息
 * 字段名需要与服务器返回json格式字段一致
 *
 */
public class UserVerify {
	private int uid;
	// 身份认证
	private int idcard_status;
	/**
	 * Held as a String, so leading zeros and non-digit characters survive unchanged.
	 */
	private String idno;
	private String realname;
	private String idcard_img;
	/**
	 * The birth parts here are a separate copy from UserInfo; setting them on this object does not
	 * change a UserInfo instance.
	 */
	private int birth_year;
	private int birth_month;
	private int birth_day;
	// 学历认证
	private int xueli_status;
	private String school_name;
	private int xueli;
	private int zhuanye;
	private String xueli_img;
	private String xueli_des;
	// 工作认证
	private int work_status;
	private String company_name;
	private String job;
	private int hangye;
	private int company_type;		// 公司类型
	/**
	 * Image fields hold strings only; this class neither loads nor checks what they point to.
	 */
	private String work_img;
	private String work_des;
	/**
	 * apply_status is separate from the per-section statuses and from apply_time, and none of them
	 * is derived from another here.
	 */
	private int apply_status;
	private int car_status;
	private String car_brand;
	private String car_des;
	private String car_img;
	/**
	 * car_num and house_num are plain counts set independently of car_status and house_status, so
	 * a count of 2 can sit beside any status value.
	 */
	private int car_num;
	private int house_status;
	private int house_num;
	private String house_des;
	private String house_img;
	private String house_city;
	/**
	 * Unlike the other sections, the qualified section has a type code, a description and an image
	 * but no status int.
	 */
	private int qualified_type;		// 相亲资质认证类型
	private String qualified_des;
	private String qualified_img;
	/**
	 * A plain int with no currency or unit stored alongside it.
	 */
	private int member_fee;
	/**
	 * Flags such as is_promise and is_avatar are ints, so values other than 0 and 1 are accepted
	 * without error.
	 */
	private int is_promise;			// 是否真实承诺人
	private int is_avatar;			// 是否认证头像

	/**
	 * Stored as set; nothing here counts images to derive it.
	 */
	private int photo_num;			// 照片数
	
	private int apply_time;			// 申请时间
	/**
	 * Held as a String, so leading zeros are kept and no digits-only check is applied.
	 */
	private String qqnumber;
	
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	
	public int getIdcard_status() {
		return idcard_status;
	}
	/**
	 * Changing a status does not clear the matching img or des fields; they keep their values
	 * until they are set separately.
	 */
	public void setIdcard_status(int idcard_status) {
		this.idcard_status = idcard_status;
	}
	public String getIdno() {
		return idno;
	}
	public void setIdno(String idno) {
		this.idno = idno;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getIdcard_img() {
		return idcard_img;
	}
	public void setIdcard_img(String idcard_img) {
		this.idcard_img = idcard_img;
	}
	public int getBirth_year() {
		return birth_year;
	}
	public void setBirth_year(int birth_year) {
		this.birth_year = birth_year;
	}
	public int getBirth_month() {
		return birth_month;
	}
	public void setBirth_month(int birth_month) {
		this.birth_month = birth_month;
	}
	public int getBirth_day() {
		return birth_day;
	}
	public void setBirth_day(int birth_day) {
		this.birth_day = birth_day;
	}
	public int getXueli_status() {
		return xueli_status;
	}
	public void setXueli_status(int xueli_status) {
		this.xueli_status = xueli_status;
	}
	public String getSchool_name() {
		return school_name;
	}
	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}
	public int getXueli() {
		return xueli;
	}
	public void setXueli(int xueli) {
		this.xueli = xueli;
	}
	public int getZhuanye() {
		return zhuanye;
	}
	public void setZhuanye(int zhuanye) {
		this.zhuanye = zhuanye;
	}
	public String getXueli_img() {
		return xueli_img;
	}
	public void setXueli_img(String xueli_img) {
		this.xueli_img = xueli_img;
	}
	public String getXueli_des() {
		return xueli_des;
	}
	public void setXueli_des(String xueli_des) {
		this.xueli_des = xueli_des;
	}
	public int getWork_status() {
		return work_status;
	}
	public void setWork_status(int work_status) {
		this.work_status = work_status;
	}
	public String getCompany_name() {
		return company_name;
	}
	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public int getHangye() {
		return hangye;
	}
	public void setHangye(int hangye) {
		this.hangye = hangye;
	}
	public int getCompany_type() {
		return company_type;
	}
	public void setCompany_type(int company_type) {
		this.company_type = company_type;
	}
	public String getWork_img() {
		return work_img;
	}
	public void setWork_img(String work_img) {
		this.work_img = work_img;
	}
	public String getWork_des() {
		return work_des;
	}
	public void setWork_des(String work_des) {
		this.work_des = work_des;
	}	
	public int getApply_status() {
		return apply_status;
	}
	public void setApply_status(int apply_status) {
		this.apply_status = apply_status;
	}
	public int getCar_status() {
		return car_status;
	}
	public void setCar_status(int car_status) {
		this.car_status = car_status;
	}
	public String getCar_brand() {
		return car_brand;
	}
	public void setCar_brand(String car_brand) {
		this.car_brand = car_brand;
	}
	public String getCar_des() {
		return car_des;
	}
	public void setCar_des(String car_des) {
		this.car_des = car_des;
	}
	public String getCar_img() {
		return car_img;
	}
	public void setCar_img(String car_img) {
		this.car_img = car_img;
	}
	public int getCar_num() {
		return car_num;
	}
	public void setCar_num(int car_num) {
		this.car_num = car_num;
	}
	public int getHouse_status() {
		return house_status;
	}
	public void setHouse_status(int house_status) {
		this.house_status = house_status;
	}
	public int getHouse_num() {
		return house_num;
	}
	public void setHouse_num(int house_num) {
		this.house_num = house_num;
	}
	public String getHouse_des() {
		return house_des;
	}
	public void setHouse_des(String house_des) {
		this.house_des = house_des;
	}
	public String getHouse_img() {
		return house_img;
	}
	public void setHouse_img(String house_img) {
		this.house_img = house_img;
	}
	public String getHouse_city() {
		return house_city;
	}
	public void setHouse_city(String house_city) {
		this.house_city = house_city;
	}
	public int getQualified_type() {
		return qualified_type;
	}
	public void setQualified_type(int qualified_type) {
		this.qualified_type = qualified_type;
	}
	public String getQualified_des() {
		return qualified_des;
	}
	public void setQualified_des(String qualified_des) {
		this.qualified_des = qualified_des;
	}
	public String getQualified_img() {
		return qualified_img;
	}
	public void setQualified_img(String qualified_img) {
		this.qualified_img = qualified_img;
	}
	public int getMember_fee() {
		return member_fee;
	}
	public void setMember_fee(int member_fee) {
		this.member_fee = member_fee;
	}
	public int getIs_promise() {
		return is_promise;
	}
	public void setIs_promise(int is_promise) {
		this.is_promise = is_promise;
	}
	public int getIs_avatar() {
		return is_avatar;
	}
	public void setIs_avatar(int is_avatar) {
		this.is_avatar = is_avatar;
	}
	public int getPhoto_num() {
		return photo_num;
	}
	public void setPhoto_num(int photo_num) {
		this.photo_num = photo_num;
	}
	public int getApply_time() {
		return apply_time;
	}
	public void setApply_time(int apply_time) {
		this.apply_time = apply_time;
	}
	public String getQqnumber() {
		return qqnumber;
	}
	public void setQqnumber(String qqnumber) {
		this.qqnumber = qqnumber;
	}
}

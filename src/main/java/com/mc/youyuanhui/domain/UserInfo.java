/*
 * Mutable profile bean for one user. It holds identity and location ids with matching names, birth
 * date parts and age, many coded int attributes, lover preferences as low/high ranges or single
 * codes, counters of new items, and invitation data. Each field has a plain getter and setter that
 * copies the argument without validation, so unset ints read 0 and unset Strings read null.
 * Related fields are stored independently and the class never derives one from another, so callers
 * must keep id/name pairs, ranges and age consistent themselves.
 */
package com.mc.youyuanhui.domain;

/**
 * 个人基本信息
 * 字段名需要与服务器返回json格式字段一致
 *
 */
public class UserInfo {
	/**
	 * An int id; 0 means no value has been set, since the class supplies no other default.
	 */
	private int uid;
	/**
	 * city_id and city_name are separate fields, so changing one through its setter leaves the
	 * other unchanged; the same holds for the area, home and lover_reside pairs.
	 */
	private int city_id;
	private String nickname;
	/**
	 * The birth date is split into three ints and age is stored on its own, so, for example,
	 * birth_year 1990 with age 25 is kept as given even if the two disagree.
	 */
	private int birth_year;
	private int birth_month;
	private int birth_day;
	/**
	 * Stored as an int code; the class defines no constants, so the meaning of each value comes
	 * from whoever fills the object.
	 */
	private int gender;
	private String home_name;
	private String company_name;
	private String school_name;
	/**
	 * Separate from new_fan_num and the other new_* counters; setting one does not update any
	 * other.
	 */
	private int follow_num;
	private int fan_num;
	private String xingzuo;
	private int zhuanye;
	private int height;
	private int money;
	private int new_visit_num;
	private int area_id;
	private String area_name;
	/**
	 * Coded ints like this one and figure, ethnic, marriage, housing and salary hold codes without
	 * range checks, so an unknown code is stored unchanged.
	 */
	private int xueli;			// 学历
	private int figure;			// 体型
	private String city_name;
	private int marry_time;
	private int home_id;
    private int ethnic;			// 民族
    private int marriage;		// 婚姻
    private int housing;		// 住房
    private int salary;			// 收入
    private String dubai;
    /**
     * Forms a range with lover_age_high, but nothing checks that low <= high; low 30 and high 25
     * are stored as given, and any code reading the pair must handle the inverted case.
     */
    private int lover_age_low;
    private int lover_age_high;
    /**
     * The height bounds are paired the same unchecked way as the age range.
     */
    private int lover_height_low;
    private int lover_height_high;
    private int lover_housing;
    private int lover_reside_id;
    private String lover_reside_name;
    private int lover_salary;
    private int lover_marriage;	// 对婚姻要求
    private int age;
    private String job;
	private int company_type;
	/**
	 * verify_house_num and verify_car_num are plain counts here and are not tied to any
	 * verification record object.
	 */
	private int verify_house_num;
	private int verify_car_num;
	private int new_fan_num;
	private int new_system_num;
	private int new_hd_rec_num;
	/**
	 * Flags such as member_status, privacy_school and privacy_company are ints rather than
	 * booleans, so values other than 0 and 1 are accepted.
	 */
	private int member_status;	// 是否会员
    private int privacy_school;
    private int privacy_company;
    // 举办活动数
    private int huodong_num;
    // 邀请信息
    private int invite_uid;		// 邀请人uid
    /**
     * Reads 0 when no invite data has been set, and is set independently of invite_uid.
     */
    private int invite_company_id;	// 邀请人公司id
    
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getCity_id() {
		return city_id;
	}
	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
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
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getHome_name() {
		return home_name;
	}
	public void setHome_name(String home_name) {
		this.home_name = home_name;
	}
	public String getCompany_name() {
		return company_name;
	}
	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}
	public String getSchool_name() {
		return school_name;
	}
	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}
	public int getFollow_num() {
		return follow_num;
	}
	public void setFollow_num(int follow_num) {
		this.follow_num = follow_num;
	}
	public int getFan_num() {
		return fan_num;
	}
	public void setFan_num(int fan_num) {
		this.fan_num = fan_num;
	}
	public String getXingzuo() {
		return xingzuo;
	}
	public void setXingzuo(String xingzuo) {
		this.xingzuo = xingzuo;
	}
	public int getZhuanye() {
		return zhuanye;
	}
	public void setZhuanye(int zhuanye) {
		this.zhuanye = zhuanye;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getMoney() {
		return money;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	public int getNew_visit_num() {
		return new_visit_num;
	}
	public void setNew_visit_num(int new_visit_num) {
		this.new_visit_num = new_visit_num;
	}
	public int getArea_id() {
		return area_id;
	}
	public void setArea_id(int area_id) {
		this.area_id = area_id;
	}
	public String getArea_name() {
		return area_name;
	}
	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}
	public int getXueli() {
		return xueli;
	}
	public void setXueli(int xueli) {
		this.xueli = xueli;
	}
	public int getFigure() {
		return figure;
	}
	public void setFigure(int figure) {
		this.figure = figure;
	}
	public String getCity_name() {
		return city_name;
	}
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
	public int getMarry_time() {
		return marry_time;
	}
	public void setMarry_time(int marry_time) {
		this.marry_time = marry_time;
	}
	public int getHome_id() {
		return home_id;
	}
	public void setHome_id(int home_id) {
		this.home_id = home_id;
	}
	public int getEthnic() {
		return ethnic;
	}
	public void setEthnic(int ethnic) {
		this.ethnic = ethnic;
	}
	public int getMarriage() {
		return marriage;
	}
	public void setMarriage(int marriage) {
		this.marriage = marriage;
	}
	public int getHousing() {
		return housing;
	}
	public void setHousing(int housing) {
		this.housing = housing;
	}
	public int getSalary() {
		return salary;
	}
	public void setSalary(int salary) {
		this.salary = salary;
	}
	public String getDubai() {
		return dubai;
	}
	public void setDubai(String dubai) {
		this.dubai = dubai;
	}
	public int getLover_age_low() {
		return lover_age_low;
	}
	/**
	 * Stores the value even when it exceeds the current lover_age_high; the order of the two
	 * setter calls does not matter because neither checks the other.
	 */
	public void setLover_age_low(int lover_age_low) {
		this.lover_age_low = lover_age_low;
	}
	public int getLover_age_high() {
		return lover_age_high;
	}
	public void setLover_age_high(int lover_age_high) {
		this.lover_age_high = lover_age_high;
	}
	public int getLover_height_low() {
		return lover_height_low;
	}
	public void setLover_height_low(int lover_height_low) {
		this.lover_height_low = lover_height_low;
	}
	public int getLover_height_high() {
		return lover_height_high;
	}
	public void setLover_height_high(int lover_height_high) {
		this.lover_height_high = lover_height_high;
	}
	public int getLover_reside_id() {
		return lover_reside_id;
	}
	public void setLover_reside_id(int lover_reside_id) {
		this.lover_reside_id = lover_reside_id;
	}
	public String getLover_reside_name() {
		return lover_reside_name;
	}
	public void setLover_reside_name(String lover_reside_name) {
		this.lover_reside_name = lover_reside_name;
	}
	public int getLover_salary() {
		return lover_salary;
	}
	public void setLover_salary(int lover_salary) {
		this.lover_salary = lover_salary;
	}
	public int getLover_housing() {
		return lover_housing;
	}
	public void setLover_housing(int lover_housing) {
		this.lover_housing = lover_housing;
	}
	public int getAge() {
		return age;
	}
	/**
	 * Overwrites age only, so after setAge(30) the birth_year, birth_month and birth_day fields
	 * still hold their old values.
	 */
	public void setAge(int age) {
		this.age = age;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public int getCompany_type() {
		return company_type;
	}
	public void setCompany_type(int company_type) {
		this.company_type = company_type;
	}
	public int getVerify_house_num() {
		return verify_house_num;
	}
	public void setVerify_house_num(int verify_house_num) {
		this.verify_house_num = verify_house_num;
	}
	public int getVerify_car_num() {
		return verify_car_num;
	}
	public void setVerify_car_num(int verify_car_num) {
		this.verify_car_num = verify_car_num;
	}
	public int getNew_fan_num() {
		return new_fan_num;
	}
	public void setNew_fan_num(int new_fan_num) {
		this.new_fan_num = new_fan_num;
	}
	public int getNew_system_num() {
		return new_system_num;
	}
	public void setNew_system_num(int new_system_num) {
		this.new_system_num = new_system_num;
	}
	public int getNew_hd_rec_num() {
		return new_hd_rec_num;
	}
	public void setNew_hd_rec_num(int new_hd_rec_num) {
		this.new_hd_rec_num = new_hd_rec_num;
	}
	public int getMember_status() {
		return member_status;
	}
	public void setMember_status(int member_status) {
		this.member_status = member_status;
	}
	public int getLover_marriage() {
		return lover_marriage;
	}
	public void setLover_marriage(int lover_marriage) {
		this.lover_marriage = lover_marriage;
	}
	public int getPrivacy_school() {
		return privacy_school;
	}
	public void setPrivacy_school(int privacy_school) {
		this.privacy_school = privacy_school;
	}
	public int getPrivacy_company() {
		return privacy_company;
	}
	public void setPrivacy_company(int privacy_company) {
		this.privacy_company = privacy_company;
	}
	public int getHuodong_num() {
		return huodong_num;
	}
	public void setHuodong_num(int huodong_num) {
		this.huodong_num = huodong_num;
	}
	public int getInvite_uid() {
		return invite_uid;
	}
	public void setInvite_uid(int invite_uid) {
		this.invite_uid = invite_uid;
	}
	public int getInvite_company_id() {
		return invite_company_id;
	}
	public void setInvite_company_id(int invite_company_id) {
		this.invite_company_id = invite_company_id;
	}
}

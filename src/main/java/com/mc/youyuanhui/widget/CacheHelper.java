/*
 * Keeps one app-wide key-value store backed by a single SharedPreferences file and exposes typed
 * getters and setters for it. init(Context) must run once before getInstance, which otherwise
 * throws. Every setter writes through one shared editor and commits at once. Objects and lists are
 * stored as Gson JSON strings and read back through Utils.readJson2Entity or readJson2EntityList.
 * Only the photo and recommendation getters turn a missing value into null; the others pass the
 * empty default on to Utils.
 */
package com.mc.youyuanhui.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mc.youyuanhui.domain.ContactUser;
import com.mc.youyuanhui.domain.HdEnroll;
import com.mc.youyuanhui.domain.Photo;
import com.mc.youyuanhui.domain.Recommend;
import com.mc.youyuanhui.domain.UserVerify;
import com.mc.youyuanhui.utils.Utils;

import java.util.Calendar;
import java.util.List;

public class CacheHelper {
	public static final String PREFERENCE_NAME = "danshenpai";
	/**
	 * Static and set by the constructor, so every method reads and writes the same preferences and
	 * editor through the single instance.
	 */
	private static SharedPreferences mSharedPreferences;
	private static CacheHelper mPreferenceUtils;
	/**
	 * One editor is reused for all writes; each setter, and clear, commits immediately, so no edit
	 * stays pending between calls.
	 */
	private static SharedPreferences.Editor editor;

	// 通讯录邀请
	private String SHARED_KEY_MY_CONTACT_FOLLOW = "contact_follow";
	private String SHARED_KEY_MY_CONTACT_FRIEND = "contact_friend";

	private String SHARED_KEY_MY_TELPHONE = "my_telphone";

	private String SHARED_KEY_ENROLL = "enroll";
	private String SHARED_KEY_JOIN_TIME = "join_time";
	private String SHARED_KEY_EXIT = "is_exit";
	/**
	 * 记录邀请过的id
	 */
	private String SHARED_KEY_INVITE_UIDS = "invite_uids";

	private String SHARED_KEY_INFO_VERIFY = "info_verify";
	private String SHARED_KEY_INFO_PHOTO = "info_photo";
	private String SHARED_KEY_INVITE_CODE = "invite_code";
	private String SHARED_KEY_REC_LIST = "rec_list";
	private String SHARED_KEY_REC_DATE = "rec_date";
	private String SHARED_KEY_INVITE_CODE_NUM = "invite_code_num";

	/**
	 * Private so that only init can create the instance; MODE_PRIVATE limits the file to this app.
	 */
	private CacheHelper(Context cxt) {
		mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; later calls ignore the
	 * Context they are given.
	 */
	public static synchronized void init(Context cxt) {
		if (mPreferenceUtils == null) {
			mPreferenceUtils = new CacheHelper(cxt);
		}
	}

	/**
	 * Only checks and returns; throws a RuntimeException if init has not run yet.
	 */
	public static CacheHelper getInstance() {
		if (mPreferenceUtils == null) {
			throw new RuntimeException("please init first!");
		}

		return mPreferenceUtils;
	}

	public void setTelphone(String tel) {
		editor.putString(SHARED_KEY_MY_TELPHONE, tel);
		editor.commit();
	}

	public String getTelphone() {
		return mSharedPreferences.getString(SHARED_KEY_MY_TELPHONE, "");
	}

	public void setUserVerify(UserVerify verify) {
		Gson gson = new GsonBuilder().create();
		String writestr = gson.toJson(verify);
		editor.putString(SHARED_KEY_INFO_VERIFY, writestr);
		editor.commit();
	}

	public UserVerify getUserVerify() {
		// With nothing stored, the empty default string is passed to Utils.readJson2Entity.
		String str = mSharedPreferences.getString(SHARED_KEY_INFO_VERIFY, "");
		return (UserVerify) Utils.readJson2Entity(str, new UserVerify());
	}

	public void setUserPhoto(List<Photo> photos) {
		Gson gson = new GsonBuilder().create();
		String writestr = gson.toJson(photos);
		editor.putString(SHARED_KEY_INFO_PHOTO, writestr);
		editor.commit();
	}

	/**
	 * Returns null rather than an empty list when nothing has been saved, so callers must check
	 * for null.
	 */
	public List<Photo> getUserPhoto() {
		String str = mSharedPreferences.getString(SHARED_KEY_INFO_PHOTO, "");
		if (str.equals("")) {
			return null;
		}
		return Utils.readJson2EntityList(str, new Photo());
	}

	public void setRecList(List<Recommend> recs) {
		Gson gson = new GsonBuilder().create();
		String writestr = gson.toJson(recs);
		editor.putString(SHARED_KEY_REC_LIST, writestr);
		editor.commit();
	}

	public List<Recommend> getRecList() {
		String str = mSharedPreferences.getString(SHARED_KEY_REC_LIST, "");
		if (str.equals("")) {
			return null;
		}
		return Utils.readJson2EntityList(str, new Recommend());
	}

	/**
	 * Stores today's month and day as text; Calendar.MONTH counts from zero, hence the +1, so 5
	 * March becomes "3月5日".
	 */
	public void setRecDate() {
		Calendar c = Calendar.getInstance();
		editor.putString(SHARED_KEY_REC_DATE,
				(c.get(Calendar.MONTH) + 1) + "月"
						+ c.get(Calendar.DAY_OF_MONTH) + "日");
		editor.commit();
	}

	public String getRecDate() {
		return mSharedPreferences.getString(SHARED_KEY_REC_DATE, "");
	}

	// ========================通讯录邀请==============================
	public void setContactFriend(List<ContactUser> list) {
		Gson gson = new GsonBuilder().create();
		String writestr = gson.toJson(list);
		editor.putString(SHARED_KEY_MY_CONTACT_FRIEND, writestr);
		editor.commit();
	}

	/**
	 * Unlike getUserPhoto there is no empty check: when nothing is stored, "" goes straight to
	 * Utils.readJson2EntityList.
	 */
	public List<ContactUser> getContactFriend() {
		String str = mSharedPreferences.getString(
				SHARED_KEY_MY_CONTACT_FRIEND, "");
		return Utils.readJson2EntityList(str, new ContactUser());
	}

	public void setContactFollow(List<ContactUser> list) {
		Gson gson = new GsonBuilder().create();
		String writestr = gson.toJson(list);
		editor.putString(SHARED_KEY_MY_CONTACT_FOLLOW, writestr);
		editor.commit();
	}

	public List<ContactUser> getContactFollow() {
		String str = mSharedPreferences.getString(
				SHARED_KEY_MY_CONTACT_FOLLOW, "");
		return Utils.readJson2EntityList(str, new ContactUser());
	}

	// ========================活动报名==============================

	public void setEnrollList(List<HdEnroll> list) {
		Gson gson = new GsonBuilder().create();
		String writestr = gson.toJson(list);
		editor.putString(SHARED_KEY_ENROLL, writestr);
		editor.commit();
	}

	public List<HdEnroll> getEnrollList() {
		String str = mSharedPreferences.getString(SHARED_KEY_ENROLL, "");
		return Utils.readJson2EntityList(str, new HdEnroll());
	}

	public void setIsExit(boolean exit) {
		editor.putBoolean(SHARED_KEY_EXIT, exit);
		editor.commit();
	}

	public boolean getIsExit() {
		return mSharedPreferences.getBoolean(SHARED_KEY_EXIT, false);
	}

	/**
	 * The key is invite_uids with hid appended, so each hid keeps its own string; hid 12 uses
	 * "invite_uids12".
	 */
	public void setInviteUids(int hid, String uids) {
		editor.putString(SHARED_KEY_INVITE_UIDS + hid, uids);
		editor.commit();
	}

	public String getInviteUids(int hid) {
		return mSharedPreferences.getString(SHARED_KEY_INVITE_UIDS + hid, "");
	}

	public void setJoinTime(int time) {
		editor.putInt(SHARED_KEY_JOIN_TIME, time);
		editor.commit();
	}

	/**
	 * Returns 0 when no join time was ever saved.
	 */
	public int getJoinTime() {
		return mSharedPreferences.getInt(SHARED_KEY_JOIN_TIME, 0);
	}

	public void setInviteCodeNum(int num) {
		editor.putInt(SHARED_KEY_INVITE_CODE_NUM, num);
		editor.commit();
	}

	/**
	 * Returns 0 when no count was ever saved.
	 */
	public int getInviteCodeNum() {
		return mSharedPreferences.getInt(SHARED_KEY_INVITE_CODE_NUM, 0);
	}

	/**
	 * Removes every key in this preferences file, including all per-hid invite entries.
	 */
	public void clear() {
		editor.clear();
		editor.commit();
	}
}

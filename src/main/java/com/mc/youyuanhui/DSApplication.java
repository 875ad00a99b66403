/*
 * Holds app-wide session state and starts shared services when the process starts. onCreate sets
 * the static instance, builds the shared image options and initializes the image loader. It then
 * reloads the user, token and chat password from the "ds_application" preferences and starts the
 * chat SDK. The user, token and chat password setters write through with commit, so they survive a
 * restart; the location lives in memory only and is null after each launch.
 */
package com.mc.youyuanhui;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：登录用户、token、位置，图片加载器与聊天SDK的初始化
 */
public class DSApplication extends Application {
	private static final String KEY_USER_INFO = "user_info";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_CHAT_PASSWORD = "chat_password";
	/**
	 * Set in onCreate; getInstance returns null until the Application object has been created.
	 */
	private static DSApplication instance;
	/**
	 * Memory and disk caching are both on; adapters, the banner factory and detail pages pass
	 * these as display options.
	 */
	public static DisplayImageOptions options;
	private SharedPreferences sp;
	private UserInfo userInfo;
	private String token;
	// 聊天账号的密码，由服务器在登录、注册时下发
	private String chatPassword;
	// 位置："纬度|经度|地址|城市编码|区"
	private String location;

	public static DSApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 登录用户与token保存在SharedPreferences中，重启后仍在
		sp = getSharedPreferences("ds_application", MODE_PRIVATE);
		// On a fresh install the stored string is empty and readJson2Entity receives a blank
		// UserInfo as its target.
		userInfo = (UserInfo) Utils.readJson2Entity(sp.getString(KEY_USER_INFO, ""), new UserInfo());
		token = sp.getString(KEY_TOKEN, "");
		chatPassword = sp.getString(KEY_CHAT_PASSWORD, "");
		// Runs after the preferences are loaded; the helper's constructor also registers itself as
		// the HXSDKHelper singleton.
		new DSHXSDKHelper().onInit(this);
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
		// Null is stored as an empty string, the same value a fresh install reads.
		sp.edit().putString(KEY_USER_INFO, userInfo == null ? "" : new Gson().toJson(userInfo)).commit();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
		sp.edit().putString(KEY_TOKEN, token).commit();
	}

	public String getChatPassword() {
		return chatPassword;
	}

	public void setChatPassword(String chatPassword) {
		this.chatPassword = chatPassword;
		sp.edit().putString(KEY_CHAT_PASSWORD, chatPassword).commit();
	}

	public String getLocation() {
		return location;
	}

	/**
	 * Not persisted; readers such as HdDetailActivity split it on '|'.
	 */
	public void setLocaiton(String location) {
		this.location = location;
	}
}

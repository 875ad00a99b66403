/*
 * Chat SDK helper for this app: getInstance casts the singleton that the base constructor stores
 * when DSApplication.onCreate creates it, and isLogined asks the SDK directly.
 */
package com.mc.youyuanhui;

import com.easemob.chat.EMChat;
import com.mc.youyuanhui.applib.HXSDKHelper;

/**
 * 本应用的聊天SDK帮助类
 */
public class DSHXSDKHelper extends HXSDKHelper {

	public static DSHXSDKHelper getInstance() {
		return (DSHXSDKHelper) HXSDKHelper.getInstance();
	}

	/**
	 * 聊天是否已登录(登录状态在重启后保留)
	 */
	public boolean isLogined() {
		return EMChat.getInstance().isLoggedIn();
	}
}

/*
 * Starts the chat SDK and applies the stored notification settings. The constructor stores the
 * newest instance as the static singleton. getModel returns null until onInit has run, and onInit
 * creates the settings model, initializes the SDK and copies the vibrate and sound switches into
 * the chat options.
 */
package com.mc.youyuanhui.applib;

import android.content.Context;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;

/**
 * 聊天SDK的初始化与设置
 */
public class HXSDKHelper {
	private static HXSDKHelper me;
	protected HXSDKModel hxModel;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * 启动聊天服务，并应用保存的提醒设置
	 */
	public void onInit(Context context) {
		hxModel = new HXSDKModel(context);
		EMChat.getInstance().init(context);
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNoticedByVibrate(hxModel.getSettingMsgVibrate());
		options.setNoticeBySound(hxModel.getSettingMsgSound());
		EMChatManager.getInstance().setChatOptions(options);
	}

	public HXSDKModel getModel() {
		return hxModel;
	}
}

/*
 * Stores the chat notification switches in the "hx_settings" preferences, and both vibrate and
 * sound default to true when never set. The setters commit synchronously. HXSDKHelper copies these
 * values into the SDK options in onInit, so a later change reaches the SDK only if the caller also
 * updates the chat options.
 */
package com.mc.youyuanhui.applib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天设置(新消息震动、声音)，保存在SharedPreferences中
 */
public class HXSDKModel {
	private static final String KEY_VIBRATE = "setting_msg_vibrate";
	private static final String KEY_SOUND = "setting_msg_sound";
	private SharedPreferences sp;

	public HXSDKModel(Context context) {
		sp = context.getSharedPreferences("hx_settings", Context.MODE_PRIVATE);
	}

	public boolean getSettingMsgVibrate() {
		return sp.getBoolean(KEY_VIBRATE, true);
	}

	public void setSettingMsgVibrate(boolean vibrate) {
		sp.edit().putBoolean(KEY_VIBRATE, vibrate).commit();
	}

	public boolean getSettingMsgSound() {
		return sp.getBoolean(KEY_SOUND, true);
	}

	public void setSettingMsgSound(boolean sound) {
		sp.edit().putBoolean(KEY_SOUND, sound).commit();
	}
}

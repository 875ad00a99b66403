// Stand-in for the EaseMob chat SDK's EMChat (in-process chat service).
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	/** Binds the chat service to the app and restores a remembered login. */
	public void init(Context context) {
		EMChatManager.getInstance().init(context);
	}

	/** New messages are broadcast as they come, so nothing waits for the app to be ready. */
	public void setAppInited() {
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}

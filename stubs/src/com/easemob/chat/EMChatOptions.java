// Stand-in for the EaseMob chat SDK's EMChatOptions.
package com.easemob.chat;

public class EMChatOptions {

	private boolean noticedByVibrate = true;
	private boolean noticedBySound = true;

	public boolean getNoticedByVibrate() {
		return noticedByVibrate;
	}

	public void setNoticedByVibrate(boolean value) {
		noticedByVibrate = value;
	}

	public boolean getNoticedBySound() {
		return noticedBySound;
	}

	public void setNoticeBySound(boolean value) {
		noticedBySound = value;
	}
}

// Stand-in for the XG (Tencent) push SDK's XGPushTextMessage.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushTextMessage {

	private final Intent intent;

	XGPushTextMessage(Intent intent) {
		this.intent = intent;
	}

	public String getTitle() {
		return intent.getStringExtra("title");
	}

	public String getContent() {
		return intent.getStringExtra("content");
	}

	public String getCustomContent() {
		return intent.getStringExtra("custom_content");
	}
}

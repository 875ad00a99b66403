// Stand-in for the XG (Tencent) push SDK's XGPushClickedResult.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult {

	private final Intent intent;

	XGPushClickedResult(Intent intent) {
		this.intent = intent;
	}

	public String getCustomContent() {
		return intent.getStringExtra("custom_content");
	}
}

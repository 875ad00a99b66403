// Stand-in for the XG (Tencent) push SDK's XGPushRegisterResult.
package com.tencent.android.tpush;

public class XGPushRegisterResult {

	private final String account;

	XGPushRegisterResult(String account) {
		this.account = account;
	}

	public String getAccount() {
		return account;
	}
}

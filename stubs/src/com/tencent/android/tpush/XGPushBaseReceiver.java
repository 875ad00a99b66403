// Stand-in for the XG (Tencent) push SDK's XGPushBaseReceiver: turns the push service's intents into callbacks.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	/** A text message; extras "title", "content", "custom_content". */
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	/** A result; extra "feedback_type" (one of the FEEDBACK_* values), "error_code" (int). */
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
	public static final String FEEDBACK_REGISTER = "register";
	public static final String FEEDBACK_UNREGISTER = "unregister";
	/** Extra "tag". */
	public static final String FEEDBACK_SET_TAG = "settag";
	/** Extras "title", "content", "custom_content". */
	public static final String FEEDBACK_CLICKED = "clicked";

	/**
	 * Never calls onDeleteTagResult or onNotifactionShowedResult, unlike the SDK, which reports
	 * tag deletions and shown notifications through them.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent));
			return;
		}
		String type = intent.getStringExtra("feedback_type");
		int errorCode = intent.getIntExtra("error_code", 0);
		if (FEEDBACK_REGISTER.equals(type)) {
			// This stub passes an empty register result; the SDK's carries the device token and
			// account.
			onRegisterResult(context, errorCode, new XGPushRegisterResult());
		} else if (FEEDBACK_UNREGISTER.equals(type)) {
			onUnregisterResult(context, errorCode);
		} else if (FEEDBACK_SET_TAG.equals(type)) {
			onSetTagResult(context, errorCode, intent.getStringExtra("tag"));
		} else if (FEEDBACK_CLICKED.equals(type)) {
			onNotifactionClickedResult(context, new XGPushClickedResult(intent));
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult registerResult);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context,
			XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context,
			XGPushShowedResult message);
}

// Stand-in for the XG (Tencent) push SDK's XGPushManager: remembers the device's push account and tags.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class XGPushManager {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
	}

	private static void feedback(Context context, String type, Intent extras) {
		context.sendBroadcast(extras.setAction(XGPushBaseReceiver.ACTION_FEEDBACK)
				.setPackage(context.getPackageName()).putExtra("feedback_type", type));
	}

	/** Binds this device to the account; the callback's data is the account. */
	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		prefs(context).edit().putString("account", account).commit();
		callback.onSuccess(account, 0);
		feedback(context, XGPushBaseReceiver.FEEDBACK_REGISTER, new Intent());
	}

	public static void unregisterPush(Context context) {
		prefs(context).edit().clear().commit();
		feedback(context, XGPushBaseReceiver.FEEDBACK_UNREGISTER, new Intent());
	}

	public static void setTag(Context context, String tag) {
		Set<String> tags = getTags(context);
		tags.add(tag);
		prefs(context).edit().putStringSet("tags", tags).commit();
		feedback(context, XGPushBaseReceiver.FEEDBACK_SET_TAG, new Intent().putExtra("tag", tag));
	}

	/** The account bound by registerPush, null when none. */
	public static String getRegisteredAccount(Context context) {
		return prefs(context).getString("account", null);
	}

	public static Set<String> getTags(Context context) {
		return new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
	}
}

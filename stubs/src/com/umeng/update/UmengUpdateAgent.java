// Stand-in for the Umeng update service's UmengUpdateAgent: the service never offers an update.
package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

public class UmengUpdateAgent {

	/** Only matters when an update is downloaded, which never happens. */
	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	/** Asks for an update; with none offered nothing is shown. */
	public static void update(Context context) {
	}

	public static void silentUpdate(Context context) {
	}

	/** The user's own check: tells that no update is offered. */
	public static void forceUpdate(Context context) {
		Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
	}
}

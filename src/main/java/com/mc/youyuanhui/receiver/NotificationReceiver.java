/*
 * Handles push events: a text message bumps one of four unread counters on the shared user info
 * and, when the app is not on top, posts a notification that opens MainActivity. A clicked
 * notification opens MainActivity, with an item id if the payload has one. Both handlers parse the
 * event's custom content as JSON and swallow any parse failure, so the rest of the handler still
 * runs. The registration, tag and shown callbacks do nothing.
 */
package com.mc.youyuanhui.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.ui.MainActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.List;

import org.json.JSONObject;

public class NotificationReceiver extends XGPushBaseReceiver {

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult registerResult) {

	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {

	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {

	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {

	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// The object is read once and written back through setUserInfo at the end, whether or not
		// a notification is posted.
		UserInfo loginInfo = DSApplication.getInstance().getUserInfo();
		Intent msgIntent = new Intent(context, MainActivity.class);
		// This is the default id when the custom content has no type or fails to parse. Such a
		// message uses the same slot as type 1 but changes no counter.
		int noti_id = 101;
		try {
			JSONObject jsonObject = new JSONObject(
					message.getCustomContent());
			// The type chooses both the notification id and the counter: "1" gives 101, "2" gives
			// 102, "3" gives 103, and anything else gives 104 with the system counter. Separate
			// ids keep one live notification per type, and a later message of the same type
			// replaces the earlier one.
			if (jsonObject.has("type")) {
				String type = jsonObject.getString("type");
				if (type.equals("1")) {
					noti_id = 101;
					loginInfo.setNew_hd_rec_num(loginInfo.getNew_hd_rec_num() + 1);
				} else if (type.equals("2")) {
					noti_id = 102;
					loginInfo.setNew_fan_num(loginInfo.getNew_fan_num() + 1);
				} else if (type.equals("3")) {
					noti_id = 103;
					loginInfo.setNew_visit_num(loginInfo.getNew_visit_num() + 1);
				} else {
					noti_id = 104;
					loginInfo.setNew_system_num(loginInfo.getNew_system_num() + 1);
				}
				// Integer.valueOf runs after the counter bump. A non-numeric type such as "x"
				// still adds to the system counter, but its exception is caught below before
				// either extra is set.
				msgIntent.putExtra("type", Integer.valueOf(type));
				msgIntent.putExtra("msgCenter", true);
			}
		} catch (Exception e) {
		}
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		// Only the top task is checked. The notification appears only when its top activity is
		// outside the app's package prefix, or when no task is listed (newer platforms list only
		// the app's own tasks, so the app has none then).
		if (runningTaskInfos != null) {
			ComponentName topActivity = runningTaskInfos.isEmpty() ? null : runningTaskInfos.get(0).topActivity;
			// Only notify when the app itself is not in the foreground
			if (topActivity == null || !topActivity.getClassName().startsWith(
					"com.mc.youyuanhui")) {
				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification mNotification = new Notification();
				mNotification.icon = R.drawable.ic_launcher;
				mNotification.when = System.currentTimeMillis();
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotification.defaults |= Notification.DEFAULT_VIBRATE;
				// The notification's id as request code gives each type its own PendingIntent, so
				// FLAG_UPDATE_CURRENT replaces only the extras of the same type's notification.
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, noti_id, msgIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mNotification.setLatestEventInfo(context,
						message.getTitle(), message.getContent(),
						pendingIntent);
				mNotificationManager.notify(noti_id, mNotification);
			}
		}
		DSApplication.getInstance().setUserInfo(loginInfo);
	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		String hid = "";
		boolean hasHid = false;
		try {
			JSONObject jsonObject = new JSONObject(
					message.getCustomContent());
			if (jsonObject.has("hid")) {
				hid = jsonObject.getString("hid");
				hasHid = true;
			}
		} catch (Exception e) {
		}

		Intent actIntent = new Intent(context, MainActivity.class);
		// Without an hid, MainActivity is opened with no detail extras.
		if (hasHid) {
			actIntent.putExtra("hid", Integer.valueOf(hid));
			actIntent.putExtra("toHdDetail", true);
		}
		// The context here belongs to a receiver, not an activity, so starting an activity from it
		// needs FLAG_ACTIVITY_NEW_TASK.
		actIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(actIntent);
	}

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult message) {

	}

}

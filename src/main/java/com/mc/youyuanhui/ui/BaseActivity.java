/*
 * Base activity for the app's screens. It calls the chat and analytics lifecycle hooks on resume
 * and pause, and gives subclasses a membership gate and a chat-message notification helper.
 * notificationManager is fetched in onCreate, so notifyNewMessage can be used only after
 * super.onCreate has run.
 */
package com.mc.youyuanhui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EasyUtils;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.ui.sub.ApplyDesActivity;
import com.mc.youyuanhui.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {

	protected NotificationManager notificationManager;
	/**
	 * One fixed id serves as both the notification id and the PendingIntent request code for every
	 * chat notification.
	 */
	private static final int notifiId = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Returns true only when member_status is neither 0 nor 2. Status 0 shows a dialog that leads
	 * to ApplyDesActivity, and status 2 shows a dialog that only acknowledges. Both cases return
	 * false at once, without waiting for the dialog.
	 */
	protected boolean checkMember() {
		final BaseActivity activity = this;
		boolean result = false;
		UserInfo loginInfo = DSApplication.getInstance().getUserInfo();
		if(loginInfo.getMember_status() == 0)
			new AlertDialog.Builder(this, 3)
			.setMessage("您目前还不是优缘会的正式会员，暂不能进行此操作~")
			.setPositiveButton("申请会员", new OnClickListener() {
				@Override
				public void onClick(DialogInterface p1, int p2) {
					startActivity(new Intent(activity, ApplyDesActivity.class));  
				}
			})
			.setNegativeButton(getString(R.string.cancel), null).show();
		else if(loginInfo.getMember_status() == 2) {
			new AlertDialog.Builder(this, 3)
			.setMessage("您目前处于会员审核阶段，暂不能进行此操作~")
			.setPositiveButton("知道了", new OnClickListener() {
				@Override
				public void onClick(DialogInterface p1, int p2) {}
			}).show();
		} else
			result = true;
		
		return result;
	}

	protected void notifyNewMessage(EMMessage message) {

		// Returns without notifying when the app is not in the foreground.
		if (!EasyUtils.isAppRunningForeground(this)) {
			return;
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(this.getApplicationInfo().icon)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true);

		String ticker = Utils.getMessageDigest(message, this);
		String st = getResources()
				.getString(R.string.expression);
		if (message.getType() == EMMessage.Type.TXT)
			ticker = ticker.replaceAll("\\[.{2,3}\\]", st);
		// The ticker takes its nickname from a message attribute: from_nickname for received
		// messages and to_nickname for sent ones. If the attribute lookup throws EaseMobException,
		// a fixed fallback label is used instead.
		try {
			String nickname;
			if (message.direct == EMMessage.Direct.RECEIVE) {
				nickname = message.getStringAttribute("from_nickname");
			} else 
				nickname = message.getStringAttribute("to_nickname");
			mBuilder.setTicker(nickname + ": " + ticker);
		} catch (EaseMobException e) {
			mBuilder.setTicker("歌友" + ": " + ticker);
		}

		Intent intent = new Intent(this, MainActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_ONE_SHOT lets this pending intent fire at most once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				notifiId, intent, PendingIntent.FLAG_ONE_SHOT);

		mBuilder.setContentIntent(pendingIntent);

		Notification notification = mBuilder.build();

		notificationManager.notify(notifiId, notification);
		notificationManager.cancel(notifiId);
	}

	public void back(View v) {
		finish();
	}

}

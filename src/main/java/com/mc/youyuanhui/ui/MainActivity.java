/*
 * Hosts the app's four bottom tabs and acts as the hub for background work: it routes launch
 * extras to other screens, keeps an unread badge, polls the server and drives an in-app APK
 * update. Two Timers feed downHandler on the main thread. One compares counters on the cached
 * UserInfo every second to trigger badge refreshes. The other posts a heartbeat every ten minutes
 * whose response replaces that UserInfo and, once per activity instance, checks the server's
 * version. Chat events arrive through a connection listener and an ordered broadcast receiver set
 * up in initChat, and location fixes are stored as a pipe-joined string on the application.
 */
package com.mc.youyuanhui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EasyUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.Photo;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.domain.UserVerify;
import com.mc.youyuanhui.http.HttpAPI;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CacheHelper;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements the AMap listener so fixes arrive here directly; the four plain android.location
 * callbacks below come with that interface and are left empty.
 */
public class MainActivity extends TabActivity implements AMapLocationListener {

	Context mContext;
	UserInfo loginInfo;
	TextView notiMsg;

	private TabHost tabHost;
	private TabHost.TabSpec spec;
	private Intent intent;
	private RelativeLayout selectedView = null;
	RelativeLayout hdWrap, messageWrap, myWrap, recWrap;

	private MyConnectionListener connectionListener = null;
	protected NotificationManager notificationManager;
	private NewMessageBroadcastReceiver msgReceiver;

	/**
	 * Each Timer runs its tasks on its own background thread, which is why the tasks only post
	 * messages to downHandler instead of touching views.
	 */
	Timer beatTimer = new Timer();
	Looper looper = Looper.myLooper();
	/**
	 * Bound to the looper of the thread that constructs the activity; any message it receives just
	 * redraws the unread badge.
	 */
	public MessageHandler msgHandler = new MessageHandler(looper);
	Timer timer = new Timer();
	/**
	 * Last counter values seen by the poll task; updateUnreadLabel adds all four to the chat
	 * unread count.
	 */
	int systemNum = 0;
	int visitNum = 0;
	int hdNum = 0;
	int fanNum = 0;

	/**
	 * Written by the download thread and read on the main thread when a DOWNLOAD message is
	 * handled.
	 */
	private int progress;
	/**
	 * These codes share downHandler's switch with NOTI_NUM_REFRESH and HEART_BEAT_REFRESH, so all
	 * five values must stay distinct.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;
	private String mSavePath;
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	private String apkUrl;
	/**
	 * Set after the first successful version check so later heartbeats skip it for the life of
	 * this activity.
	 */
	boolean isUpdate = false;
	/**
	 * Used both as the PendingIntent request code and as the notification id, so notify and cancel
	 * target the same entry.
	 */
	private final static int notifiId = 11;

	public static final int NOTI_NUM_REFRESH = 10005;
	public static final int HEART_BEAT_REFRESH = 10006;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Order matters: initView must run before initTab, which attaches listeners to the wrap
		// views, and before initChat, whose updateUnreadLabel writes to notiMsg.
		initScreen();
		initJump();
		initView();
		initLocation();
		initTab();
		initChat();
		initTimer();
		initHeartBeatTimer();
	}

	private void initJump() {
		// The three flags are checked independently, so one launch can start more than one screen.
		// A missing chatType defaults to 1 (single chat); any other value opens a group chat and
		// forwards chatType 2.
		if (getIntent().getBooleanExtra("toChatPage", false)) {
			Intent intent = new Intent(MainActivity.this, ChatActivity.class);
			int chatType = getIntent()
					.getIntExtra("chatType", 1);
			if (chatType == 1) { // 单聊
				intent.putExtra("to_username",
						getIntent().getStringExtra("to_username"));
				intent.putExtra("chatType", 1);
				intent.putExtra("to_nickname",
						getIntent().getStringExtra("to_nickname"));
			} else { // 群聊
				intent.putExtra("groupId",
						getIntent().getStringExtra("groupId"));
				intent.putExtra("chatType", 2);
			}
			startActivity(intent);
		}
		if (getIntent().getBooleanExtra("msgCenter", false)) {
			startActivity(new Intent(MainActivity.this,
					NotificationActivity.class).putExtra("type",
					getIntent().getIntExtra("type", 0)));
		}
		if (getIntent().getBooleanExtra("toHdDetail", false)) {
			startActivity(new Intent(MainActivity.this, HdDetailActivity.class)
					.putExtra("hid", getIntent().getIntExtra("hid", 0)));
		}
	}

	private void initView() {
		mContext = this;
		CacheHelper.init(mContext);
		loginInfo = DSApplication.getInstance().getUserInfo();

		hdWrap = (RelativeLayout) findViewById(R.id.main_tab_hd_wrap);
		messageWrap = (RelativeLayout) findViewById(R.id.main_tab_message_wrap);
		myWrap = (RelativeLayout) findViewById(R.id.main_tab_my_wrap);
		recWrap = (RelativeLayout) findViewById(R.id.main_tab_rec_wrap);
		notiMsg = (TextView) findViewById(R.id.noti_msg);
	}

	private void initLocation() {
		// Guarded so a repeated call does not register a second request; updates are asked for
		// every 60 000 ms with a distance argument of 15, GPS off, and arrive in
		// onLocationChanged(AMapLocation).
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationData(
					"lbs", 60 * 1000, 15, this);
			mAMapLocationManager.setGpsEnable(false);
		}
	}

	private void initTimer() {
		TimerTask task = new TimerTask() {
			public void run() {
				// Runs every second on the Timer thread and reads the UserInfo that the heartbeat
				// replaces. A refresh is posted only when a counter differs; for example
				// new_visit_num going from 0 to 2 posts one NOTI_NUM_REFRESH, then nothing until a
				// value changes again.
				loginInfo = DSApplication.getInstance().getUserInfo();
				if (loginInfo != null) {
					if (loginInfo.getNew_system_num() != systemNum
							|| loginInfo.getNew_visit_num() != visitNum
							|| loginInfo.getNew_hd_rec_num() != hdNum
							|| loginInfo.getNew_fan_num() != fanNum) {
						visitNum = loginInfo.getNew_visit_num();
						fanNum = loginInfo.getNew_fan_num();
						hdNum = loginInfo.getNew_hd_rec_num();
						systemNum = loginInfo.getNew_system_num();

						Message msg = downHandler.obtainMessage();
						msg.what = NOTI_NUM_REFRESH;
						downHandler.sendMessage(msg);
					}
				}
			}
		};
		// First run at once, then every 1000 ms.
		timer.schedule(task, 0, 1000);
	}

	private void initTab() {
		tabHost = getTabHost();

		// The tab tags set here must match the strings that selectTab and MyOnClickListener pass
		// to setCurrentTabByTag; each tab's content is its own activity, which getCurrentActivity
		// returns when it is showing.
		intent = new Intent().setClass(this, RecommendActivity.class);
		spec = tabHost.newTabSpec("rec").setIndicator("rec").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, HuodongActivity.class);
		spec = tabHost.newTabSpec("Huodong").setIndicator("Huodong")
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, MessageActivity.class);
		spec = tabHost.newTabSpec("Message").setIndicator("Message")
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, MyActivity.class);
		spec = tabHost.newTabSpec("My").setIndicator("My").setContent(intent);
		tabHost.addTab(spec);

		// selectedView is still null here, so only the rec wrap gets marked selected.
		selectTab("rec", recWrap);

		// The listeners hold no state and dispatch on the clicked view's id, so sharing one
		// instance would behave the same.
		hdWrap.setOnClickListener(new MyOnClickListener());
		messageWrap.setOnClickListener(new MyOnClickListener());
		myWrap.setOnClickListener(new MyOnClickListener());
		recWrap.setOnClickListener(new MyOnClickListener());
	}

	private void initChat() {
		connectionListener = new MyConnectionListener();
		EMChatManager.getInstance().addConnectionListener(connectionListener);

		notificationManager = (NotificationManager) (this
				.getSystemService(Context.NOTIFICATION_SERVICE));

		// 注册一个接收消息的BroadcastReceiver
		msgReceiver = new NewMessageBroadcastReceiver();
		// Registered with priority 3 so that, as an ordered broadcast receiver, this one can call
		// abortBroadcast and stop the message reaching receivers of lower priority.
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);

		EMChat.getInstance().setAppInited();
		updateUnreadLabel();
	}

	private void initHeartBeatTimer() {
		TimerTask task = new TimerTask() {
			public void run() {
				Message msg = downHandler.obtainMessage();
				msg.what = HEART_BEAT_REFRESH;
				downHandler.sendMessage(msg);
			}
		};
		// First heartbeat after 2 s, then every 10 minutes; the task only posts so that
		// initHeartBeat runs on the main thread.
		beatTimer.schedule(task, 2000, 10 * 60 * 1000);
	}

	private void initScreen() {
		// Screen size goes into static fields on Utils for other screens to read, which is why
		// this runs first in onCreate.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		Utils.SCREENHEIGHT = displaymetrics.heightPixels;
		Utils.SCREENWIDTH = displaymetrics.widthPixels;
	}

	private void updateUnreadLabel() {
		// The badge total is chat unread plus the four server counters; for example 3 unread chat
		// messages, 1 visit and 2 fans show "6". Zero hides the badge with INVISIBLE, keeping its
		// layout space. It touches views, so it must run on the main thread.
		int count = EMChatManager.getInstance().getUnreadMsgsCount();
		count += systemNum + visitNum + hdNum + fanNum;
		if (count > 0) {
			notiMsg.setText(String.valueOf(count));
			notiMsg.setVisibility(View.VISIBLE);
		} else {
			notiMsg.setVisibility(View.INVISIBLE);
		}

		// After the badge, the current tab activity is refreshed too, but only when it is the
		// Message or My tab.
		Activity act = getCurrentActivity();
		if (act instanceof MessageActivity) {
			((MessageActivity) act).refresh();
		}
		if (act instanceof MyActivity) {
			((MyActivity) act).updateUi();
		}
	}

	private void selectTab(String tag, RelativeLayout wrap) {
		// Clicking the already selected wrap does nothing. The selected state sits on the first
		// two children of each wrap, so every wrap layout needs at least two children.
		if (selectedView != wrap) {
			tabHost.setCurrentTabByTag(tag);

			wrap.getChildAt(0).setSelected(true);
			wrap.getChildAt(1).setSelected(true);

			if (selectedView != null) {
				selectedView.getChildAt(0).setSelected(false);
				selectedView.getChildAt(1).setSelected(false);
			}

			selectedView = wrap;
		}
	}

	@Override
	public void onLocationChanged(Location loc) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation loc) {
		// Only fixes whose error code is 0 are saved, as latitude|longitude|address|city
		// code|district; a fix at 31.2, 121.5 gives a string starting "31.2|121.5|".
		if (loc != null) {
			Double geoLat = loc.getLatitude();
			Double geoLng = loc.getLongitude();

			if (loc.getAMapException().getErrorCode() == 0) {
				String loc_info = geoLat + "|" + geoLng + "|"
						+ loc.getAddress() + "|" + loc.getCityCode() + "|"
						+ loc.getDistrict();
				Log.e("YC", "loc_info=" + loc_info);
				DSApplication.getInstance().setLocaiton(loc_info);
			}
		}
	}

	private void initHeartBeat() {
		// Assumes a logged-in user, since getUid is called on the application's UserInfo with no
		// null check; uid and token go out as query parameters.
		RequestParams params = new RequestParams();
		params.put("uid", String.valueOf(DSApplication.getInstance()
				.getUserInfo().getUid()));
		params.put("token", DSApplication.getInstance().getToken());

		HttpAPI.getAsyncHttpClient(mContext).get(
				"https://www.club.example/API/index.php?r=setting/heartBeat",
				params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String responseString) {
						Log.e("YC", "response=" + responseString);
						// Any missing key or parse error jumps to the empty catch and skips the
						// remaining steps. user_info is stored first, so a later failure still
						// keeps the new UserInfo. invide_code_num is the only key checked with
						// has.
						try {
							JSONObject obj = new JSONObject(responseString);
							loginInfo = (UserInfo) Utils.readJson2Entity(
									obj.getString("user_info"), new UserInfo());
							DSApplication.getInstance()
									.setUserInfo(loginInfo);
							CacheHelper.getInstance().setTelphone(
									obj.getString("telphone"));
							if (obj.has("invide_code_num")) {
								CacheHelper.getInstance().setInviteCodeNum(
										obj.getInt("invide_code_num"));
							}
							UserVerify userVerify = (UserVerify) Utils
									.readJson2Entity(
											obj.getString("user_verify"),
											new UserVerify());
							CacheHelper.getInstance().setUserVerify(userVerify);
							List<Photo> photos = Utils
									.readJson2EntityList(
											obj.getString("user_photo"),
											new Photo());
							CacheHelper.getInstance().setUserPhoto(photos);

							// isUpdate is set after checkUpdate, so if android_url or
							// android_version is missing the check is retried on the next
							// heartbeat.
							if (!isUpdate) {
								apkUrl = obj.getString("android_url");
								checkUpdate(obj.getInt("android_version"));
								isUpdate = true;
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Log.e("YC", "onFailure=" + content);
					}

				});
	}

	/**
	 * Compares the installed versionCode with the server's. Installed 12 against server 13 shows a
	 * dialog that cannot be cancelled and leads to the download. Otherwise nextInt(3) yields 0, 1
	 * or 2, so about one call in three uses update and the rest use silentUpdate.
	 */
	private void checkUpdate(int versionL) {
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo("com.mc.youyuanhui", 0);
			int versionN = packageInfo.versionCode;
			if (versionN < versionL) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
				builder.setMessage(mContext.getString(R.string.update_force_des))
						.setPositiveButton(mContext.getString(R.string.update),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Clears the private mShowing field on the dialog's
										// superclass by reflection before dismiss(); the effect
										// depends on platform internals, and any exception is
										// swallowed so the download dialog still opens.
										try {
											java.lang.reflect.Field field = dialog
													.getClass()
													.getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											// 将mShowing变量设为false，表示对话框已关闭
											field.set(dialog, false);
											dialog.dismiss();
										} catch (Exception e) {
										}

										showDownloadDialog();
									}
								}).setCancelable(false);
				builder.show();
			} else {
				int ra = new Random().nextInt(3);
				if (ra == 1) {
					UmengUpdateAgent.update(mContext);
				} else {
					UmengUpdateAgent.silentUpdate(mContext);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 新消息图标滚动
	 */
	protected void notifyNewMessage(EMMessage message) {
		// Does nothing while the app is in the background.
		if (!EasyUtils.isAppRunningForeground(MainActivity.this)) {
			return;
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				MainActivity.this)
				.setSmallIcon(this.getApplicationInfo().icon)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true);
		String ticker = Utils.getMessageDigest(message, this);
		String st = getResources().getString(R.string.expression);
		if (message.getType() == EMMessage.Type.TXT) {
			// For text messages, bracketed tokens of 2 or 3 characters become the expression
			// string, so "[ab]hi" turns into that string followed by "hi".
			ticker = ticker.replaceAll("\\[.{2,3}\\]", st);
		}
		try {
			String nickname;
			// The nickname attribute is chosen by message direction; if it is missing,
			// EaseMobException selects the fixed fallback label.
			if (message.direct == EMMessage.Direct.RECEIVE) {
				nickname = message.getStringAttribute("from_nickname");
			} else {
				nickname = message.getStringAttribute("to_nickname");
			}

			mBuilder.setTicker(nickname + ": " + ticker);
		} catch (EaseMobException e) {
			mBuilder.setTicker("歌友: " + ticker);
		}

		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_ONE_SHOT lets this PendingIntent be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				MainActivity.this, notifiId, intent,
				PendingIntent.FLAG_ONE_SHOT);
		mBuilder.setContentIntent(pendingIntent);
		Notification notification = mBuilder.build();
		// The notification is posted and cancelled at once under the same id, so no entry stays
		// listed.
		notificationManager.notify(notifiId, notification);
		notificationManager.cancel(notifiId);
	}

	/**
	 * Created during construction on the main thread, so every message it handles runs there;
	 * timer ticks, heartbeat results and download progress all reach the UI through it.
	 */
	private Handler downHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				installApk();
				break;
			case DOWNLOAD_FAIL:
				// Closes the progress dialog and shows a connection error toast.
				mDownloadDialog.dismiss();
				Utils.showToast(mContext, R.string.connect_error);
				break;
			case NOTI_NUM_REFRESH:
				updateUnreadLabel();
				break;
			case HEART_BEAT_REFRESH:
				initHeartBeat();
				break;
			}
		}
	};

	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					mSavePath = sdpath + "download";
					URL url = new URL(apkUrl);
					Log.e("YC", "apkUrl=" + apkUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// Content-Length gives the total for progress; for example 512 000 of 1 024
					// 000 bytes read gives 50. A DOWNLOAD message is posted for every read of up
					// to 1024 bytes.
					int length = conn.getContentLength();
					is = conn.getInputStream();

					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(mSavePath, "version.apk");
					fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[1024];

					// A read of 0 or fewer bytes ends the loop and posts DOWNLOAD_FINISH. The loop
					// also stops when cancelUpdate is true, and then no finish message is sent.
					do {
						int numread = is.read(buf);
						count += numread;
						progress = (int) (((float) count / length) * 100);
						downHandler.sendEmptyMessage(DOWNLOAD);
						if (numread <= 0) {
							downHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				downHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				downHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			} finally {
				// Closes whichever streams were opened, including after an exception.
				try {
					if (fos != null)
						fos.close();
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void showDownloadDialog() {
		// The dialog cannot be cancelled. mProgress must be assigned before the thread starts,
		// because DOWNLOAD messages write to it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("最新版本").setCancelable(false);

		final LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);

		builder.setView(v);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();

		new downloadApkThread().start();
	}

	/**
	 * 安装APK文件 *
	 */
	private void installApk() {
		// Reads the same download/version.apk path the thread writes, and returns without a
		// message if the file is missing or its signer does not match.
		File apkfile = new File(mSavePath, "version.apk");
		if (!apkfile.exists()) {
			return;
		}
		if (!hasSameSigner(apkfile)) {
			return;
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	private boolean hasSameSigner(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(),
				PackageManager.GET_SIGNATURES);
		// Rejects an archive that cannot be parsed, carries no signatures or names a different
		// package.
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same signatures in the same order, compared element by
			// element.
			return Arrays.equals(installedInfo.signatures,
					archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void loginChat() {
		// The chat account name is "user_" plus the uid, so uid 42 logs in as "user_42"; all three
		// callbacks do nothing.
		int uid = loginInfo.getUid();
		String password = DSApplication.getInstance().getChatPassword();

		EMChatManager.getInstance().login("user_" + uid, password,
				new EMCallBack() {

					@Override
					public void onSuccess() {
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String message) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				});
	}

	/**
	 * 新消息广播接收者
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 主页面收到消息后，主要为了提示未读，实际消息内容需要到chat页面查看
			String from = intent.getStringExtra("from");
			// 消息id
			String msgId = intent.getStringExtra("msgid");
			// Only the message id comes with the broadcast; the message itself is looked up in the
			// chat SDK.
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			// Only handle messages that do not belong to the chat currently open
			boolean notCurrentChat;
			// With no chat screen open, every message counts as outside it. Group messages are
			// compared by recipient group id and single chats by sender against the open chat's
			// target.
			if (ChatActivity.activityInstance == null) {
				notCurrentChat = true;
			} else if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				notCurrentChat = !message.getTo().equals(
						ChatActivity.activityInstance.getToChatUsername());
			} else {
				// 如果是单聊消息
				notCurrentChat = !from.equals(ChatActivity.activityInstance
						.getToChatUsername());
			}

			if (notCurrentChat) {
				// Aborting keeps lower-priority receivers from also handling a message meant for a
				// chat that is not on screen.
				abortBroadcast();
				notifyNewMessage(message);
				updateUnreadLabel();

				Activity act = MainActivity.this.getCurrentActivity();
				if (act instanceof MessageActivity) {
					((MessageActivity) act).refresh();
				}
			}
		}
	}

	/**
	 * 消息监听的handler
	 */
	public class MessageHandler extends Handler {

		public MessageHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			updateUnreadLabel();
		}
	}

	public class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
		}

		/**
		 * Every disconnect triggers a new login, whatever the error code.
		 */
		@Override
		public void onDisconnected(int error) {
			loginChat();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling both timers first stops further posts to downHandler; the listener, receiver
		// and location updates registered in onCreate are then released.
		beatTimer.cancel();
		timer.cancel();

		if (connectionListener != null) {
			EMChatManager.getInstance().removeConnectionListener(
					connectionListener);
		}
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
	}

	/**
	 * Time of the last back press that showed the exit hint; 0 means none yet.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never goes to the default handling; exit() decides what happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void exit() {
		// Two presses within 2000 ms exit: presses at 0 and 1500 ms exit, while 0 and 2500 ms show
		// the hint again. Exiting sets the exit flag in CacheHelper and starts WelcomeActivity
		// with CLEAR_TOP, which closes the activities above it if it is already in the task.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.click_exit), Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			CacheHelper.getInstance().setIsExit(true);
			startActivity(new Intent(mContext, WelcomeActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}

	/**
	 * Null until initLocation runs; onDestroy checks it before stopping updates.
	 */
	LocationManagerProxy mAMapLocationManager;

	/**
	 * Maps each wrap's view id to the tab tag used in initTab.
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_tab_rec_wrap:
				selectTab("rec", recWrap);
				break;
			case R.id.main_tab_hd_wrap:
				selectTab("Huodong", hdWrap);
				break;
			case R.id.main_tab_message_wrap:
				selectTab("Message", messageWrap);
				break;
			case R.id.main_tab_my_wrap:
				selectTab("My", myWrap);
				break;
			default:
				break;
			}
		}
	}
}

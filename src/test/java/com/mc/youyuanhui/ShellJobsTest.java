/*
 * Robolectric tests of the main shell and what feeds it: tab switching, the heartbeat that
 * refreshes the user, its caches and the update offer, the APK download, location sent with the
 * events call, the unread badge, push messages and their notifications, follow, visit and invite
 * notices, chat, and inputs that must change nothing. Chat messages are injected through the chat
 * manager singleton, pushes as broadcasts to the application, and the heartbeat's answer is
 * detected from its log line. State shared across steps and tests includes the application's
 * UserInfo, the CacheHelper singleton, stored conversations and the http.proxyPort system
 * property, which some tests point at port 1 to make requests fail.
 */
package com.mc.youyuanhui;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.ui.ChatActivity;
import com.mc.youyuanhui.ui.HdDetailActivity;
import com.mc.youyuanhui.ui.HuodongActivity;
import com.mc.youyuanhui.ui.MainActivity;
import com.mc.youyuanhui.ui.MessageActivity;
import com.mc.youyuanhui.ui.MyActivity;
import com.mc.youyuanhui.ui.NotificationActivity;
import com.mc.youyuanhui.ui.ProfileActivity;
import com.mc.youyuanhui.ui.RecommendActivity;
import com.mc.youyuanhui.widget.CacheHelper;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShellJobsTest extends AppTestBase {
	/** MainActivity after logging in, with earlier tests' chat messages to this user read. */
	private MainActivity main(String phone) {
		loginAs(phone);
		// Conversations outlive a test in the chat manager singleton, so their unread counts are
		// cleared to keep the badge limited to this test's notices and messages.
		EMChatManager.getInstance().getAllConversations().values().forEach(EMConversation::resetUnreadMsgCount);
		return start(MainActivity.class, new Intent());
	}

	/** Runs the main looper until the heartbeat (2 s after start) has been answered. */
	private static void heartbeat() {
		// The heartbeat runs asynchronously, and a log line tagged YC that starts with response=
		// is the sign it has been answered.
		waitFor(() -> ShadowLog.getLogsForTag("YC").stream().anyMatch(l -> l.msg.startsWith("response=")));
	}

	private static String badge(MainActivity m) {
		TextView t = m.findViewById(R.id.noti_msg);
		// A hidden badge reads as an empty string, so the checks can compare text alone.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	private static boolean selected(Activity a, int wrap) {
		ViewGroup g = a.findViewById(wrap);
		// A tab counts as chosen only when both of its first two children are selected.
		return g.getChildAt(0).isSelected() && g.getChildAt(1).isSelected();
	}

	/** A chat message from user_<uid> reaching the logged-in user. */
	private static void arrive(int uid, String nickname, String text) {
		// Builds a received text message from user_<uid> with the from_nickname attribute, hands
		// it to the chat manager, then idles the main looper so the listeners' posted work runs
		// before any assertion.
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom("user_" + uid);
		m.addBody(new TextMessageBody(text));
		m.setAttribute("from_nickname", nickname);
		EMChatManager.getInstance().receiveMessage(m);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void push(String action, String key, String value, String custom) {
		// The custom_content JSON carries the type or hid that the tests below vary.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(key, value)
				.putExtra("title", "优缘会").putExtra("custom_content", custom));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The top task of the device is the given activity. */
	private static void topActivity(String pkg, String cls) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, cls);
		Context app = RuntimeEnvironment.getApplication();
		// Replaces the running-task list so the app sees the given component as the top activity.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}

	private static Notification notification(int id) {
		Context app = RuntimeEnvironment.getApplication();
		// Returns null when nothing was posted under that id, which
		// pushInFrontWithoutTypeOrHidChangesNothingElse relies on.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void tabsSwitchAndMarkTheChosenOne() {
		MainActivity m = main("13800000001");
		int[] wraps = { R.id.main_tab_hd_wrap, R.id.main_tab_message_wrap, R.id.main_tab_my_wrap, R.id.main_tab_rec_wrap };
		String[] tags = { "Huodong", "Message", "My", "rec" };
		Class<?>[] screens = { HuodongActivity.class, MessageActivity.class, MyActivity.class, RecommendActivity.class };
		// The recommendation tab is chosen at start.
		assertTrue(selected(m, R.id.main_tab_rec_wrap));
		for (int i = 0; i < 4; i++) {
			click(m, wraps[i]);
			assertEquals(tags[i], m.getTabHost().getCurrentTabTag());
			assertEquals(screens[i].getName(), shadowOf(shadowOf(m.getTabHost()).getCurrentTabSpec()).getContentAsIntent()
					.getComponent().getClassName());
			assertTrue(selected(m, wraps[i]));
			// (i + 3) % 4 is the tab chosen just before; for i = 0 it is index 3, the initial
			// recommendation tab, so each click also has to unmark the previous tab.
			assertFalse(selected(m, wraps[(i + 3) % 4]));
		}
	}

	@Test
	public void heartbeatRefreshesTheUserAndItsCaches() {
		MainActivity m = main("13800000001");
		UserInfo before = DSApplication.getInstance().getUserInfo();
		heartbeat();
		// Compared by reference: the heartbeat replaces the UserInfo object with a new one.
		assertTrue(before != DSApplication.getInstance().getUserInfo());
		assertEquals(10001, DSApplication.getInstance().getUserInfo().getUid());
		assertEquals("13800000001", CacheHelper.getInstance().getTelphone());
		assertEquals(10001, CacheHelper.getInstance().getUserVerify().getUid());
		assertEquals("photo_10001_2.jpg", CacheHelper.getInstance().getUserPhoto().get(1).getImg_name());
		// release 1 is not above versionCode 1: no update dialog after the login's progress, the Umeng stand-in offers none
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertEquals("2", text(tab(m, R.id.main_tab_my_wrap), R.id.tv_code_num));
	}

	@Test
	public void newerReleaseIsDownloadedAndTheForeignFileIsRefused() throws Exception {
		// The server offers version 2, so the heartbeat brings up the forced update dialog.
		server.setAndroidVersion(2);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity m = main("13800000001");
		heartbeat();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(m.getString(R.string.update_force_des), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the positive button's work show the download dialog before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("最新版本", shadowOf(progress).getTitle().toString());
		// The expected bytes are fetched straight from the same download URL for comparison.
		byte[] apk = new URL("http://dl.app.example/download/youyuanhui.apk").openStream().readAllBytes();
		File saved = new File(Environment.getExternalStorageDirectory(), "download/version.apk");
		// The file reaching full length is not enough on its own; the download thread also has to
		// end before the file and the dialog are in their final state.
		waitFor(() -> saved.length() == apk.length && Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().endsWith("downloadApkThread")));
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		assertTrue(((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress() > 0);
		// not signed as this app: no installer is opened and the download dialog stays
		assertNull(shadowOf(m).getNextStartedActivity());
		assertTrue(progress.isShowing());
	}

	@Test
	public void failedDownloadClosesItsDialogAndSaysSo() {
		server.setAndroidVersion(2);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity m = main("13800000001");
		heartbeat();
		// Pointing the HTTP proxy at port 1 makes the download that the confirm starts fail.
		System.setProperty("http.proxyPort", "1");
		confirm();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> !progress.isShowing());
		assertEquals(m.getString(R.string.connect_error), toast());
	}

	@Test
	public void locationIsStoredAndSentWithTheEventsCall() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		MainActivity m = main("13800000001");
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(34.7466);
		fix.setLongitude(113.6154);
		// The simulated fix is delivered on the main looper, hence the idle before reading the
		// stored location.
		shadowOf((LocationManager) m.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// no geocoder answers here, so address, city code and district stay empty
		assertEquals("34.7466|113.6154|||", DSApplication.getInstance().getLocation());
		Activity hd = tab(m, R.id.main_tab_hd_wrap);
		waitFor(() -> count(hd, R.id.listView) == 3);
		assertEquals("周末户外徒步交友", rowText(hd, R.id.listView, 2, R.id.tv_title));
		// The distance shown comes from the fix set above and the event's position.
		assertEquals("二七商圈  913m", rowText(hd, R.id.listView, 2, R.id.tv_location));
	}

	@Test
	public void badgeSumsNoticesAndUnreadChatsAndHidesAtZero() {
		MainActivity m = main("13800000001");
		heartbeat();
		// After the heartbeat, one system notice makes the badge 1; the arriving chat message
		// brings it to 2.
		waitFor(() -> badge(m).equals("1"));
		arrive(10002, "陈默", "在吗");
		assertEquals("2", badge(m));
		MessageActivity msg = tab(m, R.id.main_tab_message_wrap);
		click(msg, R.id.system_wrap);
		NotificationActivity sys = next(msg, NotificationActivity.class);
		// Opening the system list clears its notice and leaves only the unread chat counting; the
		// list has one row besides row 0.
		waitFor(() -> badge(m).equals("1"));
		assertEquals(1, count(sys, R.id.listView) - 1);
		clickRow(msg, R.id.listView, 0);
		next(msg, ChatActivity.class);
		tab(m, R.id.main_tab_my_wrap);
		// Once the chat has been opened, switching tabs refreshes the badge, and it is hidden at
		// zero.
		assertEquals("", badge(m));
	}

	@Test
	public void pushMessageRaisesItsCounterAndItsNotificationOpensTheList() {
		loginAs("13800000002");
		// no task listed (newer platforms list only the app's own): the app is not in front
		push(XGPushBaseReceiver.ACTION_PUSH_MESSAGE, "content", "系统通知", "{\"type\":\"4\"}");
		assertEquals("系统通知", shadowOf(notification(104)).getContentText().toString());
		topActivity("com.android.launcher", "com.android.launcher.Launcher");
		push(XGPushBaseReceiver.ACTION_PUSH_MESSAGE, "content", "王芳关注了你", "{\"type\":\"2\"}");
		// With the launcher in front, a follow push raises the new-fan count.
		assertEquals(1, DSApplication.getInstance().getUserInfo().getNew_fan_num());
		// a push of another kind leaves this notification's list as it was
		push(XGPushBaseReceiver.ACTION_PUSH_MESSAGE, "content", "新的来访", "{\"type\":\"3\"}");
		Notification n = notification(102);
		assertEquals("王芳关注了你", shadowOf(n).getContentText().toString());
		// Starting the shell with the notification's saved intent forwards to the follow list.
		MainActivity m = start(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent());
		NotificationActivity fans = next(m, NotificationActivity.class);
		assertEquals("被关注", text(fans, R.id.tv_page_title));
		// A clicked push with hid 3 starts the app, and the shell forwards to that event's detail
		// screen.
		push(XGPushBaseReceiver.ACTION_FEEDBACK, "feedback_type", XGPushBaseReceiver.FEEDBACK_CLICKED, "{\"hid\":\"3\"}");
		Intent clicked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		HdDetailActivity d = next(start(MainActivity.class, clicked), HdDetailActivity.class);
		waitFor(() -> text(d, R.id.tv_title).equals("体验活动：周末读书沙龙"));
	}

	@Test
	public void followVisitAndInviteBecomeNoticesThatOpenTheirRows() {
		loginAs("13800000001");
		ProfileActivity p = start(ProfileActivity.class, new Intent().putExtra("p_uid", 10003));
		waitFor(() -> text(p, R.id.tv_username).equals("王芳"));
		click(p, R.id.btn_follow);
		waitFor(() -> "关注成功".equals(toast()));
		click(p, R.id.btn_more);
		// performClick returning true shows the invite row has a click listener.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.invite_wrap).performClick());
		Dialog pick = ShadowDialog.getLatestDialog();
		ListView events = pick.findViewById(R.id.listView);
		waitFor(() -> events.getCount() > 0);
		assertTrue(events.performItemClick(null, 0, 0));
		waitFor(() -> "邀请已发送".equals(toast()));
		// After the follow, visit and invite made as 10001, this logs in as 10003 to receive them.
		MainActivity m = main("13800000003");
		heartbeat();
		MessageActivity msg = tab(m, R.id.main_tab_message_wrap);
		assertEquals("1", text(msg, R.id.tv_hd_rec_num));
		assertEquals("1", text(msg, R.id.tv_fan_num));
		assertEquals("1", text(msg, R.id.tv_visit_num));
		assertEquals(View.INVISIBLE, msg.findViewById(R.id.tv_system_num).getVisibility());
		click(msg, R.id.fan_wrap);
		NotificationActivity fans = next(msg, NotificationActivity.class);
		waitFor(() -> count(fans, R.id.listView) == 2);
		assertEquals("林晓", rowText(fans, R.id.listView, 1, R.id.tv_nickname));
		clickRow(fans, R.id.listView, 1);
		// The follow row opens the follower's profile, uid 10001.
		assertEquals(10001, next(fans, ProfileActivity.class).getIntent().getIntExtra("p_uid", 0));
		click(msg, R.id.hd_rec_wrap);
		NotificationActivity recs = next(msg, NotificationActivity.class);
		waitFor(() -> count(recs, R.id.listView) == 2);
		View rec = row(recs, R.id.listView, 1);
		assertEquals("邀请您一起参加活动", ((TextView) rec.findViewById(R.id.noti_des)).getText().toString());
		assertTrue(rec.findViewById(R.id.hd_wrap).performClick());
		assertEquals(1, next(recs, HdDetailActivity.class).getIntent().getIntExtra("hid", 0));
		// Only the fan list was opened, so after a refresh its count is hidden while the visit
		// count stays.
		msg.refresh();
		assertEquals(View.INVISIBLE, msg.findViewById(R.id.tv_fan_num).getVisibility());
		assertEquals("1", text(msg, R.id.tv_visit_num));
	}

	@Test
	public void chatSendsFromAProfileAndShowsArrivals() {
		MainActivity m = main("13800000002");
		MessageActivity msg = tab(m, R.id.main_tab_message_wrap);
		ProfileActivity p = start(ProfileActivity.class, new Intent().putExtra("p_uid", 10001));
		waitFor(() -> text(p, R.id.tv_username).equals("林晓"));
		click(p, R.id.btn_chat);
		ChatActivity chat = next(p, ChatActivity.class);
		assertEquals("林晓", text(chat, R.id.tv_page_title));
		type(chat, R.id.et_content, "周末一起去徒步吗");
		click(chat, R.id.btn_send);
		// Sending clears the input.
		assertEquals("", text(chat, R.id.et_content));
		arrive(10001, "林晓", "好呀");
		assertEquals(2, count(chat, R.id.listView));
		assertEquals("好呀", rowText(chat, R.id.listView, 1, R.id.tv_content));
		// A message arriving in the open chat does not raise the badge; the same sender after
		// closing it does.
		assertEquals("", badge(m));
		close(chat);
		arrive(10001, "林晓", "几点出发？");
		assertEquals("1", badge(m));
		assertEquals("林晓", rowText(msg, R.id.listView, 0, R.id.tv_nickname));
		assertEquals("几点出发？", rowText(msg, R.id.listView, 0, R.id.tv_msg));
		assertEquals("1", rowText(msg, R.id.listView, 0, R.id.tv_unread));
	}

	@Test
	public void pushInFrontWithoutTypeOrHidChangesNothingElse() {
		loginAs("13800000002");
		// With the app's own screen on top, a visit push raises the count but posts no
		// notification.
		topActivity("com.mc.youyuanhui", MainActivity.class.getName());
		push(XGPushBaseReceiver.ACTION_PUSH_MESSAGE, "content", "新的来访", "{\"type\":\"3\"}");
		assertEquals(1, DSApplication.getInstance().getUserInfo().getNew_visit_num());
		assertNull(notification(103));
		// A push with no type changes no counter.
		push(XGPushBaseReceiver.ACTION_PUSH_MESSAGE, "content", "通知", "{}");
		assertEquals(1, DSApplication.getInstance().getUserInfo().getNew_visit_num());
		assertEquals(0, DSApplication.getInstance().getUserInfo().getNew_system_num());
		push(XGPushBaseReceiver.ACTION_FEEDBACK, "feedback_type", XGPushBaseReceiver.FEEDBACK_CLICKED, "{}");
		// A click without a hid opens the shell, which starts nothing further.
		MainActivity m = start(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void staleTokenEmptyTextAndLostServerChangeNothing() {
		MainActivity m = main("13800000001");
		UserInfo before = DSApplication.getInstance().getUserInfo();
		// With a token the server rejects, the heartbeat keeps the old UserInfo and leaves the
		// invite count at 0.
		DSApplication.getInstance().setToken("expired");
		heartbeat();
		assertSame(before, DSApplication.getInstance().getUserInfo());
		assertEquals(0, CacheHelper.getInstance().getInviteCodeNum());
		ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("to_username", "user_10002").putExtra("to_nickname", "陈默"));
		int shown = count(chat, R.id.listView);
		// Sending with an empty input adds no row.
		click(chat, R.id.btn_send);
		assertEquals(shown, count(chat, R.id.listView));
		// With requests failing, opening the system list shows the connection error and the system
		// count stays at 1.
		System.setProperty("http.proxyPort", "1");
		MessageActivity msg = tab(m, R.id.main_tab_message_wrap);
		click(msg, R.id.system_wrap);
		next(msg, NotificationActivity.class);
		waitFor(() -> m.getString(R.string.connect_error).equals(toast()));
		assertEquals(1, DSApplication.getInstance().getUserInfo().getNew_system_num());
	}
}

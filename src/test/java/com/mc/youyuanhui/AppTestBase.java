package com.mc.youyuanhui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.http.HttpAPI;
import com.mc.youyuanhui.ui.LoginActivity;
import com.mc.youyuanhui.ui.MainActivity;
import com.mc.youyuanhui.ui.MyActivity;
import com.mc.youyuanhui.widget.CacheHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.api.ApiServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts a fresh API stand-in for each test and gives the tests a user's way through the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ApiServer server;
	private static final List<ActivityController<?>> opened = new ArrayList<>();
	/** The app's HTTP calls run here, so that the test can wait for them to end. */
	private final ThreadPoolExecutor calls = (ThreadPoolExecutor) Executors.newCachedThreadPool();

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.port()));
		Field cache = CacheHelper.class.getDeclaredField("mPreferenceUtils");
		cache.setAccessible(true);
		cache.set(null, null);
		HttpAPI.getAsyncHttpClient(RuntimeEnvironment.getApplication()).setThreadPool(calls);
	}

	/** Screens made with start() or tab() are closed, last first: MainActivity's timers, the code countdowns of
	 * RegisterActivity and PasswordFindActivity and ChatActivity.activityInstance would outlive the test. Answers
	 * and images still on their way are let in (or the image loads stopped) here. A late tick, answer or image, run
	 * in the next test's set-up, lays out a screen before the application is there. Then the API stand-in stops. */
	@After
	public void finish() throws InterruptedException {
		Collections.reverse(opened);
		for (ActivityController<?> c : opened)
			c.destroy();
		opened.clear();
		long end = System.currentTimeMillis() + 5000;
		for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; Thread.sleep(20)) {
			boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && calls.getActiveCount() == 0 && calls.getQueue().isEmpty();
			quiet = idle ? quiet + 1 : 0;
			shadowOf(Looper.getMainLooper()).idle();
		}
		ImageLoader.getInstance().stop();
		server.stop();
		calls.shutdownNow();
	}

	/** Closes a screen made with start() or tab(), as leaving it does. */
	protected void close(Activity activity) {
		for (ActivityController<?> c : opened) {
			if (c.get() == activity) {
				opened.remove(c);
				c.destroy();
				return;
			}
		}
	}

	/** Taps a tab; Robolectric's TabHost only records tabs, so the tab's activity is hosted here as MainActivity's child. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T tab(MainActivity main, int wrap) {
		click(main, wrap);
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<? extends Activity> c;
		try {
			c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		shadowOf(c.get()).setParent(main);
		shadowOf(main).setCurrentActivity(c.get());
		opened.add(c.setup());
		return (T) c.get();
	}

	/** The 我的 tab of a MainActivity opened for the logged-in user. */
	protected MyActivity myTab() {
		return tab(start(MainActivity.class, new Intent()), R.id.main_tab_my_wrap);
	}

	/** Runs the main looper until the condition holds (the app's HTTP answers arrive on it). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out; last toast: " + toast(), System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Does the action, then waits, without running the main looper, until the HTTP call that it made has ended:
	 * its answer waits on the main looper. */
	protected void untilAnswered(Runnable action) throws InterruptedException {
		long ended = calls.getCompletedTaskCount(), end = System.currentTimeMillis() + 10000;
		action.run();
		while (calls.getCompletedTaskCount() == ended) {
			assertTrue("no call ended", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		return c.get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	/** The activity that this one started next, created as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		return start(cls, started(from, cls));
	}

	/** The intent of the activity that this one started next; fails if it started none or another. */
	protected static Intent started(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(cls.getName()));
		return intent;
	}

	/** The user comes back to a screen: it resumes as Android would. */
	protected static void resume(Activity activity) {
		new Instrumentation().callActivityOnResume(activity);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A list or grid on the screen; of a pull-to-refresh list, its own ListView, whose row 0 is the header. */
	@SuppressWarnings("unchecked")
	protected static <T extends AdapterView<?>> T list(Activity a, int id) {
		View v = a.findViewById(id);
		return (T) (v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : v);
	}

	/** Rows of the list, a header or footer row included. */
	protected static int count(Activity a, int id) {
		return list(a, id).getCount();
	}

	protected static View row(Activity a, int listId, int p) {
		AdapterView<?> l = list(a, listId);
		return l.getAdapter().getView(p, null, l);
	}

	protected static String rowText(Activity a, int listId, int p, int id) {
		return ((TextView) row(a, listId, p).findViewById(id)).getText().toString();
	}

	protected static void clickRow(Activity a, int listId, int p) {
		assertTrue(list(a, listId).performItemClick(row(a, listId, p), p, p));
	}

	/** Taps the view, then the item of the list dialog it opens. */
	protected static void choose(Activity a, int id, int item) {
		click(a, id);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Taps the positive button of the dialog that shows. */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger moving down (or up) the view from y to y2. */
	protected static void drag(View v, int y, int y2) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, y }, { MotionEvent.ACTION_MOVE, (y + y2) / 2 },
				{ MotionEvent.ACTION_MOVE, y2 }, { MotionEvent.ACTION_UP, y2 } })
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
	}

	/** A finger pulls the view down and lets go. */
	protected static void pull(View ptr) {
		drag(ptr, 5, 500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A GET through the API stand-in, as another client would send it. */
	protected static byte[] http(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The network fails from now on: the app's requests and uploads meet a closed port (the next test's set-up mends it). */
	protected static void networkDown() throws IOException {
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	/** A new account (nothing filled in yet, uid 10007), logged in. */
	protected UserInfo freshUser() throws IOException {
		http("https://www.app.example/API/msgSend/send.php?telphone=13900000009&type=reg");
		http("https://www.app.example/API/index.php?r=user/register&telphone=13900000009&password=123456&code="
				+ server.smsCode("13900000009", "reg") + "&gender=1");
		return loginAs("13900000009");
	}

	/** Logs in on LoginActivity as a user would and returns the stored user (seeded users' password is 123456). */
	protected static UserInfo loginAs(String phone) {
		DSApplication.getInstance().setUserInfo(null);
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_telphone, phone);
		type(login, R.id.et_password, "123456");
		click(login, R.id.btn_login);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertTrue(shadowOf(login).getNextStartedActivity().getComponent().getClassName().endsWith("MainActivity"));
		return DSApplication.getInstance().getUserInfo();
	}
}

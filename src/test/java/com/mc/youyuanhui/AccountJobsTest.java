/*
 * Robolectric tests of the account flows end to end: the about page, invite-code checks,
 * registration with SMS codes, login, password reset, relaunch with a stored login, logout and
 * double-back exit. Each test drives real activities through the base class's helpers and its
 * server object. It moves between screens with next and uses waitFor until server answers arrive,
 * then asserts on views, toasts, the stored user, the chat login and the push account. The private
 * helpers at the end bundle repeated paths: reaching the register screen through an invite code,
 * clicking and checking a toast, picking gender and city, and opening the MainActivity that a
 * screen just started.
 */
package com.mc.youyuanhui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.ui.LoginActivity;
import com.mc.youyuanhui.ui.MainActivity;
import com.mc.youyuanhui.ui.MyActivity;
import com.mc.youyuanhui.ui.RecommendActivity;
import com.mc.youyuanhui.ui.RegisterActivity;
import com.mc.youyuanhui.ui.SettingActivity;
import com.mc.youyuanhui.ui.WebViewActivity;
import com.mc.youyuanhui.ui.WelcomeActivity;
import com.mc.youyuanhui.ui.sub.InviteCheckActivity;
import com.mc.youyuanhui.ui.sub.InviteDesActivity;
import com.mc.youyuanhui.ui.sub.PasswordFindActivity;
import com.mc.youyuanhui.ui.sub.SplashActivity;
import com.mc.youyuanhui.widget.CacheHelper;
import com.tencent.android.tpush.XGPushManager;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends AppTestBase {

	@Test
	public void aboutShowsTheIntroPage() {
		WelcomeActivity welcome = start(WelcomeActivity.class);
		click(welcome, R.id.btn_about);
		WebViewActivity web = next(welcome, WebViewActivity.class);
		assertEquals("关于优缘会", text(web, R.id.tv_page_title));
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		// Only the end of the path is checked, so the host the page loads from does not matter
		// here.
		assertTrue(url.endsWith("/index.php/Home/Index/intro_app"));
	}

	@Test
	public void memberInviteCodeLeadsToRegister() {
		RegisterActivity reg = registerWithCode("YY8001");
		// The dialog after a valid member code names the giver, and the code then travels to
		// RegisterActivity as the invite_code extra.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("会员“林晓”赠送"));
		assertEquals("YY8001", reg.getIntent().getStringExtra("invite_code"));
	}

	@Test
	public void registerWithoutCodeGoesThroughItsDescription() {
		InviteCheckActivity check = start(InviteCheckActivity.class);
		click(check, R.id.tv_des);
		InviteDesActivity des = next(check, InviteDesActivity.class);
		click(des, R.id.btn_next);
		RegisterActivity reg = next(des, RegisterActivity.class);
		// Without a code the extra is an empty string, not absent.
		assertEquals("", reg.getIntent().getStringExtra("invite_code"));
	}

	@Test
	public void smsCodeIsSentAndCountsDown() {
		RegisterActivity reg = start(RegisterActivity.class, new Intent().putExtra("invite_code", ""));
		type(reg, R.id.phone, "13900000009");
		click(reg, R.id.btn_code_send);
		// The button label ends in 秒 once the countdown runs, which shows the send was answered.
		waitFor(() -> text(reg, R.id.btn_code_send).endsWith("秒"));
		assertEquals("验证码已发送，请注意查收", toast());
		// The send button stays unclickable while the countdown runs.
		assertFalse(reg.findViewById(R.id.btn_code_send).isClickable());
		// Reads back the code the server issued for this number under the "reg" purpose.
		assertTrue(server.smsCode("13900000009", "reg").matches("\\d+"));
	}

	@Test
	public void registerWithInviteCodeEntersMain() {
		RegisterActivity reg = registerWithCode("YY8001");
		type(reg, R.id.phone, "13900000009");
		clickForToast(reg, R.id.btn_code_send, "验证码已发送，请注意查收");
		// Types the code the server actually issued, so registration passes the code check.
		type(reg, R.id.verify_code, server.smsCode("13900000009", "reg"));
		type(reg, R.id.password, "abc123");
		pickGirlAndCity(reg);
		assertEquals("女生", text(reg, R.id.tv_gender));
		assertEquals("郑州", text(reg, R.id.tv_city));
		click(reg, R.id.btn_register);
		waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
		main();
		UserInfo user = DSApplication.getInstance().getUserInfo();
		// Gender 2 is what the girl button gives, matching the 女生 label checked above.
		assertEquals(2, user.getGender());
		// invite_uid is the uid of the member whose code YY8001 was used, the same 10001 that the
		// login test shows.
		assertEquals(10001, user.getInvite_uid());
		// After registering, the push account is "u_" plus the uid, the push tags include city_107
		// for the picked city, and the chat user is "user_" plus the uid.
		assertEquals("u_" + user.getUid(), XGPushManager.getRegisteredAccount(reg));
		assertTrue(XGPushManager.getTags(reg).contains("city_107"));
		assertEquals("user_" + user.getUid(), EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void loginShowsTheUserOnTheMyTab() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_telphone, "13800000001");
		type(login, R.id.et_password, "123456");
		click(login, R.id.btn_login);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		MyActivity my = tab(main(), R.id.main_tab_my_wrap);
		assertEquals("林晓", text(my, R.id.my_username));
		assertEquals("用户ID：10001", text(my, R.id.tv_id));
		assertEquals("user_10001", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void loginAnsweredBeforeAGarbageCollectionStillEntersMain() throws InterruptedException {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_telphone, "13800000001");
		type(login, R.id.et_password, "123456");
		untilAnswered(() -> login.findViewById(R.id.btn_login).performClick());
		// nothing but its queued answer holds the request's handler now
		System.gc();
		// Passing shows that the queued answer survived the collection and still started the next
		// screen.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
	}

	@Test
	public void loginWithoutTheServerTakesItsDialogDown() {
		server.stop();
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_telphone, "13800000001");
		type(login, R.id.et_password, "123456");
		// With the server stopped, the login click ends in the network-failure toast.
		clickForToast(login, R.id.btn_login, "网络连接失败，请检查网络后重试");
		// The progress dialog is dismissed after the failure, and the login screen stays open for
		// another try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_pwd_edit);
		PasswordFindActivity find = next(login, PasswordFindActivity.class);
		type(find, R.id.phone, "13800000003");
		clickForToast(find, R.id.btn_code_send, "验证码已发送，请注意查收");
		type(find, R.id.password, "654321");
		type(find, R.id.verify_code, server.smsCode("13800000003", "pwdfind"));
		click(find, R.id.btn_register);
		waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
		// The reset confirms with this toast and then starts LoginActivity again.
		assertEquals("密码修改成功", toast());
		LoginActivity again = next(find, LoginActivity.class);
		type(again, R.id.et_telphone, "13800000003");
		type(again, R.id.et_password, "123456");
		// The old password is refused, so the reset replaced it.
		clickForToast(again, R.id.btn_login, "手机号或密码错误");
		type(again, R.id.et_password, "654321");
		click(again, R.id.btn_login);
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		main();
		// The nickname confirms the account behind the new password is the one whose number was
		// reset.
		assertEquals("王芳", DSApplication.getInstance().getUserInfo().getNickname());
	}

	@Test
	public void relaunchAfterLoginGoesStraightToMain() {
		loginAs("13800000001");
		// the app process starts anew: the application reloads the user, token and chat login it stored
		DSApplication.getInstance().onCreate();
		WelcomeActivity welcome = start(WelcomeActivity.class);
		// With a stored user, the welcome screen hands over to SplashActivity, which starts the
		// MainActivity that main() picks up.
		next(welcome, SplashActivity.class);
		MainActivity main = main();
		assertEquals(10001, DSApplication.getInstance().getUserInfo().getUid());
		// the heartbeat, 2 s after start, is accepted with the stored uid and token: it brings the user's verification
		waitFor(() -> CacheHelper.getInstance().getUserVerify() != null);
		// the chat connection drops: MainActivity logs in again with the chat password the server handed out
		EMChatManager.getInstance().logout();
		main.new MyConnectionListener().onDisconnected(0);
		// The reconnect logged chat back in as the same user without the test supplying a
		// password.
		assertEquals("user_10001", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void logoutReturnsToWelcomeAndForgetsTheUser() {
		loginAs("13800000002");
		MainActivity main = start(MainActivity.class, new Intent());
		RecommendActivity rec = tab(main, R.id.main_tab_rec_wrap);
		waitFor(() -> count(rec, R.id.listView) == 1);
		assertEquals("林晓", rowText(rec, R.id.listView, 0, R.id.tv_nickname));
		// the heartbeat, 2 s after start, has come back (leaving the tab finishes MainActivity and its timer)
		waitFor(() -> CacheHelper.getInstance().getUserVerify() != null);
		MyActivity my = tab(main, R.id.main_tab_my_wrap);
		click(my, R.id.setting_wrap);
		// The started-for-result intent is kept so the setting screen's result can be handed back
		// to MyActivity with receiveResult below.
		Intent settingIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
		SettingActivity setting = next(my, SettingActivity.class);
		click(setting, R.id.btn_logout);
		assertTrue(setting.isFinishing());
		shadowOf(my).receiveResult(settingIntent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		WelcomeActivity welcome = next(my, WelcomeActivity.class);
		// After logout no user is stored, chat is logged out and no push account stays registered.
		assertNull(DSApplication.getInstance().getUserInfo());
		assertFalse(EMChat.getInstance().isLoggedIn());
		assertNull(XGPushManager.getRegisteredAccount(welcome));
		// the welcome screen stays, and the next launch stays on it too
		assertTrue(welcome.findViewById(R.id.enter_login).isShown());
		WelcomeActivity relaunch = start(WelcomeActivity.class);
		// A fresh welcome screen starts nothing and stays open, so no login survives logout.
		assertNull(shadowOf(relaunch).getNextStartedActivity());
		assertFalse(relaunch.isFinishing());
		// the next member's recommendations are their own, not the cached ones of the last user
		loginAs("13800000001");
		RecommendActivity again = start(RecommendActivity.class);
		waitFor(() -> count(again, R.id.listView) == 1);
		// The first row differs from the previous user's, so the recommendation cache was not
		// reused across users.
		assertEquals("陈默", rowText(again, R.id.listView, 0, R.id.tv_nickname));
	}

	@Test
	public void backTwiceOnMainClosesTheWelcomeScreen() {
		loginAs("13800000001");
		MainActivity main = start(MainActivity.class, new Intent());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出优缘会", toast());
		// The first back press only shows the exit toast and starts nothing.
		assertNull(shadowOf(main).peekNextStartedActivity());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second press starts WelcomeActivity with FLAG_ACTIVITY_CLEAR_TOP, clearing the
		// screens above it, and the welcome screen then finishes itself.
		assertTrue((shadowOf(main).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		WelcomeActivity welcome = next(main, WelcomeActivity.class);
		assertTrue(welcome.isFinishing());
		// The exit flag in the cache is left false after the welcome screen closes.
		assertFalse(CacheHelper.getInstance().getIsExit());
	}

	@Test
	public void inviteAndRegisterRefuseMistakes() {
		InviteCheckActivity check = start(InviteCheckActivity.class);
		// Each clickForToast expects the single message for the mistake still present; correcting
		// it exposes the next check.
		clickForToast(check, R.id.btn_next, "邀请码不能为空");
		type(check, R.id.et_code, "YY0000");
		clickForToast(check, R.id.btn_next, "邀请码无效或已被使用");

		RegisterActivity reg = start(RegisterActivity.class, new Intent().putExtra("invite_code", ""));
		type(reg, R.id.phone, "1380000");
		clickForToast(reg, R.id.btn_code_send, "手机号格式不正确");
		type(reg, R.id.phone, "13800000002");
		clickForToast(reg, R.id.btn_code_send, "该手机号已注册");
		type(reg, R.id.password, "abc123");
		clickForToast(reg, R.id.btn_register, "验证码不能为空");
		pickGirlAndCity(reg);
		type(reg, R.id.verify_code, "12345");
		// Even with every field filled, a number that is already registered is refused at register
		// time too.
		clickForToast(reg, R.id.btn_register, "该手机号已注册");
		type(reg, R.id.phone, "13900000008");
		clickForToast(reg, R.id.btn_code_send, "验证码已发送，请注意查收");
		// 12345 was typed before this number was sent its code and is rejected as wrong.
		clickForToast(reg, R.id.btn_register, "验证码错误");
		// None of these mistakes started another screen.
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void loginAndPasswordResetRefuseMistakes() {
		LoginActivity login = start(LoginActivity.class);
		clickForToast(login, R.id.btn_login, "手机号不能为空");
		type(login, R.id.et_telphone, "13800000001");
		clickForToast(login, R.id.btn_login, "密码不能为空");
		click(login, R.id.tv_pwd_edit);
		PasswordFindActivity find = next(login, PasswordFindActivity.class);
		type(find, R.id.phone, "13800000001");
		clickForToast(find, R.id.btn_code_send, "验证码已发送，请注意查收");
		type(find, R.id.password, "654321");
		type(find, R.id.verify_code, "11111");
		clickForToast(find, R.id.btn_register, "验证码错误");
		// A failed reset leaves the account usable: loginAs still yields uid 10001.
		assertEquals(10001, loginAs("13800000001").getUid());
	}

	/** From the welcome screen, through the invite code check and its dialog's 继续注册, to the register screen. */
	private static RegisterActivity registerWithCode(String code) {
		WelcomeActivity welcome = start(WelcomeActivity.class);
		click(welcome, R.id.enter_register);
		InviteCheckActivity check = next(welcome, InviteCheckActivity.class);
		type(check, R.id.et_code, code);
		click(check, R.id.btn_next);
		// Waits until the newest alert is no longer the progress dialog, so the server's answer
		// dialog is up.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work the click posted, so the start of RegisterActivity
		// is recorded before next reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return next(check, RegisterActivity.class);
	}

	/** Clicks and waits for the toast it brings, at once or after the server's answer. */
	private static void clickForToast(Activity activity, int id, String expected) {
		// Clears earlier toasts so the wait below sees only the one this click brings.
		ShadowToast.reset();
		click(activity, id);
		waitFor(() -> toast() != null);
		assertEquals(expected, toast());
	}

	private static void pickGirlAndCity(RegisterActivity reg) {
		click(reg, R.id.tv_gender);
		// The gender dialog is a plain dialog, so its girl button is found by id and clicked
		// directly.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_girl).performClick();
		click(reg, R.id.tv_city);
		// City item 3 is the one the register test expects to read 郑州 and to produce the city_107
		// push tag.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
	}

	/** The MainActivity that the last screen started. */
	private MainActivity main() {
		// Takes the started intent off the queue, checks it targets MainActivity, and starts
		// MainActivity with it so any extras carry over.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return start(MainActivity.class, intent);
	}
}

/*
 * Checks that the manifest's launcher entry is the welcome screen, and that logging in from it
 * fails with a wrong password, then reaches the main screen.
 */
package com.mc.youyuanhui;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.mc.youyuanhui.ui.LoginActivity;
import com.mc.youyuanhui.ui.MainActivity;
import com.mc.youyuanhui.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class LauncherTest extends AppTestBase {

	@Test
	public void launcherStartsTheWelcomeScreen() {
		// Limiting the launcher intent to the app's package makes it resolve to this app's
		// launcher activity.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		assertEquals(WelcomeActivity.class.getName(), info.activityInfo.name);
		// Opened by the launcher intent, the welcome screen stays open.
		assertFalse(Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get().isFinishing());
	}

	@Test
	public void welcomeLoginReachesMainAgainstTheApiStandIn() {
		WelcomeActivity welcome = start(WelcomeActivity.class);
		click(welcome, R.id.enter_login);
		LoginActivity login = next(welcome, LoginActivity.class);
		type(login, R.id.et_telphone, "13800000002");
		type(login, R.id.et_password, "wrong-password");
		click(login, R.id.btn_login);
		// The wrong password gives a toast with the server's message and no next screen.
		waitFor(() -> toast() != null);
		assertEquals("手机号或密码错误", toast());
		type(login, R.id.et_password, "123456");
		click(login, R.id.btn_login);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The stored user is the account of this phone number.
		assertEquals("陈默", DSApplication.getInstance().getUserInfo().getNickname());
	}
}

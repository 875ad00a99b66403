package com.mc.youyuanhui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.mc.youyuanhui.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LauncherTest extends AppTestBase {

	@Test
	public void launcherShowsWelcomeButtons() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		assertEquals(WelcomeActivity.class.getName(), info.activityInfo.name);
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
		assertNotNull(welcome.findViewById(R.id.enter_login));
		assertNotNull(welcome.findViewById(R.id.enter_register));
		assertNotNull(welcome.findViewById(R.id.btn_about));
	}
}

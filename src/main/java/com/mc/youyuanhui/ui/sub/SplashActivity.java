/*
 * On launch, opens MainActivity when the application holds a saved user whose gender is set. It
 * finishes itself in every case, so with no saved user, or with gender 0, it closes without
 * starting anything.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Intent;
import android.os.Bundle;

import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.ui.MainActivity;

/**
 * 启动页：登录已保存时，以保存的用户直接进入主界面
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		UserInfo loginInfo = DSApplication.getInstance().getUserInfo();
		// 与登录一致：性别未填写的用户不进入主界面
		if (loginInfo != null && loginInfo.getGender() != 0) {
			startActivity(new Intent(this, MainActivity.class));
		}
		// Placed outside the if so the splash screen never stays on the back stack.
		finish();
	}
}

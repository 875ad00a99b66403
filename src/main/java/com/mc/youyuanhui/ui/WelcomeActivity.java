/*
 * Entry screen that offers login, registration and an about page. onCreate saves the screen size
 * into Utils and reads the exit flag kept by CacheHelper: when it is set, no layout is built and
 * onResume clears the flag and finishes, closing the app. When the user is already logged in to
 * chat, SplashActivity is started while this screen still builds its own layout underneath.
 */
package com.mc.youyuanhui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mc.youyuanhui.DSHXSDKHelper;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.ui.sub.InviteCheckActivity;
import com.mc.youyuanhui.ui.sub.SplashActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CacheHelper;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
	
	TextView btnAbout;
	Button btnLogin,btnRegister;
	
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// CacheHelper must be initialised before the getInstance calls below.
		CacheHelper.init(mContext);
		initScreen();

		if (!CacheHelper.getInstance().getIsExit()) {
			if (DSHXSDKHelper.getInstance().isLogined()) {
				// This activity is not finished, so it stays in the back stack beneath the splash
				// screen.
				startActivity(new Intent(this,SplashActivity.class));
			}
			setContentView(R.layout.activity_welcome);
			initView();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag before finishing keeps the next launch from closing at once.
		if (CacheHelper.getInstance().getIsExit()) {
			CacheHelper.getInstance().setIsExit(false);
			finish();
		}
	}

	private void initScreen() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Stored in static fields of Utils so other screens can read the screen size.
		Utils.SCREENHEIGHT = displaymetrics.heightPixels;
		Utils.SCREENWIDTH = displaymetrics.widthPixels;
	}

	private void initView() {
		btnLogin = (Button) findViewById(R.id.enter_login);
		btnLogin.setOnTouchListener(Utils.TouchDark);
		btnLogin.setOnClickListener(this);
		
		btnAbout = (TextView) findViewById(R.id.btn_about);
		btnAbout.setOnTouchListener(Utils.TouchDark);
		btnAbout.setOnClickListener(this);

		btnRegister = (Button) findViewById(R.id.enter_register);
		btnRegister.setOnTouchListener(Utils.TouchDark);
		btnRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.enter_login:
			startActivity(new Intent(mContext,LoginActivity.class));
			break;
		case R.id.enter_register:
			// Registration starts at the invite check screen rather than opening RegisterActivity
			// directly.
			startActivity(new Intent(mContext,InviteCheckActivity.class));			
			break;
		case R.id.btn_about:
			Intent intent = new Intent(mContext,WebViewActivity.class);
			intent.putExtra("title","关于优缘会");
			intent.putExtra("url", "http://www.dating-app.example/index.php/Home/Index/intro_app");
			startActivity(intent);
			break;
		}
	}

}

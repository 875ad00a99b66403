/*
 * Shows the settings screen: two toggles mirror the chat SDK's vibrate and sound notice options,
 * and rows open the black list, privacy and feedback screens or run an update check. Each toggle
 * writes the change both to the chat options object and to the HXSDKHelper model. Logout only
 * returns RESULT_OK to the calling activity and closes, leaving the actual sign-out to that
 * caller.
 */
package com.mc.youyuanhui.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.applib.HXSDKHelper;
import com.mc.youyuanhui.ui.sub.BlackListActivity;
import com.mc.youyuanhui.ui.sub.FeedbackActivity;
import com.mc.youyuanhui.ui.sub.PrivacyActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CacheHelper;
import com.umeng.update.UmengUpdateAgent;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	
	Context mContext;
	Button btnLogout;
	RelativeLayout blackWrap,versionWrap,privacyWrap,feedbackWrap;
	ToggleButton shakeMode,soundMode;
	TextView appVersion;
	
	/**
	 * Fetched once in initView; both toggles change this same object and write it back with
	 * setChatOptions on each change.
	 */
	EMChatOptions chatOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}

	private void initView() {
		mContext = this;
		// CacheHelper is initialised with this context before anything in the screen uses it.
		CacheHelper.init(mContext);
		
		btnLogout = (Button) findViewById(R.id.btn_logout);
		btnLogout.setOnTouchListener(Utils.TouchDark);
		btnLogout.setOnClickListener(this);
		
		blackWrap = (RelativeLayout) findViewById(R.id.black_list_wrap);
		blackWrap.setOnTouchListener(Utils.TouchDark);
		blackWrap.setOnClickListener(this);
		
		shakeMode = (ToggleButton) findViewById(R.id.shake_mode);
		soundMode = (ToggleButton) findViewById(R.id.sound_mode);
		
		chatOptions = EMChatManager.getInstance().getChatOptions();
		// The checked states are set before the listeners are attached, so this initial sync does
		// not write the options back.
		shakeMode.setChecked(chatOptions.getNoticedByVibrate());
		soundMode.setChecked(chatOptions.getNoticedBySound());

		shakeMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                chatOptions.setNoticedByVibrate(isChecked);
                EMChatManager.getInstance().setChatOptions(chatOptions);
                // Also saved in the HXSDKHelper model, so the setting is kept apart from the live
                // chat options.
                HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(isChecked);
            }
        });
		soundMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                chatOptions.setNoticeBySound(isChecked);
                EMChatManager.getInstance().setChatOptions(chatOptions);
                HXSDKHelper.getInstance().getModel().setSettingMsgSound(isChecked);
            }
        });
		
		appVersion = (TextView) findViewById(R.id.app_version);
		appVersion.setText(getAppVersionName(mContext));
		
		versionWrap = (RelativeLayout) findViewById(R.id.version_wrap);
		versionWrap.setOnTouchListener(Utils.TouchDark);
		versionWrap.setOnClickListener(this);
		
		feedbackWrap = (RelativeLayout) findViewById(R.id.feedback_wrap);
		feedbackWrap.setOnTouchListener(Utils.TouchDark);
		feedbackWrap.setOnClickListener(this);
		
		privacyWrap = (RelativeLayout) findViewById(R.id.privacy_wrap);
		privacyWrap.setOnTouchListener(Utils.TouchDark);
		privacyWrap.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.black_list_wrap:
			startActivity(new Intent(mContext,BlackListActivity.class));
			break;
		case R.id.privacy_wrap:
			startActivity(new Intent(mContext,PrivacyActivity.class));
			break;
		case R.id.version_wrap:
			// Allows the update check over mobile data as well; forceUpdate then checks
			// immediately on each tap.
			UmengUpdateAgent.setUpdateOnlyWifi(false); 
			UmengUpdateAgent.forceUpdate(mContext);
			break;
		case R.id.feedback_wrap:
			startActivity(new Intent(mContext,FeedbackActivity.class));
			break;
		case R.id.btn_logout:
            // Logout carries no data; the caller reacts to RESULT_OK.
            setResult(RESULT_OK, new Intent());
			finish();
			break;
		}
	}
	
	/**
	 * Returns the installed package's versionName, or "" when it is null, empty, or the lookup
	 * throws, since versionName starts as "".
	 */
	public static String getAppVersionName(Context context) { 
	    String versionName = ""; 
	    try { 
	        PackageManager pm = context.getPackageManager(); 
	        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0); 
	        versionName = pi.versionName; 
	        if (versionName == null || versionName.length() <= 0) { 
	            return ""; 
	        } 
	    } catch (Exception e) { 
	            Log.e("VersionInfo", "Exception", e); 
	    } 
	    return versionName; 
	  }
	
	
	
}

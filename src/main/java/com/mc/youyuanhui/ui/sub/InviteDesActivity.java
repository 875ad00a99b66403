/*
 * Explains registering without an invite code. Its one button opens RegisterActivity with an empty
 * "invite_code" extra and finishes this screen.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mc.youyuanhui.R;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.ui.RegisterActivity;
import com.mc.youyuanhui.utils.Utils;

/**
 * 无邀请码注册说明界面
 *
 */
public class InviteDesActivity extends BaseActivity{

	TextView btnSend;
	Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_des);
		
		initView();
	}
	
	private void initView(){
		mContext = InviteDesActivity.this;
		btnSend = (TextView) findViewById(R.id.btn_next);
		btnSend.setOnTouchListener(Utils.TouchDark);
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// InviteCheckActivity sends the verified code under this same key. Here the extra
				// is an empty string.
				startActivity(new Intent(mContext,RegisterActivity.class).putExtra("invite_code", ""));
				finish();
			}
		});
	}
	
}

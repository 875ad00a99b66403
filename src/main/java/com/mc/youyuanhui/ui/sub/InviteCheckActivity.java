/*
 * Takes an invite code and checks it with the server. On success, it shows the server's
 * description with a button that opens registration carrying that code. A separate underlined link
 * goes instead to the screen that explains registering without a code, and each exit finishes this
 * activity.
 */
package com.mc.youyuanhui.ui.sub;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.ui.RegisterActivity;
import com.mc.youyuanhui.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入邀请码验证界面
 *
 */
public class InviteCheckActivity extends BaseActivity{

	TextView btnNext,tvDes;
	EditText etCode;
	Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_check);
		
		initView();
	}
	
	private void initView(){
		mContext = InviteCheckActivity.this;
		tvDes = (TextView) findViewById(R.id.tv_des);
		// Underlines the text so it reads as a link.
		tvDes.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvDes.setOnTouchListener(Utils.TouchDark);
		tvDes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,InviteDesActivity.class));
				// Finishing here means going back from the explanation screen does not return to
				// code entry.
				finish();
			}
		});
		btnNext = (TextView) findViewById(R.id.btn_next);
		btnNext.setOnTouchListener(Utils.TouchDark);
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doCheck();
			}
		});
		etCode = (EditText) findViewById(R.id.et_code);
	}
	
	private void doCheck(){
		final String txCode = etCode.getText().toString();
		// Only a fully empty field is rejected locally. Whitespace or any other text is sent to
		// the server to judge.
		if(txCode.equals(""))
			Utils.showToast(mContext, R.string.invite_code_not_empty);
		else{
			RequestParams params = new RequestParams();
			params.put("code", txCode);
			// The fourth argument is the progress message shown while the check runs.
			HttpRequest.objAction(mContext, params, "https://api.example/API/index.php?r=user/codeCheck", "邀请码验证中...", 
			new AbstractHttpRequestCallBack<JSONObject>(mContext) {
				@Override
				public void onSuccess(JSONObject obj) {
					try {
						AlertDialog.Builder adb = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
						adb.setMessage(obj.getString("description"));
						adb.setNegativeButton("继续注册", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// txCode is final so this callback can forward the exact checked
								// code to RegisterActivity under "invite_code".
								startActivity(new Intent(mContext,RegisterActivity.class).putExtra("invite_code", txCode));
								finish();
							}
						});
						try{
							AlertDialog ad = adb.create();
							// Outside touches do not close the dialog, which keeps the
							// continue-registration button in front of the user.
							ad.setCanceledOnTouchOutside(false);
							ad.show();
						}catch(Exception e){}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}

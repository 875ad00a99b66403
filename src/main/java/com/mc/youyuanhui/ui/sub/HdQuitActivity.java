/*
 * Screen for leaving the activity given by the "hid" extra. On start it asks the quit-check
 * endpoint and, on return_code 1000, reveals conWrap with the enrollment deadline, the matching
 * rule and an amount of money. Otherwise it toasts the server's message. The quit button posts to
 * the quit endpoint, and on success the new money balance is written to the logged-in UserInfo,
 * the cached join time is reset to 0, RESULT_OK is set and the screen closes. The description row
 * opens the quit rules page for this hid in WebViewActivity.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.ui.WebViewActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CacheHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class HdQuitActivity extends BaseActivity {
	Context mContext;

	LinearLayout conWrap;
	TextView tvTimeEnroll, tvRule, tvMoney;

	Button btnQuit;
	RelativeLayout enrollDesWrap;

	UserInfo loginInfo;
	int hid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hd_quit);
		// initView comes first because initData reads hid and its callback fills the text views
		// created there.
		initView();
		initData();
	}

	private void initData() {
		RequestParams params = new RequestParams();
		params.put("hid", String.valueOf(hid));
		HttpRequest.objAction(mContext, params, "https://www.app.example/API/index.php?r=hdEnroll/quitCheck", null,
				new AbstractHttpRequestCallBack<JSONObject>(mContext) {

					@Override
					public void onSuccess(JSONObject obj) {
						try {
							if (obj.getInt("return_code") == 1000) {
								conWrap.setVisibility(View.VISIBLE);
								// hd_time_enroll is read as an int and formatted by
								// Utils.transTimeNormal for display.
								tvTimeEnroll.setText("活动报名截止时间：" + Utils.transTimeNormal(obj.getInt("hd_time_enroll")));
								tvRule.setText("符合规则：" + obj.getString("reason"));
								// money is read as a long and shown followed by the currency
								// character.
								tvMoney.setText(obj.getLong("money") + "元");
							} else {
								Utils.showToast(mContext, obj.getString("return_info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initView() {
		mContext = this;
		// CacheHelper is set up here, before doQuit's callback calls getInstance().
		CacheHelper.init(mContext);
		hid = getIntent().getIntExtra("hid", 0);
		loginInfo = DSApplication.getInstance().getUserInfo();
		conWrap = (LinearLayout) findViewById(R.id.con_wrap);
		tvTimeEnroll = (TextView) findViewById(R.id.tv_time_enroll);
		tvRule = (TextView) findViewById(R.id.tv_rule);
		tvMoney = (TextView) findViewById(R.id.tv_money);
		btnQuit = (Button) findViewById(R.id.btn_quit);
		btnQuit.setOnTouchListener(Utils.TouchDark);
		btnQuit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doQuit();
			}
		});

		enrollDesWrap = (RelativeLayout) findViewById(R.id.enroll_des_wrap);
		enrollDesWrap.setOnTouchListener(Utils.TouchDark);
		enrollDesWrap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, WebViewActivity.class).putExtra("title", "退出活动及活动验证说明")
						.putExtra("url", "http://www.app.example/index.php/Home/Index/hd_quit_rule/hid/" + hid));
			}
		});
	}

	/**
	 * 真正的退出活动
	 */
	private void doQuit() {
		RequestParams params = new RequestParams();
		params.put("hid", String.valueOf(hid));
		HttpRequest.objAction(mContext, params, "https://www.app.example/API/index.php?r=hdEnroll/quit", null,
				new AbstractHttpRequestCallBack<JSONObject>(mContext) {

					@Override
					public void onSuccess(JSONObject obj) {
						try {
							if (obj.getInt("return_code") == 1000) {
								// The answer's money replaces the balance on the UserInfo held
								// here, which is then handed back to DSApplication.
								loginInfo.setMoney(obj.getInt("money"));
								DSApplication.getInstance().setUserInfo(loginInfo);
								// The cached join time is cleared to 0 only once the quit
								// succeeds.
								CacheHelper.getInstance().setJoinTime(0);
								Intent mIntent = new Intent();
								// RESULT_OK tells the calling screen the quit went through. On any
								// other return code the screen stays open and shows return_info
								// instead.
								setResult(RESULT_OK, mIntent);
								Utils.showToast(mContext, R.string.huodong_quit_success);
								finish();
							} else {
								Utils.showToast(mContext, obj.getString("return_info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}

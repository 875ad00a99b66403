/*
 * Pays for an activity from the user's balance, then leads through sharing to the success page.
 * The intent supplies hid and a serialized Huodong, and the price shown depends on the logged-in
 * user's gender. On the apply response the new balance is saved to the application's user info,
 * the cached join list is invalidated and the share page opens for a result. Only RESULT_OK from
 * it opens the success page, reports RESULT_OK to this page's caller and finishes.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.Huodong;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CacheHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动报名：从余额中支付活动费用
 */
public class HdEnrollApplyActivity extends BaseActivity {

	private static final int REQUEST_SHARE = 1;

	Context mContext;

	TextView tvTitle, tvPrice, tvMoney;
	Button btnApply;

	UserInfo loginInfo;
	Huodong huodong;
	int hid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hd_enroll_apply);
		initView();
	}

	private void initView() {
		mContext = this;
		// Initialized here so that CacheHelper.getInstance() in doApply has an instance to return.
		CacheHelper.init(mContext);
		hid = getIntent().getIntExtra("hid", 0);
		huodong = (Huodong) getIntent().getSerializableExtra("huodong");
		loginInfo = DSApplication.getInstance().getUserInfo();

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvMoney = (TextView) findViewById(R.id.tv_money);
		tvTitle.setText(huodong.getTitle());
		// Gender 1 is charged price_boy; any other value is charged price_girl.
		tvPrice.setText("￥" + (loginInfo.getGender() == 1 ? huodong.getPrice_boy() : huodong.getPrice_girl()));
		tvMoney.setText("￥" + loginInfo.getMoney());

		btnApply = (Button) findViewById(R.id.btn_apply);
		btnApply.setOnTouchListener(Utils.TouchDark);
		btnApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doApply();
			}
		});
	}

	private void doApply() {
		RequestParams params = new RequestParams();
		params.put("hid", String.valueOf(hid));
		HttpRequest.objAction(mContext, params, "https://www.app.example/API/index.php?r=hdEnroll/apply", null,
				new AbstractHttpRequestCallBack<JSONObject>(mContext) {

					@Override
					public void onSuccess(JSONObject obj) {
						try {
							// The balance is taken from the response rather than computed locally.
							loginInfo.setMoney(obj.getInt("money"));
							DSApplication.getInstance().setUserInfo(loginInfo);
							// 报名后让缓存的报名列表失效
							CacheHelper.getInstance().setJoinTime(0);
							startActivityForResult(new Intent(mContext, HdEnrollShareActivity.class).putExtra("hid", hid),
									REQUEST_SHARE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as backing out of the share page, leaves this page open.
		if (requestCode == REQUEST_SHARE && resultCode == RESULT_OK) {
			startActivity(new Intent(mContext, EnrollSuccessActivity.class));
			setResult(RESULT_OK);
			finish();
		}
	}
}

/*
 * Shows whether the member fee is paid, judged from the cached UserVerify, and lets the user pay
 * it. The pay button opens a confirm dialog, and PayFeeTask then runs the payment SDK's pay call
 * off the main thread. On a successful result it posts to the server's feePay action, replaces the
 * cached verification with the returned one and refreshes the status. The verify field is shared
 * by initView, updateUi and the task's callback, and updateUi reads it, so verify must be set
 * before updateUi runs.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.UserVerify;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.ui.PageActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CacheHelper;
import com.mc.youyuanhui.widget.CustomDialog;
import com.mc.youyuanhui.widget.DialogListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员费：显示缴纳状态，通过支付宝缴纳
 */
public class MemberFeeActivity extends BaseActivity implements View.OnClickListener {
	Context mContext;

	TextView tvFeeStatus;
	Button btnPay;
	RelativeLayout feeDesWrap;

	/**
	 * Not null after initView: a new empty UserVerify is used when the cache holds none, so
	 * updateUi always has an object to read.
	 */
	UserVerify verify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_fee);
		initView();
	}

	private void initView() {
		mContext = this;
		// CacheHelper is initialised with this context before its instance is read on the next
		// line.
		CacheHelper.init(mContext);
		verify = CacheHelper.getInstance().getUserVerify();
		if (verify == null)
			verify = new UserVerify();

		tvFeeStatus = (TextView) findViewById(R.id.tv_fee_status);
		btnPay = (Button) findViewById(R.id.btn_pay);
		btnPay.setOnTouchListener(Utils.TouchDark);
		btnPay.setOnClickListener(this);
		feeDesWrap = (RelativeLayout) findViewById(R.id.fee_des_wrap);
		feeDesWrap.setOnTouchListener(Utils.TouchDark);
		feeDesWrap.setOnClickListener(this);
		updateUi();
	}

	private void updateUi() {
		// Any positive member_fee counts as paid and hides the pay button; zero or a negative
		// value shows the unpaid text and the button.
		if (verify.getMember_fee() > 0) {
			tvFeeStatus.setText("已支付");
			tvFeeStatus.setTextColor(getResources().getColor(R.color.main));
			btnPay.setVisibility(View.GONE);
		} else {
			tvFeeStatus.setText("未支付");
			tvFeeStatus.setTextColor(getResources().getColor(R.color.price));
			btnPay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			CustomDialog.createPayDialog(mContext, new DialogListener() {

				@Override
				public void showDialog(Object o) {
					new PayFeeTask().execute();
				}
			}).show();
			break;
		case R.id.fee_des_wrap:
			// 会员费说明
			startActivity(new Intent(mContext, PageActivity.class).putExtra("type", 1));
			break;

		default:
			break;
		}
	}

	public class PayFeeTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			int uid = DSApplication.getInstance().getUserInfo().getUid();
			// The trade number joins "fee_", the uid and the current time in whole seconds, so uid
			// 10001 at second 1234 gives fee_10001_1234.
			String orderInfo = "out_trade_no=\"fee_" + uid + "_" + System.currentTimeMillis() / 1000
					+ "\"&subject=\"优缘会会员费\"";
			// pay blocks until the payment flow returns, which is why it runs in doInBackground;
			// its result string reaches onPostExecute on the main thread.
			return new PayTask(MemberFeeActivity.this).pay(orderInfo);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Success is recognised only by the substring resultStatus={9000}; a null result or
			// any other status shows the not-completed toast and sends nothing to the server.
			if (result != null && result.contains("resultStatus={9000}")) {
				RequestParams params = new RequestParams();
				HttpRequest.objAction(mContext, params, "https://api.example/API/index.php?r=userVerify/feePay", null,
						new AbstractHttpRequestCallBack<JSONObject>(mContext) {
							public void onSuccess(JSONObject obj) {
								try {
									// The server's verify_info replaces both the field and the
									// cache, so the shown status follows the server's member_fee
									// rather than the local payment result.
									verify = (UserVerify) Utils.readJson2Entity(obj.getString("verify_info"), new UserVerify());
									CacheHelper.getInstance().setUserVerify(verify);
									updateUi();
									Utils.showToast(mContext, "支付成功");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			} else {
				Utils.showToast(mContext, "支付未完成");
			}
		}
	}
}

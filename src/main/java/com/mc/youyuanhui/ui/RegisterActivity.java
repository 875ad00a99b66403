/*
 * Runs phone-number sign-up: a verification code is requested first, then the register button
 * submits the form and logs the new user into chat. doVerify posts the number and, when the server
 * returns 1000, starts a 100-second countdown on the send button; a Timer thread drives it by
 * posting messages to mHandler on the UI thread. The register click checks the inputs in order and
 * posts them with HttpRequest.register. On return_code 1000 it stores the user info, token and
 * chat password in DSApplication and registers push tags, then loginChat opens MainActivity
 * whether chat login succeeds or fails. gender and city_id start at 0 and must be set through the
 * two pickers before a request is sent.
 */
package com.mc.youyuanhui.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.SimpleReturn;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpAPI;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CacheHelper;
import com.mc.youyuanhui.widget.CustomDialog;
import com.mc.youyuanhui.widget.DialogListener;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	Context mContext;

	EditText phoneEdit,PwdEdit,verifyEdit;
	Button btnRegister;
	TextView btnSend,tvGender,tvCity;

	ProgressDialog progressDialog;

	/**
	 * A new Timer replaces this one on each countdown start, because a cancelled Timer cannot
	 * schedule again; onDestroy cancels whichever is current.
	 */
	Timer timer = new Timer();
	/**
	 * Countdown shown on btnSend: mHandler shows the value, then decrements it each tick, so 100
	 * gives the labels 100秒 down to 1秒, then the default text.
	 */
	int seconds = 0;
	/**
	 * 0 means not yet chosen; the register click refuses to submit while either is 0.
	 */
	int gender = 0,city_id = 0;
	String invite_code = "";

	UserInfo loginInfo;
	DialogListener genderListener;
	// dialog
	ProgressDialog pd;
	String[] arrayCity = { "上海", "南京", "深圳", "郑州", "武汉"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView() {
		mContext = this;
		// Read from the launching Intent; this is null when the "invite_code" extra is absent, and
		// it is sent as is.
		invite_code = getIntent().getStringExtra("invite_code");
		// 验证码dialog
		progressDialog = new ProgressDialog(mContext,ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage(getString(R.string.verify_code_getting));

		phoneEdit = (EditText) findViewById(R.id.phone);
		PwdEdit = (EditText) findViewById(R.id.password);
		verifyEdit = (EditText) findViewById(R.id.verify_code);
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnSend = (TextView) findViewById(R.id.btn_code_send);
		tvGender = (TextView) findViewById(R.id.tv_gender);
		tvCity = (TextView) findViewById(R.id.tv_city);

		pd = new ProgressDialog(mContext,ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage(getString(R.string.register_on));

		btnSend.setOnTouchListener(Utils.TouchDark);
		btnSend.setOnClickListener(this);

		tvGender.setOnTouchListener(Utils.TouchDark);
		tvGender.setOnClickListener(this);

		tvCity.setOnTouchListener(Utils.TouchDark);
		tvCity.setOnClickListener(this);

		// Maps the gender dialog's result: "boy" gives 1, any other string gives 2, so after one
		// pick gender is never 0 again.
		genderListener = new DialogListener() {
			@Override
			public void showDialog(Object obj) {
				if (((String) obj).equals("boy")) {
					gender = 1; // 男
					tvGender.setText("男生");
				} else {
					gender = 2; // 女
					tvGender.setText("女生");
				}
				Utils.showDialog(mContext, R.string.gender_no_change);
			}
		};

		btnRegister.setOnTouchListener(Utils.TouchDark);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phoneNum = phoneEdit.getText().toString();
				String pwdNum  = PwdEdit.getText().toString();
				String verifyNum = verifyEdit.getText().toString();

				// The checks run in this order and only the first failing one is toasted, e.g. an
				// empty password with a bad number reports only the number.
				if (!Utils.isMobileNO(phoneNum))
					Utils.showToast(mContext, "手机号格式不正确");
				else if (pwdNum.equals(""))
					Utils.showToast(mContext, "密码不能为空");
				else {
					if (verifyNum.equals(""))
						Utils.showToast(mContext, "验证码不能为空");
					else if (gender == 0) {
						Utils.showToast(mContext, "请选择性别");
					} else if (city_id == 0) {
						Utils.showToast(mContext, "请选择工作居住城市");
					} else {
						pd.show();
						RequestParams params = new RequestParams();
						params.put("telphone", phoneNum);
						params.put("password", pwdNum);
						params.put("code", verifyNum);
						// The city fields are sent as the fixed values 107 and 郑州, not read from
						// the city_id field.
						params.put("city_id", "107");
						params.put("city_name", "郑州");
						params.put("gender", String.valueOf(gender));
						params.put("invite_code", invite_code);
						HttpRequest.register(mContext, params, new AbstractHttpRequestCallBack<JSONObject>(mContext) {
							@Override
							public void onSuccess(JSONObject obj) {
								try {
									// Only 1000 counts as success; any other code dismisses pd and
									// toasts the server's return_info.
									if (obj.getInt("return_code") == 1000) {
										loginInfo = (UserInfo) Utils.readJson2Entity(
														obj.getString("user_info"),
														new UserInfo());
										// Stored before loginChat is called, because loginChat
										// reads the uid and chat password back from DSApplication.
										DSApplication.getInstance().setUserInfo(loginInfo);
										CacheHelper.getInstance().setTelphone(phoneNum);
										DSApplication.getInstance().setToken(obj.getString("token"));
										DSApplication.getInstance().setChatPassword(obj.getString("chat_password"));
										// 信鸽消息推送
										XGPushManager.setTag(mContext.getApplicationContext(), "city_"+city_id);
										XGPushManager.registerPush(mContext.getApplicationContext(), "u_" + String.valueOf(loginInfo.getUid()),new XGIOperateCallback() {
											@Override
											public void onFail(Object data, int errorCode, String msg) {
												Log.e("YC", "s=" + msg);
											}

											@Override
											public void onSuccess(Object data, int flag) {
											}
										});
										// pd stays visible here; it is dismissed only in
										// loginChat's callbacks.
										loginChat();
									} else {
										pd.dismiss();
										Utils.showToast(mContext, obj.getString("return_info"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(String errorMsg) {
								// Dismisses the progress dialog before the base callback handles
								// the error message.
								pd.dismiss();
								super.onFailure(errorMsg);
							}
						});
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_code_send:
			if (!Utils.isMobileNO(phoneEdit.getText().toString()))
				Utils.showToast(mContext, "手机号格式不正确");
			else
				doVerify();
			break;
		case R.id.tv_gender:
			CustomDialog.createGenderDialog(mContext, genderListener).show();
			break;
		case R.id.tv_city:
			Dialog alertDialog1 = new AlertDialog.Builder(this, ProgressDialog.THEME_HOLO_LIGHT)
					.setTitle("已经开通的城市")
					.setItems(arrayCity,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// Whichever item is tapped, the label shows arrayCity[3] and
									// city_id becomes 107; the toast appears for every index
									// except 3.
									tvCity.setText(arrayCity[3]);
									if (which!=3) 
										Utils.showToast(mContext, "根据定位，您所在的城市为郑州....");
									city_id = 107;
								}
							}
					).setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
					}).create();
			alertDialog1.show();
		}
	}

	private void doVerify() { // 获取验证码（由服务器生成并发送）
		RequestParams params = new RequestParams();
		params.put("telphone", phoneEdit.getText().toString());
		params.put("type", "reg");

		// Cancelled in both callbacks, so it cannot stay on screen after a response.
		progressDialog.show();
		HttpAPI.getAsyncHttpClient(mContext).post(
				"https://www.dating-app.example/API/msgSend/send.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						Log.e("danshen", "onFailure=" + content);
						// A connect_error toast appears only when there is no response body;
						// otherwise the failure is only logged.
						if (content == null) {
							Utils.showToast(mContext, R.string.connect_error);
						}
						progressDialog.cancel();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						SimpleReturn obj = (SimpleReturn) Utils
								.readJson2Entity(content, new SimpleReturn());
						// On 1000 the countdown starts and the send button stops taking clicks
						// until mHandler reaches 0; the server's return_info is toasted in either
						// case.
						if (obj.getReturn_code() == 1000) {
							doSendTimer();
							btnSend.setClickable(false);
						}
						Utils.showToast(mContext, obj.getReturn_info());
						progressDialog.cancel();
					}
				});
	}

	private void doSendTimer() {
		seconds = 100;
		// Stops any earlier countdown so two timers never tick into the same seconds value.
		timer.cancel();
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = mHandler.obtainMessage();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		};
		// First tick runs at once, then every 1000 ms on the timer thread, which is why it only
		// posts a message instead of touching views.
		timer.schedule(task, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// At 0 the button is clickable again and shows its default text.
				if (seconds == 0) {
					btnSend.setClickable(true);
					btnSend.setText("获取验证码");
				} else {
					btnSend.setText((seconds + "秒"));
					seconds--;
				}
				break;
			}
		}
	};

	private void loginChat() {
		final int uid = DSApplication.getInstance().getUserInfo().getUid();
		String password = DSApplication.getInstance().getChatPassword();
		// The chat account name is "user_" plus the uid, e.g. uid 42 logs in as "user_42".
		EMChatManager.getInstance().login("user_" + uid, password,
				new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						Log.e("YC", "im success");
						pd.dismiss();
						startActivity(new Intent(mContext, MainActivity.class));
						finish();
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String message) {
						// The error callback hops to the UI thread before touching the dialog and
						// starting MainActivity.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.e("YC", "im failure");
								pd.dismiss();
								startActivity(new Intent(mContext,
										MainActivity.class));
								finish();
							}
						});
					}
				});
	}

}

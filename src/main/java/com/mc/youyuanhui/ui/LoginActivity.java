/*
 * Handles sign-in: it checks that phone and password are filled, sends them to the server and, on
 * return code 1000, stores the user, token and chat password. It then registers for push under a
 * uid-based alias and logs into the chat server. The progress dialog stays open across both
 * network steps. It closes on a rejected login, a failed request, or when the chat login returns.
 * Whether the chat login succeeds or fails, the screen closes, and it opens the main screen first
 * only when the user's gender is nonzero.
 */
package com.mc.youyuanhui.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.sub.PasswordFindActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CacheHelper;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
	EditText etTelphone;

	EditText etPassword;

	Button btnLogin;

	Context mContext;

	ProgressDialog pd;

	TextView tvPwdEdit;

	/**
	 * Set only from a successful login response; loginChat reads it, so it must run after that
	 * assignment.
	 */
	UserInfo loginInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		mContext = this;
		CacheHelper.init(mContext);
		etTelphone = (EditText) findViewById(R.id.et_telphone);
		etPassword = (EditText) findViewById(R.id.et_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnTouchListener(Utils.TouchDark);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goLogin();
			}
		});
		tvPwdEdit = (TextView) findViewById(R.id.tv_pwd_edit);
		tvPwdEdit.setOnTouchListener(Utils.TouchDark);
		tvPwdEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext,
						PasswordFindActivity.class));
			}
		});
		pd = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage(getString(R.string.login_on));
	}

	private void goLogin() {
		// Phone is checked before password and only one toast is shown; nothing is sent unless
		// both are non-empty, and text is not trimmed, so a single space passes.
		if (etTelphone.getText().toString().equals("")) {
			Utils.showToast(mContext, R.string.telphone_not_empty);
		} else if (etPassword.getText().toString().equals("")) {
			Utils.showToast(mContext, R.string.password_not_empty);
		} else {
			// Hides the soft keyboard using the focused view's window token before the dialog
			// appears.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			pd.show();
			HttpRequest.wpLogin(mContext, etTelphone.getText().toString(),
					etPassword.getText().toString(),
					new AbstractHttpRequestCallBack<JSONObject>(mContext) {
						public void onSuccess(JSONObject obj) {
							try {
								// 1000 is the success code; any other code closes the dialog and
								// shows the server's return_info text.
								if (obj.getInt("return_code") == 1000) {
									loginInfo = (UserInfo) Utils
											.readJson2Entity(
													obj.getString("user_info"),
													new UserInfo());
									DSApplication.getInstance().setUserInfo(
											loginInfo);
									CacheHelper.getInstance().setTelphone(
											etTelphone.getText().toString());
									DSApplication.getInstance().setToken(
											obj.getString("token"));
									// Saved before loginChat, which reads the chat password back
									// from the application.
									DSApplication.getInstance().setChatPassword(
											obj.getString("chat_password"));
									XGPushConfig.enableDebug(mContext, true);
									// Push alias is "u_" plus uid, so uid 42 registers as "u_42";
									// both outcomes are only logged and the flow does not wait for
									// them.
									XGPushManager.registerPush(
											mContext.getApplicationContext(),
											"u_"+String.valueOf(loginInfo.getUid()),
											new XGIOperateCallback() {
												@Override
												public void onFail(
														Object data,
														int errCode, String s) {
													Log.e("YC", "s=" + s);
												}

												@Override
												public void onSuccess(
														Object data, int flag) {
													Log.e("YC", "arg1=" + flag);
												}

											});
									// The dialog is left showing here; the chat login callbacks
									// dismiss it.
									loginChat();
								} else {
									pd.dismiss();
									Utils.showToast(mContext,
											obj.getString("return_info"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						};

						@Override
						public void onFailure(String errorMsg) {
							// Closes the dialog, then hands the error to the base callback's
							// failure handling.
							pd.dismiss();
							super.onFailure(errorMsg);
						}
					});
		}
	}

	/**
	 * 返回事件
	 * 
	 * @param v
	 */
	@Override
	public void back(View v) {
		finish();
	}

	/**
	 * 登录环信
	 */
	private void loginChat() {
		// Chat account is "user_" plus uid, so uid 42 logs in as "user_42", with a different
		// prefix from the push alias.
		int uid = loginInfo.getUid();
		String password = DSApplication.getInstance().getChatPassword();
		EMChatManager.getInstance().login("user_" + uid, password,
				new EMCallBack() {//回调
					@Override
					public void onSuccess() {
						Log.e("YC", "im success");
						pd.dismiss();
						// A user whose gender is 0 is not sent to the main screen; the login
						// screen just closes.
						if (loginInfo.getGender() != 0) {
							startActivity(new Intent(mContext,
									MainActivity.class));
						}
						finish();
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(final int code, final String message) {
						// The error callback posts its UI work to the main thread before touching
						// the dialog or starting activities.
						runOnUiThread(new Runnable() {
							public void run() {
								Log.e("YC", "im failure");
								pd.dismiss();
								// Same outcome as success: a failed chat login still leaves the
								// user signed in to the app.
								if (loginInfo.getGender() != 0) {
									startActivity(new Intent(mContext,
											MainActivity.class));
								}
								finish();
							}
						});
					}
				});
	}

}

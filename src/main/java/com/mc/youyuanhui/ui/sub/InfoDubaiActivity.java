/*
 * Edits the user's free-text self-description, with a live character count, and saves it through
 * the profile update request. The text is read from the application's UserInfo, so initData must
 * run before initView uses it. Back compares the editor with the stored text and asks for
 * confirmation only when they differ. Saving needs at least 50 characters; on success it stores
 * the returned profile and closes.
 */
package com.mc.youyuanhui.ui.sub;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.utils.Utils;

/**
 * 编辑资料的嘟白
 * 
 * 
 */
public class InfoDubaiActivity extends BaseActivity {

	EditText etDubai;
	Context mContext;
	TextView tvDubaiNum, btnSave, btnDubaiMore, numHint, textNum;
	UserInfo loginInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_info_dubai);
		// loginInfo must be set before initView reads its text.
		initData();
		initView();
	}

	private void initData() {
		loginInfo = DSApplication.getInstance().getUserInfo();
	}

	private void initView() {
		mContext = this;
		etDubai = (EditText) findViewById(R.id.et_dubai);
		tvDubaiNum = (TextView) findViewById(R.id.tv_dubai_num);

		// A null stored text leaves the editor empty and the count label as laid out.
		if (loginInfo.getDubai() != null) {
			etDubai.setText(loginInfo.getDubai());
			etDubai.setSelection(loginInfo.getDubai().length());
			tvDubaiNum.setText(loginInfo.getDubai().length() + "字");
		}

		etDubai.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Recounts the whole text after each edit; for example 60 chars shows 60字.
				tvDubaiNum.setText(s.toString().length() + "字");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		btnSave = (TextView) findViewById(R.id.btn_save);
		btnSave.setOnTouchListener(Utils.TouchDark);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateData();
			}
		});
		btnDubaiMore = (TextView) findViewById(R.id.btn_dubai_more);
		btnDubaiMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btnDubaiMore.setOnTouchListener(Utils.TouchDark);
		btnDubaiMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, DubaiListActivity.class));
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to goBack, which decides whether to finish. The superclass handler is not
		// called for any key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return false;
	}

	@SuppressLint("NewApi")
	private void goBack() {
		// A null stored text counts as empty, so an untouched empty editor exits without a prompt.
		String dubai = loginInfo.getDubai() == null ? "" : loginInfo.getDubai();
		if (dubai.equals(etDubai.getText().toString())) {
			finish();
		} else {
			AlertDialog.Builder realExit = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
					.setMessage(
							getResources().getString(R.string.exit_without_save))
					.setPositiveButton(getString(R.string.exit_directly),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
			realExit.show();
		}
	}

	public void updateData() {
		String dubaiStr = etDubai.getText().toString();
		if (dubaiStr.equals("")) {
			Utils.showToast(mContext, R.string.not_empty);
		} else if (dubaiStr.length() < 50) {
			Utils.showToast(mContext, "这段话对于展示一个真实更好的你是非常重要哦~ 要至少50字的");
		} else {
			RequestParams params = new RequestParams();
			params.put("dubai", dubaiStr);
			HttpRequest.userInfoUpdate(mContext, params,
					new AbstractHttpRequestCallBack<UserInfo>(mContext) {
						@Override
						public void onSuccess(UserInfo userInfo) {
							// Only the application-wide profile is replaced; this screen's
							// loginInfo is left as it was, and the screen closes right away.
							DSApplication.getInstance().setUserInfo(userInfo);
							finish();
						}
					});
		}
	}
}

/*
 * Sends the user's promise agreement as is_promise=1 to the verify update endpoint. On success it
 * caches the returned verify info and closes the screen. The apply button is hidden when the
 * cached record already has is_promise equal to 1.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.domain.UserVerify;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CacheHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPromiseActivity extends BaseActivity implements  View.OnClickListener {
	Context mContext;
	UserInfo loginInfo;
	UserVerify verify;
	TextView btnApply;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_promise);
		initView();
	}
	private void initView() {
		mContext = this;
		loginInfo = DSApplication.getInstance().getUserInfo();
		btnApply = (TextView) findViewById(R.id.btn_apply);
		btnApply.setOnTouchListener(Utils.TouchDark);
		btnApply.setOnClickListener(this);
		
		// A null cache falls back to an empty UserVerify, and the button stays visible unless
		// is_promise is 1.
		verify = CacheHelper.getInstance().getUserVerify();
		if(verify == null){
			verify = new UserVerify();
		}
		if(verify.getIs_promise() == 1){
			btnApply.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_apply:
			doApply();
			break;
		}
	}
	private void doApply(){
		RequestParams params = new RequestParams();
		// Only is_promise is sent; no other verify fields are part of this request.
		params.put("is_promise", "1");
		HttpRequest.objAction(mContext, params, "https://www.app.example/API/index.php?r=userVerify/update", null, new AbstractHttpRequestCallBack<JSONObject>(mContext){
			@Override
			public void onSuccess(JSONObject obj) {
				try {
					// Caching the result lets the other verify screens read the new promise state.
					verify = (UserVerify)Utils.readJson2Entity(obj.getString("verify_info"), new UserVerify());
					CacheHelper.getInstance().setUserVerify(verify);
					finish();
					Utils.showToast(mContext, R.string.submit_success);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}

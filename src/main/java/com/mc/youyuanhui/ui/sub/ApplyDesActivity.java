/*
 * Fetches the city's member count from the server and offers two ways to apply for membership.
 * initView must run before initData, because it sets mContext, which the request and its callback
 * use. The success callback fills user_count, time_end and city_name, and only then calls
 * updateUi, so the count row appears only after all three keys parse. The online button starts
 * ApplyOnlineActivity for a result, and an OK result under APPLY_FINISH replaces this screen with
 * ApplySuccessActivity. The store button opens ApplyStoreActivity without expecting a result.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.ApplyOnlineActivity;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyDesActivity extends BaseActivity implements View.OnClickListener{
	
	Context mContext;
	
	Button onlineBtn, storeBtn;
	
	TextView tvUserCount;
	RelativeLayout userCountWrap;
	
	int user_count;
	String time_end, city_name;
	
	/**
	 * Request code that links the online application started in onClick to the check in
	 * onActivityResult.
	 */
	private static final int APPLY_FINISH = 1001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_des);
		
		initView();
		initData();
	}
	
	private void initView() {
		mContext = this;
		
		onlineBtn = (Button) findViewById(R.id.btn_online);
		onlineBtn.setOnTouchListener(Utils.TouchDark);
		onlineBtn.setOnClickListener(this);
		
		storeBtn = (Button) findViewById(R.id.btn_store);
		storeBtn.setOnTouchListener(Utils.TouchDark);
		storeBtn.setOnClickListener(this);
		
		tvUserCount = (TextView) findViewById(R.id.tv_user_count);
		userCountWrap = (RelativeLayout) findViewById(R.id.user_count_wrap);
	}
	
	private void initData() {
		RequestParams params = new RequestParams();
		String url = "https://www.dating-app.example/API/index.php?r=userInfo/dataCity";
		
		HttpRequest.objAction(mContext, params, url, null, new AbstractHttpRequestCallBack<JSONObject>(mContext) {

			@Override
			public void onSuccess(JSONObject obj) {
				try {
					user_count = obj.getInt("user_count");
					time_end = obj.getString("time_end");
					// If any of the three keys is missing, getInt or getString throws before
					// updateUi, so the count row is not revealed.
					city_name = obj.getString("city_name");
					
					updateUi();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String errorMsg) {

			}
		});
	}
	
	private void updateUi() {
		userCountWrap.setVisibility(View.VISIBLE);
		
		String str = "截止" + time_end + ",优缘会" + city_name + "会员数量 <font color=\"#d7b46a\" size=\"16px\">" + user_count + "</font> 人";
		// Html.fromHtml turns the font tag into styled text, so only the count number takes the
		// highlight colour.
		tvUserCount.setText(Html.fromHtml(str));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_online:
			startActivityForResult(new Intent(mContext, ApplyOnlineActivity.class), APPLY_FINISH);
			break;
		case R.id.btn_store:
			startActivity(new Intent(mContext, ApplyStoreActivity.class));
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case APPLY_FINISH:
				startActivity(new Intent(mContext, ApplySuccessActivity.class));
				// finish removes this screen, so Back from the success page does not return to the
				// application choices.
				finish();
			break;
			}
		}
	}

}

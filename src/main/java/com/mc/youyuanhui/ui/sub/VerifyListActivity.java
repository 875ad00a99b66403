/*
 * Shows the status of four verifications (xueli, work, house, car), each as a text suffix and a
 * colour, and opens the matching submit screen on tap. In onResume it reads the cached UserVerify
 * again and refreshes every row, so a status cached by a submit screen shows as soon as the user
 * comes back. Each status integer indexes the statusStr and statusColor arrays directly.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.domain.UserVerify;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CacheHelper;

public class VerifyListActivity extends BaseActivity implements View.OnClickListener {
	Context mContext;
	UserInfo loginInfo;
	UserVerify verify;
	RelativeLayout xueliWrap,workWrap,houseWrap,carWrap;
	TextView stXueli,stWork,stHouse,stCar;
	/**
	 * Parallel arrays indexed by status, so a status must be 0, 1 or 2; status 1 shows no suffix
	 * text.
	 */
	String[] statusStr = new String[]{"(未认证)","","(审核中)"};
	int[] statusColor = new int[]{R.color.price,R.color.main,R.color.main};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_list);
		initView();
	}
	private void initView() {
		mContext = this;
		// Initialises the cache before onResume calls CacheHelper.getInstance.
		CacheHelper.init(mContext);
		xueliWrap = (RelativeLayout) findViewById(R.id.xueli_wrap);
		xueliWrap.setOnTouchListener(Utils.TouchDark);
		xueliWrap.setOnClickListener(this);
		workWrap = (RelativeLayout)findViewById(R.id.work_wrap);
		workWrap.setOnTouchListener(Utils.TouchDark);
		workWrap.setOnClickListener(this);
		houseWrap = (RelativeLayout)findViewById(R.id.house_wrap);
		houseWrap.setOnTouchListener(Utils.TouchDark);
		houseWrap.setOnClickListener(this);
		carWrap = (RelativeLayout) findViewById(R.id.car_wrap);
		carWrap.setOnTouchListener(Utils.TouchDark);
		carWrap.setOnClickListener(this);
		
		stXueli = (TextView) findViewById(R.id.st_xueli);
		stWork = (TextView) findViewById(R.id.st_work);
		stHouse = (TextView) findViewById(R.id.st_house);
		stCar = (TextView) findViewById(R.id.st_car);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// A null cache falls back to an empty UserVerify, so the getters in updateUi can still be
		// called.
		verify = CacheHelper.getInstance().getUserVerify();
		if(verify == null){
			verify = new UserVerify();
		}
		loginInfo = DSApplication.getInstance().getUserInfo();
		updateUi();
	}
	private void updateUi(){
		updateSt(verify.getXueli_status(), stXueli);
		updateSt(verify.getWork_status(), stWork);
		updateSt(verify.getHouse_status(), stHouse);
		updateSt(verify.getCar_status(), stCar);
	}
	private void updateSt(int status,TextView stView){
		// For example, status 2 picks statusStr[2] and the colour resource R.color.main.
		stView.setText(statusStr[status]);
		stView.setTextColor(getResources().getColor(statusColor[status]));
	}
	@Override
	public void onClick(View v) {
		// Each row passes its current status as the int extra "status" to the screen it opens.
		Intent intent;
		switch (v.getId()) {
		case R.id.xueli_wrap:
			intent = new Intent(mContext, VerifyXueliActivity.class);
			startActivity(intent.putExtra("status", verify.getXueli_status()));
			break;
		case R.id.work_wrap:
			intent = new Intent(mContext, VerifyWorkActivity.class);
			startActivity(intent.putExtra("status", verify.getWork_status()));
			break;
		case R.id.car_wrap:
			intent = new Intent(mContext, VerifyCarActivity.class);
			startActivity(intent.putExtra("status", verify.getCar_status()));
			break;
		case R.id.house_wrap:
			intent = new Intent(mContext, VerifyHouseActivity.class);
			startActivity(intent.putExtra("status", verify.getHouse_status()));
			break;
		}
	}
}

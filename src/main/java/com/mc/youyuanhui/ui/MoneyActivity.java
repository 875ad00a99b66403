/*
 * Shows the logged-in user's balance, re-read from the application's user info on every resume,
 * and a row that opens the trade log.
 */
package com.mc.youyuanhui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.ui.sub.TradeLogActivity;
import com.mc.youyuanhui.utils.Utils;

/**
 * 我的收益：余额与流水
 */
public class MoneyActivity extends BaseActivity {

	Context mContext;
	TextView tvMoney;
	RelativeLayout tradeWrap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 报名、退出活动会改变余额，每次回到本页都重新读取
		tvMoney.setText(String.valueOf(DSApplication.getInstance().getUserInfo().getMoney()));
	}

	/**
	 * Runs from onCreate after setContentView, so tvMoney exists before onResume first writes to
	 * it.
	 */
	private void initView() {
		mContext = this;
		tvMoney = (TextView) findViewById(R.id.tv_money);
		tradeWrap = (RelativeLayout) findViewById(R.id.trade_wrap);
		// The row darkens while touched and opens the trade log on click.
		tradeWrap.setOnTouchListener(Utils.TouchDark);
		tradeWrap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, TradeLogActivity.class));
			}
		});
	}
}

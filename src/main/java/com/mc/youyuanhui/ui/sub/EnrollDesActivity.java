/*
 * Shows an activity's enrolment deadline, read from the time_enroll intent extra and formatted by
 * Utils.transTimeNormal.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.mc.youyuanhui.R;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.utils.Utils;

public class EnrollDesActivity extends BaseActivity  {
	
	Context mContext;
	
	TextView timeEnrollDes;
	int time_enroll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enroll_des);
		
		initView();
	}
	
	private void initView() {
		mContext = this;
		
		timeEnrollDes = (TextView) findViewById(R.id.time_enroll_des);
		// When the caller omits time_enroll, 0 is used and passed to the formatter unchanged.
		time_enroll = getIntent().getIntExtra("time_enroll", 0);
		timeEnrollDes.setText("此活动报名截止时间：" + Utils.transTimeNormal(time_enroll));
	}

}

/*
 * Static enrolment confirmation screen: it inflates its layout and stores the context in mContext,
 * with no data loading and no buttons wired.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.os.Bundle;

import com.mc.youyuanhui.R;
import com.mc.youyuanhui.ui.BaseActivity;

public class EnrollSuccessActivity extends BaseActivity {
	
	Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enroll_success);
		
		initView();
	}
	
	private void initView() {
		mContext = this;
		
	}

}

/*
 * Screen reached with an activity's "hid" extra, and its invite button passes that same hid on to
 * HdInviteActivity. Leaving by the back key or by back(View) sets RESULT_OK with an intent naming
 * HdEnrollApplyActivity and then finishes. Either way, the caller receives the same result.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.mc.youyuanhui.R;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.utils.Utils;

public class HdEnrollShareActivity extends BaseActivity implements View.OnClickListener {

	Context mContext;

	Button btnInvite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hd_share);
		initView();
	}

	private void initView() {
		mContext = this;
		btnInvite = (Button) findViewById(R.id.btn_invite);
		btnInvite.setOnTouchListener(Utils.TouchDark);
		btnInvite.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_invite:
			startActivity(new Intent(mContext, HdInviteActivity.class).putExtra("hid", getIntent().getIntExtra("hid", 0)));
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key is handled the same way as back(View) below; every other key goes to the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = new Intent(mContext, HdEnrollApplyActivity.class);
			setResult(RESULT_OK, mIntent);
			finish();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void back(View v) {
		Intent mIntent = new Intent(mContext, HdEnrollApplyActivity.class);
		setResult(RESULT_OK, mIntent);
		finish();
	}
}

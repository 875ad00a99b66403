/*
 * Shows the latitude and longitude passed in the starting intent and fills the address field from
 * the application's stored location string. On confirm, it returns the typed address plus both
 * coordinates parsed to doubles as RESULT_OK. When no latitude extra was given, it finishes
 * without setting a result, so the caller gets the default canceled result.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.utils.Utils;

/**
 * 选择位置：显示当前坐标，填写地址后返回
 */
public class MapLocationActivity extends BaseActivity {
	Context mContext;

	TextView tvLatlng;
	EditText etAddress;
	Button btnOk;

	/**
	 * Kept as the strings received from the intent extras; they are parsed to double only when the
	 * result is built.
	 */
	String latitude, longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_location);
		initView();
	}

	private void initView() {
		mContext = this;
		latitude = getIntent().getStringExtra("latitude");
		longitude = getIntent().getStringExtra("longitude");
		tvLatlng = (TextView) findViewById(R.id.tv_latlng);
		tvLatlng.setText("当前坐标：" + latitude + ", " + longitude);
		etAddress = (EditText) findViewById(R.id.et_address);
		// 存储的位置为 "lat|lng|address|cityCode|district"
		String loc = DSApplication.getInstance().getLocation();
		// Index 2 of the split is the address, and the length check skips stored strings with
		// fewer than three fields, so a stored "a|b" leaves the field empty.
		if (loc != null && loc.split("\\|").length > 2) {
			etAddress.setText(loc.split("\\|")[2]);
		}
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnTouchListener(Utils.TouchDark);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 没有坐标（尚未定位）时不返回结果
				if (latitude != null) {
					Intent mIntent = new Intent();
					mIntent.putExtra("address", etAddress.getText().toString());
					// Both coordinates go back as doubles rather than the strings received, so the
					// caller reads them with getDoubleExtra.
					mIntent.putExtra("latitude", Double.parseDouble(latitude));
					mIntent.putExtra("longitude", Double.parseDouble(longitude));
					setResult(RESULT_OK, mIntent);
				}
				// Runs on every click, whether or not a result was set.
				finish();
			}
		});
	}
}

/*
 * Lets the signed-in user view and edit partner preferences (housing, age range, height range,
 * city, salary, marital status) and save them to the server. onCreate finds the views and wires
 * the row taps, then copies the cached user info into int fields and their labels. Taps open pick
 * lists, range dialogs or a city-picker activity, and each writes back into those same fields.
 * Saving requires every field to be set, posts them all, and on success replaces the app-wide
 * cached user info and closes the screen.
 */
package com.mc.youyuanhui.ui.sub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CustomDialog;
import com.mc.youyuanhui.widget.DialogListener;

public class InfoLoverActivity extends BaseActivity implements View.OnClickListener
{
	Context mContext;

	/**
	 * The preference ints use 0 to mean "not chosen". Housing, salary and marriage hold 1-based
	 * positions in the matching string array.
	 */
	int lover_housing;// 房子
	int ageLow;
	int ageHigh;
	int heightLow;
	int heightHigh;
	int lover_reside_id;
	int lover_salary;
	int lover_marriage;

	TextView btnSave;
	TextView tvAge;
	TextView tvHeight;
	TextView tvReside;
	TextView tvSalary;
	TextView tvHousing;
	TextView tvMarriage;
	RelativeLayout ageWrap;
	RelativeLayout heightWrap;
	RelativeLayout resideWrap;
	RelativeLayout salaryWrap;
	RelativeLayout marriageWrap;
	RelativeLayout housingWrap;

	UserInfo loginInfo;
	/**
	 * Request code for the city picker, matched again in onActivityResult.
	 */
	private static final int SELECT_RESIDE_FINISH = 1001;

	/**
	 * Filled from resources in initData. A stored value of i is shown as array element i-1.
	 */
	String[] arrayHousing;
	String[] arraySalary;
	String[] arrayMarriage;

	/**
	 * Both listeners receive a "low;high" string from the custom range dialogs.
	 */
	DialogListener ageListener;
	DialogListener heightListener;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initView must run before initData, because updateUi writes into the TextViews that
		// initView looks up.
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
		setContentView(R.layout.activity_info_lover);
		initView();
		initData();
	}

	private void initData()
	{
		this.arrayHousing = getResources().getStringArray(R.array.array_lover_housing);
		this.arraySalary = getResources().getStringArray(R.array.array_lover_salary);
		this.arrayMarriage = getResources().getStringArray(R.array.array_lover_marriage);

		// updateUi reads every preference from this object, so the application must already hold a
		// user here.
		loginInfo = DSApplication.getInstance().getUserInfo();
		updateUi();
	}

	private void initView()
	{
		mContext = this;

		tvAge = (TextView) findViewById(R.id.tv_age);
		tvHeight = (TextView) findViewById(R.id.tv_height);
		tvReside = (TextView) findViewById(R.id.tv_reside);
		tvSalary = (TextView) findViewById(R.id.tv_salary);
		tvHousing = (TextView) findViewById(R.id.tv_housing);
		tvMarriage = (TextView) findViewById(R.id.tv_marriage);

		btnSave = (TextView) findViewById(R.id.btn_save);
		btnSave.setOnTouchListener(Utils.TouchDark);
		btnSave.setOnClickListener(this);

		housingWrap = (RelativeLayout) findViewById(R.id.housing_wrap);
		housingWrap.setOnTouchListener(Utils.TouchDark);
		housingWrap.setOnClickListener(this);

		resideWrap = (RelativeLayout) findViewById(R.id.reside_wrap);
		resideWrap.setOnTouchListener(Utils.TouchDark);
		resideWrap.setOnClickListener(this);

		salaryWrap = (RelativeLayout) findViewById(R.id.salary_wrap);
		salaryWrap.setOnTouchListener(Utils.TouchDark);
		salaryWrap.setOnClickListener(this);

		marriageWrap = (RelativeLayout) findViewById(R.id.marriage_wrap);
		marriageWrap.setOnTouchListener(Utils.TouchDark);
		marriageWrap.setOnClickListener(this);

		ageWrap = (RelativeLayout) findViewById(R.id.age_wrap);
		ageWrap.setOnTouchListener(Utils.TouchDark);
		ageWrap.setOnClickListener(this);
		ageListener = new DialogListener()
		{
			@Override
			public void showDialog(Object data)
			{
				// For example, "20;30" sets ageLow 20 and ageHigh 30 and shows "20~30岁". A part
				// that is not a number throws NumberFormatException.
				String dataArray[] = ((String) data).split(";");
				ageLow = Integer.valueOf(dataArray[0]);
				ageHigh = Integer.valueOf(dataArray[1]);
				tvAge.setText(ageLow + "~" + ageHigh + "岁");
			}
		};

		heightWrap = (RelativeLayout) findViewById(R.id.height_wrap);
		heightWrap.setOnTouchListener(Utils.TouchDark);
		heightWrap.setOnClickListener(this);
		heightListener = new DialogListener()
		{
			@Override
			public void showDialog(Object data)
			{
				String dataArray[] = ((String) data).split(";");
				heightLow = Integer.valueOf(dataArray[0]);
				heightHigh = Integer.valueOf(dataArray[1]);
				tvHeight.setText(heightLow + "~" + heightHigh + "厘米");
			}
		};
	}

	private void updateUi()
	{
		// Converts stored 1-based values to array positions: salary 3 shows arraySalary[2]. Zero
		// leaves the label as the layout set it.
		lover_salary = loginInfo.getLover_salary();
		if (lover_salary > 0)
		{
			tvSalary.setText(arraySalary[lover_salary - 1]);
		}
		lover_housing = loginInfo.getLover_housing();
		if (lover_housing > 0)
		{
			tvHousing.setText(arrayHousing[lover_housing - 1]);
		}
		if (lover_salary > 0)
		{
			tvSalary.setText(arraySalary[lover_salary - 1]);
		}
		ageLow = loginInfo.getLover_age_low();
		ageHigh = loginInfo.getLover_age_high();
		// Only the lower bound decides whether the range is shown, since both bounds are always
		// set together.
		if (ageLow > 0)
		{
			tvAge.setText(ageLow + "~" + ageHigh + "岁");
		}
		heightLow = loginInfo.getLover_height_low();
		heightHigh = loginInfo.getLover_height_high();
		if (heightLow > 0)
		{
			tvHeight.setText(heightLow + "~" + heightHigh + "厘米");
		}

		lover_reside_id = loginInfo.getLover_reside_id();
		// The label uses the stored city name, because no city list is loaded on this screen.
		if (lover_reside_id > 0)
		{
			tvReside.setText(loginInfo.getLover_reside_name());
		}

		lover_marriage = loginInfo.getLover_marriage();
		if (lover_marriage > 0)
		{
			tvMarriage.setText(arrayMarriage[lover_marriage - 1]);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.age_wrap:
			// The dialog reports the chosen range through ageListener, which updates both the
			// fields and the label.
			CustomDialog.createLoverAgeSelectDialog(mContext, ageListener).show();
			break;
		case R.id.height_wrap:
			CustomDialog.createLoverHeightSelectDialog(mContext, heightListener).show();
			break;
		case R.id.reside_wrap:
			Intent cityIntent = new Intent(mContext, SelectProvinceActivity.class);// 选择城市
			// The chosen city arrives in onActivityResult under SELECT_RESIDE_FINISH.
			startActivityForResult(cityIntent, SELECT_RESIDE_FINISH);
			break;
		case R.id.btn_save:
			doUpdate();
			break;
		case R.id.salary_wrap:
			// 薪资
			Dialog dialogSalary = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setItems(arraySalary,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// which is the 0-based row tapped, so adding 1 keeps 0 free to mean
							// "not chosen". Cancel leaves the old value.
							lover_salary = which + 1;
							tvSalary.setText(arraySalary[which]);
						}
					}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			}).create();
			dialogSalary.show();
			break;
		case R.id.marriage_wrap:
			// 婚姻
			Dialog dialogMarriage = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setItems(arrayMarriage,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Same 1-based mapping as salary: tapping the first row stores 1.
							lover_marriage = which + 1;
							tvMarriage.setText(arrayMarriage[which]);
						}
					}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			}).create();
			dialogMarriage.show();
			break;
		case R.id.housing_wrap:
			// 房子
			Dialog dialogHouing = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setItems(arrayHousing,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Same 1-based mapping as salary. The label shows the tapped row's
							// text directly.
							lover_housing = which + 1;
							tvHousing.setText(arrayHousing[which]);
						}
					}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			}).create();
			dialogHouing.show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker returns another result code, so the previous city stays in place.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case SELECT_RESIDE_FINISH:// 返回选择城市
				// Drops every "市" from the city name. This trimmed label text is what doUpdate
				// later sends as lover_reside_name. A missing city_id becomes 0, which then blocks
				// saving.
				tvReside.setText(data.getStringExtra("city_name").replace("市", ""));
				lover_reside_id = data.getIntExtra("city_id", 0);
				break;
			default:
				break;
			}
		}
	}

	public void doUpdate()
	{
		// Any field still 0 stops the save with a toast. High bounds are not checked because the
		// range dialogs set them together with the low bounds.
		if (lover_housing == 0
				|| ageLow == 0
				|| heightLow == 0
				|| lover_reside_id == 0
				|| lover_salary == 0
				|| lover_marriage == 0
		)
		{
			Utils.showToast(mContext, "请您填写完整");
			return;
		}
		// Every value is sent as a string, using the same 1-based codes that updateUi reads back.
		RequestParams params = new RequestParams();
		params.put("lover_reside_name", tvReside.getText().toString());
		params.put("lover_housing", String.valueOf(lover_housing));
		params.put("lover_age_low", String.valueOf(ageLow));
		params.put("lover_age_high", String.valueOf(ageHigh));
		params.put("lover_height_low", String.valueOf(heightLow));
		params.put("lover_height_high", String.valueOf(heightHigh));
		params.put("lover_reside_id", String.valueOf(lover_reside_id));
		params.put("lover_salary", String.valueOf(lover_salary));
		params.put("lover_marriage", String.valueOf(lover_marriage));

		HttpRequest.userInfoUpdate(mContext, params, new AbstractHttpRequestCallBack<UserInfo>(mContext)
		{
			@Override
			public void onSuccess(UserInfo bean)
			{
				// Caching the server's returned user lets the next opening of this screen, and
				// other code reading DSApplication, show the saved values. finish runs only here,
				// so the screen closes only after a successful update.
				loginInfo = bean;
				DSApplication.getInstance().setUserInfo(loginInfo);

				Utils.showToast(mContext, R.string.profile_edit_success);
				finish();
			}
		});
	}
}

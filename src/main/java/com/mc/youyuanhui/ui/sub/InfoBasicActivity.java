/*
 * Lets the user edit basic profile fields and send them together in one update request. The
 * logged-in UserInfo fills a set of int fields (height, figure, home_id and the rest) and their
 * labels. List dialogs, the date picker and the home-selection result then overwrite those fields,
 * and the save button checks them and posts them as request parameters. List choices are stored
 * one-based, so 0 means unset, and updateUi turns a stored code n back into array index n - 1.
 * Nickname and birth date become editable only when the loaded profile has them empty.
 */
package com.mc.youyuanhui.ui.sub;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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

/**
 * 编辑资料填写基本信息
 * 
 * 
 */
public class InfoBasicActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Passed as the type argument to showInputDialog; its confirm handler writes into the nickname
	 * label only when the type matches this value.
	 */
	private static final int INPUT_TYPE_NICKNAME = 10;

	/**
	 * Request code for the home-selection activity; onActivityResult handles the returned city
	 * only under this code.
	 */
	private static final int SELECT_HOME_FINISH = 1002;
	TextView tvNickname, tvHome, tvHousing, tvHeight, tvFigure, tvMarryTime,
			tvEthnic, tvMarriage, tvSalary, tvBirth;
	Context mContext;
	RelativeLayout nicknameWrap, heightWrap, figureWrap, marryTimeWrap,
			ethnicWrap, marriageWrap, homeWrap, housingWrap, salaryWrap,
			birthWrap;
	ImageView arrowNickname;
	/**
	 * arrayHeight has exactly 70 slots, which initData fills with labels for 140 to 209
	 * centimetres; the other arrays are loaded from resources there.
	 */
	String[] arrayHeight = new String[70], arrayFigure, arrayEthnic,
			arrayMarriage, arrayMarryTime, arrayHousing, arraySalary;

	/**
	 * Codes sent on save. 0 means not chosen, list codes are the row index plus one, height is in
	 * centimetres and birth_month runs from 1 to 12.
	 */
	int figure = 0, height = 0, home_id = 0, ethnic = 0, marriage = 0,
			housing = 0, salary = 0, marry_time = 0, birth_year = 0,
			birth_month = 0, birth_day = 0;
	/**
	 * Built once in initView and shown only when the loaded profile has no birth year.
	 */
	DatePickerDialog datePicker;

	/**
	 * Profile read from the application singleton; it is replaced by the server response after a
	 * successful save.
	 */
	UserInfo loginInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_info_basic);

		// Views must be looked up first, because initData ends in updateUi, which sets their text
		// and attaches listeners.
		initView();
		initData();
	}

	private void initData() {
		// 身高
		for (int i = 140; i < 210; i++) {
			this.arrayHeight[i - 140] = i + "厘米";
		}
		this.arrayFigure = getResources().getStringArray(R.array.array_figure);
		this.arrayEthnic = getResources().getStringArray(R.array.array_ethnic);
		this.arrayMarriage = getResources().getStringArray(
				R.array.array_marriage);
		this.arrayHousing = getResources().getStringArray(R.array.array_housing);
		this.arraySalary = getResources().getStringArray(R.array.array_salary);
		this.arrayMarryTime = getResources().getStringArray(
				R.array.array_marry_time);

		// All label arrays are loaded before this, because updateUi indexes them with the stored
		// codes.
		this.loginInfo = DSApplication.getInstance().getUserInfo();
		updateUi();
	}

	TextView btnSave;

	private void initView() {
		this.mContext = this;
		this.tvNickname = (TextView) findViewById(R.id.tv_nickname);
		this.tvHome = (TextView) findViewById(R.id.tv_home);
		this.tvHousing = (TextView) findViewById(R.id.tv_housing);
		this.tvHeight = (TextView) findViewById(R.id.tv_height);
		this.tvFigure = (TextView) findViewById(R.id.tv_figure);
		this.tvMarryTime = (TextView) findViewById(R.id.tv_marry_time);
		this.tvEthnic = (TextView) findViewById(R.id.tv_ethnic);
		this.tvMarriage = (TextView) findViewById(R.id.tv_marriage);
		this.tvSalary = (TextView) findViewById(R.id.tv_salary);
		this.tvBirth = (TextView) findViewById(R.id.tv_birth);
		this.arrowNickname = (ImageView) findViewById(R.id.arrow_nickname);
		this.btnSave = (TextView) findViewById(R.id.btn_save);
		this.btnSave.setOnTouchListener(Utils.TouchDark);
		this.btnSave.setOnClickListener(this);

		this.figureWrap = (RelativeLayout) findViewById(R.id.figure_wrap);
		figureWrap.setOnTouchListener(Utils.TouchDark);
		figureWrap.setOnClickListener(this);
		this.housingWrap = (RelativeLayout) findViewById(R.id.housing_wrap);
		housingWrap.setOnTouchListener(Utils.TouchDark);
		housingWrap.setOnClickListener(this);
		this.marryTimeWrap = (RelativeLayout) findViewById(R.id.marry_time_wrap);
		marryTimeWrap.setOnTouchListener(Utils.TouchDark);
		marryTimeWrap.setOnClickListener(this);
		this.homeWrap = (RelativeLayout) findViewById(R.id.home_wrap);
		homeWrap.setOnTouchListener(Utils.TouchDark);
		homeWrap.setOnClickListener(this);
		this.ethnicWrap = (RelativeLayout) findViewById(R.id.ethnic_wrap);
		ethnicWrap.setOnTouchListener(Utils.TouchDark);
		ethnicWrap.setOnClickListener(this);
		this.heightWrap = (RelativeLayout) findViewById(R.id.height_wrap);
		heightWrap.setOnTouchListener(Utils.TouchDark);
		heightWrap.setOnClickListener(this);
		this.marriageWrap = (RelativeLayout) findViewById(R.id.marriage_wrap);
		marriageWrap.setOnTouchListener(Utils.TouchDark);
		marriageWrap.setOnClickListener(this);
		this.salaryWrap = (RelativeLayout) findViewById(R.id.salary_wrap);
		salaryWrap.setOnTouchListener(Utils.TouchDark);
		salaryWrap.setOnClickListener(this);
		this.birthWrap = (RelativeLayout) findViewById(R.id.birth_wrap);
		// Only the touch effect is set here; updateUi picks the click listener, depending on
		// whether a birth year is already stored.
		birthWrap.setOnTouchListener(Utils.TouchDark);
		this.datePicker = new DatePickerDialog(mContext, AlertDialog.THEME_HOLO_LIGHT,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						birth_year = year;
						// DatePicker months are zero-based, so monthOfYear 0 is stored as
						// birth_month 1.
						birth_month = monthOfYear + 1;
						birth_day = dayOfMonth;
						tvBirth.setText(birth_year + "年" + birth_month + "月"
								+ birth_day + "日");
						Utils.showDialog(mContext, "出生日期一旦选择，不可再修改");
					}
				}, 1991, 10, 29);
		// No listeners are attached here; updateUi makes this row clickable only when the profile
		// has no nickname.
		this.nicknameWrap = (RelativeLayout) findViewById(R.id.nickname_wrap);
	}

	/**
	 * Copies the loaded profile into the code fields and labels, so a save with no edits sends the
	 * same values again.
	 */
	private void updateUi() {
		// 昵称
		if (loginInfo.getNickname() != null
				&& !loginInfo.getNickname().equals("")) {
			tvNickname.setText(loginInfo.getNickname());
		} else {
			// 昵称能修改
			nicknameWrap.setOnTouchListener(Utils.TouchDark);
			nicknameWrap.setOnClickListener(this);
			arrowNickname.setVisibility(View.VISIBLE);
		}
		// 家乡
		home_id = loginInfo.getHome_id();
		tvHome.setText(loginInfo.getHome_name());
		// 身高
		height = loginInfo.getHeight();
		// A height of 0 leaves the label as laid out in the layout file.
		if (height > 0) {
			tvHeight.setText(loginInfo.getHeight() + "厘米");
		}

		figure = loginInfo.getFigure();
		marry_time = loginInfo.getMarry_time();
		if (loginInfo.getMarry_time() > 0) {
			// Codes are one-based; for example marry_time 2 shows arrayMarryTime[1]. A code of 0
			// skips the label.
			tvMarryTime.setText(arrayMarryTime[loginInfo.getMarry_time() - 1]);
		}
		ethnic = loginInfo.getEthnic();
		if (ethnic > 0) {
			tvEthnic.setText(arrayEthnic[ethnic - 1]);
		}
		if (figure > 0) {
			tvFigure.setText(arrayFigure[figure - 1]);
		}

		marriage = loginInfo.getMarriage();
		if (marriage > 0) {
			tvMarriage.setText(arrayMarriage[marriage - 1]);
		}
		housing = loginInfo.getHousing();
		if (housing > 0) {
			tvHousing.setText(arrayHousing[housing - 1]);
		}
		salary = loginInfo.getSalary();
		if (salary > 0) {
			tvSalary.setText(arraySalary[salary - 1]);
		}
		// 生日
		birth_year = loginInfo.getBirth_year();
		birth_month = loginInfo.getBirth_month();
		birth_day = loginInfo.getBirth_day();
		// A stored birth year locks the date: a click only shows a toast. Otherwise the click
		// opens the date picker.
		if (birth_year > 0) {
			tvBirth.setText(birth_year + "年" + birth_month + "月" + birth_day
					+ "日");
			birthWrap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.showToast(mContext, "生日不能修改");
				}
			});
		} else {
			birthWrap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					datePicker.show();
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		// Handles clicks by view id. birthWrap has its own listener from updateUi, so it has no
		// case here.
		switch (v.getId()) {
		case R.id.btn_save:
			doUpdate();
			break;
		case R.id.nickname_wrap:
			showInputDialog("昵称", INPUT_TYPE_NICKNAME, tvNickname);
			break;
		case R.id.height_wrap:
			Dialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
					.setItems(this.arrayHeight,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Turns the row index back into centimetres, the reverse of
									// the labels built in initData; for example row 30 gives 170.
									height = which + 140;
									tvHeight.setText(height + "厘米");
								}
							})
					.setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								// Empty handler: the dialog closes itself and the field keeps its
								// earlier value.
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			alertDialog.show();
			break;
		case R.id.figure_wrap:
			Dialog figureDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
					.setItems(arrayFigure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Stored one-based so that 0 stays free to mean unset; for example the
							// first row saves figure 1.
							figure = which + 1;
							tvFigure.setText(arrayFigure[which]);
						}
					})
					.setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			figureDialog.show();
			break;

		case R.id.home_wrap:
			Intent intent = new Intent(mContext, SelectProvinceActivity.class);
			// The chosen city comes back in onActivityResult under SELECT_HOME_FINISH.
			startActivityForResult(intent, SELECT_HOME_FINISH);
			break;

		case R.id.salary_wrap:
			Dialog salaryDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
					.setItems(this.arraySalary, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Same one-based scheme as the other lists, but doUpdate does not
							// check salary, so it may still be 0 when saving.
							salary = which + 1;
							tvSalary.setText(arraySalary[which]);
						}
					})
					.setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			salaryDialog.show();
			break;

		case R.id.ethnic_wrap:
			Dialog ethnicDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
					.setItems(arrayEthnic, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ethnic = which + 1;
							tvEthnic.setText(arrayEthnic[which]);
						}
					})
					.setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			ethnicDialog.show();
			break;
		case R.id.marriage_wrap:
			Dialog marriageDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
					.setItems(arrayMarriage,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									marriage = which + 1;
									tvMarriage.setText(arrayMarriage[which]);
								}
							})
					.setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			marriageDialog.show();
			break;
		case R.id.housing_wrap:
			Dialog housingDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
					.setItems(arrayHousing,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									housing = which + 1;
									tvHousing.setText(arrayHousing[which]);
								}
							})
					.setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			housingDialog.show();
			break;

		case R.id.marry_time_wrap:
			Dialog marryTimeDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
					.setItems(arrayMarryTime,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									marry_time = which + 1;
									tvMarryTime.setText(arrayMarryTime[which]);
								}
							})
					.setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			marryTimeDialog.show();
			break;
		}
	}

	/**
	 * 编辑框，目前只处理昵称，结果存到昵称的tv中
	 * 
	 * @param type
	 */
	private void showInputDialog(String title, final int type, final TextView tv) {
		final EditText editText = new EditText(this);
		editText.setBackgroundColor(Color.WHITE);
		// Starts from the label's current text and puts the cursor at its end.
		editText.setText(tv.getText().toString());
		editText.setSelection(tv.getText().toString().length());
		AlertDialog.Builder inputDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(title)
				.setView(editText)
				.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String name = editText.getText().toString();
								// Empty input only shows a toast. The positive button still closes
								// the dialog, and the label keeps its old text.
								if (name.equals("")) {
									Utils.showToast(mContext, "不能为空哦~");
								} else {
									// Only the nickname type writes a result, always into
									// tvNickname, whatever label was passed in.
									if (type == INPUT_TYPE_NICKNAME) {
										tvNickname.setText(name);
									}
								}
							}
						})
				.setNegativeButton(getString(R.string.cancel), null);
		inputDialog.show();
	}

	/**
	 * 选择家里地方之后的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves home_id and the label unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_HOME_FINISH:
				// The selection activity returns the city name and id as extras. Every 市 character
				// is removed before display, and doUpdate sends that trimmed label as home_name.
				String chengshi = data.getStringExtra("city_name");
                chengshi=chengshi.replace("市", "");
				tvHome.setText(chengshi);
				// A missing id extra gives 0, which doUpdate treats as home not chosen.
				home_id = data.getIntExtra("city_id", 0);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends the request only when the nickname label is non-empty and height, figure, marry_time,
	 * home_id, ethnic, marriage, housing and birth_year are all non-zero. Salary, birth month and
	 * birth day are not checked.
	 */
	public void doUpdate() {
		String nickname = tvNickname.getText().toString();
		if (nickname.equals("")) {
			Utils.showToast(mContext, "昵称还没有填写");
		} else if (this.height == 0 || this.figure == 0
				|| this.marry_time == 0 || this.home_id == 0 || this.ethnic == 0
				|| this.marriage == 0 || this.housing == 0
				|| this.birth_year == 0) {
			Utils.showToast(mContext, "请您填写完整");
		} else {
			// Every value is sent as a string. home_name is read from the label, not from a stored
			// field.
			RequestParams params = new RequestParams();
			params.put("nickname", nickname);
			params.put("home_name", tvHome.getText().toString());
			params.put("height", String.valueOf(this.height));
			params.put("figure", String.valueOf(this.figure));
			params.put("marry_time", String.valueOf(this.marry_time));
			params.put("home_id", String.valueOf(this.home_id));
			params.put("ethnic", String.valueOf(this.ethnic));
			params.put("marriage", String.valueOf(this.marriage));
			params.put("salary", String.valueOf(this.salary));
			params.put("birth_year", String.valueOf(this.birth_year));
			params.put("birth_month", String.valueOf(this.birth_month));
			params.put("birth_day", String.valueOf(this.birth_day));
			params.put("housing", String.valueOf(this.housing));

			HttpRequest.userInfoUpdate(mContext, params,
					new AbstractHttpRequestCallBack<UserInfo>(mContext) {
						@Override
						public void onSuccess(UserInfo userInfo) {
							// The profile returned by the server replaces both the local copy and
							// the application-wide one before the screen closes.
							loginInfo = userInfo;
							DSApplication.getInstance().setUserInfo(loginInfo);
							Utils.showToast(mContext,
									R.string.profile_edit_success);
							finish();
						}
					});
		}
	}

}

/*
 * Shows another user's profile, photos and follow state for the p_uid extra. onCreate runs
 * initView, which sets mContext and pUid, and then initData, which loads the label arrays and
 * requests the profile. The response fills iList, userInfo and relation and calls updateUi.
 * Follow, unfollow, blacklisting and fan removal all go through doRelation, which takes the new
 * relation bits from the server and keeps the logged-in user's follow count in step. Follow, chat
 * and activity invitation are gated by checkMember; unfollow, fan removal, blacklisting and
 * reporting are not.
 */
package com.mc.youyuanhui.ui;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.cycleViewPager.CycleViewPager;
import com.mc.youyuanhui.cycleViewPager.ViewFactory;
import com.mc.youyuanhui.domain.ADInfo;
import com.mc.youyuanhui.domain.Photo;
import com.mc.youyuanhui.domain.RlActionReturn;
import com.mc.youyuanhui.domain.SimpleReturn;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.sub.UserReportActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CustomDialog;
import com.mc.youyuanhui.widget.DialogListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人资料：关注、聊天、更多（删除粉丝、拉黑、举报、邀请参加活动）
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {

	Context mContext;
	/**
	 * Profile owner's uid from the intent, 0 if the extra is missing; also used for the avatar and
	 * photo URLs and the chat user name.
	 */
	int pUid;
	/** 关系位：1 我关注了对方，2 对方关注了我，4 已拉黑 */
	int relation;
	UserInfo userInfo;

	TextView titleUsername, tvUsername, tvFigure, tvBirth, tvHome, tvHeight,
			tvGender, tvSalary, tvEthnic, tvMarriage, tvHousing, tvReside,
			tvSchool, tvCompany;
	TextView tvDubai, tvMarriageTime, tvLoverMarriage, tvLoverAge,
			tvLoverHeight, tvLoverSalary, tvLoverHousing, tvLoverReside;
	TextView btnFollow, btnUnfollow, btnChat, btnMore;

	/**
	 * Label arrays, indexed by code minus one through setCoded.
	 */
	String[] arrayFigure, arrayEthnic, arrayMarriage, arrayHousing,
			arraySalary, arrayLoverHousing, arrayLoverSalary,
			arrayMarriageTime, arrayLoverMarriage;

	/**
	 * Photos from the latest profile response, not including the avatar.
	 */
	List<Photo> iList = new ArrayList<Photo>();
	/**
	 * Pager slides rebuilt by initPhoto: the avatar first, then each photo.
	 */
	ArrayList<ADInfo> infos = new ArrayList<ADInfo>();
	CycleViewPager cycleViewPager;
	/**
	 * Pager views with one extra view at each end; built only while the list is empty.
	 */
	List<ImageView> views = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		// initView must run first, because initData sends pUid and uses mContext, and both are set
		// there.
		initView();
		initData();
	}

	private void initData() {
		arrayFigure = getResources().getStringArray(R.array.array_figure);
		arrayEthnic = getResources().getStringArray(R.array.array_ethnic);
		arrayMarriage = getResources().getStringArray(R.array.array_marriage);
		arrayHousing = getResources().getStringArray(R.array.array_housing);
		arraySalary = getResources().getStringArray(R.array.array_salary);
		arrayLoverHousing = getResources().getStringArray(
				R.array.array_lover_housing);
		arrayLoverSalary = getResources().getStringArray(
				R.array.array_lover_salary);
		arrayMarriageTime = getResources()
				.getStringArray(R.array.array_marry_time);
		arrayLoverMarriage = getResources().getStringArray(
				R.array.array_lover_marriage);
		RequestParams params = new RequestParams();
		params.put("p_uid", String.valueOf(pUid));
		// 服务器同时记下这次来访
		HttpRequest.objAction(mContext, params,
				"https://www.app.example/API/index.php?r=userInfo/profile", null,
				new AbstractHttpRequestCallBack<JSONObject>(mContext) {

					@Override
					public void onSuccess(JSONObject jsonObj) {
						try {
							List<Photo> mList = Utils
									.readJson2EntityList(
											jsonObj.getString("photo"),
											new Photo());
							// Cleared and refilled rather than reassigned, so initPhoto reads the
							// latest photos.
							iList.clear();
							iList.addAll(mList);
							userInfo = (UserInfo) Utils.readJson2Entity(
									jsonObj.getString("user_info"),
									new UserInfo());
							// relation holds the bits described on the field; updateRelation and
							// the more dialog read it.
							relation = jsonObj.getInt("relation");
							updateUi();
						} catch (JSONException e) {
							// If the response cannot be parsed, updateUi is skipped and the screen
							// keeps what it showed before.
							e.printStackTrace();
						}
					}
				});
	}

	private void initView() {
		mContext = this;
		pUid = getIntent().getIntExtra("p_uid", 0);

		titleUsername = (TextView) findViewById(R.id.title_username);
		tvUsername = (TextView) findViewById(R.id.tv_username);
		tvFigure = (TextView) findViewById(R.id.tv_figure);
		tvBirth = (TextView) findViewById(R.id.tv_birth);
		tvHome = (TextView) findViewById(R.id.tv_home);
		tvHeight = (TextView) findViewById(R.id.tv_height);
		tvGender = (TextView) findViewById(R.id.tv_gender);
		tvReside = (TextView) findViewById(R.id.tv_reside);
		tvSalary = (TextView) findViewById(R.id.tv_salary);
		tvEthnic = (TextView) findViewById(R.id.tv_ethnic);
		tvMarriage = (TextView) findViewById(R.id.tv_marriage);
		tvHousing = (TextView) findViewById(R.id.tv_housing);
		tvSchool = (TextView) findViewById(R.id.tv_school);
		tvCompany = (TextView) findViewById(R.id.tv_company);
		tvDubai = (TextView) findViewById(R.id.tv_dubai);
		tvMarriageTime = (TextView) findViewById(R.id.tv_marry_time);
		tvLoverMarriage = (TextView) findViewById(R.id.tv_lover_marriage);
		tvLoverAge = (TextView) findViewById(R.id.tv_lover_age);
		tvLoverHeight = (TextView) findViewById(R.id.tv_lover_height);
		tvLoverReside = (TextView) findViewById(R.id.tv_lover_reside);
		tvLoverSalary = (TextView) findViewById(R.id.tv_lover_salary);
		tvLoverHousing = (TextView) findViewById(R.id.tv_lover_housing);

		btnFollow = (TextView) findViewById(R.id.btn_follow);
		btnUnfollow = (TextView) findViewById(R.id.btn_unfollow);
		btnChat = (TextView) findViewById(R.id.btn_chat);
		btnMore = (TextView) findViewById(R.id.btn_more);
		TextView[] buttons = { btnFollow, btnUnfollow, btnChat, btnMore };
		for (TextView button : buttons) {
			button.setOnTouchListener(Utils.TouchDark);
			button.setOnClickListener(this);
		}

		FragmentManager fm = getFragmentManager();
		cycleViewPager = (CycleViewPager) fm
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
	}

	private void updateUi() {
		titleUsername.setText(userInfo.getNickname() + "个人信息");
		tvUsername.setText(userInfo.getNickname());
		tvBirth.setText(userInfo.getBirth_year() + "年"
				+ userInfo.getBirth_month() + "月" + userInfo.getBirth_day()
				+ "日");
		// Coded fields go through setCoded, so a code of 0 leaves the label's layout text in
		// place.
		setCoded(tvFigure, arrayFigure, userInfo.getFigure());
		setCoded(tvSalary, arraySalary, userInfo.getSalary());
		setCoded(tvEthnic, arrayEthnic, userInfo.getEthnic());
		setCoded(tvMarriage, arrayMarriage, userInfo.getMarriage());
		setCoded(tvHousing, arrayHousing, userInfo.getHousing());
		tvHome.setText(userInfo.getHome_name());
		tvReside.setText(userInfo.getCity_name());
		// 对方设为隐私时服务器返回空串
		tvSchool.setText(userInfo.getSchool_name());
		tvCompany.setText(userInfo.getCompany_name());

		// A height of 0 or less leaves the label's layout text in place.
		if (userInfo.getHeight() > 0) {
			tvHeight.setText(userInfo.getHeight() + "cm");
		}
		if (userInfo.getDubai() != null) {
			tvDubai.setText(userInfo.getDubai());
		}

		// Any gender value other than 1 is shown as female.
		if (userInfo.getGender() == 1) {
			tvGender.setText("男生");
		} else {
			tvGender.setText("女生");
		}
		setCoded(tvMarriageTime, arrayMarriageTime, userInfo.getMarry_time());
		tvLoverAge.setText(userInfo.getLover_age_low() + "~"
				+ userInfo.getLover_age_high() + "岁");
		tvLoverHeight.setText(userInfo.getLover_height_low() + "~"
				+ userInfo.getLover_height_high() + "厘米");
		tvLoverReside.setText(userInfo.getLover_reside_name());
		setCoded(tvLoverSalary, arrayLoverSalary, userInfo.getLover_salary());
		setCoded(tvLoverHousing, arrayLoverHousing, userInfo.getLover_housing());
		setCoded(tvLoverMarriage, arrayLoverMarriage, userInfo.getLover_marriage());
		updateRelation();

		initPhoto();
		// The last slide is placed before the real ones and the first after them: for slides A, B,
		// C the views are C, A, B, C, A. infos is never empty here, because initPhoto always adds
		// the avatar.
		if (views.size() == 0) {
			views.add(ViewFactory.getImageView(mContext, infos
					.get(infos.size() - 1).getUrl()));
			for (int i = 0; i < infos.size(); i++) {
				views.add(ViewFactory.getImageView(mContext,
						infos.get(i).getUrl()));
			}
			views.add(ViewFactory.getImageView(mContext, infos
					.get(0).getUrl()));
		}
		cycleViewPager.setCycle(true);
		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		cycleViewPager.setWheel(true);
		cycleViewPager.setTime(3000);
		cycleViewPager.setIndicatorCenter();
	}

	/** 编码从 1 起；0 为未填写，留空 */
	private static void setCoded(TextView tv, String[] array, int code) {
		// For example, code 3 shows array[2]; the code must not exceed the array length.
		if (code > 0) {
			tv.setText(array[code - 1]);
		}
	}

	/**
	 * 已关注显示“取消关注”，否则显示“关注”
	 */
	private void updateRelation() {
		// Only bit 1 is tested: relation 2 (they follow me) shows Follow, while 3 shows Unfollow.
		if ((relation & 1) == 0) {
			btnFollow.setVisibility(View.VISIBLE);
			btnUnfollow.setVisibility(View.GONE);
		} else {
			btnFollow.setVisibility(View.GONE);
			btnUnfollow.setVisibility(View.VISIBLE);
		}
	}

	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// Tapping any slide opens its image in a large-image dialog.
			CustomDialog.createBigImageDialog(mContext, info.getUrl()).show();
		}
	};

	private void initPhoto() {
		infos.clear();
		ADInfo info = new ADInfo();
		// The avatar URL needs only pUid, so the pager has a slide even when the profile has no
		// photos.
		info.setUrl(Utils.getAvatarUrl(pUid));
		infos.add(info);
		for (int i = 0; i < iList.size(); i++) {
			ADInfo inf = new ADInfo();
			inf.setUrl(Utils.getPhotoUri(iList.get(i).getImg_name(), pUid, 1));
			infos.add(inf);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_follow:
			if (checkMember()) {
				doRelation("https://www.app.example/API/index.php?r=userRelation/follow");
			}
			break;
		case R.id.btn_unfollow:
			// Unfollow is sent without the membership check.
			doRelation("https://www.app.example/API/index.php?r=userRelation/unfollow");
			break;
		case R.id.btn_chat:
			if (checkMember()) {
				// Chat user names take the form user_<uid>, the same form MessageActivity parses
				// back into a uid.
				startActivity(new Intent(mContext, ChatActivity.class)
						.putExtra("to_username", "user_" + pUid)
						.putExtra("chatType", 1)
						.putExtra("to_nickname", userInfo.getNickname()));
			}
			break;
		case R.id.btn_more:
			// The dialog receives the current relation bits; the chosen option comes back as an
			// object and is passed to moreAction as a string.
			CustomDialog.createProfileMoreDialog(mContext, relation, new DialogListener() {
				@Override
				public void showDialog(Object object) {
					moreAction(object.toString());
				}
			}).show();
			break;
		default:
			break;
		}
	}

	private void moreAction(String action) {
		// "4" removes the fan, "2" adds the user to the blacklist, "3" opens the report page and
		// "7" opens the invitation dialog; any other code does nothing. checkMember is evaluated
		// only when the code is "7".
		if (action.equals("4")) {
			doRelation("https://www.app.example/API/index.php?r=userRelation/fanDelete");
		} else if (action.equals("2")) {
			doRelation("https://www.app.example/API/index.php?r=userBlack/add");
		} else if (action.equals("3")) {
			startActivity(new Intent(mContext, UserReportActivity.class)
					.putExtra("r_uid", pUid)
					.putExtra("node_name", userInfo.getNickname()));
		} else if (action.equals("7") && checkMember()) {
			CustomDialog.createHdInviteDialog(mContext, new DialogListener() {
				@Override
				public void showDialog(Object object) {
					// 取消时为 "0"，否则为所选活动的 hid
					if (!object.equals("0")) {
						doInvite(object.toString());
					}
				}
			}).show();
		}
	}

	private void doRelation(String url) {
		HttpRequest.actionRelation(mContext, url, pUid, new AbstractHttpRequestCallBack<RlActionReturn>(mContext) {

			@Override
			public void onSuccess(RlActionReturn obj) {
				// relation and the follow count change only when the return code is 1000; the
				// server's message is shown either way.
				if (obj.getReturn_code() == 1000) {
					// 关注数随“我关注了对方”这一位变化，我的关注列表据此判断是否重新加载
					UserInfo loginInfo = DSApplication.getInstance().getUserInfo();
					// Adds the change in bit 1: going from relation 2 to 3 adds 1 - 0 = 1, going
					// from 3 to 2 adds 0 - 1 = -1, and an unchanged bit adds 0.
					loginInfo.setFollow_num(loginInfo.getFollow_num() + (obj.getRelation() & 1) - (relation & 1));
					DSApplication.getInstance().setUserInfo(loginInfo);
					// Taken from the server rather than toggled locally, so bits other than follow
					// stay in step as well.
					relation = obj.getRelation();
					updateRelation();
				}
				Utils.showToast(mContext, obj.getReturn_info());
			}
		});
	}

	/**
	 * Sends the chosen activity's hid and this profile's uid; the response is only shown as a
	 * toast.
	 */
	private void doInvite(String hid) {
		RequestParams params = new RequestParams();
		params.put("hid", hid);
		params.put("f_uid", String.valueOf(pUid));
		HttpRequest.simpleAction(mContext, params, "https://www.app.example/API/index.php?r=invite/create",
				new AbstractHttpRequestCallBack<SimpleReturn>(mContext) {

					@Override
					public void onSuccess(SimpleReturn obj) {
						Utils.showToast(mContext, obj.getReturn_info());
					}
				});
	}
}

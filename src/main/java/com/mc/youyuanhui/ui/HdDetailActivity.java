/*
 * An event detail screen. It reads hid from the intent and asks the server for the detail, sending
 * the user's last known coordinates. On return code 1000 it fills the Huodong model, the
 * enrollment flag and the picture list, and updateUi writes them into the views. Buttons open the
 * enrollment, enrollee list, invitation and enrollment-notes screens, and the more menu offers
 * quitting. Enroll and quit start for a result, and a RESULT_OK return reloads the detail.
 * updateUi reads huodong, so it runs only after a successful load.
 */
package com.mc.youyuanhui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.adapter.HdPicAdapter;
import com.mc.youyuanhui.domain.HdPic;
import com.mc.youyuanhui.domain.Huodong;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.sub.EnrollDesActivity;
import com.mc.youyuanhui.ui.sub.HdEnrollApplyActivity;
import com.mc.youyuanhui.ui.sub.HdEnrollListActivity;
import com.mc.youyuanhui.ui.sub.HdInviteActivity;
import com.mc.youyuanhui.ui.sub.HdQuitActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CustomDialog;
import com.mc.youyuanhui.widget.DialogListener;
import com.mc.youyuanhui.widget.ExpandableHeightListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情
 */
public class HdDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * onActivityResult checks only resultCode, so both request codes lead to the same reload.
	 */
	private static final int REQUEST_ENROLL = 1;
	private static final int REQUEST_QUIT = 2;

	Context mContext;

	ImageView hdBanner, ivMore;
	TextView tvTitle, tvTime, tvLocation, tvPrice, tvJoinNum;
	Button btnEnroll;
	RelativeLayout enrollListWrap, inviteWrap, enrollDesWrap;
	LinearLayout conWrap;

	ExpandableHeightListView listView;
	HdPicAdapter adapter;
	List<HdPic> picList = new ArrayList<HdPic>();

	Huodong huodong;
	UserInfo loginInfo;
	int hid;
	/**
	 * 1 once the server's is_join says the current user has enrolled; 0 until data arrives.
	 */
	int isJoin = 0;
	/**
	 * Both stay empty strings when no location is known and are sent that way.
	 */
	String loc_latitude = "", loc_longitude = "";

	ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hd_detail);
		initView();
		initData();
	}

	private void initView() {
		mContext = this;
		// hid is 0 when the extra is absent.
		hid = getIntent().getIntExtra("hid", 0);
		loginInfo = DSApplication.getInstance().getUserInfo();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		String loc = DSApplication.getInstance().getLocation();
		if (loc != null && !loc.equals("")) {
			// split takes a regex, so '|' is escaped. "31.2|121.4|..." gives latitude "31.2" and
			// longitude "121.4"; a string without '|' leaves one element and locs[1] throws.
			String[] locs = loc.split("\\|");
			loc_latitude = locs[0];
			loc_longitude = locs[1];
		}

		conWrap = (LinearLayout) findViewById(R.id.con_wrap);
		hdBanner = (ImageView) findViewById(R.id.hd_banner);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvLocation = (TextView) findViewById(R.id.tv_location);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvJoinNum = (TextView) findViewById(R.id.tv_join_num);

		listView = (ExpandableHeightListView) findViewById(R.id.listView);
		listView.setExpanded(true);
		adapter = new HdPicAdapter(mContext, picList);
		listView.setAdapter(adapter);

		btnEnroll = (Button) findViewById(R.id.btn_enroll);
		ivMore = (ImageView) findViewById(R.id.iv_more);
		enrollListWrap = (RelativeLayout) findViewById(R.id.enroll_list_wrap);
		inviteWrap = (RelativeLayout) findViewById(R.id.invite_wrap);
		enrollDesWrap = (RelativeLayout) findViewById(R.id.enroll_des_wrap);
		// All five views share Utils.TouchDark and this activity's onClick, which switches on the
		// view id.
		View[] clicks = { btnEnroll, ivMore, enrollListWrap, inviteWrap, enrollDesWrap };
		for (View v : clicks) {
			v.setOnTouchListener(Utils.TouchDark);
			v.setOnClickListener(this);
		}
	}

	private void initData() {
		HttpRequest.getHuodongDetail(mContext, hid, loc_latitude, loc_longitude,
				new AbstractHttpRequestCallBack<JSONObject>(mContext) {

					@Override
					public void onSuccess(JSONObject obj) {
						try {
							// 1000 is the success code; any other code shows the server's
							// return_info.
							if (obj.getInt("return_code") == 1000) {
								huodong = (Huodong) Utils.readJson2Entity(obj.getString("huodong"), new Huodong());
								isJoin = obj.getInt("is_join");
								// Clearing and refilling the same list object the adapter holds
								// lets notifyDataSetChanged see the new pictures.
								picList.clear();
								picList.addAll(Utils.readJson2EntityList(obj.getString("pic_list"), new HdPic()));
								adapter.notifyDataSetChanged();
								updateUi();
							} else {
								Utils.showToast(mContext, obj.getString("return_info"));
							}
						} catch (JSONException e) {
							// A missing field stops the update at that step: earlier assignments
							// stay and updateUi is not called.
							e.printStackTrace();
						}
					}
				});
	}

	private void updateUi() {
		// The content container is made visible here, after a successful load.
		conWrap.setVisibility(View.VISIBLE);
		// The banner URL is built from hid, not from the returned data.
		imageLoader.displayImage(Utils.getHuodongUrl(hid), hdBanner, DSApplication.options);
		tvTitle.setText(huodong.getTitle());
		tvTime.setText(Utils.transTimeNormal(huodong.getTime_start()) + " 至 " + Utils.transTimeNormal(huodong.getTime_end()));
		tvLocation.setText(huodong.getInfo_address());
		// 价格按当前用户性别显示
		if (loginInfo.getGender() == 1) {
			tvPrice.setText("￥" + huodong.getPrice_boy());
		} else {
			// Any gender other than 1, including 0 when unset, gets the girl price.
			tvPrice.setText("￥" + huodong.getPrice_girl());
		}
		// Shows joined over limit per gender; 3 of 10 boys and 5 of 10 girls give "男 3/10  女
		// 5/10".
		tvJoinNum.setText("男 " + huodong.getJoin_boy_num() + "/" + huodong.getEnroll_boy_limit() + "  女 "
				+ huodong.getJoin_girl_num() + "/" + huodong.getEnroll_girl_limit());
		// Once enrolled, the button is disabled and the more menu and invite entry appear;
		// otherwise both are hidden and the button is enabled.
		if (isJoin == 1) {
			btnEnroll.setText("已报名");
			btnEnroll.setEnabled(false);
			ivMore.setVisibility(View.VISIBLE);
			inviteWrap.setVisibility(View.VISIBLE);
		} else {
			btnEnroll.setText("我要报名");
			btnEnroll.setEnabled(true);
			ivMore.setVisibility(View.GONE);
			inviteWrap.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_enroll:
			// The loaded Huodong goes along as an extra, which requires it to be Serializable or
			// Parcelable.
			startActivityForResult(new Intent(mContext, HdEnrollApplyActivity.class).putExtra("hid", hid)
					.putExtra("huodong", huodong), REQUEST_ENROLL);
			break;
		case R.id.enroll_list_wrap:
			startActivity(new Intent(mContext, HdEnrollListActivity.class).putExtra("hid", hid));
			break;
		case R.id.invite_wrap:
			startActivity(new Intent(mContext, HdInviteActivity.class).putExtra("hid", hid));
			break;
		case R.id.enroll_des_wrap:
			startActivity(new Intent(mContext, EnrollDesActivity.class).putExtra("time_enroll", huodong.getTime_enroll()));
			break;
		case R.id.iv_more:
			CustomDialog.createHuodongMoreDialog(mContext, isJoin, new DialogListener() {

				@Override
				public void showDialog(Object o) {
					// The dialog reports its choice as an object; the string "8" opens the quit
					// screen and other choices are ignored here.
					if ("8".equals(o)) {
						startActivityForResult(new Intent(mContext, HdQuitActivity.class).putExtra("hid", hid), REQUEST_QUIT);
					}
				}
			}).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 报名或退出成功后重新加载
		if (resultCode == RESULT_OK) {
			// Any request that returns RESULT_OK triggers a reload; a cancelled return keeps the
			// current data.
			initData();
		}
	}
}

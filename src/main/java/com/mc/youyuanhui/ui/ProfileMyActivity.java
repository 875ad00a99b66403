/*
 * Shows the signed-in user's own profile. It fetches the user info and photo list from the server,
 * stores the user info in the application object, and fills the text fields and a cycling photo
 * pager from it. initView must run before initData, because the fetch callbacks use mContext and
 * scrollWrap. updateUi reads the user from DSApplication rather than from the response, so
 * onResume can redraw when the activity returns to the foreground without sending a new request.
 * Tapping an edit section opens the matching sub-activity, and pulling the scroll view re-runs the
 * whole fetch.
 */
package com.mc.youyuanhui.ui;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.cycleViewPager.CycleViewPager;
import com.mc.youyuanhui.cycleViewPager.ViewFactory;
import com.mc.youyuanhui.domain.ADInfo;
import com.mc.youyuanhui.domain.Photo;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.sub.InfoBasicActivity;
import com.mc.youyuanhui.ui.sub.InfoDubaiActivity;
import com.mc.youyuanhui.ui.sub.InfoLoverActivity;
import com.mc.youyuanhui.ui.sub.InfoPhotoActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CacheHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileMyActivity extends BaseActivity implements View.OnClickListener {

	Context mContext;
	RelativeLayout headerWrap;
	PullToRefreshScrollView scrollWrap;
	/**
	 * True while the inner scroll view's offset is under 135dp; only TouchListenerImpl sets it.
	 */
	boolean isTop = true;

	TextView titleUsername, tvUsername, tvFigure, tvBirth, tvHome, tvHeight,
			tvGender, tvSalary, tvEthnic, tvMarriage, tvHousing, tvReside;
	TextView tvDubai, tvMarriageTime, tvLoverMarriage, tvLoverAge,
			tvLoverHeight, tvLoverSalary, tvLoverHousing, tvLoverReside;
	LinearLayout editBasicWrap, editLoverWrap, editPhotoWrap, editDubaiWrap;
	Button btnBack;
	UserInfo loginInfo;

	/**
	 * Label tables loaded in initData. The user's coded fields are 1-based, so code n is shown as
	 * array[n - 1].
	 */
	String[] arrayFigure, arrayEthnic, arrayMarriage, arrayHousing,
			arraySalary, arrayLoverHousing, arrayLoverSalary,
			arrayMarriageTime, arrayLoverMarriage;

	/**
	 * iList holds the photos from the last fetch; infos holds the pager entries that initPhoto
	 * builds from them, with the avatar first.
	 */
	List<Photo> iList = new ArrayList<Photo>();
	ArrayList<ADInfo> infos = new ArrayList<ADInfo>();
	ImageLoader imageLoader = ImageLoader.getInstance();
	CycleViewPager cycleViewPager;
	/**
	 * Image views handed to the pager, padded at both ends for wrap-around (see updateUi).
	 */
	List<ImageView> views = new ArrayList<ImageView>();
	/**
	 * Counts onResume calls so the first one, which follows onCreate, skips updateUi and leaves
	 * drawing to the fetch callback.
	 */
	int enter_time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_my);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 由于需要用户填写新信息后返回更新界面，故单独放在Resume方法中，但在第一次进入时显然还是先通过Create
		// 方法来读取，故enter_time记录进入次数
		if (enter_time > 0) {
			updateUi();
		}
		enter_time++;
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
		HttpRequest.objAction(mContext, params,
				"https://www.api-server.example/API/index.php?r=userInfo/myInfo", null,
				new AbstractHttpRequestCallBack<JSONObject>(mContext) {

					@Override
					public void onSuccess(JSONObject jsonObj) {
						try {
							// The photo list replaces iList wholesale, so repeated refreshes never
							// accumulate duplicates.
							List<Photo> mList = Utils
									.readJson2EntityList(
											jsonObj.getString("photo"),
											new Photo());
							iList.clear();
							iList.addAll(mList);
							loginInfo = (UserInfo) Utils.readJson2Entity(
									jsonObj.getString("user_info"),
									new UserInfo());
							// Storing into the application object before updateUi matters, because
							// updateUi reads the user back from there and not from loginInfo.
							DSApplication.getInstance().setUserInfo(loginInfo);
							updateUi();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String errorMsg) {
						// On failure only the refresh spinner is stopped; the fields keep showing
						// the previous data.
						scrollWrap.onRefreshComplete();
					}
				});
	}

	private void initView() {
		mContext = this;
		// The cache helper and image loader are set up before any view or request uses them.
		CacheHelper.init(mContext);
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		headerWrap = (RelativeLayout) findViewById(R.id.header_wrap);
		scrollWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		scrollWrap
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A pull reloads the label arrays and repeats the server request; updateUi
						// ends the refresh on success.
						initData();
					}
				});
		scrollWrap.getRefreshableView().setOnTouchListener(
				new TouchListenerImpl());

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
		tvMarriageTime = (TextView) findViewById(R.id.tv_marry_time);
		tvLoverMarriage = (TextView) findViewById(R.id.tv_lover_marriage);
		tvLoverAge = (TextView) findViewById(R.id.tv_lover_age);
		tvLoverHeight = (TextView) findViewById(R.id.tv_lover_height);
		tvLoverReside = (TextView) findViewById(R.id.tv_lover_reside);
		tvLoverSalary = (TextView) findViewById(R.id.tv_lover_salary);
		tvLoverHousing = (TextView) findViewById(R.id.tv_lover_housing);

		editDubaiWrap = (LinearLayout) findViewById(R.id.edit_dubai_wrap);
		editDubaiWrap.setOnClickListener(this);
		tvDubai = (TextView) findViewById(R.id.tv_dubai);

		editBasicWrap = (LinearLayout) findViewById(R.id.edit_basic_wrap);
		editBasicWrap.setOnClickListener(this);
		editLoverWrap = (LinearLayout) findViewById(R.id.edit_lover_wrap);
		editLoverWrap.setOnClickListener(this);
		editPhotoWrap = (LinearLayout) findViewById(R.id.edit_photo_wrap);
		editPhotoWrap.setOnClickListener(this);

		// The pager is a fragment declared in the layout, so it is looked up here rather than
		// created; updateUi needs it present.
		FragmentManager fm = getFragmentManager();
		cycleViewPager = (CycleViewPager) fm
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
	}

	private void updateUi() {
		scrollWrap.onRefreshComplete();
		loginInfo = DSApplication.getInstance().getUserInfo();

		titleUsername.setText(loginInfo.getNickname() + "个人信息");
		tvUsername.setText(loginInfo.getNickname());
		tvBirth.setText(loginInfo.getBirth_year() + "年"
				+ loginInfo.getBirth_month() + "月" + loginInfo.getBirth_day()
				+ "日");
		// Each coded field must lie in 1..array length. For example, figure 2 shows
		// arrayFigure[1], while 0 would index -1 and throw.
		tvFigure.setText(arrayFigure[loginInfo.getFigure() - 1]);
		tvSalary.setText(arraySalary[loginInfo.getSalary() - 1]);
		tvEthnic.setText(arrayEthnic[loginInfo.getEthnic() - 1]);
		tvMarriage.setText(arrayMarriage[loginInfo.getMarriage() - 1]);
		tvHousing.setText(arrayHousing[loginInfo.getHousing() - 1]);
		tvHome.setText(loginInfo.getHome_name());
		tvReside.setText(loginInfo.getCity_name());

		// Height is written only when positive, and dubai only when non-null; otherwise the view
		// keeps its layout text.
		if (loginInfo.getHeight() > 0) {
			tvHeight.setText(loginInfo.getHeight() + "cm");
		}
		if (loginInfo.getDubai() != null) {
			tvDubai.setText(loginInfo.getDubai());
		}

		// Gender 1 gets the male label; any other value, including 0, gets the female label.
		if (loginInfo.getGender() == 1) {
			tvGender.setText("男生");
		} else {
			tvGender.setText("女生");
		}
		tvMarriageTime.setText(arrayMarriageTime[loginInfo.getMarry_time() - 1]);
		// Partner ranges are shown as low~high; for example, 25 and 30 give "25~30岁".
		tvLoverAge.setText(loginInfo.getLover_age_low() + "~"
				+ loginInfo.getLover_age_high() + "岁");
		tvLoverHeight.setText(loginInfo.getLover_height_low() + "~"
				+ loginInfo.getLover_height_high() + "厘米");
		tvLoverReside.setText(loginInfo.getLover_reside_name());
		tvLoverSalary.setText(arrayLoverSalary[loginInfo.getLover_salary() - 1]);
		tvLoverHousing.setText(arrayLoverHousing[loginInfo.getLover_housing() - 1]);
		tvLoverMarriage.setText(arrayLoverMarriage[loginInfo.getLover_marriage() - 1]);

		// initPhoto rebuilds infos from loginInfo and iList, so infos always holds at least the
		// avatar entry and the get calls below stay in range.
		initPhoto();
		views.clear();
		if (views.size() == 0) {
			// Padding for the cycling pager: with infos [avatar, p1, p2] the views become [p2,
			// avatar, p1, p2, avatar], which is infos.size() + 2 views.
			views.add(ViewFactory.getImageView(ProfileMyActivity.this, infos
					.get(infos.size() - 1).getUrl()));
			for (int i = 0; i < infos.size(); i++) {
				views.add(ViewFactory.getImageView(ProfileMyActivity.this,
						infos.get(i).getUrl()));
			}
			views.add(ViewFactory.getImageView(ProfileMyActivity.this, infos
					.get(0).getUrl()));
		}
		// After the data is handed over, the pager is set to cycle, auto-advance every 3000 ms and
		// centre its indicator.
		cycleViewPager.setCycle(true);
		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		cycleViewPager.setWheel(true);
		cycleViewPager.setTime(3000);
		cycleViewPager.setIndicatorCenter();
	}

	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// With cycling on, the leading padding view shifts pager positions by one, so
			// subtracting 1 maps back to an index in infos.
			if (cycleViewPager.isCycle()) {
				position = position - 1;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Each edit section opens its own sub-activity; when the activity comes back, onResume
		// redraws the fields from DSApplication.
		switch (v.getId()) {
		case R.id.photo_wrap:
			startActivity(new Intent(mContext, InfoPhotoActivity.class));
			break;
		case R.id.edit_photo_wrap:
			startActivity(new Intent(mContext, InfoPhotoActivity.class));
			break;
		case R.id.edit_dubai_wrap:
			startActivity(new Intent(mContext, InfoDubaiActivity.class));
			break;
		case R.id.edit_basic_wrap:
			startActivity(new Intent(mContext, InfoBasicActivity.class));
			break;
		case R.id.edit_lover_wrap:
			startActivity(new Intent(mContext, InfoLoverActivity.class));
			break;
		default:
			break;
		}
	}

	private void initPhoto() {
		infos.clear();
		ADInfo info = new ADInfo();
		// The avatar URL is built from the uid alone; each photo URL is built from the image name,
		// the uid and a fixed 1.
		info.setUrl(Utils.getAvatarUrl(loginInfo.getUid()));
		infos.add(info);
		for (int i = 0; i < iList.size(); i++) {
			ADInfo inf = new ADInfo();
			inf.setUrl(Utils.getPhotoUri(iList.get(i).getImg_name(),
					loginInfo.getUid(), 1));
			infos.add(inf);
		}
	}

	// 监听滚动的事件
	private class TouchListenerImpl implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_MOVE is inspected, and the 135dp threshold is converted to pixels for
			// the current screen density.
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int scrollY = v.getScrollY();
				if (scrollY < DensityUtil.dip2px(mContext, 135)) {
					if (!isTop) {
						isTop = true;
					}
				} else {
					if (isTop) {
						isTop = false;
					}
				}
				break;
			}
			// Returning false leaves the event unconsumed, so the scroll view and pull-to-refresh
			// still handle it.
			return false;
		}

	}
}

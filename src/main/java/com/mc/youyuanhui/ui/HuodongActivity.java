/*
 * Shows a paged, pull-to-refresh list of activities fetched from the server, with buttons that
 * open the apply screen, the experience list, an intro web page and search. initView wires the
 * views, the adapter and the refresh listener, and initData then posts a request keyed by the
 * last_hid cursor. A cursor of 0 loads a first page that replaces mList, and any other value asks
 * for the next page and appends to it. The success callback also switches the application panels
 * according to the logged-in user's member status, and that status can stop further paging.
 */
package com.mc.youyuanhui.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.adapter.HdIndexAdapter;
import com.mc.youyuanhui.domain.Huodong;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.sub.ApplyDesActivity;
import com.mc.youyuanhui.ui.sub.HdSearchActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CacheHelper;
import com.mc.youyuanhui.widget.ExpandableHeightListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HuodongActivity extends BaseActivity implements View.OnClickListener {
	HdIndexAdapter adapter;

	Context mContext;

	RelativeLayout headerWrap;

	ImageView ivInfo;

	ProgressDialog pd;

	ExpandableHeightListView listView;

	PullToRefreshScrollView scrollWrap;

	LinearLayout applyNoWrap, applyCheckWrap;

	TextView btnExp, btnApply;

	/**
	 * The same list object is given to the adapter and read by the item click and paging code, so
	 * index positions line up; only the success callback in initData changes its contents.
	 */
	List<Huodong> mList = new ArrayList<Huodong>();

	/**
	 * Paging cursor sent as last_hid: 0 means load from the start and replace the list, otherwise
	 * it holds the hid of the last loaded item so the next page continues from there.
	 */
	int last_hid = 0;

	UserInfo loginInfo;

	/**
	 * Gates loading more pages; it is set true by each first-page load and cleared by an empty
	 * follow-up page or by member status 0 or 2.
	 */
	boolean isMore = false;

	boolean isLoading = false;

	String loc_latitude, loc_longitude;

	ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong);
		// initView must run first because initData uses pd, scrollWrap, adapter and mList, which
		// initView creates or binds.
		initView();
		initData();
	}

	private void initView() {
		mContext = this;
		CacheHelper.init(mContext);
		// Held for the life of the activity; the success callback reads member status and the
		// invite fields from this object.
		loginInfo = DSApplication.getInstance().getUserInfo();
		applyNoWrap = (LinearLayout) findViewById(R.id.apply_no_wrap);
		applyCheckWrap = (LinearLayout) findViewById(R.id.apply_check_wrap);
		btnApply = (TextView) findViewById(R.id.btn_apply);
		btnApply.setOnTouchListener(Utils.TouchDark);
		btnApply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 startActivity(new Intent(mContext, ApplyDesActivity.class));
			}
		});
		btnExp = (TextView) findViewById(R.id.btn_exp);
		btnExp.setOnTouchListener(Utils.TouchDark);
		btnExp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(mContext, HuodongExpActivity.class));
			}
		});
		headerWrap = (RelativeLayout) findViewById(R.id.header_wrap);
		listView = (ExpandableHeightListView) findViewById(R.id.listView);
		listView.setExpanded(true);
		adapter = new HdIndexAdapter(mContext, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, HdDetailActivity.class);
				// position indexes mList directly because the adapter was built over this same
				// list.
				intent.putExtra("hid", mList.get(position).getHid());
				startActivity(intent);
			}
		});
		ivInfo = (ImageView) findViewById(R.id.iv_info);
		ivInfo.setOnTouchListener(Utils.TouchDark);
		ivInfo.setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		scrollWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		scrollWrap.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		scrollWrap
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pulling the header resets the cursor to 0 and reloads from the start;
						// any other refresh tries the next page from the last item's hid.
						if (refreshView.isShownHeader()) {
							last_hid = 0;
							initData();
						} else {
							if (isMore && !isLoading) {
								last_hid = mList.get(mList.size() - 1).getHid();
								initData();
							} else {
								// No request is sent on this path, so the refresh indicator must
								// be closed here or it would keep spinning.
								scrollWrap.onRefreshComplete();
								Utils.showToast(mContext, R.string.no_more);
							}
						}
					}
				});
		// Created once and reused; initData only shows it for first-page loads.
		pd = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage(getString(R.string.waiting));
	}

	@Override
	public void onClick(View v) {
		// Handles only the info icon and the search button, which register this activity as their
		// listener; the apply and experience buttons have their own listeners.
		switch (v.getId()) {

		case R.id.iv_info:
			Intent t1 = new Intent(mContext, WebViewActivity.class);
			t1.putExtra("title", "活动介绍");
			t1.putExtra("url",
					"http://www.app-host.example/index.php/Home/Index/hd_intro");
			startActivity(t1);
			break;

		case R.id.btn_search:
			startActivity(new Intent(mContext, HdSearchActivity.class));
			break;

		default:
			break;
		}
	}

	private void initData() {
		// Only a first-page load shows the dialog and re-enables paging; follow-up pages rely on
		// the pull indicator.
		if (last_hid == 0) {
			pd.show();
			isMore = true;
		}
		RequestParams params = new RequestParams();
		params.put("last_hid", String.valueOf(last_hid));
		// Location is stored as "latitude|longitude", split on an escaped pipe because split takes
		// a regex, so "31.2|121.4" gives "31.2" and "121.4"; when it is null or empty, both
		// parameters are left out.
		String loc = DSApplication.getInstance().getLocation();
		if (loc != null && !loc.equals("")) {
			String[] locs = loc.split("\\|");
			loc_latitude = locs[0];
			loc_longitude = locs[1];
			params.put("loc_latitude", loc_latitude);
			params.put("loc_longitude", loc_longitude);
		}
		HttpRequest.huodongList(mContext, params,
				"https://www.app-host.example/API/index.php?r=huodong/index",
				new AbstractHttpRequestCallBack<List<Huodong>>(mContext) {
					public void onSuccess(List<Huodong> hdTrans) {
						// The dialog and the pull indicator are both closed on success and on
						// failure, whichever one was showing.
						pd.dismiss();
						scrollWrap.onRefreshComplete();
						// last_hid is read when the response arrives, so a first-page response
						// clears old items before the new ones are added.
						if (last_hid == 0) {
							mList.clear();
						}
						// An empty page ends paging only when it was a follow-up page; an empty
						// first page just leaves the list empty.
						if (hdTrans.size() == 0 && last_hid > 0) {
							isMore = false;
							Utils.showToast(mContext, R.string.no_more);
						}
						// Status 2 shows the pending panel and status 0 shows the apply panel, and
						// both stop paging; for any other status, the visibility set by the layout
						// stays as it is.
						if (loginInfo.getMember_status() == 2) {// 申请中
							applyNoWrap.setVisibility(View.GONE);
							applyCheckWrap.setVisibility(View.VISIBLE);
							isMore = false;
						} else if (loginInfo.getMember_status() == 0) {// 没申请
							applyNoWrap.setVisibility(View.VISIBLE);
							applyCheckWrap.setVisibility(View.GONE);
							isMore = false;
							// A user who has an inviting user id or company id does not get the
							// experience button.
							if (loginInfo.getInvite_uid() > 0
									|| loginInfo.getInvite_company_id() > 0) {//有邀请码
								btnExp.setVisibility(View.GONE);
							}
						}
						mList.addAll(hdTrans);
						adapter.notifyDataSetChanged();
						isLoading = false;
					}

					public void onFailure(String error) {
						pd.dismiss();
						isLoading = false;
						scrollWrap.onRefreshComplete();
					};
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for the back key without calling the superclass, so the activity's default
		// back handling does not run for this key; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

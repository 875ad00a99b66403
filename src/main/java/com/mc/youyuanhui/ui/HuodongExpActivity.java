/*
 * Shows a paged, pull-to-refresh list of activities from a second server endpoint, without the
 * application panels or header buttons of the main list. initView binds the list, adapter, refresh
 * listener and progress dialog, and initData sends the last_hid cursor with the optional location.
 * A cursor of 0 replaces mList, and any other value appends the next page to it. Tapping an item
 * opens its detail screen with the item's hid.
 */
package com.mc.youyuanhui.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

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
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CacheHelper;
import com.mc.youyuanhui.widget.ExpandableHeightListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HuodongExpActivity extends BaseActivity {
	HdIndexAdapter adapter;

	Context mContext;

	RelativeLayout headerWrap;

	ProgressDialog pd;

	ExpandableHeightListView listView;

	PullToRefreshScrollView scrollWrap;

	List<Huodong> mList = new ArrayList<Huodong>();

	/**
	 * Paging cursor: 0 reloads from the start, otherwise it is the hid of the last loaded item.
	 */
	int last_hid = 0;

	UserInfo loginInfo;

	/**
	 * Set true by each first-page load and cleared only when a follow-up page comes back empty.
	 */
	boolean isMore = false;

	boolean isLoading = false;

	String loc_latitude, loc_longitude;

	ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong_exp);
		initView();
		// initView must run first since initData uses the dialog, scroll view and adapter it sets
		// up.
		initData();
	}

	private void initView() {
		mContext = this;
		CacheHelper.init(mContext);
		loginInfo = DSApplication.getInstance().getUserInfo();
		headerWrap = (RelativeLayout) findViewById(R.id.header_wrap);
		listView = (ExpandableHeightListView) findViewById(R.id.listView);
		listView.setExpanded(true);
		adapter = new HdIndexAdapter(mContext, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, HdDetailActivity.class);
				// position maps straight into mList because the adapter wraps the same list.
				intent.putExtra("hid", mList.get(position).getHid());
				startActivity(intent);
			}
		});
		scrollWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		scrollWrap.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		scrollWrap
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A header pull restarts from cursor 0; other refreshes page on from the
						// last item's hid when more pages are allowed.
						if (refreshView.isShownHeader()) {
							last_hid = 0;
							initData();
						} else {
							if (isMore && !isLoading) {
								last_hid = mList.get(mList.size() - 1).getHid();
								initData();
							} else {
								// No request is made here, so the indicator is closed directly
								// before showing the no-more toast.
								scrollWrap.onRefreshComplete();
								Utils.showToast(mContext, R.string.no_more);
							}

						}
					}
				});
		pd = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage(getString(R.string.waiting));
	}

	private void initData() {
		// Only first-page loads show the dialog and reset isMore.
		if (last_hid == 0) {
			pd.show();
			isMore = true;
		}
		RequestParams params = new RequestParams();
		params.put("last_hid", String.valueOf(last_hid));
		String loc = DSApplication.getInstance().getLocation();
		if (loc != null && !loc.equals("")) {
			// Location text is "latitude|longitude"; the pipe is escaped because split takes a
			// regex.
			String[] locs = loc.split("\\|");
			loc_latitude = locs[0];
			loc_longitude = locs[1];
			params.put("loc_latitude", loc_latitude);
			params.put("loc_longitude", loc_longitude);
		}
		HttpRequest.huodongList(mContext, params,
				"https://www.app-host.example/API/index.php?r=huodong/listExp",
				new AbstractHttpRequestCallBack<List<Huodong>>(mContext) {
					public void onSuccess(List<Huodong> hdTrans) {
						pd.dismiss();
						scrollWrap.onRefreshComplete();
						// Writes the user object read in initView back to the application on every
						// successful response.
						DSApplication.getInstance().setUserInfo(loginInfo);
						// A first-page response clears earlier items so the new results replace
						// them.
						if (last_hid == 0) {
							mList.clear();
						}
						// Only an empty follow-up page stops paging; an empty first page leaves
						// paging on.
						if (hdTrans.size() == 0 && last_hid > 0) {
							isMore = false;
							Utils.showToast(mContext, R.string.no_more);
						}
						mList.addAll(hdTrans);
						adapter.notifyDataSetChanged();
						isLoading = false;
					}

					// Closes both the dialog and the pull indicator, so a failed load can be
					// retried by pulling again.
					public void onFailure(String error) {
						pd.dismiss();
						isLoading = false;
						scrollWrap.onRefreshComplete();
					};
				});
	}
}

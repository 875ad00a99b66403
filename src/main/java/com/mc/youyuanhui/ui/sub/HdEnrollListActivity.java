/*
 * Shows who has enrolled in the activity whose id arrives as the "hid" extra. initData posts hid
 * to the enroll-list endpoint, and the JSON answer refills mList for the adapter. The answer's
 * time_end decides whether the list or the noWrap panel with the end time is shown. Pulling the
 * list down runs initData again, and tapping a row opens that user's profile.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.adapter.HdEnrollAdapter;
import com.mc.youyuanhui.domain.HdEnroll;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.ui.ProfileActivity;
import com.mc.youyuanhui.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HdEnrollListActivity extends BaseActivity {
	Context mContext;

	LinearLayout noWrap;
	TextView tvTimeEnd;

	HdEnrollAdapter adapter;
	PullToRefreshListView listView;
	/**
	 * Filled only in onSuccess, where it is cleared and refilled in place and the adapter is then
	 * told of the change.
	 */
	List<HdEnroll> mList = new ArrayList<HdEnroll>();

	int hid = 0;
	/**
	 * End time from the last answer; zero or less keeps the list visible.
	 */
	int timeEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enroll_list);
		// initView must run first because it reads hid from the intent and creates the adapter and
		// views that initData's callback uses.
		initView();
		initData();
	}

	private void initView() {
		mContext = this;
		hid = getIntent().getIntExtra("hid", 0);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initData();
			}
		});
		adapter = new HdEnrollAdapter(mContext, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
				// The clicked position is taken as one ahead of mList, so the row at position 1
				// opens the profile of mList.get(0).
				startActivity(new Intent(mContext, ProfileActivity.class).putExtra("p_uid", mList.get(p - 1).getUid()));
			}
		});
		noWrap = (LinearLayout) findViewById(R.id.no_wrap);
		tvTimeEnd = (TextView) findViewById(R.id.tv_time_end);
	}

	private void initData() {
		RequestParams params = new RequestParams();
		params.put("hid", String.valueOf(hid));
		HttpRequest.objAction(mContext, params, "https://www.app.example/API/index.php?r=hdEnroll/hdList", null,
				new AbstractHttpRequestCallBack<JSONObject>(mContext) {

					@Override
					public void onSuccess(JSONObject obj) {
						try {
							mList.clear();
							mList.addAll(Utils.readJson2EntityList(obj.getString("enroll_list"), new HdEnroll()));
							adapter.notifyDataSetChanged();
							// A time_end above zero hides the list and shows noWrap with that time
							// formatted. Zero or below shows the list again, so a later refresh
							// can switch the view back.
							timeEnd = obj.getInt("time_end");
							if (timeEnd > 0) { // 活动结束
								listView.setVisibility(View.GONE);
								noWrap.setVisibility(View.VISIBLE);
								tvTimeEnd.setText("活动结束时间：" + Utils.transTimeNormal(timeEnd));
							} else {
								listView.setVisibility(View.VISIBLE);
								noWrap.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This sits after the try, so the pull-to-refresh spinner stops even when
						// reading the answer throws a JSONException.
						listView.onRefreshComplete();
					}
				});
	}

}

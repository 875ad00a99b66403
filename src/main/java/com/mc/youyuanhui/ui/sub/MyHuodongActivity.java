/*
 * Lists the user's enrolled activities in two expanded list views, ongoing ones on top and the
 * rest below. Tapping a row opens HdDetailActivity with that row's hid. initView binds each
 * adapter to its list field once. initData runs on every onResume, fetches the enrollment list,
 * refills those same list objects in place and notifies both adapters. Section titles and the
 * empty notice are shown or hidden from the list sizes.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.adapter.HdSimpleAdapter;
import com.mc.youyuanhui.adapter.HdSimpleOnAdapter;
import com.mc.youyuanhui.domain.HdEnroll;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.ui.HdDetailActivity;
import com.mc.youyuanhui.widget.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的报名：进行中的活动在上，其余在下
 */
public class MyHuodongActivity extends BaseActivity {
	Context mContext;

	/**
	 * Both lists are set expanded so they take their full height rather than scrolling on their
	 * own.
	 */
	ExpandableHeightListView onListView, listView;
	HdSimpleOnAdapter onAdapter;
	HdSimpleAdapter adapter;
	/**
	 * These instances are handed to the adapters, so they are only cleared and refilled, never
	 * reassigned; a new list would leave the adapters showing the old rows.
	 */
	List<HdEnroll> onList = new ArrayList<HdEnroll>();
	List<HdEnroll> mList = new ArrayList<HdEnroll>();
	TextView tvOn, tvOver, tvNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_huodong);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从详情退出活动后回来要刷新
		initData();
	}

	private void initView() {
		mContext = this;
		tvOn = (TextView) findViewById(R.id.tv_on_title);
		tvOver = (TextView) findViewById(R.id.tv_over_title);
		tvNo = (TextView) findViewById(R.id.tv_no);

		onListView = (ExpandableHeightListView) findViewById(R.id.on_listview);
		onListView.setExpanded(true);
		onAdapter = new HdSimpleOnAdapter(mContext, onList);
		onListView.setAdapter(onAdapter);
		onListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
				// The position indexes onList because this listener belongs to the ongoing list;
				// the lower list's listener reads mList.
				startActivity(new Intent(mContext, HdDetailActivity.class).putExtra("hid", onList.get(p).getHid()));
			}
		});

		listView = (ExpandableHeightListView) findViewById(R.id.listview);
		listView.setExpanded(true);
		adapter = new HdSimpleAdapter(mContext, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
				startActivity(new Intent(mContext, HdDetailActivity.class).putExtra("hid", mList.get(p).getHid()));
			}
		});
	}

	private void initData() {
		RequestParams params = new RequestParams();
		HttpRequest.getEnrollList(mContext, params, "https://www.app.example/API/index.php?r=hdEnroll/myList",
				new AbstractHttpRequestCallBack<List<HdEnroll>>(mContext) {

					@Override
					public void onSuccess(List<HdEnroll> data) {
						// Clearing first makes each resume a full replacement, so repeated
						// refreshes do not duplicate entries.
						onList.clear();
						mList.clear();
						for (HdEnroll en : data) {
							// Only is_on equal to 1 counts as ongoing; any other value, such as 0
							// or 2, goes to the lower list.
							if (en.getIs_on() == 1) {
								onList.add(en);
							} else {
								mList.add(en);
							}
						}
						tvOn.setVisibility(onList.size() > 0 ? View.VISIBLE : View.GONE);
						tvOver.setVisibility(mList.size() > 0 ? View.VISIBLE : View.GONE);
						// Depends on the whole response, so the empty notice shows exactly when
						// both section titles are hidden.
						tvNo.setVisibility(data.size() == 0 ? View.VISIBLE : View.GONE);
						onAdapter.notifyDataSetChanged();
						adapter.notifyDataSetChanged();
					}
				});
	}
}

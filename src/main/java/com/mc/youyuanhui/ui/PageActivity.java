/*
 * Lists page items of one category, taken from the "type" extra, which is sent to the server as
 * the "type" parameter. A single adapter is bound once to mList. Each load, either the first one
 * or a pull-to-refresh, clears and refills that same list and notifies the adapter, rather than
 * binding a new one.
 */
package com.mc.youyuanhui.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.adapter.PageItemAdapter;
import com.mc.youyuanhui.domain.PageItem;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 按类型加载的页面内容列表
 */
public class PageActivity extends BaseActivity {

	PullToRefreshListView listView;
	List<PageItem> mList = new ArrayList<PageItem>();
	PageItemAdapter adapter;
	TextView tvPageTitle;
	Context mContext;
	/**
	 * Stays 0 when the intent carries no "type" extra, and 0 is then sent as the request
	 * parameter.
	 */
	int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page);

		initView();
		initData();
	}

	private void initView() {
		mContext = this;
		type = getIntent().getIntExtra("type", 0);
		tvPageTitle = (TextView)findViewById(R.id.tv_page_title);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initData();
			}
		});
		// The adapter keeps the mList instance, so onSuccess must change that list in place and
		// never reassign mList.
		adapter = new PageItemAdapter(mContext, mList);
		listView.setAdapter(adapter);
	}
	
	private void initData(){
		RequestParams params = new RequestParams();
		// Sent as a string, for example type 3 becomes "3".
		params.put("type", String.valueOf(type));
		HttpRequest.getPageList(mContext, params, new AbstractHttpRequestCallBack<List<PageItem>>(mContext) {
			
			// Replaces the whole list on each load; the refresh header is closed on success and
			// on failure.
			public void onSuccess(List<PageItem> obj) {
				mList.clear();
				mList.addAll(obj);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}

			@Override
			public void onFailure(String errorMsg) {
				// Runs the base callback's failure handling first, then closes the refresh header;
				// mList keeps its previous items.
				super.onFailure(errorMsg);
				listView.onRefreshComplete();
			}
		});
	
	}
	
}

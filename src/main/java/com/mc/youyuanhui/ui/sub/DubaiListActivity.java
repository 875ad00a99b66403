/*
 * Shows a server-provided list of Dubai items in a pull-to-refresh list. initView wires the
 * refresh listener and binds mList to the adapter. initData runs from onCreate and on every pull,
 * and its success callback replaces the list contents, asks the adapter to redraw and ends the
 * refresh spinner.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.adapter.DubaiAdapter;
import com.mc.youyuanhui.domain.Dubai;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DubaiListActivity extends BaseActivity {
	
	Context mContext;
	
	TextView btnSend;
	PullToRefreshListView listView;
	DubaiAdapter adapter;
	List<Dubai> mList =new ArrayList<Dubai>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dubai_list);
		
		initView();
		initData();
	}
	
	private void initView() {
		mContext = this;
		
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// Reusing initData for refresh means the first load and each pull go through the
				// same parse-and-replace path.
				initData();

			}
		});
		// The adapter is created before onCreate calls initData, so the success callback always
		// has an adapter to notify.
		adapter = new DubaiAdapter(mContext, mList);
		listView.setAdapter(adapter);
	}
	
	private void initData() {
		RequestParams params = new RequestParams();
		String url = "https://www.dating-app.example/API/index.php?r=setting/dubaiList";
		
		HttpRequest.objAction(mContext, params, url, null, new AbstractHttpRequestCallBack<JSONObject>(mContext) {

			@Override
			public void onSuccess(JSONObject obj) {
				try {
					List<Dubai> ptrans = Utils.readJson2EntityList(obj.getString("list"), new Dubai());
					// A refresh reloads the whole list, so drop the old entries first
					mList.clear();
					mList.addAll(ptrans);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// A missing list field skips the replacement but still falls through to
					// onRefreshComplete.
					e.printStackTrace();
				}
				
				listView.onRefreshComplete();
			}
		});
	}

}

/*
 * Lists official stores fetched from the server once, when the screen opens. initView hands mList
 * to the adapter before initData runs. The success callback parses the response's list field into
 * OfficialStore entries, appends them and asks the adapter to redraw. There is no refresh path, so
 * the list is filled once per screen instance.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.adapter.OfficialStoreAdapter;
import com.mc.youyuanhui.domain.OfficialStore;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyStoreActivity extends BaseActivity {
	
	Context mContext;
	
	TextView btnSend;
	ExpandableHeightListView listView;
	OfficialStoreAdapter adapter;
	List<OfficialStore> mList =new ArrayList<OfficialStore>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_store);
		
		initView();
		initData();
	}
	
	private void initView() {
		mContext = this;
		
		listView = (ExpandableHeightListView) findViewById(R.id.listview);
		listView.setExpanded(true);
		adapter = new OfficialStoreAdapter(mContext, mList);
		listView.setAdapter(adapter);
	}
	
	private void initData() {
		RequestParams params = new RequestParams();
		String url = "https://www.dating-app.example/API/index.php?r=setting/store";
		
		HttpRequest.objAction(mContext, params, url, null, new AbstractHttpRequestCallBack<JSONObject>(mContext) {

			@Override
			public void onSuccess(JSONObject obj) {
				try {
					List<OfficialStore> ptrans = Utils.readJson2EntityList(obj.getString("list"), new OfficialStore());
					// Appending without clearing is enough here because initData runs only from
					// onCreate.
					mList.addAll(ptrans);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// A missing list field makes getString throw, which leaves the list empty with
					// only a logged stack trace.
					e.printStackTrace();
				}
			}
		});
	}

}

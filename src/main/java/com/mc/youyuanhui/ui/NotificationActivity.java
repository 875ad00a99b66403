/*
 * Shows one category of notifications, picked by the "type" extra, in a pull-to-refresh list.
 * Types 1 to 4 each map to their own server route, entity class, list field and adapter. Every
 * load or pull replaces the matching list and then zeroes that category's unread counter in the
 * application's UserInfo. Rows open a profile only for the follower and visitor types.
 */
package com.mc.youyuanhui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.adapter.MsgFanAdapter;
import com.mc.youyuanhui.adapter.MsgHdRecAdapter;
import com.mc.youyuanhui.adapter.MsgSystemAdapter;
import com.mc.youyuanhui.adapter.MsgVisitAdapter;
import com.mc.youyuanhui.domain.MsgFan;
import com.mc.youyuanhui.domain.MsgHdRec;
import com.mc.youyuanhui.domain.MsgSystem;
import com.mc.youyuanhui.domain.MsgVisit;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息 活动推荐 被关注 来访 系统
 * 
 */
public class NotificationActivity extends BaseActivity {

	PullToRefreshListView listView;
	/**
	 * One list per type; only the list matching type is filled and shown, and the other three stay
	 * empty.
	 */
	List<MsgVisit> vList = new ArrayList<MsgVisit>();
	List<MsgHdRec> iList = new ArrayList<MsgHdRec>();
	List<MsgFan> fList = new ArrayList<MsgFan>();
	List<MsgSystem> sList = new ArrayList<MsgSystem>();
	/**
	 * Indexed directly by type, so type must be 0 to 4; entries 0 and 1 hold the same title.
	 */
	String[] typeTitle = {"活动推荐","活动推荐","被关注","来访","系统通知"};
	TextView tvPageTitle;
	Context mContext;
	int type;
	UserInfo loginInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_node);

		initView();
		initData();
	}

	private void initView() {
		mContext = this;
		// A missing extra gives 0, which has a title here but matches no route in initData.
		type = getIntent().getIntExtra("type", 0);
		tvPageTitle = (TextView)findViewById(R.id.tv_page_title);
		tvPageTitle.setText(typeTitle[type]);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The click position is one above the list index, for example position 1 reads
				// vList.get(0). Only type 3 (visitors) and type 2 (followers) pass a uid in
				// "p_uid".
				if(type==3){
					startActivity(new Intent(mContext, ProfileActivity.class).putExtra("p_uid", vList.get(position-1).getV_uid()));
				}
				if(type==2){
					startActivity(new Intent(mContext, ProfileActivity.class).putExtra("p_uid", fList.get(position-1).getF_uid()));
				}
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the refresh header with the current date and time before reloading the
				// same type.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initData();
			}
		});
	}
	
	private void initData(){
		String url = "";
		// Maps type to its route: 1 hdRec, 2 fan, 3 visit, 4 system. Any other type leaves url
		// empty.
		switch (type) {
		case 1:
			url = "https://api.example/API/index.php?r=notification/hdRec";
			break;
		case 2:
			url = "https://api.example/API/index.php?r=notification/fan";
			break;
		case 3:
			url = "https://api.example/API/index.php?r=notification/visit";
			break;
		case 4:
			url = "https://api.example/API/index.php?r=notification/system";
			break;
		default:
			break;
		}
		RequestParams params = new RequestParams();
		HttpRequest.objAction(mContext, params, url, null, new AbstractHttpRequestCallBack<JSONObject>(mContext) {
			
			public void onSuccess(JSONObject obj) {
				try {
					switch (type) {
					case 1:
						// Each case parses the "list" field into its own entity type. A missing
						// field throws JSONException, which skips both the list update and
						// updateCache.
						List<MsgHdRec> tranInvite = Utils.readJson2EntityList(obj.getString("list"), new MsgHdRec());
						iList.clear();
						iList.addAll(tranInvite);
						// A new adapter is bound on each load instead of notifying an existing
						// one.
						listView.setAdapter(new MsgHdRecAdapter(mContext, iList));
						break;
					case 2:
						List<MsgFan> tranMsgFan = Utils.readJson2EntityList(obj.getString("list"), new MsgFan());
						fList.clear();
						fList.addAll(tranMsgFan);
						listView.setAdapter(new MsgFanAdapter(mContext, fList));
						break;
					case 3:
						List<MsgVisit> tranVisit = Utils.readJson2EntityList(obj.getString("list"), new MsgVisit());
						vList.clear();
						vList.addAll(tranVisit);
						listView.setAdapter(new MsgVisitAdapter(mContext, vList));
						break;
					case 4:
						List<MsgSystem> tranMsgSystem = Utils.readJson2EntityList(obj.getString("list"), new MsgSystem());
						sList.clear();
						sList.addAll(tranMsgSystem);
						listView.setAdapter(new MsgSystemAdapter(mContext, sList));
						break;
					default:
						break;
					}
					// Reached only after the "list" field was parsed, even by the empty default
					// branch.
					updateCache();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after a parse error too, so the spinner always stops; this type's unread count
				// is cleared only once its list was read.
				listView.onRefreshComplete();
			}
			
			@Override
			public void onFailure(String error) {
				listView.onRefreshComplete();
			}
		});
	
	}
	
	/**
	 * Zeroes only the unread counter that matches type, and only when it is above zero, for
	 * example new_fan_num 3 becomes 0 for type 2. It then stores the same UserInfo back, and it
	 * needs a signed-in user.
	 */
	private void updateCache(){
		loginInfo = DSApplication.getInstance().getUserInfo();
		switch (type) {
		case 1:
			if(loginInfo.getNew_hd_rec_num()>0){
				loginInfo.setNew_hd_rec_num(0);
			}
			break;
		case 2:
			if(loginInfo.getNew_fan_num()>0){
				loginInfo.setNew_fan_num(0);
			}
			break;
		case 3:
			if(loginInfo.getNew_visit_num()>0){
				loginInfo.setNew_visit_num(0);
			}
			break;
		case 4:
			if(loginInfo.getNew_system_num()>0){
				loginInfo.setNew_system_num(0);
			}
			break;
		default:
			break;
		}
		DSApplication.getInstance().setUserInfo(loginInfo);
	}
	
}

/*
 * Lets the user pick followed contacts and invite them to activity hid. The contact list comes
 * from CacheHelper when its size matches the user's follow count, and otherwise from the
 * follow-list endpoint, whose answer is then cached. mOriginData keeps the full list, while mData
 * is what the adapter shows, and typing in the search box rebuilds mData from mOriginData. An
 * adapter row calls the DialogListener with its position and doInvite posts the invite. On success
 * the uid joins invite_uids in memory, in the adapter and in CacheHelper.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.adapter.InviteAdapter;
import com.mc.youyuanhui.domain.ContactUser;
import com.mc.youyuanhui.domain.SimpleReturn;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CacheHelper;
import com.mc.youyuanhui.widget.DialogListener;
import com.mc.youyuanhui.widget.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user invite followed users to activity hid. Users already invited to it are kept as a
 * comma-separated uid string in CacheHelper, under hid, and passed to the adapter for display.
 */
public class HdInviteActivity extends BaseActivity {
	Context mContext;

	ExpandableHeightListView listView;
	PullToRefreshScrollView scrollWrap;
	InviteAdapter adapter;

	EditText etSearch;

	UserInfo loginInfo;

	/**
	 * Rows the adapter currently shows. After a search it holds only the matches, so positions
	 * coming from the adapter index into this list.
	 */
	List<ContactUser> mData = new ArrayList<ContactUser>();
	/**
	 * Full contact list from the cache or the server. Searches filter from here, so every contact
	 * can come back when the search text changes.
	 */
	List<ContactUser> mOriginData = new ArrayList<ContactUser>();
	List<ContactUser> mSearchData = new ArrayList<ContactUser>();

	String invite_uids = "";

	int hid = 0;

	DialogListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hd_invite);

		initView();
	}

	private void initView() {
		mContext = this;
		// CacheHelper is initialised here, before the getInstance() read below.
		CacheHelper.init(mContext);
		hid = getIntent().getIntExtra("hid", 0);
		invite_uids = CacheHelper.getInstance().getInviteUids(hid);
		listener = new DialogListener() {

			@Override
			public void showDialog(Object o) {
				// The adapter passes the row position as a String, which is parsed back to an int
				// index into mData.
				int p = Integer.valueOf((String) o);
				doInvite(p);
			}
		};

		listView = (ExpandableHeightListView) findViewById(R.id.listview);
		listView.setExpanded(true);
		adapter = new InviteAdapter(HdInviteActivity.this, mData, listener);
		adapter.setUids(invite_uids);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int p, long id) {

			}
		});
		scrollWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadData();
			}
		});

		etSearch = (EditText) findViewById(R.id.et_search);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchUser(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loginInfo = DSApplication.getInstance().getUserInfo();

		List<ContactUser> trans = CacheHelper.getInstance().getContactFollow();

		boolean isOnload = true;
		// The cached follow list is reused only when its length equals follow_num on the logged-in
		// user, e.g. 12 cached contacts and follow_num 12. Any difference triggers a fresh
		// loadData.
		if (trans.size() == loginInfo.getFollow_num()) {
			mData.clear();
			mOriginData.clear();
			mOriginData.addAll(trans);
			mData.addAll(trans);
			adapter.notifyDataSetChanged();
			isOnload = false;
		}
		if (isOnload) {
			loadData();
		}
	}

	/**
	 * 获取关注列表
	 */
	private void loadData() {
		HttpRequest.getFollowList(HdInviteActivity.this, "https://www.app.example/API/index.php?r=userRelation/followList",
				new AbstractHttpRequestCallBack<List<ContactUser>>(this) {

					@Override
					public void onSuccess(List<ContactUser> data) {
						mData.clear();
						mOriginData.clear();
						mOriginData.addAll(data);
						mData.addAll(data);
						// The fresh list is cached so that a later onResume with a matching follow
						// count can skip the request.
						CacheHelper.getInstance().setContactFollow(data);
						adapter.notifyDataSetChanged();
						scrollWrap.onRefreshComplete();
					}

					@Override
					public void onFailure(String errorMsg) {
						super.onFailure(errorMsg);
						// The refresh spinner is stopped on failure too, after the base class's
						// onFailure runs.
						scrollWrap.onRefreshComplete();
					}
				});
	}

	/**
	 * 搜索关注用户
	 * 
	 * @param word
	 */
	private void searchUser(CharSequence word) {
		mSearchData.clear();
		if (word.equals("")) {
			mSearchData.addAll(mOriginData);
		} else {
			for (int i = 0; i < mOriginData.size(); i++) {
				// This is a case-sensitive substring match on the nickname, e.g. "an" keeps "Nana"
				// but not "ANNA". Empty text matches every nickname.
				if (mOriginData.get(i).getF_nickname().contains(word)) {
					mSearchData.add(mOriginData.get(i));
				}
			}
		}
		mData.clear();
		mData.addAll(mSearchData);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 真正的邀请
	 * 
	 * @param p
	 */
	private void doInvite(final int p) {
		RequestParams params = new RequestParams();
		params.put("hid", String.valueOf(hid));
		// p refers to the row in mData, the list as currently filtered; its uid is kept for the
		// answer, as the list may be filtered again meanwhile.
		final int f_uid = mData.get(p).getF_uid();
		params.put("f_uid", String.valueOf(f_uid));
		HttpRequest.simpleAction(mContext, params, "https://www.app.example/API/index.php?r=invite/create",
				new AbstractHttpRequestCallBack<SimpleReturn>(mContext) {

					@Override
					public void onSuccess(SimpleReturn obj) {
						// Only return_code 1000 records the uid; the server's return_info is
						// toasted in every case.
						if (obj.getReturn_code() == 1000) {
							// Builds the comma list without a leading comma: "" plus 12 gives
							// "12", then 34 gives "12,34".
							if (invite_uids.equals("")) {
								invite_uids = f_uid + "";
							} else {
								invite_uids += "," + f_uid;
							}
							adapter.setUids(invite_uids);
							// The list is stored under hid, so reopening this screen for the same
							// activity passes these uids to the adapter again.
							CacheHelper.getInstance().setInviteUids(hid, invite_uids);
							adapter.notifyDataSetChanged();
						}
						Utils.showToast(mContext, obj.getReturn_info());
					}
				});
	}
}

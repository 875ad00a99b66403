/*
 * Shows the logged-in user's follow list with live nickname search and pull-to-refresh. On resume
 * it reuses the cached follow list when its size equals the user's follow count; otherwise it
 * fetches the list from the server and caches the result. mOriginData holds the full list.
 * searchUser filters it into mSearchData and copies that into mData, which backs the adapter.
 * initView must run before onResume, because searchUser uses the adapter and the search box.
 */
package com.mc.youyuanhui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.adapter.ContactUserAdapter;
import com.mc.youyuanhui.domain.ContactUser;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.widget.CacheHelper;
import com.mc.youyuanhui.widget.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.List;

public class FollowListActivity extends BaseActivity {
	Context mContext;
    PullToRefreshScrollView scrollWrap;
    EditText etSearch;
    TextView pageTitle;
    ExpandableHeightListView listView;
    ContactUserAdapter adapter;
    UserInfo loginInfo;

    /**
     * The adapter keeps this exact list object, so it is only cleared and refilled in place;
     * assigning a new list here would leave the adapter showing stale rows.
     */
    List<ContactUser> mData = new ArrayList<ContactUser>();
    /**
     * The full unfiltered follow list, from the cache or the server, which every search starts
     * from.
     */
    List<ContactUser> mOriginData = new ArrayList<ContactUser>();
    List<ContactUser> mSearchData = new ArrayList<ContactUser>();
    int relation = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_user_follow);
    	initView();
    }

    private void initView(){
    	mContext = this;
    	// Initialised here so that CacheHelper.getInstance() in onResume has something to return.
    	CacheHelper.init(mContext);

    	pageTitle = (TextView) findViewById(R.id.page_title);
    	pageTitle.setText(getResources().getString(R.string.user_follow));

    	listView = (ExpandableHeightListView) findViewById(R.id.listview);
        listView.setExpanded(true);
    	adapter = new ContactUserAdapter(this, mData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mData, the filtered list, so a tap opens the profile of the
				// row actually shown, even while a search is active.
				startActivity(new Intent(mContext, ProfileActivity.class).putExtra("p_uid", mData.get(position).getF_uid()));
			}
		});

		scrollWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull reloads from the server even when the cache is current; both callbacks
				// call onRefreshComplete to stop the refresh indicator.
				loadData();
			}
        });

		etSearch = (EditText) findViewById(R.id.et_search);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 每当编辑框的文字发生改变的时候就会激发此方法
				searchUser(s);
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

    	boolean isOnload = true;

        List<ContactUser> trans = CacheHelper.getInstance().getContactFollow();
		// The cache counts as current only when its size equals the follow count; for example, 5
		// cached entries against a follow count of 6 fall through to loadData.
		if (trans.size() == loginInfo.getFollow_num()) {
            mOriginData.clear();
            mOriginData.addAll(trans);
            // The shown list is the cached one filtered by the query still in the search box.
            searchUser(etSearch.getText());

            isOnload = false;
        }
    	
    	if (isOnload){
    		loadData();
    	}
    }
    
    @Override
    public void back(View v) {
        finish();
    }

    private void loadData() {
        String path = "https://www.api-host.example/API/index.php?r=userRelation/followList";
        
        HttpRequest.getFollowList(this, path, new AbstractHttpRequestCallBack<List<ContactUser>>(this) {

                @Override
                public void onSuccess(List<ContactUser> data) {
                    
                    // Fresh server data replaces the whole base list rather than merging with it.
                    mOriginData.clear();
                    mOriginData.addAll(data);
                    

                    // Stored so the next onResume can reuse it when the follow count still
                    // matches.
                    CacheHelper.getInstance().setContactFollow(data);

                    // The shown list is the fresh one filtered by the query in the search box.
                    searchUser(etSearch.getText());
                    scrollWrap.onRefreshComplete();
                }

                @Override
                public void onFailure(String errorMsg) {
                    super.onFailure(errorMsg);
            
                    // On failure the previously shown list stays as it was.
                    scrollWrap.onRefreshComplete();
                }

                
        });
    }

    private void searchUser(CharSequence word) {
        mSearchData.clear();
        // An empty query shows the whole list.
        if (word.length() == 0) {
            mSearchData.addAll(mOriginData);
        } else {
            
            for (int i = 0; i < mOriginData.size(); i++) {
                // Plain case-sensitive substring match, so the query "an" matches "Dan" but not
                // "Andy".
                if (mOriginData.get(i).getF_nickname().contains(word)) {
                    mSearchData.add(mOriginData.get(i));
                }
            }

        }
        mData.clear();
        mData.addAll(mSearchData);
        // Needed because mData was changed in place; without it the ListView keeps drawing the old
        // rows.
        adapter.notifyDataSetChanged();
    }
}

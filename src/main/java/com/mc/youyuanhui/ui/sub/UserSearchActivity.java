/*
 * Searches for a single user by the typed keyword and lists the match; tapping the row opens that
 * user's profile. Both the search button and the keyboard's search action call search(). search()
 * sends the keyword, clears the shared mList and adds at most one ContactUser built from the
 * response's "user" object. Because the adapter wraps mList itself, notifying it after each
 * response redraws the list.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.adapter.ContactUserAdapter;
import com.mc.youyuanhui.domain.ContactUser;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.ui.ProfileActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户搜索
 */
public class UserSearchActivity extends BaseActivity {

	Context mContext;
	ExpandableHeightListView listView;
	EditText etSearch;
	ImageView btnSearch;
	// 列表数据源
	List<ContactUser> mList = new ArrayList<ContactUser>();
	ContactUserAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_search);

		initView();
	}
	
	// 初始化view
	private void initView() {
		mContext = this;

		listView = (ExpandableHeightListView) findViewById(R.id.listview);
		listView.setExpanded(true);

		adapter = new ContactUserAdapter(this, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mList directly because the adapter is built over that list;
				// the row's F_uid is passed to ProfileActivity as "p_uid".
				startActivity(new Intent(mContext, ProfileActivity.class).putExtra("p_uid", mList.get(position).getF_uid()));
			}
		});
		
		etSearch = (EditText) findViewById(R.id.et_search);
		btnSearch = (ImageView) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				search();
				
			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
 
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					search();
				}
				// Returning false leaves the editor action unconsumed, so the default keyboard
				// handling still runs after the search starts.
				return false;
			}
		});
	}
	
	// 发起搜索行为
	private void search(){
		String keyword = etSearch.getText().toString();
		// Only an exactly empty string is rejected; a keyword of spaces is sent unchanged.
		if(keyword.equals("")){
			Utils.showToast(mContext, getResources().getString(R.string.keyword_not_empty));
		}else{
			RequestParams params = new RequestParams();
			// The keyword travels under the "p_uid" key, so the server receives it as a user id
			// field.
			params.put("p_uid", keyword);
	
			HttpRequest.objAction(this, params, "https://api.example/API/index.php?r=userInfo/search", null, new AbstractHttpRequestCallBack<JSONObject>(this) {
				
				@Override
				public void onSuccess(JSONObject obj) {
					try {
						// Clearing before parsing means a failed or empty response leaves no stale
						// result from the previous search.
						mList.clear();
						UserInfo user = (UserInfo) Utils.readJson2Entity(obj.getString("user"),new UserInfo());
						// 将UserInfo转化为ContactUser
						if(user.getNickname() != null){
							ContactUser searchUser = new ContactUser();
							searchUser.setF_uid(user.getUid());
							searchUser.setF_nickname(user.getNickname());
							mList.add(searchUser);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}  
					// 解析失败时列表已清空，同样刷新并提示
					adapter.notifyDataSetChanged();
					
					// This also runs after a JSONException, so a parse failure shows the same
					// no-result toast.
					if(mList.size() == 0){
						Utils.showToast(mContext, getString(R.string.user_search_no_result));
					}
				}
			});
		}
	}
}

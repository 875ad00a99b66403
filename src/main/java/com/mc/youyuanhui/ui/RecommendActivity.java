/*
 * Shows a day's recommended profiles one at a time. A single fetch supplies the full list (fList),
 * and each pull-down advances position and puts the next entry at the top of the visible list
 * (mList). The fetched list and its date go into CacheHelper, so onResume refetches only when no
 * list is cached or the cached date is not today, and otherwise restores fList from the cache.
 * After the tenth entry, further pulls depend on the user's member status. Once the list is used
 * up on the same day, a toast says that day's recommendations are done.
 */
package com.mc.youyuanhui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.adapter.RecommendAdapter;
import com.mc.youyuanhui.domain.Recommend;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.sub.ApplyDesActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CacheHelper;
import com.mc.youyuanhui.widget.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendActivity extends BaseActivity {

	Context mContext;
	PullToRefreshScrollView scrollWrap;
	ExpandableHeightListView listView;
	RecommendAdapter adapter;
	/**
	 * fList is the whole day's list in server order; mList is what the adapter shows, newest
	 * first; transList is scratch space updateMember uses to prepend.
	 */
	List<Recommend> mList = new ArrayList<Recommend>();
	List<Recommend> fList = new ArrayList<Recommend>();
	List<Recommend> transList = new ArrayList<Recommend>();
	LinearLayout desWrap;
	TextView tvCountDes;
	/**
	 * Index in fList of the entry shown most recently; reset to 0 by each successful fetch.
	 */
	int position = 0;
	LinearLayout applyNoWrap, applyCheckWrap;
	TextView btnApply;
	UserInfo loginInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		initView();
		Log.e("YC", "onCreate");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("YC", "onResume");
		// 如果缓存中的列表为null 说明尚未获取过列表，或是缓存的推荐日期并不是今天，则再次获取
		if (CacheHelper.getInstance().getRecList() == null
				|| !CacheHelper.getInstance().getRecDate()
						.equals(Utils.getNowDate())) {
			initData();
		} else {
			if (fList.size() == 0) {
				// 此处说明内存中并未有此列表，故需要将缓存中的数据填回原位
				fList.addAll(CacheHelper.getInstance().getRecList());
				updateUi();
			}
		}
	}

	private void initView() {
		mContext = this;
		CacheHelper.init(mContext);
		applyNoWrap = (LinearLayout) findViewById(R.id.apply_no_wrap);
		applyCheckWrap = (LinearLayout) findViewById(R.id.apply_check_wrap);
		btnApply = (TextView) findViewById(R.id.btn_apply);
		btnApply.setOnTouchListener(Utils.TouchDark);
		btnApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, ApplyDesActivity.class));
			}
		});
		scrollWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		// 设置一些提示
		scrollWrap.getLoadingLayoutProxy().setReleaseLabel("下一个推荐");
		scrollWrap.getLoadingLayoutProxy().setPullLabel("下一个推荐");
		scrollWrap.getLoadingLayoutProxy().setRefreshingLabel("下一个推荐");
		scrollWrap
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// An empty fList means nothing is loaded yet, so the pull fetches instead
						// of advancing.
						if (fList.size() == 0) {
							initData();
						} else {
							// The gate sits at index 9, the tenth entry. Statuses 0 and 2 end the
							// pull without advancing position, so every later pull hits the same
							// check until the status changes.
							if (position == 9) {
								// 未申请
								loginInfo = DSApplication.getInstance()
										.getUserInfo();
								if (loginInfo.getMember_status() == 0) {
									applyNoWrap.setVisibility(View.VISIBLE);
									applyCheckWrap.setVisibility(View.GONE);
									scrollWrap.onRefreshComplete();
									return;
								} else if (loginInfo.getMember_status() == 2) {
									// 申请审核中
									applyNoWrap.setVisibility(View.GONE);
									applyCheckWrap.setVisibility(View.VISIBLE);
									scrollWrap.onRefreshComplete();
									return;
								} else {
									// 否则就是普通用户了，就注册过了
									applyNoWrap.setVisibility(View.GONE);
									applyCheckWrap.setVisibility(View.GONE);
								}
							}
							// position is advanced before the bounds check; with 10 entries,
							// position 9 becomes 10 and falls into the end-of-list branch.
							position++;
							if (fList.size() > position) {
								updateMember();
							} else {
								// 此处判定当天的推荐是否结束：缓存中的日期是否与现在日期相同
								// 如果缓存日期和现在相同，则已经读过，故不重置数据而提示为当天完成
								if (CacheHelper.getInstance().getRecDate()
										.equals(Utils.getNowDate())) {
									Utils.showToast(
											mContext,
											"今日（"
													+ CacheHelper.getInstance()
															.getRecDate()
															.toString()
													+ "）已推荐完毕，明天再来看新的啦！");
									// The label then reads total over total, for example 10/10.
									scrollWrap
											.getLoadingLayoutProxy()
											.setLastUpdatedLabel(
													fList.size()
															+ "/"
															+ fList.size());
									scrollWrap.onRefreshComplete();
								} else {
									// A different date means the day has changed, so a new list is
									// fetched and position restarts at 0.
									initData();
								}
							}
						}
					}
				});
		listView = (ExpandableHeightListView) findViewById(R.id.listView);
		listView.setExpanded(true);
		adapter = new RecommendAdapter(mContext, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int p, long id) {
				// The row index maps into mList, which is newest first, so row 0 is the entry
				// revealed last.
				startActivity(new Intent(mContext, ProfileActivity.class)
						.putExtra("p_uid", mList.get(p).getUid()));
			}
		});

		desWrap = (LinearLayout) findViewById(R.id.des_wrap);
		tvCountDes = (TextView) findViewById(R.id.tv_count_des);
	}

	private void initData() {
		RequestParams params = new RequestParams();
		Log.e("YC", "Data");
		HttpRequest.objAction(mContext, params,
				"https://www.api-server.example/API/index.php?r=recommend/index", null,
				new AbstractHttpRequestCallBack<JSONObject>(mContext) {

					@Override
					public void onSuccess(JSONObject obj) {
						try {
							// Both lists are cleared, so the visible list also starts over with
							// each fetch.
							fList.clear();
							mList.clear();
							// 新的推荐列表从头开始
							position = 0;
							List<Recommend> trans = Utils
									.readJson2EntityList(
											obj.getString("list"),
											new Recommend());
							fList.addAll(trans);
							// The date is stamped together with the list; onResume compares this
							// date with Utils.getNowDate to decide whether to refetch.
							CacheHelper.getInstance().setRecDate();
							CacheHelper.getInstance().setRecList(trans);
							updateUi();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The spinner is stopped on success and also after a parse error.
						scrollWrap.onRefreshComplete();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("YC", "Destroy");
	}

	private void updateUi() {
		Log.e("YC", "Up");
		desWrap.setVisibility(View.VISIBLE);
		// The header shows the cached date and the count, for example date，10个推荐，请下拉开始.
		tvCountDes.setText(CacheHelper.getInstance().getRecDate() + "，"
				+ fList.size() + "个推荐，请下拉开始");
		// With a non-empty list, the entry at position 0 is shown at once, before any pull.
		if (fList.size() > 0) {
			updateMember();
		}
	}

	private void updateMember() {
		// Prepends fList[position]: the current rows are copied to transList, then the new entry
		// and the old rows are added back in that order.
		transList.clear();
		transList.addAll(mList);
		mList.clear();
		mList.add(fList.get(position));
		mList.addAll(transList);
		adapter.notifyDataSetChanged();
		scrollWrap.onRefreshComplete();
		// The description header is hidden once the user has moved past the first entry.
		if (position > 0) {
			desWrap.setVisibility(View.GONE);
		}

		// 延迟2000ms再更新提示的总数
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The label reads position + 2 over the total, so after the first entry (position
				// 0) it shows 2/10 for a list of 10.
				scrollWrap.getLoadingLayoutProxy().setLastUpdatedLabel(
						(position + 2) + "/" + fList.size());
			}
		};
		handler.postDelayed(runnable, 2000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns false without calling super, so super.onKeyDown's default back
		// handling is skipped for this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

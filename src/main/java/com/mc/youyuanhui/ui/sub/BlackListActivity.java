/*
 * Shows the user's blacklist in a pull-to-refresh list, where entries can be opened or removed.
 * loadData fetches the list field, replaces the contents of mList and ends the refresh spinner on
 * success and on failure; it runs on create and on every pull. A tap opens the blocked user's
 * profile by f_uid. A long press asks for confirmation, then asks the server to delete that entry,
 * and the row is removed locally only after the server call succeeds.
 */
package com.mc.youyuanhui.ui.sub;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.adapter.BlackUserAdapter;
import com.mc.youyuanhui.domain.BlackUser;
import com.mc.youyuanhui.domain.RlActionReturn;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.ui.ProfileActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.DialogListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackListActivity extends BaseActivity{
	
	PullToRefreshListView   listView;
	BlackUserAdapter adapter;
	List<BlackUser> mList =new ArrayList<BlackUser>();
	
	Context mContext;
	DialogListener listener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_black);
		
		initView();
		
		loadData();
		
	}

	private void initView() {
		mContext=this;
		
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new BlackUserAdapter(this);
		adapter.setList(mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				
				// Item positions are one ahead of mList because the pull-to-refresh list counts a
				// leading header row, so position 1 maps to mList index 0.
				startActivity(new Intent(mContext, ProfileActivity.class).putExtra("p_uid", mList.get(position - 1).getF_uid()));
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				loadData();

			}
		});
		
		// The long-click listener sits on the inner ListView from getRefreshableView, yet it uses
		// the same position-minus-one mapping as the tap handler.
		listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// The two-argument Builder constructor with a theme needs a newer API level, which
				// is why NewApi is suppressed above.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
				builder.setMessage(mContext.getResources().getString(R.string.is_black_delete));
				builder.setPositiveButton(mContext.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The uid is read from mList when the user confirms, using the
						// long-pressed position captured as final.
						HttpRequest.actionRelation(mContext, "https://www.dating-app.example/API/index.php?r=userBlack/delete", mList.get(position - 1).getF_uid(), new AbstractHttpRequestCallBack<RlActionReturn>(mContext) {

							@Override
							public void onSuccess(RlActionReturn obj) {
								
								// Removal waits for the server's success callback, so a failed
								// delete leaves the row in place.
								mList.remove(position - 1);
								adapter.setList(mList);
								adapter.notifyDataSetChanged();
							}
						});
					}
				});

				builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					// Cancel does nothing beyond the dialog's default dismissal.
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});

				builder.show();

				
				// Returning true consumes the long press, so the tap handler does not also open
				// the profile.
				return true;
			}
		});

	}

	
	private void loadData() {
		
		String url = "https://www.dating-app.example/API/index.php?r=userBlack/list";
		RequestParams params = new RequestParams();
		
		HttpRequest.objAction(this, params, url, null, new AbstractHttpRequestCallBack<JSONObject>(BlackListActivity.this) {

			@Override
			public void onSuccess(JSONObject obj) {
				
				try {
					List<BlackUser> trans = Utils.readJson2EntityList(obj.getString("list"), new BlackUser());
					
					// Clearing before addAll makes each load a full replacement, so repeated pulls
					// never duplicate rows.
					mList.clear();
					mList.addAll(trans);
					adapter.setList(mList);
					adapter.notifyDataSetChanged();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// This runs even when parsing throws, so the spinner stops after any successful
				// reply.
				listView.onRefreshComplete();
			}
			
			@Override
			public void onFailure(String errorMsg) {
				
				// super.onFailure keeps the base callback's failure handling before the spinner is
				// stopped.
				super.onFailure(errorMsg);
				listView.onRefreshComplete();
			}
			
		});
	}
	
}

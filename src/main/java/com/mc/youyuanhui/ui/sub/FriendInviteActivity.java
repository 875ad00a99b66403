/*
 * Lists the user's invite codes fetched from the server and lets each one be sent by SMS. initView
 * builds the adapter over mList with a callback that receives the chosen item as an id_uid_code
 * string. initData fetches the list, refills mList in place and shows the empty label when nothing
 * comes back.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.adapter.InviteCodeAdapter;
import com.mc.youyuanhui.domain.InviteCode;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.DialogListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请朋友：我的邀请码，可以短信发送给朋友
 */
public class FriendInviteActivity extends BaseActivity {
	Context mContext;

	ListView listView;
	TextView tvNo;
	InviteCodeAdapter adapter;
	List<InviteCode> mList = new ArrayList<InviteCode>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_invite);
		initView();
		initData();
	}

	private void initView() {
		mContext = this;
		tvNo = (TextView) findViewById(R.id.tv_no);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new InviteCodeAdapter(mContext, mList, new DialogListener() {

			@Override
			public void showDialog(Object o) {
				// o 为 "id_uid_code"
				String code = ((String) o).split("_")[2];
				// The code is the third underscore-separated part: for 12_34_AB9 it is AB9. An
				// smsto: URI with no number opens a messaging composer with the body filled in and
				// the recipient left for the user to choose.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				intent.putExtra("sms_body", "我在优缘会等你，注册时填写我的邀请码：" + code);
				startActivity(intent);
			}
		});
		listView.setAdapter(adapter);
	}

	private void initData() {
		RequestParams params = new RequestParams();
		HttpRequest.objAction(mContext, params, "https://www.app.example/API/index.php?r=invite/codeList", null,
				new AbstractHttpRequestCallBack<JSONObject>(mContext) {

					@Override
					public void onSuccess(JSONObject obj) {
						try {
							mList.clear();
							mList.addAll(Utils.readJson2EntityList(obj.getString("list"), new InviteCode()));
							// The empty label is shown only for an empty list and hidden
							// otherwise.
							tvNo.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}

/*
 * Shows the message tab: four notification rows with unread badges and a list of chat
 * conversations, newest first. refresh() runs on every resume. It reads the badge counts from the
 * logged-in user held by the application and copies all conversations from the chat SDK into
 * mList, which the inner adapter renders and the item click reads by position. Tapping a
 * notification row opens NotificationActivity with a type from 1 to 4, and tapping a conversation
 * opens ChatActivity with the peer's user name and nickname. After each refresh an empty message
 * is posted to the parent MainActivity's handler.
 */
package com.mc.youyuanhui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息：四类通知的未读数与聊天会话
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

	Context mContext;
	RelativeLayout hdRecWrap, fanWrap, visitWrap, systemWrap;
	TextView tvHdRecNum, tvFanNum, tvVisitNum, tvSystemNum;
	ListView listView;
	ConversationAdapter adapter;
	/**
	 * Shared by refresh(), the adapter and the item click; refilled in place rather than
	 * reassigned, so the adapter keeps reading the same list.
	 */
	List<EMConversation> mList = new ArrayList<EMConversation>();
	/**
	 * Snapshot taken at each refresh; read only for the four notification counts.
	 */
	UserInfo loginInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
		// 从通知或聊天页返回后，未读数可能已变，通知主界面更新角标
		MainActivity tabHost = (MainActivity) getParent();
		tabHost.msgHandler.sendMessage(new Message());
	}

	private void initView() {
		mContext = this;
		hdRecWrap = (RelativeLayout) findViewById(R.id.hd_rec_wrap);
		fanWrap = (RelativeLayout) findViewById(R.id.fan_wrap);
		visitWrap = (RelativeLayout) findViewById(R.id.visit_wrap);
		systemWrap = (RelativeLayout) findViewById(R.id.system_wrap);
		RelativeLayout[] wraps = { hdRecWrap, fanWrap, visitWrap, systemWrap };
		for (RelativeLayout wrap : wraps) {
			// Each row darkens while touched and routes clicks to onClick, which tells the rows
			// apart by view id.
			wrap.setOnTouchListener(Utils.TouchDark);
			wrap.setOnClickListener(this);
		}
		tvHdRecNum = (TextView) findViewById(R.id.tv_hd_rec_num);
		tvFanNum = (TextView) findViewById(R.id.tv_fan_num);
		tvVisitNum = (TextView) findViewById(R.id.tv_visit_num);
		tvSystemNum = (TextView) findViewById(R.id.tv_system_num);

		listView = (ListView) findViewById(R.id.listView);
		adapter = new ConversationAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mList directly, which matches the rows because getCount and
				// getItem read the same list.
				EMConversation conversation = mList.get(position);
				startActivity(new Intent(mContext, ChatActivity.class)
						.putExtra("to_username", conversation.getUserName())
						.putExtra("chatType", 1)
						.putExtra("to_nickname", getNickname(conversation)));
			}
		});
	}

	/**
	 * 重新读取通知未读数和会话列表（最近的会话在前）
	 */
	public void refresh() {
		loginInfo = DSApplication.getInstance().getUserInfo();
		showNum(tvHdRecNum, loginInfo.getNew_hd_rec_num());
		showNum(tvFanNum, loginInfo.getNew_fan_num());
		showNum(tvVisitNum, loginInfo.getNew_visit_num());
		showNum(tvSystemNum, loginInfo.getNew_system_num());

		// Clearing before addAll stops the list from collecting duplicates across resumes.
		mList.clear();
		mList.addAll(EMChatManager.getInstance().getAllConversations().values());
		Collections.sort(mList, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation c1, EMConversation c2) {
				// The arguments are swapped to sort by last message time, descending: if c1's last
				// message is at 100 and c2's at 200, 200 compared to 100 is positive, so c2 comes
				// first. Every conversation needs a last message for this comparison.
				return Long.valueOf(c2.getLastMessage().getMsgTime()).compareTo(c1.getLastMessage().getMsgTime());
			}
		});
		adapter.notifyDataSetChanged();
	}

	/**
	 * A positive count is shown as text; zero or a negative count hides the badge with INVISIBLE,
	 * which unlike GONE keeps its space in the layout.
	 */
	private void showNum(TextView tv, int num) {
		if (num > 0) {
			tv.setText(String.valueOf(num));
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 对方昵称：取最后一条消息上带的昵称
	 */
	private String getNickname(EMConversation conversation) {
		EMMessage message = conversation.getLastMessage();
		// For a received last message the peer is the sender, so from_nickname is read; otherwise
		// the peer is the recipient and to_nickname is read, with the conversation's user name
		// passed as the default in both cases.
		if (message.direct == EMMessage.Direct.RECEIVE) {
			return message.getStringAttribute("from_nickname", conversation.getUserName());
		}
		return message.getStringAttribute("to_nickname", conversation.getUserName());
	}

	@Override
	public void onClick(View v) {
		// Only the four rows register this listener, so type ends up 1 to 4; any other id would
		// send 0.
		int type = 0;
		switch (v.getId()) {
		case R.id.hd_rec_wrap:
			type = 1;
			break;
		case R.id.fan_wrap:
			type = 2;
			break;
		case R.id.visit_wrap:
			type = 3;
			break;
		case R.id.system_wrap:
			type = 4;
			break;
		default:
			break;
		}
		startActivity(new Intent(mContext, NotificationActivity.class).putExtra("type", type));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键交给主界面处理
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class ConversationAdapter extends BaseAdapter {
		ImageLoader imageLoader = ImageLoader.getInstance();

		ConversationAdapter() {
			// Sets up the shared image loader with its default configuration before any getView
			// call displays an avatar.
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its child views looked up once; recycled rows fetch the
			// same views from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_conversation, null);
				holder = new ViewHolder();
				holder.avatar = (CircularImageView) convertView.findViewById(R.id.iv_avatar);
				holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
				holder.tvMsg = (TextView) convertView.findViewById(R.id.tv_msg);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tvUnread = (TextView) convertView.findViewById(R.id.tv_unread);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The avatar uid is cut from the conversation user name: for user_42, substring(5)
			// gives 42.
			EMConversation conversation = mList.get(position);
			EMMessage message = conversation.getLastMessage();
			holder.tvNickname.setText(getNickname(conversation));
			holder.tvMsg.setText(Utils.getMessageDigest(message, mContext));
			// Message time is in milliseconds; dividing by 1000 gives seconds, narrowed to int for
			// transTime.
			holder.tvTime.setText(Utils.transTime((int) (message.getMsgTime() / 1000)));
			showNum(holder.tvUnread, conversation.getUnreadMsgCount());
			// 会话名为 user_<uid>
			imageLoader.displayImage(Utils.getAvatarUrl(Integer.valueOf(conversation.getUserName().substring(5))),
					holder.avatar, DSApplication.options);
			return convertView;
		}
	}

	/**
	 * Holds one row's child views and is stored as that row's tag.
	 */
	static class ViewHolder {
		CircularImageView avatar;
		TextView tvNickname;
		TextView tvMsg;
		TextView tvTime;
		TextView tvUnread;
	}
}

/*
 * A single or group chat screen for the conversation named by toChatUsername. initView reads the
 * chat type and target from the intent and binds the SDK conversation to ChatMsgAdapter, which
 * reads the count and messages straight from that conversation. It also registers a receiver for
 * the SDK's ordered new-message broadcast. Sending builds a text message carrying both nicknames,
 * hands it to the SDK, clears the input and refreshes the list. The receiver consumes incoming
 * messages for this conversation and refreshes. activityInstance is set on create and resume and
 * cleared on destroy.
 */
package com.mc.youyuanhui.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.utils.Utils;

/**
 * 聊天：单聊 to_username，群聊 groupId
 */
public class ChatActivity extends BaseActivity {

	/** 正在显示的聊天页，主界面据此判断新消息是否属于当前会话 */
	public static ChatActivity activityInstance = null;

	Context mContext;
	TextView tvPageTitle, btnSend;
	EditText etContent;
	ListView listView;
	ChatMsgAdapter adapter;
	/**
	 * Owned by the SDK; the adapter reads it live, so a refresh needs only notifyDataSetChanged.
	 */
	EMConversation conversation;
	String toChatUsername, toNickname;
	/**
	 * 1 means single chat and is the default when the extra is absent; 2 means group chat.
	 */
	int chatType;
	NewMessageBroadcastReceiver msgReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		activityInstance = this;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on resume because another chat screen may have replaced or cleared it while
		// this one was in the background.
		activityInstance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityInstance = null;
		// Paired with the registerReceiver call in initView.
		unregisterReceiver(msgReceiver);
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	private void initView() {
		mContext = this;
		chatType = getIntent().getIntExtra("chatType", 1);
		if (chatType == 1) {
			toChatUsername = getIntent().getStringExtra("to_username");
		} else {
			// Group chats use the group id as the conversation key.
			toChatUsername = getIntent().getStringExtra("groupId");
		}
		toNickname = getIntent().getStringExtra("to_nickname");
		tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
		tvPageTitle.setText(toNickname);

		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new ChatMsgAdapter();
		listView.setAdapter(adapter);
		showMessages();

		etContent = (EditText) findViewById(R.id.et_content);
		btnSend = (TextView) findViewById(R.id.btn_send);
		btnSend.setOnTouchListener(Utils.TouchDark);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(etContent.getText().toString());
			}
		});

		// 优先级低于主界面(3)：只有主界面放行的、属于当前会话的消息才会到这里
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// Priority matters only because the broadcast is ordered, which abortBroadcast in the
		// receiver relies on.
		intentFilter.setPriority(2);
		registerReceiver(msgReceiver, intentFilter);
	}

	/**
	 * 显示会话的全部消息并标为已读
	 */
	private void showMessages() {
		// Resets the conversation's unread counter so it reads 0 while the chat is on screen.
		conversation.resetUnreadMsgCount();
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message at the bottom.
		listView.setSelection(adapter.getCount() - 1);
	}

	private void sendText(String content) {
		// Empty input is ignored, but whitespace-only text is still sent.
		if (content.length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		// The target is the user name for single chat or the group id for group chat.
		message.setReceipt(toChatUsername);
		// Both nicknames travel with the message as attributes.
		message.setAttribute("from_nickname", DSApplication.getInstance().getUserInfo().getNickname());
		message.setAttribute("to_nickname", toNickname);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String error) {
				// Toasts are posted to the UI thread because onError is not assumed to run there.
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showToast(mContext, "发送失败");
					}
				});
			}
		});
		// The input is cleared and the list refreshed at once, before the send result arrives; a
		// failure only shows the toast.
		etContent.setText("");
		showMessages();
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			// Group messages match by recipient, which is the group id; single messages match by
			// the sender in the "from" extra.
			String username = chatType == 2 ? message.getTo() : intent.getStringExtra("from");
			if (toChatUsername.equals(username)) {
				// Stops the ordered broadcast so that receivers with lower priority do not also
				// handle a message already shown here.
				abortBroadcast();
				showMessages();
			}
		}
	}

	private class ChatMsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Count and items come from the conversation on each call, so there is no local copy
			// to keep in sync.
			return conversation.getMsgCount();
		}

		@Override
		public Object getItem(int position) {
			return conversation.getAllMessages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_msg, null);
				holder = new ViewHolder();
				holder.msgWrap = (LinearLayout) convertView.findViewById(R.id.msg_wrap);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Fetches the conversation's message list for each row drawn.
			EMMessage message = conversation.getAllMessages().get(position);
			// 自己发的靠右，收到的靠左
			holder.msgWrap.setGravity(message.direct == EMMessage.Direct.SEND ? Gravity.RIGHT : Gravity.LEFT);
			// getMsgTime is in milliseconds and transTime takes seconds, so 1500 ms becomes 1.
			holder.tvTime.setText(Utils.transTime((int) (message.getMsgTime() / 1000)));
			// A message whose body is not a TextMessageBody throws ClassCastException here.
			holder.tvContent.setText(((TextMessageBody) message.getBody()).getMessage());
			return convertView;
		}
	}

	/**
	 * Holds a row's wrapper, time and text views in its tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		LinearLayout msgWrap;
		TextView tvTime;
		TextView tvContent;
	}
}

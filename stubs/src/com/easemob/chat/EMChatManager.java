// Stand-in for the EaseMob chat SDK's EMChatManager: an in-process chat server and client.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private Context mContext;
	private String mCurrentUser;
	private EMChatOptions mChatOptions = new EMChatOptions();
	private final List<EMConnectionListener> mConnectionListeners = new ArrayList<EMConnectionListener>();
	private final Map<String, String> mAccounts = new HashMap<String, String>();
	/** Conversations of every user name: owner -> peer -> conversation. */
	private final Map<String, Hashtable<String, EMConversation>> mStore = new HashMap<String, Hashtable<String, EMConversation>>();

	public static EMChatManager getInstance() {
		return instance;
	}

	void init(Context context) {
		mContext = context.getApplicationContext();
		mCurrentUser = prefs().getString("user", null);
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences("easemob_chat", Context.MODE_PRIVATE);
	}

	/** The chat server's accounts (user name -> password), made by the app's server. */
	public void createAccountOnServer(String username, String password) {
		mAccounts.put(username, password);
	}

	public void login(String username, String password, EMCallBack callback) {
		if (password == null || !password.equals(mAccounts.get(username))) {
			callback.onError(-1005, "invalid user or password");
			return;
		}
		mCurrentUser = username;
		prefs().edit().putString("user", username).commit();
		for (EMConnectionListener listener : new ArrayList<EMConnectionListener>(mConnectionListeners)) {
			listener.onConnected();
		}
		callback.onSuccess();
	}

	public void logout() {
		mCurrentUser = null;
		prefs().edit().remove("user").commit();
	}

	public String getCurrentUser() {
		return mCurrentUser;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		mConnectionListeners.add(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		mConnectionListeners.remove(listener);
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + mContext.getPackageName();
	}

	public EMChatOptions getChatOptions() {
		return mChatOptions;
	}

	public void setChatOptions(EMChatOptions options) {
		mChatOptions = options;
	}

	/** The SDK resets its notifier here; this stand-in posts no notifications of its own. */
	public void activityResumed() {
	}

	private Hashtable<String, EMConversation> conversations(String owner) {
		Hashtable<String, EMConversation> map = mStore.get(owner);
		if (map == null) {
			map = new Hashtable<String, EMConversation>();
			mStore.put(owner, map);
		}
		return map;
	}

	private EMConversation conversation(String owner, String peer) {
		EMConversation conversation = conversations(owner).get(peer);
		if (conversation == null) {
			conversation = new EMConversation(peer);
			conversations(owner).put(peer, conversation);
		}
		return conversation;
	}

	/** The logged-in user's conversation with a user name (made empty if new). */
	public EMConversation getConversation(String username) {
		return conversation(mCurrentUser, username);
	}

	/** The logged-in user's conversations that hold messages, by peer user name. */
	public Hashtable<String, EMConversation> getAllConversations() {
		Hashtable<String, EMConversation> result = new Hashtable<String, EMConversation>();
		for (EMConversation conversation : conversations(mCurrentUser).values()) {
			if (conversation.getMsgCount() > 0) {
				result.put(conversation.getUserName(), conversation);
			}
		}
		return result;
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversations(mCurrentUser).values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation conversation : conversations(mCurrentUser).values()) {
			for (EMMessage message : conversation.getAllMessages()) {
				if (message.getMsgId().equals(msgId)) {
					return message;
				}
			}
		}
		return null;
	}

	/** Stores the message in the sender's conversation and delivers a copy to the receiver. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		message.setFrom(mCurrentUser);
		conversation(mCurrentUser, message.getTo()).addMessage(message);
		if (message.getChatType() == EMMessage.ChatType.Chat) {
			receiveMessage(message.copyForReceiver());
		}
		callback.onSuccess();
	}

	/**
	 * Delivers a message to its receiver (getTo(), the logged-in user when unset): stored unread in
	 * the receiver's conversation with the sender, and announced by an ordered broadcast of
	 * getNewMessageBroadcastAction() ("from", "msgid") when the receiver is logged in here.
	 */
	public void receiveMessage(EMMessage message) {
		if (message.getTo() == null) {
			message.setReceipt(mCurrentUser);
		}
		message.direct = EMMessage.Direct.RECEIVE;
		message.unread = true;
		conversation(message.getTo(), message.getFrom()).addMessage(message);
		if (message.getTo().equals(mCurrentUser)) {
			Intent intent = new Intent(getNewMessageBroadcastAction())
					.setPackage(mContext.getPackageName())
					.putExtra("from", message.getFrom())
					.putExtra("msgid", message.getMsgId());
			mContext.sendOrderedBroadcast(intent, null);
		}
	}
}

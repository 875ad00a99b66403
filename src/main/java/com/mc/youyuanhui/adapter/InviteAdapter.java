/*
 * Lists contacts who can be invited and marks those already invited, using a comma-separated uid
 * string. setUids should run before the list is shown, since getView checks each row's uid against
 * the parsed array. A row's invite button hands the row's position to the dialog listener, and its
 * avatar opens that contact's profile.
 */
package com.mc.youyuanhui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.ContactUser;
import com.mc.youyuanhui.ui.ProfileActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CircularImageView;
import com.mc.youyuanhui.widget.DialogListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class InviteAdapter extends BaseAdapter {

	// 上下文
	private Context context = null;
	// 要显示的用户数据源
	private List<ContactUser> list = null;
	// 点击的回调
	DialogListener listener;

	/**
	 * Starts empty, so isInvite returns false for everyone until setUids gets a non-empty string.
	 */
	String[] uids = new String[] {};

	public InviteAdapter(Context context, List<ContactUser> list, DialogListener listener) {
		// 上下文
		this.context = context;
		// 要显示的用户数据源
		this.list = list;
		this.listener = listener;
	}

	/**
	 * 设置已经邀请的uid
	 * 
	 * @param uidStr
	 */
	public void setUids(String uidStr) {
		// An empty string leaves the current array as it is, so uids from an earlier call stay
		// marked. For example, "3,7" gives ["3","7"].
		if (!uidStr.equals("")) {
			uids = uidStr.split(",");
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		if (convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_invite, null);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.btnInvite = (TextView) convertView.findViewById(R.id.btn_invite);
			holder.userAvatar = (CircularImageView) convertView.findViewById(R.id.useravatar);

			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		final ContactUser user = list.get(position);
		holder.username.setText(user.getF_nickname());
		// Invited rows get a grey button that cannot be clicked. The rest get a yellow one whose
		// listener is created on each bind so it captures this row's position.
		if (isInvite(user.getF_uid())) {
			holder.btnInvite.setBackgroundResource(R.drawable.btn_full_grey);
			holder.btnInvite.setClickable(false);
		} else {
			holder.btnInvite.setClickable(true);
			holder.btnInvite.setBackgroundResource(R.drawable.btn_full_yellow);
			// The listener gets the position as text, so row 4 becomes "4". It must parse it and
			// read the same list to find the contact.
			holder.btnInvite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 弹出确认框
					listener.showDialog(position + "");
				}
			});
		}
		ImageLoader.getInstance().displayImage(Utils.getAvatarUrl(user.getF_uid()), holder.userAvatar,
				DSApplication.options);
		holder.userAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, ProfileActivity.class);
				// The profile is opened with the uid under "p_uid".
				it.putExtra("p_uid", user.getF_uid());
				context.startActivity(it);
			}

		});
		return convertView;
	}
	
	/**
	 * Scans every entry and converts each to an int. With ["3","7"], uid 7 returns true and uid 5
	 * returns false, and an entry that is not a number throws NumberFormatException.
	 */
	private boolean isInvite(int uid){
		boolean flag=false;
		if(uids.length>0){
			for(int i=0;i<uids.length;i++){
				if(Integer.valueOf(uids[i])==uid){
					flag=true;
				}
			}
			return flag;
		}else{
			return flag;
		}
	}

	private class HolderView {
		TextView username;
		CircularImageView userAvatar;
		TextView btnInvite;
	}

}

/*
 * Backs a contact list in which each row shows a user's nickname and an avatar loaded
 * asynchronously from a URL that Utils builds from the user id. Rows are recycled through a
 * HolderView kept in the view tag, so findViewById runs once per inflated row. The list is held by
 * reference, so callers change it and then call notifyDataSetChanged.
 */
package com.mc.youyuanhui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.ContactUser;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 联系人列表：头像和昵称
 */
public class ContactUserAdapter extends BaseAdapter {
	private Context mContext;
	private List<ContactUser> list;
	/**
	 * Process-wide loader, already initialized by DSApplication.onCreate before any row is drawn.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();

	public ContactUserAdapter(Context context, List<ContactUser> ls) {
		mContext = context;
		list = ls;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			// First use of this row: inflate it and cache its views in the tag; later calls reuse
			// them.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_user, null);
			holder.avatar = (CircularImageView) convertView.findViewById(R.id.avatar);
			holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		ContactUser user = list.get(position);
		holder.tvNickname.setText(user.getF_nickname());
		// On a recycled row the same avatar view is handed the new user's URL with the shared
		// cached options.
		imageLoader.displayImage(Utils.getAvatarUrl(user.getF_uid()), holder.avatar, DSApplication.options);
		return convertView;
	}

	private class HolderView {
		CircularImageView avatar;
		TextView tvNickname;
	}
}

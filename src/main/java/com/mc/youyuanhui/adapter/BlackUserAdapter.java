/*
 * Fills a list of blocked users, with each row showing a nickname, a time string and a round
 * avatar fetched by uid. The caller creates the adapter and then hands it the rows through
 * setList. getItem returns null, so a caller looks a row up in getList by position. Tapping an
 * avatar opens that user's profile screen.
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
import com.mc.youyuanhui.domain.BlackUser;
import com.mc.youyuanhui.ui.ProfileActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class BlackUserAdapter extends BaseAdapter {

	// 上下文
	private Context context = null;
	// 要显示的用户数据源
	private List<BlackUser> list = null;
	//加载器
	ImageLoader imageLoader = ImageLoader.getInstance();


	public BlackUserAdapter(Context context) {
		// 上下文
		this.context = context;
		// Sets up the shared image loader singleton with a default configuration before getView
		// asks it to display avatars.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	public List<BlackUser> getList() {
		return list;
	}

	public void setList(List<BlackUser> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// setList must have run first; while the list is still null this call throws.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		if (convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_black_user, null);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.btTime = (TextView) convertView.findViewById(R.id.b_time);
			holder.userAvatar =(CircularImageView)convertView.findViewById(R.id.useravatar);
			
			// Keeping the holder as the row's tag lets a recycled row skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		final BlackUser user = list.get(position);
		holder.username.setText(user.getF_nickname());
		holder.btTime.setText(user.getB_time());
		
		imageLoader.displayImage(Utils.getAvatarUrl(user.getF_uid()), holder.userAvatar, DSApplication.options);
		// A new listener is set on every bind so that a recycled avatar opens the profile of the
		// user now shown in this row, not the one shown before.
		holder.userAvatar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it =new Intent(context, ProfileActivity.class);
				it.putExtra("p_uid", user.getF_uid());
				context.startActivity(it);
			}
			
		});
		
		return convertView;
	}
	

	private class HolderView {
		TextView username;
		TextView btTime;
		CircularImageView userAvatar;
	}
	

}

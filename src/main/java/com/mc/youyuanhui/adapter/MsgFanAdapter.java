/*
 * Binds follow notices (MsgFan) to rows showing the follower's nickname, a creation time formatted
 * by Utils.transTime, the follower's avatar loaded asynchronously through the shared ImageLoader,
 * and a fixed "followed you" line. Rows are recycled through a ViewHolder stored as the view's
 * tag, so child views are looked up once per row view.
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
import com.mc.youyuanhui.domain.MsgFan;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class MsgFanAdapter extends BaseAdapter {
	/**
	 * Reassigned on every getView call to the holder of the row being bound, so it only carries
	 * state within one call.
	 */
	ViewHolder holder;
	List<MsgFan> mData;
	LayoutInflater mInflater;
	ImageLoader imageLoader = ImageLoader.getInstance();
	Context mContext;
	
	public MsgFanAdapter(Context context,List<MsgFan> mList){
		mInflater = LayoutInflater.from(context);
		mData = mList;
		this.mContext = context;
		// Initializes the process-wide ImageLoader singleton with a default configuration before
		// any avatar is displayed.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}
	
	@Override
	public int getCount() {
		return mData.size();	
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A null convertView means there is no row to recycle, so a row is inflated and its child
		// views are cached in a new holder; otherwise the holder tagged on the recycled view is
		// reused.
		if(convertView==null){
			v=mInflater.inflate(R.layout.item_msg_fan,null);
			holder = new ViewHolder();
			holder.avatar =(CircularImageView) v.findViewById(R.id.iv_avatar);
			holder.tvNickname = (TextView)v.findViewById(R.id.tv_nickname);
			holder.tvTime = (TextView)v.findViewById(R.id.noti_time);
			holder.tvNotiDes = (TextView)v.findViewById(R.id.noti_des);
			v.setTag(holder);
		}else{
			holder=(ViewHolder) v.getTag();
		}
		MsgFan fan = mData.get(position);
		holder.tvNickname.setText(fan.getF_nickname());
		holder.tvTime.setText(Utils.transTime(fan.getCreated_time()));
		imageLoader.displayImage(Utils.getAvatarUrl(fan.getF_uid()), holder.avatar,DSApplication.options);
		holder.tvNotiDes.setText("关注了你");
		return v;
	}
	
	static class ViewHolder{
		CircularImageView avatar;
		TextView tvNickname;
		TextView tvMsg;
		TextView tvTime;
		TextView tvNotiDes;
	}
}

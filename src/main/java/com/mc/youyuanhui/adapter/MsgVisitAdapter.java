/*
 * Binds profile visitors (MsgVisit) to rows showing the visitor's nickname, the visit time
 * formatted by Utils.transTime, and an avatar fetched by the visitor's uid through the shared
 * ImageLoader. A ViewHolder tagged on each row view caches the child lookups, so recycled rows
 * skip findViewById.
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
import com.mc.youyuanhui.domain.MsgVisit;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class MsgVisitAdapter extends BaseAdapter {
	/**
	 * Holder of the row currently being bound; reassigned on every getView call.
	 */
	ViewHolder holder;
	List<MsgVisit> mData;
	LayoutInflater mInflater;
	ImageLoader imageLoader = ImageLoader.getInstance();
	Context mContext;
	
	public MsgVisitAdapter(Context context,List<MsgVisit> mList){
		mInflater = LayoutInflater.from(context);
		mData = mList;
		this.mContext = context;
		// Initializes the process-wide ImageLoader singleton with a default configuration before
		// any avatar loads.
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
		if(convertView==null){
			v=mInflater.inflate(R.layout.item_msg_visit,null);
			holder = new ViewHolder();
			holder.avatar =(CircularImageView) v.findViewById(R.id.avatar);
			holder.tvNickname = (TextView)v.findViewById(R.id.tv_nickname);
			holder.tvTime = (TextView)v.findViewById(R.id.tv_time);
			v.setTag(holder);
		}else{
			holder=(ViewHolder) v.getTag();
		}
		MsgVisit visitor = mData.get(position);
		holder.tvNickname.setText(visitor.getV_nickname());
		holder.tvTime.setText(Utils.transTime(visitor.getV_time()));
		// Loads asynchronously with the shared DSApplication.options. Because the holder's views
		// are reused, each bind requests the image again for the current visitor.
		imageLoader.displayImage(Utils.getAvatarUrl(visitor.getV_uid()), holder.avatar,DSApplication.options);
		return v;
	}
	
	static class ViewHolder{
		CircularImageView avatar;
		TextView tvNickname;
		TextView tvTime;
	}
}

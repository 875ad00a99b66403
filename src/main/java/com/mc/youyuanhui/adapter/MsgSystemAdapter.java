/*
 * Binds system messages (MsgSystem) to plain text rows of content plus a creation time formatted
 * by Utils.transTime, reusing recycled rows through a ViewHolder stored in the view tag.
 */
package com.mc.youyuanhui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.MsgSystem;
import com.mc.youyuanhui.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class MsgSystemAdapter extends BaseAdapter {
	ViewHolder holder;
	List<MsgSystem> mData;
	LayoutInflater mInflater;
	ImageLoader imageLoader = ImageLoader.getInstance();
	Context mContext;
	
	public MsgSystemAdapter(Context context,List<MsgSystem> mList){
		mInflater = LayoutInflater.from(context);
		mData = mList;
		this.mContext = context;
		// Initializes the shared ImageLoader singleton with default settings, although rows here
		// show no images.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}
	
	@Override
	public int getCount() {
		return mData.size();	
	}

	@Override
	public Object getItem(int position) {
		// Always null: the adapter exposes no item objects, only positions as ids through
		// getItemId.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// When no recycled view is supplied, a new row is inflated and its two text views are
		// cached; otherwise the cached holder is reused, so lookups happen once per row view.
		if(convertView==null){
			v=mInflater.inflate(R.layout.item_msg_system,null);
			holder = new ViewHolder();
			holder.tvContent =(TextView) v.findViewById(R.id.tv_content);
			holder.tvTime = (TextView)v.findViewById(R.id.tv_time);
			v.setTag(holder);
		}else{
			holder=(ViewHolder) v.getTag();
		}
		final MsgSystem msg = mData.get(position);
		holder.tvContent.setText(msg.getContent());
		holder.tvTime.setText(Utils.transTime(msg.getCreated_time()));
		return v;
	}
	
	static class ViewHolder{
		TextView tvContent;
		TextView tvTime;
	}
}

/*
 * Shows a compact list of enrolled events: the title, a banner fetched by event id, and a label
 * shown only for entries flagged as on. Rows come from the constructor's list by position. getItem
 * returns null, so callers look rows up in their own list.
 */
package com.mc.youyuanhui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.HdEnroll;
import com.mc.youyuanhui.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class HdSimpleAdapter extends BaseAdapter{

	ViewHolder holder;
	List<HdEnroll> mData;
	LayoutInflater mInflater;
	Context mContext;
	//加载器
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	public HdSimpleAdapter(Context context, List<HdEnroll> mList) {
		mInflater = LayoutInflater.from(context);
		mData = mList;
		this.mContext=context;
		// Sets up the shared image loader singleton with defaults before banners are displayed.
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
		View rowView=convertView;
		if(rowView==null){
			rowView=mInflater.inflate(R.layout.item_hd_simple, null);
			ViewHolder holder=new ViewHolder();
			holder.title=(TextView)rowView.findViewById(R.id.hd_title);
			holder.hdBanner=(ImageView)rowView.findViewById(R.id.hd_banner);
			holder.tvOn=(TextView)rowView.findViewById(R.id.tv_on);
			rowView.setTag(holder);
		}
		ViewHolder holder=(ViewHolder)rowView.getTag();
		HdEnroll en= mData.get(position);
		holder.title.setText(mData.get(position).getTitle());
		imageLoader.displayImage(Utils.getHuodongUrl(mData.get(position).getHid()), holder.hdBanner, DSApplication.options);
		// Only is_on equal to 1 shows the label, and 0 or any other value hides it. Setting the
		// visibility in both branches keeps a recycled row from carrying the label over.
		if(en.getIs_on()==1){
			holder.tvOn.setVisibility(View.VISIBLE);
		}else{
			holder.tvOn.setVisibility(View.GONE);
		}
		return rowView;
	}

	static class ViewHolder{
		ImageView hdBanner;
		TextView title;
		TextView tvOn;
	}
	
}

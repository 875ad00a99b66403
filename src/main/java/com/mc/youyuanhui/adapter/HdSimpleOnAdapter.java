/*
 * Shows enrolled events as a title and a banner, with the banner URL built from each entry's event
 * id. It binds the same data as HdSimpleAdapter but inflates its own layout and has no on label,
 * so rows differ only in text and image.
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

public class HdSimpleOnAdapter extends BaseAdapter{

	ViewHolder holder;
	List<HdEnroll> mData;
	LayoutInflater mInflater;
	Context mContext;
	//加载器
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	public HdSimpleOnAdapter(Context context, List<HdEnroll> mList) {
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
			rowView=mInflater.inflate(R.layout.item_hd_simple_on, null);
			ViewHolder holder=new ViewHolder();
			holder.title=(TextView)rowView.findViewById(R.id.hd_title);
			holder.hdBanner=(ImageView)rowView.findViewById(R.id.hd_banner);
			rowView.setTag(holder);
		}
		ViewHolder holder=(ViewHolder)rowView.getTag();
		// Title and banner are rebound on every call. That is all a recycled row needs, because no
		// view here changes visibility.
		holder.title.setText(mData.get(position).getTitle());
		imageLoader.displayImage(Utils.getHuodongUrl(mData.get(position).getHid()), holder.hdBanner, DSApplication.options);
		return rowView;
	}

	static class ViewHolder{
		ImageView hdBanner;
		TextView title;
	}
	
}

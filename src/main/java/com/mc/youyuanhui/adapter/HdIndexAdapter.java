/*
 * Renders the event list. Each row shows a banner fetched by event id, a title, a short time label
 * with an optional today or tomorrow marker, recommendation text, the area with an optional
 * distance, and the price for the logged-in user's gender. getView reads rows through getItem, so
 * both work on the same list.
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
import com.mc.youyuanhui.domain.Huodong;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * Lists events. Unlike most of the other adapters, getItem returns the real element at that position.
 */
public class HdIndexAdapter extends BaseAdapter{

	ViewHolder holder;
	List<Huodong> mData;
	LayoutInflater mInflater;
	Context mContext;
	//加载器
	ImageLoader imageLoader = ImageLoader.getInstance();
	UserInfo loginInfo;
	
	public HdIndexAdapter(Context context, List<Huodong> mList) {
		mInflater = LayoutInflater.from(context);
		mData = mList;
		this.mContext=context;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Read once here and used for the price of every row. A null value makes getView fail when
		// it reads the gender, and later login changes are not picked up.
		loginInfo=DSApplication.getInstance().getUserInfo();
	}

	@Override
	public int getCount() {
		return mData.size();
	}
	@Override
	public Huodong getItem(int position){
		return mData.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView=convertView;
		if(rowView==null){
			rowView=mInflater.inflate(R.layout.item_huodong, null);
			ViewHolder holder=new ViewHolder();
			holder.hdBanner=(ImageView)rowView.findViewById(R.id.hd_banner);
			holder.tvTitle=(TextView)rowView.findViewById(R.id.tv_title);
			holder.tvPrice=(TextView)rowView.findViewById(R.id.tv_price);
			holder.tvTime=(TextView)rowView.findViewById(R.id.tv_time);
			holder.ivMarker=(ImageView)rowView.findViewById(R.id.iv_marker);
			holder.tvLocation=(TextView)rowView.findViewById(R.id.tv_location);
			holder.tvRec=(TextView)rowView.findViewById(R.id.tv_rec);
			rowView.setTag(holder);
		}
		ViewHolder holder=(ViewHolder)rowView.getTag();
		final Huodong item=getItem(position);
		
		imageLoader.displayImage(Utils.getHuodongUrl(item.getHid()), holder.hdBanner, DSApplication.options);
		holder.tvTitle.setText(item.getTitle());
		// The marker shows only for the labels 今天 (today) and 明天 (tomorrow), each with its own
		// icon, and every other label hides it. Each branch sets the visibility, so a recycled row
		// never keeps a stale marker.
		if(item.getTime_abbr().equals("今天")){
			holder.ivMarker.setVisibility(View.VISIBLE);
			holder.ivMarker.setImageResource(R.drawable.icon_hd_today);
		}else if(item.getTime_abbr().equals("明天")){
			holder.ivMarker.setVisibility(View.VISIBLE);
			holder.ivMarker.setImageResource(R.drawable.icon_hd_tomorrow);
		}else{
			holder.ivMarker.setVisibility(View.GONE);
		}
			
			holder.tvTime.setText(item.getTime_abbr());
			holder.tvRec.setText(item.getRecommend());
			String distance="";
			// The distance is added only when the metre value is positive, after two spaces. Area
			// "A" with distance "1.2km" becomes "A  1.2km", while 0 or a negative value shows "A"
			// alone.
			if(item.getDistance_meter()>0){
				distance="  "+item.getDistance();
			}
			holder.tvLocation.setText(item.getLoc_circle()+distance);
			// Gender 1 sees the boy price and everyone else sees the girl price, so a price of 50
			// shows as "￥50".
			if(loginInfo.getGender()==1){
				holder.tvPrice.setText("￥"+item.getPrice_boy());
			}else{
				holder.tvPrice.setText("￥"+item.getPrice_girl());
			}
		return rowView;
	}
	
	
	static class ViewHolder{
		ImageView hdBanner;
		TextView tvTitle;
		TextView tvPrice;
		TextView tvTime;
		ImageView ivMarker;
		TextView tvLocation;
		TextView tvRec;
	}

}

/*
 * Shows the people enrolled in an event, one row per entry of the constructor's list, each with a
 * round avatar fetched by uid, a nickname and a gender icon. The list is kept as the same object
 * the caller passed in, so the caller's later changes to it appear after notifyDataSetChanged.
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
import com.mc.youyuanhui.widget.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class HdEnrollAdapter extends BaseAdapter{

	ViewHolder holder;
	List<HdEnroll> mData;
	LayoutInflater mInflater;
	Context mContext;
	//加载器
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	public HdEnrollAdapter(Context context, List<HdEnroll> mList) {
		mInflater = LayoutInflater.from(context);
		mData = mList;
		this.mContext=context;
		// Sets up the shared image loader singleton with defaults before any row asks it to
		// display an avatar.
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
			rowView=mInflater.inflate(R.layout.item_hd_enroll, null);
			ViewHolder holder=new ViewHolder();
			holder.avatar=(CircularImageView)rowView.findViewById(R.id.avatar);
			holder.tvName=(TextView)rowView.findViewById(R.id.tv_nickname);
			holder.iconGender=(ImageView)rowView.findViewById(R.id.iv_gender);
			// The holder stays on the row as its tag, so a recycled row reads its child views back
			// from it instead of looking them up again.
			rowView.setTag(holder);
		}
		ViewHolder holder=(ViewHolder)rowView.getTag();
		HdEnroll en= mData.get(position);
		imageLoader.displayImage(Utils.getAvatarUrl(en.getUid()), holder.avatar, DSApplication.options);
		holder.tvName.setText(en.getNickname());
		// Gender 1 shows the male icon, and any other value, including 0, shows the female icon.
		// Both branches set the image, so a recycled row never keeps the previous icon.
		if(mData.get(position).getGender()==1){
			holder.iconGender.setImageResource(R.drawable.icon_item_male);
		}else{
			holder.iconGender.setImageResource(R.drawable.icon_item_female);
		}
		return rowView;
	}

	static class ViewHolder{
		CircularImageView avatar;
		TextView tvName;
		ImageView iconGender;
	}
	
}

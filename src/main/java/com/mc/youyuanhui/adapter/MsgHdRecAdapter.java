/*
 * Binds event-recommendation notices (MsgHdRec) to rows showing the sender's nickname, a formatted
 * time, the event's thumbnail, title and notice text. The underlined nickname opens
 * ProfileActivity for the sender, and the event block opens HdDetailActivity for the event. Both
 * use touch darkening from Utils.TouchDark. Rows are recycled via a ViewHolder kept in the view's
 * tag.
 */
package com.mc.youyuanhui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.MsgHdRec;
import com.mc.youyuanhui.ui.HdDetailActivity;
import com.mc.youyuanhui.ui.ProfileActivity;
import com.mc.youyuanhui.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class MsgHdRecAdapter extends BaseAdapter{

	ViewHolder holder;
	List<MsgHdRec> mData;
	LayoutInflater mInflater;
	ImageLoader imageLoader = ImageLoader.getInstance();
	Context mContext;
	public MsgHdRecAdapter(Context context,	List<MsgHdRec> mList) {
		mInflater = LayoutInflater.from(context);
		mData = mList;
		mContext = context;
		// Initializes the shared ImageLoader singleton with defaults before any thumbnail loads.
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
			v=mInflater.inflate(R.layout.item_msg_rec,null);
			holder = new ViewHolder();
			holder.tvNickname = (TextView)v.findViewById(R.id.tv_nickname);
			holder.tvTime = (TextView)v.findViewById(R.id.noti_time);
			holder.tvHdTitle = (TextView)v.findViewById(R.id.tv_hd_title);
			holder.tvNotiDes = (TextView)v.findViewById(R.id.noti_des);
			holder.ivHdBanner = (ImageView)v.findViewById(R.id.hd_banner);
			holder.hdWrap = (RelativeLayout)v.findViewById(R.id.hd_wrap);
			v.setTag(holder);
		}else{
			holder=(ViewHolder) v.getTag();
		}
		// Final so the click listeners below can capture this row's record.
		final MsgHdRec invite = mData.get(position);
		holder.tvNickname.setText(invite.getF_nickname());
		holder.tvTime.setText(Utils.transTime(invite.getCreated_time()));
		imageLoader.displayImage(Utils.getHuodongThumbUrl(invite.getHid()), holder.ivHdBanner,DSApplication.options);
		holder.tvHdTitle.setText(invite.getHd_title());
		holder.tvNotiDes.setText(invite.getNoti_des());
		// Paint.setFlags replaces the paint's whole flag set with just the underline flag, rather
		// than adding underline to the existing flags.
		holder.tvNickname.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		holder.tvNickname.setOnTouchListener(Utils.TouchDark);
		// Listeners are set anew on every bind, so a recycled row opens the profile of the record
		// it now shows, not one it displayed earlier. The sender's uid goes in the "p_uid" extra.
		holder.tvNickname.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext,ProfileActivity.class).putExtra("p_uid", invite.getF_uid()));				
			}						
		});
		holder.hdWrap.setOnTouchListener(Utils.TouchDark);
		// Same pattern for the event block: the tapped row's event id is passed to
		// HdDetailActivity in the "hid" extra.
		holder.hdWrap.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext,HdDetailActivity.class).putExtra("hid", invite.getHid()));				
			}						
		});
		return v;
	}

	static class ViewHolder{
		TextView tvNickname;
		TextView tvTime;
		TextView tvHdTitle;
		TextView tvNotiDes;
		ImageView ivHdBanner;
		RelativeLayout hdWrap;
	
	}
}

/*
 * Lists the entries of an event's picture feed, where each row shows either text or an image,
 * never both. getView picks the kind per row from the content field and builds the image URL from
 * the entry's tid and image name.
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
import com.mc.youyuanhui.domain.HdPic;
import com.mc.youyuanhui.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class HdPicAdapter extends BaseAdapter{

	ViewHolder holder;
	List<HdPic> mData;
	LayoutInflater mInflater;
	Context mContext;
	//加载器
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	public HdPicAdapter(Context context, List<HdPic> mList) {
		mInflater = LayoutInflater.from(context);
		mData = mList;
		this.mContext=context;
		// Sets up the shared image loader singleton with defaults before any picture is displayed.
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
			rowView=mInflater.inflate(R.layout.item_hd_pic, null);
			ViewHolder holder=new ViewHolder();
			holder.tvContent=(TextView)rowView.findViewById(R.id.tv_content);
			holder.hdBanner=(ImageView)rowView.findViewById(R.id.iv_image);
			rowView.setTag(holder);
		}
		ViewHolder holder=(ViewHolder)rowView.getTag();
		HdPic pic= mData.get(position);
		// Null or empty content makes this an image row, so the text is hidden and the picture is
		// loaded; otherwise only the text shows. Both branches set both visibilities because a
		// recycled row may come from the other kind.
		if(pic.getContent()==null || pic.getContent().equals("")){
			holder.tvContent.setVisibility(View.GONE);
			holder.hdBanner.setVisibility(View.VISIBLE);
			imageLoader.displayImage(Utils.getHdPicUrl(pic.getTid(), pic.getImg_name()), holder.hdBanner, DSApplication.options);
		}else{
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.hdBanner.setVisibility(View.GONE);
			holder.tvContent.setText(pic.getContent());
		}
		return rowView;
	}

	static class ViewHolder{
		ImageView hdBanner;
		TextView tvContent;
	}
	
}

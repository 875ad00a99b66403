/*
 * Renders the blocks of a page (PageItem) in order, each row being either a text paragraph or an
 * image. A non-empty content string selects the text form, coloured by font type. Otherwise the
 * image is loaded from the item's area id and image name. Rows are recycled via a ViewHolder tag.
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
import com.mc.youyuanhui.domain.PageItem;
import com.mc.youyuanhui.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class PageItemAdapter extends BaseAdapter {
	ViewHolder holder;
	List<PageItem> mData;
	LayoutInflater mInflater;
	ImageLoader imageLoader = ImageLoader.getInstance();
	Context mContext;
	
	public PageItemAdapter(Context context,List<PageItem> mList){
		mInflater = LayoutInflater.from(context);
		mData = mList;
		this.mContext = context;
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
			v=mInflater.inflate(R.layout.item_page,null);
			holder = new ViewHolder();
			holder.tvContent =(TextView) v.findViewById(R.id.tv_content);
			holder.hdBanner = (ImageView)v.findViewById(R.id.iv_image);
			v.setTag(holder);
		}else{
			holder=(ViewHolder) v.getTag();
		}
		PageItem pic = mData.get(position);

		// Null and "" both count as no text. Both views' visibility is set in each branch, because
		// a recycled row may still show the other form from a previous item.
		if(pic.getContent()!=null&&!pic.getContent().equals("")){
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.hdBanner.setVisibility(View.GONE);
			holder.tvContent.setText(pic.getContent());
			// font_type 1 uses grey; any other value, including 0, falls back to grey_more.
			if(pic.getFont_type()==1){
				holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.grey));
			}else {
				holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.grey_more));
			}
		}else{
			holder.tvContent.setVisibility(View.GONE);
			holder.hdBanner.setVisibility(View.VISIBLE);
			// The image URL comes from Utils.getPageUrl(area_id, img_name) and loads
			// asynchronously with the shared display options.
			imageLoader.displayImage(Utils.getPageUrl(pic.getArea_id(),pic.getImg_name()), holder.hdBanner,DSApplication.options);
		}
		
		return v;
	}
	
	static class ViewHolder{
		TextView tvContent;
		ImageView hdBanner;
	}
}

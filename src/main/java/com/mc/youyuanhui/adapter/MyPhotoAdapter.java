/*
 * Feeds a fixed grid of eight photo slots and reports every tap to an AddPhotoListener. The first
 * slots show the user's uploaded photos and the rest show a placeholder. With three photos, for
 * example, slots 0 to 2 load images and slots 3 to 7 show icon_photo_place.
 */
package com.mc.youyuanhui.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.Photo;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.AddPhotoListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class MyPhotoAdapter extends BaseAdapter{

	AlertDialog.Builder Imagedialog ;
	private Context mContext;
	private List<Photo> mData;
	private LayoutInflater inflater;
	ImageLoader imageLoader = ImageLoader.getInstance();
	AddPhotoListener addPhotoListener;
	UserInfo loginInfo;
	int uid;
	@SuppressLint("NewApi")
	public MyPhotoAdapter(Context context,List<Photo> list,AddPhotoListener PhotoListener,int user_id){
		mContext = context;
		mData = list;
		inflater = LayoutInflater.from(context);
		addPhotoListener = PhotoListener;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Owner uid, used when building each photo's URL.
		uid = user_id;
	}
	
	@Override
	public int getCount() {
		// The slot count is fixed at 8 no matter how many photos mData holds.
		return 8;
	}

	@Override
	public Object getItem(int pos) {
		return mData.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	/**
	 * 如果接收过来的数小于list，用很有道理的logo图填充，表示上传图片
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call and convertView is not reused, so no image or
		// background carries over between slots.
		View v = inflater.inflate(R.layout.item_photo_verify, null);
		ImageView image = (ImageView) v.findViewById(R.id.item);
		if(mData.size()>position){
			imageLoader.displayImage(Utils.getPhotoUri(mData.get(position).getImg_name(),uid,2), image,DSApplication.options);
		}else{
			image.setBackgroundResource(R.drawable.icon_photo_place);
		}
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With three photos, tapping slot 1 reports 1, while tapping empty slot 5 reports
				// 10, a value outside the real slot positions 0 to 7.
				if(mData.size()>position){
					addPhotoListener.clickAddPhoto(position);
				}else{
					addPhotoListener.clickAddPhoto(10);
				}
			}
		});
		return v;
	}

	
}

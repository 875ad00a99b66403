/*
 * Shows a user's uploaded verification images followed by one extra add-photo cell. Positions
 * below the list size load an image from the folder chosen by the verification type and the user
 * id. The last position shows a placeholder whose click passes its position to the
 * AddPhotoListener.
 */
package com.mc.youyuanhui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.AddPhotoListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 认证图片：已上传的图片，最后一格为添加图片
 */
public class VerifyImgAdapter extends BaseAdapter {

	// 认证类型对应的图片目录：2学历 3工作 4车 5房 6资质
	private static final String[] FOLDERS = { "", "", "xueli", "work", "car", "house", "qualified" };
	private Context mContext;
	private List<String> mData;
	private LayoutInflater inflater;
	ImageLoader imageLoader = ImageLoader.getInstance();
	AddPhotoListener addPhotoListener;
	int uid;
	/**
	 * Index into FOLDERS: 2 to 6 select named folders, 0 and 1 select empty names, and values
	 * above 6 throw ArrayIndexOutOfBoundsException in getView.
	 */
	int type;

	public VerifyImgAdapter(Context context, List<String> imgNames, AddPhotoListener photoListener, int user_id, int type) {
		mContext = context;
		mData = imgNames;
		inflater = LayoutInflater.from(context);
		addPhotoListener = photoListener;
		uid = user_id;
		this.type = type;
	}

	@Override
	public int getCount() {
		// One slot more than the images for the add cell, so an empty list still shows it. With 3
		// images the count is 4: positions 0 to 2 are images and 3 is the add cell.
		return mData.size() + 1;
	}

	@Override
	public Object getItem(int pos) {
		// Returns null for every position, so the image name cannot be read through getItem.
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call, so no click listener or
		// background carries over from an earlier position.
		View v = inflater.inflate(R.layout.item_photo_verify, null);
		ImageView image = (ImageView) v.findViewById(R.id.item);
		if (mData.size() > position) {
			imageLoader.displayImage(Utils.getUserFileUrl(FOLDERS[type], uid, mData.get(position)), image, DSApplication.options);
		} else {
			image.setBackgroundResource(R.drawable.icon_photo_place);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// At this point position equals mData.size(), the index a new image would
					// take.
					addPhotoListener.clickAddPhoto(position);
				}
			});
		}
		return v;
	}
}

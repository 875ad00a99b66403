/*
 * Lists official stores with name, address and phone, recycling rows through a HolderView kept in
 * the view tag. Address and phone get fixed Chinese labels in front of the value from the
 * OfficialStore item.
 */
package com.mc.youyuanhui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.OfficialStore;

import java.util.List;

/**
 * 官方门店：名称、地址、电话
 */
public class OfficialStoreAdapter extends BaseAdapter {
	private Context mContext;
	private List<OfficialStore> list;

	public OfficialStoreAdapter(Context context, List<OfficialStore> ls) {
		mContext = context;
		list = ls;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			// New rows cache all three text views in the tag, so recycled rows skip the lookups.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_official_store, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tvTel = (TextView) convertView.findViewById(R.id.tv_tel);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		OfficialStore store = list.get(position);
		holder.tvName.setText(store.getName());
		// String concatenation renders a null address as the text "null" after the label.
		holder.tvAddress.setText("地址：" + store.getAddress());
		// Same labelling for the phone; a null tel also prints as "null".
		holder.tvTel.setText("电话：" + store.getTel());
		return convertView;
	}

	private class HolderView {
		TextView tvName;
		TextView tvAddress;
		TextView tvTel;
	}
}

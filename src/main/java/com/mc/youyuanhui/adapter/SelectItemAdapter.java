/*
 * Shows a pickable list of named items, such as provinces or cities, with one name per row,
 * recycling rows through a HolderView kept in the view tag. getItem returns the SelectItem, so a
 * click handler can read both its id and its name.
 */
package com.mc.youyuanhui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.SelectItem;

import java.util.List;

/**
 * 选择列表(省份、城市)
 */
public class SelectItemAdapter extends BaseAdapter {
	private Context mContext;
	private List<SelectItem> list;

	public SelectItemAdapter(Context context, List<SelectItem> ls) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// A null name leaves the row blank, because setText treats null as empty text.
		holder.tvName.setText(list.get(position).getName());
		return convertView;
	}

	private class HolderView {
		TextView tvName;
	}
}

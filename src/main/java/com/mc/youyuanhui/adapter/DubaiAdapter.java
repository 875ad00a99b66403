/*
 * Shows sample inner-monologue texts, one TextView per row, recycling rows through a HolderView
 * kept in the view tag. The caller's list is used directly, so the caller must call
 * notifyDataSetChanged after changing it.
 */
package com.mc.youyuanhui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.Dubai;

import java.util.List;

/**
 * 内心独白范例
 */
public class DubaiAdapter extends BaseAdapter {
	private Context mContext;
	private List<Dubai> list;

	public DubaiAdapter(Context context, List<Dubai> ls) {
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
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			// Inflated only when no row is recycled; the text view is cached in the tag for later
			// reuse.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dubai, null);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		holder.tvContent.setText(list.get(position).getContent());
		return convertView;
	}

	private class HolderView {
		TextView tvContent;
	}
}

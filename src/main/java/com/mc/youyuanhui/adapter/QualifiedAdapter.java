/*
 * Renders qualification types as a single-choice list in which each row has a title and a radio
 * button. The radio state is rebuilt from the data on every getView, so a caller changes the
 * selection by setting is_checked on the items and then calling notifyDataSetChanged.
 */
package com.mc.youyuanhui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.Qualified;

import java.util.List;

/**
 * 资质类型单选列表
 */
public class QualifiedAdapter extends BaseAdapter {
	private Context mContext;
	private List<Qualified> list;

	public QualifiedAdapter(Context context, List<Qualified> ls) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_qualified, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.rbCheck = (RadioButton) convertView.findViewById(R.id.rb_check);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		Qualified q = list.get(position);
		holder.tvTitle.setText(q.getTitle());
		// Only 1 counts as checked; 0, which a missing field leaves, or any other value shows
		// unchecked. Setting the state on every call also clears what a recycled row showed
		// before.
		holder.rbCheck.setChecked(q.getIs_checked() == 1);
		return convertView;
	}

	private class HolderView {
		TextView tvTitle;
		RadioButton rbCheck;
	}
}

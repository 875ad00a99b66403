/*
 * Lists trade records (TradeLog) with a time, a description and a signed, coloured amount: charges
 * show as "+" in yellow and anything else as "-" in green. The ViewHolder here is a local
 * variable, fetched again from the row tag on each call.
 */
package com.mc.youyuanhui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.TradeLog;
import com.mc.youyuanhui.utils.Utils;

import java.util.List;

public class TradeLogAdapter extends BaseAdapter{
	private List<TradeLog> list = null;
	private Context context;

	public TradeLogAdapter(Context context, List<TradeLog> ls){
		this.context = context;
		list = ls;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if(convertView == null){
			holder = new HolderView();
			// A fresh inflater is taken from the context each time a new row is needed.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_trade_log, null);
			holder.tvDes = (TextView) convertView.findViewById(R.id.tv_des);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		}else{
			holder = (HolderView) convertView.getTag();
		}
		
		TradeLog log = list.get(position);
		holder.tvTime.setText(Utils.transTime(log.getTrade_time()));
		// ischarge 1 with money 50 shows "+50" in yellow; any other ischarge value, such as 0,
		// shows "-50" in green.
		if(log.getIscharge() == 1){
			holder.tvMoney.setText("+"+String.valueOf(log.getMoney()));
			holder.tvMoney.setTextColor(context.getResources().getColor(R.color.yellow));
		}else{
			holder.tvMoney.setText("-"+String.valueOf(log.getMoney()));
			holder.tvMoney.setTextColor(context.getResources().getColor(R.color.green));
		}
		holder.tvDes.setText(log.getDescription());
		
		return convertView;
	}

	private class HolderView{
		TextView tvTime;
		TextView tvMoney;
		TextView tvDes;
	}
}

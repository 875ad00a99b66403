/*
 * Lists invite codes, each with its expiry date and a send button. The button hands the dialog
 * listener one string that joins the code's id, owner uid and code with underscores, and the
 * listener must split that string to act on the code.
 */
package com.mc.youyuanhui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.InviteCode;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.DialogListener;

import java.util.List;

public class InviteCodeAdapter extends BaseAdapter {

	// 上下文
	private Context context = null;
	// 要显示的数据源
	private List<InviteCode> list = null;
	// 点击的回调
	private DialogListener clickListener;


	public InviteCodeAdapter(Context context, List<InviteCode> ls, DialogListener cl) {
		// 上下文
		this.context = context;
		list = ls;
		clickListener = cl;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		if (convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_invite_code, null);
			holder.tvCode=(TextView)convertView.findViewById(R.id.tv_code);
			holder.tvTime=(TextView)convertView.findViewById(R.id.tv_time);
			holder.tvSend = (TextView) convertView.findViewById(R.id.tv_send);

			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		final InviteCode inviteCode = list.get(position);
		// The expiry value is formatted by Utils.transDate and prefixed with a label meaning
		// "valid until".
		holder.tvTime.setText("有效期至:"+Utils.transDate(inviteCode.getExpired_time()));
		holder.tvCode.setText(inviteCode.getCode());
		
		holder.tvSend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// For example, id 5, uid 12 and code "AB9" send "5_12_AB9", and a code containing
				// "_" would split into more than three parts. The listener is set on each bind so
				// a recycled row sends the code it now shows.
				clickListener.showDialog(inviteCode.getId()+"_"+inviteCode.getUid()+"_"+inviteCode.getCode());
			}
		});
		return convertView;
	}

	private class HolderView {
		TextView tvCode;
		TextView tvTime;
		TextView tvSend;
	}
}

/*
 * Binds recommended users (Recommend) to profile cards showing avatar, nickname, a verification
 * summary, city, age, height, salary, job, education, a personal statement and expected marriage
 * timing. When present, the card also shows the event the user is attending. Salary, education and
 * marriage timing arrive as 1-based codes that index string arrays loaded once in the constructor.
 * Rows are recycled through a ViewHolder stored in each row's tag.
 */
package com.mc.youyuanhui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.Recommend;
import com.mc.youyuanhui.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {
	ViewHolder holder;
	List<Recommend> mData;
	LayoutInflater mInflater;
	ImageLoader imageLoader = ImageLoader.getInstance();
	Context mContext;
	/**
	 * Label tables read from resources; each code on a record is looked up as array[code - 1].
	 */
	String[] arraySalary, arrayXueli,arrayMarryTime;
	public RecommendAdapter(Context context, List<Recommend> mList) {
		mInflater = LayoutInflater.from(context);
		mData = mList;
		this.mContext = context;
		arraySalary = context.getResources().getStringArray(R.array.array_salary);
		arrayXueli = context.getResources().getStringArray(R.array.array_xueli);
		arrayMarryTime = context.getResources().getStringArray(R.array.array_marry_time);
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
		if (convertView == null) {
			v = mInflater.inflate(R.layout.item_recommend, null);
			holder = new ViewHolder();
			holder.tvNickname = (TextView) v.findViewById(R.id.tv_nickname);
			holder.tvVerify = (TextView) v.findViewById(R.id.tv_verify);
			holder.tvCity = (TextView) v.findViewById(R.id.tv_city);
			holder.tvAge = (TextView) v.findViewById(R.id.tv_age);
			holder.tvHeight = (TextView) v.findViewById(R.id.tv_height);
			holder.tvSalary = (TextView) v.findViewById(R.id.tv_salary);
			holder.tvJob = (TextView) v.findViewById(R.id.tv_job);
			holder.tvXueli = (TextView) v.findViewById(R.id.tv_xueli);
			holder.tvDubai = (TextView) v.findViewById(R.id.tv_dubai);
			holder.ivAvatar = (ImageView) v.findViewById(R.id.iv_avatar);
			holder.tvMarryTime = (TextView) v.findViewById(R.id.tv_marry_time);
			holder.hdWrap = (LinearLayout)v.findViewById(R.id.hd_wrap);
			holder.tvHdTitle = (TextView)v.findViewById(R.id.tv_hd_title);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		Recommend rec = mData.get(position);
		imageLoader.displayImage(Utils.getAvatarUrl(rec.getUid()), holder.ivAvatar,DSApplication.options);
		holder.tvNickname.setText(rec.getNickname());
		// Starts from the base text of verified ID, education and job, then appends car and house
		// only when their counts are non-zero. With both counts non-zero, the text ends in "-车-房".
		String verify = "已认证身份证-学历-工作";
		if(rec.getVerify_car_num()!=0){
			verify+="-"+"车";
		}
		if(rec.getVerify_house_num()!=0){
			verify+="-"+"房";
		}
		holder.tvVerify.setText(verify);
		holder.tvCity.setText("工作生活在:"+rec.getCity_name());
		holder.tvAge.setText(rec.getAge()+"岁");
		holder.tvHeight.setText(rec.getHeight()+"cm");
		// Codes are 1-based, so salary 1 shows arraySalary[0]. A code must lie between 1 and the
		// array length, or the lookup throws ArrayIndexOutOfBoundsException.
		holder.tvSalary.setText("年收入:"+arraySalary[rec.getSalary()-1]);
		holder.tvJob.setText(rec.getJob());
		holder.tvXueli.setText(arrayXueli[rec.getXueli()-1]);
		holder.tvDubai.setText(rec.getDubai());
		// Same 1-based lookup for marriage timing, prefixed with "期望" (expects).
		holder.tvMarryTime.setText("期望"+arrayMarryTime[rec.getMarry_time()-1]);
		// An empty title hides the event block, and the title must be non-null since equals is
		// called on it. Visibility is set in both branches so a recycled card does not keep the
		// previous user's event.
		if(rec.getHd_title().equals("")){
			holder.hdWrap.setVisibility(View.GONE);
		}else{
			holder.hdWrap.setVisibility(View.VISIBLE);
			holder.tvHdTitle.setText("正在参加活动："+rec.getHd_title());
		}
		return v;
	}

	static class ViewHolder {
		TextView tvNickname;
		TextView tvSalary;
		TextView tvVerify;
		TextView tvCity;
		TextView tvAge;
		TextView tvHeight;
		TextView tvJob;
		TextView tvXueli;
		TextView tvDubai;
		TextView tvMarryTime;
		ImageView ivAvatar;
		LinearLayout hdWrap;
		TextView tvHdTitle;
	}
}

/*
 * Searches activities by keyword, optional day and location. The starting location comes from the
 * application as a pipe-separated string, and the user can replace it by picking a place in
 * MapLocationActivity. A grid of three day options holds at most one selection, which can be
 * toggled off. search sends the keyword, the chosen day as a date string and the coordinates, then
 * puts the returned activities into mList for HdSimpleAdapter. Tapping a result opens its details
 * by hid.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.adapter.HdSimpleAdapter;
import com.mc.youyuanhui.domain.HdEnroll;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.ui.HdDetailActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.ExpandGridView;
import com.mc.youyuanhui.widget.ExpandableHeightListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HdSearchActivity extends BaseActivity implements View.OnClickListener {
	Context mContext;

	ExpandableHeightListView listView;
	HdSimpleAdapter adapter;
	List<HdEnroll> mList = new ArrayList<HdEnroll>();
	EditText etSearch;
	TextView btnSearch;

	RelativeLayout locWrap;
	TextView tvLocation;
	/**
	 * Parts of the stored location string; only the first two are read.
	 */
	String[] locInfo;

	ExpandGridView timeGridView;
	HdTimeAdapter timeAdapter;
	/**
	 * Labels of the day options. The index of each is also the number of days search adds to
	 * today.
	 */
	String[] times = new String[3];
	/**
	 * Index of the chosen day option, or -1 when none is chosen. Both the grid adapter and search
	 * read it.
	 */
	int selectTime = -1;

	String loc_latitude;
	String loc_longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hd_search);
		initView();
	}

	private void initView() {
		mContext = this;

		// The location begins with "latitude|longitude|". The pipe is escaped because split takes
		// a regex, e.g. "31.2|121.5" gives ["31.2", "121.5"].
		String loc_info = DSApplication.getInstance().getLocation();
		if (loc_info != null && !loc_info.equals("")) {
			locInfo = loc_info.split("\\|");
			loc_latitude = locInfo[0];
			loc_longitude = locInfo[1];
		}

		times = new String[] { getString(R.string.hd_today), getString(R.string.hd_tomorrow),
				getString(R.string.hd_hou) };
		timeGridView = (ExpandGridView) findViewById(R.id.time_gridview);
		timeAdapter = new HdTimeAdapter();
		timeGridView.setAdapter(timeAdapter);
		// -1 matches no row, so the grid starts with nothing highlighted.
		timeAdapter.setPosition(-1);
		timeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
				// Tapping the chosen option again clears it, and tapping another moves the choice.
				// For example, 0 then 0 gives -1, while 0 then 2 gives 2.
				if (selectTime == p) {
					selectTime = -1;
				} else {
					selectTime = p;
				}
				timeAdapter.setPosition(selectTime);
				timeAdapter.notifyDataSetChanged();
			}
		});

		listView = (ExpandableHeightListView) findViewById(R.id.listview);
		listView.setExpanded(true);
		adapter = new HdSimpleAdapter(HdSearchActivity.this, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
				startActivity(new Intent(mContext, HdDetailActivity.class).putExtra("hid", mList.get(p).getHid()));
			}
		});
		etSearch = (EditText) findViewById(R.id.et_search);
		btnSearch = (TextView) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					search();
				}
				// Returning false lets the editor go on with its default handling of the action
				// after search starts.
				return false;
			}
		});
		locWrap = (RelativeLayout) findViewById(R.id.loc_wrap);
		tvLocation = (TextView) findViewById(R.id.tv_location);
		locWrap.setOnTouchListener(Utils.TouchDark);
		locWrap.setOnClickListener(this);
	}

	private void search() {
		RequestParams params = new RequestParams();
		if (selectTime >= 0) {
			Calendar c = Calendar.getInstance();
			// The day is today plus selectTime days, so selectTime 1 sends tomorrow's date as
			// yyyy-MM-dd. Calendar.add carries over month and year ends.
			c.add(Calendar.DAY_OF_MONTH, selectTime);
			params.put("day", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
		}
		params.put("keyword", etSearch.getText().toString());
		// When no location was stored at startup and none was picked, both coordinates are still
		// null here.
		params.put("loc_latitude", loc_latitude);
		params.put("loc_longitude", loc_longitude);
		HttpRequest.getEnrollList(mContext, params, "https://www.app.example/API/index.php?r=huodong/search",
				new AbstractHttpRequestCallBack<List<HdEnroll>>(mContext) {
					@Override
					public void onSuccess(List<HdEnroll> data) {
						// Each answer replaces the earlier results rather than adding to them.
						mList.clear();
						mList.addAll(data);
						adapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			search();
			break;
		case R.id.loc_wrap:
			Intent intent = new Intent(mContext, MapLocationActivity.class);
			intent.putExtra("latitude", loc_latitude);
			intent.putExtra("longitude", loc_longitude);
			// Request code 1 is sent, but onActivityResult checks only the result code.
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// The picker returns address as a string and latitude and longitude as doubles. The
			// doubles are turned into strings to match the values parsed at startup and sent by
			// search.
			Bundle b = data.getExtras();
			tvLocation.setText(b.getString("address"));
			loc_latitude = String.valueOf(b.getDouble("latitude"));
			loc_longitude = String.valueOf(b.getDouble("longitude"));
			break;

		default:
			break;
		}
	}

	/**
	 * Adapter for the day grid, with one row per entry in times. The row at position is drawn in
	 * the main colour with its tag icon, and every other row is grey with the icon hidden.
	 */
	public class HdTimeAdapter extends BaseAdapter {
		private int position;

		@Override
		public int getCount() {
			return times.length;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int p, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_hd_select, null);
			TextView cName = (TextView) view.findViewById(R.id.tv_name);
			ImageView iconTag = (ImageView) view.findViewById(R.id.icon_tag);
			cName.setText(times[p]);
			if (p == position) {
				cName.setTextColor(getResources().getColor(R.color.main));
				iconTag.setVisibility(View.VISIBLE);
			} else {
				cName.setTextColor(getResources().getColor(R.color.grey));
				iconTag.setVisibility(View.GONE);
			}
			return view;
		}

		public void setPosition(int p) {
			position = p;
		}
	}
}

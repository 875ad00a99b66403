/*
 * Shows the cities of one province in a pull-to-refresh list. The list is fetched from the server
 * using the province id passed in the "id" extra, and pulling down reloads it. Picking a city
 * returns its id and name to the calling activity as a RESULT_OK result and closes the screen.
 */
package com.mc.youyuanhui.ui.sub;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.adapter.SelectItemAdapter;
import com.mc.youyuanhui.domain.SelectItem;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActivity extends BaseActivity {

    TextView tvPageTitle;
    PullToRefreshListView listView;
    SelectItemAdapter adapter;
    Context mContext;
    ProgressDialog pd;

    List<SelectItem> mList = new ArrayList<SelectItem>();


    /**
     * Province id from the caller. It is 0 when the extra is absent and is sent as is with the
     * city-list request.
     */
    int id=0;
    int city_id;
    String city_name = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_item);
        initView();
        initData();

    }

    private void initView() {
        mContext = this;


        id = getIntent().getIntExtra("id",0);

        tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
        tvPageTitle.setText(getResources().getString(R.string.select_city));

        listView = (PullToRefreshListView) findViewById(R.id.listView);

        adapter = new SelectItemAdapter(mContext, mList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
               // Positions from the pull-to-refresh list count its header row, so p-1 maps the
               // tapped row onto mList. For example, the first city arrives as p 1 and reads
               // mList.get(0).
               city_id = mList.get(p-1).getId();
               city_name = mList.get(p-1).getName();

                // The class in this Intent is not used for navigation. setResult only hands the
                // extras back to the activity that started this one for a result, which is
                // SelectProvinceActivity in the code shown.
                Intent mIntent = new Intent(mContext,SelectProvinceActivity.class);
                mIntent.putExtra("city_id",city_id);
                mIntent.putExtra("city_name",city_name);
                setResult(RESULT_OK,mIntent);
                finish();

            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Reloads the whole list. onSuccess clears mList first, so a refresh replaces the
                // rows rather than appending to them.
                initData();
            }
        });
    }

    private void initData() {


        RequestParams params = new RequestParams();
        params.put("id", String.valueOf(id));

        // Both callbacks call onRefreshComplete, so the pull indicator closes whether the request
        // succeeds or fails. On failure the old list stays.
        HttpRequest.cityList(mContext, params, new AbstractHttpRequestCallBack<List<SelectItem>>(mContext) {
            @Override
            public void onSuccess(List<SelectItem> data) {
                // Clearing before addAll keeps the list equal to the latest server reply.
                mList.clear();
                listView.onRefreshComplete();
                mList.addAll(data);

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
                listView.onRefreshComplete();
            }
        });
    }

}

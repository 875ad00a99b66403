/*
 * Shows the user's trade log in a pull-to-refresh list that loads pages from
 * HttpRequest.getTradeList, using last_tid as a cursor. A last_tid of 0 means a first load or
 * refresh: it shows a progress dialog and replaces the list. A nonzero last_tid comes from the tid
 * of the last loaded row when the list is scrolled to its end; it appends the next page while a
 * footer view is shown. isMore and isLoading together stop page requests after an empty page or
 * while one is running.
 */
package com.mc.youyuanhui.ui.sub;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.adapter.TradeLogAdapter;
import com.mc.youyuanhui.domain.TradeLog;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TradeLogActivity extends BaseActivity {

    PullToRefreshListView listView;
    TradeLogAdapter adapter;
    Context mContext;
    ProgressDialog pd;
    View footer;

    List<TradeLog> mList = new ArrayList<TradeLog>();
    /**
     * Cursor for the next request: 0 for the first page, otherwise the tid of the last row already
     * shown.
     */
    int last_tid = 0;
    /**
     * Set false when a page comes back empty. Only a first-page load sets it back to true.
     */
    boolean isMore = true;
    boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trade_log);
        // initView must run first, because initData shows pd and initView creates it.
        initView();
        initData();

    }

    private void initView() {
        mContext = this;

        footer = getLayoutInflater().inflate(R.layout.footer_loading, null);

        listView = (PullToRefreshListView) findViewById(R.id.listView);

        adapter = new TradeLogAdapter(mContext, mList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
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
                // Resetting the cursor turns this load into a first-page load that clears the
                // list.
                last_tid = 0;
                initData();
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Loads more only when more pages may exist, no request is running and the list is
                // not empty. For example, if the last row has tid 57, the next request is sent
                // with last_tid 57.
                if (isMore && !isLoading && !mList.isEmpty()) {
                    last_tid = mList.get(mList.size() - 1).getTid();
                    initData();
                }
            }
        });

        pd = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
        pd.setMessage(getString(R.string.waiting));
    }

    private void initData() {
        if (last_tid == 0) {
            isMore = true;
            // The dialog covers first loads. Later pages show the footer at the end of the list
            // instead.
            pd.show();
        } else {
            listView.getRefreshableView().addFooterView(footer);
        }
        isLoading = true;

        HttpRequest.getTradeList(mContext, last_tid, new AbstractHttpRequestCallBack<List<TradeLog>>(mContext) {
            @Override
            public void onSuccess(List<TradeLog> data) {
                // An empty page ends paging until the next refresh.
                if (data.size() == 0)
                    isMore = false;

                isLoading = false;
                // On a first page the old rows are cleared before the new ones are added, and the
                // dialog and pull indicator are closed.
                if (last_tid == 0) {
                    mList.clear();
                    pd.dismiss();
                    listView.onRefreshComplete();
                }

                listView.getRefreshableView().removeFooterView(footer);
                mList.addAll(data);


                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {

                if (last_tid == 0) {
                    pd.dismiss();
                    listView.onRefreshComplete();
                }

                // Both callbacks remove the footer, so it never stays after a page request ends.
                // On failure isMore is left as is, so scrolling to the end again retries.
                listView.getRefreshableView().removeFooterView(footer);
                isLoading = false;
            }
        });
    }

}

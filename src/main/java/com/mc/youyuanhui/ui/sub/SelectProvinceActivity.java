/*
 * First step of a two-step place picker. It lists provinces from the array_province string
 * resource and opens SelectCityActivity for the tapped one. When a city comes back, it returns the
 * province id together with the city id and name to its own caller. No network request is made
 * here.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.adapter.SelectItemAdapter;
import com.mc.youyuanhui.domain.SelectItem;
import com.mc.youyuanhui.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectProvinceActivity extends BaseActivity {

    TextView tvPageTitle;
    PullToRefreshListView listView;
    SelectItemAdapter adapter;
    Context mContext;

    List<SelectItem> mList = new ArrayList<SelectItem>();
    /**
     * Province of the last tap, kept so it can be added to the result when the city screen
     * returns.
     */
    int pr_id;

    private static final int SELECT_FINISH = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_item);
        initView();

    }

    private void initView() {
        mContext = this;

        tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
        tvPageTitle.setText(getResources().getString(R.string.select_province));

        listView = (PullToRefreshListView) findViewById(R.id.listView);

        String[] prov = getResources().getStringArray(R.array.array_province);
        for(int i=0;i<prov.length;i++){
            SelectItem item = new SelectItem();
            // Ids are 1-based array positions, so the first entry of array_province has id 1.
            // These are the ids sent with the city request.
            item.setId(i+1);
            item.setName(prov[i]);

            mList.add(item);
        }

        adapter = new SelectItemAdapter(mContext, mList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {

                Intent t = new Intent(mContext, SelectCityActivity.class);
                // p-1 skips the list's header row, as in SelectCityActivity.
                pr_id = mList.get(p - 1).getId();
                t.putExtra("id", mList.get(p - 1).getId());
                startActivityForResult(t, SELECT_FINISH);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the city screen is cancelled, this screen stays open so another province can be
        // picked.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_FINISH:

                    Intent mIntent = new Intent();

                    // Copies the city extras through and adds pr_id, so the caller gets all three
                    // in one result.
                    mIntent.putExtra("city_id",data.getIntExtra("city_id",0));
                    mIntent.putExtra("city_name",data.getStringExtra("city_name"));
                    mIntent.putExtra("pr_id",pr_id);

                    setResult(RESULT_OK,mIntent);
                    finish();
                    break;

                default:
                    break;
            }

        }
    }


}

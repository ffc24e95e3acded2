/*
 * Lists the user's rebate records and opens RebateDetailActivity for a tapped row. One list
 * object, rebateInfos, is shared by the adapter and the click handler, so row positions map
 * straight to entries. onCreate sends a QueryRebateRecordService request with flag 0, and
 * onJsonResponse appends the returned "rebateList" to that list when the status is "ok".
 */
package com.weltemex.health.uil.fav;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.adapter.RebateRecordAdapter;
import com.weltemex.health.bean.RebateInfo;
import com.weltemex.health.ctl.net.service.QueryRebateRecordService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RebateRecordActivity extends BaseActivity {
    private ListView recordListView;
    private RebateRecordAdapter adapter;

    private List<RebateInfo> rebateInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rebate_record_layout);
        initView();
        sendRequest(new QueryRebateRecordService(), 0);
    }

    private void initView() {
        initSecTitlebar(R.string.rebate_record_title);
        // Created before the adapter so the adapter and the click handler hold the same list.
        rebateInfos = new ArrayList<RebateInfo>();
        recordListView = (ListView) findViewById(R.id.record_lst);
        adapter = new RebateRecordAdapter(RebateRecordActivity.this, rebateInfos);
        recordListView.setAdapter(adapter);
        recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RebateRecordActivity.this, RebateDetailActivity.class);
                // position indexes rebateInfos, the list the adapter shows, and the record's id
                // becomes the "id" extra RebateDetailActivity reads.
                intent.putExtra("id", rebateInfos.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onJsonResponse(Map<String, Object> map) {
        super.onJsonResponse(map);
        int flag = (Integer) map.get("reqFlag");
        if (flag == 0) {
            if (((String) map.get("status")).equals("ok")) {
                List<RebateInfo> list = (List<RebateInfo>) map.get("rebateList");
                if (list != null) {
                    // Appends rather than replaces, so a second "ok" reply would add its entries
                    // after the first.
                    rebateInfos.addAll(list);
                    // Passes the same list back to the adapter after it has changed.
                    adapter.setRebateList(rebateInfos);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}

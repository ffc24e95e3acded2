/*
 * Lists the user's health records, loaded once by QueryAllRecordService from onCreate. The reply
 * appends its entries into the same list the adapter was built with. Tapping a row opens a detail
 * screen chosen by the record's type string and passes along its id.
 */
package com.weltemex.health.uil.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.adapter.AllRecordAdapter;
import com.weltemex.health.bean.MyHealthCommons;
import com.weltemex.health.ctl.net.service.QueryAllRecordService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyHealthRecordActivity extends BaseActivity {

	private ListView healthRecordList;
	private AllRecordAdapter adapter;
	/**
	 * The list is shared with the adapter, and click positions index into it, so the two must stay
	 * in step.
	 */
	private List<MyHealthCommons> myHealthCommons;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_record_layout);
		initView();
		sendRequest(new QueryAllRecordService(), 0);
	}

	private void initView() {
		this.initSecTitlebar(R.string.myhealth_record_activity_title);
		healthRecordList = (ListView) findViewById(R.id.myhealth_record_lst);
		myHealthCommons = new ArrayList<MyHealthCommons>();
		adapter = new AllRecordAdapter(this, myHealthCommons);
		healthRecordList.setAdapter(adapter);
		healthRecordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Types other than "freeTest", "face_diagnose" and "test_report" fall through
				// every branch, and the tap does nothing.
				MyHealthCommons commons = myHealthCommons.get(position);
				if(commons.getType().equals("freeTest")){
					Intent intent = new Intent(MyHealthRecordActivity.this, FreeTestRecordActivity.class);
					intent.putExtra("id", commons.getId());
					startActivity(intent);
				}else if(commons.getType().equals("face_diagnose")){
					Intent intent = new Intent(MyHealthRecordActivity.this, ChargeTestRecordActivity.class);
					intent.putExtra("id", commons.getId());
					startActivity(intent);
				}else if(commons.getType().equals("test_report")){
					Intent intent = new Intent(MyHealthRecordActivity.this, ReportTestRecordActivity.class);
					intent.putExtra("id", commons.getId());
					// orderId is attached only when it is non-null, non-empty and not the literal
					// text "null". Otherwise the report screen reads null for it.
					if(commons.getOrderId()!=null&&!commons.getOrderId().equals("")&&!commons.getOrderId().equals("null")){
						intent.putExtra("orderId", commons.getOrderId());
					}
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	protected void onJsonResponse(Map<String, Object> result) {
		super.onJsonResponse(result);
		if((Integer)result.get("reqFlag")==0){
			if(result.get("status").equals("ok")){
				List<MyHealthCommons> myHealthCommonList  = (List<MyHealthCommons>) result.get("myhealthCommonsInfoList");
				// New entries are appended rather than replacing the list. Because the request is
				// sent only from onCreate, the list is filled once per screen instance.
				myHealthCommons.addAll(myHealthCommonList);
				adapter.setMyhealthCommons(myHealthCommons);
			}
			
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// There are no cases of its own, so every click goes only to the base handling.
		switch (v.getId()) {
		
		default:
			break;
		}
	}
}

/*
 * Lists stores for the user's current city, page by page. onCreate reads the saved city id and
 * coordinates from preferences; with an id of -1 it first asks QueryCityIdService to turn the
 * saved city name into an id (flag 0), otherwise it goes straight to QueryAllBusinessService (flag
 * 1). onJsonResponse chains a flag 0 reply into a flag 1 request and appends each flag 1 page to
 * storeDataList, and loadMore asks for the next page starting at the current list size. Tapping a
 * store passes its fields to BusinessDetailActivity as string extras.
 */
package com.weltemex.health.uil.health;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.adapter.BusinessAdapter;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.service.QueryAllBusinessService;
import com.weltemex.health.ctl.net.service.QueryCityIdService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessOutletsActivity extends BaseActivity{

	private ListView businessListView;
	private BusinessAdapter adapter;
	/**
	 * Shared by the adapter, the click listener and loadMore; pages are appended and never
	 * replaced, so its size is the offset of the next page.
	 */
	private ArrayList<HashMap<String, String>> storeDataList;
	
	private String longitude;
	private String latitude;
	private int mCurrentCityId = -1;
	private String mCurrentCity = null ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_outlets_layout);
		
		storeDataList = new ArrayList<HashMap<String,String>>();
		initView();
		
		mCurrentCityId = PreferenceUtils.getInt(this, "wholecurrentCityId");
		latitude = PreferenceUtils.getString(this, "wholeCurrentLatitude");
		longitude = PreferenceUtils.getString(this, "wholeCurrentLongitude");
		
		if(mCurrentCityId == -1){
			
			mCurrentCity = PreferenceUtils.getString(this, "wholeCurrentCity");
			// With an empty saved city name no request is sent at all, so the list stays empty.
			if (!mCurrentCity.equals("")) {
				
				sendRequest(new QueryCityIdService(), 0, mCurrentCity);
				
			}
			
		}else{
			// The first page starts at offset "0" and asks for 10 stores.
			sendRequest(new QueryAllBusinessService(), 1, mCurrentCityId, longitude, latitude, "0",10);
		}
	}
	
	private void initView(){
		initSecTitlebar(R.string.business_title);
		
		businessListView = (ListView)findViewById(R.id.business_lst);
		adapter = new BusinessAdapter(this,storeDataList);

		initFootView(businessListView, R.drawable.no_data_logo);
		// false makes the footer unselectable so taps on it don't reach the item listener; it is
		// added before setAdapter.
		businessListView.addFooterView(footerView, null, false);
		businessListView.setAdapter(adapter);
		businessListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes storeDataList directly, which lines up with the rows because
				// the footer comes after them.
				HashMap<String, String> dataMap = storeDataList.get(position);
				Intent intent = new Intent(BusinessOutletsActivity.this , BusinessDetailActivity.class);
				intent.putExtra("id", dataMap.get("id"));
				intent.putExtra("name", dataMap.get("name"));
				intent.putExtra("address", dataMap.get("address"));
				intent.putExtra("phone", dataMap.get("phone"));
				intent.putExtra("summary", dataMap.get("summary"));
				intent.putExtra("longitude", dataMap.get("longitude"));
				intent.putExtra("latitude", dataMap.get("latitude"));
				intent.putExtra("imageS", dataMap.get("imageS"));
				intent.putExtra("imageL", dataMap.get("imageL"));
				intent.putExtra("d", dataMap.get("d"));
				intent.putExtra("activityId", dataMap.get("activityId"));
				intent.putExtra("activityDesc", dataMap.get("activityDesc"));
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
	}
	
	@Override
	protected void onJsonResponse(Map<String, Object> response) {
		super.onJsonResponse(response);
		
		if(null != response){
			int flag = (Integer)response.get("reqFlag");
			switch(flag){

			case 0:
				if (response.get("status").toString().equals("ok")) {
					if (!response.get("msg").toString().equals("0")) {
						// A msg other than "0" is taken as the city id and saved, so later
						// launches skip this lookup; if status isn't "ok" or msg is "0", the store
						// request below still goes out with the id left at -1.
						mCurrentCityId = Integer.parseInt(response.get("msg").toString());
						PreferenceUtils.setInt(this, "wholecurrentCityId", mCurrentCityId);
					}
				}
				
				sendRequest(new QueryAllBusinessService(), 1, mCurrentCityId, longitude, latitude, "0",10);
				break;
			case 1:
				List<HashMap<String, String>> stores = (List<HashMap<String, String>>) response.get("stores");
				String msg = String.valueOf(response.get("msg"));
				Log.i("DrugstoreTabActivity", "dataCallBack-->msg=" + msg);

				storeDataList.addAll(stores);
				adapter.setStoreList(storeDataList);

				// changeFooterStatus gets the running total and this page's size, e.g. 20 and 10
				// after a second full page of 10.
				changeFooterStatus(storeDataList.size(), stores.size(), businessListView , 0);
				break;
			}
		}
	}
	
	@Override
	protected void loadMore() {
		super.loadMore();
		
		// The offset is the number of stores already loaded, so after two pages of 10 the next
		// request starts at 20.
		sendRequest(new QueryAllBusinessService(), 1, mCurrentCityId, longitude, latitude, storeDataList.size(),10);
	}
}

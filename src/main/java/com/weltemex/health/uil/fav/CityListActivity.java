/*
 * Lists cities from the city service and returns the picked one to the caller. onCreate shows the
 * current city passed in the intent and then requests the list, which onJsonResponse shows. A tap
 * saves that city's default coordinates in preferences and puts its name and id on the header
 * view. returnData then sets them as the result with code 1, before the screen finishes.
 */
package com.weltemex.health.uil.fav;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.adapter.CityListAdapter;
import com.weltemex.health.bean.CityInfo;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.service.CityListService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 城市列表
 */
public class CityListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private TextView locCity;
	private ListView cityList;
	private CityListAdapter adapter;
	private List<CityInfo> cityInfoList;
	private String currentCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);
		// The header shows the passed "currentCity". Its tag stays null until a city is tapped.
		currentCity = getIntent().getStringExtra("currentCity");
		cityInfoList = new ArrayList<CityInfo>();
		initView();
		sendRequest(new CityListService(), 0, "320000");
	}
	
	private void initView(){

		initSecTitlebar(R.string.replacecity_str);
		locCity = (TextView)findViewById(R.id.location_city_txt);
		locCity.setText(currentCity);
		
		cityList = (ListView)findViewById(R.id.city_list);
		
		cityList.setOnItemClickListener(this);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onJsonResponse(Map<String, Object> map) {
		super.onJsonResponse(map);
		// Each reply is appended to cityInfoList, and a new adapter is set over the whole list.
		cityInfoList.addAll((ArrayList<CityInfo>)map.get("cityInfoList"));
		adapter= new CityListAdapter(this, cityInfoList);
		cityList.setAdapter(adapter);
	}
	
	@Override
	protected void returnData() {
		// A null tag means no city was picked, so no result is set.
		if (locCity.getTag() == null) {
			return;
		}
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putString("city", locCity.getText().toString());
		// The id is stored as a String tag and parsed here. A non-numeric id throws.
		b.putInt("cityId", Integer.parseInt((String)locCity.getTag()));
		i.putExtras(b);
		setResult(1, i);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		locCity.setText(cityInfoList.get(position).getName());
		locCity.setTag(cityInfoList.get(position).getId());
		//设置默认的longitude和latitude
		PreferenceUtils.setString(this, "longitude", cityInfoList.get(position).getLongitude());
		PreferenceUtils.setString(this, "latitude", cityInfoList.get(position).getLatitude());
		// The result must be set before finish, or the caller receives nothing.
		returnData();
		CityListActivity.this.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

}

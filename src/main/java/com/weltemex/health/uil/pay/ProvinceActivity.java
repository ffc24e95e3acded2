/*
 * Walks the user down a province, city and county hierarchy in one list, keeping the current level
 * in index and swapping the adapter's data as each level loads. An item click requests the chosen
 * region's children, and dataCallBack advances index only when the reply has rows. An empty reply,
 * or a region the code treats as final, ends the activity with result 1001 and the picked regions
 * in the extras p, c and co. Back steps up one level from the cached lists without a new request,
 * and finishes at level 1.
 */
package com.weltemex.health.uil.pay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltemex.health.AppManager;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.adapter.ProvinceAdapter;
import com.weltemex.health.bean.BaseRegions;
import com.weltemex.health.ctl.net.service.QueryAllProvinceService;
import com.weltemex.health.ctl.net.service.QueryCityOrDistrictService;
import com.weltemex.health.uil.user.LoginActivity;

import java.util.List;
import java.util.Map;

public class ProvinceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView provinceLv;
	/**
	 * Each level's list is cached so that back navigation can show it again without querying.
	 */
	private List<BaseRegions> provinceBeanList;
	private List<BaseRegions> cityBeanList;
	private List<BaseRegions> countyBeanList;
	private ProvinceAdapter adapter;
	/**
	 * 1 is provinces, 2 cities and 3 counties; dataCallBack raises it when a level loads, and back
	 * lowers it.
	 */
	private int index = 1;
	private TextView pageTitleNameTv;
	/**
	 * Picks so far, returned as p, c and co; cityBean is only meaningful after provinceBean has
	 * been set at level 1.
	 */
	private BaseRegions provinceBean;
	private BaseRegions cityBean;
	private BaseRegions countyBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_province);
		iniView();
		iniData();
	}

	private void iniData() {
		sendRequest(new QueryAllProvinceService(), 0);
	}

	private void iniView() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		pageTitleNameTv = (TextView) findViewById(R.id.sec_title_txt);
		pageTitleNameTv.setText(R.string.choose_province);
		provinceLv = (ListView) findViewById(R.id.province_ll);
		adapter = new ProvinceAdapter(this);
		provinceLv.setAdapter(adapter);
		provinceLv.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// At level 3 the cached city list is restored; at level 1 the activity closes without
			// setting a result.
			if (index == 3) {
				adapter.addNewData(cityBeanList);
				index--;
				pageTitleNameTv.setText("选择城市");
			} else if (index == 2) {
				index--;
				adapter.addNewData(provinceBeanList);
				pageTitleNameTv.setText(R.string.choose_province);
			} else if (index == 1) {
				finish();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so key events never reach the default handling; this screen
		// closes only through finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (index == 3) {
				adapter.addNewData(cityBeanList);
				index--;
				pageTitleNameTv.setText("选择城市");
			} else if (index == 2) {
				index--;
				adapter.addNewData(provinceBeanList);
				pageTitleNameTv.setText(R.string.choose_province);
			} else if (index == 1) {
				finish();
			}
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (index == 1) {
			// index = 2里面的选项是index=1的下级，城市列表返回后才进入
			provinceBean = (BaseRegions) adapter.getItem(position);
			String provinceName = provinceBean.getRegionName();
			// For the three names checked next, the province alone is returned and the activity
			// finishes right away, without waiting for this query's reply.
			sendRequest(new QueryCityOrDistrictService(), 1, provinceBean.getRegionCode());
			if (provinceName.equals("台湾省") || provinceName.equals("香港特别行政区") || provinceName.equals("澳门特别行政区")) {
				Intent it = new Intent();
				it.putExtra("p", provinceBean);
				setResult(1001, it);
				finish();
			}
		} else if (index == 2) {
			cityBean = (BaseRegions) adapter.getItem(position);
			String cityName = cityBean.getRegionName();
			String parentId = cityBean.getParentId();
			// These four parent ids and the listed city names end the pick at city level and
			// return p and c; any other city loads its counties with reqFlag 2.
			if (parentId.equals("2") || parentId.equals("21") || parentId.equals("861") || parentId.equals("2468")
					|| cityName.equals("仙桃市") || cityName.equals("潜江市") || cityName.equals("天门市") || cityName.equals("神农架林区")
					|| cityName.equals("济源市") || cityName.equals("五指山市") || cityName.equals("琼海市") || cityName.equals("儋州市")
					|| cityName.equals("文昌市") || cityName.equals("万宁市") || cityName.equals("东方市") || cityName.equals("定安县")
					|| cityName.equals("屯昌县") || cityName.equals("澄迈县") || cityName.equals("临高县")
					|| cityName.equals("白沙黎族自治县") || cityName.equals("昌江黎族自治县") || cityName.equals("乐东黎族自治县")
					|| cityName.equals("陵水黎族自治县") || cityName.equals("保亭黎族自治县") || cityName.equals("琼中黎族自治县")) {
				Intent it = new Intent();
				it.putExtra("p", provinceBean);
				it.putExtra("c", cityBean);
				setResult(1001, it);
				finish();
			} else {
				sendRequest(new QueryCityOrDistrictService(), 2, cityBean.getRegionCode());
			}
		} else if (index == 3) {
			// index = 3是最下级的选项，到这里一定能结束
			countyBean = (BaseRegions) adapter.getItem(position);
			// 暂时选择其他区：只带回省、市
			if (countyBean.getRegionName().equals("其它区")) {
				Intent it = new Intent();
				it.putExtra("p", provinceBean);
				it.putExtra("c", cityBean);
				setResult(1001, it);
				finish();
			} else {
				// Every other county returns all three levels.
				Intent it = new Intent();
				it.putExtra("p", provinceBean);
				it.putExtra("c", cityBean);
				it.putExtra("co", countyBean);
				setResult(1001, it);
				finish();
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void dataCallBack(Map<String, Object> map) {
		// A user_invalid status is checked before reqFlag: it opens LoginActivity and closes every
		// activity through AppManager.
		if (map.get("status").equals("user_invalid")) {// token失效重新登录
			Log.e("dataCallBack", "account have failure");
			Toast.makeText(this, "您的账号已在其他地方登陆", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			AppManager.getAppManager().finishAllActivity();
			finish();
		} else {
			// Flag 0 loads the provinces; index stays at its initial 1.
			if ((Integer) map.get("reqFlag") == 0) {
				if (map.get("status").equals("ok")) {
					provinceBeanList = (List<BaseRegions>) map.get("baseRegionsInfoList");
					adapter.addNewData(provinceBeanList);
				}
			} else if ((Integer) map.get("reqFlag") == 1) {
				if (map.get("status").equals("ok")) {
					cityBeanList = (List<BaseRegions>) map.get("baseRegionsInfoList");
					// A province with no cities ends the pick with only p.
					if (cityBeanList == null || cityBeanList.size() <= 0) {
						Intent it = new Intent();
						it.putExtra("p", provinceBean);
						setResult(1001, it);
						finish();
					} else {
						adapter.addNewData(cityBeanList);
						// index changes only once the rows have arrived, so clicks made while
						// waiting still act on the province list.
						index = 2;
						// These four names get the district title even at level 2.
						if (provinceBean.getRegionName().equals("北京市") || provinceBean.getRegionName().equals("上海市")
								|| provinceBean.getRegionName().equals("天津市") || provinceBean.getRegionName().equals("重庆市")) {
							pageTitleNameTv.setText("选择区县");
						} else {
							pageTitleNameTv.setText("选择城市");
						}
					}
				}
			} else if ((Integer) map.get("reqFlag") == 2) {
				if (map.get("status").equals("ok")) {
					countyBeanList = (List<BaseRegions>) map.get("baseRegionsInfoList");
					// A city with no counties ends the pick with p and c.
					if (countyBeanList == null || countyBeanList.size() <= 0) {
						Intent it = new Intent();
						it.putExtra("p", provinceBean);
						it.putExtra("c", cityBean);
						setResult(1001, it);
						finish();
					} else {
						adapter.addNewData(countyBeanList);
						index = 3;
						pageTitleNameTv.setText("选择区县");
					}
				}
			}
		}

	}

}

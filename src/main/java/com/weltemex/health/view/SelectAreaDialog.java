/*
 * Shows a full-width, bottom-docked list of the current city's areas and returns the tapped one to
 * the caller through setResult. onCreate reads the cached city id from preferences. If no id is
 * cached, it sends a city-list request (flag 8) with the cached city name. dataCallBack resolves
 * that name to an id, caches it and chains a district request (flag 4). If an id is already
 * cached, onCreate sends the district request directly. The district reply fills mAreaList, which
 * the adapter shows. When the status is user_invalid, the screen sends the user to login and
 * closes every activity.
 */
package com.weltemex.health.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.weltemex.health.AppManager;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.bean.CityInfo;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.service.CityListService;
import com.weltemex.health.ctl.net.service.GetCityDistrictsService;
import com.weltemex.health.uil.user.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAreaDialog extends BaseActivity {


	/**
	 * Comes from the "isnearby" extra and defaults to true; when true, each district reload puts a
	 * "附近" row with id "0000" first.
	 */
	private boolean isNearBy;

	private ListView mListView;

	private SimpleAdapter mAreaAdapter;

	/**
	 * The adapter holds this same list instance, so rows are changed in place and then announced
	 * with notifyDataSetChanged; each map needs "name" for display and "id" for onItemClick.
	 */
	private ArrayList<HashMap<String, String>> mAreaList = new ArrayList<HashMap<String, String>>();

	private String mCurrentCity = null;
	/**
	 * onCreate treats -1 as no cached id and resolves one from the cached city name first.
	 */
	private int mCurrentCityId = -1;

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent();
			// The id is returned as the Intent action, not as an extra, so the caller reads
			// getAction(); tapping the nearby row returns action "0000" and name "附近".
			intent.setAction(mAreaList.get(position).get("id"));
			intent.putExtra("name", mAreaList.get(position).get("name"));
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_area_dialog);
		// Bottom gravity plus a width equal to the display width make this activity appear as a
		// sheet along the bottom edge.
		getWindow().setGravity(Gravity.BOTTOM);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = d.getWidth();
		getWindow().setAttributes(p);

		isNearBy = getIntent().getBooleanExtra("isnearby", true);

		Button cancel = (Button) findViewById(R.id.id_cancel_btn);
		mListView = (ListView) findViewById(R.id.id_area_listview);
		cancel.setOnClickListener(mOnClickListener);
		mAreaAdapter = new SimpleAdapter(this, mAreaList,
				R.layout.select_area_list_item, new String[] { "name" },
				new int[] { R.id.id_area_name });
		mListView.setAdapter(mAreaAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);

		mCurrentCityId = PreferenceUtils.getInt(SelectAreaDialog.this, "currentCityId");
		// When the cached name is empty, no request is sent and the list stays empty.
		if(mCurrentCityId == -1){
			mCurrentCity = PreferenceUtils.getString(SelectAreaDialog.this, "currentCity");
			if(!mCurrentCity.equals("")){
				// The reqFlag passed here is what dataCallBack branches on: 8 selects the
				// city-matching branch.
				sendRequest(new CityListService(), 8, "320000");
			}
			
		} else {
			sendRequest(new GetCityDistrictsService(), 4,
					mCurrentCityId);
		}
		
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_cancel_btn:

				finish();

				break;

			default:
				break;
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public void dataCallBack(Map<String, Object> resultObject) {
		// The status is checked before reqFlag, so a user_invalid reply ends the screen whichever
		// request produced it.
		if (resultObject.get("status").equals("user_invalid")) {
			Log.e("dataCallBack", "account have failure");
			Toast.makeText(SelectAreaDialog.this, "您的账号已在其他地方登陆", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(SelectAreaDialog.this, LoginActivity.class);
			startActivity(intent); 
			AppManager.getAppManager().finishAllActivity();
			finish();
		} else {
			if ((Integer) resultObject.get("reqFlag") == 4) {
				// A reply whose status is not ok leaves the current list untouched.
				if ("ok".equals(resultObject.get("status"))) {
					// Clearing first makes a repeated district reply replace the rows instead of
					// appending to them.
					mAreaList.clear();
					if (isNearBy) {
						HashMap<String, String> nearbyarea = new HashMap<String, String>();
						nearbyarea.put("name", "附近");
						nearbyarea.put("id", "0000");
						nearbyarea.put("type", "nearby");
						mAreaList.add(nearbyarea);
					}
					String msg = String.valueOf(resultObject.get("msg"));
					List<HashMap<String, String>> districts = (List<HashMap<String, String>>) resultObject
							.get("districts");
					mAreaList.addAll(districts);
					mAreaAdapter.notifyDataSetChanged();
				}
			} else if((Integer) resultObject.get("reqFlag") == 8){
				
				// If no city name contains the cached name, nothing is cached or requested and the
				// list stays empty.
				ArrayList<CityInfo> cityList = (ArrayList<CityInfo>)resultObject.get("cityInfoList");
				
				if(cityList != null){
					
					for(int i = 0; i < cityList.size(); i++){
						String cityName = cityList.get(i).getName();
						// The first city whose name contains the cached name wins. Its id is
						// saved, so later openings skip this lookup and go straight to the
						// district request.
						if(cityName.contains(mCurrentCity)){
							
							PreferenceUtils.setInt(SelectAreaDialog.this, "currentCityId", Integer.parseInt(cityList.get(i).getId()));
							mCurrentCityId = Integer.parseInt(cityList.get(i).getId());
							
							sendRequest(new GetCityDistrictsService(), 4,
									mCurrentCityId);
							
							// Returning here means only one district request is sent even if
							// several names match.
							return;
						}
					}
					
				}
				
			}
		}
	}
}

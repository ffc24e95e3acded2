/*
 * Shows a city list, fetched through CityListService and sorted with PinyinComparator, and returns
 * the city the user taps. initView must run before initData, because initData writes to the
 * location text and sets the adapter on the list view. sendRequest runs after both, because
 * onJsonResponse fills allCityList and refreshes that adapter. A tap stores the row's longitude
 * and latitude in preferences, copies its name and id into the location text view, sets result
 * code 101 with "city" and "cityId", and finishes.
 */
package com.weltemex.health.uil.fav;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.adapter.AllCityAdapter;
import com.weltemex.health.bean.CityInfo;
import com.weltemex.health.common.PinyinComparator;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.service.CityListService;
import com.weltemex.health.uil.myview.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AllCityActivity extends BaseActivity {

    //城市列表
    private ListView cityListView;
    private SideBar sideBar;

    //itme城市集合
    private List<CityInfo> allCityList;

    private TextView LocationCityTxt;
    private String city;
    //排序
    private PinyinComparator pinyinComparator;

    //城市列表的适配器
    private AllCityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_city_layout);

        initView();

        initData();

        // Request code 0 is what onJsonResponse checks as "reqFlag" before it reads
        // "cityInfoList".
        sendRequest(new CityListService(), 0, "all");
    }

    /**
     * 初使化view
     */
    private void initView() {
        LocationCityTxt = (TextView) findViewById(R.id.Location_city);
        //获得城市列表
        cityListView = (ListView) findViewById(R.id.all_city_lst);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocationCityTxt.setText(allCityList.get(position).getName());
                // The id is kept as the view's tag. returnData casts it to String and parses it,
                // so an id that is not numeric throws NumberFormatException there.
                LocationCityTxt.setTag(allCityList.get(position).getId());

                PreferenceUtils.setString(AllCityActivity.this, "wholeCurrentLongitude", allCityList.get(position).getLongitude());
                PreferenceUtils.setString(AllCityActivity.this, "wholeCurrentLatitude", allCityList.get(position).getLatitude());

                returnData();

                finish();
            }
        });

        sideBar = (SideBar) findViewById(R.id.sideBar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used. A result of -1 means no
                // section starts with it, and the list is left where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    cityListView.setSelection(position);
                }
            }
        });
    }

    @Override
    protected void onJsonResponse(Map<String, Object> reportMap) {
        super.onJsonResponse(reportMap);

        if (reportMap != null && ((Integer) reportMap.get("reqFlag")).intValue() == 0) {
            List<CityInfo> cityInfos = (List<CityInfo>) reportMap.get("cityInfoList");

            // Rows are appended to the list the adapter already holds, so notifyDataSetChanged
            // redraws them without a new adapter.
            allCityList.addAll(cityInfos);

            pinyinComparator = new PinyinComparator();
            // The sort is done in place, so the adapter's list reference stays valid and its rows
            // follow the new order.
            Collections.sort(allCityList, pinyinComparator);

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 初使化数据
     */
    private void initData() {
        initSecTitlebar(R.string.replacecity_str);
        // This only sets the starting text. The tag stays null until a row is tapped.
        city = getIntent().getStringExtra("wholeCurrentCity");
        LocationCityTxt.setText(city);
        allCityList = new ArrayList<CityInfo>();

        adapter = new AllCityAdapter(this, allCityList);
        cityListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    @Override
    protected void returnData() {
        // Back from the title bar before a row is tapped leaves no tag: nothing is returned.
        if (LocationCityTxt.getTag() == null) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("city", LocationCityTxt.getText().toString());
        bundle.putInt("cityId", Integer.parseInt((String) LocationCityTxt.getTag()));
        intent.putExtras(bundle);
        setResult(101, intent);
    }
}

/*
 * Shows the user's delivery addresses in a list and either hands a tapped address back to the
 * caller or opens it for editing. iniView reads the "isFromBuy" extra, sets up the adapter and
 * sends the list query with flag 0. onJsonResponse switches on the reply's "reqFlag": 0 replaces
 * the list, and 1 follows a default-address change that the adapter starts through
 * modficationAddress. That callback must record defaultAddressId before it sends its request,
 * because the reply relies on it. Result codes 1002, 1003 or 1004 from a child screen reload the
 * list.
 */
package com.weltemex.health.uil.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.adapter.AddressAdapter;
import com.weltemex.health.bean.GoodsAddress;
import com.weltemex.health.ctl.net.service.ModifyAddressService;
import com.weltemex.health.ctl.net.service.QueryListAddressService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收货地址管理
 */
public class ManagerAddressActivity extends BaseActivity implements
		View.OnClickListener, AddressAdapter.RefreshStatus {
	private ImageView addCardBtn;
	private ListView listView;
	private AddressAdapter adapter;
	private List<GoodsAddress> receiveInfoList;
	private ImageView backBtn;
	/**
	 * Holds the id of the address just made default. The flag-1 reply uses it to decide which
	 * entries keep their default mark.
	 */
	private String defaultAddressId;
	private String addressId;// 当前收货地址
	private boolean isFromBuy = false;
	private TextView activityTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_address_layout);
		iniView();
	}

	/**
	 * 初始化view
	 */
	private void iniView() {
		// The extra falls back to false, so a launch without it, or with false as MyPayActivity
		// passes, gives the manage mode.
		isFromBuy = getIntent().getBooleanExtra("isFromBuy", false);
		activityTitle = (TextView) findViewById(R.id.sec_title_txt);

		if (isFromBuy) {
			activityTitle.setText("更改收货地址");
			// The current address id is only read in buy mode, where the adapter gets it to mark
			// the address in use.
			addressId = getIntent().getStringExtra("addressId");
		} else {
			activityTitle.setText("收货地址");
		}

		backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);

		addCardBtn = (ImageView) findViewById(R.id.add_btn);
		addCardBtn.setVisibility(View.VISIBLE);
		addCardBtn.setOnClickListener(this);

		// The list starts empty so the adapter has something to render until the flag-0 reply
		// replaces it.
		receiveInfoList = new ArrayList<GoodsAddress>();
		listView = (ListView) findViewById(R.id.address_list);
		adapter = new AddressAdapter(this, receiveInfoList);
		adapter.setFromBuy(isFromBuy);
		if (isFromBuy) {
			adapter.setAddressId(addressId);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In buy mode the tapped address goes back wrapped in a Bundle under "address"
				// with result 1102, and the screen closes. Otherwise it opens in the editor with
				// request code 112.
				if (isFromBuy) {
					// receiveInfoList is the same list last given to the adapter, so the tapped
					// position indexes the row the user sees.
					GoodsAddress address = receiveInfoList.get(position);
					adapter.setSelecPosition(position);
					Intent i = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("selectAddress", address);
					i.putExtra("address", bundle);
					setResult(1102, i);
					finish();
				} else {
					Intent i = new Intent(ManagerAddressActivity.this,
							ModficaitonAddressActivity.class);
					i.putExtra("goodsAddress",
							receiveInfoList.get(position));
					startActivityForResult(i, 112);
				}
			}
		});

		sendRequest(new QueryListAddressService(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.add_btn:
			Intent intent = new Intent(this, AddAddressActivity.class);
			startActivityForResult(intent, 111);
			break;

		default:
			break;
		}
	}

	/**
	 * Only the result code is checked, so the request codes 111 (add) and 112 (edit) make no
	 * difference. Any other code, such as a plain back press, leaves the list as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1002) {
			sendRequest(new QueryListAddressService(), 0);
		} else if (resultCode == 1003) {
			sendRequest(new QueryListAddressService(), 0);
		} else if (resultCode == 1004) {
			sendRequest(new QueryListAddressService(), 0);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onJsonResponse(Map<String, Object> paramMap) {
		// An empty map skips both branches, but it still reaches the base handler below.
		if (paramMap.size() > 0) {
			int flag = (Integer) paramMap.get("reqFlag");
			switch (flag) {
			case 0:
				if (paramMap.get("status").equals("ok")) {
					// The field is replaced rather than refilled, so later item clicks index the
					// server's list.
					receiveInfoList = (List<GoodsAddress>) paramMap
							.get("addressInfoList");
					adapter.setReceiveInfoList(receiveInfoList);
				}
				break;

			case 1:
				// This branch checks no status. Every address whose id differs from
				// defaultAddressId is set to "0". For example, with A marked "1" and B just
				// chosen, defaultAddressId is B, so A drops to "0" and B is left untouched.
				for (int i = 0; i < receiveInfoList.size(); i++) {
					if (!receiveInfoList.get(i).getId().equals(defaultAddressId)) {
						receiveInfoList.get(i).setDefault("0");
					}
				}
				adapter.setReceiveInfoList(receiveInfoList);
				// In buy mode the screen closes after the change without setting a result.
				if (isFromBuy) {
					this.finish();
				}
				break;
			}
		}
		super.onJsonResponse(paramMap);
	}

	/**
	 * 修改地址
	 */
	@Override
	public void modficationAddress(GoodsAddress goodsAddress) {
		// The id is saved before the request goes out so that the flag-1 reply can tell which
		// address to spare.
		defaultAddressId = goodsAddress.getId();
		ModifyAddressService service = new ModifyAddressService();
		service.setGd(goodsAddress);
		sendRequest(service, 1);
	}
}

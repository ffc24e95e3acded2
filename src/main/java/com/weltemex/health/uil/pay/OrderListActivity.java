/*
 * Shows the user's orders, reloading them from QueryOrderSerice on every resume, and turns each
 * row action reported by OrderAdapter into either an Alipay payment or a server request. Every
 * request carries a reqFlag (1 for the query, 2 to 6 for the row actions) that onJsonResponse
 * switches on. Each successful action clears the list and re-runs the query, so the rows are
 * rebuilt from the server's reply. Payment runs on a worker thread and posts its result string to
 * mHandler on the main thread, which re-queries only on code 9000. orderId is written by operation
 * and read later, when the flag 3 reply arrives.
 */
package com.weltemex.health.uil.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.adapter.OrderAdapter;
import com.weltemex.health.bean.OrderBean;
import com.weltemex.health.ctl.net.service.IfDoCustomService;
import com.weltemex.health.ctl.net.service.OperateOrderService;
import com.weltemex.health.ctl.net.service.QueryOrderSerice;
import com.weltemex.health.lcl.alipay.AlipayUtile;
import com.weltemex.health.lcl.alipay.Result;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderListActivity extends BaseActivity implements View.OnClickListener, OrderAdapter.OperationCallback {
	private ListView orderListView;
	private TextView noOrderDataTv;
	private OrderAdapter adapter;
	/**
	 * The adapter is built over this same list instance, so clear and addAll here change what it
	 * draws, and item-click positions index into it.
	 */
	private List<OrderBean> orderBeanList;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_list);
		initView();
		initData();

	}

	/**
	 * Must run after initView, because it uses orderListView.
	 */
	private void initData() {
		orderBeanList = new ArrayList<OrderBean>();
		adapter = new OrderAdapter(this, orderBeanList);
		orderListView.setAdapter(adapter);
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
				intent.putExtra("orderId", orderBeanList.get(position).getId());
				// The detail screen opens with request code 110; onActivityResult only delegates
				// to super, and the list is refreshed by onResume when this screen comes back.
				startActivityForResult(intent, 110);
			}
		});
	}

	private void initView() {
		initSecTitlebar(R.string.my_order_title);

		orderListView = (ListView) findViewById(R.id.order_list_lv);
		noOrderDataTv = (TextView) findViewById(R.id.no_data_order_tv);
		// The list is shown at first, and the empty-state text only appears once a query returns
		// no orders.
		noOrderDataVis(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Querying here rather than in onCreate also reloads after returning from the detail,
		// customer-service or payment screens.
		sendRequest(new QueryOrderSerice(), 1);
	}

	private void noOrderDataVis(boolean flag) {
		if (flag) {
			noOrderDataTv.setVisibility(View.VISIBLE);
			orderListView.setVisibility(View.GONE);
		} else {
			noOrderDataTv.setVisibility(View.GONE);
			orderListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onJsonResponse(Map<String, Object> map) {
		// An empty map skips all handling but still reaches super. Every branch expects a status
		// entry, and only "ok" acts; any other status falls through to super.
		if (map.size() > 0) {
			int key = (Integer) map.get("reqFlag");
			switch (key) {
			case 1:
				if (map.get("status").equals("ok")) {
					List<OrderBean> orderBeans = (List<OrderBean>) map.get("orderInfoList");
					// An empty or missing list shows the empty-state text, and orderBeanList keeps
					// its old rows, hidden because the ListView is gone.
					if (orderBeans == null || orderBeans.size() <= 0) {
						noOrderDataVis(true);
					} else {
						orderBeanList.clear();
						orderBeanList.addAll(orderBeans);
						noOrderDataVis(false);
						adapter.setOrderBeanList(orderBeanList);
					}
				}
				break;
			case 2:
				if (map.get("status").equals("ok")) {
					// Clearing and notifying empties the screen until the follow-up flag 1 query
					// fills it again.
					orderBeanList.clear();
					adapter.notifyDataSetChanged();
					sendRequest(new QueryOrderSerice(), 1);
				}
				break;
			case 3:
				// On ok, CustomerServiceActivity opens with the orderId stored by operation, plus
				// any service types the reply carried.
				if (map.get("status").equals("ok")) {
					Intent intent = new Intent(this, CustomerServiceActivity.class);
					intent.putExtra("orderId", orderId);
					if (map.get("customServiceTypes") != null) {
						intent.putExtra("customServiceTypes", (ArrayList<String>) map.get("customServiceTypes"));
					}
					startActivity(intent);
				}
				break;
			case 4:
				if (map.get("status").equals("ok")) {
					orderBeanList.clear();
					adapter.notifyDataSetChanged();
					sendRequest(new QueryOrderSerice(), 1);
				}
				break;
			case 5:
				if (map.get("status").equals("ok")) {
					orderBeanList.clear();
					adapter.notifyDataSetChanged();
					sendRequest(new QueryOrderSerice(), 1);
				}
				break;
			case 6:
				if (map.get("status").equals("ok")) {
					orderBeanList.clear();
					adapter.notifyDataSetChanged();
					sendRequest(new QueryOrderSerice(), 1);
				}
				break;
			}
		}
		super.onJsonResponse(map);
	}

	@Override
	protected void onErrorResponse(Map<String, Object> map) {
		if (!TextUtils.isEmpty((String) map.get("msg"))) {
			Toast.makeText(this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void operation(final OrderBean orderBean, String status) {
		// Kept in a field because the flag 3 reply needs it after this method returns; a second
		// action before that reply overwrites it.
		orderId = orderBean.getId();
		// status is the action code from OrderAdapter. 1 pays; 2 to 6 send receive, the
		// after-sales check, cancel, delete and confirm, each with a reqFlag equal to its code so
		// onJsonResponse can match the reply.
		if (status.equals("1")) {
			Thread payment = new Thread() {
				@Override
				public void run() {
					// A copy holding only the id, the goods name and the fee converted by
					// calculate is passed to AlipayUtile.getNewOrderInfo.
					OrderBean ord = new OrderBean();
					ord.setId(orderBean.getId());
					ord.setGoodsName(orderBean.getGoodsName());
					ord.setTotalFee(calculate(Double.parseDouble(orderBean.getTotalFee())));
					String orderInfo = AlipayUtile.getNewOrderInfo(ord);
					// pay is called from this worker thread, and its result string goes to
					// mHandler with what 0, so the toasts and the re-query run on the main thread.
					PayTask alipay = new PayTask(OrderListActivity.this);
					String result = alipay.pay(orderInfo);
					Log.i("BuyGoodsActivity", "result = " + result);

					Message msg = new Message();
					msg.what = 0;
					msg.obj = result;
					mHandler.sendMessage(msg);
				};
			};
			payment.start();
		} else if (status.equals("2")) {
			sendRequest(new OperateOrderService(), 2, "receive", orderId);
		} else if (status.equals("3")) {
			sendRequest(new IfDoCustomService(), 3, orderId);
		} else if (status.equals("4")) {
			sendRequest(new OperateOrderService(), 4, "cancel", orderId);
		} else if (status.equals("5")) {
			sendRequest(new OperateOrderService(), 5, "delete", orderId);
		} else if (status.equals("6")) {
			sendRequest(new OperateOrderService(), 6, "confirm", orderId);
		}
	}

	/**
	 * Treats the stored fee as hundredths, divides by 100 and rounds half-up to two places; for
	 * example "1999" gives "19.99", while "2000" gives "20.0" because the value goes back through
	 * double.
	 */
	private String calculate(double tempPrice) {
		String totalFee = String.valueOf(new BigDecimal(tempPrice / 100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
		return totalFee;
	}

	/**
	 * 结果处理
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Result result = new Result((String) msg.obj);

			if (msg.what == 0) {
				// Only 9000 counts as success and refreshes the list; the listed failure codes and
				// any other code only show a toast.
				if (result.getResult().equals("9000")) {
					sendRequest(new QueryOrderSerice(), 1);
					Toast.makeText(OrderListActivity.this, "支付成功", Toast.LENGTH_LONG).show();
				} else if (result.getResult().equals("4000")) {
					Toast.makeText(OrderListActivity.this, "系统异常", Toast.LENGTH_LONG).show();
				} else if (result.getResult().equals("4001")) {
					Toast.makeText(OrderListActivity.this, "订单参数错误", Toast.LENGTH_LONG).show();
				} else if (result.getResult().equals("6001")) {
					Toast.makeText(OrderListActivity.this, "用户取消支付", Toast.LENGTH_LONG).show();
				} else if (result.getResult().equals("6002")) {
					Toast.makeText(OrderListActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(OrderListActivity.this, "其他錯誤", Toast.LENGTH_LONG).show();
			}
		}
	};
}

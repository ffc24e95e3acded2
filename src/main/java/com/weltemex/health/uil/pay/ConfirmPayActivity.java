/*
 * Confirms payment for a face-diagnosis or test-report upload, showing a fixed price of 20 minus
 * any sale-code discount. Pressing confirm sends an order request (reqFlag 1 or 3), and
 * onJsonResponse stores the returned orderId. If the discount covers the whole price, the order is
 * settled at once through OrderPayService (reqFlag 4). Otherwise an Alipay PayTask runs on a
 * worker thread and posts its raw result to mHandler. Either success path sets isPay, sets a
 * result code for the caller and finishes; any unpaid exit makes onDestroy send a cancel (reqFlag
 * 5) for orderId.
 */
package com.weltemex.health.uil.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.bean.OrderBean;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.service.OperateOrderService;
import com.weltemex.health.ctl.net.service.OrderPayService;
import com.weltemex.health.ctl.net.service.UploadHealthTestToOrderService;
import com.weltemex.health.lcl.alipay.AlipayUtile;
import com.weltemex.health.lcl.alipay.Result;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 确认支付页面
 */
@SuppressLint("HandlerLeak")
public class ConfirmPayActivity extends BaseActivity {

	private ImageView payTypeIcon;
	private TextView payTypeTxt;
	private TextView priceTxt;
	private RelativeLayout saleCodeLayout;
	private TextView saleCodeTxt, realPriceTxt;
	private Button confirmPayBtn;
	/**
	 * Read from "entry_type", default 0: 0 selects the face-diagnosis flow, and any other value
	 * selects the test-report flow.
	 */
	private int type;
	private String answer;
	private String photoUid;
	/**
	 * code stays empty until onActivityResult receives one, so order requests send an empty code
	 * by default.
	 */
	private String code = "", testId = "";
	/**
	 * Discount subtracted from the fixed 20; it stays 0.0 without a sale code, so payment then
	 * always goes through Alipay.
	 */
	private double salePrice;
	private double realPrice = 0.0;
	/**
	 * Set only after a successful payment; onDestroy reads it to decide whether to cancel the
	 * order.
	 */
	private boolean isPay = false;
	/**
	 * Empty until an order response arrives; onDestroy still sends it in the cancel request if the
	 * user leaves earlier.
	 */
	private String orderId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirmpay_layout);
		initView();
		// Runs after initView because it writes into the views found there.
		initData();
	}

	private void initView() {

		payTypeIcon = (ImageView) findViewById(R.id.icon_type);
		payTypeTxt = (TextView) findViewById(R.id.pay_content_txt);
		priceTxt = (TextView) findViewById(R.id.pay_price_txt);
		saleCodeLayout = (RelativeLayout) findViewById(R.id.sale_code);
		saleCodeLayout.setOnClickListener(this);
		saleCodeTxt = (TextView) findViewById(R.id.code_status);
		realPriceTxt = (TextView) findViewById(R.id.realprice_txt);
		confirmPayBtn = (Button) findViewById(R.id.confirm_btn);
		confirmPayBtn.setOnClickListener(this);
		initSecTitlebar(R.string.confirm_pay_title);

	}

	private void initData() {
		Intent intent = getIntent();
		type = intent.getIntExtra("entry_type", 0);
		testId = intent.getStringExtra("testId");
		if (type == 0) {
			payTypeIcon.setBackgroundResource(R.drawable.upload_icon);
			payTypeTxt.setText(getString(R.string.chaarge_activity_title));
			answer = getIntent().getStringExtra("healthCode");
			photoUid = getIntent().getStringExtra("uid");
		} else {
			payTypeIcon.setBackgroundResource(R.drawable.upload_icon);
			payTypeTxt.setText(getString(R.string.title_upload_physical));
			// This flow reads the extra "photoUid", while the type 0 flow reads "uid".
			photoUid = getIntent().getStringExtra("photoUid");
			Log.e("ConfirmPayActivity", "photoUid-->"+photoUid);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not request code 109, and data is assumed to carry
		// extras.
		if (resultCode == 1009) {
			if (data.getExtras().getString("code") != null) {
				code = data.getExtras().getString("code");
				salePrice = data.getExtras().getDouble("reducePrice", 0.0);
				// Example: reducePrice 5 shows "¥15.0"; reducePrice 25 gives -5, so the branch
				// below shows "¥0".
				realPrice = 20 - salePrice;
				saleCodeTxt.setText("已使用");
				if (20 - salePrice <= 0) {
					realPriceTxt.setText("¥" + 0);
				} else {
					realPriceTxt.setText("¥" + (20 - salePrice));
				}
			}
		}
	}

	@Override
	public void onClick(View view) {

		super.onClick(view);
		switch (view.getId()) {
		case R.id.confirm_btn:
			if (type == 0) {
				// reqFlag 1 here and 3 below choose the matching branch in onJsonResponse.
				sendRequest(new UploadHealthTestToOrderService(), 1, "face_diagnose", "B", answer, photoUid, code);
			} else {
				sendRequest(new UploadHealthTestToOrderService(), 3, "test_report", "", "", photoUid, code,testId);
			}
			break;
		case R.id.sale_code:
			Intent intent = new Intent(this, UseSaleCodeActivity.class);
			startActivityForResult(intent, 109);
			break;
		}
	}

	/**
	 * Server amounts are divided by 100 and rounded half-up to two places, e.g. 1999 gives "19.99"
	 * and 1500 gives "15.0".
	 */
	private String calculate(double tempPrice) {
		BigDecimal priceDecimal = new BigDecimal(tempPrice / 100);
		String totalFee = String.valueOf(priceDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
		return totalFee;
	}

	@Override
	protected void onJsonResponse(Map<String, Object> map) {
		super.onJsonResponse(map);
		if ((Integer) map.get("reqFlag") == 1) {
			if (map.get("status").equals("ok")) {
				orderId = map.get("orderId").toString();
				// Whether the order is free is decided by the local discount, not by the server's
				// amount.
				if ((20 - salePrice) <= 0) {
					realPriceTxt.setText("¥" + 0);
					// A free order is settled directly with reqFlag 4, skipping Alipay.
					sendRequest(new OrderPayService(), 4, map.get("orderId").toString());
				} else {
					double amount = Double.parseDouble(map.get("amount").toString());
					final String realPrice = String.valueOf(calculate(amount));
					realPriceTxt.setText("¥" + realPrice);
					final OrderBean orderBean = new OrderBean();
					orderBean.setId(map.get("orderId").toString());
					orderBean.setTotalFee(realPrice);
					orderBean.setGoodsName("医师面诊");

					// pay() blocks until the Alipay flow returns, so it runs off the UI thread and
					// passes the raw result string to mHandler with what 0.
					Thread thread = new Thread() {
						@Override
						public void run() {
							String orderInfo = AlipayUtile.getNewOrderInfo(orderBean);
							// 构造PayTask对象
							PayTask alipay = new PayTask(ConfirmPayActivity.this);
							// 调用支付接口，获取支付结果
							String result = alipay.pay(orderInfo);
							Log.i("ConfirmPayActivity", "result = " + result);
							Message msg = new Message();
							msg.what = 0;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					};
					thread.start();
				}
			}
		} else if ((Integer) map.get("reqFlag") == 3) {
			if (map.get("status").equals("ok")) {
				orderId = map.get("orderId").toString();
				if ((20 - salePrice) <= 0) {
					realPriceTxt.setText("¥" + 0);
					sendRequest(new OrderPayService(), 4, map.get("orderId").toString());
				} else {
					double amount = Double.parseDouble(map.get("amount").toString());
					final String realPrice = String.valueOf(calculate(amount));
					realPriceTxt.setText("¥" + realPrice);
					final OrderBean orderBean = new OrderBean();
					orderBean.setId(map.get("orderId").toString());
					orderBean.setTotalFee(realPrice);
					orderBean.setGoodsName("体检报告");

					Thread thread = new Thread() {
						@Override
						public void run() {
							String orderInfo = AlipayUtile.getNewOrderInfo(orderBean);
							// 构造PayTask对象
							PayTask alipay = new PayTask(ConfirmPayActivity.this);
							// 调用支付接口，获取支付结果
							String result = alipay.pay(orderInfo);
							Log.i("ConfirmPayActivity", "result = " + result);
							Message msg = new Message();
							msg.what = 0;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					};
					thread.start();
				}
			}
		} else if ((Integer) map.get("reqFlag") == 4) {
			if (map.get("status").toString().equals("ok")) {
				// Each flow clears its own preference flag and returns its own result code: 1007
				// for type 0, 1008 for type 1.
				if (type == 0) {
					PreferenceUtils.delString(ConfirmPayActivity.this, "faceFlag");
					setResult(1007);
					finish();
				} else if (type == 1) {
					PreferenceUtils.delString(ConfirmPayActivity.this, "reportFlag");
					setResult(1008);
					finish();
				}
				Log.i("ConfirmPayActivity", "支付成功");
				// finish() does not stop this method, and onDestroy runs later, so isPay is
				// already true when onDestroy checks it.
				isPay = true;
				Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
			}else{
				// On failure the server's msg text is shown and the activity stays open.
				Toast.makeText(this, map.get("msg").toString(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and can show toasts and finish the
	 * activity.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Result resultObj = new Result((String) msg.obj);
			switch (msg.what) {
			case 0:
				Log.i("ConfirmPayActivity", "handleMessage-->" + resultObj.getResult());
				// Only "9000" counts as success; every other code shows a toast and leaves the
				// order unpaid.
				if (resultObj.getResult().equals("9000")) {
					Log.i("ConfirmPayActivity", "type-->" + type);
					if (type == 0) {
						Log.i("ConfirmPayActivity", "setResult(1007)");
						setResult(1007);
						finish();
					} else if (type == 1) {
						PreferenceUtils.delString(ConfirmPayActivity.this, "reportFlag");
						Log.i("ConfirmPayActivity", "setResult(1008)");
						setResult(1008);
						finish();
					}
					// Also finishes when type is neither 0 nor 1.
					finish();
					isPay = true;
					Log.i("ConfirmPayActivity", "支付成功");
					Toast.makeText(ConfirmPayActivity.this, "支付成功", Toast.LENGTH_LONG).show();

				} else if (resultObj.getResult().equals("4000")) {
					Toast.makeText(ConfirmPayActivity.this, "系统异常", Toast.LENGTH_LONG).show();
				} else if (resultObj.getResult().equals("4001")) {
					Toast.makeText(ConfirmPayActivity.this, "订单参数错误", Toast.LENGTH_LONG).show();
				} else if (resultObj.getResult().equals("6001")) {
					Toast.makeText(ConfirmPayActivity.this, "用户取消支付", Toast.LENGTH_LONG).show();
				} else if (resultObj.getResult().equals("6002")) {
					Toast.makeText(ConfirmPayActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ConfirmPayActivity.this, "其他错误", Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
			}

		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Covers every exit before payment succeeds, including the back key and a failed payment.
		if(!isPay){
			sendRequest(new OperateOrderService(), 5, "cancel", orderId);
		}
	}

}

/*
 * Confirms and pays for one product. The address list is fetched first and the entry marked
 * default is selected; the server then prices the order for that address, product and quantity,
 * and the order is created. If the discounted amount is zero, payment is settled by a server
 * request. Otherwise the amount goes to the Alipay SDK on a worker thread. Each request carries a
 * reqFlag from 0 to 3, and onJsonResponse branches on it, so each reply triggers the next step.
 * Child screens report back through onActivityResult by resultCode, and the Alipay outcome returns
 * to the UI thread through mHandler.
 */
package com.weltemex.health.uil.pay;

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
import com.weltemex.health.bean.GoodsAddress;
import com.weltemex.health.bean.OrderBean;
import com.weltemex.health.bean.ProductInfo;
import com.weltemex.health.ctl.net.service.CalculateOrderService;
import com.weltemex.health.ctl.net.service.CreatOrderService;
import com.weltemex.health.ctl.net.service.OrderPayService;
import com.weltemex.health.ctl.net.service.QueryListAddressService;
import com.weltemex.health.lcl.alipay.AlipayUtile;
import com.weltemex.health.lcl.alipay.Result;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/*
 * 确认订单界面 Activity，选择收货地址、数量和抵用券后通过支付宝购买商品
 */
public class BuyGoodsActivity extends BaseActivity implements View.OnClickListener {

	// 收货人
	private TextView receiverName;

	// 联系电话
	private TextView receiverPhone;

	// 地址
	private TextView address;

	// 商品图片
	private ImageView goodsImg;

	// 商品名称
	private TextView goodsName;

	// 商品价格
	private TextView goodsPrice;

	// 商品数量减
	private Button reduceBtn;

	// 数量
	private TextView count;

	// 商品数量加
	private Button addBtn;

	// 邮费
	private TextView postage;

	// 邮费部分条目
	private RelativeLayout postageLayout;

	// 小计
	private TextView totalPrice;

	// 抵用券条目
	private RelativeLayout saleCodeLayout;

	// 抵用券状态
	private TextView saleCodeStatus;

	// 实付价格
	private TextView realPayPrice;

	// 确认购买按钮
	private Button confirmBuy;

	// 总计
	private TextView buyTotal;

	// 购买类型，为"4"时不显示邮费
	private String type = "";

	/**
	 * Starts visible and is toggled as a pair with receiveLayout when the address reply finds, or
	 * fails to find, a default entry.
	 */
	private RelativeLayout noAddressLayout;

	private RelativeLayout receiveLayout;

	private TextView addAddress;

	private ImageView arrowRight;

	/**
	 * Divider that is hidden together with postageLayout when type is "4".
	 */
	private TextView line;

	/**
	 * The latest reqFlag 0 reply; it is only scanned for the first entry whose getDefault() is
	 * "1".
	 */
	private List<GoodsAddress> receiveInfoList;

	/**
	 * Null until a default or chosen address arrives. While it is null, quantity changes are not
	 * repriced and confirm_buy refuses to create an order.
	 */
	private GoodsAddress goodsAddress;

	/**
	 * Server total in yuan from the last reqFlag 1 reply, before the voucher. It stays 0 until
	 * that reply arrives, and both the shown price and the Alipay amount are derived from it.
	 */
	private double codeBeforePrice;

	/**
	 * Quantity sent with every pricing and order request. It starts at 1, and the reduce branch
	 * never takes it below 1.
	 */
	private int orderCount = 1;

	/**
	 * Voucher code passed to CreatOrderService. It stays empty until the voucher screen returns
	 * one.
	 */
	private String saleCode = "";

	/**
	 * Voucher discount in yuan, subtracted from codeBeforePrice wherever the amount to pay is
	 * computed.
	 */
	private double salePrice = 0;

	// 商品信息
	private ProductInfo productInfo;
	/**
	 * initView must run before initData, because initData writes into the views it looks up;
	 * initView also fires the first address query.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		initView();
		initData();
	}

	private void initView() {
		initSecTitlebar(R.string.confirm_order_title);

		noAddressLayout = (RelativeLayout) findViewById(R.id.no_address);
		noAddressLayout.setVisibility(View.VISIBLE);

		addAddress = (TextView) findViewById(R.id.add_address);

		addAddress.setOnClickListener(this);

		receiveLayout = (RelativeLayout) findViewById(R.id.receive);

		receiveLayout.setOnClickListener(this);

		receiveLayout.setVisibility(View.GONE);

		receiverName = (TextView) findViewById(R.id.receive_name_txt);

		receiverPhone = (TextView) findViewById(R.id.receive_name_phone);

		address = (TextView) findViewById(R.id.receive_address_txt);

		goodsImg = (ImageView) findViewById(R.id.goods_pic);

		goodsName = (TextView) findViewById(R.id.goods_name);

		goodsPrice = (TextView) findViewById(R.id.goods_price);

		reduceBtn = (Button) findViewById(R.id.reduce);
		// The minus button starts in its disabled look because the quantity starts at 1.
		reduceBtn.setBackgroundResource(R.drawable.buy_subtract_no);

		reduceBtn.setOnClickListener(this);

		addBtn = (Button) findViewById(R.id.add);

		addBtn.setOnClickListener(this);

		postageLayout = (RelativeLayout) findViewById(R.id.postage);

		postage = (TextView) findViewById(R.id.postage_txt);

		totalPrice = (TextView) findViewById(R.id.total_price);

		line = (TextView) findViewById(R.id.line);

		saleCodeStatus = (TextView) findViewById(R.id.sale_code_status);

		count = (TextView) findViewById(R.id.order_count_txt);

		buyTotal = (TextView) findViewById(R.id.count);

		arrowRight = (ImageView) findViewById(R.id.sale_code_arrow);

		saleCodeLayout = (RelativeLayout) findViewById(R.id.code_layout);

		realPayPrice = (TextView) findViewById(R.id.real_price);

		confirmBuy = (Button) findViewById(R.id.confirm_buy);

		confirmBuy.setOnClickListener(this);

		saleCodeLayout.setOnClickListener(this);

		// reqFlag 0; the reply is handled in the first branch of onJsonResponse.
		sendRequest(new QueryListAddressService(), 0);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	
	private void initData() {
		type = getIntent().getStringExtra("type");
		productInfo = (ProductInfo)getIntent().getSerializableExtra("productInfo");
        
		// The price arrives as an integer string in hundredths and is scaled to two decimals, so
		// "1999" gives 19.99. A non-integer string makes parseInt throw.
		int temp = Integer.parseInt(productInfo.getPrice());

		productPrice = new BigDecimal(temp / 100.0).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue();

		goodsName.setText(productInfo.getTitle());

		goodsPrice.setText("¥" + productPrice);

        // imageL is comma separated, and only its first entry is shown.
        String [] imageL = productInfo.getImageL().split(",");
        if(imageL != null && imageL.length > 0 ){
        	ImageLoader.getInstance().displayImage(imageL[0], goodsImg);
        }

		// Until the first pricing reply, the subtotal shows the unit price without the ¥ sign.
		totalPrice.setText(productPrice + "");
		if (type.equals("4")) {
			postageLayout.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onJsonResponse(Map<String, Object> resMap) {
		super.onJsonResponse(resMap);

		// The reqFlag value identifies which earlier sendRequest this reply answers.
		if ((Integer) resMap.get("reqFlag") == 0) {
			receiveInfoList = (List<GoodsAddress>) resMap.get("addressInfoList");
			if (receiveInfoList != null && receiveInfoList.size() > 0) {
				// The first default entry wins. It fills the address views, requests pricing
				// (reqFlag 1) and returns, which skips the no-default handling below.
				for (int i = 0; i < receiveInfoList.size(); i++) {
					if (receiveInfoList.get(i).getDefault().equals("1")) {
						goodsAddress = receiveInfoList.get(i);
						receiverName.setText(goodsAddress.getName());
						receiverPhone.setText(goodsAddress.getPhoneNumber());
						address.setText(goodsAddress.getPreAddress()
								+ goodsAddress.getDetailAddress());
						noAddressLayout.setVisibility(View.GONE);
						receiveLayout.setVisibility(View.VISIBLE);
						sendRequest(new CalculateOrderService(), 1,
								goodsAddress.getId(), productInfo.getId(),orderCount);
						return;

					}
				}
				// Reached only when a non-empty list has no default entry. A null or empty list
				// leaves the views as they were.
				postage.setText("");
				realPayPrice.setText("");
				noAddressLayout.setVisibility(View.VISIBLE);
				receiveLayout.setVisibility(View.GONE);
			}
		} else if ((Integer) resMap.get("reqFlag") == 1) {
			if (resMap.get("status").equals("ok")) {
				// The string "0" shows free-shipping text. Any other value is scaled from
				// hundredths, so 1000 shows ¥10.0.
				if (resMap.get("shippingFee").toString().equals("0")) {
					postage.setText("包邮");
				} else {
					double tempPrice = Double.parseDouble(resMap.get("shippingFee").toString());
					String postPrice = String.valueOf(new BigDecimal(tempPrice / 100.0).setScale(2,
							BigDecimal.ROUND_HALF_UP).doubleValue());

					postage.setText("¥" + postPrice);
				}
				// totalFee is also in hundredths, so 5998 stores 59.98 in codeBeforePrice.
				double tempPrice = Double.parseDouble(resMap.get("totalFee").toString());
				codeBeforePrice = new BigDecimal(tempPrice / 100.0).setScale(2,
						BigDecimal.ROUND_HALF_UP).doubleValue();
				totalPrice.setText("¥" + codeBeforePrice);

				// The amount to pay is floored at zero. For example, 59.98 with a 10 discount
				// shows ¥49.98, while a 70 discount shows ¥0.
				if (codeBeforePrice - salePrice <= 0) {
					realPayPrice.setText("¥" + 0);
				} else {
					BigDecimal b2 = new BigDecimal(codeBeforePrice - salePrice);
					realPayPrice.setText("¥"
							+ b2.setScale(2, BigDecimal.ROUND_HALF_UP)
									.doubleValue());
				}
			}
		} else if ((Integer) resMap.get("reqFlag") == 2) {
			if (resMap.get("status").equals("ok")) {
				// Only the first returned order is paid.
				List<OrderBean> orderInfoList = (List<OrderBean>) resMap.get("orderInfoList");
				if (orderInfoList != null && orderInfoList.size() > 0) {

					// When nothing remains to pay, Alipay is skipped and the order is settled by
					// reqFlag 3.
					if (codeBeforePrice - salePrice <= 0) {

						sendRequest(new OrderPayService(), 3, orderInfoList
								.get(0).getId());

					} else {
						BigDecimal b2 = new BigDecimal(codeBeforePrice
								- salePrice);
						// The bean's name and total fee are overwritten with the product title and
						// the discounted yuan amount as a string (e.g. "49.98") before the order
						// string is built.
						final OrderBean orderBean = orderInfoList.get(0);
						orderBean.setGoodsName(productInfo.getTitle());
						orderBean.setTotalFee(String.valueOf(b2.setScale(2,
								BigDecimal.ROUND_HALF_UP).doubleValue()));
						// 支付宝支付
						Thread payThread = new Thread() {
							@Override
							public void run() {
								// This runs off the main thread because PayTask.pay blocks until
								// the payment finishes; the raw result string is handed back
								// through mHandler.
								String orderInfo = AlipayUtile
										.getNewOrderInfo(orderBean);
								// 构造PayTask 对象
								PayTask alipay = new PayTask(
										BuyGoodsActivity.this);
								// 调用支付接口
								String result = alipay.pay(orderInfo);

								Log.i("BuyGoodsActivity", "result = " + result);

								// what = 0 matches the only case handled in mHandler.
								Message msg = new Message();
								msg.what = 0;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						};

						payThread.start();
					}

				}
			}
		} else if ((Integer) resMap.get("reqFlag") == 3) {
			// The reqFlag 3 success path for zero-amount orders mirrors the Alipay "9000" path: a
			// toast, then the screen closes.
			if (resMap.get("status").equals("ok")) {
				Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The voucher screen's answer is matched in onActivityResult by resultCode 1009, not by
		// this request code.
		case R.id.code_layout:
			Intent saleIntent = new Intent(this, UseSaleCodeActivity.class);
			startActivityForResult(saleIntent, 109);
			break;
		case R.id.receive:

			// The receive row only becomes visible after goodsAddress is set, so getId() has a
			// value here.
			Intent managerAddressIntent = new Intent(this,
					ManagerAddressActivity.class);
			managerAddressIntent.putExtra("isFromBuy", true);
			managerAddressIntent.putExtra("addressId", goodsAddress.getId());
			startActivityForResult(managerAddressIntent, 112);
			break;
		case R.id.add_address:
			Intent addAddressIntent = new Intent(this, AddAddressActivity.class);
			startActivityForResult(addAddressIntent, 113);
			break;
		case R.id.add:
			// There is no upper limit on the quantity. Each change is repriced only when an
			// address exists.
			orderCount++;
			count.setText(orderCount + "");
			buyTotal.setText(orderCount + "");

			addBtn.setBackgroundResource(R.drawable.order_add);

			reduceBtn.setBackgroundResource(R.drawable.buy_subtract_no);
			if (goodsAddress != null) {
				sendRequest(new CalculateOrderService(), 1,
						goodsAddress.getId(), productInfo.getId(),orderCount);
			}

			break;
		case R.id.reduce:

			// At a quantity of 1 the tap does nothing, which keeps orderCount at or above 1.
			if (orderCount > 1) {
				reduceBtn.setBackgroundResource(R.drawable.order_reduce);
				addBtn.setBackgroundResource(R.drawable.buy_add_no);

				orderCount--;
				count.setText(orderCount + "");
				buyTotal.setText(orderCount + "");

				if (goodsAddress != null) {
					sendRequest(new CalculateOrderService(), 1,
							goodsAddress.getId(), productInfo.getId(),orderCount);
				}
			}

			break;
		case R.id.confirm_buy:

			if (goodsAddress == null) {
				Toast.makeText(this, "请填写收货地址", Toast.LENGTH_LONG).show();
				return;
			}
			// reqFlag 2. saleCode may still be empty, and the pricing reply may not have arrived,
			// in which case codeBeforePrice is still 0.
			sendRequest(new CreatOrderService(), 2, "product", "alipay",
					goodsAddress.getId(), saleCode, productInfo.getId(),orderCount);
			break;
		}
	}

	/**
	 * Unit price in yuan, set in initData and only used for display.
	 */
	private double productPrice;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode alone; the request codes 109, 112 and 113 are not checked.
		if (resultCode == 1009) {
			if (data.getExtras().getString("code") != null) {
				this.saleCode = data.getExtras().getString("code");
				// A missing reducePrice counts as 0. The amount to pay is recomputed locally from
				// the current codeBeforePrice, with no new server request.
				salePrice = data.getExtras().getDouble("reducePrice", 0);
				this.saleCodeStatus.setText("已使用");

				if (codeBeforePrice - salePrice <= 0) {
					realPayPrice.setText("¥" + 0);
				} else {
					BigDecimal b2 = new BigDecimal(codeBeforePrice - salePrice);
					realPayPrice.setText("¥"
							+ b2.setScale(2, BigDecimal.ROUND_HALF_UP)
									.doubleValue());
				}
			}
		} else if (resultCode == 1102) {
			// The chosen address is nested as a Bundle under "address" with the key
			// "selectAddress". Pricing is re-requested for it.
			if (data.getExtras().get("address") != null) {
				goodsAddress = null;
				goodsAddress = (GoodsAddress) (((Bundle) data.getExtras().get("address")).getSerializable("selectAddress"));
				receiverName.setText(goodsAddress.getName());
				receiverPhone.setText(goodsAddress.getPhoneNumber());
				address.setText(goodsAddress.getPreAddress()
						+ goodsAddress.getDetailAddress());
				sendRequest(new CalculateOrderService(), 1,
						goodsAddress.getId(), productInfo.getId(),orderCount);
			}
		} else if (resultCode == 1002) {
			// 添加收货地址成功,请求接口，更新界面
			sendRequest(new QueryListAddressService(), 0);
		}
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread and may show toasts and call finish.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The raw SDK string is parsed by Result, and getResult() yields the status code
			// compared below.
			Result payResult = new Result((String) msg.obj);
			switch (msg.what) {
			case 0: {
				String result = payResult.getResult();

				// "9000" 表示支付成功
				if (result.equals("9000")) {
					Toast.makeText(BuyGoodsActivity.this, "支付成功",
							Toast.LENGTH_LONG).show();
					finish();
				} else {
					// Each known status code gets its own toast. Any other value falls through to
					// the generic message, and the screen stays open for a retry.
					if (result.equals("4000")) {
						Toast.makeText(BuyGoodsActivity.this, "系统异常", Toast.LENGTH_LONG)
								.show();
					} else if (result.equals("4001")) {
						Toast.makeText(BuyGoodsActivity.this, "订单参数错误",
								Toast.LENGTH_LONG).show();
					} else if (result.equals("6001")) {
						Toast.makeText(BuyGoodsActivity.this, "用户取消支付",
								Toast.LENGTH_LONG).show();
					} else if (result.equals("6002")) {
						Toast.makeText(BuyGoodsActivity.this, "网络连接异常",
								Toast.LENGTH_LONG).show();
					} else {
						// 其他返回值
						Toast.makeText(BuyGoodsActivity.this, "其他錯誤",
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};
}

/*
 * Shows one order's details and lets the user act on it according to the order's status. initView
 * reads the order id from the launching Intent and requests the details with flag 0;
 * onJsonResponse dispatches each reply by its flag, and the detail reply goes to initData.
 * initData fills the views and sets which buttons appear and what they say. onClick then reads
 * those button labels back to choose an order operation, the after-sales check or an Alipay
 * payment. Most successful operations request the details again so the page redraws, and payment
 * runs on a worker thread that posts its outcome to mHandler.
 */
package com.weltemex.health.uil.pay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.bean.OrderBean;
import com.weltemex.health.bean.OrderItem;
import com.weltemex.health.ctl.net.service.IfDoCustomService;
import com.weltemex.health.ctl.net.service.OperateOrderService;
import com.weltemex.health.ctl.net.service.QueryOrderDetailService;
import com.weltemex.health.lcl.alipay.AlipayUtile;
import com.weltemex.health.lcl.alipay.Result;
import com.weltemex.health.uil.health.CommodityDetailActivity;
import com.weltemex.health.uil.user.Consult_Price_Activity;
import com.weltemex.health.view.ConfirmAddCardDialog;
import com.weltemex.health.view.UploadPhysicalDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

/**
 * 订单详情
 * 
 * @ClassName: OrderDetailActivity
 * 
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 订单状态
	 */
	private TextView orderState;
	/**
	 * 订单价格
	 */
	private TextView orderPrice;
	/**
	 * 收货人姓名
	 */
	private TextView receiverName;
	/**
	 * 收货人电话
	 */
	private TextView receiverPhone;
	/**
	 * 收货人地址
	 */
	private TextView receiverAddress;
	/**
	 * 订单编号
	 */
	private TextView orderNumber;
	/**
	 * 下单时间
	 */
	private TextView orderTime;
	/**
	 * 商品布局，点击跳转到商品详情页面
	 */
	private RelativeLayout goodsDetailLayout;
	/**
	 * 商品icon
	 */
	private ImageView goodsIcon;
	/**
	 * 商品名字
	 */
	private TextView goodsName;
	/**
	 * 商品单价
	 */
	private TextView goodsPrice;
	/**
	 * 订单商品数量
	 */
	private TextView orderCount;
	/**
	 * 自提码状态
	 */
	private LinearLayout saleLayout;
	/**
	 * Row showing whether sale codes exist; it is hidden together with its divider lineView for
	 * orders awaiting pricing.
	 */
	private TextView saleCodeStatus;
	private View lineView;
	/**
	 * 邮费
	 */
	private LinearLayout postLayout;
	/**
	 * The postage row and its divider lineView1 are hidden for service orders and for orders
	 * awaiting pricing.
	 */
	private TextView postPriceTxt;
	private View lineView1;
	/**
	 * 实付款
	 */
	private LinearLayout realLayout;
	/**
	 * The amount-paid row and its divider lineView2 are hidden only for orders awaiting pricing.
	 */
	private TextView realPrice;
	private View lineView2;
	/**
	 * 卖家电话
	 */
	private TextView sellerPhone;
	/**
	 * 已付款状态
	 */
	private TextView havePaid;
	/**
	 * 打电话按钮
	 */
	private ImageView callIcon;
	/**
	 * Unpaid hint, made visible only for waiting_paid orders.
	 */
	private TextView noPayTip;
	/**
	 * The two-button row and the single button are shown or hidden by initData, and their label
	 * text is what onClick compares to decide the action, so labels set there must match the
	 * strings checked in onClick.
	 */
	private LinearLayout twoBtnLayout;
	private Button confirmBtn;
	private Button cancl;
	private Button oneBtn;
	/**
	 * Order id taken from the "orderId" extra; every request on this page sends it.
	 */
	private String id;
	/**
	 * Kept in a field so the confirm-receipt reply (flag 3) can close the dialog that started it.
	 */
	private ConfirmAddCardDialog dialog;
	/**
	 * Null until the first successful detail reply, so handlers that read it depend on that reply
	 * having arrived.
	 */
	private OrderBean orderBean;
	/**
	 * First order item; only this item is shown on the page.
	 */
	private OrderItem product;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_layout);
		initView();
	}

	private void initView() {
		initSecTitlebar(R.string.order_detail_title);
		orderState = (TextView) findViewById(R.id.order_status_txt);
		orderPrice = (TextView) findViewById(R.id.order_price_txt);
		receiverName = (TextView) findViewById(R.id.receive_name_txt);
		receiverPhone = (TextView) findViewById(R.id.receive_phone);
		receiverAddress = (TextView) findViewById(R.id.order_address_txt);
		orderNumber = (TextView) findViewById(R.id.order_number_txt);
		orderTime = (TextView) findViewById(R.id.order_time_txt);
		goodsDetailLayout = (RelativeLayout) findViewById(R.id.goods_detail_layout);
		goodsDetailLayout.setOnClickListener(this);
		goodsIcon = (ImageView) findViewById(R.id.goods_icon);
		goodsName = (TextView) findViewById(R.id.goods_name);
		goodsPrice = (TextView) findViewById(R.id.goods_price);
		orderCount = (TextView) findViewById(R.id.goods_count);
		saleCodeStatus = (TextView) findViewById(R.id.order_code_status);
		realPrice = (TextView) findViewById(R.id.real_price_txt);
		postPriceTxt = (TextView) findViewById(R.id.post_price_txt);
		sellerPhone = (TextView) findViewById(R.id.seller_phone_txt);
		havePaid = (TextView) findViewById(R.id.have_paid);
		callIcon = (ImageView) findViewById(R.id.call_icon);
		saleLayout = (LinearLayout) findViewById(R.id.sale_code_layout);
		lineView = findViewById(R.id.line_view);
		postLayout = (LinearLayout) findViewById(R.id.post_price_layout);
		lineView1 = findViewById(R.id.line_view1);
		realLayout = (LinearLayout) findViewById(R.id.real_price_layout);
		lineView2 = findViewById(R.id.line_view2);
		callIcon.setOnClickListener(this);
		noPayTip = (TextView) findViewById(R.id.nopay_tip);
		twoBtnLayout = (LinearLayout) findViewById(R.id.two_btn_layout);
		confirmBtn = (Button) findViewById(R.id.confirm);
		confirmBtn.setOnClickListener(this);
		cancl = (Button) findViewById(R.id.cancl);
		cancl.setOnClickListener(this);
		oneBtn = (Button) findViewById(R.id.one_btn);
		oneBtn.setOnClickListener(this);
		// The views stay empty until the flag-0 reply reaches onJsonResponse and initData runs.
		id = getIntent().getStringExtra("orderId");
		sendRequest(new QueryOrderDetailService(), 0, id);

	}

	/**
	 * 从底层请求数据后返回数据的处理
	 */
	@Override
	protected void onJsonResponse(Map<String, Object> map) {
		super.onJsonResponse(map);
		// The cases below match the flags this class passes to sendRequest: 0 details, 2
		// after-sales check, 3 receive, 4 delete, 5 cancel, 6 confirm service. A reply without
		// status "ok" does nothing.
		int key = (Integer) map.get("reqFlag");
		switch (key) {
		case 0:
			// 获取订单详情
			if (map.get("status").equals("ok")) {
				orderBean = (OrderBean) map.get("orderBean");
				initData();
			}
			break;
		case 2:
			// 判断是否可以申请售后
			if (map.get("status").equals("ok")) {
				Intent intent = new Intent(OrderDetailActivity.this,
						CustomerServiceActivity.class);
				intent.putExtra("orderId", id);
				// The service types are forwarded only when the reply includes them; otherwise
				// CustomerServiceActivity starts without that extra.
				if (map.get("customServiceTypes") != null) {
					intent.putExtra("customServiceTypes",
							(ArrayList<String>) map.get("customServiceTypes"));
				}
				startActivity(intent);
			}
			break;
		case 3:
			// 确认收货
			if (map.get("status").equals("ok")) {
				if (dialog != null) {
					dialog.cancel();
				}
				Toast.makeText(OrderDetailActivity.this, "收货成功", Toast.LENGTH_LONG)
						.show();
				// 更新订单控件的内容
				sendRequest(new QueryOrderDetailService(), 0, id);
			}
			break;
		case 4:
			// 删除订单
			if (map.get("status").equals("ok")) {
				Toast.makeText(OrderDetailActivity.this, "删除成功",
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.putExtra("orderId", id);
				// Reports result code 1010 to the launching activity and closes the page, since
				// the deleted order can no longer be shown.
				setResult(1010);
				finish();

			}
			break;
		case 5:
			// 取消交易
			if (map.get("status").equals("ok")) {
				Toast.makeText(OrderDetailActivity.this, "取消交易成功",
						Toast.LENGTH_LONG).show();
				// 更新订单控件的内容
				sendRequest(new QueryOrderDetailService(), 0, id);

			}
			break;
		case 6:
			// 确认服务
			if (map.get("status").equals("ok")) {
				Toast.makeText(OrderDetailActivity.this, "确认服务成功",
						Toast.LENGTH_LONG).show();
				// 更新订单控件的内容
				sendRequest(new QueryOrderDetailService(), 0, id);

			}
			break;
		default:
			break;

		}
	}

	// 支付宝支付结果处理

	Handler mHandler = new Handler() {
		// Created as a field with the no-argument constructor, so it is bound to the Looper of the
		// thread that builds the activity and runs these updates there rather than on the payment
		// thread.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case 0:
				// Only result "9000" counts as success and reloads the details so the new status
				// shows; every other code, listed or not, only shows a message and leaves the page
				// as it was.
				if (result.getResult().equals("9000")) {
					sendRequest(new QueryOrderDetailService(), 0, id);
					Toast.makeText(OrderDetailActivity.this, "支付成功", 1).show();
				} else if (result.getResult().equals("4000")) {
					Toast.makeText(OrderDetailActivity.this, "系统异常", 1).show();
				} else if (result.getResult().equals("4001")) {
					Toast.makeText(OrderDetailActivity.this, "订单参数错误", 1)
							.show();
				} else if (result.getResult().equals("6001")) {
					Toast.makeText(OrderDetailActivity.this, "用户取消支付", 1)
							.show();
				} else if (result.getResult().equals("6002")) {
					Toast.makeText(OrderDetailActivity.this, "网络连接异常", 1)
							.show();
				} else {
					Toast.makeText(OrderDetailActivity.this, "其他錯誤", 1).show();
				}
				break;
			default:
				break;
			}
		};
	};

	// 分转换为元，保留两位小数
	private String calculate(double tempPrice) {
		// Converts fen to yuan, rounded half up to two places. For example 1999 gives 19.99.
		// Because the result goes through a double, 1000 gives "10.0", not "10.00".
		BigDecimal bigDecimal = new BigDecimal(tempPrice / 100.0).setScale(2,
				BigDecimal.ROUND_HALF_UP);
		String totalFee = String.valueOf(bigDecimal.doubleValue());
		return totalFee;
	}

	// 根据订单详情更新页面
	private void initData() {
		calculate(Double.parseDouble(orderBean.getTotalFee()));
		orderPrice.setText("¥"
				+ calculate(Double.parseDouble(orderBean.getTotalFee())));
		// Receiver details are filled only when the order has an address; otherwise those views
		// keep their layout text.
		if (orderBean.getGoodsAddress() != null) {
			receiverName.setText(orderBean.getGoodsAddress().getName());
			receiverAddress.setText(orderBean.getGoodsAddress()
					.getPreAddress()
					+ orderBean.getGoodsAddress().getDetailAddress());
			receiverPhone.setText(orderBean.getGoodsAddress().getPhoneNumber());
		}
		// Shows "used" when the order carries at least one sale code and "unused" when the list is
		// null or empty.
		if (orderBean.getSaleCodes() != null
				&& orderBean.getSaleCodes().size() > 0) {
			saleCodeStatus.setText("已使用");
		} else {
			saleCodeStatus.setText("未使用");
		}
		orderNumber.setText(orderBean.getId());
		product = orderBean.getOrderItems().get(0);
		goodsName.setText(product.getProductTitle());
		// The item price is divided by its quantity to show a unit price. For example price 3000
		// with quantity 3 gives 1000 fen, shown as ¥10.0.
		goodsPrice
				.setText("¥"
						+ calculate(Double.parseDouble(product.getPrice())
								/ Double.parseDouble(product.getQuantity())));
		orderCount.setText("x" + product.getQuantity());

		postPriceTxt.setText("¥"
				+ calculate(Double.parseDouble(orderBean.getShippingFee())));
		realPrice.setText("¥"
				+ calculate(Double.parseDouble(orderBean.getTotalFee())));
		sellerPhone.setText(product.getMobile());
		// The image field can hold several comma-separated URLs, and only the first one is loaded
		// into the icon.
		String[] imageL = product.getImageL().split(",");
		if (imageL != null && imageL.length > 0) {
			ImageLoader.getInstance().displayImage(imageL[0], goodsIcon);
		}
		// Each status sets the visibility of the hint, the button row, the single button and the
		// paid label. A status not listed here changes none of them, so those views keep whatever
		// state they had.
		if (orderBean.getStatus().equals("waiting_paid")) {
			orderState.setText("待支付");
			orderTime.setText("尚未成交");
			noPayTip.setVisibility(View.VISIBLE);
			twoBtnLayout.setVisibility(View.VISIBLE);
			oneBtn.setVisibility(View.GONE);
			// In this state the left button (cancl) starts payment and the right button
			// (confirmBtn) cancels the order; onClick relies on these exact labels.
			cancl.setText("去支付");
			confirmBtn.setText("取消订单");
			havePaid.setVisibility(View.GONE);
		} else if (orderBean.getStatus().equals("waiting_service")) {
			orderState.setText("已支付");
			orderTime.setText(orderBean.getModifiedTime());
			noPayTip.setVisibility(View.GONE);
			twoBtnLayout.setVisibility(View.GONE);
			oneBtn.setVisibility(View.GONE);
			havePaid.setVisibility(View.VISIBLE);
			havePaid.setText("等待商家服务");
			postLayout.setVisibility(View.GONE);
			lineView1.setVisibility(View.GONE);
		} else if (orderBean.getStatus().equals("have_paid")) {
			orderState.setText("已支付");
			orderTime.setText(orderBean.getModifiedTime());
			noPayTip.setVisibility(View.GONE);
			twoBtnLayout.setVisibility(View.GONE);
			oneBtn.setVisibility(View.GONE);
			havePaid.setVisibility(View.VISIBLE);
		} else if (orderBean.getStatus().equals("confirm_service")) {
			orderState.setText("已服务");
			postLayout.setVisibility(View.GONE);
			lineView1.setVisibility(View.GONE);
			orderTime.setText(orderBean.getModifiedTime());
			noPayTip.setVisibility(View.GONE);
			twoBtnLayout.setVisibility(View.GONE);
			oneBtn.setVisibility(View.VISIBLE);
			oneBtn.setText("确认服务");
			postLayout.setVisibility(View.GONE);
			lineView1.setVisibility(View.GONE);
			havePaid.setVisibility(View.GONE);

		} else if (orderBean.getStatus().equals("have_sended")) {
			orderState.setText("待收货");
			orderTime.setText(orderBean.getModifiedTime());
			noPayTip.setVisibility(View.GONE);
			twoBtnLayout.setVisibility(View.GONE);
			oneBtn.setVisibility(View.VISIBLE);
			oneBtn.setText("确认收货");
			havePaid.setVisibility(View.GONE);
		} else if (orderBean.getStatus().equals("trans_ok")) {
			orderState.setText("交易成功");
			orderTime.setText(orderBean.getModifiedTime());
			noPayTip.setVisibility(View.GONE);
			// The same two buttons are reused here, with the right one deleting the order and the
			// left one starting after-sales.
			twoBtnLayout.setVisibility(View.VISIBLE);
			oneBtn.setVisibility(View.GONE);
			confirmBtn.setText("删除订单");
			cancl.setText("申请售后");
			havePaid.setVisibility(View.GONE);
		} else if (orderBean.getStatus().equals("canceled")) {
			orderState.setText("交易取消");
			orderTime.setText("已取消");
			noPayTip.setVisibility(View.GONE);
			twoBtnLayout.setVisibility(View.GONE);
			oneBtn.setVisibility(View.VISIBLE);
			oneBtn.setText("删除订单");
			havePaid.setVisibility(View.GONE);
		} else if (orderBean.getStatus().equals("waiting_price_of_nuclear")) {
			orderState.setText("待核价");
			orderTime.setText("尚未成交");
			goodsPrice.setText("待核价");
			orderPrice.setText("");
			noPayTip.setVisibility(View.GONE);
			twoBtnLayout.setVisibility(View.GONE);
			oneBtn.setVisibility(View.GONE);
			havePaid.setVisibility(View.VISIBLE);
			havePaid.setText("订单核价中");
			saleLayout.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
			postLayout.setVisibility(View.GONE);
			lineView1.setVisibility(View.GONE);
			realLayout.setVisibility(View.GONE);
			lineView2.setVisibility(View.GONE);
		}
	}

	/**
	 * 确认收货对话框的回调函数
	 */
	UploadPhysicalDialog.OperationListener callBack = new UploadPhysicalDialog.OperationListener() {
		@Override
		public void operation(int which) {
			// Only choice 0 sends the receive operation; any other choice sends nothing and leaves
			// the dialog to the dialog class.
			if (which == 0) {
				// 确认收货
				sendRequest(new OperateOrderService(), 3, "receive", id);
			}
		}
	};

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.call_icon:
			// ACTION_DIAL opens the dialer with the seller's displayed number filled in; the user
			// still places the call.
			Uri uri = Uri.parse("tel:" + sellerPhone.getText().toString());
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(uri);
			startActivity(intent);
			break;
		case R.id.confirm:
			// The action comes from the button's current label: cancel sends flag 5 and delete
			// sends flag 4. Any other label does nothing.
			if (confirmBtn.getText().toString().equals("取消订单")) {
				sendRequest(new OperateOrderService(), 5, "cancel", id);
			} else if (confirmBtn.getText().toString().equals("删除订单")) {
				sendRequest(new OperateOrderService(), 4, "delete", id);

			}
			break;
		case R.id.cancl:
			if (cancl.getText().toString().equals("申请售后")) {
				// 点击“申请售后”，先去判断是否可以申请售后
				sendRequest(new IfDoCustomService(), 2, id);
			} else if (cancl.getText().toString().equals("去支付")) {
				// PayTask.pay blocks until the Alipay flow ends, so it runs off the main thread
				// and hands its result string to mHandler as message 0. The copy sent to
				// AlipayUtile carries the order id, the goods name and the total already converted
				// to yuan.
				new Thread() {
					public void run() {
						OrderBean orderBean1 = new OrderBean();
						orderBean1.setId(orderBean.getId());
						orderBean1.setGoodsName(orderBean.getGoodsName());
						orderBean1.setTotalFee(calculate(Double
								.parseDouble(orderBean.getTotalFee())));
						String orderInfo = AlipayUtile
								.getNewOrderInfo(orderBean1);
						PayTask alipay = new PayTask(OrderDetailActivity.this);
						String result = alipay.pay(orderInfo);
						Log.i("OrderDetailActivity", "result = " + result);
						Message msg = new Message();
						msg.what = 0;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				}.start();
			}
			break;
		case R.id.goods_detail_layout:
			// Prescription orders open the pricing page with the product id under "pretionId".
			// Other orders open the commodity page with the item's product status. Both depend on
			// orderBean and product having been filled by initData, so a tap before that does nothing.
			if (orderBean == null) {
				break;
			}
			if (orderBean.getOrderType().equals("prescription_product")) {
				// 跳转到处方详情页面
				Intent detailIntent = new Intent(OrderDetailActivity.this,
						Consult_Price_Activity.class);
				detailIntent.putExtra("pretionId", orderBean.getOrderItems()
						.get(0).getProductId());
				startActivity(detailIntent);

			} else {
				// 跳转到商品详情页面，并传入商品状态
				Intent detailIntent = new Intent(OrderDetailActivity.this,
						CommodityDetailActivity.class);
				detailIntent.putExtra("id", orderBean.getOrderItems().get(0)
						.getProductId());
				detailIntent.putExtra("status", product.getProductStatus());
				startActivity(detailIntent);
			}
			break;
		case R.id.one_btn:
			// Confirm receipt first asks in a dialog and sends the request only through callBack;
			// delete, cancel and confirm service send flags 4, 5 and 6 at once.
			if (oneBtn.getText().toString().equals("确认收货")) {
				dialog = new ConfirmAddCardDialog(OrderDetailActivity.this,
						R.style.SelectBank_dialog);
				dialog.setUnBindCardDialog("确认收货？", callBack);
				dialog.show();
			} else if (oneBtn.getText().toString().equals("删除订单")) {
				sendRequest(new OperateOrderService(), 4, "delete", id);

			} else if (oneBtn.getText().toString().equals("取消订单")) {
				sendRequest(new OperateOrderService(), 5, "cancel", id);

			} else if (oneBtn.getText().toString().equals("确认服务")) {
				sendRequest(new OperateOrderService(), 6, "confirm", id);

			}
			break;
		default:
			break;
		}
	}
}

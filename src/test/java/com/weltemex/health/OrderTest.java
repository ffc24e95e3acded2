/*
 * Drives the order list, the order detail and the after-sale screens against the in-process shop
 * server. ordersIn seeds one order per given status for a fresh user. list and detail open a
 * screen and wait until the server reply is drawn. tap clicks a row button and polls until that
 * row's status text changes. label reads any hidden view as "-", so the buttons each state shows
 * can be compared as fixed string tables. Payment is cancelled until PayTask.payNextOrder is
 * called, after which the next attempt succeeds and the server's notify must answer ok.
 */
package com.weltemex.health;

import static com.weltemex.health.ShopTest.addAddress;
import static com.weltemex.health.ShopTest.click;
import static com.weltemex.health.ShopTest.open;
import static com.weltemex.health.ShopTest.text;
import static com.weltemex.health.ShopTest.type;
import static com.weltemex.health.ShopTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import jkb.JkbServer;
import jkb.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.weltemex.health.bean.OrderBean;
import com.weltemex.health.ctl.net.service.QueryOrderDetailService;
import com.weltemex.health.uil.pay.CustomerServiceActivity;
import com.weltemex.health.uil.pay.OrderDetailActivity;
import com.weltemex.health.uil.pay.OrderListActivity;
import com.weltemex.health.view.ConfirmAddCardDialog;

/** The order list (OrderListActivity), the order detail (OrderDetailActivity) and after-sale (CustomerServiceActivity). */
@RunWith(HealthTestRunner.class)
public class OrderTest {

	/**
	 * These are the server's status codes, in the order the row and detail tables of the first
	 * test expect. Index 7 is the one shown without a price.
	 */
	static final String[] STATES = { "waiting_paid", "waiting_service", "have_paid", "confirm_service", "have_sended",
			"trans_ok", "canceled", "waiting_price_of_nuclear" };

	/** A logged-in user with an address and one order of 菊花枸杞茶 per state, the first state newest (first in the list). */
	static Shop.Order[] ordersIn(String account, String... states) throws Exception {
		JkbServer.User user = TestSupport.loggedIn(account);
		// The address is added before any order, and the detail test reads it back as the order's
		// delivery address.
		addAddress("张三", "320102", "1");
		Shop.Order[] orders = new Shop.Order[states.length];
		// Orders are created from the last state to the first, so the first state ends up newest
		// and at row 0. For example, for waiting_paid, have_sended the have_sended order is made
		// first. orders[i] still matches states[i].
		for (int i = states.length - 1; i >= 0; i--) {
			orders[i] = Shop.get().addOrder(user, "101", 1, states[i]);
		}
		return orders;
	}

	static String label(View parent, int id) {
		View view = parent.findViewById(id);
		// A view that is not VISIBLE reads as "-", the marker the expected tables use for a button
		// or label that is not shown.
		return view.getVisibility() != View.VISIBLE ? "-" : ((TextView) view).getText().toString();
	}

	/** The order list once it shows its orders. */
	static OrderListActivity list(int orders) throws Exception {
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.order_list_lv);
		// The wait also requires drawn children, because the count can be reached before layout
		// and getChildAt would then return null.
		TestSupport.waitFor(() -> lv.getCount() == orders && lv.getChildCount() > 0);
		return list;
	}

	/** The list's row as the list draws it (rows past the screen's end are drawn alike). */
	static View row(OrderListActivity list, int row) {
		ListView lv = (ListView) list.findViewById(R.id.order_list_lv);
		// Rows on screen are the list's own children. Rows past the last child are built by the
		// adapter with no recycled view.
		return row < lv.getChildCount() ? lv.getChildAt(row) : lv.getAdapter().getView(row, null, lv);
	}

	/** Taps the button of the list's row and waits until the row shows the status text. */
	static void tap(OrderListActivity list, int row, int button, String status) throws Exception {
		row(list, row).findViewById(button).performClick();
		ListView lv = (ListView) list.findViewById(R.id.order_list_lv);
		// Checking the count first keeps row() from asking the adapter for a position that a
		// reload or a deletion has just removed.
		TestSupport.waitFor(() -> lv.getCount() > row && label(row(list, row), R.id.status).equals(status));
	}

	static OrderDetailActivity detail(Shop.Order order) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", order.id);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		// The status label stays empty until the detail query returns, so its first text marks the
		// screen as loaded.
		TestSupport.waitFor(() -> !text(detail, R.id.order_status_txt).isEmpty());
		return detail;
	}

	/** Each state's row (rows drawn into one reused view, as the list recycles them) and detail screen. */
	@Test
	public void eachStateShowsItsTextAndButtonsInTheListAndTheDetail() throws Exception {
		Shop.Order[] orders = ordersIn("13800000701", STATES);
		// Columns per state are the status label, the comfirbtn button, the cancel button and the
		// have_paid notice.
		String[][] rows = { { "待支付", "去支付", "取消订单", "-" }, { "已支付", "-", "-", "等待商家服务" },
				{ "已支付", "-", "-", "等待商家发货" }, { "已服务", "确认服务", "-", "-" }, { "待收货", "确认收货", "-", "-" },
				{ "交易成功", "申请售后", "删除订单", "-" }, { "交易取消", "-", "删除订单", "-" }, { "核价中", "-", "-", "订单核价中" } };
		// Columns per state are the status, then confirm and cancl from the two-button bar, then
		// one_btn and the have_paid notice.
		String[][] details = { { "待支付", "取消订单", "去支付", "-", "-" }, { "已支付", "-", "-", "-", "等待商家服务" },
				{ "已支付", "-", "-", "-", "等待商家发货" }, { "已服务", "-", "-", "确认服务", "-" }, { "待收货", "-", "-", "确认收货", "-" },
				{ "交易成功", "删除订单", "申请售后", "-", "-" }, { "交易取消", "-", "-", "删除订单", "-" }, { "待核价", "-", "-", "-", "订单核价中" } };
		OrderListActivity list = list(8);
		Adapter adapter = ((ListView) list.findViewById(R.id.order_list_lv)).getAdapter();
		assertEquals(8, adapter.getCount());
		View row = null;
		for (int i = 0; i < STATES.length; i++) {
			// Handing the previous row back as convertView checks that the adapter resets every
			// button for each state, instead of keeping what the last state showed.
			row = adapter.getView(i, row, null);
			assertEquals(STATES[i], rows[i][0], label(row, R.id.status));
			assertEquals(STATES[i], rows[i][1], label(row, R.id.comfirbtn));
			assertEquals(STATES[i], rows[i][2], label(row, R.id.cancel));
			assertEquals(STATES[i], rows[i][3], label(row, R.id.have_paid));
			// Every seeded order is one item of goods 101 at 48.0. The exception is
			// waiting_price_of_nuclear, which shows 待核价 in place of the price.
			assertEquals(i == 7 ? "待核价" : "¥48.0", label(row, R.id.goods_price));

			OrderDetailActivity detail = detail(orders[i]);
			View screen = detail.getWindow().getDecorView();
			assertEquals(STATES[i], details[i][0], label(screen, R.id.order_status_txt));
			// confirm and cancl are read only while their bar is visible. A hidden parent does not
			// change its children's own visibility, so label alone would not give "-".
			boolean two = detail.findViewById(R.id.two_btn_layout).getVisibility() == View.VISIBLE;
			assertEquals(STATES[i], details[i][1], two ? label(screen, R.id.confirm) : "-");
			assertEquals(STATES[i], details[i][2], two ? label(screen, R.id.cancl) : "-");
			assertEquals(STATES[i], details[i][3], label(screen, R.id.one_btn));
			assertEquals(STATES[i], details[i][4], label(screen, R.id.have_paid));
		}
	}

	@Test
	public void listButtonsPayReceiveConfirmCancelAndDelete() throws Exception {
		Shop.Order[] orders = ordersIn("13800000702", "waiting_paid", "have_sended", "confirm_service", "waiting_paid");
		OrderListActivity list = list(4);
		ListView lv = (ListView) list.findViewById(R.id.order_list_lv);
		// No payNextOrder has been called yet, so the pay SDK reports a cancel and the order stays
		// waiting_paid.
		row(list, 0).findViewById(R.id.comfirbtn).performClick();
		waitForToast("用户取消支付");
		assertEquals("waiting_paid", orders[0].status);
		PayTask.payNextOrder();
		row(list, 0).findViewById(R.id.comfirbtn).performClick();
		waitForToast("支付成功");
		// The server accepts a notify of 48.0, the price of the single item, for the paid order.
		assertEquals("ok", Shop.get().alipayNotify(orders[0].id, "48.0").getString("status"));

		// Row 1 (have_sended) is received and row 2 (confirm_service) is confirmed, and both end
		// as 交易成功. Row 0 now shows 已支付.
		tap(list, 1, R.id.comfirbtn, "交易成功");
		assertEquals("已支付", label(row(list, 0), R.id.status));
		tap(list, 2, R.id.comfirbtn, "交易成功");
		// Cancelling the second waiting_paid order turns its cancel button into 删除订单, as the row
		// table shows. A second tap on that button deletes the order and the list drops to three.
		tap(list, 3, R.id.cancel, "交易取消");
		row(list, 3).findViewById(R.id.cancel).performClick();
		TestSupport.waitFor(() -> lv.getCount() == 3);
		assertTrue(orders[3].deleted);
		assertEquals("trans_ok", orders[1].status);
		assertEquals("trans_ok", orders[2].status);
	}

	@Test
	public void anAfterSaleRequestIsSentOnceForADoneOrder() throws Exception {
		Shop.Order[] orders = ordersIn("13800000703", "trans_ok");
		OrderListActivity list = list(1);
		row(list, 0).findViewById(R.id.comfirbtn).performClick();
		// The after-sale screen must arrive with the order's id as its orderId extra.
		CustomerServiceActivity service = open(CustomerServiceActivity.class);
		assertEquals(orders[0].id, service.getIntent().getStringExtra("orderId"));
		click(service, R.id.confirm);
		waitForToast("联系电话不能为空");
		// Ten digits are refused as malformed, and only the eleven-digit number gets past to the
		// type check.
		type(service, R.id.phone_edt, "1391234567");
		click(service, R.id.confirm);
		waitForToast("请输入正确的电话号码");
		type(service, R.id.phone_edt, "13912345678");
		click(service, R.id.confirm);
		waitForToast("请选择售后类型");
		click(service, R.id.type_spinner);
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.type_lst);
		TestSupport.waitFor(() -> types.getChildCount() == 3);
		// Picking position 1 of the three types shows 换货, and the server records it as typeId 2.
		types.performItemClick(types.getChildAt(1), 1, 1);
		assertEquals("换货", text(service, R.id.type_txt));
		type(service, R.id.reason_txt, "包装破损");
		click(service, R.id.confirm);
		waitForToast("申请已提交，请等待客服人员与您联系");
		assertTrue(service.isFinishing());
		Shop.AfterSale request = Shop.get().afterSales.get(Shop.get().afterSales.size() - 1);
		assertEquals(orders[0].id + " 2 13912345678 包装破损", request.orderId + " " + request.typeId + " " + request.mobile + " " + request.reason);

		// A second tap on the same order's after-sale button is refused with a toast.
		row(list, 0).findViewById(R.id.comfirbtn).performClick();
		waitForToast("该订单已申请过售后");
	}

	@Test
	public void theDetailPaysCancelsAndDeletesAndNamesTheGoodsForAlipay() throws Exception {
		Shop.Order[] orders = ordersIn("13800000704", "waiting_paid", "waiting_paid");
		// The detail service is called directly to check the goods name it parses out of the
		// reply.
		OrderBean bean = (OrderBean) TestSupport.call(new QueryOrderDetailService(), 0, orders[0].id).get("orderBean");
		assertEquals("菊花枸杞茶", bean.getGoodsName());
		OrderDetailActivity pay = detail(orders[0]);
		assertEquals("江苏省南京市玄武区中山路1号", text(pay, R.id.order_address_txt));
		// On a waiting_paid detail, cancl is the pay button and confirm cancels the order, as the
		// detail table's columns show.
		click(pay, R.id.cancl);
		waitForToast("用户取消支付");
		PayTask.payNextOrder();
		click(pay, R.id.cancl);
		waitForToast("支付成功");
		assertEquals("ok", Shop.get().alipayNotify(orders[0].id, "48.0").getString("status"));
		// A freshly opened detail reads back the status the server now holds.
		assertEquals("已支付", text(detail(orders[0]), R.id.order_status_txt));

		OrderDetailActivity cancel = detail(orders[1]);
		click(cancel, R.id.confirm);
		TestSupport.waitFor(() -> text(cancel, R.id.order_status_txt).equals("交易取消"));
		click(cancel, R.id.one_btn);
		waitForToast("删除成功");
		// Deleting from the detail finishes it with result code 1010 for the screen that started
		// it.
		assertEquals(1010, shadowOf(cancel).getResultCode());
		assertTrue(orders[1].deleted);
	}

	@Test
	public void theDetailReceivesConfirmsServiceDialsAndOpensTheGoods() throws Exception {
		Shop.Order[] orders = ordersIn("13800000705", "have_sended", "confirm_service");
		// no network: the goods row opens nothing before the detail is back
		ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// The connected NetworkInfo is kept and put back afterwards, so the rest of the test runs
		// online.
		shadowOf(network).setActiveNetworkInfo(null);
		Intent offline = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", orders[0].id);
		click(Robolectric.buildActivity(OrderDetailActivity.class, offline).setup().get(), R.id.goods_detail_layout);
		waitForToast("网络连接失败，请检查网络设置");
		shadowOf(network).setActiveNetworkInfo(connected);
		OrderDetailActivity sent = detail(orders[0]);
		click(sent, R.id.call_icon);
		Intent dial = TestSupport.nextIntent();
		// The call icon only opens the dialer with the number filled in. It does not place the
		// call.
		assertEquals(Intent.ACTION_DIAL + " tel:02584001234", dial.getAction() + " " + dial.getData());
		click(sent, R.id.goods_detail_layout);
		Intent goods = TestSupport.nextIntent();
		// The goods row passes goods id 101, the goods of every seeded order, with status valid.
		assertEquals("101 valid", goods.getStringExtra("id") + " " + goods.getStringExtra("status"));
		click(sent, R.id.one_btn);
		// Receiving first asks for confirmation in a ConfirmAddCardDialog, and the order changes
		// only after that dialog's confirm.
		CardTest.dialog(ConfirmAddCardDialog.class).findViewById(R.id.confirm_btn).performClick();
		TestSupport.waitFor(() -> text(sent, R.id.order_status_txt).equals("交易成功"));
		assertEquals("trans_ok", orders[0].status);
		// Once the order is received, cancl starts the after-sale screen.
		click(sent, R.id.cancl);
		assertEquals(CustomerServiceActivity.class.getName(), TestSupport.nextIntent().getComponent().getClassName());

		OrderDetailActivity served = detail(orders[1]);
		// Confirming service on one_btn needs no dialog step, unlike receiving.
		click(served, R.id.one_btn);
		TestSupport.waitFor(() -> text(served, R.id.order_status_txt).equals("交易成功"));
		assertEquals("trans_ok", orders[1].status);
	}
}

/*
 * Tests the health shop, BuyGoodsActivity and the pay hub, and holds the helpers that the other
 * shop tests import. open starts the next activity the app asked for and stores its intent in
 * started. returnTo hands a finished activity's result to its caller under that intent, so a
 * caller must read started before the next open overwrites it. useCode, pickRegion and addAddress
 * chain these steps to run the sale-code screens, the region picker and the address service.
 * Prices are checked as shown text, traced from the product price, postage, quantity and code.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import jkb.JkbServer;
import jkb.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.weltemex.health.bean.GoodsAddress;
import com.weltemex.health.bean.ProductInfo;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.service.AddAddressService;
import com.weltemex.health.uil.pay.AddAddressActivity;
import com.weltemex.health.uil.pay.BuyGoodsActivity;
import com.weltemex.health.uil.pay.ManagerAddressActivity;
import com.weltemex.health.uil.pay.MyCardActivity;
import com.weltemex.health.uil.pay.MyPayActivity;
import com.weltemex.health.uil.pay.ProvinceActivity;
import com.weltemex.health.uil.pay.SaleCodeDetailActivity;
import com.weltemex.health.uil.pay.UseSaleCodeActivity;
import com.weltemex.health.uil.user.HealthShopActivity;

/** The health shop (HealthShopActivity), buying a product (BuyGoodsActivity) and the pay hub; helpers of the shop's tests. */
@RunWith(HealthTestRunner.class)
public class ShopTest {

	/** The last intent open() started an activity from; the caller's request for receiveResult. */
	static Intent started;

	/** Starts the activity the app asked for next, which must be of the given class. */
	static <T extends Activity> T open(Class<T> cls) throws Exception {
		// nextIntent gives the next intent the app started. The class check fails the test if the
		// app started something else first.
		started = TestSupport.nextIntent();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	/** Hands the finished activity's result back to the caller that started it with request. */
	static void returnTo(Activity caller, Intent request, Activity done) {
		// Only an activity that has called finish may hand back a result. Its code and intent are
		// passed on as they stand, a null intent included.
		assertTrue(done.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static void waitForToast(String text) throws Exception {
		// Polls until the latest toast has exactly this text. A matching toast left over from an
		// earlier step passes at once.
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Types the code into the sale-code screen the caller opened and takes it; the caller gets result 1009. */
	static void useCode(Activity caller, String code) throws Exception {
		UseSaleCodeActivity use = open(UseSaleCodeActivity.class);
		// Kept aside because opening the detail screen below overwrites started, and the use
		// screen's result must go back under its own request.
		Intent useRequest = started;
		type(use, R.id.code_edt, code);
		click(use, R.id.confirm_use);
		SaleCodeDetailActivity detail = open(SaleCodeDetailActivity.class);
		// Confirm reads 使用 only for a valid code; the invalid cases show 换一个 instead.
		assertEquals("使用", text(detail, R.id.confirm_btn));
		click(detail, R.id.confirm_btn);
		returnTo(use, started, detail);
		// Results are handed back innermost first: the detail screen to the use screen, then the
		// use screen to the caller, which then shows the code as used.
		returnTo(caller, useRequest, use);
	}

	/** Adds an address in Nanjing through the app's service, as AddAddressActivity sends it; answers its id. */
	static String addAddress(String name, String district, String isDefault) throws Exception {
		// Province and city codes are fixed and only the district varies. The msg field of the
		// service's answer holds the new address id.
		GoodsAddress address = new GoodsAddress();
		address.setName(name);
		address.setPhoneNumber("13912345678");
		address.setProvinceCode("320000");
		address.setCityCode("320100");
		address.setDistrictCode(district);
		address.setDetailAddress("中山路1号");
		address.setDefault(isDefault);
		AddAddressService service = new AddAddressService();
		service.setGoodsAddress(address);
		return TestSupport.call(service, 1).get("msg").toString();
	}

	/** Touches the region field, picks the regions level by level in ProvinceActivity and returns its result. */
	static void pickRegion(Activity caller, int field, String... names) throws Exception {
		long now = SystemClock.uptimeMillis();
		// The region field reacts to a touch rather than a click, so an ACTION_UP at (1,1) is
		// dispatched to it; this makes the app open ProvinceActivity.
		caller.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		ProvinceActivity province = open(ProvinceActivity.class);
		Intent request = started;
		ListView list = (ListView) province.findViewById(R.id.province_ll);
		for (String name : names) {
			// Each level is loaded after the previous pick, so the loop waits until the name is
			// among the shown rows before clicking it. The picker finishes itself after the last
			// level.
			TestSupport.waitFor(() -> row(list, name) >= 0);
			int row = row(list, name);
			list.performItemClick(list.getChildAt(row), row, row);
		}
		TestSupport.waitFor(province::isFinishing);
		returnTo(caller, request, province);
	}

	/** The shown row of the list whose text is name, or -1. */
	static int row(ListView list, String name) {
		// Only views laid out as children are searched, so a name that is scrolled out of view
		// gives -1. The row index equals the adapter position only while the list is at its top.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.province_tv)).getText().toString().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** The Intent CommodityDetailActivity's 立即购买 sends for the product of the data. */
	static Intent buy(String id, String title, String price, String type) {
		// The price is a string in hundredths: "3800" is shown as ¥38.0 and "19900" as ¥199.0.
		ProductInfo product = new ProductInfo();
		product.setId(id);
		product.setTitle(title);
		product.setPrice(price);
		product.setImageL("");
		product.setType(type);
		return new Intent(RuntimeEnvironment.getApplication(), BuyGoodsActivity.class).putExtra("type", type)
				.putExtra("productInfo", product);
	}

	static void assertStarts(String cls, String extra, String value) throws Exception {
		Intent intent = TestSupport.nextIntent();
		// getShortClassName gives the name relative to the app package, hence the leading dot. A
		// null value asserts that the extra is absent.
		assertEquals(cls, intent.getComponent().getShortClassName());
		assertEquals(value, intent.getStringExtra(extra));
	}

	@Test
	public void theShopShowsAdsAndPagesItsGoodsAndOpensTheirScreens() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13800000101");
		HealthShopActivity shop = Robolectric.buildActivity(HealthShopActivity.class).setup().get();
		GridView grid = (GridView) shop.findViewById(R.id.health_grid);
		// The first page fills the grid with 8 goods, and the ad pager shows 2 dots.
		TestSupport.waitFor(() -> grid.getCount() == 8 && ((LinearLayout) shop.findViewById(R.id.card_discount_dots)).getChildCount() == 2);
		assertEquals(View.GONE, shop.findViewById(R.id.no_activitys).getVisibility());

		ScrollView scroll = (ScrollView) shop.findViewById(R.id.health_srcoll);
		TestSupport.waitFor(() -> scroll.getChildAt(0).getMeasuredHeight() > scroll.getHeight() && grid.getChildCount() > 0);
		// After scrolling to the bottom and then receiving a move event, the scroll view fetches
		// the next page, so 8 goods become 10.
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
		long now = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0));
		TestSupport.waitFor(() -> grid.getCount() == 10);

		View cell = grid.getChildAt(0);
		assertEquals("菊花枸杞茶", ((TextView) cell.findViewById(R.id.grid_name)).getText().toString());
		assertEquals("¥38.0", ((TextView) cell.findViewById(R.id.grid_price)).getText().toString());
		grid.performItemClick(cell, 0, 0);
		assertStarts(".uil.health.CommodityDetailActivity", "id", "101");
		click(shop, R.id.health_sports);
		assertStarts(".uil.health.AllGoodsActivity", "type", "4");
		click(shop, R.id.prescription_layout);
		// With no prescription stored, the prescription entry opens ConsultActivity without a
		// pretionId. Once one is stored, a new shop screen sends p-7 to Consult_Price_Activity.
		assertStarts(".uil.user.ConsultActivity", "pretionId", null);

		Shop.get().prescriptions.put(user.id, "p-7");
		HealthShopActivity again = Robolectric.buildActivity(HealthShopActivity.class).setup().get();
		TestSupport.waitFor(() -> ((GridView) again.findViewById(R.id.health_grid)).getCount() == 8);
		click(again, R.id.prescription_layout);
		assertStarts(".uil.user.Consult_Price_Activity", "pretionId", "p-7");
	}

	@Test
	public void buyingWithAnAddressAndASaleCodePaysThroughAlipayOnlyWhenTheBillingPays() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13800000102");
		Shop shop = Shop.get();
		shop.addSaleCode("BUY10", "10", "2099-12-31");
		// Two addresses are added, and only the first is marked default with "1". The buy screen
		// preselects it, and its district 320102 is shown as 玄武区.
		addAddress("张三", "320102", "1");
		addAddress("李四", "320106", "0");
		BuyGoodsActivity buy = Robolectric.buildActivity(BuyGoodsActivity.class, buy("101", "菊花枸杞茶", "3800", "1")).setup().get();
		// ¥38.0 for one item plus ¥10.0 postage gives ¥48.0. add makes two items, so 76 + 10 =
		// ¥86.0, and the 10 code then brings it to ¥76.0.
		TestSupport.waitFor(() -> text(buy, R.id.real_price).equals("¥48.0"));
		assertEquals("张三", text(buy, R.id.receive_name_txt));
		assertEquals("江苏省南京市玄武区中山路1号", text(buy, R.id.receive_address_txt));
		assertEquals("¥10.0", text(buy, R.id.postage_txt));

		click(buy, R.id.add);
		TestSupport.waitFor(() -> text(buy, R.id.real_price).equals("¥86.0"));
		click(buy, R.id.receive);
		ManagerAddressActivity pick = open(ManagerAddressActivity.class);
		Intent pickRequest = started;
		ListView list = (ListView) pick.findViewById(R.id.address_list);
		TestSupport.waitFor(() -> list.getCount() == 2 && list.getChildCount() == 2);
		// Row 1 is the second address. Picking it finishes the address list, and handing back its
		// result switches the receiver.
		list.performItemClick(list.getChildAt(1), 1, 1);
		returnTo(buy, pickRequest, pick);
		assertEquals("李四", text(buy, R.id.receive_name_txt));

		click(buy, R.id.code_layout);
		useCode(buy, "BUY10");
		assertEquals("已使用", text(buy, R.id.sale_code_status));
		assertEquals("¥76.0", text(buy, R.id.real_price));

		click(buy, R.id.confirm_buy);
		// The first confirm is cancelled by PayTask and leaves an order of 7600 waiting. The paid
		// try after payNextOrder is a second order at index 1, which becomes have_paid only after
		// the notify of 76.0.
		waitForToast("用户取消支付");
		Shop.Order unpaid = shop.ordersOf(user).get(0);
		assertEquals("waiting_paid", unpaid.status);
		assertEquals(7600, unpaid.totalFee);
		assertEquals("李四", unpaid.address.name);
		PayTask.payNextOrder();
		click(buy, R.id.confirm_buy);
		waitForToast("支付成功");
		assertTrue(buy.isFinishing());
		Shop.Order order = shop.ordersOf(user).get(1);
		assertEquals(8600, unpaid.totalFee);
		assertEquals("ok", shop.alipayNotify(order.id, "76.0").getString("status"));
		assertEquals("have_paid", order.status);
		assertEquals(2, order.quantity);
		assertEquals(order, shop.saleCodes.get("BUY10").usedBy);
	}

	@Test
	public void aSaleCodeCoveringTheOrderPaysItWithoutAlipayAndNoAddressIsRefused() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13800000103");
		Shop shop = Shop.get();
		shop.addSaleCode("FREE200", "200", "2099-12-31");
		BuyGoodsActivity buy = Robolectric.buildActivity(BuyGoodsActivity.class, buy("107", "太极养生课程", "19900", "4")).setup().get();
		// Type 4 goods carry no postage, so 19900 shows as ¥199.0. Without an address, confirm is
		// refused and no order is made.
		assertEquals(View.GONE, buy.findViewById(R.id.postage).getVisibility());
		click(buy, R.id.confirm_buy);
		waitForToast("请填写收货地址");
		assertTrue(shop.ordersOf(user).isEmpty());

		click(buy, R.id.add_address);
		AddAddressActivity add = open(AddAddressActivity.class);
		Intent addRequest = started;
		type(add, R.id.user_name, "王五");
		type(add, R.id.user_phoneNum, "13912345678");
		pickRegion(add, R.id.address_sheng, "湖北省", "武汉市", "武昌区");
		type(add, R.id.address_detail, "中南路2号");
		click(add, R.id.save_button);
		TestSupport.waitFor(add::isFinishing);
		returnTo(buy, addRequest, add);
		TestSupport.waitFor(() -> text(buy, R.id.real_price).equals("¥199.0"));
		// reduce at quantity 1 leaves the quantity at 1.
		click(buy, R.id.reduce);
		assertEquals("1", text(buy, R.id.order_count_txt));
		click(buy, R.id.code_layout);
		useCode(buy, "FREE200");
		// The 200 code exceeds the 199 price, and the shown price stops at ¥0. Confirm then pays
		// with no Alipay step.
		assertEquals("¥0", text(buy, R.id.real_price));
		click(buy, R.id.confirm_buy);
		waitForToast("支付成功");
		assertEquals("have_paid", shop.ordersOf(user).get(0).status);
	}

	@Test
	public void thePayHubOpensCardsOrdersAndAddressesAndDropsTheCardMarkOnceCardsWereSeen() throws Exception {
		TestSupport.loggedIn("13800000601");
		// Deleting cardRed makes the hub show the red mark. Opening MyCardActivity and then
		// passing through pause and resume hides it.
		PreferenceUtils.delString(MyApplication.getInstance(), "cardRed");
		ActivityController<MyPayActivity> controller = Robolectric.buildActivity(MyPayActivity.class).setup();
		MyPayActivity hub = controller.get();
		assertEquals(View.VISIBLE, hub.findViewById(R.id.red_icon).getVisibility());
		click(hub, R.id.myorder_layout);
		assertStarts(".uil.pay.OrderListActivity", "orderId", null);
		click(hub, R.id.receive_address_layout);
		Intent addresses = TestSupport.nextIntent();
		assertEquals(ManagerAddressActivity.class.getName(), addresses.getComponent().getClassName());
		// The address list opened from the hub is started with isFromBuy false. The default of
		// true in the getter makes a missing extra fail the assert.
		assertEquals(false, addresses.getBooleanExtra("isFromBuy", true));
		click(hub, R.id.mycard_layout);
		open(MyCardActivity.class);
		controller.pause().resume();
		assertEquals(View.GONE, hub.findViewById(R.id.red_icon).getVisibility());
	}
}

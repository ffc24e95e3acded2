/*
 * Opens ConfirmPayActivity with the extras its callers send, then checks the orders it leaves in
 * the fake Shop. Every confirm click creates a new order, so after a cancelled try the paid order
 * sits at index 1. An order moves to waiting_service only once alipayNotify reports it paid.
 * PayTask.payNextOrder must be called before a click for that payment to succeed.
 */
package com.weltemex.health;

import static com.weltemex.health.ShopTest.click;
import static com.weltemex.health.ShopTest.text;
import static com.weltemex.health.ShopTest.useCode;
import static com.weltemex.health.ShopTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import jkb.JkbServer;
import jkb.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.uil.pay.ConfirmPayActivity;

/** Paying for a health service (ConfirmPayActivity): Alipay, a sale code that covers the price, leaving unpaid. */
@RunWith(HealthTestRunner.class)
public class ShopPayTest {

	/**
	 * Extras for entry type 0, the face diagnosis: a health code plus the photo uid that the order
	 * must carry.
	 */
	static Intent faceTest() {
		return new Intent(RuntimeEnvironment.getApplication(), ConfirmPayActivity.class).putExtra("entry_type", 0)
				.putExtra("healthCode", "A1B2C3").putExtra("uid", "photo-1");
	}

	@Test
	public void alipayPaysTheFaceDiagnosisOnlyWhenTheBillingPays() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13800000401");
		Shop shop = Shop.get();
		ConfirmPayActivity pay = Robolectric.buildActivity(ConfirmPayActivity.class, faceTest()).setup().get();
		assertEquals("医师面诊", text(pay, R.id.pay_content_txt));
		click(pay, R.id.confirm_btn);
		waitForToast("用户取消支付");
		assertFalse(pay.isFinishing());
		Shop.Order unpaid = shop.ordersOf(user).get(0);
		assertEquals("waiting_paid", unpaid.status);
		// A totalFee of 2000 pairs with the 20.0 that the notify sends below, so fees are held in
		// hundredths.
		assertEquals(2000, unpaid.totalFee);
		assertEquals("photo-1", unpaid.photoUid);

		PayTask.payNextOrder();
		click(pay, R.id.confirm_btn);
		waitForToast("支付成功");
		// Here the pay screen finishes with result 1007 while the order still waits for the
		// billing notify.
		assertEquals(1007, shadowOf(pay).getResultCode());
		Shop.Order order = shop.ordersOf(user).get(1);
		assertEquals("waiting_paid", order.status);
		assertEquals("ok", shop.alipayNotify(order.id, "20.0").getString("status"));
		assertEquals("waiting_service", order.status);
	}

	@Test
	public void aSaleCodeCoveringThePricePaysTheReportWithoutAlipay() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13800000402");
		Shop shop = Shop.get();
		shop.addSaleCode("REPORT20", "20", "2099-12-31");
		// reportFlag is set as the upload screen leaves it, so that its clearing after payment can
		// be observed.
		PreferenceUtils.setBoolean(MyApplication.getInstance(), "reportFlag", true);
		// Entry type 1 pays for a report upload of test t-9 with pages p1 and p2.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmPayActivity.class).putExtra("entry_type", 1)
				.putExtra("testId", "t-9").putExtra("photoUid", "p1,p2");
		ConfirmPayActivity pay = Robolectric.buildActivity(ConfirmPayActivity.class, intent).setup().get();
		assertEquals("上传体检报告", text(pay, R.id.pay_content_txt));
		click(pay, R.id.sale_code);
		useCode(pay, "REPORT20");
		assertEquals("已使用", text(pay, R.id.code_status));
		// A code of 20 against the price of 20 leaves ¥0. Confirm then pays with no PayTask step,
		// and the order is waiting_service at once.
		assertEquals("¥0", text(pay, R.id.realprice_txt));

		click(pay, R.id.confirm_btn);
		waitForToast("支付成功");
		assertEquals(1008, shadowOf(pay).getResultCode());
		assertFalse(PreferenceUtils.getBoolean(MyApplication.getInstance(), "reportFlag"));
		Shop.Order order = shop.ordersOf(user).get(0);
		assertEquals("waiting_service", order.status);
		assertEquals("t-9", order.testId);
		assertEquals(order, shop.saleCodes.get("REPORT20").usedBy);
	}

	@Test
	public void leavingUnpaidCancelsTheOrder() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13800000403");
		ActivityController<ConfirmPayActivity> controller = Robolectric.buildActivity(ConfirmPayActivity.class, faceTest()).setup();
		click(controller.get(), R.id.confirm_btn);
		waitForToast("用户取消支付");
		Shop.Order order = Shop.get().ordersOf(user).get(0);
		// Tearing the screen down while its order is unpaid cancels that order, which happens
		// asynchronously and is polled for.
		controller.pause().stop().destroy();
		TestSupport.waitFor(() -> order.status.equals("canceled"));
	}
}

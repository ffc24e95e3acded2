package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.uil.pay.ConfirmPayActivity;
import com.weltemex.health.uil.pay.SaleCodeDetailActivity;
import com.weltemex.health.uil.pay.UseSaleCodeActivity;

/** Paying for a health service (ConfirmPayActivity): Alipay, a sale code that covers the price, leaving unpaid. */
@RunWith(HealthTestRunner.class)
public class ShopPayTest {

	/** The last intent open() started an activity from; the caller's request for receiveResult. */
	static Intent started;

	/** Starts the activity the app asked for next, which must be of the given class. */
	static <T extends Activity> T open(Class<T> cls) throws Exception {
		started = TestSupport.nextIntent();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	/** Hands the finished activity's result back to the caller that started it with request. */
	static void returnTo(Activity caller, Intent request, Activity done) {
		assertTrue(done.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static void waitForToast(String text) throws Exception {
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Types the code into the sale-code screen the caller opened and takes it; the caller gets result 1009. */
	static void useCode(Activity caller, String code) throws Exception {
		UseSaleCodeActivity use = open(UseSaleCodeActivity.class);
		Intent useRequest = started;
		((EditText) use.findViewById(R.id.code_edt)).setText(code);
		click(use, R.id.confirm_use);
		SaleCodeDetailActivity detail = open(SaleCodeDetailActivity.class);
		assertEquals("使用", text(detail, R.id.confirm_btn));
		click(detail, R.id.confirm_btn);
		returnTo(use, started, detail);
		returnTo(caller, useRequest, use);
	}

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
		assertEquals(2000, unpaid.totalFee);
		assertEquals("photo-1", unpaid.photoUid);

		PayTask.payNextOrder();
		click(pay, R.id.confirm_btn);
		waitForToast("支付成功");
		assertEquals(1007, shadowOf(pay).getResultCode());
		Shop.Order order = shop.ordersOf(user).get(1);
		assertEquals("waiting_paid", order.status);
		assertEquals("fail", shop.alipayNotify(order.id, "2.0").getString("status"));
		assertEquals("ok", shop.alipayNotify(order.id, "20.0").getString("status"));
		assertEquals("waiting_service", order.status);
	}

	@Test
	public void aSaleCodeCoveringThePricePaysTheReportWithoutAlipay() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13800000402");
		Shop shop = Shop.get();
		shop.addSaleCode("REPORT20", "20", "2099-12-31");
		PreferenceUtils.setBoolean(MyApplication.getInstance(), "reportFlag", true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmPayActivity.class).putExtra("entry_type", 1)
				.putExtra("testId", "t-9").putExtra("photoUid", "p1,p2");
		ConfirmPayActivity pay = Robolectric.buildActivity(ConfirmPayActivity.class, intent).setup().get();
		assertEquals("上传体检报告", text(pay, R.id.pay_content_txt));
		click(pay, R.id.sale_code);
		useCode(pay, "REPORT20");
		assertEquals("已使用", text(pay, R.id.code_status));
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
		controller.pause().stop().destroy();
		TestSupport.waitFor(() -> order.status.equals("canceled"));
	}
}

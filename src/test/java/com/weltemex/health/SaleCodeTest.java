/*
 * Exercises the sale-code screens through the ShopTest helpers. A code typed into
 * UseSaleCodeActivity opens SaleCodeDetailActivity, and the detail screen's result goes back with
 * returnTo, using the intent that ShopTest.open recorded in started. Codes are added to the fake
 * Shop and driven into the used or held state by orders placed under other logged-in users. Those
 * orders must come before the tester's own login, so the order of the logins matters.
 */
package com.weltemex.health;

import static com.weltemex.health.ShopTest.click;
import static com.weltemex.health.ShopTest.open;
import static com.weltemex.health.ShopTest.returnTo;
import static com.weltemex.health.ShopTest.started;
import static com.weltemex.health.ShopTest.text;
import static com.weltemex.health.ShopTest.type;
import static com.weltemex.health.ShopTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import jkb.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.view.View;

import com.weltemex.health.ctl.net.service.OrderPayService;
import com.weltemex.health.ctl.net.service.UploadHealthTestToOrderService;
import com.weltemex.health.uil.pay.SaleCodeDetailActivity;
import com.weltemex.health.uil.pay.UseSaleCodeActivity;

/** Sale codes (UseSaleCodeActivity, SaleCodeDetailActivity): each status the replacement answers and the way back. */
@RunWith(HealthTestRunner.class)
public class SaleCodeTest {

	/** Checks the code and opens the detail screen it leads to. */
	static SaleCodeDetailActivity check(UseSaleCodeActivity use, String code) throws Exception {
		// confirm_use checks the typed code and starts the detail screen. open also records its
		// intent in ShopTest.started, which the next returnTo needs.
		type(use, R.id.code_edt, code);
		click(use, R.id.confirm_use);
		return open(SaleCodeDetailActivity.class);
	}

	/** A face-diagnosis order of the user now logged in, using the code; paid when the code covers it. */
	static void serviceOrder(String code, boolean pay) throws Exception {
		// Calls the order service as the user now logged in, passing the code. The orderId in the
		// answer is needed only to pay the order.
		String orderId = TestSupport.call(new UploadHealthTestToOrderService(), 1, "face_diagnose", "B", "A1", "photo", code)
				.get("orderId").toString();
		if (pay) {
			// Paying makes the code used by that order; an unpaid order leaves the code held, so
			// other users see it as being used by someone else.
			assertEquals("ok", TestSupport.call(new OrderPayService(), 4, orderId).get("status"));
		}
	}

	@Test
	public void eachStatusShowsItsTextAndButtonsAndAnotherCodeClearsTheField() throws Exception {
		Shop shop = Shop.get();
		shop.addSaleCode("SC-USED", "20", "2099-12-31");
		shop.addSaleCode("SC-HELD", "5", "2099-12-31");
		shop.addSaleCode("SC-OLD", "5", "2014-01-01");
		shop.addSaleCode("SC-FIVE", "5", "2099-12-31");
		TestSupport.loggedIn("13800000301");
		// User 301 pays with SC-USED and user 302 holds SC-HELD unpaid, so user 303 sees both
		// codes as taken.
		serviceOrder("SC-USED", true);
		TestSupport.loggedIn("13800000302");
		serviceOrder("SC-HELD", false);
		TestSupport.loggedIn("13800000303");

		UseSaleCodeActivity use = Robolectric.buildActivity(UseSaleCodeActivity.class).setup().get();
		// An empty field is refused with a toast and starts no detail screen.
		click(use, R.id.confirm_use);
		waitForToast("优惠码不能为空");
		// A null text marks the expired case: the code's date of 2014-01-01 is past, so the expire
		// view shows instead of warn_tip.
		String[][] cases = { { "SC-NONE", "该优惠码不存在" }, { "SC-USED", "该优惠码已被使用过" },
				{ "SC-HELD", "该优惠码正在被他人使用" }, { "SC-OLD", null } };
		for (String[] c : cases) {
			SaleCodeDetailActivity detail = check(use, c[0]);
			assertEquals(c[1] == null ? View.VISIBLE : View.GONE, detail.findViewById(R.id.expire).getVisibility());
			if (c[1] != null) {
				assertEquals(c[1], text(detail, R.id.warn_tip));
			}
			assertEquals("换一个", text(detail, R.id.confirm_btn));
			assertEquals("暂不使用", text(detail, R.id.cancl_btn));
			// 换一个 finishes the detail screen. Back on the use screen the field is cleared, and the
			// same use screen is reused for every case.
			click(detail, R.id.confirm_btn);
			returnTo(use, started, detail);
			assertEquals("", text(use, R.id.code_edt));
		}

		// A code that is valid and free shows the content view, with its amount "5" formatted as
		// "5元" and its end date as given.
		SaleCodeDetailActivity valid = check(use, "SC-FIVE");
		assertEquals(View.VISIBLE, valid.findViewById(R.id.content).getVisibility());
		assertEquals("SC-FIVE", text(valid, R.id.sale_code));
		assertEquals("5元", text(valid, R.id.amount));
		assertEquals("2099-12-31", text(valid, R.id.period_time));
		assertEquals("取消", text(valid, R.id.cancl_btn));
		click(valid, R.id.cancl_btn);
		returnTo(use, started, valid);
		assertEquals("", text(use, R.id.code_edt));
	}

	@Test
	public void usingAValidCodeReturnsItsAmountAndNotNowLeavesWithout() throws Exception {
		Shop.get().addSaleCode("SC-TEN", "10", "2099-12-31");
		TestSupport.loggedIn("13800000304");
		UseSaleCodeActivity use = Robolectric.buildActivity(UseSaleCodeActivity.class).setup().get();
		SaleCodeDetailActivity detail = check(use, "SC-TEN");
		click(detail, R.id.confirm_btn);
		returnTo(use, started, detail);
		// Using the code finishes the use screen with result 1009, carrying the code and its
		// amount as a double: "10" becomes 10.0.
		assertEquals(1009, shadowOf(use).getResultCode());
		assertEquals("SC-TEN", shadowOf(use).getResultIntent().getStringExtra("code"));
		assertEquals(10.0, shadowOf(use).getResultIntent().getDoubleExtra("reducePrice", 0), 0);

		UseSaleCodeActivity other = Robolectric.buildActivity(UseSaleCodeActivity.class).setup().get();
		SaleCodeDetailActivity missing = check(other, "SC-MISSING");
		// Cancelling on an unknown code finishes the use screen with result 0, so the caller
		// receives no code.
		click(missing, R.id.cancl_btn);
		returnTo(other, started, missing);
		assertTrue(other.isFinishing());
		assertEquals(0, shadowOf(other).getResultCode());
	}
}

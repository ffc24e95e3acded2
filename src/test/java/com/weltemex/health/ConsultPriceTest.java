/*
 * Checks a prescription written into a chat: the link in the chat's message, the price consult
 * screen it opens and paying the ask-price fee through the Alipay SDK. The server side is jkb's
 * Consult and Shop, with order status read straight from Shop's orders map.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jkb.Consult;
import jkb.JkbServer;
import jkb.Shop;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.weltemex.health.ctl.net.service.SendMessageService;
import com.weltemex.health.lcl.MyPushMessageReceiver;
import com.weltemex.health.uil.pay.OrderDetailActivity;
import com.weltemex.health.uil.user.ChatActivity;
import com.weltemex.health.uil.user.Consult_Price_Activity;

/** A prescription in the chat: its price consult screen and paying the ask-price fee. */
@RunWith(HealthTestRunner.class)
public class ConsultPriceTest {

	/**
	 * Empties the receiver's static list after the test, as ChatTest does, so the chat opened here
	 * leaves nothing for later tests.
	 */
	@After
	public void tearDown() {
		MyPushMessageReceiver.ehList.clear();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void prescriptionLinkShowsItAndTheFeeIsPaidThroughAlipay() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13800000501");
		ShopTest.addAddress("张三", "320102", "1");
		// The first text creates the conversation on the server; its woid from the service's
		// result is what Consult.prescribe attaches the prescription to.
		String woid = TestSupport.call(new SendMessageService(), 1, "0", "失眠多梦", "王仁和", "", "d11", "0", null)
				.get("woid").toString();
		// Two herbs with their weights, the advice and a count of "7"; the returned id is the key
		// into Consult.prescriptions used below.
		String id = Consult.prescribe(woid, new JSONArray().put(new JSONObject().put("name", "酸枣仁").put("weight", "15"))
				.put(new JSONObject().put("name", "茯苓").put("weight", "10")), "每日一剂，水煎服", "7");

		ChatActivity chat = ChatTest.openChat(0).get();
		// Row 0 is the user's text and row 1 the prescription, whose text carries one clickable
		// span over its link words.
		TestSupport.waitFor(() -> ChatTest.messages(chat).getCount() == 2);
		ListView list = ChatTest.messages(chat);
		TextView link = list.getAdapter().getView(1, null, list).findViewById(R.id.message_txt);
		Spanned text = (Spanned) link.getText();
		ClickableSpan span = text.getSpans(0, text.length(), ClickableSpan.class)[0];
		assertEquals("我的药方", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
		// Calling the span's onClick directly is what a tap on those words would do: it starts the
		// price screen.
		span.onClick(link);
		Consult_Price_Activity price = TestSupport.next(Consult_Price_Activity.class);
		Button pay = price.findViewById(R.id.pay_btn);
		// The button is enabled and labelled for the fee only once the prescription has loaded;
		// each herb becomes a line of name, space, weight and "g", joined by newlines.
		TestSupport.waitFor(() -> pay.isEnabled() && pay.getText().toString().equals("支付询价费"));
		assertEquals("在线核价", text(price, R.id.sec_title_txt));
		assertEquals("酸枣仁 15g\n茯苓 10g", text(price, R.id.prescription_txt));
		assertEquals("每日一剂，水煎服", text(price, R.id.take_advice_txt));
		assertEquals("7", text(price, R.id.count_txt));
		assertEquals("张三", text(price, R.id.receive_name_txt));
		assertEquals(View.GONE, price.findViewById(R.id.no_address).getVisibility());

		// The first payment must end as cancelled by the user, and the order made for the
		// prescription stays waiting for the ask-price fee.
		pay.performClick();
		TestSupport.waitFor(() -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
		String orderId = Consult.prescriptions.get(id).getString("orderId");
		assertEquals("waiting_ask_paid", Shop.get().orders.get(orderId).status);

		// payNextOrder makes the next PayTask succeed; the server is then told of the 10.00
		// payment, which moves the order to price checking and relabels the button.
		PayTask.payNextOrder();
		pay.performClick();
		assertEquals("ok", Shop.get().alipayNotify(orderId, "10.00").getString("status"));
		TestSupport.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		ChatTest.settle();
		assertEquals("订单核价中", pay.getText().toString());
		assertEquals("waiting_price_of_nuclear", Shop.get().orders.get(orderId).status);

		// With the fee paid, the button closes the price screen and opens the order's detail,
		// which must show the prescription's title.
		pay.performClick();
		assertTrue(price.isFinishing());
		OrderDetailActivity detail = TestSupport.next(OrderDetailActivity.class);
		String title = Consult.prescriptions.get(id).getString("title");
		TestSupport.waitFor(() -> title.equals(text(detail, R.id.goods_name)));
	}
}

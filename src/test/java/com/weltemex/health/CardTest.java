/*
 * Binds a bank card against the Shop replacement and then unbinds it. The path runs from
 * MyCardActivity through the bank-select dialog, FillCardNumberActivity and the confirm dialog,
 * and the test checks the masked list row, duplicate refusal and the empty state. `bound` is the
 * user's live card list on the server, so it shows each bind and unbind.
 */
package com.weltemex.health;

import static com.weltemex.health.ShopTest.click;
import static com.weltemex.health.ShopTest.open;
import static com.weltemex.health.ShopTest.returnTo;
import static com.weltemex.health.ShopTest.started;
import static com.weltemex.health.ShopTest.type;
import static com.weltemex.health.ShopTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import jkb.JkbServer;
import jkb.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.health.uil.pay.FillCardNumberActivity;
import com.weltemex.health.uil.pay.MyCardActivity;
import com.weltemex.health.view.ConfirmAddCardDialog;
import com.weltemex.health.view.SelectCardDialog;

/** Bank cards (MyCardActivity, SelectCardDialog, FillCardNumberActivity, ConfirmAddCardDialog). */
@RunWith(HealthTestRunner.class)
public class CardTest {

	/** Waits for the latest dialog to be a showing one of the class. */
	static <T extends Dialog> T dialog(Class<T> cls) throws Exception {
		// The latest dialog can still be an earlier, dismissed one, so the wait needs both the
		// right class and a dialog that is showing.
		TestSupport.waitFor(() -> cls.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return cls.cast(ShadowDialog.getLatestDialog());
	}

	/** Picks the bank in the add dialog and types the number into the screen it opens; answers that screen. */
	static FillCardNumberActivity fill(MyCardActivity cards, int bank, String number) throws Exception {
		// The tap is repeated on each poll until the select dialog shows, so an early tap the
		// screen ignores does not stall the test.
		TestSupport.waitFor(() -> {
			click(cards, R.id.add_btn);
			return ShadowDialog.getLatestDialog() instanceof SelectCardDialog && ShadowDialog.getLatestDialog().isShowing();
		});
		SelectCardDialog select = dialog(SelectCardDialog.class);
		ListView banks = (ListView) select.findViewById(R.id.bank_list);
		// The select dialog lists three banks; `bank` is the row index picked.
		TestSupport.waitFor(() -> banks.getChildCount() == 3);
		banks.performItemClick(banks.getChildAt(bank), bank, bank);
		select.findViewById(R.id.confirm_btn).performClick();
		FillCardNumberActivity fill = open(FillCardNumberActivity.class);
		type(fill, R.id.card_numedt, number);
		click(fill, R.id.confirm_add);
		// Returns the number screen so the caller can check the result or retype the number.
		return fill;
	}

	@Test
	public void bindACardOnceAndUnbindIt() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13800001001");
		List<Shop.Card> bound = Shop.get().cardsOf(user);
		MyCardActivity cards = Robolectric.buildActivity(MyCardActivity.class).setup().get();
		TestSupport.waitFor(() -> cards.findViewById(R.id.no_card_layout).getVisibility() == View.VISIBLE);

		FillCardNumberActivity fill = fill(cards, 1, "622200001111");
		// A twelve-digit number is refused and the screen stays open for retyping.
		waitForToast("请输入正确的银行卡号");
		type(fill, R.id.card_numedt, "6222000011112222");
		click(fill, R.id.confirm_add);
		ConfirmAddCardDialog confirm = dialog(ConfirmAddCardDialog.class);
		assertEquals("6222000011112222", ((TextView) confirm.findViewById(R.id.text2)).getText().toString());
		confirm.findViewById(R.id.confirm_btn).performClick();
		waitForToast("绑定银行卡成功");
		returnTo(cards, started, fill);
		ListView list = (ListView) cards.findViewById(R.id.card_list);
		TestSupport.waitFor(() -> list.getChildCount() == 1);
		// The row masks all but the last four digits.
		assertEquals("***************2222", ((TextView) list.getChildAt(0).findViewById(R.id.card_num)).getText().toString());
		assertEquals(View.GONE, cards.findViewById(R.id.no_card_layout).getVisibility());

		// Binding the same number again, even under another bank, is refused; the screen stays
		// open and the server keeps one card.
		FillCardNumberActivity again = fill(cards, 0, "6222000011112222");
		dialog(ConfirmAddCardDialog.class).findViewById(R.id.confirm_btn).performClick();
		waitForToast("该卡已绑定过，请换一张卡绑定");
		assertTrue(!again.isFinishing() && bound.size() == 1);

		list.getChildAt(0).findViewById(R.id.unbind_card).performClick();
		ConfirmAddCardDialog unbind = dialog(ConfirmAddCardDialog.class);
		assertEquals("确认解除绑定？", ((TextView) unbind.findViewById(R.id.dialog_title)).getText().toString());
		unbind.findViewById(R.id.confirm_btn).performClick();
		waitForToast("解除绑定成功");
		// Unbinding the only card brings back the empty-state layout.
		assertEquals(View.VISIBLE, cards.findViewById(R.id.no_card_layout).getVisibility());
		assertTrue(bound.isEmpty());
	}
}

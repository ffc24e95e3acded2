/*
 * Works through delivery addresses against the Shop replacement. The test adds an address through
 * AddAddressActivity, edits and deletes it through ModficaitonAddressActivity, and reads the
 * refreshed ManagerAddressActivity list, with results delivered back by ShopTest.returnTo. It also
 * walks the ProvinceActivity region picker through a network failure, back-navigation and regions
 * that end at the city or province level. `saved` is the user's live address list on the server,
 * so it shows each change as it happens.
 */
package com.weltemex.health;

import static com.weltemex.health.ShopTest.click;
import static com.weltemex.health.ShopTest.open;
import static com.weltemex.health.ShopTest.pickRegion;
import static com.weltemex.health.ShopTest.returnTo;
import static com.weltemex.health.ShopTest.row;
import static com.weltemex.health.ShopTest.started;
import static com.weltemex.health.ShopTest.text;
import static com.weltemex.health.ShopTest.type;
import static com.weltemex.health.ShopTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import jkb.JkbServer;
import jkb.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.health.bean.BaseRegions;
import com.weltemex.health.uil.pay.AddAddressActivity;
import com.weltemex.health.uil.pay.ManagerAddressActivity;
import com.weltemex.health.uil.pay.ModficaitonAddressActivity;
import com.weltemex.health.uil.pay.ProvinceActivity;

/** Delivery addresses (ManagerAddressActivity, AddAddressActivity, ModficaitonAddressActivity, ProvinceActivity). */
@RunWith(HealthTestRunner.class)
public class AddressTest {

	/** Waits for the list to show rows rows and taps row i. */
	static void tapRow(ListView list, int rows, int i) throws Exception {
		// Waits for both the adapter count and the laid-out children. performItemClick is given
		// the child view, so the rows must exist as views, not just as data.
		TestSupport.waitFor(() -> list.getCount() == rows && list.getChildCount() == rows);
		list.performItemClick(list.getChildAt(i), i, i);
	}

	static String rowText(ListView list, int id) {
		// Reads a text view from the first row only; each test keeps a single address at a time.
		return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}

	@Test
	public void addEditAndDeleteAnAddressFromTheList() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13800000501");
		// The same list is asserted after every step and ends up empty after the delete, so it
		// reflects the server's changes directly.
		List<Shop.Address> saved = Shop.get().addressesOf(user);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManagerAddressActivity.class).putExtra("isFromBuy", false);
		ManagerAddressActivity manager = Robolectric.buildActivity(ManagerAddressActivity.class, intent).setup().get();
		ListView list = (ListView) manager.findViewById(R.id.address_list);
		assertEquals("收货地址", text(manager, R.id.sec_title_txt));

		click(manager, R.id.add_btn);
		AddAddressActivity add = open(AddAddressActivity.class);
		// Keeps the intent that opened the add screen before `started` moves on, because returnTo
		// needs it to deliver the add screen's result to the manager.
		Intent addRequest = started;
		type(add, R.id.user_name, "赵六");
		// A seven-digit phone is refused when saving.
		type(add, R.id.user_phoneNum, "1234567");
		type(add, R.id.address_detail, "汉中路8号");
		click(add, R.id.save_button);
		waitForToast("请输入正确的手机号码");
		type(add, R.id.user_phoneNum, "13712345678");
		pickRegion(add, R.id.address_sheng, "江苏省", "南京市", "玄武区");
		// A second pick replaces the first one. Choosing "其它区" leaves only province and city in
		// the field.
		pickRegion(add, R.id.address_sheng, "江苏省", "南京市", "其它区");
		assertEquals("江苏省南京市", text(add, R.id.address_sheng));
		click(add, R.id.save_button);
		TestSupport.waitFor(add::isFinishing);
		returnTo(manager, addRequest, add);
		TestSupport.waitFor(() -> list.getChildCount() == 1);
		assertEquals("江苏省南京市汉中路8号", rowText(list, R.id.receive_address));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.status).getVisibility());
		assertEquals("320100", saved.get(0).cityCode);
		// The first address saved is stored as the default, which matches the visible status badge
		// on its row.
		assertEquals("1", saved.get(0).isDefault);

		tapRow(list, 1, 0);
		ModficaitonAddressActivity edit = open(ModficaitonAddressActivity.class);
		assertEquals("赵六", text(edit, R.id.name_et));
		type(edit, R.id.name_et, "赵七");
		pickRegion(edit, R.id.address_et, "江苏省", "南京市", "玄武区");
		// A region picked with only two levels replaces the three-level one, and the stored
		// district code is cleared to an empty string.
		pickRegion(edit, R.id.address_et, "北京市", "东城区");
		click(edit, R.id.save_bt);
		waitForToast("修改成功");
		// `started` now holds the intent that opened the edit screen.
		returnTo(manager, started, edit);
		// The list reloads after the edit, so the wait also checks the new name and not just the
		// row count.
		TestSupport.waitFor(() -> list.getChildCount() == 1 && rowText(list, R.id.receive_name).equals("赵七"));
		assertEquals("北京市东城区汉中路8号", rowText(list, R.id.receive_address));
		assertEquals("", saved.get(0).districtCode);

		tapRow(list, 1, 0);
		ModficaitonAddressActivity delete = open(ModficaitonAddressActivity.class);
		click(delete, R.id.del_bt);
		waitForToast("删除成功");
		returnTo(manager, started, delete);
		TestSupport.waitFor(() -> list.getCount() == 0);
		assertTrue(saved.isEmpty());
	}

	@Test
	public void thePickerEndsAtTheLastLevelARegionHasAndStepsBack() throws Exception {
		TestSupport.loggedIn("13800000502");
		ProvinceActivity picker = Robolectric.buildActivity(ProvinceActivity.class).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.province_ll);
		// Waits until the provinces have loaded before looking up a row.
		TestSupport.waitFor(() -> row(list, "湖北省") >= 0);
		// no network: the tap leaves the picker on the provinces
		ConnectivityManager network = picker.getSystemService(ConnectivityManager.class);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// Removing the active network makes the tap fail with a toast while the picker stays on
		// the provinces; the saved info is put back afterwards.
		shadowOf(network).setActiveNetworkInfo(null);
		list.performItemClick(null, row(list, "湖北省"), 0);
		waitForToast("网络连接失败，请检查网络设置");
		shadowOf(network).setActiveNetworkInfo(connected);
		list.performItemClick(null, row(list, "湖北省"), 0);
		TestSupport.waitFor(() -> row(list, "仙桃市") >= 0);
		assertEquals("选择城市", text(picker, R.id.sec_title_txt));
		// Back steps up one level, to the provinces, instead of closing the picker.
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("选择省份", text(picker, R.id.sec_title_txt));
		TestSupport.waitFor(() -> row(list, "台湾省") >= 0);
		list.performItemClick(null, row(list, "湖北省"), 0);
		TestSupport.waitFor(() -> row(list, "仙桃市") >= 0);
		list.performItemClick(null, row(list, "仙桃市"), 0);
		// 仙桃市 has no lower level, so picking it finishes the picker with province and city set and
		// no "co" extra.
		assertTrue(picker.isFinishing());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("湖北省", ((BaseRegions) result.getSerializableExtra("p")).getRegionName());
		assertEquals("仙桃市", ((BaseRegions) result.getSerializableExtra("c")).getRegionName());
		assertNull(result.getSerializableExtra("co"));

		// A fresh picker shows that 台湾省 ends at the province: one tap finishes it with no city.
		ProvinceActivity taiwan = Robolectric.buildActivity(ProvinceActivity.class).setup().get();
		ListView provinces = (ListView) taiwan.findViewById(R.id.province_ll);
		TestSupport.waitFor(() -> row(provinces, "台湾省") >= 0);
		provinces.performItemClick(null, row(provinces, "台湾省"), 0);
		assertTrue(taiwan.isFinishing());
		assertNull(shadowOf(taiwan).getResultIntent().getSerializableExtra("c"));
	}
}

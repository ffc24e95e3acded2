/*
 * Walks from the goods lists to a product's detail and on to the buy screen. goods builds the list
 * activity from an intent and waits for both the expected item count and laid-out rows, because
 * rows are read through RecordTest helpers and clicked by child view. Without a type extra the
 * list is titled 节气商品; with type 1 it is titled 养生茶.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.weltemex.health.bean.ProductInfo;
import com.weltemex.health.uil.health.AllGoodsActivity;
import com.weltemex.health.uil.health.CommodityDetailActivity;
import com.weltemex.health.uil.pay.BuyGoodsActivity;

/** Job 8: the goods lists, a product's detail and on to the shop's buy screen. */
@RunWith(HealthTestRunner.class)
public class HealthGoodsTest {

	static AllGoodsActivity goods(Intent intent, int count) throws Exception {
		final AllGoodsActivity goods = Robolectric.buildActivity(AllGoodsActivity.class, intent).setup().get();
		final ListView list = (ListView) goods.findViewById(R.id.all_good);
		// A child count above zero means rows have been laid out, which the later getChildAt(0)
		// click needs.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == count && list.getChildCount() > 0);
		return goods;
	}

	@Test
	public void seasonAndCategoryListsOpenTheProductWhichLeadsToBuying() throws Exception {
		TestSupport.loggedIn("13800008801");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), AllGoodsActivity.class);
		AllGoodsActivity season = goods(start, 3);
		assertEquals("节气商品", RecordTest.text(season, R.id.sec_title_txt));
		ListView list = (ListView) season.findViewById(R.id.all_good);
		assertEquals("艾草香囊", RecordTest.row(list.getAdapter(), 1, list, R.id.goods_name));

		AllGoodsActivity tea = goods(new Intent(start).putExtra("type", "1"), 4);
		assertEquals("养生茶", RecordTest.text(tea, R.id.sec_title_txt));
		list = (ListView) tea.findViewById(R.id.all_good);
		// The list shows the price with two decimals, while the detail below shows ¥38.0 for the
		// same product.
		assertEquals("¥38.00", RecordTest.row(list.getAdapter(), 0, list, R.id.goods_price));
		list.performItemClick(list.getChildAt(0), 0, 0);
		final CommodityDetailActivity detail = TestSupport.next(CommodityDetailActivity.class);
		TestSupport.waitFor(() -> RecordTest.text(detail, R.id.goods_detail_name).length() > 0);
		assertEquals("菊花枸杞茶", RecordTest.text(detail, R.id.goods_detail_name));
		assertEquals("¥38.0", RecordTest.text(detail, R.id.goods_detail_price));
		assertEquals("快递：¥10.0", RecordTest.text(detail, R.id.postage));
		assertEquals("02584001234", RecordTest.text(detail, R.id.phone_num));

		// Buying passes type 1 and the loaded product, whose id is 101.
		detail.findViewById(R.id.commodity_buy).performClick();
		Intent buy = TestSupport.nextIntent();
		assertEquals(BuyGoodsActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("1", buy.getStringExtra("type"));
		assertEquals("101", ((ProductInfo) buy.getSerializableExtra("productInfo")).getId());
	}

	@Test
	public void aDeletedProductFromAnOrderShowsNoDetail() throws Exception {
		TestSupport.loggedIn("13800008802");
		// The id comes with status deleted. Right after setup, the no-data view must be visible
		// and the button bar hidden, with no load awaited.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityDetailActivity.class).putExtra("id", "101")
				.putExtra("status", "deleted");
		CommodityDetailActivity detail = Robolectric.buildActivity(CommodityDetailActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.no_data).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.commodity_btn).getVisibility());
	}
}

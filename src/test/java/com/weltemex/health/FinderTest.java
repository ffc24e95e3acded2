/*
 * Exercises the drugstore, doctor and health-care finder screens: paging their results, placing
 * markers on the map, and filtering by area or keyword. Every test starts through open, which
 * stores the health tab's city and coordinates in preferences and sets the location system
 * properties; the @After method clears those properties. pickArea and search copy what the
 * title-bar dialogs do. Each takes the intent the finder started, builds the dialog activity from
 * it, acts inside it and feeds its result back with receiveResult. Row counts read the wrapped
 * adapter because the list carries a footer view.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.HashMap;

import jkb.JkbServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.uil.fav.BuyMedicineActivity;
import com.weltemex.health.uil.fav.CommercialDetailActivity;
import com.weltemex.health.uil.fav.HealthCareActivity;
import com.weltemex.health.uil.fav.VisitDoctorActivity;
import com.weltemex.health.uil.user.LoginActivity;
import com.weltemex.health.view.SearchDrugstoreDialog;
import com.weltemex.health.view.SelectAreaDialog;

/** The drugstore, doctor and health-care finders of the health tab, their area and keyword dialogs and the paging footer. */
@RunWith(HealthTestRunner.class)
public class FinderTest {

	@After
	public void located() {
		// All three properties are cleared because open always sets all three, even when the city
		// is empty.
		System.clearProperty("health.location.city");
		System.clearProperty("health.location.lat");
		System.clearProperty("health.location.lng");
	}

	/** Opens the finder as the health tab leaves it (city 南京市 and its place stored), the phone being at 新街口 in fixCity. */
	private static <T extends Activity> T open(Class<T> finder, String account, String fixCity) throws Exception {
		JkbServer.get();
		// A null account leaves no user signed in, which the finder answers by sending the user to
		// login.
		if (account != null) {
			TestSupport.loggedIn(account);
		}
		// The preferences describe where the tab last was, and the system properties describe the
		// new location result. Only the city passed in can make the two disagree.
		PreferenceUtils.setString(MyApplication.getInstance(), "currentCity", "南京市");
		PreferenceUtils.setString(MyApplication.getInstance(), "latitude", "32.060255");
		PreferenceUtils.setString(MyApplication.getInstance(), "longitude", "118.796877");
		System.setProperty("health.location.city", fixCity);
		System.setProperty("health.location.lat", "32.05");
		System.setProperty("health.location.lng", "118.78");
		return Robolectric.buildActivity(finder).setup().get();
	}

	private static ListView list(Activity finder) {
		return (ListView) finder.findViewById(R.id.id_commercial_listview);
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, String> row(Activity finder, int i) {
		// Positions count through the header adapter: index 0 is the first store, and an index
		// equal to the store count reaches the footer.
		return (HashMap<String, String>) list(finder).getAdapter().getItem(i);
	}

	private static int rows(Activity finder) {
		// Going to the wrapped adapter leaves the footer out, so this is the number of stores
		// only.
		return ((HeaderViewListAdapter) list(finder).getAdapter()).getWrappedAdapter().getCount();
	}

	private static void waitRows(Activity finder, int count) throws Exception {
		TestSupport.waitFor(() -> rows(finder) == count);
	}

	@SuppressWarnings("unchecked")
	private static ItemizedOverlay<OverlayItem> markers(Activity finder) {
		for (Overlay o : ((MapView) finder.findViewById(R.id.bmapsView)).getOverlays()) {
			if (o instanceof ItemizedOverlay) {
				return (ItemizedOverlay<OverlayItem>) o;
			}
		}
		return null;
	}

	private static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String area(Activity finder) {
		return ((TextView) finder.findViewById(R.id.titlebar_sec_area_txt)).getText().toString();
	}

	/** Taps the title's area button and picks the row of that name in the area dialog. */
	private static void pickArea(Activity finder, String name) throws Exception {
		finder.findViewById(R.id.titlebar_sec_area_layout).performClick();
		// The area button starts SelectAreaDialog as an activity, so the request is taken from the
		// queue of started intents.
		Intent request = TestSupport.nextIntent();
		assertEquals(SelectAreaDialog.class.getName(), request.getComponent().getClassName());
		SelectAreaDialog dialog = Robolectric.buildActivity(SelectAreaDialog.class, request).setup().get();
		ListView areas = (ListView) dialog.findViewById(R.id.id_area_listview);
		TestSupport.waitFor(() -> areas.getCount() > 0);
		// Every row is scanned, and a name that is not in the list clicks nothing.
		for (int i = 0; i < areas.getCount(); i++) {
			if (name.equals(((HashMap<?, ?>) areas.getItemAtPosition(i)).get("name"))) {
				shadowOf(areas).performItemClick(i);
			}
		}
		// The dialog's result has to be handed to the finder explicitly, because the two
		// activities are driven separately here.
		shadowOf(finder).receiveResult(request, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
	}

	/** Taps the title's search button and searches the keyword in the search dialog. */
	private static void search(Activity finder, String keyword) throws Exception {
		finder.findViewById(R.id.titlebar_sec_search_layout).performClick();
		Intent request = TestSupport.nextIntent();
		SearchDrugstoreDialog dialog = Robolectric.buildActivity(SearchDrugstoreDialog.class, request).setup().get();
		EditText input = (EditText) dialog.findViewById(R.id.id_input_edit_text);
		shadowOf(dialog).setCurrentFocus(input);
		input.setText(keyword);
		dialog.findViewById(R.id.id_search_btn).performClick();
		// An empty keyword leaves the dialog open with a toast, so a result is sent back only when
		// the dialog has finished.
		if (dialog.isFinishing()) {
			shadowOf(finder).receiveResult(request, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
		}
	}

	@Test
	public void nearbyDrugstoresPageTenAtATimeAndShowOnTheMap() throws Exception {
		BuyMedicineActivity finder = open(BuyMedicineActivity.class, "13900000401", "南京市");
		// The first page holds 10 stores, and the visible footer text shows that more can be
		// loaded.
		waitRows(finder, 10);
		assertEquals("附近", area(finder));
		assertEquals("老百姓大药房(中山路店)", row(finder, 0).get("name"));
		// Distance is shown in whole metres with an m suffix.
		assertEquals("387m", ((TextView) list(finder).getAdapter().getView(0, null, list(finder))
				.findViewById(R.id.id_distance)).getText().toString());
		assertTrue(visible(finder, R.id.footer_view_txt));
		assertEquals(10, markers(finder).size());

		// Clicking the footer loads the next page. Only 2 more stores arrive, so the footer's text
		// and image both hide once the list is complete.
		finder.findViewById(R.id.footer_view_id).performClick();
		waitRows(finder, 12);
		assertFalse(visible(finder, R.id.footer_view_txt));
		assertFalse(visible(finder, R.id.footer_view_img));
		// two stores on one latitude keep a marker each
		assertEquals(12, markers(finder).size());

		HashMap<String, String> store = row(finder, 11);
		// The tap point is the store's decimal coordinates turned into microdegrees, the same unit
		// the markers use.
		markers(finder).onTap(new GeoPoint((int) (Double.parseDouble(store.get("latitude")) * 1E6),
				(int) (Double.parseDouble(store.get("longitude")) * 1E6)), null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(store.get("name"), ((TextView) popup.getContentView().findViewById(R.id.id_drugstore_name)).getText().toString());
		// Tapping the popup opens the detail screen with the tapped store's phone in its intent.
		popup.getContentView().findViewById(R.id.id_my_pop_win).performClick();
		Intent detail = TestSupport.nextIntent();
		assertEquals(CommercialDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(store.get("phone"), detail.getStringExtra("phone"));

		((RadioButton) finder.findViewById(R.id.drugstoretab_list)).setChecked(true);
		list(finder).getAdapter().getView(2, null, list(finder)).findViewById(R.id.layout_map_button_right).performClick();
		assertTrue(((RadioButton) finder.findViewById(R.id.drugstoretab_map)).isChecked());
		int selected = 0;
		for (int i = 0; i < markers(finder).size(); i++) {
			selected += "true".equals(markers(finder).getItem(i).getTitle()) ? 1 : 0;
		}
		assertEquals(1, selected);

		// A plain row click opens the detail for that row, carrying its name.
		shadowOf(list(finder)).performItemClick(0);
		assertEquals(row(finder, 0).get("name"), TestSupport.nextIntent().getStringExtra("name"));
	}

	@Test
	public void theAreaButtonListsTheCitysDistrictsAndNearby() throws Exception {
		BuyMedicineActivity finder = open(BuyMedicineActivity.class, "13900000402", "南京市");
		waitRows(finder, 10);
		// Picking a district reloads with its 4 stores, one marker each. No footer text shows
		// because they fit on one page.
		pickArea(finder, "玄武区");
		waitRows(finder, 4);
		assertEquals("玄武区", area(finder));
		assertEquals(4, markers(finder).size());
		assertFalse(visible(finder, R.id.footer_view_txt));

		pickArea(finder, "栖霞区");
		// A district with no stores shows the footer image over an empty list.
		TestSupport.waitFor(() -> visible(finder, R.id.footer_view_img));
		assertEquals(0, rows(finder));

		pickArea(finder, "附近");
		waitRows(finder, 10);
		assertEquals("附近", area(finder));
	}

	@Test
	public void aKeywordSearchListsItsMatchesOrRecommendsOthers() throws Exception {
		BuyMedicineActivity finder = open(BuyMedicineActivity.class, "13900000403", "南京市");
		waitRows(finder, 10);
		search(finder, "");
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

		// The space-separated words narrow the list to one store. The area label switches to 全部区域
		// and the list tab becomes selected.
		search(finder, "益丰 奥体");
		waitRows(finder, 1);
		assertEquals("益丰大药房(奥体店)", row(finder, 0).get("name"));
		assertEquals("全部区域", area(finder));
		assertTrue(((RadioButton) finder.findViewById(R.id.drugstoretab_list)).isChecked());
		assertFalse(visible(finder, R.id.layout_no_data_notify));

		// With no match, the no-data notice appears and 10 other stores are listed, which still
		// page on to 12.
		search(finder, "无此药店");
		TestSupport.waitFor(() -> visible(finder, R.id.layout_no_data_notify));
		waitRows(finder, 10);
		finder.findViewById(R.id.footer_view_id).performClick();
		waitRows(finder, 12);
	}

	@Test
	public void aFixOutsideTheChosenCityAsksForADistrictOfIt() throws Exception {
		// A location in a city other than the stored 南京市 makes the finder start the area dialog by
		// itself, with isnearby false and the label 区域. The dialog offers 5 districts, beginning
		// with 玄武区.
		BuyMedicineActivity finder = open(BuyMedicineActivity.class, "13900000404", "苏州市");
		Intent request = TestSupport.nextIntent();
		assertEquals(SelectAreaDialog.class.getName(), request.getComponent().getClassName());
		assertFalse(request.getBooleanExtra("isnearby", true));
		assertEquals("区域", area(finder));
		SelectAreaDialog dialog = Robolectric.buildActivity(SelectAreaDialog.class, request).setup().get();
		ListView areas = (ListView) dialog.findViewById(R.id.id_area_listview);
		TestSupport.waitFor(() -> areas.getCount() == 5);
		assertEquals("玄武区", ((HashMap<?, ?>) areas.getItemAtPosition(0)).get("name"));
	}

	@Test
	public void theDoctorAndCareFindersListTheirOwnKind() throws Exception {
		VisitDoctorActivity doctors = open(VisitDoctorActivity.class, "13900000405", "南京市");
		waitRows(doctors, 3);
		// A doctor row's name joins the doctor, the title and the hospital in one string.
		assertEquals("王建国 主治医师(鼓楼医院)", row(doctors, 0).get("name"));
		// The care finder is built without open and reuses the preferences and properties open set
		// for the doctors.
		HealthCareActivity care = Robolectric.buildActivity(HealthCareActivity.class).setup().get();
		waitRows(care, 3);
		assertEquals("康体养生馆(新街口店)", row(care, 0).get("name"));
		// the footer row below the stores opens nothing
		shadowOf(list(doctors)).performItemClick(3);
		// Index 3 equals the store count of 3, so both clicks land on the footer row.
		shadowOf(list(care)).performItemClick(3);
	}

	@Test
	public void aFixWithoutACityAsksEachFinderForADistrict() throws Exception {
		// An empty located city makes each of the three finders start the area dialog once, so
		// three such intents are queued.
		open(BuyMedicineActivity.class, "13900000406", "");
		Robolectric.buildActivity(VisitDoctorActivity.class).setup();
		Robolectric.buildActivity(HealthCareActivity.class).setup();
		for (int i = 0; i < 3; i++) {
			assertEquals(SelectAreaDialog.class.getName(), TestSupport.nextIntent().getComponent().getClassName());
		}
	}

	@Test
	public void aTapOnTheStoresWhileANewSearchLoadsIsNoCrash() throws Exception {
		BuyMedicineActivity finder = open(BuyMedicineActivity.class, "13900000407", "南京市");
		waitRows(finder, 10);
		search(finder, "益丰 奥体");
		// A touch on the list just after the search starts arrives while the new results are
		// loading. Idling 200 ms runs it before the single match is awaited.
		list(finder).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		waitRows(finder, 1);
	}

	@Test
	public void aSignedOutUserIsSentToLogin() throws Exception {
		// With no account the finder queues the login screen and toasts that the account is signed
		// in elsewhere.
		open(BuyMedicineActivity.class, null, "南京市");
		assertEquals(LoginActivity.class.getName(), TestSupport.nextIntent().getComponent().getClassName());
		assertEquals("您的账号已在其他地方登陆", ShadowToast.getTextOfLatestToast());
	}
}

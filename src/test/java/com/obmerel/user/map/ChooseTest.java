/*
 * Covers choosing a map address by keyword search, history and city, and choosing a service by a
 * typed word, all from the map's tool bar. Setup waits until the map shows the device's default
 * place name, so every test starts from the same located state. Helpers read list rows through the
 * adapter, pick a row by its text and read a private MapActivity field by reflection. Each pick
 * returns to MapActivity, whose tool-bar texts and static coordinates are then checked.
 */
package com.obmerel.user.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.user.AppDriver;
import com.obmerel.user.R;
import com.obmerel.user.citylist.CityListActivity;
import com.obmerel.user.mainview.ChooseAddrActivity;
import com.obmerel.user.mainview.ChooseSeverActivity;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.mainview.TitleWebActivity;
import com.obmerel.user.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Choosing the address (place search, city list) and the service (catalogue) from the map. */
@RunWith(RobolectricTestRunner.class)
public class ChooseTest {
	private AppDriver app;
	/**
	 * The activity from setup, whose private state field() reads.
	 */
	private MapActivity map;

	@Before
	public void start() throws Exception {
		app = new AppDriver().agreed();
		app.signIn("13800138007");
		map = app.launch().waitFor(MapActivity.class, 30000);
		// 20 seconds allows for the first location fix and its place name.
		app.until(() -> "天安门".equals(text(R.id.fragment_map_tools_addr)), 20000);
	}

	@After
	public void close() throws Exception {
		app.close();
	}

	private String text(int id) {
		return ((TextView) app.front().findViewById(id)).getText().toString();
	}

	private void type(int id, String s) {
		((EditText) app.front().findViewById(id)).setText(s);
		// The run lets the search triggered by the text change complete and fill the list.
		app.run(200);
	}

	/** The rows of the list as its adapter gives them. */
	private List<String> rows(int id) {
		ListView list = app.front().findViewById(id);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// An ItemAndNum row gives its item text and any other object its string form, so the
			// same helper serves both the address and the service lists.
			out.add(o instanceof com.obmerel.user.bean.ItemAndNum ? ((com.obmerel.user.bean.ItemAndNum) o).getItem() : String.valueOf(o));
		}
		return out;
	}

	private void pick(int id, String row) {
		ListView list = app.front().findViewById(id);
		// A row must match the whole text. If it is missing, the failure message shows the current
		// list.
		int i = rows(id).indexOf(row);
		assertTrue(row + " not in " + rows(id), i >= 0);
		// The adapter builds a fresh row view, so the row need not be laid out on screen.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		app.run(300);
	}

	private Object field(String name) throws Exception {
		Field f = MapActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(map);
	}

	@Test
	public void keywordSearchSetsTheMapAddressAndLocateReturns() throws Exception {
		app.click(R.id.fragment_map_tools_addr).waitFor(ChooseAddrActivity.class, 5000);
		type(R.id.activity_choose_addr_searchaddr, "博物");
		assertEquals(List.of("故宫博物院", "中国国家博物馆"), rows(R.id.activity_choose_addr_listview));
		pick(R.id.activity_choose_addr_listview, "故宫博物院");
		app.waitFor(MapActivity.class, 5000);
		assertEquals("故宫博物院", text(R.id.fragment_map_tools_addr));
		// 39.9163 is the picked place's latitude, compared within 1e-4.
		assertEquals(39.9163, MapActivity.mUserMoveLat, 1e-4);

		app.click(R.id.fragment_map_tools_addr).waitFor(ChooseAddrActivity.class, 5000);
		// Reopening with an empty search box lists only the history, which now holds the earlier
		// pick.
		assertEquals(List.of("故宫博物院"), rows(R.id.activity_choose_addr_listview)); // the history comes first
		type(R.id.activity_choose_addr_searchaddr, "王府井");
		pick(R.id.activity_choose_addr_listview, "王府井百货大楼");
		app.waitFor(MapActivity.class, 5000).findViewById(R.id.fragment_map_tools_addr);
		assertEquals("王府井百货大楼", text(R.id.fragment_map_tools_addr));
		// History fields are joined by 1r1 and entries by 1n1, newest first. The name comes first
		// and the street address second.
		assertTrue(Utils.getShareString("historyaddress").startsWith("王府井百货大楼1r1北京市东城区王府井大街255号1r1"));

		// Waits for the next device fix to update the static user location, so that locating
		// returns there.
		app.until(() -> MapActivity.userLocationLat == 39.9087, 8000); // the next fix from the device
		app.click(R.id.fragment_map_tools_locte).run(300);
		assertEquals("天安门", text(R.id.fragment_map_tools_addr));
		assertEquals(39.9087, MapActivity.mUserMoveLat, 1e-6);
	}

	@Test
	public void historyKeepsTheLastSixAddresses() throws Exception {
		StringBuilder h = new StringBuilder();
		// Six entries in the stored format: name, street, latitude and longitude separated by 1r1,
		// each entry ended by 1n1.
		for (int i = 1; i <= 6; i++)
			h.append("地址").append(i).append("1r1街").append(i).append("1r139.91r1116.41n1");
		Utils.putShareString("historyaddress", h.toString());
		app.click(R.id.fragment_map_tools_addr).waitFor(ChooseAddrActivity.class, 5000);
		type(R.id.activity_choose_addr_searchaddr, "北海");
		pick(R.id.activity_choose_addr_listview, "北海公园");
		// Adding a seventh entry drops the oldest. The new pick is first and 地址5 is last, so 地址6,
		// the last seeded entry, is gone.
		String[] kept = Utils.getShareString("historyaddress").split("1n1");
		assertEquals(6, kept.length);
		assertTrue(kept[0].startsWith("北海公园1r1"));
		assertTrue(kept[5].startsWith("地址5"));
	}

	@Test
	public void cityListSwitchesTheSearchCity() throws Exception {
		app.click(R.id.fragment_map_tools_addr).waitFor(ChooseAddrActivity.class, 5000);
		app.click(R.id.activity_choose_addr_city).waitFor(CityListActivity.class, 5000);
		// City rows are plain strings, matched whole.
		pick(R.id.listview, "上海市");
		app.waitFor(ChooseAddrActivity.class, 5000);
		assertEquals("上海市", text(R.id.activity_choose_addr_city));
		type(R.id.activity_choose_addr_searchaddr, "博物");
		// The search now runs in 上海市, so the Beijing museums from the first test are absent.
		assertEquals(List.of("上海博物馆"), rows(R.id.activity_choose_addr_listview));
		pick(R.id.activity_choose_addr_listview, "上海博物馆");
		app.waitFor(MapActivity.class, 5000);
		assertEquals("上海博物馆", text(R.id.fragment_map_tools_addr));
	}

	@Test
	public void typedWordPicksAServiceAndThePriceListShowsItsWorkers() throws Exception {
		app.click(R.id.fragment_map_tools_service_ly).waitFor(ChooseSeverActivity.class, 5000);
		type(R.id.activity_sever_class_edittext, "空调");
		List<String> found = rows(R.id.activity_sever_class_list_view);
		// Only the first five rows are fixed: the typed word itself, then its services.
		assertEquals(List.of("空调", "空调维修", "空调清洗", "空调加氟", "空调移机"), found.subList(0, 5));
		pick(R.id.activity_sever_class_list_view, "空调维修");
		app.waitFor(MapActivity.class, 5000);
		assertEquals("空调维修(空调)", text(R.id.fragment_map_tools_type));
		// Picking a service stores 101 in the private field, while picking the bare word further
		// down stores 100.
		assertEquals("101", field("mUserChooserServerNum"));

		app.click(R.id.fragment_map_tools_more);
		TitleWebActivity web = app.waitFor(TitleWebActivity.class, 10000);
		String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.activity_act_title_web)).getLastLoadedUrl();
		String page;
		// The itemname parameter is removed before the price page is fetched directly. The checks
		// show the page still lists only workers of the picked service.
		try (InputStream in = new URL(url.replaceAll("&itemname=[^&]*", "")).openStream()) {
			page = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(page, page.contains("参考价目表 · 空调维修") && page.contains("张建国") && page.contains("周洁"));
		assertTrue(page, !page.contains("李明")); // he does not repair air conditioners
		app.click(R.id.base_title_back).waitFor(MapActivity.class, 5000);

		app.click(R.id.fragment_map_tools_service_ly).waitFor(ChooseSeverActivity.class, 5000);
		type(R.id.activity_sever_class_edittext, "漏水");
		// A word that matches several services lists itself among them. Picking the word itself
		// shows it without a parent in brackets.
		assertTrue(rows(R.id.activity_sever_class_list_view).containsAll(List.of("漏水", "水管漏水", "屋顶漏水")));
		pick(R.id.activity_sever_class_list_view, "漏水");
		app.waitFor(MapActivity.class, 5000);
		assertEquals("漏水", text(R.id.fragment_map_tools_type));
		assertEquals("100", field("mUserChooserServerNum"));
	}
}

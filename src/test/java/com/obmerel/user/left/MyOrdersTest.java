/*
 * Checks the my-orders screen against orders created in the backend: the tab each order lands on,
 * the texts and buttons of its row, and the dialogs and requests its actions lead to. Four orders
 * are seeded before each test: one waiting, one taken, one paid and one cancelled. Tests change
 * the JSON of these orders in place to imitate server-side updates, then deliver a push over the
 * backend's Comm connection so that the app reloads. Rows are inspected by asking the list's
 * adapter to build each view, so their texts can be read without a layout pass.
 */
package com.obmerel.user.left;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obmerel.user.AppDriver;
import com.obmerel.user.R;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.mainview.WorkMessageActivity;
import com.obmerel.user.view.main.fragment.FragmentDoingOrder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import backend.Comm;
import backend.Orders;
import backend.Store;

/** My orders: running and finished orders on their tabs and the actions of their rows. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
	private AppDriver app;
	private Store.User user;
	private JSONObject waiting, taken, paid, dropped;

	@Before
	public void start() throws Exception {
		app = new AppDriver().agreed();
		user = app.backend.store.users.get(app.signIn("13800138012"));
		// waiting and taken belong on the running tab, and paid (state 6) and dropped
		// (cancel_state 2) on the finished tab, two on each.
		waiting = order("空调清洗");
		taken = order("水龙头漏水", "order_state", "1", "wuid", "2001", "isfixedprice", "1", "order_price", "80");
		paid = order("马桶堵塞", "order_state", "6", "wuid", "2002", "order_price", "60", "u_est_num", "5",
				"u_est_content", "修得很好", "est_time", "2024-05-01 10:00:00");
		dropped = order("灯具安装", "cancel_state", "2", "w_cancelcause", "师傅临时有事");
	}

	@After
	public void close() throws Exception {
		app.close();
	}

	private JSONObject order(String content, String... kv) throws Exception {
		// The extra arguments are key/value pairs passed to Orders.create; content and address are
		// set on the returned JSON afterwards.
		return Orders.create(app.backend, user, kv).put("order_content", content).put("order_address", "景山前街4号");
	}

	/** From the map's avatar through the drawer to my orders, with the orders loaded. */
	private OrderManagerActivity openOrders() {
		app.launch().waitFor(MapActivity.class, 30000);
		app.click(R.id.fragment_content_icon).run(600).click(R.id.fragment_menu_order_manager);
		OrderManagerActivity a = app.waitFor(OrderManagerActivity.class, 5000);
		// A filled finished list is taken as the sign that the orders have loaded.
		app.until(() -> list(R.id.activity_all_order_finish_listview).getCount() > 0, 5000).run(300);
		return a;
	}

	private ListView list(int id) {
		return (ListView) app.front().findViewById(id);
	}

	/** The position of the row that holds the text. */
	private int pos(ListView l, String text) {
		for (int i = 0; i < l.getCount(); i++)
			if (String.join(" ", AppDriver.texts(row(l, i))).contains(text))
				return i;
		throw new AssertionError("no row " + text);
	}

	/** The row as the list's adapter draws it. */
	private View row(ListView l, int i) {
		// Passing null as the convert view builds a fresh row on each call from the adapter's
		// current data.
		return l.getAdapter().getView(i, null, l);
	}

	private View row(ListView l, String text) {
		return row(l, pos(l, text));
	}

	/** Taps the row of the finished list that holds the text. */
	private void tapFinished(String text) {
		ListView done = list(R.id.activity_all_order_finish_listview);
		done.performItemClick(row(done, text), pos(done, text), 0);
		app.run(200);
	}

	@Test
	public void ordersLandOnTheirTabsAndAPushRefreshesOne() throws Exception {
		OrderManagerActivity a = openOrders();
		ListView doing = list(R.id.order_doing_list), done = list(R.id.activity_all_order_finish_listview);
		assertEquals(2, doing.getCount());
		assertEquals(2, done.getCount());
		assertTrue(AppDriver.texts(row(doing, "空调清洗")).contains("等待师傅接单"));
		assertTrue(AppDriver.texts(row(doing, "水龙头漏水")).containsAll(java.util.List.of("张建国", "修改价格")));
		assertTrue(AppDriver.texts(row(done, "马桶堵塞")).contains("已评论"));
		assertTrue(AppDriver.texts(row(done, "灯具安装")).contains("师傅已取消"));

		taken.put("order_state", "4");
		// The push carries the taken order's id, after which the row must show the text for its
		// new state 4.
		app.backend.comm.push(user.uid, 0x0d, 2001, 116.4, 39.9, "a", taken.getString("order_id"));
		app.until(() -> AppDriver.texts(row(doing, "水龙头漏水")).contains("师傅玩命工作中"), 5000);

		app.click(R.id.activity_all_order_finished);
		// Tapping finished moves the pager to page 1 and shows that tab's underline.
		assertEquals(1, ((com.obmerel.user.view.uilts.NoScrollViewPager) a.findViewById(R.id.activity_all_order_viewpager)).getCurrentItem());
		assertEquals(View.VISIBLE, a.findViewById(R.id.activity_all_order_finished_line).getVisibility());
		tapFinished("灯具安装");
		assertTrue(app.describe(), AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("师傅取消\n师傅临时有事"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aPushThatArrivesInTwoPiecesStillRefreshesTheRow() throws Exception {
		openOrders();
		ListView doing = list(R.id.order_doing_list);
		taken.put("order_state", "4");
		// The same push frame goes out in two writes, 300 ms apart: the first 12 bytes, then the
		// rest. The row must still refresh, so the app has to join the split reads.
		byte[] frame = Comm.frame(user.uid, 0x0d, 2001, 116.4, 39.9, "a", taken.getString("order_id"));
		Field users = Comm.class.getDeclaredField("users");
		users.setAccessible(true);
		// The backend's open connection for this user is taken from Comm's private users map.
		Comm.Conn conn = ((Map<Integer, Comm.Conn>) users.get(app.backend.comm)).get(user.uid);
		conn.send(Arrays.copyOf(frame, 12));
		Thread.sleep(300);
		conn.send(Arrays.copyOfRange(frame, 12, frame.length));
		app.until(() -> AppDriver.texts(row(doing, "水龙头漏水")).contains("师傅玩命工作中"), 5000);
	}

	@Test
	public void aRunningRowsPriceChangeAndAFinishedRowsOrderAgainReachTheReplacement() throws Exception {
		openOrders();
		// Submits 80 and then 120 through the row's price dialog; the order must end at 120, and
		// the row must show it as 120.0.
		for (String price : new String[] { "80", "120" }) {
			row(list(R.id.order_doing_list), "水龙头漏水").findViewById(R.id.item_all_order_work_btn).performClick();
			app.run(200);
			((EditText) AppDriver.dialog().findViewById(R.id.total_edittext_price)).setText(price);
			AppDriver.dialog().findViewById(R.id.total_dialog_text_sure).performClick();
			app.run(1000);
		}
		assertEquals(120, Double.parseDouble(taken.getString("order_price")), 0);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppDriver.texts(row(list(R.id.order_doing_list), "水龙头漏水")).contains("价钱120.0元"));

		app.click(R.id.activity_all_order_finished);
		tapFinished("马桶堵塞");
		AppDriver.dialog().findViewById(R.id.activity_order_again).performClick();
		app.waitFor(WorkMessageActivity.class, 5000);
		app.until(() -> app.describe().contains("修得很好"), 5000);
		assertTrue(app.describe().contains("李明"));
	}

	@Test
	public void ordersThatNoLongerExistLeaveTheList() throws Exception {
		openOrders();
		app.click(R.id.base_title_back).waitFor(MapActivity.class, 5000);
		// With the store emptied, the next load finds no orders; both the list and
		// FragmentDoingOrder's static order list must then be empty.
		app.backend.store.orders.clear();
		app.run(600).click(R.id.fragment_menu_order_manager).waitFor(OrderManagerActivity.class, 5000);
		app.until(() -> "暂无订单".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(0, list(R.id.order_doing_list).getCount());
		assertEquals(0, FragmentDoingOrder.getOrderList().size());
	}
}

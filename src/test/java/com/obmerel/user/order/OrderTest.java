/*
 * Covers calling a worker from the map through to payment, against the test backend. map() signs a
 * phone in, waits for the map address to resolve to 天安门 and picks a 空调 item in the service
 * chooser. Tests then call now, or at a time set in the dialog. order() reads back the single
 * order the backend stored for that user, and orderScreen() finds the order screen on the driver's
 * activity stack. The obmerel.workerstep system property is set before the driver is built and
 * cleared after each test; one test raises it so no worker grabs its order.
 */
package com.obmerel.user.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.user.AppDriver;
import com.obmerel.user.R;
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.dateView.ChangeBirthDialog;
import com.obmerel.user.dateView.CycleWheelView;
import com.obmerel.user.handler.ServerHandler;
import com.obmerel.user.mainview.ChooseSeverActivity;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.mainview.NotificationWorkerActivity;
import com.obmerel.user.mainview.OrderActivity;
import com.obmerel.user.mainview.PayActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import backend.Orders;

/** Calling a worker from the map and following the order to payment. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	private AppDriver app;
	/**
	 * Id returned by sign-in. order() matches it against each stored order's uuid.
	 */
	private String uid;

	@After
	public void close() throws Exception {
		// Cleared in every teardown, so a value a test raised does not carry into the next test.
		System.clearProperty("obmerel.workerstep");
		if (app != null)
			app.close();
	}

	/** A user on the map at 天安门 who has chosen 空调维修 (workid 101). */
	private void map(String phone) throws Exception {
		// Set before the driver is created, since the backend is built with it.
		System.setProperty("obmerel.workerstep", "1000");
		app = new AppDriver().agreed();
		uid = app.signIn(phone);
		app.launch().waitFor(MapActivity.class, 30000);
		// The address field fills some time after start, so poll up to 20 s for it instead of
		// asserting at once.
		app.until(() -> "天安门".equals(text(app.front(), R.id.fragment_map_tools_addr)), 20000);
		app.click(R.id.fragment_map_tools_service_ly).waitFor(ChooseSeverActivity.class, 5000);
		((EditText) app.front().findViewById(R.id.activity_sever_class_edittext)).setText("空调");
		// Gives the typed filter time to apply before the list is read. Row 1 of the filtered list
		// is then the item the tests expect: content 空调维修 and work_itemid 101.
		app.run(200);
		ListView list = app.front().findViewById(R.id.activity_sever_class_list_view);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		app.waitFor(MapActivity.class, 5000);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Collects every stored order whose uuid is this user's and asserts there is exactly one. Both
	 * a missing order and a duplicate call fail here.
	 */
	private JSONObject order() {
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject o : app.backend.store.orders.values())
			if (o.optString("uuid").equals(uid))
				mine.add(o);
		assertEquals(1, mine.size());
		return mine.get(0);
	}

	/**
	 * Walks the stack from the top down, so the most recent OrderActivity is found even when
	 * payment or worker picking sits above it. Each entry is dereferenced with get().
	 */
	private OrderActivity orderScreen() {
		for (int i = app.stack.size() - 1; i >= 0; i--)
			if (app.stack.get(i).get() instanceof OrderActivity)
				return (OrderActivity) app.stack.get(i).get();
		throw new AssertionError("no order screen: " + app.describe());
	}

	/**
	 * Clicks a view inside whatever dialog is showing, then runs the app 300 ms.
	 */
	private void dialogClick(int id) {
		AppDriver.dialog().findViewById(id).performClick();
		app.run(300);
	}

	/** Calls now (the time dialog's 确定 with 立即) and waits for the order screen. */
	private OrderActivity callNow() {
		app.click(R.id.fragment_map_tools_call);
		dialogClick(R.id.date_dialog_text_sure);
		// Both conditions must hold, because the static OrderActivity.mOrder being set does not by
		// itself mean an order screen is on the stack.
		app.until(() -> OrderActivity.mOrder != null && app.stack.stream().anyMatch(c -> c.get() instanceof OrderActivity), 10000);
		return orderScreen();
	}

	@Test
	public void callNowCreatesTheOrderAndOpensTheOrderScreen() throws Exception {
		map("13800138081");
		OrderActivity screen = callNow();
		JSONObject o = order();
		assertEquals("空调维修(空调)", o.getString("order_content"));
		assertEquals("天安门", o.getString("order_address"));
		assertEquals("101", o.getString("work_itemid"));
		assertEquals("0", o.getString("subscribetype"));
		// The title quotes only the first six characters of the content: 空调维修(空调) becomes 空调维修(空.
		assertEquals("正在呼叫[空调维修(空]师傅", text(screen, R.id.activity_order_title));
	}

	/** In the showing time dialog: 明天 10点 30分, then 确定. Returns that time as the order stores it. */
	private String tomorrowAt1030() {
		android.app.Dialog d = AppDriver.dialog();
		// On the day wheel, 明天 is index 3, except during hour 23 when it is index 2.
		Calendar c = Calendar.getInstance();
		((CycleWheelView) d.findViewById(R.id.day_pv)).setSelection(c.get(Calendar.HOUR_OF_DAY) == 23 ? 2 : 3); // 明天
		((CycleWheelView) d.findViewById(R.id.minute_pv)).setSelection(4); // 10点
		((CycleWheelView) d.findViewById(R.id.second_pv)).setSelection(3); // 30分
		dialogClick(R.id.date_dialog_text_sure);
		// The expected time uses the Calendar read before the wheels were set, moved one day and
		// formatted as yyyy-MM-dd followed by 10:30:00.
		c.add(Calendar.DAY_OF_YEAR, 1);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 10:30:00";
	}

	@Test
	public void aSetTimeReachesTheOrderAsItsSubscribeTime() throws Exception {
		map("13800138082");
		app.click(R.id.fragment_map_tools_call);
		String time = tomorrowAt1030();
		// The order is created without first waiting for a screen, so the test polls the backend
		// store.
		app.until(() -> !app.backend.store.orders.isEmpty(), 10000);
		assertEquals(time, order().getString("subscribetime"));
		// subscribetype 2 marks a time set in advance, where calling now stores 0.
		assertEquals("2", order().getString("subscribetype"));
	}

	@Test
	public void aTimeSetInTheMapsFieldIsCalledWithoutAskingAgain() throws Exception {
		map("13800138087");
		// The time is set through the map's own field first, so the call that follows goes out
		// without opening the time dialog.
		app.click(R.id.map_select_date);
		String time = tomorrowAt1030();
		app.click(R.id.fragment_map_tools_call);
		app.until(() -> !app.backend.store.orders.isEmpty(), 10000);
		assertEquals(time, order().getString("subscribetime"));
		assertEquals("2", order().getString("subscribetype"));
	}

	@Test
	public void aTickAfterCancellingAWaitingOrderDoesNotReachTheClosedScreen() throws Exception {
		map("13800138088");
		System.setProperty("obmerel.workerstep", "600000"); // nobody grabs the order while it is cancelled
		OrderActivity screen = callNow();
		// Opens the order screen's more menu, picks its cancel item from the latest popup, then
		// confirms in the dialog.
		app.click(R.id.activity_order_more);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_more_dis_order).performClick();
		AppDriver.dialog().findViewById(R.id.custom_dialog_ensure).performClick();
		// the replacement's "ok" is queued for the screen, then a countdown tick after it, before any destroy
		for (long end = System.currentTimeMillis() + 5000; !"1".equals(order().optString("cancel_state"))
				&& System.currentTimeMillis() < end;)
			Thread.sleep(20);
		// The loop above waits until the backend has marked the order cancelled. This extra sleep
		// lets that reply be posted to the main looper ahead of the tick sent next.
		Thread.sleep(500);
		// Sends a countdown tick through the handler obtained for this screen. Idling the main
		// looper then runs the queued reply first and the tick after it.
		ServerHandler.getInstance(screen).sendEmptyMessage(ServerHandler.TIMER_TASK);
		shadowOf(Looper.getMainLooper()).idle();
		// After the tick, the screen must be finishing and the static order cleared.
		assertTrue(screen.isFinishing() && OrderActivity.mOrder == null);
		app.waitFor(MapActivity.class, 5000);
	}

	@Test
	public void aMissingAddressStopsTheCall() throws Exception {
		map("13800138083");
		// With the chosen street blank, the call stops at the toast. No time dialog opens and no
		// order is sent.
		MapActivity.mUserChooseStreet = "";
		app.click(R.id.fragment_map_tools_call);
		assertEquals("未获取到地址，请移动地图选择", ShadowToast.getTextOfLatestToast());
		assertTrue(!(AppDriver.dialog() instanceof ChangeBirthDialog) && app.backend.store.orders.isEmpty());
	}

	@Test
	public void aGrabbedOrderIsPickedByHandAndFollowedToPayment() throws Exception {
		map("13800138084");
		OrderActivity screen = callNow();
		// no price set: the user picks among the workers who grabbed the order
		NotificationWorkerActivity pick = app.waitFor(NotificationWorkerActivity.class, 10000);
		ListView list = pick.findViewById(R.id.notification_work_list);
		// Waits until the list has rows, the title has text and the first worker's name has
		// loaded, since the details arrive after the rows.
		app.until(() -> list.getChildCount() > 0 && text(pick, R.id.base_title_txt).length() > 0
				&& ((TextView) list.getChildAt(0).findViewById(R.id.item_work_list_notification_name)).length() > 0, 10000);
		assertEquals("张建国", ((TextView) list.getChildAt(0).findViewById(R.id.item_work_list_notification_name)).getText().toString());
		list.getChildAt(0).findViewById(R.id.notification_select_btn).performClick();
		// Picking brings the order screen back to the front and records worker 2001 as the order's
		// wuid.
		app.until(() -> app.front() == screen && "2001".equals(order().optString("wuid")), 10000);
		assertEquals("张建国·高级技师", text(screen, R.id.fragment_call_work_message_name));
		// the worker quotes, arrives, works and is done: payment opens, the order is not paid
		app.waitFor(PayActivity.class, 15000);
		List<String> lines = AppDriver.texts(screen.findViewById(R.id.fragment_call_work_message_add_message));
		assertTrue(lines.toString(), lines.containsAll(List.of("师傅确认订单金额", "师傅到达现场", "师傅开始工作")));
		// The amount shown is the worker's quote of 80, not a price the user set.
		assertEquals("80.0元", text(screen, R.id.fragment_call_work_message_order_money)); // his quote
		// After another 1.5 s the order is still at state 5, so opening payment did not mark it
		// paid.
		app.run(1500);
		assertEquals("5", order().getString("order_state"));
	}

	@Test
	public void aSetPriceOrderPicksTheBestGrabberItself() throws Exception {
		map("13800138085");
		// Sets a fixed price of 120 with the detail 换氟 through the price dialog before calling.
		app.click(R.id.map_select_worker);
		((EditText) AppDriver.dialog().findViewById(R.id.total_edittext_price)).setText("120");
		((EditText) AppDriver.dialog().findViewById(R.id.total_edittext_details)).setText("换氟");
		dialogClick(R.id.total_dialog_text_sure);
		OrderActivity screen = callNow();
		app.until(() -> text(screen, R.id.fragment_call_work_message_name).startsWith("张建国"), 15000);
		// isfixedprice 1 and order_price 120.0 show the dialog's values reached the order. The
		// order screen stays in front with no picking step.
		assertEquals("1", order().getString("isfixedprice"));
		assertEquals("120.0", order().getString("order_price"));
		assertTrue(app.front() == screen);
	}

	@Test
	public void confirmingCompletionOpensPaymentWithoutMarkingItPaid() throws Exception {
		map("13800138086");
		// Creates an order already at state 4, with worker 2001 and price 80, so the test starts
		// at the completion step without calling.
		JSONObject o = Orders.create(app.backend, app.backend.store.users.get(uid), "order_content", "空调维修", "order_address",
				"天安门", "work_itemid", "101", "order_state", "4", "wuid", "2001", "order_price", "80");
		List<String> asked = new CopyOnWriteArrayList<>();
		// Wraps the state-update route to record each order_state the app sends, then hands the
		// request to the original handler.
		Backend.Handler h = app.backend.routes.get(Backend.I + "user_update_order_state.php");
		app.backend.routes.put(Backend.I + "user_update_order_state.php", p -> {
			asked.add(p.get("order_state"));
			return h.handle(p);
		});
		// OrderActivity takes its order from this static field, so the field is set before the
		// screen is opened.
		OrderActivity.mOrder = OrderDataBean.analysisJson(Orders.reply(app.backend, o, true));
		app.open(new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class), -1).run(1000);
		OrderActivity screen = (OrderActivity) app.front();
		assertEquals("确认完工", text(screen, R.id.fragment_call_work_message_order_state));
		assertEquals(List.of("师傅开始工作"), AppDriver.texts(screen.findViewById(R.id.fragment_call_work_message_add_message)));
		// The first tap on 确认完工 moves the order to state 5 and turns the button into 支付. The
		// second tap opens payment.
		app.click(R.id.fragment_call_work_message_order_state).until(() -> "支付".equals(text(screen,
				R.id.fragment_call_work_message_order_state)), 5000);
		assertEquals("5", o.getString("order_state"));
		app.click(R.id.fragment_call_work_message_order_state).waitFor(PayActivity.class, 5000);
		app.run(1000);
		// Only one state update, to 5, reached the backend, so opening payment sent none.
		assertEquals(List.of("5"), asked);
		assertEquals("5", o.getString("order_state"));
	}
}

/*
 * Tests what a user can do with a paid order: open its price detail, rate it, complain, and
 * request aftersales. A further test checks that a worker's quote names the item the user ordered.
 * finishedOrder() builds the driver and seeds a state-6 order of worker 2001 with one priced line
 * through PayTest.start. It then opens the finished-orders list from the side menu and taps the
 * first row, which shows the order's dialog. Assertions read the app's writes from the backend's
 * order JSON, od.
 */
package com.obmerel.user.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obmerel.user.AppDriver;
import com.obmerel.user.R;
import com.obmerel.user.left.AfterDescribingActivity;
import com.obmerel.user.left.OrderManagerActivity;
import com.obmerel.user.mainview.ChooseSeverActivity;
import com.obmerel.user.mainview.ComplaintActivity;
import com.obmerel.user.mainview.EstimateActivity;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.mainview.NotificationWorkerActivity;
import com.obmerel.user.mainview.OrderActivity;
import com.obmerel.user.mainview.PriceDetailActivity;
import com.obmerel.user.mainview.WorkMessageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AftersalesTest {
	private AppDriver app;
	/**
	 * The JSON Orders.create returned for the seeded order. The assertions read the app's updates
	 * from it.
	 */
	private JSONObject od;

	@After
	public void close() throws Exception {
		if (app != null)
			app.close();
	}

	/** A paid order of worker 2001, the finished orders list, and a tap on its row: the order's dialog. */
	private void finishedOrder(String... kv) throws Exception {
		app = new AppDriver().agreed();
		// The single price line is 120 for 1 unit, and order_state 6 places the order among the
		// finished ones.
		od = PayTest.start(app, "order_state", "6", "price_detail",
				"[{\"WorkItem\":\"空调加氟\",\"WorkUnits\":\"次\",\"Pric\":120,\"Num\":1}]");
		app.click(R.id.fragment_content_icon).click(R.id.fragment_menu_order_manager).run(1000);
		app.click(R.id.activity_all_order_finished).run(2000);
		row();
	}

	/**
	 * Waits for the order list and clicks its first laid-out row. It is called again after a
	 * screen closes to reopen the dialog.
	 */
	private void row() {
		ListView list = (ListView) app.waitFor(OrderManagerActivity.class, 5000)
				.findViewById(R.id.activity_all_order_finish_listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		app.run(300);
	}

	private void inDialog(int id) {
		AppDriver.dialog().findViewById(id).performClick();
		app.run(500);
	}

	@Test
	public void ratingReachesTheOrderAndTheWorkersProfile() throws Exception {
		finishedOrder();
		inDialog(R.id.activity_pric_det);
		// The total 共120.0元 is the single line's price of 120 times its count of 1.
		assertTrue(AppDriver.texts(app.waitFor(PriceDetailActivity.class, 5000).getWindow().getDecorView())
				.contains("共120.0元"));
		// Going back closes the detail screen, and row() reopens the dialog for the next button.
		app.click(R.id.base_title_back);
		row();
		inDialog(R.id.activity_pric_rev);
		// Sets three stars, taps tag 1 (质量一般) and types ，准时, so the stored content is the tag text
		// followed by the typed text.
		app.waitFor(EstimateActivity.class, 5000);
		((RatingBar) app.front().findViewById(R.id.activity_estimate_big_star)).setRating(3);
		((ViewGroup) app.front().findViewById(R.id.activity_estimate_linear)).getChildAt(1).performClick();
		((EditText) app.front().findViewById(R.id.activity_estimate_edit)).setText("，准时");
		app.click(R.id.activity_estimate_ensure).waitFor(OrderManagerActivity.class, 5000);
		assertEquals("3", od.getString("u_est_num"));
		assertEquals("质量一般，准时", od.getString("u_est_content"));
		// The row's icon opens the worker's profile, which lists the new rating as three stars and
		// its text.
		app.click(R.id.item_all_order_icon).waitFor(WorkMessageActivity.class, 5000);
		app.run(1500);
		assertTrue(AppDriver.texts(app.front().getWindow().getDecorView()).toString().contains("★★★ 质量一般，准时"));
	}

	@Test
	public void theWorkersQuoteNamesTheOrderedItem() throws Exception {
		// This test builds its own driver, so it sets the worker pacing itself and clears it in
		// finally.
		System.setProperty("obmerel.workerstep", "2000");
		try {
			app = new AppDriver().agreed();
			app.signIn("13800138003");
			app.launch().waitFor(MapActivity.class, 30000).findViewById(R.id.fragment_map_tools_service_ly).performClick();
			((EditText) app.waitFor(ChooseSeverActivity.class, 5000).findViewById(R.id.activity_sever_class_edittext))
					.setText("水龙头");
			app.run(200);
			ListView items = app.front().findViewById(R.id.activity_sever_class_list_view);
			items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1); // 水龙头更换, not its group's first
			app.waitFor(MapActivity.class, 5000);
			app.click(R.id.fragment_map_tools_call);
			inDialog(R.id.date_dialog_text_sure);
			ListView grabbed = app.waitFor(NotificationWorkerActivity.class, 15000).findViewById(R.id.notification_work_list);
			app.until(() -> grabbed.getChildCount() > 0 && ((TextView) grabbed.getChildAt(0)
					.findViewById(R.id.item_work_list_notification_name)).length() > 0, 10000); // details loaded
			grabbed.getChildAt(0).findViewById(R.id.notification_select_btn).performClick();
			// Waits until the order screen shows its price-detail button, which appears only after
			// the worker has quoted.
			app.until(() -> app.front() instanceof OrderActivity
					&& app.front().findViewById(R.id.fragment_call_work_message_order_pricedetail).isShown(), 15000);
			app.click(R.id.fragment_call_work_message_order_pricedetail);
			String detail = AppDriver.texts(app.waitFor(PriceDetailActivity.class, 5000).getWindow().getDecorView()).toString();
			// The quote must name 水龙头更换, the row picked, and not 水管维修.
			assertTrue(detail, detail.contains("水龙头更换(") && !detail.contains("水管维修"));
		} finally {
			System.clearProperty("obmerel.workerstep");
		}
	}

	@Test
	public void anEmptyComplaintIsRefusedAndAPickedOneReachesTheOrder() throws Exception {
		finishedOrder();
		inDialog(R.id.activity_order_complaint);
		app.waitFor(ComplaintActivity.class, 5000);
		// Sending with no item picked and no text shows a toast and writes no complaints to the
		// order.
		app.click(R.id.activity_complaint_send);
		assertTrue(ShadowToast.showedToast("选择投诉条目或填写投诉原因"));
		assertTrue(od.isNull("complaints"));
		ListView list = (ListView) app.front().findViewById(R.id.activity_complaint_listview);
		// Row 2 of the complaint list is 乱收费. It is stored as the text of the first complaint.
		list.performItemClick(list.getChildAt(2), 2, 2);
		app.click(R.id.activity_complaint_send).waitFor(OrderManagerActivity.class, 5000);
		assertEquals("乱收费", od.getJSONArray("complaints").getJSONObject(0).getString("text"));
		assertTrue(ShadowToast.showedToast("投诉成功，等待处理"));
	}

	@Test
	public void aftersalesIsRequestedThenConfirmedDone() throws Exception {
		finishedOrder();
		inDialog(R.id.activity_order_after_sale);
		app.waitFor(AfterDescribingActivity.class, 5000);
		((EditText) app.front().findViewById(R.id.activity_afterdescribe_edit_content)).setText("空调又不制冷了");
		app.click(R.id.activity_afterdescribe_submit).waitFor(OrderManagerActivity.class, 5000);
		// Submitting sets aftersales_state to 1 and stores the description as typed.
		assertEquals("1", od.getString("aftersales_state"));
		assertEquals("空调又不制冷了", od.getString("aftersales_desc"));
		// Tapping the row's work message button then confirms the aftersales, which moves the
		// state to 5 and shows 售后处理完成.
		app.run(500).click(R.id.item_all_order_work_message).run(1500);
		assertEquals("5", od.getString("aftersales_state"));
		assertTrue(AppDriver.texts(app.front().getWindow().getDecorView()).contains("售后处理完成"));
	}
}

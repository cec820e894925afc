/*
 * Tests paying for and cancelling orders through Alipay and WeChat. PaidPayTask replaces
 * PayTask.pay in tests that name it in @Config. It records the order info, posts a success notice
 * for the order's trade number to the info's notify_url, and returns a 9000 result. wechat() wraps
 * the app's IWXAPI so that a payment request opens WXPayEntryActivity with a chosen errCode.
 * AftersalesTest also uses start() and tap(). start() seeds an order and reaches the map, where a
 * dialog about the unfinished order leads into it.
 */
package com.obmerel.user.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.obmerel.user.AppDriver;
import com.obmerel.user.R;
import com.obmerel.user.base.BaseApplication;
import com.obmerel.user.left.CouponActivity;
import com.obmerel.user.mainview.CancelOrderActivity;
import com.obmerel.user.mainview.EstimateActivity;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.mainview.OrderActivity;
import com.obmerel.user.mainview.PayActivity;
import com.obmerel.user.mainview.XXInfoPayActivity;
import com.obmerel.user.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Orders;
import backend.Wallet;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private AppDriver app;

	/** The billing service answering paid: it first sends Alipay's notice to the order info's notify_url. */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		/**
		 * The last order info passed to pay. The coupon test reads it to check the amount charged.
		 */
		static String info;

		@Implementation
		public String pay(String orderInfo, boolean showLoading) throws Exception {
			info = orderInfo;
			// Takes the first out_trade_no digits and the notify_url that follows them. If the
			// info lacks either field, group() throws IllegalStateException and the test fails.
			Matcher m = Pattern.compile("out_trade_no=\"(\\d+)\".*notify_url=\"([^\"]+)\"").matcher(orderInfo);
			m.find();
			HttpURLConnection c = (HttpURLConnection) new URL(m.group(2)).openConnection();
			c.setDoOutput(true);
			// POSTs a form body marking the trade paid. Opening the input stream sends the request
			// and waits for the backend's reply before pay returns.
			c.getOutputStream().write(("out_trade_no=" + m.group(1) + "&trade_status=TRADE_SUCCESS").getBytes());
			c.getInputStream().close();
			// resultStatus 9000 is the value the app treats as paid in the coupon test, which goes
			// on to rating.
			return "resultStatus={9000};result={success=\"true\"};memo={}";
		}
	}

	/**
	 * WeChat installed and answering every payment with errCode: it opens WXPayEntryActivity with its answer, as
	 * WeChat does on returning from a payment, and the SDK stand-in reads it (errCode 0: paid, test code only).
	 */
	static IWXAPI wechat(IWXAPI sdk, int errCode) {
		// Only registerApp and handleIntent reach the real SDK. Installation is always reported,
		// so the app goes on to send the request.
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return sdk.registerApp(appId);
			}

			public boolean isWXAppInstalled() {
				return true;
			}

			public int getWXAppSupportAPI() {
				return 0x22000001;
			}

			// Started from the application context, so FLAG_ACTIVITY_NEW_TASK is needed. The entry
			// screen receives the errCode as an extra, and each request gets the same code.
			public boolean sendReq(BaseReq req) {
				RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(),
						WXPayEntryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("errCode", errCode));
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return sdk.handleIntent(intent, handler);
			}
		};
	}

	@After
	public void close() throws Exception {
		if (app != null)
			app.close();
	}

	/** Signs a user in with an order of worker 2001 (kv over the defaults) and starts the app to the map. */
	static JSONObject start(AppDriver app, String... kv) throws Exception {
		String uid = app.signIn("13800138001");
		// Five default key-value pairs fill the first 10 slots, and kv is copied in after them.
		// For example, kv of order_state and 5 gives 12 entries.
		String[] all = Arrays.copyOf(new String[] { "order_content", "空调维修", "order_address", "东城区1号", "order_price",
				"120", "wuid", "2001", "work_itemid", "101" }, 10 + kv.length);
		System.arraycopy(kv, 0, all, 10, kv.length);
		JSONObject od = Orders.create(app.backend, app.backend.store.users.get(uid), all);
		app.launch().waitFor(MapActivity.class, 30000);
		// Gives the map 2 s after it appears to finish its start requests before the test acts.
		app.run(2000);
		return od;
	}

	/** Taps the button of the showing dialog that says text. */
	static void tap(AppDriver app, String text, int id) {
		// Clicks id in every shown dialog that is still showing and contains the text. If no
		// dialog matches, nothing is clicked, and the run still happens.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains(text))
				d.findViewById(id).performClick();
		app.run(500);
	}

	/** From the map's unfinished-order dialog into the order, then its menu's "取消订单". */
	static void cancelFromOrder(AppDriver app) {
		tap(app, "进入订单", R.id.custom_dialog_ensure);
		app.waitFor(OrderActivity.class, 5000);
		app.click(R.id.activity_order_more);
		// Picks the cancel item from the latest popup, which is the more menu just opened.
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_more_dis_order)
				.performClick();
		app.run(500);
	}

	static void openPay(AppDriver app) {
		// Side menu, then order manager, then the row's work button, which opens payment for the
		// order.
		app.click(R.id.fragment_content_icon).click(R.id.fragment_menu_order_manager).run(2000);
		app.click(R.id.item_all_order_work_btn).waitFor(PayActivity.class, 5000);
	}

	@Test
	public void alipayAnswersUnpaidAndTheOrderStaysUnpaid() throws Exception {
		app = new AppDriver().agreed();
		JSONObject od = start(app, "order_state", "5");
		openPay(app);
		// Without PaidPayTask, the Alipay call does not report payment. The pay screen stays with
		// no dialog, and the order remains at state 5.
		app.click(R.id.activity_pay_topay).run(3000);
		assertEquals(PayActivity.class, app.front().getClass());
		assertNull(AppDriver.dialog());
		assertTrue(AppDriver.texts(app.front().getWindow().getDecorView()).contains("确认支付120.00元"));
		assertEquals("5", od.getString("order_state"));
		// With the app's own IWXAPI, choosing WeChat ends at the install toast.
		app.click(R.id.activity_pay_wx).click(R.id.activity_pay_topay);
		assertTrue(ShadowToast.showedToast("请安装最新微信，保证您的支付安全"));
	}

	@Test
	@Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
	public void paidWithCouponTheOrderIsPaidAndRatingOpens() throws Exception {
		app = new AppDriver().agreed();
		JSONObject od = start(app, "order_state", "5");
		// The coupon's 20 taken from the price of 120 gives the total_fee of 100 checked below.
		Wallet.coupon(app.backend.store, app.backend.store.users.get(od.getString("uuid")), 20, 50, "2099-12-31 00:00:00");
		openPay(app);
		app.click(R.id.activity_pay_coupon).waitFor(CouponActivity.class, 5000);
		app.run(1000);
		ListView list = (ListView) app.front().findViewById(R.id.conpon_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Confirms the coupon's dialog, which warns that its use cannot be undone.
		tap(app, "使用后不能更改取消\n只支持支付宝和微信支付使用", R.id.custom_dialog_ensure);
		app.waitFor(PayActivity.class, 5000).findViewById(R.id.activity_pay_topay).performClick();
		app.waitFor(EstimateActivity.class, 10000);
		assertTrue(PaidPayTask.info.contains("total_fee=\"100\""));
		assertEquals("6", od.getString("order_state"));
		assertEquals("20", od.getString("coupon_money"));
	}

	@Test
	public void wechatsAnswerDecidesWhetherTheOrderIsPaid() throws Exception {
		app = new AppDriver().agreed();
		start(app, "order_state", "5");
		BaseApplication application = (BaseApplication) RuntimeEnvironment.getApplication();
		IWXAPI sdk = application.mWxAPI;
		application.mWxAPI = wechat(sdk, -2); // the user cancels in WeChat
		openPay(app);
		app.click(R.id.activity_pay_wx).click(R.id.activity_pay_topay).waitFor(WXPayEntryActivity.class, 5000);
		app.run(500);
		assertTrue(AppDriver.texts(app.front().getWindow().getDecorView()).contains("支付未完成"));
		assertTrue(ShadowToast.showedToast("支付失败"));
		app.front().finish();
		app.waitFor(PayActivity.class, 5000);
		// The cancelled WeChat payment leaves the order at state 5.
		assertEquals(5, PayActivity.mOrder.getmOrderStateInt());
		application.mWxAPI = wechat(sdk, 0); // WeChat pays
		app.click(R.id.activity_pay_topay).waitFor(EstimateActivity.class, 10000);
		assertEquals(6, EstimateActivity.mOrder.getmOrderStateInt());
		assertTrue(ShadowToast.showedToast("支付成功"));
	}

	@Test
	public void cancellingAWaitingOrderCancelsIt() throws Exception {
		app = new AppDriver().agreed();
		JSONObject od = start(app, "wuid", "0");
		cancelFromOrder(app);
		// With wuid 0, no worker has taken the order, so cancelling only asks for confirmation and
		// then returns to the map.
		tap(app, "您确定要取消此订单吗？", R.id.custom_dialog_ensure);
		app.waitFor(MapActivity.class, 5000);
		assertEquals("1", od.getString("cancel_state"));
		assertTrue(ShadowToast.showedToast("订单已取消"));
	}

	@Test
	public void cancellingAnAcceptedOrderAsksForTheFee() throws Exception {
		// order_state 1 marks the order as accepted, so cancelling leads to the reason screen and
		// a fee.
		app = new AppDriver().agreed();
		JSONObject od = start(app, "order_state", "1");
		cancelFromOrder(app);
		app.waitFor(CancelOrderActivity.class, 5000);
		((ViewGroup) app.front().findViewById(R.id.activity_cancel_linear)).getChildAt(0).performClick();
		app.click(R.id.activity_cancel_btn).waitFor(XXInfoPayActivity.class, 5000);
		assertTrue(AppDriver.texts(app.front().getWindow().getDecorView()).containsAll(
				Arrays.asList("10.0元", "师傅已接单，取消需支付10元上门补偿费")));
		// Without PaidPayTask, the fee tap leaves the screen in place and the order uncancelled.
		// Setting cancel_state to 2 by hand makes the next tap show the update toast instead.
		app.click(R.id.xxinfo_money_button).run(1000);
		assertEquals(XXInfoPayActivity.class, app.front().getClass());
		assertEquals("0", od.getString("cancel_state"));
		od.put("cancel_state", "2");
		app.click(R.id.xxinfo_money_button).run(1000);
		assertTrue(ShadowToast.showedToast("支付请求失败，请更新客户端版本"));
	}

	@Test
	@Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
	public void withTheFeePaidTheAcceptedOrderIsCancelled() throws Exception {
		app = new AppDriver().agreed();
		JSONObject od = start(app, "order_state", "1");
		cancelFromOrder(app);
		app.waitFor(CancelOrderActivity.class, 5000);
		((ViewGroup) app.front().findViewById(R.id.activity_cancel_linear)).getChildAt(0).performClick();
		app.click(R.id.activity_cancel_btn).waitFor(XXInfoPayActivity.class, 5000);
		// The paid fee cancels the order, and the first reason, 价格太高, is stored with it.
		app.click(R.id.xxinfo_money_button).until(() -> "1".equals(od.optString("cancel_state")), 10000);
		assertEquals("价格太高", od.getString("u_cancelcause"));
		// The fee stored as paid is the 10 shown on the fee screen.
		assertEquals("10", od.getString("cancelfee_paid"));
	}
}

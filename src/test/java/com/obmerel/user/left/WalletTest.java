/*
 * Exercises the wallet, withdrawal, coupon and deposit-refund screens against the driver's back
 * end. The signed-in user's record is seeded before each flow, and the store is read afterwards.
 * That shared record from setup is changed directly (balance, deposit fields) so the screens show
 * chosen values. Helpers open a drawer entry, read a text view and work the custom dialog through
 * its ensure and cancel buttons. The coupon test also does what PayActivity does, setting
 * CouponActivity's static fields before opening it.
 */
package com.obmerel.user.left;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.user.AppDriver;
import com.obmerel.user.R;
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.bean.WorkBean;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.util.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import backend.Orders;
import backend.Store;
import backend.Wallet;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	private AppDriver app;
	/**
	 * The back end's record for the signed-in user, found by the id signIn returns. Tests change
	 * its fields and read them back.
	 */
	private Store.User user;

	@Before
	public void start() throws Exception {
		app = new AppDriver().agreed();
		user = app.backend.store.users.get(app.signIn("13800138000"));
	}

	@After
	public void close() throws Exception {
		app.close();
	}

	/** Starts the app and taps an entry of the drawer menu on the map. */
	private void menu(int entry) {
		app.launch().waitFor(MapActivity.class, 30000);
		app.click(R.id.fragment_content_icon).run(500).click(entry);
	}

	private String text(int id) {
		return ((TextView) app.front().findViewById(id)).getText().toString();
	}

	private boolean dialogShows(String text) {
		// Returns false when no dialog is showing, so it can be polled with until while a request
		// is still in flight.
		return AppDriver.dialog() != null && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains(text);
	}

	private void tapDialog(int id) {
		AppDriver.dialog().findViewById(id).performClick();
		// Gives the dialog's click handler time to run before the next step.
		app.run(100);
	}

	/** Fills the withdrawal form and confirms it in the summary dialog. */
	private void withdraw(String pwd) {
		((TextView) app.front().findViewById(R.id.confirm_edt_accounts)).setText("13900001111");
		((TextView) app.front().findViewById(R.id.confirm_edt_money)).setText("50");
		((TextView) app.front().findViewById(R.id.confirm_edt_pwd)).setText(pwd);
		app.click(R.id.confirm_btn_sure);
		// The request is sent only from the summary dialog's ensure button, not from the form
		// button alone.
		tapDialog(R.id.custom_dialog_ensure);
	}

	@Test
	public void walletShowsTheBalanceAndAWithdrawalNeedsThePassword() throws Exception {
		// A balance of 88.5 shows as 88.5元, which the wait below checks.
		user.balance = 88.5;
		menu(R.id.fragment_menu_class_wallet);
		app.waitFor(WalletActivity.class, 5000);
		app.until(() -> text(R.id.tv_wallet_number).equals("88.5元"), 5000);
		assertTrue(app.front().findViewById(R.id.confirm_text).isEnabled());
		app.click(R.id.confirm_text).waitFor(ConfirmKitActivity.class, 5000);
		// an amount of only a decimal point is refused, not parsed
		((TextView) app.front().findViewById(R.id.confirm_edt_accounts)).setText("13900001111");
		((TextView) app.front().findViewById(R.id.confirm_edt_money)).setText(".");
		app.click(R.id.confirm_btn_sure);
		// The toast appears straight after the tap, so no wait is needed.
		assertEquals("您提交的金额有误！", ShadowToast.getTextOfLatestToast());
		withdraw("111111");
		// 111111 is refused as the password, and the ledger stays empty.
		app.until(() -> dialogShows("提现申请失败！登录密码错误"), 5000);
		assertEquals(0, app.backend.store.ledger.size());
		tapDialog(R.id.custom_dialog_ensure);
		// With the accepted password, one fetch entry of 50 with state 0 is stored, leaving 88.5 −
		// 50 = 38.5.
		withdraw("138000");
		app.until(() -> dialogShows("提现申请已成功提交\n提现处理需要一些时间，请耐心等待"), 5000);
		JSONObject f = app.backend.store.ledger.get(0);
		assertEquals("fetch 50 0 13900001111", f.get("type") + " " + f.get("money") + " " + f.get("state") + " " + f.get("account"));
		assertEquals(38.5, user.balance, 0);
		tapDialog(R.id.custom_dialog_cancel);
		// A second request while the first is still in state 0 is refused, and the ledger keeps
		// its single entry.
		withdraw("138000");
		app.until(() -> dialogShows("提现申请失败！你上次提现正在处理中"), 5000);
		assertEquals(1, app.backend.store.ledger.size());
	}

	@Test
	public void couponsAreListedAndOnlyAUsableOneIsAppliedToTheOrder() throws Exception {
		Store s = app.backend.store;
		// The arguments after the user are amount, minimum order and expiry. This gives an expired
		// 20 with no minimum, a usable 10 from 50, and a 30 from 500 that a 100 order cannot meet.
		JSONObject expired = Wallet.coupon(s, user, 20, 0, "2020-01-01 00:00:00");
		JSONObject ok = Wallet.coupon(s, user, 10, 50, "2099-12-31 23:59:59");
		Wallet.coupon(s, user, 30, 500, "2099-12-31 23:59:59");
		menu(R.id.fragment_menu_class_coupon);
		app.waitFor(CouponActivity.class, 5000);
		ListView list = (ListView) app.front().findViewById(R.id.conpon_list);
		app.until(() -> list.getChildCount() == 3, 5000);
		// Rows come in creation order, and only the expired coupon gets the 已过期 state text.
		assertEquals("[我的代金券, 20.0元, 订单金额满0.0可用, 有效期至2020-01-01, 已过期, 10.0元, 订单金额满50.0可用, 有效期至2099-12-31, "
				+ "30.0元, 订单金额满500.0可用, 有效期至2099-12-31]", AppDriver.texts(app.front().getWindow().getDecorView()).toString());
		// a row reused for a usable coupon no longer shows the expired one's state
		TextView state = list.getAdapter().getView(1, list.getChildAt(0), list).findViewById(R.id.coupon_state);
		assertEquals("", state.getText().toString());
		app.click(R.id.base_title_back).waitFor(MapActivity.class, 5000);

		// an order awaiting payment, and what PayActivity does before opening the list to pick a coupon for it
		JSONObject od = Orders.create(app.backend, user, "order_state", "5", "wuid", "2001", "order_price", "100");
		OrderDataBean order = new OrderDataBean();
		order.setmOrderId(od.getString("order_id"));
		order.setmOrderPrice(100);
		order.setmWorkBean(new WorkBean());
		// The list reads the pick mode and the order from these static fields, not from the
		// intent.
		CouponActivity.selectmode = true;
		CouponActivity.mOrder = order;
		app.open(new Intent(app.front(), CouponActivity.class), -1);
		ListView picks = (ListView) app.front().findViewById(R.id.conpon_list);
		app.until(() -> picks.getChildCount() == 3, 5000);
		// Position 0 is expired and position 2 needs 500 against the order's 100. Neither opens
		// the confirm dialog, as the check after both taps shows.
		picks.performItemClick(picks.getChildAt(0), 0, 0);
		assertEquals("已过期，不能使用", ShadowToast.getTextOfLatestToast());
		picks.performItemClick(picks.getChildAt(2), 2, 2);
		assertEquals("订单金额不足，不能使用", ShadowToast.getTextOfLatestToast());
		assertFalse(dialogShows("使用后不能更改取消\n只支持支付宝和微信支付使用"));
		picks.performItemClick(picks.getChildAt(1), 1, 1);
		// Confirming the usable coupon sets 10 on the bean, marks the coupon with the order id and
		// records coupon_money on the stored order. The expired coupon keeps usedorderid 0.
		tapDialog(R.id.custom_dialog_ensure);
		app.waitFor(MapActivity.class, 5000);
		assertEquals(10, order.getCouponmoney(), 0);
		assertEquals(od.getString("order_id"), ok.getString("usedorderid"));
		assertEquals("10", od.getString("coupon_money"));
		assertEquals("0", expired.getString("usedorderid"));
	}

	@Test
	public void aDepositRefundIsPendingUntilTheCheckFindsItReturned() throws Exception {
		// yajin 1 together with yajinWay 2 makes the wallet label offer a refund of 299.
		user.yajin = "1";
		user.yajinWay = "2";
		menu(R.id.fragment_menu_class_wallet);
		app.waitFor(WalletActivity.class, 5000);
		app.until(() -> text(R.id.wallet_bike_return_money).equals("押金退款299元"), 5000);
		app.click(R.id.wallet_bike_return_money);
		tapDialog(R.id.custom_dialog_ensure);
		// -2 in the store marks the pending refund. The short run lets the screen redraw before
		// the label is read.
		app.until(() -> user.yajin.equals("-2"), 5000).run(300);
		assertEquals("押金退款中", text(R.id.wallet_bike_return_money));
		// the bike entry on the map reads this as "refund pending"
		assertEquals("-2", Utils.getShareString("yajin"));
		// The app's own later check turns the pending refund into success, and 15 seconds leaves
		// room for it. Afterwards the label offers paying again, the deposit reads 299 and the
		// ledger entry has state 1.
		app.until(() -> "退款成功".equals(ShadowToast.getTextOfLatestToast()), 15000);
		assertEquals("押金缴纳", text(R.id.wallet_bike_return_money));
		assertEquals("299", user.yajin);
		assertEquals("1", app.backend.store.ledger.get(0).getString("state"));
	}
}

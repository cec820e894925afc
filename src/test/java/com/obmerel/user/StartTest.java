/*
 * Exercises the app's start from the launcher screen against the back-end replacement. The tests
 * cover a first start that walks through the terms dialog and its privacy page, a stored session
 * the replacement accepts, and one it rejects. Each test builds its own AppDriver and closes it
 * afterwards. agreed() skips the dialog where it is not under test, and session state is planted
 * in shared preferences before launch().
 */
package com.obmerel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.server.CommService;
import com.obmerel.user.start.UserProtocolActivity;
import com.obmerel.user.start.WelcomeActivity;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.main.fragment.FragmentDoingOrder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Orders;
import backend.Store;

/** Start the app, agree to the terms, restore the session. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private AppDriver app;

	@After
	public void close() throws Exception {
		if (app != null)
			app.close();
	}

	@Test
	public void agreeingOnAFirstStartLeadsToTheMapWithTheServerAddresses() throws Exception {
		// No agreed() here, so WelcomeActivity stops at the terms dialog.
		app = new AppDriver();
		app.launch().run(500);
		assertEquals(WelcomeActivity.class, app.front().getClass());
		// This dialog link opens the privacy page; its WebView must have loaded the uw_priv page.
		AppDriver.dialog().findViewById(R.id.custom_dialog_clicktext2).performClick();
		UserProtocolActivity page = app.run(100).waitFor(UserProtocolActivity.class, 2000);
		assertTrue(shadowOf((WebView) page.findViewById(R.id.activity_user_pro_view)).getLastLoadedUrl().endsWith("/ixxd/h5/uw_priv.html"));
		app.click(R.id.base_title_back).waitFor(WelcomeActivity.class, 2000);
		AppDriver.dialog().findViewById(R.id.custom_dialog_ensure).performClick();
		app.waitFor(MapActivity.class, 20000);
		// AppDriver.agreed() writes the same false value, so false is what an agreed start leaves.
		assertFalse(Utils.getConfigBoolean("agreeprivacy"));
		// The server addresses came from the replacement's token check, so all three point at it.
		assertEquals(app.backend.base(), HttpUnited.HOST);
		assertEquals("127.0.0.1", HttpUnited.SERVER_IP_NUMBER);
		assertEquals(app.backend.commPort(), HttpUnited.PORT);
	}

	@Test
	public void aSessionTheReplacementKnowsIsRestored() throws Exception {
		app = new AppDriver().agreed();
		int uid = Integer.parseInt(app.signIn("13800138000"));
		Store.User u = app.backend.store.users.get(String.valueOf(uid));
		// The name and the order are set on the replacement before launch; seeing both in the app
		// proves the token check and the order fetch restored them.
		u.name = "老王";
		int order = Orders.create(app.backend, u, "order_content", "空调维修", "order_state", "1", "wuid", "2001").getInt("order_id");
		app.launch().waitFor(MapActivity.class, 30000);
		// isUserVerify is also awaited, since being connected alone does not show the comm server
		// has verified the user.
		app.until(() -> app.backend.comm.connected(uid) && CommService.isUserVerify, 10000);
		assertTrue(MapActivity.isLanding);
		assertEquals("老王", Utils.getShareString("name"));
		assertTrue(FragmentDoingOrder.getOrderList().stream().anyMatch(o -> o.getmOrderIdInt() == order));
	}

	@Test
	public void aSessionTheReplacementRejectsIsWiped() throws Exception {
		app = new AppDriver().agreed();
		// A uid with a token the replacement never issued: the start must clear both and stay a
		// guest.
		Utils.putShareString("uid", "10001");
		Utils.putShareString("token", "stale");
		app.launch().waitFor(MapActivity.class, 30000);
		assertEquals("", Utils.getShareString("uid"));
		assertEquals("", Utils.getShareString("token"));
		assertFalse(MapActivity.isLanding);
	}
}

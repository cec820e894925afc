/*
 * Starts screens and helpers directly, by intent or constructor, and checks what each one shows or
 * returns. start() builds the driver and signs in on first use only, so one test can open several
 * screens on the same signed-in app. Each start runs the app 500 ms and returns the front
 * activity. The tests cover the sliding menu's swipe and menu key, the image cache's memory and
 * file reads, and the missed-orders page the backend renders along with its verify button. They
 * also cover the shown data of the remaining screens.
 */
package com.obmerel.user.orphans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.obmerel.user.AppDriver;
import com.obmerel.user.R;
import com.obmerel.user.balance.bike.AntecedentMoneyActivity;
import com.obmerel.user.balance.bike.TakeOrdersWbActivity;
import com.obmerel.user.imagecache.ImageLoader;
import com.obmerel.user.imagecache.LocalCacheUtils;
import com.obmerel.user.left.ChangePhoneNumActivity;
import com.obmerel.user.left.MissOrderActivity;
import com.obmerel.user.left.PraiseWbActivity;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.main.ClassPriceActivity;
import com.obmerel.user.view.main.MainActivity;
import com.obmerel.user.view.main.PersonMessageActivity;
import com.obmerel.user.view.main.ServerClassActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Orders;
import backend.Store;

/** The screens and parts nothing in the app starts, started as the host would start them. */
@RunWith(RobolectricTestRunner.class)
public class OrphansTest {
	private AppDriver app;

	@After
	public void close() throws Exception {
		if (app != null)
			app.close();
	}

	/**
	 * The first call also launches to the map, so later screens open over a signed-in app. The
	 * request code -1 is passed to the driver's open.
	 */
	private Activity start(Class<? extends Activity> cls) throws Exception {
		if (app == null) {
			app = new AppDriver().agreed();
			app.signIn("13800138019");
			app.launch().waitFor(MapActivity.class, 30000);
		}
		app.open(new Intent(RuntimeEnvironment.getApplication(), cls), -1).run(500);
		return app.front();
	}

	/**
	 * Sends one touch event at x, with y fixed at 300 and the current uptime as both down and
	 * event time. The event is recycled once dispatched.
	 */
	private static void touch(View v, int action, float x) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 300, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void mainActivityShowsItsContentAndTheSlidingMenuShowsAndHides() throws Exception {
		MainActivity a = (MainActivity) start(MainActivity.class);
		View root = a.getWindow().getDecorView();
		// The sliding menu replaces the window content as its first child.
		assertSame(a.mSlidingMenu, ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
		assertFalse(a.mSlidingMenu.isMenuShowing());
		touch(root, MotionEvent.ACTION_DOWN, 5); // a swipe from the left edge opens the menu
		touch(root, MotionEvent.ACTION_MOVE, 200);
		app.run(500);
		assertTrue(a.mSlidingMenu.isMenuShowing());
		// When the menu shows, the content (child 1) is shifted right and the menu (child 0) is
		// visible. The menu key below reverses both: offset 0 and menu invisible.
		assertTrue(((View) a.mSlidingMenu.getChildAt(1)).getTranslationX() > 0);
		assertEquals(View.VISIBLE, a.mSlidingMenu.getChildAt(0).getVisibility());
		// onKeyDown is called directly, so this checks the activity's own key handling rather than
		// key dispatch.
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		app.run(500);
		assertFalse(a.mSlidingMenu.isMenuShowing());
		assertEquals(0f, a.mSlidingMenu.getChildAt(1).getTranslationX(), 0);
		assertEquals(View.INVISIBLE, a.mSlidingMenu.getChildAt(0).getVisibility());
	}

	@Test
	public void imageCacheReturnsFromMemoryThenFromFile() {
		ImageLoader loader = ImageLoader.getInstance(RuntimeEnvironment.getApplication());
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		Bitmap given = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		given.eraseColor(Color.RED);
		// putBitmap fills the memory cache, so display returns the very same instance.
		loader.putBitmap("1001", given);
		loader.display(view, null, "1001");
		assertSame(given, ((BitmapDrawable) view.getDrawable()).getBitmap());
		// This key is written only to the local file. display has to decode it, so the test checks
		// size and a pixel colour instead of identity.
		new LocalCacheUtils(RuntimeEnvironment.getApplication()).setBitmapToLocal("1002", given);
		loader.display(view, null, "1002"); // not in memory: read from its file
		Bitmap read = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(4, read.getWidth());
		assertEquals(Color.RED, read.getPixel(2, 1));
	}

	@Test
	public void missedOrdersListNearbyRewardOrdersOthersTookAndLeadToVerify() throws Exception {
		MissOrderActivity m = (MissOrderActivity) start(MissOrderActivity.class);
		Store s = app.backend.store;
		// me is read before the second phone is signed in, because the declarators run left to
		// right.
		Store.User me = s.users.get(Utils.getShareString("uid")), other = s.users.get(app.signIn("13800138020"));
		// Of the four orders, only this one is near the query point, taken (order_state 1) and
		// placed by another user. The others are still waiting, cancelled and a degree of
		// longitude away, or the user's own.
		Orders.create(app.backend, other, "isbuyorder", "1", "order_state", "1", "userlon", "116.40", "userlat", "39.90",
				"order_content", "帮取快递", "order_price", "15");
		Orders.create(app.backend, other, "isbuyorder", "1", "userlon", "116.40", "userlat", "39.90", "order_content", "仍在等待");
		Orders.create(app.backend, other, "isbuyorder", "1", "cancel_state", "1", "userlon", "117.40", "userlat", "39.90",
				"order_content", "太远");
		Orders.create(app.backend, me, "isbuyorder", "1", "order_state", "1", "userlon", "116.40", "userlat", "39.90",
				"order_content", "我自己的");
		assertTrue(HttpUnited.getMissorder().startsWith(app.backend.base()));
		// Posts to the page's endpoint directly with the user's token, at a point close to the
		// first order.
		String page = app.post("uw_missorder.php", "uuid", String.valueOf(me.uid), "token", me.token, "lon", "116.41", "lat", "39.91");
		assertTrue(page, page.contains("帮取快递 ￥15") && page.contains("buttonlistner.openVerify()"));
		assertFalse(page.contains("仍在等待") || page.contains("太远") || page.contains("我自己的"));
		WebView web = m.findViewById(R.id.missorder_web);
		// Fires the page-started callback with the missed-orders URL, as a page load would, before
		// the bridge method is called.
		shadowOf(web).getWebViewClient().onPageStarted(web, HttpUnited.getMissorder(), null);
		m.openVerify(); // the page's button
		app.run(1000);
		assertEquals(AntecedentMoneyActivity.class, app.front().getClass()); // a user without VIP pays for it first
	}

	@Test
	public void theOtherScreensOpenAndShowTheirData() throws Exception {
		start(ClassPriceActivity.class);
		start(PersonMessageActivity.class);
		// The screen shows the signed-in phone masked, with only its first three and last four
		// digits visible.
		assertTrue(AppDriver.texts(start(ChangePhoneNumActivity.class).getWindow().getDecorView()).contains("您当前的手机号为138****8019"));
		assertTrue(AppDriver.texts(start(TakeOrdersWbActivity.class).getWindow().getDecorView()).contains("接单说明"));
		WebView praise = start(PraiseWbActivity.class).findViewById(R.id.ensure_web);
		String invite = Utils.getShareString(FinalNameString.INVIT_KEY);
		assertFalse(invite.isEmpty());
		assertTrue(shadowOf(praise).getLastLoadedUrl().contains("?tuiid=" + invite + "&")); // the page carries the invite code
		assertTrue(shadowOf(praise).getLastLoadedUrl().endsWith("&phonen=" + Utils.getPhoneNumber())); // and the phone number, nothing after it
		GridView grid = start(ServerClassActivity.class).findViewById(R.id.activity_sever_class_grid);
		// The grid holds 10 items, and clicking item 0 shows a toast with its index.
		assertEquals(10, grid.getCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("点击0", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Drives the promotions flow under Robolectric. Each test signs in a fixed phone, stores the id of
 * the last promotion the user has seen, launches to the map and checks the red dot, then opens the
 * promotions list. The first test follows a row into its web page and checks the query its URL
 * carries. It then fetches that page from the test backend and calls the page's bridge method to
 * reach a worker profile. The second test empties the backend's promotions so the list screen
 * shows a toast instead of rows.
 */
package com.obmerel.user.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.obmerel.user.AppDriver;
import com.obmerel.user.R;
import com.obmerel.user.mainview.ActParticularsActivity;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.mainview.NewActActivity;
import com.obmerel.user.mainview.WorkMessageActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Workers;

@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {
	private AppDriver app;

	@After
	public void close() throws Exception {
		if (app != null)
			app.close();
	}

	/**
	 * Creates the driver, so it must run before anything else touches app. The seen id is written
	 * after sign-in and before launch, so it is already stored when the map starts and decides on
	 * the dot.
	 */
	private MapActivity map(String seenActId) throws Exception {
		app = new AppDriver().agreed();
		app.signIn("13800138016");
		Utils.putShareStringConfig(FinalNameString.UACTIVITYID, seenActId);
		return app.launch().waitFor(MapActivity.class, 30000);
	}

	/**
	 * Builds the row view from the adapter rather than taking a laid-out child, clicks it with the
	 * row index as both position and id, then runs the app 300 ms so any screen it starts can come
	 * up.
	 */
	private void tap(ListView list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		app.run(300);
	}

	@Test
	public void promotionsListAndPageWithTheUsersParameters() throws Exception {
		MapActivity map = map("1");
		View dot = map.findViewById(R.id.rb_newscenter_cricle);
		assertEquals(View.VISIBLE, dot.getVisibility()); // promotion 2 is newer than the one seen
		app.click(R.id.fragment_map_tools_activity);
		NewActActivity acts = app.waitFor(NewActActivity.class, 5000);
		// Opening the list clears the dot and stores the newest id, 2, as the one seen.
		assertEquals(View.INVISIBLE, dot.getVisibility());
		assertEquals("2", Utils.getShareStringConfig(FinalNameString.UACTIVITYID));
		ListView list = (ListView) acts.findViewById(R.id.activity_new_act_listview);
		// The rows arrive from the backend after the screen opens, so wait for both before reading
		// their texts.
		app.until(() -> list.getAdapter().getCount() == 2, 5000);
		assertTrue(AppDriver.texts(list.getAdapter().getView(0, null, list)).contains("邀请好友得代金券"));
		assertTrue(AppDriver.texts(list.getAdapter().getView(1, null, list)).contains("春季家电清洗节"));

		tap(list, 0); // no page: nothing opens
		assertEquals(acts, app.front());
		tap(list, 1);
		ActParticularsActivity page = app.waitFor(ActParticularsActivity.class, 5000);
		String url = shadowOf((WebView) page.findViewById(R.id.activity_act_par_web)).getLastLoadedUrl();
		// Row 1 opens promotion id 1. Its URL carries the stored invite key, the phone, the map's
		// current move position and canin=1. startsWith lets further parameters follow.
		assertTrue(url, url.startsWith(app.backend.base() + "/ixxd/h5/act.php?id=1&fro=tongzhit&tuiid="
				+ Utils.getShareString(FinalNameString.INVIT_KEY) + "&phonen=13800138016&lon=" + MapActivity.mUserMoveLon
				+ "&lat=" + MapActivity.mUserMoveLat + "&canin=1"));

		// the page's worker link goes through the JS bridge to the worker's profile
		String html;
		// Reads the page HTML from the backend to find the worker id its link passes to
		// entryWorkerinfo. The pattern also accepts a negative id.
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), "UTF-8");
		}
		Matcher m = Pattern.compile("entryWorkerinfo\\('(-?\\d+)'\\)").matcher(html);
		assertTrue(html, m.find());
		// Calls the bridge method directly with that id, as the page's script would.
		page.entryWorkerinfo(m.group(1));
		app.waitFor(WorkMessageActivity.class, 5000);
		// The opened profile must belong to the first worker the backend lists as near the same
		// position.
		assertEquals(Workers.near(app.backend, MapActivity.mUserMoveLon, MapActivity.mUserMoveLat, null).get(0).uid,
				WorkMessageActivity.mBean.getmWorkID());
	}

	@Test
	public void noRedDotForASeenPromotionAndNoneIsAToast() throws Exception {
		MapActivity map = map("2");
		assertEquals(View.INVISIBLE, map.findViewById(R.id.rb_newscenter_cricle).getVisibility());
		// Emptied after the map has started, so only the list screen's request finds no
		// promotions.
		app.backend.store.acts.clear();
		app.click(R.id.fragment_map_tools_activity);
		app.waitFor(NewActActivity.class, 5000);
		// The toast follows the request, so it is polled for rather than read once.
		app.until(() -> "暂无最新活动,敬请期待".equals(ShadowToast.getTextOfLatestToast()), 5000);
	}
}

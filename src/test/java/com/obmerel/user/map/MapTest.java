/*
 * Checks the home map against the driver's back end. It covers worker markers and the worker list
 * near a chosen position, the strip of advertised workers and service pages, an announced update,
 * the empty case and image downloads. The phone's position reaches the app through the
 * location.lat and location.lng system properties. user() sets them before the driver starts and
 * close() clears them, so each test sets its place before launching. Markers and other private
 * state are read by reflection through field().
 */
package com.obmerel.user.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmerel.user.AppDriver;
import com.obmerel.user.R;
import com.obmerel.user.bean.WorkBean;
import com.obmerel.user.imageLoad.ImageLoadApplication;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.mainview.TitleWebActivity;
import com.obmerel.user.mainview.WorkListFragment;
import com.obmerel.user.mainview.WorkMessageActivity;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.tencentmap.mapsdk.map.MapView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import backend.Settings;
import backend.Store;
import backend.Workers;

/** The home map: where am I, the workers nearby on the map and in the list, the strip, the update. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	private AppDriver app;
	private MapActivity map;

	@After
	public void close() throws Exception {
		// Cleared even when a test fails, so a later test does not inherit this position.
		System.clearProperty("location.lat");
		System.clearProperty("location.lng");
		// app is null when a test failed before user() built it.
		if (app != null)
			app.close();
	}

	/** A new user at the given place: the back end, the phone's position and the signed-in session. */
	private void user(String lat, String lng) throws Exception {
		System.setProperty("location.lat", lat);
		System.setProperty("location.lng", lng);
		// The position properties are set before the driver and the app exist.
		app = new AppDriver().agreed();
		app.signIn("13800138006");
	}

	/** Starts the app and waits for the map to show the workers. */
	private void start() throws Exception {
		map = app.launch().waitFor(MapActivity.class, 30000);
		// Ready means at least one worker marker. The tests that expect none launch directly
		// instead.
		app.until(() -> markers().size() > 0, 20000);
	}

	/** The workers' markers: all but the user's own location. */
	private List<LatLng> markers() {
		List<LatLng> out = new ArrayList<>();
		for (Object m : (List<?>) field(((MapView) map.findViewById(R.id.fragment_content_mapview)).getMap(), "markers"))
			if (m != field(map, "myLocation"))
				out.add((LatLng) field(m, "position"));
		return out;
	}

	private static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			// Wrapped as unchecked so the helper can be called inside until lambdas.
			throw new IllegalStateException(e);
		}
	}

	private String text(int id) {
		return ((TextView) app.front().findViewById(id)).getText().toString();
	}

	private TreeSet<String> listed() {
		ListView list = map.findViewById(R.id.fragment_work_list);
		TreeSet<String> names = new TreeSet<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((WorkBean) list.getAdapter().getItem(i)).getmName());
		return names;
	}

	private TreeSet<String> near(String key) throws Exception {
		TreeSet<String> names = new TreeSet<>();
		// Asks the back end directly at the same Shanghai position the first test uses. A null key
		// gives the unfiltered set.
		for (Store.Worker w : Workers.near(app.backend, 121.4737, 31.2304, key))
			names.add(w.name);
		return names;
	}

	@Test
	public void mapAndListShowTheWorkersNearTheLocation() throws Exception {
		user("31.2304", "121.4737"); // 人民广场, Shanghai: the workers come over from Beijing
		start();
		TreeSet<String> all = near(null);
		assertEquals(8, all.size());
		// All 8 workers must appear as markers inside a window around this position: latitude 31.1
		// to 31.4, longitude above 121.3.
		app.until(() -> markers().size() == 8, 5000);
		for (LatLng p : markers())
			assertTrue(p.getLatitude() > 31.1 && p.getLatitude() < 31.4 && p.getLongitude() > 121.3);
		// the user's own marker comes back beside the workers'
		List<?> onMap = (List<?>) field(((MapView) map.findViewById(R.id.fragment_content_mapview)).getMap(), "markers");
		// Waits, because the own marker may be added after the workers' markers.
		app.until(() -> onMap.contains(field(map, "myLocation")), 5000);
		assertEquals("48个", text(R.id.item_befor_call_work_num));
		app.until(() -> "人民广场".equals(text(R.id.fragment_map_tools_addr)), 5000);

		RadioGroup tabs = map.findViewById(R.id.map_title_sort_text);
		// The first tab shows the worker list fragment. The second removes it and shows the
		// replacement view again.
		tabs.getChildAt(0).performClick();
		app.until(() -> map.findViewById(R.id.fragment_work_list) != null && listed().size() == 8, 10000);
		assertEquals(all, listed());
		((EditText) map.findViewById(R.id.fragment_work_list_edittext)).setText("空调");
		app.click(R.id.fragment_work_list_search_btn);
		TreeSet<String> air = near("空调");
		// The keyword search narrows the list to what near() gives for the same key, and the app
		// stays on the map.
		app.until(() -> listed().equals(air), 10000);
		assertEquals(MapActivity.class, app.front().getClass());

		tabs.getChildAt(1).performClick();
		app.run(300);
		assertTrue(map.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof WorkListFragment));
		assertEquals(View.VISIBLE, map.findViewById(R.id.replace_map_ly).getVisibility());
	}

	@Test
	public void stripOpensTheAdvertisedWorkerAndTheServicePage() throws Exception {
		user("39.9087", "116.3975");
		// A rated order for worker 2001 gives the profile a review. u_est_num 5 shows as five
		// stars, and est_time is cut to the minute, which gives the line expected below.
		app.backend.store.orders.put(9001, new JSONObject().put("order_id", "9001").put("wuid", "2001").put("uuid", "1")
				.put("order_content", "空调维修").put("order_price", "0").put("order_time", "2024-05-01 09:00:00")
				.put("u_est_num", "5").put("u_est_content", "上门准时，修得很好").put("est_time", "2024-05-01 10:00:00"));
		start();
		// The notice pairs a service with 实时呼叫 on one line and shows a masked user name on the
		// next.
		assertEquals(List.of("空调维修    实时呼叫", "用户1**0000"), AppDriver.texts(map.findViewById(R.id.upview)));
		app.until(() -> AppDriver.texts(map.findViewById(R.id.rg_nav_content)).contains("张建国"), 10000);
		List<String> strip = AppDriver.texts(map.findViewById(R.id.rg_nav_content));
		assertEquals("刘强", strip.get(1)); // advertised: the senior workers, nearest first

		((View) map.findViewById(R.id.rg_nav_content).findViewById(0)).performClick();
		WorkMessageActivity profile = app.waitFor(WorkMessageActivity.class, 5000);
		app.until(() -> AppDriver.texts(profile.getWindow().getDecorView()).contains("★★★★★ 上门准时，修得很好\n2024-05-01 10:00"), 5000);
		assertEquals("张建国", text(R.id.activity_work_message_name));
		app.click(R.id.activity_work_message_back).waitFor(MapActivity.class, 5000);

		((View) map.findViewById(R.id.rg_nav_content).findViewById(3)).performClick();
		TitleWebActivity web = app.waitFor(TitleWebActivity.class, 5000);
		String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.activity_act_title_web)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(app.backend.base() + "/ixxd/h5/recom.php?id="));
		// The page is fetched from the back end directly to check its content.
		assertTrue(get(url).contains("参考价"));
	}

	@Test
	public void announcedUpdateIsOfferedAndDownloaded() throws Exception {
		user("39.9087", "116.3975");
		app.backend.store.upinfo = new JSONObject().put("newver", "2.0").put("apkurl", app.backend.base() + Settings.APK)
				.put("uptip", "地图找师傅更快").put("upflag", "1");
		app.backend.store.apk = "PK-update-2.0".getBytes("UTF-8");
		map = app.launch().waitFor(MapActivity.class, 30000);
		// The offer is found among the shown dialogs by its tip text. With upflag 1 it appears at
		// launch without any tap.
		Dialog offer = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).toString().contains("地图找师傅更快"))
				offer = d;
		offer.findViewById(R.id.custom_dialog_ensure).performClick();
		app.until(() -> "下载成功，正在安装".equals(ShadowToast.getTextOfLatestToast()), 10000);
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "obmerel.apk");
		// The cache file holds exactly the served bytes.
		assertEquals("PK-update-2.0", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void noWorkersNearbyOffersTheInvitation() throws Exception {
		user("39.9087", "116.3975");
		// With the worker table cleared, the panel shows the empty text and the invitation instead
		// of a count, and no worker marker is drawn.
		app.backend.store.workers.clear();
		map = app.launch().waitFor(MapActivity.class, 30000);
		app.until(() -> "附近暂无师傅".equals(text(R.id.item_befor_call_work_num)), 20000);
		assertEquals("加盟接单", text(R.id.item_befor_call_view_adress));
		assertTrue(markers().isEmpty());
	}

	@Test
	public void workerPhotosAskedForTogetherGoOutWithTheirOwnSigns() throws Exception {
		user("39.9087", "116.3975");
		map = app.launch().waitFor(MapActivity.class, 30000);
		Map<String, String> signs = new ConcurrentHashMap<>();
		for (String n : new String[] { "one", "two" })
			app.backend.route("/ixxd/img/" + n + ".png", p -> {
				signs.put(n, p.get("sign"));
				return app.backend.routes.get("/ixxd/img/head.png").handle(p);
			});
		// The static MapActivity loader and an ImageLoadApplication instance are started back to
		// back, so both downloads are in flight together.
		MapActivity.downLoadImage(new ImageView(map), app.backend.base() + "/ixxd/img/one.png?sign=s1", R.drawable.timg);
		new ImageLoadApplication(map).downLoadImage(new ImageView(map), app.backend.base() + "/ixxd/img/two.png?sign=s2",
				R.drawable.timg);
		app.until(() -> signs.size() == 2, 10000);
		// A TreeMap prints its keys in order, so the string is the same whichever request arrived
		// first.
		assertEquals("{one=s1, two=s2}", new TreeMap<>(signs).toString());
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}

package com.obmerel.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.server.CommService;
import com.obmerel.user.start.WelcomeActivity;
import com.obmerel.user.handler.ServerHandler;
import com.obmerel.user.util.ThreadFactoryUtil;
import com.obmerel.user.util.Utils;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Runs the app as Android would under Robolectric: the back-end replacement on 127.0.0.1, the launcher
 * activity, the main looper with the app's timers, and the activities it starts, finishes and returns
 * results to. Used by the start runner (StartApp) and by the tests.
 */
public class AppDriver {
	public final Backend backend;
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();

	public AppDriver() throws Exception {
		newProcess();
		backend = new Backend();
		backend.start(0, 0);
		System.setProperty("obmerel.tokenhost", "http://127.0.0.1:" + backend.httpPort());
		CommService service = Robolectric.buildService(CommService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), CommService.class), service.onBind(new Intent()));
	}

	/** Agrees to the terms, as a first start's dialog does, so that the start goes straight on. */
	public AppDriver agreed() {
		Utils.putConfigBoolean("agreeprivacy", false);
		return this;
	}

	/**
	 * Logs a user in at the replacement as LoginActivity does (SMS code, then login) and stores the session
	 * as the app keeps it; the next start restores the rest through the token check. Returns the uid.
	 */
	public String signIn(String phone) throws Exception {
		post("sendsms.php", "phonestr", Utils.entry_ver_getstr(phone, "123456", "6788", "YOUR_VERIFY_KEY"), "apptype", "1");
		String code = backend.store.sms.get(phone).code;
		JSONObject o = new JSONObject(post("user_login.php", "registstr",
				Utils.entry_res_getstr(phone, "1234", code, "YOUR_VERIFY_KEY", "test-device", ""), "qudao", ""));
		Utils.putShareString("uid", o.getString("uid"));
		Utils.putShareString("token", o.getString("token"));
		Utils.putShareString("phone", phone);
		return o.getString("uid");
	}

	/** A form post to the replacement's interface, as the app's HTTP client sends it. */
	public String post(String name, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(backend.base() + Backend.I + name).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Starts the launcher activity, as a tap on the app's icon does. */
	public AppDriver launch() {
		return open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class), -1);
	}

	public AppDriver open(Intent intent, int requestCode) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty())
				stack.get(stack.size() - 1).pause().stop();
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			stack.add(c);
			requestCodes.add(requestCode);
			c.setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	public Activity front() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Lets the app run for the given time: its looper, its timers, replies from the network. */
	public AppDriver run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			step();
		} while (System.currentTimeMillis() < end);
		return this;
	}

	/** Runs the app until the condition holds, failing after the given time. */
	public AppDriver until(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out; front is " + describe());
			step();
		}
		return this;
	}

	public <T extends Activity> T waitFor(Class<T> cls, long millis) {
		until(() -> cls.isInstance(front()), millis);
		return cls.cast(front());
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		followStarts();
		followFinishes();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void followStarts() {
		ShadowActivity.IntentForResult forResult;
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			int code = -1;
			Activity f = front();
			if (f != null && (forResult = shadowOf(f).peekNextStartedActivityForResult()) != null && forResult.intent == next) {
				shadowOf(f).getNextStartedActivityForResult();
				code = forResult.requestCode;
			}
			if (next.getComponent() == null || next.getComponent().getPackageName() == null
					|| !next.getComponent().getClassName().startsWith("com.obmerel.user")) {
				System.out.println("[app] outside intent: " + next);
				continue;
			}
			open(next, code);
		}
	}

	private void followFinishes() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (!a.isFinishing())
				continue;
			boolean wasFront = i == stack.size() - 1;
			ActivityController<? extends Activity> done = stack.remove(i);
			int code = requestCodes.remove(i);
			done.pause().stop().destroy();
			if (wasFront && !stack.isEmpty()) {
				ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
				if (code >= 0)
					shadowOf(back.get()).callOnActivityResult(code, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				back.restart().resume();
			}
		}
	}

	/** Taps the view with the given id on the front activity. */
	public AppDriver click(int id) {
		View v = front().findViewById(id);
		if (v == null)
			throw new AssertionError("no view " + id + " on " + describe());
		v.performClick();
		return run(100);
	}

	public String describe() {
		Activity a = front();
		if (a == null)
			return "(none)";
		Dialog d = dialog();
		return a.getClass().getSimpleName() + " " + texts(a.getWindow().getDecorView())
				+ (d == null ? "" : " dialog " + texts(d.getWindow().getDecorView()));
	}

	/** The dialog showing over the front screen, if any. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The texts the screen shows, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Saves a PNG of the front screen. */
	public File screenshot(String name) throws Exception {
		View root = front().getWindow().getDecorView().getRootView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		root.draw(canvas);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
		}
		File f = new File(System.getProperty("app.out", "target"), name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/**
	 * Ends the run: lets the requests in flight land while the screens still exist, closes the screens,
	 * stops the replacement and drops the app's process-wide handler, as a new process would start without it.
	 */
	public void close() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadFactoryUtil.getExecutorService();
		long end = System.currentTimeMillis() + 5000;
		while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end)
			step();
		for (int i = stack.size() - 1; i >= 0; i--)
			stack.get(i).pause().stop().destroy();
		stack.clear();
		backend.stop();
		Field handler = ServerHandler.class.getDeclaredField("mHandler");
		handler.setAccessible(true);
		handler.set(null, null);
	}

	/**
	 * Puts back what the start, the map and the comm link keep in statics, as a new process has it (the tests
	 * share one JVM, so a later test would otherwise find the previous run's comm link, workers and strip).
	 */
	public static void newProcess() throws Exception {
		for (String f : new String[] { "isBound", "isBounding", "mServiceConn", "mIService", "mApplication" }) {
			Field field = com.obmerel.user.base.BaseActivity.class.getDeclaredField(f);
			field.setAccessible(true);
			field.set(null, field.getType() == boolean.class ? (Object) false : null);
		}
		CommService.isConnecting = CommService.isConnected = CommService.isUserVerify = false;
		WelcomeActivity.mRecomWork.clear();
		WelcomeActivity.mRollBean.clear();
		Utils.mUpdateMessage = null;
		MapActivity.mNearbyWorkLists = new ArrayList<>();
		com.obmerel.user.mainview.WorkListFragment.mSearchWorkLists = new ArrayList<>();
		MapActivity.mUserMoveLat = MapActivity.mUserMoveLon = MapActivity.mLatestWorkerLat = MapActivity.mLatestWorkerLon = 0;
		MapActivity.userLocationLat = MapActivity.userLocationLon = 0;
		MapActivity.mUserChooseCity = MapActivity.mUserChooseStreet = MapActivity.userLocationStreet = "";
		MapActivity.isLanding = false;
		com.obmerel.user.mainview.ChooseSeverActivity.ischeckGrid = false;
		com.obmerel.user.view.main.fragment.FragmentDoingOrder.getOrderList().clear();
		Field menu = com.obmerel.user.left.MainMenuFragment.class.getDeclaredField("instance");
		menu.setAccessible(true);
		menu.set(null, new com.obmerel.user.left.MainMenuFragment());
		Field last = Utils.class.getDeclaredField("lastClickTime"); // the double-tap guard, against a clock that restarts
		last.setAccessible(true);
		last.setLong(null, 0);
		Field ids = View.class.getDeclaredField("sNextGeneratedId"); // MapActivity's tabs take ids 1 and 2
		ids.setAccessible(true);
		((java.util.concurrent.atomic.AtomicInteger) ids.get(null)).set(1);
	}
}

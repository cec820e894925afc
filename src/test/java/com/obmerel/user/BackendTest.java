/*
 * Checks the back-end replacement through the app's own clients rather than through the screens.
 * Each test builds a fresh Backend after AppDriver.newProcess() has reset the app's statics. It
 * then drives HTTP interfaces with post() and the comm link through a bound CommService. post()
 * and until() poll a result slot while idling the main looper, so that the callbacks and handler
 * messages the clients hand to it actually run. stop() undoes the process-wide state the test
 * leaves behind.
 */
package com.obmerel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obmerel.user.bean.PersonBean;
import com.obmerel.user.handler.ServerHandler;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.HttpUtil;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.server.CommService;
import com.obmerel.user.server.IService;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.Rsa;
import com.obmerel.user.util.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** The back-end replacement answering the app's own HTTP client and comm frames. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
	private static final String KEY = "YOUR_VERIFY_KEY";
	private Backend b;

	/**
	 * Statics from an earlier test in the same JVM (comm link flags, work lists, handler) would
	 * otherwise leak into this one.
	 */
	@Before
	public void start() throws Exception {
		AppDriver.newProcess();
		b = new Backend().start(0, 0);
	}

	@After
	public void stop() throws Exception {
		b.stop();
		// ServerHandler keeps its handler in a static; clearing it makes the next test's
		// getInstance build a new one, as AppDriver.close does.
		Field handler = ServerHandler.class.getDeclaredField("mHandler");
		handler.setAccessible(true);
		handler.set(null, null);
	}

	@Test
	public void tokenCheckSmsCodeAndLogin() throws Exception {
		// A request with no uid and token is answered as a guest, and srvinfo carries the server
		// addresses encrypted, so it is read with Rsa.decryptByPublic.
		JSONObject guest = new JSONObject(post("user_token_verify.php", "version", "1.0"));
		assertEquals("0", guest.getString("res"));
		JSONObject srv = new JSONObject(Rsa.decryptByPublic(guest.getString("srvinfo")));
		assertEquals(b.base(), srv.getString("phpsrv"));
		assertEquals(b.commPort(), srv.getInt("comport"));

		String phone = "13912345678";
		assertEquals("ok", post("sendsms.php", "phonestr", Utils.entry_ver_getstr(phone, "123456", "6788", KEY), "apptype", "1"));
		String code = b.store.sms.get(phone).code;
		// The wrong code is chosen to differ from the real one: if the store issued "0000", "1111"
		// is sent instead, so the refusal can never be a lucky match.
		assertEquals("15", login(phone, code.equals("0000") ? "1111" : "0000").getString("res"));
		JSONObject user = login(phone, code);
		assertEquals("3", user.getString("res"));
		// The same code used a second time must give a different answer from the first login.
		assertEquals("13", login(phone, code).getString("res"));

		String uid = user.getString("uid");
		assertEquals("3", new JSONObject(post("user_token_verify.php", "uuid", uid, "token", user.getString("token"))).getString("res"));
		// A token that does not match the stored one gets a reply starting with "error" rather
		// than a JSON res.
		assertTrue(post("user_token_verify.php", "uuid", uid, "token", "stale").startsWith("error"));
	}

	@Test
	public void commServerVerifiesTheUserAndListsNearbyWorkers() throws Exception {
		post("sendsms.php", "phonestr", Utils.entry_ver_getstr("13700000001", "123456", "6788", KEY));
		JSONObject user = login("13700000001", b.store.sms.get("13700000001").code);
		Utils.putShareString("uid", user.getString("uid"));
		Utils.putShareString("token", user.getString("token"));
		Utils.putShareString("phone", "13700000001");
		// CommService connects to the address in HttpUnited, so it is aimed at the replacement's
		// comm port before the service is built.
		HttpUnited.SERVER_IP_NUMBER = "127.0.0.1";
		HttpUnited.PORT = b.commPort();
		CommService service = Robolectric.buildService(CommService.class).create().get();
		IService comm = (IService) service.onBind(new Intent());
		comm.addHandler(ServerHandler.getInstance(null));
		try {
			comm.connectSock(116.3975, 39.9087);
			until(() -> b.comm.connected(user.optInt("uid")));
			// Nulling the list first makes a non-null value proof that this getWorkList reply
			// arrived, not a leftover.
			MapActivity.mNearbyWorkLists = null;
			comm.getWorkList(116.3975, 39.9087);
			until(() -> MapActivity.mNearbyWorkLists != null);
			List<PersonBean> near = MapActivity.mNearbyWorkLists;
			assertEquals(b.store.workers.size(), near.size());
			assertEquals(2001, near.get(0).getPersonUid());
		} finally {
			// Unbinding in finally closes the comm link even when an assertion fails, so the next
			// test starts without it.
			service.onUnbind(null);
		}
	}

	private JSONObject login(String phone, String code) throws Exception {
		return new JSONObject(post("user_login.php", "registstr", Utils.entry_res_getstr(phone, "1234", code, KEY, "dev", ""), "qudao", ""));
	}

	/** A form post through the app's own HttpUtil; the reply, or "failure <status>". */
	private String post(String name, String... kv) throws Exception {
		HttpResParams p = new HttpResParams();
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		// A one-element array lets the anonymous listener write the reply that the enclosing
		// method then reads.
		String[] reply = new String[1];
		HttpUtil.getInstance().post(b.base() + Backend.I + name, p, new StringHttpResListener() {
			public void onStart() {
			}

			public void onFinish() {
			}

			public void onFailure(int code, String content, Throwable error) {
				reply[0] = "failure " + code;
			}

			public void onSuccess(int code, String content) {
				reply[0] = content;
			}
		});
		until(() -> reply[0] != null);
		return reply[0];
	}

	private static void until(BooleanSupplier c) throws Exception {
		// Polls every 10 ms for up to 10 s, idling the main looper on each pass so posted work
		// makes progress.
		for (long end = System.currentTimeMillis() + 10000; !c.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}

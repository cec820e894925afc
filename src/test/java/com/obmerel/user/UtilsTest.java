/*
 * Checks small app helpers against the test backend: encodings must round-trip through the
 * backend's decoders, substrings are clamped, parameter encoding drops null values, and a string
 * listener's callbacks fire in a fixed order for a real HTTP post. The listener test starts a
 * Backend on a local port. It then pumps the Robolectric main looper until the finish callback is
 * heard, so callbacks posted to the main thread are delivered inside the test.
 */
package com.obmerel.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.HttpUtil;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.util.Rsa;
import com.obmerel.user.util.Utils;

import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import backend.Users;

/** The rules of the new own code that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void encodingsRoundTripWithTheReplacement() throws Exception {
		// The five fields given to entry_res_getstr must come back, in order, from Users.rec,
		// including the non-ASCII device name and the empty last field.
		assertArrayEquals(new String[] { "13800138000", "1234", "0421", "设备-1", "" }, Users.rec(
				Utils.entry_res_getstr("13800138000", "1234", "0421", "YOUR_VERIFY_KEY", "设备-1", "")));
		// more than one 245-byte block
		String srv = "{\"phpsrv\":\"http://127.0.0.1:1\",\"note\":\"" + String.join("", Collections.nCopies(90, "长")) + "\"}";
		// Ninety three-byte characters push the string past one RSA block, so it must be split
		// into several blocks when encrypted and joined again by decryptByPublic.
		assertEquals(srv, Rsa.decryptByPublic(Users.rsa(srv)));
		// 16 bytes take no padding; zero padding is stripped; what does not decrypt gives ""
		for (String s : new String[] { "0123456789abcdef", "王海涛", "" })
			assertEquals(s, Utils.decStrToStrNopad(Utils.encStrToStr(s, "0000000000000000", "YOUR_IV_16_BYTES"),
					"0000000000000000", "YOUR_IV_16_BYTES"));
		assertEquals("", Utils.decStrToStrNopad("error08", "0000000000000000", "YOUR_IV_16_BYTES"));
	}

	@Test
	public void getsafesubstrClamps() {
		// Clamping cases: an end past the length stops at the length, a negative start counts as
		// 0, a start past the length gives the empty string, and null gives the empty string.
		assertEquals("error", Utils.getsafesubstr("error08登录已失效", 0, 5));
		assertEquals("ok", Utils.getsafesubstr("ok", 0, 9));
		assertEquals("ab", Utils.getsafesubstr("abc", -2, 2));
		assertEquals("", Utils.getsafesubstr("ok", 6, 15));
		assertEquals("", Utils.getsafesubstr(null, 0, 9));
	}

	@Test
	public void httpResParamsLeavesOutNullValues() throws Exception {
		HttpResParams p = new HttpResParams();
		p.put("uuid", null);
		p.put("version", "1.0");
		p.put("token", null);
		// Null values are left out of both forms: the query string keeps its leading ? and the
		// body entity has none, while an empty set of parameters gives no ? at all.
		assertEquals("?version=1.0", p.getParamString());
		assertEquals("version=1.0", EntityUtils.toString(p.getEntity()));
		assertEquals("", new HttpResParams().getParamString());
	}

	@Test
	public void listenerHearsStartThenResultThenFinish() throws Exception {
		Backend b = new Backend().start(0, 0);
		try {
			// Both a script the backend answers with 200 and an unknown path answered with 404
			// must still end with finish after the result callback.
			assertEquals(Arrays.asList("start", "success 200", "finish"), heard(b.base() + Backend.I + "sendsms.php"));
			assertEquals(Arrays.asList("start", "failure 404", "finish"), heard(b.base() + "/none.php"));
		} finally {
			b.stop();
		}
	}

	private static List<String> heard(String url) throws Exception {
		List<String> out = new ArrayList<String>();
		HttpUtil.getInstance().post(url, new HttpResParams(), new StringHttpResListener() {
			public void onStart() {
				out.add("start");
			}

			public void onFinish() {
				out.add("finish");
			}

			public void onFailure(int code, String content, Throwable error) {
				out.add("failure " + code);
			}

			public void onSuccess(int code, String content) {
				out.add("success " + code);
			}
		});
		// Idling the main looper delivers callbacks that the HTTP client posts to the main thread;
		// the loop gives up after ten seconds, so a missing finish shows up as a list without it
		// rather than a hang.
		for (long end = System.currentTimeMillis() + 10000; !out.contains("finish") && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return out;
	}
}

/*
 * Drives the login screen through AppDriver as a user would, reaching it from a map button as a
 * guest whose terms are already agreed. Shared steps live in helpers: login() opens the screen and
 * accepts its dialog, codeFor() requests an SMS code and reads it from the replacement's store,
 * and typeCodeAndLogIn() submits it. The tests check what gets stored and shown for a correct code
 * and for bad input.
 */
package com.obmerel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.start.LoginActivity;
import com.obmerel.user.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Log in with phone number and SMS code, from the map. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private AppDriver app;

	@After
	public void close() throws Exception {
		// The test may fail before the driver is built, and close() also stops the replacement and
		// clears statics.
		if (app != null)
			app.close();
	}

	/** Starts as a guest, taps the given map button and agrees to the login screen's terms. */
	private LoginActivity login(int button) throws Exception {
		app = new AppDriver().agreed();
		app.launch().waitFor(MapActivity.class, 30000);
		// A second of running lets the map finish its start work before the tap.
		app.run(1000).click(button);
		LoginActivity login = app.waitFor(LoginActivity.class, 2000);
		AppDriver.dialog().findViewById(R.id.custom_dialog_ensure).performClick();
		return login;
	}

	private String codeFor(LoginActivity login, String phone) {
		((EditText) login.findViewById(R.id.activity_landing_edit_phone_number)).setText(phone);
		// Waits on the replacement's SMS store rather than the UI, since the code only exists
		// there once the request lands.
		app.click(R.id.activity_login_edit_verification_btn).until(() -> app.backend.store.sms.get(phone) != null, 5000);
		return app.backend.store.sms.get(phone).code;
	}

	private void typeCodeAndLogIn(LoginActivity login, String code) {
		((EditText) login.findViewById(R.id.activity_login_edit_verification)).setText(code);
		app.click(R.id.activity_landing_bnt_landing);
	}

	@Test
	public void aCodeTypedBackLogsTheUserIn() throws Exception {
		LoginActivity login = login(R.id.fragment_content_icon);
		typeCodeAndLogIn(login, codeFor(login, "13612340001"));
		app.waitFor(MapActivity.class, 5000);
		Store.User u = app.backend.store.byPhone("13612340001");
		assertEquals(String.valueOf(u.uid), Utils.getShareString("uid"));
		assertEquals(u.token, Utils.getShareString("token"));
		assertTrue(MapActivity.isLanding);
		// The comm link connecting as this uid shows the new session reached the socket side too.
		app.until(() -> app.backend.comm.connected(u.uid), 5000);
	}

	@Test
	public void wrongCodeAndBadPhoneNumbersAreRefused() throws Exception {
		LoginActivity login = login(R.id.fragment_map_tools_call);
		// Tapping login with the phone field still empty must be refused with the same toast as a
		// malformed number.
		app.click(R.id.activity_landing_bnt_landing);
		assertEquals("手机号码有误", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.activity_landing_edit_phone_number)).setText("1361234000");
		app.click(R.id.activity_login_edit_verification_btn).run(500);
		assertEquals("手机号码有误", ShadowToast.getTextOfLatestToast());
		assertTrue(app.backend.store.sms.isEmpty());

		String code = codeFor(login, "13612340002");
		typeCodeAndLogIn(login, code.equals("0000") ? "1111" : "0000");
		app.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// After the refused code the login screen stays in front and no uid is stored.
		assertEquals(login, app.front());
		assertEquals("", Utils.getShareString("uid"));
	}
}

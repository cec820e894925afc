/*
 * Drives the settings screen through AppDriver, which runs the app under Robolectric against a
 * back end whose store the tests seed and then read. Each test signs in, reaches the map and opens
 * settings from the drawer. One test checks the version label, the up-to-date toast and the
 * feedback form. The other seeds an update announcement and a package, then follows the download
 * to the install check.
 */
package com.obmerel.user.left;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.obmerel.user.AppDriver;
import com.obmerel.user.R;
import com.obmerel.user.mainview.MapActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.Settings;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private AppDriver app;

	@Before
	public void start() throws Exception {
		// A new driver is built before each test and closed after it.
		app = new AppDriver().agreed();
	}

	@After
	public void close() throws Exception {
		app.close();
	}

	/** Signs in, starts the app and opens the settings from the drawer menu on the map. */
	private void openSettings() throws Exception {
		app.signIn("13800138000");
		app.launch().waitFor(MapActivity.class, 30000);
		// The short run lets the drawer open before its entry is tapped. The entry id reads
		// about-us, but the tap leads to SettingActivity, which the wait checks.
		app.click(R.id.fragment_content_icon).run(500).click(R.id.fragment_menu_about_us).waitFor(SettingActivity.class, 5000);
	}

	@Test
	public void feedbackReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
		openSettings();
		assertEquals("1.0", ((TextView) app.front().findViewById(R.id.activity_setting_vertxt)).getText().toString());
		app.click(R.id.activity_setting_versions);
		// With no update announced in the store, the version check ends in the up-to-date toast.
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		app.run(500).click(R.id.activity_setting_feedback).waitFor(FeedbackActivity.class, 5000);
		app.click(R.id.activity_feedback_submit);
		// Submitting before any text is typed stops on the client.
		assertEquals("反馈内容为空", ShadowToast.getTextOfLatestToast());
		((EditText) app.front().findViewById(R.id.activity_feedback_edit_content)).setText("地图上的师傅太少");
		app.click(R.id.activity_feedback_submit).waitFor(SettingActivity.class, 5000);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// Exactly one stored entry shows the empty submission never reached the server. The stored
		// phone is the signed-in number, not anything typed in the form.
		assertEquals(1, app.backend.store.feedback.size());
		JSONObject f = app.backend.store.feedback.get(0);
		assertEquals("地图上的师傅太少", f.getString("text"));
		assertEquals("13800138000", f.getString("phone"));
	}

	@Test
	public void aNewerVersionIsDownloadedAndCheckedBeforeInstalling() throws Exception {
		// The served package is the app's own packaged resources, read from the directory in the
		// app.out property, or from target when that property is unset.
		byte[] apk = Files.readAllBytes(new File(System.getProperty("app.out", "target"), "app.ap_").toPath());
		app.backend.store.apk = apk;
		// newver 1.1 is above the 1.0 label checked in the other test, so the version check opens
		// a dialog that names it.
		app.backend.store.upinfo = new JSONObject().put("newver", "1.1").put("apkurl", app.backend.base() + Settings.APK)
				.put("uptip", "修正了一些问题").put("upflag", "0");
		openSettings();
		app.click(R.id.activity_setting_versions);
		assertTrue(app.describe(), AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("1.1"));
		AppDriver.dialog().findViewById(R.id.custom_dialog_ensure).performClick();
		File file = new File(app.front().getCacheDir(), "obmerel.apk");
		// Waits for whichever download toast comes first, success or failure, then checks which
		// one it was.
		app.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载"), 10000);
		// the served package (the app's own resources, unsigned) fails the app's package and signature check
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		// Although installing is refused, the file in the cache directory holds exactly the served
		// bytes.
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}
}

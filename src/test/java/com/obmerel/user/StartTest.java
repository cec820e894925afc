package com.obmerel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.start.WelcomeActivity;
import com.obmerel.user.util.HttpUnited;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private AppDriver app;

	@After
	public void close() throws Exception {
		if (app != null)
			app.close();
	}

	@Test
	public void firstStartShowsThePrivacyDialog() throws Exception {
		app = new AppDriver();
		app.launch().run(500);
		assertEquals(WelcomeActivity.class, app.front().getClass());
		assertNotNull(AppDriver.dialog());
	}

	@Test
	public void signedInUserReachesTheMap() throws Exception {
		app = new AppDriver().agreed();
		app.signIn("13800138000");
		app.launch().waitFor(MapActivity.class, 30000);
		app.run(3000);
		System.out.println("[smoke] " + app.describe() + " host=" + HttpUnited.HOST + " comm=" + HttpUnited.SERVER_IP_NUMBER + ":" + HttpUnited.PORT);
		assertEquals("127.0.0.1", HttpUnited.SERVER_IP_NUMBER);
	}
}

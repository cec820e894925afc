package com.obmerel.user;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the back-end replacement on 127.0.0.1, then the launcher activity with its main
 * looper running for -Dstart.seconds (default 8). Prints the activity in front and its texts, and saves
 * target/start.png. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppDriver app = new AppDriver();
		System.out.println("[start] back end: http://127.0.0.1:" + app.backend.httpPort() + ", comm port " + app.backend.commPort());
		app.launch().run(1000L * Integer.getInteger("start.seconds", 8));
		System.out.println("[start] in front: " + app.describe());
		System.out.println("[start] screenshot: " + app.screenshot("start").getPath());
		app.close();
	}
}

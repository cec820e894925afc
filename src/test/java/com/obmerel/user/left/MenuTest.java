/*
 * Exercises the side drawer, the profile screen and the invite QR code against the backend,
 * reading results both from the backend's user record and from the texts on screen. Each test
 * opens the drawer from the map's avatar and then follows the profile or invite actions. Changes
 * are checked on the server side, then in the drawer and in a newly opened map screen, which share
 * a static avatar bitmap. Native graphics mode is used so that real bitmaps can be encoded and
 * decoded.
 */
package com.obmerel.user.left;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obmerel.user.AppDriver;
import com.obmerel.user.R;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import backend.Store;
import backend.Wallet;

/** The side menu, my profile and my invite code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
	private AppDriver app;
	private Store.User user;

	@Before
	public void start() throws Exception {
		// uploading is static and would carry over from an earlier test, so it is cleared first.
		UserMessageActivity.uploading = false;
		app = new AppDriver().agreed();
		user = app.backend.store.users.get(app.signIn("13800138013"));
	}

	@After
	public void close() throws Exception {
		app.close();
	}

	/** Starts the app and opens the drawer with the map's avatar. */
	private List<String> openMenu() {
		app.launch().waitFor(MapActivity.class, 30000);
		app.click(R.id.fragment_content_icon).run(600);
		return menu();
	}

	/** What the drawer shows (Robolectric draws no frames, so the sliding drawer keeps its hidden flag). */
	private List<String> menu() {
		return AppDriver.texts(MainMenuFragment.getInstance().getView());
	}

	private UserMessageActivity openProfile() {
		openMenu();
		app.click(R.id.fragment_menu_personal_message).waitFor(UserMessageActivity.class, 5000);
		app.run(600);
		return (UserMessageActivity) app.front();
	}

	@Test
	public void nicknameSexAndAvatarReachTheReplacementAndShowInTheMenu() throws Exception {
		// joinpaytime is set to now, so the VIP end shown in the menu is the same month and day
		// one year later.
		user.joinpaytime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		Wallet.coupon(app.backend.store, user, 10, 50, "2099-12-31 23:59:59");
		List<String> menu = openMenu();
		// Takes the four-digit year plus one and appends characters 4 to 9, the -MM-dd part.
		String nextYear = (Integer.parseInt(user.joinpaytime.substring(0, 4)) + 1) + user.joinpaytime.substring(4, 10);
		assertTrue(menu.toString(), menu.containsAll(List.of("起个名字吧", "138****8013", "钱包\n10元券未用", "VIP会员有效期\n" + nextYear)));

		app.click(R.id.fragment_menu_personal_message).waitFor(UserMessageActivity.class, 5000);
		app.run(600).click(R.id.activity_user_message_layout_name).waitFor(NameActivity.class, 5000);
		((EditText) app.front().findViewById(R.id.activity_name_edit)).setText("王师傅");
		app.click(R.id.activity_name_save).waitFor(UserMessageActivity.class, 5000);
		app.click(R.id.activity_user_message_layout_sex);
		// The middle button of the sex dialog is the choice stored as 2 in the user record.
		AppDriver.dialog().findViewById(R.id.bottom_select_btn_middle).performClick();
		app.until(() -> app.describe().contains("王师傅, 性别, 女, 手机号, 138****8013"), 5000);
		assertEquals("王师傅", user.name);
		assertEquals("2", user.sex);

		// a photo from the camera, written where the app asked the camera to put it
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		app.click(R.id.activity_user_message_layout_icon);
		AppDriver.dialog().findViewById(R.id.bottom_select_btn_middle).performClick();
		Activity profile = app.front();
		// The camera output path is read from the activity's mImageUrl, so the test can write the
		// picture there before delivering the result.
		Field url = UserMessageActivity.class.getDeclaredField("mImageUrl");
		url.setAccessible(true);
		try (FileOutputStream out = new FileOutputStream((String) url.get(profile))) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(profile).callOnActivityResult(1, Activity.RESULT_OK, null);
		app.until(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		try (InputStream in = new URL(user.head).openStream()) {
			// The stored head image is expected to be 320 pixels wide, half the 640 that was
			// written.
			assertEquals(320, BitmapFactory.decodeStream(in).getWidth());
		}

		app.click(R.id.base_title_back).waitFor(MapActivity.class, 5000);
		assertTrue(menu().contains("王师傅"));
		// The drawer's icon must hold the very same Bitmap object as UserMessageActivity.mphoto,
		// checked by identity.
		assertSame(UserMessageActivity.mphoto, ((BitmapDrawable) MainMenuFragment.mIcon.getDrawable()).getBitmap());
		// a new map screen in the same process (the bike screens start one) shows it too
		app.open(new Intent(app.front(), MapActivity.class), -1);
		assertSame(UserMessageActivity.mphoto, ((BitmapDrawable) MapActivity.mIcon.getDrawable()).getBitmap());
	}

	@Test
	public void aOneCharacterNicknameIsRefused() throws Exception {
		openProfile();
		app.click(R.id.activity_user_message_layout_name).waitFor(NameActivity.class, 5000);
		EditText edit = app.front().findViewById(R.id.activity_name_edit);
		edit.setText("王师傅的名字有二十个字那么长长长长长长长");
		assertEquals(16, edit.length());
		edit.setText("王");
		app.click(R.id.activity_name_save);
		assertEquals("昵称长度应为2至16个字符", ShadowToast.getTextOfLatestToast());
		assertTrue(app.front() instanceof NameActivity);
		assertEquals("", user.name);
	}

	@Test
	public void theInviteQrDecodesBackToTheInviteLinkAndSavesToTheAlbum() throws Exception {
		openMenu();
		File qr = new File(Utils.getFileRoot(app.front()), "qr_usershareme.jpg");
		// Waits for the QR file to appear, then 300 ms more before it is decoded.
		app.until(qr::exists, 10000).run(300);
		Bitmap bmp = BitmapFactory.decodeFile(qr.getPath());
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		// The saved image's ARGB pixels are binarised and decoded; the text must be the praise
		// address with the user's id, the phone number and the anapp source.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText();
		assertEquals(HttpUnited.getPraise() + "?tuiid=" + user.uid + "&phonen=13800138013&fro=anapp", text);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		app.click(R.id.praise_user);
		AppDriver.dialog().findViewById(R.id.activity_order_complaint).performClick();
		// The first dialog action reports that the messaging client is not installed; the second
		// saves to the album once the storage permissions are granted.
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
		app.click(R.id.praise_user);
		AppDriver.dialog().findViewById(R.id.activity_order_after_sale).performClick();
		assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggingOutClearsTheStoredUser() throws Exception {
		openProfile();
		app.click(R.id.activity_user_message_layout_logout);
		// Logout ends the process. A SecurityManager that allows every permission but turns
		// System.exit into an exception lets the test read the exit status and carry on.
		SecurityManager sm = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(sm);
		try {
			AppDriver.dialog().findViewById(R.id.custom_dialog_ensure).performClick();
			// Reached only if the ensure click returned without calling exit.
			throw new AssertionError("the app did not end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// Logout must empty each of these stored keys.
		for (String k : new String[] { "uid", "token", "phone", "head" })
			assertEquals(k, "", Utils.getShareString(k));
		assertTrue(app.front().isFinishing());
	}
}

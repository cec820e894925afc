/*
 * Drives the balance-bike flows end to end through AppDriver against the in-process backend store:
 * scanning a QR code, unlocking a Bluetooth lock, paying the deposit, real-name checks and
 * returning the bike with photos. Lock imitates the lock hardware. It intercepts the GATT
 * connection, puts itself in place of the app's callback and forwards every event back through the
 * main looper, so the app receives notifications as if they came over the air. Each test first
 * seeds the backend user and ride records and then launches the map and taps the bike button. The
 * start method resets the lock state held in the BikeBean singleton, because that state outlives
 * each test.
 */
package com.obmerel.user.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obmerel.user.AppDriver;
import com.obmerel.user.R;
import com.obmerel.user.balance.bike.AntecedentMoneyActivity;
import com.obmerel.user.balance.bike.AuthenticationActivity;
import com.obmerel.user.balance.bike.CaptureActivity;
import com.obmerel.user.balance.bike.OnlineFixActivity;
import com.obmerel.user.balance.bike.TakePhotoBikeActivity;
import com.obmerel.user.balance.bike.TakekWhPhotoActivity;
import com.obmerel.user.balance.bike.UseBikeActivity;
import com.obmerel.user.balance.bike.XNumberKeyboardView;
import com.obmerel.user.bean.BikeBean;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.pay.PayTest;
import com.obmerel.user.util.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class BikeTest {
	private AppDriver app;
	private Store.User user;

	/**
	 * The bike's Bluetooth lock, answering as BueTooth's comments describe it: service 6E400007, notify 6E400008,
	 * write 6E400009; "55 41 code xor" unlocks the commands, "55 10 01 44" opens, "55 30 65" asks the state;
	 * it reports "AA 20 battery xor" and "AA 30 00|01 xor" (closed|open), also when closed by hand.
	 */
	static class Lock extends BluetoothGattCallback {
		final BluetoothDevice device;
		final int code;
		/**
		 * Every frame the app writes is recorded here as Arrays.toString text.
		 */
		final List<String> heard = new ArrayList<>();
		/**
		 * All answers go through this main-looper handler, so they reach the app only when the
		 * test pumps the looper, after the current callback has returned.
		 */
		final Handler air = new Handler(Looper.getMainLooper());
		/**
		 * authorized becomes true only after a 55 41 frame with the right code and checksum, and
		 * it gates the open and state commands.
		 */
		boolean open, authorized;
		BluetoothGatt gatt;
		/**
		 * The app's own GATT callback, which the Lock replaces with itself and forwards events to.
		 */
		BluetoothGattCallback app;
		BluetoothGattCharacteristic notify;

		Lock(String mac, int code, boolean open) {
			this.code = code;
			this.open = open;
			device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
			// Runs when the app connects to this address: it builds the service with its notify
			// and write characteristics, adds the standard 2902 client configuration descriptor so
			// notifications can be enabled, and reports the connection on the main looper.
			shadowOf(device).setGattConnectionInterceptor(g -> {
				ShadowBluetoothGatt sg = shadowOf(g);
				gatt = g;
				app = sg.getGattCallback();
				sg.setGattCallback(this);
				BluetoothGattService svc = new BluetoothGattService(uuid(7), BluetoothGattService.SERVICE_TYPE_PRIMARY);
				notify = new BluetoothGattCharacteristic(uuid(8), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
				notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
						BluetoothGattDescriptor.PERMISSION_WRITE));
				svc.addCharacteristic(notify);
				svc.addCharacteristic(new BluetoothGattCharacteristic(uuid(9), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
				sg.addDiscoverableService(svc);
				sg.allowCharacteristicNotification(notify);
				air.post(() -> sg.notifyConnection(mac));
			});
		}

		static UUID uuid(int n) {
			// For n of 7, 8 and 9 this gives the service, notify and write UUIDs; n must be a
			// single digit for the string to form a UUID.
			return UUID.fromString("6E40000" + n + "-B5A3-F393-E0A9-E50E24DCCA9E");
		}

		/** Advertises to whoever scans. */
		void advertise() {
			// Calls each registered LE scan callback with this device, an RSSI of -60 and an empty
			// scan record.
			for (BluetoothAdapter.LeScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())
				cb.onLeScan(device, -60, new byte[0]);
		}

		/** The rider closes the lock by hand. */
		void close() {
			open = false;
			// A hand close is reported only while the app is connected; otherwise the app learns
			// the state from its next 55 30 65 query.
			if (gatt != null && shadowOf(gatt).isConnected())
				report(0x30, 0);
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
			air.post(() -> app.onConnectionStateChange(g, status, state));
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			air.post(() -> app.onServicesDiscovered(g, status));
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			byte[] f = c.getValue();
			heard.add(Arrays.toString(f));
			// The code is read big-endian from bytes 2 to 4: for code 370215 (0x05A627) the frame
			// is 55 41 05 A6 27 followed by the XOR of those five bytes, and a wrong code or
			// checksum sets authorized back to false.
			if (f.length == 6 && f[0] == 0x55 && f[1] == 0x41)
				authorized = ((f[2] & 0xff) << 16 | (f[3] & 0xff) << 8 | f[4] & 0xff) == code && xor(f, 5) == f[5];
			else if (authorized && Arrays.equals(f, new byte[] { 0x55, 0x10, 0x01, 0x44 })) {
				open = true;
				// Opening reports a battery value of 76 first and then the open state; the first
				// test reads both through BikeBean.
				report(0x20, 76);
				report(0x30, 1);
			} else if (authorized && Arrays.equals(f, new byte[] { 0x55, 0x30, 0x65 }))
				report(0x30, open ? 1 : 0);
		}

		void report(int type, int value) {
			// The frame is AA, type, value, checksum; for example, the open state AA 30 01 gets
			// the checksum AA^30^01 = 9B.
			byte[] f = { (byte) 0xAA, (byte) type, (byte) value, 0 };
			f[3] = xor(f, 3);
			// The value is set inside the posted runnable because consecutive reports share
			// notify, so each delivery sees its own frame and not the last one set.
			air.post(() -> {
				notify.setValue(f);
				app.onCharacteristicChanged(gatt, notify);
			});
		}

		static byte xor(byte[] f, int n) {
			byte x = 0;
			// XOR of the first n bytes; frames carry it in the byte at index n.
			for (int i = 0; i < n; i++)
				x ^= f[i];
			return x;
		}
	}

	@Before
	public void start() throws Exception {
		// BikeBean is a singleton that keeps the lock state across tests, so the state is reset
		// before each one.
		BikeBean.getInstance().setBllocallockstate(0);
		app = new AppDriver().agreed();
		user = app.backend.store.users.get(app.signIn("13800138018"));
		// Declares the BLE feature, grants the camera permission and marks external storage as
		// mounted, for the scan and photo steps.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void close() throws Exception {
		app.close();
	}

	private void bikeButton() {
		app.launch().waitFor(MapActivity.class, 30000);
		app.click(R.id.use_balance_bike);
	}

	/** The camera sees the bike's QR code: a preview frame (NV21, 640x480) holding it. */
	private void scan(String dcid) throws Exception {
		CaptureActivity a = app.waitFor(CaptureActivity.class, 5000);
		SurfaceView v = a.findViewById(R.id.preview_view);
		// surfaceCreated is delivered by hand because Robolectric makes no real surface; the
		// camera is then read from mCamera by reflection so that a frame can be fed to it.
		for (SurfaceHolder.Callback cb : shadowOf(v).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(v.getHolder());
		Field f = CaptureActivity.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		// An NV21 frame holds 640*480 luma bytes followed by half as many chroma bytes, 460800 in
		// all; filling with 255 gives a white background.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		BitMatrix qr = new QRCodeWriter().encode(dcid, BarcodeFormat.QR_CODE, 400, 400);
		for (int y = 0; y < 400; y++)
			for (int x = 0; x < 400; x++)
				frame[(y + 40) * 640 + x + 120] = (byte) (qr.get(x, y) ? 0 : 255);
		shadowOf((Camera) f.get(a)).invokePreviewCallback(frame);
	}

	/** Taps the photo button and the dialog's ensure, and answers the camera with a picture in its output file. */
	private void photo(int button) throws Exception {
		app.click(button);
		AppDriver.dialog().findViewById(R.id.custom_dialog_ensure).performClick();
		Activity a = app.front();
		// The next started activity must be the image-capture intent; the first path segment of
		// its output URI chooses the cache or the external cache directory, where the test writes
		// the JPEG.
		Intent cam = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", out.getScheme());
		File dir = out.getPathSegments().get(0).equals("cache") ? a.getCacheDir() : a.getExternalCacheDir();
		try (FileOutputStream o = new FileOutputStream(new File(dir, out.getLastPathSegment()))) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// Pumps the app for 100 ms and then returns RESULT_OK for request code 1 with no data, so
		// the app has to read the picture from the file.
		app.run(100);
		shadowOf(a).callOnActivityResult(1, Activity.RESULT_OK, null);
	}

	/** A user with deposit and real name, riding bike 100001 since start (seconds). */
	private void riding(String orderId, long start) throws Exception {
		// Seeds a ride already under way: deposit paid, real name done, bike 100001 assigned to
		// the user, and an open ride row with end 0 and no photos.
		user.yajin = "1";
		user.isrealuser = "1";
		user.dcId = "100001";
		app.backend.store.bikes.get("100001").put("uuid", String.valueOf(user.uid));
		app.backend.store.rides.add(new JSONObject().put("dc_orderid", orderId).put("uuid", String.valueOf(user.uid))
				.put("dcid", "100001").put("start", start).put("end", 0L).put("fee", "0").put("powerpic", 0).put("backpic", 0));
	}

	@Test
	public void aUserWithADepositScansABikeAndTheLockOpens() throws Exception {
		user.yajin = "1";
		user.isrealuser = "1";
		user.balance = 50;
		Lock lock = new Lock("C8:FD:19:A0:B0:01", 370215, false);
		bikeButton();
		scan("100001");
		app.waitFor(UseBikeActivity.class, 5000);
		// Advertises on every poll until the app has scanned, connected, authorized and opened the
		// lock, and BikeBean shows it open.
		app.until(() -> {
			lock.advertise();
			return lock.open && BikeBean.getInstance().getBllocallockstate() == 1;
		}, 15000);
		JSONObject ride = app.backend.store.rides.get(0);
		// The ride row holds the scanned bike and an end still at 0.
		assertEquals("100001 0", ride.getString("dcid") + " " + ride.getLong("end"));
		assertEquals("100001", user.dcId);
		// 76 is the battery value that the Lock reports when it opens.
		assertEquals(76, BikeBean.getInstance().getBllocalpowerpercent());
		assertTrue(AppDriver.texts(app.front().getWindow().getDecorView()).contains("车牌号:100001"));
		// a fault report names the ridden bike
		app.click(R.id.online_fix).waitFor(OnlineFixActivity.class, 5000);
		((EditText) app.front().findViewById(R.id.activity_onlinefix_edit_content)).setText("刹车不灵");
		app.click(R.id.activity_onlinefix_submit).waitFor(UseBikeActivity.class, 5000);
		assertEquals("100001 刹车不灵", app.backend.store.bikeFaults.get(0).getString("dcid") + " "
				+ app.backend.store.bikeFaults.get(0).getString("content"));
	}

	@Test
	@Config(shadows = PayTest.PaidPayTask.class)
	public void withoutADepositTheBikeButtonAsksForDepositAndTopUp() throws Exception {
		bikeButton();
		app.waitFor(AntecedentMoneyActivity.class, 5000);
		assertTrue(AppDriver.texts(app.front().getWindow().getDecorView()).contains("299元+100元充值"));
		// After a 1000 ms pause the pay button is tapped; the payment must leave deposit flag 1
		// and a balance of 100, the top-up part of the shown price.
		app.run(1000).click(R.id.antecedent_money_button);
		app.waitFor(MapActivity.class, 10000);
		assertEquals("1 100", user.yajin + " " + Utils.getNumStyle(user.balance));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// paid: the bike button goes on to the real-name screen without a new start
		app.click(R.id.use_balance_bike).waitFor(AuthenticationActivity.class, 5000);
	}

	@Test
	public void returningTheClosedBikeWithBothPhotosEndsTheRideWithItsFee() throws Exception {
		user.yajin = "1";
		user.isrealuser = "1";
		user.balance = 50;
		user.dcId = "100001";
		app.backend.store.bikes.get("100001").put("uuid", String.valueOf(user.uid));
		// The ride started 3600 seconds ago, so the closing dialog expects 1 hour 0 minutes, a fee
		// of 4 and a balance of 50 - 4 = 46.
		app.backend.store.rides.add(new JSONObject().put("dc_orderid", "9001").put("uuid", String.valueOf(user.uid))
				.put("dcid", "100001").put("start", System.currentTimeMillis() / 1000 - 3600).put("end", 0L).put("fee", "0")
				.put("powerpic", 0).put("backpic", 0));
		Lock lock = new Lock("C8:FD:19:A0:B0:01", 370215, true);
		bikeButton();
		app.waitFor(UseBikeActivity.class, 5000);
		// Waits only for authorization, because the lock is already open and the test closes it by
		// hand next.
		app.until(() -> {
			lock.advertise();
			return lock.authorized;
		}, 15000);
		// Closing while connected sends AA 30 00 to the app before the stop button is pressed.
		lock.close();
		app.click(R.id.stop_use_bike_button);
		app.waitFor(TakekWhPhotoActivity.class, 15000);
		photo(R.id.takephoto_electricity_bike_btn);
		app.waitFor(TakePhotoBikeActivity.class, 10000);
		photo(R.id.takephoto_bike_btn);
		app.until(() -> AppDriver.dialog() != null && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView())
				.contains("骑行1小时0分钟\n本次费用4元，已从余额扣除\n余额46元"), 10000);
		JSONObject ride = app.backend.store.rides.get(0);
		assertEquals("4", ride.getString("fee"));
		assertTrue(ride.getInt("powerpic") > 0 && ride.getInt("backpic") > 0);
		assertEquals(46, user.balance, 0);
		// Ending the ride clears both sides of the assignment: the user's dcId and the bike's uuid
		// both go back to 0.
		assertEquals("0", user.dcId);
		assertEquals("0", app.backend.store.bikes.get("100001").getString("uuid"));
	}

	@Test
	public void aRideThatTheServerStartedAheadOfThePhonesClockShowsNoTimeYet() throws Exception {
		// The start lies 30 seconds ahead of the phone's clock, so the elapsed time is negative,
		// yet the screen must show 00:00.
		String start = String.valueOf(System.currentTimeMillis() / 1000 + 30);
		riding("9002", Long.parseLong(start));
		bikeButton();
		UseBikeActivity a = app.waitFor(UseBikeActivity.class, 5000);
		// Waits until the ride start reaches BikeBean, then gives the timer 500 ms to draw.
		app.until(() -> start.equals(BikeBean.getInstance().getCreateTimeNum()), 5000);
		app.run(500);
		assertEquals("00:00", ((TextView) a.findViewById(R.id.bike_code_time_hour)).getText() + ":"
				+ ((TextView) a.findViewById(R.id.bike_code_time_minute)).getText());
	}

	@Test
	public void aPhoneWithoutBluetoothStillShowsTheRide() throws Exception {
		riding("9003", System.currentTimeMillis() / 1000 - 60);
		// The unsupported flag is static and would outlive the test, so it is restored in finally.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		try {
			bikeButton();
			app.waitFor(UseBikeActivity.class, 5000);
			// Without Bluetooth, the ride screen still opens and shows its prompt as a toast.
			app.until(() -> "请按一下锁具上的按钮".equals(ShadowToast.getTextOfLatestToast()), 5000);
		} finally {
			ShadowBluetoothAdapter.setIsBluetoothSupported(true);
		}
	}

	@Test
	public void anIdNumberShorterThan18IsRefused() throws Exception {
		user.yajin = "1";
		bikeButton();
		AuthenticationActivity a = app.waitFor(AuthenticationActivity.class, 5000);
		((EditText) a.findViewById(R.id.Authentication_name)).setText("张三");
		XNumberKeyboardView keys = a.findViewById(R.id.view_keyboard);
		// Seventeen digits are one short of 18. The refused attempt must leave isrealuser at 0,
		// and appending X then makes an 18-character number that leads on to the QR scanner.
		for (char c : "11010119900307123".toCharArray())
			keys.onKey(c, null);
		app.click(R.id.Authentication_btn).run(500);
		assertEquals("请正确填写身份证号", ShadowToast.getTextOfLatestToast());
		assertEquals("0", user.isrealuser);
		keys.onKey('X', null);
		app.click(R.id.Authentication_btn);
		app.waitFor(CaptureActivity.class, 5000);
		assertEquals("1", user.isrealuser);
	}
}

/*
 * Static helpers for the whole app that work through one application Context. setContext must run
 * before any helper that reads mContext or CACHE_PATH, or those helpers hit a null. The getShare
 * and putShare pairs are backed by two preference files: a user file, which clearMessage empties,
 * and a config file that survives it. The crypto helpers build on keyBytes and encStrToStr, and
 * entryRecord turns field lists into encrypted request strings. The network helpers make blocking
 * Apache HttpClient calls.
 */
package com.obmerel.user.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.obmerel.user.R;
import com.obmerel.user.bean.PhoneInfo;
import com.obmerel.user.bean.UpdateMessage;
import com.obmerel.user.imagecache.ImageLoader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 公共工具类：本地存储、吐司、字符串与日期处理、加解密、网络上传下载等。
 * No method throws a checked exception; failures give "", null, 0 or false.
 * The encodings are pure Java and are defined in the project's crypto notes.
 */
public class Utils {

	/**
	 * Charset used for every byte conversion in this class.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Holds the application context, so this static field never keeps an Activity alive.
	 */
	private static Context mContext;
	/**
	 * One timestamp shared by every screen for isFastDoubleClick; 0 means no click has been
	 * accepted yet.
	 */
	private static long lastClickTime = 0;

	/** 升级信息 */
	public static UpdateMessage mUpdateMessage;
	public static ImageLoader mImageLoader;
	/** 下载的服务项目文件存放目录 */
	public static String CACHE_PATH;

	public static void setContext(Context context) {
		mContext = context.getApplicationContext();
		ToastUtils.init(mContext);
		mImageLoader = ImageLoader.getInstance(mContext);
		// downloadFile writes into this directory, so it is only usable after setContext.
		CACHE_PATH = mContext.getCacheDir().getAbsolutePath();
	}

	// *********************吐司**********************//

	public static void showToast(String msg) {
		ToastUtils.showToast(mContext, msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(int resId) {
		ToastUtils.show(resId);
	}

	public static void showLongToast(String msg) {
		ToastUtils.showToast(mContext, msg, Toast.LENGTH_LONG);
	}

	public static void hideToast() {
		ToastUtils.cancel();
	}

	// *********************本地存储**********************//

	private static SharedPreferences userSp() {
		// The user file; clearMessage empties it on its own, leaving the config file as it was.
		return mContext.getSharedPreferences(FinalNameString.USER_ID_TOKEN, Context.MODE_PRIVATE);
	}

	private static SharedPreferences configSp() {
		return mContext.getSharedPreferences(FinalNameString.APP_CONFIG_SP_KEY, Context.MODE_PRIVATE);
	}

	/** Never null; an absent or empty value is the literal "" so that {@code != ""} tests work. */
	public static String getShareString(String key) {
		String value = userSp().getString(key, "");
		// SharedPreferences returns the default for a missing key; both the absent and the empty
		// case come back as "".
		return (value == null || value.length() == 0) ? "" : value;
	}

	public static void putShareString(String key, String value) {
		// commit writes synchronously before returning, so the value is on disk once the call
		// ends; it blocks the calling thread while doing so.
		userSp().edit().putString(key, value).commit();
	}

	public static long getShareLong(String key) {
		return userSp().getLong(key, 0);
	}

	public static void putShareLong(String key, long value) {
		userSp().edit().putLong(key, value).commit();
	}

	public static boolean getShareBoolean(String key) {
		return userSp().getBoolean(key, false);
	}

	public static void putShareBoolean(String key, boolean value) {
		userSp().edit().putBoolean(key, value).commit();
	}

	public static String getShareStringConfig(String key) {
		String value = configSp().getString(key, "");
		return (value == null || value.length() == 0) ? "" : value;
	}

	public static void putShareStringConfig(String key, String value) {
		configSp().edit().putString(key, value).commit();
	}

	public static boolean getShareBooleanConfig(String key) {
		return configSp().getBoolean(key, false);
	}

	public static void putShareBooleanConfig(String key, boolean value) {
		configSp().edit().putBoolean(key, value).commit();
	}

	public static void putShareLongConfig(String key, long value) {
		configSp().edit().putLong(key, value).commit();
	}

	/** 默认为true（首次启动、未同意隐私协议） */
	public static boolean getConfigBoolean(String key) {
		// Unlike getShareBooleanConfig, a key that was never written reads as true here.
		return configSp().getBoolean(key, true);
	}

	public static void putConfigBoolean(String key, boolean value) {
		configSp().edit().putBoolean(key, value).commit();
	}

	/** 清除本地保存的用户信息 */
	public static void clearMessage() {
		userSp().edit().clear().commit();
	}

	// *********************字符串**********************//

	/** substring with start and end clamped to the string; null or an empty range gives "". */
	public static String getsafesubstr(String str, int start, int end) {
		if (str == null) {
			return "";
		}
		// Example: getsafesubstr("ok123", 2, 20) clamps end to 5 and gives "123".
		// getsafesubstr("ok", 7, 50) has start 7, which is not below end 2, and gives "".
		if (start < 0) {
			start = 0;
		}
		if (end > str.length()) {
			end = str.length();
		}
		if (start >= end) {
			return "";
		}
		return str.substring(start, end);
	}

	public static String getsaferightsubstr(String str, int start, int end) {
		// Same clamping and result as getsafesubstr.
		return getsafesubstr(str, start, end);
	}

	public static boolean isEmpty(String str) {
		// Whitespace-only text also counts as empty.
		return str == null || str.trim().length() == 0;
	}

	/** 去除空格、制表符和换行 */
	public static String replaceBlank(String str) {
		if (str == null) {
			return "";
		}
		// In Java regex, \s matches only ASCII whitespace (space, tab, newline, carriage return,
		// form feed and vertical tab), so a full-width space stays.
		return str.replaceAll("\\s", "");
	}

	/** 全角转半角 */
	public static String ToDBC(String input) {
		if (input == null) {
			return "";
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the ideographic space U+3000 and becomes an ASCII space. Full-width forms
			// 65281 to 65374 shift down by 65248 to ASCII 33 to 126; for example full-width "Ａ"
			// (65313) becomes "A" (65).
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/** 名称过长时只取前6个字 */
	public static String getshortCompanyStr(String str) {
		if (str == null) {
			return "";
		}
		// Counts UTF-16 chars, so a character outside the basic plane takes two of the six.
		return str.length() > 6 ? str.substring(0, 6) : str;
	}

	/** 手机号中间四位显示为**** */
	public static StringBuffer cutString(String phone) {
		StringBuffer buffer = new StringBuffer(phone == null ? "" : phone);
		// Text shorter than 11 chars is returned unchanged. Otherwise chars 3 to 6 are replaced;
		// for example "12345678901" becomes "123****8901".
		if (buffer.length() >= 11) {
			buffer.replace(3, 7, "****");
		}
		return buffer;
	}

	public static String getPhoneNumber() {
		return getShareString(FinalNameString.PHONE_KEY);
	}

	public static boolean isPhoneNumber(String str) {
		// Exactly 11 digits, starting with 1 and then a digit from 3 to 9.
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isNumeric(String str) {
		// The whole text must be digits, so "", "-1" and "1.5" all fail.
		return str != null && str.matches("\\d+");
	}

	public static boolean isEmail(String str) {
		// The domain must end in a dot and at least two letters.
		return str != null && str.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	}

	// *********************编码与加解密**********************//

	/** Bytes up to len, the buffer end or the first 0 byte, as UTF-8. */
	public static String utfToString(byte[] buf, int len) {
		if (buf == null) {
			return "";
		}
		int n = Math.min(len, buf.length);
		// Scans only within min(len, buf.length) bytes and cuts at the first 0. Example: the bytes
		// of "ab", then a 0, then more bytes give "ab".
		for (int i = 0; i < n; i++) {
			if (buf[i] == 0) {
				n = i;
				break;
			}
		}
		// Math.max guards against a negative len.
		return new String(buf, 0, Math.max(n, 0), UTF8);
	}

	/** The first size bytes of the UTF-8 text, zero-filled when shorter. */
	private static byte[] keyBytes(String str, int size) {
		// Works by byte, not by char: a longer text is cut to size bytes, and a shorter one leaves
		// the remaining bytes at 0. A Chinese character takes three UTF-8 bytes.
		byte[] key = new byte[size];
		if (str != null) {
			byte[] b = str.getBytes(UTF8);
			System.arraycopy(b, 0, key, 0, Math.min(size, b.length));
		}
		return key;
	}

	/** AES-128-CBC, zero padding, Base64. */
	public static String encStrToStr(String plain, String key, String iv) {
		try {
			byte[] p = (plain == null ? "" : plain).getBytes(UTF8);
			// NoPadding needs whole 16-byte blocks, so the length is rounded up and the gap filled
			// with 0 bytes. Example: 5 bytes become 16, 16 stay 16, and 17 become 32.
			byte[] data = Arrays.copyOf(p, (p.length + 15) / 16 * 16);
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			// Both the key and the IV go through keyBytes, so each is exactly 16 bytes.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes(key, 16), "AES"),
					new IvParameterSpec(keyBytes(iv, 16)));
			return Base64.getEncoder().encodeToString(cipher.doFinal(data));
		} catch (Exception e) {
			return "";
		}
	}

	/** Inverse of encStrToStr: trailing zero bytes are removed; "" on failure. */
	public static String decStrToStrNopad(String str, String key, String iv) {
		try {
			// The standard decoder rejects line breaks inside the text, and a null str throws;
			// both cases end in "".
			byte[] data = Base64.getDecoder().decode(str.trim());
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes(key, 16), "AES"),
					new IvParameterSpec(keyBytes(iv, 16)));
			byte[] p = cipher.doFinal(data);
			int n = p.length;
			// Drops the zero padding added by encStrToStr. A plain text that itself ended in 0
			// bytes also loses them.
			while (n > 0 && p[n - 1] == 0) {
				n--;
			}
			return new String(p, 0, n, UTF8);
		} catch (Exception e) {
			return "";
		}
	}

	/** 解密支付信息：Base64，DES-CBC PKCS5，密钥与IV为key的前8字节；失败返回null */
	public static String dStateSixStrstr(String str, String key) {
		try {
			byte[] data = Base64.getDecoder().decode(str.trim());
			// Empty input gives null before any cipher work.
			if (data.length == 0) {
				return null;
			}
			byte[] k = keyBytes(key, 8);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// The same 8 bytes serve as both the DES key and the IV.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
			return new String(cipher.doFinal(data), UTF8);
		} catch (Exception e) {
			return null;
		}
	}

	/** token转为可放进URL和表单的文本 */
	public static String TonStrToStr(String token) {
		try {
			// Form encoding: a space becomes "+" and other reserved characters become %XX; for
			// example "a b/c" becomes "a+b%2Fc".
			return URLEncoder.encode(token == null ? "" : token, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String encUUUToStr(String str) {
		// URL-safe alphabet ("-" and "_") with no "=" padding; for example "ab" gives "YWI".
		return Base64.getUrlEncoder().withoutPadding().encodeToString((str == null ? "" : str).getBytes(UTF8));
	}

	public static String base64Encode(String str) {
		return Base64.getEncoder().encodeToString((str == null ? "" : str).getBytes(UTF8));
	}

	/** Each field Base64'd, joined by "|", then encStrToStr with key as key and IV. */
	private static String entryRecord(String key, String... fields) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				sb.append('|');
			}
			// Encoding each field in Base64 keeps any "|" inside a field from splitting it, and a
			// null field becomes an empty slot. Example: "a" and "b" give "YQ==|Yg==".
			sb.append(base64Encode(fields[i]));
		}
		return encStrToStr(sb.toString(), key, key);
	}

	/** 获取短信验证码的参数串 */
	public static String entry_ver_getstr(String phone, String a, String b, String key) {
		return entryRecord(key, phone, a, b);
	}

	/** 登录参数串 */
	public static String entry_res_getstr(String phone, String a, String code, String key, String deviceId,
			String invite) {
		return entryRecord(key, phone, a, code, deviceId, invite);
	}

	/** 提现参数串，以param为密钥 */
	public static String getParamsStr(String pwd, String money, String account, String param, String cardtype,
			String bankName) {
		// param is used as the key and is also sent as the fourth field.
		return entryRecord(param, pwd, money, account, param, cardtype, bankName);
	}

	// *********************数字、日期、距离**********************//

	/** 最多两位小数，去掉末尾的0 */
	public static String getNumStyle(double num) {
		// Locale.US keeps "." as the decimal mark whatever the device language is.
		DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
		// Examples: 3.456 gives "3.46", 2.50 gives "2.5", and 7.0 gives "7".
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(num);
	}

	/** Same format for a number text; "" stays "", text that is no number gives "0". */
	public static String getNumStyleIsString(String num) {
		if (num == null || num.trim().length() == 0) {
			return "";
		}
		try {
			// Surrounding spaces are trimmed first; text such as "abc" fails to parse and gives
			// "0".
			return getNumStyle(Double.parseDouble(num.trim()));
		} catch (Exception e) {
			return "0";
		}
	}

	/** The first number in the text, such as 120.0 in "价钱120.0元"; 0 when there is none. */
	public static double stringToDouble(String str) {
		if (str == null) {
			return 0;
		}
		// The first optionally signed number in the text: "-3.5度" gives -3.5, and "1.2.3" gives
		// 1.2.
		Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?").matcher(str);
		return m.find() ? Double.parseDouble(m.group()) : 0;
	}

	/** 评分转为星级，0到5，步长0.5 */
	public static float starConvert(String num) {
		try {
			float f = Float.parseFloat(num.trim());
			// Clamped to the range 0 to 5, then rounded to the nearest half. Examples: 3.7 gives
			// 3.5, 3.8 gives 4.0, and 6 gives 5. Null or non-numeric text gives 0.
			f = Math.max(0f, Math.min(5f, f));
			return Math.round(f * 2) / 2f;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Days from "from" to "to"; 0 when a date does not parse. */
	public static long dateDiff(String from, String to, String format) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
			// Whole days only, truncated toward zero: a 47-hour gap gives 1, and a "to" earlier
			// than "from" gives a negative count.
			return (sdf.parse(to).getTime() - sdf.parse(from).getTime()) / (24L * 60 * 60 * 1000);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Epoch seconds of "yyyy-MM-dd HH:mm:ss", or of a text that already is epoch seconds; 0 on failure. */
	public static long getStringToDate(String time) {
		try {
			// Text made only of digits is taken as epoch seconds as it is; a null time throws and
			// gives 0.
			if (time.trim().matches("\\d+")) {
				return Long.parseLong(time.trim());
			}
			// Parsed in the device's default time zone, then milliseconds are turned into seconds.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime() / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	/** "yyyy-MM-dd HH:mm:ss" without seconds */
	public static String getDateNoSec(String date) {
		if (date == null) {
			return "";
		}
		// Keeps the first 16 chars ("yyyy-MM-dd HH:mm"); shorter text comes back unchanged.
		return date.length() >= 16 ? date.substring(0, 16) : date;
	}

	/** "yyyy-MM-dd HH:mm:ss" as "MM-dd HH:mm" */
	public static String getDateNoSecAndYear(String date) {
		if (date == null) {
			return "";
		}
		// Chars 5 to 15 are "MM-dd HH:mm".
		return date.length() >= 16 ? date.substring(5, 16) : date;
	}

	/** 订单时间，不显示秒 */
	public static String orderDate(String date) {
		return getDateNoSec(date);
	}

	/** 只保留日期部分 */
	public static String trimDayOfDatestring(String date) {
		if (date == null) {
			return "";
		}
		// The first 10 chars are "yyyy-MM-dd".
		return date.length() >= 10 ? date.substring(0, 10) : date;
	}

	/** 两点间距离（公里），参数顺序为经度、纬度 */
	public static double getcomputeDistance(double lon1, double lat1, double lon2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		// Haversine great-circle distance: a is the latitude difference and b the longitude
		// difference, both in radians.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		// 6378.137 km is the WGS-84 equatorial radius. One degree of longitude on the equator
		// comes to about 111.32 km.
		return s * 6378.137;
	}

	public static String computeDistance(double lon1, double lat1, double lon2, double lat2) {
		return getNumStyle(getcomputeDistance(lon1, lat1, lon2, lat2)) + "km";
	}

	/** 1公里以内显示米 */
	public static String computeNearbyDistance(double lon1, double lat1, double lon2, double lat2) {
		double km = getcomputeDistance(lon1, lat1, lon2, lat2);
		if (km < 1) {
			// Below 1 km the distance is rounded to whole metres: 0.4567 km gives "457m", while
			// 1.234 km gives "1.23km".
			return Math.round(km * 1000) + "m";
		}
		return getNumStyle(km) + "km";
	}

	// *********************设备与系统**********************//

	public static String getVersion() {
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			// versionName can be null, and is returned as "".
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** 防止重复点击：500毫秒内的第二次点击返回true */
	public static boolean isFastDoubleClick() {
		// elapsedRealtime is not moved by changes to the wall clock.
		long time = SystemClock.elapsedRealtime();
		// A rejected click does not move lastClickTime, so the window counts from the last
		// accepted click. Example: accepted at 1000 ms, a click at 1300 returns true, and one at
		// 1600 returns false and becomes the new mark.
		if (lastClickTime > 0 && time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// There is no active network info when the device is offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isGpsEnabled() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int dp2px(int dp) {
		// Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which is
		// 28.
		return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String get_device_onlyid(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getAppMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// The value is read as an Object and turned into text, so an integer meta-data value
			// also comes back as a string.
			if (info.metaData != null && info.metaData.get(key) != null) {
				return info.metaData.get(key).toString();
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** 可写的文件根目录 */
	public static String getFileRoot(Context context) {
		// App-specific external storage is used only when it is mounted and available; otherwise
		// the internal files directory is used.
		if (hasSdcard()) {
			File external = context.getExternalFilesDir(null);
			if (external != null) {
				return external.getAbsolutePath();
			}
		}
		return context.getFilesDir().getAbsolutePath();
	}

	/** 延时弹出软键盘 */
	public static void openKeyboard(final EditText editText, final Context context) {
		// Posting with a 300 ms delay makes the focus and keyboard request once the view is
		// attached and can take focus.
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}

	/** 按屏幕比例设置对话框大小，比例为0时自适应 */
	public static void onPrepareDialog(Context context, Dialog dialog, double widthRatio, double heightRatio) {
		Window window = dialog.getWindow();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = window.getAttributes();
		// A positive ratio sizes the dialog to a share of the screen, so 0.8 on a 1080 px wide
		// screen gives 864 px. A ratio of zero or below gives wrap_content.
		lp.width = widthRatio > 0 ? (int) (dm.widthPixels * widthRatio) : ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.height = heightRatio > 0 ? (int) (dm.heightPixels * heightRatio) : ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	/** 右上角“更多”弹出菜单 */
	public static PopupWindow getMore(View view) {
		// Measuring with UNSPECIFIED gives the content's natural width before the popup is shown.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		PopupWindow popup = new PopupWindow(view, view.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A set background, together with focusable and outside-touchable, lets a touch outside
		// the popup dismiss it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.mypopwindow_more);
		return popup;
	}

	/** 地图定位图标的弹跳动画 */
	public static TranslateAnimation createTAnim() {
		// Starts half its own height above its place and drops back down with a bounce over 500
		// ms.
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0);
		anim.setDuration(500);
		anim.setInterpolator(new BounceInterpolator());
		return anim;
	}

	/** 呼叫面板的缩放动画 */
	public static ScaleAnimation createSAnim() {
		// Grows from nothing to full size about a pivot at the horizontal centre and the bottom
		// edge.
		ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 1f);
		anim.setDuration(300);
		return anim;
	}

	/** 服务项目图标名转图片资源，未知名称用家电图标 */
	public static int getSeverItempiIcon(String name) {
		// getIdentifier returns 0 when no drawable has that name; an empty name skips the lookup.
		int id = Utils.isEmpty(name) ? 0 : mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
		return id != 0 ? id : R.drawable.appliance;
	}

	// *********************图片**********************//

	/** 等比缩小到最长边不超过maxSize */
	public static Bitmap compress(Bitmap bitmap, int maxSize) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// An image already small enough is returned as the same object, not a copy.
		if (Math.max(w, h) <= maxSize) {
			return bitmap;
		}
		float scale = maxSize / (float) Math.max(w, h);
		// Example: 4000x3000 with maxSize 320 gives a scale of 0.08 and a size of 320x240.
		// Math.max keeps very thin images at least 1 px, so 10000x10 becomes 320x1.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
	}

	public static Bitmap getBitmapFromUri(Context context, Uri uri) {
		try {
			// Any failure, such as an unreadable Uri, gives null; decodeStream also returns null
			// for data that is not an image.
			InputStream in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value is ignored.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// After recycling, the pixels of bmp can no longer be used by the caller.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	public static String buildTransaction(String type) {
		// Example: "img" followed by the current millisecond.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/** 读取通讯录，无权限时返回空列表 */
	public static List<PhoneInfo> getAllPhoneContacts(Context context) {
		List<PhoneInfo> list = new ArrayList<PhoneInfo>();
		Cursor cursor = null;
		try {
			// Without the contacts permission the query throws and the catch leaves the list
			// empty; the cursor is closed in every case.
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				// Column 0 is the display name and column 1 the number, in projection order.
				list.add(new PhoneInfo(cursor.getString(0), cursor.getString(1)));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	// *********************网络（在子线程调用）**********************//

	/** 下载服务项目文件到CACHE_PATH，同名且已存在时不再下载，成功后删除旧文件 */
	public static boolean downloadFile(String newName, String oldName) {
		if (newName == null) {
			return false;
		}
		File file = new File(CACHE_PATH, newName);
		// The download is skipped only when the name is unchanged and the file is already there.
		if (newName.equals(oldName) && file.exists()) {
			return true;
		}
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(HttpUnited.ITEMFILE_BASEURL + newName));
			// Any status other than 200, or a response with no body, gives false.
			if (response.getStatusLine().getStatusCode() != 200 || response.getEntity() == null) {
				return false;
			}
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			new File(CACHE_PATH).mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			// The old file is deleted only after the new one is written, so a failed download
			// keeps it.
			if (oldName != null && !oldName.equals(newName)) {
				new File(CACHE_PATH, oldName).delete();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 上传单车照片，返回服务器应答 */
	public static String upLoadImageBike(String url, byte[] image, String uid, String token, String bikeNumber,
			String bikeOrder) {
		// Text parts are sent in the order uuid, token, dcid, dc_orderid, and the picture part is
		// named after uid.
		return upLoadImage(url, image, uid, "uuid", uid, "token", token, "dcid", bikeNumber, "dc_orderid", bikeOrder);
	}

	/** 上传头像，返回服务器应答 */
	public static String upLoadImageHead(byte[] image, String uid, String token) {
		return upLoadImage(HttpUnited.getHeadPic(), image, uid, "uuid", uid, "token", token);
	}

	/** multipart/form-data POST: text parts (name, value pairs), then the JPEG as part "file". */
	private static String upLoadImage(String url, byte[] image, String uid, String... fields) {
		try {
			// The boundary is built from the current time so that it changes with each request.
			String boundary = "----obmerel" + System.currentTimeMillis();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Fields are read as name and value pairs; a trailing name without a value is skipped,
			// and a null value is sent as an empty part.
			for (int i = 0; i + 1 < fields.length; i += 2) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
						+ (fields[i + 1] == null ? "" : fields[i + 1]) + "\r\n").getBytes(UTF8));
			}
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + uid
					+ ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(UTF8));
			body.write(image);
			// The closing boundary ends with "--" and marks the end of the multipart body.
			body.write(("\r\n--" + boundary + "--\r\n").getBytes(UTF8));
			ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
			entity.setContentType("multipart/form-data; boundary=" + boundary);
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			HttpResponse response = new DefaultHttpClient().execute(post);
			// Any status other than 200, or a response with no body, gives "".
			if (response.getStatusLine().getStatusCode() != 200 || response.getEntity() == null) {
				return "";
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}

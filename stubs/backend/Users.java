/*
 * Part of the back-end replacement (see Backend): accounts. user_token_verify.php (the start-up
 * check that also hands out every server address), sendsms.php (the code is logged to System.out,
 * there is no SMS gateway), user_login.php, and the agreement and privacy pages.
 */
package backend;

import com.obmerel.user.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;

public class Users {

	/** The private half of the key pair whose public half util.Rsa holds (PKCS#8, Base64). */
	private static final String RSA_PRIVATE = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQC7Hjy7Glc3s3Gwa4eJACeUmzYsv147KCDLdMEJjHJCYDG5K4nyk7te3l+hksWwMmX4dVEm9s+Z0QTBNH2L5rxtdlt6ZDF7nFoJoXrcNH5wdfomokCSybq2hA45LHdhpmYH3Ap6YGr4nRiveHgyyjnxZ9z+2vL2C6y/QP7J+LGby5Cm4qnLnXtChFdjFbQPlORErATlAkxe5g2EgDlamJGsuM2+NbCifwBcsiLhsyldDE65kC3Z3A/zQIVlt3uV3MdXOZxzR2zBC5tvJaYaN8xh9u790n+ZSAJ5ylOrZDGfiX5MyzpUyhzeo7DMZLhG1DVSJAd1sULNM8fh4dKoN+AnAgMBAAECggEAWoor+qCpOROD3Eh7gWfovvhHQ2mpj9g/3hJ1YUhq9QEUrjOKAS1IiYPyI/0f2LzaKFmj1cWw+A1yToY2hV41KIYPh245n0UtL+HJ0Ak6cPI1A0KZGi2wQaYuN63zafWZAw6Op15GBFwHWMhi6Lh/RvbpsQuCalmF0dkCL/o8/lOyQFqTky245KFBXBg/kFw4p3NS7UMZ3TH+NP+k6QBM+hfE02YYmVRShc654rmIGtT8PhVxwurSqhx15H2aDRHuaB/aDb+/Vzb97bRNGzgGNOx7+9Z3J3NhV2gZKYwcd902fBj1XjgqAJ1CH6H6pbNvvhXTRcDQydEfoyMCrnXgEQKBgQDpcvkblE1V3urycii7cUVn3u4atZhsjtOPam5akidnCvjpdvM4teGd1DOncOW/WlGgudWXxt0atHM1mUjNssNzYrDduDYJMN1YBPvQLfSE1QCMx9du/UKEWW+8GrtRq/tKYaKkUZsYCyb9+zfiPzyx5n4rS3BbSiv5fnH7aYzmyQKBgQDNMYg+yegYAFdyYTLio5eHSEizgK7tzP1SedTz67Pr7ScQa29alXn4Yac+qgUR8sz21xm15xtcorYYEEf5LX2trVQ6takieL4MeyOOcwG1OLU+fFMNNA/y4vbEFPsCKiGDsUvikxAU6L2wAjN6UOCFaxo4VCrYQ9xWhyFK+WXXbwKBgHLuWLf8Pkq9cbwk+eq2bG4j8eOSbdVcR8m+o0/RzrZLT5pZJotP+CCk3T1dNq8Lf056zy5nCGniVyoXKiGjFdiTyPGPhILn3ME9yt+GEHDpENk+ddC9vOa9xWW9X2VpH1FSWik9x/aBXxQBf1TSv0XybUFRZaJ8FMRDPUiCgY0JAoGAKsjWMMlmxIJluWq88nbL5KBU0GDXmKvych0HIykVZe8YAxtzp36dZQXvmmhXEEwBIsLtEHm0wdcHgvL6HuG2X91RP8CbGJ32eqG+YzhltcSyPeosYwdk/+8FJxN81xGz1ULFoOOrKcDxtF5xH2L3vbn8SJx8JoXXzo70iS6BZq8CgYEA1inWXe0HnCj5IvS6Q6l9GLQ0tb9tNcIim8voPT9tajy4dVvTnMEyG7NdiqASIhWAJdICmty0/zykuvTGyOMbVEp2LLytPB81Q/vt/HjCleSERj73wmFcfX+9mwl24rSCD+ELACWJPknwsRLTRM1bz4uZjcTal8XB7pVwGPbkFZU=";
	private static final Random RND = new Random();

	static void register(Backend b) {
		Store s = b.store;
		b.route(Backend.I + "user_token_verify.php", p -> {
			Store.User u = s.user(p);
			if (u == null && !(empty(p.get("uuid")) && empty(p.get("token")))) {
				return Backend.RELOGIN;
			}
			JSONObject o = new JSONObject().put("res", u == null ? "0" : "3").put("chmoney", "100")
					.put("sharetext", "邀请好友一起用，好友下单你得代金券").put("nblogupid", "0").put("qianshare", "0")
					.put("wbuytip", "").put("subt", "0").put("bigsel", "0").put("outshi", "2").put("mapzoom", "16")
					.put("uactivityid", News.latestAct(s)).put("websrv", b.base()).put("filebase", b.base() + Workers.ITEMS)
					.put("inititemfile", Workers.INIT).put("serveritemfile", Workers.SERVER)
					.put("recomwork", Workers.recomwork(b).toString())
					.put("upinfo", s.upinfo != null ? s.upinfo : new JSONObject().put("newver", p.getOrDefault("version", "")).put("apkurl", "")
							.put("uptip", "").put("upflag", "0"))
					.put("srvinfo", rsa(new JSONObject().put("phpsrv", b.base()).put("comsrv", "127.0.0.1")
							.put("comport", b.commPort()).toString()));
			JSONArray arr = new JSONArray();
			List<JSONObject> orders = new ArrayList<JSONObject>(s.orders.values());
			orders.sort((x, y) -> y.optInt("order_id") - x.optInt("order_id"));
			for (JSONObject od : orders.subList(0, Math.min(10, orders.size()))) {
				Store.User ou = s.users.get(od.optString("uuid"));
				String ph = ou == null ? "0000" : ou.phone;
				String pr = od.optString("order_price");
				arr.put(new JSONObject().put("order_content", od.optString("order_content"))
						.put("order_price", Workers.num(pr) == 0 ? "0" : pr)
						.put("u_number", ph.substring(Math.max(0, ph.length() - 4)))
						.put("isbuyorder", od.optString("isbuyorder", "0")));
			}
			o.put("orderarr", arr.toString());
			return u == null ? o : fields(s, u, o).put("joinpaytip", "2.优先派单，专属客服");
		});
		// LoginActivity shows a sendsms error from its 7th character on: "error" and a one-digit code come first.
		b.route(Backend.I + "sendsms.php", p -> {
			String[] f = rec(p.get("phonestr"));
			if (f == null || empty(f[0])) {
				return "error1参数错误";
			}
			String day = Wallet.now().substring(0, 10);
			Store.Sms m = s.sms.computeIfAbsent(f[0], k -> new Store.Sms());
			synchronized (m) {
				if (day.equals(m.day) && m.count >= 5) {
					return "error4今天的短信已达5条";
				}
				m.count = day.equals(m.day) ? m.count + 1 : 1;
				m.day = day;
				m.code = String.format("%04d", RND.nextInt(10000));
				m.sent = System.currentTimeMillis();
				m.wrong = 0;
				System.out.println("SMS to " + f[0] + ": code " + m.code);
			}
			return "ok";
		});
		b.route(Backend.I + "user_login.php", p -> {
			String[] f = rec(p.get("registstr"));
			if (f == null || f.length < 5 || empty(f[0])) {
				return Backend.err(1, "参数错误");
			}
			Store.Sms m = s.sms.get(f[0]);
			JSONObject o = new JSONObject();
			if (m == null) {
				return o.put("res", "13");
			}
			synchronized (m) {
				if (m.code == null || System.currentTimeMillis() - m.sent > 10 * 60 * 1000) {
					return o.put("res", "13");
				}
				if (m.wrong >= 5) {
					return o.put("res", "14");
				}
				if (!m.code.equals(f[2])) {
					m.wrong++;
					return o.put("res", "15");
				}
				m.code = null;
			}
			Store.User u;
			synchronized (s) {
				u = s.byPhone(f[0]);
				if (u == null) {
					u = new Store.User(s.newId(), f[0]);
					u.invitedBy = f[4];
				}
				u.token = Long.toHexString(RND.nextLong()) + Long.toHexString(RND.nextLong());
				s.users.put(String.valueOf(u.uid), u);
			}
			return fields(s, u, o.put("res", "3").put("uid", String.valueOf(u.uid)));
		});
		b.route("/ixxd/h5/user_agreement.html", p -> Backend.html("用户使用协议",
				"<p>本协议是您与平台之间关于使用本应用预约上门维修、家政等服务的约定。</p>"
						+ "<p>1. 您通过手机号和短信验证码登录，请妥善保管您的手机和验证码。</p>"
						+ "<p>2. 您下单后，附近的师傅可以抢单，由您选择师傅并与其确认价格。</p>"
						+ "<p>3. 服务完成后请按确认的价格付款，并可对师傅进行评价、投诉或申请售后。</p>"
						+ "<p>4. 请勿发布虚假订单或违法信息，否则平台可暂停您的账号。</p>"));
		b.route("/ixxd/h5/uw_priv.html", p -> Backend.html("隐私政策",
				"<p>我们收集您的手机号用于登录和联系，收集您的位置用于为您查找附近的师傅和填写服务地址。</p>"
						+ "<p>您的订单信息只提供给接单的师傅，用于上门服务。</p>"
						+ "<p>未经您的同意，我们不会向第三方提供您的个人信息。</p>"));
	}

	/** The account fields that both the login and the token check hand to the app. */
	static JSONObject fields(Store s, Store.User u, JSONObject o) throws Exception {
		return o.put("token", u.token).put("name", u.name).put("head", u.head).put("sex", u.sex)
				.put("myinvit", u.myinvit()).put("isrealuser", u.isrealuser).put("yajin", u.yajin).put("dc_id", u.dcId)
				.put("jfee", "198").put("joinpaytime", u.joinpaytime).put("invit_company", "")
				.put("coupontotal", Wallet.unused(s, u));
	}

	/** The fields of a record written by Utils.entry_ver_getstr / entry_res_getstr, or null. */
	public static String[] rec(String v) {
		return rec(v, "YOUR_VERIFY_KEY");
	}

	/** The fields of a record of Base64 fields joined by "|" and encrypted with key (as key and IV), or null. */
	public static String[] rec(String v, String key) {
		if (v == null) {
			return null;
		}
		String[] f = Utils.decStrToStrNopad(v, key, key).split("\\|", -1);
		try {
			for (int i = 0; i < f.length; i++) {
				f[i] = new String(Base64.getDecoder().decode(f[i]), "UTF-8");
			}
		} catch (Exception e) {
			return null;
		}
		return f;
	}

	/** What Rsa.decryptByPublic reads: 245-byte chunks, each RSA/PKCS1 with the private key, in Base64. */
	public static String rsa(String text) throws Exception {
		PrivateKey k = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RSA_PRIVATE)));
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.ENCRYPT_MODE, k);
		byte[] in = text.getBytes("UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < in.length; i += 245) {
			out.write(c.doFinal(in, i, Math.min(245, in.length - i)));
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	static boolean empty(String v) {
		return v == null || v.isEmpty();
	}
}

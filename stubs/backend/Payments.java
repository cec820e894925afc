/*
 * Part of the back-end replacement (see Backend): paying and cancelling orders. jsapi.php (WeChat) and
 * alipayapi.php open a payment of what an order still costs (price less its coupon);
 * alipay_chongzhi.php / jsapi_chongzhi.php open a payment of a fee (every chongzhi_type: 6 = the
 * cancellation fee of an order, the others are topped up by their areas through PAID); Alipay's
 * asynchronous notice (notify_url.php, which only a billing service calls) marks a payment paid.
 * user_cancel_order.php cancels an order: free while no worker has taken it, after that only once the
 * cancellation fee (CANCEL_FEE) is paid. Replies to the pay requests are DES-encrypted as
 * Utils.dStateSixStrstr reads them.
 */
package backend;

import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.Utils;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Payments {

	/** What a paid fee of a chongzhi_type does: (backend, trade {out_trade_no, uuid, chongzhi_type,
	 *  total_fee, order_id}). Areas register theirs in their register(). */
	public interface Paid {
		void paid(Backend b, JSONObject trade) throws Exception;
	}

	public static final Map<String, Paid> PAID = new ConcurrentHashMap<String, Paid>();
	/** The fee in yuan for cancelling an order a worker has taken and not yet finished. */
	public static final double CANCEL_FEE = 10;
	public static final String NOTIFY = "/ixxd/alipay/notify_url.php";

	static void register(Backend b) {
		Store s = b.store;
		// out_trade_no -> the payment opened by a pay request
		Map<String, JSONObject> trades = new ConcurrentHashMap<String, JSONObject>();
		PAID.put("6", (bk, t) -> bk.store.orders.get(t.getInt("order_id")).put("cancelfee_paid", t.getString("total_fee")));
		for (String way : new String[] { "/ixxd/wxpay/example/jsapi.php", "/ixxd/alipay/alipayapi.php" }) {
			b.route(way, p -> {
				Store.User u = s.user(p);
				JSONObject od = order(s, u, p.get("order_id"));
				if (od == null) {
					return u == null ? Backend.RELOGIN : Backend.err(1, "参数错误");
				}
				int st = od.optInt("order_state");
				if (od.optInt("cancel_state") != 0) {
					return Backend.err(2, "订单已取消");
				}
				if (st == 6) {
					return "error3";
				}
				double fee = Workers.num(od.optString("order_price")) - Workers.num(od.optString("coupon_money"));
				if (!(st == 5 || od.optInt("isbuyorder") == 1 && (st == 0 || st == 8)) || fee <= 0) {
					return Backend.err(4, "订单还不能支付");
				}
				JSONObject t = trade(s, trades, u, "order", fee, od.getString("order_id"));
				return des(way.contains("wxpay") ? wx(t) : ali(b, t, od.optString("order_content")),
						"PAY_RESPONSE_KEY_PLACEHOLDER");
			});
		}
		for (String way : new String[] { "/ixxd/wxpay/example/jsapi_chongzhi.php", "/ixxd/alipay/alipay_chongzhi.php" }) {
			b.route(way, p -> {
				Store.User u = s.user(p);
				if (u == null) {
					return Backend.RELOGIN;
				}
				String type = p.getOrDefault("chongzhi_type", "");
				double fee = Workers.num(p.get("total_fee"));
				JSONObject od = order(s, u, p.get("order_id"));
				if (fee <= 0 || type.equals("6") && (od == null || fee != cancelFee(od) - paidFee(od))) {
					return Backend.err(1, "没有需要支付的费用");
				}
				JSONObject t = trade(s, trades, u, type, fee, od == null ? "" : od.getString("order_id"));
				return des(way.contains("wxpay") ? wx(t) : ali(b, t, "信息服务费"),
						type.equals("6") ? "DES_KEY_PLACEHOLDER" : type.equals("2") ? "YOUR_DES_KEY" : "YOUR_DECRYPT_KEY");
			});
		}
		b.route(NOTIFY, p -> {
			JSONObject t = trades.get(p.getOrDefault("out_trade_no", ""));
			if (t == null) {
				return "fail";
			}
			String st = p.getOrDefault("trade_status", "");
			synchronized (s) {
				if (t.has("paid") || !st.equals("TRADE_SUCCESS") && !st.equals("TRADE_FINISHED")) {
					return "success";
				}
				t.put("paid", Wallet.now());
				if (!t.getString("chongzhi_type").equals("order")) {
					Paid h = PAID.get(t.getString("chongzhi_type"));
					if (h != null) {
						h.paid(b, t);
					}
					return "success";
				}
				JSONObject od = s.orders.get(t.getInt("order_id"));
				od.put("order_state", od.optInt("isbuyorder") == 1 ? "7" : "6");
				Store.Worker w = s.worker(od.optInt("wuid"));
				// a paid order counts as one more the worker has done (order_success_count)
				if (w != null && od.optInt("order_state") == 6) {
					w.orders++;
				}
				b.comm.push(od.getInt("uuid"), 0x0d, w == null ? 0 : w.uid, w == null ? 0 : w.lon, w == null ? 0 : w.lat,
						"a", od.getString("order_id"));
			}
			return "success";
		});
		b.route(Backend.I + "user_cancel_order.php", p -> {
			Store.User u = s.user(p);
			JSONObject od = order(s, u, p.get("order_id"));
			if (od == null) {
				return u == null ? Backend.RELOGIN : Backend.err(1, "参数错误");
			}
			synchronized (s) {
				int st = od.optInt("order_state");
				if (od.optInt("cancel_state") != 0) {
					return Backend.err(2, "订单已取消");
				}
				if (st == 5 || st == 6) {
					return Backend.err(3, "服务已完成，不能取消");
				}
				double fee = cancelFee(od) - paidFee(od);
				if (fee > 0 && !"1".equals(p.get("canpay"))) {
					return Backend.err(60, "师傅已接单，请在订单中选择取消原因");
				}
				if (fee > 0) {
					return String.format("%03derror61师傅已接单，取消需支付%s元上门补偿费", Math.round(fee * 10),
							Utils.getNumStyle(fee));
				}
				od.put("cancel_state", "1").put("u_cancelcause", p.getOrDefault("cancel_cause", ""));
			}
			return "ok订单已取消";
		});
	}

	/** The fee for cancelling the order: CANCEL_FEE while a worker has it (states 1-4), else 0. */
	static double cancelFee(JSONObject od) {
		int st = od.optInt("order_state");
		return od.optInt("cancel_state") == 0 && od.optInt("wuid") != 0 && st >= 1 && st <= 4 ? CANCEL_FEE : 0;
	}

	static double paidFee(JSONObject od) {
		return Workers.num(od.optString("cancelfee_paid"));
	}

	/** The order with this id if user u owns it, else null. */
	static JSONObject order(Store s, Store.User u, String id) {
		JSONObject od = u == null ? null : s.orders.get((int) Workers.num(id));
		return od != null && od.optString("uuid").equals(String.valueOf(u.uid)) ? od : null;
	}

	static JSONObject trade(Store s, Map<String, JSONObject> trades, Store.User u, String type, double fee,
			String orderId) throws Exception {
		JSONObject t = new JSONObject().put("out_trade_no", String.valueOf(s.newId())).put("uuid", String.valueOf(u.uid))
				.put("chongzhi_type", type).put("total_fee", Utils.getNumStyle(fee)).put("order_id", orderId);
		trades.put(t.getString("out_trade_no"), t);
		return t;
	}

	/** The Alipay order info PayTask.pay takes; the payment's notice goes to NOTIFY. */
	static String ali(Backend b, JSONObject t, String body) throws Exception {
		return "out_trade_no=\"" + t.getString("out_trade_no") + "\"&subject=\"便民维修服务\"&body=\""
				+ body.replace('"', ' ') + "\"&total_fee=\"" + t.getString("total_fee") + "\"&notify_url=\"" + b.base()
				+ NOTIFY + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
	}

	/** The WeChat PayReq fields, signed with an MD5 of them as WeChat's app payment does. */
	static String wx(JSONObject t) throws Exception {
		JSONObject o = new JSONObject().put("appid", FinalNameString.WX_PAY_ID).put("partnerid", "1900000109")
				.put("prepayid", "wx" + t.getString("out_trade_no")).put("noncestr", Long.toHexString(System.nanoTime()))
				.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("package", "Sign=WXPay");
		StringBuilder sb = new StringBuilder();
		for (String k : new String[] { "appid", "noncestr", "package", "partnerid", "prepayid", "timestamp" }) {
			sb.append(k).append('=').append(o.getString(k)).append('&');
		}
		byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.append("key=").toString().getBytes(StandardCharsets.UTF_8));
		return o.put("sign", String.format("%032X", new BigInteger(1, md5))).toString();
	}

	/** Base64 of DES/CBC/PKCS5Padding, key and IV the first 8 bytes of key (CRYPTO.md section 2). */
	static String des(String text, String key) throws Exception {
		byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
		return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}
}

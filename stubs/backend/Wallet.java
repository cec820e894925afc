/*
 * Part of the back-end replacement (see Backend): coupons and the wallet. user_query_mycoupon.php,
 * user_usecoupon.php, user_balance_query.php, user_fetch_out.php (a withdrawal needs the user's
 * password, and only one may be pending), what a paid deposit or top-up does (Payments.PAID), the
 * bike deposit refund and its check (WeChat and Alipay),
 * and the pages of the reward rules (h5/user_fetch.php) and of the ledgers
 * (user_account_feelist.php, danche/dc_account_feelist.php), all computed from the Store.
 */
package backend;

import com.obmerel.user.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class Wallet {

	/** The bike deposit in yuan, what Store.User.yajin asks while unpaid. */
	static final String DEPOSIT = "299";
	private static final Random RND = new Random();

	static void register(Backend b) {
		Store s = b.store;
		// uid -> the param the wallet handed out; the app keys its withdrawal record with it.
		Map<Integer, String> params = new ConcurrentHashMap<Integer, String>();
		// Paid deposits (chongzhi_type 1: the deposit, or the deposit with chmoney topped up) and top-ups (2).
		// Only Alipay's notice marks a trade paid, so a deposit is paid through Alipay.
		Payments.PAID.put("1", (bk, t) -> {
			Store.User u = bk.store.users.get(t.getString("uuid"));
			u.yajin = "1";
			u.yajinWay = "2";
			u.balance += Workers.num(t.getString("total_fee")) - Workers.num(DEPOSIT);
		});
		Payments.PAID.put("2", (bk, t) -> bk.store.users.get(t.getString("uuid")).balance += Workers.num(t.getString("total_fee")));
		b.route(Backend.I + "user_query_mycoupon.php", p -> {
			Store.User u = s.user(p);
			if (u == null) {
				return Backend.RELOGIN;
			}
			JSONArray out = new JSONArray();
			for (JSONObject c : coupons(s, u)) {
				out.put(new JSONObject(c.toString()).put("isouttime", expired(c) ? "1" : "0"));
			}
			return out;
		});
		b.route(Backend.I + "user_usecoupon.php", p -> {
			Store.User u = s.user(p);
			if (u == null) {
				return Backend.RELOGIN;
			}
			JSONObject c = News.find(coupons(s, u), "id", p.get("couponid"));
			JSONObject od = s.orders.get((int) Workers.num(p.get("orderid")));
			if (c == null || od == null || !od.optString("uuid").equals(String.valueOf(u.uid))) {
				return Backend.err(1, "参数错误");
			}
			synchronized (s) {
				if (!"0".equals(c.optString("usedorderid"))) {
					return Backend.err(2, "代金券已经使用过");
				}
				if (expired(c)) {
					return Backend.err(3, "代金券已过期");
				}
				if (Workers.num(od.optString("coupon_money")) > 0) {
					return Backend.err(4, "该订单已使用过代金券");
				}
				if (Workers.num(od.optString("order_price")) < Workers.num(c.optString("minprice"))) {
					return Backend.err(5, "订单金额不足，不能使用");
				}
				c.put("usedorderid", p.get("orderid"));
				od.put("coupon_money", c.optString("money"));
			}
			return "ok";
		});
		b.route(Backend.I + "user_balance_query.php", p -> {
			Store.User u = s.user(p);
			if (u == null) {
				return Backend.RELOGIN;
			}
			JSONObject f = pending(s, u, "fetch");
			String bal = Utils.getNumStyle(u.balance);
			boolean can = f == null && u.balance > 0;
			boolean paid = "1".equals(u.yajin) || u.yajin.startsWith("-");
			return new JSONObject().put("balance", bal).put("fetchstate", f == null ? "0" : "1")
					.put("fetchflag", can ? "1" : "0")
					.put("fetchbtnstr", f != null ? "提现处理中" : can ? "提现" : "暂无可提现金额").put("fetchnum", bal)
					.put("fetchtip", "可提现金额" + bal + "元，1-3个工作日到账")
					.put("fetcheststr", "提现申请提交后不能撤回，请核对账号")
					.put("fetchresult", f == null ? "" : "提现" + f.getString("money") + "元处理中")
					.put("param", params.computeIfAbsent(u.uid, k -> Long.toHexString(RND.nextLong() | Long.MIN_VALUE)))
					.put("cardtype", "2").put("yajin", paid ? DEPOSIT : "0")
					.put("yajinstate", "1".equals(u.yajin) ? u.yajinWay : paid ? u.yajin : "0").put("danchebalance", bal);
		});
		b.route(Backend.I + "user_fetch_out.php", p -> {
			Store.User u = s.user(p);
			String param = u == null ? null : params.get(u.uid);
			String[] f = param == null || !param.equals(p.get("param")) ? null : Users.rec(p.get("paramstr"), param);
			// pwd, money, account, param, cardtype, bank name (itself Base64)
			if (f == null || f.length < 6 || !param.equals(f[3])) {
				return "error1参数错误";
			}
			// the password is the phone's last six digits
			if (!f[0].equals(u.phone.substring(Math.max(0, u.phone.length() - 6)))) {
				return Backend.err(11, "登录密码错误");
			}
			double money = Workers.num(f[1]);
			synchronized (s) {
				if (pending(s, u, "fetch") != null) {
					return "error5上次提现正在处理中";
				}
				if (money <= 0 || money > u.balance || f[2].isEmpty()) {
					return "error3金额或账号有误";
				}
				u.balance -= money;
				s.ledger.add(entry(s, u, "fetch", Utils.getNumStyle(money)).put("account", f[2]).put("cardtype", f[4])
						.put("bank", new String(Base64.getDecoder().decode(f[5]), "UTF-8")));
			}
			return "ok";
		});
		for (String way : new String[] { "1", "2" }) {
			String dir = way.equals("1") ? "/ixxd/wxpay/example/" : "/ixxd/alipay/";
			b.route(dir + "danche_yajin_fetch.php", p -> {
				Store.User u = s.user(p);
				if (u == null) {
					return Backend.RELOGIN;
				}
				synchronized (s) {
					if (!"1".equals(u.yajin) || !way.equals(u.yajinWay)) {
						return Backend.err(1, "没有可退还的押金");
					}
					u.yajin = "-" + way;
					s.ledger.add(entry(s, u, "yajin", DEPOSIT));
				}
				return "ok";
			});
			// The payment service has returned the deposit by the time the app asks.
			b.route(dir + "danche_yajin_fetch_query.php", p -> {
				Store.User u = s.user(p);
				synchronized (s) {
					JSONObject r = u == null ? null : pending(s, u, "yajin");
					if (r == null || !u.yajin.equals("-" + way)) {
						return Backend.err(1, "没有退款中的押金");
					}
					r.put("state", "1");
					u.yajin = DEPOSIT;
				}
				return "ok";
			});
		}
		b.route("/ixxd/h5/user_fetch.php", p -> {
			Store.User u = s.users.get(p.getOrDefault("uuid", ""));
			StringBuilder sb = new StringBuilder("<p>邀请好友注册时填写您的邀请码，好友下单后您可获得代金券。</p>");
			if (u != null) {
				sb.append("<p>我的邀请码：").append(u.myinvit()).append("</p>");
				int n = 0;
				for (Store.User o : s.users.values()) {
					if (o.invitedBy.equals(u.myinvit())) {
						sb.append(n++ == 0 ? "<p>已邀请：</p>" : "").append("<p>").append(mask(o.phone)).append("</p>");
					}
				}
				sb.append(n == 0 ? "<p>还没有邀请好友</p>" : "<p>共邀请" + n + "人</p>");
			}
			return Backend.html("推荐奖励规则与明细", sb.toString());
		});
		b.route(Backend.I + "user_account_feelist.php", p -> {
			Store.User u = s.user(p);
			if (u == null) {
				return Backend.html("收支明细", "<p>登录已失效，请重新登录</p>");
			}
			StringBuilder sb = new StringBuilder("<p>余额：" + Utils.getNumStyle(u.balance) + "元</p>");
			for (JSONObject e : ledger(s, u, "fetch")) {
				sb.append("<p>").append(e.getString("time")).append(" 提现 -").append(e.getString("money")).append("元 ")
						.append(e.getString("state").equals("0") ? "处理中" : "已到账").append("</p>");
			}
			for (JSONObject c : coupons(s, u)) {
				sb.append("<p>代金券 ").append(c.getString("money")).append("元（满").append(c.getString("minprice"))
						.append("可用，有效期至").append(Utils.trimDayOfDatestring(c.getString("outtime"))).append("） ")
						.append(!"0".equals(c.optString("usedorderid")) ? "已使用" : expired(c) ? "已过期" : "可使用")
						.append("</p>");
			}
			return Backend.html("收支明细", sb.toString());
		});
		b.route("/ixxd/danche/dc_account_feelist.php", p -> {
			Store.User u = s.user(p);
			if (u == null) {
				return Backend.html("押金明细", "<p>登录已失效，请重新登录</p>");
			}
			StringBuilder sb = new StringBuilder("<p>押金：").append("1".equals(u.yajin)
					? DEPOSIT + "元（" + (u.yajinWay.equals("1") ? "微信" : "支付宝") + "支付）"
					: u.yajin.startsWith("-") ? DEPOSIT + "元退款中" : "未缴纳").append("</p>");
			for (JSONObject e : ledger(s, u, "yajin")) {
				sb.append("<p>").append(e.getString("time")).append(" 押金退款 ").append(e.getString("money")).append("元 ")
						.append(e.getString("state").equals("0") ? "处理中" : "已退还").append("</p>");
			}
			return Backend.html("押金明细", sb.toString());
		});
	}

	/** Gives the user a coupon of money yuan for orders of at least minprice, valid until outtime. */
	public static JSONObject coupon(Store s, Store.User u, double money, double minprice, String outtime) throws Exception {
		JSONObject c = new JSONObject().put("id", String.valueOf(s.newId())).put("money", Utils.getNumStyle(money))
				.put("outtime", outtime).put("minprice", Utils.getNumStyle(minprice)).put("usedorderid", "0")
				.put("workitemstr", "");
		coupons(s, u).add(c);
		return c;
	}

	/** The yuan of the user's coupons still usable (coupontotal, the menu's "元券未用"). */
	static String unused(Store s, Store.User u) {
		double sum = 0;
		for (JSONObject c : coupons(s, u)) {
			sum += "0".equals(c.optString("usedorderid")) && !expired(c) ? Workers.num(c.optString("money")) : 0;
		}
		return Utils.getNumStyle(sum);
	}

	static List<JSONObject> coupons(Store s, Store.User u) {
		return s.coupons.computeIfAbsent(String.valueOf(u.uid), k -> new ArrayList<JSONObject>());
	}

	static boolean expired(JSONObject c) {
		return c.optString("outtime").compareTo(now()) < 0;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static JSONObject entry(Store s, Store.User u, String type, String money) throws Exception {
		return new JSONObject().put("id", String.valueOf(s.newId())).put("uuid", String.valueOf(u.uid)).put("type", type)
				.put("money", money).put("state", "0").put("time", now());
	}

	static List<JSONObject> ledger(Store s, Store.User u, String type) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject e : s.ledger) {
			if (e.optString("uuid").equals(String.valueOf(u.uid)) && e.optString("type").equals(type)) {
				out.add(e);
			}
		}
		return out;
	}

	/** The user's entry of this type still pending, or null. */
	static JSONObject pending(Store s, Store.User u, String type) {
		for (JSONObject e : ledger(s, u, type)) {
			if (e.optString("state").equals("0")) {
				return e;
			}
		}
		return null;
	}

	static String mask(String phone) {
		return phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}
}

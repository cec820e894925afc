/*
 * Part of the back-end replacement (see Backend): the orders a user calls and the workers' side of
 * them, which is other people's app (the replacement acts for it). user_create_order.php,
 * user_query_orders.php, user_commit_order_wuid.php, user_query_callorderwk.php,
 * user_query_buyorderwk.php, user_update_order_state.php, user_change_order_price.php and the comm
 * requests PlaceAnOrder (0x04), PlaceBuyorder (0x19), AddShiOrderPrice (0x1b), SelectOrderWorker (0x12).
 * Workers near an announced order grab it one after another (push 0x05; on a reward order the count
 * of takers goes up, push 0x0d); the picked worker then moves the order on by itself, one state per
 * step: priced, arrived, working, done (0x0d each), reporting where he is (0x0f). The step in ms is
 * the system property obmerel.workerstep (default 15000); grabs come four to a step.
 * Orders live in Store.orders as user_query_orders.php describes them, with order_content and
 * order_address kept plain (the reply encrypts them), the owner's uid in "uuid", the chosen
 * worker's uid in "wuid" ("0" while none) and the service in "work_itemid".
 */
package backend;

import com.obmerel.user.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Orders {

	/** The key and IV OrderDataBean decrypts order_content and order_address with. */
	private static final String KEY = "YOUR_AES_KEY_16B", IV = "YOUR_AES_IV_16BY";

	/** The workers an order was announced to and those who grabbed it, in the order they did. */
	static class Call {
		final Set<Integer> asked = ConcurrentHashMap.newKeySet();
		final List<Integer> grabbed = new CopyOnWriteArrayList<Integer>();
	}

	static void register(Backend b) {
		Store s = b.store;
		Map<Integer, Call> calls = new ConcurrentHashMap<Integer, Call>();
		ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "workers");
			t.setDaemon(true);
			return t;
		});
		b.route(Backend.I + "user_create_order.php", p -> {
			Store.User u = s.user(p);
			if (u == null) {
				return Backend.err(2, "请重新登录");
			}
			if (p.getOrDefault("order_content", "").isEmpty() || p.getOrDefault("order_address", "").isEmpty()) {
				return Backend.err(1, "参数错误");
			}
			boolean buy = "1".equals(p.get("buyorder"));
			String price = p.getOrDefault("order_price", "");
			JSONObject o = create(b, u, "order_content", p.get("order_content"), "order_address", p.get("order_address"),
					"work_itemid", p.getOrDefault("work_itemid", ""), "userlon", p.getOrDefault("userlon", "0"),
					"userlat", p.getOrDefault("userlat", "0"), "isbuyorder", buy ? "1" : "0",
					"order_price", price.isEmpty() ? "0" : price, "isfixedprice", price.isEmpty() ? "0" : "1",
					"price_detail", p.getOrDefault("order_pricedetail", ""),
					"subscribetime", p.getOrDefault("subscribetime", ""), "subscribetype", p.getOrDefault("subscribetype", "0"));
			JSONObject r = new JSONObject().put("order_id", o.getString("order_id")).put("autorecomsecs", "20");
			if (!buy) {
				// a set price needs no haggling: the best of the grabbing workers is taken at once
				return r.put("isautorecom", price.isEmpty() ? "0" : "1");
			}
			// a reward order is paid first; from the wallet when it holds enough
			synchronized (u) {
				boolean paid = u.balance >= Workers.num(price);
				if (paid) {
					u.balance -= Workers.num(price);
					o.put("order_state", "7");
				}
				return r.put("hadpay", paid ? "1" : "0");
			}
		});
		b.route(Backend.I + "user_query_orders.php", p -> {
			Store.User u = s.user(p);
			if (u == null) {
				return Backend.err(2, "请重新登录");
			}
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject o : s.orders.values()) {
				if (o.getString("uuid").equals(String.valueOf(u.uid))
						&& (p.get("order_id") == null || o.getString("order_id").equals(p.get("order_id")))
						&& (!"1".equals(p.get("onlydoing")) || doing(o))) {
					mine.add(o);
				}
			}
			mine.sort((x, y) -> Integer.compare(y.optInt("order_id"), x.optInt("order_id")));
			JSONArray out = new JSONArray();
			for (JSONObject o : mine) {
				out.put(reply(b, o, "1".equals(p.get("uworkerinfo"))));
			}
			return out;
		});
		b.route(Backend.I + "user_commit_order_wuid.php", p -> {
			JSONObject o = mine(s, p);
			String id = "0".equals(p.getOrDefault("wuid", "0")) ? p.get("p_uuid") : p.get("wuid");
			Store.Worker w = s.worker((int) Workers.num(id));
			Call call = o == null ? null : calls.get(o.getInt("order_id"));
			String tok = p.getOrDefault("wuidtoken", "");
			if (w == null || call == null || !call.grabbed.contains(w.uid) || !tok.isEmpty() && !tok.equals(w.token)) {
				return Backend.err(1, "参数错误");
			}
			synchronized (o) {
				int st = o.optInt("order_state");
				if (st == 8) {
					return Backend.err(62, "请先支付悬赏金额");
				}
				if (o.optInt("cancel_state") != 0 || !(st == 0 || st == 7)) {
					return Backend.err(10, "选择师傅超时");
				}
				o.put("wuid", String.valueOf(w.uid)).put("order_state", "1");
			}
			timer.schedule(() -> work(b, timer, o, w), step(), TimeUnit.MILLISECONDS);
			return Workers.json(b, w);
		});
		for (String wk : new String[] { "user_query_callorderwk.php", "user_query_buyorderwk.php" }) {
			b.route(Backend.I + wk, p -> {
				JSONObject o = mine(s, p);
				if (o == null) {
					return Backend.err(1, "参数错误");
				}
				JSONArray out = new JSONArray();
				Call call = calls.get(o.getInt("order_id"));
				for (int uid : call == null ? new ArrayList<Integer>() : call.grabbed) {
					Store.Worker w = s.worker(uid);
					JSONObject j = Workers.json(b, w).put("friend", "0").put("p_lon", String.valueOf(w.lon))
							.put("p_lat", String.valueOf(w.lat));
					// without a title WorkBean.analysisJsonOBwk reads on to the pictures and prices
					j.remove("title");
					out.put(j);
				}
				return out;
			});
		}
		b.route(Backend.I + "user_update_order_state.php", p -> {
			JSONObject o = mine(s, p);
			if (o == null) {
				return Backend.err(1, "参数错误");
			}
			synchronized (o) {
				int st = o.optInt("order_state"), to = (int) Workers.num(p.get("order_state"));
				boolean buy = o.optInt("isbuyorder") == 1;
				// the user publishes an unpaid reward order (8), confirms a paid one done (6) or
				// confirms the work done (5); paying and the worker's steps are elsewhere
				if (o.optInt("cancel_state") != 0 || !(buy && st == 0 && to == 8 || buy && st == 1 && to == 6
						|| !buy && st == 4 && to == 5)) {
					return Backend.err(2, "订单状态已改变");
				}
				o.put("order_state", String.valueOf(to));
				if (to == 5) {
					o.put("take_order_time", String.valueOf(System.currentTimeMillis() / 1000));
				}
			}
			return "ok";
		});
		b.route(Backend.I + "user_change_order_price.php", p -> {
			JSONObject o = mine(s, p);
			if (o == null) {
				return Backend.err(1, "参数错误");
			}
			synchronized (o) {
				int st = o.optInt("order_state");
				boolean fixed = o.optInt("isfixedprice") == 1, buy = o.optInt("isbuyorder") == 1,
						open = o.optInt("cancel_state") == 0;
				if ("addshi".equals(p.get("priceflag")) && open && fixed && !buy && st == 0) {
					o.put("order_price", Utils.getNumStyle(Workers.num(o.getString("order_price")) + 10));
				} else if ("changefix".equals(p.get("priceflag")) && open && Workers.num(p.get("order_price")) >= 1
						&& (fixed && !buy && st == 1 || buy && st == 8)) {
					o.put("order_price", Utils.getNumStyle(Workers.num(p.get("order_price"))));
				} else {
					return Backend.err(2, "订单状态已改变，不能改价");
				}
			}
			return "ok";
		});
		Comm.FrameHandler announce = (c, f) -> {
			JSONObject o = s.orders.get((int) Workers.num(f.kv.get("a")));
			if (o != null && o.getString("uuid").equals(String.valueOf(c.uid))) {
				Call call = calls.computeIfAbsent(o.getInt("order_id"), k -> new Call());
				String work = o.getString("work_itemid");
				List<Store.Worker> near = new ArrayList<Store.Worker>(Workers.near(b, Workers.num(o.getString("userlon")),
						Workers.num(o.getString("userlat")), null));
				// those who do the service come first
				near.sort((x, y) -> Boolean.compare(y.works.contains(work), x.works.contains(work)));
				int n = 0;
				for (Store.Worker w : near) {
					if (call.asked.add(w.uid)) {
						timer.schedule(() -> grab(b, o, call, w), ++n * step() / 4, TimeUnit.MILLISECONDS);
					}
				}
			}
		};
		b.comm.on(0x04, announce);
		b.comm.on(0x19, announce);
		b.comm.on(0x1b, announce);
		b.comm.on(0x12, (c, f) -> {
			JSONObject o = s.orders.get((int) Workers.num(f.kv.get("a")));
			boolean his = o != null && o.optInt("wuid") == f.recv && s.worker(f.recv) != null;
			c.send(Comm.result(0x12, his ? 1 : -1));
		});
	}

	static long step() {
		return Long.getLong("obmerel.workerstep", 15000);
	}

	/** The order named by order_id when it belongs to the user of uuid/token, or null. */
	static JSONObject mine(Store s, Map<String, String> p) {
		return Payments.order(s, s.user(p), p.get("order_id"));
	}

	/** Worker w grabs the order while it still waits: 0x05 to the user (a reward order: one more taker, 0x0d). */
	static void grab(Backend b, JSONObject o, Call call, Store.Worker w) {
		try {
			String uuid, id;
			boolean buy;
			synchronized (o) {
				int st = o.optInt("order_state");
				buy = o.optInt("isbuyorder") == 1;
				if (o.optInt("cancel_state") != 0 || (buy ? st != 7 && st != 8 : st != 0) || call.grabbed.contains(w.uid)) {
					return;
				}
				call.grabbed.add(w.uid);
				o.put("pickcount", String.valueOf(call.grabbed.size()));
				uuid = o.getString("uuid");
				id = o.getString("order_id");
			}
			if (buy) {
				b.comm.push(Integer.parseInt(uuid), 0x0d, w.uid, w.lon, w.lat, "a", id);
			} else {
				int r = (int) Math.round(Workers.num(w.estNum) * 10) + (w.works.contains(o.getString("work_itemid")) ? 50 : 0);
				b.comm.push(Integer.parseInt(uuid), 0x05, w.uid, w.lon, w.lat, "a", id, "r", String.valueOf(r), "e", w.token);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One step of the picked worker: he comes half the way to the order (all of it on arriving)
	 * and reports where he is (0x0f); on an ordinary order he also moves it on a state (priced,
	 * arrived, working, done; pricing quotes the service's price for the ordered item when the user
	 * set none) and tells the user (0x0d). Stops when the order is cancelled, taken from him or done;
	 * on a reward order once he is there.
	 */
	static void work(Backend b, ScheduledExecutorService timer, JSONObject o, Store.Worker w) {
		try {
			int uid, next;
			synchronized (o) {
				int st = o.optInt("order_state");
				boolean buy = o.optInt("isbuyorder") == 1;
				if (o.optInt("cancel_state") != 0 || o.optInt("wuid") != w.uid || st < 1 || st > 4 || buy && st != 1) {
					return;
				}
				double lon = Workers.num(o.getString("userlon")), lat = Workers.num(o.getString("userlat"));
				boolean there = w.lon == lon && w.lat == lat;
				next = buy ? st : st + 1;
				w.lon = buy && there || next >= 3 ? lon : (w.lon + lon) / 2;
				w.lat = buy && there || next >= 3 ? lat : (w.lat + lat) / 2;
				if (next == 2 && o.optInt("isfixedprice") == 0) {
					JSONObject sv = b.store.service(o.getString("work_itemid"));
					double price = Workers.price(sv, w);
					// the item that order_content names ("【招工】" before it, "(typed words)" after it), if the service has it
					String named = o.getString("order_content").replaceAll("^【.*?】|\\(.*$", "");
					List<String> items = sv == null ? null : Workers.strs(sv.getJSONArray("workitem"));
					String item = sv == null ? o.getString("order_content") : items.contains(named) ? named : items.get(0);
					o.put("order_price", Utils.getNumStyle(price)).put("price_detail", new JSONArray().put(new JSONObject()
							.put("WorkItem", item).put("WorkUnits", Workers.unit(sv)).put("Pric", price).put("Num", 1)).toString());
				}
				if (next == 5) {
					o.put("take_order_time", String.valueOf(System.currentTimeMillis() / 1000));
				}
				o.put("order_state", String.valueOf(next));
				uid = o.getInt("uuid");
				if (buy && there) {
					return;
				}
			}
			b.comm.push(uid, 0x0f, w.uid, w.lon, w.lat);
			if (next != 1) {
				b.comm.push(uid, 0x0d, w.uid, w.lon, w.lat, "a", o.getString("order_id"));
			}
			if (next < 5) {
				timer.schedule(() -> work(b, timer, o, w), step(), TimeUnit.MILLISECONDS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a new order of user u: state 0 (waiting), not cancelled, no worker, created now, then the
	 * given key, value pairs over it (any field of the order, e.g. "order_state", "5", "wuid", "2001").
	 * Other areas call this to put an order in any state. Returns the stored order.
	 */
	public static JSONObject create(Backend b, Store.User u, String... kv) throws Exception {
		int id = b.store.newId();
		JSONObject o = new JSONObject().put("order_id", String.valueOf(id)).put("uuid", String.valueOf(u.uid))
				.put("wuid", "0").put("work_itemid", "").put("userlon", "116.3975").put("userlat", "39.9087")
				.put("isbuyorder", "0").put("p_uuid", "0").put("pickcount", "0").put("order_content", "")
				.put("order_address", "").put("order_price", "0").put("price_detail", "")
				.put("order_time", Wallet.now())
				.put("order_state", "0").put("cancel_state", "0").put("u_cancelcause", "").put("w_cancelcause", "")
				.put("u_est_num", "0").put("isfixedprice", "0").put("subscribetime", "").put("subscribetype", "0")
				.put("coupon_money", "0").put("aftersales_state", "0").put("u_est_content", "")
				.put("aftersales_desc", "").put("isouttime", "0").put("ldstate", "0").put("take_order_time", "null");
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.put(kv[i], kv[i + 1]);
		}
		b.store.orders.put(id, o);
		return o;
	}

	/** Whether the order lists count it as doing (OrderManagerActivity / WelcomeActivity). */
	static boolean doing(JSONObject o) {
		int st = o.optInt("order_state");
		return o.optInt("cancel_state") == 0 && (st <= 5 || st == 7 || st == 8 && o.optInt("isouttime") == 0);
	}

	/** The order as user_query_orders.php sends it: content and address encrypted, with the chosen
	 *  worker as "workerinfo" when asked. */
	public static JSONObject reply(Backend b, JSONObject o, boolean worker) throws Exception {
		JSONObject r = new JSONObject(o.toString());
		r.put("order_content", Utils.encStrToStr(o.getString("order_content"), KEY, IV));
		r.put("order_address", Utils.encStrToStr(o.getString("order_address"), KEY, IV));
		Store.Worker w = b.store.worker(o.optInt("wuid"));
		if (worker && w != null) {
			r.put("workerinfo", Workers.json(b, w));
		}
		return r;
	}
}

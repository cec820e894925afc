/*
 * Part of the back-end replacement (see Backend): what a user says about a worker's order.
 * user_complaint_order.php (kept with the order in "complaints"), user_est_order_worker.php (the
 * rating of a finished order: u_est_num, u_est_content, est_time), user_query_worker_est.php (a
 * worker's ratings, computed from the rated orders) and the after-sales of a finished order:
 * user_request_aftersales.php (aftersales_state 1, aftersales_desc) and user_checkok_aftersales.php
 * (the user confirms it done: aftersales_state 5).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Aftersales {

	static void register(Backend b) {
		Store s = b.store;
		b.route(Backend.I + "user_complaint_order.php", p -> {
			JSONObject od = Payments.order(s, s.user(p), p.get("order_id"));
			String text = p.getOrDefault("complaint_str", "").trim();
			if (od == null || od.optInt("wuid") == 0) {
				return Backend.err(1, "参数错误");
			}
			if (text.isEmpty()) {
				return Backend.err(2, "投诉内容为空");
			}
			synchronized (s) {
				JSONArray c = od.optJSONArray("complaints");
				od.put("complaints", (c == null ? new JSONArray() : c).put(
						new JSONObject().put("text", text).put("time", Wallet.now())));
			}
			return "ok";
		});
		b.route(Backend.I + "user_est_order_worker.php", p -> {
			JSONObject od = Payments.order(s, s.user(p), p.get("order_id"));
			int num = (int) Workers.num(p.get("est_num"));
			if (od == null || num < 1 || num > 5) {
				return Backend.err(1, "参数错误");
			}
			synchronized (s) {
				if (od.optInt("order_state") != 6 || od.optInt("cancel_state") != 0) {
					return Backend.err(2, "订单未完成");
				}
				if (od.optInt("u_est_num") != 0) {
					return Backend.err(3, "已经评价过了");
				}
				od.put("u_est_num", String.valueOf(num)).put("u_est_content", p.getOrDefault("est_str", ""))
						.put("est_time", Wallet.now());
				Store.Worker w = s.worker(od.optInt("wuid"));
				if (w != null) {
					w.estCount++;
				}
			}
			return "ok";
		});
		b.route(Backend.I + "user_query_worker_est.php", p -> {
			String wuid = "0".equals(p.getOrDefault("wuid", "0")) ? p.getOrDefault("p_uuid", "0") : p.get("wuid");
			List<JSONObject> rated = new ArrayList<JSONObject>();
			for (JSONObject od : s.orders.values()) {
				if (od.optString("wuid").equals(wuid) && od.optInt("u_est_num") > 0) {
					rated.add(new JSONObject().put("est_num", od.getString("u_est_num"))
							.put("est_str", od.getString("u_est_content")).put("time", od.getString("est_time")));
				}
			}
			rated.sort((x, y) -> y.optString("time").compareTo(x.optString("time")));
			return News.page(rated, p, 5);
		});
		b.route(Backend.I + "user_request_aftersales.php", p -> {
			JSONObject od = Payments.order(s, s.user(p), p.get("order_id"));
			if (od == null || p.getOrDefault("desc_text", "").trim().isEmpty()) {
				return Backend.err(1, "参数错误");
			}
			synchronized (s) {
				if (od.optInt("order_state") != 6 || od.optInt("cancel_state") != 0) {
					return Backend.err(2, "订单未完成，不能申请售后");
				}
				if (od.optInt("aftersales_state") == 1) {
					return Backend.err(3, "售后正在处理中");
				}
				od.put("aftersales_state", "1").put("aftersales_desc", p.get("desc_text"));
			}
			return "ok";
		});
		b.route(Backend.I + "user_checkok_aftersales.php", p -> {
			JSONObject od = Payments.order(s, s.user(p), p.get("order_id"));
			if (od == null) {
				return Backend.err(1, "参数错误");
			}
			synchronized (s) {
				if (od.optInt("aftersales_state") != 1) {
					return Backend.err(2, "没有处理中的售后");
				}
				od.put("aftersales_state", "5");
			}
			return "ok";
		});
	}
}

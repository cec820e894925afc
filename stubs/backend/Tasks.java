/*
 * Part of the back-end replacement (see Backend): the missed-orders page uw_missorder.php that
 * left/MissOrderActivity posts uuid, token, lon, lat to. It lists the reward orders (isbuyorder 1)
 * of other users within RANGE_KM of the point that are no longer open (taken by a worker or
 * cancelled), and offers buttonlistner.openVerify() to get ready to take such orders.
 */
package backend;

import org.json.JSONObject;

public class Tasks {

	static final double RANGE_KM = 5;

	static void register(Backend b) {
		Store s = b.store;
		b.route(Backend.I + "uw_missorder.php", p -> {
			Store.User u = s.user(p);
			if (u == null) {
				return Backend.html("错过的订单", "<p>登录已失效，请重新登录</p>" + VERIFY);
			}
			double lon = Workers.num(p.get("lon")), lat = Workers.num(p.get("lat"));
			StringBuilder sb = new StringBuilder();
			for (JSONObject o : s.orders.values()) {
				if ("1".equals(o.optString("isbuyorder")) && !o.optString("uuid").equals(String.valueOf(u.uid))
						&& (o.optInt("order_state") != 0 || o.optInt("cancel_state") != 0)
						&& Workers.km(Workers.num(o.optString("userlon")), Workers.num(o.optString("userlat")), lon, lat) <= RANGE_KM) {
					sb.append("<p class=\"miss\">").append(o.optString("order_time")).append(" ")
							.append(o.optString("order_content")).append(" ￥").append(o.optString("order_price")).append("</p>");
				}
			}
			return Backend.html("错过的订单", (sb.length() == 0 ? "<p>附近暂无错过的订单</p>" : sb.toString()) + VERIFY);
		});
	}

	private static final String VERIFY = "<p><a id=\"verify\" href=\"javascript:buttonlistner.openVerify()\">我也要接单</a></p>";
}

/*
 * Part of the back-end replacement (see Backend): what the home map asks beyond the workers
 * themselves: user_get_advertinfo.php (the advertised workers of the recommended strip),
 * user_latestprice.php (the price-list page) and the worker-invite page.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapArea {

	static void register(Backend b) {
		Store s = b.store;
		// The strip's advertisers: the senior workers near the point, nearest first.
		b.route(Backend.I + "user_get_advertinfo.php", p -> {
			JSONArray out = new JSONArray();
			for (Store.Worker w : Workers.near(b, Workers.num(p.get("lon")), Workers.num(p.get("lat")), null)) {
				if (w.level.startsWith("高")) {
					out.put(Workers.json(b, w));
				}
			}
			return out;
		});
		// The price list of the service itemid at the workers listed in wuids ("uid_km_0_" each).
		b.route(Backend.I + "user_latestprice.php", p -> {
			JSONObject sv = s.service(p.getOrDefault("itemid", ""));
			String[] f = p.getOrDefault("wuids", "").split("_");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; sv != null && i + 1 < f.length; i += 3) {
				Store.Worker w = s.worker((int) Workers.num(f[i]));
				JSONArray prices = w == null ? new JSONArray() : new JSONArray(Workers.json(b, w).getString("pricedata"));
				for (int k = 0; k < prices.length(); k++) {
					if (prices.getJSONObject(k).getString("workid").equals(sv.getString("workid"))) {
						sb.append("<p>").append(Workers.link(w)).append(w.name).append("</a> ").append(f[i + 1]).append("km</p><ul>");
						JSONArray items = prices.getJSONObject(k).getJSONArray("item");
						for (int j = 0; j < items.length(); j++) {
							JSONObject it = items.getJSONObject(j);
							sb.append("<li>").append(it.getString("WorkItem")).append(' ').append(it.get("Pric")).append("元/")
									.append(it.getString("WorkUnits")).append("</li>");
						}
						sb.append("</ul>");
					}
				}
			}
			return Backend.html(sv == null ? "参考价目表" : "参考价目表 · " + sv.getJSONArray("workitem").getString(0),
					sb.length() == 0 ? "<p>附近暂无提供该服务的师傅</p>" : sb.toString());
		});
		// Where a user invites workers to join; it names the inviter by the invite code.
		b.route("/ixxd/interface/tui/tuiworker.php", p -> {
			Store.User u = s.users.get(p.getOrDefault("tuiid", ""));
			return Backend.html("师傅入驻", "<p>附近的用户正在找师傅，注册后即可接单。</p>"
					+ (u == null ? "" : "<p>邀请人：" + (u.name.isEmpty() ? Wallet.mask(u.phone) : u.name) + "</p>"));
		});
	}
}

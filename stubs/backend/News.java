/*
 * Part of the back-end replacement (see Backend): promotions and nearby posts.
 * user_query_activity.php (the promotions, newest first) and each promotion's page h5/act.php;
 * the posts of the neighbourhood (isjob 0), job posts (1) and questions (2): user_query_news.php,
 * user_upload_newspic.php, user_commit_news.php, user_zan_news.php, user_del_news.php, and their
 * comments: user_query_news_est.php, user_est_news.php, user_zan_news_est.php.
 * Posts and comments are kept as the app reads them: title and content_text encrypted with the key
 * and IV the beans decrypt with. The text fields the app sends arrive encrypted with its form key.
 */
package backend;

import com.obmerel.user.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class News {

	/** What NearbyNewsBean / NearbyNewsEstBean decrypt with. */
	private static final String KEY = "0000000000000000", IV = "gt6vUXbxrC6D4z8h";
	/** What the app encrypts the posted text, head, nickname and address with. */
	private static final String FORM_KEY = "KEY_PLACEHOLDER_", FORM_IV = "HTTP_KEY_PLACEHOLDER";
	private static final double RANGE_KM = 5;

	static void register(Backend b) {
		Store s = b.store;
		String day = Wallet.now().substring(0, 10);
		try {
			s.acts.add(new JSONObject().put("id", "1").put("time", day).put("title", "春季家电清洗节")
					.put("content", "空调、油烟机、洗衣机清洗，活动期间由附近认证师傅上门，明码标价。")
					.put("picurl", "/ixxd/img/work.png").put("inurl", "/ixxd/h5/act.php?id=1"));
			s.acts.add(new JSONObject().put("id", "2").put("time", day).put("title", "邀请好友得代金券")
					.put("content", "好友通过您的邀请码注册并下单，您可获得代金券。").put("picurl", "").put("inurl", ""));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Set<String> zans = ConcurrentHashMap.newKeySet();

		b.route(Backend.I + "user_query_activity.php", p -> {
			if (s.acts.isEmpty()) {
				return Backend.err(1, "暂无活动");
			}
			JSONArray out = new JSONArray();
			for (int i = s.acts.size() - 1; i >= 0; i--) {
				JSONObject a = new JSONObject(s.acts.get(i).toString());
				for (String k : new String[] { "picurl", "inurl" }) {
					a.put(k, a.optString(k).startsWith("/") ? b.base() + a.optString(k) : a.optString(k));
				}
				out.put(a);
			}
			return out;
		});
		b.route("/ixxd/h5/act.php", p -> {
			JSONObject a = find(s.acts, "id", p.get("id"));
			if (a == null) {
				return Backend.html("活动详情", "<p>活动已结束</p>");
			}
			StringBuilder sb = new StringBuilder("<p>" + a.optString("content") + "</p><p>参与活动的附近师傅：</p>");
			List<Store.Worker> ws = Workers.near(b, Workers.num(p.get("lon")), Workers.num(p.get("lat")), null);
			for (Store.Worker w : ws.subList(0, Math.min(3, ws.size()))) {
				sb.append("<p>").append(Workers.link(w)).append(w.name).append(" · ").append(w.level).append("</a></p>");
			}
			return Backend.html(a.optString("title"), sb.toString());
		});

		b.route(Backend.I + "user_query_news.php", p -> {
			Store.User u = s.user(p);
			boolean my = "1".equals(p.get("ismy"));
			if (my && u == null) {
				return Backend.RELOGIN;
			}
			String job = p.getOrDefault("isjob", "0");
			double lon = Workers.num(p.get("lon")), lat = Workers.num(p.get("lat"));
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (int i = s.news.size() - 1; i >= 0; i--) {
				JSONObject n = s.news.get(i);
				if (n.optString("isjob").equals(job) && (my ? n.optString("uuid").equals(String.valueOf(u.uid))
						: lon == 0 && lat == 0 || Workers.km(n.optDouble("lon"), n.optDouble("lat"), lon, lat) <= RANGE_KM)) {
					hits.add(n);
				}
			}
			return page(hits, p, 20);
		});
		b.route(Backend.I + "user_upload_newspic.php", p -> {
			if (s.user(p) == null) {
				return Backend.RELOGIN;
			}
			byte[] pic = Base64.getDecoder().decode(p.getOrDefault("pic", ""));
			if (pic.length == 0) {
				return Backend.err(1, "图片为空");
			}
			String path = "/ixxd/newspic/" + s.newId() + ".jpg";
			b.route(path, q -> pic);
			return "ok" + b.base() + path;
		});
		b.route(Backend.I + "user_commit_news.php", p -> {
			Store.User u = s.user(p);
			if (u == null) {
				return Backend.RELOGIN;
			}
			String title = dec(p.get("title")), text = dec(p.get("text"));
			if (title.trim().isEmpty() || text.trim().isEmpty()) {
				return Backend.err(1, "标题和内容不能为空");
			}
			int id = s.newId();
			s.news.add(person(u, p, new JSONObject()).put("id", id).put("title", Utils.encStrToStr(title, KEY, IV))
					.put("content_text", Utils.encStrToStr(text, KEY, IV)).put("picurl", p.getOrDefault("picurl", ""))
					.put("zannum", 0).put("estnum", 0).put("isjob", p.getOrDefault("isjob", "0")));
			return "ok" + id;
		});
		b.route(Backend.I + "user_zan_news.php", p -> {
			Store.User u = s.user(p);
			JSONObject n = find(s.news, "id", p.get("newsid"));
			if (u == null || n == null) {
				return u == null ? Backend.RELOGIN : Backend.err(2, "帖子已删除");
			}
			if (!zans.add("news" + n.optString("id") + "," + u.uid)) {
				return Backend.err(3, "已点赞");
			}
			n.put("zannum", n.optInt("zannum") + 1);
			return "ok";
		});
		b.route(Backend.I + "user_del_news.php", p -> {
			Store.User u = s.user(p);
			JSONObject n = find(s.news, "id", p.get("newsid"));
			if (u == null || n == null || !n.optString("uuid").equals(String.valueOf(u.uid))) {
				return u == null ? Backend.RELOGIN : Backend.err(2, "只能删除自己的帖子");
			}
			s.news.remove(n);
			s.newsEsts.removeIf(e -> e.optString("newsid").equals(n.optString("id")));
			return "ok";
		});

		b.route(Backend.I + "user_query_news_est.php", p -> {
			Store.User u = s.user(p);
			JSONObject n = find(s.news, "id", p.get("newsid"));
			if (n == null) {
				return Backend.err(2, "帖子已删除");
			}
			String me = u == null ? "" : String.valueOf(u.uid);
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (int i = s.newsEsts.size() - 1; i >= 0; i--) {
				JSONObject e = s.newsEsts.get(i);
				// a private comment is for the post's author and the one who wrote it
				if (e.optString("newsid").equals(n.optString("id")) && (!e.optBoolean("ispri")
						|| me.equals(e.optString("uuid")) || me.equals(n.optString("uuid")))) {
					hits.add(e);
				}
			}
			return page(hits, p, 20);
		});
		b.route(Backend.I + "user_est_news.php", p -> {
			Store.User u = s.user(p);
			JSONObject n = find(s.news, "id", p.get("newsid"));
			if (u == null || n == null) {
				return u == null ? Backend.RELOGIN : Backend.err(2, "帖子已删除");
			}
			String text = dec(p.get("text"));
			if (text.trim().isEmpty()) {
				return Backend.err(1, "内容不能为空");
			}
			int id = s.newId();
			s.newsEsts.add(person(u, p, new JSONObject()).put("id", id).put("newsid", n.optString("id"))
					.put("content_text", Utils.encStrToStr(text, KEY, IV)).put("zannum", 0)
					.put("ispri", "1".equals(p.get("ispri"))));
			n.put("estnum", n.optInt("estnum") + 1);
			return "ok" + id;
		});
		b.route(Backend.I + "user_zan_news_est.php", p -> {
			Store.User u = s.user(p);
			JSONObject e = find(s.newsEsts, "id", p.get("estid"));
			if (u == null || e == null) {
				return u == null ? Backend.RELOGIN : Backend.err(2, "评论已删除");
			}
			if (!zans.add("est" + e.optString("id") + "," + u.uid)) {
				return Backend.err(3, "已点赞");
			}
			e.put("zannum", e.optInt("zannum") + 1);
			return "ok";
		});
	}

	/** uactivityid of the token check: the id of the newest promotion, "" when there is none. */
	static String latestAct(Store s) {
		return s.acts.isEmpty() ? "" : s.acts.get(s.acts.size() - 1).optString("id");
	}

	/** The writer's fields of a post or comment: who, when and where, as the beans read them. */
	private static JSONObject person(Store.User u, Map<String, String> p, JSONObject o) throws Exception {
		return o.put("uuid", String.valueOf(u.uid)).put("u_head", dec(p.get("u_head")))
				.put("u_nickname", dec(p.get("u_nickname"))).put("u_sex", p.getOrDefault("u_sex", "0"))
				.put("addr", dec(p.get("addr"))).put("lon", String.valueOf(Workers.num(p.get("lon"))))
				.put("lat", String.valueOf(Workers.num(p.get("lat"))))
				.put("time", Wallet.now());
	}

	/** The startn / numn slice of the hits (count hits when numn is not given). */
	static JSONArray page(List<JSONObject> hits, Map<String, String> p, int count) {
		int from = Math.min(hits.size(), Math.max(0, (int) Workers.num(p.get("startn"))));
		int n = p.get("numn") == null ? count : (int) Workers.num(p.get("numn"));
		return new JSONArray(hits.subList(from, Math.min(hits.size(), from + Math.max(0, n))));
	}

	static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list) {
			if (o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static String dec(String v) {
		return v == null ? "" : Utils.decStrToStrNopad(v, FORM_KEY, FORM_IV);
	}
}

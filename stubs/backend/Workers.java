/*
 * Part of the back-end replacement (see Backend): the workers and the service catalogue. The item
 * files under filebase (served from the res/raw files the app ships), worker pictures,
 * user_query_workers_info.php, the recommended-service pages, and the comm requests WorkList (0x08)
 * and SearchWorker (0x1a). Workers stand around the location stand-in's default point and move
 * along when a client asks from a place where none of them is near.
 */
package backend;

import com.obmerel.user.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class Workers {

	public static final String ITEMS = "/ixxd/item/", INIT = "inititem108.txt", SERVER = "serveritem105.txt";
	/** A plain 48x48 picture for worker heads and work photos. */
	private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAIAAADYYG7QAAAAOklEQVR42u3OQQ0AAAgEoE"
			+ "tnMDMZ0BbOBxsBSPW8EiEhISEhISEhISEhISEhISEhISEhISEhISGhOwuBn1zE4u6UZQAAAABJRU5ErkJggg==");
	/** The key and IV WorkBean decrypts names and phone numbers with. */
	private static final String KEY = "0000000000000000", IV = "YOUR_IV_16_BYTES";
	private static final double RANGE_KM = 10;

	static void register(Backend b) {
		Store s = b.store;
		double lon = 116.3975, lat = 39.9087;
		s.workers.add(new Store.Worker(2001, "张建国", "13801012001", "高级技师", "4.8", 4, lon + 0.004, lat + 0.003, "101", "102", "103", "105", "104"));
		s.workers.add(new Store.Worker(2002, "李明", "13801012002", "中级技师", "4.6", 4, lon - 0.006, lat + 0.005, "201", "202", "203", "204", "205"));
		s.workers.add(new Store.Worker(2003, "王海涛", "13801012003", "中级技师", "4.5", 3, lon + 0.009, lat - 0.004, "205", "206", "201", "503"));
		s.workers.add(new Store.Worker(2004, "刘强", "13801012004", "高级技师", "4.9", 3, lon - 0.003, lat - 0.008, "301", "302", "304", "303"));
		s.workers.add(new Store.Worker(2005, "陈志刚", "13801012005", "高级技师", "4.7", 4, lon + 0.012, lat + 0.010, "601", "602", "603", "604", "605"));
		s.workers.add(new Store.Worker(2006, "杨帆", "13801012006", "初级技师", "4.4", 3, lon - 0.011, lat - 0.002, "401", "402", "403", "404"));
		s.workers.add(new Store.Worker(2007, "赵磊", "13801012007", "中级技师", "4.6", 3, lon + 0.002, lat + 0.013, "501", "502", "503", "404"));
		s.workers.add(new Store.Worker(2008, "周洁", "13801012008", "初级技师", "4.3", 3, lon - 0.015, lat + 0.009, "106", "101", "403", "401"));
		for (Store.Worker w : s.workers) {
			w.estCount = w.uid % 50 + 12;
			w.orders = w.uid % 97 + 40;
		}
		b.route(ITEMS + INIT, p -> s.inititemText);
		b.route(ITEMS + SERVER, p -> s.serveritemText);
		b.route("/ixxd/img/head.png", p -> PNG);
		b.route("/ixxd/img/work.png", p -> PNG);
		b.route(Backend.I + "user_query_workers_info.php", p -> {
			if (p.get("wuids") == null) {
				return Backend.err(1, "参数错误");
			}
			JSONArray ids = new JSONObject(p.get("wuids")).getJSONArray("uid"), out = new JSONArray();
			for (int i = 0; i < ids.length(); i++) {
				String id = ids.getString(i).trim();
				Store.Worker w = s.worker(Integer.parseInt(id));
				Store.User u = s.users.get(id);
				if (w != null) {
					out.put(json(b, w));
				} else if (u != null) {
					out.put(new JSONObject().put("uid", id).put("name", Utils.encStrToStr(u.name, KEY, IV))
							.put("head", u.head).put("number", Utils.encStrToStr(u.phone, KEY, IV)).put("est_num", "0")
							.put("order_success_count", "0").put("w_picture", ""));
				}
			}
			return out;
		});
		b.route("/ixxd/h5/recom.php", p -> {
			StringBuilder sb = new StringBuilder();
			JSONObject sv = s.service(p.getOrDefault("id", ""));
			for (Store.Worker w : near(b, num(p.get("lon")), num(p.get("lat")), "123456" + p.get("id"))) {
				sb.append("<p>").append(link(w)).append(w.name).append(" · ").append(w.level).append(" · 好评")
						.append(w.estNum).append("</a></p>");
			}
			return Backend.html(sv == null ? "推荐服务" : sv.getJSONArray("workitem").getString(0) + " 参考价 "
					+ sv.getString("price"), sb.length() == 0 ? "<p>附近暂无师傅</p>" : sb.toString());
		});
		b.comm.on(0x08, (c, f) -> c.send(list(0x08, near(b, f.lon, f.lat, null))));
		b.comm.on(0x1a, (c, f) -> c.send(list(0x1a, near(b, f.lon, f.lat, f.kv.get("k")))));
	}

	/** The worker as WorkBean.jsonToObject reads it (name and number encrypted). */
	public static JSONObject json(Backend b, Store.Worker w) throws Exception {
		StringBuilder pro = new StringBuilder(), proId = new StringBuilder(), un = new StringBuilder(),
				unId = new StringBuilder();
		JSONArray prices = new JSONArray();
		for (int i = 0; i < w.works.size(); i++) {
			JSONObject sv = b.store.service(w.works.get(i));
			String name = sv.getJSONArray("search").getString(0);
			(i < w.certified ? pro : un).append(name).append(' ');
			(i < w.certified ? proId : unId).append(sv.getString("workid")).append(' ');
			JSONArray items = sv.getJSONArray("workitem"), pi = new JSONArray();
			for (int k = 0; k < items.length(); k++) {
				pi.put(new JSONObject().put("WorkItem", items.getString(k)).put("WorkUnits", unit(sv))
						.put("Pric", price(sv, w) + 10 * k));
			}
			prices.put(new JSONObject().put("name", name).put("workid", sv.getString("workid")).put("item", pi));
		}
		String pics = b.base() + "/ixxd/img/work.png";
		return new JSONObject().put("uid", String.valueOf(w.uid)).put("name", Utils.encStrToStr(w.name, KEY, IV))
				.put("head", b.base() + "/ixxd/img/head.png").put("number", Utils.encStrToStr(w.phone, KEY, IV))
				.put("title", pro.toString().trim().replace(' ', '、')).put("summary", "持证上岗，准时上门，明码标价")
				.put("company", "便民维修服务部").put("est_count", String.valueOf(w.estCount)).put("est_num", w.estNum)
				.put("order_success_count", String.valueOf(w.orders)).put("w_picture", pics + "," + pics)
				.put("profession", pro.toString().trim()).put("unprofession", un.toString().trim())
				.put("profession_id", proId.toString().trim()).put("unprofession_id", unId.toString().trim())
				.put("w_level_identification", w.level).put("name_identification", "1")
				.put("certificatename", "职业技能等级证书").put("companyname", "便民维修服务部")
				.put("signtext", "准时上门，修不好不收费").put("pricelevel", "1").put("pricecheck", "1")
				.put("pricedata", prices.toString()).put("stickerstate", "0");
	}

	/** recomwork of the token check: the first service of each catalogue group. */
	static JSONArray recomwork(Backend b) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray groups = b.store.inititem, svs = b.store.serveritem;
		for (int g = 0; g < groups.length(); g++) {
			String item = groups.getJSONObject(g).getJSONArray("item").getString(0);
			for (int i = 0; i < svs.length(); i++) {
				JSONObject sv = svs.getJSONObject(i);
				if (strs(sv.getJSONArray("workitem")).contains(item)) {
					out.put(new JSONObject().put("id", sv.getString("workid")).put("na", item)
							.put("pi", groups.getJSONObject(g).getJSONArray("itempi").getString(0))
							.put("price", sv.getString("price"))
							.put("ur", b.base() + "/ixxd/h5/recom.php?id=" + sv.getString("workid")));
					break;
				}
			}
		}
		return out;
	}

	/**
	 * Workers within RANGE_KM of the point, nearest first, that offer what key names: null = all,
	 * "123456"+workid = that service, other text = a service word, item or name containing it or
	 * contained in it. When no worker at all is in range, all of them first move to the point.
	 */
	public static List<Store.Worker> near(Backend b, double lon, double lat, String key) throws Exception {
		List<Store.Worker> all = b.store.workers, out = new ArrayList<Store.Worker>();
		synchronized (all) {
			if ((lon != 0 || lat != 0) && all.stream().noneMatch(w -> km(w.lon, w.lat, lon, lat) <= RANGE_KM)) {
				double dlon = lon - all.stream().mapToDouble(w -> w.lon).average().orElse(lon);
				double dlat = lat - all.stream().mapToDouble(w -> w.lat).average().orElse(lat);
				for (Store.Worker w : all) {
					w.lon += dlon;
					w.lat += dlat;
				}
			}
		}
		String k = key == null ? null : key.trim();
		for (Store.Worker w : all) {
			boolean hit = k == null || w.name.contains(k);
			for (String id : w.works) {
				JSONObject sv = b.store.service(id);
				List<String> words = strs(sv.getJSONArray("workitem"));
				words.addAll(strs(sv.getJSONArray("search")));
				for (String word : words) {
					hit = hit || (k.startsWith("123456") ? k.equals("123456" + id) : word.contains(k) || k.contains(word));
				}
			}
			if (hit && (lon == 0 && lat == 0 || km(w.lon, w.lat, lon, lat) <= RANGE_KM)) {
				out.add(w);
			}
		}
		out.sort((x, y) -> Double.compare(km(x.lon, x.lat, lon, lat), km(y.lon, y.lat, lon, lat)));
		return out.subList(0, Math.min(92, out.size()));
	}

	/** The 0x08 / 0x1a reply: 70 proto 72 01 6E n, then n x (uid i32, lon f64, lat f64, level u8, comm u8);
	 *  n is the count of workers made safe (Comm.safe), and that many are sent. */
	static byte[] list(int proto, List<Store.Worker> ws) {
		byte n = Comm.safe(ws.size());
		ByteBuffer bb = ByteBuffer.allocate(8 + 22 * n).order(ByteOrder.LITTLE_ENDIAN);
		bb.put((byte) 0x70).put((byte) proto).put((byte) 0x72).put((byte) 1).put((byte) 0x6e).put(n);
		for (Store.Worker w : ws.subList(0, n)) {
			int level = w.level.startsWith("高") ? 3 : w.level.startsWith("中") ? 2 : 1;
			bb.putInt(w.uid).putDouble(Comm.safe(w.lon)).putDouble(Comm.safe(w.lat)).put((byte) level)
					.put(Comm.safe(Math.min(w.estCount, 127)));
		}
		return Comm.end(bb);
	}

	static List<String> strs(JSONArray a) throws Exception {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			out.add(a.getString(i));
		}
		return out;
	}

	/** The distance in km from point 1 to point 2 (flat, scaled at point 2's latitude). */
	static double km(double lon1, double lat1, double lon2, double lat2) {
		double dx = (lon1 - lon2) * 111.32 * Math.cos(Math.toRadians(lat2)), dy = (lat1 - lat2) * 110.57;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** The worker's price for the catalogue service sv (50 when there is none in the catalogue). */
	static double price(JSONObject sv, Store.Worker w) throws Exception {
		return (sv == null ? 50 : num(sv.getString("price").replaceAll("\\D.*", ""))) + w.uid % 3 * 5;
	}

	/** The unit of the catalogue service sv: what its price text gives after "元/" (8元/平米: 平米), else 次. */
	static String unit(JSONObject sv) throws Exception {
		String price = sv == null ? "" : sv.getString("price");
		return price.contains("/") ? price.substring(price.indexOf('/') + 1) : "次";
	}

	/** The opening tag of a link that shows the worker's page in the app (buttonlistner.entryWorkerinfo). */
	static String link(Store.Worker w) {
		return "<a href=\"javascript:buttonlistner.entryWorkerinfo('" + ((w.uid - 300) * 12 - 500) + "')\">";
	}

	static double num(String v) {
		try {
			return Double.parseDouble(v);
		} catch (Exception e) {
			return 0;
		}
	}
}

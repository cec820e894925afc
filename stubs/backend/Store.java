/*
 * Part of the back-end replacement (see Backend): the in-memory data that every area answers from.
 * The service catalogue is read from the same files the app ships in res/raw (directory: system
 * property obmerel.rawdir, default src/main/res/raw relative to the working directory).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Store {

	/** A customer account, created on its first login. */
	public static class User {
		public final int uid;
		public final String phone;
		public String token, name = "", head = "", sex = "0", isrealuser = "0", dcId = "0", joinpaytime = "",
				invitedBy = "";
		/** Bike deposit: the amount to pay while unpaid, 1 = paid, -1/-2 = refund pending (MapActivity). */
		public String yajin = Wallet.DEPOSIT;
		/** How the deposit was paid (1 WeChat, 2 Alipay). */
		public String yajinWay = "1";
		public double balance;

		User(int uid, String phone) {
			this.uid = uid;
			this.phone = phone;
		}

		public String myinvit() {
			return String.valueOf(uid);
		}
	}

	/** A worker; works are catalogue workids, the first ones certified (profession), the last not. */
	public static class Worker {
		public final int uid, certified;
		public final String name, phone, token, level, estNum;
		public final List<String> works = new ArrayList<String>();
		public double lon, lat;
		public int estCount, orders;

		public Worker(int uid, String name, String phone, String level, String estNum, int certified, double lon,
				double lat, String... works) {
			this.uid = uid;
			this.name = name;
			this.phone = phone;
			this.level = level;
			this.estNum = estNum;
			this.certified = certified;
			this.lon = lon;
			this.lat = lat;
			this.token = Long.toHexString(Double.doubleToLongBits(Math.random()));
			for (String w : works) {
				this.works.add(w);
			}
		}
	}

	/** An SMS code sent to a phone, with today's send count. */
	public static class Sms {
		public String code, day;
		public long sent;
		public int wrong, count;
	}

	public final Map<String, User> users = new ConcurrentHashMap<String, User>();
	public final Map<String, Sms> sms = new ConcurrentHashMap<String, Sms>();
	public final List<Worker> workers = new CopyOnWriteArrayList<Worker>();
	/** Order id -> the order as user_query_orders.php describes it, with its content kept plain and
	 *  the owner's uid in "uuid". */
	public final Map<Integer, JSONObject> orders = new ConcurrentHashMap<Integer, JSONObject>();
	/** uid -> that user's coupons. */
	public final Map<String, List<JSONObject>> coupons = new ConcurrentHashMap<String, List<JSONObject>>();
	public final List<JSONObject> news = new CopyOnWriteArrayList<JSONObject>();
	/** Promotions (News): {id, time, title, content, picurl, inurl (a path on this server or a full URL)}, oldest first; comments on the posts in news. */
	public final List<JSONObject> acts = new CopyOnWriteArrayList<JSONObject>(), newsEsts = new CopyOnWriteArrayList<JSONObject>();
	/** Withdrawals and deposit refunds {id,uuid,type:"fetch"|"yajin",money,account,state:"0" pending|"1" done,time}. */
	public final List<JSONObject> ledger = new CopyOnWriteArrayList<JSONObject>();
	public final List<JSONObject> feedback = new CopyOnWriteArrayList<JSONObject>();
	/** The update the token check announces as upinfo {newver,apkurl,uptip,upflag}, and the package it serves; null: none. */
	public JSONObject upinfo;
	public byte[] apk;
	public final Map<String, JSONObject> bikes = new ConcurrentHashMap<String, JSONObject>();
	/** Bike rides (Bikes) {dc_orderid, uuid, dcid, start, end (epoch s, 0 = riding), fee, powerpic, backpic (photo bytes)}; fault reports {uuid, dcid, content, time}. */
	public final List<JSONObject> rides = new CopyOnWriteArrayList<JSONObject>(), bikeFaults = new CopyOnWriteArrayList<JSONObject>();
	/** The catalogue files: groups [{title,item,itempi,icon}] and services [{workid,price,workitem,search}]. */
	public final String inititemText = raw("inititem.txt"), serveritemText = raw("serveritem.txt");
	public final JSONArray inititem, serveritem;
	private int lastId = 10000;

	Store() {
		try {
			inititem = new JSONArray(inititemText);
			serveritem = new JSONArray(serveritemText);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String raw(String name) {
		try {
			return new String(Files.readAllBytes(Paths.get(System.getProperty("obmerel.rawdir", "src/main/res/raw"), name)),
					"UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new id (users, orders, ...) whose bytes hold no 0x0D, so it can go into comm frames. */
	public synchronized int newId() {
		do {
			lastId++;
		} while (!Comm.safe(lastId, 4));
		return lastId;
	}

	/** The user whose uid and token the request carries in uuid and token, or null. */
	public User user(Map<String, String> p) {
		User u = p.get("uuid") == null ? null : users.get(p.get("uuid"));
		return u != null && u.token.equals(p.get("token")) ? u : null;
	}

	public User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public Worker worker(int uid) {
		for (Worker w : workers) {
			if (w.uid == uid) {
				return w;
			}
		}
		return null;
	}

	/** The catalogue service with this workid, or null. */
	public JSONObject service(String workid) {
		for (int i = 0; i < serveritem.length(); i++) {
			JSONObject s = serveritem.optJSONObject(i);
			if (s.optString("workid").equals(workid)) {
				return s;
			}
		}
		return null;
	}
}

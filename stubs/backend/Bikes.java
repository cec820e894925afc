/*
 * Part of the back-end replacement (see Backend): the shared balance bikes (danche/). The bikes are
 * kept in Store.bikes (number -> {dcid, locktype, lockpass, locknum, dctype, lon, lat, adr, uuid of the
 * rider or "0"}), rides and fault reports in Store.rides / Store.bikeFaults. dc_send_identify.php
 * (real name), dc_request_openlock.php (opens a ride, or answers the running one), the two return
 * photos dc_upload_powerpic.php / dc_upload_backpic.php (multipart as Utils.upLoadImageBike sends
 * them), dc_request_finish.php (ends the ride and takes its fee from the balance),
 * dc_report_needfix.php, and what a paid VIP fee does (Payments.PAID "3"). The deposit itself is
 * paid and refunded in Payments / Wallet (Store.User.yajin).
 */
package backend;

import com.obmerel.user.util.Utils;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class Bikes {

	/** Seconds after the unlock before billing starts; the fee per started half hour after that. */
	public static final int FREE = 60;
	public static final double PRICE = 2;
	static final String DIR = "/ixxd/danche/";

	static void register(Backend b) {
		Store s = b.store;
		double lon = 116.3975, lat = 39.9087;
		// number, lock type (1-3 Bluetooth, 4+ code lock; 1 and 4 want the return photos), shown code, lock MAC, bike type
		bike(s, "100001", "1", 370215, "c8fd19a0b001", "2", lon + 0.001, lat + 0.001, "天安门东地铁站B口");
		bike(s, "100002", "2", 581094, "c8fd19a0b002", "1", lon - 0.002, lat + 0.001, "南池子大街北口");
		bike(s, "100003", "4", 5831, "", "2", lon + 0.002, lat - 0.002, "王府井步行街南口");
		Payments.PAID.putIfAbsent("3", (bk, t) -> bk.store.users.get(t.getString("uuid")).joinpaytime =
				Wallet.now().substring(0, 10));
		for (String pic : new String[] { "tip_power.png", "tip_back.png" }) {
			byte[] png = png(pic.contains("power") ? new Color(0xF5A623) : new Color(0x4A90E2));
			b.route(DIR + pic, p -> png);
		}
		b.route(DIR + "dc_send_identify.php", p -> {
			Store.User u = s.user(p);
			if (u == null) {
				return Backend.RELOGIN;
			}
			if (!p.getOrDefault("cardnum", "").matches("\\d{17}[\\dXx]")) {
				return Backend.err(1, "身份证号码格式不正确");
			}
			if (p.getOrDefault("realname", "").trim().isEmpty()) {
				return Backend.err(2, "姓名不能为空");
			}
			u.isrealuser = "1";
			return "ok";
		});
		b.route(DIR + "dc_request_openlock.php", p -> {
			Store.User u = s.user(p);
			if (u == null) {
				return Backend.RELOGIN;
			}
			synchronized (s) {
				JSONObject ride = riding(s, u);
				if (ride == null) {
					if (!"1".equals(u.yajin)) {
						return Backend.err(3, "请先缴纳押金");
					}
					if (!"1".equals(u.isrealuser)) {
						return Backend.err(4, "请先完成实名认证");
					}
					JSONObject bike = s.bikes.get(p.getOrDefault("dcid", ""));
					if (bike == null) {
						return Backend.err(1, "没有这辆车，请扫描车上的二维码");
					}
					if (!bike.getString("uuid").equals("0")) {
						return Backend.err(2, "这辆车正在使用中");
					}
					if (u.balance < PRICE) {
						return Backend.err(55, "您的余额不足" + Utils.getNumStyle(PRICE) + "元，请先充值再用车");
					}
					ride = new JSONObject().put("dc_orderid", String.valueOf(s.newId())).put("uuid", String.valueOf(u.uid))
							.put("dcid", bike.getString("dcid")).put("start", System.currentTimeMillis() / 1000)
							.put("end", 0L).put("fee", "0").put("powerpic", 0).put("backpic", 0);
					s.rides.add(ride);
					bike.put("uuid", String.valueOf(u.uid));
					u.dcId = bike.getString("dcid");
				} else if (!ride.getString("dcid").equals(p.get("dcid"))) {
					return Backend.err(5, "您有未结束的用车，请先还车");
				}
				JSONObject bike = s.bikes.get(ride.getString("dcid"));
				long now = System.currentTimeMillis() / 1000, start = ride.getLong("start");
				return new JSONObject().put("dcid", bike.getString("dcid")).put("dc_orderid", ride.getString("dc_orderid"))
						.put("locktype", bike.getString("locktype")).put("lockpass", bike.getString("lockpass"))
						.put("locknum", bike.getString("locknum")).put("dctype", bike.getString("dctype"))
						.put("pick_lon", bike.getString("lon")).put("pick_lat", bike.getString("lat"))
						.put("pick_adr", bike.getString("adr")).put("createtimenum", String.valueOf(start))
						.put("startfeedelay", String.valueOf(Math.max(0, start + FREE - now)))
						.put("isstartfee", now >= start + FREE ? "1" : "0").put("curfee", Utils.getNumStyle(fee(ride, now)))
						.put("overbtn", "结束用车").put("tiptitle", "温馨提示")
						.put("tiptext", "开锁后" + FREE + "秒内不计费<br>之后每30分钟" + Utils.getNumStyle(PRICE)
								+ "元，不足30分钟按30分钟计<br>还车前请锁好车")
						.put("powertippic", b.base() + DIR + "tip_power.png").put("backtippic", b.base() + DIR + "tip_back.png");
			}
		});
		for (String pic : new String[] { "powerpic", "backpic" }) {
			b.route(DIR + "dc_upload_" + pic + ".php", p -> {
				Store.User u = s.user(p);
				JSONObject ride = u == null ? null : riding(s, u);
				if (ride == null || !ride.getString("dc_orderid").equals(p.get("dc_orderid"))) {
					return u == null ? Backend.RELOGIN : Backend.err(1, "没有进行中的用车");
				}
				byte[] jpeg = p.getOrDefault("file", "").getBytes(StandardCharsets.ISO_8859_1);
				if (jpeg.length == 0) {
					return Backend.err(2, "图片为空");
				}
				ride.put(pic, jpeg.length);
				return "ok";
			});
		}
		b.route(DIR + "dc_request_finish.php", p -> {
			Store.User u = s.user(p);
			if (u == null) {
				return Backend.RELOGIN;
			}
			synchronized (s) {
				JSONObject ride = riding(s, u);
				if (ride == null || !ride.getString("dc_orderid").equals(p.get("dc_orderid"))) {
					return Backend.err(1, "没有进行中的用车");
				}
				JSONObject bike = s.bikes.get(ride.getString("dcid"));
				String lt = bike.getString("locktype");
				if ((lt.equals("1") || lt.equals("4")) && (ride.getInt("powerpic") == 0 || ride.getInt("backpic") == 0)) {
					return Backend.err(2, "请先拍摄电量和停车照片");
				}
				long now = System.currentTimeMillis() / 1000, min = (now - ride.getLong("start")) / 60;
				double fee = fee(ride, now);
				ride.put("end", now).put("fee", Utils.getNumStyle(fee));
				u.balance -= fee;
				u.dcId = "0";
				bike.put("uuid", "0");
				if (Workers.num(p.get("userlon")) != 0 && Workers.num(p.get("userlat")) != 0) {
					bike.put("lon", p.get("userlon")).put("lat", p.get("userlat"));
				}
				return new JSONObject().put("res", "ok").put("tiptext", "骑行" + min / 60 + "小时" + min % 60 + "分钟<br>本次费用"
						+ Utils.getNumStyle(fee) + "元，已从余额扣除<br>余额" + Utils.getNumStyle(u.balance) + "元");
			}
		});
		b.route(DIR + "dc_report_needfix.php", p -> {
			Store.User u = s.user(p);
			if (u == null) {
				return Backend.RELOGIN;
			}
			if (!s.bikes.containsKey(p.getOrDefault("dcid", ""))) {
				return Backend.err(1, "没有这辆车");
			}
			if (p.getOrDefault("content", "").trim().isEmpty()) {
				return Backend.err(2, "反馈内容为空");
			}
			s.bikeFaults.add(new JSONObject().put("uuid", String.valueOf(u.uid)).put("dcid", p.get("dcid"))
					.put("content", p.get("content")).put("time", Wallet.now()));
			return "ok";
		});
	}

	/** Adds a bike; its lockpass is what BikeBean turns back into the code: (lockpass - 500) / 123. */
	private static void bike(Store s, String dcid, String locktype, int code, String mac, String dctype, double lon,
			double lat, String adr) {
		try {
			JSONObject o = new JSONObject().put("dcid", dcid).put("locktype", locktype)
					.put("lockpass", String.valueOf(code * 123L + 500)).put("locknum", mac).put("dctype", dctype)
					.put("lon", String.valueOf(lon)).put("lat", String.valueOf(lat)).put("adr", adr).put("uuid", "0");
			s.bikes.put(dcid, o);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user's ride that has not ended, or null. */
	static JSONObject riding(Store s, Store.User u) {
		for (JSONObject r : s.rides) {
			if (r.optString("uuid").equals(String.valueOf(u.uid)) && r.optLong("end") == 0) {
				return r;
			}
		}
		return null;
	}

	/** PRICE per started half hour once the FREE seconds after the unlock are over. */
	static double fee(JSONObject ride, long now) {
		long billed = now - ride.optLong("start") - FREE;
		return billed <= 0 ? 0 : Math.ceil(billed / 1800.0) * PRICE;
	}

	private static byte[] png(Color c) {
		try {
			BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = img.getGraphics();
			g.setColor(c);
			g.fillRect(0, 0, 240, 160);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

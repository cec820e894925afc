/*
 * Part of the back-end replacement (see Backend): the settings screens. uw_feedback.php (kept in
 * Store.feedback), the contact and service-guarantee pages, and the update package that the token
 * check announces through Store.upinfo (its apkurl: base() + APK, serving Store.apk).
 */
package backend;

import org.json.JSONObject;

public class Settings {

	public static final String APK = "/ixxd/apk/obmerel.apk";

	static void register(Backend b) {
		Store s = b.store;
		b.route(Backend.I + "uw_feedback.php", p -> {
			Store.User u = s.user(p);
			if (u == null) {
				return Backend.RELOGIN;
			}
			if (Users.empty(p.get("text"))) {
				return Backend.err(1, "反馈内容为空");
			}
			s.feedback.add(new JSONObject().put("uuid", String.valueOf(u.uid)).put("phone", p.getOrDefault("phone", ""))
					.put("type", p.getOrDefault("type", "")).put("text", p.get("text")).put("time", Wallet.now()));
			return "ok";
		});
		b.route("/ixxd/h5/user_contact.html", p -> Backend.html("联系我们",
				"<p>客服时间：每天 9:00-21:00</p><p>订单问题请在“我的订单”中申请售后或投诉，其他问题请在“设置 → 意见反馈”中留言，我们会尽快回复。</p>"));
		b.route("/ixxd/h5/user_ensure.html", p -> Backend.html("服务保障",
				"<p>1. 师傅经过平台认证，接单前可查看师傅的资料和评价。</p>"
						+ "<p>2. 价格在服务前由您与师傅确认，不满意可以取消订单。</p>"
						+ "<p>3. 服务完成后如有问题，可在订单中申请售后，由原师傅上门处理。</p>"
						+ "<p>4. 对服务不满意可以投诉，平台会核实处理。</p>"));
		b.route(APK, p -> s.apk != null ? s.apk : Backend.err(1, "没有更新包"));
	}
}

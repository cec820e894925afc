/*
 * Part of the back-end replacement (see Backend): the user's own profile. user_change_nickname.php,
 * user_update_sex.php and user_upload_headpic.php (the multipart upload of Utils.upLoadImageHead;
 * the picture is kept and served back at the head URL recorded for the user).
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Profile {

	static void register(Backend b) {
		Store s = b.store;
		b.route(Backend.I + "user_change_nickname.php", p -> {
			Store.User u = s.user(p);
			if (u == null) {
				return Backend.RELOGIN;
			}
			u.name = p.getOrDefault("uname", "");
			return "ok";
		});
		b.route(Backend.I + "user_update_sex.php", p -> {
			Store.User u = s.user(p);
			if (u == null) {
				return Backend.RELOGIN;
			}
			u.sex = p.getOrDefault("sex", "0");
			return "ok";
		});
		b.route(Backend.I + "user_upload_headpic.php", p -> {
			Store.User u = s.user(p);
			if (u == null) {
				return Backend.RELOGIN;
			}
			byte[] pic = p.getOrDefault("file", "").getBytes(StandardCharsets.ISO_8859_1);
			if (pic.length == 0) {
				return Backend.err(1, "图片为空");
			}
			String path = "/ixxd/head/" + s.newId() + ".jpg";
			b.route(path, q -> pic);
			u.head = b.base() + path;
			return "ok";
		});
	}

	/** The parts of a multipart/form-data body (kept as ISO-8859-1 text; Backend puts them into the
	 *  request's fields): name -> content, text parts decoded as UTF-8, the file part left as its bytes. */
	static Map<String, String> parts(String body) {
		Map<String, String> out = new HashMap<String, String>();
		int eol = body.indexOf("\r\n");
		if (eol < 0) {
			return out;
		}
		String sep = "\r\n" + body.substring(0, eol);
		for (String part : ("\r\n" + body).split(java.util.regex.Pattern.quote(sep))) {
			int head = part.indexOf("\r\n\r\n"), n = part.indexOf("name=\"");
			if (head < 0 || n < 0 || n > head) {
				continue;
			}
			String name = part.substring(n + 6, part.indexOf('"', n + 6));
			String value = part.substring(head + 4);
			out.put(name, part.substring(0, head).contains("filename=") ? value
					: new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return out;
	}
}

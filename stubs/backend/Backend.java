/*
 * Replaces the app's own back end, which is not available: the HTTP server behind util/HttpUnited
 * (HOST, WEB_HOST, ITEMFILE_BASEURL and the fixed token-verify address) and the TCP comm server
 * behind server/CommService. Everything is kept in memory (Store) and answered from it.
 * Each area of requests lives in a class of its own that registers its routes in the constructor.
 * Start: new Backend().start(httpPort, commPort) on 127.0.0.1 (0 = a free port), or main(args).
 * The app reaches it through the system property obmerel.tokenhost = base() (read by
 * HttpUnited.getTokenVer()); the token-verify reply hands out every other address.
 */
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {

	/** The form fields of a request (query string, x-www-form-urlencoded body, multipart/form-data parts
	 *  with the token URL-decoded); the reply is a String, a JSON value (sent as its text) or byte[].
	 *  Any other body arrives raw in "_body". */
	public interface Handler {
		Object handle(Map<String, String> p) throws Exception;
	}

	/** Path prefix of the interface requests, HttpUnited's HOST + "/ixxd/interface/". */
	public static final String I = "/ixxd/interface/";
	/** The reply to a request whose uuid/token names no logged-in user. */
	public static final String RELOGIN = err(8, "登录已失效，请重新登录");

	public final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	public final Store store = new Store();
	public final Comm comm = new Comm(this);
	private HttpServer http;
	private ExecutorService pool;

	public Backend() {
		Users.register(this);
		Workers.register(this);
		Orders.register(this);
		Wallet.register(this);
		Settings.register(this);
		MapArea.register(this);
		News.register(this);
		Payments.register(this);
		Aftersales.register(this);
		Profile.register(this);
		Bikes.register(this);
		Tasks.register(this);
	}

	public void route(String path, Handler h) {
		routes.put(path, h);
	}

	public Backend start(int httpPort, int commPort) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		http.createContext("/", ex -> {
			byte[] out;
			int code = 200;
			try {
				String path = ex.getRequestURI().getPath();
				Handler h = routes.get(path);
				byte[] body = ex.getRequestBody().readAllBytes();
				Map<String, String> p = new HashMap<String, String>();
				form(ex.getRequestURI().getRawQuery(), p);
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (ct == null || ct.startsWith("application/x-www-form-urlencoded")) {
					form(new String(body, StandardCharsets.ISO_8859_1), p);
				} else if (ct.startsWith("multipart/form-data")) {
					Map<String, String> parts = Profile.parts(new String(body, StandardCharsets.ISO_8859_1));
					parts.computeIfPresent("token", (k, v) -> URLDecoder.decode(v, StandardCharsets.UTF_8));
					p.putAll(parts);
				} else {
					p.put("_body", new String(body, StandardCharsets.ISO_8859_1));
				}
				Object r = h == null ? "not found" : h.handle(p);
				code = h == null ? 404 : 200;
				out = r instanceof byte[] ? (byte[]) r : String.valueOf(r).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png"
						: path.endsWith(".txt") ? "text/plain; charset=utf-8" : "text/html; charset=utf-8");
			} catch (Exception e) {
				e.printStackTrace();
				code = 500;
				out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			}
			ex.sendResponseHeaders(code, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.start();
		comm.start(commPort);
		return this;
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int commPort() {
		return comm.port();
	}

	/** "http://127.0.0.1:port": phpsrv, websrv and the value for obmerel.tokenhost. */
	public String base() {
		return "http://127.0.0.1:" + httpPort();
	}

	public void stop() {
		comm.stop();
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
		}
	}

	/** Adds the fields of an application/x-www-form-urlencoded (UTF-8) text to p. */
	public static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (kv.isEmpty()) {
				continue;
			}
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** An error reply as the app reads it: "error" + two-digit code + message. */
	public static String err(int code, String msg) {
		return String.format("error%02d%s", code, msg);
	}

	/** A small HTML page for the web views. */
	public static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	public static void main(String[] args) throws IOException {
		Backend b = new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("http " + b.httpPort() + " comm " + b.commPort() + " (-Dobmerel.tokenhost=" + b.base() + ")");
	}
}

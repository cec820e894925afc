/*
 * Part of the back-end replacement (see Backend): the TCP comm server that server/CommService
 * talks to. Client frames: the 2-byte heartbeat 15 00, or a little-endian 26-byte header
 * (type u16, selfuid i32, lon f64, lat f64, recvuid i32) followed by "key\nvalue\n" lines whose
 * count depends on the type. Server frames end with 0D 0D and hold no 0D 0D inside: the client
 * splits what it reads on "\r\r".
 */
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Comm {

	/** One client frame: the header fields and its key/value lines. */
	public static class Frame {
		public int uid, recv;
		public double lon, lat;
		public final Map<String, String> kv = new LinkedHashMap<String, String>();
	}

	public interface FrameHandler {
		void handle(Conn c, Frame f) throws Exception;
	}

	/** One client connection; uid is set by a successful UserVerify. */
	public class Conn {
		public final Socket s;
		public volatile int uid;

		Conn(Socket s) {
			this.s = s;
		}

		public synchronized void send(byte[] b) throws IOException {
			OutputStream out = s.getOutputStream();
			out.write(b);
			out.flush();
		}
	}

	/** Payload lines per client frame type (ProtocolFactory); other types carry none. */
	private static final Map<Integer, Integer> LINES = new HashMap<Integer, Integer>();
	static {
		int[] t = { 0x02, 4, 0x06, 4, 0x08, 2, 0x1a, 2, 0x04, 16, 0x19, 16, 0x1b, 16, 0x14, 14, 0x18, 2, 0x12, 2, 0x0e, 2,
				0x13, 4, 12, 1 };
		for (int i = 0; i < t.length; i += 2) {
			LINES.put(t[i], t[i + 1]);
		}
	}

	private final Map<Integer, FrameHandler> on = new ConcurrentHashMap<Integer, FrameHandler>();
	private final Map<Integer, Conn> users = new ConcurrentHashMap<Integer, Conn>();
	private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
	private ServerSocket server;

	Comm(Backend b) {
		on(0x06, (c, f) -> {
			Store.User u = b.store.users.get(String.valueOf(f.uid));
			String t = f.kv.get("t");
			boolean ok = u != null && t != null && u.token.equals(URLDecoder.decode(t, "UTF-8"));
			if (ok) {
				c.uid = f.uid;
				users.put(f.uid, c);
			}
			c.send(result(0x06, ok ? 1 : 0));
		});
	}

	/** Registers what to do with client frames of this type (one handler per type). */
	public void on(int type, FrameHandler h) {
		on.put(type, h);
	}

	/** Whether this user has a verified connection (UserVerify answered 1). */
	public boolean connected(int uid) {
		return users.containsKey(uid);
	}

	/** Sends a push frame (0x05 RobAnOrder, 0x0d UserPortUpdate, 0x0f WorkerReportLoc, 0x1e ...) to the
	 *  user's connection: header with the worker's uid and position, then kv as key, value, key, value...
	 *  Returns false when that user is not connected. */
	public boolean push(int uid, int type, int workerUid, double lon, double lat, String... kv) {
		Conn c = users.get(uid);
		if (c == null) {
			return false;
		}
		try {
			c.send(frame(uid, type, workerUid, lon, lat, kv));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The bytes of a push frame as push sends them. */
	public static byte[] frame(int uid, int type, int workerUid, double lon, double lat, String... kv) {
		StringBuilder sb = new StringBuilder();
		for (String s : kv) {
			sb.append(s.replace('\r', ' ').replace('\n', ' ')).append('\n');
		}
		byte[] text = sb.toString().getBytes(StandardCharsets.UTF_8);
		ByteBuffer bb = ByteBuffer.allocate(28 + text.length).order(ByteOrder.LITTLE_ENDIAN);
		bb.putShort((short) type).putInt(workerUid).putDouble(safe(lon)).putDouble(safe(lat)).putInt(uid).put(text);
		return end(bb);
	}

	/** A result frame 70 proto 72 result. */
	public static byte[] result(int proto, int res) {
		return new byte[] { 0x70, (byte) proto, 0x72, (byte) res, 13, 13 };
	}

	/** Ends a frame in bb with 0D 0D (bb has room for exactly those two bytes). */
	public static byte[] end(ByteBuffer bb) {
		return bb.put((byte) 13).put((byte) 13).array();
	}

	/** The value nudged by ulps until none of its 8 bytes is 0x0D. */
	public static double safe(double d) {
		while (!safe(Double.doubleToRawLongBits(d), 8)) {
			d = Math.nextUp(d);
		}
		return d;
	}

	/** The value as one byte, 12 in place of 13 (0x0D). */
	static byte safe(int v) {
		return (byte) (v == 13 ? 12 : v);
	}

	/** Whether none of the n low bytes of v is 0x0D. */
	public static boolean safe(long v, int n) {
		for (int i = 0; i < n; i++, v >>= 8) {
			if ((v & 0xff) == 13) {
				return false;
			}
		}
		return true;
	}

	void start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Conn c = new Conn(server.accept());
					conns.add(c);
					Thread r = new Thread(() -> serve(c), "comm-" + c.s.getPort());
					r.setDaemon(true);
					r.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "comm-accept");
		t.setDaemon(true);
		t.start();
	}

	int port() {
		return server.getLocalPort();
	}

	void stop() {
		try {
			if (server != null) {
				server.close();
			}
			for (Conn c : conns) {
				c.s.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	private void serve(Conn c) {
		try (Socket s = c.s) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			byte[] h = new byte[26];
			while (read(in, h, 0, 2)) {
				int type = (h[0] & 0xff) | (h[1] & 0xff) << 8;
				if (type == 0x15) {
					continue;
				}
				if (!read(in, h, 2, 24)) {
					break;
				}
				ByteBuffer bb = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
				Frame f = new Frame();
				f.uid = bb.getInt(2);
				f.lon = bb.getDouble(6);
				f.lat = bb.getDouble(14);
				f.recv = bb.getInt(22);
				String key = null;
				for (int i = LINES.getOrDefault(type, 0); i > 0; i--) {
					String line = line(in);
					if (line == null) {
						return;
					}
					if (key == null) {
						key = line;
					} else {
						f.kv.put(key, line);
						key = null;
					}
				}
				FrameHandler fh = on.get(type);
				if (fh != null) {
					fh.handle(c, f);
				}
			}
		} catch (Exception e) {
			if (!(e instanceof IOException)) {
				e.printStackTrace();
			}
		} finally {
			conns.remove(c);
			users.remove(c.uid, c);
		}
	}

	private static boolean read(InputStream in, byte[] buf, int off, int n) throws IOException {
		for (int r; n > 0; off += r, n -= r) {
			if ((r = in.read(buf, off, n)) < 0) {
				return false;
			}
		}
		return true;
	}

	/** One '\n'-terminated line (UTF-8), or null at the end of the stream. */
	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (int ch; (ch = in.read()) != '\n'; o.write(ch)) {
			if (ch < 0) {
				return null;
			}
		}
		return new String(o.toByteArray(), StandardCharsets.UTF_8);
	}
}

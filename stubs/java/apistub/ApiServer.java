// Stand-in for the app's web API server (not the real one): serves /<action> from registered handlers and /files/<name>.
package apistub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class ApiServer {
	private final Store store;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private HttpServer http;
	private ExecutorService pool;

	public ApiServer(Store store) {
		this.store = store;
		UserActions.register(this);
		ContentActions.register(this);
	}

	public void on(String action, Handler h) {
		handlers.put(action, h);
	}

	public int start(int port) {
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					serve(ex);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					ex.close();
				}
			}
		});
		http.setExecutor(pool = Executors.newCachedThreadPool());
		http.start();
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	private void serve(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath().substring(1);
		byte[] body = readAll(ex.getRequestBody());
		if (path.startsWith("files/")) {
			byte[] f;
			synchronized (files) {
				f = files.get(path.substring(6));
			}
			if (f == null && path.endsWith(".png")) f = placeholder(path);
			send(ex, f == null ? 404 : 200, f == null ? new byte[0] : f, "image/png");
			return;
		}
		Handler h = handlers.get(path);
		if (h == null) {
			send(ex, 404, new byte[0], "text/plain");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), params);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String upload = null;
		if (type.startsWith("multipart/")) upload = multipart(body, type.substring(type.indexOf("boundary=") + 9), params);
		else form(new String(body, "UTF-8"), params);
		String ticket = null;
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) for (String c : cookie.split(";\\s*"))
			if (c.startsWith("ticket=")) ticket = c.substring(7);
		JSONObject out;
		int code = 200;
		synchronized (store) {
			JSONObject user = ticket == null || ticket.isEmpty() ? null : store.find("users", "ticket", ticket);
			try {
				out = new JSONObject().put("data", abs(new JSONObject(h.handle(new Req(path, params, user, upload, store)).toString())));
			} catch (ApiError e) {
				out = new JSONObject().put("errstr", e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				out = new JSONObject().put("errstr", String.valueOf(e));
				code = 500;
			}
		}
		send(ex, code, out.toString().getBytes("UTF-8"), "application/json; charset=utf-8");
	}

	/** a copy of the reply, with picture addresses "/files/..." made absolute */
	private Object abs(Object o) throws Exception {
		if (o instanceof JSONObject) {
			JSONObject j = (JSONObject) o;
			for (Iterator<String> it = j.keys(); it.hasNext();) {
				String k = it.next();
				j.put(k, abs(j.get(k)));
			}
		} else if (o instanceof JSONArray) {
			JSONArray a = (JSONArray) o;
			for (int i = 0; i < a.length(); i++) a.put(i, abs(a.get(i)));
		} else if (o instanceof String && ((String) o).startsWith("/files/")) return base() + ((String) o).substring(1);
		return o;
	}

	private static void form(String s, Map<String, String> params) throws Exception {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) params.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	/** text parts go to params; the "file" part is kept and its address returned */
	private String multipart(byte[] body, String boundary, Map<String, String> params) throws Exception {
		String all = new String(body, "ISO-8859-1"), upload = null;
		for (String part : all.split("--" + boundary.replace("\"", ""))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), name = attr(head, "name"), fn = attr(head, "filename");
			String value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			if (fn != null) {
				String file;
				synchronized (files) {
					file = "up" + (files.size() + 1) + (fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : ".jpg");
					files.put(file, value.getBytes("ISO-8859-1"));
				}
				upload = base() + "files/" + file;
			} else if (name != null) params.put(name, new String(value.getBytes("ISO-8859-1"), "UTF-8"));
		}
		return upload;
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) i = head.indexOf(";" + key + "=\"");
		if (i < 0) return null;
		i += key.length() + 3;
		return head.substring(i, head.indexOf('"', i));
	}

	/** a small solid-colour picture, colour taken from the name */
	private static byte[] placeholder(String name) throws Exception {
		BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.4f, 0.85f);
		for (int x = 0; x < 120; x++)
			for (int y = 0; y < 90; y++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, byte[] b, String type) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream o = ex.getResponseBody();
		o.write(b);
		o.close();
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		ApiServer s = new ApiServer(Store.load(new File(args[1])));
		System.out.println("API stand-in at http://127.0.0.1:" + s.start(Integer.parseInt(args[0])) + "/");
		Thread.currentThread().join();
	}
}

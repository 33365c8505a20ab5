// Stand-in server for the app's tests (written from the app's callers): one in-process HTTP server
// for every host the app names. The app reaches it through the JVM proxy setting
// (http.proxyHost=127.0.0.1, http.proxyPort=port()), so each request carries its absolute URL; the
// host is taken from that URL (or the Host header) and the path from getRequestURI().getPath().
//   forum hosts (talk.example, share.example, mirror1..5.example): ForumApi, plus the speed-test file
//   conf.example-vendor.example/conf            remote conf (State.conf)
//   wo.example-vendor.example/status.php        open-count ping (recorded in State.pings())
//   conf.vendor.example/reddit_conf/reddits/list.php   board list
//   conf.example/reddit_conf/styles/styles.json        the app's asset src/main/assets/style/styles.json
//   conf.example/reddit_conf/profile_pic/icons.json    default icon URLs
//   images.example, img1/img4/img5.example      POST /images/upload; GET /images/[<size>/]<file>
//   android-en|cn.upgrade-server.example        /upgrade?app=&market= and /apk/<file>
// Anything else: 404 with a JSON body. A host in State.downHosts answers 503.
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpStandIn {
	static final Set<String> FORUM_HOSTS = Set.of(State.FORUM_HOSTS);
	static final Set<String> IMAGE_HOSTS = Set.of("images.example", "img1.example", "img4.example", "img5.example");
	static final String STYLES_FILE = "src/main/assets/style/styles.json";

	private final State state;
	private final ForumApi forum;
	private final HttpServer server;

	HttpStandIn(State state) throws IOException {
		this.state = state;
		this.forum = new ForumApi(state);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "http-stand-in");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.start();
	}

	int port() {
		return server.getAddress().getPort();
	}

	/** An answer: status, content type, body, and an optional Set-Cookie. */
	static class Reply {
		final int status;
		final String type;
		final byte[] body;
		String cookie;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(Object o) {
			return json(200, o);
		}

		static Reply json(int status, Object o) {
			byte[] b = com.alibaba.fastjson.JSON.toJSONString(o, SerializerFeature.WriteMapNullValue)
					.getBytes(StandardCharsets.UTF_8);
			return new Reply(status, "application/json; charset=utf-8", b);
		}

		static Reply notFound() {
			JSONObject o = new JSONObject();
			o.put("error", 404);
			return json(404, o);
		}

		Reply cookie(String setCookie) {
			this.cookie = setCookie;
			return this;
		}
	}

	private void serve(HttpExchange ex) {
		try {
			Reply r;
			try {
				r = route(ex);
			} catch (RuntimeException e) {
				e.printStackTrace();
				JSONObject o = new JSONObject();
				o.put("error", 500);
				o.put("message", String.valueOf(e));
				r = Reply.json(500, o);
			}
			if (r.cookie != null) {
				ex.getResponseHeaders().add("Set-Cookie", r.cookie);
			}
			ex.getResponseHeaders().set("Content-Type", r.type);
			ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
			if (r.body.length > 0) {
				ex.getResponseBody().write(r.body);
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			ex.close();
		}
	}

	private Reply route(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost();
		if (host == null) {
			host = ex.getRequestHeaders().getFirst("Host");
		}
		host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
		String path = uri.getPath() == null ? "/" : uri.getPath();
		String method = ex.getRequestMethod();
		Map<String, String> query = parseForm(uri.getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		state.record(method + " " + host + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));

		if (state.downHosts.contains(host)) {
			JSONObject o = new JSONObject();
			o.put("error", 503);
			return Reply.json(503, o);
		}
		if (FORUM_HOSTS.contains(host)) {
			if (path.equals("/dashboard/speedtest_speedtest.ico")) {
				// a network's few milliseconds: the app's speed test reads a 0 ms answer as a failed host
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return new Reply(200, "image/x-icon", Images.png(1, 1, 0xFFFFFF));
			}
			Map<String, String> form = new LinkedHashMap<>(query);
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			if (ctype == null || ctype.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
				form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
			}
			return forum.handle(method, path, query, form, sessionToken(ex.getRequestHeaders().get("Cookie")));
		}
		if (IMAGE_HOSTS.contains(host)) {
			return images(method, path, ex.getRequestHeaders().getFirst("Content-Type"), body);
		}
		boolean get = method.equals("GET");
		switch (host + path) {
		case "conf.example-vendor.example/conf":
			if (get) {
				synchronized (state) {
					return Reply.json(state.conf);
				}
			}
			break;
		case "wo.example-vendor.example/status.php":
			state.ping(query);
			JSONObject ok = new JSONObject();
			ok.put("status", "ok");
			return Reply.json(ok);
		case "conf.vendor.example/reddit_conf/reddits/list.php":
			if (get) {
				return forum.boardList();
			}
			break;
		case "conf.example/reddit_conf/styles/styles.json":
			Path styles = Path.of(STYLES_FILE);
			if (get && Files.isRegularFile(styles)) {
				return new Reply(200, "application/json; charset=utf-8", Files.readAllBytes(styles));
			}
			break;
		case "conf.example/reddit_conf/profile_pic/icons.json":
			if (get) {
				synchronized (state) {
					return Reply.json(new JSONArray(new ArrayList<Object>(state.iconUrls)));
				}
			}
			break;
		default:
			if (host.matches("android-(en|cn)\\.upgrade-server\\.example") && get) {
				return upgrade(host, path);
			}
		}
		return Reply.notFound();
	}

	private Reply upgrade(String host, String path) {
		synchronized (state) {
			State.Version v = state.version();
			if (path.equals("/upgrade")) {
				JSONObject o = new JSONObject(true);
				o.put("versionCode", v.code);
				o.put("versionName", v.name);
				o.put("apkSize", String.valueOf(v.apk.length));
				o.put("downloadUrl", "http://" + host + "/apk/" + v.file);
				o.put("message", v.message);
				o.put("updateTime", v.updateTime);
				return Reply.json(o);
			}
			if (path.equals("/apk/" + v.file)) {
				return new Reply(200, "application/vnd.android.package-archive", v.apk);
			}
		}
		return Reply.notFound();
	}

	/** POST /images/upload (multipart part "file", or a raw image body); GET /images/[<size>/]<file>. */
	private Reply images(String method, String path, String contentType, byte[] body) {
		if (method.equals("POST") && path.equals("/images/upload")) {
			byte[] img = uploadedImage(contentType, body);
			JSONObject o = new JSONObject(true);
			JSONObject status = new JSONObject(true);
			if (img == null || img.length == 0) {
				status.put("code", 400);
				status.put("message", "no image in the request");
				o.put("status", status);
				return Reply.json(o);
			}
			String file = state.storeImage(img);
			int[] size = Images.size(img);
			status.put("code", 200);
			o.put("status", status);
			JSONObject result = new JSONObject(true);
			result.put("imgurl", State.IMAGE_BASE + file);
			result.put("width", size[0]);
			result.put("height", size[1]);
			o.put("result", result);
			return Reply.json(o);
		}
		String[] parts = path.split("/");
		// "", "images", [size mark such as s300-c, s50-c, s960,] file
		if (method.equals("GET") && parts.length >= 3 && parts.length <= 4 && parts[1].equals("images")) {
			String file = parts[parts.length - 1];
			byte[] img = state.image(file);
			if (img != null) {
				return new Reply(200, file.endsWith(".png") ? "image/png" : "image/jpeg", img);
			}
		}
		return Reply.notFound();
	}

	/** The image of a multipart/form-data body (the part named "file", else the first part with a filename), or a raw body. */
	static byte[] uploadedImage(String contentType, byte[] body) {
		if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
			return body;
		}
		String boundary = null;
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
				boundary = p.substring(9).replaceAll("^\"|\"$", "");
			}
		}
		if (boundary == null) {
			return null;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] fallback = null;
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headersEnd < 0) {
				break;
			}
			int end = indexOf(body, next, headersEnd + 4);
			if (end < 0) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1)
					.toLowerCase(Locale.ROOT);
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end);
			if (headers.matches("(?s).*content-disposition:[^\r\n]*;\\s*name=\"file\".*")) {
				return content;
			}
			if (fallback == null && headers.contains("filename=")) {
				fallback = content;
			}
			pos = end + 2;
		}
		return fallback;
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** The reddit_session value among the request's Cookie headers. */
	static String sessionToken(List<String> cookieHeaders) {
		if (cookieHeaders != null) {
			for (String h : cookieHeaders) {
				for (String c : h.split(";")) {
					c = c.trim();
					if (c.startsWith("reddit_session=")) {
						return c.substring("reddit_session=".length());
					}
				}
			}
		}
		return null;
	}

	/** a=1&b=2, URL-decoded (UTF-8); the first value of a repeated name wins. */
	static Map<String, String> parseForm(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null || s.isEmpty()) {
			return m;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			m.putIfAbsent(k, v);
		}
		return m;
	}
}

/*
 * Base for the Reddit client's network calls: get, a cache-first get, a URL-encoded form post and
 * a one-file multipart upload all go through one request method built on HttpURLConnection. Each
 * request sends the configured user agent and the cookies gathered so far, and stores any
 * Set-Cookie values from the reply, so cookies set by one call are sent on later ones. Any
 * exception or non-2xx status gives null instead of throwing. The cookie map is shared by all
 * calls on an instance and is only touched inside synchronized methods.
 */
package com.dalvonix.reddit;

import com.dalvonix.filecache.DiskCache;
import com.dalvonix.reddit.conf.Configuration;
import com.dalvonix.util.AWLog;
import com.dalvonix.util.Utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * http 访问：get, post (表单), upload (图片)，保存服务器设置的 cookie 并在之后的请求中带上
 */
public abstract class BaseRedditImpl implements Reddit {

	protected final Configuration conf;
	protected final IResultParser parser;
	/**
	 * Maps cookie name to value; the LinkedHashMap keeps names in the order they were first
	 * received, which is also the order they are sent.
	 */
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();
	/**
	 * When null, openConnection runs without an explicit proxy and follows the system settings.
	 */
	private Proxy proxy;

	public BaseRedditImpl(Configuration conf) {
		this.conf = conf;
		this.parser = conf.getParser();
	}

	/**
	 * 服务器没有只读状态下发给本客户端
	 */
	@Override
	public boolean isReadonly() {
		return false;
	}

	/**
	 * @param newMode 代理 host:port，为空时用系统的设置
	 */
	@Override
	public void setProxy(String newMode) {
		if (Utils.isNull(newMode)) {
			proxy = null;
		} else {
			// Expects host:port, for example proxyhost:8080; a value without a colon, or with a
			// port that is not a number, throws here uncaught.
			String[] hp = newMode.split(":");
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(hp[0], Integer.parseInt(hp[1])));
		}
	}

	/**
	 * @return 返回内容，失败返回 null
	 */
	protected String get(String url) {
		return request(url, null, null);
	}

	/**
	 * 静态数据，先取缓存
	 */
	protected String getStatic(String url) {
		// This only reads the cache; a reply fetched by get is not written back to it here.
		String data = DiskCache.get(Utils.url2Path(url));
		return data != null ? data : get(url);
	}

	/**
	 * 表单 post
	 */
	protected String post(String url, List<NameValuePair> nvps) {
		StringBuilder form = new StringBuilder();
		try {
			for (NameValuePair nvp : nvps) {
				if (form.length() > 0) {
					form.append('&');
				}
				// A null value still sends its name, so a pair b with no value becomes "b=" in the
				// form, as in a=1&b=.
				form.append(URLEncoder.encode(nvp.getName(), "UTF-8")).append('=');
				if (nvp.getValue() != null) {
					form.append(URLEncoder.encode(nvp.getValue(), "UTF-8"));
				}
			}
			return request(url, "application/x-www-form-urlencoded", form.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			AWLog.e(e.getMessage());
			return null;
		}
	}

	/**
	 * 上传 jpeg 到图片服务器 (multipart, 字段 file)
	 */
	protected String upload(String fileName, byte[] data) {
		// The current time makes the boundary differ on each upload; the boundary text must not
		// occur inside the image bytes.
		String boundary = "----dalvonix" + System.currentTimeMillis();
		try {
			byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ fileName + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8");
			byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
			// The body is the part header, then the raw image bytes, then the closing boundary,
			// copied into one array whose length is the sum of the three.
			byte[] body = new byte[head.length + data.length + tail.length];
			System.arraycopy(head, 0, body, 0, head.length);
			System.arraycopy(data, 0, body, head.length, data.length);
			System.arraycopy(tail, 0, body, head.length + data.length, tail.length);
			return request(conf.getImageUploadUrl(), "multipart/form-data; boundary=" + boundary, body);
		} catch (Exception e) {
			AWLog.e(e.getMessage());
			return null;
		}
	}

	private String request(String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) (proxy == null ? new URL(url).openConnection()
					: new URL(url).openConnection(proxy));
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("User-Agent", conf.getUserAgent());
			String cookie = cookieHeader();
			// The Cookie header is left out while the map is still empty, as on the first request.
			if (cookie.length() > 0) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			// Cookies are stored before the status is checked, so an error reply can still set
			// them.
			for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
					keepCookies(h.getValue());
				}
			}
			// Only statuses 200 to 299 pass; for example, 404 / 100 = 4, so the body is not read
			// and null is returned.
			if (code / 100 != 2) {
				return null;
			}
			return new String(conn.getInputStream().readAllBytes(), "UTF-8");
		} catch (Exception e) {
			AWLog.e(url + ":" + e);
			return null;
		} finally {
			// Disconnect runs on every path, including the early null returns and after
			// exceptions.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private synchronized String cookieHeader() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> c : cookies.entrySet()) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(c.getKey()).append('=').append(c.getValue());
		}
		return sb.toString();
	}

	private synchronized void keepCookies(List<String> setCookies) {
		if (setCookies == null) {
			return;
		}
		for (String c : setCookies) {
			// Only the part before the first ';' counts. For example, "sid=abc; Path=/" stores sid
			// → abc and drops attributes such as Path.
			String pair = c.split(";")[0];
			int i = pair.indexOf('=');
			// The check i > 0 skips pieces with no '=' or with an empty name; a name seen again
			// replaces its old value but keeps its place in the order.
			if (i > 0) {
				cookies.put(pair.substring(0, i).trim(), pair.substring(i + 1).trim());
			}
		}
	}
}

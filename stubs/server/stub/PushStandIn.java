// Stand-in server for the app's tests (written from the app's callers: baddit/Baddit, BadditSDK,
// pack/Protocol, reddit/sdk/BadditProtocol, BadditService, ChatRoomActivity, StoriesMainActivity):
// the "baddit" push server on 127.0.0.1, per shared/notes/baddit.md section 1.
//   connect: 6 raw bytes AWTP01 both ways; one framed auth JSON {"method":1,"seed","checksum"} is
//            checked and answered with one frame {"auth":"ok"} (a bad checksum closes the connection).
//   frames:  2-byte big-endian length + UTF-8 JSON object (never above 32767 bytes); 00 00 xx is a tick.
//   sys_channel requests: attach_id (app.reddit, or ch_user.reddit.user.<baddit_cookie>.<device> which
//            makes the connection that user's), subscribe, unsubscribe, list; ext_tmp_chat get_chatlog.
//            Every response is {"action":"response","id":..,"data":{..}}.
//   sys_broadcast source: {"action":"push","channel":ch,"message":M} to every subscriber of ch, the
//            sender included; a "chat" M is kept in ch's chat log.
//   board_info: to app.reddit.subreddit.<sr> whenever its subscriber count or that of
//            app.reddit.subredditchat.<sr> changes (users_cnt, chatroom_cnt).
//   user pushes (from State): {"action":"push","channel":"-","message":..} to the user's connections.
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushStandIn {
	static final String VERSION = "AWTP01";
	static final int MAX_FRAME = 0x7FFF;
	static final String BOARD = "app.reddit.subreddit.", CHAT = "app.reddit.subredditchat.";
	private static final String USER_CHANNEL = "ch_user.reddit.user.";
	private static final String[] ACTIONS = { "request", "source", "response", "push" }; // MAction ordinals

	private final State state;
	private final ServerSocket server;
	private final List<Conn> conns = new CopyOnWriteArrayList<>();
	private final Map<String, List<JSONObject>> chatLogs = new ConcurrentHashMap<>();

	PushStandIn(State state) throws IOException {
		this.state = state;
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::acceptLoop, "push-stand-in");
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** One client connection. */
	private class Conn implements Runnable {
		final Socket socket;
		final Set<String> channels = ConcurrentHashMap.newKeySet();
		volatile String attached, user;

		Conn(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] version = new byte[6];
				in.readFully(version);
				if (!VERSION.equals(new String(version, StandardCharsets.ISO_8859_1))) {
					return;
				}
				write(VERSION.getBytes(StandardCharsets.ISO_8859_1));
				if (!authOk(readFrame(in))) {
					send(JSON.parseObject("{\"auth\":\"fail\"}"));
					return;
				}
				send(JSON.parseObject("{\"auth\":\"ok\"}"));
				while (true) {
					String frame = readFrame(in);
					JSONObject o;
					try {
						o = JSON.parseObject(frame);
					} catch (RuntimeException notJson) {
						continue;
					}
					if (o != null) {
						handle(this, o);
					}
				}
			} catch (IOException e) {
				// closed
			} finally {
				close();
			}
		}

		/** The next JSON frame; ticks (00 00 xx) are consumed. */
		String readFrame(DataInputStream in) throws IOException {
			while (true) {
				int len = in.readUnsignedShort();
				if (len == 0) {
					in.readUnsignedByte();
					continue;
				}
				if ((len & 0x8000) != 0) {
					throw new IOException("oversized frame");
				}
				byte[] b = new byte[len];
				in.readFully(b);
				return new String(b, StandardCharsets.UTF_8);
			}
		}

		void send(JSONObject o) {
			byte[] payload = o.toJSONString().getBytes(StandardCharsets.UTF_8);
			if (payload.length > MAX_FRAME) {
				System.err.println("push stand-in: frame too large, dropped: " + payload.length);
				return;
			}
			byte[] f = new byte[payload.length + 2];
			f[0] = (byte) (payload.length >> 8);
			f[1] = (byte) payload.length;
			System.arraycopy(payload, 0, f, 2, payload.length);
			try {
				write(f);
			} catch (IOException e) {
				close();
			}
		}

		void write(byte[] b) throws IOException {
			synchronized (this) {
				OutputStream out = socket.getOutputStream();
				out.write(b);
				out.flush();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
				// already closed
			}
			if (conns.contains(this)) {
				unsubscribe(this, new ArrayList<>(channels)); // while counted, so its boards get their new counts
				conns.remove(this);
			}
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Conn c = new Conn(server.accept());
				conns.add(c);
				Thread t = new Thread(c, "push-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** checksum = md5hex(md5hex(seed bytes) + md5hex(seed base64)), as BUtils.authCode(1). */
	static boolean authOk(String frame) {
		try {
			JSONObject a = JSON.parseObject(frame);
			String b64 = a.getString("seed");
			byte[] seed = Base64.getDecoder().decode(b64);
			String want = md5(md5(seed) + md5(b64.getBytes(StandardCharsets.UTF_8)));
			return a.getIntValue("method") == 1 && want.equals(a.getString("checksum"));
		} catch (RuntimeException e) {
			return false;
		}
	}

	static String md5(String s) {
		return md5(s.getBytes(StandardCharsets.UTF_8));
	}

	static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ frames from clients

	private void handle(Conn c, JSONObject o) {
		String action = action(o.get("action"));
		String service = o.getString("service");
		JSONObject data = o.getJSONObject("data");
		String id = o.getString("id");
		if ("source".equals(action) && "sys_broadcast".equals(service) && data != null) {
			broadcast(data);
			return;
		}
		if (!"request".equals(action) || id == null) {
			return; // ext responses and anything else: nothing to answer
		}
		String what = data == null ? "" : String.valueOf(data.getString("action"));
		JSONObject reply = new JSONObject(true);
		if ("sys_channel".equals(service) && what.equals("attach_id")) {
			String channel = data.getString("channel");
			String user = null;
			if (channel != null && channel.startsWith(USER_CHANNEL)) {
				String cookie = channel.substring(USER_CHANNEL.length()).split("\\.", 2)[0];
				user = state.userByBadditCookie(cookie);
			}
			c.attached = channel;
			c.user = user;
			reply.put("channel", channel);
		} else if ("sys_channel".equals(service) && (what.equals("subscribe") || what.equals("unsubscribe"))) {
			List<String> chs = strings(data.get("channels"));
			if (what.equals("subscribe")) {
				subscribe(c, chs);
			} else {
				unsubscribe(c, chs);
			}
			reply.put("channels", new ArrayList<>(c.channels));
		} else if ("sys_channel".equals(service) && what.equals("list")) {
			reply.put("channels", new ArrayList<>(c.channels));
		} else if ("ext_tmp_chat".equals(service) && what.equals("get_chatlog")) {
			reply.put("chat_log", chatLog(data.getString("channel")));
		} else {
			reply.put("error", "unknown request: " + service + "/" + what);
		}
		JSONObject r = new JSONObject(true);
		r.put("action", "response");
		r.put("id", id);
		r.put("data", reply);
		c.send(r);
	}

	/** The action string; fastjson 1.1 style clients send the MAction ordinal. */
	private static String action(Object a) {
		if (a instanceof Number) {
			int i = ((Number) a).intValue();
			return i >= 0 && i < ACTIONS.length ? ACTIONS[i] : null;
		}
		return a == null ? null : a.toString();
	}

	private static List<String> strings(Object o) {
		List<String> r = new ArrayList<>();
		if (o instanceof JSONArray) {
			for (Object x : (JSONArray) o) {
				r.add(String.valueOf(x));
			}
		} else if (o != null) {
			r.add(o.toString());
		}
		return r;
	}

	private void broadcast(JSONObject data) {
		Object message = data.get("message");
		if (!(message instanceof JSONObject)) {
			return;
		}
		JSONObject m = (JSONObject) message;
		for (String ch : strings(data.get("channels"))) {
			if ("chat".equals(m.getString("type"))) {
				List<JSONObject> log = chatLogs.computeIfAbsent(ch, k -> new CopyOnWriteArrayList<>());
				log.add(m);
				if (log.size() > 200) {
					log.remove(0);
				}
			}
			pushToChannel(ch, m);
		}
	}

	/** The newest chat entries of a channel, oldest first, as many as fit one frame. */
	private JSONArray chatLog(String channel) {
		List<JSONObject> log = new ArrayList<>(chatLogs.getOrDefault(channel, List.of()));
		int budget = MAX_FRAME - 200; // room for the response envelope
		JSONArray r = new JSONArray();
		for (int i = log.size() - 1; i >= 0; i--) {
			int size = log.get(i).toJSONString().getBytes(StandardCharsets.UTF_8).length + 1;
			if (size > budget) {
				break;
			}
			budget -= size;
			r.add(0, log.get(i));
		}
		return r;
	}

	// ------------------------------------------------------------------ subscriptions and board counts

	private synchronized void subscribe(Conn c, List<String> channels) {
		Map<String, int[]> before = counts(channels);
		c.channels.addAll(channels);
		announce(before);
	}

	private synchronized void unsubscribe(Conn c, List<String> channels) {
		Map<String, int[]> before = counts(channels);
		c.channels.removeAll(channels);
		announce(before);
	}

	/** Board counts, for the boards these channels belong to, before a change. */
	private Map<String, int[]> counts(List<String> channels) {
		Map<String, int[]> r = new TreeMap<>();
		for (String ch : channels) {
			String sr = ch.startsWith(BOARD) ? ch.substring(BOARD.length())
					: ch.startsWith(CHAT) ? ch.substring(CHAT.length()) : null;
			if (sr != null) {
				r.put(sr, new int[] { subscribers(BOARD + sr), subscribers(CHAT + sr) });
			}
		}
		return r;
	}

	private void announce(Map<String, int[]> before) {
		for (Map.Entry<String, int[]> e : before.entrySet()) {
			String sr = e.getKey();
			int users = subscribers(BOARD + sr), chat = subscribers(CHAT + sr);
			if (users != e.getValue()[0] || chat != e.getValue()[1]) {
				JSONObject d = new JSONObject(true);
				d.put("users_cnt", users);
				d.put("chatroom_cnt", chat);
				pushToChannel(BOARD + sr, State.event("board_info", d));
			}
		}
	}

	// ------------------------------------------------------------------ API for the state and tests

	/** {"action":"push","channel":channel,"message":message} to every subscriber of channel. */
	public void pushToChannel(String channel, JSONObject message) {
		JSONObject p = envelope(channel, message);
		for (Conn c : conns) {
			if (c.channels.contains(channel)) {
				c.send(p);
			}
		}
	}

	/** A user-level push on channel "-" to every connection attached as that user. */
	public void pushToUser(String user, JSONObject message) {
		JSONObject p = envelope("-", message);
		for (Conn c : conns) {
			if (c.user != null && c.user.equalsIgnoreCase(user)) {
				c.send(p);
			}
		}
	}

	private static JSONObject envelope(String channel, JSONObject message) {
		JSONObject p = new JSONObject(true);
		p.put("action", "push");
		p.put("channel", channel);
		p.put("message", message);
		return p;
	}

	/** Number of open connections subscribed to channel. */
	public int subscribers(String channel) {
		int n = 0;
		for (Conn c : conns) {
			n += c.channels.contains(channel) ? 1 : 0;
		}
		return n;
	}

	/** The channel each open connection attached with (null before attach_id), in connection order. */
	public List<String> attachedChannels() {
		List<String> r = new ArrayList<>();
		for (Conn c : conns) {
			r.add(c.attached);
		}
		return r;
	}

	/** The users of the open connections attached as a user. */
	public Set<String> attachedUsers() {
		Set<String> r = new LinkedHashSet<>();
		for (Conn c : conns) {
			if (c.user != null) {
				r.add(c.user);
			}
		}
		return r;
	}

	/** The chat messages broadcast to a channel, oldest first. */
	public List<JSONObject> chatMessages(String channel) {
		return new ArrayList<>(chatLogs.getOrDefault(channel, List.of()));
	}

	/** Closes every client connection (the app then reconnects on its own). */
	public void closeAll() {
		for (Conn c : conns) {
			c.close();
		}
	}
}

// Stand-in for the app's tests (written from the app's push client, baddit/Baddit.java): a second
// push client speaking the same wire protocol, for a test that needs "another user" on the push
// stand-in (a board chat partner, another online reader).
//   PushClient c = PushClient.connect(port); c.attach("app.reddit"); c.subscribe(ch);
//   c.broadcast(ch, message); JSONObject p = c.nextPush(ch, "chat", 5000); c.close();
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PushClient implements Closeable {
	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	private final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();

	private PushClient(int port) throws IOException {
		socket = new Socket(InetAddress.getLoopbackAddress(), port);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
		out.write(PushStandIn.VERSION.getBytes(StandardCharsets.ISO_8859_1));
		byte[] v = new byte[6];
		in.readFully(v);
		LocalDateTime t = LocalDateTime.now();
		byte[] seed = { (byte) t.getSecond(), (byte) (t.getYear() - 1970), (byte) t.getMinute(),
				(byte) t.getMonthValue(), (byte) t.getHour(), (byte) t.getDayOfMonth() };
		String b64 = Base64.getEncoder().encodeToString(seed);
		String sum = PushStandIn.md5(PushStandIn.md5(seed) + PushStandIn.md5(b64.getBytes(StandardCharsets.UTF_8)));
		frame("{\"method\":1,\"seed\":\"" + b64 + "\",\"checksum\":\"" + sum + "\"}");
		read(); // the auth reply
		Thread reader = new Thread(() -> {
			try {
				while (true) {
					frames.add(JSON.parseObject(read()));
				}
			} catch (IOException e) {
				// closed
			}
		}, "push-client");
		reader.setDaemon(true);
		reader.start();
	}

	public static PushClient connect(int port) throws IOException {
		return new PushClient(port);
	}

	/** attach_id; returns data.channel of the response. */
	public String attach(String channel) throws IOException {
		JSONObject d = new JSONObject(true);
		d.put("action", "attach_id");
		d.put("channel", channel);
		return request("sys_channel", d).getJSONObject("data").getString("channel");
	}

	public void subscribe(String... channels) throws IOException {
		channels("subscribe", channels);
	}

	public void unsubscribe(String... channels) throws IOException {
		channels("unsubscribe", channels);
	}

	private void channels(String action, String[] channels) throws IOException {
		JSONObject d = new JSONObject(true);
		d.put("action", action);
		d.put("channels", channels);
		request("sys_channel", d);
	}

	/** sys_broadcast of message to channel (pushed back to this client too when it is subscribed). */
	public void broadcast(String channel, JSONObject message) throws IOException {
		JSONObject d = new JSONObject(true);
		d.put("channels", new String[] { channel });
		d.put("message", message);
		JSONObject o = new JSONObject(true);
		o.put("service", "sys_broadcast");
		o.put("action", "source");
		o.put("data", d);
		frame(o.toJSONString());
	}

	/** Sends a request and waits (5 s) for its response; other frames stay queued. */
	public JSONObject request(String service, JSONObject data) throws IOException {
		String id = UUID.randomUUID().toString();
		JSONObject o = new JSONObject(true);
		o.put("service", service);
		o.put("action", "request");
		o.put("data", data);
		o.put("timeout", 5000);
		o.put("id", id);
		frame(o.toJSONString());
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			for (JSONObject f : frames) {
				if (id.equals(f.getString("id"))) {
					frames.remove(f);
					return f;
				}
			}
			sleep(10);
		}
		throw new IOException("no response to " + o);
	}

	/** The next frame received, or null after timeoutMs. */
	public JSONObject next(long timeoutMs) throws InterruptedException {
		return frames.poll(timeoutMs, TimeUnit.MILLISECONDS);
	}

	/** The next push on channel whose message type is type (earlier other frames are dropped), or null. */
	public JSONObject nextPush(String channel, String type, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		for (long left = timeoutMs; left > 0; left = end - System.currentTimeMillis()) {
			JSONObject f = next(left);
			if (f != null && "push".equals(f.getString("action")) && channel.equals(f.getString("channel"))
					&& type.equals(f.getJSONObject("message").getString("type"))) {
				return f;
			}
		}
		return null;
	}

	private void frame(String json) throws IOException {
		byte[] p = json.getBytes(StandardCharsets.UTF_8);
		byte[] f = new byte[p.length + 2];
		f[0] = (byte) (p.length >> 8);
		f[1] = (byte) p.length;
		System.arraycopy(p, 0, f, 2, p.length);
		synchronized (out) {
			out.write(f);
			out.flush();
		}
	}

	private String read() throws IOException {
		while (true) {
			int len = in.readUnsignedShort();
			if (len == 0) {
				in.readUnsignedByte();
				continue;
			}
			byte[] b = new byte[len];
			in.readFully(b);
			return new String(b, StandardCharsets.UTF_8);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}

// Stand-in servers for the app's tests (written from the app's callers): starts the HTTP stand-in
// (every host the app names, reached through the proxy setting) and the push stand-in on 127.0.0.1
// with free ports, sharing one State. The remote conf names the push port (baddit_new_ips_en/_cn).
//
//   StandIn s = StandIn.start();
//   System.setProperty("http.proxyHost", "127.0.0.1");
//   System.setProperty("http.proxyPort", String.valueOf(s.httpPort()));
//   ... s.state.addUser("carol", "carol-pass", "carol@mail.example"); s.push.closeAll(); ...
package stub;

import java.io.IOException;
import java.io.UncheckedIOException;

public class StandIn {
	public final State state;
	public final PushStandIn push;
	private final HttpStandIn http;

	private StandIn() throws IOException {
		state = new State();
		push = new PushStandIn(state);
		state.push = push;
		state.conf.put("baddit_new_ips_en", "127.0.0.1:" + push.port());
		state.conf.put("baddit_new_ips_cn", "127.0.0.1:" + push.port());
		http = new HttpStandIn(state);
	}

	public static StandIn start() {
		try {
			return new StandIn();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int httpPort() {
		return http.port();
	}

	public int pushPort() {
		return push.port();
	}
}

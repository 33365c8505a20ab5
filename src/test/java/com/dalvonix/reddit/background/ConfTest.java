package com.dalvonix.reddit.background;

import static org.junit.Assert.assertEquals;

import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import stub.State;

/** At the start: the remote conf, its speed-tested fastest host, its cached copy; the open-count ping. */
@RunWith(RobolectricTestRunner.class)
public class ConfTest {

	/** How many requests the stand-in had whose "host/path?query" starts so. */
	private static int requests(String start) {
		int n = 0;
		for (String r : Host.standIn().state.requests()) {
			// Everything up to and including the first space is skipped before the prefix check;
			// with no space, indexOf gives -1 and the whole entry is compared.
			if (r.substring(r.indexOf(' ') + 1).startsWith(start)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void theConfsHostsAreSpeedTestedAndTheAnsweringOneServesTheApi() {
		State state = Host.standIn().state;
		state.conf.put("hosts_en", "mirror1.example,mirror2.example");
		// Marking mirror1 down makes its speed test fail, so mirror2, the only other host, is the
		// one left to be chosen.
		state.downHosts.add("mirror1.example");
		Host.launch();
		assertEquals(1, requests("mirror1.example/dashboard/speedtest_speedtest.ico"));
		assertEquals("http://mirror2.example", Host.app().getFastHost());
		// Logging in afterwards shows that the chosen host, not the first listed one, serves the
		// API.
		Host.logIn("alice", "alice-pass");
		assertEquals(1, requests("mirror2.example/api/login2/"));
	}

	@Test
	public void aPushEntryWithoutAPortTakesTheDefaultPortAndTheRestOfTheConfStillApplies() {
		State state = Host.standIn().state;
		state.conf.put("hosts_en", "mirror2.example");
		// The appended entry is a bare IP with no port; the test expects 51515 at index 1 of
		// getPorts and still expects the conf's host to be used.
		state.conf.put("baddit_new_ips_en", state.conf.get("baddit_new_ips_en") + ",127.0.0.1");
		Host.launch();
		assertEquals(51515, Host.app().getPorts()[1]);
		assertEquals("http://mirror2.example", Host.app().getFastHost());
		Host.awaitConnected();
	}

	@Test
	public void theConfIsFetchedWithoutACachedCopyAndReadFromItAtTheNextStart() {
		State state = Host.standIn().state;
		state.conf.put("hosts_en", "mirror2.example");
		Host.launch();
		assertEquals("http://mirror2.example", Host.app().getFastHost());
		// The conf is changed after the first start, so after the restart the app must read its
		// cached copy: the conf is requested once in total and mirror3 never.
		state.conf.put("hosts_en", "mirror3.example");
		Host.restart();
		Host.awaitConnected();
		assertEquals(1, requests("conf.example-vendor.example/conf"));
		assertEquals(0, requests("mirror3.example/"));
		assertEquals("http://mirror2.example", Host.app().getFastHost());
	}

	@Test
	public void theOpenCountPingCarriesTheAppsWeNeedFields() throws Exception {
		Host.launch();
		DalvonixApp app = Host.app();
		Map<String, String> sent = new LinkedHashMap<String, String>();
		for (String pair : app.weNeed().split("&")) {
			String[] kv = pair.split("=", 2);
			sent.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		assertEquals(sent, Host.standIn().state.pings().get(0));
		assertEquals("diggjoke_en", sent.get("app"));
		assertEquals(app.getPackageName(), sent.get("appid"));
		assertEquals("1.0", sent.get("v"));
		assertEquals("google", sent.get("market"));
	}
}

/*
 * Stand-in for com.google.android.apps.analytics.GoogleAnalyticsTracker of the old
 * Google Analytics for Android SDK (libGoogleAnalytics.jar), which no package registry
 * serves. Written from the app's callers, with only the members they use. It sends
 * nothing anywhere: the app's tracking calls are accepted and dropped.
 */
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
	private static GoogleAnalyticsTracker instance;

	private GoogleAnalyticsTracker() {
	}

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void start(String accountId, Context context) {
	}

	public void trackEvent(String category, String action, String label, int value) {
	}

	public void trackPageView(String pageUrl) {
	}

	/** Sends the tracked hits; this stand-in has none to send, so nothing is dispatched. */
	public boolean dispatch() {
		return false;
	}

	public void stop() {
	}
}

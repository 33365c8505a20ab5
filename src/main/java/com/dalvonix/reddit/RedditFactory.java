/*
 * Makes a new RedditImpl with the same Configuration on every getInstance call; nothing is reused
 * between calls.
 */
package com.dalvonix.reddit;

import com.dalvonix.reddit.conf.Configuration;

public class RedditFactory {

	private final Configuration conf;

	public RedditFactory(Configuration conf) {
		this.conf = conf;
	}

	public Reddit getInstance() {
		return new RedditImpl(conf);
	}
}

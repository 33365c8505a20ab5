/*
 * Base of the bean types; it gives them a helper that undoes HTML escaping in server text.
 */
package com.dalvonix.reddit.bean;

public class BaseBean {

	/**
	 * 还原服务器转义的 html 字符
	 */
	public String replaceChar(String s) {
		if (s == null) {
			return null;
		}
		// &amp; is replaced last, so only one level of escaping is undone: "&amp;lt;" becomes
		// "&lt;", not "<".
		return s.replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&amp;", "&");
	}
}

/*
 * Enum of the four message actions. Each constant holds a lowercase string identical to its own
 * name, and action() returns that string.
 */
package com.dalvonix.baddit.pack;

/**
 * mode
 */
public enum MAction {
	/**
	 * 请求
	 */
	request("request"),
	/**
	 * 来源
	 */
	source("source"),
	/**
	 * 回应
	 */
	response("response"),
	/**
	 * 推动
	 */
	push("push");
	
	private String action;
	private MAction(String action) {
		this.action = action;
	}
	
	public String action () {
		return action;
	}
}

/*
 * Vote kinds: UP, DOWN and CANCLE.
 */
package com.dalvonix.reddit.type;

public enum VoteStoryType {
	
	/**
	 * 投票类型
	 */
	UP,
	DOWN,
	CANCLE;

}

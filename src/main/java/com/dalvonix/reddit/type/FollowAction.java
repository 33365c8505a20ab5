/*
 * Names the two follow operations: add and delete.
 */
package com.dalvonix.reddit.type;

public enum FollowAction {
	
	add,
	delete;
}

/*
 * Names four message orders: inbox, unread, selfreply and comments.
 */
package com.dalvonix.reddit.type;

public enum MessageOrder {
	  inbox,
	  unread,
	  selfreply,
	  comments;
  }

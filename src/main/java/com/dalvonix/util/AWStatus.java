/*
 * Six states of an operation, from START to ERROR.
 */
package com.dalvonix.util;

public enum AWStatus {
	START, ING, SUCCESS, FAIL, CANCEL, ERROR		
}

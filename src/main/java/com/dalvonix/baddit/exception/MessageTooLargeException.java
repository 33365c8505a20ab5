/*
 * Checked exception that BUtils.packed throws when a payload is over the two-byte length limit.
 */
package com.dalvonix.baddit.exception;

/**数据包过大
 * 每个包最大32767字节
 */
public class MessageTooLargeException extends Exception{
	private static final long serialVersionUID = 1L;
	public MessageTooLargeException(String msg) {
		super(msg);
	}
}

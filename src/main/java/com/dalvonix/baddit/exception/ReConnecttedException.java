/*
 * Checked exception that carries only a message string, which it passes unchanged to Exception.
 */
package com.dalvonix.baddit.exception;

/**
 * client通道已经连接
 */
public class ReConnecttedException extends Exception{
	private static final long serialVersionUID = 1L;

	public ReConnecttedException(String msg) {
		super(msg);
	}
}

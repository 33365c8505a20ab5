/*
 * Holds one picture's address, its pixel width and height, and two further text values; url, width
 * and height are public fields, while text and original can only be set here.
 */
package com.dalvonix.bean;

import java.io.Serializable;

/**
 * 一张图片
 */
public class Pic implements Serializable {

	private static final long serialVersionUID = 1L;

	public String url;
	public int width;
	public int height;
	private String text;
	private String original;

	public void setUrl(String url) {
		this.url = url;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setOriginal(String original) {
		this.original = original;
	}
}

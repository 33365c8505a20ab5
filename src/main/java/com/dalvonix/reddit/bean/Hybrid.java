/*
 * Holds one part of a post, told apart by type: its text, a link, one picture or a list of Pic, a
 * size, a map position, and a question and answer. A device part has no field of its own;
 * setDevice stores the device name in text. getText, getLatitude and getLongitude carry
 * @JavascriptInterface, so script on a WebView page given this object can call them, while the
 * other getters cannot be reached from script.
 */
package com.dalvonix.reddit.bean;

import android.webkit.JavascriptInterface;

import com.dalvonix.bean.Pic;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 帖子的一项内容：text, picture, pictures, link, location, device ...
 */
public class Hybrid extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String type;
	public String text;
	public String url;
	public String pic;
	public ArrayList<Pic> pics;
	private int width;
	private int height;
	private double latitude;
	private double longitude;
	private String answer;
	private String question;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@JavascriptInterface
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public ArrayList<Pic> getPics() {
		return pics;
	}

	public void setPics(ArrayList<Pic> pics) {
		// Keeps the given list object itself, so later changes to that list show through getPics.
		this.pics = pics;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@JavascriptInterface
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	@JavascriptInterface
	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * 发帖的设备名，作为该项的文字显示
	 */
	public void setDevice(String device) {
		// This overwrites any text set before it, and a later setText overwrites the device name
		// in turn.
		this.text = device;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setQuestion(String question) {
		this.question = question;
	}
}

/*
 * Holds the newest version's details as the server reports them: download address, message,
 * version code and version name, plus a size and an update time that only have setters here. It is
 * Serializable, so an instance can be put into an Intent or Bundle as one value.
 */
package com.dalvonix.bean;

import java.io.Serializable;

/**
 * 服务器上的最新版本信息
 */
public class VersionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String apkSize;
	private String downloadUrl;
	private String message;
	private String updateTime;
	private int versionCode;
	private String versionName;

	public void setApkSize(String apkSize) {
		this.apkSize = apkSize;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}

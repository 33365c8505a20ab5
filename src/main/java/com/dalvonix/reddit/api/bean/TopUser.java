/*
 * A plain bean for one ranked user as parsed by DashboardTask.parserTopUser, with per-community
 * karma figures kept as the text read from JSON. The fields are public and also have getters and
 * setters. Only setName changes its input: it stores the result of replaceChar(name). Assigning
 * the name field directly skips that step.
 */
package com.dalvonix.reddit.api.bean;

import com.dalvonix.reddit.bean.BaseBean;

public class TopUser extends BaseBean{
	/**
	 * Never set by DashboardTask.parserTopUser, so it stays null for parsed users.
	 */
	public String nameString;

	/**
	 * Karma values are stored as text, not numbers. Each is null when its key is missing from the
	 * JSON, since fastjson's getString returns null for an absent key.
	 */
	public String needadvicecn_comment_karma;
	public String quotescn_link_karma;
	public String thing_id;
	public String quotescn_comment_karma;
	public String weiqingshu_comment_karma;
	public String comment_karma;
	public String karma;
	public String lovestorycn_comment_karma;
	public String needadvicecn_link_karma;
	public String af_ios_reddit_cn_link_karma;
	/**
	 * Filled from the JSON key "up_icon" rather than "icon".
	 */
	public String icon;
	/**
	 * Filled from the JSON key "up_status".
	 */
	public String status;
	public String name;
	
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNameString() {
		return nameString;
	}

	public void setNameString(String nameString) {
		this.nameString = nameString;
	}

	public TopUser() {
		super();
	}

	public String getName() {
		return name;
	}

	/**
	 * Runs replaceChar on the name, which DashboardTask has already passed through redoAuthor. A
	 * parsed name is therefore transformed twice before it is stored.
	 */
	public void setName(String name) {
		this.name = replaceChar(name);
	}

	public String getNeedadvicecn_comment_karma() {
		return needadvicecn_comment_karma;
	}

	public void setNeedadvicecn_comment_karma(String needadvicecn_comment_karma) {
		this.needadvicecn_comment_karma = needadvicecn_comment_karma;
	}

	public String getQuotescn_comment_karma() {
		return quotescn_comment_karma;
	}

	public void setQuotescn_comment_karma(String quotescn_comment_karma) {
		this.quotescn_comment_karma = quotescn_comment_karma;
	}

	public String getThing_id() {
		return thing_id;
	}

	public void setThing_id(String thing_id) {
		this.thing_id = thing_id;
	}

	public String getQuotescn_link_karma() {
		return quotescn_link_karma;
	}

	public void setQuotescn_link_karma(String quotescn_link_karma) {
		this.quotescn_link_karma = quotescn_link_karma;
	}

	public String getWeiqingshu_comment_karma() {
		return weiqingshu_comment_karma;
	}

	public void setWeiqingshu_comment_karma(String weiqingshu_comment_karma) {
		this.weiqingshu_comment_karma = weiqingshu_comment_karma;
	}

	public String getComment_karma() {
		return comment_karma;
	}

	public void setComment_karma(String comment_karma) {
		this.comment_karma = comment_karma;
	}

	public String getKarma() {
		return karma;
	}

	public void setKarma(String karma) {
		this.karma = karma;
	}

	public String getLovestorycn_comment_karma() {
		return lovestorycn_comment_karma;
	}

	public void setLovestorycn_comment_karma(String lovestorycn_comment_karma) {
		this.lovestorycn_comment_karma = lovestorycn_comment_karma;
	}

	public String getNeedadvicecn_link_karma() {
		return needadvicecn_link_karma;
	}

	public void setNeedadvicecn_link_karma(String needadvicecn_link_karma) {
		this.needadvicecn_link_karma = needadvicecn_link_karma;
	}

	public String getAf_ios_reddit_cn_link_karma() {
		return af_ios_reddit_cn_link_karma;
	}

	public void setAf_ios_reddit_cn_link_karma(String af_ios_reddit_cn_link_karma) {
		this.af_ios_reddit_cn_link_karma = af_ios_reddit_cn_link_karma;
	}
}

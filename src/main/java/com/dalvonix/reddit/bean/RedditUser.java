/*
 * Holds one user's profile and session: login credentials and cookies, karma and post counts,
 * follow and visitor statistics, plus nested lists of boards and of other users as recent
 * visitors. Apart from setEmail, each setter stores its argument as given. reset() returns every
 * instance field except ligeance_subreddits to null, 0 or false, after which the instance can be
 * filled again. Being Serializable with no transient fields, an instance written out carries its
 * credential fields and both lists along with it.
 */
package com.dalvonix.reddit.bean;

import com.dalvonix.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户
 * 
 */
public class RedditUser extends BaseBean implements Serializable {

	public static final String M = "m";
	public static final String F = "f";
	public static final String N = "n";

	// 地址
	private String icon;
	// 性别
	private String sex;
	// 猫之类型，赞、节操
	private String status;
	// 身份
	private String status_sr;
	// 猫之名
	private String status_name;
	// 用户名
	private String username;
	// 密码
	private String password;
	/**
	 * Public like email, cookie, modhash and id, so it can be read and written without the
	 * accessors; reset clears it.
	 */
	public String baddit_cookie;
	// 邮箱
	public String email;
	// Cookie
	public String cookie;
	// 邮箱是否验证
	public boolean email_verified;
	// modhash
	public String modhash;
	// 新消息的数目
	public int num_newmessages;
	// 动态登录密码
	public String dynamic_password;
	// 用户ID
	public String id;
	// 评论赞的数目
	private int comment_karma;
	// 用户创建时间
	private long created_utc;
	// 用户是否还有消息，值为0或1
	private String has_mail;
	// 用户是否还有版务消息,值为0或1
	private String has_mod_mail;
	// 是否为版务
	private boolean is_mod;
	// 主要是文图赞的数目
	private int link_karma;
	// 模块评论赞数目
	private int sr_comment_karma;
	// 模块主要是文图赞的数目
	private int sr_link_karma;
	// 模块子猫
	private ArrayList<Board> ligeance_subreddits;

	private int num_comments;
	private int num_links;
	// 是否被关注
	private Boolean is_followers;
	// 是否关注
	private Boolean is_following;
	// 关注数目
	private int num_following;
	//被关注数目
	private int num_followers;
	// 访问者数目
	private int num_visitors;
	//最后访问时间
	private long last_visit;
	//访问时间
	private long visit_time;
	
	/**
	 * Holds full RedditUser objects, so serializing a user also serializes each visitor and
	 * whatever those visitors hold.
	 */
	private ArrayList<RedditUser> recent_visitors;

	
	
	
	

	/**
	 * Boxed Boolean: null until set, and unboxing a null into a boolean throws
	 * NullPointerException; after reset it reads false, not null.
	 */
	public Boolean getIs_followers() {
		return is_followers;
	}

	public void setIs_followers(Boolean is_followers) {
		this.is_followers = is_followers;
	}

	public Boolean getIs_following() {
		return is_following;
	}

	public void setIs_following(Boolean is_following) {
		this.is_following = is_following;
	}



	public int getNum_following() {
		return num_following;
	}

	public void setNum_following(int num_following) {
		this.num_following = num_following;
	}

	

	public int getNum_followers() {
		return num_followers;
	}

	public void setNum_followers(int num_followers) {
		this.num_followers = num_followers;
	}

	public int getNum_visitors() {
		return num_visitors;
	}

	public void setNum_visitors(int num_visitors) {
		this.num_visitors = num_visitors;
	}

	public long getLast_visit() {
		return last_visit;
	}

	public void setLast_visit(long last_visit) {
		this.last_visit = last_visit;
	}

	public long getVisit_time() {
		return visit_time;
	}

	public void setVisit_time(long visit_time) {
		this.visit_time = visit_time;
	}

	public int getNum_comments() {
		return num_comments;
	}

	public void setNum_comments(int num_comments) {
		this.num_comments = num_comments;
	}

	public int getNum_links() {
		return num_links;
	}

	public void setNum_links(int num_links) {
		this.num_links = num_links;
	}



	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		// Stores any string; nothing here checks it against M, F or N.
		this.sex = sex;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus_sr() {
		return status_sr;
	}

	public void setStatus_sr(String status_sr) {
		this.status_sr = status_sr;
	}

	public String getStatus_name() {
		return status_name;
	}

	public void setStatus_name(String status_name) {
		this.status_name = status_name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getBaddit_cookie() {
		return baddit_cookie;
	}

	public void setBaddit_cookie(String baddit_cookie) {
		this.baddit_cookie = baddit_cookie;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Ignores a value that Utils.isNull rejects, so a stored email survives an absent one in later
	 * data; only reset or direct field access clears it.
	 */
	public void setEmail(String email) {
		if (Utils.isNull(email)) {
			// Do nothing
		} else {
			this.email = email;
		}

	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public boolean isEmail_verified() {
		return email_verified;
	}

	public void setEmail_verified(boolean email_verified) {
		this.email_verified = email_verified;
	}

	public String getModhash() {
		return modhash;
	}

	public void setModhash(String modhash) {
		this.modhash = modhash;
	}

	public int getNum_newmessages() {
		return num_newmessages;
	}

	public void setNum_newmessages(int num_newmessages) {
		this.num_newmessages = num_newmessages;
	}

	public String getDynamic_password() {
		return dynamic_password;
	}

	public void setDynamic_password(String dynamic_password) {
		this.dynamic_password = dynamic_password;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getComment_karma() {
		return comment_karma;
	}

	public void setComment_karma(int comment_karma) {
		this.comment_karma = comment_karma;
	}

	

	public long getCreated_utc() {
		return created_utc;
	}

	public void setCreated_utc(long created_utc) {
		this.created_utc = created_utc;
	}

	public String getHas_mail() {
		return has_mail;
	}

	public void setHas_mail(String has_mail) {
		// Kept as a string, so callers compare text rather than test a boolean.
		this.has_mail = has_mail;
	}

	public String getHas_mod_mail() {
		return has_mod_mail;
	}

	public void setHas_mod_mail(String has_mod_mail) {
		this.has_mod_mail = has_mod_mail;
	}

	public boolean isIs_mod() {
		return is_mod;
	}

	public void setIs_mod(boolean is_mod) {
		this.is_mod = is_mod;
	}

	public int getLink_karma() {
		return link_karma;
	}

	public void setLink_karma(int link_karma) {
		this.link_karma = link_karma;
	}

	public int getSr_comment_karma() {
		return sr_comment_karma;
	}

	public void setSr_comment_karma(int sr_comment_karma) {
		this.sr_comment_karma = sr_comment_karma;
	}

	public int getSr_link_karma() {
		return sr_link_karma;
	}

	public void setSr_link_karma(int sr_link_karma) {
		this.sr_link_karma = sr_link_karma;
	}

	/**
	 * Returns the stored list itself, not a copy, so callers share it with this user;
	 * setRecent_visitors likewise keeps the caller's list.
	 */
	public ArrayList<RedditUser> getRecent_visitors() {
		return recent_visitors;
	}

	public void setRecent_visitors(ArrayList<RedditUser> recent_visitors) {
		this.recent_visitors = recent_visitors;
	}

	/**
	 * Zeroes the counters, nulls the strings and recent_visitors, and sets the flags false,
	 * including the two Boolean follow flags, which end up false rather than null.
	 */
	public void reset() {
		this.is_followers = false;
		this.is_following = false;
		this.num_following =0;
		this.num_followers =0;
		this.num_visitors =0;
		this.last_visit =0;
		this.visit_time =0;
		this.num_comments =0;
		this.num_links =0;
		this.icon=null;
		this.sex=null;
		this.status=null;
		this.status_sr=null;
		this.status_name=null;
		this.username=null;
		// Credentials and session tokens (password, baddit_cookie, cookie, modhash,
		// dynamic_password) are cleared here too.
		this.password=null;
		this.baddit_cookie=null;
		this.email=null;
		this.cookie=null;
		this.email_verified =false;
		this.modhash=null;
		this.num_newmessages =0;
		this.dynamic_password = null;
		this.id=null;
		this.comment_karma =0;
		// created_utc, last_visit and visit_time are longs set back to 0, which is also their
		// value before any setter runs.
		this.created_utc =0;
		this.has_mail=null;
		this.has_mod_mail=null;
		this.is_mod=false;
		this.link_karma =0;
		this.sr_comment_karma =0;
		this.sr_link_karma=0;
		// ligeance_subreddits is not among the fields reset touches, so it keeps whatever list it
		// held.
		this.recent_visitors=null;
	}

	/**
	 * Same sharing as getRecent_visitors: the list is returned and stored by reference.
	 */
	public ArrayList<Board> getLigeance_subreddits() {
		return ligeance_subreddits;
	}

	public void setLigeance_subreddits(ArrayList<Board> ligeance_subreddits) {
		this.ligeance_subreddits = ligeance_subreddits;
	}

	
	

}

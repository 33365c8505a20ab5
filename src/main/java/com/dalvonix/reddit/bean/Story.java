/*
 * Holds one story from a board listing as a serializable bean, mostly public fields mirrored by
 * getters and setters. The setters for sr_title, author, text, selfText, title and content pass
 * the value through replaceChar from BaseBean, and setName runs it through redoAuthor, so values
 * assigned straight to the public fields skip that processing. The vote helpers compare the local
 * ups minus downs against score and report or close the difference. Of these, upsPoint,
 * resetUpOrDown and downsPoint change ups or downs as they go, so their results depend on earlier
 * calls.
 */
package com.dalvonix.reddit.bean;

import com.dalvonix.bean.Pic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class Story extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String domain;
	public String subreddit;
	public String subreddit_id;     //板块id
	public String sr_title;    //板块名字
	private boolean hasLocation;	// true if story has location info.
	public String text;
	public int downs;              //接收差评
	public int ups;           //接收好评
	public int score;

	public boolean hidden;
	public String id;
	public boolean saved; //是否已收藏
	public String name;
	public int num_comments;    //本内容评论个数
	public int preview_pic_width;  //预留图片的宽度
	public int preview_pic_height; //预留图片的高度
	public String preview_pic_url; //预留图片的url

	public Set<Map.Entry<String, Object>> rate_as_vote;

	public long created_utc;
	public double rate;
	public int num_raters;
	public int reported;
	public String type;
	public String author;
	public String auther_temp_tags;
	public String[] tags;
	public int myRate;
	public ArrayList<Pic> pics;

	public String extra_type;
	public String control_bits;

	public String selfText;
	public int num_photos;
	public String author_icon;
	private String content;
	private boolean isNew;
	private boolean hasNewComments;
	public int num_readers;
	private String title;
	public String author_sex; // 作者性别
	public String original; // 原始内容
	public ArrayList<Hybrid> hybrids;

	// 处理取反
	public int upsPoint() {
		// Returns 0 when ups minus downs is above score and 1 otherwise; in the lower case it also
		// decrements downs, so a second call can land in the equal case. Example: ups 3, downs 2,
		// score 2 gives 1 below 2, so downs becomes 1 and the result is 1; a repeat call sees 2
		// equal to 2 and returns 1 with no change.
		int point = 1;
		// 如果ups - downs > score,当前为up状态,返回0
		if ((ups - downs) > score) {
			point = 0;
			// 如果ups - downs = score,返回1
		} else if ((ups - downs) == score) {
			point = 1;
			// 如果ups - downs < score,则downs减一
		} else {
			downs--;
		}

		return point;
	}

	// 处理取反
	// 如果upDonwstatus<0 当前状态为down
	// 如果upDownstatus>0 当前状态为up
	// 如果upDownstatus=0,当前状态不变
	public int upDownstatus() {
		// Positive when the local ups minus downs is ahead of score, negative when behind, zero
		// when equal; for ups 5, downs 1, score 3 it returns 1. It only reads, so it can be
		// checked before calling the helpers that change the counters.
		int upordowm = scorePoint() - score;
		return upordowm;
	}

	// 处理取反
	public void resetUpOrDown() {
		// 如果ups - downs > score,则ups减一
		if ((ups - downs) > score) {
			// Moves ups minus downs one step toward score: above score it drops ups by one, below
			// it drops downs by one. With a gap larger than one, a single call does not reach
			// score; for example ups 6, downs 2, score 2 leaves 5 minus 2, which is 3.
			ups--;
			// 如果ups - downs = score,则不变
		} else if ((ups - downs) == score) {
			// 如果ups - downs < score,则downs减一
		} else {
			downs--;
		}
	}

	public int scorePoint() {
		return (ups - downs);
	}

	// 处理取反
	public int downsPoint() {
		// Returns -1 unless ups minus downs is already below score, in which case it returns 0; in
		// the above case it also removes one from ups. Example: ups 6, downs 2, score 3 gives 4
		// above 3, so ups becomes 5 and -1 is returned; calling again then hits the equal case and
		// returns -1 without changing anything.
		int point = 0;
		// 如果ups - downs > score,则ups减一
		if ((ups - downs) > score) {
			ups--;
			point = -1;
			// 如果ups - downs = score,返回-1
		} else if ((ups - downs) == score) {
			point = -1;
			// 如果ups - downs < score,当前为down状态,返回0
		} else {
			point = 0;
		}
		return point;
	}

	// 将[space]替换为空格
	public String redoAuthor(String author) {
		// Replaces every literal [space] token with a single space; the brackets are escaped
		// because replaceAll takes a regular expression. A null argument throws
		// NullPointerException, which setName passes on for a null name.
		String result = "";
		result += author.replaceAll("\\[space\\]", " ");
		return result;
	}

	/**
	 * Text for the comment count, prefixed with a plus sign while hasNewComments is set, so 12
	 * comments show as +12 and otherwise as 12.
	 */
	public String getNumComments() {
		if (hasNewComments) {
			return "+" + num_comments;
		} else {
			return String.valueOf(num_comments);
		}
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	/** 是否有新回复 */
	public boolean isHasNewComments() {
		return hasNewComments;
	}

	public void setHasNewComments(boolean hasNewComments) {
		this.hasNewComments = hasNewComments;
	}

	public boolean isHasLocation() {
		return hasLocation;
	}

	public void setHasLocation(boolean hasLocation) {
		this.hasLocation = hasLocation;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getSubreddit() {
		return subreddit;
	}

	public void setSubreddit(String subreddit) {
		this.subreddit = subreddit;
	}

	public String getSubreddit_id() {
		return subreddit_id;
	}

	public void setSubreddit_id(String subreddit_id) {
		this.subreddit_id = subreddit_id;
	}

	public String getSr_title() {
		return sr_title;
	}

	public void setSr_title(String sr_title) {
		this.sr_title = replaceChar(sr_title);
	}

	public int getDowns() {
		return downs;
	}

	public void setDowns(int downs) {
		this.downs = downs;
	}

	public int getUps() {
		return ups;
	}

	public void setUps(int ups) {
		this.ups = ups;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Stored after redoAuthor, so getName returns the name with [space] tokens already turned into
	 * spaces.
	 */
	public void setName(String name) {
		this.name = redoAuthor(name);
	}

	public int getNum_comments() {
		return num_comments;
	}

	public void setNum_comments(int num_comments) {
		this.num_comments = num_comments;
	}

	public int getNum_readers() {
		return num_readers;
	}

	public void setNum_readers(int num_readers) {
		this.num_readers = num_readers;
	}

	public int getNum_photos() {
		return num_photos;
	}

	public void setNum_photos(int num_photos) {
		this.num_photos = num_photos;
	}

	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = replaceChar(author);
	}

	public String getAuthor_icon() {
		return author_icon;
	}

	public void setAuthor_icon(String author_icon) {
		this.author_icon = author_icon;
	}

	public String getAuthor_sex() {
		return author_sex;
	}

	public void setAuthor_sex(String author_sex) {
		this.author_sex = author_sex;
	}

	public long getCreated_utc() {
		return created_utc;
	}

	public void setCreated_utc(long created_utc) {
		this.created_utc = created_utc;
	}

	public int getReported() {
		return reported;
	}

	public void setReported(int reported) {
		this.reported = reported;
	}

	public String[] getTags() {
		return tags;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public int getNum_raters() {
		return num_raters;
	}

	public void setNum_raters(int num_raters) {
		this.num_raters = num_raters;
	}

	public Set<Map.Entry<String, Object>> getRate_as_vote() {
		return rate_as_vote;
	}

	public void setRate_as_vote(Set<Map.Entry<String, Object>> rate_as_vote) {
		this.rate_as_vote = rate_as_vote;
	}

	public int getMyRate() {
		return myRate;
	}

	public void setMyRate(int myRate) {
		this.myRate = myRate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = replaceChar(text);
	}

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public String getSelfText() {
		return selfText;
	}

	public void setSelfText(String selfText) {
		this.selfText = replaceChar(selfText);
	}

	public ArrayList<Pic> getPics() {
		return pics;
	}

	public void setPics(ArrayList<Pic> pics) {
		this.pics = pics;
	}

	public String getExtra_type() {
		return extra_type;
	}

	public void setExtra_type(String extra_type) {
		this.extra_type = extra_type;
	}

	public String getControl_bits() {
		return control_bits;
	}

	public void setControl_bits(String control_bits) {
		this.control_bits = control_bits;
	}

	public String getPreview_pic_url() {
		return preview_pic_url;
	}

	public void setPreview_pic_url(String preview_pic_url) {
		this.preview_pic_url = preview_pic_url;
	}

	public int getPreview_pic_width() {
		return preview_pic_width;
	}

	public void setPreview_pic_width(int preview_pic_width) {
		this.preview_pic_width = preview_pic_width;
	}

	public int getPreview_pic_height() {
		return preview_pic_height;
	}

	public void setPreview_pic_height(int preview_pic_height) {
		this.preview_pic_height = preview_pic_height;
	}

	public ArrayList<Hybrid> getHybrids() {
		return hybrids;
	}

	public void setHybrids(ArrayList<Hybrid> hybrids) {
		this.hybrids = hybrids;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = replaceChar(title);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = replaceChar(content);
	}

	public String getAuther_temp_tags() {
		return auther_temp_tags;
	}

	public void setAuther_temp_tags(String auther_temp_tags) {
		this.auther_temp_tags = auther_temp_tags;
	}

}

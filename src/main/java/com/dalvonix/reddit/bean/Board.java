/*
 * Holds one board's posting rules and answers the checks made before posting: picture count, text
 * length, picture ratio and width, and flags packed as bits into board_type and pic_type. Those
 * two are decimal number strings parsed on every call, so a non-numeric value makes
 * Integer.parseInt throw NumberFormatException. When pic_size, board_type or pic_type is unset,
 * the related check returns a fixed default without parsing.
 */
package com.dalvonix.reddit.bean;

import com.dalvonix.util.Utils;

import java.io.Serializable;

public class Board extends BaseBean implements Serializable {

	private String name;

	// 子猫名称(包含基础信息)
	public String title;
	// 板块地址
	public String url;

	// 板块图标
	public String icon_30;
	// 板块图标缩略图
	public String icon_75;

	// 发贴最小字数
	public int min_post_length;
	// 发贴最少图片数
	public int pic_count_min;
	// 发贴最多图片数
	public int pic_count_max;

	// 图片压缩比例(0-100)
	public int img_compress_ratio;

	// 是否在子猫列表显示(我的板块的新鲜事)
	private boolean show;

	// 板块类型
	public String board_type;
	// 板块图片尺寸
	public String pic_size;
	// 板块图片上传处理
	private String pic_type;
	// 发贴时发图，不发文字
	public boolean post_pic;
	// 发贴时添加额外宣传语
	public String post_extra_type;
	// 板块创建时间
	public Long created_utc;
	// 描述
	public String description;
	// 板块ID
	private String id;
	// 语言
	private String lang;

	/**
	 * Starts false; no check in this class reads it.
	 */
	private boolean save_pic = false;


	/**
	 * True when picnumber is outside the inclusive range pic_count_min..pic_count_max: with 1 and
	 * 9, counts 0 and 10 give true, while 1 and 9 give false.
	 */
	public boolean outOfCount(int picnumber) {
		if (picnumber < this.pic_count_min || picnumber > this.pic_count_max)
			return true;
		return false;
	}

	/**
	 * 检测板块是否检测文字多余
	 */
	public boolean outTextLimit(int length) {
		// A minimum of 0 turns the check off.
		if (min_post_length == 0) {
			return false;
		}
		// Otherwise true once length reaches the minimum: with a minimum of 10, length 9 gives
		// false and 10 gives true.
		if (length >= min_post_length)
			return true;
		return false;
	}

	/**
	 * Passes when pic_size is unset; otherwise pic_size holds ';'-separated rules of the form
	 * 'w:h,minWidth,tolerance', and one matching rule is enough.
	 */
	public boolean okSize(float width, float height) {

		if (!Utils.isNull(pic_size)) {
			float scale = width / height;
			String[] rules = pic_size.split(";");
			for (String s : rules) {
				String[] temp = s.split(",");
				String[] scaletemp = temp[0].split(":");
				float scale1 = Float.parseFloat(scaletemp[0])
						/ Float.parseFloat(scaletemp[1]);
				// Tolerance is in hundredths of the ratio: rule '4:3,600,10' allows 1.233 to
				// 1.433, so 800x600 passes while 500x375 has the right ratio but fails the width
				// minimum.
				float floating = Float.parseFloat(temp[2]) / 100;
				float scale_max = scale1 + floating;
				float scale_min = scale1 - floating;

				if ((scale < scale_min) || (scale > scale_max)) {
					continue;
				}

				int minsize = Integer.parseInt(temp[1]);
				if (width < minsize) {
					continue;
				}

				return true;
			}

			return false;
		}
		return true;
	}

	/**
	 * Drops url's first three characters and its last one, so '/r/pics/' gives 'pics'; an unset
	 * url gives an empty string, and a url shorter than four characters makes substring throw.
	 */
	public String sr() {
		return Utils.isNull(url) ? "" : url.substring(3, url.length() - 1);
	}

	
	
	
	/**
	 * Tests bit 1 (value 2) of board_type: '2' (binary 10) and '3' (11) give true, while '1'
	 * (binary 1) is too short and gives false.
	 */
	public boolean forceShow() {

		boolean forceshow = false;
		if (!Utils.isNull(board_type)) {
			String temppic_type = Integer.toBinaryString(Integer
					.parseInt(board_type));

			char[] pic_type = temppic_type.toCharArray();

			if (pic_type.length >= 2) {
				if (pic_type[pic_type.length - 2] == '1') {
					forceshow = true;
				}
			}
		}

		return forceshow;
	}
	
	/**
	 * Tests bit 0: odd board_type values give true, even ones false.
	 */
	public boolean newBoard() {

		boolean showNew = false;
		if (!Utils.isNull(board_type)) {
			String temppic_type = Integer.toBinaryString(Integer
					.parseInt(board_type));

			char[] pic_type = temppic_type.toCharArray();

			if (pic_type.length >= 1) {
				if (pic_type[pic_type.length - 1] == '1') {
					showNew = true;
				}
			}
		}

		return showNew;
	}
	
	public boolean needVerification() {
		return Utils.isNotNull(pic_size);
	}

	/**
	 * Unset pic_type means crop; otherwise bit 1 decides, so '2' crops and '1' does not.
	 */
	public boolean needCrop() {

		boolean needCrop = true;
		if (!Utils.isNull(pic_type)) {
			String temppic_type = Integer.toBinaryString(Integer
					.parseInt(pic_type));

			char[] pic_type = temppic_type.toCharArray();

			if (pic_type.length < 2) {
				needCrop = false;
			} else if (pic_type[pic_type.length - 2] != '1') {
				needCrop = false;
			}
		}

		return needCrop;
	}

	/**
	 * Unset pic_type means compress; otherwise bit 0 decides, so '1' compresses and '2' does not.
	 */
	public boolean needCompress() {
		boolean needCompress = true;
		if (!Utils.isNull(pic_type)) {
			String temppic_type = Integer.toBinaryString(Integer
					.parseInt(pic_type));

			char[] pic_type = temppic_type.toCharArray();

			if (pic_type.length < 1) {
				needCompress = false;
			} else if (pic_type[pic_type.length - 1] != '1') {
				needCompress = false;
			}
		}

		return needCompress;
	}



	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon_30() {
		return icon_30;
	}

	public void setIcon_30(String icon_30) {
		this.icon_30 = icon_30;
	}

	public String getIcon_75() {
		return icon_75;
	}

	public void setIcon_75(String icon_75) {
		this.icon_75 = icon_75;
	}

	public int getMin_post_length() {
		return min_post_length;
	}

	public void setMin_post_length(int min_post_length) {
		this.min_post_length = min_post_length;
	}

	public int getPic_count_min() {
		return pic_count_min;
	}

	public void setPic_count_min(int pic_count_min) {
		this.pic_count_min = pic_count_min;
	}

	public int getImg_compress_ratio() {
		return img_compress_ratio;
	}

	public void setImg_compress_ratio(int img_compress_ratio) {
		this.img_compress_ratio = img_compress_ratio;
	}

	public boolean isPost_pic() {
		return post_pic;
	}

	public void setPost_pic(boolean post_pic) {
		this.post_pic = post_pic;
	}

	public String getBoard_type() {
		return board_type;
	}

	public void setBoard_type(String board_type) {
		this.board_type = board_type;
	}

	public String getPic_size() {
		return pic_size;
	}

	public void setPic_size(String pic_size) {
		this.pic_size = pic_size;
	}

	public String getPic_type() {
		return pic_type;
	}

	public void setPic_type(String pic_type) {
		this.pic_type = pic_type;
	}

	public Long getCreated_utc() {
		return created_utc;
	}

	public void setCreated_utc(Long created_utc) {
		this.created_utc = created_utc;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public int getPic_count_max() {
		return pic_count_max;
	}

	public void setPic_count_max(int pic_count_max) {
		this.pic_count_max = pic_count_max;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public String getPost_extra_type() {
		return post_extra_type;
	}

	public void setPost_extra_type(String post_extra_type) {
		this.post_extra_type = post_extra_type;
	}

	public boolean isSave_pic() {
		return save_pic;
	}

	public void setSave_pic(boolean save_pic) {
		this.save_pic = save_pic;
	}

	/**
	 * Reads url without the unset check that sr() makes, so url must be set; true when it contains
	 * '+'.
	 */
	public boolean isHybrid() {
		return this.url.contains("+");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	

}

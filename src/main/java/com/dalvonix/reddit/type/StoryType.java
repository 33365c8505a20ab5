/*
 * String constants for story types: title, link and hybrid. It also names content kinds such as
 * text, picture, pictures, audio, video, device, location, interview and text_picture, plus
 * unknow.
 */
package com.dalvonix.reddit.type;

public class StoryType {
	/**
	 * 类型 link,title，hybrid
	 */
	public static final String TITLE = "title";
	public static final String LINk = "link"; 
	public static final String HYBRID = "hybrid";
	
	public static final String TEXT = "text";
	public static final String PICTURE="picture";
	public static final String PICTURES = "pictures";
	public static final String AUDIO = "audio";
	public static final String VIDEO = "video";
	public static final String DEVICE = "device";
	public static final String LOCATION = "location";	
	public static final String INTERVIEW = "interview";//采访
	
	/**文本图片混合*/
	public static final String TEXT_PICTURE = "text_picture";

	public static final String UNKNOW = "unknow";

	/**
	 * Still usable, but the compiler warns on each use of this deprecated constant.
	 */
	@Deprecated
	public static final String ALBUM = "album";
}

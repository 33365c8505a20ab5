package com.dalvonix.track;

/**
 * 用于提交数据的关键字段
 * 
 *
 */
public class TrackKey {

	/**
	 * 用户信息
	 */
	public static final String USER="User";
	
	/**
	 * 放到板块的事件
	 */
	public static final String EVENT_TYPE_ENTERBOARD="EnterBoard";
	
	/**
	 * 点击按钮事件
	 */
	public static final String EVENT_TYPE_CLICKBUTTON="ClickButton";
	
}

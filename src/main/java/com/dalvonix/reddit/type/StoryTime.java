/*
 * Five story time ranges, from day through all.
 */
package com.dalvonix.reddit.type;

public enum StoryTime {
	
	day,week,month,year,all;

}

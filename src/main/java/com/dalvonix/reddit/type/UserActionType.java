/*
 * Names nine user action kinds, from REPORT through MOVE.
 */
package com.dalvonix.reddit.type;

public enum UserActionType {
	
	REPORT,REMOVE,VIEW,DEL,SAVE,INFO,UNSAVE,APPROVE,MOVE;
	
}

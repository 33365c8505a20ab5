/*
 * Tracks each story's comment count, creation time and last view time in the STORY table, keyed by
 * NAME, with times in epoch seconds. DBOperate combines these operations to decide whether a story
 * is new or has new comments. A LAST_VIEW_TIME of 0 marks a story that was saved but not yet
 * viewed.
 */
package com.dalvonix.reddit.forum.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dalvonix.util.AWLog;

public class StoryDB {


	public static final String SQL_STORY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS STORY(_ID INTEGER PRIMARY KEY, " +
			"NUM_COMMENTS INTEGER,CREATE_UTC INTEGER,LAST_VIEW_TIME INTEGER,NAME VARCHAR)";
	public static final String SQL_STORY_UPDATE = "UPDATE STORY SET NUM_COMMENTS = %d,LAST_VIEW_TIME = %d where NAME = '%s'";
	public static final String SQL_STORY_INSERT = "INSERT INTO STORY(NUM_COMMENTS,CREATE_UTC,LAST_VIEW_TIME,NAME)VALUES(%d,%d,%d,'%s')";
	public static final String SQL_STORY_DELETE = "DELETE FROM STORY WHERE CREATE_UTC <= %d";
     
	// doubles single quotes so the value stays inside its SQL string literal
	private static String escape(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Changes only the count and the view time; CREATE_UTC is set once, by saveStory.
	 */
	public void updateStory(DatabaseHelper dbHelper,int num_comments,long last_view_time,String name){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = String.format(SQL_STORY_UPDATE,num_comments,last_view_time,escape(name));
		db.execSQL(sql);
	}
	
	public void saveStory(DatabaseHelper dbHelper,int num_comments,long create_utc,long last_view_time,String name){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = String.format(SQL_STORY_INSERT, num_comments,create_utc,last_view_time,escape(name));
		db.execSQL(sql);
	}
	
	/**
	 * Deletes every row created at or before 24 hours ago; at a current time of 1,000,000 seconds
	 * the cutoff is 1,000,000 - 86,400 = 913,600.
	 */
	public void deleteStory(DatabaseHelper dbHelper){
		long onedayago = System.currentTimeMillis()/1000 - 24*60*60;//one day ago
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = String.format(SQL_STORY_DELETE,onedayago);
		db.execSQL(sql);
	}
	/**
	 * Returns null when no row matches or when the query throws SQLException, which is logged at
	 * info level. With several rows for one name, the last row read wins.
	 */
	public StoryDBData showStory(DatabaseHelper dbHelper,String name){
		StoryDBData story = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuffer sb = new StringBuffer();
		sb.append("select * from STORY where ");
		sb.append("NAME = '").append(escape(name)).append("'");
		Cursor c = null;
		try {
			c = db.rawQuery(sb.toString(), null);		
			if (c == null || !c.moveToFirst()) {
				return story;
			}
			do{
				story = new StoryDBData();
				story.num_comments = c.getInt(c.getColumnIndex("NUM_COMMENTS"));
	            story.name = c.getString(c.getColumnIndex("NAME"));
	            story.create_utc = c.getLong(c.getColumnIndex("CREATE_UTC"));
	            story.last_view_time = c.getLong(c.getColumnIndex("LAST_VIEW_TIME"));
	            if(!c.moveToNext())break;			
			}while (true);
		} catch (SQLException ex) {
			AWLog.i(ex.getMessage());
		} finally {
			if(c != null)c.close();
		}
		return story;
	}
	/**
	 * Plain holder that showStory fills, with one field for each table column except _ID.
	 */
	static class StoryDBData{
		public int num_comments;
		public String name;
		public long create_utc;
		public long last_view_time;
	}
}

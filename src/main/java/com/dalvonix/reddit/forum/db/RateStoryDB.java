/*
 * Stores ratings as text in the RateStory table, keyed by a story name in SR and a user name.
 * Saving always inserts a new row, and a lookup returns the SCORE of the first matching row.
 */
package com.dalvonix.reddit.forum.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dalvonix.util.AWLog;

public class RateStoryDB {

	public static final String SQL_RATE_STORY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS RateStory(_ID INTEGER PRIMARY KEY, SCORE VARCHAR,SR VARCHAR,USER VARCHAR)";

	/**
	 * SCORE is quoted as text, so callers convert numbers with String.valueOf before saving and
	 * parse them after reading.
	 */
	private static final String SQL_RATE_STORY_INSERT = "INSERT INTO RateStory(SCORE,SR,USER)VALUES('%s','%s','%s')";
	
	private static final String SQL_RATE_STORY_SELECT = "select * from RateStory where SR='%s' and user = '%s'";
	
	// doubles single quotes so the value stays inside its SQL string literal
	private static String escape(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	public void saveRateStory(DatabaseHelper dbHelper,String score,String sr,String user){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = String.format(SQL_RATE_STORY_INSERT, escape(score),escape(sr),escape(user));
		db.execSQL(sql);
	}
	
	/**
	 * Returns null when no row matches or when the query throws SQLException, which is logged;
	 * DBOperate treats null as a rating of 0.
	 */
	public String showRateStory(DatabaseHelper dbHelper,String sr,String user){
		String rateStr = null;
		SQLiteDatabase  db = dbHelper.getReadableDatabase();
		String sql = String.format(SQL_RATE_STORY_SELECT,escape(sr),escape(user));
		Cursor c = null;
		try{
			 c = db.rawQuery(sql, null);
			 if(c==null||!c.moveToFirst()){
				 return rateStr;
			 }
			 rateStr = c.getString(c.getColumnIndex("SCORE"));
		}catch(SQLException ex){
			 AWLog.e(ex.getMessage());	
		}finally{
			if(c != null)c.close();
		}
		return rateStr;
	}
	
}

/*
 * Stores an enabled flag for each board name in the Board table, with one method per SQL template.
 * Each method takes the shared DatabaseHelper and formats the name and flag straight into the
 * statement text. The flag is written as an integer and read back as a boolean that is true only
 * when the stored value is 1.
 */
package com.dalvonix.reddit.forum.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dalvonix.util.AWLog;

public class BoardDB {

	
	public static final String SQL_Board_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS Board(" +
			"_ID INTEGER PRIMARY KEY, NAME VARCHAR, ENABLE VARCHAR)";
	public static final String SQL_Board_UPDATE = "UPDATE Board SET ENABLE = %d where NAME = '%s'";
	public static final String SQL_Board_INSERT = "INSERT INTO Board(NAME,ENABLE)VALUES('%s',%d)";
	public static final String SQL_Board_DELETE = "DELETE FROM Board WHERE NAME = '%s'";
	public static final String SQL_Board_SELECT = "select * FROM Board WHERE NAME = '%s'";
	
	// doubles single quotes so the value stays inside its SQL string literal
	private static String escape(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	public void updateBoard(DatabaseHelper dbHelper,String name,int enable){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = String.format(SQL_Board_UPDATE,enable,escape(name));
		db.execSQL(sql);
	}

	public void saveBoard(DatabaseHelper dbHelper,String name,int enable){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = String.format(SQL_Board_INSERT,escape(name),enable);
		db.execSQL(sql);
	}
	
	public void deleteBoard(DatabaseHelper dbHelper,String name){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = String.format(SQL_Board_DELETE,escape(name));
		db.execSQL(sql);
	}
	
	/**
	 * Returns null when no row matches or when the query throws SQLException, which is logged. If
	 * several rows share the name, each loop pass overwrites the result, so the last row read
	 * wins.
	 */
	public BoardDBData showBoard(DatabaseHelper dbHelper,String name){
		BoardDBData story = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();		
		String sql = String.format(SQL_Board_SELECT,escape(name));
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);		
			if (c == null || !c.moveToFirst()) {
				return story;
			}
			do{
				story = new BoardDBData();
				story.enable = c.getInt(c.getColumnIndex("ENABLE")) == 1;
	            story.name = c.getString(c.getColumnIndex("NAME"));
	            if(!c.moveToNext())break;				
			}while (true);
		} catch (SQLException ex) {
			AWLog.e(ex.getMessage());
		} finally {
			// Closing in finally releases the cursor on every path, including the early return for
			// an empty result.
			if(c != null)c.close();
		}
		return story;
	}
	static class BoardDBData{
		public boolean enable;
		public String name;
	}
	
}

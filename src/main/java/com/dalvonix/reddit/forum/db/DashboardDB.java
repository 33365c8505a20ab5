/*
 * Keeps DASHBOARD rows keyed by SR_NAME, each holding an expiry in minutes, a last-update stamp,
 * the time of the latest write and a counter. Inserts start COUNT at 1, updates overwrite all four
 * values, and both stamp REQUEST_TIME with the current time in seconds. DBOperate decides when to
 * call which and how the counter moves.
 */
package com.dalvonix.reddit.forum.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DashboardDB {
	public static final String SQL_DASHBOARD_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS DASHBOARD(_ID INTEGER PRIMARY KEY," +
			"SR_NAME VARCHAR,EXPIRE_MINUTES INTEGER,LAST_UPDATE INTEGER,REQUEST_TIME INTEGER,COUNT INTEGER);";
	
	private static final String SELECT_DASHBOARD_BY_SRNAME = "select * from DASHBOARD where SR_NAME = '%s'";
	
	private static final String INSERT_DASHBOARD = "insert into DASHBOARD" +
			"(SR_NAME,EXPIRE_MINUTES,LAST_UPDATE,REQUEST_TIME,COUNT) VALUES('%s',%d,%d,%d,1)";
	
	
	public  final static String UPDATE_DASHBOARD = "update DASHBOARD " +
			"set EXPIRE_MINUTES = %d," +
				"LAST_UPDATE = %d,"  +
				"REQUEST_TIME = %d,"+
				"COUNT = %d"+
				" where SR_NAME='%s'";
	
	// doubles single quotes so the value stays inside its SQL string literal
	private static String escape(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	public void updateDashBoard(DatabaseHelper dbHelper,String srName,long last_update,int expire_minutes,int count){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		StringBuffer sql = new StringBuffer();
		// The format arguments follow the template's order: expire_minutes, last_update, the
		// current time in seconds, count, and finally the escaped name for the WHERE clause.
		sql.append(String.format(UPDATE_DASHBOARD,expire_minutes,last_update,System.currentTimeMillis()/1000,count,escape(srName)));

		db.execSQL(sql.toString());
	}
	
	public void saveDashBoard(DatabaseHelper dbHelper,String srName,long last_update,int expire_minutes){
		// Only four values are formatted, because COUNT is the literal 1 in the template.
		String sql = String.format(INSERT_DASHBOARD,escape(srName),expire_minutes,last_update,System.currentTimeMillis()/1000);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(sql);
	}
	
	/**
	 * Returns null when no row matches or when the query throws SQLException. With several rows
	 * for one name, the last row read is returned.
	 */
	public DashboardDBDate showDashBoard(DatabaseHelper dbHelper,String srName){
		DashboardDBDate up = null;
		SQLiteDatabase  db = dbHelper.getReadableDatabase();
		String sql = String.format(SELECT_DASHBOARD_BY_SRNAME,escape(srName));
		Cursor c = null;
		try{
			 c = db.rawQuery(sql, null);
			 if(c==null||!c.moveToFirst()){
				 return up;
			 }
			 do{
				 up = new DashboardDBDate();
				 up.last_update = c.getInt(c.getColumnIndex("LAST_UPDATE"));
				 up.expire_minutes = c.getInt(c.getColumnIndex("EXPIRE_MINUTES"));
				 up.count = c.getInt(c.getColumnIndex("COUNT"));
				 up.request_time = c.getInt(c.getColumnIndex("REQUEST_TIME"));
				 if(!c.moveToNext()){
					 break;
				 }
			 }while(true);
		}catch(SQLException ex){
			return null;
		}finally{
			if(c!= null)
		         c.close();
		}
		return up;
	}
	/**
	 * This is a non-static inner class, so each instance is tied to an enclosing DashboardDB,
	 * which showDashBoard supplies.
	 */
	public class DashboardDBDate{
		public int last_update;
		public int expire_minutes;
		public int request_time;
		public int count;
	}
}

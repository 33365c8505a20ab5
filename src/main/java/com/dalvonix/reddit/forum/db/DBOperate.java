/*
 * Process-wide entry point to the app's SQLite database. init builds the single instance, which
 * opens the database through DatabaseHelper and creates all four tables, and getInstance then
 * hands that instance out, so init must run first. Each public method makes a fresh table helper,
 * passes it the shared dbHelper and combines reads and writes into higher-level decisions: whether
 * a board is shown, a user's rating on a story, whether a story is new or has new comments, and a
 * per-name counter in DASHBOARD.
 */
package com.dalvonix.reddit.forum.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dalvonix.reddit.bean.Story;
import com.dalvonix.util.AWLog;
import com.dalvonix.util.Utils;

public class DBOperate {

	private DatabaseHelper dbHelper;
	private static final String DATABASE_NAME = "REDDIT.db";
	private static final int DATABASE_VERSION = 1;
	private static DBOperate instance = null;
	/**
	 * Only the first call creates the instance; later calls are ignored, even with another
	 * Context.
	 */
	public static void init(Context context){
		if(instance == null)
			instance = new DBOperate(context);
	}
	public static synchronized DBOperate getInstance(){
		assert(instance == null);
		return instance;
	}
	private DBOperate(Context context){
		dbHelper = new DatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
		createTable();
	}
	
	// doubles single quotes so the value stays inside its SQL string literal
	private static String escape(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Inserts a new row on every call; myRate reads back whichever matching row the query returns
	 * first.
	 */
	public void recordRate(Story story,String username){
		RateStoryDB rateDB = new RateStoryDB();
		rateDB.saveRateStory(dbHelper, String.valueOf(story.getMyRate()), story.getName(), username);
	}
	
	/**
	 * Sets the rate to 0 when Utils.isNull rejects the user name or no RateStory row exists.
	 * Otherwise it parses the stored SCORE text, so a non-numeric score throws
	 * NumberFormatException.
	 */
	public void myRate(Story story,String username){
		if(Utils.isNull(username)){
			story.setMyRate(0);
		}else{
			RateStoryDB rateDB = new RateStoryDB();
			String rateStr = rateDB.showRateStory(dbHelper, story.getName(), username);
			if(Utils.isNull(rateStr)){
				story.setMyRate(0);
			}else{
				story.setMyRate(Integer.parseInt(rateStr));
			}
		}
	}
	/**
	 * Every statement uses IF NOT EXISTS, so running this on an existing database leaves its
	 * tables and rows untouched.
	 */
	private void createTable(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(DashboardDB.SQL_DASHBOARD_TABLE_CREATE);
		db.execSQL(StoryDB.SQL_STORY_TABLE_CREATE);
		db.execSQL(BoardDB.SQL_Board_TABLE_CREATE);
		db.execSQL(RateStoryDB.SQL_RATE_STORY_TABLE_CREATE);
	}
	
	/**
	 * Boards are shown by default: an unknown name is inserted with flag 1 and reported as shown.
	 */
	public boolean isShowBoard(String BoardName){
		BoardDB punitiveDB = new BoardDB();
		BoardDB.BoardDBData data = punitiveDB.showBoard(dbHelper, BoardName);
		if(data == null){
			punitiveDB.saveBoard(dbHelper, BoardName, 1);
			return true;
		}
		return data.enable;
	}
	
	public void setBoardState(String BoardName,boolean b){
		BoardDB punitiveDB = new BoardDB();
		BoardDB.BoardDBData data = punitiveDB.showBoard(dbHelper, BoardName);
		if(data == null){
			punitiveDB.saveBoard(dbHelper, BoardName, b?1:0);
		}else{
			punitiveDB.updateBoard(dbHelper, BoardName, b?1:0);
			
		}
	}
	/**
	 * created_utc is in epoch seconds. A story older than 24 hours triggers a purge of all such
	 * rows and is marked not new. An unseen story is inserted, or has its count refreshed, with
	 * view time 0 and is marked new. A viewed story reports new comments only when its count grew.
	 */
	public void isNewStory(Story story){
		StoryDB storyDB = new StoryDB();
		long onedayago = System.currentTimeMillis()/1000-24*60*60;//one day ago
		if(story.created_utc < onedayago){
			storyDB.deleteStory(dbHelper);
			story.setNew(false);
			story.setHasNewComments(false);
			return;
		}
		StoryDB.StoryDBData storytemp = storyDB.showStory(dbHelper, story.getName());
		if(storytemp == null){
			story.setHasNewComments(false);
			storyDB.saveStory(dbHelper, story.getNum_comments(),
					story.created_utc, 0, story.getName());
			story.setNew(true);
		}else if(storytemp.last_view_time == 0){
			storyDB.updateStory(dbHelper, story.getNum_comments(), 0, story.getName());
			story.setHasNewComments(false);
			story.setNew(true);
		}else{
			// With 12 comments stored and 15 now, the row keeps 12 and its view time, and the
			// story's count becomes 15 - 12 = 3, the comments added since the last view.
			if(story.getNum_comments() > storytemp.num_comments){
				storyDB.updateStory(dbHelper, storytemp.num_comments, 
						storytemp.last_view_time, story.getName());
				story.setHasNewComments(true);
				story.setNum_comments(story.getNum_comments() - storytemp.num_comments);
				story.setNew(false);
			}else{
				story.setHasNewComments(false);
				story.setNum_comments(storytemp.num_comments);
				story.setNew(false);
			}
		}
	}
	
	/**
	 * Falls back to the current time in seconds when no row exists for the name.
	 */
	public long storyLastViewTime(String name){
		StoryDB storyDB = new StoryDB();
		StoryDB.StoryDBData storyTemp = storyDB.showStory(dbHelper, name);
		if(storyTemp == null){
			return System.currentTimeMillis()/1000;
		}else{
			return storyTemp.last_view_time;
		}
	}
	
	/**
	 * Stamps the view time with the current time in seconds, so the next isNewStory call treats
	 * the story as viewed; it always returns true.
	 */
	public boolean setStoryToOld(int num_comments,String name){
		StoryDB storyDB = new StoryDB();
		storyDB.updateStory(dbHelper, num_comments, System.currentTimeMillis()/1000, name);
		return true;
	}
	
	public void removeOldStory(){
		StoryDB storyDB = new StoryDB();
		storyDB.deleteStory(dbHelper);
	}
	
	//判断表是否存在
	public boolean hasTable(String tableName){
		// sqlite_master also lists indexes, views and triggers, so any schema object with that
		// name counts as a match.
		String sql = "SELECT name FROM sqlite_master WHERE name='"+escape(tableName)+"'";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
			if(c!=null && c.getCount() > 0)
				return true;
		} catch(SQLException ex){
			AWLog.i(ex.getMessage());
		}finally{
			if(c!=null)
				c.close();
		}
		 return false;
	}
	/**
	 * The count and the other values change only when lastUpdate differs from the stored value, so
	 * repeated saves with the same stamp do not raise it. A new row starts at 1 through the INSERT
	 * template.
	 */
	public void saveDashBoard(String srName,long lastUpdate,int expire_minutes){
		DashboardDB dashBoardDB = new DashboardDB();
		DashboardDB.DashboardDBDate ds = dashBoardDB.showDashBoard(dbHelper, srName);
		if(ds != null){
			int count = ds.count;
			if(ds.last_update != lastUpdate){
				count++;
				dashBoardDB.updateDashBoard(dbHelper, srName, lastUpdate, expire_minutes, count);
			}
		}else{
			dashBoardDB.saveDashBoard(dbHelper, srName, lastUpdate, expire_minutes);
		}
	}
	/**
	 * Sets COUNT to 0 for the name and always returns 0.
	 */
	public int updateDashBoard(String srName){
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	StringBuffer sql = new StringBuffer();
    	sql.append("update DASHBOARD set ");
		sql.append("COUNT = 0");
		sql.append(" where SR_NAME = '").append(escape(srName)).append("'");
		db.execSQL(sql.toString());
    	return 0;
    }
    
    /**
     * Returns the stored count, or 0 when no row exists or the query failed.
     */
    public int showRule(String srName){
    	DashboardDB dashBoardDB = new DashboardDB();
		DashboardDB.DashboardDBDate d = dashBoardDB.showDashBoard(dbHelper, srName);
		if(d == null)return 0;
		return d.count;
    }
}

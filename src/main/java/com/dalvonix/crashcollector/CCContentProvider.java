/*
 * Stores crash records, each a log text and an app text, in a private SQLite table and serves them
 * through a content provider. The open helper is built in onCreate and creates the table when the
 * database is first opened. query and insert pass straight to the database, and insert and delete
 * notify observers of the uri they were given. Rows are deleted one at a time by the id at the end
 * of the uri; update changes nothing and getType gives no type.
 */
package com.dalvonix.crashcollector;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 保存 crash 记录 (log, app)，由 CCService 读取后删除
 */
public class CCContentProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.dalvonix.reddit.crashcollector/crash");

	private static final String TABLE = "crash";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// Version 1 of crash.db; SQLiteOpenHelper only opens or creates the file on the first
		// getReadableDatabase or getWritableDatabase call, not here.
		helper = new SQLiteOpenHelper(getContext(), "crash.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE
						+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, log TEXT, app TEXT)");
			}

			// Empty: raising the version number keeps the old table and its rows as they are.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(TABLE, projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// SQLiteDatabase.insert gives -1 when the row cannot be written, so a failed insert still
		// returns a uri, one ending in -1.
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	/**
	 * 删除 CONTENT_URI/id 这一条
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Only the id from the uri decides the row; selection and selectionArgs are ignored. For
		// example, CONTENT_URI/7 deletes the row with _id 7 and returns 1, or returns 0 if that
		// row is already gone.
		int n = helper.getWritableDatabase().delete(TABLE,
				"_id=" + ContentUris.parseId(uri), null);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}

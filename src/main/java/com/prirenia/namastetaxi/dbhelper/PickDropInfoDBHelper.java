/*
 * Wraps the pickdrop_info table, which stores pickup and drop coordinates as text. open() creates
 * a private SQLiteOpenHelper on DBHelper's file name and version and keeps a writable handle,
 * which the read, insert and clear methods all use until close(). Table creation is left to
 * DBHelper.
 */
package com.prirenia.namastetaxi.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PickDropInfoDBHelper {
	/**
	 * Must match the table in DBHelper.CREATE_PICKDROP_INFO_TABLE.
	 */
	private static final String TABLE_NAME = "pickdrop_info";
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private final Context context;

	// ////////Database Table Columns//////////////

	public static final String PICKUP_LAT = "pickup_lat";
	public static final String PICKUP_LNG = "pickup_lng";
	public static final String DROP_LAT = "drop_lat";
	public static final String DROP_LNG = "drop_lng";

	public PickDropInfoDBHelper(Context contex) {

		this.context = contex;
	}

	public PickDropInfoDBHelper open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();

		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * get all records
	 */
	public Cursor getAllContacts() {
		// The autoincrement id column is not selected, so rows come back only as four coordinate
		// strings, in unspecified order.
		return db.query(TABLE_NAME, new String[] { PICKUP_LAT, PICKUP_LNG,
				DROP_LAT, DROP_LNG }, null, null, null, null, null);
	}

	/**
	 * insert data
	 */
	public long insertContact(String pickup_lat, String pickup_lng,
			String drop_lat, String drop_lng) {
		// id is left out so SQLite assigns it; the return value is that new id, or -1 on error.
		ContentValues initialValues = new ContentValues();
		initialValues.put(PICKUP_LAT, pickup_lat);
		initialValues.put(PICKUP_LNG, pickup_lng);
		initialValues.put(DROP_LAT, drop_lat);
		initialValues.put(DROP_LNG, drop_lng);
		return db.insert(TABLE_NAME, null, initialValues);
	}

	/**
	 * delete all records
	 */
	public boolean deleteAllContact() {
		// Clears every row and returns false when nothing was stored.
		return db.delete(TABLE_NAME, null, null) > 0;
	}

	/**
	 * Shares DBHelper's file name and version so it opens the same database; its callbacks create
	 * and upgrade nothing.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DBHelper.DATABASE_NAME, null,
					DBHelper.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}
}

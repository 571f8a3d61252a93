/*
 * Wraps the booking_info table of the app's single SQLite database file. open() builds a private
 * SQLiteOpenHelper with DBHelper's file name and version and keeps its writable handle in db.
 * Every query, insert, update and delete then goes through that handle, so open() must run before
 * them and close() after. The table itself is created by DBHelper; this class's own create and
 * upgrade callbacks do nothing. Rows are matched by the text column driver_id.
 */
package com.prirenia.namastetaxi.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookingInfoDBHelper {
	/**
	 * Must match the table name in DBHelper.CREATE_BOOKING_INFO_TABLE, since this class never
	 * creates the table.
	 */
	private static final String TABLE_NAME = "booking_info";
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private final Context context;

	// ////////Database Table Columns//////////////

	public static final String DRIVER_ID = "driver_id";
	public static final String PICKUP_TIME = "pickup_time";
	public static final String CURR_LAT = "driver_curr_lat";
	public static final String CURR_LNG = "driver_curr_long";
	public static final String NAME = "driver_name";
	public static final String PHONE = "driver_phone";
	public static final String CAB_NO = "cab_no";
	public static final String CAB_TYPE = "cab_type";
	public static final String DRIVER_IMG ="driver_img";
	


	public BookingInfoDBHelper(Context contex) {

		this.context = contex;
	}

	/**
	 * Builds a new helper on every call and returns this, so callers can chain, e.g. new
	 * BookingInfoDBHelper(ctx).open().getAllContacts(); dbHelper and db stay null until this runs.
	 */
	public BookingInfoDBHelper open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();

		return this;
	}

	/**
	 * Closing the helper also closes the database it handed out, so db must not be used afterwards
	 * without another open().
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * get all records
	 */
	public Cursor getAllContacts() {
		// No selection or order is given, so the cursor holds every row with these nine columns in
		// unspecified row order; the caller closes it.
		return db.query(TABLE_NAME, new String[] { DRIVER_ID, NAME, PHONE,
				PICKUP_TIME, CURR_LAT, CURR_LNG, CAB_NO, CAB_TYPE,DRIVER_IMG }, null, null,
				null, null, null);
	}

	/**
	 * insert data
	 */
	public long insertContact(String driver_id, String name, String phone,
			String pickuptime, String lat, String lng, String cab_no,
			String cab_type,String driver_img) {
		// The table has no key or unique constraint, so inserting an existing driver_id adds a
		// second row; returns the new row id, or -1 if SQLite reports an error.
		ContentValues initialValues = new ContentValues();
		initialValues.put(DRIVER_ID, driver_id);
		initialValues.put(NAME, name);
		initialValues.put(PHONE, phone);
		initialValues.put(PICKUP_TIME, pickuptime);
		initialValues.put(CURR_LAT, lat);
		initialValues.put(CURR_LNG, lng);
		initialValues.put(CAB_NO, cab_no);
		initialValues.put(CAB_TYPE, cab_type);
		initialValues.put(DRIVER_IMG, driver_img);
		return db.insert(TABLE_NAME, null, initialValues);
	}

	/**
	 * update data
	 */
	public long updateContact(String driver_id, String name, String phone,
			String pickuptime, String lat, String lng, String cab_no,
			String cab_type,String driver_img) {
		// driver_id is only the match key and is not rewritten; the result is the count of matched
		// rows widened to long, so 0 means no row had this driver_id.
		ContentValues initialValues = new ContentValues();
		initialValues.put(NAME, name);
		initialValues.put(PHONE, phone);
		initialValues.put(PICKUP_TIME, pickuptime);
		initialValues.put(CURR_LAT, lat);
		initialValues.put(CURR_LNG, lng);
		initialValues.put(CAB_NO, cab_no);
		initialValues.put(CAB_TYPE, cab_type);
		initialValues.put(DRIVER_IMG, driver_img);
		// String.valueOf on a null id yields the text "null", which then matches only a row whose
		// driver_id is literally "null".
		return db.update(TABLE_NAME, initialValues, DRIVER_ID + "=?",
				new String[] { String.valueOf(driver_id) });
	}

	/**
	 * delete a particular record
	 */
	public boolean deleteContact(String id) {
		// True only when at least one row carried this driver_id; every matching duplicate is
		// removed.
		return db.delete(TABLE_NAME, DRIVER_ID + "=?",
				new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * delete all records
	 */
	public boolean deleteAllContact() {
		// A null where clause removes every row; the result is false when the table was already
		// empty.
		return db.delete(TABLE_NAME, null, null) > 0;
	}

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

/*
 * Wraps the customer_info table, opened the same way as the other table helpers: open() creates a
 * private SQLiteOpenHelper on DBHelper's file name and version and keeps a writable handle that
 * every other method uses until close(). The table is created by DBHelper, not here. Inserts store
 * the id, name, phone and email, and image path and profile changes go in as separate updates
 * keyed by user_id.
 */
package com.prirenia.namastetaxi.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CustomerInfoDBHelper {
	/**
	 * Must match the table created by DBHelper.CREATE_CUSTOMER_TABLE.
	 */
	private static final String TABLE_NAME = "customer_info";
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private final Context context;

	// ////////Database Table Columns//////////////

	public static final String USER_ID = "user_id";
	public static final String NAME = "name";
	public static final String PHONE = "phone";
	public static final String EMAIL = "email";
	public static final String IMAGE_PATH = "imagepath";

	public CustomerInfoDBHelper(Context contex) {

		this.context = contex;
	}

	/**
	 * db is only assigned here, so calling any query before open() fails on a null handle.
	 */
	public CustomerInfoDBHelper open() throws SQLException {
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
		return db.query(TABLE_NAME, new String[] { USER_ID, NAME, PHONE, EMAIL,
				IMAGE_PATH }, null, null, null, null, null);
	}

	/**
	 * insert data
	 */
	public long insertContact(String user_id, String name, String phone,
			String email) {
		// imagepath is not set, so a new row holds NULL there until updateImage is called for the
		// same user_id.
		ContentValues initialValues = new ContentValues();
		initialValues.put(USER_ID, user_id);
		initialValues.put(NAME, name);
		initialValues.put(PHONE, phone);
		initialValues.put(EMAIL, email);

		return db.insert(TABLE_NAME, null, initialValues);
	}

	/**
	 * delete a particular record
	 */
	public boolean deleteContact(String id) {
		// True when one or more rows with this user_id were deleted.
		return db.delete(TABLE_NAME, USER_ID + "=?",
				new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * delete all records
	 */
	public boolean deleteContact() {
		// This no-argument overload clears the whole table and returns false if it was already
		// empty.
		return db.delete(TABLE_NAME, null, null) > 0;
	}

	/**
	 * update data
	 */
	public long updateContact(String userid, String name, String email) {
		// Only name and email are replaced; phone and imagepath keep their stored values, and 0 is
		// returned when no row has this user_id.
		ContentValues initialValues = new ContentValues();
		initialValues.put(NAME, name);
		initialValues.put(EMAIL, email);
		return db.update(TABLE_NAME, initialValues, USER_ID + "=?",
				new String[] { String.valueOf(userid) });
	}

	/**
	 * update data
	 */
	public long updateImage(String userid, String imagepath) {
		// Touches only imagepath, so it can run after insertContact without disturbing the other
		// columns.
		ContentValues initialValues = new ContentValues();
		initialValues.put(IMAGE_PATH, imagepath);
		return db.update(TABLE_NAME, initialValues, USER_ID + "=?",
				new String[] { String.valueOf(userid) });
	}

	/**
	 * Same file name and version as DBHelper, so it opens the same database; its empty callbacks
	 * create and change no tables.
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

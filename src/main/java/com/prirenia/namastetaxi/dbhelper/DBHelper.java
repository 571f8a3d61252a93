/*
 * Owns the schema of the single database file used by all the table helpers. Its private
 * SQLiteOpenHelper runs the three create statements when the file is new, and on a version change
 * drops and rebuilds only booking_info. open() asks for a writable database only so that those
 * callbacks run; the handle is not kept.
 */
package com.prirenia.namastetaxi.dbhelper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper {
	public static final String DATABASE_NAME = "namastetaxi.sqlite"; 
	/**
	 * The other helpers pass this same constant, so raising it makes whichever helper opens the
	 * file next see the new version.
	 */
	public static final int DATABASE_VERSION = 3;

	private final Context context;
	private DatabaseHelper dbHelper;

	// tag for debugging
	public static final String TAG = "DBHelper";

	/**
	 * "if not exists" lets onCreate run again from onUpgrade without failing on tables that
	 * survived the upgrade.
	 */
	public static final String CREATE_CUSTOMER_TABLE = "create table if not exists customer_info (user_id text, name text, phone text, email text, imagepath text);";
	public static final String CREATE_BOOKING_INFO_TABLE = "create table if not exists booking_info (driver_id text, pickup_time text, driver_curr_lat text, driver_curr_long text, driver_name text, driver_phone text, cab_no text, cab_type text, driver_img text);";
	public static final String CREATE_PICKDROP_INFO_TABLE = "create table if not exists pickdrop_info (id integer primary key autoincrement, pickup_lat text, pickup_lng text, drop_lat text, drop_lng text);";

	public DBHelper(Context ctx) {
		this.context = ctx;
		dbHelper = new DatabaseHelper(context);
	}

	public DBHelper open() throws SQLException {
		// The returned database is discarded; the call only forces creation or upgrade.
		dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * close db
	 */
	public void close() {
		dbHelper.close();
	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// database tables

			try {

				db.execSQL(CREATE_CUSTOMER_TABLE);
				db.execSQL(CREATE_BOOKING_INFO_TABLE);
				db.execSQL(CREATE_PICKDROP_INFO_TABLE);
			} catch (SQLException e) {
				// The error is only printed; any create statement after the failing one is
				// skipped, and the callback still returns normally.
				e.printStackTrace();
			}

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Only booking_info loses its rows; e.g. going from version 2 to 3 keeps customer_info
			// and pickdrop_info data, since onCreate skips tables that exist.
			db.execSQL("DROP TABLE IF EXISTS booking_info");
			onCreate(db);
		}
	}

}

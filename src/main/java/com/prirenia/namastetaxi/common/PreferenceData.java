/*
 * Stores small pieces of app state, each in its own private SharedPreferences file: booking
 * status, a login flag, cab type, booking and pre-booking ids, notification flags, a review flag,
 * a favourites-suggestion flag and an app-version flag. Each write method clears its file before
 * putting its single value and saves with commit, so a file holds at most one entry. Read methods
 * return a fixed default when nothing is stored. Clear methods empty their file, after which the
 * matching read falls back to its default. The methods need no call order.
 */
package com.prirenia.namastetaxi.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceData {

	/**
	 * Reassigned at the start of each method to whichever file that method uses, so no value
	 * carries over from one call to the next.
	 */
	private SharedPreferences prefs;

	// For InputString
	public void writeBookStatus(Context mctx, String status) {

		prefs = mctx.getSharedPreferences("bookstatus", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Clearing first leaves "book_status" as the only entry in the "bookstatus" file, whatever
		// was stored there before.
		editor.clear();
		editor.putString("book_status", status);
		// commit writes to storage synchronously on the calling thread before returning.
		editor.commit();

	}

	public String readBookStatus(Context mctx) {

		String status = "";
		prefs = mctx.getSharedPreferences("bookstatus", Context.MODE_PRIVATE);
		// Returns "" when nothing was written or after clearBookStatus has run.
		status = prefs.getString("book_status", "");

		return status;

	}
	
	public void clearBookStatus(Context mctx) {

		prefs = mctx.getSharedPreferences("bookstatus", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();

	}

	// For IsLogin

	public void writeLoginStatus(Context mctx) {

		prefs = mctx.getSharedPreferences("loginstatus", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		// Only true is ever stored; a logged-out state is represented by clearLoginStatus removing
		// the key, so readLoginStatus falls back to false.
		editor.putBoolean("login_status", true);
		editor.commit();
	}

	public boolean readLoginStatus(Context mctx) {

		boolean pass = false;
		prefs = mctx.getSharedPreferences("loginstatus", Context.MODE_PRIVATE);
		pass = prefs.getBoolean("login_status", false);

		return pass;

	}

	public void clearLoginStatus(Context mctx) {

		prefs = mctx.getSharedPreferences("loginstatus", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();

	}
	
	// For cab_Type
	
	public void writeCabType(Context mctx, String type) {

		prefs = mctx.getSharedPreferences("cabtype", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.putString("cab_type", type);
		editor.commit();

	}

	public String readCabType(Context mctx) {

		String type = "";
		prefs = mctx.getSharedPreferences("cabtype", Context.MODE_PRIVATE);
		// Unlike the other string reads, which default to "", an unset cab type reads as "1".
		type = prefs.getString("cab_type", "1");

		return type;

	}
	
	// For InputString
	public void writeBookingId(Context mctx, String id) {

		prefs = mctx.getSharedPreferences("bookingid", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.putString("booking_id", id);
		editor.commit();

	}

	public String readBookingId(Context mctx) {

		String status = "";
		prefs = mctx.getSharedPreferences("bookingid", Context.MODE_PRIVATE);
		// Gives "" before writeBookingId or after clearBookingId.
		status = prefs.getString("booking_id", "");

		return status;

	}
	
	public void clearBookingId(Context mctx) {

		prefs = mctx.getSharedPreferences("bookingid", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();

	}
	
	// For Notification

		public void writeNotificationStatus(Context mctx,String key) {

			prefs = mctx.getSharedPreferences("notistatus", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// Because the file is cleared first, only the most recently written key stays true:
			// writing "a" and then "b" makes readNotificationStatus(ctx, "a") return false.
			editor.clear();
			editor.putBoolean(key, true);
			editor.commit();
		}

		public boolean readNotificationStatus(Context mctx,String key) {

			boolean pass = false;
			prefs = mctx.getSharedPreferences("notistatus", Context.MODE_PRIVATE);
			// Returns false for any key other than the one written last, and for every key once
			// the file has been cleared.
			pass = prefs.getBoolean(key, false);

			return pass;

		}

		public void clearNotificationStatus(Context mctx) {

			prefs = mctx.getSharedPreferences("notistatus", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();

		}
		
		// For Review Rating
		
		public void writeReviewStatus(Context mctx) {

			prefs = mctx.getSharedPreferences("reviewstatus", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			// Follows the same one-flag pattern as the login status: true when set, absent and
			// therefore false once cleared.
			editor.putBoolean("review_status", true);
			editor.commit();
		}

		public boolean readReviewStatus(Context mctx) {

			boolean pass = false;
			prefs = mctx.getSharedPreferences("reviewstatus", Context.MODE_PRIVATE);
			pass = prefs.getBoolean("review_status", false);

			return pass;

		}

		public void clearReviewStatus(Context mctx) {

			prefs = mctx.getSharedPreferences("reviewstatus", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();

		}
	
	
	// For InputString
	public void writePreBookingId(Context mctx, String id) {

		prefs = mctx.getSharedPreferences("prebookingid", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.putString("pre_booking_id", id);
		editor.commit();

	}

	public String readPreBookingId(Context mctx) {

		String status = "";
		prefs = mctx.getSharedPreferences("prebookingid", Context.MODE_PRIVATE);
		// Returns "" until writePreBookingId runs and again after clearPreBookingId.
		status = prefs.getString("pre_booking_id", "");

		return status;

	}
	
	public void clearPreBookingId(Context mctx) {

		prefs = mctx.getSharedPreferences("prebookingid", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();

	}
	
	
	// For Favourites Suggestion
				
				public void writeFavSugg(Context mctx) {

					prefs = mctx.getSharedPreferences("favsugg", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.clear();
					// This class has no clear method for "favsugg", so through these methods the
					// flag stays true once it has been written.
					editor.putBoolean("fav_sugg", true);
					editor.commit();
				}

				public boolean readFavSugg(Context mctx) {

					boolean pass = false;
					prefs = mctx.getSharedPreferences("favsugg", Context.MODE_PRIVATE);
					pass = prefs.getBoolean("fav_sugg", false);

					return pass;

				}
				
	// For Check App-Version
				
	public void writeAppVersion(Context mctx) {

		prefs = mctx.getSharedPreferences("appversion", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		// Stores only a true flag and not a version value; readAppVersion reports whether this
		// method has run since the last clearAppVersion.
		editor.putBoolean("app_version", true);
		editor.commit();
	}

	public boolean readAppVersion(Context mctx) {

		boolean pass = false;
		prefs = mctx.getSharedPreferences("appversion", Context.MODE_PRIVATE);
		pass = prefs.getBoolean("app_version", false);

		return pass;

	}

	public void clearAppVersion(Context mctx) {

		prefs = mctx.getSharedPreferences("appversion", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();

	}
}

/*
 * Feeds push messages through the receiver into GcmIntentService and checks the booking status
 * each one leaves. A push for another booking changes nothing. Acceptance, start and end pushes
 * for booking 1 then move the status to confirm, start and empty.
 */
package com.prirenia.namastetaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.prirenia.namastetaxi.common.GcmIntentService;
import com.prirenia.namastetaxi.dbhelper.BookingInfoDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GcmIntentServiceTest extends JobTestBase {

	@Test
	public void pushesForTheCurrentBookingDriveTheRide() throws Exception {
		register();
		book();
		// Booking 99 is not the pending booking, so the status stays pending.
		push("JOURNEY_STARTED", "99", "Another ride started.");
		assertEquals("pending", pref.readBookStatus(app));

		push("BOOKING_ACCEPTANCE", "1", "Ravi is on the way.");
		assertEquals("confirm", pref.readBookStatus(app));
		BookingInfoDBHelper book_db = new BookingInfoDBHelper(app).open();
		Cursor cur = book_db.getAllContacts();
		assertTrue(cur.moveToFirst());
		// The acceptance push stores the driver id and name in the booking table's first two
		// columns.
		assertEquals("7", cur.getString(0));
		assertEquals("Ravi", cur.getString(1));
		cur.close();
		book_db.close();

		push("JOURNEY_STARTED", "1", "Your journey started.");
		assertEquals("start", pref.readBookStatus(app));
		push("BOOKING_END_DETAILS", "1", "Your journey ended.");
		assertEquals("", pref.readBookStatus(app));
		assertEquals("", pref.readBookingId(app));
		// Ending the ride clears the booking id and asks for a review.
		assertTrue(pref.readReviewStatus(app));
	}

	// GCM delivers the push to GcmBroadcastReceiver, which hands it on to GcmIntentService
	private void push(String type, String booking_id, String message) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.addCategory(app.getPackageName());
		push.putExtra("notification_type", type);
		push.putExtra("booking_id", booking_id);
		push.putExtra("message", message);
		push.putExtra("driver_id", "7");
		push.putExtra("driver_name", "Ravi");
		app.sendBroadcast(push);
		// Idling lets the receiver run and queue the service start; handleIntent then runs the
		// service's work on this thread.
		shadowOf(Looper.getMainLooper()).idle();
		Intent handed_on = nextService();
		assertEquals(GcmIntentService.class.getName(), handed_on.getComponent().getClassName());
		Robolectric.buildIntentService(GcmIntentService.class, handed_on).create().handleIntent();
	}
}

/*
 * Drives the booking screen end to end after registering. A successful booking writes a pending
 * status, a booking id and a pickup-drop row, then returns home. An empty drop, a cancelled fare
 * dialog and an unknown place are each refused.
 */
package com.prirenia.namastetaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.prirenia.namastetaxi.dbhelper.PickDropInfoDBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BookCabActivityTest extends JobTestBase {

	@Test
	public void bookingWritesPendingBookingAndOpensHome() throws Exception {
		register();
		BookCabActivity activity = openBookCab();
		final AutoCompleteTextView pickup = (AutoCompleteTextView) activity.findViewById(R.id.pickup_location_edt);
		// The pickup field starts filled from the coordinates the screen was opened with, which
		// the geocoder setup maps to this place.
		assertEquals("MG Road, Bengaluru", pickup.getText().toString());
		pickup.setText("bengal");
		// Both added places contain this text, so the suggestions reach two entries and the second
		// is the airport.
		waitFor(() -> pickup.getAdapter().getCount() == 2);
		assertEquals("Airport, Bengaluru", pickup.getAdapter().getItem(1));
		pickup.setText("MG Road, Bengaluru");

		Dialog dialog = fareDialog(activity, "Airport, Bengaluru");
		assertEquals("MG Road, Bengaluru", ((TextView) dialog.findViewById(R.id.pickup_location_value)).getText().toString());
		assertEquals("Airport, Bengaluru", ((TextView) dialog.findViewById(R.id.drop_location_value)).getText().toString());
		click(dialog, R.id.ok_btn);
		waitFor(() -> pref.readBookStatus(app).equals("pending"));
		assertEquals("1", pref.readBookingId(app));
		PickDropInfoDBHelper pd_db = new PickDropInfoDBHelper(app).open();
		Cursor cur = pd_db.getAllContacts();
		assertTrue(cur.moveToFirst());
		// Column 0 holds the pickup latitude, and column 2 holds the drop latitude, the airport's
		// 13.1986.
		assertEquals(String.valueOf(LAT), cur.getString(0));
		assertEquals("13.1986", cur.getString(2));
		cur.close();
		pd_db.close();
		// After booking, the screen starts the home map.
		assertEquals(CustomerMapActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cancelsAndRefusesEmptyOrUnknownDrop() throws Exception {
		register();
		BookCabActivity activity = openBookCab();
		click(activity, R.id.submit_btn);
		// Submitting with no drop sets an error on the field instead of asking for a fare.
		assertEquals("Please enter drop location", String.valueOf(((TextView) activity.findViewById(R.id.drop_location_edt)).getError()));

		click(fareDialog(activity, "Airport"), R.id.cancel_btn);
		assertEquals("Your current booking is canceled", ShadowToast.getTextOfLatestToast());
		// Cancelling the fare dialog leaves no booking id.
		assertEquals("", pref.readBookingId(app));

		type(activity, R.id.drop_location_edt, "Atlantis");
		click(activity, R.id.submit_btn);
		waitFor(() -> "Location not found. Please enter a valid location.".equals(ShadowToast.getTextOfLatestToast()));
	}
}

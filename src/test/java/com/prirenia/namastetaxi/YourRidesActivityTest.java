/*
 * Runs the rides screen against the backend after a customer registers and books once, then checks
 * one list row and the back button.
 */
package com.prirenia.namastetaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class YourRidesActivityTest extends JobTestBase {

	@Test
	public void showsTheCustomersRidesAndGoesBack() throws Exception {
		register();
		book();
		YourRidesActivity activity = Robolectric.buildActivity(YourRidesActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.rides_history_list);
		// The list fills only after a backend answer arrives, so the test waits until the adapter
		// holds exactly the one booking.
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Pickup : MG Road, Bengaluru", ((TextView) row.findViewById(R.id.pickup_loc_txt)).getText().toString());
		assertEquals("Drop : Airport", ((TextView) row.findViewById(R.id.drop_loc_txt)).getText().toString());
		String date = ((TextView) row.findViewById(R.id.datetime_txt)).getText().toString();
		// The stored booking time is shown reformatted as a two-digit day, three-letter month,
		// four-digit year and a 24-hour time.
		assertTrue(date, date.matches("\\d\\d [A-Z][a-z]{2} \\d{4} \\d\\d:\\d\\d"));

		click(activity, R.id.back_btn);
		// Back finishes the activity rather than opening another screen.
		assertTrue(activity.isFinishing());
	}
}

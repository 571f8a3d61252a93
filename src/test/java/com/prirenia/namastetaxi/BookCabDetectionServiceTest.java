/*
 * Checks that the tracking service follows a confirmed ride to its end. A started report moves the
 * status to start. A collected report clears the status and booking id, asks for a review and
 * broadcasts end.
 */
package com.prirenia.namastetaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prirenia.namastetaxi.service.BookCabDetectionService;

import java.util.List;

import org.junit.Test;

public class BookCabDetectionServiceTest extends JobTestBase {

	@Test
	public void startedThenCollectedEndsTheRide() throws Exception {
		acceptedRide();
		nextService(); // the pending booking's CancelService
		Intent tracking = nextService();
		assertEquals(BookCabDetectionService.class.getName(), tracking.getComponent().getClassName());
		driver("driver_id=7&bk_id=1&status=started");
		runService(BookCabDetectionService.class, tracking);
		// The tracking service picks up the started report from the backend and saves the new
		// status.
		waitFor(() -> pref.readBookStatus(app).equals("start"));

		driver("driver_id=7&bk_id=1&status=collected");
		waitFor(() -> pref.readBookStatus(app).equals(""));
		assertEquals("", pref.readBookingId(app));
		assertTrue(pref.readReviewStatus(app));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Keeps only the last booking_status broadcast, because reduce returns the later of each
		// pair.
		Intent status = sent.stream().filter(intent -> "booking_status".equals(intent.getAction())).reduce((a, b) -> b).get();
		assertEquals("end", status.getStringExtra("status"));
	}
}

/*
 * Runs the cancel timer for a booking nobody keeps. The countdown reaches the map, and a refused
 * cancellation is retried. The second attempt clears the booking, tells the user no drivers are
 * available and makes the backend refuse a late acceptance.
 */
package com.prirenia.namastetaxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.prirenia.namastetaxi.service.CancelService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class CancelServiceTest extends JobTestBase {

	@Test
	public void unacceptedBookingIsCancelledAfterAMinute() throws Exception {
		register();
		book();
		CustomerMapActivity map = openMap();
		// Skips the cab listing service, which map start queues before the cancel timer.
		nextService();
		Intent cancel = nextService();
		assertEquals(CancelService.class.getName(), cancel.getComponent().getClassName());
		runService(CancelService.class, cancel);
		// Two seconds of main looper time take the countdown down to 58.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("58 seconds left for a driver to accept", ((TextView) map.findViewById(R.id.count_txt)).getText().toString());

		// driver 7 takes the booking unseen, so the server refuses the cancellation; the service asks again later
		driver("driver_id=7&lat=12.97&long=77.6&bk_id=1&status=accepted");
		waitFor(() -> cancelRequests() >= 1);
		Thread.sleep(2000);
		// Exactly one request after two more seconds shows the retry waits rather than repeating
		// at once.
		assertEquals(1, cancelRequests());
		assertEquals("pending", pref.readBookStatus(app));
		// and gives it back
		driver("driver_id=7&bk_id=1&status=pending");

		waitFor(() -> pref.readBookStatus(app).equals(""));
		assertEquals(2, cancelRequests());
		assertEquals("No drivers available. Please try again", message(latestAlert()).toString());
		assertEquals("", pref.readBookingId(app));
		assertEquals("{\"process_sts\":\"no\",\"process_msg\":\"The booking is cancelled.\"}",
				driver("driver_id=7&lat=12.97&long=77.6&bk_id=1&status=accepted"));
	}

	/**
	 * Counts the requests logged under the url--- tag whose text names the cancel endpoint.
	 */
	private static long cancelRequests() {
		return ShadowLog.getLogsForTag("url---").stream().filter(log -> log.msg.contains("cab-booking-cancel")).count();
	}
}

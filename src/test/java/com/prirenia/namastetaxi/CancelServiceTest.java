package com.prirenia.namastetaxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.prirenia.namastetaxi.service.CancelService;

import java.time.Duration;

import org.junit.Test;

public class CancelServiceTest extends JobTestBase {

	@Test
	public void unacceptedBookingIsCancelledAfterAMinute() throws Exception {
		register();
		book();
		CustomerMapActivity map = openMap();
		nextService();
		Intent cancel = nextService();
		assertEquals(CancelService.class.getName(), cancel.getComponent().getClassName());
		runService(CancelService.class, cancel);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("58 seconds left for a driver to accept", ((TextView) map.findViewById(R.id.count_txt)).getText().toString());

		waitFor(() -> pref.readBookStatus(app).equals(""));
		assertEquals("No drivers available. Please try again", message(latestAlert()).toString());
		assertEquals("", pref.readBookingId(app));
		assertEquals("{\"process_sts\":\"no\",\"process_msg\":\"The booking is cancelled.\"}",
				driver("driver_id=7&lat=12.97&long=77.6&bk_id=1&status=accepted"));
	}
}

/*
 * Follows an accepted ride from the home screen. The cab listing shows the free driver, and the
 * accepting driver is written to the booking table. The user sees the same acceptance text in an
 * alert and in a notification, and the services switch to tracking.
 */
package com.prirenia.namastetaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import com.prirenia.namastetaxi.dbhelper.BookingInfoDBHelper;
import com.prirenia.namastetaxi.service.BookCabDetectionService;
import com.prirenia.namastetaxi.service.CancelService;

import org.junit.Test;

public class CabDetectionServiceTest extends JobTestBase {

	@Test
	public void listsFreeCabsAndStoresTheAcceptingDriver() throws Exception {
		driver("driver_id=8&driver_name=Mohan&driver_phone=9000000008&cab_no=KA02&cab_type=1&lat=12.97&long=77.6");
		CustomerMapActivity map = acceptedRide();
		String cabs = ((TextView) map.findViewById(R.id.cabs_txt)).getText().toString();
		// Only driver 8 is listed; driver 7, who accepted the booking, does not appear.
		assertEquals("8 : 12.97,77.6\nNearest cab : 2 min", cabs);

		BookingInfoDBHelper book_db = new BookingInfoDBHelper(app).open();
		Cursor cur = book_db.getAllContacts();
		assertTrue(cur.moveToFirst());
		assertEquals("7", cur.getString(cur.getColumnIndex(BookingInfoDBHelper.DRIVER_ID)));
		assertEquals("KA01", cur.getString(cur.getColumnIndex(BookingInfoDBHelper.CAB_NO)));
		cur.close();
		book_db.close();

		String message = message(latestAlert()).toString();
		assertTrue(message, message.startsWith("Ravi has accepted your booking"));
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		// Notification 1 carries the same text as the alert.
		assertEquals(message, notification.extras.getString(Notification.EXTRA_TEXT));
		// Map start queued the cancel timer for the pending booking, and the acceptance broadcast
		// then made chooseServices start tracking, so the two come out in that order.
		assertEquals(CancelService.class.getName(), nextService().getComponent().getClassName());
		assertEquals(BookCabDetectionService.class.getName(), nextService().getComponent().getClassName());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> "accept".equals(intent.getStringExtra("status"))));
	}
}

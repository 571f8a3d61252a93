/*
 * Covers the two ways the home screen can start. Without a login it finishes and opens
 * registration, yet the database tables still exist. After registering, it runs the cab service
 * with the device position, lists a driver, and opens booking and ride history from its buttons.
 */
package com.prirenia.namastetaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.prirenia.namastetaxi.service.CabDetectionService;

import org.junit.Test;

// The start: `mvn test -Dtest=CustomerMapActivityTest` launches the launcher activity against the stand-in backend
public class CustomerMapActivityTest extends JobTestBase {

	@Test
	public void firstStartCreatesTablesAndOpensRegistration() {
		CustomerMapActivity map = openMap();
		// The login check finishes the map before its layout is set.
		assertTrue(map.isFinishing());
		assertEquals(CustomerRegistrationActivity.class.getName(),
				shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		// The file is opened directly by name to show that the helper created the tables on this
		// first start.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("namastetaxi.sqlite").getPath(), null, 0);
		Cursor cur = db.rawQuery("select name from sqlite_master where type='table' and name in"
				+ " ('customer_info','booking_info','pickdrop_info')", null);
		assertEquals(3, cur.getCount());
		cur.close();
		db.close();
	}

	@Test
	public void registeredStartListsCabsAndOpensBookingAndRides() throws Exception {
		register();
		driver("driver_id=8&driver_name=Ravi&driver_phone=9000000008&cab_no=KA01&cab_type=1&lat=12.98&long=77.61");
		setPosition();
		final CustomerMapActivity map = openMap();

		// The first service started is the cab listing, carrying the GPS latitude set above.
		Intent cab_intent = nextService();
		assertEquals(CabDetectionService.class.getName(), cab_intent.getComponent().getClassName());
		assertEquals(LAT, cab_intent.getDoubleExtra("latitude", 0), 0);
		runService(CabDetectionService.class, cab_intent);
		waitFor(() -> ((TextView) map.findViewById(R.id.cabs_txt)).getText().toString().contains("8 : 12.98,77.61"));

		click(map, R.id.book_cab_btn);
		Intent book = shadowOf(map).getNextStartedActivity();
		assertEquals(BookCabActivity.class.getName(), book.getComponent().getClassName());
		// The booking screen receives the same coordinates the map read.
		assertEquals(LNG, book.getDoubleExtra("longitude", 0), 0);
		click(map, R.id.your_rides_btn);
		assertEquals(YourRidesActivity.class.getName(),
				shadowOf(map).getNextStartedActivity().getComponent().getClassName());
	}
}

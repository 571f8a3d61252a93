/*
 * Shared setup and user steps for the app's end-to-end tests. Each test gets a fresh backend and
 * two known places. Helpers drive screens by view id, and wait on asynchronous work by idling the
 * main looper. They also read and run the service starts the app queued, and post driver updates
 * over HTTP. The higher steps build on each other: register fills the form reached from openMap,
 * book opens the booking screen, and acceptedRide chains registration, booking, a driver's
 * acceptance and the map's cab service.
 */
package com.prirenia.namastetaxi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.prirenia.namastetaxi.common.PreferenceData;
import com.prirenia.namastetaxi.service.CabDetectionService;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.HttpClientRunner;
import standin.ShadowGeocoder;
import standin.TaxiBackend;

// What the job tests share: the stand-in backend, the map's places, and the user's steps
@RunWith(HttpClientRunner.class)
public abstract class JobTestBase {

	/**
	 * The device position; the geocoder setup maps it to MG Road, so the booking screen's pickup
	 * starts there.
	 */
	protected static final double LAT = 12.9756, LNG = 77.6050;
	protected Application app;
	protected PreferenceData pref = new PreferenceData();
	private TaxiBackend backend;
	/**
	 * Holds the services run by runService, which are destroyed after each test.
	 */
	private List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

	@Before
	public void startBackend() throws Exception {
		app = RuntimeEnvironment.getApplication();
		backend = new TaxiBackend();
		// Clears places left from earlier tests before adding the two used here.
		ShadowGeocoder.reset();
		ShadowGeocoder.addPlace("MG Road, Bengaluru", LAT, LNG);
		ShadowGeocoder.addPlace("Airport, Bengaluru", 13.1986, 77.7066);
	}

	@After
	public void stopBackend() {
		// Destroying the started services first stops their work before the backend they talk to
		// goes away.
		for (ServiceController<?> service : services)
			service.destroy();
		backend.stop();
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls for up to 90 seconds, idling the main looper before each check so posted callbacks
		// and broadcasts run; after that it fails with timed out.
		long end = System.currentTimeMillis() + 90000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The short sleep gives background threads time to finish their network calls.
			Thread.sleep(20);
		}
	}

	// the drivers' app
	protected static String driver(String query) throws Exception {
		try (InputStream in = new URL("https://taxi-api.example/driver-update?" + query).openStream()) {
			// Returns the backend's reply as text, such as the JSON refusal that CancelServiceTest
			// compares.
			return new String(in.readAllBytes());
		}
	}

	protected <T extends Service> ServiceController<T> runService(Class<T> type, Intent intent) {
		// Creates the service and delivers one start command with flags 0 and start id 1.
		ServiceController<T> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
		services.add(service);
		return service;
	}

	protected Intent nextService() {
		// Each call removes and returns the next queued startService intent, so calls must follow
		// the order in which the app started services.
		return shadowOf(app).getNextStartedService();
	}

	protected static AlertDialog latestAlert() throws InterruptedException {
		// ProgressDialog is itself an AlertDialog, so it is excluded to skip loading spinners.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static CharSequence message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage();
	}

	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the click's posted work before the caller looks for the next dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Object screen, int id, String text) {
		// Accepts either a dialog or an activity as the place to find the view.
		TextView view = (TextView) (screen instanceof Dialog ? ((Dialog) screen).findViewById(id)
				: ((Activity) screen).findViewById(id));
		view.setText(text);
	}

	protected static void click(Object screen, int id) {
		(screen instanceof Dialog ? ((Dialog) screen).findViewById(id)
				: ((Activity) screen).findViewById(id)).performClick();
	}

	protected void setPosition() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(LAT);
		location.setLongitude(LNG);
		// Only the GPS provider is set, which is the one the map tries first.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	// the app's start opens the registration
	protected CustomerRegistrationActivity fillRegistration(String name, String phone, String email) {
		// Without a login the map finishes and starts registration; that start intent builds the
		// registration screen.
		Intent start = shadowOf(openMap()).getNextStartedActivity();
		CustomerRegistrationActivity activity = Robolectric.buildActivity(CustomerRegistrationActivity.class, start).setup().get();
		type(activity, R.id.name_edt, name);
		type(activity, R.id.phone_edt, phone);
		type(activity, R.id.email_edt, email);
		click(activity, R.id.resisterbtn);
		return activity;
	}

	// the user registers and types the code that the success dialog tells
	protected CustomerRegistrationActivity register() throws Exception {
		CustomerRegistrationActivity activity = fillRegistration("Asha", "9845012345", "asha@mail.in");
		AlertDialog success = latestAlert();
		// Strips every non-digit, so Your verification code is 4821 gives 4821.
		String code = message(success).toString().replaceAll("\\D", "");
		press(success, AlertDialog.BUTTON_NEUTRAL);
		Dialog code_dialog = ShadowDialog.getLatestDialog();
		type(code_dialog, R.id.enter_code_edt, code);
		click(code_dialog, R.id.submit_btn);
		waitFor(() -> pref.readLoginStatus(app));
		return activity;
	}

	protected BookCabActivity openBookCab() throws Exception {
		Intent intent = new Intent(app, BookCabActivity.class);
		intent.putExtra("latitude", LAT);
		intent.putExtra("longitude", LNG);
		final BookCabActivity activity = Robolectric.buildActivity(BookCabActivity.class, intent).setup().get();
		// Waits until the pickup field is filled from the start coordinates.
		waitFor(() -> ((TextView) activity.findViewById(R.id.pickup_location_edt)).length() > 0);
		return activity;
	}

	// the booking dialog for a drop location, once the fare is known
	protected Dialog fareDialog(BookCabActivity activity, String drop) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		type(activity, R.id.drop_location_edt, drop);
		click(activity, R.id.submit_btn);
		// Waits for a newer dialog that is not a progress spinner and has an OK button, which is
		// the fare dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn) != null);
		return ShadowDialog.getLatestDialog();
	}

	protected void book() throws Exception {
		// Confirms the fare for the airport and waits for the pending status.
		click(fareDialog(openBookCab(), "Airport"), R.id.ok_btn);
		waitFor(() -> pref.readBookStatus(app).equals("pending"));
	}

	// driver 7 accepts the user's booking, and the home screen's CabDetectionService sees it, then stops
	protected CustomerMapActivity acceptedRide() throws Exception {
		register();
		book();
		driver("driver_id=7&driver_name=Ravi&driver_phone=9000000007&cab_no=KA01&cab_type=1&lat=12.99&long=77.62&bk_id=1&status=accepted");
		setPosition();
		CustomerMapActivity map = openMap();
		// Runs the cab service the map queued; it notices the acceptance and saves confirm.
		ServiceController<CabDetectionService> service = runService(CabDetectionService.class, nextService());
		waitFor(() -> pref.readBookStatus(app).equals("confirm"));
		// Destroyed once the ride is confirmed, so it does no more work during the test.
		service.destroy();
		return map;
	}

	protected CustomerMapActivity openMap() {
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(CustomerMapActivity.class).setup().get();
	}
}

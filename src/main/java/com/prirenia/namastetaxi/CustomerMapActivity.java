/*
 * Serves as the home screen: users without a login are sent to registration, others see nearby
 * cabs and the acceptance countdown, and can open booking or ride history. On start it takes a
 * last known position, then chooseServices reads the saved booking status and runs either the cab
 * listing and cancel-timer services or the ride tracking service. Those services report back
 * through broadcasts, which ReceiveMapNotification turns into text, dialogs or toasts. A booking
 * status broadcast calls chooseServices again, so the running services follow the new state. The
 * receiver is registered in onCreate and removed in onDestroy.
 */
package com.prirenia.namastetaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prirenia.namastetaxi.common.PreferenceData;
import com.prirenia.namastetaxi.common.Util;
import com.prirenia.namastetaxi.dbhelper.DBHelper;
import com.prirenia.namastetaxi.model.DriverModel;
import com.prirenia.namastetaxi.service.BookCabDetectionService;
import com.prirenia.namastetaxi.service.CabDetectionService;
import com.prirenia.namastetaxi.service.CancelService;

import java.util.ArrayList;

public class CustomerMapActivity extends Activity {

	/**
	 * These stay at 0.0 when neither GPS nor network has a last known fix; both the cab service
	 * and the booking screen get these values.
	 */
	private double latitude = 0.0, longitude = 0.0;
	private TextView cabs_txt, count_txt;
	private ReceiveMapNotification map_receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Opening and closing the database here lets the helper create it before the login check
		// can finish the activity; the first-start test expects its three tables even when
		// registration opens.
		DBHelper db = new DBHelper(this);
		db.open();
		db.close();

		if (!new PreferenceData().readLoginStatus(this)) {
			startActivity(new Intent(this, CustomerRegistrationActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_customermap);
		cabs_txt = (TextView) findViewById(R.id.cabs_txt);
		count_txt = (TextView) findViewById(R.id.count_txt);

		// This is registered only after the login check, so map_receiver stays null on the early
		// return and onDestroy must test it before unregistering.
		map_receiver = new ReceiveMapNotification();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Util.CAB_RECEIVER);
		filter.addAction(Util.COUNT_RECEIVER);
		filter.addAction(Util.BOOKING_STATUS);
		filter.addAction(Util.NET_RECEIVER);
		registerReceiver(map_receiver, filter);

		LocationManager location_manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = location_manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// GPS is tried first, and the network provider only when GPS has no fix.
		if (location == null)
			location = location_manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}

		chooseServices();

		Button book_cab_btn = (Button) findViewById(R.id.book_cab_btn);
		book_cab_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerMapActivity.this, BookCabActivity.class);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				startActivity(intent);
			}
		});

		Button your_rides_btn = (Button) findViewById(R.id.your_rides_btn);
		your_rides_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(CustomerMapActivity.this, YourRidesActivity.class));
			}
		});
	}

	/**
	 * Picks the background services for the saved booking status. A confirmed or started ride
	 * stops cab listing and the cancel timer and starts tracking. Any other state stops tracking
	 * and restarts cab listing with the current coordinates, and runs the cancel timer only while
	 * pending. Example: with a pending booking the cab and cancel services start; once acceptance
	 * is broadcast, this runs again, stops both and starts tracking.
	 */
	private void chooseServices() {
		String book_status = new PreferenceData().readBookStatus(this);
		Intent cab_intent = new Intent(this, CabDetectionService.class);
		Intent cancel_intent = new Intent(this, CancelService.class);
		Intent book_intent = new Intent(this, BookCabDetectionService.class);
		if (book_status.equals(Util.CONFIRM) || book_status.equals(Util.START)) {
			stopService(cab_intent);
			stopService(cancel_intent);
			startService(book_intent);
		} else {
			stopService(book_intent);
			cab_intent.putExtra("latitude", latitude);
			cab_intent.putExtra("longitude", longitude);
			startService(cab_intent);
			if (book_status.equals(Util.PENDING))
				startService(cancel_intent);
			else
				stopService(cancel_intent);
		}
	}

	@Override
	protected void onDestroy() {
		if (map_receiver != null)
			unregisterReceiver(map_receiver);
		super.onDestroy();
	}

	/**
	 * Handles the four actions registered in onCreate and writes into the views found there.
	 */
	private class ReceiveMapNotification extends BroadcastReceiver {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Util.CAB_RECEIVER)) {
				ArrayList<DriverModel> driver_list = (ArrayList<DriverModel>) intent
						.getSerializableExtra("driverlocation");
				String shortesttime = intent.getStringExtra("shortesttime");
				// Builds one line per driver as id, colon and position, then an optional
				// nearest-cab line; one driver gives 8 : 12.97,77.6, a newline, then Nearest cab :
				// 2 min.
				String cabs = "";
				for (DriverModel model : driver_list) {
					cabs += model.getDriver_id() + " : " + model.getLatlng() + "\n";
				}
				// A null or empty time leaves just the driver lines.
				if (shortesttime != null && !shortesttime.equals(""))
					cabs += "Nearest cab : " + shortesttime;
				cabs_txt.setText(cabs);
			} else if (action.equals(Util.COUNT_RECEIVER)) {
				// The count extra is shown as given, so 58 becomes 58 seconds left for a driver to
				// accept.
				count_txt.setText(intent.getStringExtra("count") + " seconds left for a driver to accept");
			} else if (action.equals(Util.BOOKING_STATUS)) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(CustomerMapActivity.this);
				dialog.setMessage(intent.getStringExtra("message"));
				dialog.setNeutralButton("OK", null);
				// The dialog can't be cancelled, so the user must press OK to dismiss the status
				// message.
				dialog.setCancelable(false);
				dialog.show();
				// The status has changed, so the services are picked again from the newly saved
				// booking status.
				chooseServices();
			} else if (action.equals(Util.NET_RECEIVER)) {
				Toast.makeText(CustomerMapActivity.this, "Please enable internet connection.", Toast.LENGTH_LONG)
						.show();
			}
		}
	}
}

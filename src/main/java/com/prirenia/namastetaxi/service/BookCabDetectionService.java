/*
 * Polls the server every 15 seconds, from creation until destruction, for the engaged driver's
 * position and the booking status. Each tick reads driver_id from the first booking_info row and
 * the booking id from PreferenceData, then requests the driver-location endpoint. A reply with
 * process_sts "yes" yields one DriverModel, and the list is always broadcast as "cabreceiver".
 * When the status is "started" or "collected", a "booking_status" broadcast and a notification are
 * sent, guarded by notification flags in PreferenceData. On "collected", the stored booking,
 * driver image and booking preferences are cleared first.
 */
package com.prirenia.namastetaxi.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import com.prirenia.namastetaxi.common.GenericAsynTask;
import com.prirenia.namastetaxi.common.PreferenceData;
import com.prirenia.namastetaxi.common.Util;
import com.prirenia.namastetaxi.dbhelper.BookingInfoDBHelper;
import com.prirenia.namastetaxi.model.DriverModel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BookCabDetectionService extends Service {

	private Timer timer;
	/**
	 * Fixed period of 15000 ms between polls.
	 */
	private static final int UPDATE_TIME = 1000 * 15;
	private GenericAsynTask task;
	/**
	 * Kept across ticks, so when booking_info is empty the previous value, or "" at first, is sent
	 * again.
	 */
	private String driver_id = "";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	@SuppressLint("NewApi")
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		stopSelf();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer();

		// Zero delay, so the first poll starts at once on the Timer's own thread rather than the
		// main thread.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				BookingInfoDBHelper book_db = new BookingInfoDBHelper(
						BookCabDetectionService.this);
				book_db.open();
				Cursor cur = book_db.getAllContacts();
				// Only the first row is read; with no rows the cursor is not read at all.
				cur.moveToFirst();
				if (cur.getCount() > 0) {
					driver_id = cur.getString(cur
							.getColumnIndex(BookingInfoDBHelper.DRIVER_ID));
				}
				cur.close();
				book_db.close();

				String bk_id = new PreferenceData()
						.readBookingId(BookCabDetectionService.this);

				String url = "https://taxi-api.example/current-engaged-driver-location"
						+ "?driver_id=" + driver_id + "&bk_id=" + bk_id;

				// Replaced on every tick, so onDestroy can cancel only the latest request.
				task = new GenericAsynTask("", BookCabDetectionService.this,
						url, null);
				task.setOnTaskListener(new GenericAsynTask.TaskListener() {

					@Override
					public void onSuccess(String result) {
						Log.v("result----", "" + result);
						String booking_status = "";
						ArrayList<DriverModel> driver_list = new ArrayList<DriverModel>();
						try {
							JSONObject obj = new JSONObject(result);

							// When process_sts is not "yes", booking_status stays "" and the list
							// stays empty, so neither status branch below matches.
							if (obj.getString("process_sts").equalsIgnoreCase(
									"yes")) {

								booking_status = obj.getString("booking_status");

								String cur_lat = obj.getString("curr_lat");
								String cur_lng = obj.getString("curr_long");
								String latlng = cur_lat + "," + cur_lng;

								DriverModel model = new DriverModel();
								model.setDriver_id(driver_id);
								model.setLatlng(latlng);
								driver_list.add(model);

							}

							if (booking_status
									.equalsIgnoreCase("collected")) {
								// Stored booking data is cleared before the flag check, so this
								// cleanup repeats on every poll that still reports "collected".
								BookingInfoDBHelper book_db = new BookingInfoDBHelper(
										BookCabDetectionService.this);
								book_db.open();
								book_db.deleteAllContact();
								book_db.close();
								
								Util.deleteDriverImage(BookCabDetectionService.this);
								new PreferenceData().clearBookStatus(BookCabDetectionService.this);
								new PreferenceData().clearBookingId(BookCabDetectionService.this);

								// The end message goes out only when the "not_end" flag reads
								// false, and the flag is written before the broadcast.
								boolean msg_status = new PreferenceData()
										.readNotificationStatus(
												BookCabDetectionService.this,
												"not_end");
								if (!msg_status) {
									
									new PreferenceData().writeReviewStatus(BookCabDetectionService.this);

									new PreferenceData()
											.writeNotificationStatus(
													BookCabDetectionService.this,
													"not_end");

									String msg = "Your journey successfully ended.";
									Intent intent = new Intent(
											"booking_status");
									intent.putExtra("message", msg);
									intent.putExtra("status", "end");
									sendBroadcast(intent);
									Util.generateNotification(
											BookCabDetectionService.this, msg);
								}

							} else if (booking_status
									.equalsIgnoreCase("started")) {
								// Same guard for the start message with the "not_start" flag; the
								// book status "start" is saved alongside it.
								boolean msg_status = new PreferenceData()
										.readNotificationStatus(
												BookCabDetectionService.this,
												"not_start");
								if (!msg_status) {
									String msg = "Your journey has been started successfully.";
									new PreferenceData()
											.writeNotificationStatus(
													BookCabDetectionService.this,
													"not_start");
									
									new PreferenceData().writeBookStatus(BookCabDetectionService.this, "start");
									Intent intent = new Intent(
											"booking_status");
									intent.putExtra("message", msg);
									intent.putExtra("status", "start");
									sendBroadcast(intent);
									Util.generateNotification(
											BookCabDetectionService.this, msg);
								}
							}
						} catch (JSONException e) {
							// A malformed reply or missing key lands here, and the list built so
							// far is still broadcast below.
							e.printStackTrace();
						}

						// Sent after every successful reply, even with an empty list; DriverModel
						// is Serializable, so the ArrayList can travel as an extra.
						Intent intent = new Intent("cabreceiver");
						intent.putExtra("driverlocation", driver_list);
						sendBroadcast(intent);

					}

					// Failures are ignored; the next tick simply tries again.
					@Override
					public void onFailure(String result) {

					}
				});
				task.execute();

			}
		}, 0, UPDATE_TIME);
	}

	@Override
	public void onDestroy() {
		// Cancelling stops future ticks; the pending request is cancelled separately below.
		if (timer != null)
			timer.cancel();
		if (task != null) {
			task.cancel(true);
		}
		super.onDestroy();
	}

}

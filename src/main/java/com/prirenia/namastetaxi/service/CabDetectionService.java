/*
 * Shows nearby cabs and watches for a booking acceptance by polling the server every 15 seconds. A
 * start command carrying latitude and longitude sets the search point, and the first such command
 * starts the timer. Each tick skips while either coordinate is zero, and otherwise sends the
 * coordinates, the saved cab type and the booking id. A reply with process_status "yes" gives the
 * driver list and an estimated time, and both are broadcast as "cabreceiver" after every
 * successful reply. An accepted booking in booking_details is saved into booking_info, book status
 * becomes "confirm", and a "booking_status" broadcast and notification are sent once, guarded by
 * the "not_accept" flag.
 */
package com.prirenia.namastetaxi.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CabDetectionService extends Service {

	private Timer timer;
	private static final int UPDATE_TIME = 1000 * 15;
	/**
	 * 0.0 means no position has been given yet; run() skips ticks while either value is exactly
	 * zero.
	 */
	private double mLatitude = 0.000000;
	private double mLongitude = 0.000000;
	private GenericAsynTask task;
	/**
	 * Prevents a second TimerTask on the same timer when more start commands arrive; reset in
	 * onDestroy.
	 */
	private boolean flag = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Commands without extras change nothing; with START_STICKY the system may restart the
		// service with a null intent, and then no timer runs until coordinates arrive.
		if (intent != null && intent.getExtras() != null) {
			// Later commands only move the search point, because the running task reads these
			// fields on each tick.
			mLatitude = intent.getDoubleExtra("latitude", 0.0);
			mLongitude = intent.getDoubleExtra("longitude", 0.0);
			if (flag == false) {
				startTimer();
			}
		}
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here so startTimer has a live timer to schedule on; onDestroy cancels it for
		// good.
		timer = new Timer();
	}

	@Override
	@SuppressLint("NewApi")
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		stopSelf();
	}

	@Override
	public void onDestroy() {
		flag = false;
		if (timer != null)
			timer.cancel();
		if (task != null)
			task.cancel(true);
		super.onDestroy();
	}

	private void startTimer() {
		flag = true;
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// Exactly 0.0 counts as unknown, e.g. a start command lacking "latitude" defaults
				// to 0.0 and every tick is skipped.
				if (mLatitude == 0.000000 || mLongitude == 0.000000) {
				} else {

					String bk_id = new PreferenceData()
							.readBookingId(CabDetectionService.this);

					String cab_type = new PreferenceData()
							.readCabType(CabDetectionService.this);

					String url = "https://taxi-api.example/show-cabs-around-customer"
							+ "?curent_lat=" + mLatitude + "&curent_long="
							+ mLongitude + "&cab_type_id=" + cab_type
							+ "&bk_id=" + bk_id;
					// Replaced on each tick, so onDestroy can cancel only the most recent request.
					task = new GenericAsynTask("",
							CabDetectionService.this, url, null);

					task.setOnTaskListener(new GenericAsynTask.TaskListener() {

						@Override
						public void onSuccess(String result) {
							Log.v("result----", "" + result);
							String shortesttime = "";
							ArrayList<DriverModel> driver_list = new ArrayList<DriverModel>();
							try {
								JSONObject obj = new JSONObject(result);
								String status = obj.getString("process_status");

								if (status.equalsIgnoreCase("yes")) {

									JSONArray values = obj
											.getJSONArray("driver_data");

									for (int i = 0; i < values.length(); i++) {
										JSONObject lactlong_obj = values
												.getJSONObject(i);
										DriverModel model = new DriverModel();
										model.setDriver_id(lactlong_obj
												.getString("driver_id"));
										model.setLatlng(lactlong_obj
												.getString("ltlngs"));

										// Only the first driver's timetake is kept, e.g. with
										// three drivers the value comes from index 0.
										if (shortesttime.equals("")) {
											shortesttime = lactlong_obj
													.getString("timetake");
										}

										driver_list.add(model);
									}

								}

								// Read even when process_status is not "yes"; if booking_details
								// is missing, the catch below runs and the driver list is still
								// broadcast.
								JSONObject booking_obj = obj
										.getJSONObject("booking_details");
								String bk_status = booking_obj
										.getString("bk_status");
								String message = booking_obj
										.getString("message");
								if (bk_status.equalsIgnoreCase("yes")) {

									String bookstatus = "accept";
									String estimated_pickup_time = booking_obj
											.getString("time");
									String driver_id = booking_obj
											.getString("driver_id");
									String driver_curr_lat = booking_obj
											.getString("driver_curr_lat");
									String driver_curr_long = booking_obj
											.getString("driver_curr_long");
									String driver_name = booking_obj
											.getString("driver_name");
									String driver_phone = booking_obj
											.getString("driver_phone");
									String cab_no = booking_obj
											.getString("cab_no");
									String cab_type = booking_obj
											.getString("cab_type");
									String driver_image = booking_obj
											.getString("driver_image");

									boolean msg_status = new PreferenceData()
											.readNotificationStatus(
													CabDetectionService.this,
													"not_accept");

									// Acts only on a non-empty message while the "not_accept" flag
									// reads false.
									if (!message.equals("") && msg_status == false) {
										// store db
										BookingInfoDBHelper book_db = new BookingInfoDBHelper(
												CabDetectionService.this);
										book_db.open();

										// Update first and insert only when no row matched, e.g.
										// an empty table returns 0 and gets one new row for this
										// driver.
										long id = book_db.updateContact(
												driver_id, driver_name,
												driver_phone,
												estimated_pickup_time,
												driver_curr_lat,
												driver_curr_long, cab_no,
												cab_type, driver_image);

										if (id == 0) {
											book_db.insertContact(driver_id,
													driver_name, driver_phone,
													estimated_pickup_time,
													driver_curr_lat,
													driver_curr_long, cab_no,
													cab_type, driver_image);
										}
										book_db.close();

										new PreferenceData()
												.writeBookStatus(
														CabDetectionService.this,
														"confirm");

										new PreferenceData()
												.writeNotificationStatus(
														CabDetectionService.this,
														"not_accept");
										Intent intent = new Intent(
												"booking_status");
										intent.putExtra("message", message);
										intent.putExtra("status", bookstatus);
										sendBroadcast(intent);
										Util.generateNotification(
												CabDetectionService.this,
												message);
									}
								}

							} catch (JSONException e) {
								// Parsing errors are only printed; the broadcast below still goes
								// out with what was collected.
								e.printStackTrace();
							}

							// Sent after every successful reply, with an empty list and "" time
							// when nothing was parsed.
							Intent intent = new Intent("cabreceiver");
							intent.putExtra("driverlocation", driver_list);
							intent.putExtra("shortesttime", shortesttime);
							sendBroadcast(intent);

						}

						// Failed requests are ignored; the next tick retries with the current
						// coordinates.
						@Override
						public void onFailure(String result) {

						}

					});

					task.execute();
				}

			}
		}, 0, UPDATE_TIME);
	}

}

/*
 * Handles push messages for the current booking. onHandleIntent sorts the message by type and
 * passes real messages to sendNotification as "success", then releases the wake lock. For
 * acceptance, ride start and ride end, the message is acted on only when its booking_id matches
 * the stored one. A per-type flag in PreferenceData lets the state change and the "booking_status"
 * broadcast happen once, while the system notification is shown on every matching delivery.
 */
package com.prirenia.namastetaxi.common;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.prirenia.namastetaxi.dbhelper.BookingInfoDBHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
	private static String TAG = "GCMIntentService";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		String messageType = gcm.getMessageType(intent);
		// A message with no extras is skipped, but the wake lock is still released below.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				// Send errors and deleted messages are passed as "failed", which sendNotification
				// ignores.
				sendNotification(extras, "failed");
			}

			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				sendNotification(extras, "failed");
			}

			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				sendNotification(extras, "success");
				Log.i(TAG, "Received: " + extras.toString());
			}
		}
		// Runs on every path, releasing the wake lock that GcmBroadcastReceiver took when it
		// started this service.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(Bundle bundle, String status) {
		// Only "success" calls do anything; a missing notification_type also leaves state
		// unchanged.
		if (status.equals("success")) {
			if (bundle != null) {
				String notification_type = bundle.getString("notification_type");
				Log.e("type-----", notification_type + "");
				String message = bundle.getString("message");
				if (notification_type != null) {
					//following is for booking acceptance
					if(notification_type.equals("BOOKING_ACCEPTANCE")){
						String booking_id = bundle.getString("booking_id");
						String curr_booking_id = new PreferenceData().readBookingId(this);
						// Messages for any other booking than the stored one are dropped without a
						// notification.
						if(booking_id.equals(curr_booking_id)){
							String estimated_pickup_time = bundle.getString("estimated_pickup_time");
							String driver_id = bundle.getString("driver_id");
							String driver_curr_lat = bundle.getString("driver_curr_lat");
							String driver_curr_long = bundle.getString("driver_curr_long");
							String driver_name = bundle.getString("driver_name");
							String driver_phone = bundle.getString("driver_phone");
							String cab_no = bundle.getString("cab_no");
							String cab_type = bundle.getString("cab_type");
							String driver_image = bundle.getString("driver_image");
							
							Util.generateNotification(GcmIntentService.this, message);
							
							// The "not_accept" flag is written after the first acceptance is
							// handled, so a repeated delivery shows the notification again but
							// leaves the database and broadcast alone.
							boolean msg_status = new PreferenceData().readNotificationStatus(GcmIntentService.this, "not_accept");
							if(!msg_status){
								//updating driver value
								BookingInfoDBHelper book_db = new BookingInfoDBHelper(GcmIntentService.this);
								book_db.open();
								// Updates the existing driver row first and inserts one only when
								// no row was updated, so one row holds the driver details.
								long count = book_db.updateContact(driver_id, driver_name, driver_phone, estimated_pickup_time, driver_curr_lat, driver_curr_long, cab_no, cab_type, driver_image);
								//inserting new
								if(count == 0)
									book_db.insertContact(driver_id, driver_name, driver_phone, estimated_pickup_time, driver_curr_lat, driver_curr_long, cab_no, cab_type, driver_image);
								
								book_db.close();
						
								new PreferenceData().writeBookStatus(GcmIntentService.this, "confirm");
								new PreferenceData().writeNotificationStatus(GcmIntentService.this, "not_accept");
								
								// Screens listening for "booking_status" learn the booking was
								// accepted, along with the server's message text.
								Intent intent = new Intent("booking_status");
								intent.putExtra("message", message);
								intent.putExtra("status", "accept");
								sendBroadcast(intent);
							}
						}
					}
					//following is for ending ride
					else if(notification_type.equals("BOOKING_END_DETAILS")){
						String booking_id = bundle.getString("booking_id");
						String curr_booking_id = new PreferenceData().readBookingId(this);
						if(booking_id.equals(curr_booking_id)){
							Util.generateNotification(this, message);
							String sts = "";
							if(notification_type.equals("BOOKING_END_DETAILS"))
								sts = "end";
							else
								sts = "reject";
							
							// Booking rows, the driver image, the booking status and the booking
							// id are all cleared before the flag check, so later messages for this
							// booking no longer match at the id comparison.
							BookingInfoDBHelper book_db = new BookingInfoDBHelper(this);
							book_db.open();
							book_db.deleteAllContact();
							book_db.close();
							Util.deleteDriverImage(this);
							new PreferenceData().clearBookStatus(this);
							new PreferenceData().clearBookingId(this);
							boolean msg_status;
							if(notification_type.equals("BOOKING_END_DETAILS")){
								msg_status = new PreferenceData().readNotificationStatus(this, "not_end");
							}
							else{
								msg_status = new PreferenceData().readNotificationStatus(this, "not_reject");
							}
						
							if(!msg_status){
								if(notification_type.equals("BOOKING_END_DETAILS")){
									// Ending a ride also writes the review status, before the
									// "not_end" flag blocks repeats.
									new PreferenceData().writeReviewStatus(this);
									new PreferenceData().writeNotificationStatus(this, "not_end");
								}
								else{
									new PreferenceData().writeNotificationStatus(this, "not_reject");
								}
								Intent intent = new Intent("booking_status");
								intent.putExtra("message", message);
								intent.putExtra("status", sts);
								sendBroadcast(intent);
							}
						}
					}
					//following is for starting ride
					else if(notification_type.equals("JOURNEY_STARTED")){
						String booking_id = bundle.getString("booking_id");
						String curr_booking_id = new PreferenceData().readBookingId(this);
						if(booking_id.equals(curr_booking_id)){
							Util.generateNotification(this, message);
							boolean msg_status = new PreferenceData().readNotificationStatus(this, "not_start");
							if(!msg_status){
								new PreferenceData().writeNotificationStatus(this, "not_start");
								// The stored booking status moves to "start" only on the first
								// delivery, guarded by the "not_start" flag.
								new PreferenceData().writeBookStatus(this, "start");
								Intent intent = new Intent("booking_status");
								intent.putExtra("message", message);
								intent.putExtra("status", "start");
								sendBroadcast(intent);
							}
						}
					}
					//following for cab arrived
					else if(notification_type.equals("CAB_ARRIVED")){
						// Cab arrival only shows a notification: there is no booking id check and
						// no stored state changes.
						Util.generateNotification(this, message);
					}
				}
			}
		}
	}
}

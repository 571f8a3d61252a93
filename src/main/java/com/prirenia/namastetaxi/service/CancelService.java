/*
 * Runs a one-minute countdown for a new booking and then cancels it with the server if it is still
 * pending. Each second it broadcasts the remaining seconds to "count_receiver". After the minute,
 * a background thread sends the cancel request. On success it clears the stored booking data,
 * broadcasts a "reject" status, posts a notification and stops itself. Otherwise it retries every
 * 15 seconds on the same Timer.
 */
package com.prirenia.namastetaxi.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.prirenia.namastetaxi.common.Connection;
import com.prirenia.namastetaxi.common.PreferenceData;
import com.prirenia.namastetaxi.common.Util;
import com.prirenia.namastetaxi.dbhelper.BookingInfoDBHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelService extends Service {
    /**
     * Shared by the first delayed cancel and every retry, so cancelling it here ends the whole
     * retry chain.
     */
    private Timer timer;
    private CountDownTimer cnt_time;

    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancelBooking();
            }
        }, 60000);

        // The remaining seconds use integer division, so 59400 ms left is sent as "59".
        cnt_time = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                Intent intent = new Intent("count_receiver");
                intent.setPackage(getPackageName());
                intent.putExtra("count", String.valueOf(millisUntilFinished / 1000));
                sendBroadcast(intent);
            }

            public void onFinish() {
                if (cnt_time != null)
                    cnt_time.cancel();
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        // Cancelling both timers stops tick broadcasts and any queued cancel request once the
        // service is destroyed.
        if (cnt_time != null)
            cnt_time.cancel();
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void cancelBooking() {
        String status = new PreferenceData().readBookStatus(CancelService.this);
        // Only a "pending" booking is cancelled. Any other status schedules nothing, so the
        // retries end here.
        if (status.equals("pending")) {
            // The network call runs on its own thread rather than inside the TimerTask.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String bk_id = new PreferenceData().readBookingId(CancelService.this);
                    String postRequest = "https://namaste.example/cab-booking-cancel?bk_id=" + bk_id;
                    String get_response = Connection.serverCallGet(postRequest);
                    // Empty defaults mean a reply that cannot be parsed, or lacks a field, falls
                    // through to the retry branch.
                    String process_sts = "";
                    String process_msg = "";
                    try {
                        JSONObject jresp = new JSONObject(get_response);
                        process_sts = jresp.getString("process_sts");
                        process_msg = jresp.getString("process_msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Either a "yes" status or an "undefined" message is taken as the booking
                    // being gone on the server.
                    if (process_sts.equalsIgnoreCase("yes") || process_msg.equalsIgnoreCase("undefined")) {
                        BookingInfoDBHelper book_db = new BookingInfoDBHelper(CancelService.this);
                        book_db.open();
                        book_db.deleteAllContact();
                        book_db.close();
                        Util.deleteDriverImage(CancelService.this);
                        new PreferenceData().clearBookStatus(CancelService.this);
                        new PreferenceData().clearBookingId(CancelService.this);
                        new PreferenceData().clearNotificationStatus(CancelService.this);

                        Intent intent = new Intent("booking_status");
                        intent.setPackage(getPackageName());
                        String msg = "No drivers available. Please try again";
                        intent.putExtra("message", msg);
                        intent.putExtra("status", "reject");
                        sendBroadcast(intent);
                        Util.generateNotification(CancelService.this, msg);
                        // Cancelling stops any retry already queued on the timer from firing after
                        // stopSelf.
                        if (timer != null)
                            timer.cancel();
                        stopSelf();
                    } else {
                        // Server did not confirm the cancellation; try again in a while, unless the service is gone
                        try {
                            // Scheduling on a Timer that onDestroy has cancelled throws
                            // IllegalStateException, which is caught here and ends the retries.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    cancelBooking();
                                }
                            }, 15000);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }
}

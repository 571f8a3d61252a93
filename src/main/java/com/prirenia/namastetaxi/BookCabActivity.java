/*
 * Lets a rider turn a pickup and drop place into a quote and then a booking. On start, a worker
 * thread reverse-geocodes the latitude and longitude from the launching intent to prefill the
 * pickup field. Submitting runs BookAsyn, which forward-geocodes both place names into the shared
 * pick/drop coordinate fields and posts them for a quote. A positive quote opens
 * showBookingDetails, whose OK button reuses those same coordinate fields and the stored customer
 * row to post the booking. A successful booking, or the OK button on a booking_status broadcast
 * alert, opens CustomerMapActivity and finishes this screen.
 */
package com.prirenia.namastetaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prirenia.namastetaxi.adapter.PlacesAutoCompleteAdapter;
import com.prirenia.namastetaxi.common.Connection;
import com.prirenia.namastetaxi.common.GenericAsynTask;
import com.prirenia.namastetaxi.common.GenericAsynTask.TaskListener;
import com.prirenia.namastetaxi.common.PreferenceData;
import com.prirenia.namastetaxi.common.Util;
import com.prirenia.namastetaxi.dbhelper.CustomerInfoDBHelper;
import com.prirenia.namastetaxi.dbhelper.PickDropInfoDBHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BookCabActivity extends Activity {

    private AutoCompleteTextView pickup_location_edt, drop_location_edt;
    /**
     * Phone device ID, or the Settings.Secure ANDROID_ID when the telephony ID is null or empty;
     * sent with the booking request.
     */
    private String deviceId = "";
    /**
     * Receiver for booking_status broadcasts; registered in onCreate and unregistered in
     * onDestroy, so it only fires while this activity exists.
     */
    private ReceiveBookNotification booknotofication = new ReceiveBookNotification();
    /**
     * Coordinates as strings, written by BookAsyn.doInBackground and read again by the OK button
     * in showBookingDetails, then stored after a successful booking; each stays empty when
     * geocoding finds nothing, so a booking can go out with blank coordinates.
     */
    private String pick_lat = "", pick_lng = "", drop_lat = "", drop_lng = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bookcab);

        // Listen for the booking_status action so a status update can be shown while the rider is
        // on this screen.
        IntentFilter filter = new IntentFilter();
        filter.addAction("booking_status");
        registerReceiver(booknotofication, filter);


        // The launching intent must carry extras; a missing latitude or longitude key reads as 0.0
        // from the Bundle.
        final double latitude = getIntent().getExtras().getDouble("latitude");
        final double longitude = getIntent().getExtras().getDouble("longitude");

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = telephonyManager.getDeviceId();
        if (deviceId == null || deviceId.equals("")) {
            deviceId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        pickup_location_edt = (AutoCompleteTextView) findViewById(R.id.pickup_location_edt);

        drop_location_edt = (AutoCompleteTextView) findViewById(R.id.drop_location_edt);

        // Reverse geocoding may block on the network, so it runs off the UI thread and hands the
        // place name back through runOnUiThread, because views may only be touched on the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String pick_name = new Util().getNamefromLatLng(BookCabActivity.this, latitude, longitude);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Text is set before the adapter is attached, so filling in the detected
                        // name does not start a suggestion lookup; after that, suggestions begin
                        // from the third typed character.
                        pickup_location_edt.setText(pick_name);
                        pickup_location_edt.setAdapter(new PlacesAutoCompleteAdapter(BookCabActivity.this, R.layout.place_name));
                        pickup_location_edt.setThreshold(3);
                    }
                });
            }
        }).start();
        // The drop field gets its adapter at once because it starts empty and has nothing to
        // prefill.
        drop_location_edt.setAdapter(new PlacesAutoCompleteAdapter(BookCabActivity.this, R.layout.place_name));
        drop_location_edt.setThreshold(3);

        Button submit_btn = (Button) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Validation stops at the first empty field and marks only that one; both names
                // are trimmed, so a field of spaces counts as empty.
                if (Connection.checkConnection(BookCabActivity.this)) {
                    String pickup_location_str = pickup_location_edt.getText().toString().trim();
                    String drop_location_str = drop_location_edt.getText().toString().trim();
                    if (pickup_location_str.equals("")) {
                        pickup_location_edt.setError("Please enter pickup location");
                    } else if (drop_location_str.equals("")) {
                        drop_location_edt.setError("Please enter drop location");
                    } else {
                        new BookAsyn(pickup_location_str, drop_location_str).execute();
                    }
                } else {
                    Toast.makeText(BookCabActivity.this, "Please enable internet connection.", Toast.LENGTH_LONG)
                            .show();
                }

            }
        });
    }

    /**
     * Gets a quote: geocodes both place names in the background, posts names, coordinates and the
     * saved cab type, then either opens the booking dialog or shows the server's message.
     */
    private class BookAsyn extends AsyncTask<String, Void, String> {
        private ProgressDialog pd;
        private String pickup_location_str, drop_location_str;

        public BookAsyn(String pickup_location_str, String drop_location_str) {
            this.pickup_location_str = pickup_location_str;
            this.drop_location_str = drop_location_str;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(BookCabActivity.this, "", "Sending...");
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            Address pickAddress = getLocationFromAddress(pickup_location_str);
            Address dropAddress = getLocationFromAddress(drop_location_str);
            // Reset all four shared fields first so a failed lookup leaves blanks instead of the
            // coordinates from an earlier submit.
            pick_lat = pick_lng = drop_lat = drop_lng = "";

            if (pickAddress != null) {
                pick_lat = String.valueOf(pickAddress.getLatitude());
                pick_lng = String.valueOf(pickAddress.getLongitude());
            }
            if (dropAddress != null) {
                drop_lat = String.valueOf(dropAddress.getLatitude());
                drop_lng = String.valueOf(dropAddress.getLongitude());
            }
            Util.hideSoftKeyboard(BookCabActivity.this);

            String url = "https://cabservice.example/distance-calculator";
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("pickup_location_name",
                    pickup_location_str));
            param.add(new BasicNameValuePair("drop_location_name",
                    drop_location_str));
            param.add(new BasicNameValuePair("pickup_location_lat", pick_lat));
            param.add(new BasicNameValuePair("pickup_location_long", pick_lng));
            param.add(new BasicNameValuePair("drop_location_lat", drop_lat));
            param.add(new BasicNameValuePair("drop_location_long", drop_lng));
            // Cab type comes from preferences; the same value is sent again as type_of_cab when
            // booking.
            param.add(new BasicNameValuePair("cab_type_id", new PreferenceData().readCabType(BookCabActivity.this)));
            result = Connection.serverCallPost(url, param);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd != null) {
                pd.dismiss();
            }
            try {
                // Expects has_val and show_msg in the reply; has_val of yes, in any case, opens
                // the booking dialog, anything else shows show_msg as a toast. A reply that is not
                // JSON or lacks either key lands in the catch, and the user sees only the progress
                // dialog closing.
                JSONObject obj = new JSONObject(result);
                String has_val = obj.getString("has_val");
                String show_msg = obj.getString("show_msg");
                if (has_val.equalsIgnoreCase("yes")) {
                    showBookingDetails(result);
                } else {
                    Toast.makeText(BookCabActivity.this, show_msg,
                            Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Forward-geocodes a place name, asking for up to five matches and returning only the first.
     * Returns null when the lookup throws, returns null, or finds no match, since get(0) on an
     * empty list throws and is caught. Called from BookAsyn's background thread because Geocoder
     * may block.
     */
    public Address getLocationFromAddress(String strAddress) {

        Geocoder coder = new Geocoder(this);
        List<Address> address = null;

        try {
            address = coder.getFromLocationName(strAddress, 5);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (address == null) {
            return null;
        } else {
            try {
                Address location = address.get(0);
                return location;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

    }

    /**
     * Shows a confirmation dialog with the pickup and drop names as echoed by the server, not as
     * typed. Throws JSONException when either name key is missing; onPostExecute catches it, so no
     * dialog appears.
     */
    private void showBookingDetails(String result) throws JSONException {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        JSONObject obj = new JSONObject(result);
        final String pickup_location = obj.getString("pickup_location_name");
        final String drop_location = obj.getString("drop_location_name");
        obj.getString("fare");
        obj.getString("distance");
        obj.getString("duration");
        final Dialog dialog = new Dialog(BookCabActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.booking_details);
        // Stretch the dialog to the full screen width in pixels while its height wraps the
        // content.
        dialog.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
        // Not cancelable, so back presses and outside taps do nothing and only OK or Cancel close
        // it.
        dialog.setCancelable(false);
        TextView pickup_location_value = (TextView) dialog.findViewById(R.id.pickup_location_value);
        TextView drop_location_value = (TextView) dialog.findViewById(R.id.drop_location_value);

        Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
        Button cancel_btn = (Button) dialog.findViewById(R.id.cancel_btn);

        pickup_location_value.setText(pickup_location);
        drop_location_value.setText(drop_location);

        cancel_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; nothing is sent, and the coordinate fields keep
                // their values for another submit.
                Toast.makeText(BookCabActivity.this, "Your current booking is canceled", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }

        });
        ok_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String username = "";
                String phone = "";
                String email = "";
                String user_id = "";

                // Customer details come from the local customer table filled at registration; the
                // last row is used, and with no rows all four values stay empty strings.
                CustomerInfoDBHelper cus_db = new CustomerInfoDBHelper(BookCabActivity.this);
                cus_db.open();
                Cursor cur = cus_db.getAllContacts();
                cur.moveToLast();
                if (cur.getCount() > 0) {
                    // Columns 0 to 3 are read as id, name, phone and email, the order in which
                    // CustomerRegistrationActivity inserts the row.
                    user_id = cur.getString(0);
                    username = cur.getString(1);
                    phone = cur.getString(2);
                    email = cur.getString(3);

                }
                cur.close();
                cus_db.close();

                String url = "https://cabservice.example/cab-booking";
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("device_os_type", "ANDROID"));
                param.add(new BasicNameValuePair("cust_id", user_id));
                param.add(new BasicNameValuePair("device_id", deviceId));
                param.add(new BasicNameValuePair("user_name", username));
                param.add(new BasicNameValuePair("email", email));
                param.add(new BasicNameValuePair("phone", phone));
                param.add(new BasicNameValuePair("pic_up_loc", pickup_location));
                param.add(new BasicNameValuePair("drop_loc", drop_location));
                // These are the coordinates BookAsyn computed for this quote; nothing is geocoded
                // again here.
                param.add(new BasicNameValuePair("pic_up_lat", pick_lat));
                param.add(new BasicNameValuePair("pic_up_long", pick_lng));
                param.add(new BasicNameValuePair("drop_lat", drop_lat));
                param.add(new BasicNameValuePair("drop_long", drop_lng));
                param.add(new BasicNameValuePair("type_of_cab",
                        new PreferenceData().readCabType(BookCabActivity.this)));

                GenericAsynTask task = new GenericAsynTask("Sending...",
                        BookCabActivity.this, url, param);
                task.setOnTaskListener(new TaskListener() {

                    @Override
                    public void onSuccess(String success) {
                        // booking_msg is toasted whatever booking_done says; only yes, in any
                        // case, stores the trip and moves on.
                        Log.i("success----", success);
                        try {
                            JSONObject obj = new JSONObject(success);
                            String status = obj.getString("booking_done");
                            String msg = obj.getString("booking_msg");
                            Toast.makeText(BookCabActivity.this, msg,
                                    Toast.LENGTH_LONG).show();
                            if (status.equalsIgnoreCase("yes")) {

                                PickDropInfoDBHelper pd_db = new PickDropInfoDBHelper(BookCabActivity.this);
                                pd_db.open();
                                // Clear before inserting so the table holds just this booking's
                                // pick and drop coordinates.
                                pd_db.deleteAllContact();
                                pd_db.insertContact(pick_lat, pick_lng, drop_lat, drop_lng);
                                pd_db.close();

                                String booking_id = obj.getString("booking_id");
                                // The same ID is written as both current and previous booking, and
                                // the status starts as pending.
                                new PreferenceData().writeBookingId(BookCabActivity.this, booking_id);
                                new PreferenceData().writePreBookingId(BookCabActivity.this, booking_id);
                                new PreferenceData().writeBookStatus(BookCabActivity.this, "pending");
                                dialog.dismiss();
                                Intent intent = new Intent(BookCabActivity.this,
                                        CustomerMapActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // A refused booking only closes the dialog, leaving the rider here
                                // to change the places and submit again.
                                dialog.dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(String error) {

                    }
                });
                task.execute();

            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(booknotofication);
        super.onDestroy();
    }

    /**
     * Shows the message extra of a booking_status broadcast in an alert that cannot be cancelled.
     * Its OK button opens CustomerMapActivity and finishes this screen, so the rider leaves the
     * booking form after a status update.
     */
    private class ReceiveBookNotification extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            AlertDialog.Builder dialog = new AlertDialog.Builder(BookCabActivity.this);
            dialog.setMessage(message);
            dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(BookCabActivity.this, CustomerMapActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }

    }
}

/*
 * Shows the customer's past rides in a list. onCreate registers a receiver that closes the screen
 * when the finish-all broadcast arrives, then works out a device id and reads the customer id from
 * the local customer table. It posts both ids to the server on a worker thread and fills
 * RidesHistoryAdapter from the JSON reply on the UI thread. The receiver registered here is
 * removed in onDestroy, so the two calls must stay paired.
 */
package com.prirenia.namastetaxi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prirenia.namastetaxi.adapter.RidesHistoryAdapter;
import com.prirenia.namastetaxi.common.BaseActivityReceiver;
import com.prirenia.namastetaxi.common.Connection;
import com.prirenia.namastetaxi.common.Util;
import com.prirenia.namastetaxi.dbhelper.CustomerInfoDBHelper;
import com.prirenia.namastetaxi.model.RideHistory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YourRidesActivity extends Activity {

	private RidesHistoryAdapter adapter;
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();
	/**
	 * Both start empty, so if the customer table has no rows the request is still sent with an
	 * empty cust_id.
	 */
	private String deviceId = "", user_id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yourrides);
		
		IntentFilter filter = new IntentFilter();
        filter.addAction(Util.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
        registerReceiver(baseActivityReceiver, filter);
        
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = telephonyManager.getDeviceId();
		// The telephony id can be null or empty, so ANDROID_ID is used as the fallback device id.
		if(deviceId == null || deviceId.equals(""))
			deviceId = Secure.getString(getContentResolver(), Secure.ANDROID_ID); 
		
		CustomerInfoDBHelper cus_db = new CustomerInfoDBHelper(this);
		cus_db.open();
		Cursor cur = cus_db.getAllContacts();
		// The count check below guards an empty table, where moveToLast finds no row and getString
		// would fail.
		cur.moveToLast();
		if(cur.getCount() > 0){
			// Column 0 of the last row is used as the customer id.
			user_id = cur.getString(0);
		}
		cur.close();
		cus_db.close();
		
		adapter = new RidesHistoryAdapter(this);
		ListView rides_history_list = (ListView)findViewById(R.id.rides_history_list);
		rides_history_list.setAdapter(adapter);
		
		// The dialog is shown before the thread starts and dismissed in the UI callback, whether
		// or not parsing succeeds.
		final ProgressDialog pd = ProgressDialog.show(this, "", "Loading...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("cust_id", user_id));
				param.add(new BasicNameValuePair("device_id", deviceId));
				
				// Blocks only the worker thread; serverCallPost returns an empty string on
				// failure, which JSONObject rejects with a JSONException, leaving an empty list.
				final String success = Connection.serverCallPost("https://taxi-api.example/show-latest-rides-template", param);
				// Parsing and adapter updates go to the main thread because views may only be
				// changed there.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ArrayList<RideHistory> history_list = new ArrayList<RideHistory>();
						try {
							JSONObject obj = new JSONObject(success);
							// Rides are read only when process_sts equals "yes" in any letter
							// case; any other value shows an empty list.
							if(obj.getString("process_sts").equalsIgnoreCase("yes")){
								JSONArray arr = obj.getJSONArray("ride_data");
								for(int i = 0; i < arr.length(); i++){
									JSONObject inner_obj = arr.getJSONObject(i);
									RideHistory history = new RideHistory();
									history.setDrop_loc(inner_obj.getString("drop_loc"));
									// The server's key for the pickup location is "pic_up_loc".
									history.setPickup_loc(inner_obj.getString("pic_up_loc"));
									history.setRideid(inner_obj.getString("bk_id"));
									history.setDate(inner_obj.getString("booking_datetime"));
										
									history_list.add(history);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if (pd != null)
							pd.dismiss();
						
						// clear and add replace the adapter's list reference, and
						// notifyDataSetChanged makes the ListView redraw with the new rows.
						adapter.clear();						
						adapter.add(history_list);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
		
		LinearLayout back_btn = (LinearLayout)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; leaving it out leaks the receiver after the
		// activity is gone.
		unregisterReceiver(baseActivityReceiver);
		super.onDestroy();
	}
}

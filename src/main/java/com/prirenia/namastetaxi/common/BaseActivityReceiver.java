/*
 * Finishes the activity it was registered from when it receives the finish-all action, so one
 * broadcast closes every screen that registered it.
 */
package com.prirenia.namastetaxi.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseActivityReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The context is cast to Activity, so this receiver must be registered by an activity.
		if (intent.getAction().equals(Util.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION))
		{
			((Activity) context).finish(); 
		}
	}
}

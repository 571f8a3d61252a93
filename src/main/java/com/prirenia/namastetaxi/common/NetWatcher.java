/*
 * Sends a "net_receiver" broadcast whenever it is triggered while checkConnection finds no usable
 * network; it sends nothing when a network is connected.
 */
package com.prirenia.namastetaxi.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetWatcher extends BroadcastReceiver {

	public NetWatcher() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Connection.checkConnection(context)) {
			context.sendBroadcast(new Intent("net_receiver"));
		}
	}
}

/*
 * Checks that losing the connection shows a toast on the home screen: with no active network, a
 * connectivity broadcast makes the open map ask for internet.
 */
package com.prirenia.namastetaxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NetWatcherTest extends JobTestBase {

	@Test
	public void lostConnectionIsToldOnTheHomeScreen() throws Exception {
		register();
		openMap();
		// Null network info means there is no active connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Please enable internet connection.", ShadowToast.getTextOfLatestToast());
	}
}

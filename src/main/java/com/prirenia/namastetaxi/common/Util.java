/*
 * Holds shared constants and static helpers for the app. The constants are server endpoint URLs
 * built from one base URL, booking-status strings, receiver names and a notification id. The
 * helpers validate email and phone formats, and hide the soft keyboard through touch listeners
 * attached recursively across a view tree. They also geocode in both directions, crop a bitmap to
 * a circle, reformat date strings, delete a stored profile image and post a notification that
 * opens CustomerMapActivity. Helpers that hit exceptions mostly log them and return "" or null
 * rather than throwing. setupUI and getNamefromLatLng are instance methods; the rest are static.
 */
package com.prirenia.namastetaxi.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.prirenia.namastetaxi.CustomerMapActivity;
import com.prirenia.namastetaxi.R;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

	public static String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION = "finishallactivity";
	public static final String SERVER_URL = "https://taxi-api.example/";
	
	/**
	 * Each endpoint appends a path to SERVER_URL; ABOUT_URL and RATE_CHART_URL end with a slash,
	 * the others do not.
	 */
	public static final String DEVICE_REGISTRATION_URL = SERVER_URL+ "device-splash-process";
	public static final String CUSTOMER_ACTIVATION_URL = SERVER_URL+ "cab-customer-activation";
	public static final String PROFILE_UPDATE_URL = SERVER_URL+ "update-customer-details-template";
	public static final String CUSTOMER_REG_URL = SERVER_URL+ "cab-customer-reg";
	public static final String SHOW_CAB_URL = SERVER_URL+ "show-cabs-around-customer";
	public static final String SHOW_RIDES_URL = SERVER_URL+ "show-latest-rides-template";
	public static final String CAB_BOOK_URL = SERVER_URL+ "distance-calculator";
	public static final String CONFIRM_URL = SERVER_URL+ "cab-booking";
	public static final String CANCEL_BOOKING = SERVER_URL+ "cab-booking-cancel";
	public static final String SHOW_BOOK_CAB_URL = SERVER_URL+ "current-engaged-driver-location";
	public static final String SUBMIT_REVIEW = SERVER_URL+ "cab-booking-rating-template";
	public static final String DELETE_FAVOURITES = SERVER_URL+ "delete-favourite-location";
	public static final String SHOW_FAVOURITES = SERVER_URL+ "show-favourite-location";
	public static final String ADD_FAVOURITE = SERVER_URL+ "add-favourite-location" ;
	public static final String ADD_TAG = SERVER_URL+ "update-favourite-tag";
	public static final String CHECK_APP_VERSION_URL = SERVER_URL+ "check-app-version";
	public static final String ABOUT_URL = SERVER_URL+ "about/";
	public static final String RATE_CHART_URL = SERVER_URL+ "rate-chart/";
	
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String BOOKING_STATUS = "booking_status" ;
	public static final String CONFIRM = "confirm";
	public static final String START = "start";
	public static final String NOT_REJECT = "not_reject";
	public static final String NOT_ACCEPT = "not_accept";
	public static final String NOT_ARRIVE = "not_arrive";
	public static final String NOT_START = "not_start";
	public static final String NOT_END = "not_end";
	public static final String PENDING = "pending";
	
	public static final int NOTIFICATION_ID = 1;

	public static final String CAB_RECEIVER = "cabreceiver";
	public static final String COUNT_RECEIVER = "count_receiver";
	public static final String NET_RECEIVER = "net_receiver";

	public static boolean isEmailValid(final String email) {
		boolean isValid = false;

		final String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		final CharSequence inputStr = email;

		final Pattern pattern = Pattern.compile(expression,
				Pattern.CASE_INSENSITIVE);
		final Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;

	}

	public static boolean ValidatePhoneNumber(final String phnumber) {
		boolean phoneResult = true;
		// Accepted shapes are 555-123-4567, (555) 123-4567, 555 123 4567 and ten bare digits. In
		// the fourth pattern '.' matches any single character, so "555x123x4567" also passes.
		final String regexArray[] = {"\\d{3}-\\d{3}-\\d{4}",
				"\\(\\d{3}\\)\\ \\d{3}-\\d{4}", "\\d{3}\\ \\d{3}\\ \\d{4}",
				"\\d{3}.\\d{3}.\\d{4}", "\\d{10}"};
		// The loop stops at the first matching pattern. The result is false only when all five
		// fail, for example for an empty string.
		for (int s = 0; s < regexArray.length; s++) {
			final String regx = regexArray[s];
			final Pattern pattern = Pattern.compile(regx);
			final Matcher matcher = pattern.matcher(phnumber);
			if (matcher.matches()) {
				phoneResult = true;
				break;
			} else {

				phoneResult = false;
			}
		}
		return phoneResult;
	}

	@SuppressLint("ClickableViewAccessibility")
	public void setupUI(final View view, final Activity activity) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {

			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					Util.hideSoftKeyboard(activity);
					// Returning false lets the touched view go on handling the event normally
					// after the keyboard is hidden.
					return false;
				}

			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			// Recurses into every child, so a container gets the listener itself and so do all its
			// non-EditText descendants.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				final View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView, activity);
			}
		}
	}

	public static void hideSoftKeyboard(final Activity activity) {
		final InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm != null && activity != null) {

			if (activity.getCurrentFocus() != null) {
				if (activity.getCurrentFocus().getWindowToken() != null) {
					// Nothing happens when no view has focus, because the keyboard is hidden using
					// the focused view's window token.
					imm.hideSoftInputFromWindow(activity.getCurrentFocus()
							.getApplicationWindowToken(), 0);
				}
			}
		}
	}

	public String getNamefromLatLng(final Context ctx, final double lat,
			final double lng) {
		String placeName = "";
		final Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());
		try {
			// Asks for at most one result. An empty list makes get(0) throw, and the catch then
			// leaves placeName as "".
			final List<Address> addressList = geocoder.getFromLocation(lat, lng,
					1);
			final String str = addressList.get(0).getAddressLine(0);
			final String str1 = addressList.get(0).getAddressLine(1);
			final String str2 = addressList.get(0).getAddressLine(2);

			placeName = "";

			// Joins up to three address lines with commas: "12 Main St" and "Springfield" with no
			// third line give "12 Main St,Springfield".
			if (str != null) {
				placeName += str;
			}
			if (str1 != null) {
				placeName += "," + str1;
			}
			if (str2 != null) {
				placeName += "," + str2;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return placeName;
	}

	public static Address getLocationFromAddress(final Context ctx, final String strAddress)
	{

		final Geocoder coder = new Geocoder(ctx);
		List<Address> address = null;
		Address location=null;

		try
		{
			// May throw an IOException
			address = coder.getFromLocationName(strAddress, 5);

		}
		catch (final Exception ex)
		{
			ex.printStackTrace();

		}
		if (address == null)
		{
			return null;
		}

		try
		{
			// An empty result list throws here; the catch leaves location null.
			location = address.get(0);
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();

		}

		return location;


	}

	public static Bitmap getCroppedBitmap(final Bitmap bmp) {

		// Scales to the bitmap's own dimensions, which gives a same-size copy to draw from.
		final Bitmap sbmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth(),
				bmp.getHeight(), false);

		final Bitmap output = Bitmap.createBitmap(sbmp.getWidth(),
				sbmp.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, sbmp.getWidth(), sbmp.getHeight());

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(Color.parseColor("#BAB399"));

		// The radius is half the shorter side, computed with integer division. For 200×300 the
		// centre is (100.7, 150.7) and the radius is 100.1.
		if (sbmp.getHeight() > sbmp.getWidth()) {
			canvas.drawCircle((sbmp.getWidth() / 2 + 0.7f),
					(sbmp.getHeight() / 2 + 0.7f),
					(sbmp.getWidth() / 2 + 0.1f), paint);
		} else {
			canvas.drawCircle((sbmp.getWidth() / 2 + 0.7f),
					(sbmp.getHeight() / 2 + 0.7f),
					(sbmp.getHeight() / 2 + 0.1f), paint);
		}

		// SRC_IN keeps source pixels only where the opaque circle was drawn, so the corners stay
		// transparent and the circle's colour never shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(sbmp, rect, rect, paint);

		return output;
	}

	@SuppressLint("SimpleDateFormat")
	public static String changeDateFormat(final String strDate, final String fromDateFormat,
			final String toDateFormat) {

		// Parses strDate with fromDateFormat and formats it with toDateFormat, both in the default
		// locale and time zone. A ParseException leaves the result as "".
		final DateFormat df = new SimpleDateFormat(fromDateFormat);

		Date dateVal;
		String changedDate = "";
		try {
			dateVal = df.parse(strDate);
			final Calendar cal = Calendar.getInstance();
			cal.setTime(dateVal);
			final DateFormat dateFormat = new SimpleDateFormat(toDateFormat);
			changedDate = dateFormat.format(cal.getTime());
		} catch (final ParseException e1) {
			e1.printStackTrace();
		}

		return changedDate;
	}

	public static void deleteDriverImage(final Context ctx) {

		// The image lives under the app's internal files directory, in the "Namastetaxi" folder.
		final File dir = new File(ctx.getFilesDir(), "Namastetaxi");
		final File mFile = new File(dir, "driver_profile_image.jpg");
		if (mFile.exists()) {
			mFile.delete();
		}
	}

	@SuppressWarnings("deprecation")
	public static void generateNotification(final Context ctx, final String message) {
		final String title = "Namastetaxi";

		final NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final Uri path = Uri.parse("android.resource://com.prirenia.namastetaxi/2130968577");
		final Intent mapintent = new Intent(ctx, CustomerMapActivity.class);
		mapintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mapintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Uses a random request code from 0 to 99 for the PendingIntent.
		final PendingIntent contentIntent = PendingIntent.getActivity(ctx, (int) (Math
				.random() * 100), mapintent, PendingIntent.FLAG_UPDATE_CURRENT);
		final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title)
				.setSound(path)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setAutoCancel(true).setContentText(message).setTicker(message);

		mBuilder.setContentIntent(contentIntent);
		// Posting under the fixed NOTIFICATION_ID replaces any earlier notification from this
		// method instead of adding another.
		mNotificationManager.notify(Util.NOTIFICATION_ID, mBuilder.build());

	}
}

/*
 * Checks registration. A full form plus the code from the success dialog stores the customer and
 * opens home. Bad input is caught at the field, an empty email only warns, and a wrong code keeps
 * the user logged out.
 */
package com.prirenia.namastetaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.EditText;

import com.prirenia.namastetaxi.dbhelper.CustomerInfoDBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CustomerRegistrationActivityTest extends JobTestBase {

	@Test
	public void codeFromSuccessDialogRegistersAndOpensHome() throws Exception {
		CustomerRegistrationActivity activity = register();
		CustomerInfoDBHelper cus_db = new CustomerInfoDBHelper(app).open();
		Cursor cur = cus_db.getAllContacts();
		assertTrue(cur.moveToLast());
		// The stored row holds id, name, phone and email in columns 0 to 3.
		assertEquals("1", cur.getString(0));
		assertEquals("Asha", cur.getString(1));
		assertEquals("9845012345", cur.getString(2));
		assertEquals("asha@mail.in", cur.getString(3));
		cur.close();
		cus_db.close();
		assertEquals(CustomerMapActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusesBadInput() throws Exception {
		assertEquals("Please enter name", error(fillRegistration("", "9845012345", "a@b.in"), R.id.name_edt));
		assertEquals("Please enter valid phone number", error(fillRegistration("Asha", "98450", "a@b.in"), R.id.phone_edt));
		// Brackets, spaces and dashes in the phone are accepted, so only the email fails here.
		assertEquals("Please enter valid email", error(fillRegistration("Asha", "(984) 501-2345", "a@b"), R.id.email_edt));

		fillRegistration("Asha", "984 501 2345", "");
		AlertDialog no_email = latestAlert();
		assertEquals("Without email you may miss on great offers.", message(no_email).toString());
		// The negative button goes on without an email and leads to the success dialog.
		press(no_email, AlertDialog.BUTTON_NEGATIVE);
		AlertDialog success = latestAlert();
		// The code shown is four digits.
		assertTrue(message(success).toString().matches("Your verification code is \\d{4}"));
		press(success, AlertDialog.BUTTON_NEUTRAL);

		Dialog code_dialog = ShadowDialog.getLatestDialog();
		// A wrong code shows a toast, leaves the login status false and keeps the code dialog
		// open.
		type(code_dialog, R.id.enter_code_edt, "0000");
		click(code_dialog, R.id.submit_btn);
		waitFor(() -> "Wrong verification code.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pref.readLoginStatus(app));
		assertTrue(code_dialog.isShowing());
	}

	/**
	 * Returns the field's error and asserts that no dialog appeared, so validation stopped before
	 * any dialog was opened.
	 */
	private static String error(CustomerRegistrationActivity activity, int id) {
		CharSequence error = ((EditText) activity.findViewById(id)).getError();
		assertNull(ShadowDialog.getLatestDialog());
		return String.valueOf(error);
	}
}

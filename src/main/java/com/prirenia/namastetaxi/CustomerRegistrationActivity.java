/*
 * Registers a rider in two server steps and saves them locally. The register button checks name,
 * phone and email in that order, then customerRegister posts the details; a yes reply carries a
 * user ID, and after its success alert showPassCodeDialog asks for a verification code. Posting
 * that code with the same ID and the device ID activates the account. The customer row is then
 * written to the local table that BookCabActivity reads, login status is saved, and
 * CustomerMapActivity replaces this screen. The activity is its own TextWatcher, so any edit
 * clears earlier field errors.
 */
package com.prirenia.namastetaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prirenia.namastetaxi.common.Connection;
import com.prirenia.namastetaxi.common.GenericAsynTask;
import com.prirenia.namastetaxi.common.GenericAsynTask.TaskListener;
import com.prirenia.namastetaxi.common.PreferenceData;
import com.prirenia.namastetaxi.common.Util;
import com.prirenia.namastetaxi.dbhelper.CustomerInfoDBHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerRegistrationActivity extends Activity implements TextWatcher {

    private EditText name_edt, phone_edt, email_edt;
    /**
     * Telephony device ID, or ANDROID_ID when that is null or empty; sent with both registration
     * and activation.
     */
    private String deviceId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_customer_registration);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = telephonyManager.getDeviceId();
        if (deviceId == null || deviceId.equals("")) {
            deviceId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        name_edt = (EditText) findViewById(R.id.name_edt);
        // One watcher serves all three fields, so a keystroke in any field clears the errors on
        // every field.
        name_edt.addTextChangedListener(this);
        phone_edt = (EditText) findViewById(R.id.phone_edt);
        phone_edt.addTextChangedListener(this);
        email_edt = (EditText) findViewById(R.id.email_edt);
        email_edt.addTextChangedListener(this);
        Button resisterbtn = (Button) findViewById(R.id.resisterbtn);
        resisterbtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, so only one field shows an
                // error at a time.
                if (Connection.checkConnection(CustomerRegistrationActivity.this)) {
                    final String email_str = email_edt.getText().toString().trim();
                    final String phone_str = phone_edt.getText().toString().trim();
                    final String name_str = name_edt.getText().toString().trim();
                    if (name_str.equals("")) {
                        name_edt.setError("Please enter name");
                    } else if (!Util.ValidatePhoneNumber(phone_str)) {
                        phone_edt.setError("Please enter valid phone number");

                    } else if (email_str.equals("")) {
                        // An empty email is allowed but confirmed first. Take email just closes
                        // the alert so the user can type one, while the other button registers
                        // with an empty email and skips the format check.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(
                                CustomerRegistrationActivity.this);
                        dialog.setTitle(R.string.app_name);
                        dialog.setMessage("Without email you may miss on great offers.");
                        dialog.setPositiveButton("Take email",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();

                                    }
                                });
                        dialog.setNegativeButton("I do not need offers",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        customerRegister(name_str, email_str, phone_str);

                                    }
                                });
                        dialog.show();

                    } else if (!Util.isEmailValid(email_str)) {
                        email_edt.setError("Please enter valid email");

                    } else {
                        // Reached only with a nonblank name, a phone accepted by
                        // Util.ValidatePhoneNumber and a valid email.
                        customerRegister(name_str, email_str, phone_str);
                    }
                } else {
                    Toast.makeText(CustomerRegistrationActivity.this, "Please check internet connection.", Toast.LENGTH_LONG)
                            .show();
                }

            }
        });

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // All three errors are cleared whichever field changed, because this shared listener gets
        // only the text and not the field.
        email_edt.setError(null);
        phone_edt.setError(null);
        name_edt.setError(null);

    }

    /**
     * Dialog that cannot be cancelled and collects the verification code for user_id; name, phone
     * and email are carried through only to be stored once activation succeeds.
     */
    private void showPassCodeDialog(final String user_id, final String name,
                                    final String phone, final String email) {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle("Enter verification code");
        dialog.setContentView(R.layout.codeentry_dialog);
        final EditText enter_code_edt = (EditText) dialog
                .findViewById(R.id.enter_code_edt);
        Button submit_btn = (Button) dialog.findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (Connection.checkConnection(CustomerRegistrationActivity.this)) {
                    // A code that is blank after trimming is rejected locally, without a server
                    // call.
                    if (enter_code_edt.getText().toString().trim()
                            .equals("")) {
                        enter_code_edt
                                .setError("Please enter verification code");

                    } else {

                        String url = "https://cabservice.example/cab-customer-activation";
                        List<NameValuePair> param = new ArrayList<NameValuePair>();
                        param.add(new BasicNameValuePair("user_id", user_id));
                        param.add(new BasicNameValuePair("pass_code",
                                enter_code_edt.getText().toString().trim()));
                        param.add(new BasicNameValuePair("device_id", deviceId));

                        // Each submit builds a new task, so a wrong code can be retried from the
                        // same dialog, which stays open until activation succeeds.
                        GenericAsynTask task = new GenericAsynTask(
                                "Authenticating...",
                                CustomerRegistrationActivity.this, url, param);
                        task.setOnTaskListener(new TaskListener() {

                            @Override
                            public void onSuccess(String success) {
                                // The defaults survive a JSON failure: status stays empty, so the
                                // success branch is skipped and the toast shows an empty message.
                                String status = "", msg = "";
                                try {
                                    JSONObject obj = new JSONObject(success);
                                    status = obj.getString("process_status");
                                    msg = obj.getString("process_msg");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (status.equalsIgnoreCase("yes")) {
                                    dialog.dismiss();

                                    CustomerInfoDBHelper customer_db = new CustomerInfoDBHelper(
                                            CustomerRegistrationActivity.this);
                                    customer_db.open();
                                    // Delete by ID first so activating the same user again
                                    // replaces their row instead of adding a second one.
                                    customer_db.deleteContact(user_id);
                                    customer_db.insertContact(user_id, name,
                                            phone, email);
                                    customer_db.close();

                                    PreferenceData pref = new PreferenceData();
                                    pref.writeLoginStatus(CustomerRegistrationActivity.this);

                                    startActivity(new Intent(
                                            CustomerRegistrationActivity.this,
                                            CustomerMapActivity.class));
                                    finish();

                                }
                                // process_msg is shown for both outcomes, after the switch to the
                                // map screen on success.
                                Toast.makeText(
                                        CustomerRegistrationActivity.this,
                                        msg, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(String error) {

                            }
                        });
                        task.execute();

                    }
                } else {
                    Toast.makeText(CustomerRegistrationActivity.this, "Please check internet connection.", Toast.LENGTH_LONG)
                            .show();
                }

            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Posts name, email, phone, device ID and OS type for a new registration. On reg_status yes,
     * the reply's user_id is kept and a success alert that cannot be cancelled leads to the code
     * dialog; otherwise reg_msg is toasted.
     */
    private void customerRegister(final String name_str,
                                  final String email_str, final String phone_str) {
        Util.hideSoftKeyboard(CustomerRegistrationActivity.this);
        String url = "https://cabservice.example/cab-customer-reg";
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("u_name", name_str));
        param.add(new BasicNameValuePair("email", email_str));
        param.add(new BasicNameValuePair("phone_number", phone_str));
        param.add(new BasicNameValuePair("device_id", deviceId));
        param.add(new BasicNameValuePair("device_os_type", "ANDROID"));
        GenericAsynTask task = new GenericAsynTask("Sending...",
                CustomerRegistrationActivity.this, url, param);
        task.setOnTaskListener(new TaskListener() {

            @Override
            public void onSuccess(String success) {
                Log.i("activation----", success);
                try {
                    JSONObject obj = new JSONObject(success);
                    String status = obj.getString("reg_status");
                    String msg = obj.getString("reg_msg");
                    if (status.equalsIgnoreCase("yes")) {
                        // user_id is read only on success; a yes reply without it throws into the
                        // catch, so no alert appears and the code step never opens.
                        final String user_id = obj.getString("user_id");
                        AlertDialog.Builder dialog = new AlertDialog.Builder(
                                CustomerRegistrationActivity.this);
                        dialog.setTitle("Success");
                        dialog.setMessage(msg);
                        dialog.setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        showPassCodeDialog(user_id, name_str,
                                                phone_str, email_str);

                                    }
                                });
                        // Not cancelable, so the only way forward is OK, which opens the
                        // verification step.
                        dialog.setCancelable(false);
                        dialog.show();

                    } else {
                        Toast.makeText(CustomerRegistrationActivity.this,
                                msg, Toast.LENGTH_LONG).show();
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
}

/*
 * Lets a user finish a password reset: the screen opens with a user profile and two flags telling
 * where the verification code went, shows that destination in the title, and lets the user request
 * a new code or submit the code with a new password. onCreate binds the views and reads the intent
 * extras, and onResume attaches the button listeners, which lead to sendOtp, or to validateInputs
 * and then resetPassword. Both network calls share one progress bar and one reused Snackbar. A
 * finished reset opens LogInActivity with a profile that carries only the email.
 */
package com.pelvilia.android.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import c.b.e.a_2;
import c.b.g.g_2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ErrorMessages;
import com.pelvilia.android.logging.ApiLogger;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity implements ScreenHost {

    private final String tag = "ResetPasswordActivity";
    private View rootView;
    private ProgressBar progressBar;
    private MaterialButton resendButton;
    private MaterialButton resetButton;
    private TextView titleText;
    private EditText otpEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private Snackbar snackbar = null;
    /**
     * Filled from the profile in onCreate; stays empty when no profile arrives, and
     * navigateToLogIn then attaches no profile.
     */
    private String userEmail = "";
    /**
     * otp and password are written by validateInputs and read right after by the reset button
     * listener, so they hold the last validated input, not live field text.
     */
    private String otp = "";
    private String password = "";
    /**
     * These defaults match the defaults read in onCreate, so a missing flag means the code went by
     * email only.
     */
    private boolean otpViaEmail = true;
    private boolean otpViaSms = false;
    private UserProfile user = null;


    /**
     * Checks run in a fixed order and only the first failing rule is reported. For example, a
     * filled password "abc" with an empty code gives the length message, not the code message,
     * because the code check comes last. On failure it shows the message and returns false,
     * leaving otp and password updated anyway.
     */
    private boolean validateInputs() {
        otp = otpEditText.getText().toString();
        password = passwordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();
        String msg = "";
        // The combined message is chosen only when all three fields are empty; any other mix falls
        // through to the single-field checks below.
        if (((password == null || password.isEmpty()) && (confirmPassword == null || confirmPassword.isEmpty())) &&
                (otp == null || otp.isEmpty())) {
            msg = "Password & Verification Code fields cannot be blank.";
        } else if (password == null || password.isEmpty() || confirmPassword == null || confirmPassword.isEmpty()) {
            msg = "Password fields cannot be blank.";
        } else if (password.length() < 8) {
            msg = "Password must contain 8 or more characters with a mix of letters and numbers.";
        } else if (!password.equals(confirmPassword)) {
            msg = "Both Password fields must match.";
        } else if (otp == null || otp.isEmpty()) {
            msg = "Please enter the Verification Code received on registered Email ID.";
        }
        if (msg != null && !msg.isEmpty()) {
            showMessage(msg, Snackbar.LENGTH_LONG);
            return false;
        }
        return true;
    }


    private void navigateToLogIn() {
        Intent myIntent = new Intent(this, LogInActivity.class);
        // The flags clear the current task, so this screen and anything under it are removed and
        // the back button can't return to the reset form.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        myIntent.putExtra("from_activity", tag);
        // A profile is attached only when CommonUtils.isValidEmail accepts userEmail; it carries
        // just the email, with the other three values empty.
        if (CommonUtils.isValidEmail(userEmail)) {
            myIntent.putExtra("STR_USER_PARCEL", new UserProfile("", "", "", userEmail));
        }
        startActivity(myIntent);
    }


    private void sendOtp() {
        showProgress();
        dismissSnackbar();
        JSONObject jsonBody = new JSONObject();
        String emailId = user.getEmail();
        // A country code of 0 stands in for a missing mobile country and suppresses the phone
        // text. For example, country code 44 and mobile "5550100" give "+44 5550100", while a null
        // country gives "".
        int countryCode = (user.getMobileCountry() != null) ? user.getMobileCountry().getIsdCode() : 0;
        String mobileNo = user.getMobile();
        String phoneNo = (mobileNo != null && !mobileNo.isEmpty() && countryCode != 0)
                ? "+" + countryCode + " " + mobileNo : "";
        try {
            // Only the email is sent; the phone number built above is used just to word the
            // message.
            jsonBody.put("email", emailId);
        } catch (JSONException e) {
            AppLogger.logError(tag, "" + e);
        }
        ApiClient.requestWithMethod(this, "https://api.example/api-prod/user/password/forgot", 2, jsonBody, new g_2() {
            @Override
            public void b(JSONObject response) {
                String msg = "";
                boolean viaEmail = false, viaSms = false;
                try {
                    // If either key is missing, the exception leaves both flags false (or only
                    // email set when "sms" alone is missing), and the logger records it.
                    viaEmail = response.getBoolean("email");
                    viaSms = response.getBoolean("sms");
                } catch (JSONException e) {
                    ApiLogger.logException(tag, "https://api.example/api-prod/user/password/forgot", "200 OK", "" + e);
                }
                // When both flags are false, no branch matches and msg stays empty, so the title
                // is kept and showMessage shows nothing. Only the progress bar is hidden.
                if (viaEmail && viaSms) {
                   String txtPhone = "Verification Code has been sent to your Email Id\n" + emailId + " and " + (!phoneNo.isEmpty() ? phoneNo : "Mobile No");
                   msg = txtPhone + "\nIf you don\u2019t see it, make sure to check SPAM folder.\n";
                } else if (!viaEmail && viaSms) {
                    String txtPhone = "Verification Code has been sent to your Mobile No\n" + (!phoneNo.isEmpty() ? phoneNo : "");
                    msg = txtPhone;
                } else if (viaEmail && !viaSms) {
                    String txtEmail = "Verification Code has been sent to your Email Id\n" + emailId;
                    msg = txtEmail + "\nIf you don\u2019t see it, make sure to check SPAM folder.\n";
                }
                if (msg != null && !msg.isEmpty()) {
                    titleText.setText(msg);
                }
                showMessage(msg, Snackbar.LENGTH_LONG);
                hideProgress();
            }

            @Override
            public void a(a_2 response) {
                // Only 400 is handled: its JSON "error" value is turned into text by
                // ErrorMessages, with a generic fallback. Any other code shows no message, but the
                // progress bar is still hidden after the switch.
                if (response != null) {
                    String body = response.a();
                    int code = response.b();
                    String msg = "";
                    if (code != 0) {
                        switch (code) {
                            case 400:
                                try {
                                    JSONObject json = new JSONObject(body);
                                    msg = ErrorMessages.getErrorMessage(getContext(), json.getString("error"), "Something went wrong. Try Again Later.");
                                    showMessage(msg, Snackbar.LENGTH_LONG);
                                } catch (JSONException e) {
                                    msg = "Something went wrong. Try Again Later.";
                                    showMessage(msg, Snackbar.LENGTH_SHORT);
                                }
                                break;
                        }
                    }
                }
                hideProgress();
            }
        });
    }


    private void resetPassword(String emailId, String otp, String newPassword) {
        showProgress();
        dismissSnackbar();
        JSONObject jsonBody = new JSONObject();
        try {
            // Email, code and new password go in one body. A JSONException here is only logged,
            // and the request is still sent with whatever keys were put.
            jsonBody.put("email", emailId);
            jsonBody.put("otp", otp);
            jsonBody.put("password", newPassword);
        } catch (JSONException e) {
            AppLogger.logError(tag, "" + e);
        }
        ApiClient.requestWithMethod(this, "https://api.example/api-prod/user/password/reset", 2, jsonBody, new g_2() {
            @Override
            public void b(JSONObject response) {
                String msg = "Something went wrong. Try Again Later.";
                // Any non-null response counts as a finished reset. LogInActivity is started
                // before the toast, and the toast uses the application context so it can outlive
                // this screen.
                if (response != null) {
                    navigateToLogIn();
                    showToast("Password Reset Successfully.");
                } else {
                    showMessage(msg, Snackbar.LENGTH_LONG);
                }
                hideProgress();
            }

            @Override
            public void a(a_2 response) {
                if (response != null) {
                    String body = response.a();
                    int code = response.b();
                    String msg = "";
                    if (code != 0) {
                        switch (code) {
                            case 400:
                                try {
                                    JSONObject json = new JSONObject(body);
                                    msg = ErrorMessages.getErrorMessage(getContext(), json.getString("error"), "Something went wrong. Try Again Later.");
                                    showMessage(msg, Snackbar.LENGTH_LONG);
                                } catch (JSONException e) {
                                    msg = "Something went wrong. Try Again Later.";
                                    showMessage(msg, Snackbar.LENGTH_SHORT);
                                    // Unlike sendOtp, this path also logs the unparsable body's
                                    // exception with the numeric code.
                                    ApiLogger.logException(tag, "https://api.example/api-prod/user/password/reset", "" + code, "" + e);
                                }
                                break;
                        }
                    }
                }
                hideProgress();
            }
        });
    }


    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void showMessage(String msg, int duration) {
        // Empty messages are dropped on purpose, so callers can pass an unset msg without showing
        // a blank bar. The Snackbar built in onCreate is reused with new text and duration each
        // time.
        if (msg != null && !msg.isEmpty() && snackbar != null) {
            snackbar.setText(msg).setDuration(duration).show();
        }
    }


    @Override
    public String getTag() {
        return tag;
    }


    @Override
    public Context getContext() {
        return this;
    }


    /**
     * Both progress helpers tolerate a null bar, so they are harmless if called before
     * setContentView.
     */
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }


    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        String txtEmail = "";
        String phoneNo;
        rootView = findViewById(R.id.root_view);
        progressBar = findViewById(R.id.progress_circular);
        resendButton = findViewById(R.id.btn_resend_forgot_password);
        resetButton = findViewById(R.id.btn_reset_pwd);
        titleText = findViewById(R.id.txt_title);
        otpEditText = findViewById(R.id.edt_otp);
        passwordEditText = findViewById(R.id.edt_set_pwd);
        confirmPasswordEditText = findViewById(R.id.edt_confirm_pwd);
        // The Snackbar is created once with empty text and shown later by showMessage. Its text
        // view is widened to four lines so the multi-line title messages fit.
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(4);
        hideProgress();
        Intent intent = getIntent();
        // newIntent always puts from_activity, so extras exist even when the profile was left out.
        // In that case user is null and the screen backs out through onBackPressed.
        if (intent != null && intent.getExtras() != null) {
            intent.getStringExtra("from_activity");
            user = intent.getParcelableExtra("STR_USER_PARCEL");
            otpViaEmail = intent.getBooleanExtra("otpViaEmail", true);
            otpViaSms = intent.getBooleanExtra("otpViaSms", false);
            if (user == null) {
                onBackPressed();
            } else {
                txtEmail = userEmail = user.getEmail();
                // Builds the phone text the same way sendOtp does, so the opening title and a
                // title after resending match.
                int countryCode = (user.getMobileCountry() != null) ? user.getMobileCountry().getIsdCode() : 0;
                String mobileNo = user.getMobile();
                String phoneNo2 = "";
                if (mobileNo != null && !mobileNo.isEmpty() && countryCode != 0) {
                    phoneNo2 = "+" + countryCode + " " + mobileNo;
                }
                // This default title is overwritten by every branch below except the one where
                // both flags are false.
                String txtTitle = "Verification Code has been sent to your Email Id\n" + txtEmail;
                if (otpViaEmail && otpViaSms) {
                    txtTitle = "Verification Code has been sent to your Email Id\n" + txtEmail + " and " + (phoneNo2 == null || phoneNo2.isEmpty() ? "Mobile No" : phoneNo2) + "\nIf you don\u2019t see it, make sure to check SPAM folder.\n";
                } else if (!otpViaEmail && otpViaSms) {
                    phoneNo = "Verification Code has been sent to your Mobile No\n" + (phoneNo2 != null && !phoneNo2.isEmpty() ? phoneNo2 : "");
                    txtTitle = phoneNo;
                } else if (otpViaEmail && !otpViaSms) {
                    String txtEmail2 = "Verification Code has been sent to your Email Id\n" + txtEmail;
                    txtTitle = txtEmail2 + "\nIf you don\u2019t see it, make sure to check SPAM folder.\n";
                }
                titleText.setText(txtTitle);
            }
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }


    /**
     * Listeners are attached on every resume rather than once in onCreate. Each call replaces the
     * previous listener, so clicks never fire twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOtp();
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInputs must run first because it fills the otp and password fields
                // passed here. The email comes from the profile, not from userEmail.
                if (validateInputs()) {
                    resetPassword(user.getEmail(), otp, password);
                }
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Called before each request, so a stale error doesn't stay on screen while the new call runs.
     */
    public void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * The profile and both channel flags are attached only when the profile has a non-empty email.
     * Otherwise the intent carries just from_activity, and the opened screen backs out.
     */
    public static Intent newIntent(Context context, String fromActivity, UserProfile user, boolean otpViaEmail, boolean otpViaSms) {
        final Intent newIntent = new Intent(context, ResetPasswordActivity.class);
        newIntent.putExtra("from_activity", fromActivity);
        if (user != null) {
            String email = user.getEmail();
            if (email != null && !email.isEmpty()) {
                newIntent.putExtra("STR_USER_PARCEL", user);
                newIntent.putExtra("otpViaEmail", otpViaEmail);
                newIntent.putExtra("otpViaSms", otpViaSms);
            }
        }
        return newIntent;
    }
}

/*
 * Runs the screen where a user types the verification code they were sent. It reads a UserProfile
 * from the launch intent and shows where the code went, then posts the typed code with the user's
 * email to a validate endpoint. A parsed reply with a token is saved through UserPrefs, and the
 * app moves to TutorialsActivity with the task cleared. Otherwise a snackbar message appears and
 * the form comes back. A resend button posts the email alone and rewrites the title from the
 * channels the reply reports. Both button paths read the user and views that onCreate sets, and
 * the listeners are attached in onStart.
 */
package com.pelvilia.android.auth;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import c.b.e.a_2;
import c.b.g.g_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ErrorMessages;
import com.pelvilia.android.logging.ApiLogger;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.tutorials.TutorialsActivity;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies ScreenHost's showMessage, getTag and getContext. Every network reply here is handled in
 * anonymous callbacks that reach back into this activity's fields.
 */
public class OtpVerifyActivity extends AppCompatActivity implements ScreenHost {
    /**
     * Stays null until onCreate reads the parcel extra. A parsed verify reply replaces it with a
     * profile built from the server's user object.
     */
    private UserProfile user = null;
    private String fromActivity = "";
    /**
     * These defaults match the getBooleanExtra defaults in onCreate. launch does not put these
     * extras, so screens opened through it get the email-only title.
     */
    boolean otpViaEmail = true;
    boolean otpViaSms = false;
    private View rootView;
    private LinearLayout otpLayout;
    private Snackbar snackbar = null;
    private ProgressBar progressBar;
    private ImageView logoView;
    private TextView titleText;
    private EditText otpInput;
    private MaterialButton verifyButton, resendButton;
    /**
     * Filled by validateInput and then handed by submitOtp to verifyOtp, so it holds the last text
     * that was checked.
     */
    private String otp;
    /**
     * One listener serves both buttons and dispatches on view id. A click from any other id does
     * nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_verify_otp:
                    submitOtp();
                    break;
                case R.id.btn_resend_otp:
                    resendOtp();
                    break;
            }
        }
    };

    /**
     * The flags clear the existing task, so this screen becomes its root. The profile is attached
     * only when it has a non-empty email; otherwise onCreate finds no user and calls
     * onBackPressed.
     */
    public static void launch(final Context context, final String fromActivity_, final UserProfile user_) {
        final Intent intent = new Intent(context, OtpVerifyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from_activity", fromActivity_);

        if (user_ != null && user_.getEmail() != null && !user_.getEmail().isEmpty()) {
            intent.putExtra("STR_USER_PARCEL", user_);
        }
        context.startActivity(intent);
    }

    private boolean validateInput() {
        boolean result = true;

        otp = otpInput.getText().toString();

        final StringBuilder errors = new StringBuilder();

        // Only an empty field is rejected. A code of spaces passes and is left for the server to
        // judge.
        if (TextUtils.isEmpty(otp)) {
            errors.append("Invalid Verification Code");
            result = false;
        }

        if (!result) {
            Toast.makeText(this, errors.toString(), Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    /**
     * The form is hidden while the request runs so it cannot be submitted twice. The failure
     * callback shows it again; success moves to another screen.
     */
    private void verifyOtp(final String otp_) {
        showProgress();
        hideSnackbar();

        otpLayout.setVisibility(View.GONE);

        final JSONObject data = new JSONObject();

        // If a put fails, the error is only logged and the request is still sent with whatever
        // fields were added.
        try {
            data.put("email", user.getEmail());
            data.put("otp", otp_);
        } catch (final JSONException e) {
            AppLogger.logError(getTag(), "" + e);
        }

        final String url = "https://app.example/api-prod/user/otp/validate";

        // The anonymous g_2 has two overrides: one parses a JSONObject reply, the other takes an
        // a_2 and restores the form.
        ApiClient.requestWithMethod(this, url, 2, data,
                new g_2() {
                    @Override
                    public void b(JSONObject response) {

                        // Stays true unless a JSONException is caught below, and it decides
                        // whether the screen moves on.
                        boolean res = true;

                        try {
                            // getString throws when a required key is missing, which sends the
                            // whole reply to the catch block. In that case nothing is saved and
                            // the form is shown again.
                            final String token = response.getString("token");

                            final JSONObject jsonUser = response.getJSONObject("user");

                            final String userId = jsonUser.getString("id");
                            final String name1 = jsonUser.getString("name");
                            final String email = jsonUser.getString("email");
                            final String mobile = jsonUser.optString("mobile", "");

                            final JSONObject mobileCountryJsonObj = jsonUser.getJSONObject("mobileCountry");

                            CountryInfo mobileCountry = null;
                            if (mobileCountryJsonObj == null) {
                                mobileCountry = new CountryInfo();
                            } else {
                                mobileCountry = new CountryInfo(
                                        mobileCountryJsonObj.getString("isdCode"),
                                        mobileCountryJsonObj.getString("code"),
                                        mobileCountryJsonObj.getString("name"));
                            }

                            // optJSONObject yields null when the key is absent, so a missing
                            // address country becomes an empty CountryInfo rather than an error.
                            final JSONObject addressCountryJsonObj = jsonUser.optJSONObject("addressCountry");

                            CountryInfo addressCountry = null;
                            if (addressCountryJsonObj == null) {
                                addressCountry = new CountryInfo();
                            } else {
                                addressCountry = new CountryInfo(
                                        addressCountryJsonObj.optString("isdCode", ""),
                                        addressCountryJsonObj.optString("code"),
                                        addressCountryJsonObj.optString("name"));
                            }

                            // A missing birth date becomes an empty string before CommonUtils
                            // formats it for display.
                            final String dateOfBirth = jsonUser.optString("dateOfBirth", "");
                            final String dob = CommonUtils.toDisplayDate(dateOfBirth);

                            final String gender = jsonUser.optString("gender", "");

                            final String address = jsonUser.optString("address", "");

                            // The field is overwritten only after every required key has parsed,
                            // so a failed parse leaves the intent's profile in place.
                            user = new UserProfile(userId, email, name1, true);

                            user.setMobileWithCountry(mobile, mobileCountry);

                            user.setAddressCountry(addressCountry);

                            // Persist the signed-in user's profile
                            UserPrefs.saveUserProfile(OtpVerifyActivity.this, userId, name1, "",
                                    dob, gender, email, "" + mobileCountry.getIsdCode(), mobile,
                                    "", address,
                                    addressCountry.getCountryCode(), addressCountry.getCountryName(), true, true);

                            // Saved after the profile, so the token is stored only when every
                            // field above parsed.
                            UserPrefs.saveAuthToken(OtpVerifyActivity.this, token);
                            UserPrefs.saveCountryCurrencySymbol(OtpVerifyActivity.this, "");

                        } catch (final JSONException e) {
                            ApiLogger.logException(getTag(), url, "200 OK", "" + e);
                            res = false;
                            showMessage("Invalid Response. Try Again Later.", Snackbar.LENGTH_LONG);
                            hideProgress();
                            otpLayout.setVisibility(View.VISIBLE);
                        }

                        if (res || res) {
                            // The new task flags remove this screen, so Back from the tutorials
                            // cannot return to the code form.
                            final Intent intent = TutorialsActivity.createIntent(
                                    OtpVerifyActivity.this, getTag());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void a(a_2 httpResp) {

                        // Only a 400 status gets a specific message. Its body is parsed for an
                        // error code that ErrorMessages maps to text, with a generic fallback. A
                        // null response or any other status shows nothing but still brings the
                        // form back.
                        if (httpResp != null) {
                            final int statusCode = httpResp.b();
                            final String response = httpResp.a();

                            if (statusCode != 0 && statusCode == 400) {

                                try {
                                    final JSONObject errMsgJsonObj = new JSONObject(response);
                                    final String errCode = errMsgJsonObj.getString("error");
                                    final String msg = ErrorMessages.getErrorMessage(OtpVerifyActivity.this, errCode,
                                            "Something went wrong. Try Again Later.");

                                    showMessage(msg, Snackbar.LENGTH_LONG);
                                } catch (final JSONException e) {
                                    showMessage("Something went wrong. Try Again Later.", Snackbar.LENGTH_LONG);
                                }
                            }
                        }

                        // These run on every path through this override, so the form never stays
                        // hidden after it.
                        hideProgress();

                        otpLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * The request body carries only the email; the mobile number is used only to word the
     * confirmation. It is formatted only when it is non-empty and the ISD code is non-zero: ISD 44
     * with mobile "7700" gives "+44 7700", and a missing mobile country leaves ISD 0, so no number
     * is shown.
     */
    private void resendOtp() {

        showProgress();
        hideSnackbar();

        otpLayout.setVisibility(View.GONE);

        final JSONObject data = new JSONObject();

        final String email = user.getEmail();

        String mobileNoText = "";
        int isdCode = 0;
        if (user.getMobileCountry() != null) {
            isdCode = user.getMobileCountry().getIsdCode();
        }

        final String mobileNo = user.getMobile();

        if (mobileNo != null && !mobileNo.isEmpty() && isdCode != 0) {
            mobileNoText = "+" + isdCode + " " + mobileNo;
        }

        try {
            data.put("email", user.getEmail());
        } catch (final JSONException e) {
            AppLogger.logError(getTag(), "" + e);
        }

        // A final copy is needed so the anonymous callback can capture it.
        final String sentToMobile = mobileNoText;

        final String url = "https://app.example/api-prod/user/otp/resend";

        ApiClient.requestWithMethod(this, url, 2, data,
                new g_2() {
                    @Override
                    public void b(JSONObject response) {
                        // msg is shown as the title, snackMsg in the snackbar
                        String msg = "";
                        String snackMsg;
                        boolean emailSent = false, smsSent = false;
                        // If getBoolean throws because "email" is absent, the sms flag is never
                        // read and both stay false. That yields the sending-failed message.
                        try {
                            emailSent = response.getBoolean("email");
                            smsSent = response.optBoolean("sms", false);

                        } catch (final JSONException e) {
                            ApiLogger.logException(getTag(), url, "200 OK", "" + e);
                        }

                        // The two reply flags choose the text. Both true names the email and the
                        // mobile, or "Mobile No" when no number was formatted. Only sms names the
                        // mobile. Only email names the email. Neither sets only the snackbar text.
                        if (emailSent && smsSent) {
                            snackMsg = "Verification Code has been sent to your Email Id\n"
                                    + email + " and "
                                    + (sentToMobile != null && !sentToMobile.isEmpty() ? sentToMobile : "Mobile No");
                            msg = snackMsg + "\n"
                                    + "If you don\u2019t see it, make sure to check SPAM folder.\n";
                        } else if (!emailSent) {
                            if (smsSent) {
                                msg = "Verification Code has been sent to your Mobile No\n"
                                        + (sentToMobile != null && !sentToMobile.isEmpty() ? sentToMobile : "");
                                snackMsg = msg;
                            } else {
                                snackMsg = "Verification Code Sending fail. Try Again Later.";
                            }
                        } else {
                            snackMsg = "Verification Code has been sent to your Email Id\n"
                                    + email;
                            msg = snackMsg + "\n"
                                    + "If you don\u2019t see it, make sure to check SPAM folder.\n";
                        }

                        showMessage(snackMsg, Snackbar.LENGTH_LONG);

                        // When both flags are false, msg stays empty, so the title keeps its
                        // earlier text and only the snackbar reports the failure.
                        if (!msg.isEmpty()) {
                            titleText.setText(msg);
                        }

                        hideProgress();
                        otpLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void a(a_2 httpResp) {
                        if (httpResp != null) {
                            final int statusCode = httpResp.b();
                            final String response = httpResp.a();

                            // Same 400 handling as the verify path, except that a body that cannot
                            // be parsed is also logged with its status code.
                            if (statusCode != 0 && statusCode == 400) {

                                try {
                                    final JSONObject errMsgJsonObj = new JSONObject(response);
                                    final String errCode = errMsgJsonObj.getString("error");
                                    final String msg = ErrorMessages.getErrorMessage(OtpVerifyActivity.this, errCode,
                                            "Something went wrong. Try Again Later.");

                                    showMessage(msg, Snackbar.LENGTH_LONG);
                                } catch (final JSONException e) {
                                    ApiLogger.logException(getTag(), url, "" + statusCode, "" + e);
                                    showMessage("Something went wrong. Try Again Later.", Snackbar.LENGTH_LONG);
                                }
                            }
                        }

                        hideProgress();
                        otpLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * The spinner is shown before validation, so a rejected code must hide it again. verifyOtp
     * calls showProgress once more, which only sets VISIBLE again.
     */
    private void submitOtp() {
        showProgress();

        if (validateInput()) {
            verifyOtp(otp);
        } else {
            hideProgress();
        }
    }

    /**
     * Null or empty text is ignored. The single snackbar is created in onCreate, so calls made
     * before then do nothing.
     */
    @Override
    public void showMessage(final String msg, final int duration) {
        if (msg != null && !msg.isEmpty()) {
            if (snackbar != null) {
                snackbar.setText(msg).setDuration(duration).show();
            }
        }
    }

    @Override
    public String getTag() {
        return "OtpVerifyActivity";
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than the activity, so callers cannot use it for
        // activity-scoped UI.
        return getApplicationContext();
    }

    /**
     * The null check covers calls made before onCreate has looked up the view.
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
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verify);

        rootView = findViewById(R.id.root_view);

        progressBar = findViewById(R.id.progress_circular);
        logoView = findViewById(R.id.img_wishx_logo);
        otpInput = findViewById(R.id.edt_otp);
        titleText = findViewById(R.id.txt_title);

        verifyButton = findViewById(R.id.btn_verify_otp);
        resendButton = findViewById(R.id.btn_resend_otp);
        otpLayout = findViewById(R.id.ll_verify_otp);

        hideProgress();

        // One snackbar is reused for every message; showMessage only swaps its text and duration.
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);

        final View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        // The messages contain line breaks, such as the email on its own line, so up to three
        // lines are allowed before the text is cut off.
        textView.setMaxLines(3);

        final Intent intent = getIntent();

        // Extras are read only when the intent has a bundle; otherwise user stays null and the
        // defaults remain.
        if (intent != null && intent.getExtras() != null) {
            user = intent.getParcelableExtra("STR_USER_PARCEL");
            fromActivity = intent.getStringExtra("from_activity");

            otpViaEmail = intent.getBooleanExtra("otpViaEmail", true);
            otpViaSms = intent.getBooleanExtra("otpViaSms", false);
        }

        // With no user the screen asks to go back, but the rest of onCreate still runs, with the
        // title left unset.
        if (user == null) {
            onBackPressed();
        } else {
            String msgText = "OTP has been sent to your Email Id\n"
                    + user.getEmail();

            String title = "";

            // Unlike resendOtp, these titles print the ISD code without a plus sign, for example
            // "44 7700".
            if (otpViaEmail && otpViaSms) {
                title = "Verification Code has been sent to your Email Id\n"
                        + user.getEmail() + " and "
                        + user.getMobileCountry().getIsdCode()
                        + " " + user.getMobile();
                title = title + "\n"
                        + "If you don\u2019t see it, make sure to check SPAM folder.\n";
            } else if (otpViaSms) {
                title = "Verification Code has been sent to your Mobile No\n"
                        + user.getMobileCountry().getIsdCode()
                        + " " + user.getMobile() + "";
            } else {
                title = "Verification Code has been sent to your Email Id\n"
                        + user.getEmail();
                title = title + "\n"
                        + "If you don\u2019t see it, make sure to check SPAM folder.\n";
            }

            titleText.setText(title);
        }

        if (fromActivity != null && !fromActivity.equalsIgnoreCase("LogInActivity")) {
            if (fromActivity.equalsIgnoreCase("SignUpActivity")) {
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The same drawable serves as placeholder, thumbnail and error image. Both listener
        // methods only log and return false, which lets Glide set the result into logoView itself.
        Glide.with(this.getApplicationContext())
                .load(R.drawable.ic_pelvilia)
                .placeholder(R.drawable.ic_pelvilia)
                .thumbnail(Glide.with(this.getApplicationContext())
                        .load(R.drawable.ic_pelvilia))
                .error(R.drawable.ic_pelvilia)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        AppLogger.logDebug(getTag(), "" + resource);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        AppLogger.logError(getTag(), "" + e);
                        return false;
                    }
                })
                .into(logoView);

        // Listeners are set on every start, not in onCreate, so buttons only respond after
        // onStart. Setting them again replaces the same listener.
        verifyButton.setOnClickListener(clickListener);

        resendButton.setOnClickListener(clickListener);
    }

    /**
     * Called at the start of each request so an old message does not stay on screen while the new
     * one is pending.
     */
    public void hideSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }
}

/*
 * Collects an email address, checks its format locally, and asks the server to start a password
 * reset. When the server reports that an email or SMS went out, it opens ResetPasswordActivity
 * with that email and both flags. An email from a UserProfile passed in the intent is prefilled
 * only when CommonUtils accepts it as valid. Clicks are wired in onStart through one shared
 * listener that dispatches on view id, either to the reset flow or to sign-up. validateEmail
 * stores the field text in the email field, and onResetClicked hands that value to requestReset.
 */
package com.pelvilia.android.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import c.b.e.a_2;
import c.b.g.g_2;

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

public class ForgotPwdActivity extends AppCompatActivity implements ScreenHost {

    private AppCompatButton resetButton;
    private TextView createAccountText;
    private EditText emailField;

    private View rootView;
    private ProgressBar progressBar;
    /**
     * Created in onCreate and reused for every message. dismissSnackbar calls it without a null
     * check, so it relies on onCreate having run.
     */
    private Snackbar snackbar = null;
    private String email = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_pwd);
        rootView = findViewById(R.id.root_view);
        progressBar = findViewById(R.id.progress_circular);
        emailField = findViewById(R.id.edt_username);
        resetButton = findViewById(R.id.btn_reset_pwd);
        createAccountText = findViewById(R.id.txt_create_account);

        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);

        // The spinner stays hidden until requestReset shows it.
        hideProgress();

        Intent i = getIntent();
        if (i != null && i.getExtras() != null) {
            UserProfile profile = i.getParcelableExtra("STR_USER_PARCEL");
            i.getStringExtra("from_activity").equalsIgnoreCase("LogInActivity");
            // The profile's email is copied into the field only if it passes
            // CommonUtils.isValidEmail, so a malformed stored value leaves the field empty.
            if (profile != null) {
                String emailId = profile.getEmail();
                if(emailId != null && CommonUtils.isValidEmail(emailId))
                emailField.setText(emailId);
            }
        }
    }

    /**
     * Returns true when the text is non-empty and passes CommonUtils.isValidEmail, leaving that
     * text in the email field. Otherwise it shows a long snackbar and returns false: empty input
     * gives the blank message, and a value such as 'abc' that fails the format check gives the
     * valid-address message.
     */
    private boolean validateEmail() {
        String message;
        email = emailField.getText().toString();
        if (email != null && !email.isEmpty()) {
            if (CommonUtils.isValidEmail(email)) {
                return true;
            } else {
                message = "Please enter a valid Email ID.";
            }
        } else {
            message = "Email ID cannot be blank.";
        }

        showMessage(message, Snackbar.LENGTH_LONG);

        return false;
    }

    /**
     * The parameter, not the field, is what the callback captures and puts into the new
     * UserProfile.
     */
    private void requestReset(final String email) {
        showProgress();
        dismissSnackbar();

        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
        } catch (JSONException e) {
            AppLogger.logException(getTag(), "" + e);
        }

        ApiClient.requestWithMethod(this, "https://app.example/api-prod/user/password/forgot", 2, params, new g_2() {
            @Override
            public void b(JSONObject response) {
                boolean emailSent = false;
                boolean smsSent = false;
                // The email key is required and sms is optional. If the email key is missing,
                // getBoolean throws before sms is read, so both flags stay false and the generic
                // error is shown. A reply of {"email":false,"sms":true} still proceeds, with only
                // the SMS flag set.
                try {
                    emailSent = response.getBoolean("email");
                    smsSent = response.optBoolean("sms", false);
                } catch (JSONException e) {
                    ApiLogger.logException(getTag(), "https://app.example/api-prod/user/password/forgot", "200 OK", "" + e);
                }
                if (emailSent || smsSent) {
                    // Only the email is known at this point, so the other two UserProfile
                    // arguments are empty strings.
                    UserProfile profile = new UserProfile("", email, "");
                    Intent intent = ResetPasswordActivity.newIntent(ForgotPwdActivity.this, getTag(), profile, emailSent, smsSent);
                    // This activity is not finished here, so it stays on the back stack below the
                    // reset screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    showMessage("Something went wrong. Try Again Later.", Snackbar.LENGTH_SHORT);
                }
                hideProgress();
            }

            @Override
            public void a(a_2 response) {
                if (response != null) {
                    int statusCode = response.b();
                    String data = response.a();
                    // Only status 400 yields a specific message, taken from the error field
                    // through ErrorMessages with the generic text as fallback. Other failures only
                    // hide the spinner.
                    if (statusCode != 0 && statusCode == 400) {
                        try {
                            JSONObject errorObject = new JSONObject(data);
                            String error = errorObject.getString("error");
                            String message = ErrorMessages.getErrorMessage(ForgotPwdActivity.this, error, "Something went wrong. Try Again Later.");
                            showMessage(message, Snackbar.LENGTH_LONG);
                        } catch (JSONException e) {
                            ApiLogger.logException(getTag(), "https://app.example/api-prod/user/password/forgot", statusCode + "", "" + e);
                            showMessage("Something went wrong. Try Again Later.", Snackbar.LENGTH_LONG);
                        }
                    }
                }
                hideProgress();
            }
        });
    }

    /**
     * Validation runs first because that step copies the field text into email.
     */
    private void onResetClicked() {
        if (validateEmail()) {
            requestReset(email);
        }
    }

    @Override
    public void showMessage(String message, int duration) {
        if (snackbar != null)
            snackbar.setText(message).setDuration(duration).show();
    }

    @Override
    public String getTag() {
        return "ForgotPwdActivity";
    }

    @Override
    public Context getContext() {
        return this;
    }

    public void dismissSnackbar() {
        snackbar.dismiss();
    }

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

    /**
     * Listeners are attached on every start. Setting the same listener again just replaces the
     * previous one on each view.
     */
    @Override
    protected void onStart() {
        super.onStart();

        resetButton.setOnClickListener(clickListener);
        createAccountText.setOnClickListener(clickListener);
    }

    /**
     * One listener serves both clickable views, and the switch on view id picks the action.
     * Unknown ids are ignored. Sign-up opens on top of this screen without closing it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_reset_pwd:
                    onResetClicked();
                    break;
                case R.id.txt_create_account:
                    Intent i1 = new Intent(ForgotPwdActivity.this, SignUpActivity.class);
                    startActivity(i1);
                    break;
                default:
                    break;
            }
        }
    };
}

/*
 * Lets a user change their password: the email comes in through the launching intent, the three
 * password fields are checked locally, and only then is a request sent with the old and new
 * passwords. validateInputs copies the entered passwords into the oldPassword and newPassword
 * fields, and the click listener passes those to changePassword, so validation must run first. A
 * non-null reply shows a toast and calls CommonUtils.logout. A 400 reply has its error code turned
 * into user-facing text by ErrorMessages and shown in the shared snackbar. The spinner is shown
 * before the request and hidden again in both callbacks.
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
import com.pelvilia.android.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity implements ScreenHost {

    private MaterialButton changeButton;
    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    private String email = "";
    private String oldPassword = "";
    private String newPassword = "";
    private View rootView;
    private ProgressBar progressBar;
    private Snackbar snackbar;

    /**
     * Builds and starts the intent for this screen. FLAG_ACTIVITY_NEW_TASK is added so the call
     * also works from a non-activity Context. The email travels under the user_email_id extra,
     * which onCreate reads back.
     */
    public static void launch(Context activity, String fromActivity, String email) {
        Intent newIntent = new Intent(activity, ChangePasswordActivity.class);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.putExtra("from_activity", fromActivity);
        newIntent.putExtra("user_email_id", email);
        activity.startActivity(newIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);
        rootView = findViewById(R.id.root_view);
        progressBar = findViewById(R.id.progress_circular);
        changeButton = findViewById(R.id.btn_change_pwd);
        oldPasswordField = findViewById(R.id.edt_old_pwd);
        newPasswordField = findViewById(R.id.edt_new_pwd);
        confirmPasswordField = findViewById(R.id.edt_confirm_new_pwd);

        // One snackbar is created here and reused by showMessage and dismissSnackbar, so later
        // messages replace its text instead of stacking new snackbars.
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setMaxLines(4);  // show multiple line

        // The spinner starts hidden and is only made visible while a request is in flight.
        progressBar.setVisibility(View.GONE);

        Intent i = getIntent();
        if (i != null && i.getExtras() != null) {
            i.getStringExtra("from_activity");
            String emailId = i.getStringExtra("user_email_id");
            // A missing or empty email calls onBackPressed. Otherwise the email replaces the empty
            // default kept in the email field.
            if (emailId != null && !emailId.isEmpty()) {
                this.email = emailId;
            } else {
                onBackPressed();
            }
        }

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are read inside validateInputs, so oldPassword and newPassword hold
                // the current text only after it returns true.
                if (validateInputs()) {
                    changePassword(email, oldPassword, newPassword);
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Returns true only when every check passes. Otherwise it shows the first failing rule as a
     * long snackbar and returns false. Checks run in order, so the old password 'secret' with the
     * new password 'abc12' (5 characters) stops at the 8-character rule, and an empty confirmation
     * field is not reported yet.
     */
    private boolean validateInputs() {
        String message = null;
        oldPassword = oldPasswordField.getText().toString();
        newPassword = newPasswordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();

        // When all three fields are empty, one combined prompt is shown instead of the
        // old-password message.
        if ((oldPassword == null || oldPassword.isEmpty()) &&
                (newPassword == null || newPassword.isEmpty()) &&
                (confirmPassword == null || confirmPassword.isEmpty())) {
            message = "Please enter requested details.";
        } else if (oldPassword == null || oldPassword.isEmpty()) {
            message = "Please enter old password.";
        } else if (newPassword == null || newPassword.isEmpty()) {
            message = "Please enter new password.";
        } else if (newPassword.length() < 8) {
            message = "Password must contain 8 or more characters with a mix of letters and numbers.";
        } else if (confirmPassword == null || confirmPassword.isEmpty()) {
            message = "Please enter new password again.";
        } else if (!newPassword.equals(confirmPassword)) {
            message = "Both New Password fields must match.";
        }

        if (message != null) {
            showMessage(message, Snackbar.LENGTH_LONG);
            return false;
        }

        return true;
    }

    private void changePassword(String email, String password, String address) {
        // The spinner is shown and any visible snackbar is cleared before the request, so a
        // leftover validation message does not stay on screen during the call.
        showProgress();
        dismissSnackbar();

        JSONObject params = new JSONObject();
        try {
            params.put("oldPassword", password);
            params.put("password", address);
        } catch (JSONException e) {
            ApiLogger.logException(getTag(), "https://app.example/api-prod/user/password/change", "200 OK", "" + e);
        }

        ApiClient.requestWithMethod(this, "https://app.example/api-prod/user/password/change", 2, params, new g_2() {
            @Override
            public void b(JSONObject response) {
                // Any non-null body counts as success. After the toast, CommonUtils.logout is
                // called with this activity.
                if (response != null) {
                    showToast("Password Updated Successfully.", Toast.LENGTH_SHORT);
                    CommonUtils.logout(ChangePasswordActivity.this);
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
                    // Only status 400 produces a specific message. The body must be JSON with an
                    // error string, which ErrorMessages maps to text, falling back to the generic
                    // message. Other statuses show nothing and only hide the spinner.
                    if (statusCode != 0 && statusCode == 400) {
                        try {
                            JSONObject object = new JSONObject(data);
                            String error = object.getString("error");
                            String message = ErrorMessages.getErrorMessage(ChangePasswordActivity.this, error, "Something went wrong. Try Again Later.");
                            showMessage(message, Snackbar.LENGTH_LONG);
                        } catch (JSONException e) {
                            showMessage("Something went wrong. Try Again Later.", Snackbar.LENGTH_SHORT);
                            ApiLogger.logException(getTag(), "https://app.example/api-prod/user/password/change", statusCode + "", "" + e);
                        }
                    }
                }
                // This runs for every failure path, including a null response, so the spinner is
                // hidden whether or not a message was shown.
                hideProgress();
            }
        });
    }

    /**
     * A null message is ignored, and no toast is created.
     */
    private void showToast(String message, int duration) {
        if (message != null) {
            Toast.makeText(this, message, duration).show();
        }
    }

    @Override
    public void showMessage(String message, int duration) {
        // Null or empty text, or a snackbar not yet created, shows nothing.
        if (message != null && !message.isEmpty() && snackbar != null) {
            snackbar.setText(message).setDuration(duration).show();
        }
    }

    @Override
    public String getTag() {
        return "ChangePasswordActivity";
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * The null checks in this helper and the two progress helpers below avoid a
     * NullPointerException if they are called before onCreate has set the views.
     */
    public void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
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
}

/*
 * Shows a settings screen with two rows: one opens the change-password screen, and the other
 * deactivates the account after a confirmation dialog. The dialog's Yes button sends the
 * deactivation request through ApiClient. In the callback, the server's error text goes to the
 * shared Snackbar; on success a toast is shown and CommonUtils logs the user out. The progress bar
 * and Snackbar are looked up in onCreate, so the helpers that touch them check for null and do
 * nothing before then.
 */
package com.pelvilia.android.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.auth.ChangePasswordActivity;
import com.pelvilia.android.logging.AnalyticsEvents;
import com.pelvilia.android.logging.ApiLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.UserPrefs;

import c.b.e.a_2;
import c.b.g.g_2;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Implements ScreenHost through showMessage, getTag and getContext; getTag also serves as the
 * caller tag passed to ChangePasswordActivity.
 */
public class SettingsActivity extends AppCompatActivity implements ScreenHost {

    private ProgressBar progressBar;
    private Snackbar snackbar;
    private View changePwdView, deactivateView;
    private View rootView;

    /**
     * Static launcher that puts the caller's name in the "from_activity" extra; onCreate never
     * reads that extra back.
     */
    public static void start(Context context, String fromActivity) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("from_activity", fromActivity);
        context.startActivity(intent);
    }

    /**
     * click listener
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both rows share this listener and are told apart by view id; a click on any other
            // view falls through the switch and does nothing.
            switch (v.getId()){
                case R.id.ll_deactivate:
                    showDeactivateConfirm(UserPrefs.getUserEmail(SettingsActivity.this));
                    // The analytics event is logged on the click itself, before the user answers
                    // the dialog and whatever that answer is.
                    AnalyticsEvents.logDeactivateButtonClick(SettingsActivity.this);
                    break;

                case R.id.ll_change_pwd:
                    // Passes the same stored email that the deactivate dialog shows, along with
                    // this screen's tag as the caller.
                    ChangePasswordActivity.launch(SettingsActivity.this, getTag(),
                            UserPrefs.getUserEmail(SettingsActivity.this));
                    break;
            }
        }
    };

    /**
     * Asks the user to confirm the deactivation of the account.
     *
     * @param email account shown in the message
     */
    private void showDeactivateConfirm(final String email) {
        // email is final so the anonymous Yes listener can capture it; the dialog is built and
        // shown at once, and no reference to it is kept.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.CustomMaterialDialog);
        builder.setTitle("Are you sure you want to deactivate ?").setMessage("Your " +
                getResources().getString(R.string.app_name) +
                " account "+email + " will be deactivated & your data will not be visible to other users.").
                setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only Yes starts the request; No just cancels the dialog, and no cancel
                        // listener is set, so closing it any other way also sends nothing.
                        deactivateAccount(email);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void deactivateAccount(String email){

        // Progress is shown and any visible Snackbar is cleared first, so an old message does not
        // stay on screen during the pending request.
        showProgress();
        dismissSnackbar();
        ApiClient.requestWithMethod(this, "https://api.example/api-prod/user/deactivate", 2,
                null, new g_2() {
                    @Override
                    public void a(a_2 error) {
                        // A null argument skips all status handling and only hides progress.
                        if (error != null) {
                            int statusCode = error.b();
                            String responseData = error.a();
                            JSONObject jsonObject;

                            // Only status 400 gets a message: its body is parsed as JSON and an
                            // "error" string, if present, is shown for LENGTH_LONG. Any other
                            // non-200 status, or a 400 body without "error", ends with progress
                            // hidden and nothing shown.
                            if (statusCode != HttpURLConnection.HTTP_OK){
                                switch (statusCode) {
                                    // BAD REQUEST
                                    case HttpURLConnection.HTTP_BAD_REQUEST: {
                                        try {
                                            jsonObject = new JSONObject(responseData);
                                            if (jsonObject.has("error")) {
                                                String errorMessage = jsonObject.getString("error");
                                                showMessage(errorMessage, Snackbar.LENGTH_LONG);
                                            }
                                        } catch (JSONException ex) {
                                            // A 400 body that is not valid JSON gets a generic
                                            // short message and is logged with the status as text,
                                            // so 400 becomes "400".
                                            showMessage("Something went wrong. Try Again Later.", Snackbar.LENGTH_SHORT);
                                            ApiLogger.logException("SettingsActivity", "https://api.example/api-prod/user/deactivate",
                                                    statusCode + "", ex + "");
                                        }
                                        break;
                                    }
                                }
                            }
                        }

                        hideProgress();
                    }

                    @Override
                    public void b(JSONObject response) {
                        // Success path: progress is hidden, a long toast is shown through the
                        // application context, then CommonUtils.logout runs with this activity.
                        hideProgress();

                        showToast("Your Account is successfully deactivated.");

                        CommonUtils.logout(SettingsActivity.this);
                    }
                });
    }

    /**
     * set up action bar
     */
    private void setupActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        // Without a support action bar, the custom title and back arrow are never set up.
        if (supportActionBar != null) {
            supportActionBar.setCustomView(R.layout.custom_action_bar_4);
            supportActionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(supportActionBar);

            // connecting views with CustomToolbar
            View customView = supportActionBar.getCustomView();
            ImageView backImageView = customView.findViewById(R.id.img_action_back);
            TextView titleTextView = customView.findViewById(R.id.txt_screen_title);

            titleTextView.setText("Settings");

            // setting click listener on back button
            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The custom back arrow acts like the system back button.
                    onBackPressed();
                }
            });
        }
    }

    private void hideProgress(){
        // progressBar stays null until onCreate looks it up, hence the null checks here and in
        // showProgress.
        if(progressBar !=  null)
            progressBar.setVisibility(View.GONE);
    }

    private void showToast(String msg){
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    private void showProgress(){
        if(progressBar !=  null)
            progressBar.setVisibility(View.VISIBLE);
    }


    @Override
    public void showMessage(String msg, int duration) {
        // One Snackbar, made in onCreate on rootView, is reused: each call swaps its text and
        // duration and shows it again.
        if(snackbar != null){
            snackbar.setText(msg).setDuration(duration).show();
        }
    }

    @Override
    public String getTag() {
        // Returns "SettingsActivity".
        return SettingsActivity.class.getSimpleName();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setupActionBar and the findViewById calls, which read
        // views from it.
        setContentView(R.layout.activity_settings);

        setupActionBar();

        rootView = findViewById(R.id.root_view);
        progressBar = findViewById(R.id.progress_circular);
        changePwdView = findViewById(R.id.ll_change_pwd);
        deactivateView = findViewById(R.id.ll_deactivate);
        // clickListener is a field initialised at construction, so it is already non-null when it
        // is attached here.
        deactivateView.setOnClickListener(clickListener);
        changePwdView.setOnClickListener(clickListener);
        // Created with empty text and not shown; showMessage fills it in later.
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);

        // Progress starts hidden and is shown only while a deactivation request is pending.
        hideProgress();

    }

    public void dismissSnackbar(){
        // Does nothing until onCreate has created the Snackbar.
        if(snackbar != null){
            snackbar.dismiss();
        }
    }

}

/*
 * Lets the user type feedback and send it to the server, reporting the result in a snackbar.
 * onCreate binds the views, creates one reusable Snackbar on the root view and hooks up the submit
 * button. A click trims the text, and validateFeedback rejects empty input. sendFeedback then
 * shows the spinner, hides the keyboard and posts the text through ApiRequests2 with this activity
 * as the ScreenHost. The response callback shows the server's message, clears the input only on a
 * 200 response and hides the spinner in every case.
 */
package com.pelvilia.android.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ResponseCallback;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.DisplayUtils;
import com.pelvilia.android.util.UserPrefs;

public class ContactUsActivity extends AppCompatActivity implements ScreenHost {

    private View rootView;
    private ProgressBar progressBar;
    private MaterialButton submitButton;
    private EditText feedbackInput;
    private Snackbar snackbar;
    private String deviceInfo = "";
    private String source = "";


    public static void start(Context context, String activityMameOrigin){
        Intent intent = new Intent(context, ContactUsActivity.class);
        intent.putExtra("from_activity", activityMameOrigin);
        context.startActivity(intent);
    }

    /**
     * Returns false and shows a prompt for null or whitespace-only input. For example, "   " trims
     * to empty and is rejected, while " ok " passes.
     */
    private boolean validateFeedback(String feedback) {

        if (feedback != null) {
            if (feedback.trim().isEmpty()) {
                showMessage("Please enter your feedback or suggestion.", Snackbar.LENGTH_LONG);
                return false;
            }
        } else {
            showMessage("Please enter your feedback or suggestion.", Snackbar.LENGTH_LONG);
            return false;
        }
        return true;
    }


    private void sendFeedback(String feedback) {
        showProgress();
        DisplayUtils.hideKeyboard(this, rootView);
        ApiRequests2.sendFeedback(this, feedback, new ResponseCallback<String>() {
            @Override
            public void onResult(int responseCode, String data, String message) {
                // Any code other than 200 counts as failure: the message uses the long duration
                // and the typed text is kept.
                if (responseCode != 200) {
                    showMessage(message, Snackbar.LENGTH_LONG);
                } else {
                    showMessage(message, Snackbar.LENGTH_SHORT);
                    feedbackInput.setText("");
                }
                hideProgress();
            }
        });

    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.custom_action_bar_4);
            actionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(actionBar);
            View view = actionBar.getCustomView();
            ImageView backIcon = view.findViewById(R.id.img_action_back);
            TextView screenTitle = view.findViewById(R.id.txt_screen_title);
            screenTitle.setText("Contact Us");
            backIcon.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v){
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void showMessage(String message, int displayTime) {
        // Does nothing until onCreate has created the snackbar. Each call reuses that one
        // instance, replacing its text and duration.
        if (snackbar != null)
            snackbar.setText(message)
                    .setDuration(displayTime)
                    .show();
    }

    @Override
    public String getTag() {
        return "ContactUsActivity";
    }

    @Override
    public Context getContext() {
        return ContactUsActivity.this;
    }

    /**
     * Both progress helpers skip the change while the bar is not yet bound.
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

        setContentView(R.layout.activity_contact_us);

        setupActionBar();
        rootView = findViewById(R.id.root_view);
        progressBar = findViewById(R.id.progress_circular);
        feedbackInput = findViewById(R.id.edt_feedback);
        submitButton = findViewById(R.id.btn_submit);
        // Must follow the rootView lookup, since the snackbar is anchored to that view.
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
        deviceInfo = UserPrefs.getAppUserId(this);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed here, so validateFeedback and the request both see it
                // without surrounding spaces.
                String feedback = feedbackInput.getText().toString().trim();
                if(validateFeedback(feedback)){
                    sendFeedback(feedback);
                }
            }
        });

        // The spinner starts hidden and is shown only while a request is in flight.
        hideProgress();
    }
}

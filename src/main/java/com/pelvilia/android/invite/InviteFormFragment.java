/*
 * Collects a friend's name, email and optional mobile number, validates them and sends an invite
 * through ApiRequests2.inviteUser. onCreateView binds the fields and reads the mobile length
 * bounds, and onStart attaches the send handler. validateInput copies the trimmed field values
 * into name, email and mobile, which the handler then uses to build a UserProfile. Every message,
 * from validation or from the server reply, goes through the host's
 * InviteFormListener.showMessage. The host must implement both InviteFormListener and ScreenHost.
 */
package com.pelvilia.android.invite;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.hbb20.CountryCodePicker;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ResponseCallback;
import com.pelvilia.android.auth.CountryInfo;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.logging.AnalyticsEvents;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.UserPrefs;

import java.net.HttpURLConnection;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link InviteFormFragment.InviteFormListener} interface
 * to handle interaction events.
 * Use the {@link InviteFormFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InviteFormFragment extends Fragment {
    /**
     * Host that displays messages; set to null in onDetach, after which showMessage drops every
     * message.
     */
    private InviteFormListener listener;
    /**
     * Passed to ApiRequests2.inviteUser as the request's host.
     */
    private ScreenHost hostCallbacks;

    private Typeface typeface;
    private String countryCode = "";
    private EditText nameField, mobileField;
    private AutoCompleteTextView emailField;
    private MaterialButton sendButton;
    private CountryCodePicker countryPicker;
    private ProgressBar progressBar;
    private String param1;
    private String param2;

    /**
     * Trimmed copies of the form fields, written by validateInput and read by the send handler
     * right after it returns true.
     */
    private String name = "";
    private String email = "";
    private String mobile = "";
    /**
     * Country selected in the picker at the last validation; attached to the profile only together
     * with a non-empty mobile.
     */
    private CountryInfo countryInfo = null;
    /**
     * Bounds read from integer resources in onCreateView; validateInput needs them set before the
     * first send.
     */
    private int minMobileLength, maxMobileLength;

    /**
     * Hides the progress UI for a lengthy operation.
     */
    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one message is shown: all
     * three blank, then name blank, email blank, email format, mobile length, and finally the
     * user's own email. Returns true only when every check passes, which leaves all three fields
     * trimmed.
     */
    private boolean validateInput() {
        boolean inputError = false;
        String errorMessage = "";
        name = nameField.getText().toString();
        email = emailField.getText().toString();
        mobile = mobileField.getText().toString();
        countryInfo = new CountryInfo(countryPicker.getSelectedCountryCodeAsInt(),
                countryPicker.getSelectedCountryNameCode(),
                countryPicker.getSelectedCountryName());
        // Tested on the untrimmed text, so fields holding only spaces skip this combined message
        // and fail on the individual checks below.
        if ((name == null || name.isEmpty()) && (email == null || email.isEmpty()) && (mobile == null || mobile.isEmpty())) {
            showMessage("Name, Email ID and Mobile number cannot be blank.", Toast.LENGTH_SHORT);
            return false;
        }
        // The assignment inside the condition stores the trimmed value, so later checks and the
        // send handler see trimmed text.
        if (name == null || (name = name.trim()).isEmpty()) {
            inputError = true;
            errorMessage = "Name cannot be blank.";
        } else if (email == null || (email = email.trim()).isEmpty()) {
            inputError = true;
            errorMessage = "Email ID cannot be blank.";
        } else if (!CommonUtils.isValidEmail(email)) {
            inputError = true;
            errorMessage = "Please enter a valid Email ID.";
        } else if (mobile != null && !(mobile = mobile.trim()).isEmpty()
                && (mobile.trim().length() < minMobileLength || mobile.trim().length() > maxMobileLength)) {
            inputError = true;
            errorMessage = "Please enter a valid Mobile Number.";
        } else if (UserPrefs.getUserEmail(getContext()).equalsIgnoreCase(email)) {
            inputError = true;
            errorMessage = "Can not invite yourself.";
        }
        if (inputError) {
            showMessage(errorMessage, Toast.LENGTH_SHORT);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment InviteFormFragment.
     */
    public static InviteFormFragment newInstance(String param1, String param2) {
        InviteFormFragment fragment = new InviteFormFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows progress, sends the invite and, in the callback, shows the server message for every
     * status. Only HTTP 200 also logs the success event and clears all three fields. The progress
     * bar is hidden in every case.
     */
    private void submitInvite(UserProfile user) {
        showProgress();
        ApiRequests2.inviteUser(hostCallbacks, user, new ResponseCallback<UserProfile>() {
            @Override
            public void onResult(int statusCode, UserProfile model, String message) {
                switch (statusCode) {
                    case HttpURLConnection.HTTP_OK:
                        AnalyticsEvents.logSendInviteEmailSuccess(getContext());
                        showMessage(message, Toast.LENGTH_SHORT);
                        nameField.setText("");
                        emailField.setText("");
                        mobileField.setText("");
                        break;
                    default:
                        showMessage(message, Toast.LENGTH_SHORT);
                        break;
                }
                hideProgress();
            }
        });
    }

    /**
     * Shows the progress UI for a lengthy operation.
     */
    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The duration argument is not passed on; the listener always receives Snackbar.LENGTH_LONG.
     * Null or empty messages, and calls after onDetach, are dropped.
     */
    private void showMessage(String message, int duration) {
        if (message != null && !message.isEmpty()) {
            if (listener != null) {
                listener.showMessage(message, Snackbar.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // validateInput must run first because it fills name, email, mobile and countryInfo, which
        // the profile is built from. The mobile is added with its country only when it is
        // non-empty.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    UserProfile user = new UserProfile();
                    user.setName(name);
                    user.setEmail(email);
                    if (!mobile.isEmpty())
                        user.setMobileWithCountry(mobile, countryInfo);
                    submitInvite(user);
                }
            }
        });
    }

    /**
     * Throws RuntimeException unless the host implements both InviteFormListener and ScreenHost.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof InviteFormListener) {
            listener = (InviteFormListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        if (context instanceof ScreenHost) {
            hostCallbacks = (ScreenHost) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement wishXActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mFragmentView = inflater.inflate(R.layout.fragment_invite_form, container, false);

        // On API 26 and later the font comes from the bundled resource; older versions look up the
        // family by name. Any RuntimeException is logged and leaves typeface null, so the picker
        // keeps its default font.
        try {
            typeface = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? getResources().getFont(R.font.source_sans_pro_font) : Typeface.create("source_sans_pro", Typeface.NORMAL);
        } catch (RuntimeException exception) {
            AppLogger.logException("InviteFormFragment", exception + "\nMessage = " + exception.getMessage() + "\n Localized = " + exception.getLocalizedMessage());
        }

        nameField = mFragmentView.findViewById(R.id.edt_name);
        emailField = mFragmentView.findViewById(R.id.edt_email_id);
        countryPicker = mFragmentView.findViewById(R.id.ccp_view);
        mobileField = mFragmentView.findViewById(R.id.edt_mobile_no);
        sendButton = mFragmentView.findViewById(R.id.btn_send_invite);
        progressBar = mFragmentView.findViewById(R.id.progress_circular);
        countryCode = UserPrefs.getAppUserId(getContext());
        // Progress starts hidden and is shown only while an invite request is pending.
        hideProgress();
        if (typeface != null) {
            countryPicker.setTypeFace(typeface);
        }
        // Fields validations
        minMobileLength = getResources().getInteger(R.integer.default_mobile_min_length);
        maxMobileLength = getResources().getInteger(R.integer.default_mobile_max_length);
        return mFragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Implemented by the host to display form messages; InviteActivity shows them in its Snackbar.
     */
    public interface InviteFormListener {
        void showMessage(String message, int duration);
    }
}

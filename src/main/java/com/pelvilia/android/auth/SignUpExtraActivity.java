/*
 * Collects the remaining sign-up details after a Google sign-in (password, referral code, a
 * country from the picker and acceptance of the terms) and posts them with the Google ID token to
 * a sign-up endpoint. createIntent packs the profile and token as extras that onCreate reads back,
 * and onStart wires the create-account button to submit, which runs validateInput and then
 * submitSignUp. The request handler either shows a server error and restores the form, or stores
 * the returned profile and auth token in UserPrefs and starts the tutorials screen as a new task.
 * Pressing back also signs out of the Google sign-in client.
 */
package com.pelvilia.android.auth;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import c.b.e.a_2;
import c.b.g.g_2;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.hbb20.CountryCodePicker;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ErrorMessages;
import com.pelvilia.android.logging.AnalyticsEvents;
import com.pelvilia.android.logging.ApiLogger;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.tutorials.TutorialsActivity;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpExtraActivity extends AppCompatActivity implements ScreenHost {

    /**
     * Extra key shared by createIntent and onCreate for the ID token; both sides must use the same
     * key.
     */
    private static String TOKEN_EXTRA_KEY = "STR_TOKEN";
    /**
     * Created once in onCreate and reused for every message; showMessage and dismissSnackbar do
     * nothing while it is null.
     */
    private Snackbar snackbar = null;

    private View rootView;
    private ProgressBar progressBar;

    private EditText referralCodeInput;
    private EditText passwordInput;
    private MaterialButton createAccountButton;
    private LinearLayout registerLayout;
    private CheckBox termsCheckBox;
    private TextView termsText;
    private CountryCodePicker countryCodePicker;

    /**
     * Filled from the launching intent in onCreate; idToken is sent unchanged as the idToken value
     * of the request body.
     */
    private String fromActivity = "", idToken = "";
    /**
     * Replaced in onCreate by the parcelled profile, which is null if that extra is missing;
     * submit later replaces it with a new profile built from the validated input.
     */
    private UserProfile user = new UserProfile();

    /**
     * Copied from the incoming profile in onCreate. validateInput checks them, and no view for
     * them is looked up here.
     */
    private String userName;
    private String userEmail;
    private String userGender;
    private String userAddress;

    /**
     * Both are set by validateInput from the same picker selection, so the address country always
     * equals the mobile country.
     */
    private CountryInfo addressCountry;
    private String password;
    private String referralCode;
    private int mobileMinLength, mobileMaxLength;
    private CountryInfo mobileCountry;

    /**
     * Builds the launch intent. The extra keys here must match those read in onCreate, and the
     * profile travels as a Parcelable, so only the fields UserProfile writes to a parcel arrive.
     */
    public static Intent createIntent(Context context, String fromActivity, UserProfile userProfile, String idToken) {
        Intent intent = new Intent(context, SignUpExtraActivity.class);
        intent.putExtra("from_activity", fromActivity);
        intent.putExtra("STR_USER_PARCEL", userProfile);
        intent.putExtra(TOKEN_EXTRA_KEY, idToken);
        return intent;
    }
    /**
     * Copies the picker and inputs into fields, then runs the checks in order and stops at the
     * first failure, showing its message and returning false. Example: with a valid name and
     * email, a 7-character password stops at the length check; with 8 characters and the box
     * unticked it stops at the terms check.
     */
    private boolean validateInput() {
        // Rebuilt from the picker's numeric code, name code and name on every call, so submit
        // always sees the current selection.
        mobileCountry = new CountryInfo(countryCodePicker.getSelectedCountryCodeAsInt(),
                countryCodePicker.getSelectedCountryNameCode(), countryCodePicker.getSelectedCountryName());
        addressCountry = mobileCountry;

        password = passwordInput.getText().toString();
        referralCode = referralCodeInput.getText().toString();
        String errorMessage = null;
        boolean isValid = false;

        // When all three are blank, one combined message is shown instead of naming only the first
        // missing field. The name is not trimmed here, so a name of only spaces falls through to
        // the next branch.
        if( (userName == null || userName.isEmpty())
                && (userEmail == null || userEmail.isEmpty())
                && (password == null || password.isEmpty()) ) {

            errorMessage = "Name, Email ID and Password cannot be blank.";
        }
        else if( userName == null || userName.trim().isEmpty() ) {
            errorMessage = "Name cannot be blank.";
        }
        else if( userEmail == null || userEmail.isEmpty() ) {
            errorMessage = "Email ID cannot be blank.";
        }
        else if( ! CommonUtils.isValidEmail(userEmail) ) {
            errorMessage = "Please enter a valid Email ID.";
        }
        else if( password == null || password.isEmpty() ) {
            errorMessage = "Password field cannot be blank.";
        }
        else if( password.length() < 8) {
            errorMessage = "Password must contain 8 or more characters with a mix of letters and numbers.";
        }
        else if( ! termsCheckBox.isChecked() ) {
            errorMessage = "Please Accept Terms and Conditions.";
        }
        else {
            isValid = true;
        }
        // A message is shown only on failure; a passing check leaves the snackbar alone, and
        // submitSignUp dismisses it next.
        if( errorMessage != null ) {
            showMessage(errorMessage, Snackbar.LENGTH_LONG);
        }

        return isValid;
    }
    /**
     * Sends nothing unless validation passes. It then builds a fresh profile with an empty id and
     * an empty mobile number, carrying the picker country, and sends it with the typed password
     * and the stored token.
     */
    private void submit() {

        if (validateInput()) {
            // The id stays empty here; the response handler fills it from the server's reply.
            user = new UserProfile("", userEmail, userName);
            user.setMobileWithCountry("",mobileCountry);
            user.setAddress(userAddress);
            user.setGender(userGender);
            user.setAddressCountry(addressCountry);
            user.setReferralCode(referralCode);
            submitSignUp(user, password, idToken);
        }
    }

    /**
     * Shows the progress bar, clears any message and hides the form before sending; the two
     * overrides of the handler below decide how the screen comes back.
     */
    private void submitSignUp(UserProfile userProfile, String passwordField, String idTokenField) {
        final String requestUrl = "https://app.example/api-prod/intermediate-sign-up";
        progressBar.setVisibility(View.VISIBLE);
        dismissSnackbar();
        registerLayout.setVisibility(View.GONE);

        // If building the body throws JSONException, the error is logged and the request is still
        // sent with whatever was added before it.
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("idToken", idTokenField);
            requestBody.put("osType", "android");
            requestBody.put("authType", "google");
            requestBody.put("email", userProfile.getEmail());
            requestBody.put("name", userProfile.getName());
            requestBody.put("password", passwordField);

            // Nested object with keys isdCode, code and name. submit sets the mobile country just
            // before this call, so getMobileCountry() is not null on this path.
            JSONObject mobileCountry = new JSONObject();
            mobileCountry.put("isdCode", userProfile.getMobileCountry().getIsdCode());
            mobileCountry.put("code", userProfile.getMobileCountry().getCountryCode());
            mobileCountry.put("name", userProfile.getMobileCountry().getCountryName());
            requestBody.put("mobileCountry", mobileCountry);
            // The referral code is left out of the body when it is null or empty, rather than sent
            // blank.
            if( ! CommonUtils.isNullOrEmpty(userProfile.getReferralCode()) ) {
                requestBody.put("referralCode", userProfile.getReferralCode());
            }

        } catch (JSONException e) {
            AppLogger.logException(getTag(), "" + e);
        }

        ApiClient.requestWithMethod(this, requestUrl, 1, requestBody,
                new g_2() {
                    // For a non-null response whose statusCode is 400, parses the body as JSON and
                    // maps its error key through ErrorMessages, falling back to the default text.
                    // Other status values show no message. In every case the progress bar is
                    // hidden and the form shown again so the user can retry.
                    @Override
                    public void a(a_2 response) {

                        if( response != null ) {
                            String responseBody = response.a();
                            int statusCode = response.b();
                            if (statusCode != 0) {
                                if (statusCode == 400) {
                                    try {
                                        // A body that is not JSON, or has no error key, lands in
                                        // the catch, which logs the status and shows the generic
                                        // message.
                                        JSONObject errorJson = new JSONObject(responseBody);
                                        String defaultMessage = "Something went wrong. Try Again Later.";
                                        String msg = ErrorMessages.getErrorMessage(SignUpExtraActivity.this, errorJson.getString("error"), defaultMessage);
                                        showMessage(msg, Snackbar.LENGTH_LONG);
                                    } catch (JSONException e) {
                                        ApiLogger.logException(getTag(), requestUrl, statusCode + "", "" + e);
                                        showMessage("Something went wrong. Try Again Later.", Snackbar.LENGTH_LONG);
                                    }
                                }
                            }
                        }

                        // Runs for every outcome, including a null response, so after this handler
                        // the form is always visible again.
                        progressBar.setVisibility(View.GONE);
                        registerLayout.setVisibility(View.VISIBLE);
                    }

                    // Parses token and user from the JSON reply, updates userProfile, saves it and
                    // the token through UserPrefs, then opens the tutorials screen. A missing
                    // required key (token, user, id, name, email, mobileCountry, or isdCode, code
                    // or name inside it) throws JSONException, which shows an error and skips
                    // navigation.
                    @Override
                    public void b(JSONObject response) {
                        boolean success = true;
                        try {
                            // Get the authToken and user details from the response:
                            String token = response.getString("token");
                            JSONObject user = response.getJSONObject("user");

                            // Get user details from the response:
                            String userId = user.getString("id");
                            String userName = user.getString("name");
                            String email = user.getString("email");
                            // mobile is optional and defaults to empty; the keys read above with
                            // getString are required.
                            String mobile = user.optString("mobile", "");

                            // getJSONObject throws when the key is missing, so mobileCountry is
                            // required in the reply.
                            JSONObject mobileCountryObject = user.getJSONObject("mobileCountry");
                            CountryInfo mobileCountry = null;
                            if( mobileCountryObject == null ) {
                                mobileCountry = new CountryInfo();
                            }
                            else {
                                // isdCode is read as a string and parsed by CountryInfo, so "+12"
                                // and "12" both give 12.
                                mobileCountry = new CountryInfo(mobileCountryObject.getString("isdCode"),
                                        mobileCountryObject.getString("code"), mobileCountryObject.getString("name"));
                            }
                            // addressCountry is optional; when it is absent, an empty CountryInfo
                            // (code 0, empty code and name) is used so the getters in the save
                            // call below still work.
                            JSONObject addressCountryObject = user.optJSONObject("addressCountry");
                            CountryInfo addressCountry = null;
                            if( addressCountryObject == null ) {
                                addressCountry = new CountryInfo();
                            }
                            else {
                                // A missing isdCode gives "", which fails to parse and leaves the
                                // code at 0; optString without a default gives "" for a missing
                                // code or name.
                                addressCountry = new CountryInfo(addressCountryObject.optString("isdCode", ""),
                                        addressCountryObject.optString("code"), addressCountryObject.optString("name"));
                            }

                            String dateOfBirth = user.optString("dateOfBirth", "");
                            String gender = user.optString("gender", "");
                            String address = user.optString("address", "");

                            // Updates the profile object passed into submitSignUp, which is this
                            // activity's user field.
                            userProfile.setEmail(email);
                            userProfile.setId(userId);
                            userProfile.setName(userName);
                            // Goes through setVerified, so verifiedStatus also becomes "yes".
                            userProfile.setVerified(true);
                            userProfile.setMobileWithCountry(mobile, mobileCountry);
                            userProfile.setAddressCountry(addressCountry);

                            // Save user info.
                            UserPrefs.saveUserProfile(SignUpExtraActivity.this, userId, userName, "",
                                    CommonUtils.toDisplayDate(dateOfBirth), gender , email, "" + mobileCountry.getIsdCode(),
                                    mobile, "", address, addressCountry.getCountryCode(),
                                    addressCountry.getCountryName(), true, true);
                            // Runs after the profile is saved, followed by an empty currency
                            // symbol. A JSONException earlier in the try skips all three writes.
                            UserPrefs.saveAuthToken(SignUpExtraActivity.this, token);
                            UserPrefs.saveCountryCurrencySymbol(SignUpExtraActivity.this, "");

                        } catch (JSONException e) {
                            success = false;
                            ApiLogger.logException(getTag(), requestUrl, "200 OK", "" + e);
                            showMessage("Invalid Response. Try Again Later.", Snackbar.LENGTH_LONG);
                        }
                        // Navigation and the analytics event happen only when every step above
                        // finished without a JSONException.
                        if( success ) {
                            // Go to the TutorialsActivity:
                            Intent tutorialsIntent = TutorialsActivity.createIntent(SignUpExtraActivity.this, getTag());
                            // NEW_TASK together with CLEAR_TASK starts the tutorials screen as the
                            // root of a new task, removing this and earlier screens from the back
                            // stack.
                            tutorialsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(tutorialsIntent);

                            AnalyticsEvents.logSignUpGoogleSuccess(SignUpExtraActivity.this);
                        }
                    }
                });
    }

    /**
     * Dispatches on view id. The create-account button runs submit, and the sign-in row opens
     * LogInActivity on top of this screen.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_create_my_acc:
                    submit();
                    break;
                case R.id.ll_sign_in:
                    Intent intent = new Intent(SignUpExtraActivity.this,
                            LogInActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };
    /**
     * Reuses the single snackbar, replacing its text (trimmed) and its duration, then shows it;
     * before onCreate creates the snackbar, nothing is shown.
     */
    @Override
    public void showMessage(String msg, int duration) {
        if (snackbar != null) {
            snackbar.setText(msg.trim()).setDuration(duration).show();
        }
    }

    @Override
    public String getTag() {
        return "SignUpExtraAct";
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Finishes through super first, then builds a client with options requesting an ID token for
     * the web client id and the email, and calls signOut on it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Google sign out
        GoogleSignInClient mGoogleSignInClient;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mGoogleSignInClient.signOut();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_extra);

        // Stays null if loading the font throws; the picker then keeps its own typeface, because
        // of the null check below.
        Typeface typeFace = null;

        try {
            // Resources.getFont needs API 26 (O); older versions fall back to Typeface.create with
            // a family name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                typeFace = getResources().getFont(R.font.source_sans_pro_font);
            } else {
                typeFace = Typeface.create("source_sans_pro", Typeface.NORMAL);
            }
        }
        catch (RuntimeException e) {
            String message = e
                    + "\nMessage = " + e.getMessage()
                    + "\nLocalized = " + e.getLocalizedMessage();
            AppLogger.logError(getTag(), message);
        }

        rootView = findViewById(R.id.root_view);
        progressBar = findViewById(R.id.progress_circular);
        referralCodeInput = findViewById(R.id.edt_referral_code);
        passwordInput = findViewById(R.id.edt_set_pwd);
        createAccountButton = findViewById(R.id.btn_create_my_acc);
        registerLayout = findViewById(R.id.ll_register);
        termsCheckBox = findViewById(R.id.checkbox_tc);
        termsText = findViewById(R.id.txt_tc);
        countryCodePicker = findViewById(R.id.ccp_select_country);

        // getParcelableExtra returns null when its key is absent, so user can become null here
        // even when other extras exist; the null check below guards the name and email copy.
        Intent intent = getIntent();
        if (intent != null) {
            if( intent.getExtras() != null ) {

                user = intent.getParcelableExtra("STR_USER_PARCEL");
                fromActivity = intent.getStringExtra("from_activity");
                idToken = intent.getStringExtra(TOKEN_EXTRA_KEY);
            }
        }

        if( user != null ) {
            userName = user.getName();
            userEmail = user.getEmail();
        }

        if( typeFace != null ) {
            countryCodePicker.setTypeFace(typeFace);
        }


        progressBar.setVisibility(View.GONE);

        // Created once with empty text; showMessage later sets the text and duration on this same
        // instance.
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);

        // Let longer messages wrap up to three lines.
        View snackView = snackbar.getView();
        // snackbar_text is the Material snackbar's own text view; allowing three lines stops long
        // validation messages from being cut to one line.
        TextView textView = snackView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(3);

        mobileMinLength = getResources().getInteger(R.integer.default_mobile_min_length);
        mobileMaxLength = getResources().getInteger(R.integer.default_mobile_max_length);
    }

    /**
     * Listeners are set here rather than in onCreate, so they are set again each time the activity
     * starts; each call replaces the previous listener.
     */
    @Override
    protected void onStart() {
        super.onStart();

        createAccountButton.setOnClickListener(buttonClickListener);

        // Tapping the terms text opens the terms page in a browser through CommonUtils.openUrl.
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.openUrl(SignUpExtraActivity.this, getTag(),
                        "https://www.app.example/Terms/terms.html");
            }
        });
    }

    /**
     * Called before each request so an earlier validation or error message does not stay over the
     * progress bar; does nothing if the snackbar has not been created.
     */
    public void dismissSnackbar() {
        if( snackbar != null ) {
            snackbar.dismiss();
        }
    }
}

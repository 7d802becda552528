/*
 * Signs a user in either with email and password or with a Google account, then opens the
 * bottom-navigation screen, the OTP verification screen or the extra sign-up screen. For email
 * login, the sign-in click runs attemptLogin, then validateInputs, then loginWithCredentials. Its
 * callback stores the profile and token in UserPrefs and picks the next screen. For Google login,
 * the button starts the Google sign-in intent; onActivityResult seeds userParcel from the account
 * and calls verifyGoogleToken, which posts the ID token and follows the same storing and
 * navigation pattern. Each request hides the form and shows the progress bar, and the callbacks
 * restore them; messages go through one snackbar built in onCreate.
 */
package com.pelvilia.android.auth;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import c.b.g.g_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ErrorMessages;
import com.pelvilia.android.logging.ApiLogger;
import com.pelvilia.android.logging.AnalyticsEvents;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.DisplayUtils;
import com.pelvilia.android.util.TouchTargetKt;
import com.pelvilia.android.util.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ScreenHost by supplying showMessage, getTag and getContext, which the request
 * callbacks below also use.
 */
public class LogInActivity extends AppCompatActivity implements ScreenHost {
    private View rootView;
    private LinearLayout contentsLayout, createAccountLayout;
    private MaterialButton signInButton;
    private AutoCompleteTextView usernameField;
    private EditText passwordField;
    private TextView forgotPasswordText;
    private ProgressBar progressBar;
    private ImageView logoImage;
    private Button googleSignInButton;

    //Data Values
    private String email, password;
    /**
     * Replaced in onCreate by the "from_activity" extra whenever the intent has extras;
     * getStringExtra returns null when that key is absent, so it can become null.
     */
    private String fromActivity = "";

    /**
     * Stays null until onCreate builds it, and showMessage shows nothing while it is null. Only
     * one instance is kept, so a new message replaces the text and duration of the current one.
     */
    private Snackbar snackbar = null;
    /**
     * Carries the user data handed to OtpVerifyActivity and SignUpExtraActivity. It is seeded from
     * the intent in onCreate, rebuilt by loginWithCredentials and onActivityResult, and filled in
     * by the callbacks.
     */
    private UserProfile userParcel = null;
    /**
     * Written only by the credential-login success path; verifyGoogleToken declares its own local
     * userId and authToken.
     */
    private String userId = "";
    private String authToken = "";
    /**
     * Built in onCreate, before the Google button's listener can use it.
     */
    private GoogleSignInClient googleSignInClient = null;
    /**
     * onActivityResult compares against this value to tell the Google sign-in result apart from
     * other results.
     */
    private int googleSignInRequestCode =  2343;

    /**
     * One listener serves three views and dispatches on the clicked view's id; onStart attaches
     * it.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_sign_in : attemptLogin(); break;
                case R.id.ll_create_account:
                    Intent signUpIntent = new Intent(LogInActivity.this, SignUpActivity.class);
                    startActivity(signUpIntent);
                    break;
                case R.id.txt_forgot_pwd:
                    Intent i = new Intent(LogInActivity.this, ForgotPwdActivity.class);
                    // Names this screen as the origin under the same "from_activity" key that
                    // onCreate reads here.
                    i.putExtra("from_activity", "LogInActivity");
                    String enteredEmail = usernameField.getText().toString();
                    // Passes a parcel only when the typed text is a valid email, so the email can
                    // be carried over; otherwise only the origin extra is sent.
                    if (CommonUtils.isValidEmail(enteredEmail)) {
                        // This local parcel shadows the field, so the activity's own userParcel is
                        // left unchanged.
                        UserProfile userParcel = new UserProfile("", "", "", enteredEmail);
                        i.putExtra("STR_USER_PARCEL", userParcel);
                    }
                    startActivity(i);
                    break;
                default:
            }
        }
    };
    /**
     * Callers pass their own screen name; onCreate reads it back into fromActivity.
     */
    public static Intent newIntent(Context context, String originActivity) {
        Intent loginIntent = new Intent(context, LogInActivity.class);
        loginIntent.putExtra("from_activity", originActivity);

        return loginIntent;
    }

    /**
     * Side effect: writes the email and password fields, which attemptLogin then passes on. The
     * email is trimmed but the password is not, so spaces in a password count. The checks run in
     * order and the first failure wins. Example: an empty email with password "x" gives "Email ID
     * cannot be blank." An email "a" with an empty password gives the invalid-email message,
     * because the format is checked before the password.
     */
    private boolean validateInputs() {
        email = usernameField.getText().toString().trim();
        password = passwordField.getText().toString();

        String validationError = "";
        //Validate Email and Password
        if ((email == null || email.isEmpty())
                && (password == null || password.isEmpty())) {
            validationError = "Email ID and Password cannot be blank.";
        } else if (email == null || email.isEmpty()) {
            validationError = "Email ID cannot be blank.";
        } else if (!CommonUtils.isValidEmail(email)) {
            validationError = "Please enter a valid Email ID.";
        } else if (password == null || password.isEmpty()) {
            validationError = "Please enter a Password.";
        }

        // An empty message means every check passed; any other message is shown as a long
        // snackbar.
        if (validationError.isEmpty()) {
            return true;
        } else {
            showMessage(validationError, Snackbar.LENGTH_LONG);
            return false;
        }
    }
    /**
     * Hides the form and shows progress until a callback restores them. The parcel starts with
     * only the email, and the isRegistering and isInactive branches pass this email-only parcel on
     * to OTP verification.
     */
    private void loginWithCredentials(String email, String pwd) {
        showProgress();
        DisplayUtils.hideKeyboard(LogInActivity.this, rootView);
        contentsLayout.setVisibility(View.GONE);
        userParcel = new UserProfile("", "", "", email, "", "");

        // The request body is {"email": ..., "password": ...}; a failed put is only logged and the
        // request is still sent.
        JSONObject loginObject = new JSONObject();
        try {
            loginObject.put("email", email);
            loginObject.put("password", pwd);
        } catch (JSONException je) {
            AppLogger.logException(getTag(), "" + je);
        }
        String url = "https://app.example/api-prod/session";
        // Both overrides of this callback run after the request: a() always restores the form, and
        // b() parses the JSON body and decides where to go.
        ApiClient.requestWithMethod(LogInActivity.this, url, 1, loginObject, new g_2() {
            @Override
            public void a(c.b.e.a_2 response) {
                if (response != null) {
                    int responseCode = response.b();
                    String responseBody = response.a();
                    // Only a 400 body produces a message, mapped from its "error" key. A code of 0
                    // and any other code show nothing, and the form is simply restored below.
                    if (responseCode == 0) {
                        //Error
                    } else if (responseCode == 400) {
                        try {
                            JSONObject responseObject = new JSONObject(responseBody);
                            String error = responseObject.getString("error");
                            // Falls back to the generic text when ErrorMessages has no mapping for
                            // the error key.
                            String errorMsg = ErrorMessages.getErrorMessage(LogInActivity.this, error, "Something went wrong. Try Again Later.");
                            showMessage(errorMsg, Snackbar.LENGTH_LONG);
                        } catch (JSONException je) {
                            ApiLogger.logException(getTag(), url, responseCode + "", je + "");
                            showMessage("Something went wrong. Try Again Later.", Snackbar.LENGTH_LONG);
                        }
                    }
                }

                //Signing In failed
                hideProgress();
                // Runs for every call of a(), with or without a message, so the user can retry.
                contentsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void b(JSONObject responseObject) {
                // Together these flags pick the outcome. loginFlag false restores the form.
                // loginFlag true with verifyFlag true opens the main screen. loginFlag true with
                // verifyFlag false opens OTP verification.
                boolean loginFlag = false;
                boolean verifyFlag = false;
                if (responseObject != null) {
                    // Three response shapes are checked in this order: token with user, then
                    // isRegistering, then isInactive. A body holding token and user is treated as
                    // a full login even if it also carries either flag.
                    if (responseObject.has("token") && responseObject.has("user")) {
                        JSONObject userObject;
                        String mobile, displayName, profilePic, dateOfBirth, gender, email, address, referralCode;
                        CountryInfo mobileCountry, addressCountry;
                        try {
                            authToken = responseObject.getString("token");
                            referralCode = responseObject.optString("referralCode", "");
                            userObject = responseObject.getJSONObject("user");

                            userId = userObject.getString("id");
                            displayName = userObject.getString("name");
                            email = userObject.getString("email");
                            mobile = userObject.optString("mobile", "");
                            // "mobileCountry" and its three keys are required: getJSONObject and
                            // getString throw when they are missing, which jumps to the catch with
                            // both flags still false.
                            JSONObject mobileCountryObject = userObject.getJSONObject("mobileCountry");
                            mobileCountry = new CountryInfo(mobileCountryObject.getString("isdCode"),
                                    mobileCountryObject.getString("code"), mobileCountryObject.getString("name"));

                            // optJSONObject returns null when "addressCountry" is absent, so that
                            // field is optional, but its isdCode, code and name are required once
                            // it is present.
                            JSONObject addressCountryObject = userObject.optJSONObject("addressCountry");
                            // If addressCountry is absent, a default CountryInfo is used, and its code
                            // and name are still passed to saveUserProfile.
                            addressCountry = new CountryInfo();
                            if(addressCountryObject != null){
                                addressCountry = new CountryInfo(addressCountryObject.getString("isdCode"),
                                        addressCountryObject.getString("code"), addressCountryObject.getString("name"));
                            }
                            dateOfBirth = userObject.optString("dateOfBirth", "");
                            gender = userObject.optString("gender", "");
                            profilePic = "";
                            address = userObject.optString("address", "");

                            //Parcel
                            userParcel = new UserProfile(userId, email, displayName, true);
                            userParcel.setMobileWithCountry(mobile, mobileCountry);
                            userParcel.setAddressCountry(addressCountry);

                            // Set only after every required field above has been read, so a parse
                            // failure leaves the form restored instead of navigating.
                            loginFlag = true;
                            verifyFlag = true;

                            //Store User Information and Auth Token
                            UserPrefs.saveUserProfile(LogInActivity.this, userId, displayName, profilePic,
                                    CommonUtils.toDisplayDate(dateOfBirth), gender, email, ""+mobileCountry.getIsdCode(), mobile,
                                    "", address, addressCountry.getCountryCode(), addressCountry.getCountryName(),
                                    true, true);
                            UserPrefs.saveAuthToken(LogInActivity.this, authToken);
                            UserPrefs.saveCountryCurrencySymbol(LogInActivity.this, "");
                            // optString defaults the referral code to "" when the response has
                            // none.
                            UserPrefs.saveUserReferralCode(LogInActivity.this, referralCode);

                        } catch (JSONException | NullPointerException je) {
                            ApiLogger.logException(getTag(), url, "200 OK", je + "");
                            showMessage("Invalid Response. Try Again Later.", Snackbar.LENGTH_SHORT);
                        }
                    } else if (responseObject.has("isRegistering")) {
                        try {
                            // Example: isRegistering true makes verifyFlag false and routes to OTP
                            // verification; false routes to the main screen.
                            boolean isRegistering = responseObject.getBoolean("isRegistering");
                            verifyFlag = !isRegistering;
                            loginFlag = true;
                        } catch (JSONException je) {
                            ApiLogger.logException(getTag(), url, "200 OK", je + "");
                            showMessage("Invalid Response. Try Again Later.", Snackbar.LENGTH_SHORT);
                        }
                    } else if (responseObject.has("isInactive")) {
                        try {
                            // Same mapping as isRegistering: isInactive true leads to OTP
                            // verification. A parse failure here is only logged, with no message,
                            // and the flags stay false, so the form just reappears.
                            boolean isInactive = responseObject.getBoolean("isInactive");
                            verifyFlag = !isInactive;
                            loginFlag = true;
                        } catch (JSONException je) {
                            ApiLogger.logException(getTag(), url, "200 OK", je + "");
                        }

                    }
                }

                if (loginFlag) {
                    if (verifyFlag) {
                        //Start Bottom Navigation Activity
                        Intent loginIntent = new Intent(LogInActivity.this, BottomNavActivity.class);
                        // These flags start the main screen in a fresh task and clear the existing
                        // one, so Back does not return to this login screen.
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(loginIntent);

                        //Analytics Event
                        AnalyticsEvents.logLogin(LogInActivity.this, "in-app-login-success");
                    } else {
                        //Start Verify OTP Activity
                        OtpVerifyActivity.launch(LogInActivity.this, "LogInActivity", userParcel);
                    }
                } else {
                    //Signing In failed
                    hideProgress();
                    contentsLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Progress is shown before validation; it is hidden again only when validation fails, and
     * otherwise stays visible for loginWithCredentials.
     */
    private void attemptLogin() {
        showProgress();
        if (validateInputs()) {
            loginWithCredentials(email, password);
        } else {
            //Signing In failed
            hideProgress();
        }
    }

    /**
     * Expects userParcel to have been seeded by onActivityResult; the success callback updates
     * that parcel instead of replacing it.
     */
    private void verifyGoogleToken(String token) {
        showProgress();
        DisplayUtils.hideKeyboard(LogInActivity.this, rootView);
        contentsLayout.setVisibility(View.GONE);

        // The request body identifies the platform and the provider and carries the Google ID
        // token obtained in onActivityResult.
        JSONObject loginObject = new JSONObject();
        try {
            loginObject.put("osType", "android");
            loginObject.put("authType", "google");
            loginObject.put("idToken", token);
        } catch (JSONException je) {
            AppLogger.logException(getTag(), "" + je);
        }
        String url = "https://app.example/api-prod/verify-third-party-token";
        ApiClient.requestWithMethod(LogInActivity.this, url, 1, loginObject, new g_2() {
            @Override
            public void a(c.b.e.a_2 response) {
                if (response != null) {
                    int responseCode = response.b();
                    String responseBody = response.a();
                    if (responseCode == 0) {
                        //Error
                    } else if (responseCode == 400) {
                        try {
                            JSONObject responseObject = new JSONObject(responseBody);
                            String error = responseObject.getString("error");
                            String errorMsg = ErrorMessages.getErrorMessage(LogInActivity.this, error, "Something went wrong. Try Again Later.");
                            showMessage(errorMsg, Snackbar.LENGTH_LONG);
                        } catch (JSONException je) {
                            ApiLogger.logException(getTag(), url, responseCode + "", je + "");
                            showMessage("Something went wrong. Try Again Later.", Snackbar.LENGTH_LONG);
                        }
                    }
                }

                //Signing In failed
                hideProgress();
                contentsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void b(JSONObject responseObject) {
                // A missing "signUpRequired" key makes getBoolean throw, which shows the
                // invalid-response message. When it is true, the server's idToken, name and email
                // go to SignUpExtraActivity. When it is false, the user object is parsed as in
                // credential login.
                if (responseObject != null) {
                    try {
                        if (responseObject.getBoolean("signUpRequired")) {
                            String idToken = responseObject.getString("idToken");
                            String signupName = responseObject.getString("name");
                            String signupEmail = responseObject.getString("email");
                            userParcel.setName(signupName);
                            userParcel.setEmail(signupEmail);
                            if (userParcel != null) {
                                Intent signupIntent = SignUpExtraActivity.createIntent(LogInActivity.this, "LogInActivity",
                                        userParcel, idToken);
                                startActivity(signupIntent);
                            }
                        } else {
                            String authToken = responseObject.getString("token");
                            JSONObject userObject = responseObject.getJSONObject("user");

                            String userId = userObject.getString("id");
                            String displayName = userObject.getString("name");
                            String email = userObject.getString("email");
                            String mobile = userObject.optString("mobile", "");
                            JSONObject mobileCountryObject = userObject.getJSONObject("mobileCountry");
                            CountryInfo mobileCountry = new CountryInfo(mobileCountryObject.getString("isdCode"),
                                    mobileCountryObject.getString("code"), mobileCountryObject.getString("name"));

                            CountryInfo addressCountry;
                            JSONObject addressCountryObject = userObject.optJSONObject("addressCountry");
                            if (addressCountryObject == null) {
                                addressCountry = new CountryInfo();
                            } else {
                                // Unlike the credential path, this uses optString, so missing keys
                                // inside addressCountry become empty strings instead of failing
                                // the parse.
                                addressCountry = new CountryInfo(addressCountryObject.optString("isdCode", ""),
                                        addressCountryObject.optString("code"), addressCountryObject.optString("name"));
                            }
                            String dateOfBirth = userObject.optString("dateOfBirth", "");
                            String gender = userObject.optString("gender", "");
                            String profilePic = "";
                            String address = userObject.optString("address", "");

                            //Parcel
                            userParcel.setEmail(email);
                            userParcel.setId(userId);
                            userParcel.setName(displayName);
                            userParcel.setVerified(true);
                            userParcel.setMobileWithCountry(mobile, mobileCountry);
                            userParcel.setAddressCountry(addressCountry);

                            //Store User Information and Auth Token
                            UserPrefs.saveUserProfile(LogInActivity.this, userId, displayName, profilePic,
                                    CommonUtils.toDisplayDate(dateOfBirth), gender, email, ""+mobileCountry.getIsdCode(), mobile,
                                    "", address, addressCountry.getCountryCode(), addressCountry.getCountryName(),
                                    true, true);
                            UserPrefs.saveAuthToken(LogInActivity.this, authToken);
                            UserPrefs.saveCountryCurrencySymbol(LogInActivity.this, "");

                            //Start Bottom Navigation Activity
                            Intent loginIntent = new Intent(LogInActivity.this, BottomNavActivity.class);
                            // Same task-clearing flags as the credential path, so this screen
                            // leaves the back stack.
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(loginIntent);
                            //Analytics Event
                            AnalyticsEvents.logLoginGoogleSuccess(LogInActivity.this);
                        }
                    } catch (JSONException je) {
                        //Error
                        ApiLogger.logException(getTag(), url, "200 OK", je + "");
                        showMessage("Invalid Response. Try Again Later.", Snackbar.LENGTH_LONG);
                    }
                }
                // Runs after every branch, including parse errors and navigation, so the form
                // reappears in each case.
                hideProgress();
                contentsLayout.setVisibility(View.VISIBLE);
            }
        });
    }
    /*******************************************************************************************************
     * Utility Functions
     *******************************************************************************************************/
    @Override
    public void showMessage(String resourceText, @BaseTransientBottomBar.Duration int length) {
        // Reuses the single snackbar by updating its text and duration before showing it.
        if (snackbar != null) {
            snackbar.setText(resourceText).setDuration(length).show();
        }
    }

    @Override
    public String getTag() {
        // The simple class name serves as the tag for AppLogger and ApiLogger.
        return LogInActivity.class.getSimpleName();
    }

    @Override
    public Context getContext() {
        // Hands out the application context, not the activity, so callers get a context that is
        // not tied to this screen.
        return getApplicationContext();
    }

    public void hideProgress(){
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }
    public void showProgress(){
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }
    /**
     * Only a result that matches the Google request code and is RESULT_OK goes on to verification.
     * A cancelled or any other result just hides the progress shown by the Google button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == googleSignInRequestCode && resultCode == RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // Google Sign In was successful
                GoogleSignInAccount account = task.getResult(ApiException.class);
                AppLogger.logDebug(getTag(), "firebaseAuthWithGoogle:" + account.getId());

                AppLogger.logDebug(getTag(), "\nGoogle SignIn................");
                AppLogger.logDebug(getTag(), "Display Name :- "+account.getDisplayName());
                AppLogger.logDebug(getTag(), "Family Name :- "+account.getFamilyName());
                AppLogger.logDebug(getTag(), "Given Name :- "+account.getGivenName());
                AppLogger.logDebug(getTag(), "Email :- "+account.getEmail());
                AppLogger.logDebug(getTag(), "Id :- "+account.getId());
                AppLogger.logDebug(getTag(), "Google SignIn................");

                String googleSignInName = account.getDisplayName();
                String googleSignInEmail = account.getEmail();
                // Seeds the parcel with the Google display name and email; verifyGoogleToken later
                // overwrites them with server values.
                userParcel = new UserProfile("", googleSignInName, "", googleSignInEmail);

                // Progress stays visible from the button click while verifyGoogleToken runs.
                showMessage("Verifying Google Sign In ............", Snackbar.LENGTH_SHORT);
                verifyGoogleToken(account.getIdToken());
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                AppLogger.logException(getTag(),"Google Sign in failed. Exception :- "+e);
                showMessage("Google Sign in failed.", Snackbar.LENGTH_SHORT);
                // Hides the progress shown by the button click; the form was never hidden on this
                // path, so only the progress needs resetting.
                hideProgress();
            }
        } else {
            //Stop the Progress bar
            hideProgress();

            // Logs the result code of a cancelled or unmatched result.
            AppLogger.logDebug(getTag(), "Request ResultCode "+resultCode);
        }
    }

    /*******************************************************************************************************
     * Activity Interface Functions
     *******************************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below can find its views.
        setContentView(R.layout.activity_log_in);

        //Binding Views
        rootView = findViewById(R.id.root_view);
        progressBar = findViewById(R.id.progress_circular);
        logoImage = findViewById(R.id.img_wishx_logo);
        usernameField = findViewById(R.id.edt_username);
        passwordField = findViewById(R.id.edt_set_pwd);
        forgotPasswordText = findViewById(R.id.txt_forgot_pwd);
        signInButton = findViewById(R.id.btn_sign_in);
        googleSignInButton = findViewById(R.id.google_sign_in_button);
        createAccountLayout = findViewById(R.id.ll_create_account);
        // contentsLayout is the part hidden during requests and shown again by the callbacks.
        contentsLayout = findViewById(R.id.ll_contents);

        //Hide Progress bar
        hideProgress();

        // Built with empty text; showMessage fills in the text and duration each time.
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);

        Intent intent = getIntent();
        // Prefill rules: a parcel with a valid email fills that email in; a parcel without a valid
        // email leaves the field empty; no parcel, or no extras at all, fills in the email last
        // saved in UserPrefs.
        if (intent != null && intent.getExtras() != null) {
            // Reads the same "STR_USER_PARCEL" key that the forgot-password click writes for
            // ForgotPwdActivity.
            userParcel = intent.getParcelableExtra("STR_USER_PARCEL");
            fromActivity = intent.getStringExtra("from_activity");
            if (fromActivity != null) {
                if (fromActivity.equalsIgnoreCase("OtpVerifyActivity")) {
                }
            }
            if (userParcel != null) {
                String enteredEmail = userParcel.getEmail();
                if (enteredEmail != null && CommonUtils.isValidEmail(enteredEmail)) {
                    usernameField.setText(enteredEmail);
                }
            } else {
                usernameField.setText(UserPrefs.getUserEmail(LogInActivity.this));
            }
        } else {
            usernameField.setText(UserPrefs.getUserEmail(LogInActivity.this));
        }
        /******************************************************************************
         Initializing all the Google Authentication Object
         configure Google Sign In
         *******************************************************************************/
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();

        googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);


        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows progress before leaving for the Google screen; onActivityResult hides it
                // on every path except a successful verification request.
                showProgress();

                Intent signInIntent = googleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, googleSignInRequestCode);
            }
        });

        // Widens the email field's touch area through TouchTargetKt.
        TouchTargetKt.expandTouchTarget(usernameField);
    }

    @Override
    protected void onStart() {
        super.onStart();

        //Set Listeners
        signInButton.setOnClickListener(buttonClickListener);
        createAccountLayout.setOnClickListener(buttonClickListener);
        forgotPasswordText.setOnClickListener(buttonClickListener);

        //Display the logo
        Glide.with(getApplicationContext())
                .load(R.drawable.ic_pelvilia_2)
                .placeholder(R.drawable.ic_pelvilia_2)
                .thumbnail(Glide.with(getApplicationContext())
                        .load(R.drawable.ic_pelvilia_2))
                .error(R.drawable.ic_pelvilia_2)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        //Resource Ready
                        AppLogger.logDebug(getTag(), ""+resource);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        AppLogger.logException(getTag(), ""+e);
                        return false;
                    }
                }).into(logoImage);

        //Email auto suggestions
        String[] emailAccounts = CommonUtils.getEmailAccounts(LogInActivity.this);
        // Each suggestion uses the platform's single-choice dialog row layout.
        ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice, emailAccounts);
        usernameField.setAdapter(autoCompleteAdapter);
    }
}

/*
 * Runs the account sign-up screen. onCreate binds the form views, the font, the snackbar and the
 * mobile length limits, and onStart wires the create-account and sign-in clicks, the email
 * suggestions and the terms link. Gender comes from radio clicks, and date of birth comes from a
 * picker dialog that fills both the visible text and the dateOfBirth field. Pressing create
 * account runs signUp, which validates the form, builds a UserProfile and passes it to
 * submitSignUp to post as JSON through ApiClient. The two callbacks either restore the form, with
 * a message where one applies, or check the returned user and open OtpVerifyActivity.
 */
package com.pelvilia.android.auth;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import c.b.e.a_2;
import c.b.g.g_2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.hbb20.CountryCodePicker;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ErrorMessages;
import com.pelvilia.android.logging.ApiLogger;
import com.pelvilia.android.logging.AnalyticsEvents;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements ScreenHost {

    private final static String TAG = "SignUpActivity";

    private MaterialButton createAccountButton;
    private LinearLayout signInLayout;
    private LinearLayout registerLayout;
    /**
     * Stays null until onCreate creates it, and showMessage and dismissSnackbar do nothing while
     * it is null.
     */
    private Snackbar snackbar = null;
    private View rootView;
    private ProgressBar progressBar;
    private EditText nameEditText;
    private EditText passwordEditText;
    private EditText referralCodeEditText;
    private AutoCompleteTextView emailAutoComplete;
    private EditText mobileEditText;
    private TextView dobTextView;
    private TextView termsTextView;
    private CountryCodePicker countryCodePicker;
    private CheckBox termsCheckBox;
    private String fullName;
    private String email;
    private String mobileNumber;
    /**
     * Stays null until a gender radio button is checked, and the "not specified" button sets it to
     * an empty string.
     */
    private String gender;
    /**
     * Holds day-month-year, with the month kept zero-based as the picker reports it, so 5 March
     * 2000 is stored as "5-2-2000".
     */
    private String dateOfBirth;
    private String password;
    private String referralCode;
    private CountryInfo mobileCountry = null; // Selected Country
    private CountryInfo dialingCountry = null; // Address Country
    /**
     * Loaded from integer resources in onCreate, and both stay zero before that.
     */
    private int minMobileLength, maxMobileLength;
    /**
     * Replaced by a new profile on each submit that passes validation.
     */
    private UserProfile signUpUser = new UserProfile();

    /**
     * Leaves the referral code, date of birth, gender and terms checkbox as they are.
     */
    private void clearFields() {
        nameEditText.setText("");
        emailAutoComplete.setText("");
        mobileEditText.setText("");
        passwordEditText.setText("");
    }

    public static Intent createIntent(Context context, String fromActivity) {
        Intent intent = new Intent(context, SignUpActivity.class);
        intent.putExtra("from_activity", fromActivity);
        return intent;
    }

    /**
     * Copies every field into instance state that signUp reads afterwards, so it must run first.
     * Rules are checked in order, and the first failing rule shows its message and returns false.
     */
    private boolean validateForm() {
        fullName = nameEditText.getText().toString().trim();
        email = emailAutoComplete.getText().toString().trim();
        mobileCountry = new CountryInfo(countryCodePicker.getSelectedCountryCodeAsInt(),
                countryCodePicker.getSelectedCountryNameCode(), countryCodePicker.getSelectedCountryName());
        mobileNumber = mobileEditText.getText().toString().trim();
        // Built from the same picker selection as mobileCountry, so the two always hold the same
        // country.
        dialingCountry = new CountryInfo(countryCodePicker.getSelectedCountryCodeAsInt(),
                countryCodePicker.getSelectedCountryNameCode(), countryCodePicker.getSelectedCountryName());
        password = passwordEditText.getText().toString();
        referralCode = referralCodeEditText.getText().toString();

        String errorMessage = null;

        // The combined message appears only when name, email and password are all blank. A blank
        // name with an email given falls through to "Name cannot be blank."
        if ((fullName == null) || fullName.isEmpty()) {
            if ((email == null || email.isEmpty()) && (password == null || password.isEmpty())) {
                errorMessage = "Name, Email ID and Password cannot be blank.";
                showMessage(errorMessage, Snackbar.LENGTH_LONG);
                return false;
            }
        }

        if ((fullName == null) || fullName.trim().isEmpty()) {
            errorMessage = "Name cannot be blank.";
            showMessage(errorMessage, Snackbar.LENGTH_LONG);
            return false;
        }

        if ((email == null) || email.isEmpty()) {
            errorMessage = "Email ID cannot be blank.";
            showMessage(errorMessage, Snackbar.LENGTH_LONG);
            return false;
        } else {
            if (!CommonUtils.isValidEmail(email)) {
                errorMessage = "Please enter a valid Email ID.";
                showMessage(errorMessage, Snackbar.LENGTH_LONG);
                return false;
            }
        }

        // An empty mobile number skips the length check entirely, so the mobile field is optional.
        if (!TextUtils.isEmpty(mobileNumber)) {
            // Non-digit characters are stripped only once the field loses focus. If the button is
            // pressed while focus is still in the field, separators count toward the length.
            if ((mobileNumber.trim().length() < minMobileLength) || (mobileNumber.trim().length() > maxMobileLength)) {
                errorMessage = "Please enter a valid Mobile Number.";
                showMessage(errorMessage, Snackbar.LENGTH_LONG);
                return false;
            }
        }
            if ((password == null) || password.isEmpty()) {
                errorMessage = "Password field cannot be blank.";
                showMessage(errorMessage, Snackbar.LENGTH_LONG);
                return false;
            }

            // Only the length is tested here, so 7 characters fail and 8 pass.
            if (password.length() < 8) {
                errorMessage = "Password must contain 8 or more characters with a mix of letters and numbers.";
                showMessage(errorMessage, Snackbar.LENGTH_LONG);
                return false;
            }

        if (!termsCheckBox.isChecked()) {
            errorMessage = "Please Accept Terms and Conditions.";
            showMessage(errorMessage, Snackbar.LENGTH_LONG);
            return false;
        }

        return true;

    }

    private void signUp() {
        if (validateForm()) {
            // The profile starts with an empty string for its first constructor argument.
            signUpUser = new UserProfile("", email, fullName);
            signUpUser.setMobileWithCountry(mobileNumber, mobileCountry); // Mobile + Selected Country
            signUpUser.setAddress(dateOfBirth);
            signUpUser.setGender(gender);
            signUpUser.setAddressCountry(dialingCountry);
            signUpUser.setReferralCode(referralCode);
            submitSignUp(signUpUser, password);
        }
    }

    private void submitSignUp(final UserProfile profile, final String password) {
        // Hiding both layouts while the spinner shows blocks a second submit. The failure callback and
        // errorResponse restore them.
        progressBar.setVisibility(View.VISIBLE);
        dismissSnackbar();
        registerLayout.setVisibility(View.GONE);
        signInLayout.setVisibility(View.GONE);

        String url = "https://app.example/api-prod/user";
        int httpMethod = 1;
        // Name, email, password and mobileCountry are always put in the body. Mobile, dateOfBirth,
        // gender and referralCode are added only when they are non-empty.
        JSONObject jsonObject = new JSONObject();

        // If a put throws, the exception is logged and the request is still sent with whatever
        // keys were added before the failure.
        try {
            jsonObject.put("name", profile.getName());
            jsonObject.put("email", profile.getEmail());
            jsonObject.put("password", password);
            if (!TextUtils.isEmpty(profile.getMobile())) {
                jsonObject.put("mobile", profile.getMobile());
            }
            // The country object is sent even when no mobile number was entered.
            JSONObject jsonMobileCountry = new JSONObject();
            jsonMobileCountry.put("isdCode", profile.getMobileCountry().getIsdCode());
            jsonMobileCountry.put("code", profile.getMobileCountry().getCountryCode());
            jsonMobileCountry.put("name", profile.getMobileCountry().getCountryName());
            jsonObject.put("mobileCountry", jsonMobileCountry);
            // The date field's text is converted here. An empty
            // conversion leaves the key out of the body.
            String dob = CommonUtils.toDateTimeFormat(dobTextView.getText().toString());
            if (!CommonUtils.isNullOrEmpty(dob))
                jsonObject.put("dateOfBirth", dob);
            // A null gender and the empty "not specified" value both leave the key out of the
            // body.
            if (!CommonUtils.isNullOrEmpty(profile.getGender()))
                jsonObject.put("gender", profile.getGender());
            if (!CommonUtils.isNullOrEmpty(profile.getReferralCode()))
                jsonObject.put("referralCode", profile.getReferralCode());
        } catch (JSONException e) {
            AppLogger.logException(TAG, "" + e);
        }

        // Only one of the two callbacks below is expected to run for this request.
        ApiClient.requestWithMethod(this,
                url,
                httpMethod,
                jsonObject,
                new g_2() {

                    @Override
                    public void a(a_2 response) {
                        // A null response skips the message and goes straight to restoring the
                        // form.
                        if (response != null) {
                            int statusCode = response.b();
                            String responseData = response.a();
                            if (statusCode != 0) {
                                switch (statusCode) {
                                    // Only status 400 produces a message. Any other non-zero
                                    // status, or zero, restores the form silently.
                                    case 400:
                                        try {
                                            JSONObject errObj = new JSONObject(responseData);
                                            // The server's "error" string is mapped to a display
                                            // message, with the generic text as the fallback.
                                            String errMsg = ErrorMessages.getErrorMessage(SignUpActivity.this,
                                                    errObj.getString("error"),
                                                    "Something went wrong. Try Again Later.");
                                            showMessage(errMsg, Snackbar.LENGTH_LONG);
                                        } catch (JSONException e) {
                                            ApiLogger.logException(TAG, url, statusCode + "", e + "");
                                            showMessage("Something went wrong. Try Again Later.", Snackbar.LENGTH_LONG);
                                        }
                                        break;
                                }
                            }
                        }
                        // Every path through this callback ends here, so the spinner is always
                        // replaced by the form again.
                        progressBar.setVisibility(View.GONE);
                        registerLayout.setVisibility(View.VISIBLE);
                        signInLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void b(@Nullable JSONObject response) {

                        // A null or key-less body is treated as a failure.
                        if (response != null && response.length() != 0) {

                            boolean emailOtpSent = false;
                            boolean smsOtpSent = false;
                            boolean canLaunch = false;

                            try {
                                // getBoolean and getJSONObject throw when "email", "sms" or "user"
                                // is missing, which sends control to the catch and then to
                                // errorResponse.
                                emailOtpSent = response.getBoolean("email");
                                smsOtpSent = response.getBoolean("sms");
                                JSONObject user = response.getJSONObject("user");
                                if (user.has("email")) {
                                    String eMail = user.getString("email");
                                    // The returned address must match the entered email exactly,
                                    // including case. Any difference counts as a failure.
                                    if (eMail.equals(email)) {
                                        clearFields();
                                        canLaunch = true;
                                    } else {
                                        errorResponse();
                                    }
                                } else {
                                    errorResponse();
                                }
                            } catch (JSONException e) {
                                ApiLogger.logException(TAG, url, "200 OK", e + "");
                                errorResponse();
                                canLaunch = false;
                            }

                            // On success the spinner stays up and the layouts stay hidden, because
                            // this screen is replaced rather than restored.
                            if (canLaunch) {
                                Intent intent = new Intent(SignUpActivity.this, OtpVerifyActivity.class);
                                // NEW_TASK combined with CLEAR_TASK starts the OTP screen in a
                                // fresh task. This removes the sign-up screen from the back stack,
                                // so Back does not return to it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("from_activity", TAG);
                                intent.putExtra("STR_USER_PARCEL", profile);
                                intent.putExtra("otpViaEmail", emailOtpSent);
                                intent.putExtra("otpViaSms", smsOtpSent);
                                startActivity(intent);
                                AnalyticsEvents.logSignUp(SignUpActivity.this, "in-app-sign-up-success");
                            }

                        } else {
                            errorResponse();
                        }

                    }
                });
    }

    /**
     * Restores the same views that submitSignUp hid, and shows the generic message.
     */
    private void errorResponse() {
        showMessage("Something went wrong. Try Again Later.",
                Snackbar.LENGTH_LONG);
        registerLayout.setVisibility(View.VISIBLE);
        signInLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * A single snackbar is reused, so a new message replaces whatever text is currently shown.
     */
    @Override
    public void showMessage(String message, int duration) {
        if (snackbar != null) {
            snackbar.setText(message.trim()).setDuration(duration).show();
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * month is zero-based, as DatePickerDialog expects. Callers pass the stored dateOfBirth
     * values, or the 1 January 1995 default.
     */
    public void showDatePicker(@NonNull Context context, int year, int month, int dayOfMonth) {

        Calendar cal = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker reports zero-based months, so March arrives as 2 and is shown as 3.
                int displayMonth = monthOfYear + 1;
                AppLogger.logDebug(TAG, dayOfMonth + "/" + displayMonth + "/" + year);

                // For 5 March 2000 the string is "2000-3-5". The pattern yyyy-MM-dd still parses
                // the single digits, and the output format turns the result into "05 Mar 2000".
                String dateString = year + "-" + displayMonth + "-" + dayOfMonth;
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                DateFormat outputformat = new SimpleDateFormat("dd MMM yyyy");
                String output = null;
                try {
                    Date date = df.parse(dateString);
                    output = outputformat.format(date);
                    AppLogger.logDebug(TAG, "" + output);
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }

                // On a parse failure neither the visible text nor dateOfBirth changes.
                if ((output != null) && (!output.isEmpty())) {
                    dobTextView.setText(output);
                    // Keeps the picker's zero-based month so the dialog can be reopened on this date
                    dateOfBirth = dayOfMonth + "-" + monthOfYear + "-" + year;
                }
            }
        };


        DatePickerDialog datePickerDialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, dateSetListener, year, month, dayOfMonth);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // Sets the latest selectable date to 13 years before today.
        cal.add(Calendar.YEAR, -13);
        datePicker.setMaxDate(cal.getTimeInMillis());

        View customAB = LayoutInflater.from(context).inflate(R.layout.date_picker_action_bar, null);
        TextView theTitle = customAB.findViewById(R.id.txt_screen_title);
        theTitle.setText("Select Date of birth");
        datePickerDialog.setCustomTitle(customAB);
        datePickerDialog.show();

        // This runs after show() because getButton returns null until the dialog has been created.
        // Any failure leaves the default button styling.
        try {
            int white = context.getResources().getColor(R.color.white);
            int purple = context.getResources().getColor(R.color.purple);

            Button by = datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE);
            by.setTextColor(purple);
            by.setBackgroundColor(white);

            Button bn = datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE);
            bn.setTextColor(purple);
            bn.setBackgroundColor(white);
        } catch (Exception e) {
            Log.e("", "" + e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // From API level 26 (O) the font is loaded from resources. On older levels it is created
        // by family name. A failure leaves font null, so the picker keeps its own typeface.
        Typeface font = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                font = getResources().getFont(R.font.source_sans_pro_font);
            } else {
                font = Typeface.create("source_sans_pro", Typeface.NORMAL);
            }
        } catch (RuntimeException re) {
            AppLogger.logError(TAG, re + "\nMessage = " + re.getMessage() + "\nLocalized = " + re.getLocalizedMessage());
            font = null;
        }

        rootView = findViewById(R.id.root_view);
        nameEditText = findViewById(R.id.edt_name);
        progressBar = findViewById(R.id.progress_circular);
        emailAutoComplete = findViewById(R.id.edt_email_id);
        referralCodeEditText = findViewById(R.id.edt_referral_code);
        termsCheckBox = findViewById(R.id.checkbox_tc);
        termsTextView = findViewById(R.id.txt_tc);
        dobTextView = findViewById(R.id.edt_dob);
        mobileEditText = findViewById(R.id.edt_mobile_no);
        // When focus leaves the mobile field, every non-digit is removed, so "+91 98-76" becomes
        // "919876".
        mobileEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    String mobileString = mobileEditText.getText().toString().replaceAll("[^\\d]", "");
                    mobileEditText.setText(mobileString);
                }
            }
        });
        countryCodePicker = findViewById(R.id.ccp_select_isd_code);
        passwordEditText = findViewById(R.id.edt_set_pwd);
        createAccountButton = findViewById(R.id.btn_create_my_acc);
        signInLayout = findViewById(R.id.ll_sign_in);
        registerLayout = findViewById(R.id.ll_register);

        if (font != null) {
            countryCodePicker.setTypeFace(font);
        }
        progressBar.setVisibility(View.GONE);

        // The picker opens on 1 January 1995 unless a date was chosen earlier, in which case it
        // reopens on that date.
        dobTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int defaultDay = 1;
                int defaultMonth = 0;
                int defaultYear = 1995;
                if (dateOfBirth != null && !dateOfBirth.isEmpty()) {
                    String[] dobSplit = dateOfBirth.split("-");
                    try {
                        // Fields parsed before a failure keep their parsed values, and the rest
                        // keep the defaults.
                        defaultDay = Integer.parseInt(dobSplit[0]); // dayOfMonth
                        defaultMonth = Integer.parseInt(dobSplit[1]);  // month
                        defaultYear = Integer.parseInt(dobSplit[2]); // year
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        AppLogger.logException(TAG, "" + e);
                    }
                }
                showDatePicker(SignUpActivity.this, defaultYear, defaultMonth, defaultDay);
            }
        });

        // Created once with empty text and reused by showMessage. Its text view allows up to four
        // lines so longer server messages fit.
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);
        TextView textView = snackbar.getView()
                .findViewById(R.id.snackbar_text);
        textView.setMaxLines(4);

        Resources res = getResources();
        minMobileLength = res.getInteger(R.integer.default_mobile_min_length);
        maxMobileLength = res.getInteger(R.integer.default_mobile_max_length);
    }

    /**
     * Expects a RadioButton. Unchecking a button leaves gender unchanged.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.rb_male:
                if (checked) {
                    gender = "male";
                }
                break;
            case R.id.rb_female:
                if (checked)
                    gender = "female";
                break;
            case R.id.rb_not_specified:
                // An empty value means "not specified", and submitSignUp omits it from the request
                // body.
                if (checked)
                    gender = "";
                break;
        }
    }

    /**
     * One shared listener routes clicks by view id. Create account goes through validation, and
     * the sign-in layout opens LogInActivity.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.btn_create_my_acc:
                    signUp();
                    break;

                case R.id.ll_sign_in:
                    Intent intent = new Intent(SignUpActivity.this, LogInActivity.class);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Runs every time the activity becomes visible, so the listeners, the email suggestions
     * adapter and the terms link are set again each time.
     */
    @Override
    protected void onStart() {
        super.onStart();

        createAccountButton.setOnClickListener(buttonClickListener);
        signInLayout.setOnClickListener(buttonClickListener);

        // The device's email accounts become the suggestions list for the email field.
        String[] emailAccounts = CommonUtils.getEmailAccounts(this);

        ArrayAdapter<String> emailAdapter = new ArrayAdapter<>
                (this, android.R.layout.select_dialog_singlechoice, emailAccounts);
        emailAutoComplete.setAdapter(emailAdapter);

        termsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openUrl(SignUpActivity.this, TAG, "https://www.app.example/Terms/terms.html");
            }
        });
    }

    /**
     * Called before each submit so that an old message does not remain on screen while the request
     * is running.
     */
    public void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }
}

package com.pelvilia.android.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.hbb20.CountryCodePicker;
import com.pelvilia.android.AppTest;
import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.onboarding.OnBoardingActivity;
import com.pelvilia.android.tutorials.TutorialsActivity;
import com.pelvilia.android.util.UserPrefs;

import java.time.Duration;
import java.util.HashSet;

import backend.Backend;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Onboarding, sign-up, verification, sign-in (with Google), password reset and tutorials. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    static void click(Activity a, int id) {
        // performClick calls the view's click listener directly, so no touch event is sent and the
        // view's position does not matter.
        a.findViewById(id).performClick();
    }

    static void shows(Activity a, String text) {
        try {
            // describe collects only shown, non-empty texts, so a message matches only while it is
            // visible; on timeout the error is rethrown with the screen's texts to show what
            // appeared instead.
            await(() -> describe(a).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(text + " not in " + describe(a));
        }
    }

    /** The user reads the message shown and waits until it has gone (before trying again). */
    static void readMessage() {
        // Moves the main looper's clock on four seconds without real sleeping, so a timed message
        // is gone before the next attempt and cannot be matched again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** Waits until the screen has started an activity of the given type (the newest start). */
    static boolean starts(Activity from, Class<?> type) {
        await(() -> {
            // peek leaves the intent queued so that opened can then take it with next; the method
            // returns true or throws, which lets tests wrap the call in assertTrue.
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && type.getName().equals(i.getComponent().getClassName());
        });
        return true;
    }

    static <T extends Activity> T opened(Activity from, Class<T> type) {
        starts(from, type);
        return next(from);
    }

    private LogInActivity logIn() {
        // Built from LogInActivity's own intent factory, as if opened from onboarding, so each
        // test starts sign-in with the extras the screen expects.
        return Robolectric.buildActivity(LogInActivity.class, LogInActivity.newIntent(context, "OnBoardingAct")).setup().get();
    }

    private boolean requested(String request) {
        // Matched on a prefix such as "POST /api-prod/session", so a request counts whatever
        // follows the path.
        return backend.requests().stream().anyMatch(r -> r.startsWith(request));
    }

    @Test
    public void onboardingShowsSlidesAndOpensSignUpOrSignIn() throws Exception {
        // as the splash opens it (StartAppTest starts the splash itself)
        Intent start = new Intent(context, OnBoardingActivity.class).putExtra("from_activity", "SplashScreenActivity");
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class, start).setup().get();
        ViewPager2 slides = onboarding.findViewById(R.id.view_pager2);
        // The slides arrive asynchronously, so the adapter's count is awaited before any button is
        // pressed.
        await(() -> slides.getAdapter().getItemCount() == 3);
        click(onboarding, R.id.btn_register_pelvilia);
        // Both clicks start from the same onboarding screen, and next takes the recorded starts in
        // turn, so the second check sees the sign-in start and not the sign-up one.
        assertTrue(next(onboarding) instanceof SignUpActivity);
        click(onboarding, R.id.btn_sign_in);
        assertTrue(next(onboarding) instanceof LogInActivity);

        backend.data.put("onBoarding", new JSONArray()); // the slides fail to load: sign-in opens
        OnBoardingActivity empty = Robolectric.buildActivity(OnBoardingActivity.class, start).setup().get();
        assertTrue(opened(empty, LogInActivity.class) instanceof LogInActivity);
    }

    @Test
    public void signUpSendsTheFormAndOpensVerification() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class,
                SignUpActivity.createIntent(context, "OnBoardingAct")).setup().get();
        type(signUp, R.id.edt_name, "Ann Lee");
        type(signUp, R.id.edt_email_id, "ann@example.com");
        ((CountryCodePicker) signUp.findViewById(R.id.ccp_select_isd_code)).setCountryForNameCode("GB");
        type(signUp, R.id.edt_mobile_no, "7700900123");
        click(signUp, R.id.edt_dob);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (1990, 4, 17) is 17 May, stored by the backend as
        // "17/05/1990 00:00".
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted date callback so the field holds the date before the rest of the form is
        // filled.
        shadowOf(Looper.getMainLooper()).idle();
        click(signUp, R.id.rb_female);
        type(signUp, R.id.edt_set_pwd, "secret123");
        type(signUp, R.id.edt_referral_code, "PV7");
        click(signUp, R.id.checkbox_tc);
        click(signUp, R.id.btn_create_my_acc);

        // Sign-up ends on the verification screen, which shows the email; the backend already
        // holds the new user, with the form's fields but not yet verified.
        OtpVerifyActivity otp = opened(signUp, OtpVerifyActivity.class);
        assertTrue(describe(otp).contains("ann@example.com"));
        Backend.User ann = backend.userByEmail("ann@example.com");
        assertEquals("Ann Lee", ann.name);
        assertEquals("7700900123", ann.mobile);
        assertEquals("GB", ann.mobileCountry.optString("code"));
        assertEquals("17/05/1990 00:00", ann.dateOfBirth);
        assertEquals("female", ann.gender);
        assertFalse(ann.verified);
    }

    @Test
    public void signUpMistakesSendNothingAndATakenEmailShowsItsText() {
        backend.addUser("Ann", "ann@example.com", "secret123", true);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class,
                SignUpActivity.createIntent(context, "OnBoardingAct")).setup().get();
        type(signUp, R.id.edt_email_id, "bob@example.com");
        type(signUp, R.id.edt_set_pwd, "secret123");
        click(signUp, R.id.checkbox_tc);
        click(signUp, R.id.btn_create_my_acc);
        // Only the name is missing, so its check fails first and the password is not yet judged.
        shows(signUp, "Name cannot be blank.");
        type(signUp, R.id.edt_name, "Bob");
        type(signUp, R.id.edt_mobile_no, "7700900123");
        type(signUp, R.id.edt_set_pwd, "short");
        click(signUp, R.id.btn_create_my_acc);
        // The short password fails next; neither attempt posts to /user, so both checks ran on the
        // device.
        shows(signUp, "Password must contain 8 or more characters");
        assertFalse(requested("POST /api-prod/user"));

        readMessage();
        // With a valid form and a taken email, the device checks pass and the refusal text comes
        // from the backend.
        type(signUp, R.id.edt_email_id, "ann@example.com");
        type(signUp, R.id.edt_set_pwd, "secret123");
        click(signUp, R.id.btn_create_my_acc);
        shows(signUp, "This email is already registered.");
    }

    /** An account not yet verified signs in: the code from the mail (after a resend) opens the
     * tutorials, whose slides load and whose skip opens the main screen. */
    @Test
    public void verificationCodeSignsInThroughTheTutorials() {
        backend.addUser("Ann", "ann@example.com", "secret123", false);
        LogInActivity login = logIn();
        type(login, R.id.edt_username, "ann@example.com");
        type(login, R.id.edt_set_pwd, "secret123");
        click(login, R.id.btn_sign_in);
        OtpVerifyActivity otp = opened(login, OtpVerifyActivity.class);
        // The code issued at sign-in; the resend below replaces it, so typing this one is expected
        // to fail.
        String first = backend.otp("ann@example.com");

        click(otp, R.id.btn_resend_otp);
        // The verify section shows again once the resend's reply has been handled, which marks the
        // resend as done.
        await(() -> otp.findViewById(R.id.ll_verify_otp).isShown());
        assertTrue(requested("PUT /api-prod/user/otp/resend"));
        readMessage();
        type(otp, R.id.edt_otp, first);
        click(otp, R.id.btn_verify_otp);
        shows(otp, "Invalid OTP.");
        type(otp, R.id.edt_otp, backend.otp("ann@example.com"));
        click(otp, R.id.btn_verify_otp);

        TutorialsActivity tutorials = opened(otp, TutorialsActivity.class);
        // The stored token maps, through the backend's sessions, to a user that is now verified.
        assertTrue(backend.users.get(backend.sessions.get(UserPrefs.getAuthToken(context))).verified);
        ViewPager2 slides = tutorials.findViewById(R.id.view_pager2);
        // The tutorials expect two slides, loaded before skip is pressed.
        await(() -> slides.getAdapter().getItemCount() == 2);
        click(tutorials, R.id.btn_skip);
        assertTrue(starts(tutorials, BottomNavActivity.class));
    }

    @Test
    public void signInOpensMainAndItsLinksOpenSignUpAndForgotPassword() {
        Backend.User ann = backend.addUser("Ann", "ann@example.com", "secret123", true);
        LogInActivity login = logIn();
        click(login, R.id.ll_create_account);
        assertTrue(next(login) instanceof SignUpActivity);
        type(login, R.id.edt_username, "ann@example.com");
        // The forgot-password screen receives the email typed on sign-in and shows it in its own
        // field.
        click(login, R.id.txt_forgot_pwd);
        ForgotPwdActivity forgot = next(login);
        assertEquals("ann@example.com", ((TextView) forgot.findViewById(R.id.edt_username)).getText().toString());

        type(login, R.id.edt_set_pwd, "secret123");
        click(login, R.id.btn_sign_in);
        assertTrue(starts(login, BottomNavActivity.class));
        // The stored token belongs to Ann's session, and the referral code stored at sign-in is
        // "PV" followed by her id.
        assertEquals(ann.id, backend.sessions.get(UserPrefs.getAuthToken(context)));
        assertEquals("PV" + ann.id, UserPrefs.getUserReferralCode(context));
    }

    @Test
    public void signInMistakesSendNothingAndAWrongPasswordShowsItsText() {
        backend.addUser("Ann", "ann@example.com", "secret123", true);
        LogInActivity login = logIn();
        // A blank username together with the untouched password field is refused on the device,
        // with no session request sent.
        type(login, R.id.edt_username, "");
        click(login, R.id.btn_sign_in);
        shows(login, "Email ID and Password cannot be blank.");
        assertFalse(requested("POST /api-prod/session"));
        type(login, R.id.edt_username, "ann@example.com");
        type(login, R.id.edt_set_pwd, "wrong-one");
        click(login, R.id.btn_sign_in);
        shows(login, "Incorrect password.");
        assertEquals("", UserPrefs.getAuthToken(context));
        // After the refusal the sign-in form stays visible, so the user can try again.
        assertTrue(login.findViewById(R.id.ll_contents).isShown());
    }

    /** Google's sign-in screen, as the host runs it: it hands back the chosen account. */
    private LogInActivity signInWithGoogle(String email) {
        LogInActivity login = logIn();
        click(login, R.id.google_sign_in_button);
        // Google's screen never runs under Robolectric: the test takes the intent started for a
        // result and answers it itself with RESULT_OK and an account.
        Intent google = shadowOf(login).getNextStartedActivityForResult().intent;
        // The account's ids come from the email's hash, so the same email always yields the same
        // Google account in both calls of a test.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g" + email.hashCode(), email, email,
                "Gail Green", "Gail", "Green", null, 0L, "g" + email.hashCode(), new HashSet<>());
        // Saving the account in Storage makes GoogleSignIn.getLastSignedInAccount return it, which
        // the new-account test later expects to be cleared.
        Storage.getInstance(context).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        shadowOf(login).receiveResult(google, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        return login;
    }

    @Test
    public void googleSignInOfAKnownAccountOpensMain() {
        Backend.User gail = backend.addUser("Gail", "gail@example.com", "secret123", true);
        LogInActivity login = signInWithGoogle("gail@example.com");
        assertTrue(starts(login, BottomNavActivity.class));
        assertEquals(gail.id, backend.sessions.get(UserPrefs.getAuthToken(context)));
    }

    @Test
    public void googleSignInOfANewAccountSignsUpOnTheExtraScreen() {
        // An unknown Google account lands on the extra sign-up screen; backing out of it is
        // expected to sign out of Google, leaving no last account.
        SignUpExtraActivity extra = opened(signInWithGoogle("gail@example.com"), SignUpExtraActivity.class);
        extra.onBackPressed();
        assertNull(GoogleSignIn.getLastSignedInAccount(context));

        // A second Google sign-in reaches the same screen again, now to finish the sign-up with a
        // password.
        extra = opened(signInWithGoogle("gail@example.com"), SignUpExtraActivity.class);
        type(extra, R.id.edt_set_pwd, "secret123");
        click(extra, R.id.checkbox_tc);
        click(extra, R.id.btn_create_my_acc);
        TutorialsActivity tutorials = opened(extra, TutorialsActivity.class);
        Backend.User gail = backend.userByEmail("gail@example.com");
        // The backend stores the name as "gail", the part of the email before the @, not the
        // Google display name.
        assertEquals("gail", gail.name);
        assertEquals(gail.id, backend.sessions.get(UserPrefs.getAuthToken(context)));
        click(tutorials, R.id.btn_skip);
        assertTrue(starts(tutorials, BottomNavActivity.class));
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() {
        Backend.User ann = backend.addUser("Ann", "ann@example.com", "secret123", true);
        LogInActivity login = logIn();
        type(login, R.id.edt_username, "ann@example.com");
        click(login, R.id.txt_forgot_pwd);
        ForgotPwdActivity forgot = next(login);
        click(forgot, R.id.btn_reset_pwd);
        ResetPasswordActivity reset = opened(forgot, ResetPasswordActivity.class);
        assertNull(shadowOf(forgot).getNextStartedActivity()); // one reset screen
        String first = backend.otp("ann@example.com");

        click(reset, R.id.btn_resend_forgot_password);
        // The resend counts as done only when the backend has seen a second forgot request and the
        // spinner is hidden again.
        await(() -> requestsTo("/user/password/forgot") == 2
                && !reset.findViewById(R.id.progress_circular).isShown());
        readMessage();
        // The first code no longer holds after the resend, so the reset is refused until the
        // newest code is typed.
        type(reset, R.id.edt_otp, first);
        type(reset, R.id.edt_set_pwd, "newsecret1");
        type(reset, R.id.edt_confirm_pwd, "newsecret1");
        click(reset, R.id.btn_reset_pwd);
        shows(reset, "Invalid OTP.");
        type(reset, R.id.edt_otp, backend.otp("ann@example.com"));
        click(reset, R.id.btn_reset_pwd);

        LogInActivity again = opened(reset, LogInActivity.class);
        assertEquals("Password Reset Successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("newsecret1", ann.password);
        // The sign-in screen reopens with the email filled in, so only the new password needs
        // typing.
        assertEquals("ann@example.com", ((TextView) again.findViewById(R.id.edt_username)).getText().toString());
        type(again, R.id.edt_set_pwd, "newsecret1");
        click(again, R.id.btn_sign_in);
        assertTrue(starts(again, BottomNavActivity.class));
    }

    @Test
    public void emptyCodesAreRefusedBeforeSending() {
        // launch starts from a plain Context, so the start is recorded on the application; next
        // falls back to the application's starts when the bare activity has started nothing.
        OtpVerifyActivity.launch(context, "SignUpActivity", new UserProfile("", "ann@example.com", "Ann"));
        OtpVerifyActivity otp = next(Robolectric.buildActivity(Activity.class).get());
        // With no code typed, the screen refuses with a toast and sends no PUT.
        click(otp, R.id.btn_verify_otp);
        assertEquals("Invalid Verification Code", ShadowToast.getTextOfLatestToast());
        assertFalse(requested("PUT"));
    }
}

package com.pelvilia.android.auth;

import static com.pelvilia.android.auth.AuthTest.click;
import static com.pelvilia.android.auth.AuthTest.opened;
import static com.pelvilia.android.auth.AuthTest.readMessage;
import static com.pelvilia.android.auth.AuthTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.pelvilia.android.AppTest;
import com.pelvilia.android.R;
import com.pelvilia.android.help.AppInfoActivity;
import com.pelvilia.android.help.ContactUsActivity;
import com.pelvilia.android.help.HelpActivity;
import com.pelvilia.android.profile.MyProfileActivity;
import com.pelvilia.android.settings.SettingsActivity;
import com.pelvilia.android.util.UserPrefs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Settings (change password, deactivate), log-out and help. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Backend.User ann;
    /**
     * Kept so that assertLoggedOut can check that this particular session was removed from the
     * backend, not just that some token was cleared.
     */
    private String token;

    /** Ann is signed in, as the sign-in screen stores her. */
    @Before
    public void signIn() {
        ann = backend.addUser("Ann", "ann@example.com", "secret123", true);
        UserPrefs.saveUserProfile(context, ann.id, "Ann", "", "", "", "ann@example.com", "1", "", "", "",
                "US", "United States", true, true);
        token = backend.signIn(ann);
        UserPrefs.saveAuthToken(context, token);
    }

    /** Opens a screen as the profile menu does. */
    private <T extends Activity> T open(java.util.function.Consumer<Activity> start) {
        // A plain activity stands in for the profile screen: the lambda starts the target screen
        // from it, and next builds that screen from a parcelled copy of the recorded intent.
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(profile);
        return next(profile);
    }

    private void assertLoggedOut() {
        assertEquals("", UserPrefs.authToken);
        assertEquals("", UserPrefs.getAuthToken(context));
        assertEquals("", UserPrefs.getAppUserId(context));
        // The backend's session ends through a request sent on logout, so its removal is awaited,
        // while the local prefs are already empty when this runs.
        await(() -> !backend.sessions.containsKey(token));
    }

    @Test
    public void changedPasswordLogsOut() {
        SettingsActivity settings = open(a -> SettingsActivity.start(a, "MyProfileActivity"));
        // The settings row starts ChangePasswordActivity, and next builds it from that recorded
        // start.
        click(settings, R.id.ll_change_pwd);
        ChangePasswordActivity change = next(settings);
        type(change, R.id.edt_old_pwd, "secret123");
        type(change, R.id.edt_new_pwd, "newsecret1");
        type(change, R.id.edt_confirm_new_pwd, "newsecret1");
        click(change, R.id.btn_change_pwd);
        // A successful change returns to sign-in; after it, the toast, the backend's stored
        // password and the cleared session are all checked.
        opened(change, LogInActivity.class);
        assertEquals("Password Updated Successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("newsecret1", ann.password);
        assertLoggedOut();
    }

    @Test
    public void changePasswordMistakesShowTheirText() {
        SettingsActivity settings = open(a -> SettingsActivity.start(a, "MyProfileActivity"));
        click(settings, R.id.ll_change_pwd);
        ChangePasswordActivity change = next(settings);
        type(change, R.id.edt_old_pwd, "secret123");
        type(change, R.id.edt_new_pwd, "newsecret1");
        type(change, R.id.edt_confirm_new_pwd, "newsecret2");
        click(change, R.id.btn_change_pwd);
        // Mismatched new passwords are caught on the device, so no change request reaches the
        // backend.
        shows(change, "Both New Password fields must match.");
        assertFalse(backend.requests().stream().anyMatch(r -> r.contains("/password/change")));
        // Lets the first message time out so that the next shows cannot match a text still left on
        // screen from this attempt.
        readMessage();
        // Only the old password and the confirmation are retyped, and the new password typed above
        // stays, so this attempt passes the device check and is refused by the server instead.
        type(change, R.id.edt_old_pwd, "wrong-one");
        type(change, R.id.edt_confirm_new_pwd, "newsecret1");
        click(change, R.id.btn_change_pwd);
        shows(change, "Incorrect password.");
        // The refused change leaves both the backend's password and the stored session token as
        // they were.
        assertEquals("secret123", ann.password);
        assertEquals(token, UserPrefs.getAuthToken(context));
    }

    @Test
    public void deactivatedAccountLogsOut() {
        SettingsActivity settings = open(a -> SettingsActivity.start(a, "MyProfileActivity"));
        click(settings, R.id.ll_deactivate);
        // Deactivation asks for confirmation first, and pressing the positive button of the latest
        // dialog sends the request.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        opened(settings, LogInActivity.class);
        assertFalse(ann.active);
        assertEquals("Your Account is successfully deactivated.", ShadowToast.getTextOfLatestToast());
        assertLoggedOut();
    }

    @Test
    public void logOutFromTheProfileMenuEndsTheSession() {
        ann.name = "Ann Lee";
        MyProfileActivity profile = open(a -> a.startActivity(new Intent(a, MyProfileActivity.class)));
        // The action bar's menu is used only after the loaded name is shown, so the logout starts
        // from a fully loaded screen.
        shows(profile, "Ann Lee"); // the profile has loaded
        // Robolectric does not display the PopupMenu, so the latest one is fetched and its click
        // listener is called directly with the logout item.
        profile.getSupportActionBar().getCustomView().findViewById(R.id.img_more_vert_black).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_logout));
        opened(profile, LogInActivity.class);
        assertLoggedOut();
    }

    @Test
    public void helpRowsOpenTheirPagesAndContactUsSendsFeedback() {
        HelpActivity help = open(a -> HelpActivity.start(a, "MyProfileActivity"));
        // rows[i] pairs with pages[i]: each help row is expected to open a VIEW intent on the
        // site's base address followed by that page's path.
        int[] rows = {R.id.ll_faq, R.id.ll_terms_and_conditions, R.id.ll_privacy_policy};
        String[] pages = {"FAQs/faqforandroid.html", "Terms/terms.html", "Privacy/privacy.html"};
        for (int i = 0; i < rows.length; i++) {
            click(help, rows[i]);
            Intent page = shadowOf(help).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("https://www.appsite.example/" + pages[i], page.getDataString());
        }
        click(help, R.id.ll_contact_us);
        ContactUsActivity contact = next(help);
        // An empty submit is refused with a prompt before anything is sent.
        click(contact, R.id.btn_submit);
        shows(contact, "Please enter your feedback or suggestion.");
        // The padded text still counts as feedback, and exactly one feedback POST is expected to
        // reach the backend.
        type(contact, R.id.edt_feedback, "  Lovely app  ");
        click(contact, R.id.btn_submit);
        shows(contact, "Your feedback has been registered.");
        assertEquals(1, backend.requests().stream().filter(r -> r.equals("POST /api-prod/feedback")).count());
    }

    @Test
    public void appInfoShowsVersionAndYearAndOpensLicences() throws Exception {
        HelpActivity help = open(a -> HelpActivity.start(a, "MyProfileActivity"));
        click(help, R.id.ll_app_info);
        AppInfoActivity info = next(help);
        // The manifest's android:versionName (none yet: requested from the lead)
        String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        // A missing versionName is expected to show as an empty text, not as "null".
        assertEquals(version == null ? "" : version, ((TextView) info.findViewById(R.id.txt_version_name)).getText().toString());
        // The expected year is the clock's current year, raised by Math.max to the floor the
        // screen is expected to use, so a clock set to an earlier year still yields that floor.
        int year = Math.max(2021, Calendar.getInstance().get(Calendar.YEAR));
        shows(info, "\u00a9 " + year + " Pelvilia LLP.");

        // Play services and the Play Store are installed just before the click, so the licences
        // link finds them as it would on a device.
        installPlayServices();
        click(info, R.id.txt_licenses);
        assertEquals(OssLicensesMenuActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    /** Play services and the Play Store as a device has them: signed with Google's certificate
     * (the one play-services-basement checks them against). */
    private void installPlayServices() throws Exception {
        // The certificate is read by reflection from play-services' own static table, taking the
        // first entry, and its bytes become the Signature that both packages carry.
        Field certs = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        certs.setAccessible(true);
        Object google = ((Object[]) certs.get(null))[0];
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        Signature signature = new Signature((byte[]) bytes.invoke(google));
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = name;
            // The largest possible version code, so any minimum version the library asks for is
            // met.
            p.versionCode = Integer.MAX_VALUE;
            p.signatures = new Signature[]{signature};
            // Each package also gets an ApplicationInfo with the same package name and marked
            // enabled, as the package manager reports an installed app.
            p.applicationInfo = new android.content.pm.ApplicationInfo();
            p.applicationInfo.packageName = name;
            p.applicationInfo.enabled = true;
            shadowOf(context.getPackageManager()).installPackage(p);
        }
    }
}

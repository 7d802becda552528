/*
 * Robolectric tests of the profile screen, run against the fake backend and the helpers of the
 * base test class. Each test signs a user in and opens the profile through openProfile, which sets
 * the shared profile field. It then drives the views with click and type and checks both the
 * screen text and the backend's stored user. Activity results go back through deliver, which
 * consumes the next started-for-result intent. cropAndUpload only peeks at that intent, runs the
 * cropper on it, and then delivers the cropper's result.
 */
package com.pelvilia.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.hbb20.CountryCodePicker;
import com.pelvilia.android.R;
import com.pelvilia.android.profile.MyProfileActivity;
import com.pelvilia.android.util.UserPrefs;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The profile screen: stored and fetched profile, counters, edit and update, picture, menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends HomeAreaTest {
    /**
     * The activity under test; openProfile sets it, so click, type, deliver and cropAndUpload must
     * not run before it.
     */
    private MyProfileActivity profile;

    /**
     * Clicking the picture only records the start intent, so the test builds and sets up
     * MyProfileActivity itself from it. It then waits for the session request and for the progress
     * indicator to hide, so later checks see fetched data.
     */
    private void openProfile() {
        startApp().getSupportActionBar().getCustomView().findViewById(R.id.img_action_profile_pic).performClick();
        profile = Robolectric.buildActivity(MyProfileActivity.class, shadowOf(mainScreen.get()).getNextStartedActivity()).setup().get();
        // the fetched profile is on screen once its progress has gone
        await(() -> backend.requests().contains("GET /api-prod/session")
                && profile.findViewById(R.id.progress_circular).getVisibility() == View.GONE);
    }

    /**
     * The edit button and the overflow icon sit in the action bar's custom view, so they are
     * searched there; every other id is looked up from the window's decor view.
     */
    private void click(int id) {
        (id == R.id.action_btn_edit || id == R.id.img_more_vert_black ? profile.getSupportActionBar().getCustomView()
                : profile.getWindow().getDecorView()).findViewById(id).performClick();
    }

    /**
     * Sets the text directly, without key events; an id that is not an EditText throws
     * ClassCastException.
     */
    private void type(int id, String text) {
        ((EditText) profile.findViewById(id)).setText(text);
    }

    @Test
    public void profileShowsCountersOpensTabsAndUpdates() throws Exception {
        // Ann is signed in and Bob is only a backend user; one friendship and one shared wish give
        // the counters 1 friend, 0 events and 1 wish.
        Backend.User ann = signIn("Ann"), bob = user("Bob");
        backend.befriend(ann.id, bob.id);
        shareWish(ann, "Green lamp", bob);
        openProfile();
        await(() -> describe(profile).contains("[1 \n Friends, 0 \n Events, 1 \n Wishes, Wish Points : 0, Ann, ann@example.com"));
        int[] counters = {R.id.txt_friends, R.id.txt_events, R.id.txt_wish_list};
        String[] tabs = {"FriendsFragment", "MyEventListFragment", "WishListFragment"};
        // Each counter opens BottomNavActivity with its tab's fragment name in open_this_screen;
        // substring(1) drops the leading dot of the short class name, so ".BottomNavActivity"
        // becomes "BottomNavActivity".
        for (int i = 0; i < 3; i++) {
            click(counters[i]);
            Intent tab = shadowOf(profile).getNextStartedActivity();
            assertEquals("BottomNavActivity " + tabs[i], tab.getComponent().getShortClassName().substring(1)
                    + " " + tab.getStringExtra("open_this_screen"));
        }

        click(R.id.action_btn_edit);
        // A name of one space counts as blank, so the update is refused with a message.
        type(R.id.edt_name, " ");
        click(R.id.btn_update);
        assertEquals("Name cannot be blank.", lastMessage(profile));
        type(R.id.edt_name, "Ann Lee");
        type(R.id.edt_mobile_no, "9876543210");
        click(R.id.edt_dob);
        DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 5 is June: the screen shows 15 Jun 1990 and the
        // backend stores 15/06/1990 00:00.
        dob.updateDate(1990, 5, 15);
        dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the date dialog's button posted before the next
        // field is set.
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.rb_female);
        type(R.id.edt_address, "1 Main Street");
        ((CountryCodePicker) profile.findViewById(R.id.ccp_select_country)).setCountryForNameCode("FR");
        // Nothing has been sent yet, so the PUT awaited below can only come from the second update
        // click, not from the blank-name attempt or the edits.
        assertFalse(backend.requests().contains("PUT /api-prod/user"));
        click(R.id.btn_update);
        await(() -> describe(profile).contains("Ann Lee, ann@example.com, +1 9876543210, 15 Jun 1990, Female, 1 Main Street, France"));
        // The fake backend's user object is read directly: gender is stored in lowercase and the
        // country by its code, FR.
        assertEquals("Ann Lee 9876543210 15/06/1990 00:00 female 1 Main Street FR", ann.name + " " + ann.mobile + " "
                + ann.dateOfBirth + " " + ann.gender + " " + ann.address + " " + ann.addressCountry.getString("code"));

        // the menu: settings, help, log out
        click(R.id.img_more_vert_black);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        String[] screens = {"SettingsActivity", "HelpActivity", "LogInActivity"};
        int[] items = {R.id.action_settings, R.id.action_help, R.id.action_logout};
        // The popup's listener is called directly with each item, and opened names the screen that
        // item started; the last item logs out.
        for (int i = 0; i < 3; i++) {
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(items[i]));
            assertEquals(screens[i], opened(profile));
        }
        // After log out the stored auth token reads back as an empty string.
        assertEquals("", UserPrefs.getAuthToken(context));
    }

    @Test
    public void updatingOnlyTheNameKeepsTheOtherDetails() {
        Backend.User ann = signIn("Ann");
        // Gender and address are set on the backend before opening, so the screen gets them from
        // the fetch; an update that changes only the name must leave them as they were.
        ann.gender = "female";
        ann.address = "1 Main Street";
        openProfile();
        click(R.id.action_btn_edit);
        type(R.id.edt_name, "Ann Lee");
        click(R.id.btn_update);
        await(() -> describe(profile).contains("Ann Lee, ann@example.com"));
        assertEquals("female 1 Main Street", ann.gender + " " + ann.address);
    }

    /** Delivers, as the host does, the result of the activity that the profile started for one. */
    private void deliver(int resultCode, Intent data) {
        // Takes the next started-for-result intent off the queue, so each call answers one
        // request, in the order the requests were made.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, resultCode, data);
    }

    /** The cropper's screen runs on the picture the profile hands it, then the upload ends. */
    private void cropAndUpload(Backend.User user) {
        // Peeks without removing the crop request so that deliver can consume it once the cropper
        // has run. The final wait needs both the stored image and the success message.
        await(() -> shadowOf(profile).peekNextStartedActivityForResult() != null);
        Intent crop = shadowOf(profile).peekNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        deliver(shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        await(() -> backend.images.containsKey(user.id) && "Photo Uploaded Successfully".equals(lastMessage(profile)));
    }

    @Test
    public void pictureFromGalleryAndCameraIsCroppedAndUploaded() throws Exception {
        Backend.User ann = signIn("Ann");
        openProfile();
        // Outside edit mode a tap on the picture shows a dialog with the large picture.
        click(R.id.rl_profile_pic); // view mode: the large picture
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.img_profile_pic).isShown());
        ShadowDialog.getLatestDialog().dismiss();

        click(R.id.action_btn_edit);
        click(R.id.rl_profile_pic);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_gallery).performClick();
        // A 32 by 32 JPEG in a temp file gives the picker result a real, decodable image.
        File picked = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(profile).peekNextStartedActivityForResult().intent.getAction());
        deliver(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked))); // the picture picked
        cropAndUpload(ann);
        // The bytes the backend stored must equal the picked file's bytes.
        assertTrue(Arrays.equals(Files.readAllBytes(picked.toPath()), backend.images.get(ann.id)));

        // Emptying the image map lets cropAndUpload's containsKey wait see only the camera upload.
        backend.images.clear();
        // Both permissions are granted beforehand; next then follows the one screen the permission
        // check starts before the crop request appears.
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.rl_profile_pic);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_camera).performClick();
        next(profile); // the permission check's screen
        cropAndUpload(ann);
    }
}

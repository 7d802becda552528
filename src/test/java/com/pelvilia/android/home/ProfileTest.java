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
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.pelvilia.android.BottomNavActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The profile screen: stored and fetched profile, counters, edit and update, picture, menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends HomeAreaTest {
    private ActivityController<MyProfileActivity> openProfile(BottomNavActivity main) {
        main.getSupportActionBar().getCustomView().findViewById(R.id.img_action_profile_pic).performClick();
        return Robolectric.buildActivity(MyProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static String text(MyProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsCountersOpensTabsAndUpdates() throws Exception {
        Backend.User ann = signIn("Ann");
        Backend.User bob = user("Bob");
        backend.befriend(ann.id, bob.id);
        shareWish(ann, "Green lamp", bob);
        MyProfileActivity profile = openProfile(startApp()).get();
        assertEquals("Ann", text(profile, R.id.txt_name));
        await(() -> text(profile, R.id.txt_friends).startsWith("1 "));
        assertEquals("1 \n Wishes", text(profile, R.id.txt_wish_list));
        assertEquals("0 \n Events", text(profile, R.id.txt_events));

        int[] counters = {R.id.txt_friends, R.id.txt_events, R.id.txt_wish_list};
        String[] tabs = {"FriendsFragment", "MyEventListFragment", "WishListFragment"};
        for (int i = 0; i < counters.length; i++) {
            profile.findViewById(counters[i]).performClick();
            Intent tab = shadowOf(profile).getNextStartedActivity();
            assertEquals(BottomNavActivity.class.getName(), tab.getComponent().getClassName());
            assertEquals(tabs[i], tab.getStringExtra("open_this_screen"));
        }

        View bar = profile.getSupportActionBar().getCustomView();
        bar.findViewById(R.id.action_btn_edit).performClick();
        assertTrue(profile.findViewById(R.id.ll_edit_details).isShown());
        EditText name = profile.findViewById(R.id.edt_name);
        name.setText(" ");
        profile.findViewById(R.id.btn_update).performClick();
        assertEquals("Name cannot be blank.", lastMessage(profile));
        name.setText("Ann Lee");
        ((EditText) profile.findViewById(R.id.edt_mobile_no)).setText("9876543210");
        profile.findViewById(R.id.edt_dob).performClick();
        DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dob.updateDate(1990, 5, 15);
        dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15 Jun 1990", text(profile, R.id.edt_dob));
        profile.findViewById(R.id.rb_female).performClick();
        ((EditText) profile.findViewById(R.id.edt_address)).setText("1 Main Street");
        ((CountryCodePicker) profile.findViewById(R.id.ccp_select_country)).setCountryForNameCode("FR");
        assertFalse(backend.requests().contains("PUT /api-prod/user"));
        profile.findViewById(R.id.btn_update).performClick();
        await(() -> profile.findViewById(R.id.ll_view_details).isShown() && "Ann Lee".equals(text(profile, R.id.txt_name)));
        assertEquals("Ann Lee", ann.name);
        assertEquals("9876543210", ann.mobile);
        assertEquals("female", ann.gender);
        assertEquals("1 Main Street", ann.address);
        assertEquals("FR", ann.addressCountry.getString("code"));
        assertEquals("15/06/1990 00:00", ann.dateOfBirth);
        assertEquals("+1 9876543210", text(profile, R.id.txt_mobile_no));
        assertEquals("15 Jun 1990", text(profile, R.id.txt_dob));
        assertEquals("Female", text(profile, R.id.txt_gender));
        assertEquals("1 Main Street", text(profile, R.id.txt_address));
        assertEquals("France", text(profile, R.id.txt_country));

        // the menu: settings, help, log out
        bar.findViewById(R.id.img_more_vert_black).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener pick = shadowOf(menu).getOnMenuItemClickListener();
        pick.onMenuItemClick(menu.getMenu().findItem(R.id.action_settings));
        assertEquals("SettingsActivity", opened(profile));
        pick.onMenuItemClick(menu.getMenu().findItem(R.id.action_help));
        assertEquals("HelpActivity", opened(profile));
        pick.onMenuItemClick(menu.getMenu().findItem(R.id.action_logout));
        assertEquals("LogInActivity", opened(profile));
        assertEquals("", UserPrefs.getAuthToken(context));
    }

    /** The result an activity it started hands back, delivered to it as the host does. */
    private static void deliver(Activity to, Activity from) {
        Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void pictureFromGalleryAndCameraIsCroppedAndUploaded() throws Exception {
        Backend.User ann = signIn("Ann");
        MyProfileActivity profile = openProfile(startApp()).get();
        await(() -> backend.requests().contains("GET /api-prod/session"));
        profile.findViewById(R.id.rl_profile_pic).performClick(); // view mode: the large picture
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.img_profile_pic) != null);
        ShadowDialog.getLatestDialog().dismiss();

        // the gallery's pick, cropped, then uploaded
        profile.getSupportActionBar().getCustomView().findViewById(R.id.action_btn_edit).performClick();
        profile.findViewById(R.id.rl_profile_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_gallery).performClick();
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.getAction());
        File picked = File.createTempFile("picked", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(profile).peekNextStartedActivityForResult().intent;
        deliver(profile, Robolectric.buildActivity(CropImageActivity.class, crop).setup().get());
        await(() -> backend.images.containsKey(ann.id) && "Photo Uploaded Successfully".equals(lastMessage(profile)));
        assertTrue(Arrays.equals(Files.readAllBytes(picked.toPath()), backend.images.get(ann.id)));

        // the camera (permissions granted), cropped, then uploaded
        backend.images.clear();
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.findViewById(R.id.rl_profile_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_camera).performClick();
        next(profile); // the permission check's screen
        await(() -> shadowOf(profile).peekNextStartedActivityForResult() != null);
        crop = shadowOf(profile).peekNextStartedActivityForResult().intent;
        deliver(profile, Robolectric.buildActivity(CropImageActivity.class, crop).setup().get());
        await(() -> backend.images.containsKey(ann.id) && "Photo Uploaded Successfully".equals(lastMessage(profile)));
    }

    @Test
    public void updatingOnlyTheNameKeepsTheOtherDetails() throws Exception {
        Backend.User ann = signIn("Ann");
        ann.gender = "female";
        ann.address = "1 Main Street";
        MyProfileActivity profile = openProfile(startApp()).get();
        await(() -> "Female".equals(text(profile, R.id.txt_gender)));
        profile.getSupportActionBar().getCustomView().findViewById(R.id.action_btn_edit).performClick();
        ((EditText) profile.findViewById(R.id.edt_name)).setText("Ann Lee");
        profile.findViewById(R.id.btn_update).performClick();
        await(() -> "Ann Lee".equals(ann.name) && profile.findViewById(R.id.ll_view_details).isShown());
        assertEquals("female", ann.gender);
        assertEquals("1 Main Street", ann.address);
        assertEquals("Female", text(profile, R.id.txt_gender));
    }
}

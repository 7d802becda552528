/*
 * Shows the signed-in user's profile, lets the user edit it and uploads a new profile picture.
 * onCreate fills the screen from UserPrefs, then loadProfile fetches the server copy, writes it
 * into UserPrefs and fills the screen again from there, so populateProfile always works from the
 * prefs map. Saving runs validateInputs, copies the values onto profileDraft and sends it with
 * ApiRequests2.updateProfile; applyUpdate stores the answer the same way and returns to view mode.
 * A picked or captured image goes to cropping, and ProfileUploadTask compresses the cropped file
 * and sends it as a multipart PUT while an overlay locks the edit fields.
 */
package com.pelvilia.android.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.hbb20.CountryCodePicker;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.auth.CountryInfo;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ApiRequest;
import com.pelvilia.android.api.ApiRequests;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ApiService;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.api.ProgressRequestBody;
import com.pelvilia.android.api.ResponseCallback;
import com.pelvilia.android.logging.AnalyticsEvents;
import com.pelvilia.android.logging.ApiLogger;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.ImageCompressor;
import com.pelvilia.android.util.TouchTargetKt;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.help.HelpActivity;
import com.pelvilia.android.settings.SettingsActivity;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Implements ScreenHost through showMessage, getTag and getContext, where getContext returns the
 * activity itself.
 */
public class MyProfileActivity extends androidx.appcompat.app.AppCompatActivity implements ScreenHost
{
    private static final String TAG = "MyProfileActivity";

    private View rootView;
    private View contentView;

    private SwipeRefreshLayout swipeRefresh;
    private Snackbar snackbar;
    private ProgressBar progressBar;
    private LinearLayout loadingBar;
    private View overlayView;


    private TextView titleText;
    private MaterialButton editButton;
    private ImageView profileImage;
    private ImageView editIcon;

    // View mode
    private TextView nameText;
    private TextView emailText;
    private TextView mobileText;
    private TextView addressText;
    private TextView dobText;
    private TextView countryText;
    private TextView genderText;
    private TextView friendsText;
    private TextView eventsText;
    private TextView wishesText;
    private TextView rewardText;

    // Edit mode
    private EditText nameEdit;
    private EditText emailEdit;
    private EditText mobileEdit;
    private EditText addressEdit;
    private TextView dobEdit;

    // Layouts
    private View viewDetailsLayout;
    private View editDetailsLayout;
    private View addressLayout;
    private View countryLayout;
    private View profilePicRow;

    // Buttons & pickers
    private MaterialButton updateButton;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private RadioButton notSpecifiedRadio;
    private CountryCodePicker isdCodePicker;
    private CountryCodePicker countryPicker;
    /**
     * Inclusive bounds on the trimmed length of a non-empty mobile number, read from integer
     * resources in onCreate and checked in validateInputs.
     */
    private int mobileMinLength;
    private int mobileMaxLength;

    // Image picker
    private Uri imageUri = null;
    /**
     * Static, so it is shared by every instance of the activity. onCreate resets it to null, the
     * crop result sets it, and ProfileUploadTask replaces it with the compressed file before
     * sending.
     */
    private static File profileImageFile;

    /**
     * Static values set in onCreate from UserPrefs. populateProfile also overwrites userId from
     * the prefs map, and both picture URLs are built from it. apiKey is the value sent in the
     * upload's Basic authorization header.
     */
    private static String userId = "";
    private static String authToken = "";
    private static String apiKey = "";
    private String pendingName = "";
    private String pendingEmail = "";
    private String genderValue = "";
    private String dobValue = "";
    /**
     * One draft object is reused for every save, and saveProfile overwrites the same set of its
     * fields before each update request.
     */
    private UserProfile profileDraft = new UserProfile();
    private String nameValue = "";
    private String mobileValue = "";
    private String addressValue = "";

    /**
     * Built from the two country pickers by validateInputs and read by saveProfile, so they hold
     * the picker state from the last validation.
     */
    CountryInfo isdCountry = null;
    CountryInfo countryValue = null;

    /**
     *Open Big Profile Pic.
     */
    private View.OnClickListener viewPicListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showProfilePicDialog();
        }
    };

    /**
     * Select Profile Pic from Gallery or Camera.
     */
    private View.OnClickListener pickPhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showImagePicker();
        }
    };

    /**
     * Shared by the friends, events and wish-list counters and attached in onStart. Each case
     * restarts BottomNavActivity in a fresh task, which removes this activity from the back stack,
     * and names the fragment to open in the open_this_screen extra. A view with any other id
     * leaves intent null, so nothing starts.
     */
    private View.OnClickListener navigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.txt_wish_list:
                    intent = new Intent(MyProfileActivity.this, BottomNavActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("from_activity", "MyProfileActivity");
                    intent.putExtra("open_this_screen", "WishListFragment");
                    break;
                case R.id.txt_events:
                    intent = new Intent(MyProfileActivity.this, BottomNavActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("from_activity", "MyProfileActivity");
                    intent.putExtra("open_this_screen", "MyEventListFragment");
                    break;
                case R.id.txt_friends:
                    intent = new Intent(MyProfileActivity.this, BottomNavActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("from_activity", "MyProfileActivity");
                    intent.putExtra("open_this_screen", "FriendsFragment");
                    break;
            }
            if (intent != null)
                startActivity(intent);
        }
    };

    // Opens the camera if Camera and storage permissions are granted.
    private void captureImage() {
        // Both permissions are checked again at call time even after the Dexter request, and the
        // camera runs only when both are granted. Otherwise the user only sees a snackbar.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && androidx.core.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // Each Uri delivered to onNext is sent to CommonUtils.startImageCrop, so a captured
            // photo joins the gallery path at the crop result in onActivityResult. The other
            // callbacks only log.
            c.e.a.a_2.n0.a(getSupportFragmentManager())
                    .e2(c.e.a.c_2.CAMERA)
                    .c(new io.reactivex.Observer<Uri>() {
                        @Override
                        public void onComplete() {
                            AppLogger.logDebug(TAG, "onComplete() method ");
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppLogger.logDebug(TAG, "onError(Throwable e) method : Throwable e = " + e);
                        }

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                            AppLogger.logDebug(TAG, "onSubscribe(Disposable d) method : Disposable d = " + d);
                        }

                        @Override
                        public void onNext(Uri uri) {
                            AppLogger.logDebug(TAG, "onNext(Uri uri) method : Uri uri = " + uri);
                            CommonUtils.startImageCrop(MyProfileActivity.this, uri);
                        }
                    });
        } else {
            showMessage( "Camera & Gallery Permissions Required", Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * Switches between edit mode and view mode
     */
    private void setEditMode(boolean isEdit) {
        // Besides swapping the two layouts, this sets the edit button label, the edit icon and the
        // picture-row listener together. As a result, a tap on the picture opens the picker in
        // edit mode and the large preview in view mode.
        if (isEdit) {
            viewDetailsLayout.setVisibility(View.GONE);
            editDetailsLayout.setVisibility(View.VISIBLE);
            editButton.setText("View Profile");
            editIcon.setVisibility(View.VISIBLE);
            profilePicRow.setOnClickListener(pickPhotoListener);
        } else {
            viewDetailsLayout.setVisibility(View.VISIBLE);
            editDetailsLayout.setVisibility(View.GONE);
            editButton.setText("Edit Profile");
            editIcon.setVisibility(View.GONE);
            profilePicRow.setOnClickListener(viewPicListener);
        }

    }


    /**
     * Called by showUploadProgress while a picture uploads. enableEditing, reached through
     * hideOverlay, turns the same five fields back on.
     */
    private void disableEditing() {
        nameEdit.setEnabled(false);
        emailEdit.setEnabled(false);
        mobileEdit.setEnabled(false);
        dobEdit.setEnabled(false);
        addressEdit.setEnabled(false);
        overlayView.setClickable(true);
    }

    //---------------------------------------------------PROFILE-----------------------------------------------------------------------------
    private void loadProfile(boolean showProgress,boolean readFromDB) {
        // The progress bar is shown only when asked, because the swipe-to-refresh path has its own
        // spinner. hideProgress at the end clears both, whatever the status.
        if (showProgress)
            showProgress();
        ApiService.loadCurrentUser(this, new ResponseCallback<UserProfile>() {
            @Override
            public void onResult(int statusCode, UserProfile profile, String error_message) {
                // A 200 with a null profile changes nothing on screen. Any other status shows the
                // server's error text.
                if (statusCode == 200) {
                    if (profile != null) {

                        // isdCode stays 0 when the response has no mobile country and is then
                        // stored as the text "0". Each picker is moved only when its matching
                        // country is present.
                        int isdCode = 0;
                        if (profile.getMobileCountry() != null) {
                            isdCode = profile.getMobileCountry().getIsdCode();
                            String isdCountry = profile.getMobileCountry().getCountryCode();
                            isdCodePicker.setCountryForNameCode(isdCountry);
                        }

                        String countryCode = "";
                        String countryName = "";
                        if(profile.getAddressCountry()!=null) {
                            countryCode = profile.getAddressCountry().getCountryCode();
                            countryName = profile.getAddressCountry().getCountryName();
                            countryPicker.setCountryForNameCode(countryCode);
                        }

                        // Values are written to UserPrefs first and the screen is then filled from
                        // UserPrefs.getAllPrefs. This way populateProfile reads the same keys on
                        // the cached load in onCreate and after a refresh.
                        UserPrefs.saveUserProfile(MyProfileActivity.this,
                                profile.getId(),
                                profile.getName(),
                                "",
                                CommonUtils.toDisplayDate(profile.getAddress()),
                                profile.getGender(),
                                profile.getEmail(),
                                "" + isdCode,
                                profile.getMobile(),
                                "",
                                profile.getAuthType(),
                                countryCode,
                                countryName, true, true);
                        UserPrefs.saveCountryCurrencySymbol(MyProfileActivity.this, "");
                        // The counters and reward text are set straight from the response and are
                        // not stored in prefs. The cached load in onCreate therefore does not set
                        // them.
                        friendsText.setText(profile.getUpdatedAt() + " \n Friends");
                        eventsText.setText(profile.getCreatedAt() + " \n Events");
                        wishesText.setText(profile.getLastSeenAt() + " \n Wishes");
                        rewardText.setText("Wish Points : " + profile.getStartedAt());

                        populateProfile(UserPrefs.getAllPrefs(MyProfileActivity.this));
                        viewDetailsLayout.setVisibility(View.VISIBLE);
                        editDetailsLayout.setVisibility(View.GONE);
                    }

                } else
                    showMessage(error_message, Snackbar.LENGTH_LONG);
                hideProgress();
            }
        });
    }

    /**
     * Hides the upload overlay and enables editing again
     */
    private void hideOverlay()
    {
        // Editing is re-enabled only when the loading bar exists, matching showUploadProgress,
        // which disables editing under the same check.
        if(loadingBar!=null) {
            loadingBar.setVisibility(View.GONE);
            enableEditing();
        }
        if(overlayView!=null)
            overlayView.setVisibility(View.GONE);
    }

    //---------------------------------------------------VALIDATION-----------------------------------------------------------------------------

    /**
     * Validates user input
     */
    private boolean validateInputs() {
        // Reads every field into the instance values that saveProfile copies onto profileDraft, so
        // these assignments happen even when validation then fails. The date is taken as the text
        // shown in the field, not as a parsed date.
        nameValue = nameEdit.getText().toString().trim();
        CountryCodePicker isdPicker = isdCodePicker;
        isdCountry = new CountryInfo(isdPicker.getSelectedCountryCodeAsInt(), isdPicker.getSelectedCountryNameCode(), isdPicker.getSelectedCountryName());

        mobileValue = mobileEdit.getText().toString().trim();
        dobValue = dobEdit.getText().toString();
        addressValue = addressEdit.getText().toString().trim();
        // The not-specified button, or no checked button at all, gives an empty gender.
        genderValue = maleRadio.isChecked() ? "male" : femaleRadio.isChecked() ? "female" : "";

        CountryCodePicker addressPicker = countryPicker;
        countryValue = new CountryInfo(addressPicker.getSelectedCountryCodeAsInt(), addressPicker.getSelectedCountryNameCode(), addressPicker.getSelectedCountryName());

        String message = null;

        // Checks run in order and only the first failure is shown: a blank name, then an ISD code
        // of zero or less, then the mobile length. An empty mobile number passes. A non-empty one
        // passes when its trimmed length lies between mobileMinLength and mobileMaxLength, both
        // ends included. The address and country are not checked.
        if (TextUtils.isEmpty(nameValue)) {
           message = "Name cannot be blank.";
        } else if (isdCountry.getIsdCode() <= 0) {
           message = "Please Select ISD Code.";
        } else if (!TextUtils.isEmpty(mobileValue) &&
                (mobileValue.trim().length() < mobileMinLength
                        || mobileValue.trim().length() > mobileMaxLength)) {
           message = "Please enter a valid Mobile Number.";
        }else {
            return true;
        }
        showMessage(message, Snackbar.LENGTH_LONG);
        return false;
    }

    //---------------------------------------------------IMAGES-----------------------------------------------------------------------------

    /**
     * Shows profile picture Dialog
     */
    private androidx.appcompat.app.AlertDialog previewDialog = null;


    /**
     * previewDialog is kept as a field so that the close icon's listener, created before the
     * dialog is built, can dismiss it.
     */
    private void showProfilePicDialog() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater layoutInflater = LayoutInflater.from(builder.getContext());
        @SuppressLint("InflateParams")
        View myView = layoutInflater.inflate(R.layout.profile_pic_dialog, null, false);
        final ImageView imgProfilePic = myView.findViewById(R.id.img_profile_pic);
        final ImageView imgDialogClose = myView.findViewById(R.id.img_close_dialog);
        // The large picture URL is the ImageUrlStore prefix, then userId, then the suffix, wrapped
        // by ApiClient.createUrlWithHeaders. Glide's disk cache is skipped so the picture is
        // fetched again rather than read from a stored copy, and the logo shows while loading and
        // on error.
        String url_large[] = ImageUrlStore.getProfilePicUrls("key_large_suffix");
        String img = url_large[0] + userId + url_large[1];
        // Update full URL
        Integer resourceId = R.mipmap.ic_user_logo;
        if(img!=null && !img.isEmpty()) {
            com.bumptech.glide.Glide.with(getContext().getApplicationContext())
                    .load(ApiClient.createUrlWithHeaders(img))
                    .placeholder(R.mipmap.ic_user_logo)
                    .thumbnail(com.bumptech.glide.Glide.with(getContext().getApplicationContext()).load(resourceId))
                    .error(R.mipmap.ic_user_logo)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imgProfilePic);
        }else{
            com.bumptech.glide.Glide.with(getContext().getApplicationContext())
                    .load(resourceId)
                    .placeholder(R.mipmap.ic_user_logo)
                    .fallback(R.mipmap.ic_user_logo)
                    .error(R.mipmap.ic_user_logo)
                    .into(imgProfilePic);
        }
        builder.setView(myView);
        previewDialog = builder.create();
        imgDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewDialog.dismiss();
            }
        });
        previewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // Clearing the decor background leaves only what the dialog layout itself draws.
        final android.view.Window window = previewDialog.getWindow();
        if(window != null) {
            window.getDecorView()
                    .setBackgroundColor(Color.TRANSPARENT);
        }
        previewDialog.show();

    }

    /**
     * Matched in onActivityResult to tell the gallery result apart from the crop result.
     */
    private int galleryRequestCode = 234;

    /**
     * Uses the document picker limited to openable images. onActivityResult sends the chosen Uri
     * to cropping instead of uploading it directly.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, galleryRequestCode);
    }

    /**
     * On a 200 with a body, applyUpdate stores and shows the result. A 200 without a body only
     * hides the progress bar.
     */
    private void updateProfile(UserProfile profileDraft)
    {
        showProgress();

        ApiRequests2.updateProfile(this, profileDraft, new ResponseCallback<UserProfile>() {
            @Override
            public void onResult(int statusCode, UserProfile userProfile, String error_message) {

                if (statusCode == 200) {
                    if (userProfile != null) {
                        applyUpdate(userProfile);
                    }
                } else
                    showMessage(error_message, Snackbar.LENGTH_LONG);

                hideProgress();
            }
        });
    }

    /**
     * Loads small profile image
     */
    private void loadThumbnail() {
        // Builds the small picture URL the same way as the preview dialog, but with the small
        // suffix and a circle crop. It is called from populateProfile and again after a successful
        // upload, and it skips the disk cache so the new upload is shown instead of the old image.
        String url_small[] = ImageUrlStore.getProfilePicUrls("key_small_suffix");
        String profilePicUrlPrefix = url_small[0];
        String profilePicUrlSuffix = url_small[1];
        String profilePicUrlFull = profilePicUrlPrefix + userId + profilePicUrlSuffix;
        com.bumptech.glide.Glide.with(getApplicationContext())
                .load(ApiClient.createUrlWithHeaders(profilePicUrlFull))
                .thumbnail(com.bumptech.glide.Glide.with(getApplicationContext()).load(R.mipmap.ic_user_logo))
                .error(R.mipmap.ic_user_logo)
                .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(profileImage);
    }


    /**
     * Populate profile information
     */
    private void populateProfile(Map<String, String> dataMap)
    {
        // userId is replaced from the prefs map before loadThumbnail runs, so the thumbnail URL
        // uses the stored id.
        userId = dataMap.get("app_user_id");
        String userFirstName = dataMap.get("user_first_name");
        String userEmailId = dataMap.get("user_email_id");
        String userMobileNo = dataMap.get("user_mobile_no");
        String userMobileCode = dataMap.get("user_isd_mobile_code");
        String userDob = dataMap.get("user_dob");
        String userGender = dataMap.get("user_gender");
        String userAddress = dataMap.get("user_address");
        String userCountryCode = dataMap.get("user_country_name_code");
        String userCountry = dataMap.get("user_country");
        String profilePic = dataMap.get("user_profile_pic_server_path");
        // The stored ISD code may carry a plus sign, so "+44" becomes 44. A null or empty value
        // stays -1, and text that is not a number is logged and also gives -1. In both cases the
        // mobile number is shown without a prefix.
        int isdMobileCode = -1;
        if (userMobileCode != null && !userMobileCode.isEmpty()) {
            String val = userMobileCode.replace("+","");
            try {
                isdMobileCode = Integer.parseInt(val);
            } catch (NumberFormatException e) {
                AppLogger.logException(TAG, "isd_mobile_code " + e);
                isdMobileCode = -1;
            }
        }

        loadThumbnail();
        titleText.setText("My Profile");

        // Populate both sections (view + edit)
        if (userFirstName != null) {
            nameText.setText(userFirstName);
            nameEdit.setText(userFirstName);
        }

        if (userEmailId != null) {
            emailText.setText(userEmailId);
            emailEdit.setText(userEmailId);
        }

        if (userMobileNo != null) {

            if(isdMobileCode != -1)
                mobileText.setText("+" + isdMobileCode + " " + userMobileNo);
            else
                mobileText.setText("" + userMobileNo);

            mobileEdit.setText(userMobileNo);
        }

        // An empty date shows "--" in view mode but leaves the edit field's text unchanged.
        if (userDob != null && !userDob.isEmpty()) {
            dobText.setText(userDob);
            dobEdit.setText(userDob);
        }else
            dobText.setText("--");

        // Gender radio
        if (userGender != null) {
            if (userGender.equalsIgnoreCase("male")) {
                maleRadio.setChecked(true);
                femaleRadio.setChecked(false);
                notSpecifiedRadio.setChecked(false);
                genderText.setText("Male");
            }else if (userGender.equalsIgnoreCase("female")) {
                maleRadio.setChecked(false);
                femaleRadio.setChecked(true);
                notSpecifiedRadio.setChecked(false);
                genderText.setText("Female");
            } else {
                maleRadio.setChecked(false);
                femaleRadio.setChecked(false);
                notSpecifiedRadio.setChecked(true);
                genderText.setText("Not Specified");
           }
        }else{
            maleRadio.setChecked(false);
            femaleRadio.setChecked(false);
            notSpecifiedRadio.setChecked(true);
            genderText.setText("Not Specified");
        }

        // Address
        if(userAddress!=null && !userAddress.isEmpty()) {
            addressLayout.setVisibility(View.VISIBLE);
            addressText.setText(userAddress);
            addressEdit.setText(userAddress);
        }else
            addressLayout.setVisibility(View.GONE);

        // Country
        if(userCountry!=null && !userCountry.isEmpty()) {
            countryLayout.setVisibility(View.VISIBLE);
            countryText.setText(userCountry);
        }else
            countryLayout.setVisibility(View.GONE);

        // Default view
        viewDetailsLayout.setVisibility(View.VISIBLE);
        editDetailsLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the cropped local file at once, before the upload finishes. A null Uri leaves the
     * current picture in place.
     */
    private void showSelectedImage(Uri uri)
    {
        if(uri!=null) {
            com.bumptech.glide.Glide.with(getApplicationContext())
                    .load(uri)
                    .placeholder(R.mipmap.ic_user_logo)
                    .thumbnail(com.bumptech.glide.Glide.with(getApplicationContext()).load(R.mipmap.ic_user_logo))
                    .error(R.mipmap.ic_user_logo)
                    .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(profileImage);
        }
    }


    /**
     * Assigns titleText and editButton, so onCreate must call it before populateProfile and
     * setEditMode use them. Without a support action bar, both stay null.
     */
    private void setupActionBar()
    {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setCustomView(R.layout.custom_action_bar_3);
            actionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(actionBar);

            View customView = actionBar.getCustomView();

            ImageView actionProfilePic = customView.findViewById(R.id.img_action_profile_pic);
            actionProfilePic.setVisibility(View.GONE);

            ImageView imgBack = customView.findViewById(R.id.img_action_back);
            titleText = customView.findViewById(R.id.txt_screen_title);
            editButton = customView.findViewById(R.id.action_btn_edit);
            ImageView moreVertBlack = customView.findViewById(R.id.img_more_vert_black);

            // Button logic
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mode is read from the view layout's visibility rather than from a flag,
                    // so it follows whatever populateProfile or setEditMode last set.
                    if (viewDetailsLayout.getVisibility() == View.VISIBLE) {
                        setEditMode(true);   // enter edit mode
                    }  else {
                        setEditMode(false);
                    }
                }
            });

            moreVertBlack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOverflowMenu(view);
                }
            });

            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            TouchTargetKt.expandTouchTarget(editButton);
            TouchTargetKt.expandTouchTarget(moreVertBlack);
        }
    }

    /**
     * Applies updated profile data
     */
    private void applyUpdate(UserProfile profile) {
        // Repeats loadProfile's storing steps for the returned profile, except that the reward
        // text is not updated, and then leaves edit mode.
        int isdCode = 0;
        if (profile.getMobileCountry() != null) {
            isdCode = profile.getMobileCountry().getIsdCode();
            String isdCountry = profile.getMobileCountry().getCountryCode();
            isdCodePicker.setCountryForNameCode(isdCountry);
        }

        String countryCode = "";
        String countryName = "";
        if(profile.getAddressCountry()!=null) {
            countryCode = profile.getAddressCountry().getCountryCode();
            countryName = profile.getAddressCountry().getCountryName();
            countryPicker.setCountryForNameCode(countryCode);
        }

        UserPrefs.saveUserProfile(this,
                profile.getId(),
                profile.getName(),
                "",
                CommonUtils.toDisplayDate(profile.getAddress()),
                profile.getGender(),
                profile.getEmail(),
                "" + isdCode,
                profile.getMobile(),
                "",
                profile.getAuthType(),
                countryCode,
                countryName, true, true);
        UserPrefs.saveCountryCurrencySymbol(this, "");
        friendsText.setText(profile.getUpdatedAt() + " \n Friends");
        eventsText.setText(profile.getCreatedAt() + " \n Events");
        wishesText.setText(profile.getLastSeenAt() + " \n Wishes");
        populateProfile(UserPrefs.getAllPrefs(this));
        viewDetailsLayout.setVisibility(View.VISIBLE);
        editDetailsLayout.setVisibility(View.GONE);
        setEditMode(false);
    }


    /**
     * Shows image picker options
     */
    private void showImagePicker() {
        // Gallery opens the document picker directly. Camera first asks for camera and storage
        // permissions through Dexter.
        final com.google.android.material.bottomsheet.BottomSheetDialog sheet = new com.google.android.material.bottomsheet.BottomSheetDialog(MyProfileActivity.this);
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog_layout, null);
        View llGallery = view.findViewById(R.id.ll_gallery);
        View llCamera = view.findViewById(R.id.ll_camera);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is cancelled before either action, so it is gone when the picker or
                // the permission dialog appears.
                sheet.cancel();
                switch (view.getId()) {
                    case R.id.ll_gallery: {
                        openGallery();
                        break;
                    }
                    case R.id.ll_camera: {
                        Dexter.withActivity(MyProfileActivity.this)
                                .withPermissions(
                                        android.Manifest.permission.CAMERA,
                                        android.Manifest.permission.READ_EXTERNAL_STORAGE)
                                .withListener(new MultiplePermissionsListener() {
                                    @Override
                                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                                        // A permanently denied permission leads to the app
                                        // settings dialog, and a full grant opens the camera. An
                                        // ordinary denial does nothing.
                                        if (report.isAnyPermissionPermanentlyDenied()) {
                                            CommonUtils.showAppSettingsDialog(MyProfileActivity.this,
                                                    "Camera & Storage Permissions are required to take pictures.\nKindly Grant those permission to continue..");
                                        } else if (report.areAllPermissionsGranted()) {
                                            captureImage();
                                        }
                                    }

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                        // Continuing the token lets the system permission dialog
                                        // appear again without a custom explanation.
                                        token.continuePermissionRequest();
                                    }
                                })
                                .check();
                        break;
                    }
                }
            }
        };
        llGallery.setOnClickListener(listener);
        llCamera.setOnClickListener(listener);

        sheet.setContentView(view);
        sheet.show();
    }


    /**
     * Shows overflow menu
     */
    @SuppressLint("ResourceType")
    private boolean showOverflowMenu(View view)
    {
        // The click listener is attached after show, which still comes before any tap on an item.
        // Settings and help are started with this activity's name as the caller.
        PopupMenu popupMenu = new PopupMenu(MyProfileActivity.this, view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_my_profile, popupMenu.getMenu());

        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.action_logout:
                        CommonUtils.logout(MyProfileActivity.this);
                        AnalyticsEvents.logLogoutClick(MyProfileActivity.this);
                        break;
                    case R.id.action_settings:
                        // Go to Settings screen
                        SettingsActivity.start(MyProfileActivity.this, "MyProfileActivity");
                        break;
                    case R.id.action_help:
                        HelpActivity.start(MyProfileActivity.this, "MyProfileActivity");
                        break;
                }
                return false;
            }
        });
        return true;
    }

//---------------------------------------------------CALLBACKS-----------------------------------------------------------------------------

    /**
     * Handles camera & gallery image selection result
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both image sources end here. A gallery result is sent to cropping; a successful crop
        // result is shown, kept as profileImageFile and uploaded.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                AppLogger.logDebug(TAG, "Uri: " + uri.toString());
                CommonUtils.startImageCrop(this, uri);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && data != null) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK && result != null) {
                Uri resultUri = result.getUri();
                imageUri = resultUri;
                if (imageUri != null) {
                    showSelectedImage(imageUri);
                    // The Uri's path is used as a local file path, because the upload task reads
                    // the file directly.
                    profileImageFile = new File(imageUri.getPath());
                    // An empty Void array starts the task, which takes no parameters and reads
                    // profileImageFile instead.
                    Void[] temp = {};
                    new ProfileUploadTask().execute(temp);
                    showMessage("Sending ................", Snackbar.LENGTH_SHORT);
                }
            } else if (resultCode == 204) {
                AppLogger.logException(TAG, "" + result.getError());
                showMessage("Could not crop the image. Try Again.", Snackbar.LENGTH_LONG);
            }
        }

    }

    /**
     * Initializes UI and listeners
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        setupActionBar();


        // Resources.getFont exists from API 26, so older devices look the font up by family name.
        // A RuntimeException, such as a missing font resource, is logged and leaves typeface null,
        // and the pickers then keep their default font.
        Typeface typeface = null;

        try {
            if(Build.VERSION.SDK_INT >= 26) {
                typeface = getResources().getFont(R.font.source_sans_pro_font);
            } else {
                typeface = Typeface.create("source_sans_pro", Typeface.NORMAL);
            }

        }catch(RuntimeException e){
            AppLogger.logException(TAG, e + "\nMessage = "  + e.getMessage() + "\n Localized = " + e.getLocalizedMessage());
        }

        rootView = findViewById(R.id.root_view);
        contentView = findViewById(android.R.id.content);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        progressBar = findViewById(R.id.progress_circular);
        loadingBar = findViewById(R.id.new_progress_bar);
        // The loading bar and overlay start hidden; showUploadProgress shows them during an
        // upload.
        loadingBar.setVisibility(View.GONE);
        overlayView = findViewById(R.id.fl_black_overlay);
        overlayView.setVisibility(View.GONE);
        profilePicRow = findViewById(R.id.rl_profile_pic);
        profileImage = findViewById(R.id.img_profile);
        editIcon = findViewById(R.id.img_edit_icon);

        // View mode
        nameText = findViewById(R.id.txt_name);
        emailText = findViewById(R.id.txt_email_id);
        mobileText = findViewById(R.id.txt_mobile_no);
        dobText = findViewById(R.id.txt_dob);
        addressText = findViewById(R.id.txt_address);
        countryText = findViewById(R.id.txt_country);
        genderText = findViewById(R.id.txt_gender);
        addressLayout = findViewById(R.id.ll_address);
        countryLayout = findViewById(R.id.ll_country);

        // Layout containers
        viewDetailsLayout = findViewById(R.id.ll_view_details);
        editDetailsLayout = findViewById(R.id.ll_edit_details);
        // The view layout starts hidden, and populateProfile shows it later in this method.
        viewDetailsLayout.setVisibility(View.GONE);  // default hidden
        editIcon.setVisibility(View.GONE);

        // Edit mode fields
        nameEdit = findViewById(R.id.edt_name);
        emailEdit = findViewById(R.id.edt_email_id);
        mobileEdit = findViewById(R.id.edt_mobile_no);
        dobEdit = findViewById(R.id.edt_dob);
        addressEdit = findViewById(R.id.edt_address);
        maleRadio = findViewById(R.id.rb_male);
        femaleRadio = findViewById(R.id.rb_female);
        notSpecifiedRadio = findViewById(R.id.rb_not_specified);
        friendsText = findViewById(R.id.txt_friends);
        eventsText = findViewById(R.id.txt_events);
        wishesText = findViewById(R.id.txt_wish_list);
        rewardText = findViewById(R.id.txt_reward);
        updateButton = findViewById(R.id.btn_update);
        isdCodePicker = findViewById(R.id.ccp_select_isd_code);
        countryPicker = findViewById(R.id.ccp_select_country);

        TouchTargetKt.expandTouchTarget(nameEdit);
        TouchTargetKt.expandTouchTarget(mobileEdit);

        if(typeface != null) {
            countryPicker.setTypeFace(typeface);
            isdCodePicker.setTypeFace(typeface);
        }

        // ----- Update Button Click -----
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });

        dobEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Defaults to 1 January 1995. dobValue stays empty until validateInputs or a
                // picked date fills it, so the first tap uses this default.
                int year = 1995;
                int month = 1;
                int day = 1;

                if(dobValue!=null && !dobValue.isEmpty()) {
                    try {
                        // CommonUtils.toDateTimeFormat is read as day/month/year before a space,
                        // so "07/03/1995 10:00" gives day 7, month 3 and year 1995. A failure
                        // part-way keeps the values already parsed and the defaults for the rest.
                        String dateStr = CommonUtils.toDateTimeFormat(dobValue);
                        String dateArr[] = dateStr.split(" ")[0].split("/");
                        day = Integer.parseInt(dateArr[0]);
                        month = Integer.parseInt(dateArr[1]);
                        year = Integer.parseInt(dateArr[2]);
                    } catch (NullPointerException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        AppLogger.logException(TAG, "" + e);
                    }
                }
                // The picker counts months from 0, so March (3) is passed as 2, and onDateSet adds
                // 1 back.
                showDatePicker(MyProfileActivity.this,year,month-1,day);
            }
        });

        // Static fields outlive a previous instance, so any earlier picked file is cleared here.
        profileImageFile = null;
        imageUri = null;
        // showMessage drops messages while snackbar is null, so nothing can be shown before this
        // line.
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);
        userId = UserPrefs.getAppUserId(this);
        authToken = UserPrefs.getUserEmail(this);
        apiKey = UserPrefs.getAuthToken(getApplicationContext());

        mobileMinLength = getResources().getInteger(R.integer.default_mobile_min_length);
        mobileMaxLength = getResources().getInteger(R.integer.default_mobile_max_length);

        // The stored prefs fill the screen at once. loadProfile then replaces them with the server
        // copy and shows the progress bar.
        populateProfile(UserPrefs.getAllPrefs(this));

        loadProfile(true,false);

        // The screen starts in view mode, so a tap on the picture opens the preview.
        profilePicRow.setOnClickListener(viewPicListener);

    }

    /**
     * Handles radio button selection for gender
     */
    public void onRadioButtonClicked(View view) {
        // Only a checked button changes genderValue; validateInputs reads it from the buttons
        // again before a save.
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.rb_male:
                if (checked) genderValue = "male";
                break;
            case R.id.rb_female:
                if (checked) genderValue = "female";
                break;
            case R.id.rb_not_specified:
                if (checked) genderValue = "";
                break;
        }
    }

    /**
     * Listeners are set on every start, not once in onCreate. Setting them again replaces the
     * previous ones.
     */
    @Override
    protected void onStart() {
        super.onStart();
        friendsText.setOnClickListener(navigationListener);
        eventsText.setOnClickListener(navigationListener);
        wishesText.setOnClickListener(navigationListener);
        // Refresh passes false for the progress bar because SwipeRefreshLayout shows its own
        // spinner, which hideProgress stops when the request returns.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadProfile(false,false);
            }
        });
    }

    /**
     * Runs the picture upload off the main thread and hands a pair of texts, the status code and a
     * message, to onPostExecute. It reads the static profileImageFile and apiKey and writes
     * uploadProgress from the request body's progress callback.
     */
    private class ProfileUploadTask extends AsyncTask<Void, Integer, String[]> {

        @Override
        protected void onPreExecute() {
            // onPreExecute already runs on the main thread, so runOnUiThread runs this call at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUploadProgress();
                }
            });
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            // doInBackground runs off the main thread, so view changes are posted to it. This
            // hides the normal progress bar and shows the upload overlay again.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    showUploadProgress();
                }
            });
            final MediaType MEDIA_TYPE = MediaType.parse("image/jpeg");
            long imageSize = profileImageFile.length();
            // The size used for the percentage is taken after compression, so it matches the bytes
            // actually sent.
            profileImageFile = ImageCompressor.compressIfLarge(MyProfileActivity.this, TAG, profileImageFile);
            final long size = profileImageFile.length();
            // The file name carries the current time in milliseconds, so each upload has a
            // distinct name.
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("imageFile", "profile_" + System.currentTimeMillis() + "_.jpg",
                            new ProgressRequestBody(profileImageFile, MEDIA_TYPE, new ProgressRequestBody.ProgressListener() {
                                @Override
                                public void onProgress(long num) {

                                    float total = (float) num;
                                    // Progress is scaled to 0 to 90. For example, num 500 with
                                    // size 1000 gives (500 / 1000) * 90 = 45.
                                    float percentage = ((total / size) * 90);
                                    uploadProgress = (int) percentage;
                                }

                            }))
                    .build();

            // The multipart body goes as a PUT to the URL from ApiRequests.uploadMyProfilePic,
            // with apiKey in a Basic authorization header.
            ApiRequest apiRequest = ApiRequests.uploadMyProfilePic();
            String url = apiRequest.getUrl();
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "multipart/form-data")
                    .addHeader("authorization", "Basic " + apiKey)
                    .url(url)
                    .method("PUT", requestBody)
                    .build();
            // A new OkHttpClient is built for each upload. FirebasePerfOkHttpClient.execute runs
            // the call synchronously and records it for Firebase Performance Monitoring.
            OkHttpClient client = new OkHttpClient();
            Response responseBody = null;

            String error_message = "";
            String value = "";
            try {
                responseBody = FirebasePerfOkHttpClient.execute(client.newCall(request));

                // value holds the HTTP status as text, or stays empty when the call throws before
                // a response. A missing body is caught as NullPointerException and logged instead
                // of ending the task.
                if (responseBody != null)
                    value = (responseBody.code() + "");
                else
                    value = "";
                try {
                    ApiLogger.logResponse(TAG, url, value, responseBody.body().string());
                } catch (NullPointerException e) {
                    ApiLogger.logException(TAG, url, value, e + "");
                }
            } catch (SocketTimeoutException e) {
                ApiLogger.logErrorResponse(TAG, apiRequest.getUrl(), value, e + "",
                        e + "", "");
                error_message = "Service is not reachable. Try Again Later.";
            } catch (FileNotFoundException e) {
                ApiLogger.logErrorResponse(TAG, apiRequest.getUrl(), value, e + "",
                        e + "", "");
                error_message = "File Not Found.......";
            } catch (IOException e) {
                e.printStackTrace();
                ApiLogger.logErrorResponse(TAG, apiRequest.getUrl(), value,
                        e + "", e + "", "");
                error_message = "Something went wrong. Try Again Later.";
            }
            // "413" gets its own size message, a failing value without an exception gets a general
            // message, and any other value keeps the message set by the catch blocks.
            String temp = "";
            if (value.equalsIgnoreCase("413"))
                temp = "Failed to upload: Please upload image less than 1MB.";
            else if (error_message.isEmpty() && !value.equals("200"))
                temp = "Failed to upload: Something went wrong. Try Again Later.";
            else
                temp = error_message;
            // For example, a timeout returns an empty status with the timeout message, a 500
            // returns "500" with the general failure message, and a 200 returns "200" with an
            // empty message.
            return new String[]{value, temp};
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String[] response) {

            // Only "200" counts as success, and it reloads the thumbnail from the server so the
            // uploaded copy replaces the local preview. Either way, the progress bar and overlay
            // are then hidden and editing is enabled again.
            String resp = response[0];
            String msg = response[1];
            if (resp != null && resp.equals("200")) {
                ApiLogger.logInfo(TAG, "Profile Pic Uploaded Successfully");
                showMessage("Photo Uploaded Successfully", Snackbar.LENGTH_SHORT);
                loadThumbnail();
            } else {
                showMessage(msg, Snackbar.LENGTH_SHORT);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    hideOverlay();
                }
            });
        }
    }

    // hides progress bar
    private void hideProgress() {
        // Also stops the swipe-refresh spinner, which is why each profile request ends with this
        // call.
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
    }


    // shows progress bar
    private void showProgress() {
        // Shows only the progress bar; the swipe spinner is driven by SwipeRefreshLayout itself.
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Expects a zero-based month. The latest date that can be chosen is today minus 13 years.
     */
    public void showDatePicker(Context context, int year, int month, int day) {
        Calendar cal = Calendar.getInstance() ;
        DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {


                // The chosen date is rebuilt as text and reformatted. Year 1995, month 2 and day 7
                // become "1995-3-7", which the yyyy-MM-dd parser accepts without zero padding and
                // which shows as "07 Mar 1995" in an English locale. A parse failure leaves the
                // field and dobValue unchanged.
                selectedMonth = selectedMonth + 1;
                AppLogger.logDebug(TAG, selectedDay + "/" + selectedMonth + "/" + selectedYear);

                String date = selectedYear + "-" + selectedMonth + "-" + selectedDay;
                DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
                DateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy");
                try {
                    String displayValue = displayFormat.format(originalFormat.parse(date));
                    AppLogger.logDebug(TAG, "" + displayValue);
                    date = displayValue;
                } catch (ParseException e) {
                    date = null;
                    e.printStackTrace();
                }

                if(date!=null && !date.isEmpty()) {
                    dobEdit.setText(date);
                    dobValue = date;
                }
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,  AlertDialog.THEME_HOLO_LIGHT, pickerListener,year, month,day);

        DatePicker datePicker = datePickerDialog.getDatePicker();
        cal.add(Calendar.YEAR, -13);
        datePicker.setMaxDate(cal.getTimeInMillis());

        View dateDialogView = LayoutInflater.from(context).inflate(R.layout.date_picker_action_bar, null);
        final TextView actionBarText = dateDialogView.findViewById(R.id.txt_screen_title);
        actionBarText.setText("Select Date of birth");
        datePickerDialog.setCustomTitle(dateDialogView);
        datePickerDialog.show();

        // The buttons are styled after show because getButton returns null until the dialog has
        // been created. Any failure while styling is logged, and the dialog stays usable.
        try {
            int backgroundColor = context.getResources().getColor(R.color.white);
            int textColor = context.getResources().getColor(R.color.purple);

            Button positiveButton = datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(textColor);
            positiveButton.setBackgroundColor(backgroundColor);

            Button negativeButton = datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTextColor(textColor);
            negativeButton.setBackgroundColor(backgroundColor);

        } catch (Exception e) {
            AppLogger.logException(TAG, "" + e);
        }
    }


    @Override
    public void showMessage(String message, int value) {
        // Posts to the main thread so that callbacks running elsewhere can report messages. One
        // snackbar is reused, so a new message replaces the text and duration of one still
        // showing.
        if (snackbar != null) this.runOnUiThread(new Runnable() {
            public void run() {
                snackbar.setText(message).setDuration(value).show();
            }
        });
    }

    @Override
    public String getTag() {
        return TAG;
    }
    private void showUploadProgress()
    {

        // removeAllViews stops the two calls, from onPreExecute and again from doInBackground,
        // from stacking progress views in loadingBar.
        if (loadingBar != null) {
            disableEditing();
            loadingBar.removeAllViews();
            loadingBar.setVisibility(View.VISIBLE);
            final c.a.a.d.a_2 arcProgressBar = new c.a.a.d.a_2(this, 30, 160, getResources().getIntArray(R.array.vibgyorg));
            arcProgressBar.setAnimDuration(2000);
            loadingBar.addView(arcProgressBar);
        }
        if (overlayView != null)
            overlayView.setVisibility(View.VISIBLE);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Counterpart of disableEditing, reached through hideOverlay after an upload.
     */
    private void enableEditing()
    {
        nameEdit.setEnabled(true);
        emailEdit.setEnabled(true);
        mobileEdit.setEnabled(true);
        dobEdit.setEnabled(true);
        addressEdit.setEnabled(true);
        overlayView.setClickable(true);
    }

    private void saveProfile()
    {
        // validateInputs fills nameValue, mobileValue, dobValue, addressValue, genderValue and
        // both CountryInfo values, so it must run first, and nothing is sent when it fails. The
        // date text goes through setAddress and the address text through setAuthType. applyUpdate
        // passes getAddress through CommonUtils.toDisplayDate, so both sides must change together.
        if (validateInputs())
        {

            profileDraft.setId(userId);
            profileDraft.setName(nameValue);
            profileDraft.setMobileWithCountry(mobileValue,isdCountry);
            profileDraft.setAddress(dobValue);
            profileDraft.setGender(genderValue);
            profileDraft.setAuthType(addressValue);
            profileDraft.setAddressCountry(countryValue);

            updateProfile(profileDraft);
        }
    }
    /**
     * Written from the upload's progress callback on the background thread, with values from 0 to
     * 90.
     */
    int uploadProgress = 0;
}

/*
 * Lets a user create or edit a wish: pick a picture from the gallery or camera and crop it, enter
 * a title and description, choose a type from a grid loaded through
 * ApiRequests2.getWishCategories, and choose who may see it through switches, plus friend, group
 * and event lists returned by picker screens. onCreate binds views, starts loading types and
 * prefills from the launching intent (a share action, or an inspire, suggest or wish-details
 * screen); onStart attaches the toggle and button listeners and creates the selection adapters.
 * Pressing save runs validateInput, which writes the inputs into the shared wish field, then
 * submitWish: with a picture it runs UploadImageTask and feeds the returned image id to saveWish,
 * which calls the add or edit API. A text draft is written to WishPrefs in onUserLeaveHint and
 * read back in onResume unless a prefill cleared shouldLoadDraft.
 */
package com.pelvilia.android.wish.add_wish;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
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
import com.pelvilia.android.SplashScreenActivity;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ApiRequest;
import com.pelvilia.android.api.ApiRequests;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.api.ListResponseCallback;
import com.pelvilia.android.api.ProgressRequestBody;
import com.pelvilia.android.api.ResponseCallback;
import com.pelvilia.android.events.Event;
import com.pelvilia.android.group.SelectFriends2Activity;
import com.pelvilia.android.logging.AnalyticsEvents;
import com.pelvilia.android.logging.ApiLogger;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.friends.Friend;
import com.pelvilia.android.friends.Group;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.ImageCompressor;
import com.pelvilia.android.util.RecyclerItemTouchListener;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.util.TouchTargetKt;
import com.pelvilia.android.wish.ItemPreview;
import com.pelvilia.android.wish.Wish;
import com.pelvilia.android.wish.add_wish.shareinfo.ShareInfo;
import com.pelvilia.android.wish.add_wish.shareinfo.ShareInfoAdapter;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScreenHost through showMessage, getTag and getContext, so shared helpers can post
 * snackbars and get a Context from this screen.
 */
public class AddWishActivity extends AppCompatActivity implements ScreenHost {

    String pendingText = "";
    /**
     * Upload percentage written by the ProgressRequestBody listener on the upload thread, scaled
     * so a finished upload reads 90 rather than 100.
     */
    int uploadProgress = 0;
    //UI references
    private ImageView shareInfoImage;
    private ImageView cameraImage;
    private EditText wishNameEditText, descriptionEditText;
    private Switch onlyMeSwitch, allFriendsSwitch, publicSwitch, groupSwitch, friendSwitch, linkEventSwitch;
    private RecyclerView selectedEventsRecycler, selectedFriendsRecycler, selectedGroupsRecycler;
    private SelectedEventAdapter eventAdapter;
    private SelectedFriendsAdapter friendAdapter;
    private EventSelectionAdapter groupAdapter;
    private RecyclerItemTouchListener wishTypeTouchListener;
    private MaterialButton groupEditButton, friendEditButton, eventEditButton;
    private TextView eventCountText, friendCountText, groupCountText, screenTitleText;
    //Data
    private List<WishType> wishTypes = new ArrayList<>();
    /**
     * These three lists are replaced, not only mutated: picker results and populateFromWish swap
     * in new list objects, so never keep a reference to an old one.
     */
    private List<Event> selectedEvents = new ArrayList<>();//holds Events ui  selection
    private ArrayList<Friend> selectedFriends = new ArrayList<>();//holds Friends ui  selection
    private List<Group> selectedGroups = new ArrayList<>();//holds Groups ui  selection
    //helper UI
    private View rootView;
    private Snackbar snackbar;
    //wish api helpers
    private String userId = "", authToken = "";
    /**
     * Blocks the save button while an image upload or save call is running; it is reset to false
     * only on failure, because success leaves this screen.
     */
    private boolean isUploading = false;
    /**
     * Can become null in onCreate when the intent carries no wish parcel; validateInput and
     * restoreDraft create a fresh Wish in that case before writing into it.
     */
    private Wish wish = new Wish();
    //data params
    private Uri imageUri = null;
    /**
     * Filled from the UploadImageTask result in its onPostExecute; a non-empty imageId is what
     * allows saveWish to run after an upload.
     */
    private String imageId = "", uploadedImageUrl = "";
    //flags to check where activity is opened from and what type of data we are expecting
    private String fromActivity, categoryOfData = "";
    private ProgressBar progressBar;
    private WishTypeAdapter wishTypeAdapter;
    private RecyclerView wishTypeRecycler;
    /**
     * Cleared only when a wish is opened from WishDetailsAct with a non-empty category, so editing
     * an existing wish never writes a draft in onUserLeaveHint.
     */
    private boolean saveDraftOnLeave = true;
    /**
     * Any prefill (share, inspire, suggest, details, picker results) clears this so restoreDraft
     * in the next onResume does not overwrite the prefilled fields with an old draft.
     */
    private boolean shouldLoadDraft = true;

    private LinearLayout newProgressLayout;
    private View blackOverlay;

    /**
     * Kept in a field so lockInputs can detach it by setting null and enableInputs can reattach
     * this same instance.
     */
    private View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showImageSourceDialog();
        }
    };

    /**
     * Resets the static selected type id to "" once the list is shown, then
     * refreshWishTypeSelection applies the type stored on the current wish. This order lets a
     * prefilled wish's type win over any stale selection left in WishType's static state. With an
     * empty or null list the adapter is left untouched, but the selection refresh still runs.
     */
    private void refreshWishTypes() {
        if (wishTypes != null && wishTypes.size() > 0) {
            wishTypeAdapter.submitList(wishTypes);
            wishTypeRecycler.setAdapter(wishTypeAdapter);
            WishType.setSelectedTypeId(""); // Reset selection
        }
        refreshWishTypeSelection();
    }

    /**
     * Uses the application context so the load is not tied to this activity's lifecycle; the same
     * logo is shown while loading, for a null uri and on error.
     */
    private void loadCameraImage(Uri uri) {
        Glide.with(getApplicationContext())
                .load(uri)
                .placeholder(R.mipmap.ic_user_logo)
                .fallback(R.mipmap.ic_user_logo)
                .error(R.mipmap.ic_user_logo)
                .into(cameraImage);
    }

    /**
     * click listener on Camera icon
     */
    private void showImageSourceDialog() {
        // A single listener serves both rows and branches on the clicked view id; the sheet is
        // cancelled first so it is gone before the gallery or camera screen opens.
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog_layout, null);
        View galleryView = view.findViewById(R.id.ll_gallery);
        View cameraView = view.findViewById(R.id.ll_camera);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                switch (view.getId()) {
                    case R.id.ll_gallery:
                        openGallery();
                        break;
                    case R.id.ll_camera:
                        // The camera path requests both CAMERA and READ_EXTERNAL_STORAGE. A
                        // permanent denial of either opens the app-settings dialog; openCamera
                        // runs only when every requested permission is granted, and a partial
                        // grant does nothing.
                        Dexter.withActivity(AddWishActivity.this)
                                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .withListener(new MultiplePermissionsListener() {
                                    @Override
                                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                        // Continues straight to the system prompt instead of
                                        // showing a rationale of its own.
                                        token.continuePermissionRequest();
                                    }

                                    @Override
                                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                                        if (report.isAnyPermissionPermanentlyDenied()) {
                                            CommonUtils.showAppSettingsDialog(AddWishActivity.this, "Camera & Storage Permissions are required to take pictures.\nKindly Grant those permission to continue..");
                                        } else if (report.areAllPermissionsGranted()) {
                                            openCamera();
                                        }
                                    }
                                }).check();
                        break;
                }
            }
        };
        galleryView.setOnClickListener(onClickListener);
        cameraView.setOnClickListener(onClickListener);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Clears newProgressLayout before adding a new animated bar, so repeated calls
     * (UploadImageTask calls this in onPreExecute and again in doInBackground) show one bar
     * instead of stacking several. Inputs are locked only when the layout exists.
     */
    private void disableInputs() {
        if (newProgressLayout != null) {
            newProgressLayout.removeAllViews();
            newProgressLayout.setVisibility(View.VISIBLE);
            c.a.a.d.a_2 animatedBar = new c.a.a.d.a_2(this, 30, 160, getResources().getIntArray(R.array.vibgyorg));
            animatedBar.setAnimDuration(2000);
            newProgressLayout.addView(animatedBar);
            lockInputs();
        }
        if (blackOverlay != null) blackOverlay.setVisibility(View.VISIBLE);
    }

    private void showToast(String message, int toastLength) {
        Toast.makeText(this, message, toastLength).show();
    }

    /**
     * Mirror of lockInputs: every control it disables is re-enabled here, including the wish-type
     * adapter flag checked by the grid's click handler and the camera click listener.
     */
    private void enableInputs() {
        wishNameEditText.setEnabled(true);
        descriptionEditText.setEnabled(true);
        wishTypeRecycler.setClickable(true);
        publicSwitch.setEnabled(true);
        allFriendsSwitch.setEnabled(true);
        onlyMeSwitch.setEnabled(true);
        friendSwitch.setEnabled(true);
        groupSwitch.setEnabled(true);
        linkEventSwitch.setEnabled(true);
        wishTypeAdapter.setEnabled(true);
        eventEditButton.setEnabled(true);
        friendEditButton.setEnabled(true);
        groupEditButton.setEnabled(true);
        cameraImage.setOnClickListener(cameraClickListener);
        blackOverlay.setClickable(true);
    }

    /**
     * Static so UploadImageTask can read it on its background thread; submitWish sets it from
     * imageUri and the upload task may replace it with a compressed copy.
     */
    private static File tempImageFile;

    /**
     * Three outcomes: a picked or downloaded image is uploaded first and the save follows from
     * UploadImageTask; with no image an edit is saved directly with its existing picture; a new
     * wish with no image only gets a snackbar. imageUri.getPath() must name a local file for the
     * upload to read it.
     */
    private void submitWish() {
        if (imageUri != null) {
            tempImageFile = new File(imageUri.getPath());
            new UploadImageTask().execute();
        } else {
            if (categoryOfData.equalsIgnoreCase("STR_EDIT_WISH")) {
                saveWish(wish);
            } else {
                showMessage("Please add a picture for the wish.", Snackbar.LENGTH_SHORT);
            }
        }
    }

    private void openCamera() {
        // Rechecks both permissions because this is also reachable only after Dexter's callback;
        // without them nothing happens. Each Uri emitted by the picker call below is sent to the
        // cropper, whose result returns through onActivityResult with
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //we have camera permission and storage permission
            c.e.a.a_2.n0.a(getSupportFragmentManager()).e2(c.e.a.c_2.CAMERA).c(new Observer<Uri>() {
                @Override
                public void onComplete() {
                    AppLogger.logDebug("AddWishActivity", "onComplete() method ");
                }

                @Override
                public void onSubscribe(Disposable disposable) {
                    AppLogger.logDebug("AddWishActivity", "onSubscribe(Disposable d) method : Disposable d = " + disposable);
                }

                @Override
                public void onNext(Uri uri) {
                    AppLogger.logDebug("AddWishActivity", "onNext(Uri uri) method : Uri uri = " + uri);
                    CommonUtils.startImageCrop(AddWishActivity.this, uri);
                }

                @Override
                public void onError(Throwable throwable) {
                    AppLogger.logError("AddWishActivity", "onError(Throwable e) method : Throwable e = " + throwable);
                }
            });
        }
    }

    /**
     * The draft is cleared before the request so a failed save followed by leaving and returning
     * does not bring back stale text. The edit API is used only in edit mode with a non-empty wish
     * id; any other case, including edit mode without an id, adds a new wish.
     */
    private void saveWish(final Wish wish) {
        WishPrefs.clear(this); // Clear the saved draft
        isUploading = true;
        disableInputs();
        if (categoryOfData != null && categoryOfData.equalsIgnoreCase("STR_EDIT_WISH")
                && wish != null && !TextUtils.isEmpty(wish.getId())) {
            ApiRequests2.editWish(this, wish, new ResponseCallback<Wish>() {
                @Override
                public void onResult(int responseCode, Wish data, String message) {
                    // Any code other than 200 keeps the user here with the server message and
                    // allows another save attempt; 200 shows the message as a toast and jumps to
                    // the wish list.
                    if (responseCode != 200) {
                        showMessage(message, Toast.LENGTH_SHORT);
                        isUploading = false;
                    } else {
                        showToast(message, Toast.LENGTH_SHORT);
                        navigateToWishList();
                    }
                    // Runs for success and failure alike: hideOverlay removes the animated bar and
                    // hideProgress the spinner, and both re-enable the inputs.
                    hideOverlay();
                    hideProgress();
                }
            });
        } else {
            ApiRequests2.addWish(this, wish, new ResponseCallback<Wish>() {
                @Override
                public void onResult(int responseCode, Wish data, String message) {
                    if (responseCode != 200) {
                        showMessage(message, Toast.LENGTH_SHORT);
                        isUploading = false;
                    } else {
                        AnalyticsEvents.logWishCreateSuccess(AddWishActivity.this);
                        showToast(message, Toast.LENGTH_SHORT);
                        navigateToWishList();
                    }
                    hideOverlay();
                    hideProgress();
                }
            });
        }
    }


    /**
     * Used when WishDetailsAct opens the screen with an empty category. Unlike the inspire and
     * suggest prefills it keeps the wish id, so the picture URL is built from the wish pic prefix,
     * that id and the suffix, e.g. prefix "P", id "42", suffix "S" gives "P42S". LoadImageTask
     * downloads that file and sets imageUri, so a save uploads it again.
     */
    private void prefillFromWishDetails(Wish wish) {
        shouldLoadDraft = false; // Don't restore the saved draft

        final String wishName = wish.getTitle();
        final String wishDes = wish.getDescription();

        if (wishName != null && !wishName.isEmpty()) wishNameEditText.setText(wishName);
        if (wishDes != null && !wishDes.isEmpty()) descriptionEditText.setText(wishDes);
        refreshWishTypeSelection();

        if (wish.getId() != null && !wish.getId().isEmpty()) {
            String[] wishPicUrlPart = ImageUrlStore.getWishPicUrls("key_large_suffix");
            String wishPicPrefix = wishPicUrlPart[0];
            String wishPicSuffix = wishPicUrlPart[1];
            LoadImageTask loadImageTask = new LoadImageTask(this);
            loadImageTask.execute(wishPicPrefix + wish.getId() + wishPicSuffix);
        }

    }

    /**
     * The inspire id is read before it is reset because it is needed to build the picture URL. The
     * downloaded picture becomes imageUri, so saving uploads it as a new image.
     */
    private void prefillFromInspire(Wish wish) {
        shouldLoadDraft = false; // Don't restore the saved draft

        final String inspireID = wish.getId();
        final String wishName = wish.getTitle();
        final String wishDes = wish.getDescription();
        if (wishName != null && !wishName.isEmpty()) wishNameEditText.setText(wishName);
        if (wishDes != null && !wishDes.isEmpty()) descriptionEditText.setText(wishDes);

        String[] inspirePicUrlPart = ImageUrlStore.getInspireProductPicUrls("key_large_suffix");
        String inspirePicPrefix = inspirePicUrlPart[0];
        String inspirePicSuffix = inspirePicUrlPart[1];
        LoadImageTask loadImageTask = new LoadImageTask(this);
        loadImageTask.execute(inspirePicPrefix + inspireID + inspirePicSuffix);

        // Reset the id and the lists copied from the source wish
        wish.setId("");
        wish.setEvents(new ArrayList<Event>());
        wish.setGifts(new ArrayList<Friend>());
        wish.setPledges(new ArrayList<Group>());
    }

    /**
     * Same flow as prefillFromInspire, but the picture URL comes from the suggest prefix and
     * suffix; the suggest id is captured before the wish id and lists are reset.
     */
    private void prefillFromSuggest(Wish wish) {
        shouldLoadDraft = false; // Don't restore the saved draft

        final String suggestID = wish.getId();
        final String wishName = wish.getTitle();
        final String wishDes = wish.getDescription();
        if (wishName != null && !wishName.isEmpty()) wishNameEditText.setText(wishName);
        if (wishDes != null && !wishDes.isEmpty()) descriptionEditText.setText(wishDes);

        String[] inspirePicUrlPart = ImageUrlStore.getSuggestPicUrls("key_large_suffix");
        String inspirePicPrefix = inspirePicUrlPart[0];
        String inspirePicSuffix = inspirePicUrlPart[1];
        LoadImageTask loadImageTask = new LoadImageTask(this);
        loadImageTask.execute(inspirePicPrefix + suggestID + inspirePicSuffix);

        // Reset the id and the lists copied from the source wish
        wish.setId("");
        wish.setEvents(new ArrayList<Event>());
        wish.setGifts(new ArrayList<Friend>());
        wish.setPledges(new ArrayList<Group>());
    }

    /**
     * msgType is passed straight to Snackbar.setDuration. The one snackbar created in onCreate is
     * reused, so a new message replaces the text of any that is showing; before onCreate creates
     * it, calls do nothing.
     */
    @Override
    public void showMessage(String msg, int msgType) {
        if (snackbar != null) {
            snackbar.setText(msg).setDuration(msgType).show();
        }
    }

    @Override
    public String getTag() {
        return "AddWishActivity";
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * @return returns the intent that opens this screen
     */
    public static Intent createIntent(Context packageContext, String fromActivity, String categoryOfData, Wish outgoingWish) {
        Intent intent = new Intent(packageContext, AddWishActivity.class);
        intent.putExtra("from_activity", fromActivity);
        intent.putExtra("category_of_data", categoryOfData);
        intent.putExtra("STR_WISH_PARCEL", outgoingWish);
        return intent;
    }

    /**
     * Shared between openGallery and onActivityResult to tell the gallery result apart from the
     * picker and crop results.
     */
    private int galleryRequestCode = 234;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shouldLoadDraft = false; // Don't restore the draft after returning here
        if (requestCode == 1025) {
            if (resultCode == RESULT_OK) {
                try {
                    setSelectedEvents(data.getParcelableArrayListExtra("STR_EVENT_LIST_PARCEL"));
                } catch (NullPointerException npe) {
                    AppLogger.logException("AddWishActivity", "" + npe);
                    setSelectedEvents(null);
                }
                return;
            }
            // A cancelled picker re-applies the current list. If it is still empty, for example a
            // user turned the friend toggle on and backed out, setSelectedFriends turns the toggle
            // off again, whose listener may fall back to only-me.
            setSelectedEvents(selectedEvents);
            AppLogger.logDebug("AddWishActivity", "selectedEventList is empty");
        } else if (requestCode == 1825) {
            if (resultCode == RESULT_OK) {
                try {
                    setSelectedFriends(data.getParcelableArrayListExtra("STR_FRIEND_LIST_PARCEL"));
                } catch (NullPointerException npe) {
                    AppLogger.logException("AddWishActivity", "" + npe);
                    setSelectedFriends(null);
                }
                return;
            }
            setSelectedFriends(selectedFriends);
            AppLogger.logDebug("AddWishActivity", "selectedFriendList is empty");
        } else if (requestCode == 1885) {
            if (resultCode == RESULT_OK) {
                try {
                    setSelectedGroups(data.getParcelableArrayListExtra("STR_GROUP_LIST_PARCEL"));
                } catch (NullPointerException npe) {
                    AppLogger.logException("AddWishActivity", "" + npe);
                    setSelectedGroups(null);
                }
                return;
            }
            setSelectedGroups(selectedGroups);
            AppLogger.logDebug("AddWishActivity", "selectedEventList is empty");
        } else if (requestCode == galleryRequestCode) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                //Handle the image from gallery here
                try {
                    Uri uri = data.getData();
                    AppLogger.logDebug("AddWishActivity", "Uri: " + uri.toString());
                    CommonUtils.startImageCrop(AddWishActivity.this, uri);
                } catch (NullPointerException npe) {
                    AppLogger.logException("AddWishActivity", "Empty Data from Camera" + npe);
                }
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            try {
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) { // if cropping done successfully
                    imageUri = result.getUri();
                    loadCameraImage(imageUri);
                } else if (resultCode == 204) { //if any error occurred
                    AppLogger.logException("AddWishActivity", "Error in CropImageActivity :- " + result.getError());
                    showMessage("Something went wrong. Try Again Later.", Snackbar.LENGTH_SHORT);
                }
            } catch (NullPointerException npe) {
                AppLogger.logException("AddWishActivity", "Exception in data from CropImageActivity :- " + npe);
            }
        }
    }

    @Override
    public void onBackPressed() {
        WishPrefs.clear(this);
        if (fromActivity != null && !fromActivity.isEmpty() && !fromActivity.equals("AddEventActivity")) {
            super.onBackPressed();
        } else {
            navigateToWishList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //show layout
        setContentView(R.layout.activity_add_wish);
        setupActionBar();
        //populate view
        rootView = findViewById(R.id.root_view);
        progressBar = findViewById(R.id.progress_circular);

        newProgressLayout = findViewById(R.id.new_progress_bar);
        newProgressLayout.setVisibility(View.GONE);

        blackOverlay = findViewById(R.id.fl_black_overlay);
        blackOverlay.setVisibility(View.GONE);

        wishTypeRecycler = findViewById(R.id.rv_wish_type);
        selectedEventsRecycler = findViewById(R.id.rv_selected_events);
        selectedGroupsRecycler = findViewById(R.id.rv_selected_groups);
        selectedFriendsRecycler = findViewById(R.id.rv_selected_friends);

        shareInfoImage = findViewById(R.id.img_share_with_info);
        cameraImage = findViewById(R.id.img_camera);

        //populate Entry fields
        wishNameEditText = findViewById(R.id.edt_wish_name);
        descriptionEditText = findViewById(R.id.edt_des);

        onlyMeSwitch = findViewById(R.id.switch_only_me);
        allFriendsSwitch = findViewById(R.id.switch_all_friends);
        publicSwitch = findViewById(R.id.switch_public);
        groupSwitch = findViewById(R.id.switch_group);
        friendSwitch = findViewById(R.id.switch_friend);
        linkEventSwitch = findViewById(R.id.switch_link_with_event);

        groupEditButton = findViewById(R.id.btn_group_edit);
        friendEditButton = findViewById(R.id.btn_friend_edit);
        eventEditButton = findViewById(R.id.btn_event_edit);

        groupCountText = findViewById(R.id.txt_group_count);
        friendCountText = findViewById(R.id.txt_friend_count);
        eventCountText = findViewById(R.id.txt_events_count);


        // Created once with empty text and reused by showMessage; the text view is allowed three
        // lines so longer validation hints are not cut off.
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);
        //setup snackbar
        View snackbarView = snackbar.getView();
        TextView tv = snackbarView.findViewById(R.id.snackbar_text);
        tv.setMaxLines(3);

        //configure layout & layout manager
        wishTypeRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        selectedEventsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        selectedGroupsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        selectedFriendsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        wishTypeAdapter = new WishTypeAdapter();

        TouchTargetKt.expandTouchTarget(wishNameEditText);

        // Only-me, all-friends and public are mutually exclusive: turning one on turns off the
        // other four toggles. Turning one off changes nothing else. setChecked(false) on a toggle
        // that is already off fires no listener; on a group or friend toggle that is on, its
        // onStart listener clears that list.
        onlyMeSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) { //toggle other Switches
                allFriendsSwitch.setChecked(false);
                publicSwitch.setChecked(false);
                groupSwitch.setChecked(false);
                friendSwitch.setChecked(false);
            }
        });

        allFriendsSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) { //toggle other Switches
                onlyMeSwitch.setChecked(false);
                publicSwitch.setChecked(false);
                groupSwitch.setChecked(false);
                friendSwitch.setChecked(false);
            }
        });

        publicSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) { //toggle other Switches
                onlyMeSwitch.setChecked(false);
                allFriendsSwitch.setChecked(false);
                groupSwitch.setChecked(false);
                friendSwitch.setChecked(false);
            }
        });

        cameraImage.setOnClickListener(cameraClickListener);

        // Both values are needed before the intent check below, which requires a logged-in user to
        // accept a share, and authToken is used later as the upload's authorization header.
        userId = UserPrefs.getAppUserId(getApplicationContext());
        authToken = UserPrefs.getAuthToken(getApplicationContext());
        loadWishTypes();


        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            fromActivity = intent.getStringExtra("from_activity");
            categoryOfData = intent.getStringExtra("category_of_data");
            wish = intent.getParcelableExtra("STR_WISH_PARCEL");
            // A share action from another app. Without a stored user id and token the user is sent
            // to the splash screen in a new, cleared task, tagged with this screen as origin.
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_SEND)) {
                //It was share action
                if ((userId != null) && (authToken != null) && (!userId.isEmpty()) && (!authToken.isEmpty())) {
                    handleSharedIntent(intent);
                } else {
                    //ask user to sign in first :
                    showToast("Please Log in first", Toast.LENGTH_LONG);
                    Intent splashIntent = new Intent(this, SplashScreenActivity.class);
                    splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    splashIntent.putExtra("from_activity", "AddWishActivity");
                    startActivity(splashIntent);
                }

            } else if (fromActivity != null) {
                // Origin decides how the passed wish is used: inspire and suggest make a new wish
                // from a template, WishDetailsAct either copies (empty category) or edits (any
                // other category), and any other origin fills every field with populateFromWish.
                if (fromActivity.equalsIgnoreCase("InspireDetailsActivity")) { //Check activities

                    if (wish != null) prefillFromInspire(wish);

                } else if (fromActivity.equalsIgnoreCase("SuggestDetailsAct")) { //Check activities

                    if (wish != null) prefillFromSuggest(wish);

                } else if (fromActivity.equalsIgnoreCase("WishDetailsAct")) { //Check activities if data needs to be added or Edited
                    if (wish != null) {
                        if (categoryOfData.equalsIgnoreCase("")) {
                            prefillFromWishDetails(wish);
                        } else {
                            // Don't load draft. Don't save draft on leave.
                            shouldLoadDraft = false;
                            saveDraftOnLeave = false;
                            populateFromWish(wish);
                        }
                    }
                } else {
                    if (wish != null) {
                        populateFromWish(wish);
                    }
                }
            }
            // Normalised here so later equalsIgnoreCase calls on it do not need a null check.
            if (categoryOfData == null) { //Check whether it was new wish or edit wish, if category is not specified
                categoryOfData = "";
            }
        }
        if (categoryOfData != null)
            //check category
            if (categoryOfData.equalsIgnoreCase("STR_EDIT_WISH")) {
                //edit wish/friend

                screenTitleText.setText("Edit Wish");
            } else {
                // Checking only-me fires its listener, which turns off the other four toggles. The
                // edit buttons stay hidden for a new wish; in edit mode they remain visible to
                // change an existing selection.
                onlyMeSwitch.setChecked(true); // New wish defaults to "onlyMe". It remains until user changes preference.
                //disable and remove all edit
                groupEditButton.setVisibility(View.GONE);
                friendEditButton.setVisibility(View.GONE);
                eventEditButton.setVisibility(View.GONE);
            }

    }

    @Override
    protected void onResume() {
        super.onResume();
        restoreDraft();
    }

    @Override
    protected void onStart() {
        super.onStart();

        //set listeners here :
        groupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                // Turning groups on turns off the three exclusive toggles and opens the group
                // picker only when no group is selected yet, so setSelectedGroups checking the
                // toggle after a result does not reopen it.
                if (isOn) {
                    // turn off other switches and pick groups
                    onlyMeSwitch.setChecked(false);
                    allFriendsSwitch.setChecked(false);
                    publicSwitch.setChecked(false);

                    if (selectedGroups != null && selectedGroups.size() == 0) {
                        //take me to select Groups page ....
                        Intent intent = SelectGroupActivity.createIntent(AddWishActivity.this, "AddWishActivity", extractGroupIds(selectedGroups));
                        startActivityForResult(intent, 1885);
                    }
                } else {
                    //fall back to only me
                    if (publicSwitch.isChecked() == false && friendSwitch.isChecked() == false) {
                        onlyMeSwitch.setChecked(true);
                    }
                    selectedGroups.clear();
                    groupAdapter.submitList(selectedGroups);
                    groupAdapter.notifyDataSetChanged();
                    updateGroupCount(selectedGroups.size());
                }
            }
        });
        friendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                // Same pattern as the group toggle: the friend picker opens only with an empty
                // selection and receives the current friends and their ids.
                if (isOn) {
                    // turn off other switches and pick friends
                    onlyMeSwitch.setChecked(false);
                    allFriendsSwitch.setChecked(false);
                    publicSwitch.setChecked(false);

                    if (selectedFriends != null && selectedFriends.size() == 0) {
                        //take me to select sellected Friends page ....
                        Intent intent = SelectFriends2Activity.friendSelectIntent(AddWishActivity.this, "AddWishActivity", extractFriendIds(selectedFriends), selectedFriends);
                        startActivityForResult(intent, 1825);
                    }
                } else {
                    //fall back to only me
                    if (publicSwitch.isChecked() == false && groupSwitch.isChecked() == false) {
                        onlyMeSwitch.setChecked(true);
                    }

                    selectedFriends.clear();
                    friendAdapter.submitList(selectedFriends);
                    friendAdapter.notifyDataSetChanged();
                    updateFriendCount(selectedFriends.size());

                }
            }
        });
        linkEventSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                // eventList is the same list object as selectedEvents, so clearing it empties the
                // selection that the adapter and count read.
                List<Event> eventList = selectedEvents;
                if (isOn) {
                    // Turning events on opens the picker only with nothing selected; turning it
                    // off clears the events and hides their list.
                    if (eventList != null && selectedEvents.size() == 0) {
                        //take me to select Event page ....
                        Intent intent = SelectEventActivity.createIntent(AddWishActivity.this, "AddWishActivity", extractEventIds(selectedEvents));
                        startActivityForResult(intent, 1025);
                    }
                } else {
                    eventList.clear();
                    eventAdapter.submitList(selectedEvents);
                    eventAdapter.notifyDataSetChanged();
                    updateEventCount(selectedEvents.size());
                    selectedEventsRecycler.setVisibility(View.GONE);
                }
            }
        });

        // The edit buttons always open the pickers, passing the current selection so it can be
        // changed rather than started over; the group button builds the intent by hand with the
        // extra key the picker reads.
        groupEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddWishActivity.this, SelectGroupActivity.class);
                intent.putExtra("from_activity", "AddWishActivity");
                intent.putStringArrayListExtra("STR_STRING_GROUP_IDS_LIST", extractGroupIds(selectedGroups));
                startActivityForResult(intent, 1885);
            }
        });
        friendEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //take me to select sellected Friends page ....
                Intent intent = SelectFriends2Activity.friendSelectIntent(AddWishActivity.this, "AddWishActivity", extractFriendIds(selectedFriends), selectedFriends);
                startActivityForResult(intent, 1825);

            }
        });

        eventEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = SelectEventActivity.createIntent(AddWishActivity.this, "AddWishActivity", extractEventIds(selectedEvents));
                startActivityForResult(intent, 1025);
            }
        });

        //populate recycler for wish types
        if (wishTypeTouchListener != null) wishTypeRecycler.removeOnItemTouchListener(wishTypeTouchListener);
        wishTypeRecycler.addOnItemTouchListener(wishTypeTouchListener = new RecyclerItemTouchListener(this, wishTypeRecycler, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppLogger.logDebug("AddWishActivity", "onItemClick() -->> position = " + position);
                int totalCount = wishTypeAdapter.getCurrentList().size();
                // Taps are ignored outside the list bounds and while the adapter is disabled by
                // lockInputs.
                if ((position > -1 && position < totalCount) && wishTypeAdapter.isEnabled()) { //CHECK If the view is clickable, if we disable it while loading data

                    WishType selectedWish = wishTypeAdapter.getCurrentList().get(position);
                    // Both the previously selected cell and the tapped one are redrawn, because
                    // the selection is kept in WishType's static id and the adapter derives each
                    // cell's state from it.
                    int oldSelectedPos = wishTypeAdapter.getSelectedPosition();
                    //refresh previous position
                    if ((oldSelectedPos > -1 && oldSelectedPos < totalCount)) {
                        wishTypeAdapter.notifyItemRangeChanged(oldSelectedPos, 1);
                    }
                    WishType.setSelectedTypeId(selectedWish.getId());
                    //refresh position
                    wishTypeAdapter.notifyItemRangeChanged(position, 1);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                AppLogger.logDebug("AddWishActivity", "onItemLongClick() -->> position = " + position);
            }

            @Override
            public void onItemDoubleTap(View view, int position) {
                AppLogger.logDebug("AddWishActivity", "onDoubleTap() -->> position = " + position);
            }
        }));
        // The selection adapters are created on the first onStart and kept afterwards.
        // setSelectedEvents, setSelectedFriends and setSelectedGroups attach the current one to
        // its RecyclerView when a non-empty result comes back.
        if (eventAdapter == null) eventAdapter = new SelectedEventAdapter(new SelectedEventAdapter.EventClickListener() {
        });
        if (friendAdapter == null) friendAdapter = new SelectedFriendsAdapter(new SelectedFriendsAdapter.OnDeleteListener() {
            @Override
            public void onDelete(final Friend deletedFriend, final int position) {
                // Deleting a friend row goes through removeFriend so the list, adapter, count and
                // toggle stay in step.
                removeFriend(deletedFriend, position);
            }
        });
        if (groupAdapter == null) groupAdapter = new EventSelectionAdapter(null);
        shareInfoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareWithInfo();
            }
        });

    }

    /**
     * The friend is removed by equality from selectedFriends, then the row by its position in the
     * adapter. Removing the last friend turns the friend toggle off, whose listener may fall back
     * to only-me and clears the list again.
     */
    private void removeFriend(Friend friend, int position) {
        if ((selectedFriends == null || selectedFriends.isEmpty())) {
            return;
        }

        if (selectedFriends.remove(friend)) {
            friendAdapter.removeItem(position);
            updateFriendCount(selectedFriends.size());
            if (selectedFriends.isEmpty()) {
                friendSwitch.setChecked(false);
            }
        }
    }

    // Generate share with options:
    private Dialog shareDialog = null;

    /**
     * Locks inputs only when the spinner exists, mirroring hideProgress, which unlocks only in the
     * same case.
     */
    private void showProgress() {
        if (progressBar != null) {
            lockInputs();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Disables every input the user could change while a load or upload runs; enableInputs undoes
     * exactly this set. The camera listener is removed rather than disabled.
     */
    private void lockInputs() {
        wishNameEditText.setEnabled(false);
        descriptionEditText.setEnabled(false);
        wishTypeRecycler.setClickable(false);
        publicSwitch.setEnabled(false);
        allFriendsSwitch.setEnabled(false);
        onlyMeSwitch.setEnabled(false);
        friendSwitch.setEnabled(false);
        groupSwitch.setEnabled(false);
        linkEventSwitch.setEnabled(false);
        wishTypeAdapter.setEnabled(false);
        eventEditButton.setEnabled(false);
        friendEditButton.setEnabled(false);
        groupEditButton.setEnabled(false);
        cameraImage.setOnClickListener(null); //disables the click listner
        blackOverlay.setClickable(false);
    }

    /**
     * Builds the id list passed to the friend picker from each friend's getPhotoUrl value in list
     * order; a null list gives an empty one.
     */
    private ArrayList<String> extractFriendIds(List<Friend> friends) {
        ArrayList<String> friendIds = new ArrayList<>();
        if (friends != null) {
            for (int i = 0; i < friends.size(); i++) {
                Friend f = friends.get(i);
                friendIds.add(f.getPhotoUrl());
            }
        }
        return friendIds;
    }

    /**
     * Collects each group's getGroupId in list order for the group picker; a null list gives an
     * empty list.
     */
    private ArrayList<String> extractGroupIds(List<Group> groups) {
        ArrayList<String> groupIds = new ArrayList<>();
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                Group g = groups.get(i);
                groupIds.add(g.getGroupId());
            }
        }
        return groupIds;
    }

    /**
     * Collects each event's getEventId in list order for the event picker; a null list gives an
     * empty list.
     */
    private ArrayList<String> extractEventIds(List<Event> events) {
        ArrayList<String> eventIds = new ArrayList<>();
        if (events != null) {
            for (int i = 0; i < events.size(); i++) {
                Event e = events.get(i);
                eventIds.add(e.getEventId());
            }
        }
        return eventIds;
    }

    /**
     * Inputs are re-enabled only when the spinner exists, but the black overlay is hidden either
     * way.
     */
    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            enableInputs();
        }

        if (blackOverlay != null) blackOverlay.setVisibility(View.GONE);
    }

    /**
     * Downloads a picture URL to a local file, makes it the wish picture and previews it. The
     * first argument is the URL; an empty or missing one skips the download. The returned array is
     * not read: onPostExecute only hides the progress.
     */
    private class LoadImageTask extends AsyncTask<String, Integer, String[]> {

        private LoadImageTask(Context context) {
        }

        @Override
        protected void onPreExecute() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                }
            });
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected String[] doInBackground(final String... strings) {
            // Calls showProgress again from the worker, so the inputs stay locked until
            // onPostExecute runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                }
            });
            String imgUrl = "";
            if (strings.length > 0) {
                imgUrl = strings[0];
            }
            if (imgUrl != null && !imgUrl.isEmpty()) {
                try {
                    // Blocks the worker thread until the download finishes; the result is a local
                    // file, which is what later lets submitWish rebuild a File from
                    // imageUri.getPath().
                    File imgFile = Glide.with(getApplicationContext())
                            .downloadOnly()
                            .load(imgUrl)
                            .submit()
                            .get();

                    URI fileOnSD = imgFile.toURI();

                    // A download turns imageUri into a file: Uri, so a later save uploads this
                    // picture just like one picked from the gallery.
                    imageUri = Uri.parse(fileOnSD.toString());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Glide.with(cameraImage.getContext().getApplicationContext())
                                        .load(imageUri)
                                        .into(cameraImage);
                            } catch (Exception e) {
                                AppLogger.logException("AddWishActivity", "" + e);
                            }
                        }
                    });
                } catch (ExecutionException | InterruptedException e) {
                    ApiLogger.logException("AddWishActivity", "Image Download api :- " + imgUrl, "", "" + e);
                }
            }
            return new String[]{"", "", ""};
        }

        @Override
        protected void onPostExecute(final String[] results) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            });
        }
    }

    /**
     * Uploads tempImageFile as a multipart PUT and returns {imageId, imageUrl, message}. On
     * success onPostExecute stores the id and calls saveWish; on failure it unlocks the screen and
     * shows the message.
     */
    private class UploadImageTask extends AsyncTask<Void, Integer, String[]> {

        @Override
        protected void onPreExecute() {
            isUploading = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    disableInputs();
                }
            });
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected String[] doInBackground(final Void... voids) {
            isUploading = true;

            // hideProgress removes any spinner left from LoadImageTask and unlocks inputs, then
            // disableInputs locks them again behind the animated bar, so only one indicator is
            // visible during the upload.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    disableInputs();
                }
            });

            MediaType mediaType = MediaType.get("image/jpeg");

            tempImageFile.length();
            // Compression may return a different file, so the static field is replaced and the
            // size below is taken from what is actually sent.
            tempImageFile = ImageCompressor.compressIfLarge(AddWishActivity.this, "AddWishActivity", tempImageFile);

            final long imageSize = tempImageFile.length();
            MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("imageFile", "wish_" + System.currentTimeMillis() + "_.jpg",
                            new ProgressRequestBody(tempImageFile, mediaType, new ProgressRequestBody.ProgressListener() {
                                @Override
                                public void onProgress(long bytesWritten) {
                                    // upload share of the first 90 percent
                                    double progress = (float) bytesWritten / imageSize * 90.0F;
                                    uploadProgress = (int) progress;
                                }
                            })).build();

            ApiRequest apiRequest = ApiRequests.uploadWishPic();
            String url = apiRequest.getUrl();
            // The stored auth token goes in as a Basic authorization header; the endpoint URL
            // comes from ApiRequests.uploadWishPic.
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "multipart/form-data")
                    .addHeader("authorization", "Basic " + authToken)
                    .url(apiRequest.getUrl())
                    .method("PUT", requestBody)
                    .build();

            OkHttpClient okHttpClient = new OkHttpClient();
            AppLogger.logDebug("AddWishActivity", "url:- " + url + "\nhttpStatusCode :- ");

            String responseHttpStatusCode = "";
            String imageId = "";
            String message = "";
            String imageUrl = "";

            try {
                // Executes the call synchronously on this worker thread; the Firebase Performance
                // wrapper records the request while returning the normal OkHttp Response.
                Response response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request));
                if (response != null) {
                    responseHttpStatusCode = response.code() + "";
                }
                ApiLogger.logResponse("AddWishActivity", url, responseHttpStatusCode, "");

                String responseString = "";
                // The id is read from the "imageId" field of the JSON body. An unreadable body or
                // a missing field is caught and logged, leaving imageId empty so onPostExecute
                // treats the upload as failed.
                try {
                    responseString = response.body().string();
                    JSONObject responseJsonObject = new JSONObject(responseString);
                    imageId = responseJsonObject.getString("imageId");
                    ApiLogger.logResponse("AddWishActivity", url, responseHttpStatusCode, responseString);
                } catch (JSONException | NullPointerException e) {
                    ApiLogger.logException("AddWishActivity", url, responseHttpStatusCode, "" + e);
                }


            } catch (SocketTimeoutException e) {
                ApiLogger.logErrorResponse("AddWishActivity", url, responseHttpStatusCode, "" + e, "" + e, "");
                message = "Service is not reachable. Try Again Later.";
            } catch (FileNotFoundException e) {
                ApiLogger.logErrorResponse("AddWishActivity", url, responseHttpStatusCode, "" + e, "" + e, "");
                message = "Image File Not Found.......";
            } catch (IOException e) {
                ApiLogger.logErrorResponse("AddWishActivity", url, responseHttpStatusCode, "" + e, "" + e, "");
                message = "Something went wrong. Try Again Later.";
            }

            // A 413 status overrides any earlier message with the size hint; imageId is empty in
            // that case unless the body still carried one.
            if (responseHttpStatusCode.equalsIgnoreCase("413")) { //Content Too Large
                message = "Failed to upload: Please upload image less than 1MB.";
            }
            return new String[]{imageId, imageUrl, message};
        }

        @Override
        protected void onPostExecute(final String[] args) {
            imageId = args[0];
            uploadedImageUrl = args[1];
            String msg = args[2];
            final String message = msg;
            AppLogger.logDebug("AddWishActivity", "imageId = " + imageId);
            AppLogger.logDebug("AddWishActivity", msg + "");
            // The returned image id is stored through setMessage before saveWish sends the wish.
            if (imageId != null && !imageId.isEmpty()) {
                wish.setMessage(imageId);
                AppLogger.logDebug("AddWishActivity", "Photo Uploaded Successfully");
                //we have photo Id of uploaded photo : go ahead with wish..save
                saveWish(wish);
            } else {
                //the attempt to upload picture did not work
                isUploading = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        hideOverlay();
                        enableInputs();
                        showMessage(message, Snackbar.LENGTH_SHORT);
                    }
                });
            }
        }
    }

    /**
     * The screen stays locked from this call until the callback runs. On 200 the returned list
     * replaces wishTypes and the grid is refreshed; any other code shows the server message and
     * keeps the old list.
     */
    private void loadWishTypes() {
        showProgress();
        ApiRequests2.getWishCategories(this, new ListResponseCallback<WishType>() {
            @Override
            public void onResult(int responseCode, List<WishType> data, String message) {
                if (responseCode != 200) {
                    showMessage(message, Toast.LENGTH_SHORT);
                } else {
                    if (AddWishActivity.this.wishTypes == null) {
                        AddWishActivity.this.wishTypes = new ArrayList<>();
                    }
                    AddWishActivity.this.wishTypes = data;
                    refreshWishTypes();
                }
                hideProgress();
            }
        });
    }

    /**
     * Clears the whole task so back from the wish list does not return to this form; the extras
     * tell BottomNavActivity which screen to show.
     */
    private void navigateToWishList() {
        Intent intent = new Intent(AddWishActivity.this, BottomNavActivity.class);
        //clear activity stack
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from_activity", "AddWishActivity");
        intent.putExtra("open_this_screen", "WishListFragment");
        startActivity(intent);
    }


    /**
     * Hides the animated bar from disableInputs and unlocks inputs when that layout exists; the
     * black overlay is hidden in any case.
     */
    private void hideOverlay() {
        if (newProgressLayout != null) {
            newProgressLayout.setVisibility(View.GONE);
            enableInputs();
        }
        if (blackOverlay != null) {
            blackOverlay.setVisibility(View.GONE);
        }
    }

    private void handleSharedIntent(Intent intent) {
        shouldLoadDraft = false; // Shared data overrides draft

        String sharedLink = intent.getStringExtra(Intent.EXTRA_TEXT);
        String sharedImageUri = intent.getExtras().getString("imgUrl", "");
        Uri streamUri = null;
        try {
            streamUri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
        } catch (ClassCastException cce) {
            AppLogger.logException("AddWishActivity", "" + cce);
        }
        if (sharedLink != null && !sharedLink.isEmpty()) {
            descriptionEditText.setText(sharedLink);
        }

        // Load the image url if given, else crop the streamed image
        if (sharedImageUri != null && !sharedImageUri.isEmpty()) {
            if (isWebUrl(sharedImageUri)) {
                LoadImageTask loadImageTask = new LoadImageTask(this);
                loadImageTask.execute(sharedImageUri);
            }
        }
        else if (streamUri != null) {
            CommonUtils.startImageCrop(this, streamUri);
        }


        // On API 22 and up, a known referrer replaces the wish with a new one whose preview holds
        // only the referrer's host.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (getReferrer() != null) {
                wish = new Wish();
                String host = getReferrer().getHost();
                wish.setPreview(new ItemPreview(host, "", "", "")); // Only the referrer host is set here.
            }
        }
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Builds the custom action bar with back and save icons and assigns screenTitleText, which
     * onCreate later changes in edit mode. Back goes through onBackPressed so the same navigation
     * rules apply.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.custom_action_bar_2);
            actionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(actionBar);
            View actionBarView = actionBar.getCustomView();
            ImageView backButton = actionBarView.findViewById(R.id.img_action_back);
            ImageView saveButton = actionBarView.findViewById(R.id.img_done);
            screenTitleText = actionBarView.findViewById(R.id.txt_screen_title);
            screenTitleText.setText("New Wish");
            LinearLayout selectedCountLayout = actionBarView.findViewById(R.id.ll_selected_friend_count);
            selectedCountLayout.setVisibility(View.GONE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddWishActivity.this.onBackPressed();
                }
            });
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //check if any upload is progress
                    if (!isUploading) {
                        if (validateInput()) { //data is in correct format
                            submitWish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Fills every field from an existing wish and takes its events, gifts and pledges as the
     * current selections; getGifts must return an ArrayList for the cast to succeed. imageUri is
     * not set, so saving without a new picture skips the upload and keeps the stored one.
     */
    private void populateFromWish(Wish wish) {
        final String wishId = wish.getId();
        final String wishTitle = wish.getTitle();
        final String wishDes = wish.getDescription();
        selectedEvents = wish.getEvents();
        selectedFriends = (ArrayList<Friend>) wish.getGifts();
        selectedGroups = wish.getPledges();
        wishNameEditText.setText(wishTitle);
        descriptionEditText.setText(wishDes);
        if (selectedEvents.size() > 0) {
            updateEventCount(selectedEvents.size());
            linkEventSwitch.setChecked(true);
        }
        // Share mode is read from the wish flags in the same precedence validateInput writes them:
        // thanked means only-me, expired means public, pinned means all friends; with none set,
        // non-empty friend and group lists turn on their toggles.
        if (wish.isThanked()) {
            onlyMeSwitch.setChecked(true);
        } else if (wish.isExpired()) {
            publicSwitch.setChecked(true);
        } else if (wish.isPinned()) {
            allFriendsSwitch.setChecked(true);
        } else {
            if (selectedFriends != null && selectedFriends.size() > 0) {
                updateFriendCount(selectedFriends.size());
                friendSwitch.setChecked(true);
            }
            if (selectedGroups != null && selectedGroups.size() > 0) {
                updateGroupCount(selectedGroups.size());
                groupSwitch.setChecked(true);
            }
        }
        //for  wish pic
        if ((wishId != null && !wishId.isEmpty())) {
            String[] wishPicUrlPart = ImageUrlStore.getWishPicUrls("key_large_suffix");
            String wishPicPrefix = wishPicUrlPart[0];
            String wishPicSuffix = wishPicUrlPart[1];
            // The existing picture is only previewed, loaded with request headers and no disk
            // cache so an updated picture is not served from an old cache entry.
            Glide.with(this.getApplicationContext())
                    .load(ApiClient.createUrlWithHeaders(wishPicPrefix + wishId + wishPicSuffix))
                    .placeholder(R.mipmap.ic_camera)
                    .thumbnail(Glide.with(this.getApplicationContext()).load(R.mipmap.ic_camera))
                    .error(R.mipmap.ic_camera)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(cameraImage);
        }
        refreshWishTypeSelection();
    }

    /**
     * Checks the inputs and shows a hint for the first missing one.
     * When all is set, fills the wish with title, description, type and share settings.
     */
    private boolean validateInput() {
        String wishTypeId = WishType.getSelectedTypeId();
        String wishTitle = wishNameEditText.getText().toString().trim();
        String wishDescription = descriptionEditText.getText().toString();

        // Checks go from most to fewest missing parts so the first match names everything missing
        // at once. The picture is required only outside edit mode. E.g. a new wish with a title
        // but no type, description or picture skips the first three checks and stops at the
        // fourth: "Add a picture and description." The title is trimmed but the description is
        // not, so a description of spaces counts as filled.
        if (TextUtils.isEmpty(wishTypeId) && TextUtils.isEmpty(wishTitle) && TextUtils.isEmpty(wishDescription) && imageUri == null && !categoryOfData.equalsIgnoreCase("STR_EDIT_WISH")) {
            showMessage("Add the details of your wish : Picture, Title, Description and Select a category Icon.", Snackbar.LENGTH_SHORT);
            return false;
        }

        if (TextUtils.isEmpty(wishTitle) && TextUtils.isEmpty(wishDescription) && imageUri == null && !categoryOfData.equalsIgnoreCase("STR_EDIT_WISH")) {
            showMessage("Please add a picture, title and description for the wish.", Snackbar.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(wishTypeId) && TextUtils.isEmpty(wishTitle) && TextUtils.isEmpty(wishDescription)) {
            showMessage("Tap on a category icon which best suits your wish to select. Enter the title and description.", Snackbar.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(wishTypeId) && TextUtils.isEmpty(wishDescription) && imageUri == null && !categoryOfData.equalsIgnoreCase("STR_EDIT_WISH")) {
            showMessage("Tap on a category icon which best suits your wish to select. Add a picture and description.", Snackbar.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(wishTypeId) && TextUtils.isEmpty(wishTitle) && imageUri == null && !categoryOfData.equalsIgnoreCase("STR_EDIT_WISH")) {
            showMessage("Tap to select a category icon which best suits your wish. Add a picture and enter a title.", Snackbar.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(wishTitle) && TextUtils.isEmpty(wishDescription)) {
            showMessage("Please enter title and description for the wish.", Snackbar.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(wishDescription) && imageUri == null && !categoryOfData.equalsIgnoreCase("STR_EDIT_WISH")) {
            showMessage("Please add a picture and description for the wish.", Snackbar.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(wishTitle) && imageUri == null && !categoryOfData.equalsIgnoreCase("STR_EDIT_WISH")) {
            showMessage("Please add a picture and enter the title of the wish.", Snackbar.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(wishTypeId) && TextUtils.isEmpty(wishDescription)) {
            showMessage("Tap to select a category icon which best suits your wish. Add description.", Snackbar.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(wishTypeId) && TextUtils.isEmpty(wishTitle)) {
            showMessage("Tap to select a category icon which best suits your wish. Add title.", Snackbar.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(wishTypeId) && imageUri == null && !categoryOfData.equalsIgnoreCase("STR_EDIT_WISH")) {
            showMessage("Tap to select a category icon which best suits your wish. Add a picture.", Snackbar.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(wishTypeId)) {
            showMessage("Tap to select a category icon which best suits your wish.", Snackbar.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(wishTitle)) {
            showMessage("Please enter the title of your wish.", Snackbar.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(wishDescription)) {
            showMessage("Please add description. You can add details like purchase link, desired size or color etc.", Snackbar.LENGTH_SHORT);
            return false;
        }
        // Check if switch enabled
        if (!onlyMeSwitch.isChecked() && !allFriendsSwitch.isChecked() && !publicSwitch.isChecked() && !groupSwitch.isChecked() && !friendSwitch.isChecked()) {
            showMessage("Select Share with option.", Snackbar.LENGTH_SHORT);
            return false;
        }


        if (wish == null) wish = new Wish();

        wish.setTitle(wishTitle); //wish name
        wish.setDescription(wishDescription); //wish description
        // The type id is stored through setCreatorInfo; refreshWishTypeSelection later reads the
        // selection back from getCreatorName.
        wish.setCreatorInfo(wishTypeId, ""); //wish type


        // Each share mode sets the three flags populateFromWish reads: only-me sets thanked, all
        // friends sets pinned, public sets expired. These modes also clear gifts and pledges, so
        // lists from an earlier friends or groups setting are not sent.
        if (onlyMeSwitch.isChecked()) {
            wish.setThanked(true);
            wish.setExpired(false);
            wish.setPinned(false);
            wish.getGifts().clear();
            wish.getPledges().clear();
        } else if (allFriendsSwitch.isChecked()) {
            wish.setThanked(false);
            wish.setExpired(false);
            wish.setPinned(true);
            wish.getGifts().clear();
            wish.getPledges().clear();
        } else if (publicSwitch.isChecked()) { //public == true, only friends and group ==  false
            wish.setThanked(false);
            wish.setExpired(true);
            wish.setPinned(false);
            wish.getGifts().clear();
            wish.getPledges().clear();
        } else {
            // For friends or groups all three flags are false; the lists are set only when
            // non-empty, so an empty selection leaves the wish's existing lists as they are.
            if (groupSwitch.isChecked() || friendSwitch.isChecked()) {
                wish.setThanked(false);
                wish.setExpired(false);
                wish.setPinned(false);
                if (selectedGroups != null && !selectedGroups.isEmpty()) {
                    wish.setPledges(selectedGroups);
                }
                if (selectedFriends != null && !selectedFriends.isEmpty()) {
                    wish.setGifts(selectedFriends);
                }
            } else {
                wish.setThanked(true);
            }
        }
        // If event switch is checked, link the selected events
        if (linkEventSwitch.isChecked()) {
            if (selectedEvents != null && !selectedEvents.isEmpty()) {
                wish.setEvents(selectedEvents);
            }
        }
        return true;
    }

    /**
     * Shows who can see the wish for each share option
     */
    private void showShareWithInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.share_with_info_dialog, null, false);
        TextView txtTittle = view.findViewById(R.id.txt_title);
        RecyclerView rv = view.findViewById(R.id.rv_share_with_info);
        ImageView shareSetting = view.findViewById(R.id.img_close_dialog);
        builder.setView(view);
        txtTittle.setText("Who can see your wish ?");
        ShareInfoAdapter adapter = new ShareInfoAdapter(false);
        rv.setAdapter(adapter);
        List<ShareInfo> infos = buildShareOptions();
        adapter.submitList(infos);
        //add a dismiss  button
        shareDialog = builder.create();
        shareSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDialog.dismiss();
            }
        });

        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });


        Window window = shareDialog.getWindow();
        if (window != null) {
            //Setting the background for the dialog
            View decorView = window.getDecorView();
            decorView.setBackgroundColor(Color.TRANSPARENT);
        }

        //finally show dialog
        shareDialog.show();
    }

    //build share options to be shown to the user in a list(recycler view)
    private List<ShareInfo> buildShareOptions() {

        List<ShareInfo> infoList = new ArrayList<>();
        ShareInfo info1 = new ShareInfo("1", getResources().getString(R.string.only_me_title), "A wish which cannot be seen by anyone but you.");
        ShareInfo info2 = new ShareInfo("2", getResources().getString(R.string.all_friends_title), "A wish which can be seen by all your friends on platform.");
        ShareInfo info3 = new ShareInfo("3", getResources().getString(R.string.public_title), "A wish which can be seen by anyone on the  platform.");
        ShareInfo info4 = new ShareInfo("4", getResources().getString(R.string.friends_title), "A wish which can be seen by selected list  of friends.");
        ShareInfo info5 = new ShareInfo("5", getResources().getString(R.string.group_title), "A wish which can be seen by members of selected  groups.");
        ShareInfo info6 = new ShareInfo("6", getResources().getString(R.string.events_title), "Events added here will be visible to the friends with whom the wish is shared, in the Upcoming Events section on the friend\u2019s home-screen.");

        infoList.add(info1);
        infoList.add(info2);
        infoList.add(info3);
        infoList.add(info4);
        infoList.add(info5);
        infoList.add(info6);

        return infoList;
    }

    /**
     * Uses the document picker limited to openable images; the chosen Uri returns under
     * galleryRequestCode and goes to the cropper.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        //filter to only show images:
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        startActivityForResult(intent, galleryRequestCode);
    }

    /**
     * Restores the draft only while shouldLoadDraft is true and the "has_wish" value parses as
     * true, e.g. "TRUE" gives true and a missing key gives false. The stored draft is cleared
     * afterwards whether it was used or not, so it is applied at most once.
     */
    private void restoreDraft() {
        if (shouldLoadDraft) {
            Map<String, String> prefs = WishPrefs.getSavedPrefs(this);
            String hasWishString = prefs.get("has_wish");
            String wishName = prefs.get("wish_name");
            String wishDes = prefs.get("wish_des");
            String wishTypeId = prefs.get("wish_type_id");
            String wishImage = prefs.get("wish_image");

            if (Boolean.parseBoolean(hasWishString)) {
                if (!TextUtils.isEmpty(wishName)) {
                    wishNameEditText.setText(wishName);
                }

                if (!TextUtils.isEmpty(wishDes)) {
                    descriptionEditText.setText(wishDes);
                }

                // A saved image string becomes imageUri again, so a restored draft can be saved
                // with its picture.
                if (!TextUtils.isEmpty(wishImage)) {
                    imageUri = Uri.parse(wishImage);
                    if (imageUri != null) {
                        Glide.with(cameraImage.getContext().getApplicationContext())
                                .load(imageUri)
                                .into(cameraImage);
                    }
                }

                if (wish == null) {
                    wish = new Wish();
                }

                if (!TextUtils.isEmpty(wishTypeId)) {
                    wish.setCreatorInfo(wishTypeId, "");
                    WishType.setSelectedTypeId(wishTypeId);
                    refreshWishTypeSelection();
                }
            }
        }
        // Clear after restore
        WishPrefs.clear(this);
    }

    /**
     * Helper method to set type selection based on this.wish data
     * Call this after wishTypeAdapter is initialized and wish is loaded
     */
    private void refreshWishTypeSelection() {
        if (wishTypeAdapter != null && this.wish != null) {
            String wishTypeId = this.wish.getCreatorName();
            if (wishTypeId != null) {
                WishType.setSelectedTypeId(wishTypeId);
                wishTypeAdapter.notifyDataSetChanged();
            }
        }
    }

    //for event layout
    private void updateEventCount(long count) {
        if (count <= 0) {
            eventCountText.setText("0 Event");
        } else if (count == 1) {
            eventCountText.setText(count + " Event");
        } else {
            eventCountText.setText(count + " Events");
        }
    }

    /**
     * The new list is stored before the toggle is checked, so the toggle listener sees a non-empty
     * selection and does not reopen the picker. An empty or null result clears the current list in
     * place and turns the toggle off.
     */
    private void setSelectedEvents(List<Event> events) {
        if (events != null && !events.isEmpty()) {
            selectedEventsRecycler.setAdapter(eventAdapter);
            eventAdapter.submitList(events);
            selectedEvents = events;
            linkEventSwitch.setChecked(true);
            selectedEventsRecycler.setVisibility(View.VISIBLE); // <-- show it
        } else {
            if (selectedEvents != null) selectedEvents.clear();
            else selectedEvents = new ArrayList<>();
            linkEventSwitch.setChecked(false);
        }

        // Always update count
        updateEventCount(selectedEvents.size());
    }

    // for friends layout
    private void updateFriendCount(long count) {
        // Same wording rule as the event count: 0 or less gives "0 Friend selected", 1 singular,
        // anything higher plural.
        if (count <= 0) {
            friendCountText.setText("0 Friend selected");
        } else if (count == 1) {
            friendCountText.setText(count + " Friend selected");
        } else {
            friendCountText.setText(count + " Friends selected");
        }
    }

    /**
     * As with events, selectedFriends is assigned before checking the toggle so its listener does
     * not reopen the picker; checking it also turns off the three exclusive toggles. An empty
     * result turns the toggle off, which may fall back to only-me.
     */
    private void setSelectedFriends(ArrayList<Friend> friends) {
        if (friends != null && !friends.isEmpty()) {
            selectedFriendsRecycler.setAdapter(friendAdapter);
            friendAdapter.submitList(friends);

            selectedFriends = friends;
            friendSwitch.setChecked(true);
        } else {
            if (selectedFriends != null) selectedFriends.clear();
            else selectedFriends = new ArrayList<>();
            friendSwitch.setChecked(false);
        }

        // Always update count
        updateFriendCount(selectedFriends.size());
    }

    // for groups layout
    private void updateGroupCount(long count) {
        // 0 or less gives "0 Group selected", 1 gives "1 Group selected", 2 gives "2 Groups
        // selected".
        if (count <= 0) {
            groupCountText.setText("0 Group selected");
        } else if (count == 1) {
            groupCountText.setText(count + " Group selected");
        } else {
            groupCountText.setText(count + " Groups selected");
        }
    }

    /**
     * Same ordering as for friends: the list is assigned before the toggle is checked so the
     * picker is not reopened; an empty result clears the groups and turns the toggle off.
     */
    private void setSelectedGroups(List<Group> groups) {
        if (groups != null && !groups.isEmpty()) {
            selectedGroupsRecycler.setAdapter(groupAdapter);
            groupAdapter.submitList(groups);

            selectedGroups = groups;
            groupSwitch.setChecked(true);
        } else {
            if (selectedGroups != null) selectedGroups.clear();
            else selectedGroups = new ArrayList<>();
            groupSwitch.setChecked(false);
        }

        // Always update count
        updateGroupCount(selectedGroups.size());
    }

    @Override
    protected void onUserLeaveHint() {
        if (saveDraftOnLeave) {
            String wishName = wishNameEditText.getText().toString();
            String wishDes = descriptionEditText.getText().toString();
            String wishType = WishType.getSelectedTypeId();
            String wishImage = "";
            // Convert the local image Uri to a string for saving.
            if (imageUri != null) {
                wishImage = imageUri.toString();
            }

            WishPrefs.saveWish(this, wishName, wishDes, wishType, wishImage);
        }
        super.onUserLeaveHint();
    }
}

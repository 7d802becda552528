/*
 * Lets a signed-in user compose a wish suggestion and send it to the server. The user picks a
 * category from a server-loaded grid, enters a title and description, and adds a picture from the
 * camera, the gallery, a share from another app or a prefilled wish; then they choose friends
 * and/or groups to share with. The Done button runs validateInput, which writes the form into the
 * shared wish field, and then uploadImage, whose background task sends the picture. Its
 * onPostExecute stores the returned image id on the wish and calls submitWish, which opens the
 * wish list on success. The uploading flag, imageUri, the selection lists and the static selected
 * category id in WishType carry state between these steps.
 */
package com.pelvilia.android.suggest;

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
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;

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
import com.pelvilia.android.friends.Friend;
import com.pelvilia.android.friends.Group;
import com.pelvilia.android.group.SelectFriends2Activity;
import com.pelvilia.android.logging.ApiLogger;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.ImageCompressor;
import com.pelvilia.android.util.RecyclerItemTouchListener;
import com.pelvilia.android.util.TouchTargetKt;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.ItemPreview;
import com.pelvilia.android.wish.Wish;
import com.pelvilia.android.wish.add_wish.SelectGroupActivity;
import com.pelvilia.android.wish.add_wish.WishType;
import com.pelvilia.android.wish.add_wish.WishTypeAdapter;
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
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ScreenHost methods at the end of the class (getTag, getContext, showMessage) let shared
 * helpers log, inflate and report messages through this screen.
 */
public class CreateSuggestActivity extends AppCompatActivity implements ScreenHost {

    /**
     * Serves as the log tag and also as the from_activity value handed to the pickers, the splash
     * screen and the wish list, so those screens can tell who launched them.
     */
    private final String TAG = "CreateSuggestAct";
    private View rootView;
    private TextView screenTitleText;
    private TextView friendCountText;
    private TextView groupCountText;
    private Snackbar snackbar;
    private ProgressBar progressBar;
    private LinearLayout newProgressBar;
    private View blackOverlay;
    /**
     * onCreate replaces this with the intent's wish parcel, which is null when that extra is
     * absent. handleSharedIntent may replace it again, and validateInput creates a fresh one if it
     * is still null.
     */
    private Wish wish = new Wish();
    private ImageView cameraImage;
    private RecyclerView wishTypeList;
    private EditText wishNameEdit;
    private EditText descriptionEdit;
    private ImageView shareWithInfoButton;
    private Switch friendSwitch;
    private Switch groupSwitch;
    private WishTypeAdapter wishTypeAdapter;
    private String fromActivity;
    /**
     * Holds the wish categories returned by loadSelectionData and handed to the grid adapter.
     */
    private List<WishType> friendList = new ArrayList<>();
    private List<Friend> selectedFriends = new ArrayList<>();
    private List<Group> selectedGroups = new ArrayList<>();
    private String userId = "";
    private String authToken = "";
    /**
     * Set when Done starts an upload and cleared on every failure path; while it is true the Done
     * button ignores taps. After a successful submit it stays true because the screen navigates
     * away.
     */
    private boolean uploading = false;
    /**
     * The picture to upload. It is set by a crop result, a shared stream or a finished image
     * download, and uploadImage refuses to continue while it is null.
     */
    private Uri imageUri = null;
    /**
     * Receives the server's id for the uploaded picture in onPostExecute; an empty value there
     * means the upload failed.
     */
    private String imageId = "";
    private String uploadExtra = "";
    String analyticsTag = "";
    private Dialog shareDialog = null;
    private RecyclerItemTouchListener wishTypeTouchListener = null;
    /**
     * Must differ from the friend (1825), group (1885) and crop request codes, because gallery
     * results are recognised only in the default branch of onActivityResult.
     */
    private int galleryRequestCode = 234;
    /**
     * Written from the upload thread by the progress listener, scaled so that a fully sent file
     * gives 90.
     */
    int uploadProgress = 0; // Keep track of upload progress
    /**
     * uploadImage sets this from imageUri just before the task runs. doInBackground then swaps in
     * the compressed copy, so it must be set before execute.
     */
    private static File currentImageFile;

    /*
     *
     *
     * OVERRIDDEN METHODS
     *
     *
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_suggest);
        setupActionBar();

        rootView = findViewById(R.id.root_view);
        progressBar = findViewById(R.id.progress_circular);
        newProgressBar = findViewById(R.id.new_progress_bar);
        newProgressBar.setVisibility(View.GONE);
        blackOverlay = findViewById(R.id.fl_black_overlay);
        blackOverlay.setVisibility(View.GONE);
        wishTypeList = findViewById(R.id.rv_wish_type);
        shareWithInfoButton = findViewById(R.id.img_share_with_info);
        cameraImage = findViewById(R.id.img_camera);
        wishNameEdit = findViewById(R.id.edt_wish_name);
        descriptionEdit = findViewById(R.id.edt_des);
        groupSwitch = findViewById(R.id.switch_group);
        friendSwitch = findViewById(R.id.switch_friend);
        groupCountText = findViewById(R.id.txt_group_count);
        friendCountText = findViewById(R.id.txt_friend_count);
        // One Snackbar is built here and reused by showMessage, which only swaps its text and
        // duration.
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);

        // Categories appear four to a row.
        wishTypeList.setLayoutManager(new GridLayoutManager(this, 4));
        // The adapter exists from the start so enable/disable and refreshSelection can use it, but
        // it is attached to the list only once categories arrive in showWishTypes.
        wishTypeAdapter = new WishTypeAdapter();

        cameraImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePickerSheet();
            }
        });

        // Both values are read before the share branch below, which needs both to be non-empty;
        // authToken is also sent as the upload's authorization header.
        userId = UserPrefs.getAppUserId(getApplicationContext());
        authToken = UserPrefs.getAuthToken(getApplicationContext());

        // The category request is asynchronous. Its callback can run after the prefill below, so
        // showWishTypes calls refreshSelection to re-apply the wish's category after it resets the
        // selection.
        loadSelectionData();

        if (getIntent() != null && getIntent().getExtras() != null) {
            // There are associated intent extras
            Intent intent = getIntent();
            fromActivity = intent.getStringExtra("from_activity");
            // May yield null, for example for a share from another app; each prefill branch checks
            // for null before using it.
            wish = intent.getParcelableExtra("STR_WISH_PARCEL");
            // A share from another app: it is handled only for a signed-in user, otherwise the
            // user is sent to the splash screen in a fresh task.
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_SEND)) {
                if (userId != null && authToken != null && !userId.isEmpty() && !authToken.isEmpty()) {
                    handleSharedIntent(intent);
                } else {
                    showToast("Please Log in first", Toast.LENGTH_LONG);
                    Intent i = new Intent(CreateSuggestActivity.this, SplashScreenActivity.class);
                    // Clearing the task removes this screen, so the half-filled share cannot be
                    // returned to with Back.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.putExtra("from_activity", TAG);
                    startActivity(i);
                }
            } else {
                // A null from_activity means no prefill; onBackPressed also treats that case as a
                // route to the wish list.
                if (fromActivity != null) {
                    if (fromActivity.equalsIgnoreCase("InspireDetailsActivity")) {
                        // Prefill the suggestion screen from the data received from Inspire Details Screen
                        // { wishName, wishDescription }
                        if (wish != null) {
                            prefillFromInspiration(wish);
                        }
                    } else if (fromActivity.equalsIgnoreCase("WishDetailsAct")) {
                        // Prefill the suggestion screen from the data received from Wish Detail Screen
                        // { wishName, wishDescription }
                        if (wish != null) {
                            prefillFromWishDetails(wish);
                        }
                    } else {
                        if (wish != null) {
                            prefillFromWish(wish);
                        }
                    }
                }

            }
        }
        // Enlarges the tap area of the title field.
        TouchTargetKt.expandTouchTarget(wishNameEdit);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are set in onStart, after onCreate's prefill has already called setChecked, so
        // that prefill does not fire them. setOnCheckedChangeListener replaces the old listener,
        // so repeated starts do not stack these.
        groupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked == true) {
                    // When the group switch is turned on
                    if (selectedGroups != null) {
                        // The picker opens only when nothing is selected yet. A setChecked(true)
                        // from setSelectedGroups comes after a non-empty list is stored, so it
                        // does not reopen the picker.
                        if (selectedGroups.size() == 0) {
                            // Show the screen to select the groups from the group list
                            Intent i1 = SelectGroupActivity.createIntent(
                                    CreateSuggestActivity.this,
                                    TAG,
                                    groupIds(selectedGroups)
                            );
                            // The result comes back under 1885 in onActivityResult, which stores
                            // the groups or turns the switch back off.
                            startActivityForResult(i1, 1885);
                        }
                    }
                } else {
                    // Turning the switch off discards the chosen groups, so they are not attached
                    // by validateInput.
                    selectedGroups.clear();
                    updateGroupCount(selectedGroups.size());
                }
            }
        });

        friendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked == true) {
                    // When the friend switch is turned on
                    if (selectedFriends != null) {
                        // As with groups, the friend picker opens only when the current selection
                        // is empty; the current list is also passed so the picker can show it.
                        if (selectedFriends.size() == 0) {
                            // Show the screen to select the friends from the friend list
                            Intent intent = SelectFriends2Activity.friendSelectIntent(
                                    CreateSuggestActivity.this,
                                    TAG,
                                    friendIds(selectedFriends),
                                    (ArrayList) selectedFriends
                            );
                            // The result is handled under 1825 in onActivityResult.
                            startActivityForResult(intent, 1825);
                        }
                    }
                } else {
                    // Switching friends off empties the selection in place, which also empties any
                    // list adopted from a prefilled wish.
                    selectedFriends.clear();
                    updateFriendCount(selectedFriends.size());
                }
            }
        });

        // Item touch listeners are added, not replaced, so the previous one is removed first;
        // without this each restart would add another and every tap would be handled more than
        // once.
        if (wishTypeTouchListener != null) {
            wishTypeList.removeOnItemTouchListener(wishTypeTouchListener);
        }
        wishTypeTouchListener = new RecyclerItemTouchListener(this, wishTypeList, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemDoubleTap(View view, int position) {
                AppLogger.logDebug(TAG, "onDoubleTap() -->> position = " + position);
            }

            @Override
            public void onItemClick(View view, int position) {
                AppLogger.logDebug(TAG, "onItemClick() -->> position = " + position);

                // Taps that do not land on a row, such as a position of -1, or that fall beyond
                // the current list are ignored.
                int itemCount = wishTypeAdapter.getCurrentList().size();
                if (position > -1 && position < itemCount) {
                    // When the particular card is clicked.
                    if (wishTypeAdapter.isEnabled()) {
                        // Change the selection only if the adapter is enabled
                        WishType selectedWishType = wishTypeAdapter.getCurrentList().get(position);
                        // Only the previously selected row and the tapped row are notified, so
                        // just those two rows rebind instead of the whole grid.
                        int prevSelectedPos = wishTypeAdapter.getSelectedPosition();
                        if (prevSelectedPos > -1 && prevSelectedPos < itemCount) {
                            // If some card is already selected, deselect it
                            wishTypeAdapter.notifyItemRangeChanged(prevSelectedPos, 1);
                        }
                        // The selection lives in a static id on WishType, not in the adapter;
                        // validateInput reads the same id.
                        WishType.setSelectedTypeId(selectedWishType.getId());
                        wishTypeAdapter.notifyItemRangeChanged(position, 1);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                AppLogger.logDebug(TAG, "onItemLongClick() -->> position = " + position);
            }
        });
        wishTypeList.addOnItemTouchListener(wishTypeTouchListener);

        shareWithInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareWithDialog();
            }
        });
    }

    /*
     *
     *
     * USER DEFINED METHODS
     *
     *
     */

    private void loadSelectionData() {
        // Load the wish categories to choose from
        showProgress();
        // showProgress disables the inputs until the callback runs. Both the error and success
        // paths end in hideProgress, so the form is re-enabled either way.
        ApiRequests2.getWishCategories(CreateSuggestActivity.this, new ListResponseCallback<WishType>() {
            @Override
            public void onResult(int statusCode, List<WishType> list, String error) {
                // On failure the server's error text is shown and the grid stays empty, so no
                // category can be chosen.
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    showMessage(error, Snackbar.LENGTH_LONG);
                } else {
                    if (friendList == null) {
                        friendList = new ArrayList<>();
                    }
                    friendList = list;
                    // Attaches the list to the grid and re-applies the wish's category if it has
                    // one.
                    showWishTypes();
                }
                hideProgress();
            }
        });
    }

    private void showImagePickerSheet() {
        // One click listener serves both rows and branches on the clicked view's id; the sheet is
        // cancelled before either action starts.
        final BottomSheetDialog chooserDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog_layout, null);

        View galleryItem = sheetView.findViewById(R.id.ll_gallery);
        View cameraItem = sheetView.findViewById(R.id.ll_camera);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooserDialog.cancel();
                switch (view.getId()) {
                    case R.id.ll_gallery:
                        openGallery();
                        break;
                    case R.id.ll_camera:
                        // Asks for camera and storage permission together. A permanent denial
                        // opens the settings prompt, full approval opens the camera, and a partial
                        // denial does nothing.
                        Dexter.withActivity(CreateSuggestActivity.this)
                                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .withListener(new MultiplePermissionsListener() {
                                    @Override
                                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                                        if (report.isAnyPermissionPermanentlyDenied()) {
                                            // permission is denied permanently
                                            CommonUtils.showAppSettingsDialog(CreateSuggestActivity.this,
                                                    "Camera & Storage Permissions are required to take pictures.\n" +
                                                            "Kindly Grant those permission to continue.." );
                                        } else if (report.areAllPermissionsGranted()) {
                                            // capture image from Camera
                                            captureCameraImage();
                                        }

                                    }

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                        // Lets the system permission prompt continue without a
                                        // custom rationale screen.
                                        token.continuePermissionRequest();
                                    }
                                }).check();
                        break;
                }
            }
        };
        galleryItem.setOnClickListener(clickListener);
        cameraItem.setOnClickListener(clickListener);

        chooserDialog.setContentView(sheetView);
        chooserDialog.show();
    }

    private void captureCameraImage() {
        // Both permissions are checked again here; if either is missing the method does nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            // Each Uri delivered to this observer is sent straight to the cropper. Completion and
            // errors are only logged, and the crop result returns through onActivityResult.
            c.e.a.a_2.n0.a(getSupportFragmentManager()).e2(c.e.a.c_2.CAMERA)
                    .c(new Observer<Uri>() {
                        @Override
                        public void onComplete() {
                            AppLogger.logDebug(TAG, "onComplete() method ");
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {
                            AppLogger.logDebug(TAG, "onSubscribe(Disposable d) method : Disposable d = " + disposable);
                        }

                        @Override
                        public void onNext(Uri uri) {
                            AppLogger.logDebug(TAG, "onNext(Uri uri) method : Uri uri = " + uri);
                            CommonUtils.startImageCrop(CreateSuggestActivity.this, uri);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            AppLogger.logError(TAG, "onError(Throwable e) method : Throwable e = " + throwable);
                        }
                    });
        }
    }

    /*
     *
     *
     * PUBLIC STATIC METHODS
     *
     *
     */

    public static Intent newIntent(Context callerContext, String fromActivity, Wish wish) {
        // The extra keys must match the ones onCreate reads: from_activity selects the prefill
        // branch and STR_WISH_PARCEL carries the wish.
        Intent intent = new Intent(callerContext, CreateSuggestActivity.class);
        intent.putExtra("from_activity", fromActivity);
        intent.putExtra("STR_WISH_PARCEL", wish);
        return intent;
    }

    /*
     *
     *
     * OTHER PRIVATE METHODS
     *
     *
     */
    private boolean validateInput() {
        // Returns true only when the category, title and description are all filled and at least
        // one share switch is on; it then copies the form into the wish.
        boolean validData = false;
        String message = "";
        String type = WishType.getSelectedTypeId();
        String name = wishNameEdit.getText().toString();
        String description = descriptionEdit.getText().toString();
        // The checks below run only when at least one field has content; a fully empty form gets
        // its own message.
        if ((type != null && !type.isEmpty()) || (name != null && !name.isEmpty()) || (description != null && !description.isEmpty())) {
            // Some details have been entered
            if (type == null || type.isEmpty()) {
                message = "Tap on the category icon which best suits your suggestion.";
            } else if (name == null || name.isEmpty()) {
                message = "Please enter the title of your wish.";
            } else if (description == null || description.isEmpty()) {
                message = "Please describe your suggestion by adding details like purchase link, desired size or color etc.";
            } else {
                // All details entered
                if (friendSwitch.isChecked() || groupSwitch.isChecked()) {
                    // Either friend or group or both are selected
                    if (wish == null) {
                        wish = new Wish();
                    }
                    // The category id goes into the creator info; refreshSelection later reads a
                    // category id back through getCreatorName.
                    wish.setTitle(name);
                    wish.setDescription(description);
                    wish.setCreatorInfo(type, "");
                    // A list is attached only when it has entries; an empty selection leaves
                    // whatever list the wish already held.
                    if (selectedGroups != null && !selectedGroups.isEmpty()) {
                        wish.setPledges(selectedGroups);
                    }
                    if (selectedFriends != null && !selectedFriends.isEmpty()) {
                        wish.setGifts(selectedFriends);
                    }
                    validData = true;
                } else {
                    message = "Select Share with option.";
                }
            }
        } else {
            message = "You've not entered the details of your suggestion yet.";
        }
        // One Snackbar reports the single failing rule, and nothing is shown on success.
        if (!validData) {
            showMessage(message, Snackbar.LENGTH_SHORT);
        }
        return validData;
    }

    private void uploadImage() {
        // Set before the null check so a second Done tap is ignored at once, then reset when no
        // picture is present.
        uploading = true;
        if (imageUri != null) {
            // Builds the file from the Uri's path part, so it expects a file-style Uri like the
            // ones the cropper and the image download produce.
            currentImageFile = new File(imageUri.getPath());
            ImageUploadTask task = new ImageUploadTask();
            task.execute();
        } else {
            showMessage("Please add a picture for the suggestion.", Snackbar.LENGTH_SHORT);
            uploading = false;
        }
    }

    private void submitWish(Wish wish) {
        // Called only after the image id has been stored in the wish. It shows the loading overlay
        // again until the server answers.
        uploading = true;
        showLoading();
        ApiRequests2.suggestWish(CreateSuggestActivity.this, wish, new ResponseCallback<Wish>() {
            @Override
            public void onResult(int statusCode, Wish data, String error) {
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    showMessage(error, Snackbar.LENGTH_LONG);
                    uploading = false;
                } else {
                    // On success the callback's text is shown as a toast and the wish list opens
                    // in a fresh task. uploading stays true so Done cannot resend while leaving.
                    showToast(error, Toast.LENGTH_SHORT);
                    openWishList();
                }
                // Both indicators are hidden on either result, which also re-enables the inputs.
                hideLoading();
                hideProgress();
            }
        });
    }

    /**
     * Sends currentImageFile off the main thread and returns a three-item array: the image id
     * (empty on failure), an extra value, and a user-facing message.
     */
    private class ImageUploadTask extends AsyncTask<Void, Integer, String[]> {

        @Override
        protected void onPreExecute() {
            // The loading overlay, which also disables the inputs, is shown before any work
            // starts.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });
        }

        @Override
        protected String[] doInBackground(Void... params) {
            String imageId = "";
            String message = "";
            int statusCode;
            // UI changes from the worker thread are posted to the main thread. The category
            // spinner is swapped for the loading overlay.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    showLoading();
                }
            });

            MediaType MEDIA_TYPE_JPG = MediaType.get("image/jpeg");
            String logTag = "";

            currentImageFile.length(); //Size of Original Image


            // The compressed file replaces the static file, and its length is read afterwards so
            // the progress scale matches the bytes actually sent.
            currentImageFile = ImageCompressor.compressIfLarge(CreateSuggestActivity.this, TAG, currentImageFile);
            final long fileLength = currentImageFile.length(); //Size of Compressed Image


            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("imageFile", "wish_" + System.currentTimeMillis() + "_" + ".jpg",
                            new ProgressRequestBody(currentImageFile, MEDIA_TYPE_JPG, new ProgressRequestBody.ProgressListener() {
                                @Override
                                public void onProgress(long bytes) {
                                    // Upload progress is scaled to 90 percent
                                    uploadProgress = (int) ((float) bytes / fileLength * 90f);
                                }
                            }))
                    .build();
            // The target URL comes from the shared request table; the upload itself is a PUT.
            ApiRequest apiRequest = ApiRequests.uploadSuggestionPic();

            // The multipart body is sent with the stored auth token as a Basic authorization
            // header.
            Request request =
                    new Request.Builder()
                            .addHeader("Content-Type", "multipart/form-data")
                            .addHeader("authorization", "Basic " + authToken)
                            .url(apiRequest.getUrl())
                            .method("PUT", requestBody)
                            .build();

            OkHttpClient client = new OkHttpClient();

            Response response = null;
            JSONObject jsonObject;
            try {
                // A blocking call, allowed here because doInBackground runs off the main thread.
                // The Firebase Performance wrapper records the request.
                response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                if (response != null) {
                    // The status code is kept as text in logTag so it can go into the error logs
                    // and be matched against 413 below.
                    statusCode = response.code();
                    logTag = "" + statusCode;
                }
                try {
                    // The reply must be JSON with an imageId field. A missing field or a null body
                    // leaves imageId empty and sets the generic message.
                    jsonObject = new JSONObject(response.body().string());
                    imageId = jsonObject.getString("imageId");
                } catch (JSONException | NullPointerException e) {
                    ApiLogger.logException(TAG, analyticsTag, logTag, e + "");
                    message = "Something went wrong. Try Again Later.";
                }
            } catch (SocketTimeoutException e) {
                ApiLogger.logErrorResponse(TAG, analyticsTag, logTag, e + "", e + "", "");
                message = "Service is not reachable. Try Again Later.";
            } catch (FileNotFoundException e) {
                ApiLogger.logErrorResponse(TAG, analyticsTag, logTag, e + "", e + "", "");
                message = "Image File Not Found.......";
            } catch (IOException e) {
                e.printStackTrace();
                ApiLogger.logErrorResponse(TAG, analyticsTag, logTag, e + "", e + "", "");
                message = "Something went wrong. Try Again Later.";
            }
            // A 413 status replaces whatever message was set, telling the user the image is too
            // large.
            if (logTag.equalsIgnoreCase("413")) {
                message = "Failed to upload: Please upload image less than 1MB.";
            }
            // Index 0 is the image id, index 1 is always empty here, and index 2 is the message.
            return new String[]{imageId, "", message};
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Runs on the main thread and writes the activity's imageId field; the same-named
            // variable in doInBackground was local to it.
            imageId = result[0];
            uploadExtra = result[1];
            String message = result[2];

            AppLogger.logDebug(TAG, "imageId = " + imageId);
            AppLogger.logDebug(TAG, message + "");

            // Failure re-enables Done by clearing uploading and shows the message. On success the
            // id travels to the server inside the wish's message field.
            if (imageId == null || imageId.isEmpty()) {
                showMessage(message, Snackbar.LENGTH_SHORT);
                uploading = false;
                hideLoading();
            } else {
                wish.setMessage(imageId);
                AppLogger.logDebug(TAG, "Photo Uploaded Successfully");
                submitWish(wish);
            }
            // The category spinner is hidden on both paths.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            });
        }

    }

    /**
     * Downloads a remote picture into Glide's cache, points imageUri at the cached file and shows
     * it. The Context argument is not stored.
     */
    private class ImageDownloadTask extends AsyncTask<String, Integer, String[]> {

        private ImageDownloadTask(Context context) {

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
        protected String[] doInBackground(String... strings) {
            String error= "";
            String imageDownloadUrl = "";
            // Posted again from the worker thread; hiding the spinner is left to onPostExecute.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                }
            });
            // Only the first URL is used; with none, or an empty one, the task just hides the
            // spinners.
            if (strings.length > 0) {
                imageDownloadUrl = strings[0];
            }
            if (imageDownloadUrl != null && !imageDownloadUrl.isEmpty()) {
                try {
                    // Glide's submit().get() blocks until the download finishes, which is allowed
                    // only because this runs off the main thread.
                    URI uri = Glide.with(getApplicationContext())
                            .downloadOnly()
                            .load(imageDownloadUrl)
                            .submit()
                            .get()
                            .toURI();
                    // File.toURI gives a file: URI, so uploadImage can later build a File from
                    // this Uri's path. The picture is used as it is, without cropping.
                    imageUri = Uri.parse(uri.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Display errors are only logged, and imageUri stays set.
                                Glide.with(cameraImage.getContext()
                                        .getApplicationContext())
                                        .load(imageUri)
                                        .into(cameraImage);
                            } catch (Exception e) {
                                AppLogger.logException(TAG, e + "");
                            }

                        }
                    });
                } catch (ExecutionException | InterruptedException e) {
                    // On failure imageUri keeps its earlier value and the user sees no message.
                    error = e + "";
                    ApiLogger.logException(TAG, "Image Download api :- " + imageDownloadUrl, "", error);
                }
            }
            // The result is not read; onPostExecute only hides the indicators.
            return new String[]{"", "", ""};
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String[] result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    hideLoading();
                }
            });
        }

    }

    private void openWishList() {
        // Clearing the task leaves the wish list as the only screen; the extra tells
        // BottomNavActivity which fragment to show.
        Intent intent = new Intent(CreateSuggestActivity.this, BottomNavActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from_activity", TAG);
        intent.putExtra("open_this_screen", "WishListFragment");
        startActivity(intent);
    }

    private void loadCroppedImage(Uri uri) {
        // The app logo is shown while loading, for a null Uri and on load errors.
        Glide.with(getApplicationContext())
                .load(uri)
                .placeholder(R.mipmap.ic_user_logo)
                .fallback(R.mipmap.ic_user_logo)
                .error(R.mipmap.ic_user_logo)
                .into(cameraImage);
    }

    private void handleSharedIntent(Intent intent) {
        // A share can carry text, which fills the description, an "imgUrl" extra, or a stream Uri.
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        String imgUrl = intent.getExtras().getString("imgUrl", "");
        try {
            // If the stream extra holds a value that is not a Uri, the cast throws and imageUri
            // keeps its earlier value.
            imageUri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
        } catch (ClassCastException e) {
            AppLogger.logException(TAG, e + "");
        }
        // Shared file paths that resolve inside this app's own data directory are dropped.
        // Otherwise another app could point this screen at private app files, which uploadImage
        // would read and send.
        if (isInAppDataDir(imageUri)) {
            AppLogger.logDebug(TAG, "Ignoring shared stream inside app data: " + imageUri);
            imageUri = null;
        }
        // The same check applies to the URL extra; a web URL has a non-file scheme and passes.
        if (imgUrl != null && !imgUrl.isEmpty() && isInAppDataDir(Uri.parse(imgUrl))) {
            AppLogger.logDebug(TAG, "Ignoring shared image url inside app data: " + imgUrl);
            imgUrl = "";
        }
        if (sharedText != null && !sharedText.isEmpty()) {
            descriptionEdit.setText(sharedText);
        }
        // A URL takes precedence over a stream. The URL is downloaded without cropping, while a
        // stream Uri goes through the cropper first.
        if (imgUrl != null && !imgUrl.isEmpty()) {
            ImageDownloadTask task = new ImageDownloadTask(CreateSuggestActivity.this);
            task.execute(imgUrl);
        } else if (imageUri != null) {
            CommonUtils.startImageCrop(this, imageUri);
        }
        // Remember the host of the app that shared the content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && getReferrer() != null) {
            wish = new Wish();
            wish.setPreview(new ItemPreview(getReferrer().getHost(), "", "", ""));
        }
    }

    private boolean isInAppDataDir(Uri uri) {
        // Returns true only for a local file path that resolves inside the app's data directory. A
        // null Uri, a non-file scheme such as content or http, or an empty path returns false; a
        // Uri with no scheme is treated as a file path.
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme != null && !"file".equalsIgnoreCase(scheme)) {
            return false;
        }
        String path = uri.getPath();
        if (path == null || path.isEmpty()) {
            return false;
        }
        try {
            // Canonical paths resolve ".." and links before comparing. For example,
            // dataDir/../pkgname/files/x resolves back under dataDir and returns true.
            String target = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            // Adding the separator keeps a sibling such as "/data/data/app2" from matching a
            // dataDir of "/data/data/app".
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            AppLogger.logException(TAG, e + "");
            // A path that cannot be resolved is treated as inside, so the caller drops it.
            return true;
        }
    }

    private void prefillFromInspiration(Wish inspiredWish) {
        // Fills the title and description and downloads a small thumbnail built as prefix + wish
        // id + suffix.
        String wishId = inspiredWish.getId();
        String thumbnail = "";
        String wishName = inspiredWish.getTitle();
        String wishDescription = inspiredWish.getDescription();
        if (wishName != null && !wishName.isEmpty()) {
            wishNameEdit.setText(wishName);
        }
        if (wishDescription != null && !wishDescription.isEmpty()) {
            descriptionEdit.setText(wishDescription);
        }
        String[] urlParts = ImageUrlStore.getInspireProductPicUrls("key_small_suffix");
        thumbnail = urlParts[0] + wishId + urlParts[1];
        ImageDownloadTask task = new ImageDownloadTask(CreateSuggestActivity.this);
        task.execute(thumbnail);
        // The caller passes the wish field itself, so this blanks the id on the wish that
        // validateInput later fills and submits.
        inspiredWish.setId("");
    }

    private void prefillFromWishDetails(Wish wishFromDetails) {
        // Copies the title and description, re-applies the wish's category, and downloads the
        // large picture when the wish has an id. The id is kept.
        String wishName = wishFromDetails.getTitle();
        String wishDescription = wishFromDetails.getDescription();
        if (wishName != null && !wishName.isEmpty()) {
            wishNameEdit.setText(wishName);
        }
        if (wishDescription != null && !wishDescription.isEmpty()) {
            descriptionEdit.setText(wishDescription);
        }
        // Refresh the selected wish type
        refreshSelection();

        if (wishFromDetails.getId() != null && !wishFromDetails.getId().isEmpty()) {
            String[] urlParts = ImageUrlStore.getWishPicUrls("key_large_suffix");
            String imageDownloadUrl = urlParts[0] + wishFromDetails.getId() + urlParts[1];
            ImageDownloadTask task = new ImageDownloadTask(CreateSuggestActivity.this);
            task.execute(imageDownloadUrl);
        }
    }

    private void prefillFromWish(Wish wish) {
        // Restores a saved wish into the form. Called from onCreate, before onStart registers the
        // switch listeners, so the setChecked calls below open no pickers.
        String id = wish.getId();
        String title = wish.getTitle();
        String description = wish.getDescription();
        // The wish's gift and pledge lists are adopted by reference; a null list is replaced by an
        // empty one. The switches and counts change only for non-empty lists.
        selectedFriends = wish.getGifts() != null ? wish.getGifts() : new ArrayList<Friend>();
        selectedGroups = wish.getPledges() != null ? wish.getPledges() : new ArrayList<Group>();
        wishNameEdit.setText(title);
        descriptionEdit.setText(description);
        if (selectedFriends != null && selectedFriends.size() > 0) {
            updateFriendCount(selectedFriends.size());
            friendSwitch.setChecked(true);
        }
        if (selectedGroups != null && selectedGroups.size() > 0) {
            updateGroupCount(selectedGroups.size());
            groupSwitch.setChecked(true);
        }

        // Only the ImageView is filled, through a URL carrying request headers; imageUri is not
        // set, so uploadImage still asks for a picture unless the user picks one.
        if (id != null && !id.isEmpty()) {
            String[] urlParts = ImageUrlStore.getWishPicUrls("key_large_suffix");
            String imageSrc = urlParts[0] + id + urlParts[1];
            Glide.with(getApplicationContext())
                    .load(ApiClient.createUrlWithHeaders(imageSrc))
                    .placeholder(R.mipmap.ic_camera)
                    .thumbnail(Glide.with(getApplicationContext())
                            .load(R.mipmap.ic_camera))
                    .error(R.mipmap.ic_camera)
                    .into(cameraImage);
        }
        refreshSelection();
    }

    private void showWishTypes() {
        // The adapter is attached only once a non-empty list arrives. Clearing the static
        // selection first means a category left over from an earlier screen is not shown.
        if (friendList != null) {
            if (friendList.size() > 0) {
                wishTypeAdapter.submitList(friendList);
                wishTypeList.setAdapter(wishTypeAdapter);
                WishType.setSelectedTypeId("");
            }
        }
        // Re-applies the wish's category after the reset; a wish with no creator name leaves
        // nothing selected.
        refreshSelection();
    }

    private void openGallery() {
        // Opens the system document picker for images; the result returns under galleryRequestCode
        // in the default branch of onActivityResult.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, galleryRequestCode);
    }

    private void showLoading() {
        if (newProgressBar != null) {
            // Old views are removed first so repeated calls keep a single animated view in the
            // container.
            newProgressBar.removeAllViews();
            newProgressBar.setVisibility(View.VISIBLE);
            // A new view is built from the sizes and the color array, given a 2000 ms animation
            // duration and added to the container.
            View prog = new c.a.a.d.a_2(this, 30, 160, getResources().getIntArray(R.array.vibgyorg));
            ((c.a.a.d.a_2) prog).setAnimDuration(2000);
            newProgressBar.addView(prog);
        }
        if (blackOverlay != null) {
            blackOverlay.setVisibility(View.VISIBLE);
        }
        // The overlay and disabled inputs block edits while an upload or submit is in progress.
        disableInputs();
    }

    private void hideLoading() {
        if (newProgressBar != null) {
            newProgressBar.setVisibility(View.GONE);
        }
        if (blackOverlay != null) {
            blackOverlay.setVisibility(View.GONE);
        }
        // showProgress and hideProgress also toggle the inputs, so the inputs follow the most
        // recent of these four calls. For example, hideProgress re-enables them even while the
        // loading overlay is still shown.
        enableInputs();
    }

    private void enableInputs() {
        wishNameEdit.setEnabled(true);
        descriptionEdit.setEnabled(true);
        wishTypeList.setClickable(true);
        friendSwitch.setEnabled(true);
        groupSwitch.setEnabled(true);
        // The adapter's enabled flag gates category taps in the onStart click handler.
        wishTypeAdapter.setEnabled(true);
        blackOverlay.setClickable(true);
    }

    private void showProgress() {
        // Does nothing before progressBar is found, so early calls change no inputs.
        if (progressBar != null) {
            disableInputs();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            enableInputs();
        }
    }

    private void disableInputs() {
        wishNameEdit.setEnabled(false);
        descriptionEdit.setEnabled(false);
        wishTypeList.setClickable(false);
        friendSwitch.setEnabled(false);
        groupSwitch.setEnabled(false);
        wishTypeAdapter.setEnabled(false);
        blackOverlay.setClickable(false);
    }

    private void showToast(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    private void refreshSelection() {
        // Marks the wish's category as selected and redraws the whole grid; a null wish or a null
        // creator name leaves the selection unchanged.
        if (wishTypeAdapter != null) {
            if (wish != null) {
                String selectedWishTypeId = wish.getCreatorName();
                if (selectedWishTypeId != null) {
                    WishType.setSelectedTypeId(selectedWishTypeId);
                    wishTypeAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With no known caller, or when launched from AddEventActivity, Back opens the wish list
        // in a fresh task instead of returning.
        if (fromActivity == null || fromActivity.isEmpty() || fromActivity.equals("AddEventActivity")) {
            openWishList();
        } else {
            super.onBackPressed();
        }
    }

    private void setupActionBar() {
        ImageView backButton;
        ImageView doneButton;
        LinearLayout countLayout;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The screen uses its own action bar layout; the count area in it is hidden because
            // this screen does not use it.
            actionBar.setCustomView(R.layout.custom_action_bar_2);
            actionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(actionBar);
            View customView = actionBar.getCustomView();
            backButton = customView.findViewById(R.id.img_action_back);
            doneButton = customView.findViewById(R.id.img_done);
            screenTitleText = customView.findViewById(R.id.txt_screen_title);
            countLayout = customView.findViewById(R.id.ll_selected_friend_count);

            screenTitleText.setText("New Suggestion");
            countLayout.setVisibility(View.GONE);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The uploading check blocks taps during an upload. validateInput must run
                    // first because it writes the form into the wish that the upload callback
                    // submits.
                    if (!uploading) {
                        if (validateInput()) {
                            uploadImage();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                try {
                    // A missing data intent makes the crop result null, and the
                    // NullPointerException from using it is caught and logged below.
                    CropImageView.CropResult result = CropImage.getActivityResult(data);
                    if (resultCode == RESULT_OK) {
                        // A successful crop replaces any earlier picture and shows it in the
                        // camera slot.
                        imageUri = result.getUri();
                        loadCroppedImage(imageUri);
                    } else if (resultCode == 204) {
                        AppLogger.logException(TAG, "Error in CropImageActivity :- " + result.getError());
                        showMessage("Something went wrong. Try Again Later.", Snackbar.LENGTH_SHORT);
                    }
                } catch (NullPointerException e) {
                    AppLogger.logException(TAG, "Exception in data from CropImageActivity :- " + e);
                }
                break;
            case 1825:
                if (resultCode == RESULT_OK) {
                    try {
                        // If the picker returns no data, the dereference throws and the catch
                        // clears the selection, which also turns the switch off.
                        List<Friend> alertFriendsList = data.getParcelableArrayListExtra("STR_FRIEND_LIST_PARCEL");
                        setSelectedFriends(alertFriendsList);
                    } catch (NullPointerException e) {
                        AppLogger.logException(TAG, e + "");
                        setSelectedFriends(null);
                    }
                } else {
                    // A cancelled picker re-applies the current list. If it is still empty, the
                    // switch that opened the picker is turned back off.
                    setSelectedFriends(selectedFriends);
                    AppLogger.logDebug(TAG, "selectedFriendList is empty");
                }
                break;
            case 1885:
                if (resultCode == RESULT_OK) {
                    try {
                        List<Group> alertGroupsList = data.getParcelableArrayListExtra("STR_GROUP_LIST_PARCEL");
                        setSelectedGroups(alertGroupsList);
                    } catch (NullPointerException e) {
                        AppLogger.logException(TAG, e + "");
                        setSelectedGroups(null);
                    }
                } else {
                    // Same as for friends: a cancel with no groups chosen turns the group switch
                    // off.
                    setSelectedGroups(selectedGroups);
                    AppLogger.logDebug(TAG, "selectedEventList is empty");
                }
                break;
            default:
                if (requestCode == galleryRequestCode) {
                    // Image picked from the gallery
                    try {
                        if (resultCode == RESULT_OK) {
                            if (data == null) {
                                // A result with no data is ignored; a null Uri inside the data
                                // throws on toString and is logged below.
                                return;
                            }
                            //Get image Uri
                            Uri uri = data.getData();
                            AppLogger.logDebug(TAG, "Uri: " + uri.toString());
                            // The gallery pick goes through the cropper, whose result then sets
                            // imageUri.
                            CommonUtils.startImageCrop(this, uri);
                        }
                    } catch (NullPointerException e) {
                        AppLogger.logException(TAG, "Empty Data from Camera" + e);
                    }
                }
                break;
        }
    }

    /*
     *
     *
     * "Share With Info" Related methods and variables
     *
     */
    private void showShareWithDialog() {
        View view = null;
        AlertDialog.Builder builder = null;
        RecyclerView shareList = null;
        TextView title = null;
        ImageView closeButton = null;
        ListAdapter adapter = null;

        // getContext returns this activity, so the dialog uses its theme; the inflater comes from
        // the builder's themed context.
        builder = new AlertDialog.Builder(getContext());
        // Initialize the ViewGroup for inflating with custom layout
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        view =
                inflater.inflate(
                        R.layout.share_with_info_dialog,
                        null,
                        false);
        title = view.findViewById(R.id.txt_title);
        shareList = view.findViewById(R.id.rv_share_with_info);
        closeButton = view.findViewById(R.id.img_close_dialog);
        builder.setView(view);
        title.setText("Who can see your suggestion ?");

        // Fills the list with the two share options from buildShareOptions.
        adapter = new ShareInfoAdapter(false);
        shareList.setAdapter(adapter);
        ((ShareInfoAdapter) adapter).submitList(buildShareOptions());
        shareDialog = builder.create();

        closeButton.setOnClickListener(new View.OnClickListener() {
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
            View decorView = window.getDecorView();
            // A transparent window background lets the dialog layout's own shape show.
            decorView.setBackgroundColor(Color.TRANSPARENT);
        }
        shareDialog.show();
    }

    private List<ShareInfo> buildShareOptions() {
        // Returns the friends and groups entries, with ids "1" and "2", in that order.
        List<ShareInfo> data = new ArrayList<>();
        data.add(new ShareInfo("1", getResources().getString(R.string.friends_title), "A suggestion which can be seen by selected list  of friends."));
        data.add(new ShareInfo("2", getResources().getString(R.string.group_title), "A suggestion which can be seen by members of selected  groups."));
        return data;
    }

    private ArrayList<String> friendIds(List<Friend> selectedFriendList) {
        // Collects getPhotoUrl of each friend in list order, to pass to the friend picker; a null
        // list gives an empty result.
        ArrayList<String> selectedFriendIds = new ArrayList<>();
        if (selectedFriendList != null) {
            for (int index = 0; index < selectedFriendList.size(); index++) {
                selectedFriendIds.add(selectedFriendList.get(index).getPhotoUrl());
            }
        }
        return selectedFriendIds;
    }

    private ArrayList<String> groupIds(List<Group> selectedGroupList) {
        // Collects each group's getGroupId in order for the group picker; a null list gives an
        // empty result.
        ArrayList<String> groupIds = new ArrayList<>();
        if (selectedGroupList != null) {
            for (int index = 0; index < selectedGroupList.size(); index++) {
                groupIds.add(selectedGroupList.get(index).getGroupId());
            }
        }
        return groupIds;
    }

    private void setSelectedFriends(List<Friend> selectedFriendList) {
        // An empty or null result clears the list in place, which may be a list adopted from the
        // wish, and turns the switch off. A non-empty one is adopted by reference and turns it on.
        if (selectedFriendList == null || selectedFriendList.isEmpty()) {
            if (selectedFriends != null) {
                selectedFriends.clear();
            } else {
                selectedFriends = new ArrayList<>();
            }
            // setChecked fires the switch listener. Turning off clears the already empty list
            // again, and turning on sees a non-empty list, so no picker reopens.
            friendSwitch.setChecked(false);
        } else {
            selectedFriends = selectedFriendList;
            friendSwitch.setChecked(true);
        }
        // For example, a result of three friends gives "3 Friends selected".
        updateFriendCount(selectedFriends.size());
    }

    private void updateFriendCount(long selectedFriendCount) {
        String s = "";
        // Zero or negative counts print "0 Friend selected", a count of 1 uses the singular, and
        // larger counts use the plural.
        if (selectedFriendCount <= 0) {
            s = "0 Friend selected";
        } else if (selectedFriendCount == 1) {
            s = selectedFriendCount + " Friend selected";
        } else {
            s = selectedFriendCount + " Friends selected";
        }
        friendCountText.setText(s);
    }

    private void setSelectedGroups(List<Group> selectedGroupList) {
        // Follows the same rules as setSelectedFriends, with the group switch and the group count.
        if (selectedGroupList == null || selectedGroupList.isEmpty()) {
            if (selectedGroups != null) {
                selectedGroups.clear();
            } else {
                selectedGroups = new ArrayList<>();
            }
            groupSwitch.setChecked(false);
        } else {
            selectedGroups = selectedGroupList;
            groupSwitch.setChecked(true);
        }
        updateGroupCount(selectedGroups.size());
    }

    private void updateGroupCount(long selectedGroupCount) {
        String s = "";
        // For example, 0 gives "0 Group selected", 1 gives "1 Group selected" and 4 gives "4
        // Groups selected".
        if (selectedGroupCount <= 0) {
            s = "0 Group selected";
        } else if (selectedGroupCount == 1) {
            s = selectedGroupCount + " Group selected";
        } else {
            s = selectedGroupCount + " Groups selected";
        }
        groupCountText.setText(s);
    }

    /*
     *
     *
     * OVERRIDDEN DEFAULT METHODS
     *
     *
     */
    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showMessage(String message, int duration) {
        // Reuses the one Snackbar built in onCreate, so a new message replaces the one on screen.
        if (snackbar != null) {
            snackbar
                    .setText(message)
                    .setDuration(duration)
                    .show();
        }
    }

}

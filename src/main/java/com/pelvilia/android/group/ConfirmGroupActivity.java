/*
 * Lets the user confirm a new or existing group. It shows the group passed in the launching
 * intent, lets the user edit the name and pick an icon from the camera or a document picker, and
 * crops the chosen image. On the done button the name is validated into the Group. If a cropped
 * image exists, it is compressed and uploaded in the background, and the returned image id becomes
 * the group photo before the create or edit call; otherwise the group is submitted directly. A
 * submitting flag ignores further done taps until a call fails, and on success the task is cleared
 * and the friends screen opens.
 */
package com.pelvilia.android.group;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ApiRequest;
import com.pelvilia.android.api.ApiRequests;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.api.ProgressRequestBody;
import com.pelvilia.android.api.ResponseCallback;
import com.pelvilia.android.friends.Friend;
import com.pelvilia.android.friends.Group;
import com.pelvilia.android.logging.ApiLogger;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.DisplayUtils;
import com.pelvilia.android.util.ImageCompressor;
import com.pelvilia.android.util.UserPrefs;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScreenHost by supplying showMessage, getTag and getContext; holds the view
 * references, the Group being confirmed and the chosen image for the whole flow.
 */
public class ConfirmGroupActivity extends AppCompatActivity implements ScreenHost {
    /**
     * Container that showProgress refills with a fresh animated child on every call.
     */
    private LinearLayout progressBar;
    private View blackOverlay;
    private CircleImageView groupIcon;
    private EditText groupNameInput;
    private RecyclerView membersList;
    private TextView titleView, memberCountView;

    private View rootView, actionBarView;
    /**
     * Copied from the "from_activity" extra when the intent has extras.
     */
    private String fromActivity = null;
    private Snackbar snackbar = null;
    private Group group = null;
    private Uri imageUri = null;
    /**
     * Set at the start of submitGroup and cleared only when an upload or a create/edit call fails,
     * so after success the done button stays inert.
     */
    private boolean submitting = false;
    private String serverImagePath = "";
    /**
     * Static, so shared by every instance of this activity; filled in onCreate, and authToken goes
     * into the upload's Basic authorization header.
     */
    private static String userId = "", authToken = "";
    private String pendingText = "";
    /**
     * Static file shared by both upload routes: set from the cropped image's URI path, then
     * replaced by the compressed file during background work.
     */
    private static File imageFile;

    /**
     * Removes any earlier child first so repeated calls do not stack views, adds a new one built
     * from the colour array with a 2000 ms duration, and disables input; the overlay is shown
     * separately so it works even without the container.
     */
    private void showProgress() {
        if (progressBar != null) {
            progressBar.removeAllViews();
            progressBar.setVisibility(View.VISIBLE);
            c.a.a.d.a_2 progressBar = new c.a.a.d.a_2(this, 30, 160, getResources().getIntArray(R.array.vibgyorg));
            progressBar.setAnimDuration(2000);
            this.progressBar.addView(progressBar);
            disableInput();
        }
        if (blackOverlay != null) {
            blackOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-enables input only when the progress container exists, mirroring showProgress, which
     * disabled it under the same condition.
     */
    private void hideProgress() {
        if (progressBar != null) {
            enableInput();
            progressBar.setVisibility(View.GONE);
        }
        if (blackOverlay != null) {
            blackOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Null or whitespace-only messages are dropped, so a blank server message produces no toast.
     */
    private void showToast(String message, int duration) {
        if (message != null && !message.trim().isEmpty()) {
            Toast.makeText(this, message, duration).show();
        }
    }

    /**
     * Chooses the call by the group id: an id such as "42" means editGroup, while null or "" means
     * createGroup. Both callbacks treat only status 200 as success, opening the friends screen and
     * toasting the server message; any other status shows the message in the snackbar and clears
     * submitting so the user can retry. Progress is hidden after either outcome.
     */
    private void submitGroup(Group g) {
        submitting = true;
        showProgress();

        // Hides the keyboard so it does not stay over the progress view or the snackbar.
        DisplayUtils.hideKeyboard(ConfirmGroupActivity.this, rootView);

        if (g.getGroupId() != null && !g.getGroupId().isEmpty()) {

            ApiRequests2.editGroup(ConfirmGroupActivity.this, g, new ResponseCallback<Group>() {
                @Override
                public void onResult(int statusCode, Group result, String msg) {
                    if (statusCode == 200) {
                        openFriendsScreen();
                        // 0 is Toast.LENGTH_SHORT.
                        showToast(msg, 0);
                    } else {
                        showMessage(msg, Snackbar.LENGTH_LONG);
                        // Without this reset the done button would ignore every later tap after a
                        // failed edit.
                        submitting = false;
                    }

                    // Runs for both outcomes; on success the new activity is already being
                    // started.
                    hideProgress();
                }
            });
        } else {
            ApiRequests2.createGroup(ConfirmGroupActivity.this, g, new ResponseCallback<Group>() {
                @Override
                public void onResult(int statusCode, Group result, String msg) {
                    if (statusCode == 200) {
                        openFriendsScreen();
                        showToast(msg, 0);
                    } else {
                        showMessage(msg, Snackbar.LENGTH_LONG);
                        // Same reset as the edit branch, allowing another attempt after a failed
                        // create.
                        submitting = false;
                    }
                    hideProgress();
                }
            });
        }

    }

    /**
     * The three flags clear the existing task, so back navigation does not return here; the extras
     * carry the source screen and the name of the screen to open.
     */
    private void openFriendsScreen() {

        Intent intent = new Intent(this, BottomNavActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from_activity", "ConfirmGroupActivity");
        intent.putExtra("open_this_screen", "FriendsFragment");
        startActivity(intent);

    }

    /**
     * Dexter shows the camera permission request asynchronously, while the check below reads the
     * current state at once. So on a first tap, before the user answers, the permissions snackbar
     * appears, and a later tap after granting opens the sheet with the gallery and camera rows.
     */
    private void showImageSourceSheet() {

        Dexter.withActivity(ConfirmGroupActivity.this)
                .withPermission(
                        Manifest.permission.CAMERA)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {

                        AppLogger.logDebug(getTag(), "Camera & Gallery permission Granted................");


                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // Only a permanent denial shows the snackbar here; an ordinary denial is
                        // just logged.
                        if (response.isPermanentlyDenied()) {
                            AppLogger.logDebug(getTag(),
                                    "Camera & Gallery permission denied permanently................");

                            showMessage("Camera & Gallery Permissions Required", Snackbar.LENGTH_SHORT);

                        }
                        AppLogger.logDebug(getTag(), "Camera & Gallery  permission denied................");
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        AppLogger.logDebug(getTag(),
                                "Camera & Gallery permission Rationale................");
                        // Lets the system dialog go ahead without showing a custom rationale
                        // first.
                        token.continuePermissionRequest();
                    }
                }).check();

        if (ContextCompat.checkSelfPermission(ConfirmGroupActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            final BottomSheetDialog bottomSheet = new BottomSheetDialog(ConfirmGroupActivity.this);
            View view = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog_layout, null);
            View ll1 = view.findViewById(R.id.ll_gallery);
            View ll2 = view.findViewById(R.id.ll_camera);

            // One listener serves both rows: it dismisses the sheet first, then routes by the
            // clicked view's id.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheet.cancel();
                    int id = view.getId();
                    if (id == R.id.ll_camera) {
                        openCamera();
                    } else if (id == R.id.ll_gallery) {
                        openGalleryPicker();
                    }

                }
            };

            ll1.setOnClickListener(listener);
            ll2.setOnClickListener(listener);

            bottomSheet.setContentView(view);
            bottomSheet.show();
        } else {
            showMessage("Camera & Gallery Permissions Required", Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * Each Uri delivered to onNext is passed to CommonUtils.startImageCrop; subscription,
     * completion and errors are only logged.
     */
    private void openCamera() {

        c.e.a.a_2.n0.a(getSupportFragmentManager()).e2(c.e.a.c_2.CAMERA).c(new Observer<Uri>() {
            @Override
            public void onComplete() {
                AppLogger.logDebug(getTag(), "onComplete() method ");
            }

            @Override
            public void onSubscribe(Disposable d) {
                AppLogger.logDebug(getTag(), "onSubscribe(Disposable d) method : Disposable d = " + d);
            }

            @Override
            public void onNext(Uri uri) {
                AppLogger.logDebug(getTag(), "onNext(Uri uri) method : Uri uri = " + uri);
                CommonUtils.startImageCrop(ConfirmGroupActivity.this, uri);
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.logDebug(getTag(), "onError(Throwable e) method : Throwable e = " + e);
            }
        });


    }

    /**
     * Delegates straight to submitGroup; callers set the uploaded image id on the group first.
     */
    private void submitGroupWithImage() {

        submitGroup(group);
    }

    /**
     * imageUri is set only after a successful crop. Its path is used directly as the file to
     * upload, so without a crop the group is submitted as it stands, keeping any photo it already
     * had.
     */
    private void uploadImageThenSubmit() {

        if (imageUri != null) {
            imageFile = new File(imageUri.getPath());
            new UploadImageTask(ConfirmGroupActivity.this).execute();
        } else {
            submitGroup(group);
        }
    }


    /**
     * Receives the three-element array from GroupImageLoader: image id, response text and error
     * message. On the success branch it writes the id into the group as its photo and submits.
     */
    private LoaderManager.LoaderCallbacks<String[]> uploadLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<String[]>() {
                @Override
                public Loader<String[]> onCreateLoader(int id, Bundle args) {

                    return new GroupImageLoader(ConfirmGroupActivity.this);

                }

                @Override
                public void onLoadFinished(Loader<String[]> loader, String[] data) {

                    // Index order must match the array returned by
                    // GroupImageLoader.loadInBackground.
                    String serverPath = data[0];
                    String responseJson = data[1];
                    String exceptionMessage = data[2];

                    Log.d(getTag(), "serverImagePath = " + serverImagePath);
                    Log.d(getTag(), "" + exceptionMessage);

                    if (serverImagePath == null || serverImagePath.isEmpty()) {

                        showMessage("Something went wrong..........", Snackbar.LENGTH_SHORT);

                    } else {

                        group.setPhoto(serverPath);
                        Log.d(getTag(), "Photo Uploaded Successfully");

                        submitGroupWithImage();
                    }
                }


                @Override
                public void onLoaderReset(Loader<String[]> loader) {
                }
            };

    /**
     * Upload percentage written by the progress listener in UploadImageTask.
     */
    int uploadProgress = 0;

    /**
     * Uploads imageFile as a multipart PUT off the main thread and returns {imageId, HTTP status
     * text, error message}; an empty first element signals failure to onPostExecute.
     */
    private class UploadImageTask extends AsyncTask<Void, Integer, String[]> {

        /**
         * The context is ignored; the task reaches views and fields through the enclosing
         * activity.
         */
        private UploadImageTask(Context context) {

        }

        @Override
        protected void onPreExecute() {

            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            showProgress();
                        }
                    }
            );
        }

        @Override
        protected String[] doInBackground(Void... params) {

            String imagePath = "";

            // doInBackground runs off the main thread, so the view work is posted through
            // runOnUiThread.
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            showProgress();
                        }
                    }
            );


            MultipartBody requestBody;

            MediaType mediaType = MediaType.parse("image/jpeg");

            imageFile.length();

            // The compressor may return a different file; storing it back in the field means the
            // length below and the request body both use the file actually sent.
            imageFile = ImageCompressor.compressIfLarge(ConfirmGroupActivity.this, getTag(), imageFile);

            // Final so the progress listener can capture it as the denominator.
            final long fileLen = imageFile.length();

            // The form part is named group_<current millis>.jpg, giving each upload its own file
            // name.
            String prefix = "group_";
            String timestamp = System.currentTimeMillis() + "";
            ProgressRequestBody.ProgressListener progListener = new ProgressRequestBody.ProgressListener() {
                @Override
                public void onProgress(long num) {
                    // Converts bytes written to a percentage, e.g. 512000 of 2048000 bytes gives
                    // 25.0, stored as 25.
                    float fact = (num / (float) fileLen) * 100;
                    uploadProgress = (int) fact;
                }
            };

            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("imageFile", prefix + timestamp + ".jpg", new ProgressRequestBody(imageFile, mediaType, progListener))
                    .build();

            // The upload URL comes from ApiRequests; the request sends the multipart body with PUT
            // and the stored token as Basic authorization.
            ApiRequest request = ApiRequests.uploadMyGroupPic();
            String userUrl = request.getUrl();

            Request okRequest = new Request.Builder()
                    .addHeader("Content-Type", "multipart/form-data")
                    .addHeader("authorization", "Basic " + authToken)
                    .url(request.getUrl())
                    .method("PUT", requestBody)
                    .build();


            // A new client per upload; the Firebase Performance wrapper runs the call
            // synchronously on this background thread and records it as a network trace.
            OkHttpClient httpClient = new OkHttpClient();

            String responseJson = "";
            String errorMessage = "";
            try {
                Response response = FirebasePerfOkHttpClient.execute(httpClient.newCall(okRequest));

                // Only the status code goes into responseJson, e.g. "200"; the body is parsed
                // separately below.
                if (response != null)
                    responseJson += response.code();

                // A body that is not JSON or lacks "imageId" is logged, imagePath stays empty
                // and a generic errorMessage is set.
                try {
                    // A null body raises NullPointerException, which the inner catch handles like
                    // malformed JSON.
                    String body = response.body().string();
                    JSONObject responseObject = new JSONObject(body);
                    String imageId = responseObject.getString("imageId");

                    imagePath = imageId;

                } catch (JSONException | NullPointerException exc) {
                    ApiLogger.logException(getTag(), userUrl, responseJson, exc + "");
                    errorMessage = "Something went wrong. Try Again Later.";
                }
            } catch (SocketTimeoutException exc) {
                // Timeouts end here. This clause and the file-not-found one must stay before the
                // IOException clause, since both exceptions are its subclasses and Java rejects
                // unreachable catch clauses.
                ApiLogger.logException(getTag(), userUrl, responseJson, exc + "");
                errorMessage = "Service is not reachable. Try Again Later.";
            } catch (FileNotFoundException exc) {
                ApiLogger.logResponse(getTag(), userUrl, responseJson, exc + "");
                errorMessage = "File Not Found.......";
            } catch (IOException exc) {
                AppLogger.logException(getTag(), exc + "");
                errorMessage = "Something went wrong. Try Again Later.";
            }

            // imagePath stays empty on every failure path, which is how onPostExecute tells
            // failure from success.
            return new String[]{imagePath, responseJson, errorMessage};
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * Runs on the main thread. An empty path clears submitting, hides progress and shows the
         * stored error text; otherwise the id becomes the group photo and the create or edit call
         * follows.
         */
        @Override
        protected void onPostExecute(String[] results) {

            String serverPath = results[0];
            String responseJson = results[1];
            String exceptionMessage = results[2];

            AppLogger.logDebug(getTag(), "serverImagePath = " + serverPath);
            AppLogger.logDebug(getTag(), "" + exceptionMessage);

            if (serverPath == null || serverPath.isEmpty()) {

                // Resetting the flag lets the user tap done again after a failed upload.
                submitting = false;

                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {

                                hideProgress();
                                showMessage(exceptionMessage, Snackbar.LENGTH_SHORT);
                            }
                        }
                );

            } else {

                //invoke create or edit group api here
                group.setPhoto(serverPath);
                // Progress is left visible here; submitGroup shows it again, replacing the
                // animated child, and hides it when the call finishes.
                submitGroupWithImage();
            }
        }
    }

    /**
     * Performs the same compressed multipart PUT as UploadImageTask but without progress
     * reporting. It returns {imageId, "", error message} for the loader callbacks.
     */
    private class GroupImageLoader extends AsyncTaskLoader<String[]> {

        GroupImageLoader(Context context) {
            super(context);
        }

        @Override
        public String[] loadInBackground() {

            String serverPath = "";

            MediaType mediaType = MediaType.parse("image/jpeg");

            imageFile.length();

            // As in the task, the possibly compressed file replaces the shared field before it is
            // sent.
            imageFile = ImageCompressor.compressIfLarge(ConfirmGroupActivity.this, getTag(), imageFile);

            imageFile.length();

            String prefix = "group_";
            String timestamp = System.currentTimeMillis() + "";

            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("imageFile", prefix + timestamp + ".jpg", RequestBody.create(mediaType, imageFile))
                    .build();

            ApiRequest request = ApiRequests.uploadMyGroupPic();
            String userUrl = request.getUrl();

            Request okRequest = new Request.Builder()
                    .addHeader("Content-Type", "multipart/form-data")
                    .addHeader("authorization", "Basic " + authToken)
                    .url(request.getUrl())
                    .method("PUT", requestBody)
                    .build();

            OkHttpClient httpClient = new OkHttpClient();

            String responseJson = "";
            String errorMessage = "";
            try {
                Response response = FirebasePerfOkHttpClient.execute(httpClient.newCall(okRequest));

                if (response != null)
                    responseJson += response.code();

                try {
                    // Every backslash in the raw body is turned into a forward slash before the
                    // JSON is parsed.
                    String body = response.body().string().replace("\\", "/");
                    JSONObject responseObject = new JSONObject(body);
                    String imageId = responseObject.getString("imageId");

                    serverPath = imageId;

                } catch (JSONException | NullPointerException exc) {
                    // No error text is set on this path, so a bad body yields an array whose id
                    // and error are both empty.
                    ApiLogger.logException(getTag(), userUrl, responseJson, exc + "");
                }
            } catch (SocketTimeoutException exc) {
                ApiLogger.logException(getTag(), userUrl, responseJson, exc + "");
                errorMessage = "Service is not reachable. Try Again Later.";
            } catch (FileNotFoundException exc) {
                ApiLogger.logException(getTag(), userUrl, responseJson, exc + "");
                errorMessage = "File Not Found.......";
            } catch (IOException exc) {
                AppLogger.logDebug(getTag(), exc + "");
                errorMessage = "Something went wrong. Try Again Later.";
            }


            // The middle element is always empty here, unlike the task, which returns the status
            // code.
            return new String[]{serverPath, "", errorMessage};
        }


    }

    /**
     * Reuses the single Snackbar created in onCreate, changing its text and duration; calls made
     * before onCreate assigns it do nothing.
     */
    @Override
    public void showMessage(String message, int duration) {

        if (snackbar != null) {
            snackbar.setText(message).setDuration(duration).show();
        }
    }


    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private int pickImageRequestCode = 234;

    /**
     * Opens the system document picker restricted to openable images; the chosen URI comes back
     * through onActivityResult.
     */
    private void openGalleryPicker() {

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, pickImageRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picked image is sent on to cropping; a cancelled pick or missing data does nothing.
        if (requestCode == pickImageRequestCode && resultCode == RESULT_OK) {

            if (data != null) {
                Uri uri = data.getData();

                AppLogger.logDebug(getTag(), "Uri: " + uri.toString());
                CommonUtils.startImageCrop(this, uri);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) { // image crop result
            // The crop result is read before checking resultCode because both branches below use
            // it.
            CropImageView.CropResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {

                // Storing the cropped URI is what makes the done button upload an image instead of
                // submitting directly.
                imageUri = result.getUri();
                loadImagePreview(imageUri);

            } else if (resultCode == 204) { // crop error
                AppLogger.logException(getTag(), result.getError() + "");
                showMessage("Something went wrong. Try Again Later.", Snackbar.LENGTH_SHORT);
            }

        }
    }

    /**
     * The camera icon serves as the placeholder while loading, for a null source and on error.
     */
    private void loadImagePreview(Uri src) {

        Glide.with(getApplicationContext())
                .load(src)
                .placeholder(R.mipmap.ic_camera)
                .fallback(R.mipmap.ic_camera)
                .error(R.mipmap.ic_camera)
                .into(groupIcon);
    }

    /**
     * Held in a field so enableInput can reattach the same listener after disableInput removed it.
     */
    private View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            showImageSourceSheet();
        }
    };

    /**
     * Called from showProgress; it relies on the views found in onCreate being present.
     */
    private void disableInput() {
        groupNameInput.setEnabled(false);
        groupIcon.setOnClickListener(null);
        blackOverlay.setClickable(false);
    }

    private void enableInput() {
        groupNameInput.setEnabled(true);
        groupIcon.setOnClickListener(iconClickListener);
        blackOverlay.setClickable(true);
    }

    /**
     * Trims the input and rejects a length of 0 or 1, e.g. " a " becomes "a" and is rejected,
     * while "ab" is accepted and written into the group. The group must already be non-null.
     */
    private boolean validateGroupName() {

        String s = groupNameInput.getText().toString().trim();
        if (s != null && s.length() <= 1) {
            showMessage("Invalid Group Name", Snackbar.LENGTH_SHORT);
            return false;
        } else {
            group.setGroupName(s);
            return true;
        }
    }

    /**
     * A non-empty id switches the screen to edit mode: the title and name are filled and the icon
     * URL is built as prefix + id + suffix from ImageUrlStore, e.g. "P" + "42" + "S" gives "P42S".
     * Members are listed for both modes.
     */
    private void bindGroup(Group g) {

        if (g != null) {

            String groupId = g.getGroupId();
            if (groupId != null && !groupId.isEmpty()) {
                titleView.setText("Edit Group");
                String groupName = g.getGroupName();
                groupNameInput.setText(groupName);
                String urlPath[] = ImageUrlStore.getGroupPicUrls("key_small_suffix");
                String prefix = urlPath[0];
                String sufix = urlPath[1];
                String grpPicUrl = prefix + groupId + sufix;

                // Because the first listener returns true from onLoadFailed, Glide treats the
                // failure as handled and does not apply the error drawable itself; both listeners
                // still log.
                Glide.with(groupIcon.getContext().getApplicationContext())
                        .load(ApiClient.createUrlWithHeaders(grpPicUrl))
                        .placeholder(R.mipmap.ic_camera).thumbnail(Glide.with(groupIcon.getContext().getApplicationContext())
                        .load(R.mipmap.ic_camera)).error(R.mipmap.ic_camera)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                AppLogger.logException(getTag(), e + "");
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                AppLogger.logDebug(getTag(), resource + "");
                                return false;
                            }
                        }).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        AppLogger.logException(getTag(), e + "");

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        AppLogger.logDebug(getTag(), resource + "");

                        return false;
                    }
                })

                        .into(groupIcon);
            } else {
                titleView.setText("New Group");
            }
            // The adapter and layout manager are attached only when there is at least one member.
            List<Friend> list = g.getMembers();
            if (list != null && !list.isEmpty()) {

                FriendAdapter adapter = new FriendAdapter();
                adapter.submitList(list);
                membersList.setAdapter(adapter);
                membersList.setLayoutManager(new LinearLayoutManager(ConfirmGroupActivity.this, RecyclerView.VERTICAL, false));
            }
        }
    }

    /**
     * Installs the custom action bar and keeps its title and member count views. The count box is
     * hidden, back calls onBackPressed, and done starts validation and submission.
     */
    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setCustomView(R.layout.custom_action_bar_2);
            actionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(actionBar);

            actionBarView = actionBar.getCustomView();
            ImageView backButton = actionBarView.findViewById(R.id.img_action_back);
            ImageView doneButton = actionBarView.findViewById(R.id.img_done);

            titleView = actionBarView.findViewById(R.id.txt_screen_title);
            titleView.setText("New Group");

            LinearLayout box = actionBarView.findViewById(R.id.ll_selected_friend_count);
            box.setVisibility(View.GONE);

            memberCountView = actionBarView.findViewById(R.id.txt_member_count);

            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    onBackPressed();
                }
            });

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // While a submission is running, taps are ignored; validation also copies the
                    // trimmed name into the group before any upload.
                    if (!submitting) {
                        if (validateGroupName()) {
                            uploadImageThenSubmit();
                        }
                    }
                }
            });

            // The user id is read again in onCreate, after this call.
            userId = UserPrefs.getAppUserId(ConfirmGroupActivity.this);
        }
    }

    /**
     * setupActionBar must run before bindGroup, since bindGroup sets the title through titleView.
     * The snackbar is created only after rootView is found, and the group arrives under
     * "STR_GROUP_PARCEL".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_group);

        setupActionBar();

        rootView = findViewById(R.id.root_view);

        groupIcon = findViewById(R.id.img_group_icon);
        blackOverlay = findViewById(R.id.fl_black_overlay);
        // The overlay and progress container start hidden until showProgress runs.
        blackOverlay.setVisibility(View.GONE);

        groupNameInput = findViewById(R.id.edt_group_name);

        membersList = findViewById(R.id.rv_members);

        progressBar = findViewById(R.id.new_progress_bar);
        progressBar.setVisibility(View.GONE);
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);

        Intent intent = getIntent();

        if (intent != null && intent.getExtras() != null) {

            group = (Group) intent.getParcelableExtra("STR_GROUP_PARCEL");
            fromActivity = intent.getStringExtra("from_activity");
        }
        // Without that extra the group stays null and nothing is bound.
        if (group != null) {
            bindGroup(group);
        }

        // The token read here is sent by both upload routes.
        userId = UserPrefs.getAppUserId(getApplicationContext());
        authToken = UserPrefs.getAuthToken(getApplicationContext());

        groupIcon.setOnClickListener(iconClickListener);
    }

    /**
     * Tag used for every log entry written from this activity.
     */
    @Override
    public String getTag() {
        return "ConfirmGroupActivity";
    }

    /**
     * Returns this activity as the context ScreenHost requires.
     */
    @Override
    public Context getContext() {
        return this;
    }
}

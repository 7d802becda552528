/*
 * Shows one suggested wish passed in through the launch intent, binding the parceled copy at once
 * and then replacing it with the server copy from ApiRequests2.getWishDetails, or showing a
 * blocking dialog when the server copy's isReserved() is false. The wish field is the shared
 * state: each bindWish replaces it, and the like, remove, like-details and add-to-wishes actions
 * all read it when they fire. onCreate must set the views, snackbar and Glide requestManager
 * before any load or bind runs, and onStart attaches the refresh, like and add-wish listeners.
 * Shop Now shares the wish without waiting for a reply and then opens the wish's note as a URL.
 */
package com.pelvilia.android.suggest;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.api.ResponseCallback;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.firebase.MyFirebaseMessagingService;
import com.pelvilia.android.like.LikeDetailsActivity;
import com.pelvilia.android.logging.AnalyticsEvents;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.ItemPreview;
import com.pelvilia.android.wish.ShareData;
import com.pelvilia.android.wish.TimedFlag;
import com.pelvilia.android.wish.Wish;
import com.pelvilia.android.wish.add_wish.AddWishActivity;

import java.util.ArrayList;

/**
 * Activity that renders a single suggested wish (friend suggestion). Shows details such as image, title and details.
 */
public class SuggestDetailsActivity extends AppCompatActivity implements ScreenHost {

    /**
     * Points at the same R.id.swipe_refresh view as swipeRefreshLayout; it is used only as the
     * snackbar's anchor.
     */
    private View swipeContainer; // container
    private ImageView profilePic, likeIcon;
    private TextView nameView, descriptionView, likeCountView; // main body
    private MaterialButton shopNowButton, addWishButton;
    /**
     * Created once in onCreate with empty text and reused by showMessage, which changes its text
     * and duration before each show.
     */
    private Snackbar snackbar;
    /**
     * Glide manager tied to this activity and set in onCreate; every image load here goes through
     * it, so no bind may run before onCreate assigns it.
     */
    private RequestManager  requestManager;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Starts as the intent parcel and is replaced by bindWish with each server copy; click
     * handlers read it at click time, so they act on the latest copy.
     */
    private Wish wish = null; // main object being processed
    /**
     * Read from UserPrefs in onCreate and sent with each details request.
     */
    private String currentUserId = "";
    /**
     * Taken from the "from_activity" extra; it can be null when that extra is absent, which
     * onBackPressed checks for.
     */
    private String fromActivity = ""; // Caller activity
    /**
     * True while a like request is in flight; the like icon ignores taps until it clears, so at
     * most one like request runs at a time.
     */
    private boolean loadingLike = false; // While like api call happening
    private boolean shouldLoadDraft = false;

    /**
     * Stops both indicators because loadWish is started either with the top progress bar or by a
     * pull on the SwipeRefreshLayout.
     */
    private void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Only the progress bar is shown here; the swipe spinner is started by the SwipeRefreshLayout
     * itself when the user pulls.
     */
    private void showLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns an intent to render the suggestion details screen.
     *
     * @param activity    activity that needs to launch the suggestion details.
     * @param from        caller activity name from where the details page is being launched.
     * @param wish3       wish object to process.
     * @return intent for the activity.
     */
    public static Intent newIntent(Context activity, String from, Wish wish3) {
        // These extra keys must match the ones onCreate reads, or the screen finds no wish and
        // closes.
        Intent intent = new Intent(activity, SuggestDetailsActivity.class);
        intent.putExtra("from_activity", from);
        intent.putExtra("STR_WISH_PARCEL", wish3);
        return intent;
    }

    /**
     * Makes an API call to receive details of the wish/post from the backend.
     *
     * @param showTop whether to show a progress bar at the top of the screen
     */
    private void loadWish(final boolean showTop) {
        // Pull-to-refresh passes false because the swipe spinner already shows progress.
        if (showTop) showLoading();
        ApiRequests2.getWishDetails(this, currentUserId, wish, new ResponseCallback<Wish>() {
            @Override
            public void onResult(int code, Wish newWish, String message) {
                // On a non-200 code the current wish stays bound and only the server's message is
                // shown.
                if (code != 200) {
                    showMessage(message, Snackbar.LENGTH_SHORT);
                } else {
                    // A 200 with a null body changes nothing except stopping the indicators.
                    if (newWish != null) {
                        // check if still available
                        if (newWish.isReserved()) {
                            bindWish(newWish);
                        } else {
                            showUnavailableDialog();
                        }
                    }
                }
                // Runs on every path, so both the progress bar and the swipe spinner stop whatever
                // the result.
                hideLoading();
            }
        });
    }

    private void toggleLike() {
        // Set before the request so a second tap during the call is ignored by the like icon's
        // listener.
        loadingLike = true;
        ApiRequests2.likeWish(this, wish, new ResponseCallback<Wish>() {
            @Override
            public void onResult(int code, Wish updatedWish, String message) {
                // Cleared first on every result, including failures, so the user can tap like
                // again.
                loadingLike = false;
                if (code != 200) {
                    showMessage(message, Snackbar.LENGTH_SHORT);
                } else {
                    // When the reply carries a TimedFlag only the heart and count are rebound;
                    // otherwise the whole wish is reloaded with the top progress bar.
                    if (updatedWish != null && updatedWish.getTimedFlag() != null) {
                        TimedFlag timed = updatedWish.getTimedFlag();
                        bindLikeInfo(timed);
                    } else {
                        loadWish(true);
                    }
                }
            }
        });
    }

    /**
     * Reassigned on every call to showProfilePicDialog; the close button dismisses whichever
     * dialog was created last.
     */
    private Dialog profileDialog = null;

    private void showProfilePicDialog(String othersId) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SuggestDetailsActivity.this);
        LayoutInflater inflater = LayoutInflater.from(dialogBuilder.getContext());
        View dialogContainer = inflater.inflate(R.layout.profile_pic_dialog, null, false);

        ImageView imgProfilePic = dialogContainer.findViewById(R.id.img_profile_pic);
        ImageView imgCloseDialog = dialogContainer.findViewById(R.id.img_close_dialog);

        String[] picUrl = ImageUrlStore.getProfilePicUrls("key_large_suffix");
        // The URL is the large-size prefix plus the user id plus the suffix; the load below shows
        // the app logo as placeholder, thumbnail and error image and skips the disk cache, so the
        // picture is fetched anew each time.
        String url = picUrl[0] + othersId + picUrl[1];

        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) requestManager.load(ApiClient.createUrlWithHeaders(url))
                .placeholder(R.mipmap.ic_user_logo))
                .thumbnail(requestManager.load(R.mipmap.ic_user_logo))
                .error(R.mipmap.ic_user_logo))
                .diskCacheStrategy(DiskCacheStrategy.NONE)).into(imgProfilePic);

        dialogBuilder.setView(dialogContainer);
        profileDialog = dialogBuilder.create();

        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileDialog.dismiss();
            }
        });

        // Empty listener: dismissing needs no cleanup.
        profileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Nothing to do here
            }
        });

        // Make window transparent
        Window window = profileDialog.getWindow();
        // getWindow can return null, so the transparent background is applied only when a window
        // exists, leaving just the layout's own content visible.
        if (window != null) {
            View theView = window.getDecorView();
            theView.setBackgroundColor(Color.TRANSPARENT);
        }
        profileDialog.show();
    }

    /**
     * Shows the top progress bar while the remove request runs; removeSuggestion is reached only
     * from the overflow menu.
     */
    private void removeSuggestion(Wish wishToRemove) {
        showLoading();
        ApiRequests2.removeSuggestion(this, wishToRemove, new ResponseCallback<Wish>() {
            @Override
            public void onResult(int code, Wish removedWish, String message) {
                if (code != 200) {
                    showMessage(message, Snackbar.LENGTH_SHORT);
                } else {
                    // Both a snackbar and a toast are shown because the screen closes right after;
                    // the toast stays visible once this activity is gone.
                    showMessage(message, Snackbar.LENGTH_SHORT);
                    showToast(message, Toast.LENGTH_SHORT);
                    // Leaves the screen once the server confirms the removal.
                    onBackPressed(); // Exit
                }
                hideLoading();
            }
        });
    }

    /**
     * Reads the like state from the TimedFlag: isEnabled picks the filled or empty heart and
     * getTimestamp is used as the like count. For example enabled with timestamp 3 gives a filled
     * heart and a visible count of formatLikes(3). A null flag leaves the count at 0, so the count
     * is hidden and the heart is not changed.
     */
    private void bindLikeInfo(TimedFlag timedFlag) {
        long likeCount = 0;
        if (timedFlag != null && likeIcon != null) {
            boolean hasLiked = timedFlag.isEnabled();
            likeCount = timedFlag.getTimestamp();
            int heartResId = (hasLiked ? R.drawable.ic_heart_filled_2 : R.drawable.ic_heart_2);
            requestManager.load(heartResId).into(likeIcon);
        }
        if (likeCount > 0) {
            likeCountView.setVisibility(View.VISIBLE);
            likeCountView.setText(CommonUtils.formatLikes(likeCount));
            // Reset on every bind; the click opens the like list for the wish field as it is at
            // click time.
            likeCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent activity = LikeDetailsActivity.createIntent(SuggestDetailsActivity.this, getTag(), wish);
                    startActivity(activity);
                }
            });
        } else {
            likeCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Init the custom action bar. Used to show name who shared the suggestion.
     */
    private void setupActionBar(UserProfile creator) {
        // When there is no support action bar nothing is set up, including the back and menu
        // buttons.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.custom_action_bar_friends_wish);
            actionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(actionBar);

            // Get views from action bar
            View customView = actionBar.getCustomView();
            ImageView btnActionBack = customView.findViewById(R.id.img_action_back);
            ImageView imgActionBasePic = customView.findViewById(R.id.img_action_profile_pic);
            TextView txtActionBaseTitle = customView.findViewById(R.id.txt_screen_title);
            TextView txtActionBaseName = customView.findViewById(R.id.txt_name);
            ImageView imgActionBaseMenu = customView.findViewById(R.id.img_more_vert_black);
            // The overflow icon is always shown so the remove action stays reachable.
            imgActionBaseMenu.setVisibility(View.VISIBLE); // visible

            // Set the screen titles
            txtActionBaseTitle.setText("Suggestion");

            // Set the sender name and profile pic
            if (creator != null) {
                String userId = creator.getId();
                String displayName = creator.getName();

                // Same URL pattern as the dialog's, but with the small-size suffix.
                String[] picUrl = ImageUrlStore.getProfilePicUrls("key_small_suffix");
                String url = picUrl[0] + userId + picUrl[1];

                // With a null or empty display name the name and title are both cleared and the
                // picture is neither loaded nor made clickable.
                if (displayName != null && !displayName.isEmpty()) {
                    // A display name X is shown as "X's".
                    txtActionBaseName.setText(displayName + "'s");

                    // Show the sender profile pic
                    ((RequestBuilder) ((RequestBuilder) requestManager.load(ApiClient.createUrlWithHeaders(url))
                            .placeholder(R.mipmap.ic_user_logo))
                            .thumbnail(requestManager.load(R.mipmap.ic_user_logo))
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    AppLogger.logDebug(getTag(), ""+resource);
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    AppLogger.logException(getTag(), ""+e);
                                    // Returning true tells Glide the failure is handled, so it
                                    // does not update the target and the placeholder stays; the
                                    // second listener still runs and logs.
                                    return true;
                                }
                            })
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    AppLogger.logDebug(getTag(), ""+resource);
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    AppLogger.logException(getTag(), ""+e);
                                    // This listener returns false; the first listener's true
                                    // already decides that the target is left alone.
                                    return false;
                                }
                            })
                            .diskCacheStrategy(DiskCacheStrategy.NONE)).into(imgActionBasePic);
                    // The click opens the large picture for the same user id used for the small
                    // one.
                    imgActionBasePic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showProfilePicDialog(userId);
                        }
                    });
                }  else {
                    txtActionBaseName.setText("");
                    txtActionBaseTitle.setText("");
                }
            }

            // Back arrow in the custom bar behaves like the system back, including the result
            // logic in onBackPressed.
            btnActionBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed(); // Up button
                }
            });

            // Overflow opens the popup whose only handled item removes this suggestion.
            imgActionBaseMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOverflowMenu(v);
                }
            });
        }
    }

    /**
     * Called twice at startup, first with the parceled wish and then with the server copy, so
     * every view it sets is simply overwritten on each call.
     */
    private void bindWish(Wish newWish) {
        wish = newWish; // update object with latest
        final String pid = newWish.getId();
        String title = newWish.getTitle();
        String description = newWish.getDescription();
        final String note = newWish.getNote();
        nameView.setText(title);
        descriptionView.setText(description);

        bindLikeInfo(newWish.getTimedFlag());

        // CTA button
        if (newWish.getCreatorImage() != null && newWish.getCreatorImage().equalsIgnoreCase("donate")) {
            // A creator-image value of "donate", in any case, switches the label; any other value,
            // or null, gives "Shop Now".
            shopNowButton.setText("Donate Now");
        } else {
            shopNowButton.setText("Shop Now");
        }

        // Show the main picture of the wish/post
        String[] picUrl = ImageUrlStore.getSuggestPicUrls("key_large_suffix");
        // The main picture URL is the suggestion prefix plus the wish id plus the large suffix;
        // the load sets no placeholder and skips the disk cache.
        String url = picUrl[0] + pid + picUrl[1];
        ((RequestBuilder) ((RequestBuilder) requestManager.load(ApiClient.createUrlWithHeaders(url))
                .placeholder(null))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        AppLogger.logDebug(getTag(), ""+resource);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        AppLogger.logException(getTag(), ""+e);
                        // As in the action bar, true marks the failure as handled so Glide leaves
                        // the ImageView alone.
                        return true;
                    }
                })
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        AppLogger.logDebug(getTag(), ""+resource);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        AppLogger.logException(getTag(), ""+e);
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.NONE)).into(profilePic);

        // Load CTA if valid
        if (!CommonUtils.isNullOrEmpty(note)) {
            // The button is shown only when the wish has a note, and the note is the URL it opens.
            shopNowButton.setVisibility(View.VISIBLE);
            shopNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Update the share data
                    final String desc =  newWish.getPreview() == null ? "" : newWish.getPreview().getSubtitle();
                    final String imgUrl = newWish.getPreview() == null ? "" : newWish.getPreview().getImageUrl();
                    ShareData sharedData = new ShareData("suggest", newWish.getNote(), desc, imgUrl, newWish.getId());
                    // share the wish/post. No callback is needed
                    ApiRequests2.shareWish(SuggestDetailsActivity.this, sharedData, null);


                    CommonUtils.openUrl(SuggestDetailsActivity.this, getTag(), note);
                    // Log shop now clicked
                    AnalyticsEvents.logSuggestShopNowClick(SuggestDetailsActivity.this);
                }
            });
        } else {
            shopNowButton.setVisibility(View.GONE);
        }
        // Runs on every bind, so the action bar is rebuilt from the latest creator each time.
        setupActionBar(newWish.getCreator()); // Show heading, pic of who shared with you
    }

    /**
     * Menu to show when user taps on overflow icon
     *
     * @param view overflow icon
     * @return true
     */
    private boolean showOverflowMenu(View view) {

        // Built fresh on each tap of the overflow icon.
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater()
                .inflate(R.menu.menu_friend_suggest_details, popupMenu.getMenu());
        popupMenu.show();

        // Set the menu handler for various items
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                int itemId = menuItem.getItemId();
                if (itemId == R.id.action_remove_suggest) {
                    // Passes the current wish field, which holds the latest server copy.
                    removeSuggestion(wish);
                }
                return false;
            }
        });
        return true;
    }

    /**
     * Show a toast message to convey a message to the user.
     *
     * @param msg      message to show as toast
     * @param duration duration of the toast
     */
    private void showToast(String msg, int duration) {
        // Null or empty messages are skipped; unlike showMessage, a whitespace-only message is
        // still shown.
        if (msg != null && !msg.isEmpty()) {
            Toast.makeText(this, msg, duration).show();
        }
    }

    // Do not allow to process post anymore as it is unavailable
    private void showUnavailableDialog() {
        // Hides the content so nothing on the screen can be used behind the dialog.
        swipeRefreshLayout.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomMaterialDialog);
        builder.setTitle("")
                .setMessage("This suggestion is no longer available.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onBackPressed(); // Exit when OK clicked
                    }
                });
        final Dialog dialog = builder.create();
        // Not cancelable, so back or an outside tap cannot close it; only OK does, and OK leaves
        // the screen.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Show a message inside a snackbar
     *
     * @param msg          message to show
     * @param lengthOption See {@link Snackbar} length options
     */
    @Override
    public void showMessage(String msg, int lengthOption) {
        // Does nothing before onCreate has made the snackbar, or when the message is null or blank
        // after trimming.
        if (snackbar != null && msg != null && !msg.trim().isEmpty()) {
            snackbar.setText(msg)
                    .setDuration(lengthOption)
                    .show();
        }
    }

    @Override
    public String getTag() {
        // Used as the log tag and passed to other screens as the caller's name.
        return "SuggestDetailsAct";
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // The normal back handling runs first; for the notification and splash callers a result
        // code of 0 is also set and finish is called as well.
        super.onBackPressed();
        // When launched from a notification or the splash screen, also finish with a result
        if (!CommonUtils.isNullOrEmpty(fromActivity) &&
                (fromActivity.equalsIgnoreCase(MyFirebaseMessagingService.logTag)
                || fromActivity.equalsIgnoreCase("SplashScreenActivity"))) {
            Intent result = new Intent();
            setResult(0, result);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_details);

        // Init
        swipeContainer = findViewById(R.id.swipe_refresh);
        descriptionView = findViewById(R.id.txt_des);
        nameView = findViewById(R.id.txt_name);
        profilePic = findViewById(R.id.img_pic);
        progressBar = findViewById(R.id.progress_circular);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);

        likeIcon = findViewById(R.id.img_like);
        likeCountView = findViewById(R.id.txt_like_count);

        addWishButton = findViewById(R.id.btn_add_wish);
        shopNowButton = findViewById(R.id.btn_shop_now);

        // Anchored to the swipe container and reused for every message.
        snackbar = Snackbar.make(swipeContainer, "", Snackbar.LENGTH_SHORT);
        requestManager = Glide.with(this);
        currentUserId = UserPrefs.getAppUserId(getApplicationContext());

        Intent intent = getIntent();
        // With no extras nothing loads or binds and the views stay empty.
        if (intent != null && intent.getExtras() != null) {
            fromActivity = intent.getStringExtra("from_activity");
            wish = intent.getParcelableExtra("STR_WISH_PARCEL");
            if (wish != null && !CommonUtils.isNullOrEmpty(wish.getId())) {
                // The server request starts and the parceled copy is bound at once, so content
                // shows before the reply arrives.
                loadWish(true);
                // Bind basic info immediately
                bindWish(wish);
            } else {
                // A missing wish, or one without an id, cannot be loaded, so the screen closes.
                onBackPressed();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Pull-to-refresh reloads without the top progress bar, since the swipe spinner already
        // shows.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWish(false);
            }
        });

        addWishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create the preview for the new wish screen
                ItemPreview previewClone = wish.getPreview() != null ?
                        new ItemPreview("suggest", wish.getPreview().getSubtitle(), "", wish.getId()) :
                        new ItemPreview("suggest", "", "", wish.getId());

                wish.setPreview(previewClone); // update

                AnalyticsEvents.logSuggestAddToWishClick(SuggestDetailsActivity.this);

                // Events, gifts and viewers are emptied on the shared wish field itself before it
                // is handed to AddWishActivity, so this screen's copy changes too.
                wish.setEvents(new ArrayList<>());
                wish.setGifts(new ArrayList<>());
                wish.setViewers(new ArrayList<>());
                Intent intent = AddWishActivity.createIntent(SuggestDetailsActivity.this, getTag(), "STR_SUGGEST", wish);
                startActivity(intent);
            }
        });

        likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps while a like request is pending are dropped.
                if (!loadingLike) {
                    toggleLike();
                }
            }
        });
    }
}

/*
 * Shows another user's shared wish list, depending on the state of that user's profile. onCreate
 * reads a UserProfile from the intent, and loadUser then fetches it again. An unverified profile
 * shows the inactive view, a profile whose getPhotoUrl() is null or empty gets the add-friend
 * dialog, and any other profile loads wishes page by page through ApiRequests2.getUserWishes.
 * Loaded pages collect in the wishes field, which feeds WishAdapter, and PagingState carries the
 * paging cursor between calls, so resetWishes must run before a fresh load to restart the offset
 * at zero.
 */
package com.pelvilia.android.wish;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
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
import com.pelvilia.android.api.ListResponseCallback;
import com.pelvilia.android.api.PagingState;
import com.pelvilia.android.api.ResponseCallback;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.events.FriendsEventListActivity;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.RecyclerItemTouchListener;
import com.pelvilia.android.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

public class FriendsWishListActivity extends AppCompatActivity implements ScreenHost {

    /**
     * Used as the log tag and passed to WishDetailsActivity.createIntent and
     * FriendsEventListActivity.createIntent when this screen starts them.
     */
    private static final String TAG = "FriendsWishListAct";
    private View rootView;
    private View contentView;
    private View noDataView;
    private View inactiveView;
    private ProgressBar progressBar;
    private ProgressBar rvProgressBar;
    /**
     * The dialogs are kept in fields so that dismissDialogs and the close buttons can reach them
     * after they are built.
     */
    private Dialog addFriendDialog = null;
    private Dialog secondaryDialog = null;
    private Dialog profilePicDialog = null;
    private MaterialButton filterButton;
    private MaterialButton tellFriendButton;
    private ImageView img_event_calendar;
    private WishAdapter adapter;
    private String fromActivity = "";
    private String deviceId = "";
    private String authToken = "";
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private Snackbar snackbar;
    /**
     * Stops a second details screen from opening on quick repeated taps. It is set after
     * WishDetailsActivity starts and cleared in onResume, in dismissDialogs and when the
     * add-friend dialog closes.
     */
    private boolean detailsOpened;
    private RecyclerItemTouchListener itemTouchListener;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Holds every page loaded so far. Its size is the offset for the next page request, and on the
     * first load this list is what gets submitted to the adapter.
     */
    private ArrayList<Wish> wishes = new ArrayList<>();
    /**
     * The filter value sent with each request, which showFilterDialog sets to all, open, claimed
     * or fulfilled. The four labels below are the matching texts for the filter button.
     */
    private String filterType = "all";
    private String filterLabel = "Filter";
    private String openLabel = "Open";
    private String claimedLabel = "Claimed";
    private String fulfilledLabel = "Fulfilled";

    /**
     * The paging cursor shared across requests. loadWishes reads loading and lastSyncId, the
     * scroll listener reads hasMore and loading, and resetWishes resets it.
     */
    private PagingState paging = new PagingState();

    /**
     * Starts as the profile from the intent and is later replaced by the fetched profile or by the
     * profile returned from a friend request.
     */
    private UserProfile user = null;

    /**
     * Requests the next page using wishes.size() as the offset, so it asks from 0 after
     * resetWishes and from 20 once 20 items are loaded. No request is made while paging.loading is
     * true. force shows the full-screen spinner, and the in-list spinner appears only when
     * paging.lastSyncId is above -1.
     */
    private void loadWishes(final String filter, boolean force) {
        if (!paging.loading) {
            showProgress(force, paging.lastSyncId > -1);

            ApiRequests2.getUserWishes(FriendsWishListActivity.this, user, filter, paging, wishes.size(), new ListResponseCallback<Wish>() {
                @Override
                public void onResult(int status, List<Wish> wishes, String message) {
                    if (status != 200) {
                        showMessage(message, Snackbar.LENGTH_LONG);
                    } else {
                        // Inside this callback, the wishes parameter hides the field, so
                        // appendWishes receives only the new page.
                        appendWishes(wishes);
                    }

                    // Runs on both outcomes and also stops the swipe-refresh indicator.
                    hideProgress();
                }
            });
        }
    }

    /**
     * Refetches the profile before showing anything. An unverified profile shows the inactive
     * view. A verified one with an empty friend id gets the add-friend prompt instead of the wish
     * list.
     */
    private void loadUser() {
        // Shows only the full-screen spinner, and the callback hides it before it branches.
        showProgress(true, false);

        ApiRequests2.loadUserProfile(this, user, new ResponseCallback<UserProfile>() {
            @Override
            public void onResult(int status, UserProfile userProfile, String message) {
                hideProgress();
                if (status != 200) {
                    showMessage(message, Snackbar.LENGTH_LONG);
                } else {
                    // showMessage ignores blank text, so a success that comes with an empty
                    // message shows nothing.
                    showMessage(message, Snackbar.LENGTH_LONG);

                    // The fetched profile replaces user only when it is verified. Otherwise the
                    // older profile stays and the inactive view is shown.
                    if (userProfile.isVerified()) {
                        user = userProfile;

                        // This null-or-empty check on getPhotoUrl() decides between the add-friend
                        // dialog and loading the list. setupActionBar uses the same check to
                        // decide whether to show the overflow icon.
                        String authType = user.getPhotoUrl();
                        if (authType == null || authType.isEmpty()) {
                            showAddFriendDialog(user);
                        } else {
                            loadWishes(filterType, true);
                        }
                        // The content area is made visible even while the add-friend dialog is
                        // showing on top of it.
                        showContent(true);
                    } else {
                        showContent(false);
                    }
                }
            }
        });
    }

    /**
     * Builds the launch intent. Both extra keys must match what onCreate reads, and the profile is
     * stored as a parcelable extra.
     */
    public static Intent createIntent(Context i, String frmAct, UserProfile i_usr) {
        Intent intent = new Intent(i, FriendsWishListActivity.class);
        intent.putExtra("from_activity", frmAct);
        intent.putExtra("STR_USER_PARCEL", i_usr);

        return intent;
    }

    /**
     * Closes at most one dialog: the add-friend dialog if it is showing, otherwise the secondary
     * one. Calling dismiss() on the add-friend dialog does not fire its cancel listener, so the
     * screen stays open. Calling cancel() on the secondary dialog does fire its cancel listener.
     */
    private void dismissDialogs() {
        if (addFriendDialog != null && addFriendDialog.isShowing()) {
            addFriendDialog.dismiss();
        } else if (secondaryDialog != null && secondaryDialog.isShowing()) {
            secondaryDialog.cancel();
        }

        detailsOpened = false;
    }

    /**
     * Builds the prompt shown when the profile has no friend id. Closing or cancelling it leaves
     * the screen through onBackPressed. A plain dismiss, as from dismissDialogs, keeps the screen
     * open.
     */
    private void showAddFriendDialog(final UserProfile user) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        View dialogView = inflater.inflate(R.layout.add_friend_dialog, null, false);

        MaterialButton btnAddFriend = dialogView.findViewById(R.id.btn_add_friend);
        TextView txtName = dialogView.findViewById(R.id.txt_name);
        TextView txtNote = dialogView.findViewById(R.id.txt_note);
        ImageView profile_pic = dialogView.findViewById(R.id.img_profile_pic);
        final ProgressBar progress = dialogView.findViewById(R.id.progress_circular_dialog);
        ImageView img_Close = dialogView.findViewById(R.id.img_close_dialog);
        // The dialog's spinner starts hidden and appears only after the add button is pressed.
        // Nothing in this method hides it again.
        progress.setVisibility(View.GONE);

        String friendAppId = user.getId();
        String friendName = user.getName();
        String[] profilePicUrls = ImageUrlStore.getProfilePicUrls("key_small_suffix");
        String profilePicBaseUrl = profilePicUrls[0];
        String profilePicSuffix = profilePicUrls[1];
        // The picture URL is the base, the user's id and the suffix joined together. ImageUrlStore
        // returns the base at index 0 and the suffix at index 1 for the key_small_suffix key.
        String fullUrl = profilePicBaseUrl + friendAppId + profilePicSuffix;

        // The load goes through the application context, so the request is not tied to this
        // activity's lifecycle. The placeholder logo also serves as the thumbnail. The call to
        // listener sets the first listener and addListener adds a second one, so each result is
        // logged twice.
        Glide.with(getContext().getApplicationContext())
                .load(ApiClient.createUrlWithHeaders(fullUrl))
                .placeholder(R.mipmap.ic_user_logo)
                .thumbnail(Glide.with(getContext().getApplicationContext()).load(R.mipmap.ic_user_logo))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                     boolean isFirstResource) {
                        AppLogger.logDebug(TAG, "" + resource);

                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        AppLogger.logException(TAG, "" + e);
                        // Returning true tells Glide the failure has been handled. Glide then does
                        // not pass the failure on to the target, and the placeholder logo stays in
                        // place.
                        return true;
                    }
                })
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                     boolean isFirstResource) {
                        AppLogger.logDebug(TAG, "" + resource);

                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        AppLogger.logException(TAG, "" + e);
                        return false;
                    }
                }).into(profile_pic);

        // txtNote is filled only inside this check, so a layout without txt_name leaves the note
        // at its layout text.
        if (null != txtName) {
            txtName.setText(friendName);

            if (friendName != null && !friendName.isEmpty()) {
                txtNote.setText(("Add " + friendName + " as friend to see shared wishes.\n"));
            } else {
                txtNote.setText("Add as friend to see shared wishes.");
            }
        }

        btnAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is made unclickable before the request so that a second tap cannot
                // send it again. It is not turned back on here: success dismisses the dialog and
                // failure calls onBackPressed.
                btnAddFriend.setClickable(false);
                progress.setVisibility(View.VISIBLE);

                sendFriendRequest(user);
            }
        });


        builder.setView(dialogView);
        // Stored in the field so that dismissDialogs can close it after a request succeeds.
        addFriendDialog = builder.create();

        img_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailsOpened = false;
                onBackPressed();
            }
        });

        addFriendDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        addFriendDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                detailsOpened = false;
                onBackPressed();
            }
        });

        Window window2 = addFriendDialog.getWindow();

        if (null != window2) {
            // The transparent decor background lets the inflated layout's own background show
            // without the default window background behind it.
            window2.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }

        addFriendDialog.show();
    }

    /**
     * Shows the large picture for the given id in a dialog. Unlike the add-friend dialog, its
     * close button only dismisses the dialog and leaves the screen open.
     */
    private void showProfilePic(String appUserId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        View dialogView = inflater.inflate(R.layout.profile_pic_dialog, null, false);

        ImageView profile_pic = dialogView.findViewById(R.id.img_profile_pic);
        ImageView img_close = dialogView.findViewById(R.id.img_close_dialog);

        // Builds the URL the same way as the small picture but with key_large_suffix.
        String[] profilePicUrls = ImageUrlStore.getProfilePicUrls("key_large_suffix");
        String profilePicBaseUrl = profilePicUrls[0];
        String profilePicSuffix = profilePicUrls[1];
        String url = profilePicBaseUrl + appUserId + profilePicSuffix;

        if (url != null && !url.isEmpty()) {
            // Nothing is written to the disk cache, so the large image is fetched again from the
            // network each time the dialog opens.
            Glide.with(getContext().getApplicationContext())
                    .load(ApiClient.createUrlWithHeaders(url))
                    .placeholder(R.mipmap.ic_user_logo)
                    .thumbnail(Glide.with(getContext().getApplicationContext()).load(R.mipmap.ic_user_logo))
                    .fallback(R.mipmap.ic_user_logo).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(profile_pic);
        } else {
            Glide.with(getContext().getApplicationContext())
                    .load(R.mipmap.ic_user_logo)
                    .placeholder(R.mipmap.ic_user_logo)
                    .error(R.mipmap.ic_user_logo)
                    .fallback(R.mipmap.ic_user_logo)
                    .into(profile_pic);
        }

        builder.setView(dialogView);
        profilePicDialog = builder.create();

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                profilePicDialog.dismiss();
            }
        });

        profilePicDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        Window window2 = profilePicDialog.getWindow();

        if (null != window2) {
            window2.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }

        profilePicDialog.show();
    }

    /**
     * On success the returned profile replaces user and the friend-id check runs again. If it is
     * still empty, the add-friend prompt is shown again rather than the list.
     */
    private void sendFriendRequest(final UserProfile friend) {
        // friend is the profile shown in the dialog. On failure its action is set back to Add and
        // the screen is left through onBackPressed.
        ApiRequests2.addFriend(this, friend, new ResponseCallback<UserProfile>() {
            @Override
            public void onResult(int status, UserProfile added, String message) {
                if (status != 200) {
                    showMessage(message, Snackbar.LENGTH_LONG);
                    friend.setAction("Add");
                    onBackPressed();
                } else {
                    showMessage(message, Snackbar.LENGTH_LONG);
                    // dismissDialogs closes the add-friend dialog with dismiss(), which skips the
                    // cancel listener and so keeps the screen open.
                    dismissDialogs();

                    // The response replaces user, so later calls for events and unfriending use
                    // the returned profile.
                    user = added;

                    String authType = user.getPhotoUrl();
                    if (authType == null || authType.isEmpty()) {
                        showAddFriendDialog(user);
                    } else {
                        loadWishes(filterType, true);
                    }
                }

                // Hides the activity's spinners on both outcomes. The dialog's own spinner is not
                // one of them.
                hideProgress();
            }
        });
    }

    /**
     * Must run before a fresh loadWishes. Clearing the list sets the next offset back to 0, and
     * paging.reset clears the cursor.
     */
    private void resetWishes() {
        paging.reset();

        wishes.clear();

        adapter.notifyDataSetChanged();
    }

    /**
     * A null or empty page adds nothing, but the empty-state views are still updated.
     */
    private void appendWishes(List<Wish> newItems) {
        if (newItems != null && !newItems.isEmpty()) {
            if (wishes == null) {
                wishes = new ArrayList<>();
            }

            // For example, with 10 items loaded and 5 arriving, posStart is 10 and items 10 to 14
            // are reported as inserted.
            final int posStart = wishes.size();
            wishes.addAll(newItems);

            int itemCount = adapter.getItemCount();
            // When the adapter has no items yet, the whole list is submitted instead of reporting
            // an inserted range.
            if (itemCount <= 0) {
                adapter.submitList(wishes);
            } else {
                adapter.notifyItemRangeInserted(posStart, newItems.size());
            }
        }

        // Shows the no-data view whenever nothing is loaded, including when a filter returns an
        // empty first page.
        if (wishes != null && !wishes.isEmpty()) {
            noDataView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the custom action bar from user as it is when onCreate runs, which is the profile from
     * the intent. The profile fetched by loadUser arrives later and is not applied here.
     */
    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setCustomView(R.layout.custom_action_bar_wishlist);
            ab.setDisplayShowCustomEnabled(true);

            CommonUtils.hideActionBarShadow(ab);

            View customNav = ab.getCustomView();
            final ImageView img_back = customNav.findViewById(R.id.img_action_back);
            final ImageView img_other_profile_pic = customNav.findViewById(R.id.img_action_profile_pic);
            // Kept in a field because showContent shows or hides the events icon along with the
            // content.
            img_event_calendar = customNav.findViewById(R.id.img_event_calendar);
            ImageView img_more_vert = customNav.findViewById(R.id.img_more_vert_black);
            TextView title = customNav.findViewById(R.id.txt_screen_title);

            // With no user, the title, picture and overflow visibility keep their layout values,
            // but the back, events and overflow clicks are still wired up.
            if (null != user) {
                title.setText(user.getName());

                final String appUserId = user.getId();
                String[] profilePicUrls = ImageUrlStore.getProfilePicUrls("key_small_suffix");
                String profilePicBaseUrl = profilePicUrls[0];
                String profilePicSuffix = profilePicUrls[1];
                String fullUrl = profilePicBaseUrl + appUserId + profilePicSuffix;

                // The small action-bar picture also skips the disk cache, so it is fetched again
                // each time the bar is built.
                Glide.with(getContext().getApplicationContext())
                        .load(ApiClient.createUrlWithHeaders(fullUrl))
                        .placeholder(R.mipmap.ic_user_logo)
                        .thumbnail(Glide.with(getContext().getApplicationContext()).load(R.mipmap.ic_user_logo))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                             boolean isFirstResource) {
                                AppLogger.logDebug(TAG, "" + resource);

                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                AppLogger.logException(TAG, "" + e);
                                return true;
                            }
                        })
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                             boolean isFirstResource) {
                                AppLogger.logDebug(TAG, "" + resource);

                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                AppLogger.logException(TAG, "" + e);
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(img_other_profile_pic);

                img_other_profile_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the large picture for the id captured when the bar was built.
                        showProfilePic(appUserId);
                    }
                });

                // The overflow menu, which holds unfriend, is offered only when the profile has an
                // friend id.
                if (user.getPhotoUrl() != null && !user.getPhotoUrl().isEmpty()) {
                    img_more_vert.setVisibility(View.VISIBLE);
                    img_more_vert.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showMoreMenu(view);
                        }
                    });
                } else {
                    img_more_vert.setVisibility(View.GONE);
                }
            }

            img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            img_event_calendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the user field when the icon is tapped, so after a friend request the
                    // returned profile is the one passed on.
                    Intent intent = FriendsEventListActivity.createIntent(FriendsWishListActivity.this, TAG, user);
                    startActivity(intent);
                }
            });

            // This listener is set whether or not the branch above showed the icon, so the icon's
            // visibility decides whether it can be tapped.
            img_more_vert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMoreMenu(view);
                }
            });
        }
    }

    /**
     * Switches between the list area and the inactive view. The events icon follows the list area
     * and is skipped if no action bar was set up.
     */
    private void showContent(boolean show) {
        if (show) {
            contentView.setVisibility(View.VISIBLE);
            inactiveView.setVisibility(View.GONE);

            if (img_event_calendar != null) {
                img_event_calendar.setVisibility(View.VISIBLE);
            }
        } else {
            contentView.setVisibility(View.GONE);
            inactiveView.setVisibility(View.VISIBLE);

            if (img_event_calendar != null) {
                img_event_calendar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks for confirmation first. Yes calls unfriend with the current user, and No only cancels
     * the dialog.
     */
    private void confirmUnfriend() {
        String msg = "Are you sure you want to Unfriend ?";
        String suggestionText = "Already shared wishes & events are still visible to " + user.getName() + " till you modify those wishes.";
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomMaterialDialog);
        builder.setTitle(msg)
                .setMessage(suggestionText)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unfriend(user);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Maps the item index from wish_list_filter_spinner to a filter value and a button label: 0 is
     * all, 1 open, 2 claimed and 3 fulfilled. Any choice, including the current one, clears the
     * list and reloads it from the first page.
     */
    private void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogFilter);
        builder.setItems(R.array.wish_list_filter_spinner, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    filterType = "all";
                    filterButton.setText(filterLabel);
                } else if (which == 1) {
                    filterType = "open";
                    filterButton.setText(openLabel);
                } else if (which == 2) {
                    filterType = "claimed";
                    filterButton.setText(claimedLabel);
                } else if (which == 3) {
                    filterType = "fulfilled";
                    filterButton.setText(fulfilledLabel);
                }

                // resetWishes must come first so that the forced load asks for offset 0 with a
                // cleared cursor.
                resetWishes();
                loadWishes(filterType, true);

                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * The click listener is attached after show(), which still works because menu clicks arrive
     * later. Only action_un_friend is handled.
     */
    private boolean showMoreMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(
                R.menu.menu_friend_wish_list, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.action_un_friend) {
                    confirmUnfriend();
                }

                return false;
            }
        });
        return true;
    }

    /**
     * Only shows bars, with each flag controlling one bar. hideProgress is the method that hides
     * them.
     */
    private void showProgress(boolean progress, boolean rvProgress) {
        if (progress && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (rvProgress && rvProgressBar != null) {
            rvProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void showToast(String msg, int duration) {
        if (msg != null && !msg.isEmpty()) {
            Toast.makeText(this, msg, duration).show();
        }
    }

    /**
     * Sends the unfriend request through ApiRequests2.addFriend2. Success shows a short toast and
     * leaves the screen, while failure keeps the screen open and shows a snackbar.
     */
    private void unfriend(UserProfile friend) {
        showProgress(true, false);
        ApiRequests2.addFriend2(this, friend, new ResponseCallback<UserProfile>() {
            @Override
            public void onResult(int status, UserProfile data, String message) {
                hideProgress();
                if (status != 200) {
                    showMessage(message, Snackbar.LENGTH_LONG);
                } else {
                    // A toast stays visible after onBackPressed leaves the screen, unlike the
                    // snackbar attached to this screen's root view.
                    showToast(message, Toast.LENGTH_SHORT);
                    onBackPressed();
                }
            }
        });
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (rvProgressBar != null) {
            rvProgressBar.setVisibility(View.GONE);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Reuses the single snackbar made in onCreate. A call made before that, or with blank text,
     * does nothing.
     */
    @Override
    public void showMessage(String message, int duration) {
        if (snackbar != null) {
            if (null != message && !message.trim().isEmpty())
                snackbar.setText(message).setDuration(duration).show();
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Returns the activity itself. The Glide calls in this class use getApplicationContext on it.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Order matters here: the views and snackbar must exist and the adapter must be attached
     * before loadUser, because its callbacks show messages and append to the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_friends_wish_list);

        swipeRefresh = findViewById(R.id.swipe_refresh);
        rootView = findViewById(R.id.root_view);
        contentView = findViewById(R.id.rl_view);
        progressBar = findViewById(R.id.progress_circular);
        rvProgressBar = findViewById(R.id.progress_circular_rv);
        recyclerView = findViewById(R.id.rv_wish_list);
        filterButton = findViewById(R.id.btn_filter);
        // Hides any spinners the layout shows at start. It can run this early because swipeRefresh
        // and both progress bars were already found above.
        hideProgress();
        noDataView = findViewById(R.id.ll_no_data);
        tellFriendButton = findViewById(R.id.btn_tell_friend);
        noDataView.setVisibility(View.GONE);
        inactiveView = findViewById(R.id.ll_in_active);
        inactiveView.setVisibility(View.GONE);

        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);

        // Create a vertical LinearLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        // Initialize the WishAdapter.
        adapter = new WishAdapter("STR_FRIENDS_WISH");
        recyclerView.setAdapter(adapter);

        Intent intent = getIntent();
        // If the intent has no extras, no request is made and the screen stays in its starting
        // state.
        if (null != intent && null != intent.getExtras()) {
            user = intent.getParcelableExtra("STR_USER_PARCEL");

            fromActivity = intent.getStringExtra("from_activity");
            // A profile without an id cannot be fetched, so the screen is left at once.
            if (null != user && user.getId() != null && !user.getId().isEmpty()) {
                loadUser();
            } else {
                onBackPressed();
            }
        }

        deviceId = UserPrefs.getAppUserId(FriendsWishListActivity.this);
        authToken = UserPrefs.getAuthToken(getApplicationContext());

        // Runs after user is read, so the bar shows the name and picture of the profile that was
        // passed in.
        setupActionBar();
    }

    /**
     * The listeners below are rebuilt on every resume. The old touch and scroll listeners are
     * removed first so they do not pile up.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Cleared here so that taps work again after returning from the details screen.
        detailsOpened = false;

        // Refresh items
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull clears the list and fetches the profile again. That fetch then reloads
                // wishes from offset 0 if the profile is still verified and getPhotoUrl() is not
                // empty.
                resetWishes();
                loadUser();
            }
        });

        if (itemTouchListener != null) {
            recyclerView.removeOnItemTouchListener(itemTouchListener);
        }
        itemTouchListener = new RecyclerItemTouchListener(this, recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemDoubleTap(View v, int position) {
                AppLogger.logDebug(TAG, "onDoubleTap() -->> position = " + position);
            }

            @Override
            public void onItemClick(View v, int position) {
                AppLogger.logDebug(TAG, "onItemClick() -->> position = " + position);
                // Uses the adapter's current list with a bounds check, so a tap that lands during
                // a reset cannot read past the data.
                if (position >= 0 && !detailsOpened && adapter != null) {
                    List<Wish> wishList = adapter.getCurrentList();
                    if (wishList != null && !wishList.isEmpty() && position < wishList.size()) {
                        Wish wish = wishList.get(position);

                        Intent intent = WishDetailsActivity.createIntent(FriendsWishListActivity.this, TAG, "STR_FRIENDS_WISH", wish, false);
                        startActivity(intent);

                        detailsOpened = true;
                    }
                }
            }

            @Override
            public void onItemLongClick(View v, int position) {
                AppLogger.logDebug(TAG, "onItemLongClick() -->> position = " + position);
            }
        });
        recyclerView.addOnItemTouchListener(itemTouchListener);

        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if (!paging.hasMore && !paging.loading) {
                    // Loads when the last visible row reaches the end of the list and at least 10
                    // items exist. For example, 6 visible rows starting at position 8 give 14
                    // against a total of 14, so a non-forced load runs; with a total of 9 nothing
                    // loads.
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount && firstVisibleItem >= 0 && totalItemCount >= 10) {
                        loadWishes(filterType, false);
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * The click handlers for the filter and share buttons are set again on each start. Setting a
     * handler replaces the previous one, so they do not pile up.
     */
    @Override
    protected void onStart() {
        super.onStart();

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog();
            }
        });

        tellFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.shareApp(getContext());
            }
        });
    }
}

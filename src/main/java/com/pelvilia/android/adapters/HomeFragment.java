/*
 * Runs a home screen with four sections: recent notifications, upcoming events, a horizontally
 * paged wish list and a vertically paged inspiration list. It also shows a first-time view with a
 * picture and a start button when neither notifications nor events have entries. onCreateView
 * binds the views and adapters, starts a background bitmap fetch and begins the paged loads;
 * onStart attaches click, refresh and scroll listeners once per view; onResume reloads
 * notifications and events. Each load goes through an ApiRequests2 or ApiService callback that
 * updates a list, shows or hides its section and clears the progress indicators. The isNavigating
 * flag, shared by every list tap handler and the notification flow, blocks a second screen or
 * dialog while one is pending, and messages and refresh requests go to the host through
 * OnFragmentInteractionListener.
 */
package com.pelvilia.android.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.VideoActivity;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ApiService;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.api.ListResponseCallback;
import com.pelvilia.android.api.PagingState;
import com.pelvilia.android.api.ResponseCallback;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.events.Event;
import com.pelvilia.android.events.EventDetailsActivity;
import com.pelvilia.android.friends.Friend;
import com.pelvilia.android.inspiration_board.InspireDetailsActivity;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.notification.NotificationItem;
import com.pelvilia.android.suggest.InspireSuggestListActivity;
import com.pelvilia.android.suggest.SuggestDetailsActivity;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.RecyclerItemTouchListener;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.FriendsWishListActivity;
import com.pelvilia.android.wish.Wish;
import com.pelvilia.android.wish.WishDetailsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * A simple {@link Fragment} subclass.
 * Components of a wishXActivity showing the notifications, upcoming events, top wishes, etc.
 * <p>
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends Fragment {

    /**
     * Tag for every AppLogger call here; it is also passed as the caller name to the screens
     * started from taps and the see-more button.
     */
    private static final String _TAG = "HomeFragment";

    /**
     * Set in onAttach and cleared in onDetach; showError and requestRefresh do nothing while it is
     * null.
     */
    private HomeFragment.OnFragmentInteractionListener listener;

    /**
     * Set in onAttach; every API request takes it, and the dialogs build from its context.
     */
    private ScreenHost hostActivity;
    /**
     * userId is filled in onCreateView and compared with a wish creator's id when a wish is
     * tapped, to choose between own and friend's wish screens; deviceId holds the auth token read
     * in onCreate.
     */
    private String userId = "", deviceId = "";
    /**
     * Read from the arguments bundle in onCreate under the keys that newInstance writes.
     */
    private String param1;
    private String param2;

    /**
     * notifications and events are replaced whole by their loaders, while wishes and
     * inspirationItems grow a page at a time and their sizes serve as the skip counts for the next
     * page.
     */
    private List<NotificationItem> notifications = new ArrayList<>();
    private List<Event> events = new ArrayList<>();
    private List<Wish> wishes = new ArrayList<>();
    private List<Wish> inspirationItems = new ArrayList<>();

    /**
     * All four are created in onCreateView; the wish and inspiration adapters are set on their
     * lists there, and the notification and event adapters only in refreshHomeLists once those
     * lists have data.
     */
    private TopNotificationAdapter notificationsAdapter;
    private TopEventAdapter eventsAdapter;
    private TopWishAdapter wishesAdapter;
    private InspireProductAdapter inspirationAdapter;

    /**
     * Shown by showFirstTimeView only when both notifications and events are empty or null.
     */
    private View firstTimeView;
    private MaterialButton getStartButton;
    private ImageView firstTimeImage;

    /**
     * Section containers start hidden in onCreateView and are made visible only when their list
     * has entries.
     */
    private View topNotificationLayout;
    private View upcomingEventsLayout;
    private View topWishesLayout;
    private View inspirationBoardLayout, seeMoreButton;
    private ProgressBar progressBar;

    private SwipeRefreshLayout swipeRefresh;
    private NestedScrollView nestedScroll;
    private RecyclerView topNotificationList;
    private RecyclerView upcomingEventsList;
    private RecyclerView inspirationList;
    private RecyclerView topWishesList;

    /**
     * Read again in onCreateView, so each new view uses the URL the store holds at that time.
     */
    private String homeImageUrl = ImageUrlStore.getHomeScreenPicUrl();
    /**
     * Kept as fields so that dismissDialogs and the addFriend callback can find the dialog that is
     * showing; contentDialog is only ever checked and cancelled, never created, here.
     */
    private AlertDialog addFriendDialog = null;
    private AlertDialog unavailableDialog = null;
    private AlertDialog contentDialog = null;
    /**
     * Set when a screen is opened or a dialog started from a tap, so a second tap cannot open
     * another one. Cleared in onResume, in dismissDialogs, when either dialog is dismissed and when
     * the profile that a tap asked for arrives.
     */
    private boolean isNavigating = false;
    /** Set once the listeners in onStart are attached to the current views. */
    private boolean listenersAttached = false;
    /**
     * The loading flag keeps a second page request from starting while one is in flight; both
     * states are reset before a full reload.
     */
    private PagingState wishPaging = new PagingState();
    private PagingState inspirationPaging = new PagingState();
    /**
     * Written from the background task started in onCreateView once the download finishes, and
     * read by showFirstTimeView; until then it is null and the URL or bundled image is used
     * instead.
     */
    Bitmap homeBitmap = null;
    /**
     * Handle to the Glide bitmap request; it stays null when there is no home image URL.
     */
    private FutureTarget<Bitmap> bitmapFuture;

    /**
     * Requests the next page of inspiration items, skipping as many as are already held: with 20
     * items loaded the request skips 20. Nothing happens while a page is already loading, and the
     * progress bar appears only when asked for, since the swipe spinner covers the refresh case.
     */
    private void loadInspiration(boolean showProgress) {
        if (!inspirationPaging.loading) {
            if (showProgress) {
                showProgress();
            }
            int skipCount = inspirationItems.size();
            ApiRequests2.loadInspirationProducts(hostActivity, "", inspirationPaging, skipCount, new ListResponseCallback<Wish>() {
                @Override
                public void onResult(int code, List<Wish> result, String error) {
                    // A non-200 code leaves the list as it was and only forwards the error message
                    // to the host.
                    if (code != 200) {
                        showError(error, Snackbar.LENGTH_LONG);
                    } else {
                        updateInspirations(result);
                    }
                    // Runs on both outcomes, clearing both the progress bar and the swipe spinner.
                    hideLoading();
                }
            });
        }
    }

    /**
     * Requests the next page of wishes with the current count as the skip, and is skipped while a
     * page is loading.
     */
    private void loadFriendWishes(boolean showProgress) {
        if (!wishPaging.loading) {
            if (showProgress) {
                showProgress();
            }
            int skipCount = wishes.size();
            ApiRequests2.loadWishes(hostActivity, wishPaging, skipCount, new ListResponseCallback<Wish>() {
                @Override
                public void onResult(int code, List<Wish> result, String error) {
                    if (code != 200) {
                        showError(error, Snackbar.LENGTH_LONG);
                    } else {
                        // A lastSyncId of 0 makes updateWishes replace the list; any other value
                        // appends. With lastSyncId 5 and 10 wishes held, updateWishes(result, 10)
                        // adds the new page after the tenth item.
                        if (wishPaging.lastSyncId == 0)
                            updateWishes(result, 0);
                        else
                            updateWishes(result, wishes.size());
                    }
                    hideLoading();
                }
            });
        }
    }

    /**
     * Fetches the sender's current profile before acting on a friend-related notification, then
     * routes on the notification's action. The tap handler sets isNavigating before calling this,
     * and the callback clears it whatever the outcome, so taps are ignored until the answer
     * arrives. An unverified profile leads to the unavailable dialog instead of any screen.
     */
    private void handleNotification(NotificationItem notification) {
        showProgress();
        // Check friend
        final UserProfile sender = notification.getUser();
        ApiRequests2.loadUserProfile(hostActivity, sender, new ResponseCallback<UserProfile>() {
            @Override
            public void onResult(int code, UserProfile result, String error) {
                isNavigating = false;
                if (code != 200) {
                    showError(error, Snackbar.LENGTH_LONG);
                } else {
                    showError(error, Snackbar.LENGTH_LONG);
                    // Only a verified profile replaces the one on the notification and drives the
                    // routing below.
                    if (result.isVerified()) {
                        notification.setUser(result);
                        String photoUrl = notification.getUser().getPhotoUrl();
                        switch (notification.getAction()) {
                            case "sayThanks":
                            case "wishShared":
                                // An empty or missing photo URL on the fetched profile sends the
                                // user to the add-friend dialog rather than to the friend's wish.
                                if (photoUrl == null || photoUrl.isEmpty()) {
                                    showAddFriendDialog(notification);
                                } else {
                                    openFriendWishDetails(notification);
                                }
                                break;
                            // Reachable only if a caller passes a suggest notification; the list
                            // tap handler opens those directly.
                            case "suggest":
                                openSuggestDetails(notification);
                                break;
                            case "addedFriend":
                                if (photoUrl == null || photoUrl.isEmpty()) {
                                    showAddFriendDialog(notification);
                                } else {
                                    openFriendWishList(notification);
                                }
                                break;
                            case "wishFulfilled":
                            case "wishUnclaimed":
                            case "wishMessage":
                            case "wishClaimed":
                                openMyWishDetails(notification);
                                break;
                            default:
                                break;
                        }
                    } else {
                        showUnavailableDialog();
                    }
                }
                hideLoading();
            }
        });
    }

    /**
     * Replaces the notification list with the recent ones and rebuilds the home sections. There is
     * no in-flight guard, so overlapping calls from onResume and a swipe each apply their own
     * result.
     */
    private void loadNotifications(boolean showProgress) {
        if (showProgress) {
            showProgress();
        }
        ApiService.loadRecentNotifications(hostActivity, new ListResponseCallback<NotificationItem>() {
            @Override
            public void onResult(int code, List<NotificationItem> result, String error) {
                if (code != 200) {
                    showError(error, Snackbar.LENGTH_LONG);
                } else {
                    // The result list is kept as is and handed to the adapter in refreshHomeLists,
                    // which also decides whether the first-time view shows.
                    notifications = result;
                    refreshHomeLists();
                }
                hideLoading();
            }
        });
    }

    /**
     * Replaces the event list and rebuilds the home sections, in the same way as
     * loadNotifications.
     */
    private void loadEvents(boolean showProgress) {
        if (showProgress) {
            showProgress();
        }
        ApiRequests2.loadEvents(hostActivity, new ListResponseCallback<Event>() {
            @Override
            public void onResult(int code, List<Event> result, String error) {
                if (code != 200) {
                    showError(error, Snackbar.LENGTH_LONG);
                } else {
                    events = result;
                    refreshHomeLists();
                }
                hideLoading();
            }
        });
    }

    /**
     * Cancels at most one dialog, the first found showing in the order add-friend, content,
     * unavailable. It then clears isNavigating even if none was showing.
     */
    private void dismissDialogs() {
        if (addFriendDialog != null && addFriendDialog.isShowing()) {
            addFriendDialog.cancel();
        } else if (contentDialog != null && contentDialog.isShowing()) {
            contentDialog.cancel();
        } else if (unavailableDialog != null && unavailableDialog.isShowing()) {
            unavailableDialog.cancel();
        }
        isNavigating = false;
    }

    /**
     * Checks for null so it works even before onCreateView has bound the views.
     */
    private void hideLoading() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments bundle, which survives recreation of the fragment and
     * is read back in onCreate.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds and shows a dialog offering to add the notification's sender as a friend. The add
     * button shows the dialog's spinner, disables itself and calls addFriend, whose failure path
     * undoes both. Closing the dialog in any way clears isNavigating, and nothing is shown while
     * there is no host.
     */
    private void showAddFriendDialog(final NotificationItem notification) {
        if (hostActivity != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(hostActivity.getContext());

            LayoutInflater inflater = LayoutInflater.from(dialogBuilder.getContext());
            View dialogView = inflater.inflate(R.layout.add_friend_dialog, null, false);
            //setting custom layout to dialog
            dialogBuilder.setView(dialogView);

            final MaterialButton addButton = dialogView.findViewById(R.id.btn_add_friend);
            final TextView nameText = dialogView.findViewById(R.id.txt_name);
            final TextView noteText = dialogView.findViewById(R.id.txt_note);
            final ImageView profilePic = dialogView.findViewById(R.id.img_profile_pic);
            final ProgressBar dialogProgress = dialogView.findViewById(R.id.progress_circular_dialog);
            final ImageView closeButton = dialogView.findViewById(R.id.img_close_dialog);

            dialogProgress.setVisibility(View.GONE);

            // The picture URL is the first element, then the sender's id, then the second element
            // of the returned pair.
            String[] pic = ImageUrlStore.getProfilePicUrls("key_large_suffix");
            String name = notification.getUser().getName();
            String photoUrl = pic[0] + notification.getUser().getId() + pic[1];
            if (photoUrl != null && !photoUrl.isEmpty())
                Glide.with(profilePic.getContext())
                        .load(ApiClient.createUrlWithHeaders(photoUrl))
                        .placeholder(R.mipmap.ic_user_logo)
                        .thumbnail(Glide.with(profilePic.getContext()).load(Integer.valueOf(R.mipmap.ic_user_logo)))
                        .error(R.mipmap.ic_user_logo)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(profilePic);
            else
                Glide.with(profilePic.getContext())
                        .load(Integer.valueOf(R.mipmap.ic_user_logo))
                        .placeholder(R.mipmap.ic_user_logo)
                        .thumbnail(Glide.with(profilePic.getContext()).load(Integer.valueOf(R.mipmap.ic_user_logo)))
                        .error(R.mipmap.ic_user_logo)
                        .into(profilePic);

            // Only nameText is checked, yet noteText is written inside as well, so both are
            // expected to come from the same layout.
            if (nameText != null) {
                if (name != null && !name.isEmpty()) {
                    noteText.setText("Add " + name + " as friend to see shared wishes and events.");
                    nameText.setText(name);
                } else {
                    noteText.setText("Add as friend to see shared wishes.");
                    nameText.setText("");
                }
            }

            // add a button action
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogProgress.setVisibility(View.VISIBLE);
                    // Disabling the button stops repeated taps from sending more add requests
                    // while one is pending.
                    addButton.setClickable(false);
                    addFriend(notification);
                }
            });

            // create the alert dialog object
            addFriendDialog = dialogBuilder.create();
            // dismiss fires the dismiss listener below, as do cancel and the back key, so every
            // way of closing clears isNavigating.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addFriendDialog.dismiss();
                }
            });

            addFriendDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isNavigating = false;
                }
            });
            final Window window = addFriendDialog.getWindow();
            if (window != null) {
                // A transparent window background lets the custom layout's own shape and corners
                // show instead of the default dialog frame.
                window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            }
            // show dialog
            addFriendDialog.show();
        }
    }

    /**
     * Opens the friend's wish screen only when both the wish id and the sender's id are non-empty;
     * otherwise it does nothing and isNavigating stays as it was. The Wish carries only the owner
     * and wish ids, and the screen loads the rest itself.
     */
    private void openFriendWishDetails(NotificationItem notification) {

        UserProfile user = notification.getUser();
        String wishId = notification.getWishId();
        String userId = user.getId();
        String displayName = user.getName();
        if (wishId != null && userId != null && !wishId.isEmpty() && !userId.isEmpty()) {
            Wish wish = new Wish(userId, wishId, "", "", "");
            Friend friend = new Friend(userId, displayName, "", "");
            friend.setPhotoUrl(user.getPhotoUrl());
            friend.setAction("Friend");
            Intent intent = WishDetailsActivity.createIntent(getContext(), "HomeFragment", "STR_FRIENDS_WISH", wish, true);
            startActivity(intent);
            // Set after startActivity so that further taps are ignored until onResume clears it on
            // return.
            isNavigating = true;
        }
    }

    /**
     * Opens the sender's shared wish list, passing the whole profile; it needs a non-empty user
     * id.
     */
    private void openFriendWishList(NotificationItem notification) {
        UserProfile user = notification.getUser();
        String userId = user.getId();
        String displayName = user.getName();
        if (userId != null && !userId.isEmpty()) {
            Intent intent = FriendsWishListActivity.createIntent(getContext(), "HomeFragment", user);
            startActivity(intent);
            isNavigating = true;
        }
    }

    /**
     * Reuses the add-friend layout to tell the user the content isn't available: the add button
     * and spinner are hidden, the picture is the default logo and the name is blank. Closing it
     * clears isNavigating like the add-friend dialog.
     */
    private void showUnavailableDialog() {
        if (hostActivity != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(hostActivity.getContext());

            LayoutInflater inflater = LayoutInflater.from(dialogBuilder.getContext());
            View dialogView = inflater.inflate(R.layout.add_friend_dialog, null, false);
            //setting custom layout to dialog
            dialogBuilder.setView(dialogView);

            final MaterialButton addButton = dialogView.findViewById(R.id.btn_add_friend);
            final TextView nameText = dialogView.findViewById(R.id.txt_name);
            final TextView noteText = dialogView.findViewById(R.id.txt_note);
            final ImageView profilePic = dialogView.findViewById(R.id.img_profile_pic);
            final ProgressBar dialogProgress = dialogView.findViewById(R.id.progress_circular_dialog);
            final ImageView closeButton = dialogView.findViewById(R.id.img_close_dialog);

            addButton.setVisibility(View.GONE);
            addButton.setClickable(false);
            dialogProgress.setVisibility(View.GONE);

            // Loading through the application context ties this Glide request to the application
            // rather than to this fragment's lifecycle.
            Glide.with(getContext().getApplicationContext())
                    .load(Integer.valueOf(R.mipmap.ic_user_logo))
                    .placeholder(R.mipmap.ic_user_logo)
                    .thumbnail(Glide.with(getContext().getApplicationContext()).load(Integer.valueOf(R.mipmap.ic_user_logo)))
                    .error(R.mipmap.ic_user_logo)
                    .into(profilePic);

            if (nameText != null) {
                nameText.setText("");
                noteText.setText("Sorry, this content isn't available right now.\n");
            }

            // create the alert dialog object
            unavailableDialog = dialogBuilder.create();
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    unavailableDialog.dismiss();
                }
            });

            unavailableDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isNavigating = false;
                }
            });
            final Window window = unavailableDialog.getWindow();
            if (window != null) {
                window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            }

            // show dialog
            unavailableDialog.show();
        }
    }

    /**
     * Opens the user's own wish screen, built from the wish id alone; the last argument is false
     * here, where the friend's wish path passes true.
     */
    private void openMyWishDetails(NotificationItem notification) {
        String wishId = notification.getWishId();
        if (wishId != null && !wishId.isEmpty()) {
            Wish wish = new Wish("", wishId, "", "", "");
            Friend friend = new Friend("", "", "", "");
            Intent intent = WishDetailsActivity.createIntent(getContext(), "HomeFragment", "STR_MY_WISH", wish, false);
            startActivity(intent);
            isNavigating = true;
        }
    }

    /**
     * Opens the suggestion screen for the notification's wish id, using the three-argument Wish
     * constructor; an empty id does nothing.
     */
    private void openSuggestDetails(NotificationItem notification) {
        String wishId = notification.getWishId();
        if (wishId != null && !wishId.isEmpty()) {
            Wish wish = new Wish(wishId, "", "");
            Intent intent = SuggestDetailsActivity.newIntent(getContext(), "HomeFragment", wish);
            startActivity(intent);
            isNavigating = true;
        }
    }

    /**
     * Sends the add-friend request for the notification's sender. On failure the sender's action
     * goes back to "Add" and, if the dialog is still open, its spinner hides and its button works
     * again. On success the dialogs close, the returned profile replaces the sender and the same
     * routing as handleNotification runs, except for "suggest". If the returned profile still has
     * no photo URL, the add-friend dialog opens again.
     */
    private void addFriend(final NotificationItem notification) {
        // Check friend
        final UserProfile sender = notification.getUser();
        ApiRequests2.addFriend(hostActivity, sender, new ResponseCallback<UserProfile>() {
            @Override
            public void onResult(int code, UserProfile result, String error) {
                if (code != 200) {
                    showError(error, Snackbar.LENGTH_LONG);
                    sender.setAction("Add");
                    notification.setUser(sender);
                    if (addFriendDialog != null && addFriendDialog.isShowing()) {
                        View dialogProgress = addFriendDialog.findViewById(R.id.progress_circular_dialog);
                        View addButton = addFriendDialog.findViewById(R.id.btn_add_friend);
                        if (dialogProgress != null) dialogProgress.setVisibility(View.GONE);
                        if (addButton != null) addButton.setClickable(true);
                    }
                } else {
                    showError(error, Snackbar.LENGTH_LONG);
                    // Closing first clears isNavigating, and it also frees the addFriendDialog
                    // field before showAddFriendDialog may replace it.
                    dismissDialogs();
                    notification.setUser(result);
                    String photoUrl = notification.getUser().getPhotoUrl();
                    switch (notification.getAction()) {
                        case "sayThanks":
                        case "wishShared":
                            if (photoUrl == null || photoUrl.isEmpty()) {
                                showAddFriendDialog(notification);
                            } else {
                                openFriendWishDetails(notification);
                            }
                            break;
                        case "addedFriend":
                            if (photoUrl == null || photoUrl.isEmpty()) {
                                showAddFriendDialog(notification);
                            } else {
                                openFriendWishList(notification);
                            }
                            break;
                        case "wishUnclaimed":
                        case "wishMessage":
                        case "wishFulfilled":
                        case "wishClaimed":
                            openMyWishDetails(notification);
                            break;
                        default:
                            break;
                    }
                }
                hideLoading();
            }
        });
    }

    /**
     * Marks the notification as read on the server without blocking the tap, and a failure is
     * ignored. A 200 reply updates the local item only when its id matches the request, then
     * redraws the row at the tapped position so its read colour changes.
     */
    private void markAsRead(final NotificationItem notification, final int position) {
        if (notification != null) {
            ApiRequests2.markNotificationRead(hostActivity, notification, new ResponseCallback<NotificationItem>() {
                @Override
                public void onResult(int code, NotificationItem result, String error) {
                    if (code == 200) {
                        // Failure is okay
                        if (notification.getNotificationId().equals(result.getNotificationId())) {
                            notification.setRead(result.isRead());
                            // Refresh the view for color
                            notificationsAdapter.notifyItemChanged(position, notification);
                        }
                    }
                }
            });
        }
    }

    /**
     * With lastSize 0, the page becomes the whole list: it goes to the adapter and the wishes
     * field then points at that same list. Otherwise the page is added to wishes and the adapter
     * is told of the inserted range; with 10 held and 5 new it gets notifyItemRangeInserted(10,
     * 5). The section shows only while the list is non-empty.
     */
    private void updateWishes(List<Wish> result, final int lastSize) {
        if (wishes != null) {
            if (lastSize == 0) {
                wishesAdapter.submitList(result);
                wishes = result;
                if (!wishes.isEmpty())
                    topWishesLayout.setVisibility(View.VISIBLE);
                else
                    topWishesLayout.setVisibility(View.GONE);
            } else {
                int size = wishes.size();
                // Appending changes the same list object that was given to submitList, which is
                // why a range notification follows instead of a new submit.
                wishes.addAll(result);
                if (!wishes.isEmpty()) {
                    wishesAdapter.notifyItemRangeInserted(size, result.size());
                    topWishesLayout.setVisibility(View.VISIBLE);
                } else
                    topWishesLayout.setVisibility(View.GONE);
            }
        } else {
            topWishesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets each of the events and notifications sections from its list: the adapter gets the list
     * and the section shows only when it has entries. The first-time view shows only when both are
     * empty or null. With no events and three notifications, the notifications section and no
     * first-time view appear.
     */
    private void refreshHomeLists() {
        if (events != null && events.size() > 0) {
            eventsAdapter.submitList(events);
            upcomingEventsList.setAdapter(eventsAdapter);
            upcomingEventsLayout.setVisibility(View.VISIBLE);
        } else {
            upcomingEventsLayout.setVisibility(View.GONE);
        }
        if (notifications != null && notifications.size() > 0) {
            notificationsAdapter.submitList(notifications);
            topNotificationList.setAdapter(notificationsAdapter);
            topNotificationLayout.setVisibility(View.VISIBLE);
        } else {
            topNotificationLayout.setVisibility(View.GONE);
        }
        if (events != null && events.size() > 0) {
            showFirstTimeView(false);
        } else if (notifications != null && notifications.size() > 0) {
            showFirstTimeView(false);
        } else {
                showFirstTimeView(true);
        }
        // Called here as well as by the loaders, so the indicators clear as soon as the sections
        // are rebuilt.
        hideLoading();
    }

    /**
     * Appends a page of inspiration items and tells the adapter the inserted range. When the list
     * is empty it first submits the field list itself, so later appends grow the list the adapter
     * was given. With 0 held and 10 new the call is notifyItemRangeInserted(0, 10); the next page
     * of 10 gives (10, 10).
     */
    private void updateInspirations(List<Wish> result) {
        if (inspirationItems != null) {
            int size = 0;
            if (inspirationItems.isEmpty()) {
                inspirationAdapter.submitList(inspirationItems);
                size = 0;
            } else {
                size = inspirationItems.size();
            }
            inspirationItems.addAll(result);
            if (!inspirationItems.isEmpty()) {
                inspirationAdapter.notifyItemRangeInserted(size, result.size());
                inspirationBoardLayout.setVisibility(View.VISIBLE);
            } else {
                inspirationBoardLayout.setVisibility(View.GONE);
            }
        } else {
            inspirationBoardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only the progress bar is shown; the swipe spinner is driven by the swipe layout itself.
     */
    private void showProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The status is passed on as a Snackbar duration such as LENGTH_LONG; the message is dropped
     * while no listener is attached.
     */
    private void showError(String message, int status) {
        if (listener != null) {
            listener.showMessage(message, status);
        }
    }

    /**
     * Asks the host to refresh its own data; onResume and the swipe refresh both call it.
     */
    private void requestRefresh() {
        if (listener != null) {
            listener.onRefreshRequested();
        }
    }

    ///////// First Time View ////////////
    private void showFirstTimeView(boolean show) {
        if (show) {
            if (firstTimeView.getVisibility() != View.VISIBLE) {
                firstTimeView.setVisibility(View.VISIBLE);
            }
            RequestBuilder<Drawable> requestBuilder;
            RequestListener<Drawable> drawableListener;

            // The bitmap is used once the background task in onCreateView has finished; before
            // that the URL is loaded directly.
            if(homeBitmap!=null){
                requestBuilder = Glide.with(firstTimeImage.getContext())
                        .load(homeBitmap)
                        .thumbnail(Glide.with(firstTimeImage.getContext())
                                .load(Integer.valueOf(R.drawable.ic_add_gif)))
                        .error(R.drawable.ic_add_gif);

                // Drawable listener
                drawableListener = new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        AppLogger.logException(_TAG, "" + e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        AppLogger.logDebug(_TAG, "" + resource);
                        return false;
                    }
                };
            }else if (!CommonUtils.isNullOrEmpty(homeImageUrl)) {
                requestBuilder = Glide.with(firstTimeImage.getContext())
                        .load(ApiClient.createUrlWithHeaders(homeImageUrl))
                        .thumbnail(Glide.with(firstTimeImage.getContext())
                                .load(Integer.valueOf(R.drawable.home_image_3)))
                        .error(R.drawable.home_image_3);

                // Drawable listener
                drawableListener = new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        AppLogger.logException(_TAG, "" + e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        AppLogger.logDebug(_TAG, "" + resource);
                        return false;
                    }
                };
            } else {
                requestBuilder = Glide.with(firstTimeImage.getContext())
                        .load(Integer.valueOf(R.drawable.home_image_3))
                        .thumbnail(Glide.with(firstTimeImage.getContext())
                                .load(Integer.valueOf(R.drawable.home_image_3)))
                        .error(R.drawable.home_image_3);

                // Drawable listener
                drawableListener = new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        AppLogger.logException(_TAG, "" + e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        AppLogger.logDebug(_TAG, "" + resource);
                        return false;
                    }
                };
            }

            // The listener has to be added before into, which starts the request.
            requestBuilder.addListener(drawableListener).into(firstTimeImage);

        } else {
            // Hiding needs no image load, so any earlier request on firstTimeImage is left as it
            // was.
            firstTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * Coming back to this screen ends any pending navigation, so isNavigating is cleared before
     * new taps arrive. Notifications and events are reloaded with the progress bar and the host is
     * asked to refresh; wishes and inspiration are reloaded only by a swipe or a new view.
     */
    @Override
    public void onResume() {
        super.onResume();
        isNavigating = false;
        loadNotifications(true);
        loadEvents(true);
        requestRefresh();
    }

    /**
     * Attaches every click, refresh and scroll listener. onCreateView resets the guard, so each
     * new view gets one set, and a later stop and start on the same view doesn't add duplicate
     * listeners that would fire a tap twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The listeners below are attached once per created view.
        if (listenersAttached) {
            return;
        }
        listenersAttached = true;
        // This button isn't checked against isNavigating, so repeated taps can start more than one
        // list screen.
        seeMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = InspireSuggestListActivity.createIntent(getActivity(), _TAG);
                startActivity(intent);
            }
        });

        // Opens the home video with the URL from ImageUrlStore; it does nothing once the fragment
        // no longer has an activity.
        getStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if(activity != null){
                    Intent i = VideoActivity.createIntent(activity, ImageUrlStore.getHomeScreenVideoUrl());
                    startActivity(i);
                }
            }
        });

        topNotificationList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(),
                topNotificationList,
                new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemDoubleTap(View view, int position) {
                        //handle double tap
                        AppLogger.logDebug(_TAG, "onDoubleTap() -->> position = " + position);
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        AppLogger.logDebug(_TAG, "onItemClick() -->> position = " + position);
                        //Handle single tap
                        if (position >= 0 && !isNavigating) {
                            if (notificationsAdapter != null) {
                                List<NotificationItem> data = notificationsAdapter.getCurrentList();
                                if (data != null && !data.isEmpty() && position < data.size()) {
                                    NotificationItem notification = data.get(position);
                                    markAsRead(notification, position);
                                    switch (notification.getAction()) {
                                        case "suggest":
                                            openSuggestDetails(notification);
                                            break;
                                        case "addedFriend":
                                        case "sayThanks":
                                        case "wishShared":
                                            // Set before the request so that further taps are
                                            // ignored until the profile callback clears it.
                                            isNavigating = true;
                                            handleNotification(notification);
                                            break;
                                        case "wishFulfilled":
                                        case "wishUnclaimed":
                                        case "wishMessage":
                                        case "wishClaimed":
                                            openMyWishDetails(notification);
                                            break;
                                        default:
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        AppLogger.logDebug(_TAG, "onItemLongClick() -->> position = " + position);
                        //handle long press
                    }
                }));

        inspirationList.addOnItemTouchListener(new RecyclerItemTouchListener(getContext(),
                inspirationList,
                new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemDoubleTap(View view, int position) {
                        //handle double tap
                        AppLogger.logDebug(_TAG, "onDoubleTap() -->> position = " + position);
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        AppLogger.logDebug(_TAG, "onItemClick() -->> position = " + position);
                        //Handle single tap
                        if (position >= 0 && !isNavigating) {
                            if (inspirationAdapter != null) {
                                List<Wish> data = inspirationAdapter.getCurrentList();
                                if (data != null && !data.isEmpty() && position < data.size()) {
                                    Wish inspiration = data.get(position);
                                    Intent intent = InspireDetailsActivity.createIntent(
                                            getContext(), _TAG, inspiration);
                                    startActivity(intent);
                                    isNavigating = true;
                                }
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        AppLogger.logDebug(_TAG, "onItemLongClick() -->> position = " + position);
                        //handle long press
                    }
                }));

        upcomingEventsList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(),
                upcomingEventsList,
                new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemDoubleTap(View view, int position) {
                        //handle double tap
                        AppLogger.logDebug(_TAG, "onDoubleTap() -->> position = " + position);
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        AppLogger.logDebug(_TAG, "onItemClick() -->> position = " + position);
                        //Handle single tap
                        if (position >= 0 && !isNavigating) {
                            if (eventsAdapter != null) {
                                List<Event> data = eventsAdapter.getCurrentList();
                                if (data != null && !data.isEmpty() && position < data.size()) {
                                    Event event = data.get(position);
                                    Intent intent = EventDetailsActivity.createIntent(
                                            getActivity(), _TAG, "STR_FRIENDS_EVENT", event);
                                    startActivity(intent);
                                    isNavigating = true;
                                }
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        AppLogger.logDebug(_TAG, "onItemLongClick() -->> position = " + position);
                        //handle long press
                    }
                }));


        topWishesList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(),
                topWishesList,
                new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemDoubleTap(View view, int position) {
                        //handle double tap
                        AppLogger.logDebug(_TAG, "onDoubleTap() -->> position = " + position);
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        AppLogger.logDebug(_TAG, "onItemClick() -->> position = " + position);
                        //Handle single tap
                        if (position >= 0 && !isNavigating) {
                            if (wishesAdapter != null) {
                                List<Wish> data = wishesAdapter.getCurrentList();
                                if (data != null && !data.isEmpty() && position < data.size()) {
                                    Wish wish = data.get(position);
                                    UserProfile creator = wish.getCreator();
                                    Intent intent;
                                    if (creator.getId().equals(userId)) {
                                        intent = WishDetailsActivity.createIntent(
                                                getActivity(), _TAG, "STR_MY_WISH", wish, false);
                                    } else {
                                        creator.setAction("Friend");
                                        intent = WishDetailsActivity.createIntent(
                                                getActivity(), _TAG, "STR_FRIENDS_WISH", wish, false);
                                    }
                                    startActivity(intent);
                                    isNavigating = true;
                                }
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        AppLogger.logDebug(_TAG, "onItemLongClick() -->> position = " + position);
                        //handle long press
                    }
                }));

        // A swipe reloads all four sections without the progress bar, since the swipe spinner
        // already shows, and hideLoading stops it when results arrive. Wishes and inspiration are
        // cleared and their paging reset first, so their skip counts start again at 0.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load Data
                loadNotifications(false);
                loadEvents(false);
                resetFriendWishes();
                loadFriendWishes(false);
                resetInspirations();
                loadInspiration(false);
                requestRefresh();
            }
        });


        // Treats the scroll as at its end when scrollY equals the content height minus the
        // viewport height: with content 3000 and viewport 1200 that is scrollY 1800. There it asks
        // for another inspiration page when neither the loading nor the hasMore flag is set.
        nestedScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, final int scrollX, final int scrollY, int oldScrollX, final int oldScrollY) {
                AppLogger.logDebug(_TAG, "ScrollChange");
                final int scrollViewHeight = v.getChildAt(0).getHeight();
                final int measuredViewHeight = v.getMeasuredHeight();
                final int maxScrolling = v.getMaxScrollAmount();

                if (scrollY == (scrollViewHeight - measuredViewHeight)) {
                    AppLogger.logDebug(_TAG, "End of Scroll");
                    if (!inspirationPaging.loading && !inspirationPaging.hasMore) {
                        loadInspiration(false);
                    }
                }
            }
        });

        // Pages the horizontal wish list when its last item comes into view. With first visible 7,
        // 3 visible and 10 in total, 7 + 3 >= 10 and the list holds at least 10, so a page is
        // requested if neither the hasMore nor the loading flag is set.
        topWishesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast depends on the LinearLayoutManager set on this list in onCreateView.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Only page once the list holds at least this many items
                int limit = 10;

                if (!wishPaging.hasMore && !wishPaging.loading) {
                    if (visibleItemCount + firstVisibleItem >= totalItemCount && firstVisibleItem >= 0
                            && totalItemCount >= limit) {
                        loadFriendWishes(false);
                    }
                }
            }
        });
    }

    /**
     * Clears the list in place, the same object the adapter may hold, so it notifies a full data
     * change and resets paging before the next page starts from zero.
     */
    public void resetInspirations() {
        inspirationItems.clear();
        inspirationAdapter.notifyDataSetChanged();
        inspirationPaging.reset();
    }

    /**
     * Same as resetInspirations for the wish list; it is also called in onCreateView before the
     * first load.
     */
    public void resetFriendWishes() {
        wishes.clear();
        wishesAdapter.notifyDataSetChanged();
        wishPaging.reset();
    }

    /**
     * The host context must implement both OnFragmentInteractionListener and ScreenHost; otherwise
     * attaching throws a RuntimeException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeFragment.OnFragmentInteractionListener) {
            listener = (HomeFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        if (context instanceof ScreenHost) {
            hostActivity = (ScreenHost) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement wishXActivity");
        }
    }

    /**
     * Reads the two strings stored by newInstance, if arguments were set, and takes the stored
     * auth token as deviceId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
        deviceId = UserPrefs.getAuthToken(getContext());
    }

    /**
     * Inflates the layout, binds every view, sets the layouts and adapters and hides all sections.
     * It then starts the home image download and the first pages of wishes and inspiration, while
     * notifications and events wait for onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        swipeRefresh = root.findViewById(R.id.swipe_refresh);
        nestedScroll = root.findViewById(R.id.nested_scroll);
        // Smooth scrolling applies to programmatic scrolls on the scroll view holding all
        // sections.
        nestedScroll.setSmoothScrollingEnabled(true);
        progressBar = root.findViewById(R.id.progress_circular);
        firstTimeView = root.findViewById(R.id.ll_first_time_view_2);
        firstTimeImage = root.findViewById(R.id.img_first_time);
        getStartButton = root.findViewById(R.id.btn_get_start);

        upcomingEventsLayout = root.findViewById(R.id.ll_upcoming_events);
        topNotificationLayout = root.findViewById(R.id.ll_top_notification);

        inspirationBoardLayout = root.findViewById(R.id.ll_inspiration_board);
        seeMoreButton = root.findViewById(R.id.txt_see_more);

        topWishesLayout = root.findViewById(R.id.ll_top_wishes);

        topNotificationList = root.findViewById(R.id.rv_top_notification);
        upcomingEventsList = root.findViewById(R.id.rv_upcoming_events);

        inspirationList = root.findViewById(R.id.rv_product);

        topWishesList = root.findViewById(R.id.rv_top_wishes);

        // The notification, event and wish lists scroll sideways inside the vertical scroll view,
        // while the inspiration list is vertical.
        topNotificationList.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        upcomingEventsList.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        topWishesList.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        inspirationList.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));

        eventsAdapter = new TopEventAdapter(true);
        wishesAdapter = new TopWishAdapter(true);
        notificationsAdapter = new TopNotificationAdapter(true);
        inspirationAdapter = new InspireProductAdapter();
        // These two adapters are set now because updateWishes and updateInspirations only notify
        // them; the other two are set in refreshHomeLists.
        topWishesList.setAdapter(wishesAdapter);
        inspirationList.setAdapter(inspirationAdapter);
        // A new view has no listeners yet, so the next onStart must attach them.
        listenersAttached = false;

        homeImageUrl = ImageUrlStore.getHomeScreenPicUrl();
        userId = UserPrefs.getAppUserId(getContext());

        // Every section stays hidden until its loader finds entries.
        topWishesLayout.setVisibility(View.GONE);
        topNotificationLayout.setVisibility(View.GONE);
        upcomingEventsLayout.setVisibility(View.GONE);
        inspirationBoardLayout.setVisibility(View.GONE);

        //Home Screen Pic
        AppLogger.logInfo(_TAG, "Home Screen image = " + homeImageUrl);
        // The bitmap download starts only when a URL is present and skips the disk cache; submit
        // returns a future that the background task below waits on.
        if (!CommonUtils.isNullOrEmpty(homeImageUrl)) {
            bitmapFuture = Glide.with(this)
                    .asBitmap()
                    .load(ApiClient.createUrlWithHeaders(homeImageUrl))
                    .addListener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            AppLogger.logException(_TAG, "" + e);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug(_TAG, "" + resource);
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .submit();
        }

        // Waits on the future off the main thread and stores the bitmap when it arrives. When no
        // URL was set bitmapFuture is null, and the resulting NullPointerException is caught and
        // logged, leaving homeBitmap null so the fallback images are used.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    homeBitmap = bitmapFuture.get();

                }catch (NullPointerException | ExecutionException | InterruptedException e){
                    AppLogger.logException(_TAG, "" + e);
                }
            }
        });

        // Clearing before loading makes both first pages start from a skip of zero; the first-time
        // view stays hidden until refreshHomeLists has both lists to judge.
        resetFriendWishes();
        loadFriendWishes(true);
        resetInspirations();
        loadInspiration(true);
        showFirstTimeView(false);

        return root;
    }

    /**
     * Only the listener is cleared; hostActivity keeps its reference after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Implemented by the host: showMessage gets the text and a Snackbar duration, and
     * onRefreshRequested is called on every resume and swipe refresh.
     */
    public interface OnFragmentInteractionListener {
        void showMessage(String message, int status);

        void onRefreshRequested();
    }
}

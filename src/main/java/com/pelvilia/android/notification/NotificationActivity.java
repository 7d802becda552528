/*
 * Shows the app user's notifications in a paged list and opens the screen each one points to.
 * onCreate builds the views and adapter and loads the first page, and loadNotifications appends
 * every page to the shared items list through appendItems. Swipe-to-refresh and clear-all empty
 * that list and reset pagingState before reloading. A tap marks the item read on the server, then
 * either opens a wish or suggestion directly or, for friend-related actions, fetches the sender's
 * profile in processNotification, which picks a detail screen, the add-friend dialog or the
 * unavailable dialog. The isOpeningDetail flag blocks further taps while a request or screen is
 * pending.
 */
package com.pelvilia.android.notification;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ApiService;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.api.ListResponseCallback;
import com.pelvilia.android.api.PagingState;
import com.pelvilia.android.api.ResponseCallback;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.suggest.SuggestDetailsActivity;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.RecyclerItemTouchListener;
import com.pelvilia.android.util.TouchTargetKt;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.FriendsWishListActivity;
import com.pelvilia.android.wish.WishDetailsActivity;
import com.pelvilia.android.wish.Wish;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NotificationActivity extends AppCompatActivity implements ScreenHost {

    /**
     * Returned by getTag, used as the log tag, and passed to the detail screens' intent factories
     * as the caller's tag.
     */
    public static String TAG = "NotificationAct";

    private View rootView;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private ProgressBar progressBarRv;
    /**
     * Created once in onCreate and reused by showMessage, so no message can appear before onCreate
     * has run.
     */
    private Snackbar snackbar;

    private NotificationAdapter adapter;
    /**
     * The one list holding every loaded page. appendItems hands this same object to the adapter on
     * the first non-empty page and then adds to it in place. Its size is sent as the offset for
     * the next page request.
     */
    private ArrayList<NotificationItem> items = new ArrayList<>();
    private JSONArray pendingJson = new JSONArray();
    private AlertDialog friendDialog = null;
    private Dialog unavailableDialog = null; // AlertDialog
    private String userId = "";
    private String userToken = "";
    /**
     * When true, onItemClick ignores taps. It is set when a profile request or detail screen
     * starts. It is cleared in onResume, when either dialog is dismissed, by dismissDialogs, and
     * when processNotification gets a failed or empty reply.
     */
    private boolean isOpeningDetail = false;
    /**
     * onStart runs on every return to the foreground. This flag lets the touch and scroll
     * listeners be added only once; without it each restart would add another set and one tap
     * would act several times.
     */
    private boolean listListenersAdded = false;
    /**
     * Shared with ApiService.loadNotifications. Its loading flag makes loadNotifications skip new
     * requests. A lastSyncId other than -1 makes it show the spinner at the bottom of the list.
     */
    private PagingState pagingState = new PagingState();


    /**
     * Callers pass the reply's errorMsg on both success and failure paths. A null or empty text
     * shows nothing.
     */
    @Override
    public void showMessage(String title, int duration) {
        if (snackbar != null && title != null && !title.isEmpty())
            snackbar.setText(title).setDuration(duration).show();
    }


    @Override
    public String getTag() {
        return TAG;
    }


    @Override
    public Context getContext() {
        return this;
    }


    /**
     * The views, adapter and snackbar must exist before loadNotifications runs, because its
     * callback touches emptyView, the spinners and showMessage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        setupActionBar();

        rootView = findViewById(R.id.root_view);
        emptyView = findViewById(R.id.txt_no_data);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        progressBar = findViewById(R.id.progress_circular);
        progressBarRv = findViewById(R.id.progress_circular_rv);
        recyclerView = findViewById(R.id.rv_notification);

        // Stays hidden until the first reply; appendItems then shows it only when the list is
        // still empty.
        emptyView.setVisibility(View.GONE);
        progressBarRv.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        adapter = new NotificationAdapter();
        recyclerView.setAdapter(adapter);

        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);
        userId = UserPrefs.getAppUserId(getApplicationContext());
        userToken = UserPrefs.getAuthToken(getApplicationContext());

        // True shows the full-screen spinner for the first load.
        loadNotifications(true);
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume; setOnRefreshListener replaces the previous listener, so only one is
        // active. Clearing items before the call makes loadNotifications send offset 0. Passing
        // false shows no extra spinner beside the swipe indicator, which hideProgress stops when
        // the reply arrives.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                items.clear();
                adapter.notifyDataSetChanged();
                pagingState.reset(); // initialize to default

                loadNotifications(false);
            }
        });

        // Coming back from a detail screen enables taps again.
        isOpeningDetail = false; // reset variable
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (listListenersAdded)
            return;
        listListenersAdded = true;
        // Only a single tap acts. Double taps and long presses are only logged.
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(this, recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemDoubleTap(View view, int position) {
                AppLogger.logDebug(TAG, "onDoubleTap() -->> position = " + position);
            }

            @Override
            public void onItemClick(View view, int position) {
                AppLogger.logDebug(TAG, "onItemClick() -->> position = " + position);

                // Open activity
                if (position >= 0 && !isOpeningDetail && adapter != null) {

                    // The position is checked against the adapter's current list, so a stale or
                    // out-of-range position reads no item.
                    List<NotificationItem> listItems = adapter.getCurrentList();
                    if (listItems != null && !listItems.isEmpty() && position < listItems.size()) {

                        NotificationItem item = listItems.get(position);
                        // Runs for every tapped item, including actions that open nothing. Its
                        // reply arrives independently of the navigation below.
                        refreshItem(item, position); // Update "isRead" status

                        String userPic = item.getUser().getPhotoUrl();
                        // Friend-related actions first fetch the sender's profile in
                        // processNotification, which then picks the screen or dialog. Actions not
                        // listed here open nothing.
                        switch (item.getAction()) {
                            case "addedFriend":
                            case "sayThanks":
                            case "wishShared":
                                // Set while the profile request is pending. Further taps stay
                                // ignored until its reply, onResume or a dialog dismissal clears it.
                                isOpeningDetail = true;
                                processNotification(item);
                                break;

                            // Suggestions and the user's own wish events open straight away,
                            // without a profile request.
                            case "suggest":
                                openSuggestDetails(item);
                                break;

                            case "wishClaimed":
                            case "wishMessage":
                            case "wishFulfilled":
                            case "wishUnclaimed":
                                openMyWish(item);
                                break;
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                AppLogger.logDebug(TAG, "onItemLongClick() -->> position = " + position);
            }
        }));

        // The next page is requested from onScrolled. A request goes out only when pagingState is
        // not loading and the list holds at least 10 items. loadNotifications itself also skips
        // calls while a load is running.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).getChildCount();
                int totalItemCount = ((LinearLayoutManager) layoutManager).getItemCount();
                int visibleItemCount = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

                // load the next page once the end of the list is reached
                if (!pagingState.hasMore && !pagingState.loading
                        && ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) && visibleItemCount >= 0) {
                    if (totalItemCount >= 10) { // 10 items
                        loadNotifications(false);
                    }
                }
            }
        });
    }


    /**
     * Opens a friend's wish from a stub Wish that carries only its id, with the sender set as
     * creator. A null or empty wish id opens nothing and leaves isOpeningDetail as it was.
     */
    private void openFriendsWish(NotificationItem item) {
        String wishId = item.getWishId();
        UserProfile user = item.getUser();

        if (wishId != null && !wishId.isEmpty()) {
            Wish wish = new Wish(wishId, "", "");
            wish.setCreator(user);

            // open & display wish
            startActivity(WishDetailsActivity.createIntent(this, TAG, "STR_FRIENDS_WISH", wish, true));

            // Set after the launch so taps made while the new screen appears are ignored until
            // onResume clears the flag.
            isOpeningDetail = true;
        }
    }

    /**
     * Opens the sender's wish list and passes the whole profile, but only when the profile has a
     * non-empty id.
     */
    private void openFriendsWishList(NotificationItem item) {
        UserProfile user = item.getUser();

        String userId = user.getId();
        String name = user.getName();

        if (userId != null && !userId.isEmpty()) {
            // open & display friend's wish list
            startActivity(FriendsWishListActivity.createIntent(this, TAG, user));

            isOpeningDetail = true;
        }
    }


    /**
     * Reuses the add-friend layout with the add button and spinner hidden, a default picture, an
     * empty name and a fixed message. It is shown when the sender's profile is not verified.
     * Dismissing it clears isOpeningDetail, which the tap leading here had set.
     */
    private void showUnavailableDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(dialogBuilder.getContext());
        View dialogView = inflater.inflate(R.layout.add_friend_dialog, null, false);

        MaterialButton btnAdd = dialogView.findViewById(R.id.btn_add_friend);
        TextView txtName = dialogView.findViewById(R.id.txt_name);
        TextView txtMsg = dialogView.findViewById(R.id.txt_note);
        ImageView profile = dialogView.findViewById(R.id.img_profile_pic);
        ProgressBar progressBar = dialogView.findViewById(R.id.progress_circular_dialog);
        ImageView imgClose = dialogView.findViewById(R.id.img_close_dialog);

        btnAdd.setVisibility(View.GONE);
        btnAdd.setClickable(false);
        progressBar.setVisibility(View.GONE);

        // default profile image
        Glide.with(getContext().getApplicationContext())
            .load(R.mipmap.ic_user_logo)
            .placeholder(R.mipmap.ic_user_logo)
            .thumbnail(Glide.with(getContext().getApplicationContext()).load(R.mipmap.ic_user_logo))
            .error(R.mipmap.ic_user_logo)
            .into(profile);

        // Both texts are set only when the name view is found in the layout.
        if (txtName != null) {
            txtName.setText("");
            txtMsg.setText("Sorry, this content isn't available right now.\n");
        }
        dialogBuilder.setView(dialogView);
        // Kept in a field so dismissDialogs can cancel it.
        unavailableDialog = dialogBuilder.create();

        // close dialog
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unavailableDialog.dismiss();
            }
        });

        unavailableDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isOpeningDetail = false; // reset, if dialog disappears
            }
        });

        // Clears the window's background so only the inflated layout's own background shows.
        Window w = unavailableDialog.getWindow();
        if (w != null)
            w.getDecorView().setBackgroundColor(Color.TRANSPARENT);

        unavailableDialog.show();
    }


    /**
     * Opens one of the user's own wishes from a stub Wish holding only its id, with no creator.
     * The last argument is false here, where openFriendsWish passes true.
     */
    private void openMyWish(NotificationItem item) {

        String wishId = item.getWishId();
        if (wishId != null && !wishId.isEmpty()) {

            Wish wish = new Wish(wishId, "", "");

            // open & display wish
            startActivity(WishDetailsActivity.createIntent(this, TAG, "STR_MY_WISH", wish, false));

            isOpeningDetail = true;
        }
    }


    /**
     * Opens the suggestion screen for the wish id. A null or empty id opens nothing.
     */
    private void openSuggestDetails(NotificationItem item) {

        String wishId = item.getWishId();
        if (wishId != null && !wishId.isEmpty()) {

            Wish wish = new Wish(wishId, "", "");

            // open & display wish
            startActivity(SuggestDetailsActivity.newIntent(this, TAG, wish));

            isOpeningDetail = true;
        }
    }


    /**
     * Sends a friend request for the notification's sender. On success the open dialog closes and
     * the notification's target opens using the returned profile. On failure the sent profile's
     * action goes back to "Add". Progress is hidden on both
     * paths.
     */
    private void addFriend(NotificationItem item) {
        ApiRequests2.addFriend(this,
                item.getUser(), // friend's user
                new ResponseCallback<UserProfile>() {
                    @Override
                    public void onResult(int status, UserProfile user, String errorMsg) {

                        if (status != 200) {
                            showMessage(errorMsg, Snackbar.LENGTH_LONG);
                            item.getUser().setAction("Add"); // reset to "Add"
                            // The dialog's views are looked up again through friendDialog, because
                            // this callback does not hold the dialog's local views. Making the
                            // button tappable again lets the user retry.
                            if (friendDialog != null && friendDialog.isShowing()) {
                                friendDialog.findViewById(R.id.progress_circular_dialog).setVisibility(View.GONE);
                                friendDialog.findViewById(R.id.btn_add_friend).setClickable(true);
                            }
                        }
                        else {
                            showMessage(errorMsg, Snackbar.LENGTH_LONG);
                            // Closes the add-friend dialog and clears isOpeningDetail before the
                            // next screen opens, and that screen sets the flag again.
                            dismissDialogs();

                            item.setUser(user); // replace
                            String userPic = item.getUser().getPhotoUrl();

                            // Same routing as processNotification. For example, a "wishShared"
                            // item whose returned profile has a photo URL opens the friend's wish,
                            // while a profile still without one shows the add-friend dialog again.
                            switch (item.getAction()) {
                                case "addedFriend":
                                    if (userPic == null || userPic.isEmpty())
                                        showAddFriendDialog(item);
                                    else
                                        openFriendsWishList(item);
                                    break;

                                case "wishShared":
                                case "sayThanks":
                                    if (userPic == null || userPic.isEmpty())
                                        showAddFriendDialog(item);
                                    else
                                        openFriendsWish(item);
                                    break;

                                case "wishClaimed":
                                case "wishMessage":
                                case "wishFulfilled":
                                case "wishUnclaimed":
                                    openMyWish(item);
                                    break;
                            }
                        }
                        hideProgress();
                    }
                });
    }


    /**
     * Asks the server to mark the item read. On status 200 the server's read flag is copied only
     * if the returned id matches the tapped item, and that row is then redrawn at the position
     * captured at tap time. Any other status is ignored silently.
     */
    private void refreshItem(NotificationItem item, final int position) {
        if (item != null) {

            ApiRequests2.markNotificationRead(this,
                    item,
                    new ResponseCallback<NotificationItem>() {
                        @Override
                        public void onResult(int status, NotificationItem result, String errorMsg) {
                            if (status == 200)
                            { // 200 = OK
                                if (item.getNotificationId().equals(result.getNotificationId())) {
                                    item.setRead(result.isRead());

                                    // Refresh adapter
                                    adapter.notifyItemChanged(position, item);
                                }
                            }
                        }
                    });
        }
    }


    /**
     * The first non-empty page is handed to the adapter through submitList. Later pages are added
     * to the same list and announced as a range: with 20 items shown and a page of 10, oldIndex is
     * 20, so rows 20 to 29 are reported. A null or empty page adds nothing but still updates the
     * empty view.
     */
    private void appendItems(List<NotificationItem> itemList) {
        if (itemList != null && !itemList.isEmpty()) {

            if (items == null)
                items = new ArrayList<>();

            int oldIndex = items.size();
            items.addAll(itemList);

            if (adapter.getItemCount() <= 0)
                adapter.submitList(items);
            else
                adapter.notifyItemRangeInserted(oldIndex, itemList.size());
        }

        // The empty view is shown only when no notifications are loaded at all after a reply.
        if (items.isEmpty())
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);
    }


    /**
     * Fills the custom action bar with the title "Notifications", a back arrow that calls
     * onBackPressed and an overflow icon that opens the menu. The profile picture slot is hidden.
     */
    private void setupActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setCustomView(R.layout.custom_action_bar_group);
            mActionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(mActionBar);

            View mCustomView = mActionBar.getCustomView();
            ImageView imgBack = mCustomView.findViewById(R.id.img_action_back);
            TextView txtScreenTitle = mCustomView.findViewById(R.id.txt_screen_title);
            ImageView overflowMenu = mCustomView.findViewById(R.id.img_more_vert_black);
            ImageView imgProfile = mCustomView.findViewById(R.id.img_action_profile_pic);

            // Views overrides
            imgProfile.setVisibility(View.GONE);
            overflowMenu.setVisibility(View.VISIBLE);

            txtScreenTitle.setText("Notifications");

            // click listeners
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            overflowMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOverflowMenu(v);
                }
            });

            TouchTargetKt.expandTouchTarget(overflowMenu);
        }
    }


    /**
     * Only the clear-all entry acts. Setting the listener after show still works, because menu
     * clicks arrive later. Its return value is not used by the caller.
     */
    private boolean showOverflowMenu(View anchorView) {
        PopupMenu popupMenu = new PopupMenu(this, anchorView);
        popupMenu.getMenuInflater().inflate(R.menu.menu_notification, popupMenu.getMenu());

        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_clear_all:
                        clearAll(true);
                        break;
                }
                return false;
            }
        });
        return true;
    }

    /**
     * Two independent spinners: the full-screen one and the one under the list. Either flag can be
     * false.
     */
    private void showProgress(boolean isMainLayout, boolean isRecyclerView) {
        if (isMainLayout) {
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        }
        if (isRecyclerView) {
            if (progressBarRv != null) progressBarRv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both spinners and stops the swipe indicator, so every reply path can call it whichever
     * indicator was shown.
     */
    private void hideProgress() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (progressBarRv != null) progressBarRv.setVisibility(View.GONE);
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
    }

    /**
     * Clears all notifications on the server. On success the list is emptied, paging is reset and
     * the first page is loaded again with the full-screen spinner. On failure the current list
     * stays and the error is shown.
     */
    private void clearAll(boolean showLoading) {

        if (showLoading) {
            showProgress(showLoading, false);
        }

        ApiRequests2.clearNotifications(this,
                new ResponseCallback<NotificationItem>() {
                    @Override
                    public void onResult(int status, NotificationItem item, String errorMsg) {
                        hideProgress();

                        if (status != 200) {
                            showMessage(errorMsg, Snackbar.LENGTH_LONG);
                        }
                        else {
                            items.clear();
                            adapter.notifyDataSetChanged();
                            pagingState.reset();
                            loadNotifications(true); // reload
                        }
                    }
                });
    }


    /**
     * Loads the sender's profile and stores it on the item. A failed reply or a null user clears
     * isOpeningDetail. An unverified user gets the unavailable dialog. For a verified user, a
     * profile without a photo URL shows the add-friend dialog. Otherwise the action picks the
     * screen: "addedFriend" with a photo URL opens the friend's wish list. Progress is hidden on
     * every path.
     */
    private void processNotification(NotificationItem item) {

        showProgress(true, false);

        ApiRequests2.loadUserProfile(this,
                item.getUser(),
                new ResponseCallback<UserProfile>() {
                    @Override
                    public void onResult(int status, UserProfile user, String errorMsg) {

                        if (status != 200) {
                            // Error
                            showMessage(errorMsg, Snackbar.LENGTH_LONG);
                            isOpeningDetail = false;
                        }
                        else {
                            if (user != null) {
                                showMessage(errorMsg, Snackbar.LENGTH_LONG);
                                item.setUser(user); // replace

                                if (user.isVerified()) {
                                    String userPic = item.getUser().getPhotoUrl();

                                    switch (item.getAction()) {
                                        case "addedFriend":
                                            if (CommonUtils.isNullOrEmpty(userPic))
                                                showAddFriendDialog(item);
                                            else
                                                openFriendsWishList(item);
                                            break;

                                        case "wishClaimed":
                                        case "wishMessage":
                                        case "wishFulfilled":
                                        case "wishUnclaimed":
                                            openMyWish(item);
                                            break;

                                        case "sayThanks":
                                        case "wishShared":
                                            if (CommonUtils.isNullOrEmpty(userPic))
                                                showAddFriendDialog(item);
                                            else
                                                openFriendsWish(item);
                                            break;

                                        case "suggest":
                                            openSuggestDetails(item);
                                            break;
                                    }
                                }
                                else {
                                    showUnavailableDialog();
                                }
                            }
                            else {
                                isOpeningDetail = false;
                            }
                        }
                        hideProgress();
                    }
                });
    }


    /**
     * Does nothing while pagingState reports a load in progress. Sends the current item count as
     * the offset, so pages are appended after what is already shown. showLoading picks the
     * full-screen spinner. On error the list is kept and only the message is shown.
     */
    private void loadNotifications(boolean showLoading) {

        if (!pagingState.loading) {

            showProgress(showLoading, pagingState.lastSyncId != -1);

            ApiService.loadNotifications(this, pagingState, items.size(),
                    new ListResponseCallback<NotificationItem>() {
                        @Override
                        public void onResult(int status, List<NotificationItem> itemList, String errorMsg) {
                            if (status != 200) {
                                showMessage(errorMsg, Snackbar.LENGTH_LONG);
                            }
                            else {
                                appendItems(itemList);
                            }
                            hideProgress();
                        }
                    });
        }
    }


    /**
     * Cancels at most one dialog, checking the friend dialog first. It clears isOpeningDetail even
     * when no dialog is showing.
     */
    private void dismissDialogs() {
        if (friendDialog != null && friendDialog.isShowing())
            friendDialog.cancel();
        else if (unavailableDialog != null && unavailableDialog.isShowing())
            unavailableDialog.cancel();

        isOpeningDetail = false; // reset
    }


    /**
     * Shows the sender's picture and name with an add button. A tap disables the button, shows the
     * dialog's spinner and calls addFriend, whose reply either closes the dialog or enables the
     * button again. Closing or dismissing the dialog clears isOpeningDetail.
     */
    private void showAddFriendDialog(NotificationItem item) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(dialogBuilder.getContext());
        View dialogView = inflater.inflate(R.layout.add_friend_dialog, null, false);

        MaterialButton btnAdd = dialogView.findViewById(R.id.btn_add_friend);
        TextView txtName = dialogView.findViewById(R.id.txt_name);
        TextView txtMsg = dialogView.findViewById(R.id.txt_note);
        ImageView profile = dialogView.findViewById(R.id.img_profile_pic);
        ProgressBar progressBar = dialogView.findViewById(R.id.progress_circular_dialog);
        ImageView imgClose = dialogView.findViewById(R.id.img_close_dialog);

        progressBar.setVisibility(View.GONE);

        // Load profile image
        String[] urls = ImageUrlStore.getProfilePicUrls("key_small_suffix");
        UserProfile user = item.getUser();
        String name = user.getName();
        // The URL is the prefix from ImageUrlStore, then the sender's id, then the suffix.
        String picUrl = urls[0] + item.getUser().getId() + urls[1];

        if (picUrl != null && !picUrl.isEmpty()) {
            // The request goes through ApiClient.createUrlWithHeaders and is not cached on disk,
            // so the picture is fetched again each time the dialog opens.
            Glide.with(getContext().getApplicationContext())
                .load(ApiClient.createUrlWithHeaders(picUrl))
                .placeholder(R.mipmap.ic_user_logo)
                .thumbnail(Glide.with(getContext().getApplicationContext()).load(R.mipmap.ic_user_logo))
                .error(R.mipmap.ic_user_logo)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .into(profile);
        }
        else {
            Glide.with(getContext().getApplicationContext())
                    .load(R.mipmap.ic_user_logo)
                    .placeholder(R.mipmap.ic_user_logo)
                    .fallback(R.mipmap.ic_user_logo)
                    .error(R.mipmap.ic_user_logo)
                    .into(profile);
        }

        if (txtName != null) {
            if (name != null && !name.isEmpty()) {
                txtMsg.setText("Add " + name + " as friend to see shared wishes and events.");
                txtName.setText(name);
            }
            else {
                txtMsg.setText("Add as friend to see shared wishes.");
                txtName.setText("");
            }
        }

        // click listeners
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so a second tap cannot send a duplicate friend
                // request. A failed request enables it again.
                btnAdd.setClickable(false); // disable button click
                progressBar.setVisibility(View.VISIBLE);

                addFriend(item);
            }
        });

        dialogBuilder.setView(dialogView);
        // Kept in a field so addFriend's reply and dismissDialogs can reach the open dialog.
        friendDialog = dialogBuilder.create();

        // close dialog
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                friendDialog.dismiss();
            }
        });

        friendDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isOpeningDetail = false; // reset, if dialog disappears
            }
        });

        Window w = friendDialog.getWindow();
        if (w != null)
            w.getDecorView().setBackgroundColor(Color.TRANSPARENT);

        friendDialog.show();
    }
}

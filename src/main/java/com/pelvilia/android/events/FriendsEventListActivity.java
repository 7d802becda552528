/*
 * Shows one other user's events in a paged list with swipe-to-refresh. createIntent packs a caller
 * tag and the user; onCreate checks them and wires the views and an action bar with the user's
 * name and profile picture. Each onStart loads events and reinstalls the tap and scroll listeners.
 * loadEvents calls ApiRequests2 with pagingState and the current count, and showEvents appends
 * each page to events, the list handed to the adapter. A tap opens EventDetailsActivity for that
 * row and locks further taps until onResume; tapping the action bar picture opens a dialog with a
 * larger copy.
 */
package com.pelvilia.android.events;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.search.SearchActivity;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.RecyclerItemTouchListener;
import com.pelvilia.android.util.UserPrefs;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class FriendsEventListActivity extends AppCompatActivity implements ScreenHost {

    private static final String TAG = "FriendsEventListAct";

    private RecyclerView recyclerView;
    private EventAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar, progressBarRv;
    private View rootView;
    private ImageView plusButton;
    private Snackbar snackbar;
    private View noDataView;
    private UserProfile user = null;
    private String fromActivity = "";
    private String deviceToken = "";
    private String deviceInfo = "";
    private List<Event> events = new ArrayList<>();
    /**
     * Set after a tap launches details and cleared in onResume, so quick repeated taps start only
     * one details screen.
     */
    private boolean itemClickLocked = false;
    private Dialog profileDialog = null;
    /**
     * Passed to every ApiRequests2 call; loadEvents and the scroll check read its loading flag,
     * and a swipe refresh calls reset() on it.
     */
    private PagingState pagingState = new PagingState();
    /**
     * Kept as a field so onStart can remove the previous listener before adding a new one.
     */
    private RecyclerItemTouchListener itemTouchListener;
    private RecyclerView.OnScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_event);

        swipeRefresh = findViewById(R.id.swipe_refresh);
        rootView = findViewById(R.id.root_view);
        progressBar = findViewById(R.id.progress_circular);
        progressBarRv = findViewById(R.id.progress_circular_rv);
        noDataView = findViewById(R.id.ll_no_data);
        // Stays hidden until showEvents finds nothing loaded.
        noDataView.setVisibility(View.GONE);
        plusButton = findViewById(R.id.img_plus);
        // Starts with every progress indicator hidden; loadEvents turns on the ones it needs.
        hideProgress();
        // One Snackbar is made here and reused by showMessage for every message.
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);
        recyclerView = findViewById(R.id.rv_events);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // true turns on the per-row fall-down animation in EventAdapter.
        adapter = new EventAdapter(true);
        recyclerView.setAdapter(adapter);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            user = intent.getParcelableExtra("STR_USER_PARCEL");
            fromActivity = intent.getStringExtra("from_activity");
            // The caller must pass from_activity equal to FriendsWishListAct, ignoring case, and a
            // user; otherwise onBackPressed is called, but the rest of onCreate still runs.
            if (!fromActivity.equalsIgnoreCase("FriendsWishListAct") || user == null) {
                onBackPressed();
            }
        }
        setupActionBar();
        deviceToken = UserPrefs.getAppUserId(getApplicationContext());
        deviceInfo = UserPrefs.getAuthToken(getApplicationContext());

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the tap lock when the screen comes back, for example after the details screen
        // closes.
        itemClickLocked = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first, and clears neither events nor pagingState, so
        // what it fetches depends on their state at that moment.
        loadEvents(true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging is reset and the list emptied first so the next load starts from the
                // beginning; false keeps the center progress bar hidden, leaving only the swipe
                // indicator.
                pagingState.reset();
                events.clear();
                adapter.notifyDataSetChanged();
                loadEvents(false);
            }
        });
        // onStart can run many times; removing the old listener first keeps exactly one, so one
        // tap does not open the details screen more than once.
        if (itemTouchListener != null) {
            recyclerView.removeOnItemTouchListener(itemTouchListener);
        }
        itemTouchListener = new RecyclerItemTouchListener(
                this,
                recyclerView,
                new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Log.d(TAG, "onItemClick() -->> position = " + position);
                        // The position must fall inside the adapter's current list, and no earlier
                        // tap may still hold the lock.
                        if (position >= 0 && !itemClickLocked) {
                            if (adapter != null) {
                                List<Event> events = adapter.getCurrentList();
                                if (events != null && !events.isEmpty() && position < events.size()) {
                                    Intent detailIntent = EventDetailsActivity.createIntent(
                                            FriendsEventListActivity.this, TAG, "STR_FRIENDS_EVENT", events.get(position));
                                    startActivity(detailIntent);
                                    // Locks taps until onResume.
                                    itemClickLocked = true;
                                }
                            }
                        }
                    }

                    @Override
                    public void onItemDoubleTap(View view, int position) {
                        Log.d(TAG, "onDoubleTap() -->> position = " + position);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        Log.d(TAG, "onItemLongClick() -->> position = " + position);
                    }
                }
        );
        recyclerView.addOnItemTouchListener(itemTouchListener);
        // Same remove-then-add pattern as the touch listener, so repeated starts do not stack
        // scroll listeners that would each start loads.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast relies on the LinearLayoutManager set in onCreate.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Check if we have reached the end of the list
                if (!pagingState.hasMore
                        && !pagingState.loading
                        && (visibleItemCount + firstVisibleItem) >= totalItemCount
                        && firstVisibleItem >= 0
                        && totalItemCount >= 10) {
                    // The end counts as reached when the first visible position plus the visible
                    // count covers the total: with 10 items, first visible 6 and 4 visible, 6 + 4
                    // = 10 starts a load. A list of fewer than 10 items never loads more by
                    // scrolling, and no load starts while pagingState reports one running.
                    loadEvents(false);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void loadEvents(final boolean isRefreshing) {
        // While pagingState reports a load in progress, a second call returns at once, so scroll,
        // refresh and onStart do not start overlapping requests.
        if (pagingState.loading) {
            return;
        }
        // The center bar shows only when isRefreshing is true; the bar at the list's end shows
        // when pagingState.lastSyncId is above -1.
        showProgressBars(isRefreshing, pagingState.lastSyncId > -1);
        // Passes events.size(), the count already loaded, along with pagingState.
        ApiRequests2.getSingleFriendEventsByFilter(
                this,
                user,
                pagingState,
                events.size(),
                new ListResponseCallback<Event>() {
            @Override
            public void onResult(int statusCode, List<Event> eventList, String message) {
                // Any status other than 200 shows the server message for a long duration and
                // leaves the list unchanged; progress is hidden in both cases.
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    showMessage(message, Snackbar.LENGTH_LONG);
                } else {
                    showEvents(eventList);
                }
                hideProgress();
            }
        });
    }

    /**
     * These extra keys must match the ones onCreate reads, and onCreate closes the screen unless
     * fromActivity is FriendsWishListAct and user is set.
     */
    public static Intent createIntent(Context context, String fromActivity, UserProfile user) {
        Intent intent = new Intent(context, FriendsEventListActivity.class);
        intent.putExtra("from_activity", fromActivity);
        intent.putExtra("STR_USER_PARCEL", user);
        return intent;
    }

    private void showProfilePicDialog(final String userId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        View dialogLayout = inflater.inflate(R.layout.profile_pic_dialog, null, false);
        final ImageView profilePic = dialogLayout.findViewById(R.id.img_profile_pic);
        final ImageView close = dialogLayout.findViewById(R.id.img_close_dialog);

        String[] imageIdArray = ImageUrlStore.getProfilePicUrls("key_large_suffix");
        String prefix = imageIdArray[0];
        String suffix = imageIdArray[1];
        // String concatenation never yields null, so the else branch below runs only when prefix,
        // user id and suffix are all empty.
        String photoUrl = prefix + userId + suffix;
        int iconIdEventRes = R.mipmap.ic_user_logo;

        if (photoUrl != null && !photoUrl.isEmpty()) {
            // DiskCacheStrategy.NONE skips the disk cache, so the large picture is fetched again
            // each time the dialog opens; a failed load shows the user logo.
            Glide.with(getContext().getApplicationContext())
                    .load(ApiClient.createUrlWithHeaders(photoUrl))
                    .placeholder(R.mipmap.ic_user_logo)
                    .thumbnail(Glide.with(getContext().getApplicationContext()).load(iconIdEventRes))
                    .error(R.mipmap.ic_user_logo)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(profilePic);
        } else {
            Glide.with(getContext().getApplicationContext())
                    .load(iconIdEventRes)
                    .placeholder(R.mipmap.ic_user_logo)
                    .fallback(R.mipmap.ic_user_logo)
                    .error(R.mipmap.ic_user_logo)
                    .into(profilePic);
        }

        builder.setView(dialogLayout);
        // Stored in a field so the close button's listener can dismiss it.
        profileDialog = builder.create();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileDialog.dismiss();
            }
        });
        profileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        Window window = profileDialog.getWindow();
        if(window != null) {
            // A fully transparent decor background, so only the dialog layout itself is visible.
            window.getDecorView().setBackgroundColor(0X00000000);
        }

        profileDialog.show();
    }

    private void openSearch() {
        Intent intent = SearchActivity.createIntent(this, TAG);
        startActivity(intent);
    }

    private void showEvents(List<Event> events) {
        if (events != null && !events.isEmpty()) {
            if (this.events == null) {
                this.events = new ArrayList<>();
            }
            // Appends in place: with 10 events loaded and a page of 5, startPosition is 10 and
            // rows 10 to 14 are announced as inserted.
            int startPosition = this.events.size();
            this.events.addAll(events);
            // The first non-empty page hands this list to the adapter through submitList; later
            // pages only announce the inserted range, since this same list was already submitted.
            if (adapter.getItemCount() <= 0) {
                adapter.submitList(this.events);
            } else {
                adapter.notifyItemRangeInserted(startPosition, events.size());
            }
        }
        // A null or empty page leaves the list as it is; the empty view shows only when nothing
        // has been loaded at all.
        if (this.events == null || this.events.isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void setupActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // The custom view replaces the default bar content; its invite button and overflow
            // icon are hidden for this screen.
            supportActionBar.setCustomView(R.layout.custom_action_bar_friend_event);
            supportActionBar.setDisplayShowCustomEnabled(true);

            CommonUtils.hideActionBarShadow(supportActionBar);
            View view = supportActionBar.getCustomView();

            ImageView actionBack = view.findViewById(R.id.img_action_back);
            final ImageView actionProfilePic = view.findViewById(R.id.img_action_profile_pic);
            MaterialButton actionButton = view.findViewById(R.id.action_btn_create_invite);
            actionButton.setVisibility(View.GONE);
            ImageView moreVert = view.findViewById(R.id.img_more_vert_black);
            moreVert.setVisibility(View.GONE);
            TextView actionName = view.findViewById(R.id.txt_name);
            TextView actionScreenTitle = view.findViewById(R.id.txt_screen_title);
            if (user != null) {
                actionScreenTitle.setText(user.getName());

                final String userId = user.getId();
                String[] imageIdArray = ImageUrlStore.getProfilePicUrls("key_small_suffix");
                String prefix = imageIdArray[0];
                String suffix = imageIdArray[1];
                String photoUrl = prefix + userId + suffix;
                int iconIdEventRes = R.mipmap.ic_user_logo;

                // Small profile picture, also kept out of the disk cache. The first listener
                // returns true on failure, so Glide does not pass the failure to the target and
                // the placeholder logo stays.
                Glide.with(getContext().getApplicationContext())
                        .load(ApiClient.createUrlWithHeaders(photoUrl))
                        .placeholder(R.mipmap.ic_user_logo)
                        .thumbnail(Glide.with(getContext().getApplicationContext()).load(iconIdEventRes))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                AppLogger.logException(TAG, "" + e);
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                AppLogger.logDebug(TAG, "" + resource);
                                return false;
                            }
                        })
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                AppLogger.logException(TAG, "" + e);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                AppLogger.logDebug(TAG, "" + resource);
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(actionProfilePic);
                // Tapping the small picture opens the large version through showProfilePicDialog.
                actionProfilePic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProfilePicDialog(userId);
                    }
                });
                actionScreenTitle.setText(user.getName());
            }
            // Fixed label text; the screen title set above carries the user's name after it.
            actionName.setText("Events of ");
            actionBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Hides all three indicators; the load callback calls it after every response, whatever its
     * status.
     */
    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (progressBarRv != null) {
            progressBarRv.setVisibility(View.GONE);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Only turns bars on; hiding is left to hideProgress, and both bars can be visible at once.
     */
    private void showProgressBars(boolean swipeToRefresh, boolean scrollToPaginate) {
        if (swipeToRefresh && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (scrollToPaginate && progressBarRv != null) {
            progressBarRv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showMessage(final String message, final int duration) {
        if (snackbar != null) {
            snackbar.setText(message).setDuration(duration).show();
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public Context getContext() {
        return this;
    }
}

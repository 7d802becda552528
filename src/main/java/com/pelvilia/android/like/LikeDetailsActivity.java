/*
 * Shows the users who liked a Wish, in a paged list backed by FriendsAdapter. The "from_activity"
 * extra chooses one of three loaders, each sending a different ApiRequests2 request with the same
 * PagingState and the current user count. Each reply is appended to the shared users list or shown
 * as a snackbar, and then every loading indicator is hidden. Pull-to-refresh clears the list and
 * paging state before loading again, and the scroll listener asks for another page near the end of
 * the list, with pagingState.loading keeping requests from overlapping.
 */
package com.pelvilia.android.like;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ListResponseCallback;
import com.pelvilia.android.api.PagingState;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.wish.Wish;

import java.util.ArrayList;
import java.util.List;

public class LikeDetailsActivity extends AppCompatActivity implements ScreenHost {

    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar, progressBarRv;
    private Snackbar snackbar;
    private RecyclerView recyclerView;
    private FriendsAdapter adapter;
    private TextView noDataView;
    /**
     * Holds one of "WishDetailsAct", "InspireDetailsActivity" or "SuggestDetailsAct" (case
     * ignored) after onCreate; the refresh and scroll handlers use it to pick the same loader.
     */
    private String fromActivity = "";
    /**
     * The list handed to the adapter; later pages are appended to it in place.
     */
    private List<UserProfile> users = new ArrayList<>();
    private PagingState pagingState = new PagingState();

    /**
     * Called after every reply, success or not, so no spinner is left running.
     */
    private void hideLoading() {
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
     * The extra keys must match the ones onCreate reads back.
     */
    public static Intent createIntent(Context context, String fromActivity, Wish wish) {
        Intent intent = new Intent(context, LikeDetailsActivity.class);
        intent.putExtra("from_activity", fromActivity);
        intent.putExtra("STR_WISH_PARCEL", wish);
        return intent;
    }

    private static final String TAG = "LikeDetailsActivity";

    private Wish wish;

    /**
     * Returns early while a request is in flight, so scroll and refresh events cannot stack
     * requests.
     */
    private void loadWishLikes(boolean recreate) {
        if (pagingState.loading) {
            return;
        }
        // The full-screen spinner shows only on the first load (recreate true); the list spinner
        // shows when lastSyncId is not -1.
        showProgress(recreate, pagingState.lastSyncId != -1);
        // users.size() is passed so the request knows how many likers are already held.
        ApiRequests2.getWishLikers(this, wish, pagingState, users.size(), new ListResponseCallback<UserProfile>() {
            @Override
            public void onResult(int status, List<UserProfile> results, String errorMessage) {
                if (status != 200) {
                    showMessage(errorMessage, Snackbar.LENGTH_LONG);
                } else {
                    showUsers(results);
                }
                hideLoading();
            }
        });
    }

    /**
     * Same flow as loadWishLikes, but with loadInspireProductLikers.
     */
    private void loadInspireLikes(boolean recreate) {
        if (pagingState.loading) {
            return;
        }
        showProgress(recreate, pagingState.lastSyncId != -1);
        ApiRequests2.loadInspireProductLikers(this, wish, pagingState, users.size(), new ListResponseCallback<UserProfile>() {
            @Override
            public void onResult(int status, List<UserProfile> results, String errorMessage) {
                if (status != 200) {
                    showMessage(errorMessage, Snackbar.LENGTH_LONG);
                } else {
                    showUsers(results);
                }
                hideLoading();
            }
        });
    }

    /**
     * Same flow again, sending loadWishLikes.
     */
    private void loadSuggestLikes(boolean recreate) {
        if (pagingState.loading) {
            return;
        }
        showProgress(recreate, pagingState.lastSyncId != -1);
        ApiRequests2.loadWishLikes(this, wish, pagingState, users.size(), new ListResponseCallback<UserProfile>() {
            @Override
            public void onResult(int status, List<UserProfile> results, String errorMessage) {
                if (status != 200) {
                    showMessage(errorMessage, Snackbar.LENGTH_LONG);
                } else {
                    showUsers(results);
                }
                hideLoading();
            }
        });
    }

    /**
     * The list is emptied in place and the adapter told, so the next reply starts from an empty
     * list.
     */
    private void resetList() {
        pagingState.reset();
        users.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * A null or empty reply adds nothing but still updates the no-data text.
     */
    private void showUsers(List<UserProfile> datas) {
        if (datas != null && !datas.isEmpty()) {
            if (users == null) {
                users = new ArrayList<UserProfile>();
            }
            int oldSize = users.size();
            users.addAll(datas);
            // Later pages pass the old size and the count added. For example, 10 held plus 10 new
            // gives 10 and 10.
            if(adapter.getItemCount() <= 0 ) {
                // First batch: the adapter gets the users list itself.
                adapter.submitList(users);
            } else {
                adapter.notifyItemRangeInserted(oldSize, datas.size());
            }
        }
        // Also runs after an empty reply, so a first empty page shows the no-data text.
        noDataView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the title with a custom bar showing only a back arrow and "Likes".
     */
    private void setupToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.custom_action_bar_group);
            actionBar.setDisplayShowCustomEnabled(true);

            CommonUtils.hideActionBarShadow(actionBar);

            View v = actionBar.getCustomView();

            ImageView imgBack = v.findViewById(R.id.img_action_back);
            TextView txtTitle = v.findViewById(R.id.txt_screen_title);
            ImageView ivActionMore = v.findViewById(R.id.img_more_vert_black);
            ImageView imgProfile = v.findViewById(R.id.img_action_profile_pic);

            // This screen has no menu or profile picture, so both are hidden.
            ivActionMore.setVisibility(View.GONE);
            imgProfile.setVisibility(View.GONE);

            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            txtTitle.setText("Likes");
        }
    }


    @Override
    public void showMessage(String message, int duration) {
        // Blank or null messages are dropped, so a failed reply with no text shows nothing.
        if (snackbar != null && message != null && !message.trim().isEmpty()) {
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


    /**
     * Only turns spinners on; hideLoading turns them all off.
     */
    private void showProgress(boolean showMain, boolean showList) {

        if (showMain && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (showList && progressBarRv != null) {
            progressBarRv.setVisibility(View.VISIBLE);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_details);

        rootView = findViewById(R.id.root_view);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        progressBar = findViewById(R.id.progress_circular);
        progressBarRv = findViewById(R.id.progress_circular_rv);
        recyclerView = findViewById(R.id.rv_users);
        noDataView = findViewById(R.id.txt_no_data);
        // Made once with empty text; showMessage sets the text and duration on each use.
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FriendsAdapter();
        recyclerView.setAdapter(adapter);

        Intent intent = getIntent();


        // Without extras nothing loads and fromActivity stays "".
        if (intent != null && intent.getExtras() != null) {
            this.fromActivity = intent.getStringExtra("from_activity");
            this.wish = intent.getParcelableExtra("STR_WISH_PARCEL");
            // A missing source, wish or wish id closes the screen before any request.
            if (fromActivity == null || wish == null || wish.getId() == null || wish.getId().isEmpty()) {
                onBackPressed();
            } else {
                if (fromActivity.equalsIgnoreCase("WishDetailsAct")) {
                    loadWishLikes(true);
                } else if (fromActivity.equalsIgnoreCase("InspireDetailsActivity")) {
                    loadInspireLikes(true);
                } else if(fromActivity.equalsIgnoreCase("SuggestDetailsAct")) {
                    loadSuggestLikes(true);
                }else {
                    onBackPressed();
                }
            }
        }

        // Runs even when onBackPressed was called above.
        setupToolbar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart so the handler is in place each time the screen becomes visible.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is reset before loading so the reply is not appended to old rows.
                resetList();
                if (fromActivity.equalsIgnoreCase("WishDetailsAct")) {
                    loadWishLikes(false);
                }  else if (fromActivity.equalsIgnoreCase("InspireDetailsActivity")) {
                    loadInspireLikes(false);
                }  else if (fromActivity.equalsIgnoreCase("SuggestDetailsAct")) {
                    loadSuggestLikes(false);
                }
            }
        });

        // onStart can run more than once, so old scroll listeners are removed before one is added.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Despite their names, firstVisibleViewPosition holds the attached child count and
                // visibleItemCount the first visible adapter position.
                int firstVisibleViewPosition = layoutManager.getChildCount();
                int totalReceivedItems = layoutManager.getItemCount();
                int visibleItemCount = layoutManager.findFirstVisibleItemPosition();

                // load the next page once the end of the list is reached
                if (!pagingState.hasMore && !pagingState.loading) {
                    // With 6 attached rows starting at position 14 and 20 items, 6 + 14 = 20 meets
                    // the total and a page is requested.
                    if ((firstVisibleViewPosition + visibleItemCount) >= totalReceivedItems) {
                        // findFirstVisibleItemPosition gives -1 when nothing is visible, and fewer
                        // than 10 items never asks for a further page.
                        if (visibleItemCount >= 0 && totalReceivedItems >= 10) {
                            if (fromActivity.equalsIgnoreCase("WishDetailsAct")) {
                                loadWishLikes(false);
                            }  else if (fromActivity.equalsIgnoreCase("InspireDetailsActivity")) {
                                loadInspireLikes(false);
                            }  else if (fromActivity.equalsIgnoreCase("SuggestDetailsAct")) {
                                loadSuggestLikes(false);
                            }
                        }

                    }
                }

            }
        });
    }

}

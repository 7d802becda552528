/*
 * Shows a paged list of friends' suggestions fetched from the server, with pull-to-refresh,
 * scroll-triggered loading, a search shortcut and a tap that opens one suggestion's details.
 * onCreate wires the views and the adapter, onStart registers the refresh, touch and scroll
 * listeners, and onResume clears the list and loads again from the start. Every load goes through
 * loadSuggestions, which passes the shared PagingState and the current list size to
 * ApiRequests2.getSuggestions. showSuggestions appends the results to the suggestions list that
 * the adapter was given with the first page. The navigated flag blocks a second details launch
 * until the screen resumes.
 */
package com.pelvilia.android.suggest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ListResponseCallback;
import com.pelvilia.android.api.PagingState;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.RecyclerItemTouchListener;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.Wish;

import java.util.ArrayList;
import java.util.List;

public class SuggestListActivity extends AppCompatActivity implements ScreenHost {

    private String fromActivity = "";
    private String userId = "";
    private String userName = "";

    private UserProfile currentUser = null;

    private SwipeRefreshLayout swipeRefresh;
    private View rootView;
    private ProgressBar progressBar;
    private ProgressBar rvProgressBar;
    private View emptyView;
    private ImageView searchButton;
    private RecyclerView suggestionsView;
    private SuggestAdapter adapter;
    private Snackbar snackbar;

    // Pagination
    private PagingState paging = new PagingState();

    // Product List
    private List<Wish> suggestions = new ArrayList<>();
    /**
     * Set when a tap has started the details screen and cleared in onResume, so quick repeated
     * taps open it only once.
     */
    private boolean navigated = false;

    /**
     * Kept so onStart can remove the previous instance before adding a new one, since onStart runs
     * each time the screen becomes visible again.
     */
    private RecyclerItemTouchListener itemTouchListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_suggest_list);

        swipeRefresh = findViewById(R.id.swipe_refresh);
        rootView = findViewById(R.id.root_view);
        progressBar = findViewById(R.id.progress_circular);
        rvProgressBar = findViewById(R.id.progress_circular_rv);
        emptyView = findViewById(R.id.ll_no_data);
        emptyView.setVisibility(View.GONE);
        searchButton = findViewById(R.id.img_search);
        // Starts with every spinner hidden and the refresh indicator off; the views were looked up
        // just above, so the null checks in hideLoading pass.
        hideLoading();

        // One Snackbar is built here and reused by showMessage, which only changes its text and
        // duration.
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);

        suggestionsView = findViewById(R.id.rv_suggestions);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        suggestionsView.setLayoutManager(linearLayoutManager);
        adapter = new SuggestAdapter();
        suggestionsView.setAdapter(adapter);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            fromActivity = intent.getStringExtra("from_activity");
        }

        setupActionBar();

        userId = UserPrefs.getAppUserId(getApplicationContext());
        userName = UserPrefs.getAuthToken(getApplicationContext());


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming re-enables taps and reloads from the first page with the full-screen spinner,
        // so returning from details always shows a fresh list.
        navigated = false;
        resetSuggestions();
        loadSuggestions(true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reset as resetSuggestions, but the reload asks for no full-screen spinner
                // because the swipe already shows the refresh indicator.
                paging.reset();
                suggestions.clear();
                adapter.notifyDataSetChanged();
                loadSuggestions(false);
            }
        });

        if (itemTouchListener != null) {
            suggestionsView.removeOnItemTouchListener(itemTouchListener);
        }
        itemTouchListener = new RecyclerItemTouchListener(this, suggestionsView, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemDoubleTap(View view, int position) {
                Log.d(TAG, "onDoubleTap() -->> position = " + position);
            }

            @Override
            public void onItemClick(View view, int position) {
                Log.d(TAG, "onItemClick() -->> position = " + position);
                // Taps are ignored after a launch until onResume resets navigated, and the
                // position is checked against the adapter's current list before it is used.
                if (position >= 0 && !navigated && adapter != null) {
                    List<Wish> list = adapter.getCurrentList();
                    if (list == null || list.isEmpty() || position >= list.size()) {
                        return;
                    }
                    Wish wish = list.get(position);
                    Intent intent = SuggestDetailsActivity.newIntent(SuggestListActivity.this, TAG, wish);
                    startActivity(intent);
                    navigated = true;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                Log.d(TAG, "onItemLongClick() -->> position = " + position);
            }
        });
        suggestionsView.addOnItemTouchListener(itemTouchListener);

        // Clears earlier scroll listeners so repeated onStart calls leave a single scroll
        // listener.
        suggestionsView.clearOnScrollListeners();
        suggestionsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                // firstVisibleItem holds the attached child count, visibleItemCount the adapter's
                // item count and totalItemCount the first visible position.
                int firstVisibleItem = layoutManager.getChildCount();
                int visibleItemCount = layoutManager.getItemCount();
                int totalItemCount = layoutManager.findFirstVisibleItemPosition();
                // The sum test is true once the last item is on screen: with 4 children, the first
                // at position 6 and 10 items, 4 + 6 >= 10. A load then starts only while
                // paging.hasMore and paging.loading are both false, the first visible position is
                // not negative and at least 10 items are held.
                if (!paging.hasMore && !paging.loading && (firstVisibleItem + totalItemCount >= visibleItemCount)) {
                    if (totalItemCount >= 0 && visibleItemCount >= 10) {
                        loadSuggestions(false);
                    }
                }
            }
        });
    }

    // Load the next page of suggestions
    private void loadSuggestions(boolean showLoading) {
        // Returns at once while paging.loading is set, so overlapping triggers from refresh,
        // resume and scrolling start no second request.
        if (paging.loading) {
            return;
        }
        // The full-screen spinner shows only when the caller asks for it, and the in-list spinner
        // only when paging.lastSyncId is above -1.
        showProgress(showLoading, paging.lastSyncId>-1);
        // The count already held, 0 after a reset, is sent along with the paging state.
        ApiRequests2.getSuggestions(this, "", paging, suggestions.size(), new ListResponseCallback<Wish>() {
            @Override
            public void onResult(int status, List<Wish> list, String errorMessage) {
                if (status == 200) {
                    showSuggestions(list);
                } else {
                    showMessage(errorMessage, Snackbar.LENGTH_LONG);
                }
                // Runs on success and on failure alike, so every spinner and the refresh indicator
                // stop whatever the status.
                hideLoading();
            }
        });
    }

    private void openSearch() {
        Intent intent = new Intent(this, BottomNavActivity.class);
        // NEW_TASK with CLEAR_TASK finishes every activity in the task, this one included, before
        // BottomNavActivity starts with extras naming the screen to open and this screen's tag as
        // sender.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from_activity", TAG);
        intent.putExtra("open_this_screen", "SearchFragment");
        startActivity(intent);
    }

    private void hideLoading() {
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

    private void resetSuggestions() {
        paging.reset();
        suggestions.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends a page and toggles the empty view. The first page is handed to the adapter with
     * submitList, and later pages are added to the same list and announced by range: 10 held plus
     * 5 new inserts positions 10 to 14. A null or empty page adds nothing, yet the empty view
     * still shows when nothing is held at all.
     */
    private void showSuggestions(List<Wish> list) {
        if (list != null && !list.isEmpty()) {
            if (suggestions == null) {
                suggestions = new ArrayList<>();
            }
            int pos = suggestions.size();
            suggestions.addAll(list);
            if (adapter.getItemCount() <= 0) {
                adapter.submitList(suggestions);
            } else {
                adapter.notifyItemRangeInserted(pos, list.size());
            }
        }

        if (suggestions == null || suggestions.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            suggestionsView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            suggestionsView.setVisibility(View.VISIBLE);
        }
    }

    private void setupActionBar() {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.custom_action_bar_4);
            actionbar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(actionbar);
            View customActionBarView = actionbar.getCustomView();
            ImageView imgBackButton = customActionBarView.findViewById(R.id.img_action_back);
            TextView txtScreenTitle = customActionBarView.findViewById(R.id.txt_screen_title);
            txtScreenTitle.setText("Friend's Suggestions");

            imgBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Only turns spinners on; hideLoading is the one place that turns them off.
     */
    private void showProgress(boolean showDialog, boolean showInRv) {
        if (showDialog && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (showInRv && rvProgressBar != null) {
            rvProgressBar.setVisibility(View.VISIBLE);
        }
    }

    //---------------------- ScreenHost Callback --------------------------
    @Override
    public void showMessage(String message, int duration) {
        // Does nothing until onCreate has built the Snackbar.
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


    // -------------====================== Privates  ========================--------------
    private static final String TAG = "SuggestListAct";
}

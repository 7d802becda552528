/*
 * Shows two paged lists of Wish items, suggestions and inspirations, each in its own RecyclerView
 * under one of two tabs, fetched through ApiRequests2 for the chosen category. Each onStart, swipe
 * refresh and category pick calls resetLists, which clears both lists and raises listGeneration,
 * then requests a first page of each. A callback whose captured generation no longer matches is
 * dropped, and other replies are appended to the backing lists with the new range reported to the
 * adapter. Touch, scroll, tab and icon listeners are attached once per instance, and itemOpened
 * stops a second detail launch until onResume.
 */
package com.pelvilia.android.suggest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.adapters.InspireProductAdapter;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ListResponseCallback;
import com.pelvilia.android.api.PagingState;
import com.pelvilia.android.api.WishCategoryStore;
import com.pelvilia.android.inspiration_board.InspireDetailsActivity;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.search.SearchActivity;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.RecyclerItemTouchListener;
import com.pelvilia.android.util.TouchTargetKt;
import com.pelvilia.android.wish.add_wish.AddWishActivity;
import com.pelvilia.android.wish.Wish;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * getContext returns this activity, and getTag returns a fixed string used in log lines and as the
 * caller name for launched screens.
 */
public class InspireSuggestListActivity extends AppCompatActivity implements ScreenHost {

    private ImageView heartIcon;
    private RecyclerView inspireRecycler;
    private SuggestAdapter suggestAdapter;
    private InspireProductAdapter inspireAdapter;
    /**
     * Set true after a detail screen is started and cleared in onResume, so further taps while
     * leaving this screen start no second activity.
     */
    private boolean itemOpened = false;
    /**
     * Backing lists that grow in place as pages arrive; their sizes are passed as the offset of
     * the next request.
     */
    private ArrayList<Wish> suggestItems = new ArrayList<>();
    private ArrayList<Wish> inspireItems = new ArrayList<>();
    private RecyclerView suggestRecycler;
    private View suggestEmptyView, inspireEmptyView;
    private ImageView plusIcon;

    /**
     * Only builds the Intent, with the caller's name in "from_activity"; the caller must start it.
     */
    public static Intent createIntent(Context context, String fromActivity) {
        Intent intent = new Intent(context, InspireSuggestListActivity.class);
        intent.putExtra("from_activity", fromActivity);
        return intent;
    }

    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar loadingBar, inspireLoadingBar;
    private Snackbar snackbar;
    private MaterialButton filterButton;
    /**
     * Starts as "all"; the filter dialog later replaces it with a category id from
     * WishCategoryStore, or an empty string for its first row.
     */
    private String category = "all";
    /**
     * Kept so dismissFilter can cancel the dialog after a choice.
     */
    private AlertDialog filterDialog = null;
    /**
     * Each list has its own paging state. Its loading flag is read here to skip overlapping
     * requests; this class only calls reset() and hands the object to ApiRequests2.
     */
    private PagingState suggestPaging = new PagingState();
    private PagingState inspirePaging = new PagingState();
    /**
     * Raised on every reset, so a response to a request made before the reset is not appended.
     */
    private int listGeneration = 0;
    /**
     * onStart runs on every return to the screen, and addOnItemTouchListener and
     * addOnScrollListener add listeners rather than replace them, so this flag keeps them from
     * piling up.
     */
    private boolean listenersAttached = false;

    private void showCategoryFilter() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogFilter);

        // The map goes from category name to id. Names are sorted, then "All" is put in front, so
        // dialog row 0 is All and row n is categoryNames.get(n).
        final Map<String,String> categoryMap = WishCategoryStore.getWishCategories(getContext());
        final List<String> categoryNames = new ArrayList<>(categoryMap.keySet());
        Collections.sort(categoryNames);
        categoryNames.add(0, "All");
        // items is built after the insert so indices line up; for example, names Books and Toys
        // give [All, Books, Toys], and tapping row 2 picks Toys and its id.
        final String[] items = categoryNames.toArray(new String[categoryNames.size()]);

        alertDialogBuilder.setTitle("Select Category").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name;
                String id;
                if (which == 0) {
                    // Row 0 puts the button back to its "Filter" label and clears the category id.
                    name = "Filter";
                    id = "";
                } else {
                    name = categoryNames.get(which);
                    id = categoryMap.get(name);
                }
                filterButton.setText(name);

                category = id;
                // resetLists must run before the two loads, which capture the raised generation,
                // so replies to earlier requests are discarded.
                resetLists();
                loadSuggestions(category, true);
                loadInspirations(category, true);
                dismissFilter();
            }
        });

        filterDialog = alertDialogBuilder.create();
        filterDialog.show();
    }

    /**
     * The first flag shows loadingBar and the second inspireLoadingBar; both loaders pass false as
     * the second, so only loadingBar can appear.
     */
    private void showProgress(boolean loadInspire, boolean loadSuggest){
        if (loadInspire && loadingBar != null)
            loadingBar.setVisibility(View.VISIBLE);
        if (loadSuggest && inspireLoadingBar != null)
            inspireLoadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both bars and stops the swipe refresh spinner. Each loader calls this when its own
     * reply arrives, so the first reply hides progress for both lists.
     */
    private void hideProgress() {
        if (loadingBar != null)
            loadingBar.setVisibility(View.GONE);
        if (inspireLoadingBar != null)
            inspireLoadingBar.setVisibility(View.GONE);
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
    }

    private void loadSuggestions(String category, boolean showProgress) {

        // A scroll and a refresh can both ask for a page, so no new request is sent while this
        // list's paging state reports one in flight.
        if (suggestPaging.loading) {
            // Don't fetch list
            return;
        }

        // Scroll-triggered loads pass false, so they show no bar.
        if (showProgress)
            showProgress(showProgress, false);

        // Captured before the request. If a reset moves listGeneration from 3 to 4 while this
        // request is out, its reply sees 3 != 4 and returns without appending or hiding progress.
        final int generation = listGeneration;
        // The current item count is the offset, so right after a reset the request starts from
        // zero items.
        ApiRequests2.getSuggestions(this, category, suggestPaging, suggestItems.size(), new ListResponseCallback<Wish>() {
            @Override
            public void onResult(int statusCode, List<Wish> responseList, String error) {
                if (generation != listGeneration) {
                    return;
                }
                // Any status other than 200 shows the error text in the Snackbar and leaves the
                // list as it is.
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    showMessage(error, Snackbar.LENGTH_LONG);
                } else {
                    appendSuggestions(responseList);
                }
                hideProgress();
            }
        });
    }

    private void loadInspirations(String category, boolean showProgress) {

        // Same flow as loadSuggestions, using inspirePaging and inspireItems with the same
        // generation check.
        if (inspirePaging.loading) {
            // Don't fetch list
            return;
        }

        if (showProgress)
            showProgress(showProgress, false);

        final int generation = listGeneration;
        ApiRequests2.loadInspirationProducts(this, category, inspirePaging, inspireItems.size(), new ListResponseCallback<Wish>() {
            @Override
            public void onResult(int statusCode, List<Wish> responseList, String error) {
                if (generation != listGeneration) {
                    return;
                }
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    showMessage(error, Snackbar.LENGTH_LONG);
                } else {
                    appendInspirations(responseList);
                }
                hideProgress();
            }
        });
    }

    private void dismissFilter() {
        // Does nothing if the filter dialog was never created.
        if (filterDialog != null)
            filterDialog.cancel();
    }

    /**
     * reset lists
     */
    private void resetLists() {
        // Raised first, so any reply already in flight is ignored when it arrives.
        listGeneration++;
        suggestPaging.reset();
        suggestItems.clear();
        // Each list is cleared before its adapter is notified, so the adapter sees the empty
        // state.
        suggestAdapter.notifyDataSetChanged();

        inspirePaging.reset();
        inspireItems.clear();
        inspireAdapter.notifyDataSetChanged();
    }

    /**
     * append more data
     */
    private void appendInspirations(List<Wish> wishList) {

        // A null or empty page adds no items but still updates the empty view below.
        if (wishList != null && !wishList.isEmpty()) {
            if (inspireItems == null) {
                inspireItems = new ArrayList<>();
            }

            // The size is taken before addAll because it marks the start of the new range. For
            // example, with 10 held and 5 arriving, notifyItemRangeInserted gets (10, 5).
            int curSize = inspireItems.size();
            inspireItems.addAll(wishList);

            // When getItemCount() is at most zero, submitList hands over the whole list. Otherwise
            // only the start and count of the new items go to notifyItemRangeInserted.
            if (inspireAdapter.getItemCount() <= 0) {
                inspireAdapter.submitList(inspireItems);
            } else {
                inspireAdapter.notifyItemRangeInserted(curSize, wishList.size());
            }
        }

        // The visibility of suggestEmptyView follows whether inspireItems is empty.
        if (inspireItems == null || inspireItems.isEmpty()) {
            suggestEmptyView.setVisibility(View.VISIBLE);
        } else {
            suggestEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * append more data
     */
    private void appendSuggestions(List<Wish> wishList) {

        // Same flow as appendInspirations, for suggestItems and suggestAdapter.
        if (wishList != null && !wishList.isEmpty()) {
            if (suggestItems == null) {
                suggestItems = new ArrayList<>();
            }

            // The size is taken before addAll because it is the start of the new range passed to
            // notifyItemRangeInserted.
            int curSize = suggestItems.size();
            suggestItems.addAll(wishList);

            // For example, with 20 suggestions held and 10 arriving, curSize is 20 and the else
            // branch calls notifyItemRangeInserted(20, 10).
            if (suggestAdapter.getItemCount() <= 0) {
                suggestAdapter.submitList(suggestItems);
            } else {
                suggestAdapter.notifyItemRangeInserted(curSize, wishList.size());
            }
        }

        // The visibility of inspireEmptyView follows whether suggestItems is empty.
        if (suggestItems == null || suggestItems.isEmpty()) {
            inspireEmptyView.setVisibility(View.VISIBLE);
        } else {
            inspireEmptyView.setVisibility(View.GONE);
        }
    }

    private void setupActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        // Without a support action bar, the title and back arrow are never set up.
        if (supportActionBar != null) {
            supportActionBar.setCustomView(R.layout.custom_action_bar_4);
            supportActionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(supportActionBar);

            // connecting views with CustomToolbar
            View customView = supportActionBar.getCustomView();
            ImageView backImageView = customView.findViewById(R.id.img_action_back);
            TextView titleTextView = customView.findViewById(R.id.txt_screen_title);

            titleTextView.setText("Suggestions");

            // setting click listener on back button
            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void showMessage(String msg, int duration) {
        // Reuses the one Snackbar made on swipeRefresh in onCreate; before that, nothing is shown.
        if(snackbar != null){
            snackbar.setText(msg).setDuration(duration).show();
        }
    }

    @Override
    public String getTag() {
        // Fixed tag for log lines and the caller name passed to the detail and search screens.
        return "InspireSuggestListAct";
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inspire_suggest_list);

        swipeRefresh = findViewById(R.id.swipe_refresh);
        loadingBar = findViewById(R.id.progress_circular);
        suggestRecycler = findViewById(R.id.rv_suggestions);
        inspireRecycler = findViewById(R.id.rv_inspiration);
        inspirationContainer = findViewById(R.id.fl_inspiration);
        suggestContainer = findViewById(R.id.fl_suggest);
        // Only the suggestion container shows at first, matching tab 0, which is selected below.
        inspirationContainer.setVisibility(View.GONE);
        suggestEmptyView = findViewById(R.id.ll_no_data_inspire);
        inspireEmptyView = findViewById(R.id.ll_no_data_suggest);
        heartIcon = findViewById(R.id.img_heart);
        plusIcon = findViewById(R.id.img_plus);
        // Both empty views start hidden until a reply sets them.
        suggestEmptyView.setVisibility(View.GONE);
        inspireEmptyView.setVisibility(View.GONE);
        filterButton = findViewById(R.id.btn_filter);
        tabLayout = findViewById(R.id.tab_layout);

        // Anchored to the swipe layout, with empty text until showMessage sets it.
        snackbar = Snackbar.make(swipeRefresh, "", Snackbar.LENGTH_SHORT);

        suggestRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        suggestAdapter = new SuggestAdapter();
        suggestRecycler.setAdapter(suggestAdapter);

        inspireRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        inspireAdapter = new InspireProductAdapter();
        inspireRecycler.setAdapter(inspireAdapter);

        tabLayout.selectTab(tabLayout.getTabAt(0));

        // The plus icon's touch target is expanded in onStart instead, inside the once-only block.
        TouchTargetKt.expandTouchTarget(filterButton);
        TouchTargetKt.expandTouchTarget(heartIcon);

        setupActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared on every return, so an item can be opened again after coming back from a detail
        // screen.
        itemOpened = false;
        // setOnClickListener replaces any earlier listener, so setting it on each resume still
        // leaves just one.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryFilter();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every start reloads both lists from the first page with the current category.
        resetLists();
        loadSuggestions(category, true);
        loadInspirations(category, true);

        // Also set on each start; setOnRefreshListener replaces the earlier listener, so it can
        // sit outside the once-only guard.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetLists();
                loadSuggestions(category, true);
                loadInspirations(category, true);
            }
        });

        if (listenersAttached) {
            return;
        }
        listenersAttached = true;

        suggestRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(this, suggestRecycler, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemDoubleTap(View view, int position) {
                Log.d(getTag(), "onDoubleTap() -->> position = " + position);
            }

            @Override
            public void onItemClick(View view, int position) {
                AppLogger.logDebug(getTag(), "onItemClick() -->> position = " + position);

                // A tap opens a detail screen only for a position inside the adapter's current
                // list, and only when no item has been opened since the last onResume.
                if (position >= 0 && !itemOpened && suggestAdapter != null) {

                    List<Wish> wishList = suggestAdapter.getCurrentList();

                    if (wishList != null && !wishList.isEmpty() && position < wishList.size()) {

                        // create activity
                        Intent intent = SuggestDetailsActivity.newIntent(
                                InspireSuggestListActivity.this, getTag(), wishList.get(position));
                        startActivity(intent);
                        // Blocks further taps until onResume runs again.
                        itemOpened = true;
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                Log.d(getTag(), "onItemLongClick() -->> position = " + position);
            }
        }));

        inspireRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(this, inspireRecycler, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemDoubleTap(View view, int position) {
                AppLogger.logDebug(getTag(), "onDoubleTap() -->> position = " + position);
            }

            @Override
            public void onItemClick(View view, int position) {
                AppLogger.logDebug(getTag(), "onItemClick() -->> position = " + position);

                if (position >= 0 && !itemOpened && inspireAdapter != null) {

                    List<Wish> wishList = inspireAdapter.getCurrentList();

                    if (wishList != null && !wishList.isEmpty() && position < wishList.size()) {

                        // create activity
                        Intent intent = InspireDetailsActivity.createIntent(
                               InspireSuggestListActivity.this, getTag(), wishList.get(position));
                        startActivity(intent);
                        itemOpened = true;
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                AppLogger.logDebug(getTag(), "onItemLongClick() -->> position = " + position);
            }
        }));

        // attach scroll listener
        suggestRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // bottom of the list
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Loads the next page when attached children plus the first visible position reach
                // the item count, at least 10 items are held, and paging is neither loading nor
                // reporting hasMore. For example, 6 children with first visible position 4 and 10
                // items give 6 + 4 = 10 >= 10.
                int firstVisibleItemPos = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int visibleItemCount = layoutManager.findFirstVisibleItemPosition();

                if (!suggestPaging.hasMore && !suggestPaging.loading &&
                        (firstVisibleItemPos + visibleItemCount) >= totalItemCount &&
                        visibleItemCount >= 0 && totalItemCount >= 10) {
                    loadSuggestions(category, false);
                }
            }
        });

        inspireRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // bottom of the list
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPos = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int visibleItemCount = layoutManager.findFirstVisibleItemPosition();

                // Same test as the suggestion list, against inspirePaging.
                if (!inspirePaging.hasMore && !inspirePaging.loading &&
                        (firstVisibleItemPos + visibleItemCount) >= totalItemCount &&
                        visibleItemCount >= 0 && totalItemCount >= 10) {
                    loadInspirations(category, false);
                }
            }
        });

        // Only toggles which container is visible; switching tabs starts no load.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab whose getPosition() is 0 shows suggestions. Every other value shows inspirations.
                if (tab.getPosition() == 0) {
                    inspirationContainer.setVisibility(View.GONE);
                    suggestContainer.setVisibility(View.VISIBLE);
                } else {
                    inspirationContainer.setVisibility(View.VISIBLE);
                    suggestContainer.setVisibility(View.GONE);
                }
            }
        });

        heartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext returns this activity, so the add-wish screen is started from here.
                Context context = getContext();
                if (context != null) {
                    Intent intent = AddWishActivity.createIntent(context, "HomeFragment",
                            "", null);
                    startActivity(intent);
                }
            }
        });

        plusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = SearchActivity.createIntent(InspireSuggestListActivity.this, getTag());
                startActivity(intent);
            }
        });

        // Inside the guard, so this touch target is expanded once per instance.
        TouchTargetKt.expandTouchTarget(plusIcon);
    }

    /**
     * Declared at the end but assigned in onCreate like the other view fields; where a field is
     * declared in the class does not affect this.
     */
    private View inspirationContainer, suggestContainer;
    private TabLayout tabLayout;

}

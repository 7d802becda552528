/*
 * Shows two paged lists of wishes, the user's own and friends', on one screen, with a tab choosing
 * which list's layout is visible. onCreateView binds the views, creates one WishAdapter per list
 * and starts the first load of each. onStart wires swipe refresh, item taps, scroll paging, tab
 * switching and the share and add buttons, and onResume wires the filter button. Each list keeps
 * its own ArrayList and PagingState; the load methods fetch through ApiRequests2 and pass each
 * page to the matching append method, which updates the adapter and the empty view. One filter
 * status serves both lists, and picking a filter or refreshing clears both lists and their paging
 * states, then loads both again.
 */
package com.pelvilia.android.wish;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.pelvilia.android.R;
import com.pelvilia.android.api.PagingState;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ListResponseCallback;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.RecyclerItemTouchListener;
import com.pelvilia.android.util.TouchTargetKt;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.wish.add_wish.AddWishActivity;

import java.util.ArrayList;
import java.util.List;

public class WishListFragment extends Fragment {

    private final static String TAG = "WishListFragment";

    /**
     * Cleared in onResume and set after an item click opens details.
     */
    private boolean itemClickHandled = false;

    /**
     * Set in onAttach from the hosting context and cleared in onDetach; every load error reaches
     * it through notifyLoadError.
     */
    private OnWishErrorListener errorListener;
    private WishAdapter myWishesAdapter;
    private RecyclerView myWishesRecycler;
    private WishAdapter friendsWishesAdapter;
    private RecyclerView friendsWishesRecycler;
    private String mParam1;
    private String mParam2;
    /**
     * Backing list for the own-wishes adapter. appendMyWishes grows it, resetLists empties it, and
     * its size goes with every loadProfileWishes request.
     */
    private ArrayList<Wish> myWishes = new ArrayList<>();
    private ArrayList<Wish> friendsWishes = new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private View noMyWishesView;
    private View noFriendsWishesView;
    private View myWishesLayout;
    private View friendsWishesLayout;
    private TabLayout tabLayout;
    /**
     * Both are filled in onCreate from UserPrefs, read through the application context.
     */
    private String userId = "";
    private String userName = "";
    /**
     * One of "all", "open", "claimed" or "fulfilled". The filter dialog sets it, and onStart and
     * the refresh listener derive it again from the filter button's text.
     */
    private String filterStatus = "all";
    /**
     * onStart and the refresh listener compare the button text with these labels, ignoring case,
     * to recover the status. Any text that matches none of the last three, such as the layout's
     * initial text, counts as "all".
     */
    private String filterLabelAll = "Filter";
    private String filterLabelOpen = "Open";
    private String filterLabelClaimed = "Claimed";
    private String filterLabelFulfilled = "Fulfilled";
    /**
     * Holds the most recently built filter dialog, so dismissFilterDialog can cancel it after a
     * choice.
     */
    private AlertDialog filterDialog = null;

    /**
     * One paging state per list. Its loading flag stops overlapping requests, and resetLists
     * resets it together with the list it belongs to.
     */
    private PagingState myWishesLoadState = new PagingState();
    private PagingState friendsWishesLoadState = new PagingState();
    /**
     * Kept so that onStart can remove the listeners it added on an earlier start before it adds
     * new ones.
     */
    private RecyclerItemTouchListener myWishesTouchListener;
    private RecyclerItemTouchListener friendsWishesTouchListener;
    /**
     * Assigned in onAttach. It is passed to every ApiRequests2 call and supplies the context for
     * sharing the app.
     */
    private ScreenHost host;
    private ImageView addWishImage;
    private MaterialButton tellFriendButton;
    private MaterialButton filterButton;



    /**
     * Requests the next page of friends' wishes under the given status. shouldLoadDefaultScreen
     * only decides whether the progress bar is shown first; paging from scroll passes false so the
     * list is not covered.
     */
    private void loadFriendsWishes(String status, boolean shouldLoadDefaultScreen) {

        // A request for this list is still in flight, so this call does nothing rather than asking
        // for the same page twice.
        if (friendsWishesLoadState.loading) return;

        if (shouldLoadDefaultScreen) {
            showLoading();
        }

        // The current item count and the shared PagingState go with the request, so the callback's
        // page is appended after the items already held.
        ApiRequests2.getWishes(host, status, friendsWishesLoadState, friendsWishes.size(), new ListResponseCallback<Wish>() {
            @Override
            public void onResult(int code, List<Wish> data, String errorMsg) {
                // Any code other than 200 counts as a failure. The message is forwarded with flags
                // 0, and the list and its empty view stay as they were.
                if (code != 200) {
                    notifyLoadError(errorMsg, 0);
                } else {
                    appendFriendsWishes(data);
                }
                // Runs on success and on failure, so both the progress bar and a pull-to-refresh
                // spinner stop once the response arrives.
                hideLoading();
            }
        });
    }

    /**
     * Own-wishes counterpart of loadFriendsWishes: the same guard and flow, but it uses
     * loadProfileWishes, myWishesLoadState and appendMyWishes.
     */
    private void loadMyWishes(String status, boolean shouldLoadDefaultScreen) {

        if (myWishesLoadState.loading) return;

        if (shouldLoadDefaultScreen) {
            showLoading();
        }

        ApiRequests2.loadProfileWishes(host, status, myWishesLoadState, myWishes.size(), new ListResponseCallback<Wish>() {
            @Override
            public void onResult(int code, List<Wish> data, String errorMsg) {
                if (code != 200) {
                    notifyLoadError(errorMsg, 0);
                } else {
                    appendMyWishes(data);
                }
                hideLoading();
            }
        });
    }

    /**
     * Does nothing when no dialog has been built yet.
     */
    private void dismissFilterDialog() {
        if (filterDialog != null) {
            filterDialog.cancel();
        }
    }

    /**
     * The null checks allow this to be called before onCreateView has bound the views.
     */
    private void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    public WishListFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments are stored under "param1" and "param2", the keys onCreate reads back into mParam1
     * and mParam2.
     */
    public static WishListFragment newInstance(String param1, String param2) {
        WishListFragment fragment = new WishListFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run only after onCreateView has created both adapters, since notifyDataSetChanged() is called on them. Each
     * PagingState and list is cleared together, so no page count outlives its list.
     */
    private void resetLists() {
        myWishesLoadState.reset();
        myWishes.clear();
        myWishesAdapter.notifyDataSetChanged();

        friendsWishesLoadState.reset();
        friendsWishes.clear();
        friendsWishesAdapter.notifyDataSetChanged();
    }

    /**
     * A null or empty page adds nothing but still updates the empty view. When the adapter reports
     * no items, the whole list is handed over with submitList. Otherwise the new range is passed:
     * with 10 loaded and 5 new, that is notifyItemRangeInserted(10, 5).
     */
    private void appendFriendsWishes(List<Wish> newItems) {
        if (newItems != null && !newItems.isEmpty()) {
            if (friendsWishes == null) {
                friendsWishes = new ArrayList<>();
            }

            int startRange = friendsWishes.size();
            friendsWishes.addAll(newItems);
            int itemCount = friendsWishesAdapter.getItemCount();
            if (itemCount <= 0) {
                friendsWishesAdapter.submitList(friendsWishes);
            } else {
                friendsWishesAdapter.notifyItemRangeInserted(startRange, newItems.size());
            }
        }
        // Visibility depends on the whole list, not on the page. With 10 items loaded and an empty
        // next page, the empty view stays GONE.
        if (friendsWishes == null || friendsWishes.isEmpty()) {
            noFriendsWishesView.setVisibility(View.VISIBLE);
        } else {
            noFriendsWishesView.setVisibility(View.GONE);
        }
    }

    /**
     * Same logic as appendFriendsWishes, applied to the own-wishes list, its adapter and
     * noMyWishesView.
     */
    private void appendMyWishes(List<Wish> newItems) {
        if (newItems != null && !newItems.isEmpty()) {
            if (myWishes == null) {
                myWishes = new ArrayList<>();
            }

            int startRange = myWishes.size();
            myWishes.addAll(newItems);
            int itemCount = myWishesAdapter.getItemCount();
            if (itemCount <= 0) {
                myWishesAdapter.submitList(myWishes);
            } else {
                myWishesAdapter.notifyItemRangeInserted(startRange, newItems.size());
            }
        }
        if (myWishes == null || myWishes.isEmpty()) {
            noMyWishesView.setVisibility(View.VISIBLE);
        } else {
            noMyWishesView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the progress bar is shown here; the swipe spinner appears when the user pulls and is
     * stopped by hideLoading.
     */
    private void showLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the details screen lands here, so taps on either list open details again.
        itemClickHandled = false;

        // Set on every resume. setOnClickListener replaces the earlier listener, so a tap still
        // opens only one dialog.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });
    }

    /**
     * Builds a list dialog from the wish_list_filter_spinner array. The chosen position sets both
     * the status string and the button label, and then both lists reload under that status.
     */
    private void showFilterDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(),
                        R.style.AlertDialogFilter);

        builder.setItems(
                R.array.wish_list_filter_spinner, // Data source
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions 0 to 3 map to all, open, claimed and fulfilled. Any other
                        // position leaves the status and label as they were, but the lists are
                        // still cleared and reloaded.
                        if (which == 0) {
                            filterStatus = "all";
                            filterButton.setText(filterLabelAll);
                        } else if (which == 1) {
                            filterStatus = "open";
                            filterButton.setText(filterLabelOpen);
                        } else if (which == 2) {
                            filterStatus = "claimed";
                            filterButton.setText(filterLabelClaimed);
                        } else if (which == 3) {
                            filterStatus = "fulfilled";
                            filterButton.setText(filterLabelFulfilled);
                        }

                        // The lists are cleared before loading, so the new pages replace the old
                        // filter's items instead of being added after them.
                        resetLists();
                        loadMyWishes(filterStatus, true);
                        loadFriendsWishes(filterStatus, true);
                        dismissFilterDialog();
                    }
                });
        // A new dialog is built on each call, and the field keeps only the latest one.
        filterDialog = builder.create();
        filterDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The button text is used as the record of the filter. For example, a label of "claimed"
        // in any case gives filterStatus "claimed".
        if (filterButton.getText().toString().equalsIgnoreCase(filterLabelOpen)) {
            filterStatus = "open";
        } else if (filterButton.getText().toString().equalsIgnoreCase(filterLabelClaimed)) {
            filterStatus = "claimed";
        } else if (filterButton.getText().toString().equalsIgnoreCase(filterLabelFulfilled)) {
            filterStatus = "fulfilled";
        } else {
            filterStatus = "all";
        }

        // A pull maps the label to a status the same way as above, clears both lists and reloads
        // both with the progress bar.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh your content here
                if (filterButton.getText().toString().equalsIgnoreCase(filterLabelOpen)) {
                    filterStatus = "open";
                } else if (filterButton.getText().toString().equalsIgnoreCase(filterLabelClaimed)) {
                    filterStatus = "claimed";
                } else if (filterButton.getText().toString().equalsIgnoreCase(filterLabelFulfilled)) {
                    filterStatus = "fulfilled";
                } else {
                    filterStatus = "all";
                }

                resetLists();
                loadMyWishes(filterStatus, true);
                loadFriendsWishes(filterStatus, true);
            }
        });

        // onStart can run again after onStop. Removing the old touch listener and clearing the
        // scroll and tab listeners keeps one tap from opening details twice and one scroll from
        // triggering two loads.
        if (myWishesTouchListener != null) myWishesRecycler.removeOnItemTouchListener(myWishesTouchListener);
        if (friendsWishesTouchListener != null) friendsWishesRecycler.removeOnItemTouchListener(friendsWishesTouchListener);
        myWishesRecycler.clearOnScrollListeners();
        friendsWishesRecycler.clearOnScrollListeners();
        tabLayout.clearOnTabSelectedListeners();

        // Taps on the own-wishes list open WishDetailsActivity for the tapped item. The double-tap
        // and long-click callbacks only log.
        myWishesRecycler.addOnItemTouchListener(myWishesTouchListener = new RecyclerItemTouchListener(
                getActivity(),
                myWishesRecycler,
                new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemDoubleTap(View view, int position) {
                        Log.d("WishListFragment", "onDoubleTap() -->> position = " + position);
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        AppLogger.logDebug(TAG,"onItemClick() -->> position = " + position);
                        if (position < 0) return;
                        // itemClickHandled is shared by both lists; once one click has opened
                        // details, every later tap is ignored until onResume clears it.
                        if (itemClickHandled) return;
                        // Guards below drop taps that arrive before the adapter exists, on an
                        // empty list, or at a position past the adapter's current list, such as
                        // position 5 when 5 items are held.
                        if (myWishesAdapter == null) return;

                        List<?> currentList = myWishesAdapter.getCurrentList();
                        if (currentList == null || currentList.isEmpty()) return;
                        if (position >= currentList.size()) return;
                        Wish clicked =  (Wish)currentList.get(position);

                        // The own-wishes screen is opened with the tag "STR_MY_WISH" and false as
                        // the last argument.
                        Intent intent = WishDetailsActivity.createIntent(getActivity(),"WishListFragment",
                                "STR_MY_WISH",clicked,false);
                        startActivity(intent);
                        // Set only after startActivity, so a tap rejected by a guard above does
                        // not lock out later taps.
                        itemClickHandled = true;
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        Log.d("WishListFragment", "onItemLongClick() -->> position = " + position);
                    }
                }));

        // Same flow as the own-wishes listener, using the friends' adapter and the tag
        // "STR_FRIENDS_WISH".
        friendsWishesRecycler.addOnItemTouchListener(friendsWishesTouchListener = new RecyclerItemTouchListener(
                getActivity(),
                friendsWishesRecycler,
                new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemDoubleTap(View view, int position) {
                        AppLogger.logDebug(TAG,"onDoubleTap() -->> position = " + position);
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        AppLogger.logDebug(TAG,"onItemClick() -->> position = " + position);
                        if (position < 0) {
                            return;
                        }
                        if (itemClickHandled) return;
                        if (friendsWishesAdapter == null) return;

                        List<?> currentList = friendsWishesAdapter.getCurrentList();
                        if (currentList == null || currentList.isEmpty()) return;
                        if (position >= currentList.size()) return;
                        Wish clicked =  (Wish)currentList.get(position);
                        // Marks the item's creator with the action "Friend" on the object held by
                        // the adapter's list, before the item goes into the intent.
                        clicked.getCreator().setAction("Friend");

                        Intent intent = WishDetailsActivity.createIntent(getActivity(),"WishListFragment",
                                "STR_FRIENDS_WISH",clicked,false);
                        startActivity(intent);
                        itemClickHandled = true;
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        AppLogger.logDebug(TAG,"onItemLongClick() -->> position = " + position);
                    }
                }));

        // Asks for the next page of own wishes when the scroll reaches the end of the list.
        // onScrollStateChanged adds nothing beyond the base class.
        myWishesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();

                // Example: 4 rows on screen, the first visible at position 6, and 10 items in
                // total give 4 + 6 >= 10, so the end has been reached. With fewer than 10 items
                // nothing is requested.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // load the next page once the end of the list is reached
                if(!myWishesLoadState.hasMore && !myWishesLoadState.loading &&
                        (visibleItemCount + firstVisibleItem >= totalItemCount) &&
                        (firstVisibleItem >= 0) &&
                        totalItemCount >= 10) {
                    // false keeps the progress bar hidden while this page loads.
                    loadMyWishes(filterStatus, false);
                }

            }
        });

        // Friends' counterpart of the scroll listener above, with the same end-of-list test and
        // 10-item minimum.
        friendsWishesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // load the next page once the end of the list is reached
                if(!friendsWishesLoadState.hasMore && !friendsWishesLoadState.loading &&
                        (visibleItemCount + firstVisibleItem >= totalItemCount) &&
                        (firstVisibleItem >= 0) &&
                        totalItemCount >= 10 ) {
                    loadFriendsWishes(filterStatus, false);
                }
            }
        });

        // Added in onStart, after onCreateView has already selected tab 0, so this listener does
        // not run for that first selection.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Tab 0 shows the user's own wishes and any other tab shows friends' wishes. onCreateView
                // hides the friends' layout at the start to match tab 0.
                if (position == 0) {
                    myWishesLayout.setVisibility(View.VISIBLE);
                    friendsWishesLayout.setVisibility(View.GONE);
                } else {
                    myWishesLayout.setVisibility(View.GONE);
                    friendsWishesLayout.setVisibility(View.VISIBLE);
                }

            }
        });

        // Shares the app through CommonUtils, using the host's context.
        tellFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.shareApp(host.getContext());
            }
        });

        // Opens AddWishActivity with "HomeFragment" as the source tag, an empty string and null.
        addWishImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();

                // When getActivity() returns null, the click does nothing.
                if (activity != null) {
                    Intent intent = AddWishActivity.createIntent(
                            activity,
                            "HomeFragment",
                            "", null);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * When no listener is attached, as after onDetach, the error is dropped.
     */
    private void notifyLoadError(String errorMsg, int i) {
        // The flag value from the caller is passed on unchanged; both load methods pass 0.
        if (errorListener != null) {
            errorListener.showMessage(errorMsg, i);
        }
    }


    /**
     * The hosting activity must implement this, or onAttach throws.
     */
    public interface OnWishErrorListener {
        void showMessage(String message, int flags);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both checks must pass: a context that is not an OnWishErrorListener fails first, and one
        // that is not a ScreenHost fails second, each with a RuntimeException.
        if (context instanceof OnWishErrorListener) {
            errorListener = (OnWishErrorListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (context instanceof ScreenHost) {
            host = (ScreenHost) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement wishXActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the two arguments stored by newInstance; without arguments both stay null.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
        // getContext() is available here because onCreate runs after onAttach.
        userId = UserPrefs.getAppUserId(getContext().getApplicationContext());
        userName = UserPrefs.getUserFirstName(getContext().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_wish_list, container, false);

        // Binds every view, sets up both recyclers with vertical layouts and their own adapters,
        // then starts the first load of each list. The listeners on these views are added later,
        // in onStart and onResume.
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        progressBar = view.findViewById(R.id.progress_circular);

        myWishesRecycler = view.findViewById(R.id.rv_my_wish_list);
        friendsWishesRecycler = view.findViewById(R.id.rv_all_friends_wish_list);

        myWishesLayout = view.findViewById(R.id.fl_my_wishes);
        friendsWishesLayout = view.findViewById(R.id.fl_friends_wishes);
        // Tab 0 is the starting tab, so only the own-wishes layout starts visible.
        friendsWishesLayout.setVisibility(View.GONE);

        noMyWishesView = view.findViewById(R.id.ll_no_data_my_wishes);
        noFriendsWishesView = view.findViewById(R.id.ll_no_data_friends_wishes);
        tellFriendButton = view.findViewById(R.id.btn_tell_friend);
        addWishImage = view.findViewById(R.id.img_plus_minus);
        // Both empty views start hidden; the first append for each list decides whether its view
        // is shown.
        noMyWishesView.setVisibility(View.GONE);
        noFriendsWishesView.setVisibility(View.GONE);

        filterButton = view.findViewById(R.id.btn_filter);

        tabLayout = view.findViewById(R.id.tab_layout);
        // Setup the adapter
        myWishesRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        myWishesAdapter = new WishAdapter("STR_MY_WISH");
        myWishesRecycler.setAdapter(myWishesAdapter);

        friendsWishesRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        friendsWishesAdapter = new WishAdapter("STR_FRIENDS_WISH");
        friendsWishesRecycler.setAdapter(friendsWishesAdapter);

        // Selects the first tab before any tab listener exists, matching the layout visibility set
        // above.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        tabLayout.selectTab(tab);

        TouchTargetKt.expandTouchTarget(filterButton);

        // resetLists is called only after both adapters exist, since it notifies them. The first
        // loads use the default "all" status.
        resetLists();
        loadMyWishes(filterStatus, true);
        loadFriendsWishes(filterStatus, true);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // host is left set; only the error listener is dropped, so later load errors go
        // unreported.
        errorListener = null;
    }
}

/*
 * Shows two paged event lists, the user's own and friends', in tabs, filtered by a period type
 * (day, week, month or year) and a selected date. Tapping a period resets the date to today; the
 * arrows step the date by one period. Either way both paging states are reset, both lists are
 * cleared, and loadEvents sends one request per list whose callbacks append the results. onAttach
 * takes the host's two callback interfaces, createView binds the views and starts the first year
 * load, onStart attaches the list, tab and refresh listeners once per view, and onResume unlocks
 * navigation and wires the two add buttons.
 */
package com.pelvilia.android.events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.pelvilia.android.R;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ApiService;
import com.pelvilia.android.api.ListResponseCallback;
import com.pelvilia.android.api.PagingState;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.search.SearchActivity;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.RecyclerItemTouchListener;
import com.pelvilia.android.util.TouchTargetKt;
import com.pelvilia.android.util.UserPrefs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyEventListFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; showError sends messages through it.
     */
    private OnFragmentInteractionListener listener;
    /**
     * Passed to both list requests and used as the context for opening search.
     */
    private com.pelvilia.android.ScreenHost activityCallback;
    private android.app.Activity activity;
    private String firstParam;
    private String secondParam;
    private RecyclerView myEventsList;
    private RecyclerView friendsEventsList;
    private TabLayout tabLayout;
    private TextView yearText;
    private TextView monthText;
    private TextView weekText;
    private TextView dayText;
    private TextView titleText;
    private ProgressBar progressBar;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private View noDataMyEventView;
    private View noDataFriendsEventView;
    private ImageView plusMinusButton;
    private ImageView plusButton;
    private View myEventsContainer;
    private View friendsEventsContainer;

    private List<Event> myEvents = new ArrayList<>();
    private List<Event> friendsEvents = new ArrayList<>();

    private EventAdapter myEventsAdapter;
    private EventAdapter friendsEventsAdapter;

    /**
     * These three are filled from UserPrefs in createView, and only when getActivity() is non-null
     * there.
     */
    private String memberId = "";
    private String sessionToken = "";
    private String language = "";
    /**
     * Holds one of "by-day", "by-week", "by-month" or "by-year"; the switches in moveForward and
     * moveBackward ignore any other value.
     */
    private String periodType = "by-year";
    // blocks a second navigation until the fragment is started again
    private boolean isNavigating = false;
    // set once the list, tab and refresh listeners are attached to the current view
    private boolean listenersAdded = false;
    // Tint arrows
    private ColorStateList enabledArrowTint;
    private ColorStateList disabledArrowTint;
    /**
     * Filled in createView in the order year, month, week, day; periodClickListener walks it to
     * select one period and deselect the other three.
     */
    private View[] periodViews = new View[4];

    /**
     * Compares ids instead of view references, so the click is matched to the arrow currently
     * bound in the layout.
     */
    private View.OnClickListener arrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == leftArrow.getId()) {
                moveBackward();
            } else if (v.getId() == rightArrow.getId()) {
                moveForward();
            }
        }
    };

    private Date selectedDate = null;
    /**
     * Every element of periodViews must be set before this runs, and createView attaches it only
     * after filling the array.
     */
    private View.OnClickListener periodClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Each click selects the matching period and deselects all others, so exactly one chip
            // shows as selected. Each selectPeriod call also reloads both lists.
            for (int t=0; t<periodViews.length; t++) {
                if (id == periodViews[t].getId()) {
                    selectPeriod(periodViews[t].getId());
                } else {
                    deselectPeriod(periodViews[t].getId());
                }
            }
        }
    };
    /**
     * One paging state per list; each period or date change resets both before reloading.
     */
    private PagingState myEventsLoadState = new PagingState();
    private PagingState friendsEventsLoadState = new PagingState();

    private static final String TAG = "MyEventListFragment";

    /**
     * After onDetach clears listener, errors from late network callbacks are dropped.
     */
    private void showError(String msg, int status){
        if (listener!=null) {
            listener.showMessage(msg, status);
        }
    }

    /**
     * Restores the unselected style: red text on a white background. Ids that match none of the
     * four cases are ignored.
     */
    private void deselectPeriod(int itemId) {
        int whiteColor= getResources().getColor(R.color.white);
        int redColor= getResources().getColor(R.color.red);
        TextView card=null;
        switch (itemId) {
            case R.id.txt_day:
                dayText.setTextColor(redColor);
                card = dayText; break;
            case R.id.txt_week:
                weekText.setTextColor(redColor);
                card = weekText; break;
            case R.id.txt_month:
                monthText.setTextColor(redColor);
                card = monthText; break;
            case R.id.txt_year:
                yearText.setTextColor(redColor);
                card = yearText; break;
            default: break;
        }
        if (card!=null) {
            card.setBackgroundColor(whiteColor);
        }
    }

    /**
     * Advances selectedDate by one period, then checks the date one period further on to decide
     * the right arrow's tint. For example, with "by-week" the date moves 7 days and the arrow tint
     * is chosen from the date 14 days ahead of the old one. Only the tint changes, so a later
     * click still reaches this method.
     */
    private void moveForward() {
        // A null date falls back to now before stepping, so the first arrow click moves one period
        // away from today.
        if (selectedDate == null){
            selectedDate = new Date();
        }
        switch (this.periodType) {
            case "by-day":
                selectedDate = CommonUtils.addDays(selectedDate, 1);
                Date nextDay = CommonUtils.addDays(selectedDate, 1);
                if (CommonUtils.isWithinOneYear(nextDay)) {
                    rightArrow.setImageTintList(enabledArrowTint);
                }else{
                    rightArrow.setImageTintList(disabledArrowTint);
                }
                break;
            case "by-week":
                selectedDate = CommonUtils.addDays(selectedDate, 7);
                Date nextWeek = CommonUtils.addDays(selectedDate, 7);
                if (CommonUtils.isWithinOneYear(nextWeek)) {
                    rightArrow.setImageTintList(enabledArrowTint);
                }else{
                    rightArrow.setImageTintList(disabledArrowTint);
                }
                break;
            case "by-month":
                selectedDate = CommonUtils.addMonths(selectedDate, 1);
                Date nextMonth = CommonUtils.addMonths(selectedDate, 1);
                if (CommonUtils.isWithinOneYear(nextMonth)) {
                    rightArrow.setImageTintList(enabledArrowTint);
                }else{
                    rightArrow.setImageTintList(disabledArrowTint);
                }
                break;
            case "by-year":
                selectedDate = CommonUtils.addYears(selectedDate, 1);
                Date nextYear = CommonUtils.addYears(selectedDate, 1);
                if (CommonUtils.isWithinOneYear(nextYear)) {
                    rightArrow.setImageTintList(enabledArrowTint);
                }else{
                    rightArrow.setImageTintList(disabledArrowTint);
                }
                break;
            default:
                break;
        }
        // ❗ reset paging trước khi load dữ liệu mới
        friendsEventsLoadState.reset();
        // Reset before clearing and loading, so the new requests start from the first page and not
        // from an offset left by the previous range.
        myEventsLoadState.reset();

        // clear list
        friendsEvents.clear();
        // The adapter is notified right after each in-place clear, so the list the RecyclerView
        // shows is never stale.
        friendsEventsAdapter.notifyDataSetChanged();

        myEvents.clear();
        myEventsAdapter.notifyDataSetChanged();

        // Passing true shows the progress bar; scroll-triggered loads pass false instead.
        loadEvents(selectedDate, periodType, true);
    }

    /**
     * Sets the title for the period type, then sends both list requests in parallel, each with its
     * own paging state and the current size of its list as the offset. A period string that
     * matches none of the four branches leaves the title unchanged but still loads.
     */
    private void loadEvents(Date date, String type, boolean isForward) {
        // Only the progress bar is shown here; both callbacks hide it and stop the swipe refresh,
        // so the bar goes away with the first response to arrive.
        if (isForward) {
            showLoading();
        }
        // The match ignores case, while the switches in moveForward and moveBackward match
        // exactly.
        if (type.equalsIgnoreCase("by-year")) {
            titleText.setText(CommonUtils.getYear(CommonUtils.formatDate(date)));
        } else if (type.equalsIgnoreCase("by-month")) {
            titleText.setText(CommonUtils.getMonthYear(CommonUtils.formatDate(date)));
        } else if (type.equalsIgnoreCase("by-day")) {
            titleText.setText(CommonUtils.formatDate(date));
        } else if (type.equalsIgnoreCase("by-week")) {
            titleText.setText(CommonUtils.getWeekRange(CommonUtils.formatDate(date)));
        }

        // ⭐ LOAD EVENT CỦA MÌNH – gọi method dùng callback
        ApiService.loadEvents(
                activityCallback,
                memberId,
                language,
                periodType,
                date,
                myEventsLoadState,
                myEvents.size(),
                new ListResponseCallback<Event>() {
                    @Override
                    public void onResult(int status, List<Event> responseList, String errorMessage) {
                        // Any status other than 200 reports the error and adds nothing, so the
                        // list keeps what it had.
                        if (status != 200) {
                            // Snackbar.LENGTH_LONG is passed in the host's status argument.
                            showError(errorMessage, Snackbar.LENGTH_LONG);
                        } else {
                            addMyEvents(responseList);
                        }
                        // Runs on both success and failure, so a failed request never leaves the
                        // spinner on.
                        hideLoading();
                    }
                }
        );

        // ⭐ LOAD EVENT BẠN BÈ
        ApiRequests2.getEvents(
                activityCallback,
                periodType,
                date,
                friendsEventsLoadState,
                friendsEvents.size(),
                new ListResponseCallback<Event>() {
                    @Override
                    public void onResult(int status, List<Event> responseList, String errorMessage) {
                        // Same handling as the own-events callback, but results go into the
                        // friends list.
                        if (status != 200) {
                            showError(errorMessage, Snackbar.LENGTH_LONG);
                        } else {
                            addFriendsEvents(responseList);
                        }
                        hideLoading();
                    }
                }
        );

    }

    /**
     * Both views are null-checked, so a late callback that reaches this method does not throw on
     * an unset bar or refresh layout.
     */
    private void hideLoading() {
        if (progressBar!=null) {
            progressBar.setVisibility(View.GONE);
        }
        if (swipeRefresh!=null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    public MyEventListFragment() {
        // Required empty public constructor
    }

    /**
     * The "param1" and "param2" keys must match the ones read back in onCreate.
     */
    public static MyEventListFragment newInstance(String param1, String param2) {
        MyEventListFragment fragment = new MyEventListFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        // Called on every return to the fragment, so the click listeners are set again each time;
        // each call replaces the earlier one.
        super.onResume();

        // reset lock khi view được hiển thị
        isNavigating = false;

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        plusMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddEvent();
            }
        });

        // Run on every resume, with the same two buttons each time.
        TouchTargetKt.expandTouchTarget(plusButton);
        TouchTargetKt.expandTouchTarget(plusMinusButton);
    }

    private void openAddEvent() {
        // Passes this fragment's name as the source and null as the third argument.
        Intent intent =
                AddEventActivity.createIntent(
                        getContext(),
                        "MyEventListFragment",
                        null
                );
        startActivity(intent);
    }
    private void openSearch() {
        // Uses the host's context, not the fragment's, to build the search intent.
        Intent intent = SearchActivity.createIntent(activityCallback.getContext(), "MyEventListFragment");
        startActivity(intent);
    }

    @Override
    public void onStart() {
        // The list, tab and refresh listeners are added with add* calls, which stack, so the flag
        // keeps a second onStart on the same view from adding duplicates. createView sets the flag
        // back to false so a newly inflated view gets its own set.
        super.onStart();
        if (listenersAdded) {
            return;
        }
        listenersAdded = true;

        myEventsList.addOnItemTouchListener(
                new RecyclerItemTouchListener(
                        getActivity(),
                        myEventsList,
                        new RecyclerItemTouchListener.OnItemClickListener() {
                            @Override
                            public void onItemDoubleTap(View view, int position) {
                                AppLogger.logDebug(TAG, "onDoubleTap() -->> position = " + position);
                            }

                            @Override
                            public void onItemClick(View view, int position) {
                                AppLogger.logDebug(TAG, "onItemClick() -->> position = " + position);

                                // A negative position, a pending navigation or a missing adapter
                                // ends the tap with no effect.
                                if (position < 0 || isNavigating || myEventsAdapter == null) return;

                                // Reads from the adapter's current list so the index matches what
                                // is on screen; the size check drops taps past its end.
                                List<Event> events = myEventsAdapter.getCurrentList();
                                if (events == null || events.isEmpty() || position >= events.size()) return;

                                // The two string arguments mark the source screen and that this is
                                // the user's own event.
                                Intent intent =
                                        EventDetailsActivity.createIntent(
                                                getActivity(),
                                                "BottomNavActivity",
                                                "STR_MY_EVENT",
                                                events.get(position)
                                        );
                                startActivity(intent);
                                // Set after startActivity so later taps are ignored until onResume
                                // clears it.
                                isNavigating = true;
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {
                                AppLogger.logDebug(TAG, "onItemLongClick() -->> position = " + position);
                            }
                        }
                )
        );

        // On each scroll, reads the layout manager's counts to decide whether the user has reached
        // the end of the list.
        myEventsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast relies on createView setting a LinearLayoutManager on this list.
                LinearLayoutManager ln = (LinearLayoutManager) recyclerView.getLayoutManager();

                // 1. Số item đang hiển thị trên màn hình
                int visibleItemCount = ln.getChildCount();
                // 2. Số item trong toàn bộ list
                int totalItemCount = ln.getItemCount();

                // 3. Chỉ số item đầu tiên đang visible
                int firstVisibleItemPosition = ln.findFirstVisibleItemPosition();
                // A load starts only when the paging state reports both hasMore and loading as
                // false.
                if (!myEventsLoadState.hasMore && !myEventsLoadState.loading) {
                    // visibleItemCount         = số items trong vùng nhìn
                    // firstVisibleItemPosition = chỉ số item đầu tiên đang visible
                    // totalItemCount           = tổng số items
                    if ((visibleItemCount + firstVisibleItemPosition >= totalItemCount) && firstVisibleItemPosition >= 0) {
                        // For example, 5 visible rows starting at index 6 with 11 items give 5 + 6
                        // >= 11, and 11 >= 10, so a load starts without the progress bar. It
                        // reloads both lists, not only this one.
                        if (totalItemCount >= 10) {
                            loadEvents(selectedDate, periodType, false);
                        }
                    }
                }
            }
        });

        friendsEventsList.addOnItemTouchListener(
                new RecyclerItemTouchListener(
                        getActivity(),
                        friendsEventsList,
                        new RecyclerItemTouchListener.OnItemClickListener() {
                            @Override
                            public void onItemDoubleTap(View view, int position) {
                                AppLogger.logDebug(TAG, "onDoubleTap() -->> position = " + position);
                            }

                            @Override
                            public void onItemClick(View view, int position) {
                                AppLogger.logDebug(TAG, "onItemClick() -->> position = " + position);

                                // Same guards and lookup as the own-events list, against the
                                // friends adapter, with "STR_FRIENDS_EVENT" as the event kind.
                                if (position < 0 || isNavigating || friendsEventsAdapter == null) return;

                                List<Event> events = friendsEventsAdapter.getCurrentList();
                                if (events == null || events.isEmpty() || position >= events.size()) return;

                                Intent intent =
                                        EventDetailsActivity.createIntent(
                                                getActivity(),
                                                "BottomNavActivity",
                                                "STR_FRIENDS_EVENT",
                                                events.get(position)
                                        );
                                startActivity(intent);
                                isNavigating = true;
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {
                                AppLogger.logDebug(TAG, "onItemLongClick() -->> position = " + position);
                            }
                        }
                )
        );

        // Same end-of-list test as the own-events list, but gated on the friends paging state.
        friendsEventsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager ln = (LinearLayoutManager) recyclerView.getLayoutManager();

                // 1. Số item đang hiển thị trên màn hình
                int visibleItemCount = ln.getChildCount();
                // 2. Số item trong toàn bộ list
                int totalItemCount = ln.getItemCount();

                // 3. Chỉ số item đầu tiên đang visible
                int firstVisibleItemPosition = ln.findFirstVisibleItemPosition();
                if (!friendsEventsLoadState.hasMore && !friendsEventsLoadState.loading) {
                    // visibleItemCount         = số items trong vùng nhìn
                    // firstVisibleItemPosition = chỉ số item đầu tiên đang visible
                    // totalItemCount           = tổng số items
                    if ((visibleItemCount + firstVisibleItemPosition >= totalItemCount) && firstVisibleItemPosition >= 0) {
                        if (totalItemCount >= 10) {
                            loadEvents(selectedDate, periodType, false);
                        }
                    }
                }
            }
        });

        // Only onTabSelected does anything; reselecting a tab keeps the current visibility.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows the user's own events; any other position shows the friends list.
                int pos = tab.getPosition();
                if (pos==0) {
                    myEventsContainer.setVisibility(View.VISIBLE);
                    friendsEventsContainer.setVisibility(View.GONE);
                }else{
                    myEventsContainer.setVisibility(View.GONE);
                    friendsEventsContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        // A pull to refresh acts as a tap on the year chip.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This switches the period to "by-year", resets the date to today and reloads both
                // lists from the first page.
                periodClickListener.onClick(yearText);
            }
        });

    }

    /**
     * Appends one page of friends' events to the list and tells the adapter what changed, then
     * shows the empty view if the list is still empty. An empty or null page adds nothing but
     * still updates the empty view.
     */
    private void addFriendsEvents(List<Event> events) {
        if (events != null && !events.isEmpty()) {
            if (this.friendsEvents == null) {
                this.friendsEvents = new ArrayList<>();
            }
            // The size before appending marks where the new range starts.
            int oldSize = this.friendsEvents.size();
            this.friendsEvents.addAll(events);

            // ❌ KHÔNG notifyDataSetChanged
            if (friendsEventsAdapter.getItemCount() <= 0){
                // The first non-empty page hands this list object itself to the adapter through
                // submitList.
                friendsEventsAdapter.submitList(this.friendsEvents);
            }else{
                // Later pages are appended to that same object and reported as one range insert;
                // for example 10 existing items plus 5 new gives an insert of 5 at position 10.
                friendsEventsAdapter.notifyItemRangeInserted(oldSize, events.size());
            }
        }

        // Checked after every response, so a successful but empty page on a cleared list shows the
        // no-data view.
        if (this.friendsEvents==null || this.friendsEvents.isEmpty()) {
            noDataFriendsEventView.setVisibility(View.VISIBLE);
        } else {
            noDataFriendsEventView.setVisibility(View.GONE);
        }
    }

    /**
     * Same append-and-notify steps as addFriendsEvents, for the user's own list and its empty
     * view.
     */
    private void addMyEvents(List<Event> events) {
        if (events != null && !events.isEmpty()) {
            if (this.myEvents == null) {
                this.myEvents = new ArrayList<>();
            }
            int oldSize = this.myEvents.size();
            this.myEvents.addAll(events);

            // ❌ KHÔNG notifyDataSetChanged
            if (myEventsAdapter.getItemCount() <= 0){
                myEventsAdapter.submitList(this.myEvents);
            }else{
                myEventsAdapter.notifyItemRangeInserted(oldSize, events.size());
            }
        }

        if (this.myEvents==null || this.myEvents.isEmpty()) {
            noDataMyEventView.setVisibility(View.VISIBLE);
        } else {
            noDataMyEventView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (progressBar!=null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the selected style (white text on a red2 background), stores the matching period
     * string, resets the date to now and reloads both lists from the first page. Any id not among
     * the four chips is treated as year.
     */
    private void selectPeriod(int itemId) {
        String period = "by-day";
        int whiteColor= getResources().getColor(R.color.white);
        int blueColor= getResources().getColor(R.color.red2);
        switch (itemId) {
            case R.id.txt_day:
                dayText.setTextColor(whiteColor);
                dayText.setBackgroundColor(blueColor);
                period = "by-day";
                break;
            case R.id.txt_week:
                weekText.setTextColor(whiteColor);
                weekText.setBackgroundColor(blueColor);
                period = "by-week";
                break;
            case R.id.txt_month:
                monthText.setTextColor(whiteColor);
                monthText.setBackgroundColor(blueColor);
                period = "by-month";
                break;
            case R.id.txt_year:
                yearText.setTextColor(whiteColor);
                yearText.setBackgroundColor(blueColor);
                period = "by-year";
                break;
            default:
                yearText.setTextColor(whiteColor);
                yearText.setBackgroundColor(blueColor);
                period = "by-year";
                break;
        }

        // Stored before loadEvents runs, because both requests read the periodType field and not
        // only the argument.
        this.periodType = period;
        // Every period change starts again from today, dropping any date reached with the arrows.
        this.selectedDate = new Date();
        // ❗ reset paging trước khi load dữ liệu mới
        friendsEventsLoadState.reset();
        myEventsLoadState.reset();

        // clear list
        friendsEvents.clear();
        friendsEventsAdapter.notifyDataSetChanged();

        myEvents.clear();
        myEventsAdapter.notifyDataSetChanged();

        loadEvents(this.selectedDate, this.periodType, true);

    }

    /**
     * Mirror of moveForward: steps selectedDate back one period and tints the left arrow from the
     * date one more period back. For example, with "by-month" the date moves back one month and
     * the tint is chosen from two months before the old date.
     */
    private void moveBackward() {
        if (selectedDate == null){
            selectedDate = new Date();
        }
        switch (this.periodType) {
            case "by-day":
                selectedDate = CommonUtils.addDays(selectedDate, -1);
                Date previousDay = CommonUtils.addDays(selectedDate, -1);
                if (CommonUtils.isWithinOneYear(previousDay)) {
                    leftArrow.setImageTintList(enabledArrowTint);
                }else{
                    leftArrow.setImageTintList(disabledArrowTint);
                }
                break;
            case "by-week":
                selectedDate = CommonUtils.addDays(selectedDate, -7);
                Date previousWeek = CommonUtils.addDays(selectedDate, -7);
                if (CommonUtils.isWithinOneYear(previousWeek)) {
                    leftArrow.setImageTintList(enabledArrowTint);
                }else{
                    leftArrow.setImageTintList(disabledArrowTint);
                }
                break;
            case "by-month":
                selectedDate = CommonUtils.addMonths(selectedDate, -1);
                Date previousMonth = CommonUtils.addMonths(selectedDate, -1);
                if (CommonUtils.isWithinOneYear(previousMonth)) {
                    leftArrow.setImageTintList(enabledArrowTint);
                }else{
                    leftArrow.setImageTintList(disabledArrowTint);
                }
                break;
            case "by-year":
                selectedDate = CommonUtils.addYears(selectedDate, -1);
                Date previousYear = CommonUtils.addYears(selectedDate, -1);
                if (CommonUtils.isWithinOneYear(previousYear)) {
                    leftArrow.setImageTintList(enabledArrowTint);
                }else{
                    leftArrow.setImageTintList(disabledArrowTint);
                }
                break;
            default:
                break;
        }
        // ❗ reset paging trước khi load dữ liệu mới
        friendsEventsLoadState.reset();
        myEventsLoadState.reset();

        // clear list
        friendsEvents.clear();
        friendsEventsAdapter.notifyDataSetChanged();

        myEvents.clear();
        myEventsAdapter.notifyDataSetChanged();
        loadEvents(selectedDate, periodType, true);
    }

    /**
     * The host context must implement both interfaces; otherwise attaching throws a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (context instanceof com.pelvilia.android.ScreenHost) {
            activityCallback = (com.pelvilia.android.ScreenHost) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement wishXActivity");
        }
    }

    /**
     * Copies the "param1" and "param2" arguments into fields; nothing else in this class reads
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container);
    }

    /**
     * Inflates the layout, binds every view, attaches the arrow and period click listeners, builds
     * both adapters and finishes by selecting year, which starts the first load. Runs before
     * onStart, so that load is already in flight when the list listeners are added.
     */
    private View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_my_event_list, container, false);
        // A new view needs its own listeners, so onStart is allowed to attach them again.
        listenersAdded = false;
        rootView = view.findViewById(R.id.root_view);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        progressBar = view.findViewById(R.id.progress_circular);
        titleText = view.findViewById(R.id.txt_list_title);

        yearText = view.findViewById(R.id.txt_year);
        monthText = view.findViewById(R.id.txt_month);
        weekText = view.findViewById(R.id.txt_week);
        dayText = view.findViewById(R.id.txt_day);
        leftArrow = view.findViewById(R.id.img_left_arrow);
        rightArrow = view.findViewById(R.id.img_right_arrow);

        // Both arrows share one listener, which tells them apart by view id.
        leftArrow.setOnClickListener(arrowClickListener);
        rightArrow.setOnClickListener(arrowClickListener);

        yearText.setOnClickListener(periodClickListener);
        monthText.setOnClickListener(periodClickListener);
        weekText.setOnClickListener(periodClickListener);
        dayText.setOnClickListener(periodClickListener);

        // The order here sets the order in which periodClickListener walks the chips.
        periodViews[0] = yearText;
        periodViews[1] = monthText;
        periodViews[2] = weekText;
        periodViews[3] = dayText;

        myEventsList = view.findViewById(R.id.rv_my_events);
        friendsEventsList = view.findViewById(R.id.rv_friends_events);
        tabLayout = view.findViewById(R.id.tab_layout);
        noDataMyEventView = view.findViewById(R.id.ll_no_data_my_event);
        noDataFriendsEventView = view.findViewById(R.id.ll_no_data_friends_event);
        plusMinusButton = view.findViewById(R.id.img_plus_minus);
        plusButton = view.findViewById(R.id.img_plus);
        // The empty views start hidden and are shown by addMyEvents or addFriendsEvents only after
        // a response.
        noDataMyEventView.setVisibility(View.GONE);
        noDataFriendsEventView.setVisibility(View.GONE);

        myEventsContainer = view.findViewById(R.id.fl_my_events);
        friendsEventsContainer = view.findViewById(R.id.fl_friends_events);
        // Only the own-events list starts visible, matching the tab selected below.
        friendsEventsContainer.setVisibility(View.GONE);

        myEventsList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        friendsEventsList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // Each list has its own adapter; addMyEvents and addFriendsEvents feed them separately.
        myEventsAdapter = new EventAdapter (true);
        friendsEventsAdapter = new EventAdapter (true);
        myEventsList.setAdapter(myEventsAdapter);
        friendsEventsList.setAdapter(friendsEventsAdapter);

        this.activity = getActivity();
        if (this.activity != null) {
            this.memberId = UserPrefs.getAppUserId(this.activity.getApplicationContext());
            this.language = UserPrefs.getUserFirstName(this.activity.getApplicationContext());
            this.sessionToken = UserPrefs.getAuthToken(this.activity.getApplicationContext());
        }
        // Save enabled & disabled tints once
        enabledArrowTint = leftArrow.getImageTintList();
        // Tints are taken from the two arrows as inflated, before any step changes them, and
        // moveForward and moveBackward switch between these two values.
        disabledArrowTint = rightArrow.getImageTintList();
        // Selecting tab 0 here makes the visible container match the first tab.
        tabLayout.selectTab(tabLayout.getTabAt(0));
        // Simulates a tap on the year chip, which selects year and starts the first load for
        // today.
        periodClickListener.onClick(this.yearText);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    /**
     * Implemented by the host; showError sends error messages through it.
     */
    public interface OnFragmentInteractionListener {
        void showMessage(String message, int status);
    }
}

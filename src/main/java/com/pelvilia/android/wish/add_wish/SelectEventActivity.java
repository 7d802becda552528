/*
 * Lets the user tick between minSelectable and maxSelectable events from a paged list and returns
 * the ticked events to the calling screen as a parcelable list. onCreate reads the caller's
 * pre-selected ids and wires the views and row taps. Every onResume clears the list and fetches
 * the first page, and onStart attaches the scroll listener that asks for further pages. Row taps
 * and loadEvents both go through addSelectedEvent and removeSelectedEvent, which keep
 * selectedEvents and selectedEventIds in step. The done button in the action bar checks the count
 * and finishes with RESULT_OK, while back finishes with RESULT_CANCELED.
 */
package com.pelvilia.android.wish.add_wish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ListResponseCallback;
import com.pelvilia.android.api.PagingState;
import com.pelvilia.android.events.AddEventActivity;
import com.pelvilia.android.events.Event;
import com.pelvilia.android.events.EventAdapter;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.RecyclerItemTouchListener;
import com.pelvilia.android.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ScreenHost, so the activity itself can be handed to ApiRequests2.loadEvents as the
 * host, offering getTag, getContext and showMessage.
 */
public class SelectEventActivity extends AppCompatActivity implements ScreenHost
{
    private ProgressBar     progressBar, rvProgressBar;
    private RecyclerView    eventsRecyclerView;
    private EventAdapter    adapter;
    private View            noDataView, rootView;
    private Snackbar        snackbar;
    private FloatingActionButton addEventButton;
    private NestedScrollView nestedScrollView;
    private String          fromActivity        = "";
    private boolean         fromAddWish         = false;
    /**
     * The done button checks both bounds; maxSelectable is also checked on each tap, so with the
     * default of 2 a third unticked event cannot be ticked by tapping.
     */
    private int             maxSelectable       = 2;
    private int             minSelectable       = 1;
    private List<Event>     events              = new ArrayList<>();    // all user's events
    /**
     * Events the user has ticked, which is the list returned to the caller; resetEvents clears
     * only events, so this survives reloads.
     */
    private ArrayList<Event> selectedEvents     = new ArrayList<>();
    /**
     * Ids of ticked events, seeded from the caller's intent extra and kept in step with
     * selectedEvents; loadEvents uses it to tick the matching events in every fetched page.
     */
    private List<String>    selectedEventIds    = new ArrayList<>();
    private String          appUserId           = "";
    private String          userToken           = "";
    /**
     * Shared by loadEvents, resetEvents and the scroll listener: loading stops overlapping
     * requests, and lastSyncId decides which spinner loadEvents shows.
     */
    private PagingState     pagingState         = new PagingState();

    /**
     * Hides both spinners, whichever one showProgress made visible.
     */
    private void hideProgress()
    {
        if(progressBar != null)
        {
            progressBar.setVisibility(View.GONE);
        }
        if(rvProgressBar != null)
        {
            rvProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the event once and redraws its row, then records its id once, so a later page holding
     * the same id is ticked again by loadEvents.
     */
    private void addSelectedEvent(Event event)
    {
        if(selectedEvents == null)
        {
            selectedEvents = new ArrayList<>();
    
        }
        else if(!selectedEvents.contains(event))
        {
            selectedEvents.add(event);
            adapter.refreshItem(event);
        }
        
        if(selectedEventIds == null)
        {
            selectedEventIds = new ArrayList<>();
        }
        if(!selectedEventIds.contains(event.getEventId()))
        {
            selectedEventIds.add(event.getEventId());
        }
    }
    
    /**
     * Fetches one page and merges it into the list; a call made while a fetch is in flight returns
     * at once.
     */
    private void loadEvents(final boolean showTopLoading)
    {
        if(pagingState.loading)
        {
            return;
        }
    
        // top progress bar loader
        if(showTopLoading && (pagingState.lastSyncId == -1))
        {
            showProgress(true, false);
        }
        else
        {
            showProgress(false, true);
        }
    
        // The current event count is passed along with pagingState; the callback merges the result
        // and hides the spinners on both success and error.
        ApiRequests2.loadEvents(this, pagingState, events.size(), new ListResponseCallback<Event>()
        {
            @Override
            public void onResult(final int statusCode, List<Event> eventsList, String errorMsg)
            {
                if(statusCode == 200)
                {   // success
                    // select events which were already selected by user
                    if(selectedEventIds != null && !selectedEventIds.isEmpty())
                    {
                        Event tempEvent;
                        for(int i=0; i<eventsList.size(); i++)
                        {
                            tempEvent = eventsList.get(i);
                            if(selectedEventIds.contains(tempEvent.getEventId()))
                            {
                                tempEvent.setChecked(true);
                                addSelectedEvent(tempEvent);    // also adds event to selected events list
                            }
                        }
                    }
                }
                else
                {   // error
                    showMessage(errorMsg, Snackbar.LENGTH_LONG);
                }
                // Runs on error too, with whatever list came back, so the no-data view is still
                // updated.
                appendEvents(eventsList);
                hideProgress();
            }   // end onResult()
        });
    }   // end loadEvents()

    /**
     * Builds the launch intent; onCreate reads the id list only when fromActivity is
     * AddWishActivity, so other callers get no pre-selection.
     */
    public static Intent createIntent(Context context, String fromActivity, ArrayList<String> eventIds)
    {
        Intent intent = new Intent(context, SelectEventActivity.class);
        intent.putExtra("from_activity", fromActivity);
        intent.putStringArrayListExtra("STR_STRING_EVENT_IDS_LIST", eventIds);
        return intent;
    }

    /**
     * Removes by list equality; only when the event was present are its id dropped and its row
     * redrawn, and the return value tells whether it was.
     */
    private boolean removeSelectedEvent(Event event)
    {
        if(selectedEvents.remove(event))
        {
            if(selectedEventIds != null && selectedEventIds.contains(event.getEventId()))
            {
                selectedEventIds.remove(event.getEventId());
            }
            
            adapter.refreshItem(event);
            return true;
        }
        
        return false;
    }
    
    /**
     * Clears paging and the loaded list but not the selection, so ticks survive a reload and are
     * reapplied by id.
     */
    private void resetEvents()
    {
        pagingState.reset();
        events.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Only a non-empty batch changes the list. The first batch goes to the adapter through
     * submitList, and later batches notify just the inserted range. For example, with 10 events
     * loaded and 10 more arriving, this notifies inserted items 10 to 19. The no-data view is
     * updated even when the batch is null, as on an error.
     */
    private void appendEvents(List<Event> queriedEvents)
    {
        if(queriedEvents != null && !queriedEvents.isEmpty())
        {
            if(events == null)
            {
                events = new ArrayList<>();
            }
            final int curLen = events.size();
            events.addAll(queriedEvents);
            if(adapter.getItemCount() <= 0)
            {
                adapter.submitList(events);
            }
            else
            {
                adapter.notifyItemRangeInserted(curLen, queriedEvents.size());
            }
        }
        // show/hide no data view
        noDataView.setVisibility(events == null || events.isEmpty() ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Installs the custom action bar: back cancels, and done checks the selection size before
     * returning it.
     */
    private void setupActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setCustomView(R.layout.custom_action_bar_2);
            actionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(actionBar);

            final View customActionBarView  = actionBar.getCustomView();
            
            // image views
            ImageView backBtn           = customActionBarView.findViewById(R.id.img_action_back);
            ImageView doneBtn           = customActionBarView.findViewById(R.id.img_done);

            // text views
            TextView titleTextView      = customActionBarView.findViewById(R.id.txt_screen_title);
            // layouts
            LinearLayout selectedFriendCountLayout = customActionBarView.findViewById(R.id.ll_selected_friend_count);

            // set action bar content
            titleTextView.setText("Select an Event");
            selectedFriendCountLayout.setVisibility(View.GONE);
        
            // set action bar actions
            backBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onBackPressed();
                }
            });
        
            doneBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(selectedEvents != null)
                    {
                        final String msg;
                        // With minSelectable 1 and maxSelectable 2, zero ticked shows a message,
                        // one or two ticked returns, and three (possible through pre-selected ids)
                        // shows the maximum message.
                        if(selectedEvents.size() < minSelectable)
                        {
                            msg = "Select atleast one event";
                            showMessage(msg, Snackbar.LENGTH_SHORT);
                            return;
                        }
                        
                        if(selectedEvents.size() > maxSelectable)
                        {
                            msg = "Maximum " + maxSelectable + " events can be added";
                            showMessage(msg, Snackbar.LENGTH_SHORT);
                            return;
                        }

                        // return selected events to the caller
                        Intent returnIntent = new Intent();
                        returnIntent.putParcelableArrayListExtra("STR_EVENT_LIST_PARCEL", selectedEvents);
                        returnIntent.putExtra("result_from_activity", "SelectEventActivity");
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }   // end onClick()
            });
        }   // end if
    }
    
    /**
     * Shows at most one spinner and prefers the top one when both flags are set; it never hides a
     * spinner, which is left to hideProgress.
     */
    private void showProgress(boolean showTop, boolean onRvBottom)
    {
        if(showTop && progressBar != null)
        {   // top progress bar
            progressBar.setVisibility(View.VISIBLE);
        }
        else if(onRvBottom && rvProgressBar != null)
        {   // progress bar below the list
            rvProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops null or empty text, and reuses the single snackbar built in onCreate, so messages sent
     * before it exists are ignored.
     */
    @Override
    public void showMessage(String msg, int duration)
    {
        if(msg != null && !msg.isEmpty())
        {
            if(snackbar != null)
            {
                snackbar.setText(msg).setDuration(duration).show();
            }
        }
    }

    @Override
    public String getTag()
    {
        return "SelectEventActivity";
    }
    
    @Override
    public Context getContext()
    {
        return this;
    }
    
    /**
     * Replaces the default back behaviour with a cancelled result that carries the same source tag
     * as a successful return.
     */
    @Override
    public void onBackPressed()
    {
        // return to the caller without a selection
        Intent intent = new Intent();
        intent.putExtra("result_from_activity", "SelectEventActivity");
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setupActionBar runs before the views are looked up; its listeners read the selection
        // state only when tapped.
        setContentView(R.layout.activity_select_event);

        // setup actionbar
        setupActionBar();

        // find views
        rootView                = findViewById(R.id.root_view);
        nestedScrollView        = findViewById(R.id.nested_scroll);
        progressBar             = findViewById(R.id.progress_circular);
        rvProgressBar           = findViewById(R.id.progress_circular_rv);
        rvProgressBar.setVisibility(View.GONE);
        eventsRecyclerView      = findViewById(R.id.rv_my_events);
        addEventButton          = findViewById(R.id.fab_add_event);
        noDataView              = findViewById(R.id.ll_no_data);
        noDataView.setVisibility(View.GONE);

        // init here
        eventsRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter starts empty, and appendEvents hands it the first page through submitList.
        adapter                 = new EventAdapter(false);
        eventsRecyclerView.setAdapter(adapter);
        snackbar                = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);
        appUserId               = UserPrefs.getAppUserId(this);
        userToken               = UserPrefs.getAuthToken(getApplicationContext());
    
        // get intent data
        Intent intent               = getIntent();
        // Pre-selected ids are read only for AddWishActivity; otherwise selectedEventIds stays the
        // empty list from its initializer.
        if(intent != null && intent.getExtras() != null)
        {
            fromActivity = intent.getStringExtra("from_activity");
            if(fromActivity.equalsIgnoreCase("AddWishActivity"))
            {
                fromAddWish         = true;
                selectedEventIds    = intent.getStringArrayListExtra("STR_STRING_EVENT_IDS_LIST");
            }
        }

        // set click listener for chip
        eventsRecyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(SelectEventActivity.this,
                eventsRecyclerView, new RecyclerItemTouchListener.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                AppLogger.logDebug("SelectEventActivity", "onItemClick() -->> position = " + position);
                if(adapter.getCurrentList() != null)
                {
                    // Ignores negative positions and positions past the end of the adapter's
                    // current list.
                    if(position > -1 && position < adapter.getCurrentList().size())
                    {
                        Event event = adapter.getCurrentList().get(position);
                        // Tapping a ticked event unticks it; tapping an unticked one ticks it
                        // unless maxSelectable events are already ticked, in which case only a
                        // message is shown.
                        if(event.isChecked())
                        {
                            event.setChecked(false);
                            removeSelectedEvent(event);
                        }
                        else
                        {
                            if(selectedEvents != null && selectedEvents.size() >= maxSelectable)
                            {
                                showMessage("Maximum "+ maxSelectable + " events can be added", Snackbar.LENGTH_SHORT);
                            }
                            else
                            {
                                event.setChecked(true);
                                addSelectedEvent(event);
                            }
                        }
                        // Redraws the tapped row in every case, so its checked state matches the
                        // model.
                        adapter.notifyItemRangeChanged(position, 1);
                    }   // end if
                }
                else
                {
                    AppLogger.logDebug("SelectEventActivity", "chipAdapter.getCurrentList()==null");
                }
            }

            @Override
            public void onItemLongClick(View view, int position)
            {
                AppLogger.logDebug("SelectEventActivity", "onItemLongClick() -->> position = " + position);
            }

            @Override
            public void onItemDoubleTap(View view, int position)
            {
                AppLogger.logDebug("SelectEventActivity", "onDoubleTap() -->> position = " + position);
            }
        }));
    }   // end onCreate()

    @Override
    protected void onResume()
    {
        // Every resume rebuilds the list from the first page, so an event created in
        // AddEventActivity appears on return, and the selection is reapplied through
        // selectedEventIds.
        super.onResume();

        // load events
        resetEvents();
        loadEvents(true);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // set listener for recycler view scrolling
        eventsRecyclerView.clearOnScrollListeners();
        eventsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
            }
    
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                final int visibleItemCount  = layoutManager.getChildCount();
                final int totalItemCount    = layoutManager.getItemCount();
                final int firstVisibleItem  = layoutManager.findFirstVisibleItemPosition();
    
                // Returns unless the last item is visible and the pagingState flags allow; for
                // example, 3 visible rows starting at position 7 of 10 in total reach the end, and
                // since 10 >= 10 another page is requested with the bottom spinner.
                if((pagingState.hasMore || pagingState.loading) ||
                        !((visibleItemCount + firstVisibleItem) >= totalItemCount) || !(firstVisibleItem >= 0))
                {
                    return;
                }
                if(totalItemCount >= 10)
                {
                    loadEvents(false);
                }
            }
        });
    
        addEventButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Starts event creation without waiting for a result; the new event reaches the
                // list through the reload in onResume.
                Intent intent = AddEventActivity.createIntent(SelectEventActivity.this, "SelectEventActivity", null);
                startActivity(intent);
            }
        });
    }   // end onStart()
}   // end class

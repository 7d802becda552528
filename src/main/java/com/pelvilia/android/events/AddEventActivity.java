/*
 * Lets the user create a new event or edit an existing one: a date picked from a dialog, a title,
 * details, and an event type chosen from a grid loaded through ApiRequests2. onCreate binds the
 * views, reads the launching screen and, for an EventDetailsActivity launch, the event to edit; it
 * then opens the date picker when no date is known and starts loading types. onStart installs the
 * submit and grid tap handlers, and the chosen type lives in EventCategory's static label and
 * count, which onResume clears and showEventTypes restores from the event. Submitting edits when
 * the event has an id and creates otherwise, then navigates according to the launching screen.
 */
package com.pelvilia.android.events;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ListResponseCallback;
import com.pelvilia.android.api.ResponseCallback;
import com.pelvilia.android.logging.AnalyticsEvents;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.RecyclerItemTouchListener;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.Wish;
import com.pelvilia.android.wish.add_wish.AddWishActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddEventActivity extends AppCompatActivity implements ScreenHost {

    private View rootView;
    private View actionBarView;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private MaterialButton createButton;
    private TextView dateText;
    private EditText nameInput;
    private EditText descriptionInput;

    private RecyclerView eventTypeList;

    private EventTypeAdapter eventTypeAdapter;
    private RecyclerItemTouchListener eventTypeTouchListener;

    /**
     * Name of the screen that launched this one, from the "from_activity" extra; submitEvent and
     * the add-wish dialog branch on it.
     */
    private String fromActivity = "";
    private List<EventCategory> eventTypes = new ArrayList<>();

    private String currentUserId = "";
    private String actionBar = "";
    /**
     * Date shown in the action bar, in "dd MMM yyyy" form once the picker sets it; while it is
     * empty, cancelling the picker leaves the screen.
     */
    private String selectedDate = "";
    /**
     * The event being built or edited; the submit handler writes the form into it before
     * validating, so it holds the latest input even when validation fails.
     */
    private Event event = new Event();

    /**
     * Created once in onCreate and reused for every message; showMessage does nothing before then.
     */
    private Snackbar snackbar;

    @Override
    public void showMessage(String message, int duration) {

        if (snackbar != null) {
            snackbar.setText(message).setDuration(duration).show();
        }
    }

    @Override
    public String getTag() {
        return "AddEventActivity";
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Stops both the progress bar and the swipe spinner and re-enables the submit button; every
     * request callback calls it whatever the status.
     */
    private void hideLoading() {

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }

        if (createButton != null) {
            createButton.setClickable(true);
        }
    }

    /**
     * Disables the submit button while a request runs so a second tap cannot send the event twice;
     * the swipe spinner is left alone because a swipe shows its own.
     */
    private void showLoading() {

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (createButton != null) {
            createButton.setClickable(false);
        }
    }

    /**
     * loadLocal is true for the first load, which shows the progress bar, and false for a swipe
     * refresh. On status 200 the returned list replaces eventTypes and is shown; otherwise the
     * message is shown and the old list stays.
     */
    private void loadEventTypes(boolean loadLocal) {

        if (loadLocal) {
            showLoading();
        }

        ApiRequests2.getEvents(this, new ListResponseCallback<EventCategory>() {
            @Override
            public void onResult(int statusCode, List<EventCategory> responses, String message) {

                if (statusCode != 200) {

                    //failure
                    showMessage(message, Snackbar.LENGTH_LONG);
                } else {
                    if (eventTypes == null) {
                        eventTypes = new ArrayList<>();
                    }
                    eventTypes = responses;
                    showEventTypes();
                }

                hideLoading();
            }
        });
    }

    /**
     * The event extra is optional and is read by onCreate only when from_activity is
     * "EventDetailsActivity"; NEW_TASK lets callers pass a non-activity context.
     */
    public static Intent createIntent(Context context, String fromActivity, Event event) {
        Intent intent = new Intent(context, AddEventActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from_activity", fromActivity);
        if (event != null) {
            intent.putExtra("STR_EVENT_PARCEL", event);
        }
        return intent;
    }

    /**
     * Clears the task so the bottom navigation screen becomes its only activity, and asks it to
     * open the event list fragment.
     */
    private void openBottomNav() {
        Intent intent = new Intent(this, BottomNavActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from_activity", "AddEventActivity");
        intent.putExtra("open_this_screen", "MyEventListFragment");
        startActivity(intent);
    }

    /**
     * "Yes" opens AddWishActivity with a new wish that holds only this event. "No" opens the event
     * list anew when the screen was opened from BottomNavActivity or the list itself, and goes back
     * otherwise.
     */
    private void showAddWishDialog(Event event) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddEventActivity.this, R.style.CustomMaterialDialog);
        builder.setTitle("Do you want to add a wish ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Wish wish = new Wish();
                        List<Event> events = new ArrayList<>();
                        events.add(event);
                        wish.setEvents(events);
                        Intent intent = AddWishActivity.createIntent(AddEventActivity.this, "AddEventActivity", "", wish);
                        startActivity(intent);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (fromActivity.equalsIgnoreCase("BottomNavActivity") || fromActivity.equalsIgnoreCase("MyEventListFragment")) {
                    openBottomNav();
                } else {
                    onBackPressed();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void submitEvent(Event event) {
        showLoading();
        // A non-empty id sends the event to editEvent; a null or empty id sends it to createEvent.
        if (event.getEventId() != null && !event.getEventId().isEmpty()) {
            ApiRequests2.editEvent(this, event, new ResponseCallback<Event>() {
                @Override
                public void onResult(int statusCode, Event response, String message) {

                    if (statusCode != 200) {

                        //failure
                        showMessage(message, Snackbar.LENGTH_LONG);
                    } else {
                        //success
                        showMessage(message, Snackbar.LENGTH_LONG);
                        openBottomNav();
                    }

                    hideLoading();
                }
            });
        } else {
            ApiRequests2.createEvent(this, event, new ResponseCallback<Event>() {
                @Override
                public void onResult(int statusCode, Event response, String message) {

                    if (statusCode != 200) {

                        //failure
                        showMessage(message, Snackbar.LENGTH_LONG);
                    } else {
                        //success
                        AnalyticsEvents.logEventCreateSuccess(AddEventActivity.this);
                        showMessage(message, Snackbar.LENGTH_LONG);
                        // After a create, any launcher other than SelectEventActivity is offered
                        // to add a wish for the returned event; SelectEventActivity or a null
                        // launcher just goes back.
                        if (fromActivity != null && !fromActivity.equalsIgnoreCase("SelectEventActivity")) {
                            showAddWishDialog(response);
                        } else {
                            onBackPressed();
                        }
                    }
                    hideLoading();
                }
            });
        }
    }

    /**
     * The event's type goes into the title field and its name into the details field, the same
     * mapping the submit handler reads back, so both must stay in step. The image id preselects
     * the matching type in the grid.
     */
    private void fillForm(Event event) {
        String type = event.getEventType();
        String name = event.getEventName();
        String imageId = event.getImageId();

        if (type != null) {
            nameInput.setText(type);
        }
        if (name != null) {
            descriptionInput.setText(name);
        }

        if (imageId != null) {
            EventCategory.setCurrentLabel(imageId);
            eventTypeAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Runs when the type list arrives; it re-applies the event's image id because onResume cleared
     * the selection before the list loaded.
     */
    private void showEventTypes() {

        if (eventTypes != null && eventTypes.size() > 0) {
            eventTypeAdapter.submitList(eventTypes);
            eventTypeList.setAdapter(eventTypeAdapter);
        }
        if (event != null) {
            String imageId = event.getImageId();
            if (imageId != null) {
                EventCategory.setCurrentLabel(imageId);
                eventTypeAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event);

        rootView = findViewById(R.id.root_view);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        progressBar = findViewById(R.id.progress_circular);
        eventTypeList = findViewById(R.id.rv_event_types);

        nameInput = findViewById(R.id.edt_event_name);
        descriptionInput = findViewById(R.id.edt_event_des);
        createButton = findViewById(R.id.btn_create_event);

        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);

        eventTypeList.setLayoutManager(new GridLayoutManager(this, 3));
        eventTypeAdapter = new EventTypeAdapter();
        progressBar.setVisibility(ProgressBar.GONE);

        Intent intent = getIntent();

        // Only an EventDetailsActivity launch supplies an event to edit; any other launch keeps
        // the blank Event from the field.
        if (intent != null && intent.getExtras() != null) {
            fromActivity = intent.getStringExtra("from_activity");
            if (fromActivity.equalsIgnoreCase("EventDetailsActivity")) {
                Event eventParcel = intent.getParcelableExtra("STR_EVENT_PARCEL");
                event = eventParcel;
                if (eventParcel != null) {
                    //fill Form with Event Detail
                    fillForm(event);
                    // This date becomes the picker's starting day and the action bar text.
                    selectedDate = event.getFormattedDate();
                }
            }
        }

        // Opens the picker at once when no date is known, so a new event starts with choosing its
        // date.
        if (event == null || event != null && event.getFormattedDate() != null && event.getFormattedDate().isEmpty()) {
            showDatePicker(this);
        }
        //Load Event Types
        loadEventTypes(true);

        // Built after the extras are read so the date text shows any date taken from the edited
        // event.
        setupActionBar();

        actionBar = UserPrefs.getAuthToken(this);
        currentUserId = UserPrefs.getAppUserId(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        //reset selected event type
        EventCategory.setCurrentLabel("");
        // Set here, after the selection reset; a pull reloads the types without the progress bar.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //Load Event Types
                loadEventTypes(false);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The label follows the same id test that submitEvent uses to choose between edit and
        // create.
        if (event != null && !event.getEventId().isEmpty()) {
            createButton.setText("Update Event");
        } else {
            createButton.setText("Create Event");
        }
        createButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The selected type key is whatever was last set on EventCategory's label by a
                // grid tap, fillForm or showEventTypes.
                String imageName = EventCategory.getCurrentLabel();
                String type = nameInput.getText().toString().trim();
                String name = descriptionInput.getText().toString().trim();

                event.getEventId();
                event.setEventType(type);
                event.setEventName(name);
                event.setImageId(imageName);
                event.setFormattedDate(selectedDate);

                // Checks run in order (type, title, details); only the first missing one is
                // reported and nothing is sent.
                if (imageName == null || imageName.isEmpty()) {
                    showMessage("Please Select Event Type.", Snackbar.LENGTH_SHORT);
                } else if (type == null || type.isEmpty()) {
                    showMessage("Please enter a title for the event.", Snackbar.LENGTH_SHORT);
                } else if (name == null || name.isEmpty()) {
                    showMessage("Add event details like venue, directions or other instructions.", Snackbar.LENGTH_SHORT);
                } else {
                    submitEvent(event);
                }
            }
        });

        // onStart runs each time the screen becomes visible again, so the old listener is removed
        // first to keep taps from being handled twice.
        if (eventTypeTouchListener != null) {
            eventTypeList.removeOnItemTouchListener(eventTypeTouchListener);
        }
        eventTypeTouchListener = new RecyclerItemTouchListener(this, eventTypeList, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemDoubleTap(View view, int position) {
                AppLogger.logDebug("AddEventActivity", "onDoubleTap() -->> position = " + position);
            }

            @Override
            public void onItemClick(View view, int position) {
                AppLogger.logDebug("AddEventActivity", "onItemClick() -->> position = " + position);

                int eTypeSize = eventTypeAdapter.getCurrentList().size();

                // Ignores positions outside the current list.
                if (position > -1 && position < eTypeSize) {

                    EventCategory category = eventTypeAdapter.getCurrentList().get(position);

                    // Redraws the previously selected cell, then stores the new key and position
                    // and redraws the new cell, so the highlight moves.
                    int previous = EventCategory.getCurrentCount();
                    if (previous >= -1 && previous < eTypeSize) {
                        eventTypeAdapter.notifyItemRangeChanged(previous, 1);
                    }
                    EventCategory.setCurrentLabel(category.getKey());
                    EventCategory.setCurrentCount(position);
                    eventTypeAdapter.notifyItemRangeChanged(position, 1);

                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                AppLogger.logDebug("AddEventActivity", "onItemLongClick() -->> position = " + position);
            }
        });
        eventTypeList.addOnItemTouchListener(eventTypeTouchListener);
    }

    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.custom_action_bar_events);
            actionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(actionBar);

            actionBarView = actionBar.getCustomView();

            View linearDate = actionBarView.findViewById(R.id.ll_date);

            ImageView imgCancel = actionBarView.findViewById(R.id.img_action_back);
            ImageView imgCalender = actionBarView.findViewById(R.id.img_calender);

            dateText = actionBarView.findViewById(R.id.txt_date);

            dateText.setText(selectedDate);

            imgCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddEventActivity.this.onBackPressed();
                }
            });
            linearDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker(AddEventActivity.this);
                }
            });

        }
    }

    /**
     * Starts the dialog on today's date, or on selectedDate when it is set. That text goes through
     * CommonUtils.toDateTimeFormat, and the part before the first space is split on "/" into day,
     * month and year. Any parse failure is logged and today's values are kept.
     */
    public void showDatePicker(Context activity) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        if (selectedDate != null && !selectedDate.isEmpty()) {

            try {

                String dateTimeFormat = CommonUtils.toDateTimeFormat(selectedDate);

                String[] parts = dateTimeFormat.split(" ");

                String datePart = parts[0];

                String[] parts1 = datePart.split("/");

                day = Integer.parseInt(parts1[0]);

                // Calendar and DatePickerDialog count months from 0, so a parsed month of 3
                // becomes 2.
                month = Integer.parseInt(parts1[1]) - 1;

                year = Integer.parseInt(parts1[2]);

            } catch (NullPointerException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
                AppLogger.logException("AddEventActivity", "" + e);
            }
        }
        android.app.DatePickerDialog.OnDateSetListener mDateSetListener = new android.app.DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month,
                                  int day) {
                // Back to 1-based, so index 2 becomes month 3; single-digit month or day parts
                // still parse against "yyyy-MM-dd", and the result is reformatted as "dd MMM yyyy"
                // for display.
                month = month + 1;

                AppLogger.logDebug("AddEventActivity", day + "/" + month + "/" + year);
                String fromDate = year + "-" + month + "-" + day;
                DateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd");
                DateFormat outputFormatter = new SimpleDateFormat("dd MMM yyyy");
                Date date = null;
                String output = null;
                try {
                    date = inputFormatter.parse(fromDate);
                    output = outputFormatter.format(date);
                    AppLogger.logDebug("AddEventActivity", output + "");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // selectedDate and the label change only when formatting succeeded; otherwise the
                // previous date stays.
                if (output != null && !output.isEmpty()) {
                    selectedDate = output;
                    dateText.setText(selectedDate);
                }
            }
        };

        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(activity, R.style.AlertDialogDatePicker2, mDateSetListener, year,
                month, day);

        android.widget.DatePicker datePicker = dialog.getDatePicker();
        // The earliest day is now minus one second, so today stays selectable while past days are
        // not.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);
        // allow dates up to one year ahead
        cal.add(Calendar.YEAR, 1);
        datePicker.setMaxDate(cal.getTimeInMillis());

        LayoutInflater inflater = LayoutInflater.from(activity);
        View customTitle = inflater.inflate(R.layout.date_picker_action_bar, null);

        dialog.setCustomTitle(customTitle);
        dialog.show();
        // Cancelling while no date has been chosen closes this screen as well.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                if (selectedDate == null || selectedDate.isEmpty())
                    onBackPressed();

            }
        });

        // Colours are set after show() because the dialog's buttons exist only once it is shown; a
        // failure is logged and the default colours remain.
        try {
            int button_color = activity.getResources().getColor(R.color.white);
            button_color = activity.getResources().getColor(R.color.purple);
            dialog.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE)
                    .setTextColor(button_color);
            dialog.getButton(android.app.DatePickerDialog.BUTTON_NEGATIVE)
                    .setTextColor(button_color);

        } catch (Exception ex) {
            AppLogger.logException("AddEventActivity", "" + ex);
        }

    }
}

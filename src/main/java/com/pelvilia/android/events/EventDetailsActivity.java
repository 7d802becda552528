/*
 * Shows one event handed over in the launching intent: its type icon, type, name and date, the
 * wishes attached to it, and a header that differs for the user's own events and friends' events.
 * onCreate reads the parcelled Event and chooses owner or friend mode. It then installs the
 * matching custom action bar and wish adapter, binds what the parcel already holds, and calls
 * loadEventDetails to fetch fresh data. Fetch results are merged into the same event object by
 * bindEventData, which appends wishes to the event's own list and resubmits that list to the
 * adapter. Swipe-to-refresh empties the list and paging state before fetching again, and tapping a
 * wish opens its details screen.
 */
package com.pelvilia.android.events;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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
import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.api.PagingState;
import com.pelvilia.android.api.ResponseCallback;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.RecyclerItemTouchListener;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.Wish;
import com.pelvilia.android.wish.WishAdapter;
import com.pelvilia.android.wish.WishDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class EventDetailsActivity extends AppCompatActivity implements ScreenHost {

    /**
     * Used both as the log tag and as the value getTag reports to ScreenHost.
     */
    private final static String TAG = "EventDetailsActivity";

    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView eventTypeIcon;
    private TextView eventNameText, eventDescText, dateText;
    private ProgressBar progressBar, wishProgressBar;
    private RecyclerView wishList;
    private View wishListLayout;
    private Snackbar snackbar;
    private WishAdapter wishAdapter;
    private String fromActivity = "";
    /**
     * The event being shown, taken from the intent in onCreate. Fetches update its type, name and
     * user in place, and its wish list grows with each page bindEventData appends.
     */
    private Event event = null;
    /**
     * categoryOfData equal to "STR_MY_EVENT" (case-insensitive) selects owner mode and any other
     * value selects friend mode. onCreate turns a missing extra into "" so the later equals checks
     * cannot hit null.
     */
    private String currentUserId = "", categoryOfData = "",
            sessionId = "";
    /**
     * Set after a wish tap starts WishDetailsActivity and cleared in onResume, so further taps are
     * ignored until the user comes back to this screen.
     */
    private boolean itemClickLocked = false;
    /**
     * Only its loading flag and lastSyncId are read here. A lastSyncId of -1 or below is taken to
     * mean nothing has been synced yet, and refreshList resets it.
     */
    private PagingState pagination = new PagingState();
    private TextView actionBarNameText;
    /**
     * Kept in a field so the close icon's click listener can dismiss the dialog it belongs to.
     */
    private Dialog photoDialog = null;
    /**
     * Kept so onStart can remove the previous touch listener before adding a new one. onStart runs
     * on every return to the screen, so without this the listeners would pile up and one tap would
     * fire once per start.
     */
    private RecyclerItemTouchListener wishTouchListener = null;

    /**
     * Called from fetch callbacks on success and on failure. It hides both spinners and stops the
     * swipe-refresh animation, whichever of them was shown.
     */
    private void hideLoaders() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (wishProgressBar != null) {
            wishProgressBar.setVisibility(View.GONE);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Shows the full-screen loader and asks the API to delete the event. A non-200 code shows the
     * server message in the snackbar. On 200 the message is toasted and, after 100 ms,
     * BottomNavActivity is started with NEW_TASK, CLEAR_TOP and CLEAR_TASK, which drops this
     * screen and the rest of the task. The extras "open_this_screen" = "MyEventListFragment" and
     * "from_activity" are passed along with it.
     */
    private void deleteEvent(Event event) {
        setLoadingVisible(true, false);

        ApiRequests2.deleteEvent(this, event, new ResponseCallback<Event>() {
            @Override
            public void onResult(int responseCode, Event fbFetchedEvent, String responseMsg) {
                if (responseCode != 200) {
                    showMessage(responseMsg, Snackbar.LENGTH_LONG);
                } else {
                    showToast(responseMsg, Toast.LENGTH_SHORT);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(EventDetailsActivity.this, BottomNavActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("from_activity", "EventDetailsActivity");
                            intent.putExtra("open_this_screen", "MyEventListFragment");
                            startActivity(intent);
                            hideLoaders();
                        }
                    }, 100);
                }

                // Runs right away on both paths, before the delayed navigation; the delayed
                // runnable calls hideLoaders again.
                hideLoaders();
            }
        });
    }

    /**
     * Returns at once while pagination reports a fetch in flight, so repeated calls do not
     * overlap.
     */
    private void loadEventDetails(boolean showFullLoader) {
        if (pagination.loading) {
            return;
        }

        // Example: on first open onCreate passes true and nothing has been synced yet (lastSyncId
        // -1), so the main spinner is shown. A swipe refresh passes false, so only the wish-list
        // spinner is shown.
        if (showFullLoader && pagination.lastSyncId <= -1) {
            setLoadingVisible(true, false);
        } else {
            setLoadingVisible(false, true);
        }


        // The number of wishes already held is passed along with the paging state. After
        // refreshList that count is 0.
        ApiRequests2.loadEventDetails(this, event, pagination, event.getWishes().size(),
                new ResponseCallback<Event>() {
                    @Override
                    public void onResult(int responseCode, Event fetchedEvent, String responseMsg) {
                        if (responseCode != 200) {
                            showMessage(responseMsg, Snackbar.LENGTH_SHORT);
                        } else {
                            // Only type, name and user are copied onto the existing event rather
                            // than replacing it, so its id, date and accumulated wishes stay. The
                            // fetched wishes are then appended by bindEventData.
                            if (fetchedEvent != null) {
                                event.setEventType(fetchedEvent.getEventType());
                                event.setEventName(fetchedEvent.getEventName());
                                event.setUser(fetchedEvent.getUser());
                                bindEventData(fetchedEvent.getWishes());
                            }
                        }
                        hideLoaders();
                    }
                });
    }

    /**
     * Any category other than "STR_MY_EVENT" (case-insensitive) becomes "STR_FRIENDS_EVENT", so
     * the receiving screen only ever sees these two values. For example "str_my_event" is stored
     * as "STR_MY_EVENT" and "" is stored as "STR_FRIENDS_EVENT".
     */
    public static Intent createIntent(Context context, String from, String categoryOfData, Event event) {
        Intent intent = new Intent(context, EventDetailsActivity.class);
        intent.putExtra("from_activity", from);
        String categoryOfData1 = categoryOfData.equalsIgnoreCase("STR_MY_EVENT") ? "STR_MY_EVENT" : "STR_FRIENDS_EVENT";
        intent.putExtra("category_of_data", categoryOfData1);
        intent.putExtra("STR_EVENT_PARCEL", event);

        return intent;
    }

    /**
     * Shows the given user's large profile picture in a dialog. The URL is the large-suffix prefix
     * token, then the id, then the suffix token. The load skips the disk cache, and the user logo
     * stands in while loading and on error.
     */
    private void showProfilePicDialog(String profilePicId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        View updateItemDialog = inflater.inflate(R.layout.profile_pic_dialog, null, false);

        builder.setView(updateItemDialog);

        ImageView itemImage = updateItemDialog.findViewById(R.id.img_profile_pic);

        ImageView imgClose = updateItemDialog.findViewById(R.id.img_close_dialog);


        String[] imageUrlTokens;

        imageUrlTokens = ImageUrlStore.getProfilePicUrls("key_large_suffix");
        String fullUrl = imageUrlTokens[0] + profilePicId + imageUrlTokens[1];

        if (fullUrl != null && !fullUrl.isEmpty()) {
            Glide
                    .with(getContext().getApplicationContext())
                    .load(ApiClient.createUrlWithHeaders(fullUrl))
                    .placeholder(R.mipmap.ic_user_logo)
                    .thumbnail(
                            Glide
                                    .with(getContext().getApplicationContext())
                                    .load(R.mipmap.ic_user_logo)
                    )
                    .error(R.mipmap.ic_user_logo)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(itemImage);
        } else {
            Glide
                    .with(getContext().getApplicationContext())
                    .load(R.mipmap.ic_user_logo)
                    .placeholder(R.mipmap.ic_user_logo)
                    .fallback(R.mipmap.ic_user_logo)
                    .error(R.mipmap.ic_user_logo)
                    .into(itemImage);
        }

        // Stored in the field before the close listener below can run, because that listener
        // dismisses photoDialog.
        photoDialog = builder.create();
        Window window = photoDialog.getWindow();
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoDialog.dismiss();
            }
        });
        photoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
        // A transparent decor background leaves only the inflated layout's own background visible.
        if (window != null) {
            View decor = window.getDecorView();
            decor.setBackgroundColor(Color.TRANSPARENT);
        }
        photoDialog.show();
    }

    /**
     * Resets paging, empties the event's wish list and notifies the adapter so the old items
     * disappear before the refetch. The onRefresh handler calls loadEventDetails right after this.
     */
    private void refreshList() {
        pagination.reset();
        event.getWishes().clear();
        wishAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the event's current fields into the views, then merges a page of wishes.
     * eventNameText receives the event type and eventDescText the event name. The action bar is
     * rebuilt on every call because a fetch may have supplied the creator, and the creator decides
     * both the owner menu and the friend header.
     */
    private void bindEventData(List<Wish> wishes) {
        String eventType = event.getEventType();
        String eventName = event.getEventName();
        String eventDate = event.getFormattedDate();
        CommonUtils.capitalizeFirst(event.getCoverImage());
        String imageId = event.getImageId();

        // The type icon URL is the small-suffix prefix token, then the event's imageId, then the
        // suffix token. The load starts from a white placeholder and skips the disk cache.
        String[] imageUrlTokens = ImageUrlStore.getEventTypePicUrls("key_small_suffix");
        Glide
                .with(getApplicationContext())
                .load(ApiClient.createUrlWithHeaders(imageUrlTokens[0] + imageId + imageUrlTokens[1]))
                .placeholder(R.color.white)
                .thumbnail(
                        Glide
                                .with(getApplicationContext())
                                .load(R.color.white)
                )
                .listener(new RequestListener<Drawable>() {
                    // Returning true tells Glide this listener has handled the failure, so the
                    // failure is not passed on to the target and the white placeholder remains.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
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
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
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
                .into(eventTypeIcon);

        eventNameText.setText(eventType);
        eventDescText.setText(eventName);
        dateText.setText(eventDate);
        if (categoryOfData.equalsIgnoreCase("STR_MY_EVENT")) {
            setupMyEventActionBar();
        } else {
            setupFriendEventActionBar();
        }
        // A null or empty page adds nothing. Example: if the parcel held 3 wishes and a fetch
        // returns 5, the list holds 8 and all 8 are resubmitted.
        if (wishes != null && !wishes.isEmpty()) {
            if (event.getWishes() == null) {
                event.setWishes(new ArrayList<Wish>());
            }
            event.getWishes().addAll(wishes);
        }
        // The wish section is shown only when the merged list has at least one wish. Otherwise the
        // whole section is hidden, and on first open it therefore stays hidden until data arrives.
        if (event.getWishes() != null && event.getWishes().size() > 0) {
            wishListLayout.setVisibility(View.VISIBLE);
            wishAdapter.submitList(event.getWishes());
            wishAdapter.notifyDataSetChanged();
        } else {
            wishListLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the owner header. It shows the signed-in user's own small profile picture, loaded by
     * app user id, and the title "My Event". The create button and the name text are hidden.
     */
    private void setupMyEventActionBar() {
        final ActionBar supportActionBar = getSupportActionBar();
        if (null != supportActionBar) {
            supportActionBar.setCustomView(R.layout.custom_action_bar_friend_event);
            supportActionBar.setDisplayShowCustomEnabled(true);

            CommonUtils.hideActionBarShadow(supportActionBar);

            View myCustomView = supportActionBar.getCustomView();
            ImageView imgBack = myCustomView.findViewById(R.id.img_action_back);
            ImageView imgProfilePic = myCustomView.findViewById(R.id.img_action_profile_pic);
            myCustomView.findViewById(R.id.ll_event_opts);
            MaterialButton btnCreate = myCustomView.findViewById(R.id.action_btn_create_invite);
            ImageView imgMore = myCustomView.findViewById(R.id.img_more_vert_black);
            btnCreate.setVisibility(View.GONE);
            actionBarNameText = myCustomView.findViewById(R.id.txt_name);
            actionBarNameText.setVisibility(View.GONE);
            TextView txtTitle = myCustomView.findViewById(R.id.txt_screen_title);
            String[] imageUrlTokens = ImageUrlStore.getProfilePicUrls("key_small_suffix");
            String fullUrl = imageUrlTokens[0] + UserPrefs.getAppUserId(this) + imageUrlTokens[1];

            Glide
                    .with(getApplicationContext())
                    .load(ApiClient.createUrlWithHeaders(fullUrl))
                    .placeholder(R.mipmap.ic_user_logo)
                    .thumbnail(
                            Glide
                                    .with(getApplicationContext())
                                    .load(R.mipmap.ic_user_logo)
                    )
                    .error(R.mipmap.ic_user_logo)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imgProfilePic);

            // When the event has no user yet, creatorId stays "". The menu then shows only if
            // currentUserId is also "".
            String creatorId = "";
            if (event.getUser() != null) {
                creatorId = event.getUser().getId();
            }


            // The options menu is only offered to the creator of an event that has not passed yet
            if (creatorId.equals(currentUserId) &&
                    categoryOfData.equals("STR_MY_EVENT") &&
                    (CommonUtils.parseDate(event.getFormattedDate()).compareTo(CommonUtils.getCurrentDate()) >= 0)) {
                imgMore.setVisibility(View.VISIBLE);

                imgMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showOptionsMenu(view);
                    }
                });
            } else {
                imgMore.setVisibility(View.GONE);
            }
            // The title is set on both branches, whether or not the options icon is shown.
            txtTitle.setText("My Event");

            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Builds the header for someone else's event. The more icon and action button are hidden, the
     * title is "Event", and the creator's picture and name are shown when the event carries a
     * creator.
     */
    private void setupFriendEventActionBar() {
        final ActionBar supportActionBar = getSupportActionBar();
        if (null != supportActionBar) {
            supportActionBar.setCustomView(R.layout.custom_action_bar_friend_event);
            supportActionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(supportActionBar);
            View myCustomView = supportActionBar.getCustomView();
            ImageView imgBack = myCustomView.findViewById(R.id.img_action_back);
            ImageView imgProfilePic = myCustomView.findViewById(R.id.img_action_profile_pic);
            TextView txtTitle = myCustomView.findViewById(R.id.txt_screen_title);
            TextView txtName = myCustomView.findViewById(R.id.txt_name);
            ImageView imgMoreVert = myCustomView.findViewById(R.id.img_more_vert_black);
            imgMoreVert.setVisibility(View.GONE);
            MaterialButton actionButton = myCustomView.findViewById(R.id.action_btn_create_invite);
            actionButton.setVisibility(View.GONE);

            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            txtTitle.setText("Event");

            UserProfile eventCreator = event.getUser();

            if (eventCreator != null) {

                // Without a creator id no picture URL can be built, so the layout's default image
                // stays and the picture gets no tap handler.
                if (eventCreator.getId() != null) {
                    String[] imageUrlTokens;

                    imageUrlTokens = ImageUrlStore.getProfilePicUrls("key_small_suffix");
                    // Captured as a final local so the click listener below can open the large
                    // picture of this creator.
                    final String profilePicId = eventCreator.getId();
                    String fullUrl = imageUrlTokens[0] + profilePicId + imageUrlTokens[1];

                    Glide
                            .with(getApplicationContext())
                            .load(ApiClient.createUrlWithHeaders(fullUrl))
                            .placeholder(R.mipmap.ic_user_logo)
                            .thumbnail(
                                    Glide
                                            .with(getApplicationContext())
                                            .load(R.mipmap.ic_user_logo)
                            )
                            .error(R.mipmap.ic_user_logo)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(imgProfilePic);

                    imgProfilePic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showProfilePicDialog(profilePicId);
                        }
                    });
                }


                // A null or empty name leaves txt_name with whatever text the layout already has.
                if (eventCreator.getName() != null && !eventCreator.getName().isEmpty()) {
                    txtName.setText(eventCreator.getName());
                }
            }
        }
    }

    /**
     * Opens the event menu at the tapped icon. Edit starts AddEventActivity with this event.
     * Delete calls deleteEvent straight away, with no confirmation step.
     */
    private boolean showOptionsMenu(View view) {
        final PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.menu_event_details, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent;

                switch (item.getItemId()) {
                    case R.id.action_edit_event:
                        intent = AddEventActivity.createIntent(EventDetailsActivity.this, "EventDetailsActivity", event);
                        startActivity(intent);
                        break;
                    case R.id.action_delete_event:

                        deleteEvent(event);
                        break;

                    default:
                        break;
                }

                return false;
            }
        });

        return true;
    }

    /**
     * At most one spinner is made visible, and the event loader wins if both flags are true. This
     * method never hides anything; hiding is done by hideLoaders.
     */
    private void setLoadingVisible(boolean eventLoader, boolean wishLoader) {

        if (eventLoader && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (wishLoader && wishProgressBar != null) {
            wishProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void showToast(String message, int duration) {
        Toast.makeText(EventDetailsActivity.this, message, duration).show();
    }

    /**
     * Reuses the single snackbar built in onCreate, changing only its text and duration. If the
     * snackbar is null the message is dropped.
     */
    @Override
    public void showMessage(String message, int duration) {
        if (snackbar != null) {
            snackbar.setText(message)
                    .setDuration(duration)
                    .show();
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * ScreenHost callers get this activity itself as their Context.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Views are looked up first and both spinners and the wish section start hidden. The intent is
     * checked next, and a missing intent, missing extras, missing event or empty event id makes
     * the screen go back and return early.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_deatils);

        rootView = findViewById(R.id.root_view);
        swipeRefresh = findViewById(R.id.swipe_refresh);

        eventTypeIcon = findViewById(R.id.img_event_type_icon);
        eventNameText = findViewById(R.id.txt_event_name);
        eventDescText = findViewById(R.id.txt_event_des);
        dateText = findViewById(R.id.txt_date);

        progressBar = findViewById(R.id.progress_circular);
        wishProgressBar = findViewById(R.id.progress_circular_rv);
        wishProgressBar.setVisibility(View.GONE);

        wishList = findViewById(R.id.rv_wish_list);
        wishListLayout = findViewById(R.id.ll_event_wish_list);
        wishListLayout.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);

        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);
        currentUserId = UserPrefs.getAppUserId(this);

        Intent intent = getIntent();
        if (null != intent) {
            Bundle extras = intent.getExtras();
            if (null != extras) {
                fromActivity = intent.getStringExtra("from_activity");
                categoryOfData = intent.getStringExtra("category_of_data");
                event = intent.getParcelableExtra("STR_EVENT_PARCEL");

                if (categoryOfData == null) {
                    categoryOfData = "";
                }

                if ((null == event) || TextUtils.isEmpty(event.getEventId())) {
                    onBackPressed();
                    return;
                } else {
                    // An event whose location value equals the current user's id is forced into
                    // owner mode, whatever category the intent carried.
                    if (event.getLocation().equals(currentUserId)) {
                        categoryOfData = "STR_MY_EVENT";
                    }
                }
            } else {
                onBackPressed();
                return;
            }
        } else {
            onBackPressed();
            return;
        }

        // The mode sets both the header and the adapter's mode. Owner mode uses "STR_MY_WISH" and
        // friend mode uses "STR_FRIENDS_WISH".
        if (categoryOfData.equalsIgnoreCase("STR_MY_EVENT")) {
            setupMyEventActionBar();
            wishAdapter = new WishAdapter("STR_MY_WISH");
        } else {
            setupFriendEventActionBar();
            wishAdapter = new WishAdapter("STR_FRIENDS_WISH");
        }

        wishList.setAdapter(wishAdapter);

        // Binding with an empty page first shows the parcelled data at once. The fetch that
        // follows, with the full loader, then fills in fresh fields and wishes.
        bindEventData(new ArrayList<Wish>());
        loadEventDetails(true);

        sessionId = UserPrefs.getAuthToken(getApplicationContext());
    }

    /**
     * Coming back from WishDetailsActivity unlocks wish taps again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        itemClickLocked = false;
    }

    /**
     * Both listeners are (re)installed on every start. The refresh listener replaces any earlier
     * one, and the touch listener is swapped explicitly.
     */
    @Override
    protected void onStart() {
        super.onStart();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first makes the wish count 0 for the fetch, so the list is rebuilt from
                // scratch instead of appending to stale items.
                refreshList();
                loadEventDetails(false);
            }
        });

        if (wishTouchListener != null) {
            wishList.removeOnItemTouchListener(wishTouchListener);
        }
        wishTouchListener = new RecyclerItemTouchListener(this, wishList, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemDoubleTap(View view, int position) {
                AppLogger.logDebug(TAG, "onDoubleTap() -->> position = " + position);

            }

            @Override
            public void onItemClick(View view, int position) {
                AppLogger.logDebug(TAG, "onItemClick() -->> position = " + position);
                Intent intent;

                // A tap that maps to no item reports a negative position and is ignored.
                if (position < 0) {
                    return;
                }

                if (!itemClickLocked && wishAdapter != null) {
                    List<Wish> items = wishAdapter.getCurrentList();
                    if (items != null && !items.isEmpty()) {
                        // Positions are checked against the adapter's current list, because the
                        // list may have shrunk, for example after a refresh cleared it.
                        if (position >= items.size()) {
                            return;
                        }
                        Wish item = items.get(position);

                        // This local hides the field of the same name. Wish ownership is decided
                        // per wish by its creator id, regardless of the event's mode. Example: on
                        // a friend's event, a wish created by the current user opens as
                        // "STR_MY_WISH".
                        String categoryOfData = "STR_FRIENDS_WISH";
                        if (currentUserId
                                .equals(item.getCreator().getId())) {

                            categoryOfData = "STR_MY_WISH";
                        }
                        intent = WishDetailsActivity.createIntent(EventDetailsActivity.this, "EventDetailsActivity", categoryOfData, item, false);
                        startActivity(intent);
                        // The lock is set only after a details screen has actually been started,
                        // so taps on an empty list never lock the list.
                        itemClickLocked = true;
                    }

                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                AppLogger.logDebug(TAG, "onItemLongClick() -->> position = " + position);
            }
        });
        wishList.addOnItemTouchListener(wishTouchListener);
    }
}

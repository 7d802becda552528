/*
 * Shows and runs the message thread for one wish between the app user and a receiver user: it
 * loads messages through ApiRequests2, sends new ones, clears the thread from a popup menu and
 * polls for new messages on a Handler. onCreate reads the wish and user from the Intent, builds
 * the adapter, empties the list and does the first load. Only a successful load starts polling,
 * and onDestroy removes the poll task. The idle flag lets one request run at a time across
 * loading, polling and sending. clearCount lets a poll reply that arrives after a clear be
 * dropped.
 */
package com.pelvilia.android.wishMsg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.api.MessagingConfig;
import com.pelvilia.android.api.PagingState;
import com.pelvilia.android.api.ResponseCallback;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.Wish;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ScreenHost through showMessage, getTag and getContext, which hands out the activity
 * itself.
 */
public class SingleMsgActivity extends androidx.appcompat.app.AppCompatActivity implements ScreenHost {
    private static final String TAG = "SingleMsgAct";

    private RecyclerView msgList;
    private ProgressBar progressBar;
    private ImageView sendButton;
    private EditText msgInput;
    private View noDataView;
    private View rootView;
    private View sendLayout;
    private TextView disabledText;

    private String fromActivity = "";
    private String category = "";

    private Wish wish;
    private UserProfile user;

    /**
     * The one list the adapter shows; new messages are appended to it and resetList clears it in
     * place.
     */
    private List<Message> messages = new ArrayList<>();
    private MessageRowAdapter adapter;

    /**
     * Placeholder until onCreate sets it from MessagingConfig; it is both the poll period and the
     * least time between two fetches.
     */
    private long refreshIntervalMs = 1000;
    private int maxLength = 200;
    private boolean hasMore = false;
    /**
     * Set to the current time after every successful load, poll or send, so a poll tick skips the
     * network until a full interval has passed since the last reply.
     */
    private long lastFetchTime = System.currentTimeMillis();
    private PagingState pagingState = new PagingState(30);
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that built the
     * activity.
     */
    final Handler handler = new Handler();
    /**
     * Stays null until the first successful load calls startPolling.
     */
    Runnable pollTask = null;
    private Snackbar snackbar;
    /**
     * True while no load, poll or send is in flight; each of those returns at once without doing
     * anything when it is false.
     */
    private boolean idle = true;
    // Counts the clears, so that a poll sent before a clear can tell that its reply is stale.
    private int clearCount = 0;
    private Dialog dialog = null;


    /**
     * Handles only the clear item, which clears the messages of the wish and user held by the
     * activity; returning true reports the click as handled.
     */
    private boolean showPopupMenu(View v) {
        PopupMenu menu = new PopupMenu(this,v);
        MenuInflater menuInflater = menu.getMenuInflater();
        menuInflater.inflate(R.menu.menu_single_msg_screen,menu.getMenu());
        menu.show();
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.action_clear_msg){
                    clearMessages(wish,user);
                }
                return false;
            }
        });
        return true;
    }

    /**
     * Only ever makes the bar visible; hiding goes through hideProgress, and the cancellable flag
     * plays no part here.
     */
    private void showProgress(boolean show, boolean cancellable) {
        if(show){
            if(progressBar!=null){
                progressBar.setVisibility(View.VISIBLE);
            }

        }
    }

    private void hideProgress() {
        if(progressBar!=null){
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The callback runs the same steps whatever responseCode is: it shows the server message if it
     * is not blank, then empties and reloads the list.
     */
    private void clearMessages(final Wish wish1,final UserProfile userProfile) {
        showProgress(true,false);
        ApiRequests2.clearWishMessages(this, wish1,userProfile.getId(), new ResponseCallback<Wish>() {
            @Override
            public void onResult(int responseCode, Wish data, String errorMessage) {
                showMessage(errorMessage, Snackbar.LENGTH_SHORT);
                // Stop polling before the list is emptied. A poll still in flight drops its reply
                // and leaves the guard to the reload below, which restarts polling once it succeeds.
                handler.removeCallbacks(pollTask);
                resetList();
                clearCount++;
                idle = true;
                fetchMessages(userProfile.getId(), true);

                hideProgress();
            }
        });
    }

    /**
     * Loads messages newer than the last one in the list, or all of them when the list is empty
     * (timestamp -1), passing the current count as an offset. A call made while another request is
     * in flight does nothing except possibly show the progress bar.
     */
    private void fetchMessages(String userId, boolean showDialog) {
        long lastTimestamp = messages.isEmpty() ? -1 : messages.get(messages.size() - 1).getTimestamp();
        if(messages.isEmpty()){
            // The progress bar shows only on a first load with showDialog set, so reloading a list
            // that already has rows does not flash it.
            showProgress(showDialog, false);
        }
        if (idle) {
            idle=false;
            pagingState.reset();
            ApiRequests2.loadWishMessages(this,
                    wish.getId(),
                    userId,
                    lastTimestamp,
                    pagingState,
                    messages.size(),
                    new ResponseCallback<ClaimStatusChecker>() {
                        @Override
                        public void onResult(int responseCode, ClaimStatusChecker data, String errorMessage) {
                            // On failure idle is reset but polling is not started, so the screen
                            // stays still until another load succeeds.
                            if (responseCode != 200) {
                                idle=true;
                                showMessage(errorMessage,Snackbar.LENGTH_LONG);
                            } else {
                                lastFetchTime = System.currentTimeMillis();
                                // The value stored here decides in appendMessages whether the send
                                // bar or disabledText is shown.
                                hasMore = data.isLoggedIn();
                                appendMessages(data.getMessages(), data.getBlockReason());
                                idle=true;
                                // Polling starts only after a successful load while the screen is
                                // still there, and each success replaces the previous poll task.
                                if (!isDestroyed()) startPolling();

                            }
                            hideProgress();
                        }
                    });
        }
    }

    /**
     * Run by the poll task: the same request as fetchMessages but with no progress bar, and it
     * does not start polling, because the running task re-posts itself.
     */
    private void fetchLatestMessages(String userId, boolean showDialog) {
        long lastTimestamp = messages.isEmpty() ? -1 : messages.get(messages.size() - 1).getTimestamp();

        if (idle) {
            idle=false;
            // For example clearCount is 0 when the poll is sent; a clear sets it to 1 before the
            // reply arrives, so the reply is dropped without touching the list or idle.
            final int clearsBefore = clearCount;
            pagingState.reset();
            ApiRequests2.loadWishMessages(this,
                    wish.getId(),
                    userId,
                    lastTimestamp,
                    pagingState,
                    messages.size(),
                    new ResponseCallback<ClaimStatusChecker>() {
                        @Override
                        public void onResult(int responseCode, ClaimStatusChecker data, String errorMessage) {
                            // The list was cleared while this poll was in flight.
                            if (clearsBefore != clearCount) return;
                            if (responseCode != 200) {
                                showMessage(errorMessage,Snackbar.LENGTH_LONG);
                            } else {
                                lastFetchTime = System.currentTimeMillis();
                                hasMore = data.isLoggedIn();
                                appendMessages(data.getMessages(), data.getBlockReason());

                            }
                            hideProgress();
                            // Reset after both failure and success so the next poll tick can send
                            // again.
                            idle=true;
                        }
                    });
        }
    }
    /**
     * Builds the Intent that onCreate reads; the wish and receiver user go in as Parcelable extras
     * under the keys onCreate looks up.
     */
    public static Intent createIntent(Context context, String fromActivity, String category, Wish wish, UserProfile receiverUser) {
        Intent intent = new Intent(context, SingleMsgActivity.class);
        intent.putExtra("from_activity", fromActivity);
        // Any category other than "STR_MY_WISH" (case ignored) is stored as "STR_FRIENDS_WISH", so
        // "str_my_wish" becomes "STR_MY_WISH" and any other text becomes "STR_FRIENDS_WISH";
        // category must not be null.
        intent.putExtra("category_of_data", !category.equalsIgnoreCase("STR_MY_WISH")?"STR_FRIENDS_WISH":"STR_MY_WISH");
        intent.putExtra("STR_WISH_PARCEL", wish);
        intent.putExtra("STR_USER_PARCEL", receiverUser);
        return intent;
    }


    private void startPolling() {

        // Removing the old task first keeps only one poll loop running, even though every
        // successful load calls this method.
        if (pollTask != null) handler.removeCallbacks(pollTask);

        // Re-posts itself every refreshIntervalMs and fetches new messages once the interval has passed
        pollTask = new Runnable() {
            @Override
            public void run() {
                // With a 5000 ms interval and the last reply 3000 ms ago, this tick skips the
                // fetch and only re-posts itself; the next tick, 5000 ms later, fetches.
                if (System.currentTimeMillis() - lastFetchTime >= refreshIntervalMs) {
                    AppLogger.logDebug(TAG, "Hitting the api-->> currentTimeDiff ="+ (System.currentTimeMillis() - lastFetchTime)+"\n");
                    fetchLatestMessages(user.getId(), false);
                }
                AppLogger.logDebug(TAG,"Handlers:-->> Called on main thread-- currentTime ="+(System.currentTimeMillis())+"\n");
                handler.postDelayed(this, refreshIntervalMs);
            }
        };

        // The first tick runs as soon as the handler's queue reaches it, not one interval later.
        handler.post(pollTask);

    }
    /**
     * The adapter must already exist, so in onCreate this runs only after the adapter is set.
     */
    private void resetList(){
        messages.clear();
        adapter.notifyDataSetChanged();
        pagingState.reset();
    }

    /**
     * Sends the text together with the timestamp of the last message in the list and appends the
     * messages returned in the reply; while another request is in flight the tap does nothing and
     * the text stays in the input.
     */
    private void sendMessage(String message,String wishId,String userId,String profilePic) {
        long lastTimestamp = messages.isEmpty() ? -1 : messages.get(messages.size() - 1).getTimestamp(); // get from last fetched message

        if (idle) {
            idle=false;
            ApiRequests2.sendWishMessage(this, message,wishId,userId,lastTimestamp,profilePic,new ResponseCallback<ClaimStatusChecker>() {
                @Override
                public void onResult(int responseCode, ClaimStatusChecker data, String errorMessage) {
                    if (responseCode != 200) {
                        showMessage(errorMessage, Snackbar.LENGTH_SHORT);
                    } else {
                        // The input is cleared only on success, so after a failure the user can
                        // send the same text again.
                        msgInput.setText("");
                        showMessage(errorMessage, Snackbar.LENGTH_SHORT);
                        lastFetchTime = System.currentTimeMillis();
                        hasMore = data.isLoggedIn();
                        appendMessages(data.getMessages(), data.getBlockReason());
                    }
                    idle = true;
                    hideProgress();
                }
            });
        }
    }

    /**
     * Also called with an empty list after a poll with no new messages, so the empty view and the
     * send bar still follow each reply.
     */
    private void appendMessages(List<Message> newMessages, String blockReason) {
        if (newMessages != null && !newMessages.isEmpty()) {
            if (messages == null) messages = new ArrayList<>();
            int oldSize = messages.size();
            messages.addAll(newMessages);

            // For example with 5 rows and 3 new messages the adapter is told that 3 items were
            // inserted at position 5; an empty adapter is given the whole list instead.
            if (adapter.getItemCount() > 0) {
                adapter.notifyItemRangeInserted(oldSize, newMessages.size());
            } else {
                adapter.submitList(messages);
            }

            // Jumps to the newest row only when the user is not dragging or flinging, so reading
            // older messages is not interrupted.
            if (msgList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)
                msgList.scrollToPosition(adapter.getItemCount() - 1);
        }

        if (messages.isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }

        // Show the send bar when sending is allowed, otherwise the server-provided reason
        if(hasMore){
            sendLayout.setVisibility(View.VISIBLE);
            disabledText.setVisibility(View.GONE);
        }else{
            disabledText.setText(blockReason);
            disabledText.setVisibility(View.VISIBLE);
            sendLayout.setVisibility(View.GONE);

        }
    }
    /**
     * Fills the custom action bar with the receiver's name and small profile picture and wires its
     * back and menu buttons; none of this runs if there is no action bar.
     */
    private void setupActionBar(UserProfile currentUser) {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.custom_action_bar_wish_msg);
            actionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(actionBar);

            View view = actionBar.getCustomView();
            // The cast needs the custom view's parent to be a Toolbar; zero insets let the custom
            // layout reach both edges.
            Toolbar parent =(Toolbar) view.getParent();
            parent.setContentInsetsAbsolute(0,0);

            ImageView backButton = view.findViewById(R.id.img_action_back);
            TextView screenTitle = view.findViewById(R.id.txt_screen_title);
            ImageView menu = view.findViewById(R.id.img_more_vert_black);
            ImageView profilePic =view.findViewById(R.id.img_action_profile_pic);
            if(currentUser!=null){
                if(currentUser.getName()!=null && !currentUser.getName().isEmpty()){
                    screenTitle.setText(currentUser.getName());
                }
                // The URL is the first entry, then the user id, then the second entry of the
                // array, so the array needs at least two entries.
                String[] smallSuffixKeys = ImageUrlStore.getProfilePicUrls("key_small_suffix");
                String photoUrl = smallSuffixKeys[0]+ currentUser.getId()+smallSuffixKeys[1];
                // Uses the application context so the request is not tied to this activity, and
                // skips the disk cache. The listeners only log, and returning false lets Glide go
                // on to set the image or its error handling itself.
                com.bumptech.glide.Glide.with(getApplicationContext())
                        .load(ApiClient.createUrlWithHeaders(photoUrl))
                        .placeholder(R.mipmap.ic_user_logo)
                        .thumbnail(com.bumptech.glide.Glide.with(getApplicationContext())
                                .load(R.mipmap.ic_user_logo))
                        .addListener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                AppLogger.logDebug(TAG,""+resource);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException exception, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                AppLogger.logException(TAG,""+exception);
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(profilePic);
            }

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showPopupMenu(v);
                }
            });
        }
    }

    /**
     * Reuses the one Snackbar made in onCreate and ignores null or blank text, so callers can pass
     * the server message without checking it.
     */
    @Override
    public void showMessage(String message, int duration) {

        if(snackbar!=null && message!=null && !message.trim().isEmpty()){
            snackbar
                    .setText(message)
                    .setDuration(duration)
                    .show();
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
     * Binds the views, checks the Intent extras, sets up the adapter, polling interval and length
     * limit, then does the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_msg);


        rootView = findViewById(R.id.root_view);

        msgList = findViewById(R.id.rv_chat);
        progressBar = findViewById(R.id.progress_circular);
        msgInput = findViewById(R.id.edt_msg);
        sendButton = findViewById(R.id.img_send);
        disabledText = findViewById(R.id.txt_msg_disable);
        noDataView = findViewById(R.id.rl_no_data);
        sendLayout = findViewById(R.id.rl_msg_send);
        progressBar.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        msgList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);


        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null){
            category = intent.getStringExtra("category_of_data");
            fromActivity = intent.getStringExtra("from_activity");
            wish = intent.getParcelableExtra("STR_WISH_PARCEL");
            user = intent.getParcelableExtra("STR_USER_PARCEL");
        }
        // Without a wish id and a user id nothing can be loaded, so the screen closes and setup
        // stops here, leaving the adapter null.
        if(wish == null|| user == null || user.getId() == null|| wish.getId() == null || wish.getId().isEmpty()){
            onBackPressed();
            return;
        }
        String currentUserId = UserPrefs.getAppUserId(getApplicationContext());
        setupActionBar(user);
        // The adapter gets both the app user's id and the receiver, to tell the two sides'
        // messages apart.
        adapter = new MessageRowAdapter(currentUserId,user);
        msgList.setAdapter(adapter);

        // The config value is in seconds; for example 3 becomes 3000 ms.
        refreshIntervalMs = MessagingConfig.getPollingInterval(this) * 1000; // seconds to milliseconds
        maxLength = MessagingConfig.getCharLimit(this);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        msgInput.setFilters(filterArray);

        // Emptying the list first makes fetchMessages send timestamp -1 and offset 0.
        resetList();
        fetchMessages(user.getId(),false);

    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Removing the poll task stops the loop that would keep re-posting itself after the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(pollTask);
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Set again on every resume, which replaces the previous listener; a message that is blank
        // after trimming is not sent.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = "";
                try {
                    message = msgInput.getText().toString().trim();
                }catch (NullPointerException e){
                    AppLogger.logDebug(TAG,e.toString());
                }
                if(!CommonUtils.isNullOrEmpty(message))
                    sendMessage(message,wish.getId(),user.getId(),user.getPhotoUrl());
            }
        });
        // Clearing first keeps listeners from piling up across resumes.
        msgList.clearOnScrollListeners();
        msgList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Here first holds the number of rows laid out on screen and visibleCount the
                // position of the first visible row, so their sum reaching totalCount means the
                // last row is showing.
                int first = layoutManager.getChildCount();
                int totalCount = layoutManager.getItemCount();
                int visibleCount = layoutManager.findFirstVisibleItemPosition();
                // Returns unless pagingState is neither marked hasMore nor loading, the last row
                // is visible and the first visible position is valid.
                if (pagingState.hasMore || pagingState.loading ||
                        !(first + visibleCount >= totalCount) || !(visibleCount >= 0)) return;
                // Also needs at least 10 rows; for example 12 rows with 8 on screen starting at
                // position 4 gives 12 ≥ 12, so a load is requested.
                if(pagingState.hasMore || pagingState.loading ||
                        !(totalCount >= 10)) return;
                // The load still goes through the idle check in fetchMessages, so scrolling while
                // another request is in flight sends nothing.
                fetchMessages(user.getId(),false);
            }
        });
    }
}

/*
 * Shows one wish in detail and carries out the current user's actions on it. onCreate binds the
 * views and reads the wish, its category and the caller from the intent; onResume and
 * pull-to-refresh then refetch it in loadWish, whose reply picks bindMyWish, bindFriendWish or a
 * dialog that blocks viewing. The bind methods fill in text, pictures, likes, message count, the
 * shop-now button and the claim and fulfil switches, and pass the status line to setWishStatus.
 * Claim, unclaim, fulfil, like, thanks, report, delete and add-friend each call ApiRequests2, and
 * most reload through loadWish on success. The fields wish, category, owner and the two listener
 * flags carry state between these asynchronous callbacks.
 */
package com.pelvilia.android.wish;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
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
import com.pelvilia.android.api.ResponseCallback;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.events.Event;
import com.pelvilia.android.events.EventDetailsActivity;
import com.pelvilia.android.firebase.MyFirebaseMessagingService;
import com.pelvilia.android.friends.Friend;
import com.pelvilia.android.friends.Group;
import com.pelvilia.android.like.LikeDetailsActivity;
import com.pelvilia.android.logging.AnalyticsEvents;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.settings.SettingsFlags;
import com.pelvilia.android.suggest.CreateSuggestActivity;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.DisplayUtils;
import com.pelvilia.android.util.RecyclerItemTouchListener;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.add_wish.AddWishActivity;
import com.pelvilia.android.wish.add_wish.EventSelectionAdapter;
import com.pelvilia.android.wish.add_wish.SelectedEventAdapter;
import com.pelvilia.android.wish.add_wish.SelectedFriendsAdapter;
import com.pelvilia.android.wish.selectGif.GifItem;
import com.pelvilia.android.wish.selectGif.SelectGifActivity;
import com.pelvilia.android.wishMsg.SingleMsgActivity;
import com.pelvilia.android.wishMsg.WishMsgActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own ScreenHost: the three overrides below give out snackbar messages, a fixed tag
 * string and the activity itself as the Context.
 */
public class WishDetailsActivity extends androidx.appcompat.app.AppCompatActivity implements ScreenHost {

    /**
     * Used as the log tag for every AppLogger call that passes TAG, and as the "from" value handed
     * to each activity this screen starts.
     */
    private static final String TAG = "WishDetailsAct";

    /**
     * Section containers whose visibility the bind methods switch on and off depending on whose
     * wish it is and its status.
     */
    private View eventsLayout, shareWithLayout,friendsLayout,contentLayout,groupsLayout,claimLayout, wishActionLayout, likeLayout;
    /**
     * moreButton is not looked up in onCreate; it is assigned only when one of the two action bar
     * setup methods inflates the custom action bar.
     */
    private ImageView wishPicImage, msgImage, moreButton, wishBoxImage, addGifImage, gifImage, copyWishImage,copySuggestImage, likeImage;
    private TextView wishNameText, wishDescText, sharePublicText,likeCountText, wishStatusText, claimerNameText, anonymousClaimText, msgCountText;
    private MaterialButton shopNowButton, sayThanksButton;
    private CircleImageView claimerPicImage;
    private Switch claimSwitch, fulfilSwitch;
    private RecyclerView eventsRecycler, groupsRecycler, friendsRecycler;
    /**
     * The three adapters are created empty in onCreate and attached to their recyclers only when a
     * bind method has a non-empty list to show.
     */
    private SelectedEventAdapter eventAdapter;
    private SelectedFriendsAdapter friendAdapter;
    private EventSelectionAdapter groupAdapter;
    private FrameLayout rightIconLayout;
    private ProgressBar progressBar;
    private Snackbar snackbar;
    private View rootView, claimerLayout;
    private SwipeRefreshLayout swipeRefresh;
    private CheckBox anonymousCheckBox;
    /**
     * Kept so onStart can remove the previous touch listener before adding a new one each time the
     * activity starts.
     */
    private RecyclerItemTouchListener eventsTouchListener;

    /**
     * category ends up as "STR_MY_WISH" or "STR_FRIENDS_WISH" (from the intent, then recomputed in
     * loadWish) and selects branches in the binders, the menu and the message button. gifUrl holds
     * the gif id picked for a thank-you note, with empty meaning none; currencySymbol is shown in
     * the fulfil amount dialog.
     */
    private String category = "", fromActivity  = "", currentUserId = "",authToken = "",currentUserAvatar = "",
            gifUrl = "",currencySymbol = "";
    /**
     * The wish on screen. Each bind method replaces it with the copy it was given, so action
     * requests after a reload send the server's latest version.
     */
    private Wish wish = null;
    // When false, the next change of the claim switch is ignored instead of claiming/unclaiming.
    private boolean claimListenerEnabled = true;
    // The fulfil amount dialog is only opened while this is true.
    private boolean fulfilListenerEnabled = true;
    /**
     * openingEvent stops repeated taps from starting several event screens and is cleared in
     * onResume and by some dialog closes. gifAddMode tells the add-gif icon whether a tap picks a
     * gif or removes the current one. displaySayThanks comes from the intent and gates the
     * thank-you popup. likeInProgress blocks a second like toggle until the first reply arrives.
     */
    private boolean openingEvent = false, gifAddMode = true, displaySayThanks = true,likeInProgress = false;
    /**
     * Created with Glide.with(this) in onCreate, so requests through it follow this activity's
     * lifecycle; several dialogs instead use the application context.
     */
    RequestManager glide;
    /**
     * Only the most recently built of the report, thank-you, say-thanks and fulfil amount dialogs
     * is kept here, so dismissDialogs and the close buttons act on that latest one.
     */
    private androidx.appcompat.app.AlertDialog currentDialog = null;
    private Dialog profilePicDialog = null, addFriendDialog = null,unavailableDialog = null;
    /**
     * Request code passed to startActivityForResult for the gif picker and matched again in
     * onActivityResult.
     */
    private int gifRequestCode =343;
    /**
     * Creator of the bound wish, set by both bind methods. It is returned to the caller on back,
     * titles the action bar and names the person in the fulfil note and the thank-you popup.
     */
    private UserProfile owner = null;

    /**
     * Every message goes through the single snackbar made in onCreate. A null or blank message,
     * such as a server reply without text, shows nothing, and before onCreate the snackbar is null
     * so the call is ignored.
     */
    @Override
    public void showMessage(String message, int length) {

        if (snackbar != null && message != null && !message.trim().isEmpty()) {
            snackbar.setText(message).setDuration(length).show();
        }
    }

    @Override
    public String getTag() {
        // Returns the same string as TAG.
        return "WishDetailsAct";
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * ------------------------------------------------------------------------------------------------
     * LIFE CYCLE
     * ------------------------------------------------------------------------------------------------
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the gif picker's successful result is handled; every other request or result code
        // does nothing beyond the superclass call. The picker is expected to put a GifItem under
        // "STR_GIF_PARCEL" in the returned data.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == gifRequestCode && resultCode == RESULT_OK) {
            GifItem item = data.getParcelableExtra("STR_GIF_PARCEL");
            // Stored in the field so that a later OK in the say-thanks dialog sends this gif with
            // the note.
            gifUrl = item.getUrl();

            // gifImage and addGifImage are assigned only when showSayThanksDialog inflates its
            // view, so before that dialog has been opened there is nothing to update.
            if (gifImage != null) {


                if (gifUrl != null && !gifUrl.isEmpty()) {
                    gifImage.setVisibility(View.VISIBLE);
                    final String[] picString = ImageUrlStore.getSayThanksGifPicUrls("key_small_suffix");
                    // The gif URL is the small-size prefix from ImageUrlStore, then the gif id,
                    // then the suffix, the same layout used for wish and profile pictures
                    // elsewhere in this screen.
                    final String urlString = picString[0] + gifUrl + picString[1];
                    // Disk caching is turned off for this load, so the picture is fetched again
                    // rather than read from Glide's disk cache.
                    glide.load(ApiClient.createUrlWithHeaders(urlString))
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    AppLogger.logDebug(TAG, "" + resource);
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    AppLogger.logException(TAG, "" + e);
                                    // Returning true from onLoadFailed tells Glide the failure has
                                    // been handled, so Glide does not go on to put an error
                                    // drawable into the target.
                                    return true;
                                }
                            })
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(gifImage);
                    // With a gif chosen, the icon becomes the remove icon and gifAddMode is
                    // cleared, so the next tap on it clears gifUrl instead of opening the picker.
                    gifAddMode = false;
                    glide.load(R.drawable.ic_remove_gif).placeholder(R.drawable.ic_remove_gif).thumbnail(glide.load(R.drawable.ic_remove_gif)).fallback(R.drawable.ic_remove_gif).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug(TAG, "" + resource);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException(TAG, "" + e);
                            return true;
                        }
                    }).into(addGifImage);

                } else {

                    // An empty gif id from the picker is treated as no gif: the preview is hidden
                    // and the icon goes back to the add state.
                    gifImage.setVisibility(View.GONE);
                    gifAddMode = true;
                    glide.load(R.drawable.ic_add_gif).placeholder(R.drawable.ic_add_gif).thumbnail(glide.load(R.drawable.ic_add_gif)).fallback(R.drawable.ic_add_gif).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug(TAG, "" + resource);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException(TAG, "" + e);
                            return true;
                        }
                    }).into(addGifImage);


                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from the messaging service or the splash screen, the caller
        // receives RESULT_CANCELED with the owner under "STR_FRIEND_PARCEL" before finishing. The
        // superclass back handling runs in every case afterwards.
        if (fromActivity != null && (fromActivity.equalsIgnoreCase(MyFirebaseMessagingService.logTag) || fromActivity.equalsIgnoreCase("SplashScreenActivity"))) {
            Intent intent = new Intent();
            intent.putExtra("STR_FRIEND_PARCEL", owner);
            setResult(RESULT_CANCELED, intent);
            finish();

        }
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up once here; listeners that depend on them are attached in onStart and
        // in the bind and dialog methods.
        setContentView(R.layout.activity_wish_details);

        rootView = findViewById(R.id.root_view);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        contentLayout = findViewById(R.id.frame_layout);
        progressBar = findViewById(R.id.progress_circular);
        msgImage = findViewById(R.id.img_msg);
        wishPicImage = findViewById(R.id.img_wish_pic);

        copyWishImage = findViewById(R.id.img_copy_wish);
        copySuggestImage = findViewById(R.id.img_copy_suggest);
        msgCountText = findViewById(R.id.txt_msg_count);
        wishNameText = findViewById(R.id.txt_wish_name);

        wishDescText = findViewById(R.id.txt_wish_des);
        sharePublicText = findViewById(R.id.txt_share_public_only_me);

        likeLayout = findViewById(R.id.ll_like);
        likeImage = findViewById(R.id.img_like);
        likeCountText = findViewById(R.id.txt_like_count);


        shopNowButton = findViewById(R.id.btn_shop_now);
        shareWithLayout = findViewById(R.id.ll_share_with);
        eventsLayout = findViewById(R.id.ll_events);
        friendsLayout = findViewById(R.id.ll_friends);
        groupsLayout = findViewById(R.id.ll_groups);

        wishStatusText = findViewById(R.id.txt_wish_status);
        rightIconLayout = findViewById(R.id.fl_right_icon);
        sayThanksButton = findViewById(R.id.btn_say_thanks);

        wishBoxImage = findViewById(R.id.img_wishbox);

        claimerPicImage = findViewById(R.id.img_claimer_pic);
        claimerNameText = findViewById(R.id.txt_claimer_name);
        claimerLayout = findViewById(R.id.ll_img_and_name);


        eventsRecycler = findViewById(R.id.rv_events);
        groupsRecycler = findViewById(R.id.rv_shared_groups);
        friendsRecycler = findViewById(R.id.rv_shared_friends);

        // All three lists are plain vertical lists of the events, groups and friends the wish is
        // attached to or shared with.
        eventsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        groupsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        friendsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // Created with no list; submitList is called on them only when the bound wish has items.
        eventAdapter = new SelectedEventAdapter(null);
        friendAdapter = new SelectedFriendsAdapter(null);
        groupAdapter = new EventSelectionAdapter(null);

        wishActionLayout = findViewById(R.id.ll_wish_action);
        claimLayout = findViewById(R.id.ll_claim);
        claimSwitch = findViewById(R.id.switch_claim_wish);
        anonymousCheckBox = findViewById(R.id.checkbox_anonymous_claim);
        anonymousClaimText = findViewById(R.id.txt_anonymous_claim);
        // Hidden until bindFriendWish finds the current user as claimer of an anonymous claim.
        anonymousClaimText.setVisibility(View.GONE);
        fulfilSwitch = findViewById(R.id.switch_fulfil_wish);


        // A single snackbar with empty text is made here and only has its text and duration
        // changed by showMessage afterwards.
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);
        // User id, auth token, currency symbol and picture path are read once from preferences;
        // currentUserId is compared with creator, claimer and owner ids throughout.
        currentUserId = UserPrefs.getAppUserId(getApplicationContext());
        authToken = UserPrefs.getAuthToken(getApplicationContext());
        currencySymbol = UserPrefs.getCountryCurrencySymbol(getApplicationContext());
        currentUserAvatar = UserPrefs.getUserProfilePicPath(getApplicationContext());

        // The action row is hidden and the content kept invisible (still taking space) until a
        // bind method has data to show.
        wishActionLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.INVISIBLE);
        glide = com.bumptech.glide.Glide.with(this);

        Intent intent = getIntent();
        // Without extras nothing is read, and category, fromActivity and wish keep their initial
        // values.
        if (intent != null && intent.getExtras() != null) {
            category = intent.getStringExtra("category_of_data");
            fromActivity = intent.getStringExtra("from_activity");
            wish = intent.getParcelableExtra("STR_WISH_PARCEL");
            displaySayThanks = intent.getBooleanExtra("displaySayThanks", true);
            // A wish without an id cannot be fetched, so the screen leaves at once through
            // onBackPressed.
            if (wish != null && wish.getId() != null && !wish.getId().isEmpty()) {
                // Binding the parcelled wish right away fills the screen before loadWish, started
                // in onResume, replaces it with the server's copy.
                if (category.equalsIgnoreCase("STR_MY_WISH")) {
                    bindMyWish(wish);
                } else if (category.equalsIgnoreCase("STR_FRIENDS_WISH")) {
                    bindFriendWish(wish);
                    // The friend action bar is set up here and again inside bindFriendWish; this
                    // call gives it the parcelled creator straight away.
                    setupFriendActionBar(wish.getCreator());

                }
            } else {
                onBackPressed();
            }
        }

        // Copying turns the shown wish into a template for AddWishActivity: its preview becomes an
        // ItemPreview tagged "copyWish" that keeps the old preview title (or "") and records this
        // wish's id, and its events, gifts and pledges are emptied. These changes are made on the
        // wish field itself, not on a copy.
        copyWishImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemPreview preview ;
                if (wish.getPreview() != null){
                    preview = new ItemPreview("copyWish",wish.getPreview().getTitle(),  wish.getId(),"");
                    wish.setPreview(preview);

                } else {
                    preview = new ItemPreview("copyWish","",  wish.getId(),"");
                    wish.setPreview(preview);
                }


                wish.setEvents(new ArrayList<>());
                wish.setGifts(new ArrayList<>());
                wish.setPledges(new ArrayList<>());
                    Intent intent = AddWishActivity.createIntent(WishDetailsActivity.this, TAG, "", wish);
                    startActivity(intent);

            }
        });



        // Hidden until showMsgCount decides from SettingsFlags whether messaging is shown.
        msgImage.setVisibility(View.GONE);
        // Same template preparation as the copy-wish button, but the wish is handed to
        // CreateSuggestActivity instead of AddWishActivity.
        copySuggestImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemPreview preview ;
                if (wish.getPreview() != null){
                    preview = new ItemPreview("copyWish",wish.getPreview().getTitle(),  wish.getId(),"");
                    wish.setPreview(preview);

                } else {
                    preview = new ItemPreview("copyWish","",  wish.getId(),"");
                    wish.setPreview(preview);
                }


                wish.setEvents(new ArrayList<>());
                wish.setGifts(new ArrayList<>());
                wish.setPledges(new ArrayList<>());
                Intent intent = CreateSuggestActivity.newIntent(WishDetailsActivity.this,TAG,wish);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so that after returning from an event screen another event can be opened.
        openingEvent = false;
        // The wish is refetched on every resume, so edits made on other screens (edit, messages,
        // likes) show up when the user comes back.
        loadWish(true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Pull-to-refresh reloads without the progress bar, since the refresh indicator is already
        // showing; hideProgress stops that indicator when the reply arrives.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWish(false);
            }
        });
        // Code that changes the switch itself first sets claimListenerEnabled to false; the change
        // is then swallowed here and the flag set back to true, so only a user toggle claims or
        // unclaims. Turning it on asks for confirmation in showClaimDialog, turning it off
        // unclaims straight away.
        claimSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (claimListenerEnabled) {
                    if (isChecked) {
                        showClaimDialog();
                    } else {
                        unclaimWish();
                    }

                } else {
                    claimListenerEnabled = true;
                }
            }
        });
        // Only a change to checked opens the amount dialog, and only while fulfilListenerEnabled
        // is true; unchecking does nothing, which is why the dialog's dismiss listener can uncheck
        // the switch without side effects.
        fulfilSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked && fulfilListenerEnabled) {
                    showFulfilAmountDialog();
                }

            }
        });

        sayThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSayThanksDialog();
            }
        });


        // Listeners are attached again on every onStart, so the previous touch listener is removed
        // first; otherwise one tap would run several listeners and open the event more than once.
        if (eventsTouchListener != null) eventsRecycler.removeOnItemTouchListener(eventsTouchListener);
        eventsRecycler.addOnItemTouchListener(eventsTouchListener = new RecyclerItemTouchListener(this, eventsRecycler, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemDoubleTap(View view, int position) {
                AppLogger.logDebug(TAG, "onDoubleTap() -->> position = " + position);
            }

            @Override
            public void onItemClick(View view, int position) {
                AppLogger.logDebug(TAG, "onItemClick() -->> position = " + position);
                // Ignores taps while an event screen is already being opened and positions outside
                // the adapter's current list.
                if (position >= 0 && !openingEvent) {
                    if (eventAdapter != null) {
                        List events = eventAdapter.getCurrentList();
                        if (events != null && !events.isEmpty()) {
                            if (position < events.size()) {
                                // Events open as "STR_MY_EVENT" only when viewing one's own wish
                                // with a known owner id; in every other case the event is opened
                                // as a friend's event.
                                String eventCategory = "STR_FRIENDS_EVENT";
                                if (category.equalsIgnoreCase("STR_MY_WISH") && owner != null && owner.getId() != null && !owner.getId().isEmpty()) {
                                    eventCategory = "STR_MY_EVENT";
                                }
                                Intent intent = EventDetailsActivity.createIntent(WishDetailsActivity.this, TAG, eventCategory, (Event) events.get(position));
                                startActivity(intent);
                                // Set after starting the event screen so further taps are ignored
                                // until onResume clears it.
                                openingEvent = true;
                            }
                        }
                    }

                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                AppLogger.logDebug(TAG, "onItemLongClick() -->> position = " + position);
            }
        }));

        likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while a toggle request is still out is dropped rather than sent again.
                if(!likeInProgress){
                    refreshLike();
                }
            }
        });
    }

    /**
     * ------------------------------------------------------------------------------------------------
     * PUBLIC METHODS
     * -----------------------------------------------------------------------------------------------
     */
    public static Intent createIntent(Context ctx, String fromActivity, String category, Wish wish, boolean displaySayThanks) {

        // Builds the intent onCreate reads. The category is normalised so onCreate only ever sees
        // two values: "str_my_wish" becomes "STR_MY_WISH", while "" or any other text becomes
        // "STR_FRIENDS_WISH". category must not be null, since equalsIgnoreCase is called on it.
        Intent intent = new Intent(ctx, WishDetailsActivity.class);
        intent.putExtra("from_activity", fromActivity);
        String safeCategory = !category.equalsIgnoreCase("STR_MY_WISH")
                ? "STR_FRIENDS_WISH"
                : "STR_MY_WISH";
        intent.putExtra("category_of_data", safeCategory);
        intent.putExtra("STR_WISH_PARCEL", wish);
        intent.putExtra("displaySayThanks", displaySayThanks);
        return intent;
    }

    /**
     * ------------------------------------------------------------------------------------------------
     * PRIVATE METHODS
     * -----------------------------------------------------------------------------------------------
     */

    private void loadWish(boolean showProgress) {
        // The claim and fulfil controls are hidden during the fetch and shown again only if the
        // binder decides the current user may use them.
        wishActionLayout.setVisibility(View.GONE);
        if (showProgress) showProgress();
        // Fetches the current wish by the user and the wish field; the reply decides what the
        // screen shows. A non-200 code only shows the server message, and a 200 reply with no wish
        // leaves the screen as it was.
        ApiRequests2.getWishDetails2(WishDetailsActivity.this,currentUserId, wish, new ResponseCallback<Wish>() {
            @Override
            public void onResult(int code, Wish wish2, String message) {

                if (code != 200) {
                    showMessage(message, Snackbar.LENGTH_SHORT);
                } else {

                    if (wish2 != null) {
                        // Only wishes the reply marks as reserved are shown; any other wish ends
                        // in the unavailable dialog, which sends the user back.
                        if(wish2.isReserved()){

                            UserProfile u = wish2.getCreator();
                            // The category is recomputed from the reply: the creator's id equal to
                            // the current user gives "STR_MY_WISH", anything else (including no
                            // creator) "STR_FRIENDS_WISH". The creator's id must be non-null when
                            // a creator is present.
                            category = (u != null && u.getId().equals(currentUserId)) ? "STR_MY_WISH" : "STR_FRIENDS_WISH";
                            if (category.equalsIgnoreCase("STR_MY_WISH") && wish2.getCreator() != null && wish2.getCreator().getId().equalsIgnoreCase(currentUserId)) {
                                bindMyWish(wish2);
                            } else if (category.equalsIgnoreCase("STR_FRIENDS_WISH")) {
                                if(wish2.isReserved()){
                                    // A friend's wish is shown only when its creator is verified;
                                    // otherwise the unavailable-friend dialog is shown with that
                                    // creator.
                                    if(wish2.getCreator() != null && wish2.getCreator().isVerified()){


                                        if (!wish2.isReported()) {



                                            String friendshipId = wish2.getCreator().getPhotoUrl();
                                            // && binds tighter than ||, so this reads (value
                                            // present and non-empty) or the wish is expired. With
                                            // an empty getPhotoUrl() value and an unexpired wish
                                            // the add-friend dialog appears instead of the
                                            // content.
                                            if (friendshipId != null && !friendshipId.isEmpty() || wish2.isExpired()) {
                                                bindFriendWish(wish2);
                                            } else {
                                                showAddFriendDialog(wish2.getCreator());
                                            }
                                        } else {

                                            // A reported friend's wish is not shown; the dialog's
                                            // OK leaves the screen.
                                            showUnavailableDialog();
                                        }
                                    } else {
                                        showUnavailableFriendDialog(wish2.getCreator());
                                    }

                                } else {
                                    showUnavailableDialog();
                                }

                            }
                        } else {
                            showUnavailableDialog();
                        }

                    }
                }
                // Runs after every reply, error included, so both the progress bar and the
                // pull-to-refresh indicator stop.
                hideProgress();
            }
        });
    }

    /**
     * Binds a wish the current user did not create. Which controls appear depends on the status
     * and on whether the current user is the one who claimed or fulfilled it; everything else
     * (picture, texts, events, likes, shop link, message count) is filled in the same way for any
     * status.
     */
    private void bindFriendWish(Wish wish) {

        contentLayout.setVisibility(View.VISIBLE);
        // Stores the given wish and its creator in the fields so later actions and dialogs use
        // this copy.
        this.wish = wish;
        owner = wish.getCreator();
        // A reported wish gets only the unavailable dialog; none of the fields below are filled.
        if(wish.isReported()){
            showUnavailableDialog();
        } else {

            String wishId = wish.getId();
            String wishTitle = wish.getTitle();
            String wishDescription = wish.getDescription();
            List<Event> events = wish.getEvents();
            String wishStatus = wish.getStatus();
            UserProfile claimer = null;
            List<UserProfile> claimers = wish.getViewers(), fulfillers = wish.getSupporters();
            if (wishStatus != null) {
                // For a claimed wish the first entry of getViewers() is taken as the claimer; the
                // controls are shown only when that is the current user, so they can unclaim or
                // fulfil.
                if (wishStatus.equalsIgnoreCase("claimed")) {

                    if (claimers != null && !claimers.isEmpty())
                        claimer = claimers.get(0);

                    if (claimer != null && claimer.getId() != null && claimer.getId().equals(currentUserId)) {
                        wishActionLayout.setVisibility(View.VISIBLE);

                        claimLayout.setVisibility(View.VISIBLE);

                        claimSwitch.setVisibility(View.VISIBLE);
                        // The screen checkbox stays hidden in both cases; its checked state
                        // mirrors whether the claim was anonymous, and the text line is what tells
                        // the user.
                        if(wish.isAnonymous()){
                            anonymousClaimText.setVisibility(View.VISIBLE);
                            anonymousCheckBox.setVisibility(View.GONE);
                            anonymousCheckBox.setChecked(true);
                        } else {

                            anonymousCheckBox.setVisibility(View.GONE);
                            anonymousCheckBox.setChecked(false);
                        }

                        anonymousCheckBox.setFreezesText(true);
                        // The checkbox is made non-clickable because here it only records how the
                        // existing claim was made.
                        anonymousCheckBox.setClickable(false);


                        // Each switch is set with its listener suppressed, then the flag is set
                        // back, so binding does not open the claim dialog or the amount dialog.
                        claimListenerEnabled = false;
                        claimSwitch.setChecked(true);
                        claimListenerEnabled = true;
                        fulfilListenerEnabled = false;
                        fulfilSwitch.setChecked(false);
                        fulfilListenerEnabled = true;

                    } else {
                        wishActionLayout.setVisibility(View.GONE);
                    }

                } else if (wishStatus.equalsIgnoreCase("fulfilled")) {
                    // For a fulfilled wish the first entry of getSupporters() is the fulfiller;
                    // both switches are then shown checked and disabled for that user.
                    if (fulfillers != null && !fulfillers.isEmpty())
                        claimer = fulfillers.get(0);

                    if (claimer != null && claimer.getId() != null && claimer.getId().equals(currentUserId)) {
                        wishActionLayout.setVisibility(View.VISIBLE);

                        claimLayout.setVisibility(View.GONE);

                        claimSwitch.setVisibility(View.GONE);

                        // claimListenerEnabled and fulfilListenerEnabled are left false in this
                        // branch; both switches are disabled as well.
                        claimListenerEnabled = false;
                        claimSwitch.setChecked(true);
                        claimSwitch.setEnabled(false);

                        fulfilSwitch.setVisibility(View.VISIBLE);
                        fulfilListenerEnabled = false;
                        fulfilSwitch.setChecked(true);
                        fulfilSwitch.setEnabled(false);

                    } else {
                        wishActionLayout.setVisibility(View.GONE);

                    }

                } else if (wishStatus.equalsIgnoreCase("open")) {
                    // An open wish shows the claim switch to any viewer; the screen's anonymous
                    // checkbox is hidden and cleared either way, because the choice is made in the
                    // claim dialog.
                    wishActionLayout.setVisibility(View.VISIBLE);

                    claimLayout.setVisibility(View.VISIBLE);

                    claimSwitch.setVisibility(View.VISIBLE);
                    // Expired or thanked wishes cannot be claimed anonymously, matching the same
                    // test in showClaimDialog.
                    if (wish.isExpired() || wish.isThanked()) {

                        anonymousCheckBox.setChecked(false);
                        anonymousCheckBox.setVisibility(View.GONE);
                    } else {

                        anonymousClaimText.setVisibility(View.GONE);
                        anonymousCheckBox.setVisibility(View.GONE);
                        anonymousCheckBox.setEnabled(true);
                        anonymousCheckBox.setClickable(true);
                        anonymousCheckBox.setChecked(false);
                    }

                } else {
                    // Any other status, or none, hides the action row entirely.
                    wishActionLayout.setVisibility(View.GONE);
                }
            } else {
                wishActionLayout.setVisibility(View.GONE);
            }


            // The large wish picture URL is the large prefix, the wish id and the suffix from
            // ImageUrlStore.
            final String[] larges = ImageUrlStore.getWishPicUrls("key_large_suffix");
            final String largeWishUrl = larges[0] + wishId + larges[1];

            if (wishPicImage != null) {
                glide.load(ApiClient.createUrlWithHeaders(largeWishUrl))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                AppLogger.logDebug(TAG, "" + resource);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                AppLogger.logException(TAG, "" + e);
                                return true;
                            }
                        })
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(wishPicImage);
            }
            wishNameText.setText(wishTitle);
            wishDescText.setText(wishDescription);
            // The events section appears only when the wish lists at least one event.
            if (events != null && !events.isEmpty()) {

                eventsRecycler.setAdapter(eventAdapter);
                eventAdapter.submitList(events);

                eventsLayout.setVisibility(View.VISIBLE);
            } else {

                eventsLayout.setVisibility(View.GONE);
            }
            // Friends do not see who the wish is shared with, so both sharing sections are hidden.
            sharePublicText.setVisibility(View.GONE);
            shareWithLayout.setVisibility(View.GONE);
            setupFriendActionBar(wish.getCreator());

            // A null claimer is passed, so setWishStatus loads no claimer name or picture; with a
            // friend's category it uses its default branches ("This wish is claimed" and the
            // like).
            setWishStatus(category, null, wishStatus);
            // The thank-you popup appears only when the caller allowed it, the current user is the
            // claimer or fulfiller found above, and the wish has at least one attachment; the
            // first attachment's note and gif id fill it.
            if (displaySayThanks && claimer != null) {
                if (claimer.getId().equals(currentUserId)) {
                    if (wish.getAttachments() != null && wish.getAttachments().size() > 0) {
                        showThankYouDialog(owner, wish.getAttachments().get(0).getNote(), wish.getAttachments().get(0).getGifId());
                    }
                }

            }
            // The timed flag carries the like state: isEnabled picks the filled or outline heart,
            // and its getTimestamp value is what showLikeCount shows as the count. Without a flag
            // the heart is outline and the count hidden.
            if(wish.getTimedFlag() != null){
                boolean liked = wish.getTimedFlag().isEnabled();
                long count = wish.getTimedFlag().getTimestamp();

                if(liked){
                    glide.load(R.drawable.ic_heart_filled_2).addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            AppLogger.logDebug("WishDetailsAct", ""+drawable);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                            AppLogger.logException("WishDetailsAct", ""+e);
                            return false;
                        }
                    }).into(likeImage);
                }else{
                    glide.load(R.drawable.ic_heart_2).addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            AppLogger.logDebug("WishDetailsAct", ""+drawable);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                            AppLogger.logException("WishDetailsAct", ""+e);
                            return false;
                        }
                    }).into(likeImage);
                }
                showLikeCount(count);

            } else {
                glide.load(R.drawable.ic_heart_2).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        AppLogger.logDebug("WishDetailsAct", ""+drawable);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                        AppLogger.logException("WishDetailsAct", ""+e);
                        return false;
                    }
                }).into(likeImage);
                showLikeCount(0L);
            }
            // The shop link is read from the wish's note and the button's subtitle and picture
            // from its preview, with "" when there is no preview.
            String shopNowLink =wish.getNote();
            String wishSubtitle = wish.getPreview() ==null ? "" : wish.getPreview().getTitle();
            String previewUrl = wish.getPreview() ==null ? "" :wish.getPreview().getImageUrl();


            if (!CommonUtils.isNullOrEmpty(shopNowLink)) {
                shopNowButton.setVisibility(View.VISIBLE);
                // A tap first records the share through ApiRequests2.shareWish with type "wish",
                // the link, subtitle, wish id and preview picture, then opens the link.
                shopNowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareData data = new ShareData("wish", shopNowLink ,wishSubtitle,wishId,previewUrl);

                        ApiRequests2.shareWish(WishDetailsActivity.this, data,null);

                        CommonUtils.openUrl(WishDetailsActivity.this, TAG, shopNowLink);
                    }
                });

                // This local category only holds the button label and hides the field of the same
                // name inside this block; the label becomes "Donate Now" when getCreatorImage() is
                // "donate", ignoring case.
                String category = "Shop Now";
                if(wish.getCreatorImage() != null && wish.getCreatorImage().equalsIgnoreCase("donate")){
                    category = "Donate Now";
                }

                shopNowButton.setText(category);

            } else {

                shopNowButton.setVisibility(View.GONE);
            }
            // The wish's getCreatedAt value is what showMsgCount treats as the number of messages.
            showMsgCount(wish.getCreatedAt());

        }
    }

    /**
     * Binds the current user's own wish. Unlike bindFriendWish it shows the sharing sections
     * (label, groups, friends) and the edit/delete menu, and it shows the claim and fulfil
     * controls only when the wish is thanked.
     */
    private void bindMyWish(Wish wish) {

        contentLayout.setVisibility(View.VISIBLE);
        this.wish = wish;
        owner = wish.getCreator();
        String wishId = wish.getId();
        String wishTitle = wish.getTitle();
        String wishDescription = wish.getDescription();
        List<Event> events = wish.getEvents();
        List<Group> groups = wish.getPledges();
        List<Friend> friends = wish.getGifts();
        String wishStatus = wish.getStatus();
        UserProfile claimer = null;
        List<UserProfile> claimers = wish.getViewers(), fulfillers = wish.getSupporters();


        // The claimer is the first viewer for a claimed wish or the first supporter for a
        // fulfilled one; it stays null for any other status, and setWishStatus then shows no
        // claimer row.
        if (wishStatus != null) {
            if (wishStatus.equalsIgnoreCase("claimed")) {
                if (claimers != null && !claimers.isEmpty())
                    claimer = claimers.get(0);

            } else if (wishStatus.equalsIgnoreCase("fulfilled")) {
                if (fulfillers != null && !fulfillers.isEmpty())
                    claimer = fulfillers.get(0);

            }
        }


        final String[] larges = ImageUrlStore.getWishPicUrls("key_large_suffix");
        final String largeWishUrl = larges[0] + wishId + larges[1];

        if (wishPicImage != null) {
            glide.load(ApiClient.createUrlWithHeaders(largeWishUrl))
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug(TAG, "" + resource);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException(TAG, "" + e);
                            return false;
                        }
                    })
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(wishPicImage);
        }
        wishNameText.setText(wishTitle);
        wishDescText.setText(wishDescription);


        // The four branches are checked in order, so a thanked wish is labelled "Only me" even if
        // it is also expired or pinned. Only this branch shows the action row for one's own wish;
        // it then sets both switches from the status with their listeners suppressed.
        if (wish.isThanked()) {
            sharePublicText.setText("Only me");
            sharePublicText.setVisibility(View.VISIBLE);
            wishActionLayout.setVisibility(View.VISIBLE);
            anonymousCheckBox.setVisibility(View.GONE);


            // A null status here is treated like an open wish: both switches shown and unchecked.
            if (wishStatus == null) {
                wishActionLayout.setVisibility(View.VISIBLE);

                claimLayout.setVisibility(View.VISIBLE);
                claimSwitch.setVisibility(View.VISIBLE);
                claimListenerEnabled = false;
                claimSwitch.setChecked(false);
                claimListenerEnabled = true;

                fulfilSwitch.setVisibility(View.VISIBLE);
                fulfilListenerEnabled = false;
                fulfilSwitch.setChecked(false);
                fulfilListenerEnabled = true;

            } else if (wishStatus.equalsIgnoreCase("claimed")) {
                claimLayout.setVisibility(View.VISIBLE);

                claimSwitch.setVisibility(View.VISIBLE);
                claimListenerEnabled = false;
                claimSwitch.setChecked(true);
                claimListenerEnabled = true;
                fulfilListenerEnabled = false;
                fulfilSwitch.setChecked(false);
                fulfilListenerEnabled = true;

            } else if (wishStatus.equalsIgnoreCase("fulfilled")) {

                // A fulfilled wish locks both switches on and disabled, and leaves both listener
                // flags false.
                claimLayout.setVisibility(View.GONE);
                claimSwitch.setVisibility(View.GONE);
                claimListenerEnabled = false;
                claimSwitch.setChecked(true);
                claimSwitch.setEnabled(false);
                fulfilSwitch.setVisibility(View.VISIBLE);
                fulfilListenerEnabled = false;
                fulfilSwitch.setChecked(true);
                fulfilSwitch.setEnabled(false);
            } else {
                claimLayout.setVisibility(View.VISIBLE);

                claimSwitch.setVisibility(View.VISIBLE);
                claimListenerEnabled = false;
                claimSwitch.setChecked(false);
                claimListenerEnabled = true;
                fulfilListenerEnabled = false;
                fulfilSwitch.setChecked(false);
                fulfilListenerEnabled = true;
            }
        } else if (wish.isExpired()) {
            sharePublicText.setText("Public");
            sharePublicText.setVisibility(View.VISIBLE);
            wishActionLayout.setVisibility(View.GONE);


        } else if (wish.isPinned()) {
            sharePublicText.setText("All Friends");
            sharePublicText.setVisibility(View.VISIBLE);
            wishActionLayout.setVisibility(View.GONE);
            if (friends != null) {
                // For "All Friends" the friend list is emptied (this is the wish's own list), so
                // the friends section below is hidden rather than listing everyone.
                friends.clear();
            }

        } else {

            sharePublicText.setVisibility(View.GONE);
            wishActionLayout.setVisibility(View.GONE);

        }
        // The sharing section is always shown for one's own wish; each list inside it is shown
        // only when non-empty.
        shareWithLayout.setVisibility(View.VISIBLE);
        if (events != null && !events.isEmpty()) {

            eventsRecycler.setAdapter(eventAdapter);
            eventAdapter.submitList(events);

            eventsLayout.setVisibility(View.VISIBLE);
        } else {

            eventsLayout.setVisibility(View.GONE);
        }

        if (groups != null && !groups.isEmpty()) {
            groupsRecycler.setAdapter(groupAdapter);
            groupAdapter.submitList(groups);

            groupsLayout.setVisibility(View.VISIBLE);
        } else {

            groupsLayout.setVisibility(View.GONE);
        }

        if (friends != null && !friends.isEmpty()) {

            friendsRecycler.setAdapter(friendAdapter);
            friendAdapter.submitList(friends);
            friendsLayout.setVisibility(View.VISIBLE);
        } else {

            friendsLayout.setVisibility(View.GONE);
        }


        // moreButton is set only by the action bar setup methods, so on the first bind it can
        // still be null; setupActionBar, called below, then sets its visibility anyway. wishStatus
        // must be non-null when this runs.
        if (moreButton != null) {
            if (!wishStatus.equalsIgnoreCase("fulfilled") && !wishStatus.equalsIgnoreCase("claimed")) {
                moreButton.setVisibility(View.VISIBLE);

            } else {

                moreButton.setVisibility(View.GONE);
            }
        }

        // Unlike the friend binder, the real category and claimer are passed, so the status line
        // can name the claimer and offer the say-thanks button.
        setWishStatus(category, claimer, wishStatus);
        setupActionBar();

        // The blocked dialog is shown after everything is bound, so the wish stays visible behind
        // it and can still be deleted.
        if (wish.isReported()) {
            showBlockedDialog();
        }
        if(wish.getTimedFlag() != null){
            boolean liked = wish.getTimedFlag().isEnabled();
            long count = wish.getTimedFlag().getTimestamp();

            if(liked){
                glide.load(R.drawable.ic_heart_filled_2).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        AppLogger.logDebug("WishDetailsAct", ""+drawable);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                        AppLogger.logException("WishDetailsAct", ""+e);
                        return false;
                    }
                }).into(likeImage);
            }else{
                glide.load(R.drawable.ic_heart_2).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        AppLogger.logDebug("WishDetailsAct", ""+drawable);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                        AppLogger.logException("WishDetailsAct", ""+e);
                        return false;
                    }
                }).into(likeImage);
            }
            showLikeCount(count);

        } else {
            glide.load(R.drawable.ic_heart_2).addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                    AppLogger.logDebug("WishDetailsAct", ""+drawable);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                    AppLogger.logException("WishDetailsAct", ""+e);
                    return false;
                }
            }).into(likeImage);
            showLikeCount(0L);
        }

        String shopNowLink =wish.getNote();
        String wishSubtitle = wish.getPreview() ==null ? "" : wish.getPreview().getTitle();
        String previewUrl = wish.getPreview() ==null ? "" :wish.getPreview().getImageUrl();
        if (!CommonUtils.isNullOrEmpty(shopNowLink)) {
            shopNowButton.setVisibility(View.VISIBLE);
            shopNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareData data = new ShareData("wish", shopNowLink ,wishSubtitle,wishId,previewUrl);

                    ApiRequests2.shareWish(WishDetailsActivity.this, data,null);
                    // Reads the category field when tapped, so the analytics event follows the
                    // category at that moment.
                    if (category.equalsIgnoreCase("STR_MY_WISH")) {
                        AnalyticsEvents.logMyWishShopNowClick(WishDetailsActivity.this);
                    } else if (category.equalsIgnoreCase("STR_FRIENDS_WISH")) {
                        AnalyticsEvents.logFriendWishShopNowClick(WishDetailsActivity.this);
                    }
                    CommonUtils.openUrl(WishDetailsActivity.this, TAG, shopNowLink);
                }
            });
            String category = "Shop Now";
            if(wish.getCreatorImage() != null && wish.getCreatorImage().equalsIgnoreCase("donate")){
                category = "Donate Now";
            }
            shopNowButton.setText(category);

        } else {

            shopNowButton.setVisibility(View.GONE);
        }
        // As in bindFriendWish, getCreatedAt is passed as the message count.
        showMsgCount(wish.getCreatedAt());
    }


    /**
     * Sets the status line, the wish-box icon, the claimer row and the say-thanks button from the
     * status and category. status must be non-null, since switching on a null String throws.
     * Unknown status values change no visibility and leave the text empty.
     */
    private void setWishStatus(String category, UserProfile claimer, String status) {
        String claimerName = "", claimerId = "", statusMessage = "", claimerImageUrl = "";
        // With a claimer, the name, id and small profile picture URL (prefix, id, suffix) are
        // prepared; with none, all three stay "" and the picture code below loads the default
        // icon.
        if (claimer != null) {

            claimerName = claimer.getName();
            claimerId = claimer.getId();

                final String[] profilePic = ImageUrlStore.getProfilePicUrls("key_small_suffix");
                claimerImageUrl  = profilePic[0] + claimerId + profilePic[1];



        }

        switch (status) {
            case "":
            case "open":
                wishBoxImage.setVisibility(View.VISIBLE);
                sayThanksButton.setVisibility(View.GONE);
                claimerLayout.setVisibility(View.GONE);
                // With no claimer row in front of it the status text gets 10dp of start padding,
                // converted to pixels by DisplayUtils; branches that show the claimer row set it
                // to 0.
                wishStatusText.setPadding(DisplayUtils.dpToPx(WishDetailsActivity.this, 10), wishStatusText.getPaddingTop(), wishStatusText.getPaddingEnd(), wishStatusText.getPaddingBottom());
                statusMessage = "Open Wish";
                break;
            case "claimed":
                wishBoxImage.setVisibility(View.VISIBLE);
                sayThanksButton.setVisibility(View.GONE);

                // Only one's own wish names the claimer; for any other category the claimer row is
                // hidden and a generic line shown.
                switch (category) {
                    case "STR_MY_WISH":
                        claimerLayout.setVisibility(View.VISIBLE);
                        statusMessage = "has claimed this wish";
                        // When the claimer is the current user the name reads "You" and the
                        // message becomes " claimed your wish"; otherwise "has claimed this wish"
                        // stays and follows the claimer's name.
                        if (currentUserId.equals(claimerId)) {

                            claimerNameText.setText("You");

                            if(claimerImageUrl != null && !claimerImageUrl.isEmpty()){
                                glide.load(ApiClient.createUrlWithHeaders(claimerImageUrl))
                                        .placeholder(R.mipmap.ic_user_logo)
                                        .thumbnail(glide.load(R.mipmap.ic_user_logo))
                                        .fallback(R.mipmap.ic_user_logo)
                                        .addListener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                AppLogger.logDebug(TAG, "" + resource);
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                AppLogger.logException(TAG, "" + e);
                                                return false;
                                            }
                                        })
                                        .into(claimerPicImage);
                            } else {
                                glide.load(R.mipmap.ic_user_logo)
                                        .thumbnail(glide.load(R.mipmap.ic_user_logo))
                                        .fallback(R.mipmap.ic_user_logo).addListener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        AppLogger.logDebug(TAG, "" + resource);
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        AppLogger.logException(TAG, "" + e);
                                        return false;
                                    }
                                }).into(claimerPicImage);
                            }



                            statusMessage = " claimed your wish";
                        } else {
                            // An anonymous claim shows a question-mark picture and "A friend"
                            // instead of the claimer's name and picture.
                            if(wish.isAnonymous()){
                                glide.load(R.drawable.ic_user_question).placeholder(R.drawable.ic_user_question).thumbnail(glide.load(R.drawable.ic_user_question)).fallback(R.drawable.ic_user_question).addListener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        AppLogger.logDebug(TAG, "" + resource);
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        AppLogger.logException(TAG, "" + e);
                                        return false;
                                    }
                                }).into(claimerPicImage);

                                claimerNameText.setText("A friend");

                                if(wish.isAnonymous()){
                                    glide.load(R.drawable.ic_user_question).placeholder(R.drawable.ic_user_question).thumbnail(glide.load(R.drawable.ic_user_question)).fallback(R.drawable.ic_user_question).addListener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            AppLogger.logDebug(TAG, "" + resource);
                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            AppLogger.logException(TAG, "" + e);
                                            return false;
                                        }
                                    }).into(claimerPicImage);
                                }
                            } else {

                                // The claimer's picture is loaded only when a URL was built; the
                                // placeholder and fallback show the default user icon meanwhile or
                                // when nothing loads.
                                if(claimerImageUrl != null && !claimerImageUrl.isEmpty()){
                                    glide.load(ApiClient.createUrlWithHeaders(claimerImageUrl))
                                            .placeholder(R.mipmap.ic_user_logo)
                                            .thumbnail(glide.load(R.mipmap.ic_user_logo))
                                            .fallback(R.mipmap.ic_user_logo)
                                            .addListener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    AppLogger.logDebug(TAG, "" + resource);
                                                    return false;
                                                }

                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    AppLogger.logException(TAG, "" + e);
                                                    return false;
                                                }
                                            })
                                            .into(claimerPicImage);
                                } else {
                                    glide.load(R.mipmap.ic_user_logo)
                                            .thumbnail(glide.load(R.mipmap.ic_user_logo))
                                            .fallback(R.mipmap.ic_user_logo).addListener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            AppLogger.logDebug(TAG, "" + resource);
                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            AppLogger.logException(TAG, "" + e);
                                            return false;
                                        }
                                    }).into(claimerPicImage);
                                }

                                claimerNameText.setText(claimerName+"");
                            }

                        }
                        wishStatusText.setPadding(DisplayUtils.dpToPx(WishDetailsActivity.this, 0), wishStatusText.getPaddingTop(), wishStatusText.getPaddingEnd(), wishStatusText.getPaddingBottom());
                        break;
                    default:
                        claimerLayout.setVisibility(View.GONE);
                        wishStatusText.setPadding(DisplayUtils.dpToPx(WishDetailsActivity.this, 10), wishStatusText.getPaddingTop(), wishStatusText.getPaddingEnd(), wishStatusText.getPaddingBottom());
                        statusMessage = "This wish is claimed";

                        break;
                }
                break;

            case "fulfilled":

                // A fulfilled wish shows the fulfiller only on one's own wish; other categories
                // get the generic "This wish is fulfilled" line.
                switch (category) {
                    case "STR_MY_WISH":

                        // The name set here is replaced below by "You" or again by the name,
                        // depending on who fulfilled it.
                        claimerNameText.setText(claimerName+"");
                        wishBoxImage.setVisibility(View.GONE);
                        claimerLayout.setVisibility(View.VISIBLE);
                        wishStatusText.setPadding(DisplayUtils.dpToPx(WishDetailsActivity.this, 0), wishStatusText.getPaddingTop(), wishStatusText.getPaddingEnd(), wishStatusText.getPaddingBottom());
                        if(claimerImageUrl != null && !claimerImageUrl.isEmpty()){
                            glide.load(ApiClient.createUrlWithHeaders(claimerImageUrl))
                                    .placeholder(R.mipmap.ic_user_logo)
                                    .thumbnail(glide.load(R.mipmap.ic_user_logo))
                                    .fallback(R.mipmap.ic_user_logo)
                                    .addListener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            AppLogger.logDebug(TAG, "" + resource);
                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            AppLogger.logException(TAG, "" + e);
                                            return false;
                                        }
                                    })

                                    .into(claimerPicImage);
                        } else {
                            glide.load(R.mipmap.ic_user_logo)
                                    .placeholder(R.mipmap.ic_user_logo)
                                    .thumbnail(glide.load(R.mipmap.ic_user_logo))
                                    .fallback(R.mipmap.ic_user_logo).addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    AppLogger.logDebug(TAG, "" + resource);
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    AppLogger.logException(TAG, "" + e);
                                    return false;
                                }
                            }).into(claimerPicImage);
                        }

                        // The say-thanks button is offered only when someone other than the
                        // current user fulfilled the wish.
                        if (currentUserId.equals(claimerId)) {
                            claimerNameText.setText("You");
                            sayThanksButton.setVisibility(View.GONE);
                            statusMessage = " fulfilled your wish";
                        } else {
                            claimerNameText.setText(claimerName+"");

                            // getAttachments() must be non-null here. The button is shown only while no
                            // thanks has been sent.
                            if (wish.getAttachments().size() > 0) {
                                sayThanksButton.setVisibility(View.GONE);
                            } else {

                                sayThanksButton.setVisibility(View.VISIBLE);
                            }

                            statusMessage = " has fulfilled this wish";

                        }
                        break;
                    default:
                        wishBoxImage.setVisibility(View.VISIBLE);
                        sayThanksButton.setVisibility(View.GONE);
                        claimerLayout.setVisibility(View.GONE);
                        wishStatusText.setPadding(DisplayUtils.dpToPx(WishDetailsActivity.this, 10), wishStatusText.getPaddingTop(), wishStatusText.getPaddingEnd(), wishStatusText.getPaddingBottom());
                        statusMessage = "This wish is fulfilled";
                        break;
                }
                break;
        }

        wishStatusText.setText(statusMessage);
    }


    private void showFulfilledDialog() {
        // Skipped once the activity is destroyed, because it is shown from a network reply that
        // can arrive after the screen closed.
        if (!this.isDestroyed()) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomMaterialDialog);
            // "Yes" goes to the home fragment and "No" to the wallet fragment; both go through
            // openHome, which clears the task.
            builder.setMessage("You have just made your friend really happy.\n\nWould you like to check other wishes from friends ?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            openHome("HomeFragment");

                        }

                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            openHome("WalletFragment");
                        }
                    });
            Dialog locationDialog = builder.create();
            locationDialog.setCancelable(true);
            locationDialog.show();
        }
    }


    /**
     * Purely informational; OK only closes the dialog and the reported wish stays on screen.
     */
    private void showBlockedDialog() {
        if (!this.isDestroyed()) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomMaterialDialog);
            builder.setTitle("Blocked")
                    .setMessage("This wish has been reported and hence blocked for viewing by other community members. You can delete this wish.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            Dialog locationDialog = builder.create();

            locationDialog.show();
        }
    }
    private void showUnavailableDialog() {
        if (!this.isDestroyed()) {

            // The whole swipe area is hidden, so nothing of the wish remains behind the dialog.
            swipeRefresh.setVisibility(View.GONE);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomMaterialDialog);
            builder.setTitle("")
                    .setMessage("This wish is no longer available.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onBackPressed();


                        }
                    });

            Dialog locationDialog = builder.create();
            // Not cancelable, so OK, which leaves the screen through onBackPressed, is the only
            // way out.
            locationDialog.setCancelable(false);
            locationDialog.show();
        }
    }


    private void showUnclaimedDialog() {
        // Guarded with isFinishing because it is shown from the unclaim reply; "Yes" opens home,
        // "No" only closes the dialog.
        if (!this.isFinishing()) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomMaterialDialog);
            builder.setMessage("This wish has now been unclaimed.\n\nWould you like to check other wishes from friends ?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            openHome("HomeFragment");

                        }

                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            Dialog locationDialog = builder.create();
            locationDialog.setCancelable(true);
            locationDialog.show();
        }
    }

    private void showClaimedDialog() {
        // Same layout and choices as the unclaimed dialog, shown after a successful claim.
        if (!this.isFinishing()) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomMaterialDialog);
            builder.setMessage("You are one step closer to making your friend happy.\n\nWould you like to check other wishes from friends ?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            openHome("HomeFragment");

                        }

                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            Dialog locationDialog = builder.create();
            locationDialog.setCancelable(true);
            locationDialog.show();
        }
    }
    private void showToast(String message, int length){
        // Null or empty messages are skipped, as in showMessage.
        if (message != null && !message.isEmpty()) {
            Toast.makeText(this,message,length).show();
        }
    }


    /**
     * Collects a reason before reporting. An empty comment shows the error text and keeps the
     * dialog open; otherwise reportWish is called with the wish field and the comment. The dialog
     * becomes currentDialog.
     */
    private void showReportDialog() {
        if (!this.isDestroyed()) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);


            LayoutInflater inflater = LayoutInflater.from(builder.getContext());
            View view = inflater.inflate(R.layout.wish_report_dialog, null, false);


            final EditText commentInput = view.findViewById(R.id.edt_comments);
            final TextView inPutErrorText = view.findViewById(R.id.txt_invalid_comments);
            MaterialButton showButton = view.findViewById(R.id.btn_send);

            inPutErrorText.setVisibility(View.GONE);

            showButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String comment = commentInput.getText().toString();
                    if (comment != null && !comment.isEmpty()) {

                        reportWish(wish, comment);


                    } else {
                        inPutErrorText.setVisibility(View.VISIBLE);
                    }

                }
            });
            builder.setView(view);

            currentDialog = builder.create();
            currentDialog.show();
        }
    }


    private void showProgress() {

        // Only the screen's progress bar is shown; hideProgress also stops pull-to-refresh.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called from the claim dialog after it has set the wish's anonymous flag to true. On failure
     * the switch is turned back off with its listener suppressed; on success the claimed dialog
     * shows and the wish is reloaded.
     */
    private void claimWishAnonymously(){
        showProgress();
        ApiRequests2.claimWish(this, wish, new ResponseCallback<Wish>() {
            @Override
            public void onResult(int code, Wish wish, String message) {
                if (code != 200) {
                    claimListenerEnabled = false;
                    claimSwitch.setChecked(false);
                    showMessage(message, Snackbar.LENGTH_SHORT);
                } else {

                    AnalyticsEvents.logWishAnonymousClaimSuccess(WishDetailsActivity.this);
                    showClaimedDialog();
                    loadWish(true);
                }
                hideProgress();
            }
        });
    }

    /**
     * Same failure and success handling as claimWishAnonymously, but sent through
     * ApiRequests2.claimWish2 with a different analytics event.
     */
    private void claimWish(){
        showProgress();
        ApiRequests2.claimWish2(this, wish, new ResponseCallback<Wish>() {
            @Override
            public void onResult(int code, Wish wish, String message) {
                if (code != 200) {
                    claimListenerEnabled = false;
                    claimSwitch.setChecked(false);
                    showMessage(message, Snackbar.LENGTH_SHORT);
                } else {

                    AnalyticsEvents.logWishClaimSuccess(WishDetailsActivity.this);
                    showClaimedDialog();
                    loadWish(true);
                }
                hideProgress();
            }
        });
    }

    /**
     * Runs straight from the switch being turned off. On failure the switch is set back on with
     * its listener suppressed; on success the unclaimed dialog shows and the wish is reloaded.
     */
    private void unclaimWish() {
        showProgress();
        ApiRequests2.unclaimWish(this, wish, new ResponseCallback<Wish>() {
            @Override
            public void onResult(int code, Wish wish, String message) {
                if (code != 200) {
                    claimListenerEnabled = false;
                    claimSwitch.setChecked(true);
                    showMessage(message, Snackbar.LENGTH_SHORT);
                } else {
                    AnalyticsEvents.logWishUnclaimSuccess(WishDetailsActivity.this);
                    showUnclaimedDialog();
                    loadWish(true);
                }
                hideProgress();
            }
        });


    }

    /**
     * Ends both kinds of loading indicator, so it suits replies started with or without the
     * progress bar.
     */
    private void hideProgress() {

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (swipeRefresh != null) {

            swipeRefresh.setRefreshing(false);
        }
    }

  /**
   * Shows the note the wish's creator attached as thanks: the creator's name and picture, the
   * current user's first name as receiver, the note, and the gif when a gif id is given. Nothing
   * is shown for a null friend.
   */
  private void showThankYouDialog(UserProfile friend,String note,String gifUrl) {
      if (friend != null) {

          String name = friend.getName(), id = friend.getId();
          androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());


          LayoutInflater inflater = LayoutInflater.from(builder.getContext());
          View view = inflater.inflate(R.layout.thank_you_dialog, null, false);
          TextView nameText = view.findViewById(R.id.txt_name);


          TextView receiverNameText = view.findViewById(R.id.txt_receiver_name);
          TextView customNoteText = view.findViewById(R.id.txt_note);
          ImageView profileImage = view.findViewById(R.id.img_profile_pic);
          ImageView gifImage = view.findViewById(R.id.img_gif);
          ImageView close = view.findViewById(R.id.img_close_dialog);

          if (name != null) {
              nameText.setText(name);
          }

          customNoteText.setText(note);



          receiverNameText.setText(UserPrefs.getUserFirstName(this));

          final String[] pic = ImageUrlStore.getProfilePicUrls("key_small_suffix");
          // The creator's small profile picture URL is the prefix, the creator's id and the
          // suffix.
          final String urlString = pic[0] + id + pic[1];


          // Loaded through the application context, so this request is not tied to the activity's
          // lifecycle the way the glide field is.
          com.bumptech.glide.Glide.with(getApplicationContext()).load(ApiClient.createUrlWithHeaders(urlString))
                  .placeholder(R.mipmap.ic_user_logo)
                  .thumbnail(com.bumptech.glide.Glide.with(getApplicationContext()).load(R.mipmap.ic_user_logo))
                  .fallback(R.mipmap.ic_user_logo)
                  .listener(new RequestListener<Drawable>() {
                      @Override
                      public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                          AppLogger.logDebug(TAG, "" + resource);
                          return false;
                      }

                      @Override
                      public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                          AppLogger.logException(TAG, "" + e);
                          return true;
                      }
                  })
                  .addListener(new RequestListener<Drawable>() {
                      @Override
                      public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                          AppLogger.logDebug(TAG, "" + resource);
                          return false;
                      }

                      @Override
                      public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                          AppLogger.logException(TAG, "" + e);
                          return false;
                      }
                  })
                  .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(profileImage);


          // The gif is shown only for a non-empty id, built with the same small gif prefix and
          // suffix as the say-thanks preview.
          if (gifUrl != null && !gifUrl.isEmpty()) {
              gifImage.setVisibility(View.VISIBLE);
              final String[] picString = ImageUrlStore.getSayThanksGifPicUrls("key_small_suffix");
              final String urlStringGif = picString[0] + gifUrl + picString[1];
              com.bumptech.glide.Glide.with(getApplicationContext()).load(ApiClient.createUrlWithHeaders(urlStringGif))
                      .listener(new RequestListener<Drawable>() {
                          @Override
                          public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                              AppLogger.logDebug(TAG, "" + resource);
                              return false;
                          }

                          @Override
                          public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                              AppLogger.logException(TAG, "" + e);
                              return true;
                          }
                      })
                      .addListener(new RequestListener<Drawable>() {
                          @Override
                          public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                              AppLogger.logDebug(TAG, "" + resource);
                              return false;
                          }

                          @Override
                          public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                              AppLogger.logException(TAG, "" + e);
                              return false;
                          }
                      })
                      .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(gifImage);
          } else {
              gifImage.setVisibility(View.GONE);

          }

          builder.setView(view);
          currentDialog = builder.create();
          close.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  currentDialog.dismiss();
              }
          });


          // Closing the popup, by the close icon or otherwise, clears openingEvent so events can
          // be tapped again.
          currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {
                  openingEvent = false;
              }
          });

          // The window background is made transparent, leaving the inflated layout to draw the
          // dialog's visible background.
          Window window = currentDialog.getWindow();

          if (window != null) {
              View decor = window.getDecorView();
              decor.setBackgroundColor(Color.TRANSPARENT);
          }

          currentDialog.show();

      }

    }

    /**
     * Shown when a friend's wish is fetched but getPhotoUrl() on its creator is empty: the wish
     * content is hidden and the user is offered to add the creator. friend must be non-null, and
     * the dialog is skipped if the activity is finishing or destroyed.
     */
    private void showAddFriendDialog(UserProfile friend) {
        if (this.isFinishing() || this.isDestroyed()) return;
        contentLayout.setVisibility(View.GONE);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);


        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        View view = inflater.inflate(R.layout.add_friend_dialog, null, false);

        MaterialButton add = view.findViewById(R.id.btn_add_friend);
        TextView nameText = view.findViewById(R.id.txt_name);
        TextView customNoteText = view.findViewById(R.id.txt_note);
        ImageView profileImage = view.findViewById(R.id.img_profile_pic);
        ProgressBar progressBar = view.findViewById(R.id.progress_circular_dialog);
        ImageView close = view.findViewById(R.id.img_close_dialog);
        add.setClickable(true);
        progressBar.setVisibility(View.GONE);

        final String[] pic = ImageUrlStore.getProfilePicUrls("key_small_suffix");

        String name = friend.getName(), id = friend.getId();
        final String urlString = pic[0] + id + pic[1];

        com.bumptech.glide.Glide.with(getContext().getApplicationContext()).load(ApiClient.createUrlWithHeaders(urlString))
                .placeholder(R.mipmap.ic_user_logo)
                .thumbnail(com.bumptech.glide.Glide.with(getContext().getApplicationContext()).load(R.mipmap.ic_user_logo))
                .fallback(R.mipmap.ic_user_logo)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        AppLogger.logDebug(TAG, "" + resource);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        AppLogger.logException(TAG, "" + e);
                        return false;
                    }
                }).into(profileImage);
        if (nameText != null) {
            nameText.setText(name);

            if (name != null && !name.isEmpty()) {
                // With a name the note names the person; with a null or empty name a shorter
                // general note is used.
                String customNote = "Add " + name + " as friend to see shared wishes and events.\n";
                customNoteText.setText(customNote);
            } else {
                String customNote = "Add as friend to see shared wishes.";
                customNoteText.setText(customNote);

            }
        }
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's own spinner is shown and the button made unclickable so repeated
                // taps cannot send several friend requests.
                progressBar.setVisibility(View.VISIBLE);
                add.setClickable(false);
                addFriend(friend);
            }
        });
        builder.setView(view);

        addFriendDialog = builder.create();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon leaves the whole screen, not just the dialog, since the wish
                // behind it stays hidden.
                openingEvent = false;

                onBackPressed();

            }
        });

        addFriendDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        addFriendDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                // Cancelling with back or an outside tap leaves the screen as well.
                openingEvent = false;

                onBackPressed();
            }
        });
        Window window = addFriendDialog.getWindow();

        if (window != null) {
            View decor = window.getDecorView();
            decor.setBackgroundColor(Color.TRANSPARENT);
        }

        addFriendDialog.show();

    }

    /**
     * Reuses the add-friend layout with the button hidden, a blank name, the default picture and a
     * fixed note, for wishes whose creator is not verified. The wish content is hidden first.
     */
    private void showUnavailableFriendDialog(UserProfile friend) {
        contentLayout.setVisibility(View.GONE);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);


        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        View view = inflater.inflate(R.layout.add_friend_dialog, null, false);

        Button add = view.findViewById(R.id.btn_add_friend);
        TextView nameText = view.findViewById(R.id.txt_name);
        TextView customNoteText = view.findViewById(R.id.txt_note);
        ImageView profileImage = view.findViewById(R.id.img_profile_pic);
        ProgressBar progressBar = view.findViewById(R.id.progress_circular_dialog);
        ImageView close = view.findViewById(R.id.img_close_dialog);
        add.setVisibility(View.GONE);
        add.setClickable(false);
        progressBar.setVisibility(View.GONE);



        com.bumptech.glide.Glide.with(getContext().getApplicationContext()).load(R.mipmap.ic_user_logo)
                .placeholder(R.mipmap.ic_user_logo)
                .thumbnail(com.bumptech.glide.Glide.with(getContext().getApplicationContext()).load(R.mipmap.ic_user_logo))
                .fallback(R.mipmap.ic_user_logo).addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                AppLogger.logDebug(TAG, "" + resource);
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                AppLogger.logException(TAG, "" + e);
                return false;
            }
        }).into(profileImage);
        if (nameText != null) {
            nameText.setText("");


                String customNote = "Sorry, this content isn't available right now.\n";
                customNoteText.setText(customNote);


        }


        builder.setView(view);

        unavailableDialog = builder.create();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Dismissing runs the dismiss listener below, which leaves the screen.
                unavailableDialog.dismiss();
            }
        });


        unavailableDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {


                // Every way of closing this dialog leads to onBackPressed, because nothing of the
                // wish is shown behind it.
                openingEvent = false;

                onBackPressed();
            }
        });

        unavailableDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                openingEvent = false;

                onBackPressed();
            }
        });



        Window window = unavailableDialog.getWindow();

        if (window != null) {
            View decor = window.getDecorView();
            decor.setBackgroundColor(Color.TRANSPARENT);
        }

        unavailableDialog.show();

    }

    /**
     * Opens a dialog with the large profile picture of userId, built from the large prefix, the id
     * and the suffix; used by the friend action bar's picture.
     */
    private void showProfilePic(String userId) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);


        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        View view = inflater.inflate(R.layout.profile_pic_dialog, null, false);
        ImageView profileImage = view.findViewById(R.id.img_profile_pic);

        ImageView closeImg = view.findViewById(R.id.img_close_dialog);

        final String[] pic = ImageUrlStore.getProfilePicUrls("key_large_suffix");
        final String urlString = pic[0] + userId + pic[1];

        if (urlString!= null && !urlString.isEmpty()) {
            com.bumptech.glide.Glide.with(getContext().getApplicationContext()).load(ApiClient.createUrlWithHeaders(urlString))
                    .placeholder(R.mipmap.ic_user_logo)
                    .thumbnail(com.bumptech.glide.Glide.with(getContext().getApplicationContext()).load(R.mipmap.ic_user_logo))
                    .fallback(R.mipmap.ic_user_logo).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug(TAG, "" + resource);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException(TAG, "" + e);
                            return false;
                        }
                    }).into(profileImage);
        } else {
            com.bumptech.glide.Glide.with(getContext().getApplicationContext()).load(R.mipmap.ic_user_logo)
                    .placeholder(R.mipmap.ic_user_logo)
                    .error(R.mipmap.ic_user_logo)
                    .fallback(R.mipmap.ic_user_logo).addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    AppLogger.logDebug(TAG, "" + resource);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    AppLogger.logException(TAG, "" + e);
                    return false;
                }
            }).into(profileImage);
        }

        builder.setView(view);

        profilePicDialog = builder.create();
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                profilePicDialog.dismiss();
            }
        });

        profilePicDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        Window window = profilePicDialog.getWindow();

        if (window != null) {
            View decor = window.getDecorView();
            decor.setBackgroundColor(Color.TRANSPARENT);
        }

        profilePicDialog.show();

    }

    /**
     * Closes whichever dialogs are referenced. currentDialog and profilePicDialog are cancelled,
     * while addFriendDialog is only dismissed so its cancel listener, which would leave the
     * screen, does not run. When currentDialog is the fulfil amount dialog, cancelling it runs its
     * dismiss listener, which unchecks the fulfil switch.
     */
    private void dismissDialogs() {
        if (currentDialog != null) {
            currentDialog.cancel();
        }
        if (profilePicDialog != null) {
            profilePicDialog.cancel();
        }
        if (addFriendDialog != null) {
            addFriendDialog.dismiss();
        }
    }

    /**
     * Sends the amount typed in the fulfil dialog. dismissDialogs runs before the request, which
     * also unchecks the fulfil switch through the amount dialog's dismiss listener. The server
     * message is shown for every reply.
     */
    private void fulfilWish(double amount) {
        showProgress();
        dismissDialogs();
        ApiRequests2.fulfillWish(this, wish, amount, new ResponseCallback<Wish>() {
            @Override
            public void onResult(int code, Wish wish, String message) {
                showMessage(message, Snackbar.LENGTH_SHORT);
                hideProgress();
                if (code != 200) {

                    // On failure the listener flag is set back to true and the switch unchecked,
                    // so the user can try again.
                    fulfilListenerEnabled = true;
                    fulfilSwitch.setChecked(false);

                } else {
                    AnalyticsEvents.logWishFulfillSuccess(WishDetailsActivity.this);
                    // On success any dialog opened meanwhile is closed, the fulfil listener is
                    // kept off, the fulfilled dialog is shown and the wish reloaded, whose
                    // fulfilled branch then locks the switches.
                    dismissDialogs();
                    fulfilListenerEnabled = false;
                    showFulfilledDialog();
                    loadWish(true);
                }


            }
        });
    }

    /**
     * Deletes the given wish. On success the message is shown both as snackbar and toast, the
     * toast staying visible after onBackPressed leaves the screen.
     */
    private void deleteWish(Wish wish) {
        showProgress();
        ApiRequests2.deleteWish(this, wish, new ResponseCallback<Wish>() {
            @Override
            public void onResult(int code, Wish wish2, String message) {

                if (code != 200) {

                    showMessage(message, Snackbar.LENGTH_SHORT);
                } else {
                    AnalyticsEvents.logWishDeleteSuccess(WishDetailsActivity.this);
                    showMessage(message, Snackbar.LENGTH_SHORT);
                    showToast(message,Toast.LENGTH_SHORT);
                    onBackPressed();
                }
                hideProgress();

            }
        });
    }

    /**
     * Inflates the friend or own-wish menu from the category; for one's own reported wish the edit
     * item is hidden, so only delete and the rest remain. Edit opens AddWishActivity in
     * "STR_EDIT_WISH" mode, delete calls deleteWish and report opens the report dialog.
     */
    private boolean showWishMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);

        if (category.equalsIgnoreCase("STR_FRIENDS_WISH")) {
            popup.getMenuInflater().inflate(R.menu.menu_friends_wish_details, popup.getMenu());


        } else if (category.equalsIgnoreCase("STR_MY_WISH")) {
            popup.getMenuInflater().inflate(R.menu.menu_my_wish_details, popup.getMenu());
            if (wish.isReported()) {
                Menu menu = popup.getMenu();
                if (menu != null) {
                    MenuItem item = menu.findItem(R.id.action_edit_wish);
                    if (item != null) {
                        item.setVisible(false);
                    }
                }
            }

        }
        popup.show();
        // The click listener is attached after show(), which still works because items are clicked
        // only after the menu is on screen.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                int itemId = item.getItemId();
                if (itemId == R.id.action_edit_wish) {
                    Intent intent = AddWishActivity.createIntent(WishDetailsActivity.this, TAG, "STR_EDIT_WISH", wish);
                    startActivity(intent);

                } else if (itemId == R.id.action_delete_wish) {
                    deleteWish(wish);

                } else if (itemId == R.id.action_report) {
                    showReportDialog();

                }
                return false;
            }
        });
        return true;
    }

    private void showLikeCount(long count) {

        // Counts of 1 or more are shown through CommonUtils.formatLikes and become a link to
        // LikeDetailsActivity; 0 or less hides the count.
        if (count > 0) {

            likeCountText.setVisibility(View.VISIBLE);
            likeCountText.setText(CommonUtils.formatLikes(count));
            likeCountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the wish field at tap time, so after a reload the latest wish is
                    // passed.
                    Intent intent = LikeDetailsActivity.createIntent(WishDetailsActivity.this, TAG,wish);
                    startActivity(intent);

                }
            });
        } else {

            likeCountText.setVisibility(View.GONE);
        }
    }
    private void showMsgCount(long count) {

        // The message icon appears only while SettingsFlags.enabled is set; otherwise it is hidden
        // whatever the count.
        if (SettingsFlags.enabled ) {
            // A positive count shows the filled icon and the number; zero shows the outline icon
            // with the count text hidden.
            if (count > 0) {
                glide.load(R.drawable.ic_msg_fill).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        AppLogger.logDebug("WishDetailsAct", ""+drawable);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                        AppLogger.logException("WishDetailsAct", ""+e);
                        return false;
                    }
                }).into(msgImage);
                msgCountText.setVisibility(View.VISIBLE);
                msgCountText.setText("" + count);
            } else {

                glide.load(R.drawable.ic_msg).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        AppLogger.logDebug("WishDetailsAct", ""+drawable);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                        AppLogger.logException("WishDetailsAct", ""+e);
                        return false;
                    }
                }).into(msgImage);
                msgCountText.setVisibility(View.GONE);

                msgCountText.setText("" + 0);
            }
            msgImage.setVisibility(View.VISIBLE);
            msgImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // The owner opens the list of messages for the wish, while a friend opens a
                    // single conversation with the creator.
                    if (category.equalsIgnoreCase("STR_MY_WISH")) {
                        intent = WishMsgActivity.createIntent(WishDetailsActivity.this, TAG, "STR_MY_WISH", wish);
                    } else {
                        intent = SingleMsgActivity.createIntent(WishDetailsActivity.this, TAG,"STR_FRIENDS_WISH",wish,wish.getCreator());
                    }
                    startActivity(intent);
                }
            });
        } else {
            msgImage.setVisibility(View.GONE);
        }

    }

    /**
     * Lets the user send thanks, with an optional gif, to the friend who fulfilled the wish. The
     * gif views are stored in fields so onActivityResult can update this dialog after the picker
     * returns. The dialog becomes currentDialog.
     */
    private void showSayThanksDialog() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());


        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        View view = inflater.inflate(R.layout.input_thank_you_dialog, null, false);
        TextView nameText = view.findViewById(R.id.txt_name);

        ImageView profileImage = view.findViewById(R.id.img_profile_pic);
        ImageView close = view.findViewById(R.id.img_close_dialog);
        Button okButton = view.findViewById(R.id.btn_ok);
        final EditText msgInput = view.findViewById(R.id.edt_msg);
        addGifImage = view.findViewById(R.id.img_add_gif);
        gifImage = view.findViewById(R.id.img_gif);

        nameText.setText(UserPrefs.getUserFirstName(this));
        // The message box starts with a default note that the user may edit or replace.
        msgInput.setText("Your thoughtfulness will always be remembered.");

        final String[] pic = ImageUrlStore.getProfilePicUrls("key_small_suffix");
        // The picture shown is the current user's own small profile picture, built from the id in
        // preferences.
        final String urlString = pic[0] +UserPrefs.getAppUserId(this) + pic[1];

        com.bumptech.glide.Glide.with(getApplicationContext()).load(ApiClient.createUrlWithHeaders(urlString))
                .placeholder(R.mipmap.ic_user_logo)
                .thumbnail(com.bumptech.glide.Glide.with(getApplicationContext()).load(R.mipmap.ic_user_logo))
                .fallback(R.mipmap.ic_user_logo)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        AppLogger.logDebug(TAG, "" + resource);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        AppLogger.logException(TAG, "" + e);
                        return true;
                    }
                })
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        AppLogger.logDebug(TAG, "" + resource);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        AppLogger.logException(TAG, "" + e);
                        return false;
                    }
                })
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(profileImage);


        // A gif picked earlier (gifUrl still set) is shown again when the dialog is reopened.
        if (gifUrl != null && !gifUrl.isEmpty()) {
            gifImage.setVisibility(View.VISIBLE);
            final String[] picString = ImageUrlStore.getSayThanksGifPicUrls("key_small_suffix");
            final String urlStringGif = picString[0] + gifUrl + picString[1];
            com.bumptech.glide.Glide.with(getApplicationContext()).load(ApiClient.createUrlWithHeaders(urlStringGif))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug(TAG, "" + resource);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException(TAG, "" + e);
                            return true;
                        }
                    })
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug(TAG, "" + resource);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException(TAG, "" + e);
                            return false;
                        }
                    })
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(gifImage);
        } else {
            gifImage.setVisibility(View.GONE);

        }
        addGifImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In add mode the picker is started for a result; otherwise the chosen gif is
                // cleared, its preview hidden and the icon set back to add.
                if (gifAddMode) {

                    Intent intent = SelectGifActivity.newIntent(WishDetailsActivity.this, TAG);
                    startActivityForResult(intent, gifRequestCode);
                } else {

                    gifUrl = "";
                    gifImage.setVisibility(View.GONE);
                    gifAddMode = true;
                    com.bumptech.glide.Glide.with(getApplicationContext()).load(R.drawable.ic_add_gif).placeholder(R.drawable.ic_add_gif)
                            .thumbnail(com.bumptech.glide.Glide.with(getApplicationContext()).load(R.drawable.ic_add_gif)).fallback(R.drawable.ic_add_gif).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug(TAG, "" + resource);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException(TAG, "" + e);
                            return true;
                        }
                    }).addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug(TAG, "" + resource);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException(TAG, "" + e);
                            return false;
                        }
                    }).into(addGifImage);
                }
            }
        });

        builder.setView(view);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = msgInput.getText().toString();
                // A message that is null, empty or only whitespace marks the input with "Invalid
                // Input"; otherwise the note is sent with the current gifUrl, which is "" when no
                // gif was picked.
                if (msg != null && !msg.trim().isEmpty()) {
                    sayThanks(gifUrl,msg);

                } else {
                    msgInput.setError("Invalid Input");

                }

            }
        });

        currentDialog = builder.create();
        currentDialog.show();
    }

    /**
     * Sends the thank-you note and gif id for the wish. On success the say-thanks dialog
     * (currentDialog) is closed; in every case the wish is reloaded, and that reload's reply hides
     * the progress bar.
     */
    private void sayThanks(String gifUrl, String note) {
        showProgress();
        ApiRequests2.sendWishMessage(WishDetailsActivity.this, wish, note, gifUrl, new ResponseCallback<Wish>() {
            @Override
            public void onResult(int code, Wish wish2, String message) {


                if (code != 200) {

                    showMessage(message, Snackbar.LENGTH_SHORT);
                } else {

                    showMessage(message, Snackbar.LENGTH_SHORT);


                    currentDialog.dismiss();

                }

                loadWish(true);
            }
        });
    }

    /**
     * Installs the friend action bar: creator's name with "'s", their picture and the overflow
     * menu. moreButton is taken from this custom view, so later visibility changes act on this
     * bar.
     */
    private void setupFriendActionBar(UserProfile profile) {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.custom_action_bar_friends_wish);
            actionBar.setDisplayShowCustomEnabled(true);

            CommonUtils.hideActionBarShadow(actionBar);
            View view = actionBar.getCustomView();


            ImageView back = view.findViewById(R.id.img_action_back);

            ImageView picImg = view.findViewById(R.id.img_action_profile_pic);
            TextView screenTitle = view.findViewById(R.id.txt_screen_title);
            TextView nameText = view.findViewById(R.id.txt_name);
            moreButton = view.findViewById(R.id.img_more_vert_black);


            // The title stays "Wish" when there is no profile; with a profile but no name, both
            // title and name are cleared.
            screenTitle.setText("Wish");
            if (profile != null) {
                final String id = profile.getId();
                String name = profile.getName();

                final String[] picString = ImageUrlStore.getProfilePicUrls("key_small_suffix");
                final String urlString = picString[0] + id + picString[1];

                if (name != null && !name.isEmpty()) {

                    nameText.setText(name + "'s");
                    com.bumptech.glide.Glide.with(getApplicationContext()).load(ApiClient.createUrlWithHeaders(urlString))
                            .placeholder(R.mipmap.ic_user_logo)
                            .thumbnail(com.bumptech.glide.Glide.with(getApplicationContext()).load(R.mipmap.ic_user_logo))
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    AppLogger.logDebug(TAG, "" + resource);
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    AppLogger.logException(TAG, "" + e);
                                    return true;
                                }
                            })
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    AppLogger.logDebug(TAG, "" + resource);
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    AppLogger.logException(TAG, "" + e);
                                    return false;
                                }
                            })
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(picImg);

                    // Tapping the creator's small picture opens the large picture dialog for the
                    // same id.
                    picImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showProfilePic(id);
                        }
                    });
                } else {
                    nameText.setText("");
                    screenTitle.setText("");
                }


            }


            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });


            // One's own wish always gets the menu here; for a friend's wish it appears only while
            // the status is "" or "open", so a "claimed" wish has no menu. The status must be
            // non-null.
            if (category.equalsIgnoreCase("STR_MY_WISH")) {
                moreButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showWishMenu(v);

                    }
                });
                moreButton.setVisibility(View.VISIBLE);
            } else {
                String status = wish.getStatus();
                if (status.equals("") || status.equals("open")) {
                    moreButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            showWishMenu(v);

                        }
                    });
                    moreButton.setVisibility(View.VISIBLE);
                } else {
                    moreButton.setVisibility(View.GONE);
                }

            }

        }
    }

    /**
     * Installs the own-wish action bar and replaces any friend bar set up earlier, including the
     * moreButton reference.
     */
    private void setupActionBar() {

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.custom_action_bar_group);
            actionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(actionBar);
            View view = actionBar.getCustomView();
            ImageView backImageView = view.findViewById(R.id.img_action_back);
            TextView screenTitle = view.findViewById(R.id.txt_screen_title);
            moreButton = view.findViewById(R.id.img_more_vert_black);
            ImageView profilePicImg = view.findViewById(R.id.img_action_profile_pic);
            // The owner's name is used as the title first, then replaced below by "My Wish" when
            // the owner id matches the current user or the category is one's own.
            if(owner != null){
                String n = owner.getName();
                if(n!= null && !n.isEmpty()){
                    screenTitle.setText(n);
                }
            }

            // wish.getOwnerId() must be non-null here, as equals is called on it.
            if(wish.getOwnerId().equals(currentUserId) || category.equalsIgnoreCase("STR_MY_WISH")){
                screenTitle.setText("My Wish");
                final String[] pic = ImageUrlStore.getProfilePicUrls("key_small_suffix");
                final String urlString = pic[0] + currentUserId + pic[1];
                com.bumptech.glide.Glide.with(getApplicationContext()).load(ApiClient.createUrlWithHeaders(urlString))
                        .placeholder(R.mipmap.ic_user_logo)
                        .thumbnail(com.bumptech.glide.Glide.with(getApplicationContext()).load(R.mipmap.ic_user_logo))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                AppLogger.logDebug(TAG, "" + resource);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                AppLogger.logException(TAG, "" + e);
                                return true;
                            }
                        })
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                AppLogger.logDebug(TAG, "" + resource);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                AppLogger.logException(TAG, "" + e);
                                return false;
                            }
                        })
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(profilePicImg);
            }

            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            if (category.equalsIgnoreCase("STR_MY_WISH")) {

                // The edit/delete menu is offered only for open wishes (status "" or "open");
                // claimed and fulfilled wishes hide it.
                if (wish != null && (wish.getStatus().equalsIgnoreCase("") || wish.getStatus().equalsIgnoreCase("open"))) {
                    moreButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            showWishMenu(v);
                        }
                    });
                    moreButton.setVisibility(View.VISIBLE);
                } else {
                    moreButton.setVisibility(View.GONE);
                }
            } else {
                moreButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the report with the user's comment. On success a toast carries the message past
     * onBackPressed, which leaves the screen; on failure the report dialog stays open.
     */
    private void reportWish(Wish wish, final String comment) {
        showProgress();
        ApiRequests2.reportWish(WishDetailsActivity.this, wish, comment, new ResponseCallback<Wish>() {
            @Override
            public void onResult(int code, Wish wish2, String message) {


                if (code != 200) {

                    showMessage(message, Snackbar.LENGTH_SHORT);
                } else {
                    AnalyticsEvents.logWishReportSuccess(WishDetailsActivity.this);
                    showToast(message,Toast.LENGTH_SHORT);
                    onBackPressed();

                }

                hideProgress();
            }
        });
    }

    /**
     * Sends a friend request for the wish's creator from the add-friend dialog. hideProgress stops
     * only the screen's indicators; the dialog's own spinner stays until the dialog goes away.
     */
    private void addFriend(UserProfile friend) {


        ApiRequests2.addFriend(WishDetailsActivity.this, friend, new ResponseCallback<UserProfile>() {
            @Override
            public void onResult(int code, UserProfile user, String message) {

                hideProgress();

                showMessage(message, Snackbar.LENGTH_LONG);
                if (code != 200) {

                    // On failure the friend's action is set to "Add" and the screen is left.
                    friend.setAction("Add");
                    onBackPressed();

                } else {
                    // On success the add-friend dialog is closed without running its cancel
                    // listener. If getPhotoUrl() on the returned user is still empty the dialog is
                    // shown again for that user; otherwise loadWish refetches and can now bind the
                    // wish. user must be non-null on a 200 reply.
                    dismissDialogs();
                    String friendshipId = user.getPhotoUrl();
                    if (friendshipId == null || friendshipId.isEmpty()) {
                        showAddFriendDialog(user);
                    } else {
                        loadWish(true);
                    }
                }
            }
        });
    }


    /**
     * Toggles the current user's like. likeInProgress is cleared on every reply, so a failed
     * request allows another tap.
     */
    private void refreshLike(){
        likeInProgress = true;


        ApiRequests2.toggleWishLike(this, wish, new ResponseCallback<Wish>() {
            @Override
            public void onResult(int code, Wish wish2, String message) {

                likeInProgress = false;

                if (code != 200) {

                    showMessage(message, Snackbar.LENGTH_SHORT);
                } else {
                    // A reply carrying the timed flag updates heart and count in place; a reply
                    // without it falls back to a full reload.
                    if(wish2 != null && wish2.getTimedFlag() != null){
                        boolean liked = wish2.getTimedFlag().isEnabled();
                        long count = wish2.getTimedFlag().getTimestamp();
                        if(likeImage != null){
                            if(liked){
                                glide.load(R.drawable.ic_heart_filled_2).addListener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                        AppLogger.logDebug("WishDetailsAct", ""+drawable);
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                                        AppLogger.logException("WishDetailsAct", ""+e);
                                        return false;
                                    }
                                }).into(likeImage);
                            }else{
                                glide.load(R.drawable.ic_heart_2).addListener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                        AppLogger.logDebug("WishDetailsAct", ""+drawable);
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                                        AppLogger.logException("WishDetailsAct", ""+e);
                                        return false;
                                    }
                                }).into(likeImage);
                            }
                            showLikeCount(count);
                        }



                    } else {
                        loadWish(true);
                    }

                }
            }
        });

    }

    /**
     * Asks for the amount spent before fulfilling. The currency symbol from preferences precedes
     * the input, and the note names the owner when a name is known.
     */
    private void showFulfilAmountDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);


        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        View view = inflater.inflate(R.layout.fulfil_amount_dialog, null, false);
        final EditText amountEdit = view.findViewById(R.id.edt_amount);
        final TextView noteText = view.findViewById(R.id.txt_note);
        final TextView currencyText = view.findViewById(R.id.txt_currency_symbol);
        final TextView errorText = view.findViewById(R.id.txt_invalid_amount);
        final MaterialButton button = view.findViewById(R.id.btn_add_amount_ok);
        final ImageView close = view.findViewById(R.id.img_close_dialog);
        errorText.setVisibility(View.GONE);
        currencyText.setText(currencySymbol);

        if(owner != null ){
            String name = owner.getName();
            String note = "Amount will not be visible to receiver. It is only for your reference.";
            if( name != null && !name.isEmpty() ){
                 note = "Amount will not be visible to "+name+". It is only for your reference.";
            }
            noteText.setText(note);
        }


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = amountEdit.getText().toString();
                // Text that Double.parseDouble accepts is sent, for example "12.5" becomes 12.5;
                // empty text or text like "abc" shows the error line and keeps the dialog open.
                if(amount != null && !amount.isEmpty()){
                    double parsedAmount;
                    try {
                        parsedAmount = Double.parseDouble(amount);
                    } catch (NumberFormatException e) {
                        errorText.setVisibility(View.VISIBLE);
                        return;
                    }
                    fulfilWish(parsedAmount);
                    AnalyticsEvents.logWishFulfillValidOkClick(WishDetailsActivity.this);
                } else{
                    errorText.setVisibility(View.VISIBLE);
                }
            }
        });
        builder.setView(view);
        // Any close of the dialog, including after a confirmed amount, unchecks the switch; since
        // the switch listener acts only on checked, this does not reopen the dialog.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fulfilSwitch.setChecked(false);
            }
        });

        currentDialog = builder.create();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentDialog != null){

                    currentDialog.dismiss();
                }
            }
        });


        currentDialog.show();

    }

    /**
     * Confirms a claim after the switch is turned on. The dialog cannot be cancelled, so the user
     * must answer "Yes" or "No".
     */
    private void showClaimDialog() {
        if (!this.isFinishing()) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomMaterialDialog2);

            LayoutInflater inflater = LayoutInflater.from(builder.getContext());
            View view = inflater.inflate(R.layout.wish_claim_dialog, null, false);
            final CheckBox anonymousClaimCheckBox = view.findViewById(R.id.checkbox_anonymous_claim);
            final TextView anonymousClaimMsgText = view.findViewById(R.id.txt_anonymous_msg);
            builder.setView(view);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // The claim is anonymous only when the box is ticked and the wish is neither
                    // thanked nor expired; the wish's anonymous flag is set before the request so
                    // the request carries it.
                    if(anonymousClaimCheckBox.isChecked() && !wish.isThanked() && !wish.isExpired()){
                        wish.setAnonymous(true);
                        claimWishAnonymously();
                    } else {
                        wish.setAnonymous(false);
                        claimWish();
                    }

                }

            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // "No" turns the switch back off with its listener suppressed and clears the
                    // screen's checkbox, so no unclaim request is sent.
                    claimListenerEnabled = false;
                    claimSwitch.setChecked(false);
                    anonymousCheckBox.setChecked(false);
                    claimListenerEnabled = true;


                }
            });
            Dialog locationDialog = builder.create();

            locationDialog.setCancelable(false);
            // Thanked or expired wishes hide the anonymous option; otherwise it starts with the
            // state of the screen's hidden checkbox.
            if(wish.isThanked() || wish.isExpired()){
                anonymousClaimCheckBox.setChecked(false);
                anonymousClaimCheckBox.setVisibility(View.GONE);
                anonymousClaimMsgText.setVisibility(View.GONE);
            } else {
                anonymousClaimCheckBox.setVisibility(View.VISIBLE);
                anonymousClaimMsgText.setVisibility(View.VISIBLE);
                anonymousClaimCheckBox.setChecked(anonymousCheckBox.isChecked());

            }

            locationDialog.show();
        }

    }

    /**
     * Opens the bottom navigation screen on the named fragment. NEW_TASK with CLEAR_TASK removes
     * the existing activities, so home becomes the only screen and back does not return here.
     */
    private void openHome(String fragment) {
        Intent intent = BottomNavActivity.createIntent(WishDetailsActivity.this, TAG, fragment);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

}

/*
 * Shows a wish's header and the list of users who have messaged about it, and opens a single chat
 * when a user row is tapped. onCreate reads the wish and category from the intent. For the user's
 * own wish it binds the header and then the own-wish bar; otherwise it sets up the friend's-wish
 * action bar. Each onResume empties the list, resets the shared PagingState and loads the first
 * page; a swipe refresh does the same, and scrolling near the end asks for more. Every page comes
 * back through loadMessages' callback into appendMessages, which grows the messages list and
 * updates the adapter and the empty view.
 */
package com.pelvilia.android.wishMsg;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.api.ListResponseCallback;
import com.pelvilia.android.api.PagingState;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.RecyclerItemTouchListener;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.Wish;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class WishMsgActivity extends AppCompatActivity implements ScreenHost {

    private View rootView;
    private SwipeRefreshLayout swipeRefresh;

    private View friendsLayout;
    private View emptyView;
    private RecyclerView recyclerView;

    private Snackbar snackbar;
    private ProgressBar progressBar;

    private UserAdapter adapter;


    private String fromActivity = "";
    private String category = "";
    private String myUserId ="";

    private Wish wish = null;
    private UserProfile wisher = null;
    private ImageView wishImage;
    private TextView wishName;
    private ImageView claimButton;
    /**
     * True from the moment a tap starts SingleMsgActivity until the next onResume, so a second tap
     * cannot launch a second chat screen.
     */
    private boolean navigating = false;
    /**
     * Keeps onResume from attaching the list's touch and scroll listeners again each time it runs.
     */
    private boolean listenersAdded = false;
    /**
     * Shared with ApiRequests2 across calls. loadMessages reads its loading flag and lastSyncId,
     * and both refresh paths reset it before reloading.
     */
    private PagingState pagingState = new PagingState();
    /**
     * Backing list of every loaded user. appendMessages grows it, and the first non-empty page is
     * handed to the adapter.
     */
    private ArrayList<UserProfile> messages = new ArrayList<>();


    /**
     * Clears both loading indicators after every response, success or error. loadMessages may have
     * shown the progress bar, and a swipe may have started the refresh spinner.
     */
    private void hideLoading() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
    }

    /**
     * Requests the next page of chat users for the wish, passing the number already loaded. It
     * returns at once while pagingState reports a load in progress, so scrolling and refreshing
     * cannot start overlapping requests on that flag.
     */
    private void loadMessages(boolean pullToRefresh) {
        if (pagingState.loading) return;

        // The progress bar appears only when pullToRefresh is true, as it is from onResume. A
        // swipe refresh passes false and relies on the swipe spinner instead.
        showProgress(pullToRefresh, pagingState.lastSyncId != -1);
        ApiRequests2.loadChatUsers(this, wish.getId(), pagingState, messages.size(), new ListResponseCallback<UserProfile>() {
            @Override
            public void onResult(int responseCode, List<UserProfile> data, String message) {
                // Any code other than 200 shows the server's message in the snackbar and leaves
                // the list unchanged; a success appends the page.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    showMessage(message, Snackbar.LENGTH_LONG);
                } else {
                    appendMessages(data);
                }
                hideLoading();
            }
        });
    }


    /**
     * Builds the launch intent, with the wish carried as a parcelable extra. Any category other
     * than STR_MY_WISH, compared ignoring case, is stored as STR_FRIENDS_WISH, so onCreate
     * receives one of the two values it handles.
     */
    public static Intent createIntent(Context context, String from, String category, Wish wish) {
        Intent i = new Intent(context, WishMsgActivity.class);
        i.putExtra("from_activity", from);
        i.putExtra("category_of_data", category.equalsIgnoreCase("STR_MY_WISH") ? "STR_MY_WISH" : "STR_FRIENDS_WISH");
        i.putExtra("STR_WISH_PARCEL", wish);
        return i;
    }


    /**
     * Adds a page to the loaded list and syncs the adapter. When the adapter is empty the whole
     * list is submitted; otherwise only the new range is announced. For example, 20 loaded users
     * plus 10 new ones announce 10 insertions starting at position 20. A null or empty page adds
     * nothing but still runs the empty-view toggle.
     */
    private void appendMessages(List<UserProfile> items) {
        if (items != null && !items.isEmpty()) {
            if (messages == null) {
                messages = new ArrayList<>();
            }
            int oldSize = messages.size();
            messages.addAll(items);

            if (adapter.getItemCount() <= 0) {
                adapter.submitList(messages);
            } else {
                adapter.notifyItemRangeInserted(oldSize, items.size());
            }
        }

        // Toggle empty view
        if (messages == null || messages.isEmpty()) {
            // Shown only when nothing has been loaded at all, such as when the first page after a
            // reset comes back empty.
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Replaces the action bar with the group layout and hides its more button. The title starts as
     * the wisher's name when that name is non-empty. When the wish is the user's own, the title
     * becomes "My Wish" and the user's small avatar is loaded.
     */
    private void setupMyWishBar() {
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setCustomView(R.layout.custom_action_bar_group);
            mActionBar.setDisplayShowCustomEnabled(true);

            CommonUtils.hideActionBarShadow(mActionBar);

            View customView = mActionBar.getCustomView();

            ImageView buttonBack = customView.findViewById(R.id.img_action_back);
            TextView textViewTitle = customView.findViewById(R.id.txt_screen_title);
            ImageView buttonMore = customView.findViewById(R.id.img_more_vert_black);
            buttonMore.setVisibility(View.GONE);
            ImageView buttonProfilePic = customView.findViewById(R.id.img_action_profile_pic);

            if (wisher != null) {
                String wisherName = wisher.getName();
                if ((wisherName != null) && !wisherName.isEmpty()) {
                    textViewTitle.setText(wisherName);
                }
            }

            // Either condition marks the wish as the user's own. The owner check relies on
            // myUserId, which onCreate reads before this method can run.
            if (wish.getOwnerId().equals(myUserId) || category.equalsIgnoreCase("STR_MY_WISH")) {
                textViewTitle.setText("My Wish");

                String assetPrefix;
                String assetPostfix;
                String myImage;
                String[] profilePicUrls = ImageUrlStore.getProfilePicUrls("key_small_suffix");
                assetPrefix = profilePicUrls[0];
                assetPostfix = profilePicUrls[1];
                myImage = assetPrefix + myUserId + assetPostfix;

                // The disk cache is skipped, so the avatar is fetched from the server whenever it
                // is not in memory. Because one listener returns true on failure, Glide treats the
                // failure as handled and does not update the image view, leaving what it already
                // shows.
                Glide.with(getApplicationContext()).load(ApiClient.createUrlWithHeaders(myImage))
                        .placeholder(R.mipmap.ic_user_logo)
                        .thumbnail(Glide.with(getApplicationContext()).load(R.mipmap.ic_user_logo))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                AppLogger.logDebug("WishMsgAct",  "" + resource);
                                return false;
                            }
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                AppLogger.logException("WishMsgAct", "" + e);
                                return true;
                            }
                        })
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                AppLogger.logDebug("WishMsgAct", "" + resource);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                AppLogger.logException("WishMsgAct", "" + e);
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(buttonProfilePic);
            }

            // Back is routed through onBackPressed, so leaving the screen follows the normal back
            // handling.
            buttonBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }


    /**
     * Sets up the friend's-wish action bar with a fixed "Wish" title, the wisher's name with a
     * possessive suffix (Sam becomes Sam's) and the wisher's small avatar. With no usable name,
     * both text fields are blanked and no avatar is requested. With a null wisher, the texts keep
     * their layout values.
     */
    private void setupFriendsWishBar(UserProfile wisher) {
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setCustomView(R.layout.custom_action_bar_friends_wish);
            mActionBar.setDisplayShowCustomEnabled(true);

            CommonUtils.hideActionBarShadow(mActionBar);

            View customView = mActionBar.getCustomView();

            ImageView buttonBack = customView.findViewById(R.id.img_action_back);
            ImageView buttonProfilePic = customView.findViewById(R.id.img_action_profile_pic);
            TextView textViewTitle = customView.findViewById(R.id.txt_screen_title);
            TextView textViewName = customView.findViewById(R.id.txt_name);
            ImageView buttonMore = customView.findViewById(R.id.img_more_vert_black);
            buttonMore.setVisibility(View.GONE);

            textViewTitle.setText("Wish");

            if (wisher != null) {
                String wisherId = wisher.getId();
                String wisherName = wisher.getName();
                String assetPrefix;
                String assetPostfix;
                String wisherImage;
                String[] profilePicUrls = ImageUrlStore.getProfilePicUrls("key_small_suffix");
                assetPrefix = profilePicUrls[0];
                assetPostfix = profilePicUrls[1];
                // The avatar URL is prefix, wisher id and postfix, the same scheme the row adapter
                // uses.
                wisherImage = assetPrefix + wisherId + assetPostfix;

                if ((wisherName != null) && !wisherName.isEmpty()) {
                    textViewName.setText(wisherName + "'s");

                    // Loaded the same way as the own-wish avatar: no disk cache, and failures are
                    // marked handled so the view keeps its placeholder.
                    Glide.with(getApplicationContext()).load(ApiClient.createUrlWithHeaders(wisherImage))
                            .placeholder(R.mipmap.ic_user_logo)
                            .thumbnail(Glide.with(getApplicationContext()).load(R.mipmap.ic_user_logo))
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    AppLogger.logDebug("WishMsgAct",  "" + resource);
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    AppLogger.logException("WishMsgAct", "" + e);
                                    return true;
                                }
                            })
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                     boolean isFirstResource) {
                                    AppLogger.logDebug("WishMsgAct", "" + resource);
                                    return false;
                                }
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    AppLogger.logException("WishMsgAct", "" + e);
                                    return false;
                                }
                            })
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(buttonProfilePic);

                    buttonProfilePic.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                        }
                    });
                } else {
                    textViewName.setText("");
                    textViewTitle.setText("");
                }
            }

            buttonBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }


    /**
     * Stores the wish and takes its creator as the wisher, then loads the large wish picture and
     * the title into the header. It sets the claim button from the status and finally builds the
     * own-wish action bar, which reads the wisher assigned here.
     */
    private void bindWish(Wish wish) {
        this.wish = wish;
        this.wisher = this.wish.getCreator();
        String wishId = wish.getId();
        String wishTitle = wish.getTitle();
        wish.getDescription();
        wish.getGifts();
        String wishStatus = wish.getStatus();

        String assetPrefix;
        String assetPostfix;
        String wishImage;
        String[] wishPicUrls = ImageUrlStore.getWishPicUrls("key_large_suffix");
        assetPrefix = wishPicUrls[0];
        assetPostfix = wishPicUrls[1];
        // Large wish picture URL: the store's wish prefix, the wish id, then the postfix.
        wishImage = assetPrefix + wishId + assetPostfix;
        // No placeholder or error drawable is set, and the first listener marks failures as
        // handled, so a failed load leaves the image view as the layout had it.
        Glide.with(getApplicationContext()).load(ApiClient.createUrlWithHeaders(wishImage))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                             boolean isFirstResource) {
                        AppLogger.logDebug("WishMsgAct",  "" + resource);
                        return false;
                    }
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        AppLogger.logException("WishMsgAct", "" + e);
                        return true;
                    }
                })
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                             boolean isFirstResource) {
                        AppLogger.logDebug("WishMsgAct", "" + resource);
                        return false;
                    }
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        AppLogger.logException("WishMsgAct", "" + e);
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(this.wishImage);

        wishName.setText(wishTitle);

        // The claim button is hidden for fulfilled or claimed wishes, compared ignoring case, and
        // shown for any other status. A null button skips this step.
        if (claimButton != null) {
            if (wishStatus.equalsIgnoreCase("fulfilled") || wishStatus.equalsIgnoreCase("claimed")) {
                claimButton.setVisibility(View.GONE);
            } else {
                claimButton.setVisibility(View.VISIBLE);
            }
        }

        // Called last, so the action bar sees the wisher assigned at the top of this method.
        setupMyWishBar();
    }


    /**
     * Only the show case acts; hiding is left to hideLoading, and the second argument does not
     * change the outcome.
     */
    private void showProgress(boolean show, boolean whileScrolling) {
        if (show) {
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reuses the single snackbar made in onCreate and ignores null or blank text, so an empty
     * server message shows nothing.
     */
    @Override
    public void showMessage(final String message, int msgDuration) {
        if ((snackbar != null) && (message != null) && (!message.trim().isEmpty())) {
            snackbar.setText(message).setDuration(msgDuration).show();
        }
    }


    @Override
    public String getTag() {
        return "WishMsgAct";
    }


    @Override
    public Context getContext() {
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_msg);

        rootView = findViewById(R.id.root_view);
        swipeRefresh = findViewById(R.id.swipe_refresh);

        friendsLayout = findViewById(R.id.rl_friends);
        recyclerView = findViewById(R.id.rv_msg_friends);
        emptyView = findViewById(R.id.ll_no_data);
        // The empty view starts hidden; appendMessages decides its state once the first page
        // arrives.
        emptyView.setVisibility(View.GONE);

        // One snackbar is created against the root view and reused by showMessage.
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);

        progressBar = findViewById(R.id.progress_circular);
        wishImage = findViewById(R.id.img_wish_pic);
        wishName = findViewById(R.id.txt_wish_name);

        progressBar.setVisibility(View.GONE);

        // LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(WishMsgActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter must exist before onResume, which clears it and then loads the first page.
        adapter = new UserAdapter();
        recyclerView.setAdapter(adapter);

        // Read before the intent is handled, because setupMyWishBar compares the wish owner with
        // it.
        myUserId = UserPrefs.getAppUserId(getApplicationContext());

        Intent intent = getIntent();
        if ((intent != null) && (intent.getExtras() != null)) {
            category = intent.getStringExtra("category_of_data");
            fromActivity = intent.getStringExtra("from_activity");
            wish = intent.getParcelableExtra("STR_WISH_PARCEL");
            // A missing wish, or one with a null or empty id, leaves the screen through
            // onBackPressed instead of binding anything.
            if ((wish == null) || (wish.getId() == null) || wish.getId().isEmpty()) {
                onBackPressed();
            } else {
                // Own wishes get the full header and the own-wish bar. Friends' wishes get only
                // the friend's-wish action bar, so the header picture and title are not filled in
                // that case.
                if (category.equalsIgnoreCase("STR_MY_WISH")) {
                    bindWish(wish);
                } else if (category.equalsIgnoreCase("STR_FRIENDS_WISH")) {
                    setupFriendsWishBar(wish.getCreator());
                }
            }
        }
    }


    @Override
    protected void onResume() {
        // Every resume, including the return from a chat, drops the loaded users, resets paging
        // and reloads from the first page with the progress bar shown. The listeners below are
        // attached only once.
        super.onResume();

        // Cleared here so that taps work again after coming back from the chat screen.
        navigating = false;

        messages.clear();
        adapter.clear();
        pagingState.reset();
        loadMessages(true);

        // The list listeners are attached on the first resume only.
        if (listenersAdded) {
            return;
        }
        listenersAdded = true;
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(this, recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemDoubleTap(View view, int position) {
                AppLogger.logDebug("WishMsgAct", "onDoubleTap() -->> position = " + position);
            }

            @Override
            public void onItemClick(View view, int position) {
                AppLogger.logDebug("WishMsgAct", "onItemClick() -->> position = " + position);

                // A chat opens only for a non-negative position within the adapter's current
                // items, and only when no launch is already pending.
                if ((position >= 0) && !navigating) {
                    if (adapter != null) {
                        List<UserProfile> messageList = adapter.getItems();
                        if ((messageList != null) && !messageList.isEmpty()) {
                            if (position < messageList.size()) {
                                // Opens the chat with the tapped user, always in the
                                // STR_FRIENDS_WISH category. navigating is then set, so further
                                // taps are ignored until the next resume.
                                Intent intentProfile = SingleMsgActivity.createIntent(WishMsgActivity.this,
                                        "WishMsgAct", "STR_FRIENDS_WISH", wish, messageList.get(position));
                                startActivity(intentProfile);
                                navigating = true;
                            }
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                AppLogger.logDebug("WishMsgAct", "onItemLongClick() -->> position = " + position);
            }
        }));


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The three values are, in order, the number of attached child views, the total
                // item count and the first visible position.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.getChildCount();
                int visibleItemCount = layoutManager.getItemCount();
                int lastVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                //Loading more items from server
                if (!pagingState.hasMore && !pagingState.loading) {
                    // With hasMore and loading both false, the next page is requested when the
                    // attached children plus the first visible position reach the item count, and
                    // only once at least 10 items are loaded. For example, 8 children starting at
                    // position 12 of 20 items give 8 + 12 = 20, which triggers a load.
                    if ((firstVisibleItemPosition + lastVisibleItemPosition) >= visibleItemCount && lastVisibleItemPosition >= 0) {
                        if (visibleItemCount >= 10) {
                            loadMessages(false);
                        }
                    }
                }
            }
        });
    }


    @Override
    protected void onStart() {
        // Registers the swipe handler on each start; setting it again replaces the previous one. A
        // swipe empties the list and the paging state, then reloads the first page without the
        // progress bar, since the swipe spinner is already showing.
        super.onStart();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                messages.clear();
                adapter.clear();
                pagingState.reset();
                loadMessages(false);
            }
        });
    }
}

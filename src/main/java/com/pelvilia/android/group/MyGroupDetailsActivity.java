/*
 * Shows the members of one group in a paged RecyclerView and lets the user edit or delete the
 * group from an overflow menu. Each page comes from ApiService.loadGroupDetails and goes through
 * addMembers, which keeps the local member and name lists, the adapter and the Group object in
 * step. onCreate binds the views, reads the group from the intent, builds the action bar with the
 * group picture and title, and starts the first load. onStart then attaches the adapter,
 * pull-to-refresh, tap handling and scroll paging. The shared PagingState drives which progress
 * bar shows and blocks a new request while one is still running.
 */
package com.pelvilia.android.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ApiService;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.api.PagingState;
import com.pelvilia.android.api.ResponseCallback;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.friends.Friend;
import com.pelvilia.android.friends.FriendsAdapter;
import com.pelvilia.android.friends.Group;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.RecyclerItemTouchListener;
import com.pelvilia.android.util.TouchTargetKt;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.FriendsWishListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the members of one of the user's groups.
 * Only BottomNavActivity may open this screen, and it has to pass a group.
 **/
public class MyGroupDetailsActivity extends AppCompatActivity implements ScreenHost{

    /**
     * Besides tagging logs, this value is sent as the from_activity extra to the screens this
     * activity opens and is returned by getTag for ScreenHost.
     */
    public static final String TAG = "MyGroupDetailsActivity";
    /**
     * Created in onCreate and attached in onStart; after the first page its list is the same
     * members list that addMembers keeps growing.
     */
    private FriendsAdapter memberAdapter;
    /**
     * Read from the intent in onCreate; addMembers makes it share the members and names lists, so
     * its member count always matches what is listed.
     */
    private Group group;
    private RecyclerView membersView;
    private TextView memberCountView, titleView ;
    private View rootView;
    private Snackbar snackbar;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar, listProgressBar;
    private String sourceTag = "", fromActivity="";
    /**
     * members and memberNames are parallel lists: addMembers appends to both together and
     * pull-to-refresh clears both together.
     */
    private List<Friend> members = new ArrayList<>();
    private List<String> memberNames = new ArrayList<>();
    /**
     * Set when a member's wish list is opened and cleared in onResume, so quick repeated taps
     * cannot start the screen more than once.
     */
    private boolean navigating = false;
    private String currentUserId = "";

    // Paging state for loading members list from server
    private PagingState pagingState = new PagingState();

    // Touch listener currently attached to the members list
    private RecyclerView.OnItemTouchListener itemTouchListener;

    /**
     * Hides both progress bars and stops the pull-to-refresh animation; every request callback
     * calls it whether the request succeeded or failed.
     */
    private void hideProgress(){
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if(listProgressBar != null) listProgressBar.setVisibility(View.GONE);
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
    }

    /**
     * Load group members from server using pagination.
     */
    private void loadMembers(boolean showMainProgress) {
        // Returns at once while pagingState reports a request in flight, so scroll events and
        // refreshes cannot stack requests.
        if (pagingState.loading) {
            return;
        }

        // Main progress for the first load, list progress otherwise
        if (showMainProgress && pagingState.lastSyncId <= -1) {
            showProgress(true, false);
        } else {
            // Refresh and scroll calls pass false, so they always land here and show the smaller
            // list spinner instead of the full-screen one.
            showProgress(false, true);
        }

        // Sends the number of members the group already holds together with the paging state;
        // after a refresh the group's lists have been emptied, so that count is back to 0.
        ApiService.loadGroupDetails(this, group, pagingState, group.getMembers().size(),
                new ResponseCallback<Group>() {
                    @Override
                    public void onResult(int status, Group resultGroup, String message) {
                        // Any status other than 200 shows the server message in the snackbar and
                        // leaves the current list untouched.
                        if (status != 200) {
                            showMessage(message, Snackbar.LENGTH_LONG);
                        } else {
                            addMembers(resultGroup.getMembers(), resultGroup.getNames());
                        }
                        // Runs on both outcomes, so neither spinner nor the refresh animation is
                        // left showing.
                        hideProgress();
                    }
                });
    }

    /**
     * Deletes a group on the server.
     */
    private void deleteGroup(Group group) {
        // Shows the full-screen spinner while the delete request runs; the delete menu item calls
        // this directly.
        showProgress(true, false);
        ApiRequests2.deleteGroup(this, group, new ResponseCallback<Group>() {
            @Override
            public void onResult(int responseCode, Group payload, String message) {
                if (responseCode != 200) showMessage(message, Snackbar.LENGTH_LONG);
                else {
                    showToast(message, Toast.LENGTH_SHORT);
                    // Navigate back to the friends screen
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final Intent newIntent = new Intent(MyGroupDetailsActivity.this, BottomNavActivity.class);
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            newIntent.putExtra("from_activity", TAG);
                            newIntent.putExtra("open_this_screen", "FriendsFragment");
                            startActivity(newIntent);
                            hideProgress();
                        }
                    }, 100);
                }
                // Runs for both outcomes right away, before the delayed navigation fires.
                hideProgress();
            }
        });
    }

    /**
     * Updates the RecyclerView to display more members.
     * Updates the group object to match members displayed in the RecyclerView.
     *
     * @param membersEx All members to add to the RecyclerView and Group Object.
     * @param namesEx Names belonging to the added members.
     */
    private void addMembers(List<Friend> membersEx, List<String> namesEx) {
        // A null or empty batch changes nothing, but the member count text is still rewritten from
        // the current list.
        if (membersEx != null && !membersEx.isEmpty()) {
            // Append new members
            if (members == null){
                members = new ArrayList<>();  memberNames = new ArrayList<>();
            }

            // The insert position is the old list size; for example, with 20 members shown and a
            // batch of 10, items 20 to 29 are reported as inserted.
            int startPosition = members.size();
            members.addAll(membersEx); memberNames.addAll(namesEx);

            // The first batch hands the members list itself to the adapter; later batches append
            // to that same list and only notify the inserted range.
            int currentCount = memberAdapter.getItemCount();
            if (currentCount <= 0) memberAdapter.submitList(members);
            else memberAdapter.notifyItemRangeInserted(startPosition, membersEx.size());
            // The group now shares these lists, so the next loadMembers sends the number of
            // members actually shown.
            group.setMembers(members); group.setNames(memberNames);
        }

        // Show members count
        memberCountView.setText(""+members.size());
    }

    /**
     * Builds a custom action bar: the back arrow calls onBackPressed, the more icon opens the
     * overflow menu, and, when a group is set, the group picture and name are shown.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.custom_action_bar_my_group);
            actionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(actionBar);
            View customNav = actionBar.getCustomView();
            ImageView navIcon = customNav.findViewById(R.id.img_action_profile_pic);
            ImageView actionBack = customNav.findViewById(R.id.img_action_back);
            actionBack.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {onBackPressed();}});

            titleView = customNav.findViewById(R.id.txt_screen_title);
            ImageView mMoreVertIcon = customNav.findViewById(R.id.img_more_vert_black);
            mMoreVertIcon.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {showOverflowMenu(view);}});

            if (group != null){
                String groupId = group.getGroupId();
                String groupName = group.getGroupName();

                // Load imageView with url
                String[] urlPair = ImageUrlStore.getGroupPicUrls("key_small_suffix");
                // The picture URL is the group id placed between the two parts returned by
                // ImageUrlStore; for example, parts "A" and "B" with id "g1" give "Ag1B".
                String url = urlPair[0] + groupId + urlPair[1];
                // The gray group icon is used as placeholder, thumbnail and error image; disk
                // caching is off, so every load fetches the picture again, and both listeners only
                // log the result.
                Glide.with(navIcon.getContext().getApplicationContext())
                    .load(ApiClient.createUrlWithHeaders(url))
                    .placeholder(R.drawable.ic_group_gray_24dp)
                    .thumbnail(Glide.with(navIcon.getContext().getApplicationContext())
                            .load(R.drawable.ic_group_gray_24dp))
                        .error(com.pelvilia.android.R.drawable.ic_group_gray_24dp)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException(TAG, ""+e);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug(TAG, ""+resource);
                            return false;
                        }
                    }).addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException(TAG, ""+e);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug(TAG, ""+resource);
                            return false;
                        }
                    }).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(navIcon);
                // Set Title text
                titleView.setText(groupName);
            }
            TouchTargetKt.expandTouchTarget(mMoreVertIcon);
        }
    }

    /**
     * Shows a popup menu when the user clicks on the overflow menu icon in the ActionBar.
     * The actions are to edit or delete the group.
     *
     * @param anchorView The view to which the popup menu will be anchored.
     * @return true to display the popup menu.
     */
    private boolean showOverflowMenu(View anchorView) {
        // Edit opens SelectFriends2Activity with the current group; delete calls deleteGroup at
        // once, with no confirmation step.
        PopupMenu popupMenu = new PopupMenu(this, anchorView, 0, R.attr.actionOverflowMenuStyle, 0);
        popupMenu.getMenuInflater().inflate(R.menu.menu_group_view, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.action_edit_group) {
                    Intent editGroupIntent = SelectFriends2Activity.newGroupIntent(MyGroupDetailsActivity.this, TAG, group);
                    startActivity(editGroupIntent);
                } else if (itemId == R.id.action_delete_group) {
                    deleteGroup(group);
                }
                return false;
            }
        });
        return true;
    }

    /**
     * When both flags are true only the main bar is shown; when both are false nothing changes.
     */
    private void showProgress(boolean mainProgress, boolean listProgress){
        if (mainProgress && progressBar != null) progressBar.setVisibility(View.VISIBLE);
        else if (listProgress && listProgressBar != null) listProgressBar.setVisibility(View.VISIBLE);
    }

    private void showToast(String message, int length) {
        Toast.makeText(this, message, length).show();
    }

    @Override
    public void showMessage(String message, int length){
        // The one snackbar made in onCreate is reused, so a new message replaces the text and
        // duration of the previous one.
        if (snackbar != null) snackbar.setText(message).setDuration(length).show();
    }

    @Override
    public String getTag() { return TAG; }

    @Override
    public Context getContext() { return MyGroupDetailsActivity.this; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_group_details);
        Intent intent = getIntent();

        // Late Inits
        rootView = findViewById(R.id.root_view);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        progressBar = findViewById(R.id.progress_circular);
        listProgressBar = findViewById(R.id.progress_circular_rv);
        membersView = findViewById(R.id.rv_group_members);
        memberCountView = findViewById(R.id.txt_member_count);
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);

        // Set RecyclerView LayoutManager
        membersView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The group comes from the STR_GROUP_PARCEL extra; if from_activity is not
        // BottomNavActivity (case ignored) or no group was passed, onBackPressed is called.
        if (intent != null){
            if (intent.getExtras() != null){
                // Deserialize group passed/sent to this activity
                group = intent.getParcelableExtra("STR_GROUP_PARCEL");
                fromActivity = intent.getStringExtra("from_activity");
                // Only BottomNavActivity may open this screen with a group
                if (!fromActivity.equalsIgnoreCase("BottomNavActivity") || group == null){
                    onBackPressed(); // Nothing to see here
                }
            }
        }

        // Init useful vars
        memberAdapter = new FriendsAdapter();

        // Initialize actionbar
        setupActionBar();

        // Load group members
        loadMembers(true);

        currentUserId = UserPrefs.getAuthToken(getApplicationContext());
    }

    @Override
    protected void onResume() {
        // Clears the navigation guard so that, after coming back from a wish list, a tap can open
        // another one.
        super.onResume();

        // Reset flag
        navigating = false;
    }

    @Override
    protected void onStart() { super.onStart();
        // Set RV Adapter
        membersView.setAdapter(memberAdapter);

        // Pull to refresh reloads the members from the start
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // Refresh resets paging, empties the local lists and the group's lists, and
                // submits null so the adapter count drops to 0 and the next addMembers submits the
                // list again.
                pagingState.reset();
                memberNames.clear(); members.clear();
                if (group.getMembers() != null && !group.getMembers().isEmpty()) {
                    group.getMembers().clear(); group.getNames().clear();
                }
                memberAdapter.submitList(null); loadMembers(false);
            }});

        // RecyclerView Touch Listener
        if (itemTouchListener != null) membersView.removeOnItemTouchListener(itemTouchListener);
        // The listener is kept in a field so the next onStart can remove it.
        membersView.addOnItemTouchListener(itemTouchListener = new RecyclerItemTouchListener(this, membersView,
                new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override public void onItemDoubleTap(View view, int position) {
                        Log.d(TAG, "onDoubleTap() -->> position = " + position);
                    }
                    // The position is checked against the adapter's current list before the item
                    // is read; the Friend is marked with the action "Friend" and passed to
                    // FriendsWishListActivity.
                    @Override public void onItemClick(View view, int position) {
                        Log.d(TAG, "onItemClick() -->> position = " + position);
                        // Open the member's wish list
                        if (position >= 0 && !navigating && memberAdapter != null) {
                            // Get Data from adapter for the ViewHolder at this position
                            List friendData = memberAdapter.getCurrentList();
                            // Check friendData is not empty
                            if (friendData != null && !friendData.isEmpty() && position < friendData.size()) {
                                UserProfile friendUserProfile = (Friend) friendData.get(position);
                                friendUserProfile.setAction("Friend");
                                Intent intent = FriendsWishListActivity.createIntent(
                                        MyGroupDetailsActivity.this, TAG, friendUserProfile);
                                startActivity(intent);
                                navigating = true;
                            }
                        }
                    }
                    @Override public void onItemLongClick(View view, int position) {
                        Log.d(TAG, "onItemLongClick() -->> position = " + position);
                    }}));

        // OnScroll Listener to load more members as user scrolls
        membersView.clearOnScrollListeners();
        membersView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // End Of Scroll Check
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The end test adds the number of visible children to the first visible position;
                // for example, with 12 items, the first visible at 5 and 7 visible, 5 + 7 >= 12
                // counts as the end, while a list of under 10 items never loads more from
                // scrolling.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Load more members if scrolled to the bottom
                if (!pagingState.hasMore && !pagingState.loading && (visibleItemCount + firstVisibleItemPosition >= totalItemCount) && firstVisibleItemPosition >= 0){
                    // Do not paginate while fewer than 10 items are listed
                    if (totalItemCount >= 10){
                        // Passing false makes the smaller list spinner show during this load.
                        loadMembers(false);
                    }
                }
            }});
    }

}

/*
 * Lets the user pick friends from a paged, searchable server list, either to build or edit a group
 * or, in select-only mode, to hand a chosen list back to the calling screen. onCreate reads the
 * launch extras to choose the mode and any preselected friends, then sets up the action bar, views
 * and tap handlers and requests the first page. onStart attaches fresh adapters plus the scroll
 * and search listeners. Selection lives in two pairs of parallel lists keyed by each friend's
 * photo URL: chip lists that back the chip grid and the Done result, and selected lists that are
 * passed to the API. addSelectedFriend and removeSelectedFriend keep both pairs and the adapters
 * in step.
 */
package com.pelvilia.android.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiService;
import com.pelvilia.android.api.ListResponseCallback;
import com.pelvilia.android.api.PagingState;
import com.pelvilia.android.friends.Friend;
import com.pelvilia.android.friends.Group;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.RecyclerItemTouchListener;
import com.pelvilia.android.util.TouchTargetKt;
import com.pelvilia.android.util.UserPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectFriends2Activity extends AppCompatActivity implements ScreenHost {

    private RecyclerView chipList;
    private RecyclerView friendList;
    private EditText searchField;
    private TextView memberCountView;
    private View listContainer;
    private SwipeRefreshLayout swipeRefresh;

    private Snackbar snackbar = null;
    private ProgressBar progressBar;
    private ProgressBar listProgressBar;
    private ArrayList<Friend> loadedFriends = new ArrayList<>();
    private ChipAdapter chipAdapter;
    private FriendAdapter friendAdapter;
    private Group group = new Group();

    private String searchQuery = "";
    private String currentUserId = "";
    private String authToken = "";
    /**
     * Parallel to selectedFriendIds: the friend at index i has the photo URL at index i, which
     * removeSelectedFriend relies on when it removes by the id's index.
     */
    private ArrayList<Friend> selectedFriendObjects = new ArrayList<>();
    private ArrayList<String> selectedFriendIds = new ArrayList<>();
    /**
     * Parallel to chipFriends in the same way, and chipFriends is the list object handed to
     * chipAdapter, so the two must change together before each notify call.
     */
    private ArrayList<String> chipFriendIds = new ArrayList<>();
    private ArrayList<Friend> chipFriends = new ArrayList<>();

    /**
     * The Done button accepts a selection size from minFriends to maxFriends inclusive;
     * select-only mode lowers minFriends to 1.
     */
    private int maxFriends = 100,minFriends=2;
    private View actionBarView;
    private String fromActivity="";
    private boolean selectOnly=false;
    /**
     * Shared with ApiService.loadFriends, which reads and updates it; lastSyncId of -1 or below 1
     * is treated here as no page loaded yet.
     */
    private PagingState pagingState = new PagingState();
    private RecyclerView.OnScrollListener friendScrollListener;
    private TextWatcher searchWatcher;

    private View noDataView;
    private View noDataDefaultView,noDataForWishView,noDataCreateGroupView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);

        Intent intent = getIntent();
        // Three launch modes: wish or suggestion screens get select-only mode with the caller's
        // current picks, the group details screen edits an existing group with its members
        // preselected, and any other caller starts an empty group.
        if (intent != null ) {
            if(intent.getExtras()!=null)
            {
                fromActivity=intent.getStringExtra("from_activity");
                if(fromActivity.equalsIgnoreCase("AddWishActivity")
                        || fromActivity.equalsIgnoreCase("CreateSuggestAct"))
                {
                    selectOnly=true;

                    minFriends=1;

                    selectedFriendIds.addAll(intent.getStringArrayListExtra("STR_STRING_FRIEND_IDS_LIST"));
                    selectedFriendObjects.addAll(intent.getParcelableArrayListExtra("STR_FRIEND_LIST_PARCEL"));

                    // The chip lists start as copies of the preselected lists so the chips, member
                    // count and Done result begin with the caller's selection.
                    chipFriendIds.addAll(selectedFriendIds);
                    chipFriends.addAll(selectedFriendObjects);

                }
                else if(!fromActivity.equalsIgnoreCase("MyGroupDetailsActivity")) {
                    group = new Group();
                }
                else {
                    group = intent.getParcelableExtra("STR_GROUP_PARCEL");
                    if(group!=null) {
                        selectedFriendIds.addAll(group.getNames());
                        selectedFriendObjects.addAll(group.getMembers());
                    }
                    chipFriendIds.addAll(selectedFriendIds);
                    chipFriends.addAll(selectedFriendObjects);
                }
            }
        }
        // Runs after the extras are read because the title depends on selectOnly and the group id,
        // and it must run before onStart because it assigns memberCountView.
        setupActionBar();

        swipeRefresh = findViewById(R.id.swipe_refresh);
        progressBar = findViewById(R.id.progress_circular);
        listProgressBar= findViewById(R.id.progress_circular_rv);
        listContainer = findViewById(R.id.ll_list);
        searchField = findViewById(R.id.edt_search);

        noDataView = findViewById(R.id.ll_no_data);

        noDataForWishView = findViewById(R.id.ll_no_data_for_wish);
        noDataDefaultView = findViewById(R.id.ll_no_data_default);
        noDataCreateGroupView = findViewById(R.id.ll_no_data_create_group);
        noDataView.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);
        listProgressBar.setVisibility(View.GONE);

        TouchTargetKt.expandTouchTarget(searchField);
        chipList = findViewById(R.id.rv_chips);
        chipList.setLayoutManager(new GridLayoutManager(this,3));
        chipList.setVisibility(View.GONE);

        friendList = findViewById(R.id.rv_friends);
        friendList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));

        // The first page is requested with an empty query, so it is not filtered by name.
        loadedFriends.clear();

        // A single Snackbar is created once and reused by showMessage with new text and duration.
        snackbar=Snackbar.make(swipeRefresh,"",Snackbar.LENGTH_SHORT);

        currentUserId = UserPrefs.getAppUserId(getApplicationContext());
        authToken = UserPrefs.getAuthToken(getApplicationContext());

        loadFriends("", true);

        chipList.addOnItemTouchListener(new RecyclerItemTouchListener(this, chipList,
                new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override public void onItemDoubleTap(View view, int position) {
                        Log.d("SelectFriendsAct2","onDoubleTap() -->> position = "+position);
                    }

                    @Override public void onItemClick(View view, int position) {
                        Log.d("SelectFriendsAct2","onItemClick() -->> position = "+position);
                        // The bounds check drops taps that land outside the current chip list.
                        if(position>-1 && position<chipAdapter.getCurrentList().size())
                        {
                            Friend friend = chipAdapter.getCurrentList().get(position);
                            friend.setSelected(false);
                            removeSelectedFriend(friend);
                            // A full refresh is used because the tapped chip's row position in the
                            // friend list is not known here, and that row must redraw as
                            // unselected.
                            friendAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override public void onItemLongClick(View view, int position) {
                        Log.d("SelectFriendsAct2","onItemLongClick() -->> position = "+position);
                    }
                }
        ));

        friendList.addOnItemTouchListener(new RecyclerItemTouchListener(this, friendList,
                new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override public void onItemDoubleTap(View view, int position) {
                        Log.d("SelectFriendsAct2","onDoubleTap() -->> position = "+position);
                    }

                    @Override public void onItemClick(View view, int position) {
                        Log.d("SelectFriendsAct2","onItemClick() -->> position = "+position);
                        // A tap toggles the friend between selected and unselected and updates the
                        // chips and id lists to match.
                        if(chipAdapter.getCurrentList()!=null) {
                            if (position > -1 && position < friendAdapter.getCurrentList().size()) {
                                Friend friend = friendAdapter.getCurrentList().get(position);
                                if (friend.isSelected()) {
                                    friend.setSelected(false);
                                    removeSelectedFriend(friend);
                                } else {
                                    friend.setSelected(true);
                                    addSelectedFriend(friend);
                                }
                                // Only the tapped row is redrawn, so the list keeps its scroll
                                // position.
                                friendAdapter.notifyItemRangeChanged(position, 1);
                            }
                        }
                        else {
                            Log.d("SelectFriendsAct2","chipAdapter.getCurrentList()==null");
                        }
                    }

                    @Override public void onItemLongClick(View view, int position) {
                        Log.d("SelectFriendsAct2","onItemLongClick() -->> position = "+position);
                    }
        }));
    }

    /**
     * mainProgress takes precedence: when both flags are true only the full-screen spinner is
     * shown.
     */
    private void showProgress(boolean mainProgress, boolean listProgress) {
        if (mainProgress && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (listProgress && listProgressBar != null) {
            listProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both spinners and stops the pull-to-refresh indicator, so any finished load leaves no
     * indicator running.
     */
    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (listProgressBar != null) {
            listProgressBar.setVisibility(View.GONE);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Adds the friend to both selection pairs, or replaces the entry that has the same photo URL
     * so that the list keeps the newer object. For example, if chipFriendIds is [a, b] and a
     * friend with URL b arrives, it replaces index 1 in chipFriends, and the chip count stays at
     * 2.
     */
    private void addSelectedFriend(Friend friend) {
        // Add to chips only if not already present
        if(!chipFriendIds.contains(friend.getPhotoUrl())) {
            chipFriendIds.add(friend.getPhotoUrl());
            chipFriends.add(friend);
            chipAdapter.notifyItemInserted(chipFriends.indexOf(friend));
        }
        else {
            int previousIndex = chipFriendIds.indexOf(friend.getPhotoUrl());
            chipFriends.remove(previousIndex);
            chipFriends.add(previousIndex, friend);
            chipAdapter.notifyItemChanged(chipFriends.indexOf(friend));
        }

        // Scrolling to the last chip keeps the newest pick in view.
        chipList.scrollToPosition(chipFriends.size() - 1);

        if(!selectedFriendIds.contains(friend.getPhotoUrl())) {
            selectedFriendIds.add(friend.getPhotoUrl());
            selectedFriendObjects.add(friend);
        }
        else {
            int previousIndex = selectedFriendIds.indexOf(friend.getPhotoUrl());
            selectedFriendObjects.set(previousIndex, friend);
        }

        chipList.setVisibility(chipFriends.isEmpty() ? View.GONE : View.VISIBLE);
        // The action bar count always shows the chip list size, which is the number the Done
        // button checks.
        memberCountView.setText(""+chipFriends.size());
    }

    /**
     * Removes by the photo URL's index in each id list, so the object list and the id list are cut
     * at the same position. removeAll drops every copy of that URL from the id list.
     */
    private void removeSelectedFriend(Friend friend) {
        int indexOfObj = chipFriends.indexOf(friend);
        int indexOfId = chipFriendIds.indexOf(friend.getPhotoUrl());

        if(indexOfId >= 0) {
            chipFriends.remove(indexOfId);
            chipFriendIds.removeAll(Collections.singleton(friend.getPhotoUrl()));
            chipAdapter.notifyItemRemoved(indexOfId);
        }

        indexOfObj = selectedFriendObjects.indexOf(friend);
        indexOfId = selectedFriendIds.indexOf(friend.getPhotoUrl());

        if(indexOfId >= 0) {
            selectedFriendObjects.remove(indexOfId);
            selectedFriendIds.removeAll(Collections.singleton(friend.getPhotoUrl()));
        }

        memberCountView.setText(""+chipFriends.size());
    }

    /**
     * Grows loadedFriends in place. The first non-empty batch hands the list to the adapter, and
     * later batches only announce their range; for example, with 20 loaded and 10 arriving, start
     * is 20 and rows 20 to 29 are reported as inserted.
     */
    private void appendFriends(List<Friend> friends) {
        if (friends != null && !friends.isEmpty()) {
            if (loadedFriends == null) loadedFriends = new ArrayList<>();
            int start = loadedFriends.size();
            loadedFriends.addAll(friends);
            if (friendAdapter.getItemCount() <= 0) {
                friendAdapter.submitList(loadedFriends);
            } else {
                friendAdapter.notifyItemRangeInserted(start, friends.size());
            }
        }
        // Runs even when the batch is empty or null, so an empty first page shows the no-data
        // view.
        updateEmptyState(loadedFriends == null || loadedFriends.isEmpty());
    }

    /**
     * Chooses one of three empty-state layouts from the launching screen's name: wish,
     * create-group from home, or the default.
     */
    private void updateEmptyState(boolean isEmpty) {
        if (isEmpty) {
            noDataView.setVisibility(View.VISIBLE);
            if(fromActivity.equalsIgnoreCase("AddWishActivity"))
            {
                noDataForWishView.setVisibility(View.VISIBLE);
                noDataCreateGroupView.setVisibility(View.GONE);
                noDataDefaultView.setVisibility(View.GONE);
            }
            else if(fromActivity.equalsIgnoreCase("BottomNavActivity")
                    || fromActivity.equalsIgnoreCase("HomeFragment"))
            {
                noDataForWishView.setVisibility(View.GONE);
                noDataCreateGroupView.setVisibility(View.VISIBLE);
                noDataDefaultView.setVisibility(View.GONE);
            }
            else {
                noDataForWishView.setVisibility(View.GONE);
                noDataCreateGroupView.setVisibility(View.GONE);
                noDataDefaultView.setVisibility(View.VISIBLE);
            }
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.custom_action_bar_2);
            actionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(actionBar);

            actionBarView = actionBar.getCustomView();

            ImageView imgActionBack = actionBarView.findViewById(R.id.img_action_back);
            ImageView imgDone = actionBarView.findViewById(R.id.img_done);

            TextView txtTitle = actionBarView.findViewById(R.id.txt_screen_title);
            if(selectOnly) {
                txtTitle.setText("Select Friends");
            }
            else {
                // A group with a non-empty id is treated as an existing group being edited.
                txtTitle.setText(group != null && !group.getGroupId().isEmpty() ? "Edit Group" : "New Group");
            }

            LinearLayout llMemberCountContainer = actionBarView.findViewById(R.id.ll_selected_friend_count);
            llMemberCountContainer.setVisibility(View.VISIBLE);

            memberCountView = actionBarView.findViewById(R.id.txt_member_count);

            imgActionBack.setOnClickListener(view -> { this.onBackPressed(); });
            // Checks the chip count against the limits. In select-only mode the chips go back to
            // the caller as the result; otherwise they become the group's members and the
            // confirmation screen opens. For example, when building a group with minFriends at 2
            // and one chip selected, the 'friends needed' message is shown and nothing else
            // happens.
            imgDone.setOnClickListener(view -> {
                if (chipFriends != null) {
                    if(chipFriends.size() < minFriends){
                        if(fromActivity.equalsIgnoreCase("AddWishActivity")) {
                            showMessage("Select atleast " + minFriends + " friend.", Snackbar.LENGTH_SHORT);
                        } else {
                            showMessage("Atleast " + minFriends + " friends needed to create a group.", Snackbar.LENGTH_SHORT);
                        }
                    } else if (chipFriends.size() <= maxFriends) {
                        if(selectOnly)
                        {
                            Intent resIntent = new Intent();
                            resIntent.putParcelableArrayListExtra(
                                    "STR_FRIEND_LIST_PARCEL",
                                    chipFriends);
                            resIntent.putExtra("result_from_activity",
                                    "SelectFriendsAct2");
                            this.setResult(RESULT_OK,resIntent);
                            finish();
                        }
                        else {
                            group.setMembers(chipFriends);

                            Intent intent = new Intent(SelectFriends2Activity.this, ConfirmGroupActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            intent.putExtra("STR_GROUP_PARCEL", group);
                            intent.putParcelableArrayListExtra("STR_FRIEND_LIST_PARCEL", chipFriends);
                            intent.putExtra("from_activity", "SelectFriendsAct2");

                            startActivity(intent);
                        }

                    } else {
                        showMessage("Maximum " + maxFriends + " Friends can be added", Snackbar.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /**
     * In select-only mode, back returns RESULT_CANCELED with the same source tag as a successful
     * pick, so the caller can tell which screen answered.
     */
    @Override public void onBackPressed() {
        if(!selectOnly) {
            super.onBackPressed();
        } else {
            Intent resIntent = new Intent();
            resIntent.putExtra("result_from_activity","SelectFriendsAct2");
            this.setResult(RESULT_CANCELED, resIntent);
            finish();
        }
    }


    /**
     * Adapters are rebuilt on each start over the same backing lists, so selections and loaded
     * friends survive a stop and start. Old scroll and text listeners are removed before new ones
     * are added, so they are not registered twice.
     */
    @Override protected void onStart() {
        super.onStart();

        chipAdapter = new ChipAdapter();
        // The adapter receives chipFriends itself, so the later in-place edits plus the notify
        // calls are what update the chip grid.
        chipAdapter.submitList(chipFriends);
        memberCountView.setText(""+chipFriends.size());
        chipList.setAdapter(chipAdapter);
        if (!chipFriends.isEmpty()) chipList.setVisibility(View.VISIBLE);

        friendAdapter = new FriendAdapter();
        friendList.setAdapter(friendAdapter);
        friendAdapter.submitList(loadedFriends);

        if (friendScrollListener != null) friendList.removeOnScrollListener(friendScrollListener);
        friendList.addOnScrollListener(friendScrollListener = new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            // Loads the next page once the end of the list is reached
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visible = lm.getChildCount();
                int total = lm.getItemCount();
                int firstVisible = lm.findFirstVisibleItemPosition();

                // A further page is requested only when no load is running, hasMore is false, and
                // the last item is visible. For example, with 6 rows visible from position 4 and
                // 10 items in total, 6 + 4 = 10 meets the check.
                if ( !pagingState.hasMore &&
                        !pagingState.loading &&
                        (visible + firstVisible) >= total &&
                        firstVisible >= 0 ) {
                    // Below 10 items, scrolling to the end never triggers another request.
                    if( total >= 10 ) {
                        loadFriends(searchQuery, false);
                    }
                }
            }
        });

        // Pulling to refresh only dismisses the indicator and does not reload.
        swipeRefresh.setOnRefreshListener(() -> { swipeRefresh.setRefreshing(false); });

        if (searchWatcher != null) searchField.removeTextChangedListener(searchWatcher);
        searchField.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {  }
            // Each text change, including clearing the field, starts a fresh search: the query is
            // trimmed, the list is emptied, paging is reset and the first page is requested.
            @Override public void afterTextChanged(Editable editable) {
                if(editable!=null && !editable.toString().trim().isEmpty())
                {
                    searchQuery = editable.toString().trim();
                    if(searchQuery==null || searchQuery.isEmpty()) { return; }
                }
                else {
                    searchQuery = "";
                }
                loadedFriends.clear();
                friendAdapter.notifyDataSetChanged();
                pagingState.reset();
                loadFriends(searchQuery,true);
            }
        });
    }

    /**
     * Ignores calls while a load is running. It sends the current list size as the offset and the
     * selected ids to the API. The callback then merges the page, re-marks selected friends and
     * hides the spinners.
     */
    private void loadFriends(String fromName, boolean clearList) {
        if (pagingState.loading) return;

        // The full-screen spinner is used only for a first load that has not synced yet; later
        // pages and searches use the list spinner.
        if(clearList && pagingState.lastSyncId==-1) showProgress(true, false);
        else showProgress(false, true);

        ApiService.loadFriends(this, fromName, pagingState, loadedFriends.size(), selectedFriendIds, new ListResponseCallback<Friend>() {
            @Override public void onResult(int code, List<Friend> data, String msg) {
                if (code == 200) {
                    // A response for the first page replaces whatever is loaded rather than
                    // appending to it.
                    if(pagingState.lastSyncId<=0) {
                        loadedFriends.clear();
                        friendAdapter.notifyDataSetChanged();
                    }
                    // Friends in the page whose photo URL is already selected are marked selected
                    // and passed through addSelectedFriend, which replaces the matching chip and
                    // selected entries with the freshly loaded objects.
                    if (selectedFriendIds != null && !selectedFriendIds.isEmpty()) {
                        for (int i=0;i<data.size();i++) {
                            Friend friend = data.get(i);
                            if (selectedFriendIds.contains(friend.getPhotoUrl())) {
                                friend.setSelected(true);
                                addSelectedFriend(friend);
                            }
                        }
                    }
                } else {
                    showMessage(msg, Snackbar.LENGTH_LONG);
                }
                // Runs for failed responses too, after the error message, so the empty state and
                // spinners are always updated.
                appendFriends(data);
                hideProgress();
            }
        });
    }

    @Override public void showMessage(String message, int length) {
        if (snackbar != null) snackbar.setText(message).setDuration(length).show();
    }

    /**
     * Builds the launch intent for group creation or editing. onCreate reads the group extra only
     * when fromActivity is the group details screen.
     */
    public static Intent newGroupIntent(Context context, String fromActivity, Group group) {
        Intent intent = new Intent(context, SelectFriends2Activity.class);
        intent.putExtra("from_activity",fromActivity);
        intent.putExtra("STR_GROUP_PARCEL",group);
        return intent;
    }

    /**
     * Builds the launch intent for select-only mode. onCreate reads both lists only when
     * fromActivity is the wish or suggestion screen name, and it keeps the ids and friends in
     * their given order as parallel lists.
     */
    public static Intent friendSelectIntent(Context context, String fromActivity, ArrayList<String> friendIds, ArrayList<Friend> chipFriends) {
        Intent intent = new Intent(context, SelectFriends2Activity.class);
        intent.putExtra("from_activity",fromActivity);
        intent.putStringArrayListExtra("STR_STRING_FRIEND_IDS_LIST",friendIds);
        intent.putParcelableArrayListExtra("STR_FRIEND_LIST_PARCEL",chipFriends);
        return intent;
    }

    /**
     * The same string is used for log lines and as the result_from_activity value in every result
     * this screen returns.
     */
    @Override public String getTag() { return "SelectFriendsAct2"; }

    @Override public Context getContext() { return this; }

}

/*
 * Lets the user pick friends for a new or edited group, or for a wish, from a paged, searchable
 * list loaded through ApiRequests2. Tapping a row in rvFriends flags the friend and adds a chip in
 * rvChips; tapping the row again, or the chip, removes it. selectedFriendList and
 * oldSelectedFriendsIds hold the chips in the same order, while selectedFriendsIds names the
 * friends to flag when pages arrive. onCreate reads the mode and starts the first load, onStart
 * attaches adapters and listeners, and the done button checks the chip count before returning a
 * result or opening ConfirmGroupActivity.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ListResponseCallback;
import com.pelvilia.android.api.PagingState;
import com.pelvilia.android.friends.Friend;
import com.pelvilia.android.friends.Group;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.RecyclerItemTouchListener;
import com.pelvilia.android.util.UserPrefs;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class SelectFriendsActivity extends AppCompatActivity implements ScreenHost {

    /**
     * Starts as a new group. In edit mode onCreate replaces it with the group passed by the
     * caller, and its id decides between the New and Edit titles.
     */
    private Group group = new Group();
    private String TAG = "SelectFriendsAct";

    private RecyclerView rvChips, rvFriends;
    private Snackbar snackbar = null;
    /**
     * searchText holds the trimmed current query; the scroll listener reuses it so later pages
     * stay filtered the same way.
     */
    private String userId = "", authToken = "", searchText = "";

    /**
     * Ids that should appear selected when matching friends are loaded: seeded from the intent,
     * refilled from the chip ids before each load, and stripped of a friend's id on removal.
     */
    private ArrayList<String> selectedFriendsIds = new ArrayList<>();
    /**
     * Ids of the friends currently shown as chips, in the same order as selectedFriendList.
     * addFriend uses it to skip duplicates, and removeFriend uses an id's position here as a
     * fallback index.
     */
    private ArrayList<String> oldSelectedFriendsIds = new ArrayList<>();

    private EditText edtSearch;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Backing list of the chip adapter, changed in place and followed by notify calls; it is also
     * what the done button returns or stores as the group members.
     */
    private ArrayList<Friend> selectedFriendList = new ArrayList<>();
    /**
     * Every page loaded so far for the current query, appended by setDataInRv and emptied on a
     * first-page result or a new search.
     */
    private ArrayList<Friend> allFriendsList = new ArrayList<>();

    private ChipAdapter chipAdapter;
    private FriendAdapter friendsAdapter;

    private View viewCustomActionBar, llList, llNoData, llNoDataCreateGroup, llNoDataDefault, llNoDataForWish;
    private TextView txtFriendCount, txtScreenTitle;
    private ImageView imgBack, imgDone;
    private ProgressBar pbLoading, pbLoadingMore;

    /**
     * Allowed chip count checked by the done button. Wish mode lowers the minimum to 1, so 1 to
     * 100 chips pass there and 2 to 100 for a group.
     */
    private int grpMemberCountMax = 100, grpMemberCountMin = 2;

    /**
     * Name of the calling screen taken from the intent; it selects the mode, the empty-state
     * layout and the wording of the too-few message.
     */
    private String from_activity = "";
    private boolean selectFriendsForAddWish;

    /**
     * Shared with ApiRequests2. isLoading blocks overlapping loads and the scroll trigger,
     * currentPage chooses the spinner and whether a result replaces the list, and reset is called
     * before each new search.
     */
    private PagingState pagingState2 = new PagingState();

    /**
     * Kept so that onStart, which runs again each time the screen returns, registers the scroll
     * and text listeners only once; a second listener would trigger duplicate loads.
     */
    private RecyclerView.OnScrollListener friendsScrollListener;
    private TextWatcher searchWatcher;

    /**
     * Called after every load result, success or error, so no spinner stays visible.
     */
    private void stopLoadingIndicators() {
        if (pbLoading != null) pbLoading.setVisibility(View.GONE);
        if (pbLoadingMore != null) pbLoadingMore.setVisibility(View.GONE);
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    // Adds a friend to the chips list
    private void addFriend(Friend inFriend) {

        // The chip id list is the duplicate guard: a friend already shown as a chip, such as one
        // reappearing in a later page or after a search, is ignored, so repeated calls with the
        // same id add just one chip.
        if (!oldSelectedFriendsIds.contains(inFriend.getId())) {
            oldSelectedFriendsIds.add(inFriend.getId());
            selectedFriendList.add(inFriend);
            if (!selectedFriendsIds.contains(inFriend.getId())) {
                selectedFriendsIds.add(inFriend.getId());
            }


            if (selectedFriendList.size() > 0) {
                chipAdapter.notifyItemInserted(selectedFriendList.size() - 1);
                chipAdapter.notifyDataSetChanged();
                // Scrolls the chip grid to the newly appended chip and updates the count shown in
                // the action bar.
                rvChips.scrollToPosition(selectedFriendList.size() - 1);
                txtFriendCount.setText("" + selectedFriendList.size());
            }

            if (selectedFriendList.size() == 0) rvChips.setVisibility(View.GONE);
            else rvChips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * load friends from backend
     */
    private void loadFriends(final String sText, final boolean bNewSearch) {

        // Does nothing while a request is in progress, so scroll events and typing can call it
        // freely. The main spinner appears only for the first page of a new search; any later page
        // shows the load-more spinner.
        if (!pagingState2.isLoading) {
            if (bNewSearch && pagingState2.currentPage == -1) { // show the main progress bar
                enableDisableControls(true, false);
            } else { // show the load-more progress bar
                enableDisableControls(false, true);
            }

            // Copies the chip ids back into the ids to flag, so friends already chosen show as
            // selected again when a search or refresh loads them anew.
            if (!oldSelectedFriendsIds.isEmpty()) {
                for (String id : oldSelectedFriendsIds) {
                    if (!selectedFriendsIds.contains(id)) selectedFriendsIds.add(id);
                }
            }

            // API CALL
            ApiRequests2.loadFriends(this, sText, pagingState2, allFriendsList.size(),
                    null, new ListResponseCallback<Friend>() {
                        @Override
                        public void onResult(int response, List<Friend> dataList, String errorMsg) {
                            // On an error the message is shown, but setDataInRv below still runs;
                            // with a null or empty list it only updates the empty state.
                            if (response != HttpURLConnection.HTTP_OK) {
                                // show error message
                                showMessage(errorMsg, Snackbar.LENGTH_LONG);
                            } else {
                                // While the paging state reports page zero or below, the result
                                // replaces whatever is listed instead of being appended to it.
                                if(pagingState2.currentPage<=0){//on refreshing
                                    allFriendsList.clear();
                                    friendsAdapter.notifyDataSetChanged();
                                }
                                // Each incoming friend whose id is wanted is flagged selected, so
                                // its row shows the check mark, and handed to addFriend, which
                                // adds a chip unless one with that id already exists.
                                if (selectedFriendsIds != null && !selectedFriendsIds.isEmpty()) {
                                    for (int i = 0; i < dataList.size(); i++) {
                                        Friend friend = dataList.get(i);
                                        if (selectedFriendsIds.contains(friend.getId())) {
                                            friend.setSelected(true);
                                            addFriend(friend);
                                        }
                                    }
                                }
                            }
                            setDataInRv(dataList);
                            stopLoadingIndicators();
                        }
                    });
        }
    }

    /**
     * Shows at most one spinner, the main one taking precedence; hiding is left to
     * stopLoadingIndicators.
     */
    private void enableDisableControls(boolean latest, boolean more) {
        if (latest && pbLoading != null) {
            pbLoading.setVisibility(View.VISIBLE);
        } else if (more && pbLoadingMore != null) {
            pbLoadingMore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends a page to allFriendsList and reports the new rows to the friend adapter; a null or
     * empty page changes no rows. For example, with 20 rows listed and a page of 10, the insert is
     * reported at position 20 with count 10. When the adapter has no items yet, the list is
     * submitted instead.
     */
    private void setDataInRv(List<Friend> friendsList) {
        if (friendsList != null && !friendsList.isEmpty()) {
            if (allFriendsList == null) {
                allFriendsList = new ArrayList<Friend>();
            }

            int oldListSize = allFriendsList.size();
            allFriendsList.addAll(friendsList);
            if (friendsAdapter.getItemCount() <= 0) {
                friendsAdapter.submitList(allFriendsList);
            } else {
                friendsAdapter.notifyItemRangeInserted(oldListSize,friendsList.size());
            }
        }
        // Evaluated after every result, so the empty state appears whenever nothing at all has
        // been loaded for the current query.
        showHideNoData(allFriendsList == null || allFriendsList.isEmpty());
    }

    /**
     * Chooses one of three empty-state messages by caller, compared case-insensitively: the wish
     * message for AddWishActivity, the create-group message for BottomNavActivity or HomeFragment,
     * and the default otherwise.
     */
    private void showHideNoData(boolean hideMainLayout) {
        if (hideMainLayout) {
            llNoData.setVisibility(View.VISIBLE);
            if (from_activity.equalsIgnoreCase("AddWishActivity")) {
                llNoDataForWish.setVisibility(View.VISIBLE);
                llNoDataCreateGroup.setVisibility(View.GONE);
                llNoDataDefault.setVisibility(View.GONE);
            } else if (from_activity.equalsIgnoreCase("BottomNavActivity")
                    || from_activity.equalsIgnoreCase("HomeFragment")) {
                llNoDataForWish.setVisibility(View.GONE);
                llNoDataCreateGroup.setVisibility(View.VISIBLE);
                llNoDataDefault.setVisibility(View.GONE);
            } else {
                llNoDataForWish.setVisibility(View.GONE);
                llNoDataCreateGroup.setVisibility(View.GONE);
                llNoDataDefault.setVisibility(View.VISIBLE);
            }
        } else {
            llNoData.setVisibility(View.GONE);
        }
    }

    private boolean removeFriend(Friend removeFriend) {

        // Both positions are taken before anything is removed, so the chip adapter can be told
        // which row disappeared.
        int index = selectedFriendList.indexOf(removeFriend);
        int id_index = oldSelectedFriendsIds.indexOf(removeFriend.getId());
        if (selectedFriendList.remove(removeFriend)) {
            // With a String argument this resolves to remove(Object), deleting the first matching
            // id rather than an index.
            oldSelectedFriendsIds.remove(removeFriend.getId());
            if (selectedFriendsIds.contains(removeFriend.getId())) {
                // Dropping the id here keeps later pages from flagging this friend and re-adding
                // its chip.
                selectedFriendsIds.remove(removeFriend.getId());
            }
            chipAdapter.notifyItemRemoved(index);
            txtFriendCount.setText("" + selectedFriendList.size());
            if (selectedFriendList.size() == 0)
                rvChips.setVisibility(View.GONE);
            else
                rvChips.setVisibility(View.VISIBLE);
            return true;
        }
        // not found by equality: fall back to the position of its id
        try {
            // This relies on oldSelectedFriendsIds mirroring the order of selectedFriendList. If
            // the id is absent, id_index is -1 and remove(-1) throws IndexOutOfBoundsException
            // before any list changes, so the method returns false.
            selectedFriendList.remove(id_index);
            oldSelectedFriendsIds.remove(removeFriend.getId());
            if (selectedFriendsIds.contains(removeFriend.getId())) {
                selectedFriendsIds.remove(removeFriend.getId());
            }
            chipAdapter.notifyItemRemoved(id_index);
            txtFriendCount.setText("" + selectedFriendList.size());
            if (selectedFriendList.size() == 0) rvChips.setVisibility(View.GONE);
            else rvChips.setVisibility(View.VISIBLE);
            return true;
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    /**
     * Installs the custom action bar and its handlers. It reads selectFriendsForAddWish and group,
     * so it runs after onCreate has parsed the intent. The title is Select Friends in wish mode,
     * New Group when the group is null or has an empty id, and Edit Group otherwise.
     */
    private void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.custom_action_bar_2);
            actionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(actionBar);

            viewCustomActionBar = actionBar.getCustomView();

            imgBack = viewCustomActionBar.findViewById(R.id.img_action_back);
            imgDone = viewCustomActionBar.findViewById(R.id.img_done);
            txtScreenTitle = viewCustomActionBar.findViewById(R.id.txt_screen_title);

            //set screen title
            txtScreenTitle.setText(selectFriendsForAddWish ? "Select Friends" :
                    (group == null || group.getId().isEmpty()) ? "New Group" : "Edit Group");

            //selected friend count visibility
            ((LinearLayout) viewCustomActionBar.findViewById(R.id.ll_selected_friend_count)).setVisibility(View.VISIBLE);
            txtFriendCount = viewCustomActionBar.findViewById(R.id.txt_member_count);

            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            imgDone.setOnClickListener(new View.OnClickListener() { // on done pressed
                @Override
                public void onClick(View view) {
                    // Counts are checked in order, too few first and then too many. For example,
                    // in group mode 1 chip gives the message that 2 friends are needed, and 101
                    // chips give Maximum 100.
                    if (selectedFriendList != null) {
                        if (selectedFriendList.size() >= grpMemberCountMin) {
                            if (selectedFriendList.size() <= grpMemberCountMax) {
                                // Wish mode hands the chosen friends back to the caller with
                                // RESULT_OK and closes; group mode stores them as members and
                                // opens ConfirmGroupActivity with the group and the same list.
                                if (selectFriendsForAddWish) {
                                    Intent returnIntent = new Intent();
                                    returnIntent.putParcelableArrayListExtra("STR_FRIEND_LIST_PARCEL", selectedFriendList);
                                    returnIntent.putExtra("result_from_activity", "SelectFriendsAct");
                                    setResult(RESULT_OK, returnIntent);
                                    finish();
                                } else {
                                    group.setMembers(selectedFriendList);

                                    Intent intent = new Intent(SelectFriendsActivity.this, ConfirmGroupActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("STR_GROUP_PARCEL", group);
                                    intent.putParcelableArrayListExtra("STR_FRIEND_LIST_PARCEL", selectedFriendList);
                                    intent.putExtra("from_activity", "SelectFriendsAct");
                                    startActivity(intent);
                                }
                            } else {
                                showMessage("Maximum "
                                        + grpMemberCountMax
                                        + " Friends can be added", Snackbar.LENGTH_SHORT);
                            }
                        } else {
                            showMessage(from_activity.equalsIgnoreCase("AddWishActivity") ? "Select atleast "
                                    + grpMemberCountMin
                                    + " friend."
                                    : "Atleast "
                                    + grpMemberCountMin
                                    + " friends needed to create a group.", Snackbar.LENGTH_SHORT);
                        }
                    }

                }
            });
        }
    }

    // Reads the caller and the preselected friends from the intent
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);

        // AddWishActivity or CreateSuggestAct selects wish mode, with a minimum of 1 and ids
        // preselected from a string list extra. MyGroupDetailsActivity edits the passed group with
        // its member ids preselected, and any other caller starts a new group. Without extras the
        // defaults stay.
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            from_activity = intent.getStringExtra("from_activity");
            if (!((from_activity.equalsIgnoreCase("AddWishActivity"))
                    || (from_activity.equalsIgnoreCase("CreateSuggestAct")))) {
                if (from_activity.equalsIgnoreCase("MyGroupDetailsActivity")) {
                    group = intent.getParcelableExtra("STR_GROUP_PARCEL");
                    selectedFriendsIds.addAll(group.getMemberIds());
                } else {
                    group = new Group();
                }
            } else {
                selectFriendsForAddWish = true;
                grpMemberCountMin = 1;
                selectedFriendsIds.addAll(intent.getStringArrayListExtra("STR_STRING_FRIEND_IDS_LIST"));

            }
        }
        setUpActionBar();

        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        pbLoading = findViewById(R.id.progress_circular);
        pbLoadingMore = findViewById(R.id.progress_circular_rv);

        llList = findViewById(R.id.ll_list);
        edtSearch = findViewById(R.id.edt_search);

        llNoData = findViewById(R.id.ll_no_data);
        llNoDataForWish = findViewById(R.id.ll_no_data_for_wish);
        llNoDataDefault = findViewById(R.id.ll_no_data_default);
        llNoDataCreateGroup = findViewById(R.id.ll_no_data_create_group);

        llNoData.setVisibility(View.GONE);
        pbLoading.setVisibility(View.GONE);
        pbLoadingMore.setVisibility(View.GONE);


        rvChips = findViewById(R.id.rv_chips);
        // Chips flow in a three-column grid and stay hidden until the first friend is added.
        rvChips.setLayoutManager(new GridLayoutManager(this, 3));
        rvChips.setVisibility(View.GONE);
        rvFriends = findViewById(R.id.rv_friends);
        rvFriends.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));


        selectedFriendList.clear();
        allFriendsList.clear();

        // One Snackbar is created here and reused by showMessage, which only swaps its text and
        // duration.
        snackbar = Snackbar.make(swipeRefreshLayout, "", Snackbar.LENGTH_SHORT);

        userId = UserPrefs.getAppUserId(getApplicationContext());
        authToken = UserPrefs.getAuthToken(getApplicationContext());

        // Loads the first page with an empty query, so the full friend list is requested.
        loadFriends("", true);

        rvChips.addOnItemTouchListener(new RecyclerItemTouchListener(this, rvChips, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onDoubleTap(View view, int position) {
                Log.d(TAG, "onDoubleTap() -->> position = " + position);
            }

            @Override
            public void onItemClick(View view, int position) {

                Log.d(TAG, "onItemClick() -->> position = " + position);
                // Tapping a chip unflags and removes that friend. The whole friend list is then
                // rebound, because the chip position gives no row position in rvFriends where the
                // check mark must disappear.
                if (position > -1 && position < chipAdapter.getCurrentList().size()) {

                    Friend friend = chipAdapter.getCurrentList().get(position);
                    friend.setSelected(false);
                    removeFriend(friend);
                    friendsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                Log.d(TAG, "onItemLongClick() -->> position = " + position);
            }
        }));


        rvFriends.addOnItemTouchListener(new RecyclerItemTouchListener(this, rvFriends, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onDoubleTap(View view, int position) {
                Log.d(TAG, "onDoubleTap() -->> position = " + position);
            }

            @Override
            public void onItemClick(View view, int position) {

                Log.d(TAG, "onItemClick() -->> position = " + position);
                if (chipAdapter.getCurrentList() != null) {
                    // Tapping a row toggles it: a selected friend is unflagged and its chip
                    // removed, otherwise it is flagged and added. Rebinding just that one row
                    // updates its check mark.
                    if (position > -1 && position < friendsAdapter.getCurrentList().size()) {
                        Friend friend = friendsAdapter.getCurrentList().get(position);
                        if (friend.isSelected()) {
                            friend.setSelected(false);
                            removeFriend(friend);
                        } else {
                            friend.setSelected(true);
                            addFriend(friend);
                        }
                        friendsAdapter.notifyItemRangeChanged(position, 1);
                    }
                } else {
                    Log.d(TAG, "chipAdapter.getCurrentList()==null");
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                Log.d(TAG, "onItemLongClick() -->> position = " + position);
            }
        }));
    }

    /**
     * Method to show messages on Snack Bar.
     */
    @Override
    public void showMessage(String txtMessage, @BaseTransientBottomBar.Duration int snackbarDuration) {
        // Does nothing until onCreate has created the Snackbar.
        if (snackbar != null)
            snackbar.setText(txtMessage).setDuration(snackbarDuration).show();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public Context getContext() {
        return SelectFriendsActivity.this;
    }

    @Override
    public void onBackPressed() {
        // Group mode uses the normal back behaviour. Wish mode reports RESULT_CANCELED with the
        // same marker extra as a successful return, so the caller can tell which screen answered.
        if (!selectFriendsForAddWish) {
            super.onBackPressed();
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result_from_activity", "SelectFriendsAct");
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The adapters are rebuilt on each start and given the existing lists, so selections and
        // loaded rows survive the screen being hidden and shown again.
        chipAdapter = new ChipAdapter();
        chipAdapter.submitList(selectedFriendList);

        rvChips.setAdapter(chipAdapter);

        friendsAdapter = new FriendAdapter();
        rvFriends.setAdapter(friendsAdapter);
        friendsAdapter.submitList(allFriendsList);

        if (friendsScrollListener == null) rvFriends.addOnScrollListener(friendsScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }


            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast holds because onCreate sets a LinearLayoutManager on rvFriends.
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Asks for the next page when the last row is visible and no load is running. For
                // example, 10 rows, first visible 3 and 7 visible give 3 + 7 = 10, which reaches
                // the end. A first visible position of -1 means no row is laid out, so that case
                // is skipped.
                if (!pagingState2.isLastPage && !pagingState2.isLoading) {
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0) {

                        int limit = 10; // minimum number of loaded items before loading the next page

                        // With fewer than 10 rows loaded no further page is requested, so short
                        // lists do not page.
                        if (totalItemCount >= limit) {
                            // Passes the current query so the next page matches what is already
                            // listed.
                            loadFriends(searchText, false);
                        }
                    }
                }
            }
        });

        // Pull-to-refresh only stops its own spinner; no reload is started.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        if (searchWatcher == null) edtSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trims the query. Blank or null text becomes the empty query, which requests all
                // friends.
                if (editable != null && !editable.toString().trim().isEmpty()) {
                    searchText = editable.toString().trim();
                    if (searchText == null || searchText.isEmpty()) return;
                } else {
                    searchText = "";
                }
                // Every change starts over: the list is emptied, paging is reset and the first
                // page of the new query is requested with the main spinner.
                allFriendsList.clear();
                friendsAdapter.notifyDataSetChanged();
                pagingState2.reset();
                loadFriends(searchText, true);
            }
        });
    }
}

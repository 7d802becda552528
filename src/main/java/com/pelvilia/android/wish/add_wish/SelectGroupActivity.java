/*
 * Lets the user pick groups from a paged, searchable list and shows the picks as removable chips
 * in a three-column grid. In the wish flow, Done returns the picks to the caller. onCreate reads
 * the caller and any preselected ids, then starts the first load. onStart attaches fresh adapters
 * to the shared static lists and registers touch, search and refresh listeners once. Each page
 * comes back through loadGroups' callback, which re-selects handed-in ids and appends the page via
 * showGroups. addSelectedGroup and removeSelectedGroup keep selectedGroups, selectedGroupIds, the
 * chips and the count text in step.
 */
package com.pelvilia.android.wish.add_wish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.pelvilia.android.friends.Group;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.RecyclerItemTouchListener;
import com.pelvilia.android.util.UserPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectGroupActivity extends AppCompatActivity implements ScreenHost {
    private static final String TAG = "SelectGroupActivity";

    private String fromActivity = "";
    /**
     * True only when from_activity is AddWishActivity or CreateSuggestAct, ignoring case; only
     * then are preselected ids read and does Done return a result.
     */
    private boolean fromWishFlow = false;

    private View rootView;
    private Snackbar snackbar = null;
    private String userId = "";
    private String authToken = "";
    private String searchText = "";

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView chipRecycler;
    private RecyclerView groupRecycler;
    private ProgressBar progressBar;
    private ProgressBar progressBarRv;
    private View noDataView;
    private EditText searchEdit;
    private TextView memberCountText;

    private ChipAdapter chipAdapter;
    private GroupSelectAdapter groupAdapter;

    /**
     * Static, so these lists outlive the activity and are shared by every instance. onCreate
     * clears the first two, while selectedGroupIds is replaced only in the wish flow.
     */
    private static ArrayList<Group> selectedGroups = new ArrayList<>();
    private static ArrayList<Group> groups = new ArrayList<>();
    /**
     * Holds ids of selected groups plus handed-in ids that no loaded page has matched yet.
     * addSelectedGroup checks it to refuse a second pick of the same id.
     */
    private static ArrayList<String> selectedGroupIds = new ArrayList<>();

    /**
     * Done accepts from 1 up to 100 selected groups.
     */
    private final int maxGroups = 100;
    private final int minGroups = 1;
    /**
     * Paging cursor passed to ApiService.loadGroups. Its loading flag blocks overlapping requests,
     * and a lastSyncId of -1 picks the top spinner.
     */
    private PagingState pagingState = new PagingState();
    /**
     * onStart runs on every return to the screen; this flag keeps the listeners from being added
     * twice.
     */
    private boolean listenersAdded = false;


    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Does nothing until onCreate has created the snackbar.
     */
    @Override
    public void showMessage(String message, int duration) {
        if (snackbar != null)
            snackbar.setText(message).setDuration(duration).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_group);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            fromActivity = intent.getStringExtra("from_activity");
            if (fromActivity.equalsIgnoreCase("AddWishActivity") || fromActivity.equalsIgnoreCase("CreateSuggestAct")) {
                fromWishFlow = true;
                // Replaces the static id list with the caller's list, which loadGroups matches
                // against each page it receives.
                selectedGroupIds = intent.getStringArrayListExtra("STR_STRING_GROUP_IDS_LIST");
            }
        }
        setupActionBar();

        rootView = findViewById(R.id.root_view);
        // root_view serves both as the snackbar anchor and as the swipe-refresh layout.
        swipeRefresh = findViewById(R.id.root_view);
        progressBar = findViewById(R.id.progress_circular);
        progressBarRv = findViewById(R.id.progress_circular_rv);
        searchEdit = findViewById(R.id.edt_search);
        noDataView = findViewById(R.id.ll_no_data);

        progressBar.setVisibility(View.GONE);
        progressBarRv.setVisibility(View.GONE);

        chipRecycler = findViewById(R.id.rv_chips);
        chipRecycler.setLayoutManager(new GridLayoutManager(this, 3));

        groupRecycler = findViewById(R.id.rv_groups);
        groupRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Drops entries the static lists still carry from an earlier instance.
        selectedGroups.clear();
        groups.clear();

        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);
        userId = UserPrefs.getAppUserId(this);
        authToken = UserPrefs.getAuthToken(getApplicationContext());
        // Starts with an empty search; the top spinner shows if pagingState's lastSyncId is still
        // -1.
        loadGroups("", true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each start builds new adapters over the same static list objects, so groups and picks
        // loaded earlier are drawn again.
        chipAdapter = new ChipAdapter();
        chipAdapter.submitList(selectedGroups);
        chipRecycler.setAdapter(chipAdapter);

        groupAdapter = new GroupSelectAdapter();
        groupRecycler.setAdapter(groupAdapter);
        groupAdapter.submitList(groups);

        // The listener bodies read the chipAdapter and groupAdapter fields when tapped, so they
        // act on the adapters made by the latest onStart.
        if (listenersAdded)
            return;
        listenersAdded = true;

        chipRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(this, chipRecycler, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemDoubleTap(View view, int position) {
                AppLogger.logDebug(TAG, "onDoubleTap() -->> position = " + position);
            }

            @Override
            public void onItemClick(View view, int position) {
                AppLogger.logDebug(TAG, "onItemClick() -->> position = " + position);

                if (position > -1 && position < chipAdapter.getCurrentList().size()) {

                    Group menuItem = chipAdapter.getCurrentList().get(position);
                    // Clearing joined first lets the group row drop its check mark when the list
                    // redraws.
                    menuItem.setJoined(false);
                    removeSelectedGroup(menuItem);
                    // The tapped chip's row in the group list is not known here, so every row is
                    // rebound.
                    groupAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                AppLogger.logDebug(TAG, "onItemLongClick() -->> position = " + position);
            }
        }));

        groupRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(this, groupRecycler, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemDoubleTap(View view, int position) {
                AppLogger.logDebug(TAG, "onDoubleTap() -->> position = " + position);
            }

            @Override
            public void onItemClick(View view, int position) {
                AppLogger.logDebug(TAG, "onItemClick() -->> position = " + position);

                if (chipAdapter.getCurrentList() != null) {
                    if (position > -1 && position < groupAdapter.getCurrentList().size()) {
                        Group menuItem = groupAdapter.getCurrentList().get(position);
                        // A tap toggles the pick: joined groups leave the chips, others are
                        // appended to them.
                        if (menuItem.isJoined()) {
                            menuItem.setJoined(false);
                            removeSelectedGroup(menuItem);
                        }
                        else {
                            menuItem.setJoined(true);
                            addSelectedGroup(menuItem);
                        }
                        // Rebinds only this row so its check mark follows the new state.
                        groupAdapter.notifyItemRangeChanged(position, 1);
                    }
                }
                else {
                    AppLogger.logDebug(TAG, "chipAdapter.getCurrentList()==null");
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                AppLogger.logDebug(TAG, "onItemLongClick() -->> position = " + position);
            }
        }));

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-blank text searches with the trimmed text. Blank or null text sets the
                // search to "", which reloads the unfiltered list.
                if (s != null && !s.toString().trim().isEmpty()) {
                    searchText = s.toString().trim();

                    if (searchText == null || searchText.isEmpty()) {
                        return;
                    }
                }
                else
                    searchText = "";

                // Each change restarts at the first page: the held list is emptied and paging
                // reset before loading. While a request is still loading, loadGroups returns at
                // once, so this text is not sent.
                groups.clear();
                groupAdapter.notifyDataSetChanged();
                pagingState.reset();
                loadGroups(searchText, true);
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling only stops the spinner; no reload starts.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Appends a page to the static groups list and tells the adapter about the new rows. A null or
     * empty page adds nothing but still updates the no-data view.
     */
    private void showGroups(List<Group> groupList) {
        if (groupList != null && !groupList.isEmpty()) {
            if (groups == null)
                groups = new ArrayList<>();

            int oldSize = groups.size();
            groups.addAll(groupList);

            if (groupAdapter.getItemCount() <= 0)
                groupAdapter.submitList(groups);
            else {
                // Announces only the appended range. With 20 groups held and 10 arriving, oldSize
                // is 20, so rows 20 to 29 are inserted.
                groupAdapter.notifyItemRangeInserted(oldSize, groupList.size());
            }
        }

        // Shown whenever no group is held, including after a failed first load.
        if (groups == null || groups.isEmpty())
            noDataView.setVisibility(View.VISIBLE);
        else
            noDataView.setVisibility(View.GONE);
    }

    /**
     * Requests one page for searchText, passing pagingState and the number of groups already held.
     * The result arrives in onResult on the callback.
     */
    private void loadGroups(String searchText, boolean showProgress) {

        if (pagingState.loading)
            return;

        // Top spinner for a first page when showProgress is set; otherwise the spinner below the
        // list.
        if (showProgress && pagingState.lastSyncId==-1)
            showProgress(true, false);
        else
            showProgress(false, true);

        ApiService.loadGroups(this, searchText, pagingState, groups.size(), new ListResponseCallback<Group>() {
            @Override
            public void onResult(int code, List<Group> list, String apiMessage) {

                // Only code 200 counts as success. Any other code shows apiMessage, yet the
                // returned list still goes through showGroups.
                boolean finalResponse = code == 200;
                if (finalResponse) {

                    // A lastSyncId of 0 or less is handled as a first page, so held groups and
                    // chips are dropped. selectedGroupIds is kept, so the loop below re-selects
                    // its ids that appear in this page.
                    if (pagingState.lastSyncId <= 0) {
                        groups.clear();
                        groupAdapter.notifyDataSetChanged();
                        selectedGroups.clear();
                        chipAdapter.notifyDataSetChanged();
                    }

                    // Re-select the loaded groups whose ids were handed in
                    if (selectedGroupIds != null && !selectedGroupIds.isEmpty()) {
                        // Each matched id is removed before addSelectedGroup, which returns early
                        // for any id still in selectedGroupIds. Ids not found in this page are kept
                        // for later pages.
                        ArrayList<String> savedIds = new ArrayList<>(selectedGroupIds);

                        for (int i=0; i<list.size(); i++) {
                            Group group = list.get(i);
                            if (savedIds.contains(group.getGroupId())) {
                                selectedGroupIds.remove(group.getGroupId());
                                group.setJoined(true);
                                addSelectedGroup(group);
                            }
                        }
                    }

                } else {
                    showMessage(apiMessage, Snackbar.LENGTH_LONG);
                }
                // Runs for both outcomes; all spinners are then hidden.
                showGroups(list);
                hideLoaders();
            }
        });
    }

    /**
     * The top spinner takes priority when both are asked for. At most one is made visible, and
     * neither is hidden here.
     */
    private void showProgress(boolean showTop, boolean showBottom) {
        if (showTop && progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        else if (showBottom && progressBarRv != null)
            progressBarRv.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both spinners and the swipe indicator, whichever of them was shown.
     */
    private void hideLoaders() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        if (progressBarRv != null)
            progressBarRv.setVisibility(View.GONE);
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
    }

    /**
     * Returns true when a chip was removed. pos and pos2 are read before any removal, so the chip
     * notification uses the index the group held.
     */
    private boolean removeSelectedGroup(Group group) {
        int pos = selectedGroups.indexOf(group);
        int pos2 = selectedGroupIds.indexOf(group.getGroupId());

        // First tries removal by equality. The id entry goes with it, and the count text and chip
        // visibility follow the new size.
        if (selectedGroups.remove(group)) {
            selectedGroupIds.remove(group.getGroupId());
            chipAdapter.notifyItemRemoved(pos);
            memberCountText.setText(""+selectedGroups.size());

            if (selectedGroups.size() == 0)
                chipRecycler.setVisibility(View.GONE);
            else
                chipRecycler.setVisibility(View.VISIBLE);

            return true;
        }
        else {
            // Otherwise removes by the id's index pos2, relying on both lists holding matching
            // entries at the same index, as addSelectedGroup appends to both together. An id
            // absent from the list gives -1, the removal throws, and false is returned.
            try {
                selectedGroups.remove(pos2);
                selectedGroupIds.remove(group.getGroupId());
                chipAdapter.notifyItemRemoved(pos);
                memberCountText.setText(""+selectedGroups.size());

                if (selectedGroups.size() == 0)
                    chipRecycler.setVisibility(View.GONE);
                else
                    chipRecycler.setVisibility(View.VISIBLE);

                return true;
            } catch (IndexOutOfBoundsException e) {
                return false;
            }
        }
    }

    /**
     * Ignores a group whose id is already listed. Otherwise it records the id, appends the chip,
     * scrolls to it and updates the count.
     */
    private void addSelectedGroup(Group group) {
        if(selectedGroupIds.contains(group.getGroupId()))
            return;

        selectedGroupIds.add(group.getGroupId());
        addIfAbsent(selectedGroups, group);

        if (selectedGroups.size() > 0) {
            int index = selectedGroups.size() - 1;
            chipAdapter.notifyItemInserted(index);
            // Rebinds the whole chip grid right after the single insert notice.
            chipAdapter.notifyDataSetChanged();
            chipRecycler.scrollToPosition(index);
            memberCountText.setText(""+selectedGroups.size());
        }

        if (selectedGroups.size() == 0)
            chipRecycler.setVisibility(View.GONE);
        else
            chipRecycler.setVisibility(View.VISIBLE);
    }

    // Adds the group unless every entry of a non-empty list already carries its id
    private void addIfAbsent(List<Group> list, Group group) {
        // Ids are compared ignoring case. Adding id 7 to entries 7 and 9 passes 7, stops at 9 and
        // appends; adding 7 to a list holding only 7 returns without adding.
        if (!list.isEmpty()) {
            Iterator<Group> iterator = list.iterator();
            do {
                if (!iterator.hasNext())
                    return;
            } while (iterator.next().getGroupId().equalsIgnoreCase(group.getGroupId()));
        }
        list.add(group);
    }

    /**
     * Also sets memberCountText, which addSelectedGroup and removeSelectedGroup write. It runs in
     * onCreate before the first load.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setCustomView(R.layout.custom_action_bar_2);
            actionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(actionBar);

            View view = actionBar.getCustomView();
            ImageView backImg = view.findViewById(R.id.img_action_back);
            ImageView doneImg = view.findViewById(R.id.img_done);
            TextView title = view.findViewById(R.id.txt_screen_title);
            LinearLayout llSelectedGroupCount = view.findViewById(R.id.ll_selected_friend_count);
            memberCountText = view.findViewById(R.id.txt_member_count);
            TextView txt_selected = view.findViewById(R.id.txt_selected);

            title.setText("Select Groups");
            llSelectedGroupCount.setVisibility(View.VISIBLE);
            txt_selected.setText("Groups Selected");

            backImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            doneImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectedGroups == null) {
                        return;
                    }

                    // Done enforces the count bounds before returning anything.
                    if (selectedGroups.size() < minGroups) {
                        showMessage("Minimum "+minGroups+" Group required",  Snackbar.LENGTH_SHORT);
                        return;
                    }

                    if (selectedGroups.size() > maxGroups) {
                        showMessage("Maximum "+maxGroups+" Groups can be added",  Snackbar.LENGTH_SHORT);
                        return;
                    }

                    // Outside the wish flow, Done does nothing once the checks pass.
                    if (fromWishFlow) {
                        Intent intent = new Intent();
                        // The selected Group objects travel as a parcelable list under
                        // STR_GROUP_LIST_PARCEL, tagged with this activity's name.
                        intent.putParcelableArrayListExtra("STR_GROUP_LIST_PARCEL", selectedGroups);
                        intent.putExtra("result_from_activity", "SelectGroupActivity");
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    }
                }
            });
        }
    }

    /**
     * Builds the launch intent with the extras onCreate reads. fromActivity must be
     * AddWishActivity or CreateSuggestAct for groupIdList to be used and for Done to return a
     * result.
     */
    public static Intent createIntent(Context context, String fromActivity, ArrayList<String> groupIdList) {
        Intent intent = new Intent(context, SelectGroupActivity.class);
        intent.putExtra("from_activity", fromActivity);
        intent.putStringArrayListExtra("STR_STRING_GROUP_IDS_LIST", groupIdList);
        return intent;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}

/*
 * Lists the user's groups and friends in one scrolling list, with search, pull-to-refresh, loading
 * on scroll and a tell-a-friend dialog. Every load goes through loadFriends, which asks ApiService
 * for rows and passes them to appendFriends. The shared friends list, its adapter and the
 * PagingState hold the state that every path reads. onStart restarts from an empty list with an
 * empty query, and onResume rebinds the search, tap and scroll listeners after removing earlier
 * ones. The host activity must implement both FriendsFragmentListener and ScreenHost, and
 * onCreateView must have built the views before onStart runs.
 */
package com.pelvilia.android.friends;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiService;
import com.pelvilia.android.api.ListResponseCallback;
import com.pelvilia.android.api.PagingState;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.group.MyGroupDetailsActivity;
import com.pelvilia.android.logging.AnalyticsEvents;
import com.pelvilia.android.search.SearchActivity;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.RecyclerItemTouchListener;
import com.pelvilia.android.util.TouchTargetKt;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.FriendsWishListActivity;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so the value is shared by every instance. onCreate sets it again.
     */
    private static String sUserId = "";
    private String mParam1;
    private String mParam2;
    private String token = "";
    /**
     * Rows in display order. appendFriends adds to this list and then tells the adapter, while the
     * search, refresh and reset paths clear it.
     */
    private ArrayList<ListItem> friends = new ArrayList<>();
    private GroupAndFriendAdapter adapter;
    /**
     * Set in onAttach and cleared in onDetach, so every use checks it for null.
     */
    private FriendsFragmentListener listener;
    private SwipeRefreshLayout swipeRefresh;
    private EditText searchEdit;
    private MaterialButton tellFriendButton, addFriendsButton, addFriendsButton2;
    private AlertDialog dialog;
    private View emptyView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Paging cursor shared by every load. loading blocks overlapping calls, lastSyncId decides
     * whether a reply replaces or extends the rows, and hasMore gates the scroll trigger.
     */
    private PagingState paging;
    /**
     * Stops a second tap from opening another screen. onResume clears it, and so does closing the
     * tell-a-friend dialog.
     */
    private boolean itemClicked = false;
    private String searchQuery = "";
    private TextWatcher searchWatcher;
    private RecyclerItemTouchListener itemTouchListener;
    private RecyclerView.OnScrollListener scrollListener;

    private ScreenHost activity;
    /**
     * Both add-friends buttons open the search screen tagged "FriendsFragment". The tell-a-friend
     * button opens the referral dialog and logs the tap.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_tell_friend:
                    showTellFriendDialog();
                    AnalyticsEvents.logTellAFriendClick(activity.getContext());
                    break;
                case R.id.btn_add_friends:
                case R.id.btn_add_friends_2:
                    Intent intent = SearchActivity.createIntent(activity.getContext(), "FriendsFragment");
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * paging is created here so that it exists before any lifecycle callback reads it.
     */
    public FriendsFragment() {
        paging = new PagingState();

        // Required empty public constructor
    }

    /**
     * The arguments go into a Bundle so that onCreate can read them back, including when the
     * system recreates the fragment.
     */
    public static FriendsFragment newInstance(String param1, String param2) {
        FriendsFragment fragment = new FriendsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing before the fragment is attached. The dialog shows the user's referral code. The
     * invite button shares the app and then closes the dialog, the close icon only closes it, and
     * any dismissal clears itemClicked.
     */
    private void showTellFriendDialog() {
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity.getContext());
            LayoutInflater layoutInflater = LayoutInflater.from(builder.getContext());
            View dialogView = layoutInflater.inflate(R.layout.tell_friend_dialog, null, false);
            MaterialButton inviteButton = dialogView.findViewById(R.id.btn_invite_now);
            TextView refCodeTxt = dialogView.findViewById(R.id.txt_referral_code);
            ImageView closeImg = dialogView.findViewById(R.id.img_close_dialog);

            refCodeTxt.setText(UserPrefs.getUserReferralCode(activity.getContext()));
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.shareApp(activity.getContext());
                    dialog.dismiss();
                }
            });
            builder.setView(dialogView);
            // dialog is kept in a field so that the click listeners, which run later, can dismiss
            // it.
            dialog = builder.create();
            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    itemClicked = false;
                }
            });

            Window window = dialog.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                // The window background is made transparent, so the inflated layout's own
                // background is what shows.
                decorView.setBackgroundColor(Color.TRANSPARENT);
            }


            dialog.show();
            TouchTargetKt.expandTouchTarget(inviteButton);
        }
    }

    /**
     * Returns the list to its empty starting state: it hides the inline spinner, resets the paging
     * cursor and clears the rows. It needs the views and the adapter that onCreateView creates.
     */
    private void resetList() {
        progressBar.setVisibility(View.GONE);

        paging.reset();
        friends.clear();
        adapter.notifyDataSetChanged();
    }


    /**
     * Returns at once while a load is running, so no overlapping request starts. An appending load
     * with lastSyncId still at -1 uses the host's progress indicator, and every other load shows
     * the inline spinner. The current row count is sent to ApiService along with the query and the
     * paging state.
     */
    private void loadFriends(String query, final boolean append) {
        if (paging.loading) {
            return;
        }
        if (append && paging.lastSyncId == -1) {
            showProgress(true, false);
        } else {
            showProgress(false, true);
        }
        ApiService.loadGroupsAndFriends(activity, query, paging, friends.size(), new ListResponseCallback<ListItem>() {
            @Override
            public void onResult(int code, List<ListItem> list, String message) {
                // A failed call still falls through: the message is shown, and whatever list came
                // back, possibly null, goes on to appendFriends.
                if (code != 200) {
                    showError(message, Snackbar.LENGTH_LONG);
                }
                // While lastSyncId is zero or below, the reply replaces the current rows instead
                // of adding to them.
                if (paging.lastSyncId <= 0) {
                    friends.clear();
                    adapter.notifyDataSetChanged();
                }
                appendFriends(list);
                hideProgress();
            }
        });
    }


    /**
     * Clears all three indicators, because showProgress may have used either the host's or the
     * inline one, and swipe refresh keeps its own.
     */
    private void hideProgress() {
        if (listener != null) {
            listener.hideProgress();
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }


    /**
     * Adds a batch of rows and updates the empty view. Example: with 10 rows shown and 5 arriving,
     * size is 10, and the adapter is told that 5 rows were inserted at position 10. An adapter
     * with no items instead receives the whole list through submitList. A null or empty batch adds
     * nothing, and the empty view shows whenever no rows remain.
     */
    private void appendFriends(List<ListItem> friendList) {
        if (friendList != null && !friendList.isEmpty()) {
            if (friends == null) {
                friends = new ArrayList<>();
            }

            int size = friends.size();
            friends.addAll(friendList);


            if (adapter.getItemCount() <= 0) {
                adapter.submitList(friends);
            } else {

                adapter.notifyItemRangeInserted(size, friendList.size());

            }

        }
        if (friends == null || friends.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows at most one indicator. It uses the host's indicator when showListener is set and a
     * host is attached, and otherwise the inline bar when showProgress is set.
     */
    private void showProgress(boolean showListener, boolean showProgress) {
        if (showListener && listener != null) {
            listener.showProgress();
        } else if (showProgress && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The second argument is forwarded as the message type, and the load callback passes
     * Snackbar.LENGTH_LONG. With no host attached, the error is dropped.
     */
    private void showError(String error, int code) {
        if (listener != null) {
            listener.showMessage(error, code);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from a screen that a tap opened allows taps again.
        itemClicked = false;
        // Each resume builds new listeners, so the previous ones are removed first to keep them
        // from stacking.
        if (searchWatcher != null) {
            searchEdit.removeTextChangedListener(searchWatcher);
        }
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-blank input becomes the trimmed query, and blank input becomes the empty
                // query. In both cases the rows and paging are cleared and a new load starts, one
                // for each text change. If a load is still running, loadFriends returns without a
                // request.
                if (s != null && !s.toString().trim().isEmpty()) {
                    searchQuery = s.toString().trim();
                    if (searchQuery == null || searchQuery.isEmpty()) {
                        return;
                    }
                } else {
                    searchQuery = "";
                }
                friends.clear();
                adapter.notifyDataSetChanged();
                paging.reset();
                loadFriends(searchQuery, true);
            }
        };
        searchEdit.addTextChangedListener(searchWatcher);
        if (itemTouchListener != null) {
            recyclerView.removeOnItemTouchListener(itemTouchListener);
        }
         itemTouchListener = new RecyclerItemTouchListener(getContext(), recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemDoubleTap(View view, int pos) {
                return;
            }

            @Override
            public void onItemClick(View view, int pos) {
                // Ignores taps while a screen opened by an earlier tap is pending, and taps
                // outside the adapter's current list.
                if (pos < 0 || itemClicked || adapter == null) {
                    return;
                }
                List<ListItem> mFriends = adapter.getCurrentList();
                if (mFriends == null || mFriends.isEmpty() || pos >= mFriends.size()) {
                    return;
                }

                Intent intent = null;
                ListItem item = mFriends.get(pos);
                // Type is matched without regard to case. A group opens its detail screen with the
                // group parcel and the "BottomNavActivity" origin. A friend is given the "Friend"
                // action and opens their wish list. Any other type opens nothing and leaves
                // itemClicked false.
                if (item.getType().equalsIgnoreCase("Group")) {
                    Group group = item.getGroup();
                    intent = new Intent(getContext(), MyGroupDetailsActivity.class);
                    intent.putExtra("from_activity", "BottomNavActivity");
                    intent.putExtra("STR_GROUP_PARCEL", group);
                } else if (item.getType().equalsIgnoreCase("Friend")) {
                    UserProfile f = item.getFriend();
                    f.setAction("Friend");
                    intent = FriendsWishListActivity.createIntent(getActivity(), "FriendsFragment", f);
                }
                if (intent != null) {
                    startActivity(intent);
                    itemClicked = true;
                }
            }

            @Override
            public void onItemLongClick(View view, int pos) {
                return;
            }
        });
        recyclerView.addOnItemTouchListener(itemTouchListener);
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
         scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalitemCount = linearLayoutManager.getItemCount();
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                // Starts a load when the last row is in view, no load is running, paging.hasMore
                // is false and the list holds at least 10 rows. Example: 4 rows visible from
                // position 8 of 12 gives 4 + 8 = 12 >= 12, and 12 >= 10, so a load starts with the
                // inline spinner.
                if (!paging.hasMore && !paging.loading && (visibleItemCount + firstVisibleItem >= totalitemCount) && firstVisibleItem >= 0) {
                    if (totalitemCount >= 10) {
                        loadFriends(searchQuery, false);
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        tellFriendButton.setOnClickListener(clickListener);
        addFriendsButton.setOnClickListener(clickListener);
        addFriendsButton2.setOnClickListener(clickListener);
        TouchTargetKt.expandTouchTarget(addFriendsButton2);
        TouchTargetKt.expandTouchTarget(searchEdit);
        // Pull-to-refresh empties the list and reloads with the current search query.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetList();
                loadFriends(searchQuery, true);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start drops the old rows and reloads with an empty query, whatever the search box
        // holds.
        resetList();
        loadFriends("", true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both interfaces. A host that lacks either one makes attaching
        // throw.
        if (context instanceof FriendsFragmentListener) {
            listener = (FriendsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (context instanceof ScreenHost) {
            activity = (ScreenHost) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement wishXActivity");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // The user id and auth token are read from UserPrefs each time the fragment is created.
        sUserId = UserPrefs.getAppUserId(getActivity().getApplicationContext());
        token = UserPrefs.getAuthToken(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_friends, container, false);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        tellFriendButton = rootView.findViewById(R.id.btn_tell_friend);
        addFriendsButton = rootView.findViewById(R.id.btn_add_friends);
        addFriendsButton2 = rootView.findViewById(R.id.btn_add_friends_2);
        searchEdit = rootView.findViewById(R.id.edt_search);
        emptyView = rootView.findViewById(R.id.ll_no_data);
        recyclerView = rootView.findViewById(R.id.rv_friends);
        progressBar = rootView.findViewById(R.id.progress_circular_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The empty view stays hidden until appendFriends first sets it from a result.
        emptyView.setVisibility(View.GONE);
        adapter = new GroupAndFriendAdapter();
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Implemented by the hosting activity to show messages and progress
     * on behalf of this fragment.
     */
    public interface FriendsFragmentListener {
        void showMessage(String message, int type);

        void showProgress();

        void hideProgress();
    }
}

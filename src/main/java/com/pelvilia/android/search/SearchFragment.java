package com.pelvilia.android.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ListResponseCallback;
import com.pelvilia.android.api.PagingState;
import com.pelvilia.android.api.ResponseCallback;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.TouchTargetKt;
import com.pelvilia.android.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SearchFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchFragment extends Fragment {
    /**
     * list of {@link UserProfile} found by the search
     */
    private ArrayList<UserProfile> users = new ArrayList<>();
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private SearchFragmentListener listener;
    private RecyclerView usersView;
    private EditText searchInput;
    /**
     * {@link SearchAdapter}
     */
    private SearchAdapter adapter;
    private String savedPref = "";
    private String cachedPref = "";
    /**
     * user's query text
     */
    private String query = "";

    /**
     * Replaced by a fresh PagingState for every new query, so paging restarts. searchUsers and the
     * scroll listener read its loading, hasMore and lastSyncId.
     */
    private PagingState paging = new PagingState();

    /**
     * this will be displayed when there are no data available
     */
    private View emptyView;
    private MaterialButton inviteButton;

    /**
     * Set in onAttach from the context, which must implement ScreenHost.
     */
    private ScreenHost activityHost;
    private ProgressBar progressBar;
    private TextWatcher queryWatcher;
    private RecyclerView.OnScrollListener pageScrollListener;

    private String firstParam;
    private String secondParam;

    /**
     * A null or empty list shows the empty view and hides the list. The list goes to the adapter
     * only when it has at least one item.
     */
    private void showUsers(ArrayList<UserProfile> users) {
        if(users != null && users.size() > 0) {
            usersView.setVisibility(View.VISIBLE);
            adapter.submitList(users);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            usersView.setVisibility(View.GONE);
        }
    }

    /**
     * hide progress bar
     */
    private void hideProgress() {
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * {@link SearchFragment.SearchFragmentListener}<br></br>
     * this method calls {@link SearchFragment.SearchFragmentListener#hideMessage()} to hide
     * the current message
     */
    private void dismissMessage() {
        if(listener != null) {
            listener.hideMessage();
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SearchFragment.
     */
    public static SearchFragment newInstance(String param1, String param2) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Marking the user "Adding" before the request makes the row bind an unclickable button. A
     * second request for the same user can't start while one is running.
     */
    private void addFriend(UserProfile user, final int position) {
        /**
         * set user's action to `Adding`
         */
        user.setAction("Adding");
        adapter.notifyItemChanged(position);
        dismissMessage();
        ApiRequests2.addFriend(activityHost, user, new ResponseCallback<UserProfile>() {
            @Override
            public void onResult(int statusCode, UserProfile data, String message) {
                // Any status other than 200 restores "Add" so the user can retry. The server
                // message is shown only if it is not blank.
                if(statusCode != 200) {
                    showMessage(message, Snackbar.LENGTH_LONG);
                    /**
                     * set user's action to `Add`
                     */
                    user.setAction("Add");
                } else {
                    user.setAction("Friend");
                    showMessage("Friend added successfully", Snackbar.LENGTH_SHORT);
                }
                // The row is looked up again by user, since the list may have changed since
                // Add was tapped.
                int current = users.indexOf(user);
                if(current >= 0) {
                    adapter.notifyItemChanged(current);
                }
                hideProgress();
            }
        });
    }

    /**
     * The request is skipped while paging.loading is true.
     */
    private void searchUsers(String query) {
        showProgress();
        if(!paging.loading) {
            ApiRequests2.getUsers(activityHost, query, paging, users.size(),
                    new ListResponseCallback<UserProfile>() {
                @Override
                public void onResult(int statusCode, List<UserProfile> data, String message) {
                    hideProgress();
                    // results with status -99991 are ignored
                    if(statusCode != -99991) {
                        if (statusCode != 200) {
                            showMessage(message, Snackbar.LENGTH_LONG);
                        } else {
                            // A lastSyncId of zero or below counts as the first page, so earlier
                            // results are cleared before the new ones are appended.
                            if(paging.lastSyncId <= 0) {
                                users.clear();
                                adapter.notifyDataSetChanged();
                            }
                            if(users == null) {
                                users = new ArrayList<>();
                            }
                            appendUsers(data);
                        }
                    }
                }
            });
        }
    }

    /**
     * @param users add finalized list of users which you want to append to the {@link SearchFragment#users}. and update the
     *              {@link SearchFragment#adapter} as well, if the `users` list is empty
     */
    private void appendUsers(List<UserProfile> users) {
        if(this.users != null) {
            int last = 0;
            // On an empty list, last stays 0 and the list object goes to the adapter first.
            // Otherwise last is the size before appending.
            if(this.users.isEmpty()) {
                adapter.submitList(this.users);
            } else {
                last = this.users.size();
            }
            this.users.addAll(users);
            if(this.users.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                usersView.setVisibility(View.GONE);
            } else {
                //number of newly added users
                int end = users.size();
                /**
                 * notify the {@link SearchAdapter} of the inserted range, starting at the old size
                 */
                adapter.notifyItemRangeInserted(last, end);
                usersView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            usersView.setVisibility(View.GONE);
        }
    }

    /**
     * show circular progress bar
     */
    private void showProgress() {
        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Blank messages are dropped. Nothing is shown once onDetach has cleared the listener.
     */
    private void showMessage(String message, int duration) {
        if(message != null && !message.trim().isEmpty()) {
            if(listener != null) {
                listener.showMessage(message, duration);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        /**
         * start a new search whenever the query text changes
         */
        searchInput.addTextChangedListener(queryWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty or whitespace-only input hides both the list and the empty view.
                if(editable == null || editable.toString().trim().isEmpty()) {
                    showUsers(new ArrayList<UserProfile>());
                    emptyView.setVisibility(View.GONE);
                } else {
                    // Surrounding whitespace is trimmed, so "  ann " searches for "ann".
                    query = editable.toString().trim();
                    if(query != null && !query.isEmpty()) {
                        // Every changed query starts over: results are cleared and paging is
                        // reset, so the first response is treated as the first page.
                        users.clear();
                        adapter.notifyDataSetChanged();
                        paging = new PagingState();
                        searchUsers(query);
                    } else {
                        showUsers(new ArrayList<UserProfile>());
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // load the next page when the list is scrolled to its end
        usersView.addOnScrollListener(pageScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int pastItems = linearLayoutManager.findFirstVisibleItemPosition();
                // A further page is requested only when hasMore and loading are both false. Three
                // more conditions must hold: visibleItemCount + pastItems reaches totalItemCount,
                // the list holds at least 10 rows, and a query is set. Example: 4 visible + 6 past
                // against 10 total triggers a load.
                if (!paging.hasMore) {
                    if (!paging.loading) {
                        if ((visibleItemCount + pastItems) >= totalItemCount) {
                            if (pastItems >= 0) {
                                if (totalItemCount >= 10) {
                                    if (query != null && !query.isEmpty()) {
                                        searchUsers(query);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        searchInput.removeTextChangedListener(queryWatcher);
        usersView.removeOnScrollListener(pageScrollListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        TouchTargetKt.expandTouchTarget(inviteButton);

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.shareApp(activityHost.getContext());
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both SearchFragmentListener and ScreenHost. Otherwise attaching
        // throws a RuntimeException.
        if (context instanceof SearchFragmentListener) {
            listener = (SearchFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if(context instanceof ScreenHost) {
            activityHost = (ScreenHost) context;
        } else  {
            throw new RuntimeException(context.toString()
                    + " must implement wishXActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
        cachedPref = UserPrefs.getAuthToken(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        progressBar = view.findViewById(R.id.progress_circular);
        // The progress bar and the empty view start hidden until a search runs.
        progressBar.setVisibility(View.GONE);
        emptyView = view.findViewById(R.id.ll_no_data);
        inviteButton = view.findViewById(R.id.btn_tell_friend);
        emptyView.setVisibility(View.GONE);
        searchInput = view.findViewById(R.id.edt_search);
        usersView = view.findViewById(R.id.rv_users);
        savedPref = UserPrefs.getAppUserId(getContext());
        usersView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // A tap on Add in any row comes back here and starts the friend request for that row.
        adapter = new SearchAdapter(new UserActionListener() {
            @Override
            public void onAddRequested(UserProfile user, int position) {
                addFriend(user, position);
            }
        });
        adapter.submitList(users);
        usersView.setAdapter(adapter);
        TouchTargetKt.expandTouchTarget(searchInput);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, showMessage and dismissMessage do nothing for callbacks that arrive later.
        listener = null;
    }

    /**
     * to display message and hide message
     */
    public interface SearchFragmentListener {
        /**
         * @param message message text that you want to show the user
         * @param duration {@link Snackbar} duration for which this message should be displayed to the user
         */
        void showMessage(String message, int duration);
        /**
         * Called before each friend request so that an older message is cleared first.
         */
        void hideMessage();
    }
}

/*
 * Shows a wallet screen with budget, expense and balance totals and a list of transactions loaded
 * page by page through ApiRequests2. Each onResume and each pull-to-refresh resets paging and
 * clears the transactions of the shared WalletData; loadWallet then fetches and updateUi renders
 * the WalletData it returns. Tapping the budget area opens an add-amount dialog, first fetching
 * currencies and opening a picker if no symbol is saved in UserPrefs. Adding an amount or clearing
 * history posts to the server and reloads from the first page. Tapping a wish-fulfil row opens
 * that wish's details, and the navigating flag blocks repeat taps until the next resume.
 */
package com.pelvilia.android.wallet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ListResponseCallback;
import com.pelvilia.android.api.PagingState;
import com.pelvilia.android.api.ResponseCallback;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.RecyclerItemTouchListener;
import com.pelvilia.android.util.TouchTargetKt;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.Wish;
import com.pelvilia.android.wish.WishDetailsActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WalletActivity extends AppCompatActivity implements ScreenHost {

    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView expensesList;
    private ExpenseAdapter adapter;
    private View viewDetailsLayout, budgetLayout, expensesLayout, noDataLayout;
    private ProgressBar progressBar, progressBarRv;
    private Snackbar snackbar;
    private TextView dateText, budgetCountText, expenseCountText, balanceText, currencySymbolText;
    private ImageView moreButton;
    private String fromActivity = "";
    /**
     * Starts empty and is filled only by loadCurrencies. showCurrencyDialog fetches from the
     * server whenever this list is empty or null, so the first picker opens only after a network
     * round trip.
     */
    private List<Currency> currencies = new ArrayList<>();
    /**
     * Read once in onCreate and compared with a wish creator's id to decide whether the details
     * screen opens as the user's own wish.
     */
    private String myUserId = "";
    /**
     * Replaced by the object that each successful load returns; until the first one, its currency
     * is null.
     */
    private WalletData walletData = new WalletData();
    /**
     * Set after the wish details screen is started and cleared in onResume, so a second tap before
     * the screen changes cannot start another one.
     */
    private boolean navigating = false;
    /**
     * onStart runs on every return to the screen. This flag stops the touch and scroll listeners
     * from being added to the list more than once, while the click and refresh listeners are
     * simply set again.
     */
    private boolean listListenersAdded = false;
    /**
     * Shared by the budget and expense areas but acts only for the budget view's id. A saved
     * currency symbol leads straight to the amount dialog; otherwise the currency picker comes
     * first.
     */
    private View.OnClickListener budgetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == com.pelvilia.android.R.id.ll_budget) {

                String currencySymbol = UserPrefs.getCountryCurrencySymbol(WalletActivity.this);
                if (currencySymbol != null && !currencySymbol.isEmpty()) {
                    showAddAmountDialog();
                } else {
                    showCurrencyDialog();
                }
            }
        }
    };
    /**
     * Kept as fields so the currency picker and a successful add can cancel the open amount
     * dialog.
     */
    private AlertDialog amountDialog = null, currencyDialog = null;
    /**
     * budgetText and expenseText hold the last totals formatted to two decimals. currencyCode
     * holds the selected currency's symbol, which is the value saved to UserPrefs and shown in the
     * dialog.
     */
    private String budgetText = "", expenseText = "", currencyCode = "";
    /**
     * Passed to ApiRequests2.loadWalletTransactions on every request and reset before each full reload.
     */
    private PagingState paging = new PagingState();

    private void dismissAmountDialog() {
        if (amountDialog != null) {
            amountDialog.cancel();
        }
    }

    /**
     * Does the same as dismissAmountDialog; the currency picker calls it before a fresh amount
     * dialog replaces the reference.
     */
    private void dismissAmountDialogAgain() {
        if (amountDialog != null) {
            amountDialog.cancel();
        }
    }

    /**
     * Callers pass the name of the screen they come from under the "from_activity" extra key.
     */
    public static Intent newIntent(Context context, String fromActivity) {
        Intent intent = new Intent(context, WalletActivity.class);
        intent.putExtra("from_activity", fromActivity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelvilia.android.R.layout.activity_wallet);

        setupActionBar();

        rootView = findViewById(com.pelvilia.android.R.id.root_view);
        swipeRefresh = findViewById(com.pelvilia.android.R.id.swipe_refresh);
        progressBar = findViewById(com.pelvilia.android.R.id.progress_circular);
        progressBarRv = findViewById(com.pelvilia.android.R.id.progress_circular_rv);
        // Both spinners start hidden; showProgress shows one per request and hideProgress hides
        // both.
        progressBar.setVisibility(View.GONE);
        progressBarRv.setVisibility(View.GONE);
        dateText = findViewById(com.pelvilia.android.R.id.txt_date);
        budgetCountText = findViewById(com.pelvilia.android.R.id.txt_budget_count);
        expenseCountText = findViewById(com.pelvilia.android.R.id.txt_expense_count);
        balanceText = findViewById(com.pelvilia.android.R.id.txt_balance);
        viewDetailsLayout = findViewById(com.pelvilia.android.R.id.ll_view_details);
        budgetLayout = findViewById(com.pelvilia.android.R.id.ll_budget);
        expensesLayout = findViewById(com.pelvilia.android.R.id.ll_expenses);
        noDataLayout = findViewById(com.pelvilia.android.R.id.ll_no_data);
        expensesList = findViewById(com.pelvilia.android.R.id.rv_expenses);
        // The scroll listener casts the layout manager back to LinearLayoutManager, so it must
        // stay one.
        expensesList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // A single Snackbar is created here and reused; showMessage only changes its text and
        // duration before showing it.
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);
        // The adapter is attached to the list only in updateUi, after a successful load.
        adapter = new ExpenseAdapter();
        myUserId = UserPrefs.getAppUserId(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing navigating lets row taps work again after returning from wish details. Every
        // resume then reloads from the first page with progress requested.
        navigating = false;
        resetWalletData();
        loadWallet(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart, so each start replaces the earlier refresh listener.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over from the first page. Passing false shows the small list
                // spinner alongside the swipe indicator, and hideProgress stops both.
                resetWalletData();
                loadWallet(false);
            }
        });
        // Both areas share one listener, which checks the view id.
        budgetLayout.setOnClickListener(budgetClickListener);
        expensesLayout.setOnClickListener(budgetClickListener);

        if (listListenersAdded) {
            return;
        }
        listListenersAdded = true;
        expensesList.addOnItemTouchListener(new RecyclerItemTouchListener(WalletActivity.this, expensesList,
                new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemDoubleTap(View v, int position) {
                        Log.d(WalletActivity.class.getSimpleName(), "onDoubleTap() -->> position = " + position);
                    }

                    @Override
                    public void onItemClick(View v, int position) {
                        Log.d(WalletActivity.class.getSimpleName(), "onItemClick() -->> position = " + position);

                        // Taps are ignored while navigating, and the position must fall inside the
                        // adapter's current list, so positions that no longer exist do nothing.
                        if (position >= 0 && !navigating && adapter != null) {
                            List<WalletTransaction> list = adapter.getCurrentList();
                            if (list != null && !list.isEmpty() && position < list.size()) {

                                WalletTransaction transaction = list.get(position);
                                String type = transaction.getType();
                                // Only wish-fulfil entries open a screen; for other types the tap
                                // is only logged.
                                if (type.equalsIgnoreCase(WalletTransaction.TYPE_WISH_FULFILL)) {
                                    Wish wish = transaction.getWish();
                                    // Changes the creator object held by the list item before the
                                    // wish is passed on.
                                    wish.getCreator().setAction("Friend");

                                    String from = "STR_FRIENDS_WISH";
                                    // The wish opens as the user's own when its creator id equals
                                    // the saved app user id, and as a friend's otherwise.
                                    if (myUserId.equals(wish.getCreator().getId())) {
                                        from = "STR_MY_WISH";
                                    }
                                    Intent intent = WishDetailsActivity.createIntent(WalletActivity.this,
                                            "WalletActivity", from, wish, false);
                                    startActivity(intent);
                                    // Set after startActivity, so further taps are dropped until
                                    // onResume clears the flag.
                                    navigating = true;
                                }
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(View v, int position) {
                        Log.d(WalletActivity.class.getSimpleName(), "onItemLongClick() -->> position = " + position);
                    }
                }));
        expensesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                           @Override
                           public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                               super.onScrollStateChanged(recyclerView, newState);
                           }

                           @Override
                           public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                               super.onScrolled(recyclerView, dx, dy);

                               LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                               // Number of visible items
                               int visibleItemCount = llm.getChildCount();
                               // Total number of items in the dataset
                               int totalItemCount = llm.getItemCount();
                               // The position of the first visible item
                               int firstVisibleItem = llm.findFirstVisibleItemPosition();

                               // Load the next page once the end of the list is reached
                               if (!paging.hasMore && !paging.loading) {
                                   // Example: with the first visible row at 5, 5 rows on screen
                                   // and 10 items, 5 + 5 >= 10 and 10 >= 10, so a request starts.
                                   // Lists under 10 items never trigger one. The request is also
                                   // gated on the paging flags as written above.
                                   if (((firstVisibleItem + visibleItemCount) >= totalItemCount) && firstVisibleItem >= 0 &&
                                           totalItemCount >= 10) {
                                       loadWallet(false);
                                   }
                               }
                           }
                       }
        );
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Replaces the title bar with a shared custom layout, then hides the parts this screen
            // does not show: the profile picture, brand text, bell, badge, and the invite and
            // add-friends buttons.
            actionBar.setCustomView(R.layout.bottom_nav_action_bar);
            actionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(actionBar);
            View actionView = actionBar.getCustomView();
            CircleImageView profileImgView = actionView.findViewById(R.id.img_action_profile_pic);
            profileImgView.setVisibility(View.GONE);
            LinearLayout wishxTxtLayout = actionView.findViewById(R.id.ll_wishx_text);
            TextView screenTitle = actionView.findViewById(R.id.txt_screen_title);
            screenTitle.setVisibility(View.VISIBLE);
            screenTitle.setText("Wallet");
            View bellIconLayout = actionView.findViewById(R.id.ll_bell_icon);
            TextView notificationCountText = actionView.findViewById(R.id.txt_nf_count);
            notificationCountText.setVisibility(View.GONE);
            wishxTxtLayout.setVisibility(View.GONE);
            bellIconLayout.setVisibility(View.GONE);
            // Kept as a field because updateUi shows this button only when there are transactions.
            moreButton = actionView.findViewById(com.pelvilia.android.R.id.img_more_vert_black);
            MaterialButton btnInvite = actionView.findViewById(R.id.action_btn_invite);
            MaterialButton btnAddFriends = actionView.findViewById(R.id.action_btn_add_friends);
            btnInvite.setVisibility(View.GONE);
            btnAddFriends.setVisibility(View.GONE);
            ImageView actionBackBtn = actionView.findViewById(R.id.img_action_back);
            actionBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMoreMenu(view);
                }
            });
            // Enlarges the tappable area of the small overflow icon.
            TouchTargetKt.expandTouchTarget(moreButton);
        }
    }

    /**
     * Sends the current walletData to the delete endpoint. The server message is shown on both
     * outcomes, and on status 200 the list is cleared and reloaded from the first page.
     */
    public void clearWallet(boolean showProgress) {
        if (showProgress) {
            showProgress(true, false);
        }
        ApiRequests2.deleteWalletHistory(this, walletData, new ResponseCallback<WalletData>() {
            @Override
            public void onResult(int status, WalletData data, String message) {
                // Progress is hidden before the branch, so it also clears on failure.
                hideProgress();
                if (status != 200) {
                    showMessage(message, Snackbar.LENGTH_LONG);
                } else {
                    showMessage(message, Snackbar.LENGTH_LONG);
                    resetWalletData();

                    loadWallet(true);
                }
            }
        });
    }

    private void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(WalletActivity.this, com.pelvilia.android.R.style.CustomMaterialDialog);
        builder.setTitle("Are you sure, you want to clear wallet history ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a ClassCastException is caught and logged; any other exception
                        // thrown while starting the request propagates.
                        try {
                            clearWallet(true);
                        } catch (ClassCastException e) {
                            AppLogger.logException(WalletActivity.class.getSimpleName(), "" + e);
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Renders walletData after a successful load and reads its currency without a null check. The
     * balance is computed here as budget minus expense: a budget of 500 and an expense of 120.5
     * give "380.50".
     */
    private void updateUi() {
        double budget = walletData.getBudget();
        double expense = walletData.getExpense();
        List<WalletTransaction> transactions = walletData.getTransactions();
        double balance = budget - expense;
        String sBalance = String.format("%.2f", balance);

        budgetText = String.format("%.2f", budget);
        expenseText = String.format("%.2f", expense);

        Currency currency = walletData.getCurrency();
        String currencySymbol = currency.getSymbol();
        // The symbol, not the code, is stored in currencyCode and saved to UserPrefs.
        // budgetClickListener later reads that saved symbol to skip the currency picker.
        currencyCode = currency.getSymbol();
        UserPrefs.saveCountryCurrencySymbol(WalletActivity.this, currencyCode);
        budgetCountText.setText(currencySymbol + " " + budgetText);
        expenseCountText.setText(currencySymbol + " " + expenseText);
        balanceText.setText(currencySymbol + " " + sBalance);
        adapter.setCurrencySymbol(currencySymbol);
        // submitList diffs the new list against the previous one by transaction id; setAdapter is
        // repeated on every successful load.
        adapter.submitList(transactions);
        expensesList.setAdapter(adapter);

        // The header shows today's date, not a transaction date, as weekday, day, month and year
        // in the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, d MMM yyyy");
        String formattedDate = simpleDateFormat.format(CommonUtils.getCurrentDate());
        dateText.setText("" + formattedDate);

        // Stays null until the amount dialog has been built once; after that it points at the
        // label of the latest dialog.
        if (currencySymbolText != null) {
            currencySymbolText.setText(currencyCode);
        }
        // An empty or null list hides the details panel and the overflow menu that offers
        // clearing, and shows the no-data layout instead.
        if (transactions != null && transactions.size() > 0) {
            viewDetailsLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
        } else {
            viewDetailsLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new dialog on every call and overwrites amountDialog and currencySymbolText. Only
     * the latest dialog can therefore be cancelled by dismissAmountDialog or relabelled by the
     * picker.
     */
    private void showAddAmountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(builder.getContext()).inflate(com.pelvilia.android.R.layout.wallet_dialog, null, false);
        EditText amountEdit = dialogView.findViewById(com.pelvilia.android.R.id.edt_amount);
        currencySymbolText = dialogView.findViewById(com.pelvilia.android.R.id.txt_currency_symbol);
        TextView invalidAmountText = dialogView.findViewById(com.pelvilia.android.R.id.txt_invalid_amount);
        ImageView closeBtn = dialogView.findViewById(com.pelvilia.android.R.id.img_close_dialog);
        invalidAmountText.setVisibility(View.GONE);

        // Reads the symbol from walletData's currency, which a successful load or the currency
        // picker sets.
        currencySymbolText.setText(walletData.getCurrency().getSymbol());
        currencySymbolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the symbol opens the picker, which cancels this dialog and opens a new
                // one once a currency is chosen.
                showCurrencyDialog();
            }
        });

        MaterialButton addBtn = dialogView.findViewById(com.pelvilia.android.R.id.btn_add_amount_ok);

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sAmount = amountEdit.getText().toString();
                if (sAmount != null) {
                    sAmount = sAmount.trim();
                    // Blank input returns quietly without showing the invalid-amount label.
                    if (sAmount.isEmpty()) {
                        return;
                    }
                    double amount = 0;
                    try {
                        // Text that cannot be parsed leaves amount at 0 and falls through to the
                        // invalid label, as zero or negative input does. "abc", "0" and "-5" all
                        // show the label, while "12.5" submits 12.5.
                        amount = Double.parseDouble(sAmount);
                    } catch (NumberFormatException e) {
                        AppLogger.logException(WalletActivity.class.getSimpleName(), "" + e);
                    }
                    if (amount > 0) {
                        // The dialog stays open here; addAmount cancels it only when the server
                        // accepts the amount.
                        addAmount(amount);
                        return;
                    }
                }
                invalidAmountText.setVisibility(View.VISIBLE);
            }
        });

        builder.setView(dialogView);
        amountDialog = builder.create();
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this dialog; walletData and the saved symbol stay unchanged.
                amountDialog.dismiss();
            }
        });
        amountDialog.show();
    }

    @Override
    public void showMessage(String message, int duration) {
        // Null, empty and whitespace-only messages are dropped, so callers can pass server
        // messages without checking them.
        if (snackbar != null && message != null && !message.trim().isEmpty()) {
            snackbar.setText(message).setDuration(duration).show();
        }
    }

    /**
     * Without a cached list it fetches currencies instead, and loadCurrencies calls back here once
     * a non-empty list arrives. Items are listed by symbol only, in list order, so a picked index
     * maps back to the same Currency.
     */
    private void showCurrencyDialog() {
        if (currencies != null && !currencies.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, com.pelvilia.android.R.style.AlertDialogFilter);
            builder.setTitle("Select Currency");
            List<String> symbols = new ArrayList<>();
            for (int i = 0; i < currencies.size(); i++) {
                Currency currency = currencies.get(i);
                String symbol = currency.getSymbol();
                symbols.add(symbol);
            }
            final String[] symbols2 = symbols.toArray(new String[]{});
            builder.setItems(symbols2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which >= 0 && which < symbols2.length) {
                        // A selection saves the symbol to UserPrefs and sets walletData's
                        // currency, whose code addAmount later sends.
                        currencyCode = symbols2[which];
                        if (currencies != null && !currencies.isEmpty() && currencies.size() > which) {
                            Currency currency = currencies.get(which);
                            walletData.setCurrency(currency);
                        }
                        UserPrefs.saveCountryCurrencySymbol(WalletActivity.this, currencyCode);
                        if (currencySymbolText != null && currencySymbolText != null) {
                            currencySymbolText.setText(currencyCode);
                        }
                    }
                    // After any tap on the picker, the open amount dialog is cancelled and a fresh
                    // one is built from the updated currency. This also happens when the picker
                    // was opened from budgetClickListener with no amount dialog open.
                    dismissAmountDialogAgain();
                    showAddAmountDialog();
                }
            });
            currencyDialog = builder.create();
            currencyDialog.show();
        } else {
            loadCurrencies();
        }
    }

    private boolean showMoreMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(com.pelvilia.android.R.menu.menu_wallet, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                // Only the clear-history item does anything, and it asks for confirmation first.
                if (itemId == R.id.action_clear_wallet) {
                    showClearDialog();
                }
                return false;
            }
        });

        return true;
    }

    /**
     * Stops both spinners and the swipe indicator, whichever one the request started.
     */
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (progressBarRv != null) {
            progressBarRv.setVisibility(View.GONE);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public String getTag() {
        // Fixed tag that this screen supplies through ScreenHost.
        return "WalletActivity";
    }

    @Override
    public Context getContext() {
        // Lets request helpers and the layout manager use this activity as their context.
        return this;
    }

    /**
     * On success, replaces the cached currencies with the server list and reopens the picker if
     * any were returned.
     */
    private void loadCurrencies() {
        showProgress(true, false);
        ApiRequests2.getWallets(this, new ListResponseCallback<Currency>() {
            @Override
            public void onResult(int status, List<Currency> list, String message) {
                if (status != 200) {
                    showMessage(message, Snackbar.LENGTH_LONG);
                } else {
                    if (currencies == null) {
                        currencies = new ArrayList<>();
                    }
                    // A null list from the server replaces the cache, so the next
                    // showCurrencyDialog call fetches again.
                    currencies = list;
                    if (currencies != null && !currencies.isEmpty()) {
                        showCurrencyDialog();
                    }
                }
                // Progress is hidden after the picker opens, on both outcomes.
                hideProgress();
            }
        });
    }

    /**
     * The circular spinner wins when both flags are set; with neither flag set, nothing changes.
     */
    private void showProgress(boolean showCircularProgress, boolean showLinearProgress) {
        if (showCircularProgress && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (showLinearProgress && progressBarRv != null) {
            progressBarRv.setVisibility(View.VISIBLE);
        }
    }

    private void addAmount(double amount) {
        showProgress(true, false);
        // Sends the selected currency's code, so walletData must hold a currency when the add
        // button is tapped.
        ApiRequests2.addBudget(this, amount, walletData.getCurrency().getCode(), new ResponseCallback<WalletData>() {
            @Override
            public void onResult(int status, WalletData data, String message) {
                hideProgress();
                if (status != 200) {
                    showMessage(message, Snackbar.LENGTH_LONG);
                } else {
                    // Only success closes the amount dialog; on failure it stays open with the
                    // entered amount.
                    dismissAmountDialog();
                    showMessage(message, Snackbar.LENGTH_LONG);
                    resetWalletData();
                    loadWallet(true);
                }
            }
        });
    }

    /**
     * Resets paging and empties the transaction list of the current walletData in place, so the
     * next load starts at offset 0.
     */
    private void resetWalletData() {
        paging.reset();
        walletData.getTransactions().clear();
        adapter.notifyDataSetChanged();
    }

    private void loadWallet(boolean showProgress) {
        // The full-screen spinner appears only for a requested reload while lastSyncId is below 0.
        // Otherwise the list spinner shows, as it does for refreshes and page loads.
        if (showProgress && paging.lastSyncId < 0) {
            showProgress(true, false);
        } else {
            showProgress(false, true);
        }
        // The offset is the number of transactions already held, which is 0 right after a reset.
        ApiRequests2.loadWalletTransactions(this, walletData, walletData.getTransactions().size(), this.paging,
                new ResponseCallback<WalletData>() {
                    @Override
                    public void onResult(int status, WalletData data, String message) {
                        if (status != 200) {
                            showMessage(message, Snackbar.LENGTH_LONG);
                        } else {
                            // Success also shows the server message, when it is not blank.
                            showMessage(message, Snackbar.LENGTH_LONG);
                            // The response object replaces walletData, so its list becomes the one
                            // that later resets clear and that later offsets count.
                            walletData = data;
                            updateUi();
                        }
                        hideProgress();
                    }
                });
    }
}

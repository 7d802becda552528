/*
 * Robolectric tests of the wallet screen, run against the in-process backend. Transactions are
 * written straight into the backend's wallet map. The screen is opened either from the home
 * screen's plus-minus menu or by its own intent. The assertions read the three total labels, the
 * intents the screen starts, its shown text and the requests the backend recorded. Each test first
 * signs Ann in through the shared signIn helper, so the wallet loads her data.
 */
package com.pelvilia.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.SplashScreenActivity;
import com.pelvilia.android.wallet.WalletActivity;

import java.util.ArrayList;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends SocialTest {

    /** A wish-fulfil transaction as the stand-in stores it when the user fulfils a wish. */
    private void fulfilled(Backend.User me, Backend.User owner, String wish) throws Exception {
        // Appends an entry to the list kept under the user's id, creating the list on first use.
        // Each entry has amount 5, so n calls add 5 × n to the expense total. The owner nested
        // under details decides whether the row opens as the user's own wish or as a friend's, as
        // the first test checks.
        backend.wallet.computeIfAbsent(me.id, k -> new ArrayList<>()).add(new JSONObject().put("id", backend.newId())
                .put("amount", 5).put("createdOn", Backend.now()).put("details", new JSONObject().put("type", "wishFulfill")
                        .put("message", "Fulfilled the wish " + wish).put("wish", new JSONObject().put("id", backend.newId())
                                .put("name", wish).put("owner", new JSONObject().put("id", owner.id).put("name", owner.name)))));
    }

    /**
     * Reads a label's text; it throws ClassCastException if the id does not name a TextView.
     */
    private static String text(WalletActivity wallet, int id) {
        return ((TextView) wallet.findViewById(id)).getText().toString();
    }

    /**
     * Twelve entries of 5 each give an expense total of 60. The page size of ten splits them into
     * a first page of ten and a second page of two.
     */
    @Test
    public void walletListsAddsAmountClearsAndOpensWishes() throws Exception {
        Backend.User ann = signIn("Ann"), bob = backend.addUser("Bob", "bob@example.com", "secret1", true);
        for (int i = 1; i <= 11; i++) {
            fulfilled(ann, bob, "Kite " + i);
        }
        // Seeded last, so it is the newest entry, and owned by Ann herself.
        fulfilled(ann, ann, "Book");
        // The app starts at the splash screen and moves on to the home screen that it starts; the
        // wallet is reached through that home screen's plus-minus menu.
        BottomNavActivity home = next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        home.findViewById(R.id.fl_plus_minus).performClick();
        home.findViewById(R.id.txt_wallet).performClick();
        // The wallet is built from the intent the home screen started, so it carries the same
        // extras the app passes.
        ActivityController<WalletActivity> controller = Robolectric.buildActivity(WalletActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        WalletActivity wallet = controller.get();
        RecyclerView list = wallet.findViewById(R.id.rv_expenses);
        // With no budget set, the balance is the budget minus the expense: 0.00 − 60.00 = −60.00.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        assertEquals("$ 0.00 $ 60.00 $ -60.00", text(wallet, R.id.txt_budget_count) + " "
                + text(wallet, R.id.txt_expense_count) + " " + text(wallet, R.id.txt_balance));
        // Scrolling far past the end loads the next page, which holds the remaining two of the
        // twelve rows.
        list.scrollBy(0, 10_000);
        await(() -> list.getAdapter().getItemCount() == 12);

        // the newest row is my own wish, the next a friend's
        list.scrollToPosition(0);
        await(() -> list.findViewHolderForAdapterPosition(1) != null);
        tapRow(list, 0);
        Intent intent = shadowOf(wallet).getNextStartedActivity();
        assertEquals("STR_MY_WISH", intent.getStringExtra("category_of_data"));
        // Pausing and resuming reloads the list from its first page, so the count drops back to
        // ten before row 1 is tapped.
        controller.pause().resume();
        await(() -> list.getAdapter().getItemCount() == 10 && list.findViewHolderForAdapterPosition(1) != null);
        tapRow(list, 1);
        assertEquals("STR_FRIENDS_WISH", shadowOf(wallet).getNextStartedActivity().getStringExtra("category_of_data"));

        // The currency symbol in the budget dialog opens a list of currencies. Picking position 1
        // switches the labels to euros, as the later totals show, and leaves the amount dialog as
        // the latest dialog.
        wallet.findViewById(R.id.ll_budget).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_currency_symbol).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ListView currencies = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        currencies.performItemClick(currencies.getAdapter().getView(1, null, currencies), 1, 1);
        AlertDialog amount = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) amount.findViewById(R.id.edt_amount)).setText("100");
        amount.findViewById(R.id.btn_add_amount_ok).performClick();
        // Adding 100 updates the label and also the budget stored for Ann on the backend.
        await(() -> text(wallet, R.id.txt_budget_count).equals("€ 100.00"));
        assertTrue(describe(wallet).contains("Amount Added Successfully."));
        assertEquals(100.0, backend.friendRoutes.budget.get(ann.id), 0);

        wallet.getSupportActionBar().getCustomView().findViewById(R.id.img_more_vert_black).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's clear item asks for confirmation, which the positive button gives.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_clear_wallet));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> describe(wallet).contains("Wallet History Deleted.")
                && wallet.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        // Clearing the history empties the list, but the totals keep the expense: 100.00 − 60.00 =
        // 40.00.
        assertEquals("€ 100.00 € 60.00 € 40.00", text(wallet, R.id.txt_budget_count) + " "
                + text(wallet, R.id.txt_expense_count) + " " + text(wallet, R.id.txt_balance));
    }

    /**
     * An amount of 0 is refused in the dialog itself: the dialog stays open with its error, and no
     * /wallet/amount request is sent.
     */
    @Test
    public void amountNotAboveZeroShowsInvalidAndSendsNothing() throws Exception {
        signIn("Ann");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, WalletActivity.newIntent(context, "BottomNavActivity")).setup().get();
        await(() -> text(wallet, R.id.txt_budget_count).equals("$ 0.00"));
        wallet.findViewById(R.id.ll_budget).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edt_amount)).setText("0");
        dialog.findViewById(R.id.btn_add_amount_ok).performClick();
        await(() -> dialog.findViewById(R.id.txt_invalid_amount).isShown());
        assertTrue(dialog.isShowing() && backend.requests().stream().noneMatch(r -> r.contains("/wallet/amount")));

        // a server with no currencies is asked once, not again and again
        backend.data.put("currencies", new JSONArray());
        dialog.findViewById(R.id.txt_currency_symbol).performClick();
        // The count is read again after 500 ms more, so that a repeated fetch would have had time
        // to show up.
        await(() -> requestsTo("/currency") == 1);
        settle(500);
        assertEquals(1, requestsTo("/currency"));
    }
}

/*
 * Exercises notifications on the home tab and on the list screen. Each test seeds the backend as
 * other users, so every notification belongs to Ann, then starts the app and waits on the list
 * contents. tap finds a row by its action type, taps it and waits for either a started screen or a
 * new dialog, and state reads the backend's record to confirm the notification was marked read.
 * The first two tests set ann before anything else, and state depends on it. The third test runs
 * its checks twice, once on home and once on the list screen.
 */
package com.pelvilia.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.adapters.HomeFragment;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.notification.NotificationActivity;
import com.pelvilia.android.notification.NotificationItem;
import com.pelvilia.android.wish.Wish;

import java.util.List;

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

/** Notifications: a tap on one (home and list), the list screen's paging, refresh and clear all. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends HomeAreaTest {
    /**
     * Set at the start of each test; state looks up this user's notifications.
     */
    private Backend.User ann;

    /**
     * Looks up the home fragment's notification list again on each call; get fails if the main
     * screen has no home fragment.
     */
    private static RecyclerView onHome(BottomNavActivity main) {
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragment)
                .findFirst().get().getView().findViewById(R.id.rv_top_notification);
    }

    /**
     * Taps the bell and builds the list screen from the intent that tap started, since Robolectric
     * records started intents without launching them.
     */
    private static ActivityController<NotificationActivity> openList(BottomNavActivity main) {
        main.getSupportActionBar().getCustomView().findViewById(R.id.ll_bell_icon).performClick();
        return Robolectric.buildActivity(NotificationActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @SuppressWarnings("unchecked")
    private static List<NotificationItem> items(RecyclerView list) {
        // Empty until an adapter is attached, so awaits on size keep polling; getCurrentList is
        // the list the adapter last received.
        return list.getAdapter() == null ? List.of() : ((ListAdapter<NotificationItem, ?>) list.getAdapter()).getCurrentList();
    }

    /**
     * Scans in display order and returns the index of the first item whose action equals type; if
     * no item matches, the test fails at once.
     */
    private static int position(RecyclerView list, String type) {
        for (int i = 0; i < items(list).size(); i++) {
            if (items(list).get(i).getAction().equals(type)) {
                return i;
            }
        }
        throw new AssertionError("no " + type);
    }

    /** Taps the list's notification of that type; returns the screen it opened (null: a dialog). */
    private static Intent tap(Activity on, RecyclerView list, String type) {
        // Kept so a dialog shown by this tap can be told apart from one left by an earlier step.
        Dialog before = ShadowDialog.getLatestDialog();
        tapRow(list, position(list, type));
        // Peeks so the intent stays pending for the return below; when a dialog appears instead,
        // getNextStartedActivity gives null.
        await(() -> shadowOf(on).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != before);
        return shadowOf(on).getNextStartedActivity();
    }

    private String state(String type) {
        // The first notification of that type decides; null means Ann has none of that type.
        for (JSONObject n : backend.notifications.get(ann.id)) {
            if (n.optString("type").equals(type)) {
                return n.optString("state");
            }
        }
        return null;
    }

    private static String id(Intent screen) {
        return ((Wish) screen.getParcelableExtra("STR_WISH_PARCEL")).getId();
    }

    @Test
    public void tappedNotificationIsReadAndOpensItsTarget() throws Exception {
        ann = signIn("Ann");
        Backend.User bob = user("Bob"), carl = user("Carl");
        backend.befriend(ann.id, bob.id);
        // The seeded items are a shared wish, a suggestion, Bob's claim on Ann's own wish and
        // Carl's friend request, hence the four rows awaited below.
        String shared = shareWish(bob, "Red scarf", ann);
        String suggested = as(bob, 1, "/suggest", new JSONObject().put("name", "Tea set").put("categoryId", "1")
                .put("friends", new JSONArray().put(ann.id))).getString("id");
        String own = shareWish(ann, "Green lamp", bob);
        as(bob, 2, "/wish/" + own + "/claim", new JSONObject());
        as(carl, 1, "/friend", new JSONObject().put("userId", ann.id));
        // With the friendship gone, the addedFriend notification leads to a dialog that offers to
        // add Carl instead of opening a screen.
        backend.friendships.remove(backend.friendship(ann.id, carl.id)); // Ann removed Carl since
        BottomNavActivity main = startApp();
        RecyclerView top = onHome(main);
        await(() -> items(top).size() == 4);

        // on home: a friend's shared wish, a suggestion
        Intent wish = tap(main, top, "wishShared");
        assertEquals("STR_FRIENDS_WISH " + shared, wish.getStringExtra("category_of_data") + " " + id(wish));
        // Returns to the main screen before the next tap, so the screen opened by the first tap is
        // no longer on top.
        returnTo(mainScreen);
        Intent suggestion = tap(main, top, "suggest");
        assertTrue(suggestion.getComponent().getClassName().endsWith("SuggestDetailsActivity"));
        assertEquals(suggested, id(suggestion));
        // Marking a notification read is its own request, so both states are awaited after the
        // taps.
        await(() -> "read".equals(state("wishShared")) && "read".equals(state("suggest")));

        // in the list: a claim of one's own wish, and a friend to add back
        ActivityController<NotificationActivity> screen = openList(main);
        NotificationActivity list = screen.get();
        RecyclerView rows = list.findViewById(R.id.rv_notification);
        await(() -> items(rows).size() == 4);
        Intent mine = tap(list, rows, "wishClaimed");
        assertEquals("STR_MY_WISH " + own, mine.getStringExtra("category_of_data") + " " + id(mine));
        returnTo(screen);
        // Null here means the tap showed the add-friend dialog instead of opening a screen.
        assertNull(tap(list, rows, "addedFriend"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Add Carl as friend to see shared wishes and events.", ((TextView) dialog.findViewById(R.id.txt_note)).getText().toString());
        // Add sends the friend request and, on success, opens Carl's profile; the asserts below
        // check the profile's id and the friendship now in the backend.
        dialog.findViewById(R.id.btn_add_friend).performClick();
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(carl.id, ((UserProfile) shadowOf(list).getNextStartedActivity().getParcelableExtra("STR_USER_PARCEL")).getId());
        assertNotNull(backend.friendship(ann.id, carl.id));
        assertEquals("read", state("wishClaimed"));
        assertEquals("read", state("addedFriend"));
    }

    @Test
    public void listPagesRefreshesAndClearsAll() throws Exception {
        ann = signIn("Ann");
        Backend.User bob = user("Bob");
        backend.befriend(ann.id, bob.id);
        // Twelve shared wishes give twelve notifications: a first page of ten, newest first, then
        // two more.
        for (int i = 1; i <= 12; i++) {
            shareWish(bob, "Wish " + i, ann);
        }
        NotificationActivity list = openList(startApp()).get();
        RecyclerView rows = list.findViewById(R.id.rv_notification);
        await(() -> items(rows).size() == 10);
        assertTrue(describe(list).contains("Bob shared the wish Wish 12 with you"));
        // Showing row index 9, the last of the page, asks for the next page.
        rows.scrollToPosition(9);
        await(() -> items(rows).size() == 12);

        shareWish(bob, "Wish 13", ann);
        pull(list.findViewById(R.id.swipe_refresh));
        // The pull resets the list to one page of ten with Wish 13 on top; paging then brings all
        // thirteen.
        await(() -> items(rows).size() == 10 && items(rows).get(0).getTitle().contains("Wish 13"));
        rows.scrollToPosition(9);
        await(() -> items(rows).size() == 13);

        list.getSupportActionBar().getCustomView().findViewById(R.id.img_more_vert_black).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_clear_all));
        // Clear all empties the list, shows the no-data text and removes Ann's entry from the
        // backend.
        await(() -> rows.getAdapter().getItemCount() == 0 && list.findViewById(R.id.txt_no_data).isShown());
        assertNull(backend.notifications.get(ann.id));
    }

    @Test
    public void senderGoneShowsWhyOnHomeAndInTheList() throws Exception {
        ann = signIn("Ann");
        Backend.User carl = user("Carl"), dave = user("Dave");
        as(carl, 1, "/friend", new JSONObject().put("userId", ann.id));
        // Carl's request stays while the friendship is gone, which gives an addedFriend row as in
        // the first test.
        backend.friendships.remove(backend.friendship(ann.id, carl.id));
        backend.befriend(ann.id, dave.id);
        shareWish(dave, "Old bike", ann);
        // Dave's account is inactive, so his shared wish can't be opened and a dialog gives the
        // reason instead.
        dave.active = false; // Dave left
        BottomNavActivity main = startApp();
        RecyclerView top = onHome(main);
        // Two rows: Dave's shared wish and Carl's request.
        await(() -> items(top).size() == 2);
        assertNull(tap(main, top, "wishShared"));
        assertEquals("Sorry, this content isn't available right now.\n",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_note)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Carl's account is gone before "Add" is tapped: the reason shows, nothing opens
        for (int i = 0; i < 2; i++) {
            // Carl is put back on each pass so the tap shows the add dialog, then removed before
            // Add so the profile lookup finds no account.
            backend.users.put(carl.id, carl);
            // The first pass runs on home and the second on the list screen opened from the bell.
            Activity screen = i == 0 ? main : openList(main).get();
            RecyclerView rows = i == 0 ? top : screen.findViewById(R.id.rv_notification);
            await(() -> items(rows).size() == 2);
            assertNull(tap(screen, rows, "addedFriend"));
            backend.users.remove(carl.id);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_friend).performClick();
            // The failure reason appears on the screen's message bar, read back from its snackbar.
            await(() -> "No account found for this email.".equals(lastMessage(screen)));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertNull(shadowOf(screen).getNextStartedActivity());
            // the dialog can be used again, and each later tap asks for the profile again
            assertTrue(dialog.findViewById(R.id.btn_add_friend).isClickable()
                    && !dialog.findViewById(R.id.progress_circular_dialog).isShown());
            dialog.dismiss();
            // Two more taps, each confirmed by one more request for Carl's profile, show that the
            // row asks again instead of reusing the failed result.
            for (int tap = 0; tap < 2; tap++) {
                long asked = requestsTo("/friend-by-userid/" + carl.id);
                tapRow(rows, position(rows, "addedFriend"));
                await(() -> requestsTo("/friend-by-userid/" + carl.id) == asked + 1);
                settle(300);
            }
        }
    }
}

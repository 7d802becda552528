package com.pelvilia.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Notifications: a tap on one (home and list), the list screen's paging, refresh and clear all. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends HomeAreaTest {
    private Backend.User ann, bob;

    private RecyclerView homeNotifications(BottomNavActivity main) {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get();
        return home.getView().findViewById(R.id.rv_top_notification);
    }

    @SuppressWarnings("unchecked")
    private static List<NotificationItem> items(RecyclerView list) {
        return list.getAdapter() == null ? List.of() : ((ListAdapter<NotificationItem, ?>) list.getAdapter()).getCurrentList();
    }

    /** Taps the list's notification of that type; returns the screen it opened (null: a dialog). */
    private static Intent tap(Activity on, RecyclerView list, String type) {
        List<NotificationItem> items = items(list);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getAction().equals(type)) {
                Dialog before = ShadowDialog.getLatestDialog();
                tapRow(list, i);
                await(() -> shadowOf(on).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != before);
                return shadowOf(on).getNextStartedActivity();
            }
        }
        throw new AssertionError("no " + type + " in " + items.size());
    }

    private String state(Backend.User user, String type) throws Exception {
        for (JSONObject n : backend.notifications.get(user.id)) {
            if (n.getString("type").equals(type)) {
                return n.getString("state");
            }
        }
        return null;
    }

    private ActivityController<NotificationActivity> openList(BottomNavActivity main) {
        main.getSupportActionBar().getCustomView().findViewById(R.id.ll_bell_icon).performClick();
        return org.robolectric.Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void tappedNotificationIsReadAndOpensItsTarget() throws Exception {
        ann = signIn("Ann");
        bob = user("Bob");
        Backend.User carl = user("Carl");
        backend.befriend(ann.id, bob.id);
        String shared = shareWish(bob, "Red scarf", ann);
        String suggested = as(bob, 1, "/suggest", new JSONObject().put("name", "Tea set").put("categoryId", "1")
                .put("friends", new JSONArray().put(ann.id))).getString("id");
        String own = shareWish(ann, "Green lamp", bob);
        as(bob, 2, "/wish/" + own + "/claim", new JSONObject());
        as(carl, 1, "/friend", new JSONObject().put("userId", ann.id));
        backend.friendships.remove(backend.friendship(ann.id, carl.id)); // Ann removed Carl since
        BottomNavActivity main = startApp();
        RecyclerView top = homeNotifications(main);
        await(() -> items(top).size() == 4);

        // on home: a friend's shared wish, a suggestion
        Intent wish = tap(main, top, "wishShared");
        assertEquals("STR_FRIENDS_WISH", wish.getStringExtra("category_of_data"));
        assertEquals(shared, ((Wish) wish.getParcelableExtra("STR_WISH_PARCEL")).getId());
        returnTo(mainScreen);
        Intent suggestion = tap(main, top, "suggest");
        assertEquals("SuggestDetailsActivity", suggestion.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        assertEquals(suggested, ((Wish) suggestion.getParcelableExtra("STR_WISH_PARCEL")).getId());
        await(() -> "read".equals(stateOf("wishShared")) && "read".equals(stateOf("suggest")));

        // in the list: a claim of one's own wish, and a friend to add back
        NotificationActivity list = openList(main).get();
        RecyclerView rows = list.findViewById(R.id.rv_notification);
        await(() -> items(rows).size() == 4);
        Intent mine = tap(list, rows, "wishClaimed");
        assertEquals("STR_MY_WISH", mine.getStringExtra("category_of_data"));
        assertEquals(own, ((Wish) mine.getParcelableExtra("STR_WISH_PARCEL")).getId());
        list.onBackPressed();
        list = openList(main).get();
        RecyclerView rows2 = list.findViewById(R.id.rv_notification);
        await(() -> items(rows2).size() == 4);
        assertEquals(null, tap(list, rows2, "addedFriend"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(describe(dialog).contains("Add Carl as friend to see shared wishes and events."));
        dialog.findViewById(R.id.btn_add_friend).performClick();
        NotificationActivity screen = list;
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent wishList = shadowOf(list).getNextStartedActivity();
        assertEquals(carl.id, ((UserProfile) wishList.getParcelableExtra("STR_USER_PARCEL")).getId());
        assertTrue(backend.friendship(ann.id, carl.id) != null);
        assertEquals("read", stateOf("wishClaimed"));
        assertEquals("read", stateOf("addedFriend"));
    }

    @Test
    public void listPagesRefreshesAndClearsAll() throws Exception {
        ann = signIn("Ann");
        bob = user("Bob");
        backend.befriend(ann.id, bob.id);
        for (int i = 1; i <= 12; i++) {
            shareWish(bob, "Wish " + i, ann);
        }
        NotificationActivity list = openList(startApp()).get();
        RecyclerView rows = list.findViewById(R.id.rv_notification);
        await(() -> items(rows).size() == 10);
        assertTrue(describe(list).contains("Bob shared the wish Wish 12 with you"));
        rows.scrollToPosition(9);
        await(() -> items(rows).size() == 12);

        shareWish(bob, "Wish 13", ann);
        pull(list.findViewById(R.id.swipe_refresh));
        await(() -> items(rows).size() == 10 && items(rows).get(0).getTitle().contains("Wish 13"));
        rows.scrollToPosition(9);
        await(() -> items(rows).size() == 13);

        list.getSupportActionBar().getCustomView().findViewById(R.id.img_more_vert_black).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_clear_all));
        await(() -> rows.getAdapter().getItemCount() == 0 && list.findViewById(R.id.txt_no_data).isShown());
        assertEquals(null, backend.notifications.get(ann.id));
        assertTrue(backend.requests().contains("DELETE /api-prod/notification"));
    }

    @Test
    public void senderGoneShowsWhyOnHomeAndInTheList() throws Exception {
        ann = signIn("Ann");
        Backend.User carl = user("Carl"), dave = user("Dave");
        as(carl, 1, "/friend", new JSONObject().put("userId", ann.id));
        backend.friendships.remove(backend.friendship(ann.id, carl.id));
        backend.befriend(ann.id, dave.id);
        shareWish(dave, "Old bike", ann);
        dave.active = false; // Dave left
        BottomNavActivity main = startApp();
        RecyclerView top = homeNotifications(main);
        await(() -> items(top).size() == 2);
        assertEquals(null, tap(main, top, "wishShared"));
        assertTrue(describe(ShadowDialog.getLatestDialog()).contains("Sorry, this content isn't available right now."));
        ShadowDialog.getLatestDialog().dismiss();

        // Carl's account is gone before "Add" is tapped: the reason shows, nothing opens
        assertEquals(null, tap(main, top, "addedFriend"));
        backend.users.remove(carl.id);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_friend).performClick();
        await(() -> "No account found for this email.".equals(lastMessage(main)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        backend.users.put(carl.id, carl);
        NotificationActivity list = openList(main).get();
        RecyclerView rows = list.findViewById(R.id.rv_notification);
        await(() -> items(rows).size() == 2);
        assertEquals(null, tap(list, rows, "addedFriend"));
        backend.users.remove(carl.id);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_friend).performClick();
        await(() -> "No account found for this email.".equals(lastMessage(list)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    private String stateOf(String type) {
        try {
            return state(ann, type);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a dialog shows. */
    static String describe(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof android.widget.TextView && view.isShown()) {
            out.append(((android.widget.TextView) view).getText()).append("|");
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}

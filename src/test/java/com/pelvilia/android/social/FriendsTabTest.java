/*
 * A single Robolectric test drives the Friends tab of the home screen against the fake backend. It
 * covers paging, search filtering, pull to refresh, tapping group and friend rows, the referral
 * invite dialog and the add-friends button. names reads the adapter's current list rather than the
 * laid-out views, so counts include rows off screen. Loading is asynchronous, so each step waits
 * for an expected list state before the next one acts.
 */
package com.pelvilia.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.SplashScreenActivity;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.friends.Friend;
import com.pelvilia.android.friends.FriendsFragment;
import com.pelvilia.android.friends.Group;
import com.pelvilia.android.friends.GroupAndFriendAdapter;
import com.pelvilia.android.friends.ListItem;
import com.pelvilia.android.group.MyGroupDetailsActivity;
import com.pelvilia.android.search.SearchActivity;
import com.pelvilia.android.wish.FriendsWishListActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FriendsTabTest extends SocialTest {

    /**
     * Group rows contribute the group's name and every other row the friend's name, in adapter
     * order.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (ListItem item : ((GroupAndFriendAdapter) list.getAdapter()).getCurrentList()) {
            names.add(item.getType().equals("Group") ? item.getGroup().getGroupName() : item.getFriend().getName());
        }
        return names;
    }

    @Test
    public void friendsTabListsFiltersRefreshesAndOpens() throws Exception {
        Backend.User ann = signIn("Ann");
        Backend.User bob = backend.addUser("Bob", "bob@example.com", "secret1", true);
        backend.befriend(ann.id, bob.id);
        // Eleven more friends, Cy10 to Cy20, make 12 with Bob, more than one page of 10.
        for (int i = 10; i < 21; i++) {
            backend.befriend(ann.id, backend.addUser("Cy" + i, "cy" + i + "@example.com", "secret1", true).id);
        }
        // next follows the splash screen to the home screen it starts.
        BottomNavActivity home = next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        home.findViewById(R.id.fl_friend).performClick();
        View tab = home.getSupportFragmentManager().getFragments().stream()
                .filter(fr -> fr instanceof FriendsFragment).findFirst().get().getView();
        RecyclerView list = tab.findViewById(R.id.rv_friends);
        // a page of 10, then the rest when the list is scrolled to its end
        await(() -> names(list).size() == 10);
        // Scrolling far past the end loads the second page: 10 + 2 = 12 rows.
        list.scrollBy(0, 10_000);
        await(() -> names(list).size() == 12);
        assertEquals(List.of("Bob", "Cy10"), names(list).subList(0, 2));

        ((TextView) tab.findViewById(R.id.edt_search)).setText("bo");
        // "bo" matches only Bob, and clearing the text brings back the first page of 10.
        await(() -> names(list).equals(List.of("Bob")));
        ((TextView) tab.findViewById(R.id.edt_search)).setText("");
        await(() -> names(list).size() == 10);

        // a group made meanwhile shows after a pull to refresh
        boolean[] made = {false};
        // The group is made through the app's API call, not the UI; the callback flag shows the
        // backend holds it before the refresh.
        ApiRequests2.createGroup(home, new Group("", "Hikers", "", List.of(new Friend(bob.id, "Bob", "", ""))), (c, g, m) -> made[0] = true);
        await(() -> made[0]);
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection lets onRefresh run as a pull would.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(tab.findViewById(R.id.swipe_refresh))).onRefresh();
        // After the refresh the new group is listed first, ahead of the friends.
        await(() -> names(list).indexOf("Hikers") == 0);

        tapRow(list, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MyGroupDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Hikers", ((Group) intent.getParcelableExtra("STR_GROUP_PARCEL")).getGroupName());

        tab.findViewById(R.id.btn_tell_friend).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The referral code is "PV" followed by the user's id.
        assertEquals("PV" + ann.id, ((TextView) dialog.findViewById(R.id.txt_referral_code)).getText().toString());
        dialog.findViewById(R.id.btn_invite_now).performClick();
        intent = shadowOf(home).getNextStartedActivity();
        // Invite Now wraps an ACTION_SEND intent carrying the code in its text inside a chooser.
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        Intent share = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("PV" + ann.id));

        // closing the dialog lets the list open a screen again
        tapRow(list, 1);
        intent = shadowOf(home).getNextStartedActivity();
        // Row 1 is Bob, whose tap opens his wish list with his profile parcelled.
        assertEquals(FriendsWishListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Bob", ((UserProfile) intent.getParcelableExtra("STR_USER_PARCEL")).getName());

        tab.findViewById(R.id.btn_add_friends).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}

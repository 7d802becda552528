/*
 * Tests of user search against the fake backend. One test reaches SearchActivity from the home
 * screen's plus menu, pages through results and adds a friend. It then checks the blank-query
 * state and the invite button. The other test opens search directly and makes the add fail by
 * deleting the user between listing and tapping.
 */
package com.pelvilia.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.SplashScreenActivity;
import com.pelvilia.android.api.ErrorMessages;
import com.pelvilia.android.invite.InviteActivity;
import com.pelvilia.android.search.SearchActivity;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends SocialTest {

    @Test
    public void searchListsUsersAndAddsAFriend() {
        Backend.User ann = signIn("Ann");
        // Bob is already a friend; Bo10 to Bo20 are not, so "bo" matches 12 users.
        backend.befriend(ann.id, backend.addUser("Bob", "bob@example.com", "secret1", true).id);
        for (int i = 10; i < 21; i++) {
            backend.addUser("Bo" + i, "bo" + i + "@example.com", "secret1", true);
        }
        BottomNavActivity home = next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        home.findViewById(R.id.fl_plus_minus).performClick();
        home.findViewById(R.id.txt_search).performClick();
        SearchActivity search = next(home);
        RecyclerView list = search.findViewById(R.id.rv_users);
        ((TextView) search.findViewById(R.id.edt_search)).setText("bo");
        // The first page holds 10; scrolling to the end loads the other 2.
        await(() -> list.getAdapter().getItemCount() == 10);
        list.scrollBy(0, 10_000);
        await(() -> list.getAdapter().getItemCount() == 12);
        // Scrolling back makes the first row's holder bound before its button is read.
        list.scrollToPosition(0);
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        TextView add = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_add);
        assertEquals("Add", add.getText().toString());
        add.performClick();
        await(() -> describe(search).contains("Friend added successfully"));
        assertEquals("Friend", add.getText().toString());
        // The backend now has a friendship with bo10, the user in row 0.
        assertNotNull(backend.friendship(ann.id, backend.userByEmail("bo10@example.com").id));

        ((TextView) search.findViewById(R.id.edt_search)).setText("  ");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.ll_no_data).getVisibility());

        search.getSupportActionBar().getCustomView().findViewById(R.id.action_btn_invite).performClick();
        assertEquals(InviteActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedAddShowsTheErrorAndOffersAddAgain() {
        Backend.User ann = signIn("Ann");
        Backend.User dee = backend.addUser("Dee", "dee@example.com", "secret1", true);
        // createIntent with "FriendsFragment" opens search directly, without the home screen.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, SearchActivity.createIntent(context, "FriendsFragment")).setup().get();
        RecyclerView list = search.findViewById(R.id.rv_users);
        ((TextView) search.findViewById(R.id.edt_search)).setText("dee");
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Dee is removed after she is listed, so the add request fails with the userNotFound
        // error, whose text comes from ErrorMessages.
        backend.users.remove(dee.id);
        TextView add = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_add);
        add.performClick();
        await(() -> describe(search).contains(ErrorMessages.getErrorMessage(context, "userNotFound", "")));
        // On failure the button goes back to Add and no friendship is stored.
        assertEquals("Add", add.getText().toString());
        assertTrue(backend.friendshipsOf(ann.id).isEmpty());
    }
}

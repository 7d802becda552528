/*
 * Drives the home tab from start to end. Each test seeds the backend as other users, signs Ann in
 * and starts the app from its launcher. Loads finish asynchronously, so each check waits on list
 * counts before it asserts. home finds the tab's view among the main screen's fragments and count
 * reads one list's adapter, and every await poll evaluates both again. The first test covers
 * lists, taps, paging and refresh in one sequence where each step relies on the state the earlier
 * ones left. The second covers the empty home, whose button plays the home video.
 */
package com.pelvilia.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.VideoActivity;
import com.pelvilia.android.adapters.HomeFragment;
import com.pelvilia.android.wish.Wish;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** The home tab: its lists from the stand-in, a tap on each, "see more", paging, refresh, video. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends HomeAreaTest {
    /**
     * Looks up the HomeFragment again on each call; get throws if the main screen holds no such
     * fragment, so it is only usable after startApp.
     */
    private static View home(BottomNavActivity main) {
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragment)
                .findFirst().get().getView();
    }

    /**
     * Returns 0 instead of failing while the list has no adapter yet, so an await on a count just
     * keeps polling until the first load sets one.
     */
    private static int count(View home, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) home.findViewById(list)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Test
    public void homeShowsWishesInspirationsNotificationsEventsAndOpensThem() throws Exception {
        Backend.User ann = signIn("Ann"), bob = user("Bob");
        backend.befriend(ann.id, bob.id);
        String wishId = shareWish(bob, "Red scarf", ann);
        // Three days ahead, in day/month/year form, so the event counts as upcoming; 86400000 ms
        // is one day.
        String in3Days = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(System.currentTimeMillis() + 3 * 86400000L));
        as(bob, 1, "/event", new JSONObject().put("name", "Bob's birthday").put("eventTypeId", "1").put("eventDate", in3Days));
        JSONArray products = backend.data.getJSONArray("products");
        // Copies the first product seven times as p6 to p12; with the five seeded products this
        // makes twelve, a first page of ten and then two more.
        for (int i = 6; i <= 12; i++) {
            products.put(new JSONObject(products.getJSONObject(0).toString()).put("id", "p" + i).put("name", "Product " + i));
        }
        BottomNavActivity main = startApp();
        View root = home(main);
        // All four lists load by separate requests in no set order, so they are awaited together.
        await(() -> count(root, R.id.rv_top_wishes) == 1 && count(root, R.id.rv_upcoming_events) == 1
                && count(root, R.id.rv_top_notification) == 1 && count(root, R.id.rv_product) == 10);
        String shown = describe(main);
        assertTrue(shown, shown.contains("[Notifications, Bob, Upcoming Events, Bob's birthday")
                && shown.contains("Friends' Wishes, Red scarf, Bob, Inspiration Board, See More, Bamboo toothbrush set"));

        // more inspirations when scrolled to the bottom
        NestedScrollView scroll = root.findViewById(R.id.nested_scroll);
        // Scrolls until the content's bottom edge meets the viewport's bottom, which is what asks
        // for the next inspiration page.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getMeasuredHeight());
        await(() -> count(root, R.id.rv_product) == 12);

        tapRow(root.findViewById(R.id.rv_top_wishes), 0);
        Intent wish = shadowOf(main).getNextStartedActivity();
        // Category and wish id are joined into one string, so a mismatch reports both parts.
        assertEquals("STR_FRIENDS_WISH " + wishId, wish.getStringExtra("category_of_data") + " "
                + ((Wish) wish.getParcelableExtra("STR_WISH_PARCEL")).getId());
        int[] lists = {R.id.rv_upcoming_events, R.id.rv_product};
        String[] screens = {"EventDetailsActivity", "InspireDetailsActivity"};
        // Each pass first returns to the main screen, so the screen opened by the previous tap no
        // longer counts, then taps the first row and reads which screen was started.
        for (int i = 0; i < 2; i++) {
            returnTo(mainScreen);
            tapRow(root.findViewById(lists[i]), 0);
            assertEquals(screens[i], opened(main));
        }
        root.findViewById(R.id.txt_see_more).performClick();
        assertEquals("InspireSuggestListActivity", opened(main));

        // pull to refresh shows what arrived since, ten a page, and the row pages on again
        for (int i = 1; i <= 9; i++) {
            shareWish(bob, "Gift " + i, ann);
        }
        shareWish(bob, "Blue hat", ann);
        scroll.scrollTo(0, 0);
        pull(root.findViewById(R.id.swipe_refresh));
        // After the pull the list is back to one page: exactly ten rows, with Blue hat first and
        // Gift 9 next.
        await(() -> count(root, R.id.rv_top_wishes) == 10 && describe(main).contains("Friends' Wishes, Blue hat, Bob, Gift 9"));
        RecyclerView wishes = root.findViewById(R.id.rv_top_wishes);
        // Reaching row index 9, the last of the page, loads the next page, which holds the one
        // older wish and gives eleven rows.
        wishes.scrollToPosition(9);
        await(() -> count(root, R.id.rv_top_wishes) == 11);
    }

    @Test
    public void getStartedOnAnEmptyHomePlaysTheHomeVideo() {
        // Ann has no wishes, friends or events, so home shows its first-time view instead of the
        // lists.
        signIn("Ann");
        BottomNavActivity main = startApp();
        await(() -> home(main).findViewById(R.id.ll_first_time_view_2).isShown());
        home(main).findViewById(R.id.btn_get_start).performClick();
        VideoActivity video = next(main);
        // The player is taken as the first child of the content root, so this relies on the video
        // screen's layout placing it there.
        VideoView player = (VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://app.example/images/home/intro.mp4", shadowOf(player).getVideoURIString());
        // START means playback was started, not only that a URI was set.
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
    }
}

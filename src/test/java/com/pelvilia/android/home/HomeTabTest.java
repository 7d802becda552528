package com.pelvilia.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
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

/** The home tab: its lists from the stand-in, a tap on each, "see more", paging, refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends HomeAreaTest {
    private View home(BottomNavActivity main) {
        HomeFragment[] home = {null};
        await(() -> (home[0] = (HomeFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment && f.isResumed()).findFirst().orElse(null)) != null);
        return home[0].getView();
    }

    private static int count(View root, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) root.findViewById(list)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Test
    public void homeShowsWishesInspirationsNotificationsEventsAndOpensThem() throws Exception {
        Backend.User ann = signIn("Ann");
        Backend.User bob = user("Bob");
        backend.befriend(ann.id, bob.id);
        String wishId = shareWish(bob, "Red scarf", ann);
        String in3Days = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(System.currentTimeMillis() + 3 * 86400000L));
        as(bob, 1, "/event", new JSONObject().put("name", "Bob's birthday").put("description", "Cake")
                .put("eventTypeId", "1").put("eventDate", in3Days));
        JSONArray products = backend.data.getJSONArray("products");
        for (int i = 6; i <= 12; i++) {
            products.put(new JSONObject(products.getJSONObject(0).toString()).put("id", "p" + i).put("name", "Product " + i));
        }
        BottomNavActivity main = startApp();
        View root = home(main);
        await(() -> count(root, R.id.rv_top_wishes) == 1 && count(root, R.id.rv_upcoming_events) == 1
                && count(root, R.id.rv_top_notification) == 1 && count(root, R.id.rv_product) == 10);
        String shown = describe(main);
        assertTrue(shown, shown.contains("[Notifications, Bob, Upcoming Events, Bob's birthday")
                && shown.contains("Friends' Wishes, Red scarf, Bob, Inspiration Board, See More, Bamboo toothbrush set"));

        // more inspirations when scrolled to the bottom
        NestedScrollView scroll = root.findViewById(R.id.nested_scroll);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getMeasuredHeight());
        await(() -> count(root, R.id.rv_product) == 12);

        tapRow(root.findViewById(R.id.rv_top_wishes), 0);
        Intent wish = shadowOf(main).getNextStartedActivity();
        assertEquals("STR_FRIENDS_WISH", wish.getStringExtra("category_of_data"));
        assertEquals(wishId, ((Wish) wish.getParcelableExtra("STR_WISH_PARCEL")).getId());
        returnTo(mainScreen);
        tapRow(root.findViewById(R.id.rv_upcoming_events), 0);
        assertEquals("EventDetailsActivity", opened(main));
        returnTo(mainScreen);
        tapRow(root.findViewById(R.id.rv_product), 0);
        assertEquals("InspireDetailsActivity", opened(main));
        root.findViewById(R.id.txt_see_more).performClick();
        assertEquals("InspireSuggestListActivity", opened(main));

        // pull to refresh shows what arrived since
        shareWish(bob, "Blue hat", ann);
        scroll.scrollTo(0, 0);
        pull(root.findViewById(R.id.swipe_refresh));
        await(() -> count(root, R.id.rv_top_wishes) == 2);
        assertTrue(describe(main).contains("Friends' Wishes, Blue hat, Bob, Red scarf"));
    }
}

package com.pelvilia.android.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.pelvilia.android.AppTest;
import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.SplashScreenActivity;
import com.pelvilia.android.search.SearchActivity;
import com.pelvilia.android.util.CommonUtils;

import java.util.Date;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The events jobs: the events tab, adding and editing an event, its details, a friend's events. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest extends AppTest {

    private BottomNavActivity openEventsTab() {
        BottomNavActivity home = next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        home.findViewById(R.id.fl_message).performClick();
        return home;
    }

    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void eventsTabListsMyAndFriendsEventsByPeriod() throws Exception {
        Backend.User ann = backend.addUser("Ann", "ann@example.com", "secret1", true);
        Backend.User bob = backend.addUser("Bob", "bob@example.com", "secret1", true);
        backend.befriend(ann.id, bob.id);
        Date today = new Date();
        for (int i = 0; i < 12; i++) {
            Ui.createEvent(backend, ann, "Mine " + i, today);
        }
        Ui.createEvent(backend, ann, "Next month", CommonUtils.addMonths(today, 1));
        Ui.createEvent(backend, bob, "Bob's party", today);
        Ui.signIn(backend, ann);

        BottomNavActivity home = openEventsTab();
        RecyclerView mine = home.findViewById(R.id.rv_my_events);
        RecyclerView friends = home.findViewById(R.id.rv_friends_events);
        await(() -> count(mine) == 10 && count(friends) == 1);
        // paging: the end of the first page loads the next one
        mine.scrollToPosition(9);
        await(() -> count(mine) >= 12);

        // a month, then the next month with the arrow, then back
        home.findViewById(R.id.txt_month).performClick();
        await(() -> count(mine) == 10);
        home.findViewById(R.id.img_right_arrow).performClick();
        await(() -> count(mine) == 1 && describe(home).contains("Next month"));
        home.findViewById(R.id.img_left_arrow).performClick();
        await(() -> count(mine) == 10);

        // friends' tab
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        tabs.selectTab(tabs.getTabAt(1));
        assertTrue(describe(home), describe(home).contains("Bob's party"));
        Ui.tapRow(friends, 0);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Bob's party", ((Event) details.getParcelableExtra("STR_EVENT_PARCEL")).getEventType());

        // pull to refresh goes back to the year
        SwipeRefreshLayout refresh = home.findViewById(R.id.swipe_refresh);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        await(() -> count(friends) == 1 && !refresh.isRefreshing());

        home.findViewById(R.id.img_plus).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.img_plus_minus).performClick();
        assertEquals(AddEventActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}

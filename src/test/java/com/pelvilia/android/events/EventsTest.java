package com.pelvilia.android.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.pelvilia.android.AppTest;
import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.SplashScreenActivity;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.search.SearchActivity;
import com.pelvilia.android.wish.Wish;
import com.pelvilia.android.wish.WishDetailsActivity;
import com.pelvilia.android.wish.add_wish.AddWishActivity;
import com.pelvilia.android.util.CommonUtils;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The events jobs: the events tab, adding and editing an event, its details, a friend's events. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest extends AppTest {

    private BottomNavActivity openEventsTab() {
        BottomNavActivity home = next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        home.findViewById(R.id.fl_message).performClick();
        return home;
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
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

    @Test
    public void addEventCreatesItAndOffersAWish() throws Exception {
        Backend.User ann = backend.addUser("Ann", "ann@example.com", "secret1", true);
        Ui.signIn(backend, ann);
        BottomNavActivity home = openEventsTab();
        home.findViewById(R.id.img_plus_minus).performClick();
        AddEventActivity add = next(home);

        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        long now = System.currentTimeMillis();
        assertTrue(Math.abs(picker.getDatePicker().getMinDate() - now) < 60_000);
        Calendar inAYear = Calendar.getInstance();
        inAYear.add(Calendar.YEAR, 1);
        assertTrue(Math.abs(picker.getDatePicker().getMaxDate() - inAYear.getTimeInMillis()) < 60_000);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String date = CommonUtils.formatDate(day.getTime());
        await(() -> describe(add).contains(date));

        RecyclerView types = add.findViewById(R.id.rv_event_types);
        await(() -> count(types) == 6);
        Ui.tapRow(types, 1);
        ((EditText) add.findViewById(R.id.edt_event_name)).setText("Ann's anniversary");
        ((EditText) add.findViewById(R.id.edt_event_des)).setText("At home, 7 pm");
        add.findViewById(R.id.btn_create_event).performClick();
        await(() -> describe(add).contains("New Event created."));
        assertTrue(backend.requests().contains("POST /api-prod/event"));

        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent wish = shadowOf(add).getNextStartedActivity();
        assertEquals(AddWishActivity.class.getName(), wish.getComponent().getClassName());
        Event event = ((Wish) wish.getParcelableExtra("STR_WISH_PARCEL")).getEvents().get(0);
        assertEquals("Ann's anniversary", event.getEventType());

        // as the stand-in stored it
        assertEquals(date, event.getFormattedDate());
        assertEquals("2", event.getImageId());
    }

    @Test
    public void eventDetailsShowWishesAndItsMenuEditsAndDeletes() throws Exception {
        Backend.User ann = backend.addUser("Ann", "ann@example.com", "secret1", true);
        Backend.User bob = backend.addUser("Bob", "bob@example.com", "secret1", true);
        backend.befriend(ann.id, bob.id);
        Date soon = CommonUtils.addDays(new Date(), 2);
        String id = Ui.createEvent(backend, ann, "Ann's party", soon);
        Ui.createWish(backend, ann, "Flowers", id);
        Ui.createEvent(backend, bob, "Bob's party", soon);
        Ui.signIn(backend, ann);
        BottomNavActivity home = openEventsTab();
        RecyclerView mine = home.findViewById(R.id.rv_my_events);
        await(() -> count(mine) == 1);
        Ui.tapRow(mine, 0);
        EventDetailsActivity details = next(home);
        RecyclerView wishes = details.findViewById(R.id.rv_wish_list);
        await(() -> count(wishes) == 1);
        assertTrue(describe(details), describe(details).contains("Ann's party details")
                && describe(details).contains(CommonUtils.formatDate(soon)) && describe(details).contains("Flowers"));
        Ui.tapRow(wishes, 0);
        assertEquals(WishDetailsActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        // the menu: edit keeps the event's id
        details.getSupportActionBar().getCustomView().findViewById(R.id.img_more_vert_black).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_edit_event));
        AddEventActivity edit = next(details);
        EditText title = edit.findViewById(R.id.edt_event_name);
        assertEquals("Ann's party", title.getText().toString());
        title.setText("Ann's big party");
        RecyclerView types = edit.findViewById(R.id.rv_event_types);
        await(() -> count(types) == 6);
        edit.findViewById(R.id.btn_create_event).performClick();
        await(() -> backend.requests().contains("PUT /api-prod/event/" + id));
        await(() -> shadowOf(edit).peekNextStartedActivity() != null);
        BottomNavActivity afterEdit = next(edit);
        RecyclerView edited = afterEdit.findViewById(R.id.rv_my_events);
        await(() -> count(edited) == 1);
        assertTrue(describe(afterEdit), describe(afterEdit).contains("Ann's big party"));

        // delete
        Ui.tapRow(edited, 0);
        EventDetailsActivity toDelete = next(afterEdit);
        toDelete.getSupportActionBar().getCustomView().findViewById(R.id.img_more_vert_black).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_delete_event));
        await(() -> "Event Deleted Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        BottomNavActivity afterDelete = next(toDelete);
        await(() -> afterDelete.findViewById(R.id.ll_no_data_my_event).isShown());

        // a friend's event: the friend's picture, large on a tap
        TabLayout tabs = afterDelete.findViewById(R.id.tab_layout);
        tabs.selectTab(tabs.getTabAt(1));
        RecyclerView friends = afterDelete.findViewById(R.id.rv_friends_events);
        await(() -> count(friends) == 1);
        Ui.tapRow(friends, 0);
        EventDetailsActivity friendsEvent = next(afterDelete);
        await(() -> describe(friendsEvent).contains("Bob"));
        friendsEvent.getSupportActionBar().getCustomView().findViewById(R.id.img_action_profile_pic).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.img_profile_pic) != null);
    }

    @Test
    public void friendsEventsListPagesAndOpensAnEvent() {
        Backend.User ann = backend.addUser("Ann", "ann@example.com", "secret1", true);
        Backend.User bob = backend.addUser("Bob", "bob@example.com", "secret1", true);
        Backend.Friendship friendship = backend.befriend(ann.id, bob.id);
        for (int i = 0; i < 12; i++) {
            Ui.createEvent(backend, bob, "Bob's " + i, CommonUtils.addDays(new Date(), i));
        }
        Ui.signIn(backend, ann);
        // as a friend's wish list (FriendsWishListActivity) opens it, with the friend it loaded
        UserProfile friend = new UserProfile(bob.id, "Bob");
        friend.setPhotoUrl(friendship.id);
        FriendsEventListActivity list = Robolectric.buildActivity(FriendsEventListActivity.class,
                FriendsEventListActivity.createIntent(RuntimeEnvironment.getApplication(), "FriendsWishListAct", friend)).setup().get();
        RecyclerView events = list.findViewById(R.id.rv_events);
        await(() -> count(events) == 10);
        events.scrollToPosition(9);
        await(() -> count(events) == 12);
        assertTrue(describe(list), describe(list).contains("Bob's 9") && describe(list).contains("Bob"));

        events.scrollToPosition(0);
        Ui.tapRow(events, 0);
        EventDetailsActivity details = next(list);
        await(() -> describe(details).contains("Bob's 0 details"));
        list.findViewById(R.id.img_plus).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addEventSaysWhatIsMissingAndSendsNothing() {
        Ui.signIn(backend, backend.addUser("Ann", "ann@example.com", "secret1", true));
        AddEventActivity add = Robolectric.buildActivity(AddEventActivity.class,
                AddEventActivity.createIntent(RuntimeEnvironment.getApplication(), "MyEventListFragment", null)).setup().get();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView types = add.findViewById(R.id.rv_event_types);
        await(() -> count(types) == 6);
        View create = add.findViewById(R.id.btn_create_event);
        ((EditText) add.findViewById(R.id.edt_event_name)).setText("Party");
        ((EditText) add.findViewById(R.id.edt_event_des)).setText("At home");
        click(create);
        assertTrue(describe(add).contains("Please Select Event Type."));
        Ui.tapRow(types, 0);
        ((EditText) add.findViewById(R.id.edt_event_name)).setText(" ");
        click(create);
        assertTrue(describe(add).contains("Please enter a title for the event."));
        ((EditText) add.findViewById(R.id.edt_event_name)).setText("Party");
        ((EditText) add.findViewById(R.id.edt_event_des)).setText("");
        click(create);
        assertTrue(describe(add).contains("Add event details like venue, directions or other instructions."));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backend.requests().stream().noneMatch(r -> r.startsWith("POST")));
    }

    @Test
    public void onlyMyUpcomingEventHasAMenuAndAFailedEditStays() {
        Backend.User ann = backend.addUser("Ann", "ann@example.com", "secret1", true);
        Ui.createEvent(backend, ann, "Past", CommonUtils.addDays(new Date(), -1));
        String id = Ui.createEvent(backend, ann, "Soon", CommonUtils.addDays(new Date(), 1));
        Ui.signIn(backend, ann);
        BottomNavActivity home = openEventsTab();
        RecyclerView mine = home.findViewById(R.id.rv_my_events);
        await(() -> count(mine) == 2);
        Ui.tapRow(mine, 0);
        EventDetailsActivity past = next(home);
        await(() -> past.findViewById(R.id.progress_circular).getVisibility() == View.GONE);
        assertEquals(View.GONE, past.getSupportActionBar().getCustomView().findViewById(R.id.img_more_vert_black).getVisibility());

        BottomNavActivity again = openEventsTab();
        RecyclerView list = again.findViewById(R.id.rv_my_events);
        await(() -> count(list) == 2);
        Ui.tapRow(list, 1);
        EventDetailsActivity soon = next(again);
        View more = soon.getSupportActionBar().getCustomView().findViewById(R.id.img_more_vert_black);
        await(more::isShown);
        more.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_edit_event));
        AddEventActivity edit = next(soon);
        Event gone = new Event();
        gone.setEventId(id);
        boolean[] deleted = {false};
        ApiRequests2.deleteEvent(edit, gone, (code, e, message) -> deleted[0] = code == 200);
        await(() -> deleted[0]);
        RecyclerView types = edit.findViewById(R.id.rv_event_types);
        await(() -> count(types) == 6);
        edit.findViewById(R.id.btn_create_event).performClick();
        await(() -> describe(edit).contains("Something went wrong. Try Again Later."));
        assertTrue(shadowOf(edit).peekNextStartedActivity() == null);
    }
}

/*
 * Robolectric tests that drive the app's events screens against an in-process backend. Each test
 * seeds users, events and wishes through the Ui helpers. It then starts the app from its launcher
 * on a bottom tab and works the screens by clicking views and picking dialog buttons and
 * popup-menu items. It polls with await until list counts or screen text reach the expected state.
 * Each started screen is read from the starting activity's shadow and built with next, so one step
 * can run only after the previous screen has queued its intent. The backend's request log shows
 * what was sent, or that nothing was sent.
 */
package com.pelvilia.android.events;

import static com.pelvilia.android.events.Ui.click;
import static com.pelvilia.android.events.Ui.count;
import static com.pelvilia.android.events.Ui.started;
import static com.pelvilia.android.events.Ui.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.pelvilia.android.AppTest;
import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.wish.FriendsWishListActivity;
import com.pelvilia.android.wish.Wish;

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
import org.robolectric.shadows.ShadowToast;

/** The events jobs: the events tab, adding and editing an event, its details, a friend's events. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest extends AppTest {
    /**
     * Captured once per test instance, so seeded events, picker bounds and expected formatted
     * dates all start from the same instant.
     */
    private final Date today = new Date();

    /** The events tab's own view (the other tabs reuse some of its ids). */
    private static View events(BottomNavActivity home) {
        // get() throws NoSuchElementException when no MyEventListFragment is attached, so callers
        // must have opened the events tab (fl_message) first.
        return home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyEventListFragment).findFirst().get().getView();
    }

    @Test
    public void eventsTabListsMyAndFriendsEventsByPeriod() throws Exception {
        // Ann is signed in and Bob is her friend, so Bob's events land in the friends list.
        Backend.User[] u = Ui.users(backend, "Ann", "Bob");
        // Twelve events is more than the first page of ten that the list shows, so scrolling to
        // row 9 has to load the rest.
        for (int i = 0; i < 12; i++) {
            Ui.createEvent(backend, u[0], "Mine " + i, today);
        }
        Ui.createEvent(backend, u[0], "Next month", CommonUtils.addMonths(today, 1));
        Ui.createEvent(backend, u[1], "Bob's party", today);
        BottomNavActivity home = tab(R.id.fl_message);
        View tab = events(home);
        RecyclerView mine = tab.findViewById(R.id.rv_my_events);
        RecyclerView friends = tab.findViewById(R.id.rv_friends_events);
        await(() -> count(mine) == 10 && count(friends) == 1);
        mine.scrollToPosition(9);
        // The check is >= rather than == because the next-month event may also fall in the listed
        // period.
        await(() -> count(mine) >= 12);
        // a month, the next one with the arrow, and back
        tab.findViewById(R.id.txt_month).performClick();
        await(() -> count(mine) == 10 && count(friends) == 1);
        // Moving one month on leaves only "Next month" in Ann's list, and the friends list shows
        // its no-data panel because Bob has nothing then.
        tab.findViewById(R.id.img_right_arrow).performClick();
        await(() -> describe(home).contains("Next month")
                && tab.findViewById(R.id.ll_no_data_friends_event).getVisibility() == View.VISIBLE);
        tab.findViewById(R.id.img_left_arrow).performClick();
        await(() -> count(mine) == 10 && count(friends) == 1);

        ((TabLayout) tab.findViewById(R.id.tab_layout)).getTabAt(1).select();
        tapRow(friends, 0);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals("Bob's party", ((Event) details.getParcelableExtra("STR_EVENT_PARCEL")).getEventType());
        // a pull (the listener it calls) refreshes the year
        SwipeRefreshLayout refresh = tab.findViewById(R.id.swipe_refresh);
        // getDeclaredField throws NoSuchFieldException if the field is absent, and the method's
        // throws clause passes that on; the listener read here is the one the app registered.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // After the refresh the title shows the year of today, taken from the same formatted date
        // the app uses.
        assertEquals(CommonUtils.getYear(CommonUtils.formatDate(today)), ((TextView) tab.findViewById(R.id.txt_list_title)).getText());
        await(() -> count(friends) == 1 && count(mine) == 10);
        tab.findViewById(R.id.img_plus).performClick();
        // started consumes the queued intent, so each later check reads only the screen started
        // after it.
        assertEquals("SearchActivity", started(home));
        tab.findViewById(R.id.img_plus_minus).performClick();
        assertEquals("AddEventActivity", started(home));
    }

    /** Picks the event type, fills in the event and creates it. */
    private static void create(AddEventActivity add, int type, String name, String details) {
        RecyclerView types = add.findViewById(R.id.rv_event_types);
        await(() -> count(types) == 6);
        tapRow(types, type);
        type(add, R.id.edt_event_name, name);
        type(add, R.id.edt_event_des, details);
        add.findViewById(R.id.btn_create_event).performClick();
        await(() -> describe(add).contains("New Event created."));
    }

    @Test
    public void addEventCreatesItAndOffersAWish() {
        Ui.users(backend, "Ann");
        BottomNavActivity home = tab(R.id.fl_message);
        events(home).findViewById(R.id.img_plus_minus).performClick();
        AddEventActivity add = next(home);
        // Opening AddEventActivity shows the date picker at once; its min and max dates are
        // checked within 60 000 ms (one minute) because the app takes its own current time a
        // moment after today.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(Math.abs(picker.getDatePicker().getMinDate() - today.getTime()) < 60_000);
        assertTrue(Math.abs(picker.getDatePicker().getMaxDate() - CommonUtils.addYears(today, 1).getTime()) < 60_000);
        Calendar day = Calendar.getInstance();
        // Calendar.MONTH is zero-based, which is the month form updateDate expects, so the three
        // fields pass straight through.
        day.add(Calendar.DAY_OF_MONTH, 3);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // The date is formatted with the same CommonUtils call the app uses, so the text matches
        // exactly.
        String date = CommonUtils.formatDate(day.getTime());
        await(() -> describe(add).contains(date));
        // The second type row (index 1) is what the later check reads back as image id "2".
        create(add, 1, "Ann's anniversary", "At home, 7 pm");

        // Accepting the offer of a wish starts the wish screen, with the new event as the first
        // event of the Wish parcel.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent wish = shadowOf(add).getNextStartedActivity();
        Event event = ((Wish) wish.getParcelableExtra("STR_WISH_PARCEL")).getEvents().get(0);
        // as the stand-in stored it
        assertEquals("Ann's anniversary " + date + " 2", event.getEventType() + " " + event.getFormattedDate() + " " + event.getImageId());

        // "No" to the wish opens the tab anew, with the new event (on today, the picker's day)
        events(home).findViewById(R.id.img_plus_minus).performClick();
        AddEventActivity another = next(home);
        click(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        create(another, 0, "Ann's dinner", "At eight");
        // Declining the offer starts BottomNavActivity from the add screen instead of a wish
        // screen.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        BottomNavActivity shown = next(another);
        await(() -> describe(shown).contains("Ann's dinner"));
    }

    @Test
    public void eventDetailsShowWishesAndItsMenuEditsAndDeletes() {
        Backend.User ann = Ui.users(backend, "Ann")[0];
        // The returned id links the wish to the event and is later matched in the PUT path.
        String id = Ui.createEvent(backend, ann, "Ann's party", today);
        Ui.createWish(backend, ann, "Flowers", id);
        BottomNavActivity home = tab(R.id.fl_message);
        RecyclerView mine = home.findViewById(R.id.rv_my_events);
        await(() -> count(mine) == 1);
        tapRow(mine, 0);
        EventDetailsActivity details = next(home);
        RecyclerView wishes = details.findViewById(R.id.rv_wish_list);
        await(() -> count(wishes) == 1);
        // Each lookahead requires one substring anywhere in the text, in any order; the title line
        // is the event name that Ui.createEvent builds as the title plus " details".
        assertTrue(describe(details).matches("(?=.*Ann's party details)(?=.*" + CommonUtils.formatDate(today) + ")(?=.*Flowers).*"));
        tapRow(wishes, 0);
        assertEquals("WishDetailsActivity", started(details));

        // edit keeps the event's id
        bar(details, R.id.img_more_vert_black).performClick();
        Ui.menu(R.id.action_edit_event);
        AddEventActivity edit = next(details);
        assertTrue(describe(edit).contains("Ann's party"));
        type(edit, R.id.edt_event_name, "Ann's big party");
        // Create is pressed only after the six types have loaded, as in create.
        await(() -> count(edit.findViewById(R.id.rv_event_types)) == 6);
        edit.findViewById(R.id.btn_create_event).performClick();
        // next reads the queued intent, so the wait covers both the PUT to this event id and the
        // started screen.
        await(() -> backend.requests().contains("PUT /api-prod/event/" + id) && shadowOf(edit).peekNextStartedActivity() != null);
        BottomNavActivity edited = next(edit);
        RecyclerView list = edited.findViewById(R.id.rv_my_events);
        await(() -> count(list) == 1 && describe(edited).contains("Ann's big party"));

        tapRow(list, 0);
        EventDetailsActivity toDelete = next(edited);
        bar(toDelete, R.id.img_more_vert_black).performClick();
        Ui.menu(R.id.action_delete_event);
        await(() -> "Event Deleted Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // Advances the main looper clock by 100 ms so that a step posted with a delay after the
        // toast runs before next reads the started screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        BottomNavActivity deleted = next(toDelete);
        await(() -> deleted.findViewById(R.id.ll_no_data_my_event).isShown());
    }

    @Test
    public void friendsEventsListPagesAndOpensAnEventWithTheFriendsPicture() {
        Backend.User[] u = Ui.users(backend, "Ann", "Bob");
        for (int i = 0; i < 12; i++) {
            // The events are on consecutive days from today, so row 0 is "Bob's 0".
            Ui.createEvent(backend, u[1], "Bob's " + i, CommonUtils.addDays(today, i));
        }
        // the friends tab, Bob's wish list, its calendar
        BottomNavActivity home = tab(R.id.fl_friend);
        RecyclerView friends = home.findViewById(R.id.rv_friends);
        await(() -> count(friends) == 1);
        tapRow(friends, 0);
        FriendsWishListActivity wishes = next(home);
        // The calendar in the bar is tapped only after the friend's wish list request has gone
        // out.
        await(() -> backend.requests().stream().anyMatch(r -> r.startsWith("GET /api-prod/wish/friend/")));
        bar(wishes, R.id.img_event_calendar).performClick();
        FriendsEventListActivity list = next(wishes);
        RecyclerView events = list.findViewById(R.id.rv_events);
        await(() -> count(events) == 10);
        events.scrollToPosition(9);
        // As in the events tab, the list shows ten rows and loads the last two on scrolling to row
        // 9.
        await(() -> count(events) == 12 && describe(list).contains("Bob's 9"));
        events.scrollToPosition(0);
        tapRow(events, 0);
        EventDetailsActivity details = next(list);
        await(() -> describe(details).contains("Bob's 0 details"));
        // the friend's picture, large on a tap once the details have named the friend (the
        // creator does not cross the intent's parcel)
        await(() -> {
            // The tap is repeated on each poll until a tap shows a dialog.
            bar(details, R.id.img_action_profile_pic).performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.img_profile_pic).isShown());
        list.findViewById(R.id.img_plus).performClick();
        assertEquals("SearchActivity", started(list));
    }

    @Test
    public void addEventSaysWhatIsMissingAndSendsNothing() {
        Ui.users(backend, "Ann");
        // The screen is built directly from the app's intent for a new event, with
        // MyEventListFragment as caller and no event.
        AddEventActivity add = Robolectric.buildActivity(AddEventActivity.class,
                AddEventActivity.createIntent(RuntimeEnvironment.getApplication(), "MyEventListFragment", null)).setup().get();
        click(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        RecyclerView types = add.findViewById(R.id.rv_event_types);
        await(() -> count(types) == 6);
        View create = add.findViewById(R.id.btn_create_event);
        type(add, R.id.edt_event_name, "Party");
        type(add, R.id.edt_event_des, "At home");
        // With name and details filled but no type picked, the type message is the one shown.
        click(create);
        assertTrue(describe(add).contains("Please Select Event Type."));
        tapRow(types, 0);
        // A single space counts as no title.
        type(add, R.id.edt_event_name, " ");
        click(create);
        assertTrue(describe(add).contains("Please enter a title for the event."));
        type(add, R.id.edt_event_name, "Party");
        type(add, R.id.edt_event_des, "");
        click(create);
        assertTrue(describe(add).contains("Add event details like venue, directions or other instructions."));
        // None of the three attempts reached the backend as a POST.
        assertTrue(backend.requests().stream().noneMatch(r -> r.startsWith("POST")));
    }

    @Test
    public void onlyMyUpcomingEventHasAMenuAndAFailedEditStays() {
        Backend.User ann = Ui.users(backend, "Ann")[0];
        Date yesterday = CommonUtils.addDays(today, -1);
        Ui.createEvent(backend, ann, "Past", yesterday);
        String id = Ui.createEvent(backend, ann, "Today", today);
        // The value is 2 when yesterday falls in the current year, since both events then share
        // the year list; on the first day of a year yesterday belongs to the previous year, so it
        // is 1. The check relies on the formatted date ending with the year.
        int thisYear = CommonUtils.formatDate(yesterday).endsWith(CommonUtils.getYear(CommonUtils.formatDate(today))) ? 2 : 1;
        EventDetailsActivity[] shown = new EventDetailsActivity[2];
        // Each pass starts the app afresh from its launcher; pass 0 opens yesterday's event and
        // pass 1 opens today's.
        for (int i = 0; i < 2; i++) {
            BottomNavActivity home = tab(R.id.fl_message);
            RecyclerView mine = home.findViewById(R.id.rv_my_events);
            await(() -> count(mine) == thisYear);
            // by day: yesterday, then today
            click(events(home).findViewById(R.id.txt_day));
            await(() -> count(mine) == 1);
            if (i == 0) {
                click(events(home).findViewById(R.id.img_left_arrow));
                await(() -> count(mine) == 1 && describe(home).contains("Past"));
            }
            tapRow(mine, 0);
            EventDetailsActivity details = shown[i] = next(home);
            // Waiting for the progress indicator to hide lets the details screen settle before the
            // bar's menu is checked.
            await(() -> details.findViewById(R.id.progress_circular).getVisibility() == View.GONE);
        }
        // The past event's details offer no menu, while today's do.
        assertEquals(View.GONE, bar(shown[0], R.id.img_more_vert_black).getVisibility());
        click(bar(shown[1], R.id.img_more_vert_black));
        Ui.menu(R.id.action_edit_event);
        AddEventActivity edit = next(shown[1]);
        // the event goes meanwhile (another device of Ann's)
        Event gone = new Event();
        gone.setEventId(id);
        boolean[] deleted = {false};
        // Only the id is set, which is what the delete request is given; the callback records
        // success on code 200.
        ApiRequests2.deleteEvent(edit, gone, (code, e, message) -> deleted[0] = code == 200);
        await(() -> deleted[0] && count(edit.findViewById(R.id.rv_event_types)) == 6);
        edit.findViewById(R.id.btn_create_event).performClick();
        // The update of the deleted event fails; the error text is shown and no screen is started,
        // so the edit screen stays.
        await(() -> describe(edit).contains("Something went wrong. Try Again Later."));
        assertTrue(shadowOf(edit).peekNextStartedActivity() == null);
    }
}

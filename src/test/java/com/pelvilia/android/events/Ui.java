package com.pelvilia.android.events;

import static com.pelvilia.android.AppTest.await;
import static com.pelvilia.android.AppTest.host;
import static com.pelvilia.android.AppTest.next;
import static com.pelvilia.android.AppTest.signIn;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.SplashScreenActivity;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.Wish;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/** What the events and group tests share: users, the app's start, taps, and events and wishes
 * made through the app's own requests. */
public final class Ui {
    private Ui() {
    }

    /** Adds the users; the first one is every other one's friend and is signed in. */
    public static Backend.User[] users(Backend backend, String... names) {
        Backend.User[] users = new Backend.User[names.length];
        for (int i = 0; i < names.length; i++) {
            users[i] = backend.addUser(names[i], names[i] + "@example.com", "secret1", true);
            if (i > 0) {
                backend.befriend(users[0].id, users[i].id);
            }
        }
        signIn(backend, users[0]);
        return users;
    }

    /** The app from its launcher, on the bottom tab with this frame id. */
    public static BottomNavActivity tab(int frameId) {
        BottomNavActivity home = next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        home.findViewById(frameId).performClick();
        return home;
    }

    public static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item of the popup menu shown last. */
    public static void menu(int itemId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    /** The class name of the screen the activity started last. */
    public static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** The owner creates an event through the app's request (POST /event); returns its id. */
    public static String createEvent(Backend backend, Backend.User owner, String title, Date date) {
        Event event = new Event();
        event.setEventType(title);
        event.setEventName(title + " details");
        event.setImageId("1");
        event.setFormattedDate(CommonUtils.formatDate(date));
        String[] id = {null};
        as(backend, owner, () -> ApiRequests2.createEvent(host(), event, (code, saved, m) -> id[0] = saved.getEventId()));
        await(() -> id[0] != null);
        return id[0];
    }

    /** The owner adds a public wish for the event through the app's request (POST /wish). */
    public static void createWish(Backend backend, Backend.User owner, String title, String eventId) {
        Wish wish = new Wish();
        wish.setTitle(title);
        wish.setDescription(title + " details");
        wish.setExpired(true);
        Event event = new Event();
        event.setEventId(eventId);
        wish.setEvents(new ArrayList<>(List.of(event)));
        boolean[] done = {false};
        as(backend, owner, () -> ApiRequests2.addWish(host(), wish, (code, saved, m) -> done[0] = true));
        await(() -> done[0]);
    }

    /** Sends a request with the user's session. */
    private static void as(Backend backend, Backend.User user, Runnable request) {
        Context context = RuntimeEnvironment.getApplication();
        String token = UserPrefs.getAuthToken(context);
        UserPrefs.saveAuthToken(context, backend.signIn(user));
        request.run();
        UserPrefs.saveAuthToken(context, token);
    }
}

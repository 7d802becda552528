package com.pelvilia.android.events;

import static com.pelvilia.android.AppTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.Wish;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.Backend;

import org.robolectric.RuntimeEnvironment;

/** What the events and group tests share: signing in, a tap on a list row, events and wishes
 * made through the app's own requests. */
public final class Ui {
    private Ui() {
    }

    /** Stores what the app stores at sign-in: the session token and the user's profile. */
    public static void signIn(Backend backend, Backend.User user) {
        Context context = RuntimeEnvironment.getApplication();
        UserPrefs.saveAuthToken(context, backend.signIn(user));
        UserPrefs.saveUserProfile(context, user.id, user.name, "", "", "", user.email, "", "", "", "", "", "",
                true, true);
    }

    /** A tap on the row at the position, as RecyclerItemTouchListener sees it (its single tap
     * is confirmed after the double-tap timeout). */
    public static void tapRow(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    /** The owner creates an event through the app's request (POST /event); returns its id. */
    public static String createEvent(Backend backend, Backend.User owner, String title, Date date) {
        Context context = RuntimeEnvironment.getApplication();
        String token = UserPrefs.getAuthToken(context);
        UserPrefs.saveAuthToken(context, backend.signIn(owner));
        Event event = new Event();
        event.setEventType(title);
        event.setEventName(title + " details");
        event.setImageId("1");
        event.setFormattedDate(CommonUtils.formatDate(date));
        String[] id = {null};
        ApiRequests2.createEvent(host(context), event, (code, saved, message) -> id[0] = "" + saved.getEventId());
        await(() -> id[0] != null);
        UserPrefs.saveAuthToken(context, token);
        return id[0];
    }

    /** The owner adds a public wish for the event through the app's request (POST /wish). */
    public static void createWish(Backend backend, Backend.User owner, String title, String eventId) {
        Context context = RuntimeEnvironment.getApplication();
        String token = UserPrefs.getAuthToken(context);
        UserPrefs.saveAuthToken(context, backend.signIn(owner));
        Wish wish = new Wish();
        wish.setTitle(title);
        wish.setDescription(title + " details");
        wish.setExpired(true);
        Event event = new Event();
        event.setEventId(eventId);
        wish.setEvents(new ArrayList<>(List.of(event)));
        boolean[] done = {false};
        ApiRequests2.addWish(host(context), wish, (code, saved, message) -> done[0] = true);
        await(() -> done[0]);
        UserPrefs.saveAuthToken(context, token);
    }

    public static ScreenHost host(Context context) {
        return new ScreenHost() {
            @Override
            public String getTag() {
                return "Ui";
            }

            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void showMessage(String message, int duration) {
            }
        };
    }
}

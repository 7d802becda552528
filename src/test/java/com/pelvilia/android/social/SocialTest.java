package com.pelvilia.android.social;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilia.android.AppTest;
import com.pelvilia.android.util.UserPrefs;

import java.time.Duration;

import backend.Backend;

import org.robolectric.RuntimeEnvironment;

/** What the friends, search, invite and wallet tests share: a signed-in user and a tap on a row. */
abstract class SocialTest extends AppTest {
    protected final Context context = RuntimeEnvironment.getApplication();
    /** Adds a user and stores what the app stores at sign-in: the token and the profile. */
    protected Backend.User signIn(String name) {
        Backend.User user = backend.addUser(name, name.toLowerCase() + "@example.com", "secret1", true);
        UserPrefs.saveAuthToken(context, backend.signIn(user));
        UserPrefs.saveUserProfile(context, user.id, name, "", "", "", user.email, "1", "", "", "", "US",
                "United States", true, true);
        return user;
    }

    /** Taps the list's row at a position as a finger would (down, up, then the double-tap wait). */
    protected static void tapRow(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}

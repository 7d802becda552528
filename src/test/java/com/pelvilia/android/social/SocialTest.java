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

}

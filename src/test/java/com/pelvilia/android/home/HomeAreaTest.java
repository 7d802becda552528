package com.pelvilia.android.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.AppTest;
import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.SplashScreenActivity;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.util.UserPrefs;

import java.lang.reflect.Field;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Base of the home area's tests: a signed-in user, requests sent as other users, taps, pulls. */
abstract class HomeAreaTest extends AppTest {
    protected final Context context = RuntimeEnvironment.getApplication();
    /** The main screen started by startApp. */
    protected ActivityController<BottomNavActivity> mainScreen;

    protected Backend.User user(String name) {
        return backend.addUser(name, name.toLowerCase() + "@example.com", "secret1", true);
    }

    /** A new user, signed in as the sign-in screen does it (token and profile stored). */
    protected Backend.User signIn(String name) {
        Backend.User user = user(name);
        UserPrefs.saveUserProfile(context, user.id, name, "", "", "", user.email, "91", "", "", "", "IN", "India", true, true);
        UserPrefs.saveAuthToken(context, backend.signIn(user));
        return user;
    }

    /** The owner's wish, shared with one friend (POST /wish); returns its id. */
    protected String shareWish(Backend.User owner, String name, Backend.User with) throws Exception {
        return as(owner, 1, "/wish", new JSONObject().put("name", name).put("wishCategoryId", "1")
                .put("friends", new JSONArray().put(with.id))).getString("id");
    }

    /** Starts the app from its launcher with the stored session: the main screen on home. */
    protected BottomNavActivity startApp() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        mainScreen = Robolectric.buildActivity(BottomNavActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        await(() -> !ImageUrlStore.getHomeScreenVideoUrl().isEmpty());
        return mainScreen.get();
    }

    /** Back on the activity from the screen it opened. */
    protected static void returnTo(ActivityController<?> activity) {
        activity.pause().stop().restart().start().resume();
    }

    /** The class name of the activity that this one started last, or null. */
    protected static String opened(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    /** The text last put on the screen's message bar (its snackbar), shown or since timed out. */
    protected static String lastMessage(Activity activity) {
        try {
            Field field = activity.getClass().getDeclaredField("snackbar");
            field.setAccessible(true);
            View bar = ((Snackbar) field.get(activity)).getView();
            return ((TextView) bar.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

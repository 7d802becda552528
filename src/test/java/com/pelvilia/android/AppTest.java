package com.pelvilia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ApiRequest;
import com.pelvilia.android.util.UserPrefs;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Base of the app's tests: a fresh backend stand-in per test, and a wait that runs the main
 * thread until the network replies have arrived. */
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Android runs FirebaseInitProvider when the app starts; Robolectric does not
        Context context = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
        // each test is a fresh start of the app's process: Dexter keeps a pending permission
        // request in a static, which a test that left its request screen unstarted would leave set
        java.lang.reflect.Field dexter = com.karumi.dexter.Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
        backend = Backend.start();
    }

    @After
    public void stopBackend() throws Exception {
        backend.close();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** How many requests the backend stand-in has had for a path ending so. */
    protected long requestsTo(String pathEnd) {
        return backend.requests().stream().filter(r -> r.endsWith(pathEnd)).count();
    }

    /** Runs the main looper for a while, so that the replies already on their way are handled. */
    public static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts, as the host would, the activity that the given one started last; the intent goes
     * through a Parcel as on a device, so the two screens don't share the objects in its extras. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Stores what the app stores at sign-in: the session token and the user's profile. */
    public static void signIn(Backend backend, Backend.User user) {
        Context context = RuntimeEnvironment.getApplication();
        UserPrefs.saveAuthToken(context, backend.signIn(user));
        UserPrefs.saveUserProfile(context, user.id, user.name, "", "", "", user.email, "", "", "", "", "", "",
                true, true);
    }

    /** A host for the app's requests sent outside a screen. */
    public static ScreenHost host() {
        return new ScreenHost() {
            public String getTag() {
                return "test";
            }

            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            public void showMessage(String message, int duration) {
            }
        };
    }

    /** Sends one of the app's requests (method 0 GET .. 3 DELETE) through its ApiClient with the
     * session signed in; the reply, or null on an error. */
    public static JSONObject send(int method, String path, JSONObject body) {
        return send(UserPrefs.authToken, method, path, body);
    }

    /** The same, as the user (seeding and reading back what another user did). */
    protected JSONObject as(Backend.User user, int method, String path, JSONObject body) {
        return send(backend.signIn(user), method, path, body);
    }

    private static JSONObject send(String token, int method, String path, JSONObject body) {
        String signedIn = UserPrefs.authToken;
        UserPrefs.authToken = token; // read as the request is built
        Object[] reply = {null};
        ApiClient.postJson(host(), new ApiRequest(method, "https://app.example/api-prod" + path, "test"), body,
                new c.b.g.g_2() {
                    public void a(c.b.e.a_2 error) {
                        reply[0] = error;
                    }

                    public void b(JSONObject response) {
                        reply[0] = response;
                    }
                });
        UserPrefs.authToken = signedIn;
        await(() -> reply[0] != null);
        return reply[0] instanceof JSONObject ? (JSONObject) reply[0] : null;
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A view of the screen's custom action bar. */
    public static View bar(Activity activity, int id) {
        return ((AppCompatActivity) activity).getSupportActionBar().getCustomView().findViewById(id);
    }

    /** The screen's name and the texts it shows. */
    public static String describe(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return activity.getClass().getSimpleName() + " " + texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps a list's row, once it is shown, as a finger would; RecyclerItemTouchListener confirms
     * a tap after the double-tap timeout. */
    public static void tapRow(RecyclerView list, int position) {
        await(() -> list.getLayoutManager().findViewByPosition(position) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    /** A pull to refresh: the spinner shows and the listener runs (a device runs it when the
     * spinner's animation ends, which Robolectric does not draw). */
    public static void pull(SwipeRefreshLayout view) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        view.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }
}

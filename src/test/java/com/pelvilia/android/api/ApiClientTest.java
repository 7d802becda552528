package com.pelvilia.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.pelvilia.android.AppTest;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.onboarding.OnBoardingItem;
import com.pelvilia.android.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's ApiClient through the networking stand-in against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both callbacks append here in the order they arrive, and a test reads index 0 only after
     * await has seen the list become non-empty.
     */
    private final List<Object> results = new ArrayList<>();
    private final ScreenHost host = new ScreenHost() {
        @Override
        public String getTag() {
            return "ApiClientTest";
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public void showMessage(String message, int duration) {
        }
    };
    /**
     * Whatever either callback receives is appended to results, so a test tells a reply from an
     * error by the type of the element it casts.
     */
    private final c.b.g.g_2 listener = new c.b.g.g_2() {
        @Override
        public void a(c.b.e.a_2 error) {
            results.add(error);
        }

        @Override
        public void b(JSONObject response) {
            results.add(response);
        }
    };

    private void get(String path) {
        ApiClient.postJson(host, new ApiRequest(0, "https://app.example/api-prod" + path, "test"), null, listener);
    }

    @Test
    public void replyReachesSuccessWithTheAuthHeader() throws Exception {
        Backend.User user = backend.addUser("Ann", "ann@example.com", "secret1", true);
        // ApiClient reads the saved token while it builds the request, so the reply names Ann only
        // if the request went out signed with her session.
        UserPrefs.saveAuthToken(context, backend.signIn(user));
        get("/session");
        await(() -> !results.isEmpty());
        assertEquals(user.id, ((JSONObject) results.get(0)).getJSONObject("user").getString("id"));
    }

    @Test
    public void badRequestReachesTheErrorCallback() {
        backend.addUser("Ann", "ann@example.com", "secret1", true);
        // Method 1 posts a wrong password for an existing user; the test expects the recorded
        // error to carry the backend's invalidPassword reason in its text.
        ApiClient.postJson(host, new ApiRequest(1, "https://app.example/api-prod/session", "test"),
                new JSONObject(java.util.Map.of("email", "ann@example.com", "password", "wrong")), listener);
        await(() -> !results.isEmpty());
        c.b.e.a_2 error = (c.b.e.a_2) results.get(0);
        assertEquals(400, error.b());
        assertTrue(error.a().contains("invalidPassword"));
    }

    @Test
    public void unauthorizedLogsOut() {
        // The backend never issued this token, so the session request is refused as unauthorized.
        UserPrefs.saveAuthToken(context, "stale-token");
        get("/session");
        // The logout empties the in-memory token first and the stored one is checked next; results
        // stays empty because this path reaches neither callback.
        await(() -> UserPrefs.authToken.isEmpty());
        assertEquals("", UserPrefs.getAuthToken(context));
        assertTrue(results.isEmpty());
    }

    @Test
    public void noServerGivesConnectionError() throws Exception {
        backend.close();
        get("/session");
        await(() -> !results.isEmpty());
        c.b.e.a_2 error = (c.b.e.a_2) results.get(0);
        assertEquals(0, error.b());
        assertEquals("connectionError", error.c());
        assertNull(error.a());
    }

    @Test
    public void listReplyBecomesModelObjects() {
        List<OnBoardingItem> items = new ArrayList<>();
        // The callback gets the already-parsed list; the test copies it into items and awaits the
        // first addition.
        ApiRequests2.loadOnBoarding(host, (code, list, message) -> items.addAll(list));
        await(() -> !items.isEmpty());
        assertEquals(3, items.size());
        assertEquals("1", items.get(0).getTitle()); // the slide's id, from which its picture's URL is built
    }
}

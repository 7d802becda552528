package com.pelvilia.android.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import com.pelvilia.android.AppTest;
import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.SplashScreenActivity;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ApiRequest;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.add_wish.AddWishActivity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The wish screens: the wish-list tab, a wish's details, likes, messages and the GIF picker. */
@RunWith(RobolectricTestRunner.class)
public class WishScreensTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Stores the user's session as the sign-in screens do. */
    private void signInAs(Backend.User user) {
        UserPrefs.saveAuthToken(context, backend.signIn(user));
        UserPrefs.saveUserProfile(context, user.id, user.name, "", "", "", user.email, "", "", "", "", "", "", true, true);
    }

    /** Sends one request as the given user through the app's ApiClient; returns the reply. */
    private JSONObject as(Backend.User user, int method, String path, JSONObject body) {
        String token = UserPrefs.authToken;
        UserPrefs.authToken = backend.signIn(user);
        AtomicReference<Object> reply = new AtomicReference<>();
        ApiClient.postJson(new Host(), new ApiRequest(method, "https://app.example/api-prod" + path, "seed"), body,
                new c.b.g.g_2() {
                    @Override
                    public void a(c.b.e.a_2 error) {
                        reply.set(error);
                    }

                    @Override
                    public void b(JSONObject response) {
                        reply.set(response);
                    }
                });
        UserPrefs.authToken = token;
        await(() -> reply.get() != null);
        return reply.get() instanceof JSONObject ? (JSONObject) reply.get() : null;
    }

    /** A wish of the owner's, shared with all friends. */
    private String wish(Backend.User owner, String name) throws Exception {
        return as(owner, 1, "/wish", new JSONObject().put("name", name).put("description", name + " text")
                .put("wishCategoryId", "1").put("imageId", "").put("isPrivate", false).put("isPublic", false)
                .put("isWishSharedWithAllFriends", true)).getString("id");
    }

    private class Host implements ScreenHost {
        public String getTag() {
            return "test";
        }

        public Context getContext() {
            return context;
        }

        public void showMessage(String message, int duration) {
        }
    }

    /** Taps a row as a finger would, then lets the double-tap timeout pass. */
    static void tapRow(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Pulls a SwipeRefreshLayout down: it shows the spinner and calls its listener (on a device
     * at the end of the spinner's animation, which Robolectric does not draw). */
    static void pull(SwipeRefreshLayout view) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        view.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }

    /** Picks an item of the list dialog on screen. */
    static void pick(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BottomNavActivity openWishTab() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        BottomNavActivity home = next(splash);
        home.findViewById(R.id.fl_wish_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void wishListTabListsFiltersPagesAndOpens() throws Exception {
        Backend.User ann = backend.addUser("Ann", "ann@example.com", "secret1", true);
        Backend.User bob = backend.addUser("Bob", "bob@example.com", "secret1", true);
        backend.befriend(ann.id, bob.id);
        for (int i = 1; i <= 11; i++) {
            wish(ann, "Kite " + i);
        }
        String drum = wish(bob, "Drum");
        signInAs(ann);
        BottomNavActivity home = openWishTab();
        View tab = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WishListFragment).findFirst().get().getView();
        RecyclerView mine = tab.findViewById(R.id.rv_my_wish_list);
        RecyclerView friends = tab.findViewById(R.id.rv_all_friends_wish_list);
        await(() -> mine.getAdapter().getItemCount() == 10 && friends.getAdapter().getItemCount() == 1);
        assertTrue(describe(home).contains("Kite 11"));
        // more on scrolling
        mine.scrollToPosition(9);
        await(() -> mine.getAdapter().getItemCount() == 11);
        // the friends' tab; a row opens the wish's details as a friend's wish
        TabLayout tabs = tab.findViewById(R.id.tab_layout);
        tabs.selectTab(tabs.getTabAt(1));
        assertTrue(describe(home).contains("Drum"));
        tapRow(friends, 0);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(WishDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("STR_FRIENDS_WISH", details.getStringExtra("category_of_data"));
        // the filter: claimed shows none; pull to refresh brings back the friend's claimed wish
        tab.findViewById(R.id.btn_filter).performClick();
        pick(2);
        await(() -> friends.getAdapter().getItemCount() == 0 && !((SwipeRefreshLayout) tab.findViewById(R.id.swipe_refresh)).isRefreshing()
                && tab.findViewById(R.id.ll_no_data_friends_wishes).isShown());
        assertEquals("Claimed", ((TextView) tab.findViewById(R.id.btn_filter)).getText().toString());
        as(ann, 2, "/wish/" + drum + "/claim", new JSONObject());
        SwipeRefreshLayout refresh = tab.findViewById(R.id.swipe_refresh);
        pull(refresh);
        await(() -> friends.getAdapter().getItemCount() == 1 && !refresh.isRefreshing());
        assertTrue(backend.requests().contains("GET /api-prod/wish/friend?filter=claimed&pageSize=10&pageNumber=0"));
        // tell a friend opens the share sheet; add wish opens AddWishActivity
        tab.findViewById(R.id.btn_tell_friend).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        tab.findViewById(R.id.img_plus_minus).performClick();
        assertEquals(AddWishActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}

package com.pelvilia.android.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;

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
import com.pelvilia.android.events.Event;
import com.pelvilia.android.events.EventDetailsActivity;
import com.pelvilia.android.events.FriendsEventListActivity;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.like.LikeDetailsActivity;
import com.pelvilia.android.suggest.CreateSuggestActivity;
import com.pelvilia.android.wishMsg.SingleMsgActivity;
import com.pelvilia.android.wishMsg.WishMsgActivity;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.add_wish.AddWishActivity;
import com.pelvilia.android.wish.selectGif.SelectGifActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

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

    /** Opens the first wish of my list (mine) or of my friends' list from the wish-list tab. */
    private WishDetailsActivity openWish(boolean mine) {
        BottomNavActivity home = openWishTab();
        View tab = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WishListFragment).findFirst().get().getView();
        TabLayout tabs = tab.findViewById(R.id.tab_layout);
        tabs.selectTab(tabs.getTabAt(mine ? 0 : 1));
        RecyclerView list = tab.findViewById(mine ? R.id.rv_my_wish_list : R.id.rv_all_friends_wish_list);
        await(() -> list.getAdapter().getItemCount() > 0);
        tapRow(list, 0);
        WishDetailsActivity details = next(home);
        await(() -> details.findViewById(R.id.frame_layout).isShown()
                && details.findViewById(R.id.progress_circular).getVisibility() == View.GONE);
        return details;
    }

    /** Picks an item of the wish's "more" menu. */
    private static void menu(WishDetailsActivity details, int itemId) {
        details.getSupportActionBar().getCustomView().findViewById(R.id.img_more_vert_black).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myWishDetailsOpensItsScreensAndDeletes() throws Exception {
        Backend.User ann = backend.addUser("Ann", "ann@example.com", "secret1", true);
        Backend.User bob = backend.addUser("Bob", "bob@example.com", "secret1", true);
        backend.befriend(ann.id, bob.id);
        String event = as(ann, 1, "/event", new JSONObject().put("name", "Party").put("description", "Fun")
                .put("eventTypeId", "1").put("eventDate", "01/01/2030")).getString("id");
        String kite = as(ann, 1, "/wish", new JSONObject().put("name", "Kite").put("description", "Red")
                .put("wishCategoryId", "1").put("imageId", "").put("isWishSharedWithAllFriends", true)
                .put("events", new org.json.JSONArray().put(event))).getString("id");
        as(bob, 1, "/wish/" + kite + "/like/toggle", new JSONObject());
        signInAs(ann);
        WishDetailsActivity details = openWish(true);
        String shown = describe(details);
        assertTrue(shown, shown.contains("Kite") && shown.contains("Red") && shown.contains("My Wish")
                && shown.contains("Party") && shown.contains("All Friends"));
        // the likes count opens the likers, the message icon the wish's chat list
        details.findViewById(R.id.txt_like_count).performClick();
        Intent likers = shadowOf(details).getNextStartedActivity();
        assertEquals(LikeDetailsActivity.class.getName(), likers.getComponent().getClassName());
        details.findViewById(R.id.img_msg).performClick();
        assertEquals(WishMsgActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // an event row opens the event
        tapRow(details.findViewById(R.id.rv_events), 0);
        Intent eventIntent = shadowOf(details).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), eventIntent.getComponent().getClassName());
        assertEquals(event, ((Event) eventIntent.getParcelableExtra("STR_EVENT_PARCEL")).getEventId());
        // copy as wish and as suggestion open their screens with the wish
        details.findViewById(R.id.img_copy_wish).performClick();
        Intent copy = shadowOf(details).getNextStartedActivity();
        assertEquals(AddWishActivity.class.getName(), copy.getComponent().getClassName());
        assertEquals("Kite", ((Wish) copy.getParcelableExtra("STR_WISH_PARCEL")).getTitle());
        details.findViewById(R.id.img_copy_suggest).performClick();
        Intent suggest = shadowOf(details).getNextStartedActivity();
        assertEquals(CreateSuggestActivity.class.getName(), suggest.getComponent().getClassName());
        assertEquals("Kite", ((Wish) suggest.getParcelableExtra("STR_WISH_PARCEL")).getTitle());
        // edit opens AddWishActivity in edit mode; delete removes the wish and goes back
        menu(details, R.id.action_edit_wish);
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals("STR_EDIT_WISH", edit.getStringExtra("category_of_data"));
        menu(details, R.id.action_delete_wish);
        await(details::isFinishing);
        assertTrue(backend.requests().contains("DELETE /api-prod/wish/" + kite));
        assertEquals(0, as(ann, 0, "/wish", null).getInt("total"));
    }

    /** The wish as its owner's GET /wish/{id}?details=true shows it. */
    private JSONObject seen(Backend.User owner, String wishId) {
        return as(owner, 0, "/wish/" + wishId + "?details=true", null);
    }

    /** Presses a button of the dialog on screen. */
    static void press(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogText() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void friendsWishClaimUnclaimFulfilLikeShopAndReport() throws Exception {
        Backend.User ann = backend.addUser("Ann", "ann@example.com", "secret1", true);
        Backend.User bob = backend.addUser("Bob", "bob@example.com", "secret1", true);
        backend.befriend(ann.id, bob.id);
        String bike = wish(ann, "Bike");
        String drum = as(ann, 1, "/wish", new JSONObject().put("name", "Drum").put("description", "Loud")
                .put("wishCategoryId", "1").put("imageId", "").put("isWishSharedWithAllFriends", true)
                .put("url", "https://shop.example/drum")).getString("id");
        signInAs(bob);
        WishDetailsActivity details = openWish(false);
        assertTrue(describe(details).contains("Drum"));
        // like and unlike
        details.findViewById(R.id.img_like).performClick();
        await(() -> details.findViewById(R.id.txt_like_count).isShown());
        assertEquals(1, seen(ann, drum).getInt("likeCount"));
        details.findViewById(R.id.img_like).performClick();
        await(() -> !details.findViewById(R.id.txt_like_count).isShown());
        assertEquals(0, seen(ann, drum).getInt("likeCount"));
        // shop now records the click and opens the link
        details.findViewById(R.id.btn_shop_now).performClick();
        assertEquals("https://shop.example/drum", shadowOf(details).getNextStartedActivity().getDataString());
        await(() -> backend.requests().contains("POST /api-prod/user/click"));
        // claim, unclaim, claim anonymously
        Switch claim = details.findViewById(R.id.switch_claim_wish);
        claim.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> dialogText().contains("one step closer"));
        JSONObject claims = seen(ann, drum);
        assertEquals("claimed", claims.getString("wishState"));
        assertEquals("Bob", claims.getJSONArray("claims").getJSONObject(0).getString("name"));
        await(() -> claim.isChecked() && details.findViewById(R.id.progress_circular).getVisibility() == View.GONE);
        claim.performClick();
        await(() -> dialogText().contains("now been unclaimed"));
        assertEquals("open", seen(ann, drum).getString("wishState"));
        await(() -> !claim.isChecked() && details.findViewById(R.id.progress_circular).getVisibility() == View.GONE);
        claim.performClick();
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkbox_anonymous_claim)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> dialogText().contains("one step closer"));
        assertTrue(seen(ann, drum).getJSONArray("claims").getJSONObject(0).getBoolean("isAnonymousClaim"));
        // fulfil with an amount
        await(() -> claim.isChecked() && details.findViewById(R.id.progress_circular).getVisibility() == View.GONE);
        ((Switch) details.findViewById(R.id.switch_fulfil_wish)).performClick();
        Dialog amount = ShadowDialog.getLatestDialog();
        ((EditText) amount.findViewById(R.id.edt_amount)).setText("25");
        amount.findViewById(R.id.btn_add_amount_ok).performClick();
        await(() -> "fulfilled".equals(seen(ann, drum).optString("wishState")));
        await(() -> describe(details).contains("This wish is fulfilled"));
        assertEquals(25, as(bob, 0, "/wallet", null).getJSONArray("transactions").getJSONObject(0).getDouble("amount"), 0);
        // report the other wish with a comment: the screen closes with its toast
        WishDetailsActivity other = Robolectric.buildActivity(WishDetailsActivity.class, WishDetailsActivity.createIntent(
                context, "WishListFragment", "STR_FRIENDS_WISH", new Wish(bike, "Bike", ""), false)).setup().get();
        await(() -> describe(other).contains("Bike"));
        other.getSupportActionBar().getCustomView().findViewById(R.id.img_more_vert_black).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_report, 0);
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.edt_comments)).setText("Rude");
        report.findViewById(R.id.btn_send).performClick();
        await(other::isFinishing);
        assertEquals("Wish Reported Successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(seen(ann, bike).getBoolean("isReported"));
    }

    @Test
    public void ownerThanksTheFulfillerWithAMessageAndAPickedGif() throws Exception {
        Backend.User ann = backend.addUser("Ann", "ann@example.com", "secret1", true);
        Backend.User bob = backend.addUser("Bob", "bob@example.com", "secret1", true);
        backend.befriend(ann.id, bob.id);
        String kite = wish(ann, "Kite");
        as(bob, 2, "/wish/" + kite + "/fulfill", new JSONObject().put("amount", 5));
        signInAs(ann);
        WishDetailsActivity details = openWish(true);
        assertTrue(describe(details).contains("has fulfilled this wish"));
        details.findViewById(R.id.btn_say_thanks).performClick();
        Dialog thanks = ShadowDialog.getLatestDialog();
        // the GIF picker: its grid comes from the stand-in; a pick returns to the thanks dialog
        thanks.findViewById(R.id.img_add_gif).performClick();
        Intent request = shadowOf(details).peekNextStartedActivity();
        SelectGifActivity picker = next(details);
        RecyclerView grid = picker.findViewById(R.id.rv_gifs);
        await(() -> grid.getAdapter().getItemCount() == 3);
        tapRow(grid, 1);
        assertTrue(picker.isFinishing());
        shadowOf(details).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(thanks.isShowing() && thanks.findViewById(R.id.img_gif).isShown());
        ((EditText) thanks.findViewById(R.id.edt_msg)).setText("Thank you, Bob!");
        thanks.findViewById(R.id.btn_ok).performClick();
        await(() -> !thanks.isShowing());
        JSONObject sent = seen(ann, kite).getJSONArray("thanks").getJSONObject(0);
        assertEquals("Thank you, Bob!", sent.getString("message"));
        assertEquals("2", sent.getString("imageId"));
        await(() -> describe(details).contains("Your message has been conveyed.") && !details.findViewById(R.id.btn_say_thanks).isShown());
    }

    private LikeDetailsActivity likers(String from, String id) {
        LikeDetailsActivity likes = Robolectric.buildActivity(LikeDetailsActivity.class,
                LikeDetailsActivity.createIntent(context, from, new Wish(id, "", ""))).setup().get();
        await(() -> likes.findViewById(R.id.progress_circular).getVisibility() == View.GONE);
        return likes;
    }

    @Test
    public void likersOfAWishASuggestionAndAProductPage() throws Exception {
        Backend.User ann = backend.addUser("Ann", "ann@example.com", "secret1", true);
        String kite = wish(ann, "Kite");
        as(ann, 2, "/wish/" + kite, new JSONObject().put("name", "Kite").put("isPublic", true));
        for (int i = 1; i <= 12; i++) {
            as(backend.addUser("Fan " + i, "fan" + i + "@example.com", "secret1", true), 1, "/wish/" + kite + "/like/toggle", null);
        }
        Backend.User bob = backend.addUser("Bob", "bob@example.com", "secret1", true);
        backend.befriend(ann.id, bob.id);
        String idea = as(ann, 1, "/suggest", new JSONObject().put("name", "Idea").put("categoryId", "1")
                .put("friends", new org.json.JSONArray().put(bob.id))).getString("id");
        as(bob, 1, "/suggest/" + idea + "/like/toggle", null);
        as(bob, 1, "/product/p1/like/toggle", null);
        signInAs(ann);
        // a wish's likers, ten a page, more on scrolling
        LikeDetailsActivity likes = likers("WishDetailsAct", kite);
        RecyclerView users = likes.findViewById(R.id.rv_users);
        users.scrollToPosition(9);
        await(() -> users.getAdapter().getItemCount() == 12);
        assertTrue(backend.requests().contains("GET /api-prod/wish/" + kite + "/like/details?pageSize=10&pageNumber=1"));
        users.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(describe(likes), describe(likes).contains("Fan 12"));
        // a suggestion's and a product's likers
        assertTrue(describe(likers("SuggestDetailsAct", idea)).contains("Bob"));
        assertTrue(describe(likers("InspireDetailsActivity", "p1")).contains("Bob"));
    }

    private void say(Backend.User from, String wishId, Backend.User to, String text) throws Exception {
        as(from, 1, "/chat/wish/" + wishId + "/recevierId/" + to.id + "/sequence/-1", new JSONObject().put("message", text));
    }

    /** Lets time pass on the wall clock and the main looper alike (the poll compares both) until
     * the condition holds, at most 15 s. */
    static void awaitPoll(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for a poll", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void chatListsPartnersPagesSendsPollsClearsAndCloses() throws Exception {
        Backend.User ann = backend.addUser("Ann", "ann@example.com", "secret1", true);
        Backend.User bob = backend.addUser("Bob", "bob@example.com", "secret1", true);
        backend.befriend(ann.id, bob.id);
        String kite = wish(ann, "Kite");
        for (int i = 1; i <= 31; i++) {
            say(bob, kite, ann, "Note " + i);
        }
        signInAs(ann);
        WishDetailsActivity details = openWish(true);
        details.findViewById(R.id.img_msg).performClick();
        WishMsgActivity partners = next(details);
        RecyclerView partnerList = partners.findViewById(R.id.rv_msg_friends);
        await(() -> partnerList.getAdapter().getItemCount() == 1);
        assertTrue(describe(partners).contains("Bob"));
        tapRow(partnerList, 0);
        SingleMsgActivity chat = next(partners);
        RecyclerView rows = chat.findViewById(R.id.rv_chat);
        // thirty a page; the list scrolls to its end, which loads the rest
        await(() -> rows.getAdapter().getItemCount() == 31);
        assertTrue(backend.requests().stream().anyMatch(r -> r.contains("/sequence/-1?pageSize=30")));
        // a message sent here reaches the other user
        ((EditText) chat.findViewById(R.id.edt_msg)).setText("Hello Bob");
        chat.findViewById(R.id.img_send).performClick();
        await(() -> rows.getAdapter().getItemCount() == 32);
        assertEquals("", ((EditText) chat.findViewById(R.id.edt_msg)).getText().toString());
        org.json.JSONArray bobsChat = as(bob, 2, "/chat/wish/" + kite + "/recevierId/" + ann.id + "/sequence/31", null).getJSONArray("chat");
        assertEquals("Hello Bob", bobsChat.getJSONObject(0).getString("message"));
        // polling at the configured interval (5 s) brings the other user's reply
        say(bob, kite, ann, "Thanks!");
        awaitPoll(() -> rows.getAdapter().getItemCount() == 33);
        rows.scrollToPosition(32);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(describe(chat).contains("Thanks!"));
        // once the wish is fulfilled the chat closes and shows why
        as(bob, 2, "/wish/" + kite + "/fulfill", new JSONObject().put("amount", 1));
        awaitPoll(() -> chat.findViewById(R.id.txt_msg_disable).isShown());
        assertTrue(describe(chat).contains("This wish has been fulfilled. Messaging is closed."));
        assertTrue(!chat.findViewById(R.id.rl_msg_send).isShown());
        // clear empties the chat for me
        chat.getSupportActionBar().getCustomView().findViewById(R.id.img_more_vert_black).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_clear_msg, 0);
        await(() -> chat.findViewById(R.id.rl_no_data).isShown());
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void friendsWishListPagesFiltersOpensAndUnfriends() throws Exception {
        Backend.User ann = backend.addUser("Ann", "ann@example.com", "secret1", true);
        Backend.User bob = backend.addUser("Bob", "bob@example.com", "secret1", true);
        Backend.Friendship friendship = backend.befriend(ann.id, bob.id);
        String first = wish(bob, "Drum 1");
        for (int i = 2; i <= 11; i++) {
            wish(bob, "Drum " + i);
        }
        as(ann, 2, "/wish/" + first + "/claim", new JSONObject());
        signInAs(ann);
        // from the friends tab
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        BottomNavActivity home = next(splash);
        home.findViewById(R.id.fl_friend).performClick();
        RecyclerView friends = home.findViewById(R.id.rv_friends);
        await(() -> friends.getAdapter().getItemCount() == 1);
        tapRow(friends, 0);
        FriendsWishListActivity list = next(home);
        RecyclerView rows = list.findViewById(R.id.rv_wish_list);
        await(() -> rows.getAdapter().getItemCount() == 10);
        assertTrue(describe(list).contains("Bob"));
        rows.scrollToPosition(9);
        await(() -> rows.getAdapter().getItemCount() == 11);
        // the filter
        list.findViewById(R.id.btn_filter).performClick();
        pick(2);
        await(() -> rows.getAdapter().getItemCount() == 1 && list.findViewById(R.id.progress_circular).getVisibility() == View.GONE);
        assertTrue(describe(list).contains("Drum 1"));
        // a row opens the wish; the calendar the friend's events
        tapRow(rows, 0);
        assertEquals(WishDetailsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        View bar = list.getSupportActionBar().getCustomView();
        bar.findViewById(R.id.img_event_calendar).performClick();
        assertEquals(FriendsEventListActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // unfriend goes back
        bar.findViewById(R.id.img_more_vert_black).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_un_friend, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        await(list::isFinishing);
        assertTrue(backend.requests().contains("DELETE /api-prod/friend/" + friendship.id));
        assertEquals(null, backend.friendship(ann.id, bob.id));
    }

    @Test
    public void nonFriendsWishListOffersAddFriend() throws Exception {
        Backend.User ann = backend.addUser("Ann", "ann@example.com", "secret1", true);
        Backend.User cid = backend.addUser("Cid", "cid@example.com", "secret1", true);
        wish(cid, "Flute");
        as(cid, 2, "/wish/" + wish(cid, "Harp"), new JSONObject().put("name", "Harp").put("isPrivate", true));
        signInAs(ann);
        FriendsWishListActivity list = Robolectric.buildActivity(FriendsWishListActivity.class,
                FriendsWishListActivity.createIntent(context, "HomeFragment", new UserProfile(cid.id, "Cid"))).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog add = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(), dialogText().contains("Add Cid as friend to see shared wishes."));
        add.findViewById(R.id.btn_add_friend).performClick();
        RecyclerView rows = list.findViewById(R.id.rv_wish_list);
        await(() -> rows.getAdapter().getItemCount() == 1);
        assertTrue(!add.isShowing() && describe(list).contains("Flute"));
        assertTrue(backend.friendship(ann.id, cid.id) != null);
    }

    private WishDetailsActivity details(String category, String wishId) {
        Wish wish = new Wish(wishId, "", "");
        wish.setStatus("open");
        WishDetailsActivity details = Robolectric.buildActivity(WishDetailsActivity.class,
                WishDetailsActivity.createIntent(context, "NotificationActivity", category, wish, true)).setup().get();
        await(() -> details.findViewById(R.id.progress_circular).getVisibility() == View.GONE);
        return details;
    }

    @Test
    public void goneReportedAndNotFriendsWishesShowTheirDialogs() throws Exception {
        Backend.User ann = backend.addUser("Ann", "ann@example.com", "secret1", true);
        Backend.User bob = backend.addUser("Bob", "bob@example.com", "secret1", true);
        Backend.User cid = backend.addUser("Cid", "cid@example.com", "secret1", true);
        backend.befriend(ann.id, bob.id);
        String gone = wish(ann, "Gone"), kite = wish(ann, "Kite"), harp = wish(ann, "Harp");
        as(ann, 3, "/wish/" + gone, null);
        as(bob, 2, "/wish/" + kite + "/report", new JSONObject().put("comments", "spam"));
        // a deleted wish and a reported one are no longer available to a friend; OK leaves
        signInAs(bob);
        for (String id : new String[]{gone, kite}) {
            WishDetailsActivity details = details("STR_FRIENDS_WISH", id);
            assertTrue(dialogText().contains("This wish is no longer available."));
            press(DialogInterface.BUTTON_POSITIVE);
            assertTrue(details.isFinishing());
        }
        // the owner sees a reported wish with the blocked dialog, and can delete but not edit it
        signInAs(ann);
        WishDetailsActivity mine = details("STR_MY_WISH", kite);
        assertTrue(dialogText().contains("This wish has been reported and hence blocked"));
        mine.getSupportActionBar().getCustomView().findViewById(R.id.img_more_vert_black).performClick();
        assertTrue(!ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_edit_wish).isVisible());
        // someone who is not a friend is asked to add the owner; Add shows the wish
        signInAs(cid);
        WishDetailsActivity stranger = details("STR_FRIENDS_WISH", harp);
        assertTrue(dialogText().contains("Add Ann as friend to see shared wishes and events."));
        assertTrue(!describe(stranger).contains("Harp"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_friend).performClick();
        await(() -> describe(stranger).contains("Harp"));
        assertTrue(backend.friendship(ann.id, cid.id) != null);
    }

    @Test
    public void invalidInputSendsNothingAndAFailedClaimShowsItsError() throws Exception {
        Backend.User ann = backend.addUser("Ann", "ann@example.com", "secret1", true);
        Backend.User bob = backend.addUser("Bob", "bob@example.com", "secret1", true);
        Backend.User cid = backend.addUser("Cid", "cid@example.com", "secret1", true);
        backend.befriend(ann.id, bob.id);
        backend.befriend(ann.id, cid.id);
        String drum = wish(ann, "Drum");
        signInAs(bob);
        WishDetailsActivity details = details("STR_FRIENDS_WISH", drum);
        int sent = backend.requests().size();
        // a report without a comment
        details.getSupportActionBar().getCustomView().findViewById(R.id.img_more_vert_black).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_report, 0);
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.btn_send).performClick();
        assertTrue(report.findViewById(R.id.txt_invalid_comments).isShown());
        report.dismiss();
        // an amount that is no number
        ((Switch) details.findViewById(R.id.switch_fulfil_wish)).performClick();
        Dialog amount = ShadowDialog.getLatestDialog();
        ((EditText) amount.findViewById(R.id.edt_amount)).setText("abc");
        amount.findViewById(R.id.btn_add_amount_ok).performClick();
        assertTrue(amount.findViewById(R.id.txt_invalid_amount).isShown());
        amount.dismiss();
        // a blank chat message
        SingleMsgActivity chat = Robolectric.buildActivity(SingleMsgActivity.class, SingleMsgActivity.createIntent(
                context, "WishDetailsAct", "STR_FRIENDS_WISH", new Wish(drum, "Drum", ""), new UserProfile(ann.id, "Ann"))).setup().get();
        await(() -> chat.findViewById(R.id.rl_no_data).isShown());
        ((EditText) chat.findViewById(R.id.edt_msg)).setText("   ");
        chat.findViewById(R.id.img_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backend.requests().subList(sent, backend.requests().size()).stream()
                .noneMatch(r -> r.startsWith("PUT /api-prod/wish/") || r.startsWith("POST")));
        // a claim after someone else claimed it: the server's refusal shows and the switch goes back
        as(cid, 2, "/wish/" + drum + "/claim", new JSONObject());
        Switch claim = details.findViewById(R.id.switch_claim_wish);
        claim.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> describe(details).contains("Something went wrong. Try Again Later."));
        assertTrue(!claim.isChecked());
        assertEquals("Cid", seen(ann, drum).getJSONArray("claims").getJSONObject(0).getString("name"));
    }
}

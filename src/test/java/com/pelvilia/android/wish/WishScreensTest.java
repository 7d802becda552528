/*
 * Robolectric tests of the wish screens, run against the AppTest backend, with assertions on its
 * data and its recorded requests. Before each test Ann and Bob are added and made friends. Wishes,
 * likes, claims and chats are made directly on the backend as a given user through as(...), and
 * then one user is signed in to drive the screens. Static helpers idle the main looper before
 * taking the latest dialog, pick list rows, press OK, gather a dialog's visible text and choose
 * action-bar menu items; started() checks the intents that screens fire and start() opens them.
 * Chat polling is advanced with awaitPoll and slowed with holdNextChatReply.
 */
package com.pelvilia.android.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.pelvilia.android.AppTest;
import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.SplashScreenActivity;
import com.pelvilia.android.api.MessagingConfig;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.events.Event;
import com.pelvilia.android.events.EventDetailsActivity;
import com.pelvilia.android.events.FriendsEventListActivity;
import com.pelvilia.android.like.LikeDetailsActivity;
import com.pelvilia.android.suggest.CreateSuggestActivity;
import com.pelvilia.android.wish.add_wish.AddWishActivity;
import com.pelvilia.android.wish.selectGif.SelectGifActivity;
import com.pelvilia.android.wishMsg.SingleMsgActivity;
import com.pelvilia.android.wishMsg.WishMsgActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import backend.Backend;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The wish screens: the wish-list tab, a wish's details, likers, messages and the GIF picker. */
@RunWith(RobolectricTestRunner.class)
public class WishScreensTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Recreated before each test. friends is kept so the unfriend test can match the DELETE path
     * against its id.
     */
    private Backend.User ann, bob;
    private Backend.Friendship friends;

    /**
     * JUnit runs this before each test, so every test begins with Ann and Bob as friends.
     */
    @Before
    public void twoFriends() {
        ann = backend.addUser("Ann", "ann@example.com", "secret1", true);
        bob = backend.addUser("Bob", "bob@example.com", "secret1", true);
        friends = backend.befriend(ann.id, bob.id);
    }

    /** A wish of the owner's, shared with all friends, with extra keys (name, value, ...). */
    private String wish(Backend.User owner, String name, Object... extra) throws Exception {
        // The body starts as a wish in category 1 shared with all friends. The extras are put
        // afterwards, so they can override any of these keys.
        JSONObject body = new JSONObject().put("name", name).put("description", name + " text")
                .put("wishCategoryId", "1").put("imageId", "").put("isWishSharedWithAllFriends", true);
        // extra is read as name and value pairs, e.g. "url", link. An odd length throws
        // ArrayIndexOutOfBoundsException, and a name that is not a String throws
        // ClassCastException.
        for (int i = 0; i < extra.length; i += 2) {
            body.put((String) extra[i], extra[i + 1]);
        }
        // The wish is created as its owner directly on the backend, and only its id is returned.
        return as(owner, 1, "/wish", body).getString("id");
    }

    private JSONObject seen(String wishId) {
        // Reads the wish with its details as Ann, the owner in every test that calls this, whoever
        // is signed in to the app.
        return as(ann, 0, "/wish/" + wishId + "?details=true", null);
    }

    private static void idle() {
        // Runs the tasks due on the main looper, so posted clicks, dialogs and fragment commits
        // take effect before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        // Idling first lets a dialog posted to the main looper appear before the latest one is
        // taken. The cast fails if that dialog is not an AlertDialog.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void pick(int position) {
        ListView items = dialog().getListView();
        // getChildAt indexes the rows that are laid out, so position has to be one that is on
        // screen.
        items.performItemClick(items.getChildAt(position), position, position);
        idle();
    }

    static void yes() {
        // Idling after the click lets whatever its handler posted run before the caller checks.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String dialogText() {
        List<String> texts = new ArrayList<>();
        // The whole window is walked, including its title and buttons, and List.toString gives one
        // bracketed, comma-separated string to search.
        collectTexts(dialog().getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collectTexts(View view, List<String> texts) {
        // TextView subclasses such as buttons count too. isShown is false under a hidden parent,
        // so a hidden subtree adds nothing even though it is still walked.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof test sits in the loop condition, so a view that is not a group is only
        // checked itself.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Picks an item of the screen's "more" menu in its action bar. */
    private static void more(AppCompatActivity activity, int itemId) {
        // The menu is opened from the custom action-bar view, and the item is then run by id
        // through the popup's menu.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.img_more_vert_black).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** The intent the activity started last, checked to open the given screen. */
    private static Intent started(Activity activity, Class<?> screen) {
        // Taking the intent removes it from the queue, so repeated calls check the screens in the
        // order they were started. A screen that started nothing gives a null intent, which fails
        // here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static boolean loaded(Activity activity) {
        // A screen counts as loaded only once its progress view is GONE; INVISIBLE is not enough.
        return activity.findViewById(R.id.progress_circular).getVisibility() == View.GONE;
    }

    /** A claim's reply hides the progress while the wish reloads; the reload hides the actions
     * until it binds them again. */
    private static boolean reloaded(Activity details, View claim) {
        // claim is the claim switch of the details screen.
        return loaded(details) && claim.isShown();
    }

    private View wishTab(BottomNavActivity home) {
        // Idling commits the fragment switch so the fragment can be found. get() throws if no
        // WishListFragment is attached.
        home.findViewById(R.id.fl_wish_list).performClick();
        idle();
        return home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WishListFragment).findFirst().get().getView();
    }

    /** Starts the screen an intent of the app names, as the host would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        // The class comes from the intent's component, and the cast to T is unchecked, so a caller
        // that expects the wrong type fails only at its own assignment.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    private BottomNavActivity home() {
        // Which user the home screen shows depends on the token that was signed in before this
        // call.
        return next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
    }

    /** Opens the first wish of my list (mine) or of my friends' list from the wish-list tab. */
    private WishDetailsActivity openWish(boolean mine) {
        BottomNavActivity home = home();
        View tab = wishTab(home);
        TabLayout tabs = tab.findViewById(R.id.tab_layout);
        // Tab 0 holds my own wishes and tab 1 my friends' wishes, and each tab has its own list
        // view.
        tabs.selectTab(tabs.getTabAt(mine ? 0 : 1));
        RecyclerView list = tab.findViewById(mine ? R.id.rv_my_wish_list : R.id.rv_all_friends_wish_list);
        await(() -> list.getAdapter().getItemCount() > 0);
        tapRow(list, 0);
        WishDetailsActivity details = next(home);
        // Both the frame layout and the hidden progress are awaited before the details are
        // returned.
        await(() -> details.findViewById(R.id.frame_layout).isShown() && loaded(details));
        return details;
    }

    /** A wish's details as a notification opens them. */
    private WishDetailsActivity details(String category, String wishId) throws Exception {
        // Only the id and the open status are set; the details screen loads the rest from the
        // server.
        Wish wish = new Wish(wishId, "", "");
        wish.setStatus("open");
        WishDetailsActivity details = start(WishDetailsActivity.createIntent(context, "NotificationActivity", category, wish, true));
        await(() -> loaded(details));
        return details;
    }

    @Test
    public void wishListTabListsPagesFiltersRefreshesAndOpens() throws Exception {
        // Eleven wishes of Ann's fill one page of ten plus one more, and Bob's Drum is the only
        // friend's wish she sees.
        for (int i = 1; i <= 11; i++) {
            wish(ann, "Kite " + i);
        }
        String drum = wish(bob, "Drum");
        signIn(backend, ann);
        BottomNavActivity home = home();
        View tab = wishTab(home);
        RecyclerView mine = tab.findViewById(R.id.rv_my_wish_list);
        RecyclerView theirs = tab.findViewById(R.id.rv_all_friends_wish_list);
        await(() -> mine.getAdapter().getItemCount() == 10 && theirs.getAdapter().getItemCount() == 1);
        // Scrolling to row 9, the last row of the first page, fetches the eleventh wish.
        mine.scrollToPosition(9);
        await(() -> mine.getAdapter().getItemCount() == 11);
        // the friends' tab; a row opens the wish as a friend's
        TabLayout tabs = tab.findViewById(R.id.tab_layout);
        tabs.selectTab(tabs.getTabAt(1));
        assertTrue(describe(home).contains("Drum"));
        tapRow(theirs, 0);
        // A row in the friends' tab opens the details as STR_FRIENDS_WISH.
        assertEquals("STR_FRIENDS_WISH", started(home, WishDetailsActivity.class).getStringExtra("category_of_data"));
        // the filter: no friend's wish is claimed (tell a friend opens the share sheet); a pull to
        // refresh shows the one claimed since
        tab.findViewById(R.id.btn_filter).performClick();
        // Filter position 2 is Claimed, as the button label then shows. Nothing is claimed yet, so
        // the friends' list is empty and its empty view shows.
        pick(2);
        SwipeRefreshLayout refresh = tab.findViewById(R.id.swipe_refresh);
        await(() -> theirs.getAdapter().getItemCount() == 0 && tab.findViewById(R.id.ll_no_data_friends_wishes).isShown());
        assertEquals("Claimed", ((TextView) tab.findViewById(R.id.btn_filter)).getText().toString());
        tab.findViewById(R.id.btn_tell_friend).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        // Ann claims Drum on the backend. The pull then fetches page 0 again with filter=claimed,
        // as the recorded request shows, and finds that one wish.
        as(ann, 2, "/wish/" + drum + "/claim", new JSONObject());
        pull(refresh);
        await(() -> theirs.getAdapter().getItemCount() == 1 && !refresh.isRefreshing());
        assertTrue(backend.requests().contains("GET /api-prod/wish/friend?filter=claimed&pageSize=10&pageNumber=0"));
        // The plus opens the add-wish screen.
        tab.findViewById(R.id.img_plus_minus).performClick();
        started(home, AddWishActivity.class);
    }

    @Test
    public void myWishDetailsOpenTheirScreensAndDelete() throws Exception {
        // An event dated well ahead is created and linked to the wish through its events key, so
        // the details list it. Bob's like gives the like count something to open.
        String event = as(ann, 1, "/event", new JSONObject().put("name", "Party").put("description", "Fun")
                .put("eventTypeId", "1").put("eventDate", "01/01/2030")).getString("id");
        String kite = wish(ann, "Kite", "events", new JSONArray().put(event));
        as(bob, 1, "/wish/" + kite + "/like/toggle", null);
        signIn(backend, ann);
        WishDetailsActivity details = openWish(true);
        String shown = describe(details);
        // The whole screen text is the assertion message, so a failure shows what was actually
        // there.
        assertTrue(shown, shown.contains("Kite text") && shown.contains("My Wish") && shown.contains("Party") && shown.contains("All Friends"));
        // Each tap starts its own screen, and started() checks and consumes each intent in turn.
        details.findViewById(R.id.txt_like_count).performClick();
        started(details, LikeDetailsActivity.class);
        details.findViewById(R.id.img_msg).performClick();
        started(details, WishMsgActivity.class);
        tapRow(details.findViewById(R.id.rv_events), 0);
        // The event row passes the event as a parcel that carries its id.
        assertEquals(event, ((Event) started(details, EventDetailsActivity.class).getParcelableExtra("STR_EVENT_PARCEL")).getEventId());
        // copies open their screens filled in
        details.findViewById(R.id.img_copy_wish).performClick();
        assertEquals("Kite", ((Wish) started(details, AddWishActivity.class).getParcelableExtra("STR_WISH_PARCEL")).getTitle());
        details.findViewById(R.id.img_copy_suggest).performClick();
        assertEquals("Kite", ((Wish) started(details, CreateSuggestActivity.class).getParcelableExtra("STR_WISH_PARCEL")).getTitle());
        // Edit reopens the add-wish screen in STR_EDIT_WISH mode. Delete closes the details and
        // leaves Ann with a wish total of 0.
        more(details, R.id.action_edit_wish);
        assertEquals("STR_EDIT_WISH", started(details, AddWishActivity.class).getStringExtra("category_of_data"));
        more(details, R.id.action_delete_wish);
        await(details::isFinishing);
        assertEquals(0, as(ann, 0, "/wish", null).getInt("total"));
    }

    @Test
    public void friendsWishLikeShopClaimUnclaimFulfilAndReport() throws Exception {
        // Bike is made first and Drum second, so Drum is row 0 of Bob's friends' list and is the
        // wish opened. Bike is opened later as if from a notification.
        String bike = wish(ann, "Bike");
        String drum = wish(ann, "Drum", "url", "https://shop.example/drum");
        signIn(backend, bob);
        WishDetailsActivity details = openWish(false);
        // Liking shows the count and a second like hides it again, while the backend counts 1 and
        // then 0.
        details.findViewById(R.id.img_like).performClick();
        await(() -> details.findViewById(R.id.txt_like_count).isShown());
        assertEquals(1, seen(drum).getInt("likeCount"));
        details.findViewById(R.id.img_like).performClick();
        await(() -> !details.findViewById(R.id.txt_like_count).isShown());
        assertEquals(0, seen(drum).getInt("likeCount"));
        // shop now records the click and opens the link
        details.findViewById(R.id.btn_shop_now).performClick();
        assertEquals("https://shop.example/drum", shadowOf(details).getNextStartedActivity().getDataString());
        // The click record is awaited rather than checked at once, because it arrives after the
        // link has opened.
        await(() -> backend.requests().contains("POST /api-prod/user/click"));
        // claim, unclaim, claim anonymously
        CompoundButton claim = details.findViewById(R.id.switch_claim_wish);
        // Claiming asks for confirmation first, which yes() gives. The checked switch, the success
        // text and a finished reload are awaited together.
        claim.performClick();
        yes();
        await(() -> dialogText().contains("one step closer") && claim.isChecked() && reloaded(details, claim));
        assertEquals("Bob", seen(drum).getJSONArray("claims").getJSONObject(0).getString("name"));
        // Unclaiming needs no yes(): its success text follows the click directly, and the wish is
        // open again.
        claim.performClick();
        await(() -> dialogText().contains("now been unclaimed") && !claim.isChecked() && reloaded(details, claim));
        assertEquals("open", seen(drum).getString("wishState"));
        // The third claim ticks the anonymous box in the confirm dialog before confirming, and the
        // claim is stored as anonymous.
        claim.performClick();
        ((CheckBox) dialog().findViewById(R.id.checkbox_anonymous_claim)).setChecked(true);
        yes();
        await(() -> dialogText().contains("one step closer") && claim.isChecked() && reloaded(details, claim));
        assertTrue(seen(drum).getJSONArray("claims").getJSONObject(0).getBoolean("isAnonymousClaim"));
        // fulfil with an amount
        details.findViewById(R.id.switch_fulfil_wish).performClick();
        Dialog amount = dialog();
        ((EditText) amount.findViewById(R.id.edt_amount)).setText("25");
        amount.findViewById(R.id.btn_add_amount_ok).performClick();
        await(() -> describe(details).contains("This wish is fulfilled"));
        assertEquals("fulfilled", seen(drum).getString("wishState"));
        assertEquals(25, as(bob, 0, "/wallet", null).getJSONArray("transactions").getJSONObject(0).getDouble("amount"), 0);
        // a report with a comment closes the screen with its toast
        WishDetailsActivity other = details("STR_FRIENDS_WISH", bike);
        more(other, R.id.action_report);
        ((EditText) dialog().findViewById(R.id.edt_comments)).setText("Rude");
        dialog().findViewById(R.id.btn_send).performClick();
        await(other::isFinishing);
        assertEquals("Wish Reported Successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(seen(bike).getBoolean("isReported"));
    }

    @Test
    public void ownerThanksTheFulfillerWithAMessageAndAPickedGif() throws Exception {
        // Bob fulfils Kite for 5 before Ann signs in, so her details show the fulfiller and offer
        // to say thanks.
        String kite = wish(ann, "Kite");
        as(bob, 2, "/wish/" + kite + "/fulfill", new JSONObject().put("amount", 5));
        signIn(backend, ann);
        WishDetailsActivity details = openWish(true);
        assertTrue(describe(details).contains("has fulfilled this wish"));
        details.findViewById(R.id.btn_say_thanks).performClick();
        Dialog thanks = dialog();
        // the GIF picker shows the stand-in's GIFs; a pick returns to the thanks dialog
        thanks.findViewById(R.id.img_add_gif).performClick();
        // peek leaves the intent in the queue, so next() can still start the picker, and the same
        // intent is kept to route the result back.
        Intent request = shadowOf(details).peekNextStartedActivity();
        SelectGifActivity picker = next(details);
        RecyclerView grid = picker.findViewById(R.id.rv_gifs);
        // Three GIFs are listed, and tapping position 1 finishes the picker. Its result intent is
        // then passed to the details screen by hand through receiveResult, and the thanks dialog
        // shows the picked GIF.
        await(() -> grid.getAdapter().getItemCount() == 3);
        tapRow(grid, 1);
        assertTrue(picker.isFinishing());
        shadowOf(details).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(thanks.isShowing() && thanks.findViewById(R.id.img_gif).isShown());
        ((EditText) thanks.findViewById(R.id.edt_msg)).setText("Thank you, Bob!");
        thanks.findViewById(R.id.btn_ok).performClick();
        await(() -> describe(details).contains("Your message has been conveyed.") && !details.findViewById(R.id.btn_say_thanks).isShown());
        // The message and the picked GIF's image id are stored as the wish's first thanks.
        JSONObject sent = seen(kite).getJSONArray("thanks").getJSONObject(0);
        assertEquals("Thank you, Bob!", sent.getString("message"));
        assertEquals("2", sent.getString("imageId"));
        // the fulfiller, opening the wish from the notification, sees the thanks
        signIn(backend, bob);
        // Bob, opening the wish as a friend as if from a notification, sees the thanks in a
        // dialog.
        details("STR_FRIENDS_WISH", kite);
        assertTrue(dialogText().contains("Thank you, Bob!"));
    }

    /**
     * Opens the likers screen for an id; in the calls below, from differs by whether the id is a
     * wish, a suggestion or a product.
     */
    private LikeDetailsActivity likers(String from, String id) throws Exception {
        LikeDetailsActivity likes = start(LikeDetailsActivity.createIntent(context, from, new Wish(id, "", "")));
        await(() -> loaded(likes));
        return likes;
    }

    @Test
    public void likersOfAWishASuggestionAndAProductPage() throws Exception {
        // Twelve new users like a public wish, so the likers span two pages of ten.
        String kite = wish(ann, "Kite", "isPublic", true);
        for (int i = 1; i <= 12; i++) {
            as(backend.addUser("Fan " + i, "fan" + i + "@example.com", "secret1", true), 1, "/wish/" + kite + "/like/toggle", null);
        }
        // Ann makes a suggestion for Bob, and Bob likes it and product p1, so each of those likers
        // screens lists him.
        String idea = as(ann, 1, "/suggest", new JSONObject().put("name", "Idea").put("categoryId", "1")
                .put("friends", new JSONArray().put(bob.id))).getString("id");
        as(bob, 1, "/suggest/" + idea + "/like/toggle", null);
        as(bob, 1, "/product/p1/like/toggle", null);
        signIn(backend, ann);
        // ten a page, more on scrolling
        LikeDetailsActivity likes = likers("WishDetailsAct", kite);
        RecyclerView users = likes.findViewById(R.id.rv_users);
        // Scrolling to row 9 asks for pageNumber=1 and brings all twelve likers. Row 11 is then
        // scrolled into view so Fan 12's row is bound before the text is read.
        users.scrollToPosition(9);
        await(() -> users.getAdapter().getItemCount() == 12);
        assertTrue(backend.requests().contains("GET /api-prod/wish/" + kite + "/like/details?pageSize=10&pageNumber=1"));
        users.scrollToPosition(11);
        idle();
        assertTrue(describe(likes).contains("Fan 12"));
        assertTrue(describe(likers("SuggestDetailsAct", idea)).contains("Bob"));
        assertTrue(describe(likers("InspireDetailsActivity", "p1")).contains("Bob"));
    }

    private void say(Backend.User from, String wishId, Backend.User to, String text) throws Exception {
        // Posts a message from one user to another about a wish at sequence -1, the sequence the
        // chat's first load also uses.
        as(from, 1, "/chat/wish/" + wishId + "/recevierId/" + to.id + "/sequence/-1", new JSONObject().put("message", text));
    }

    /** Holds the reply to the next chat load or poll back for a while, as a slow network would;
     * the flag is set once that request has reached the backend. */
    private AtomicBoolean holdNextChatReply(long millis) {
        // The current dispatcher is wrapped, so every reply still comes from it and only the
        // timing of one reply changes.
        Dispatcher served = backend.server.getDispatcher();
        AtomicBoolean held = new AtomicBoolean();
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
                MockResponse reply = served.dispatch(r);
                // Only PUTs to a /sequence/ path match, and compareAndSet delays just the first of
                // them. The flag turns true as that request reaches the dispatcher, before its
                // delayed reply goes out.
                if ("PUT".equals(r.getMethod()) && r.getPath().contains("/sequence/") && held.compareAndSet(false, true)) {
                    // MockWebServer holds back the response headers for this long, so the client
                    // waits as it would on a slow network.
                    reply.setHeadersDelay(millis, TimeUnit.MILLISECONDS);
                }
                return reply;
            }

            @Override
            public MockResponse peek() {
                // peek is forwarded unchanged.
                return served.peek();
            }
        });
        return held;
    }

    /** Lets time pass on the wall clock and the main looper alike (the poll compares both) until
     * the condition holds, at most 15 s. */
    static void awaitPoll(BooleanSupplier condition) throws InterruptedException {
        // The 15 s limit is measured on the wall clock. Each round sleeps 50 ms and advances the
        // looper 50 ms, so both clocks move together; 5 s of polling takes about 100 rounds.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for a poll", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void chatListsPartnersPagesSendsPollsClosesAndClears() throws Exception {
        // Bob sends 31 notes and Cid, befriended here, sends one Hi, so the partners list has two
        // rows.
        String kite = wish(ann, "Kite");
        for (int i = 1; i <= 31; i++) {
            say(bob, kite, ann, "Note " + i);
        }
        Backend.User cid = backend.addUser("Cid", "cid@example.com", "secret1", true);
        backend.befriend(ann.id, cid.id);
        say(cid, kite, ann, "Hi");
        signIn(backend, ann);
        WishDetailsActivity details = openWish(true);
        details.findViewById(R.id.img_msg).performClick();
        WishMsgActivity partners = next(details);
        RecyclerView partnerList = partners.findViewById(R.id.rv_msg_friends);
        await(() -> partnerList.getAdapter().getItemCount() == 2);
        // a pull lists both partners again
        pull(partners.findViewById(R.id.swipe_refresh));
        // The pull is awaited until it ends with the same two partners, then the looper is idled
        // so the rows are bound before their text is read.
        await(() -> partnerList.getAdapter().getItemCount() == 2 && !((SwipeRefreshLayout) partners.findViewById(R.id.swipe_refresh)).isRefreshing());
        idle();
        assertTrue(describe(partners).contains("Cid"));
        tapRow(partnerList, 0);
        SingleMsgActivity chat = next(partners);
        RecyclerView rows = chat.findViewById(R.id.rv_chat);
        // thirty a page; the list scrolls to its end, which loads the rest
        await(() -> rows.getAdapter().getItemCount() == 31);
        assertTrue(backend.requests().stream().anyMatch(r -> r.contains("/sequence/-1?pageSize=30")));
        ((EditText) chat.findViewById(R.id.edt_msg)).setText("Hello Bob");
        // Sending appends a 32nd row and empties the input. Bob, reading after sequence 31, gets
        // Hello Bob first.
        chat.findViewById(R.id.img_send).performClick();
        await(() -> rows.getAdapter().getItemCount() == 32);
        assertEquals("", ((EditText) chat.findViewById(R.id.edt_msg)).getText().toString());
        JSONArray bobsChat = as(bob, 2, "/chat/wish/" + kite + "/recevierId/" + ann.id + "/sequence/31", null).getJSONArray("chat");
        assertEquals("Hello Bob", bobsChat.getJSONObject(0).getString("message"));
        // polling at the configured interval (5 s) brings the reply
        say(bob, kite, ann, "Thanks!");
        // The reply becomes the 33rd row, and scrolling to 32 binds it so its text can be read.
        awaitPoll(() -> rows.getAdapter().getItemCount() == 33);
        rows.scrollToPosition(32);
        idle();
        assertTrue(describe(chat).contains("Thanks!"));
        // a clear while a poll is on its way: the poll's reply is dropped and polling goes on
        say(bob, kite, ann, "Still there?");
        // The next poll's reply is held for 2 s. Awaiting the flag means the clear below happens
        // while that reply, which should carry Still there?, is still on its way.
        AtomicBoolean held = holdNextChatReply(2000);
        awaitPoll(held::get);
        more(chat, R.id.action_clear_msg);
        await(() -> chat.findViewById(R.id.rl_no_data).isShown());
        say(bob, kite, ann, "After the clear");
        awaitPoll(() -> describe(chat).contains("After the clear"));
        // Only After the clear remains, so exactly one row is left and Still there? never shows.
        assertEquals(1, rows.getAdapter().getItemCount());
        // once the wish is fulfilled the chat closes and says why
        as(bob, 2, "/wish/" + kite + "/fulfill", new JSONObject().put("amount", 1));
        awaitPoll(() -> chat.findViewById(R.id.txt_msg_disable).isShown());
        assertTrue(describe(chat).contains("This wish has been fulfilled. Messaging is closed."));
        assertFalse(chat.findViewById(R.id.rl_msg_send).isShown());
        more(chat, R.id.action_clear_msg);
        await(() -> chat.findViewById(R.id.rl_no_data).isShown());
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void chatWithoutItsPartnerClosesAndALeftChatStopsPolling() throws Exception {
        String kite = wish(ann, "Kite");
        signIn(backend, ann);
        Wish wish = new Wish(kite, "Kite", "");
        // With no partner passed, the chat finishes during setup.
        assertTrue(Robolectric.buildActivity(SingleMsgActivity.class,
                SingleMsgActivity.createIntent(context, "test", "STR_MY_WISH", wish, null)).setup().get().isFinishing());
        // left while its first load is on its way, the chat polls no more
        MessagingConfig.saveMessagingConfig(context, 1, 200);
        // The first load is held for 1 s, and the screen is paused, stopped and destroyed right
        // after setup, while that load is still on its way.
        AtomicBoolean held = holdNextChatReply(1000);
        Robolectric.buildActivity(SingleMsgActivity.class, SingleMsgActivity.createIntent(context, "test",
                "STR_MY_WISH", wish, new UserProfile(bob.id, "Bob"))).setup().pause().stop().destroy();
        await(held::get);
        // Three more seconds of wall time and looper time pass. Only the one /sequence/ request is
        // recorded, so no poll followed the held load.
        long end = System.currentTimeMillis() + 3000;
        awaitPoll(() -> System.currentTimeMillis() > end);
        assertEquals(1, backend.requests().stream().filter(r -> r.contains("/sequence/")).count());
    }

    @Test
    public void friendsWishListPagesFiltersOpensUnfriendsAndAddsTheFriend() throws Exception {
        // Bob has eleven wishes and Ann claims Drum 1, so the claimed filter later leaves one row.
        String first = wish(bob, "Drum 1");
        for (int i = 2; i <= 11; i++) {
            wish(bob, "Drum " + i);
        }
        as(ann, 2, "/wish/" + first + "/claim", new JSONObject());
        signIn(backend, ann);
        BottomNavActivity home = home();
        // The friends tab lists Bob alone, and his row opens his wish list.
        home.findViewById(R.id.fl_friend).performClick();
        RecyclerView friendList = home.findViewById(R.id.rv_friends);
        await(() -> friendList.getAdapter().getItemCount() == 1);
        tapRow(friendList, 0);
        FriendsWishListActivity list = next(home);
        RecyclerView rows = list.findViewById(R.id.rv_wish_list);
        await(() -> rows.getAdapter().getItemCount() == 10);
        // Ten wishes load first, and scrolling to row 9 brings the eleventh.
        rows.scrollToPosition(9);
        await(() -> rows.getAdapter().getItemCount() == 11);
        // Filter position 2 keeps only the claimed wish. Its row opens the details, and the
        // calendar icon opens Bob's events.
        list.findViewById(R.id.btn_filter).performClick();
        pick(2);
        await(() -> rows.getAdapter().getItemCount() == 1 && loaded(list));
        tapRow(rows, 0);
        started(list, WishDetailsActivity.class);
        list.getSupportActionBar().getCustomView().findViewById(R.id.img_event_calendar).performClick();
        started(list, FriendsEventListActivity.class);
        // Unfriending is confirmed with yes(). It sends DELETE with the friendship id kept from
        // the @Before method, removes the friendship and closes the list.
        more(list, R.id.action_un_friend);
        yes();
        await(list::isFinishing);
        assertTrue(backend.requests().contains("DELETE /api-prod/friend/" + friends.id));
        assertNull(backend.friendship(ann.id, bob.id));
        // no longer a friend: the list offers to add Bob, whose Add shows his wishes again
        FriendsWishListActivity again = start(FriendsWishListActivity.createIntent(context, "HomeFragment", new UserProfile(bob.id, "Bob")));
        await(() -> dialogText().contains("Add Bob as friend to see shared wishes."));
        Dialog add = dialog();
        add.findViewById(R.id.btn_add_friend).performClick();
        RecyclerView wishes = again.findViewById(R.id.rv_wish_list);
        await(() -> wishes.getAdapter().getItemCount() == 10);
        assertFalse(add.isShowing());
        assertNotNull(backend.friendship(ann.id, bob.id));
    }

    @Test
    public void goneReportedAndNotFriendsWishesShowTheirDialogs() throws Exception {
        // Cid is added but not befriended, so he acts as the stranger below.
        Backend.User cid = backend.addUser("Cid", "cid@example.com", "secret1", true);
        String gone = wish(ann, "Gone"), kite = wish(ann, "Kite"), harp = wish(ann, "Harp");
        // Ann deletes Gone and Bob reports Kite, both on the backend, before anyone opens them.
        as(ann, 3, "/wish/" + gone, null);
        as(bob, 2, "/wish/" + kite + "/report", new JSONObject().put("comments", "spam"));
        // a deleted wish and a reported one are no longer available to a friend; OK leaves
        signIn(backend, bob);
        // The dialog text is read as soon as the screen has loaded, and yes() presses OK, which
        // finishes the screen.
        for (String id : new String[]{gone, kite}) {
            WishDetailsActivity details = details("STR_FRIENDS_WISH", id);
            assertTrue(dialogText().contains("This wish is no longer available."));
            yes();
            assertTrue(details.isFinishing());
        }
        // its owner sees a reported wish as blocked, and may delete but not edit it
        signIn(backend, ann);
        // The owner gets the blocked dialog. The popup menu is opened by hand so the edit item's
        // visibility can be read without choosing it.
        WishDetailsActivity mine = details("STR_MY_WISH", kite);
        assertTrue(dialogText().contains("This wish has been reported and hence blocked"));
        mine.getSupportActionBar().getCustomView().findViewById(R.id.img_more_vert_black).performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_edit_wish).isVisible());
        // someone who is not a friend is asked to add the owner; Add shows the wish
        signIn(backend, cid);
        // Harp stays hidden until Add is pressed; the add makes Ann and Cid friends, and then the
        // wish shows.
        WishDetailsActivity stranger = details("STR_FRIENDS_WISH", harp);
        assertTrue(dialogText().contains("Add Ann as friend to see shared wishes and events."));
        assertFalse(describe(stranger).contains("Harp"));
        dialog().findViewById(R.id.btn_add_friend).performClick();
        await(() -> describe(stranger).contains("Harp"));
        assertNotNull(backend.friendship(ann.id, cid.id));
    }

    @Test
    public void invalidInputSendsNothingAndARefusedClaimShowsItsError() throws Exception {
        // Cid is made Ann's friend so that he can claim Drum later.
        Backend.User cid = backend.addUser("Cid", "cid@example.com", "secret1", true);
        backend.befriend(ann.id, cid.id);
        String drum = wish(ann, "Drum");
        signIn(backend, bob);
        WishDetailsActivity details = details("STR_FRIENDS_WISH", drum);
        // The request count is noted here, and only requests made after this point are checked.
        int sent = backend.requests().size();
        more(details, R.id.action_report);
        Dialog report = dialog();
        // An empty report comment and the amount abc are each refused inside their dialogs, which
        // are then dismissed by hand.
        report.findViewById(R.id.btn_send).performClick();
        assertTrue(report.findViewById(R.id.txt_invalid_comments).isShown());
        report.dismiss();
        details.findViewById(R.id.switch_fulfil_wish).performClick();
        Dialog amount = dialog();
        ((EditText) amount.findViewById(R.id.edt_amount)).setText("abc");
        amount.findViewById(R.id.btn_add_amount_ok).performClick();
        assertTrue(amount.findViewById(R.id.txt_invalid_amount).isShown());
        amount.dismiss();
        // Idling first lets any request posted by those clicks be recorded before the check for
        // PUTs to a wish or any POST.
        idle();
        assertTrue(backend.requests().subList(sent, backend.requests().size()).stream()
                .noneMatch(r -> r.startsWith("PUT /api-prod/wish/") || r.startsWith("POST")));
        // Cid claimed it meanwhile: the refusal shows and the switch goes back
        as(cid, 2, "/wish/" + drum + "/claim", new JSONObject());
        // Bob's screen was loaded before Cid claimed, so it still offers the claim. Afterwards the
        // claimant read back is still Cid.
        CompoundButton claim = details.findViewById(R.id.switch_claim_wish);
        claim.performClick();
        yes();
        await(() -> describe(details).contains("Something went wrong. Try Again Later."));
        assertFalse(claim.isChecked());
        assertEquals("Cid", seen(drum).getJSONArray("claims").getJSONObject(0).getString("name"));
    }
}

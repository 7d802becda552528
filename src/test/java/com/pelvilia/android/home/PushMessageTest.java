/*
 * Tests of MyFirebaseMessagingService. Each push builds a RemoteMessage, handles it on a separate
 * thread, and reads the posted notification back from the shadow NotificationManager. It describes
 * what tapping the notification opens as screen, category, target tab and parcelled item id. The
 * pushed counter is state shared between push and the tests: every push must post exactly one
 * notification under the next id, or the lookups go out of step. The tests cover the target of
 * each message type, the logged-out case, an anonymous claim's title and token registration.
 */
package com.pelvilia.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.google.firebase.messaging.RemoteMessage;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.events.Event;
import com.pelvilia.android.firebase.MyFirebaseMessagingService;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.Wish;

import java.util.Map;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push messages, delivered as Firebase delivers them (off the main thread), and a new token. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends HomeAreaTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own service and a
     * pushed count starting at 0.
     */
    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    /**
     * Notifications posted so far in this test, which is also the id of the latest one.
     */
    private int pushed;

    /** Delivers one message; returns "Screen category id" of what its notification's tap opens. */
    private String push(String type, String details) {
        RemoteMessage message = new RemoteMessage.Builder("1@fcm.googleapis.com").setData(Map.of("id", "n1",
                "type", type, "message", "Something for you", "details", details)).build();
        // Handling runs off the main thread as Firebase does; once the thread has finished, the
        // notification has been posted.
        Thread firebase = new Thread(() -> service.onMessageReceived(message));
        firebase.start();
        await(() -> !firebase.isAlive());
        // the service numbers its notifications 1, 2, 3, ...
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(++pushed);
        // The notification's tap intent must be immutable.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        // The pending intent may hold a back stack; the last intent is the screen shown on top.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        Intent screen = stack[stack.length - 1];
        // The regex strips everything up to the last dot, giving the bare class name. Absent
        // extras print as "null", as in "BottomNavActivity null FriendsFragment".
        String what = screen.getComponent().getShortClassName().replaceFirst(".*\\.", "") + " "
                + screen.getStringExtra("category_of_data") + " " + screen.getStringExtra("open_this_screen");
        // Each parcel present adds its id, checked in the order wish, user, event.
        for (String key : new String[]{"STR_WISH_PARCEL", "STR_USER_PARCEL", "STR_EVENT_PARCEL"}) {
            Parcelable item = screen.getParcelableExtra(key);
            what += item == null ? "" : " " + idOf(item);
        }
        return what;
    }

    /**
     * Anything that is neither a Wish nor an Event is cast to UserProfile, so any other Parcelable
     * throws ClassCastException.
     */
    private static String idOf(Parcelable item) {
        return item instanceof Wish ? ((Wish) item).getId()
                : item instanceof Event ? ((Event) item).getEventId() : ((UserProfile) item).getId();
    }

    @Test
    public void eachMessageTypeOpensItsScreen() {
        Backend.User ann = signIn("Ann");
        // Bob is strict JSON embedded in the details; the rest of each details string uses
        // unquoted keys and values.
        String bob = "{\"id\": \"7\", \"name\": \"Bob\", \"isFriend\": true, \"friendId\": \"f1\"}";
        String[][] table = {
                {"addedFriend", "{addedBy: " + bob + "}", "FriendsWishListActivity null null 7"},
                {"suggest", "{suggestedBy: " + bob + ", suggest: {id: s1}}", "SuggestDetailsActivity null null s1"},
                {"wishShared", "{sharedBy: " + bob + ", wish: {id: w1}}", "WishDetailsActivity STR_FRIENDS_WISH null w1"},
                {"wishClaimed", "{claimedBy: " + bob + ", wish: {id: w2}}", "WishDetailsActivity STR_MY_WISH null w2"},
                {"wishMessage", "{sendBy: " + bob + ", wish: {id: w3, ownerId: " + ann.id + "}}", "WishDetailsActivity STR_MY_WISH null w3"},
                {"wishMessage", "{sendBy: " + bob + ", wish: {id: w4, ownerId: 7}}", "WishDetailsActivity STR_FRIENDS_WISH null w4"},
                {"eventAlert", "{owner: " + bob + ", event: {id: e1, name: Party}}", "EventDetailsActivity STR_FRIENDS_EVENT null e1"},
                {"myFriendsScreen", "{}", "BottomNavActivity null FriendsFragment"},
                {"inspirationProduct", "{product: {id: p2}}", "InspireDetailsActivity STR_INSPIRE_PRODUCT null p2"},
                {"somethingNew", "{}", "SplashScreenActivity null null"}};
        for (String[] row : table) {
            // The message type is the assertion label, so a failure names the row.
            assertEquals(row[0], row[2], push(row[0], row[1]));
        }
        // With the preferences cleared, the same wishShared message opens the splash screen
        // instead of the wish.
        UserPrefs.clear(context); // logged out
        assertEquals("SplashScreenActivity null null", push("wishShared", table[2][1]));
    }

    @Test
    public void anonymousClaimKeepsTheClaimerOutOfTheTitle() {
        signIn("Ann");
        push("wishClaimed", "{claimedBy: {id: 7, name: Bob}, wish: {id: w2, isAnonymousClaim: true}}");
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(pushed);
        // The default of "" covers a title that is missing altogether as well as an empty one.
        assertEquals("", notification.extras.getCharSequence(Notification.EXTRA_TITLE, "").toString());
    }

    @Test
    public void newTokenIsRegistered() {
        Backend.User ann = signIn("Ann");
        service.onNewToken("device-token-2");
        // The token reaches the backend asynchronously, so the test waits for the user's deviceId
        // to change.
        await(() -> "device-token-2".equals(ann.deviceId));
    }
}

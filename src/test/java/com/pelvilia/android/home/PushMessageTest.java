package com.pelvilia.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.pelvilia.android.events.Event;
import com.pelvilia.android.firebase.MyFirebaseMessagingService;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.Wish;

import java.util.Map;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push messages, delivered as Firebase delivers them (off the main thread), and a new token. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends HomeAreaTest {
    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    private Backend.User ann, bob;
    private int pushed;

    /** Delivers one message; returns the screen its notification's tap opens (the last of its stack). */
    private Intent push(String type, JSONObject details) {
        RemoteMessage message = new RemoteMessage.Builder("1@fcm.googleapis.com").setData(Map.of("id", "n1",
                "type", type, "title", "Pelvilia", "message", "Something for you", "details", details.toString())).build();
        Thread firebase = new Thread(() -> service.onMessageReceived(message));
        firebase.start();
        await(() -> !firebase.isAlive());
        // the service numbers its notifications 1, 2, 3, ...
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(++pushed);
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    private JSONObject ref(Backend.User user) throws Exception {
        return new JSONObject().put("id", user.id).put("name", user.name).put("isFriend", true).put("friendId", "f1");
    }

    private static String wishId(Intent intent) {
        return ((Wish) intent.getParcelableExtra("STR_WISH_PARCEL")).getId();
    }

    @Test
    public void eachMessageTypeOpensItsScreen() throws Exception {
        ann = signIn("Ann");
        bob = user("Bob");
        Intent friend = push("addedFriend", new JSONObject().put("addedBy", ref(bob)));
        assertEquals("FriendsWishListActivity", screen(friend));
        assertEquals(bob.id, ((com.pelvilia.android.auth.UserProfile) friend.getParcelableExtra("STR_USER_PARCEL")).getId());
        Intent suggest = push("suggest", new JSONObject().put("suggestedBy", ref(bob)).put("suggest", new JSONObject().put("id", "s1")));
        assertEquals("SuggestDetailsActivity", screen(suggest));
        assertEquals("s1", wishId(suggest));
        Intent shared = push("wishShared", new JSONObject().put("sharedBy", ref(bob)).put("wish", new JSONObject().put("id", "w1")));
        assertEquals("STR_FRIENDS_WISH", shared.getStringExtra("category_of_data"));
        assertEquals("w1", wishId(shared));
        Intent claimed = push("wishClaimed", new JSONObject().put("claimedBy", ref(bob)).put("wish", new JSONObject().put("id", "w2")));
        assertEquals("STR_MY_WISH", claimed.getStringExtra("category_of_data"));
        assertEquals("w2", wishId(claimed));
        Intent mine = push("wishMessage", new JSONObject().put("sendBy", ref(bob)).put("wish", new JSONObject().put("id", "w3").put("ownerId", ann.id)));
        assertEquals("STR_MY_WISH", mine.getStringExtra("category_of_data"));
        Intent friends = push("wishMessage", new JSONObject().put("sendBy", ref(bob)).put("wish", new JSONObject().put("id", "w4").put("ownerId", bob.id)));
        assertEquals("STR_FRIENDS_WISH", friends.getStringExtra("category_of_data"));
        assertEquals("w4", wishId(friends));
        Intent event = push("eventAlert", new JSONObject().put("owner", ref(bob)).put("event", new JSONObject().put("id", "e1").put("name", "Party")));
        assertEquals("STR_FRIENDS_EVENT", event.getStringExtra("category_of_data"));
        assertEquals("e1", ((Event) event.getParcelableExtra("STR_EVENT_PARCEL")).getEventId());
        Intent tab = push("myFriendsScreen", new JSONObject());
        assertEquals("BottomNavActivity", screen(tab));
        assertEquals("FriendsFragment", tab.getStringExtra("open_this_screen"));
        Intent product = push("inspirationProduct", new JSONObject().put("product", new JSONObject().put("id", "p2")));
        assertEquals("InspireDetailsActivity", screen(product));
        assertEquals("p2", wishId(product));
        assertEquals("SplashScreenActivity", screen(push("somethingNew", new JSONObject())));

        UserPrefs.clear(context); // logged out
        assertEquals("SplashScreenActivity", screen(push("wishShared", new JSONObject().put("sharedBy", ref(bob))
                .put("wish", new JSONObject().put("id", "w1")))));
    }

    @Test
    public void newTokenIsRegistered() {
        ann = signIn("Ann");
        service.onNewToken("device-token-2");
        await(() -> "device-token-2".equals(ann.deviceId));
    }
}

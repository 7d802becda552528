/*
 * Receives Firebase Cloud Messaging pushes and turns each into a posted notification that opens an
 * app screen or link when tapped, and sends refreshed tokens to the backend. onMessageReceived
 * merges the notification and data payloads and parses the JSON "details" string with the static
 * parse methods. It then builds one of two kinds of notification. A plain one is used when the
 * user is logged out or no type was sent; a typed one gets a profile icon and a back stack chosen
 * by type. showNotification posts the result. The notification id it uses and the PendingIntent
 * request code both come from notificationCounter.
 */
package com.pelvilia.android.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.SplashScreenActivity;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.events.EventDetailsActivity;
import com.pelvilia.android.events.Event;
import com.pelvilia.android.inspiration_board.InspireDetailsActivity;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.suggest.SuggestDetailsActivity;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.FriendsWishListActivity;
import com.pelvilia.android.wish.WishDetailsActivity;
import com.pelvilia.android.wish.Wish;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Android firebase messaging service for handling wish notifications.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Used as the log tag, and also passed as the source argument to every intent factory called
     * below.
     */
    public static String logTag = "MyFirebaseMsgService";

    /**
     * Both builders use this channel id, and showNotification creates the channel under the same
     * id, so posts on Android O and later land in the channel it registers.
     */
    public String channelId = "wish_notification";
    /**
     * Every notification is put in this group and marked as its summary.
     */
    String groupKey = "com.pelvilia.android.GROUP_KEY";

    /**
     * showNotification pre-increments this before each post, so the first id is 1. The typed
     * branch reads it plus one as the PendingIntent request code, which matches that coming id.
     */
    private int notificationCounter = 0;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // These defaults stay in place when the message or its payload is missing. An empty type
        // then routes to the plain notification below.
        Uri imageUri = null;
        String messageId = "";
        String notificationType = "";
        String title = "";
        String message = "";
        String body = "";
        String details = "";
        String clickActionUrl = "";

        Wish wish = null;
        Event event = null;
        Wish product = null;

        UserProfile friend = null;

        // A null message skips all parsing, but a notification is still posted: the type stays
        // empty, so the plain branch runs with an empty title and body.
        if (remoteMessage == null) {
            // No processing...
        }
        else {
            // Any NullPointerException raised while reading or parsing is logged. Values read
            // before the throw are kept, and later ones keep their defaults.
            try {
                // Check if message contains a notification payload.
                final RemoteMessage.Notification notificationObj = remoteMessage.getNotification();
                if (notificationObj == null) {
                    // No processing...
                }
                else {
                    // Values from the notification payload take precedence. The data map only
                    // fills the ones left empty or null below.
                    title = notificationObj.getTitle();
                    body = notificationObj.getBody();
                    imageUri = notificationObj.getImageUrl();

                    notificationObj.getChannelId();
                    notificationObj.getClickAction();
                }

                remoteMessage.getFrom();

                Map<String, String> data = remoteMessage.getData();
                // For example, with no notification title and data "title" set to "Hi", the title
                // becomes "Hi". TextUtils.isEmpty treats null and "" alike.
                if (TextUtils.isEmpty(title))
                    title = data.get("title");
                if (TextUtils.isEmpty(body))
                    body = data.get("body");
                // An image from the data map is used only when the notification payload had none,
                // and an empty "image" value leaves imageUri null.
                if (imageUri == null) {
                    String imageUrl = data.get("image");
                    if (!TextUtils.isEmpty(imageUrl))
                        imageUri = Uri.parse(imageUrl);
                }
                // data.get returns null for absent keys, so these fields may be null. Later checks
                // use TextUtils.isEmpty or only run once the type is known to be non-empty.
                clickActionUrl = data.get("click_action");

                messageId = data.get("id");
                notificationType = data.get("type");
                message = data.get("message");
                details = data.get("details");

                // Logs the raw payload before the fallbacks applied above are visible.
                logRemoteMessage(remoteMessage);

                // Every parser runs on the same details string, and each returns null when its
                // object is absent or malformed. Several may therefore be non-null at once, and
                // the routing below picks one by type.
                friend = parseUser(notificationType, details);
                event = parseEvent(details);
                product = parseProduct(details);
                // A "wishMessage" needs the wish owner's id to decide between own and friend's
                // wish, which only parseWishMessage fills in.
                if (!TextUtils.isEmpty(notificationType) && notificationType.equalsIgnoreCase("wishMessage"))
                    wish = parseWishMessage(details);
                else
                    wish = parseWish(details);

            }
            catch (NullPointerException e) {
                AppLogger.logException(logTag, "" + e);
            }
        }

        NotificationCompat.Builder notificationBuilder = null;
        PendingIntent contentPendingIntent;

        // The plain branch covers logged-out users and messages without a type. The else branch
        // can therefore call equalsIgnoreCase on notificationType without a null check.
        if (!UserPrefs.isLoggedIn(this) || TextUtils.isEmpty(notificationType)) {
            Bitmap bitmap = null;
            if (imageUri != null) {
                // submit().get() blocks the calling thread until Glide finishes. Firebase invokes
                // onMessageReceived off the main thread, where that wait is allowed. On failure
                // the bitmap stays null and the notification is posted without a picture.
                Future<Bitmap> future = Glide.with(this)
                        .asBitmap()
                        .load(imageUri)
                        .submit();

                try {
                    bitmap = future.get();
                }
                catch (ExecutionException | InterruptedException e) {
                    AppLogger.logException(logTag, "" + e);
                }
            }

            notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setGroup(groupKey)
                    .setGroupSummary(true)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                    .setAutoCancel(true)
                    ;

            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            if (bitmap != null) {
                notificationBuilder.setLargeIcon(bitmap);
                style.bigPicture(bitmap);
                style.setSummaryText(body);
                // Clearing the expanded large icon means the bitmap shows as the large icon when
                // collapsed, and only as the big picture when expanded.
                style.bigLargeIcon((Bitmap) null);
            }
            notificationBuilder.setStyle(style);

            // Create an Intent for the activity you want to start
            Intent resultIntent = null;
            // A click_action containing "http" is opened with ACTION_VIEW, for example by a
            // browser. Anything else, including null, opens the splash screen.
            if (TextUtils.isEmpty(clickActionUrl) || !clickActionUrl.contains("http"))
                resultIntent = new Intent(this, SplashScreenActivity.class);
            else
                resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickActionUrl));
            // Create the PendingIntent
            contentPendingIntent = PendingIntent.getActivity(this, 0, resultIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            notificationBuilder.setContentIntent(contentPendingIntent);
        }
        else {
            // Typed pushes may put their text in "message" rather than "body".
            if (TextUtils.isEmpty(body))
                body = message;
            // The friend's name becomes the title only when no title was sent. An anonymous claim
            // or unclaim keeps the claimer's name out of the title.
            if (TextUtils.isEmpty(title) && (friend != null) && !TextUtils.isEmpty(friend.getName())
                    && !((wish != null) && wish.isAnonymous() && (notificationType.equalsIgnoreCase("wishClaimed") || notificationType.equalsIgnoreCase("wishUnclaimed"))))
                title = friend.getName();
            TaskStackBuilder taskStackBuilder = null;
            Bitmap bitmap = null;
            if ((friend != null) && !TextUtils.isEmpty(friend.getId())) {
                RequestBuilder requestBuilder = null;
                // The same anonymous claim/unclaim case shows a generic question-mark icon instead
                // of the claimer's profile picture.
                if ((wish != null) && wish.isAnonymous() && (notificationType.equalsIgnoreCase("wishClaimed") || notificationType.equalsIgnoreCase("wishUnclaimed"))) {
                    requestBuilder = Glide.with(this)
                            .asBitmap()
                            .load(R.drawable.ic_user_question);
                }
                else {
                    // The first element returned is placed before the friend id and the second
                    // after it to form the small profile-picture URL.
                    String imageUrlPrefixes[] = ImageUrlStore.getProfilePicUrls("key_small_suffix");
                    String friendUrl = imageUrlPrefixes[0] + friend.getId() + imageUrlPrefixes[1];

                    requestBuilder = Glide.with(this)
                            .asBitmap()
                            .load(ApiClient.createUrlWithHeaders(friendUrl))
                            .placeholder(R.mipmap.ic_user_logo)
                            .fallback(R.mipmap.ic_user_logo)
                            .error(R.mipmap.ic_user_logo);
                }

                // Both image sources are cropped to a circle. The placeholder, fallback and error
                // drawables above let a failed download still yield the default user logo.
                Future<Bitmap> future = requestBuilder
                        .apply(RequestOptions.circleCropTransform())
                        .submit();

                try {
                    bitmap = future.get();
                }
                catch (ExecutionException | InterruptedException e) {
                    AppLogger.logException(logTag, "" + e);
                }
            }

            // "addedFriend" is checked first and needs a parsed friend with an id. Its stack is
            // the main screen with the friend's wish list on top, so Back returns to the main
            // screen.
            if (notificationType.equalsIgnoreCase("addedFriend") && (friend != null) && !TextUtils.isEmpty(friend.getId())) {
                Intent mainIntent = new Intent(this, BottomNavActivity.class);
                Intent friendsIntent = FriendsWishListActivity.createIntent(this, logTag, friend);
                taskStackBuilder = TaskStackBuilder.create(this)
                        .addNextIntent(mainIntent)
                        .addNextIntent(friendsIntent);

                // Index 1 is the friends-list intent added second. The friend is attached to it
                // again under "STR_FRIEND_PARCEL".
                Intent intent = taskStackBuilder.editIntentAt(1);
                intent.putExtra("STR_FRIEND_PARCEL", friend);
            }
            else if ((wish != null) && !TextUtils.isEmpty(wish.getId())) {
                if (notificationType.equalsIgnoreCase("suggest")) {
                    Intent detailsIntent = SuggestDetailsActivity.newIntent(this, logTag, wish);
                    taskStackBuilder = TaskStackBuilder.create(this)
                            .addNextIntent(new Intent(this, BottomNavActivity.class))
                            .addNextIntent(detailsIntent);
                }
                else if (notificationType.equalsIgnoreCase("wishShared") || notificationType.equalsIgnoreCase("wishAlert") || notificationType.equalsIgnoreCase("sayThanks")) {
                    String requestSource = "STR_FRIENDS_WISH";

                    Intent detailsIntent = WishDetailsActivity.createIntent(this, logTag, requestSource, wish, true);
                    taskStackBuilder = TaskStackBuilder.create(this)
                            .addNextIntent(new Intent(this, BottomNavActivity.class))
                            .addNextIntent(detailsIntent);
                }
                else if (notificationType.equalsIgnoreCase("wishClaimed") || notificationType.equalsIgnoreCase("wishUnclaimed") || notificationType.equalsIgnoreCase("wishFulfilled") || notificationType.equalsIgnoreCase("wishLike")) {
                    String requestSource = "STR_MY_WISH";

                    Intent detailsIntent = WishDetailsActivity.createIntent(this, logTag, requestSource, wish, false);
                    taskStackBuilder = TaskStackBuilder.create(this)
                            .addNextIntent(new Intent(this, BottomNavActivity.class))
                            .addNextIntent(detailsIntent);
                }
                else if (notificationType.equalsIgnoreCase("wishMessage")) {
                    // The creator comes from the wish's "ownerId" in parseWishMessage. It decides
                    // whether the message is about the user's own wish or a friend's.
                    UserProfile creator = wish.getCreator();
                    String loggedInUserId = UserPrefs.getAppUserId(this);
                    String requestSource;
                    if ((creator != null) && (creator.getId().equals(loggedInUserId)))
                        requestSource = "STR_MY_WISH";
                    else
                        requestSource = "STR_FRIENDS_WISH";

                    Intent detailsIntent = WishDetailsActivity.createIntent(this, logTag, requestSource, wish, false);
                    taskStackBuilder = TaskStackBuilder.create(this)
                            .addNextIntent(new Intent(this, BottomNavActivity.class))
                            .addNextIntent(detailsIntent);
                }
            }
            else if (notificationType.equalsIgnoreCase("eventAlert") && (event != null) && !TextUtils.isEmpty(event.getEventId())) {
                // For "eventAlert", parseUser reads the "owner" object, so friend here is the
                // event owner. The event counts as the user's own when the owner's id equals the
                // logged-in id.
                String requestSource = null;

                String loggedInUserId = UserPrefs.getAppUserId(this);
                if ((friend != null) && (friend.getId().equals(loggedInUserId)))
                    requestSource = "STR_MY_EVENT";
                else
                    requestSource = "STR_FRIENDS_EVENT";

                // parseEvent leaves location empty, and this stores the owner's id in that field
                // before the event is handed to the details screen.
                if (friend != null)
                    event.setLocation(friend.getId());

                Intent detailsIntent = EventDetailsActivity.createIntent(this, logTag, requestSource, event);
                taskStackBuilder = TaskStackBuilder.create(this)
                        .addNextIntent(new Intent(this, BottomNavActivity.class))
                        .addNextIntent(detailsIntent);
            }
            else if (notificationType.equalsIgnoreCase("myFriendsScreen")) {
                taskStackBuilder = TaskStackBuilder.create(this)
                        .addNextIntent(BottomNavActivity.createIntent(this, logTag, "FriendsFragment"));
            }
            else if (notificationType.equalsIgnoreCase("inspirationProduct") && (product != null) && !TextUtils.isEmpty(product.getId())) {
                Intent detailsIntent = InspireDetailsActivity.createIntent(this, logTag, product);
                taskStackBuilder = TaskStackBuilder.create(this)
                        .addNextIntent(new Intent(this, BottomNavActivity.class))
                        .addNextIntent(detailsIntent);
            }
            else {
                taskStackBuilder = TaskStackBuilder.create(this)
                        .addNextIntent(new Intent(this, SplashScreenActivity.class));
            }

            AppLogger.logDebug(logTag, "bitmap = " + bitmap);
            // Unlike the plain branch, no BigPictureStyle is set here. The fetched bitmap is only
            // used as the large icon.
            notificationBuilder =  new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setGroup(groupKey)
                    .setGroupSummary(true)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                    .setAutoCancel(true)
            ;
            if (bitmap != null)
                notificationBuilder.setLargeIcon(bitmap);
            // taskStackBuilder is null only for a wish type not listed above. The request code is
            // the id the notification gets below, so two notifications opening the same screen
            // keep their own extras; a later one under the same id replaces them.
            if (taskStackBuilder != null) {
                contentPendingIntent = taskStackBuilder.getPendingIntent(notificationCounter + 1, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(contentPendingIntent);
            }
        }

        if (notificationBuilder != null)
            showNotification(notificationBuilder);
    }

    /**
     * Re-reads the notification and data payloads instead of using the merged values from
     * onMessageReceived, so the log shows what the server actually sent. Absent keys print as
     * "null".
     */
    private void logRemoteMessage(RemoteMessage remoteMessage)
    {
        String title = "";
        String body = "";
        String imageUrl = "";
        final RemoteMessage.Notification notificationObj = remoteMessage.getNotification();
        if (notificationObj != null) {
            title = notificationObj.getTitle();
            body = notificationObj.getBody();
            Uri imageUri = notificationObj.getImageUrl();
            imageUrl = (imageUri != null) ? imageUri.toString() : "";
        }
        Map<String, String> data = remoteMessage.getData();
        String notificationId = data.get("id");
        String notificationType = data.get("type");
        String message = data.get("message");
        String details = data.get("details");

        String logMsg = "Title = " + title + "\n" +
                "body = " + body + "\n" +
                "imageUrl = " + imageUrl + "\n" +
                "notificationId = " + notificationId + "\n" +
                "notificationType = " + notificationType + "\n" +
                "message = " + message + "\n" +
                "details" + details;
        AppLogger.logDebug(logTag, logMsg);
    }

    /**
     * On Android O and later the channel is created before every post. Creating a channel whose id
     * already exists leaves its importance unchanged, so later edits to the importance here only
     * apply on a fresh install.
     */
    private void showNotification(NotificationCompat.Builder notificationBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Wish Notification";
            String description = "wish_notification_channel";
            // On Android O and later this channel importance, not the builder's PRIORITY_DEFAULT,
            // decides how the notification is presented. Below O the builder priority is used.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            mChannel.setShowBadge(true);
            mChannel.setImportance(importance);

            // Get a reference to the NotificationManager:
            try {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mChannel);
                    // The pre-increment gives each post a new id within this service instance. The
                    // typed branch predicted this value as notificationCounter + 1 for its request
                    // code.
                    notificationManager.notify(++notificationCounter, notificationBuilder.build());
                }
            }
            catch (ClassCastException e) {
                AppLogger.logException(logTag, "" + e);
            }
        }
        else {
            // Before Android O there are no channels, so the post goes straight through
            // NotificationManagerCompat with the same id sequence.
            NotificationManagerCompat.from(this)
                    .notify(++notificationCounter, notificationBuilder.build());
        }
    }

    /**
     * Maps the type to the JSON field holding the acting user. Most types read a "...By" field,
     * while "sayThanks", "wishAlert" and "eventAlert" read "owner". Unlisted types leave both the
     * field name and object empty and return null. A missing object, "id" or "name" throws
     * JSONException, which is caught, and null is returned. For example, "wishLike" with details
     * {"likedBy":{"id":"7","name":"A"}} gives a profile with id "7", name "A" and an empty photo
     * URL.
     */
    public static UserProfile parseUser(String notificationType, String details) {
        if ((notificationType == null) || (details == null))
            return null;

        try {
            JSONObject mainObject = new JSONObject(details);
            JSONObject friendObject = null;

            String jsonField = "";
            if (notificationType.equalsIgnoreCase("addedFriend")) {
                jsonField = "addedBy";
            }
            else if (notificationType.equalsIgnoreCase("suggest")) {
                jsonField = "suggestedBy";
            }
            else if (notificationType.equalsIgnoreCase("wishClaimed")) {
                jsonField = "claimedBy";
            }
            else if (notificationType.equalsIgnoreCase("wishUnclaimed")) {
                jsonField = "unclaimedBy";
            }
            else if (notificationType.equalsIgnoreCase("wishFulfilled")) {
                jsonField = "fulfilledBy";
            }
            else if (notificationType.equalsIgnoreCase("wishShared")) {
                jsonField = "sharedBy";
            }
            else if (notificationType.equalsIgnoreCase("wishLike")) {
                jsonField = "likedBy";
            }
            else if (notificationType.equalsIgnoreCase("sayThanks")) {
                friendObject = mainObject.getJSONObject("owner");
            }
            else if (notificationType.equalsIgnoreCase("wishMessage")) {
                jsonField = "sendBy";
            }
            else if (notificationType.equalsIgnoreCase("wishAlert") || notificationType.equalsIgnoreCase("eventAlert")) {
                friendObject = mainObject.getJSONObject("owner");
            }

            if (friendObject == null && !jsonField.isEmpty())
                friendObject = mainObject.getJSONObject(jsonField);

            if (friendObject != null) {
                UserProfile user = null;
                String id = friendObject.getString("id");
                String name = friendObject.getString("name");
                boolean isFriend = friendObject.optBoolean("isFriend", false);
                user = new UserProfile(id, "", name);
                // For friends, the "friendId" value is stored in the photo URL field and the
                // action is set to "Friend". Non-friends get an empty photo URL.
                if (isFriend) {
                    String friendId = friendObject.optString("friendId", "");
                    user.setPhotoUrl(friendId);
                    user.setAction("Friend");
                }
                else
                    user.setPhotoUrl("");

                return user;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads only "id" (required) and "name" from the "event" object, and leaves location, note and
     * date empty. An absent "event" object or a missing id yields null.
     */
    public static Event parseEvent(String details) {
        if (details == null)
            return null;

        Event event = null;
        try {
            JSONObject mainObject = new JSONObject(details);
            JSONObject eventObject = mainObject.optJSONObject("event");
            if (eventObject != null) {
                String id = eventObject.getString("id");
                String name = eventObject.optString("name", "");
                String location = "";
                String note = "";
                String date = "";

                event = new Event(id, name, location, note, date);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return event;
    }

    /**
     * Reads the "wish" object, or the "suggest" object when "wish" is absent, and maps
     * "description" to the note. "isAnonymousClaim" becomes the anonymous flag, which the
     * claim/unclaim handling above checks. A missing id yields null.
     */
    public static Wish parseWish(String details) {
        if (details == null)
            return null;

        Wish wish = null;
        try {
            JSONObject mainObject = new JSONObject(details);
            JSONObject wishObject = mainObject.optJSONObject("wish");

            // Check if wish was suggested
            if (wishObject == null) {
                wishObject = mainObject.optJSONObject("suggest");
            }

            if (wishObject != null) {
                String id = wishObject.getString("id");
                String name = wishObject.optString("name", "");
                String note = wishObject.optString("description", "");
                boolean isShared = wishObject.optBoolean("isAnonymousClaim", false);

                wish = new Wish(id, name, note);
                wish.setAnonymous(isShared);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return wish;
    }

    /**
     * Builds a minimal wish holding just the id and a creator made from "ownerId". optString
     * returns an empty string when "ownerId" is absent, so the creator's id is never taken from a
     * missing key as null here.
     */
    public static Wish parseWishMessage(String details) {
        if (details == null)
            return null;

        Wish wish = null;
        UserProfile user = null;
        try {
            JSONObject mainObject = new JSONObject(details);
            JSONObject wishObject = mainObject.optJSONObject("wish");
            if (wishObject != null) {
                String id = wishObject.getString("id");
                String ownerId = wishObject.optString("ownerId");
                user = new UserProfile(ownerId, "");
                wish = new Wish(id, "", "");
                wish.setCreator(user);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return wish;
    }

    /**
     * Reuses the Wish type for an inspiration product from the "product" object. The id is
     * required, while name and description default to empty strings.
     */
    public static Wish parseProduct(String details) {
        if (details == null)
            return null;

        Wish product = null;
        try {
            JSONObject mainObject = new JSONObject(details);
            JSONObject productObject = mainObject.optJSONObject("product");
            if (productObject != null) {
                String id = productObject.getString("id");
                String name = productObject.optString("name", "");
                String note = productObject.optString("description", "");

                product = new Wish(id, name, note);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return product;
    }

    /**
     * Firebase calls this when the device token changes. The new token is registered with the
     * backend using the stored auth token.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        AppLogger.logDebug(logTag, "Refreshed token received");

        // Register new token in backend.
        String authToken = UserPrefs.getAuthToken(this);
        ApiClient.registerFcmToken(authToken, token);
    }
}

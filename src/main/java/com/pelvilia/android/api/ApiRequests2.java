/*
 * Sends the app's server calls and turns their JSON replies into app models. Each public method
 * builds an ApiRequest through ApiRequests, often with a JSONObject body, and posts it with
 * ApiClient. The anonymous callback's b override parses the reply and calls a ResponseCallback or
 * ListResponseCallback with a status, a value and a message, while the a override passes the
 * failure to handleError or handleListError, which map it to a status and message and log the user
 * out on 401. Input rejected before a request is mostly reported as -9999, though a few methods
 * return silently, and a reply that cannot be parsed often still reports 200 with whatever was
 * filled in. Paged loaders share a caller-owned PagingState: lastSyncId is raised before the
 * request and lowered on failure, lastSyncTime holds the server's total, and of the hasMore and
 * loading flags one marks the last page and the other an active load, with the two roles swapped
 * between loaders.
 */
package com.pelvilia.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.friends.Group;
import com.pelvilia.android.logging.ApiLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.Wish;
import com.pelvilia.android.wish.selectGif.GifItem;
import com.pelvilia.android.wishMsg.ClaimStatusChecker;
import com.pelvilia.android.wishMsg.Message;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.pelvilia.android.events.Event;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.notification.NotificationItem;
import com.pelvilia.android.onboarding.OnBoardingItem;
import com.pelvilia.android.wallet.Currency;
import com.pelvilia.android.wallet.WalletData;
import com.pelvilia.android.wallet.WalletTransaction;
import com.pelvilia.android.wish.TimedFlag;
import com.pelvilia.android.friends.Friend;
import com.pelvilia.android.wish.ItemPreview;
import c.b.e.a_2;
import c.b.g.f_2;
import c.b.g.g_2;
import com.pelvilia.android.auth.CountryInfo;
import com.pelvilia.android.tutorials.TutorialItem;
import com.pelvilia.android.events.EventCategory;
import com.pelvilia.android.wish.ShareData;
import com.pelvilia.android.wish.add_wish.Attachment;
import com.pelvilia.android.wish.add_wish.WishType;

/**
 * Every member is static and the only fields are string constants, so the class keeps no state
 * between calls. Anything that lasts from one call to the next lives in the PagingState, model and
 * callback objects the caller passes in, which the callbacks below change in place.
 */
public class ApiRequests2 {

    /**
     * Copies each group's id into a new JSON array in list order, keeping duplicates. A null or
     * empty list yields an empty array rather than null, so the result can be put into a body
     * directly. The callers here still only call it after checking that the list has at least one
     * group, so they leave out the groups key instead of sending an empty array.
     */
    private static JSONArray groupIdsToJsonArray(List<Group> groupIds) {
        JSONArray array = new JSONArray();
        if (groupIds != null && !groupIds.isEmpty()) {
            for (int i = 0; i < groupIds.size(); i++) {
                array.put(groupIds.get(i).getGroupId());
            }
        }
        return array;
    }

    /**
     * Fetches the referral invite message and code and keeps them only in UserPrefs, under the
     * application context, because no callback is taken. The request carries no body, and a failed
     * call is handed to handleError with no callback, so nothing is reported back to the screen.
     */
    public static void loadReferralInfo(final ScreenHost screen) {
        final String tag = screen.getTag();
        final ApiRequest request = ApiRequests.getReferralInviteMessage();
        ApiClient.postJson(screen, request, null, new c.b.g.g_2() {
            @Override
            public void b(JSONObject response) {
                // Both values start empty and optString falls back to empty text, so a reply
                // missing either key still overwrites the saved preference with empty text rather
                // than keeping the previous value.
                String message = "";
                String referralCode = "";
                try {
                    message = response.optString("message", "");
                    referralCode = response.optString("referralCode", "");
                } catch (NullPointerException e) {
                    // A null reply makes optString throw NullPointerException. It is logged as a
                    // 200 reply, and the empty defaults are still saved below.
                    ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + e);
                }
                // Saving happens after the try in every case, so a bad reply clears both stored
                // values instead of leaving the old ones.
                UserPrefs.saveUserReferralInviteMessage(screen.getContext().getApplicationContext(), message);
                UserPrefs.saveUserReferralCode(screen.getContext().getApplicationContext(), referralCode);
            }

            @Override
            public void a(c.b.e.a_2 response) {
                // With a null callback, handleError still runs its 401 logout and its logging of
                // an unreadable 400 body, but it makes no onResult call.
                handleError(screen, request.getUrl(), response, null);
            }
        });
    }

    /**
     * Loads the thank-you GIF list, whose reply is a bare JSON array, and reports it as a list.
     * Each element becomes a GifItem built from its id alone. An element that is not an object or
     * has no id is logged and skipped, so the list can be shorter than the array.
     */
    public static void loadSayThanksGifs(final ScreenHost screen, final ListResponseCallback<GifItem> callback) {
        final String tag = screen.getTag();
        final ApiRequest request = ApiRequests.getSayThanksGifs();
        ApiClient.postJsonArray(screen, request, null, new c.b.g.f_2() {
            @Override
            public void b(JSONArray response) {
                String message = "";
                // Status stays 200 unless the reply itself is null. In that case length() throws,
                // the catch below sets -9999 with Invalid Response, and the callback still
                // receives the empty list.
                int status = 200;
                JSONObject object;
                List<GifItem> gifList = new ArrayList<>();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            object = response.getJSONObject(i);
                            String id = object.getString("id");
                            String name = object.optString("name");
                            gifList.add(new GifItem(id));
                        } catch (JSONException e) {
                            ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + e);
                        }
                    }
                } catch (NullPointerException e) {
                    // Reached only for a null reply, because per-element JSON errors are caught
                    // inside the loop and never end it early.
                    ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + e);
                    status = -9999;
                    message = "Invalid Response";
                }
                // The list holds every element parsed before any failure; for a null reply it is
                // empty.
                callback.onResult(status, gifList, message);
            }

            @Override
            public void a(c.b.e.a_2 response) {
                // handleListError reports the failure through the same callback with a null list.
                handleListError(screen, request.getUrl(), response, callback);
            }
        });
    }

    /**
     * Fills the given profile in place from the server's view of that user and hands back the same
     * object. A null profile or a null or empty id ends the call with no request and no callback,
     * so a caller waiting on the callback hears nothing.
     */
    public static void loadUserProfile(final ScreenHost screen, final UserProfile profile,
                                       final ResponseCallback<UserProfile> callback) {
        final String tag = screen.getTag();
        if (profile == null || profile.getId() == null || profile.getId().isEmpty()) {
            return;
        }
        // The request is keyed by the profile's current id; the reply may replace that id through
        // setId below.
        final ApiRequest request = ApiRequests.getUserFriendInfo(profile.getId());
        ApiClient.postJson(screen, request, null, new c.b.g.g_2() {
            @Override
            public void b(JSONObject response) {
                try {
                    // The getters throw on a missing or mistyped key, and the setters run only
                    // after these four reads, so a reply without userId, name, isActive or
                    // isFriend leaves the profile untouched. A friend without friendId fails after
                    // the first three setters, so id, name and verified change while photo and
                    // action keep their old values.
                    String userId = response.getString("userId");
                    String name = response.getString("name");
                    boolean isActive = response.getBoolean("isActive");
                    boolean isFriend = response.getBoolean("isFriend");
                    profile.setId(userId);
                    profile.setName(name);
                    profile.setVerified(isActive);
                    // For a friend, the friendId is stored through setPhotoUrl with the action
                    // Friend. Otherwise that slot is emptied and the action is Add.
                    // getWishDetails, getWishDetails2 and addFriend follow the same pairing, and
                    // addFriend2 and getUserWishes read the value back through getPhotoUrl.
                    if (isFriend) {
                        String friendId = response.getString("friendId");
                        profile.setPhotoUrl(friendId);
                        profile.setAction("Friend");
                    } else {
                        profile.setPhotoUrl("");
                        profile.setAction("Add");
                    }

                } catch (JSONException e) {
                    ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + e);
                }

                // The callback gets 200 and empty text here even when the parse failed and the
                // profile was left unchanged or only partly updated. Callers therefore cannot tell
                // a parse failure from success by the status.
                String message = "";
                callback.onResult(200, profile, message);
            }

            @Override
            public void a(c.b.e.a_2 response) {
                // handleError reports the failure with a null profile; the profile object itself
                // is not touched on this path.
                handleError(screen, request.getUrl(), response, callback);
            }
        });
    }

    /**
     * Does nothing once pagingState.hasMore is set. The callback always gets status 200 from
     * the override at 155, even if parsing stopped early.
     */
    public static void loadWishMessages(final ScreenHost screen, final String wishId, String senderId, long sync, final PagingState pagingState,int offsetSize,
                                        final ResponseCallback<ClaimStatusChecker> callback) {
        final String tag = screen.getTag();
        final Context appContext = screen.getContext().getApplicationContext();
        // lastSyncId is raised before the request and lowered again by the a override, so after a
        // failure the counter is back where it was. loading is cleared only in the b override, so
        // after a failure it stays true.
        if (!pagingState.hasMore) {
            pagingState.loading = true;
            pagingState.lastSyncId++;
            // pagingState is handed to getChatMessages after the increment, so any field read from
            // it there already has the raised lastSyncId. senderId and sync are passed through
            // unchanged.
            final ApiRequest request = ApiRequests.getChatMessages(wishId, senderId, sync, pagingState);
            final String url = request.getUrl();
            ApiClient.postJson(screen, request, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject response) {
                    List<Message> messageList = new ArrayList<>();
                    boolean isMsgOpenForMe = false;
                    Wish wishDetail = new Wish();
                    try {
                        // The server's total is stored in lastSyncTime and compared below with the
                        // number of messages shown. If this read throws, the old total stays and
                        // none of the wish or chat fields are read.
                        pagingState.lastSyncTime = response.getLong("total");
                        isMsgOpenForMe = response.getBoolean("isMsgOpenForMe");

                        //Wish detail
                        // A reply without "wish" ends the parse here, as in sendWishMessage.
                        JSONObject jsonWish = response.getJSONObject("wish");
                        // The wish block must supply id, wishState and isReported. They are copied
                        // into a new Wish rather than into any object the caller holds.
                        String unknownWishCreatorId = jsonWish.getString("id");
                        String orderState = jsonWish.getString("wishState");
                        boolean isAnonymousNeedAppRemoved = jsonWish.getBoolean("isReported");
                        wishDetail.setId(unknownWishCreatorId);
                        wishDetail.setReported(isAnonymousNeedAppRemoved);
                        wishDetail.setStatus(orderState);

                        // Each chat element needs id, message, sequence and sendByMe; readByOther
                        // is optional and defaults to false. An element missing a required key is
                        // logged and left out, and the loop goes on with the next one.
                        JSONArray messageListDetails = response.getJSONArray("chat");
                        for (int i = 0; i < messageListDetails.length(); i++) {
                            try {
                                JSONObject messages = messageListDetails.getJSONObject(i);
                                String id = messages.getString("id");
                                String description = messages.getString("message");
                                long sequence = messages.getLong("sequence");
                                boolean sendByMe = messages.getBoolean("sendByMe");
                                boolean read = messages.optBoolean("readByOther", false);
                                try{
                                    // The timestamp is read as epoch milliseconds into a Date and
                                    // formatted by CommonUtils.formatDateTime. A message without a
                                    // timestamp is logged and dropped instead of being shown with
                                    // no time.
                                    long duration = messages.getLong("timestamp");
                                    Date date = new Date(duration);
                                    String str = CommonUtils.formatDateTime(date);
                                    messageList.add(new Message(id, description, sequence, sendByMe, read,str));
                                }catch (JSONException e) {
                                    ApiLogger.logException(tag, url, "200 OK", "" + e);
                                }
                            } catch (JSONException e) {
                                ApiLogger.logException(tag, url, "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e) {
                        // A missing total, isMsgOpenForMe, wish or chat ends parsing here.
                        // Messages already added are kept, and wishDetail holds only the fields
                        // set before the failure.
                        ApiLogger.logException(tag, url, "200 OK", "" + e);
                    }

                    // loading is cleared whether or not the parse succeeded, so a bad reply still
                    // lets the screen ask again.
                    pagingState.loading = false;
                    // The end is reached only when the server total equals the messages already
                    // shown plus this page. For example, offsetSize 20 with 10 new messages and
                    // total 30 sets hasMore. Dropped messages make the sum fall short, so the
                    // flag stays false.
                    if (pagingState.lastSyncTime == offsetSize+messageList.size()) {
                        pagingState.hasMore = true;
                    }

                    // The result bundles the wish header, the isMsgOpenForMe flag and this page's
                    // messages only; earlier pages are not included.
                    ClaimStatusChecker claimStatusChecker = new ClaimStatusChecker(wishDetail, isMsgOpenForMe, messageList);
                    callback.onResult(200, claimStatusChecker, null);
                }

                @Override
                public void a(c.b.e.a_2 response) {
                    // Undoes the increment made before the request, so a retry asks with the same
                    // lastSyncId. hasMore and loading are left as they are.
                    pagingState.lastSyncId--;
                    handleError(screen, url, response, callback);
                }
            });
        }
    }

    /**
     * Same paging contract as loadWishMessages: skipped once hasMore is set, counter bumped
     * before the request and undone on failure.
     */
    public static void loadChatUsers(final ScreenHost screen, String claim, final PagingState pagingState,int offet,
                                     final ListResponseCallback<UserProfile> callback) {
        final String tag = screen.getTag();
        final Context appContext = screen.getContext().getApplicationContext();
        if (!pagingState.hasMore) {
            pagingState.loading = true;
            pagingState.lastSyncId++;
            // Only claim and pagingState reach getChatUsers; offet is used only in the end-of-list
            // test in the b override.
            final ApiRequest request = ApiRequests.getChatUsers(claim, pagingState);
            final String url = request.getUrl();
            ApiClient.postJson(screen, request, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject response) {
                    List<UserProfile> userList = new ArrayList<>();
                    try {
                        // total is stored before the user array is read, so it is kept even if the
                        // array is missing.
                        pagingState.lastSyncTime = response.getLong("total");
                        JSONArray userArray = response.getJSONArray("user");
                        for (int i = 0; i < userArray.length(); i++) {
                            try {
                                JSONObject jsonUser = userArray.getJSONObject(i);
                                // Each user needs id and name; unReadMessageCount defaults to 0.
                                // The three-argument UserProfile gets empty text as its middle
                                // argument, and the unread count is stored through setEndedAt.
                                String id = jsonUser.getString("id");
                                String name = jsonUser.getString("name");
                                long unreadMsgCount = jsonUser.optLong("unReadMessageCount",0);
                                UserProfile user = new UserProfile(id,"", name);
                                user.setEndedAt(unreadMsgCount);
                                userList.add(user);
                            } catch (JSONException e) {
                                ApiLogger.logException(tag, url, "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e) {
                        ApiLogger.logException(tag, url, "200 OK", "" + e);
                    }

                    pagingState.loading = false;
                    // The end test uses exact equality. For example, offet 15 with 5 users and
                    // total 20 sets hasMore. If one of those users was dropped for a missing
                    // field, the sum is 19, the flag stays false and the next call asks again.
                    if (pagingState.lastSyncTime == offet + userList.size()) {
                        pagingState.hasMore = true;
                    }

                    // Status is 200 and the message null even when the parse failed and the list
                    // is empty.
                    callback.onResult(200, userList, null);
                }

                @Override
                public void a(c.b.e.a_2 response) {
                    // Only the counter is restored; the loading flag set before the request stays
                    // true after a failure.
                    pagingState.lastSyncId--;
                    handleListError(screen, url, response, callback);
                }
            });
        }
    }

    /**
     * Maps a failed call to a status code and a message and sends them to callback with a null
     * value; a null message means the screen shows nothing. The status passed on is the value from
     * b(), or -9999 when no error object arrived, and a 401 also logs the user out first.
     */
    static void handleError(ScreenHost screen, String url, c.b.e.a_2 objectResponse, ResponseCallback callback) {
        String tag = screen.getTag();
        Context appContext = screen.getContext().getApplicationContext();
        // These defaults are what the caller gets for 500 and for any status without a case of its
        // own. For example, a 403 arrives with its own number and the generic message.
        int statusCode = 0;
        String message = "Something went wrong. Try Again Later.";
        if (objectResponse != null) {
            // b() supplies the code switched on below, c() the name compared with connectionError
            // and requestCancelledError, and a() the text parsed as JSON for a 400.
            statusCode = objectResponse.b();
            String errorType = objectResponse.c();
            String body = objectResponse.a();
            Throwable cause = objectResponse.getCause();
            if (cause != null) cause.toString();
            switch (statusCode) {
                case 0: // No HTTP response: connection problem or cancelled request
                    // For a connection error the message depends on the class of the cause's own
                    // cause: SocketTimeoutException gives the time-out text, ConnectException the
                    // internet text, and UnknownHostException or any other class the network text.
                    // A cause with no inner cause gives a null message, and no cause at all keeps
                    // the generic one.
                    if (errorType != null && errorType.equalsIgnoreCase("connectionError")) {
                        if (cause != null) {
                            Throwable rootCause = cause.getCause();
                            if (rootCause != null) {
                                if (rootCause instanceof SocketTimeoutException) {
                                    message = "Fail to Connect. Time out. Try Again Later.";
                                } else if (rootCause instanceof ConnectException) {
                                    message = "Fail to Connect. Internet connection lost.";
                                } else if (rootCause instanceof UnknownHostException) {
                                    message = "Fail to Connect. Network connection lost.";
                                } else {
                                    message = "Fail to Connect. Network connection lost.";
                                }
                            } else message = null;
                        }
                    } else if (errorType != null && errorType.equalsIgnoreCase("requestCancelledError")) {
                        // A cancelled call gets a null message and keeps status 0, so the screen
                        // shows nothing; handleListError treats this case differently.
                        message = null;
                    }
                    break;

                case 400:
                    try {
                        // The body must be a JSON object with a string error key. ErrorMessages
                        // turns that key into text, with the generic message passed as the
                        // fallback. If the body is not such an object, the exception is logged
                        // under this status and the message becomes null.
                        JSONObject json = new JSONObject(body);
                        String err = json.getString("error");
                        message = ErrorMessages.getErrorMessage(appContext, err, message);
                    } catch (JSONException e) {
                        ApiLogger.logException(tag, url, "" + statusCode, "" + e);
                        message = null;
                    }
                    break;

                case 401: // Session expired
                    // Session expiry logs out through the application context and suppresses the
                    // popup, and the callback still receives status 401.
                    CommonUtils.logout(appContext);
                    message = null; // no popup
                    break;

                // 500 keeps the generic message; only 504 gets its own service-unreachable text.
                case 500:
                    break;

                case 504:
                    message = "Service is not reachable. Try Again Later.";
                    break;

                default:
                    break;
            }
        } else {
            // A null error object gets -9999 and the generic message, the same code used for input
            // rejected before a request.
            statusCode = -9999;
            message = "Something went wrong. Try Again Later.";
        }
        // Callers may pass null, as loadReferralInfo does; then only the logout and logging side
        // effects remain.
        if (callback != null) callback.onResult(statusCode, null, message);
    }

    /**
     * Does the same mapping as handleError for list callbacks, with one difference. A cancelled
     * request keeps the generic message and has its status changed to -99991 instead of having its
     * message cleared, so a cancellation is reported with its own code.
     */
    static void handleListError(ScreenHost screen, String url, c.b.e.a_2 objectResponse,
                                        ListResponseCallback callback) {
        String tag = screen.getTag();
        Context appContext = screen.getContext().getApplicationContext();
        int statusCode = 0;
        String message = "Something went wrong. Try Again Later.";
        if (objectResponse != null) {
            statusCode = objectResponse.b();
            String errorType = objectResponse.c();
            String body = objectResponse.a();
            Throwable cause = objectResponse.getCause();
            if (cause != null) cause.toString();
            switch (statusCode) {
                case 0: // No HTTP response: connection problem or cancelled request
                    if (errorType != null && errorType.equalsIgnoreCase("connectionError")) {
                        if (cause != null) {
                            Throwable rootCause = cause.getCause();
                            if (rootCause != null) {
                                if (rootCause instanceof SocketTimeoutException) {
                                    message = "Fail to Connect. Time out. Try Again Later.";
                                } else if (rootCause instanceof ConnectException) {
                                    message = "Fail to Connect. Internet connection lost.";
                                } else if (rootCause instanceof UnknownHostException) {
                                    message = "Fail to Connect. Network connection lost.";
                                } else {
                                    message = "Fail to Connect. Network connection lost.";
                                }
                            } else message = null;
                        }
                    } else if (errorType != null) {
                        // Only the status changes here; the message stays the generic text set at
                        // the top.
                        if (errorType.equalsIgnoreCase("requestCancelledError")) {
                            statusCode = -99991; // Cancelled by user
                        }
                    }
                    break;

                case 400:
                    try {
                        JSONObject json = new JSONObject(body);
                        String err = json.getString("error");
                        message = ErrorMessages.getErrorMessage(appContext, err, message);
                    } catch (JSONException e) {
                        // An unreadable 400 body is logged with its status and silences the popup,
                        // as in handleError.
                        ApiLogger.logException(tag, url, "" + statusCode, "" + e);
                        message = null;
                    }
                    break;

                case 401: // Session expired
                    CommonUtils.logout(appContext);
                    message = null; // no popup
                    break;

                case 500:
                    break;

                case 504:
                    message = "Service is not reachable. Try Again Later.";
                    break;

                default:
                    break;
            }
        } else {
            // No error object gives -9999 with the generic message, matching handleError.
            statusCode = -9999;
            message = "Something went wrong. Try Again Later.";
        }
        // The list argument is null on this path, so callers must not read it when the status is
        // not 200.
        if (callback != null) callback.onResult(statusCode, null, message);
    }


    /**
     * Refreshes the given wish in place with one inspiration product's details and hands back the
     * same object. A null wish or an empty id is reported as -9999 at once, without a request.
     */
    public static void loadInspirationProductDetails(final ScreenHost screen, final Wish wish, final ResponseCallback<Wish> callback) {
        if (wish == null || TextUtils.isEmpty(wish.getId())) {
            callback.onResult(-9999, null, "Product Details Can't be Empty.");
            return;
        }
        final String tag = screen.getTag();
        final ApiRequest request = ApiRequests.getInspirationProductDetails(wish.getId());
        ApiClient.postJson(screen, request, null, new c.b.g.g_2() {
            @Override
            public void b(JSONObject response) {
                // id and name are required and read before any setter, so their absence leaves the
                // wish unchanged. The other fields fall back to empty text, false or 0.
                try {
                    String id = response.getString("id");
                    String name = response.getString("name");
                    String description = response.optString("description", "");
                    String url = response.optString("url", "");
                    boolean isLiked = response.optBoolean("isLikedByMe", false);
                    long likeCount = response.optLong("likeCount", 0);
                    wish.setId(id);
                    wish.setTitle(name);
                    wish.setDescription(description);
                    // The product url is kept through setNote, and the liked flag and count go
                    // together into updateTimedFlag.
                    wish.setNote(url);
                    wish.updateTimedFlag(isLiked, likeCount);

                    // category is optional. When present, its id and name, each defaulting to
                    // empty text, go to setCreatorInfo; when absent, the wish keeps its earlier
                    // creator info.
                    JSONObject object1 = response.optJSONObject("category");
                    if (object1 != null) {
                        String creatorId = object1.optString("id", "");
                        String creatorName = object1.optString("name", "");
                        wish.setCreatorInfo(creatorId, creatorName);
                    }

                    // Tags come from an attributes object that holds an attributes array of
                    // strings. setTags replaces the tags only when that inner array exists, so a
                    // reply without it leaves the old tags in place. An element that cannot be
                    // read as a string is logged and skipped.
                    JSONObject attributesObject = response.optJSONObject("attributes");
                    if (attributesObject != null) {
                        JSONArray attributesArray = attributesObject.optJSONArray("attributes");
                        if (attributesArray != null) {
                            ArrayList<String> tags = new ArrayList<>();
                            for (int j = 0; j < attributesArray.length(); j++) {
                                try {
                                    String tag = attributesArray.getString(j);
                                    tags.add(tag);
                                } catch (JSONException e) {
                                    ApiLogger.logException(tag, url, "200 OK", "" + e);
                                }
                            }
                            wish.setTags(tags);
                        }
                    }
                } catch (JSONException e) {
                    ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + e);
                    // After a parse error the callback still gets 200, with the wish partly
                    // updated and an error message instead of empty text, so the message is what
                    // tells the two outcomes apart.
                    callback.onResult(200, wish, "Invalid Response. Try Again Later.");
                    return;
                }
                callback.onResult(200, wish, "");
            }

            @Override
            public void a(c.b.e.a_2 response) {
                // A failure leaves the wish as it was and reports a null value.
                handleError(screen, request.getUrl(), response, callback);
            }
        });
    }

    /**
     * Loads the next page of inspiration products for category into new Wish objects and reports
     * them as a list. totalWishDataAvailable is the number of products the caller already holds
     * and is used only in the end-of-list test.
     */
    public static void loadInspirationProducts(final ScreenHost screen, String category, final PagingState pagingState, int totalWishDataAvailable,
                                               final ListResponseCallback<Wish> callback) {
        final String tag = screen.getTag();
        final Context appContext = screen.getContext().getApplicationContext();
        // The loading flag and counter change before the hasMore check. When the end was
        // already reached they stay changed, and no request or callback follows.
        pagingState.loading = true;
        pagingState.lastSyncId++;

        if (!pagingState.hasMore) {
            // pagingState is passed after lastSyncId was raised above, so the request builder sees
            // the advanced counter.
            final ApiRequest request = ApiRequests.getInspirationProductList(category, pagingState);
            final String url = request.getUrl();
            ApiClient.postJson(screen, request, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject response) {
                    List<Wish> userList = new ArrayList<>();
                    try {
                        // If total is missing, the old lastSyncTime stays and no products are
                        // read, so the callback gets an empty page with status 200.
                        pagingState.lastSyncTime = response.getLong("total");
                        JSONArray products = response.getJSONArray("products");
                        for (int i = 0; i < products.length(); i++) {
                            try {
                                JSONObject inspireProduct = products.getJSONObject(i);
                                // Each product needs id and name. Description, url, like state,
                                // category and attributes are optional and are parsed as in
                                // loadInspirationProductDetails.
                                String id = inspireProduct.getString("id");
                                String name = inspireProduct.getString("name");
                                String description = inspireProduct.optString("description", "");
                                String url = inspireProduct.optString("url", "");
                                boolean isLiked = inspireProduct.optBoolean("isLikedByMe", false);
                                long likeCount = inspireProduct.optLong("likeCount", 0);
                                Wish wish = new Wish(id, name, description);
                                wish.setNote(url);
                                wish.updateTimedFlag(isLiked, likeCount);

                                JSONObject object1 = inspireProduct.optJSONObject("category");
                                if (object1 != null) {
                                    String creatorId = object1.optString("id", "");
                                    String creatorName = object1.optString("name", "");
                                    wish.setCreatorInfo(creatorId, creatorName);
                                }

                                JSONObject attributesObject = inspireProduct.optJSONObject("attributes");
                                if (attributesObject != null) {
                                    JSONArray attributesArray = attributesObject.optJSONArray("attributes");
                                    if (attributesArray != null) {
                                        ArrayList<String> tags = new ArrayList<>();
                                        for (int j = 0; j < attributesArray.length(); j++) {
                                            try {
                                                String tag = attributesArray.getString(j);
                                                tags.add(tag);
                                            } catch (JSONException e) {
                                                ApiLogger.logException(tag, url, "200 OK", "" + e);
                                            }
                                        }
                                        wish.setTags(tags);
                                    }
                                }
                                // Reached only when no required key was missing, so skipped
                                // products lower the page count used in the end test.
                                userList.add(wish);
                            } catch (JSONException e) {
                                ApiLogger.logException(tag, url, "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e) {
                        ApiLogger.logException(tag, url, "200 OK", "" + e);
                    }

                    pagingState.loading = false;
                    // The end test uses at most rather than equality. For example, total 25 with
                    // 20 already held and 5 parsed gives 25 <= 25 and sets hasMore. A total that
                    // dropped below the held count also sets it.
                    if (pagingState.lastSyncTime <= totalWishDataAvailable + userList.size()) {
                        pagingState.hasMore = true;
                    }

                    callback.onResult(200, userList, null);
                }

                @Override
                public void a(c.b.e.a_2 response) {
                    // Restores the counter for a retry; loading stays true because only the b
                    // override clears it.
                    pagingState.lastSyncId--;
                    handleListError(screen, url, response, callback);
                }
            });
        }
    }

    /**
     * Loads the next page of users who liked an inspiration product. The request is made only
     * while hasMore is false, and totalImageDataAvailable, the count of likers already held, is
     * used only in the end test.
     */
    public static void loadInspireProductLikers(final ScreenHost screen, Wish wish, final PagingState pagingState,
                                           final int totalImageDataAvailable, final ListResponseCallback<UserProfile> callback) {
        final String tag = screen.getTag();
        final Context appContext = screen.getContext().getApplicationContext();
        if (!pagingState.hasMore) {
            pagingState.loading = true;
            pagingState.lastSyncId++;
            // The product is identified by wish.getId(), and pagingState is passed after
            // lastSyncId was raised.
            final ApiRequest request = ApiRequests.getInspireProductLikeDetails(wish.getId(), pagingState);
            final String url = request.getUrl();
            ApiClient.postJson(screen, request, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject response) {
                    List<UserProfile> userList = new ArrayList<>();
                    try {
                        pagingState.lastSyncTime = response.getLong("total");
                        JSONArray jsonArray = response.getJSONArray("user");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String userId = jsonObject.getString("id");
                                String userName = jsonObject.getString("name");
                                // Each liker needs id and name and becomes a two-argument
                                // UserProfile; a liker missing either is logged and left out.
                                UserProfile userProfile = new UserProfile(userId, userName);

                                userList.add(userProfile);
                            } catch (JSONException e) {
                                ApiLogger.logException(tag, url, "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e) {
                        // A missing total or user array lands here. The page is then empty and
                        // lastSyncTime keeps the previous total.
                        ApiLogger.logException(tag, url, "200 OK", "" + e);
                    }

                    pagingState.loading = false;
                    // For example, 30 already shown plus 10 likers with total 40 sets hasMore.
                    if (pagingState.lastSyncTime <= totalImageDataAvailable + userList.size()) {
                        pagingState.hasMore = true;
                    }
                    callback.onResult(200, userList, null);
                }

                @Override
                public void a(c.b.e.a_2 response) {
                    // Only lastSyncId is restored, so loading stays true after a failure.
                    pagingState.lastSyncId--;
                    handleListError(screen, url, response, callback);
                }
            });
        }
    }


    /**
     * Loads the next page of events. sPrevCount is the number of events the caller already holds.
     * The last page is reached when total <= sPrevCount + events parsed now. For example, total
     * 45, sPrevCount 40 and 5 parsed gives 45 <= 45, so hasMore becomes true.
     */
    public static void loadEvents(ScreenHost app,
                                  PagingState pagingState,
                                  int sPrevCount,
                                  ListResponseCallback<Event> callback) {
        String TAG = app.getTag();
        app.getContext().getApplicationContext();

        // loading and lastSyncId change before the hasMore test, so they are changed even by a
        // call that sends nothing. In that case the counter stays raised and loading stays true.
        pagingState.loading = true;
        pagingState.lastSyncId++;
        if (!pagingState.hasMore) {
            // getMyUpcomingEvents receives only pagingState, which already carries the raised
            // lastSyncId.
            ApiRequest apiRequest = ApiRequests.getMyUpcomingEvents(pagingState);
            String API = apiRequest.getUrl();
            // Nothing is requested once hasMore is set, and no callback is made in that case.
            ApiClient.postJson(app, apiRequest, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jsonObject) {
                    List<Event> lsEvents = new ArrayList<>();
                    //Look for the list.
                    try {
                        // If "total" is missing, the outer catch runs and pagingState.lastSyncTime keeps
                        // its earlier value.
                        pagingState.lastSyncTime = jsonObject.getLong("total");

                        JSONArray jsonArray = jsonObject.getJSONArray("events");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject eventObj = jsonArray.getJSONObject(i);
                                // Each event needs id, name, description, eventDate and an
                                // eventType object with id and name. An event missing any of them
                                // is logged and dropped from the page.
                                String id = eventObj.getString("id");
                                String name = eventObj.getString("name");
                                String desc = eventObj.getString("description");
                                String eventDate = eventObj.getString("eventDate");

                                JSONObject et = eventObj.getJSONObject("eventType");
                                String typeId = et.getString("id");
                                String typeName = et.getString("name");

                                Event event = new Event(id, name, desc, typeId, typeName);
                                // This loader formats eventDate with CommonUtils.formatDate, while
                                // the friend-event loaders use toDisplayDate.
                                event.setFormattedDate(CommonUtils.formatDate(eventDate));
                                lsEvents.add(event);
                            } catch (JSONException e) {
                                ApiLogger.logException(TAG, API, "200 OK", e + "");
                            }
                        }
                    } catch (JSONException e) {
                        ApiLogger.logException(TAG, API, "200 OK", e + "");
                    }

                    pagingState.loading = false;
                    if (pagingState.lastSyncTime <= (sPrevCount + lsEvents.size())) {
                        pagingState.hasMore = true;
                    }

                    // Status is 200 with a null message whether or not the reply parsed.
                    callback.onResult(200, lsEvents, null);
                }
                @Override
                public void a(c.b.e.a_2 error) {
                    pagingState.lastSyncId--;
                    // The raised counter is undone; the loading flag keeps the value set before
                    // the request.
                    handleListError(app, API, error, callback);
                }
            });
        }
    }

    /**
     * Loads the next page of wallet transactions into the given WalletData and reports that same
     * object. The totals and currency are overwritten, and this page's transactions are appended
     * to the wallet's list. The request is sent only while hasMore is false, as in
     * loadWishMessages.
     */
    public static void loadWalletTransactions(ScreenHost app,
                                              WalletData sWallet,
                                              int sCurrency,
                                              PagingState pagingState,
                                              ResponseCallback<WalletData> callback) {
        final String TAG = app.getTag();
        app.getContext().getApplicationContext();
        if (!pagingState.hasMore) {
            pagingState.loading = true;
            pagingState.lastSyncId++;
            // getMyWalletDetails receives only pagingState, after lastSyncId was raised.
            ApiRequest apiRequest = ApiRequests.getMyWalletDetails(pagingState);
            ApiClient.postJson(app, apiRequest, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jsonObject) {
                    int sCode = 200;
                    String sMessage = "";

                    List<WalletTransaction> lsTransactions = new ArrayList<>();
                    //Look for the list.
                    if (sWallet.getTransactions() == null) {
                        sWallet.setTransactions(new ArrayList<WalletTransaction>());
                    }
                    // sPreviousItems is the number of transactions held before this page, counted
                    // after a null list was replaced by an empty one. The end test below adds this
                    // page's count to it.
                    int sPreviousItems = sWallet.getTransactions().size();

                    try {
                        // total, budget, balance, expenses and the currency object with id, name
                        // and symbol are all required. A missing one jumps to the catch that sets
                        // -9999 after any earlier setters already ran. No transactions from this
                        // reply are appended then, because the append is inside this try.
                        pagingState.lastSyncTime = jsonObject.getLong("total");

                        double budget = jsonObject.getDouble("budget");
                        double balance = jsonObject.getDouble("balance");
                        double expenses = jsonObject.getDouble("expenses");

                        sWallet.setBudget(budget);
                        sWallet.setBalance(balance);
                        sWallet.setExpense(expenses);

                        JSONObject jsonCurrency = jsonObject.getJSONObject("currency");
                        String id = jsonCurrency.getString("id");
                        String name = jsonCurrency.getString("name");
                        String symbol = jsonCurrency.getString("symbol");
                        Currency currency = new Currency(id, name, symbol);
                        sWallet.setCurrency(currency);

                        JSONArray jsonArray = jsonObject.getJSONArray("transactions");
                        String type = "";
                        // type is declared outside the loop, so it keeps the last value read; each
                        // transaction reads its own type before using it.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject txObj = jsonArray.getJSONObject(i);
                                String txId = txObj.getString("id");
                                // Each transaction needs id, amount, createdOn and a details
                                // object with type and message; the message becomes the
                                // description.
                                double amount = txObj.getDouble("amount");
                                String createdOn = txObj.getString("createdOn");
                                JSONObject details = txObj.getJSONObject("details");
                                type = details.getString("type");
                                String message = details.getString("message");

                                WalletTransaction tx = new WalletTransaction(txId, amount, type, createdOn);

                                tx.setDescription(message);

                                // A wish-fulfil transaction must also carry a wish with id and
                                // name and an owner with id and name. The owner's friendId is kept
                                // through setPhotoUrl only when isFriend is true and friendId is
                                // not empty, and the wish gets empty text as its description.
                                if (type.equalsIgnoreCase(WalletTransaction.TYPE_WISH_FULFILL)) {
                                    JSONObject wishJson = details.getJSONObject("wish");
                                    String wishId = wishJson.getString("id");
                                    String wishName = wishJson.getString("name");

                                    JSONObject jsonProfile = wishJson.getJSONObject("owner");
                                    String ownerId = jsonProfile.getString("id");
                                    String ownerName = jsonProfile.getString("name");

                                    String ownerFriendId = jsonProfile.optString("friendId", "");
                                    boolean ownerIsFriend = jsonProfile.optBoolean("isFriend", false);
                                    UserProfile profile = new UserProfile(ownerId, ownerName);
                                    if (ownerIsFriend) {
                                        if (ownerFriendId != null && !ownerFriendId.isEmpty()) {
                                            profile.setPhotoUrl(ownerFriendId);
                                        }
                                    }
                                    Wish wish = new Wish(wishId, wishName, "");
                                    wish.setCreator(profile);
                                    tx.setWish(wish);
                                } else if (!type.equalsIgnoreCase(WalletTransaction.TYPE_ADD_AMOUNT)) {
                                    // Transactions of other types are skipped.
                                    continue;
                                }
                                // Only wish-fulfil and add-amount transactions get here, with
                                // types compared case-insensitively. A fulfil entry whose wish or
                                // owner lacks a field was already dropped by the catch below.
                                lsTransactions.add(tx);
                            } catch (JSONException e) {
                                ApiLogger.logException(TAG, apiRequest.getUrl(), "200 OK", e + "");
                            }
                        }
                            // This page is appended to the wallet's existing list on the else
                            // branch. The wallet object is changed in place and is also the value
                            // passed to the callback.
                            if (sWallet.getTransactions() == null) {
                                sWallet.setTransactions(new ArrayList<WalletTransaction>());
                            } else {
                                sWallet.getTransactions().addAll(lsTransactions);
                            }

                    } catch (JSONException e) {
                        ApiLogger.logException(TAG, apiRequest.getUrl(), "200 OK", e + "");
                        sCode = -9999;
                        sMessage = "Invalid Response";
                    } catch (NullPointerException e) {
                        // A null reply throws NullPointerException at the first read. It is
                        // reported the same way as a bad reply, with -9999 and Invalid Response.
                        ApiLogger.logException(TAG, apiRequest.getUrl(), "200 OK", e + "");
                        sCode = -9999;
                        sMessage = "Invalid Response";
                    }
                    pagingState.loading = false;
                    // Transactions skipped for their type, or for missing fields, lower this
                    // count. hasMore then stays false until total is reached.
                    if (pagingState.lastSyncTime <= (sPreviousItems + lsTransactions.size())) {
                        pagingState.hasMore = true;
                    }
                    // The wallet is passed back even with -9999, so after a partial failure it may
                    // hold new totals but no new transactions.
                    callback.onResult(sCode, sWallet, sMessage);
                }
                @Override
                public void a(c.b.e.a_2 error) {
                    pagingState.lastSyncId--;
                    // Restores the counter for a retry. loading stays set, and the wallet is not
                    // changed on this path.
                    handleError(app, apiRequest.getUrl(), error, callback);
                }
            });
        }
    }

    /**
     * Loads the next page of wishes for one profile. The page is advanced and loading is set only
     * when hasMore is false.
     */
    public static void loadProfileWishes(ScreenHost app,
                                         String profileId,
                                         PagingState pagingState,
                                         int sPrevCount,
                                         ListResponseCallback<Wish> callback) {
        String TAG = app.getTag();
        app.getContext().getApplicationContext();
        if (!pagingState.hasMore) {
            pagingState.loading = true;
            pagingState.lastSyncId++;
            // pagingState comes first and profileId second in this request builder, and the
            // counter has already been raised.
            ApiRequest apiRequest = ApiRequests.getMyWishListByFilter(pagingState, profileId);
            String API = apiRequest.getUrl();
            ApiClient.postJson(app, apiRequest, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jsonObject) {
                    List<Wish> lsWishes = new ArrayList<>();
                    //Look for the list.
                    try {
                        pagingState.lastSyncTime = jsonObject.getLong("total");

                        JSONArray jsonArray = jsonObject.getJSONArray("wishes");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject wishObj = jsonArray.getJSONObject(i);
                                // Each wish needs id, name, description, wishState, createdAt and
                                // the wishCategory and owner objects with their id and name. Like
                                // state and the three visibility flags are optional and default to
                                // false or 0.
                                String id = wishObj.getString("id");
                                String name = wishObj.getString("name");
                                String desc = wishObj.getString("description");
                                boolean isLikedByMe = wishObj.optBoolean("isLikedByMe", false);
                                long likeCount = wishObj.optLong("likeCount", 0);
                                JSONObject categoryJson = wishObj.getJSONObject("wishCategory");
                                String categoryId = categoryJson.getString("id");
                                String categoryName = categoryJson.getString("name");
                                JSONObject jsonProfile = wishObj.getJSONObject("owner");
                                String ownerId = jsonProfile.getString("id");
                                String ownerName = jsonProfile.getString("name");
                                String wishState = wishObj.getString("wishState");

                                // Field mapping: createdAt goes to setCategory, the category to
                                // setCreatorInfo, isPrivate to setThanked, isPublic to setExpired
                                // and isReported to setReported. addWish and editWish read thanked
                                // and expired back as isPrivate and isPublic.
                                String ownerCreatedAt = wishObj.getString("createdAt");
                                boolean isWishPrivate = wishObj.optBoolean("isPrivate", false);
                                boolean isWishPublic = wishObj.optBoolean("isPublic", false);
                                boolean isReported = wishObj.optBoolean("isReported", false);
                                Wish wish = new Wish(id, name, desc);
                                wish.setStatus(wishState);
                                wish.setCreator(new UserProfile(ownerId, ownerName));
                                wish.updateTimedFlag(isLikedByMe, likeCount);
                                wish.setCreatorInfo(categoryId, categoryName);
                                wish.setThanked(isWishPrivate);
                                wish.setExpired(isWishPublic);
                                wish.setReported(isReported);
                                wish.setCategory(ownerCreatedAt);
                                lsWishes.add(wish);
                            } catch (JSONException e) {
                                ApiLogger.logException(TAG, API, "200 OK", e + "");
                            }
                        }
                    } catch (JSONException e) {
                        ApiLogger.logException(TAG, API, "200 OK", e + "");
                    }

                    pagingState.loading = false;
                    // Example: 15 held, 5 parsed and total 20 gives 20 <= 20, so hasMore is set
                    // and later calls send nothing.
                    if (pagingState.lastSyncTime <= (sPrevCount + lsWishes.size())) {
                        pagingState.hasMore = true;
                    }
                    callback.onResult(200, lsWishes, null);
                }
                @Override
                public void a(c.b.e.a_2 error) {
                    pagingState.lastSyncId--;
                    // The counter goes back down after a failure, while loading keeps its raised
                    // value.
                    handleListError(app, API, error, callback);
                }
            });
        }
    }

    /**
     * Loads the next page of newly added wishes with the same per-wish parsing as
     * loadProfileWishes. Like loadEvents, it changes loading and lastSyncId before the hasMore
     * test, so they change even when no request is sent.
     */
    public static void loadWishes(ScreenHost app,
                                  PagingState pagingState,
                                  int sPrevCount,
                                  ListResponseCallback<Wish> callback) {
        String TAG = app.getTag();
        app.getContext().getApplicationContext();
        pagingState.loading = true;
        pagingState.lastSyncId++;
        if (!pagingState.hasMore) {
            // getNewInWishes takes only pagingState, which already carries the raised counter.
            ApiRequest apiRequest = ApiRequests.getNewInWishes(pagingState);
            String API = apiRequest.getUrl();
            ApiClient.postJson(app, apiRequest, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jsonObject) {
                    List<Wish> lsWishes = new ArrayList<>();
                    //Look for the list.
                    try {
                        // A missing total or wishes array reaches the outer catch, leaving
                        // lastSyncTime at its previous value and the page empty.
                        pagingState.lastSyncTime = jsonObject.getLong("total");

                        JSONArray jsonArray = jsonObject.getJSONArray("wishes");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject wishObj = jsonArray.getJSONObject(i);
                                String id = wishObj.getString("id");
                                String name = wishObj.getString("name");
                                String desc = wishObj.getString("description");
                                boolean isLikedByMe = wishObj.optBoolean("isLikedByMe", false);
                                long likeCount = wishObj.optLong("likeCount", 0);
                                JSONObject categoryJson = wishObj.getJSONObject("wishCategory");
                                String categoryId = categoryJson.getString("id");
                                String categoryName = categoryJson.getString("name");
                                JSONObject jsonProfile = wishObj.getJSONObject("owner");
                                String ownerId = jsonProfile.getString("id");
                                String ownerName = jsonProfile.getString("name");
                                String wishState = wishObj.getString("wishState");

                                String ownerCreatedAt = wishObj.getString("createdAt");
                                boolean isWishPrivate = wishObj.optBoolean("isPrivate", false);
                                boolean isWishPublic = wishObj.optBoolean("isPublic", false);
                                boolean isReported = wishObj.optBoolean("isReported", false);
                                Wish wish = new Wish(id, name, desc);
                                wish.setStatus(wishState);
                                wish.setCreator(new UserProfile(ownerId, ownerName));
                                wish.updateTimedFlag(isLikedByMe, likeCount);
                                wish.setCreatorInfo(categoryId, categoryName);
                                wish.setThanked(isWishPrivate);
                                wish.setExpired(isWishPublic);
                                wish.setReported(isReported);
                                wish.setCategory(ownerCreatedAt);
                                lsWishes.add(wish);
                            } catch (JSONException e) {
                                ApiLogger.logException(TAG, API, "200 OK", e + "");
                            }
                        }
                    } catch (JSONException e) {
                        ApiLogger.logException(TAG, API, "200 OK", e + "");
                    }

                    pagingState.loading = false;
                    // For example, total 20, sPrevCount 10 and 10 parsed gives 20 <= 20, which
                    // sets hasMore.
                    if (pagingState.lastSyncTime <= (sPrevCount + lsWishes.size())) {
                        pagingState.hasMore = true;
                    }
                    callback.onResult(200, lsWishes, null);
                }
                @Override
                public void a(c.b.e.a_2 error) {
                    // Restores the counter; loading is left true.
                    pagingState.lastSyncId--;
                    handleListError(app, API, error, callback);
                }
            });
        }
    }

    /**
     * Loads the onboarding slides once, without paging, into OnBoardingItem objects. Unlike the
     * paged loaders, it reports -9999 with Invalid Response when the reply is null or lacks the
     * onBoarding array.
     */
    public static void loadOnBoarding(ScreenHost app,
                                      ListResponseCallback<OnBoardingItem> callback) {
        String TAG = app.getTag();

        ApiRequest apiRequest = ApiRequests.getOnBoardingImages();
        ApiClient.postJson(app, apiRequest, null, new c.b.g.g_2() {
            @Override
            public void b(JSONObject jsonObject) {
                int sCode = 200;
                String sMessage = "";
                List<OnBoardingItem> lsItems = new ArrayList<>();
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("onBoarding");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // Each slide needs an id, while title and url are optional. A slide
                            // without an id is logged and skipped without changing the status.
                            JSONObject itemJson = jsonArray.getJSONObject(i);
                            String id = itemJson.getString("id");
                            String title = itemJson.optString("title");
                            String url = itemJson.optString("url", "");
                            // optString without a default gives empty text for a missing title,
                            // which is then passed through capitalizeFirst.
                            title = CommonUtils.capitalizeFirst(title);
                            OnBoardingItem item = new OnBoardingItem(id, title, url);
                            lsItems.add(item);
                        } catch (JSONException e) {
                            ApiLogger.logException(TAG, apiRequest.getUrl(), "200 OK", e + "");
                        }
                    }
                } catch (NullPointerException | JSONException e) {
                    ApiLogger.logException(TAG, apiRequest.getUrl(), "200 OK", e + "");
                    sCode = -9999;
                    sMessage = "Invalid Response";
                }
                // The status is -9999 only for a missing array or a null reply. The list is then
                // empty, because reading the array is the first step.
                callback.onResult(sCode, lsItems, sMessage);
            }
            @Override
            public void a(c.b.e.a_2 error) {
                // handleListError reports a failure with a null list.
                handleListError(app, apiRequest.getUrl(), error, callback);
            }
        });
    }

    /**
     * Toggles the current user's like on an inspiration product and reports the server's resulting
     * state as a TimedFlag. The server decides the new state; nothing on the client is flipped or
     * updated.
     */
    public static void toggleLike(ScreenHost app,
                                  String productId,
                                  ResponseCallback<TimedFlag> callback) {
        if (productId != null && !productId.isEmpty()) {
            app.getTag();
            ApiRequest apiRequest = ApiRequests.toggleInspireProductLike(productId);
            String API = apiRequest.getUrl();
            ApiClient.postJson(app, apiRequest, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jsonObject) {
                    TimedFlag likeFlag = new TimedFlag(false, 0);
                    // Both fields are optional, so a reply without them reads as not liked with
                    // zero likes, and the message says the product is unliked.
                    boolean isLiked = jsonObject.optBoolean("isLiked", false);
                    long likeCount = jsonObject.optLong("likeCount", 0);
                    likeFlag = new TimedFlag(isLiked, likeCount);
                    String message = "";
                    if (!isLiked) {
                        message = "Product is Unliked";
                    } else {
                        message = "Product is Liked";
                    }
                    callback.onResult(200, likeFlag, message);
                }
                @Override
                public void a(c.b.e.a_2 error) {
                    // handleError reports the failure with a null flag.
                    handleError(app, API, error, callback);
                }
            });
        } else {
            // A null or empty productId is rejected with -9999 before any request.
            callback.onResult(-9999, null, "Product Details Can't be Empty.");
        }
    }

    /**
     * Marks one notification read on the server and then on the item itself. A null item or a null
     * or empty notification id ends the call with no request and no callback.
     */
    public static void markNotificationRead(ScreenHost app,
                                            NotificationItem item,
                                            ResponseCallback<NotificationItem> callback) {
        if (item != null && (item.getNotificationId() != null && !item.getNotificationId().isEmpty())) {
            String TAG = app.getTag();
            ApiRequest apiRequest = ApiRequests.markNotificationsRead();

            // The body is an object whose ids array holds this one notification id.
            JSONObject postData = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                array.put(item.getNotificationId());
                postData.put("ids", array);
            } catch (JSONException e) {
                // If building the body fails, the error is logged and the request still goes out
                // with whatever the object holds.
                AppLogger.logError(TAG, e + "");
            }

            ApiClient.postJson(app, apiRequest, postData, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jsonObject) {
                    //Mark the notification as read.
                    item.setRead(true);
                    // The item is set read just above, only after the server accepted the call, so
                    // a failed call leaves it unread.
                    callback.onResult(200, item, "");
                }
                @Override
                public void a(c.b.e.a_2 error) {
                    handleError(app, apiRequest.getUrl(), error, callback);
                }
            });
        }
    }


    /**
     * JSON key names shared by several methods below. CONTENT_KEY names the suggestions array that
     * getSuggestions reads, and TOTAL_KEY the count read by the filtered getEvents, getUsers,
     * getSuggestions and getWishes.
     */
    private static final String CONTENT_KEY = "suggest";
    /**
     * Body key for the report text sent by reportWish.
     */
    private static final String COMMENTS_KEY = "comments";
    /**
     * Sent by the wish-message sendWishMessage only when a non-empty imageId is given.
     */
    private static final String IMAGE_KEY = "imageId";
    /**
     * inviteUser sends the mobile number under MOBILE_KEY and, with it, a country object under
     * MOBILE_COUNTRY_KEY built from the next three keys.
     */
    private static final String MOBILE_KEY = "mobile";
    private static final String MOBILE_COUNTRY_KEY = "mobileCountry";
    private static final String MOBILE_COUNTRY_ISD_KEY = "isdCode";
    private static final String MOBILE_COUNTRY_ISO_KEY = "code";
    private static final String MOBILE_COUNTRY_NAME_KEY = "name";
    private static final String TOTAL_KEY = "total";
    /**
     * Body key for the message text in the wish-message sendWishMessage.
     */
    private static final String MESSAGE_KEY_2 = "message";
    /**
     * addBudget sends the amount and the currency id under these two keys.
     */
    private static final String AMOUNT_KEY = "amount";
    private static final String CURRENCY_KEY = "currencyId";

    /**
     * Removes one received suggestion on the server and hands back the same Wish with a fixed
     * message; the reply body is not read.
     */
    public static void removeSuggestion (final ScreenHost host, final Wish wish,
                                      final ResponseCallback<Wish> callback) {

        // A null wish or a null or empty id is reported as -9999 before any request.
        if (wish == null || wish.getId() == null || wish.getId().isEmpty()) {
            callback.onResult (-9999, null,
                    "Suggest Details Can't be Empty.");
            return;
        }

        final ApiRequest request = ApiRequests.removeFriendSuggest (wish.getId());
        // An empty JSON object is sent as the body, while the load calls pass null.
        ApiClient.postJson (host, request, new JSONObject(),
                new c.b.g.g_2() {
                    @Override
                    public void b(JSONObject response) {

                        String message = "Suggestion is removed.";
                        callback.onResult(200,
                                wish, message);
                    }

                    @Override
                    public void a(c.b.e.a_2 response) {
                        handleError (host, request.getUrl(), response, callback);
                    }
                });
    }

    /**
     * Adds funds to the wallet. On success the callback's value is null, so the new totals are not
     * returned here.
     */
    public static void addBudget (final ScreenHost host, final double amount, final String currencyId,
                                         final ResponseCallback<WalletData> callback) {

        // The negated comparison also rejects NaN, because NaN > 0.0 is false. For example, 0.0,
        // -5 and NaN all give -9999 with Incorrect Amount or Currency, while 10.5 passes.
        if (currencyId == null || currencyId.isEmpty() || !(amount > 0.0)) {
            callback.onResult (-9999, null,
                    "Incorrect Amount or Currency.");
            return;
        }

        final String callTag = host.getTag();
        final ApiRequest request = ApiRequests.addBudget();

        // The body is an object with amount and currencyId. An infinite amount passes the check
        // above but makes put throw, which is logged, so the body goes out with neither key.
        final JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put(AMOUNT_KEY, amount);
            jsonRequest.put(CURRENCY_KEY, currencyId);
        } catch (JSONException exception) {
            AppLogger.logError(callTag, exception + "");
        }

        ApiClient.postJson (host, request, jsonRequest,
                new c.b.g.g_2() {
                    @Override
                    public void b(JSONObject response) {

                        String message = "Amount Added Successfully.";
                        callback.onResult(200,
                                null, message);
                    }

                    @Override
                    public void a(c.b.e.a_2 response) {
                        handleError (host, request.getUrl(), response, callback);
                    }
                });
    }

    /**
     * Reports a wish with the user's comments and hands back the same wish with a fixed message;
     * the reply body is not read.
     */
    public static void reportWish(final ScreenHost host, final Wish wish, final String comments,
                           final ResponseCallback<Wish> callback) {

        if (wish == null || wish.getId() == null || wish.getId().isEmpty()) {
            callback.onResult (-9999, null,
                    "Wish Details Can't be Empty.");
            return;
        }

        final String callTag = host.getTag();
        final ApiRequest request = ApiRequests.reportWish (wish.getId());

        // A null comments value leaves the key out, because JSONObject.put removes a mapping when
        // given null.
        final JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put (COMMENTS_KEY, comments);
        } catch (JSONException exception) {
            AppLogger.logError (callTag, exception + "");
        }

        ApiClient.postJson (host, request, jsonRequest,
                new c.b.g.g_2() {
                    @Override
                    public void b(JSONObject response) {

                        String message = "Wish Reported Successfully.";
                        callback.onResult(200,
                                wish, message);
                    }

                    @Override
                    public void a(c.b.e.a_2 response) {
                        handleError (host, request.getUrl(), response, callback);
                    }
                });
    }

    /**
     * Sends a friend request for the given user and updates that profile in place from the reply.
     */
    public static void addFriend(final ScreenHost host, final UserProfile user,
                           final ResponseCallback<UserProfile> callback) {

        // A null user or a null or empty id is reported as -9999 before any request.
        if (user == null || user.getId() == null || user.getId().isEmpty()) {
            callback.onResult (-9999, null,
                    "User Details Can't be Empty.");
            return;
        }

        final String callTag = host.getTag();
        final ApiRequest request = ApiRequests.addFriend ();
        final String requestString = request.getUrl();

        final JSONObject jsonRequest = new JSONObject();
        try {
            // The body carries only the target userId.
            jsonRequest.put ("userId", user.getId());
        } catch (JSONException exception) {
            AppLogger.logError (callTag, exception + "");
        }

        ApiClient.postJson (host, request, jsonRequest,
                new c.b.g.g_2 () {
                    @Override
                    public void b(JSONObject response) {

                        // userId and friendId are required, and name falls back to empty text.
                        // Every read comes before the setters, so a reply missing either required
                        // key leaves the profile as it was.
                        try {
                            String userId = response.getString ("userId");
                            String friendId = response.getString ("friendId");
                            String name = response.optString("name", "");

                            user.setId (userId);
                            // As elsewhere in this class, friendId is kept through setPhotoUrl,
                            // and the action becomes Friend.
                            user.setPhotoUrl (friendId);
                            user.setName (name);
                            user.setAction ("Friend");
                        } catch (JSONException exception) {
                            ApiLogger.logException (callTag, requestString, "200 OK", exception + "");
                        }
                        String message = "Friend added successfully";
                        // Status 200 and the success message are sent whether or not the reply
                        // parsed.
                        callback.onResult (200, user, message);
                    }

                    @Override
                    public void a (c.b.e.a_2 response) {
                        handleError (host, request.getUrl(), response, callback);
                    }
                });
    }

    /**
     * Posts a message, and optionally an image id, through the sayThanksWish request for a wish,
     * and hands back the same wish with a fixed message. The reply body is not read; the other
     * sendWishMessage overload posts chat messages.
     */
    public static void sendWishMessage (final ScreenHost host, final Wish wish, final String message,
                                         final String imageId, final ResponseCallback<Wish> callback) {

        if (wish == null || wish.getId() == null || wish.getId().isEmpty()) {
            callback.onResult (-9999, null,
                    "Wish Details Can't be Empty.");
            return;
        }

        final String callTag = host.getTag();
        final ApiRequest request = ApiRequests.sayThanksWish (wish.getId());

        final JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put (MESSAGE_KEY_2, message);
            // The image id is added only when it is present and not empty, so a text-only message
            // leaves out the key.
            if (imageId != null && !imageId.isEmpty())
                jsonRequest.put(IMAGE_KEY, imageId);
        } catch (JSONException exception) {
            AppLogger.logError (callTag, exception + "");
        }

        ApiClient.postJson (host, request, jsonRequest,
                new c.b.g.g_2() {
                    @Override
                    public void b(JSONObject response) {

                        String responseMessage = "Your message has been conveyed.";
                        callback.onResult(200,
                                wish, responseMessage);
                    }

                    @Override
                    public void a(c.b.e.a_2 response) {
                        handleError (host, request.getUrl(), response, callback);
                    }
                });
    }

    /**
     * Loads a page of friends' events for filter and date. This loader uses the paging flags the
     * other way round from loadEvents: hasMore is set true for the length of a call and cleared by
     * the b override, while a true loading marks that the last page was reached and stops further
     * requests.
     */
    public static void getEvents (final ScreenHost host, String filter, Date date,
            final PagingState paging, final int paginateBy,
            final ListResponseCallback<Event> callback) {

        final String callTag = host.getTag();

        host.getContext().getApplicationContext();
        // Both changes happen before the loading test, so a call made after the last page still
        // sets hasMore and raises lastSyncId, with no request and no callback.
        paging.hasMore = true;
        paging.lastSyncId++;
        if (!paging.loading) {
            // filter, date and pagingState go to the request builder, the last one after its
            // counter was raised.
            final ApiRequest request = ApiRequests.getAllFriendsEventsByFilter(filter, date, paging);
            final String requestString = request.getUrl();
            ApiClient.postJson(host, request, null,
                    new c.b.g.g_2() {
                        @Override
                        public void b(JSONObject response) {
                            List<Event> list = new ArrayList<>();
                            try {
                                // total is read through TOTAL_KEY. If it or the events array is
                                // missing, lastSyncTime keeps its old value and the page is empty.
                                paging.lastSyncTime = response.getLong(TOTAL_KEY);
                                JSONArray results = response.getJSONArray("events");
                                for (int index = 0; index < results.length(); ++index) {
                                    try {
                                        JSONObject eventJson = results.getJSONObject(index);
                                        String id = eventJson.getString("id");
                                        String name = eventJson.getString("name");

                                        String description = eventJson.getString("description");
                                        String eventDate = eventJson.getString("eventDate");
                                        JSONObject eventTypeJson = eventJson.getJSONObject("eventType");
                                        String eventTypeId = eventTypeJson.getString("id");
                                        String eventTypeName = eventTypeJson.getString("name");

                                        // friendId and friendName are required on each event here,
                                        // beyond the fields loadEvents needs. They are stored
                                        // through setHostName and setDetail.
                                        String friendId = eventJson.getString("friendId");
                                        String friendName = eventJson.getString("friendName");

                                        Event event = new Event(id, name,
                                                description, eventTypeId, eventTypeName);
                                        event.setFormattedDate(CommonUtils.toDisplayDate (eventDate));
                                        event.setHostName(friendId);
                                        event.setDetail(friendName);

                                        list.add(event);
                                    } catch (JSONException exception1) {
                                        ApiLogger.logException(callTag, requestString, "200 OK", exception1 + "");
                                    }
                                }
                            } catch (JSONException exception2) {
                                ApiLogger.logException (callTag, requestString, "200 OK", exception2 + "");
                            }
                            paging.hasMore = false;
                            // Example: paginateBy 20 already shown, 10 events parsed and total 30
                            // gives 30 <= 30, so loading is set and further calls send nothing.
                            if (paging.lastSyncTime <= paginateBy + list.size ())
                                paging.loading = true;
                            callback.onResult(200, list, null);
                        }

                        @Override
                        public void a(c.b.e.a_2 response) {
                            // Only the counter is restored. hasMore stays true after a failure
                            // because only the b override clears it.
                            --paging.lastSyncId;
                            handleListError(host, requestString, response, callback);
                        }
                    });
        }
    }

    /**
     * Searches users by filter one page at a time, with the same flag roles as the filtered
     * getEvents. The loading test comes first here, so a call after the last page changes nothing
     * and returns with no callback.
     */
    public static void getUsers (final ScreenHost host, String filter,
                                final PagingState paging, final int paginateBy,
                                final ListResponseCallback<UserProfile> callback) {

        final String callTag = host.getTag();

        host.getContext().getApplicationContext();
        if (paging.loading) {
            return;
        }

        // These two changes happen only when a request is actually sent.
        paging.hasMore = true;
        paging.lastSyncId++;
        final ApiRequest request = ApiRequests.searchUsers(filter, paging);
        final String requestString = request.getUrl();
        ApiClient.postJson(host, request, null,
                new c.b.g.g_2() {
                    @Override
                    public void b(JSONObject response) {
                        List<UserProfile> list = new ArrayList<>();
                        try {
                            paging.lastSyncTime = response.getLong(TOTAL_KEY);
                            JSONArray results = response.getJSONArray("users");
                            for (int index = 0; index < results.length(); ++index) {
                                try {
                                    JSONObject userJson = results.getJSONObject(index);
                                    String id = userJson.getString("id");
                                    String name = userJson.getString("name");
                                    // photoId is empty text, passed as the middle argument of the
                                    // three-argument UserProfile.
                                    String photoId = "";

                                    boolean isFriend = userJson.optBoolean("isFriend", false);
                                    String friendId = userJson.optString("friendId", "");

                                    UserProfile profile = new UserProfile(id, photoId, name);
                                    // The action becomes Friend when isFriend is true or friendId
                                    // is non-empty; friendId is stored through setPhotoUrl only in
                                    // the second case.
                                    if (isFriend)
                                        profile.setAction ("Friend");
                                    if (friendId!=null && !friendId.isEmpty()) {
                                        profile.setAction ("Friend");
                                        profile.setPhotoUrl(friendId);
                                    }
                                    list.add(profile);
                                } catch (JSONException exception1) {
                                    ApiLogger.logException(callTag, requestString, "200 OK", exception1 + "");
                                }
                            }
                        } catch (JSONException exception2) {
                            ApiLogger.logException(callTag, requestString, "200 OK", exception2 + "");
                        }
                        paging.hasMore = false;
                        // This test uses equality. For example, paginateBy 40 with 8 users and
                        // total 48 sets loading. Total 50 does not, nor does total 48 with one
                        // user dropped for a missing field, so another request can follow.
                        if (paging.lastSyncTime == paginateBy + list.size ())
                            paging.loading = true;
                        callback.onResult(200, list, null);
                    }

                    @Override
                    public void a(c.b.e.a_2 response) {
                        --paging.lastSyncId;
                        // hasMore set at the start of the call is not cleared on this path.
                        handleListError(host, requestString, response, callback);
                    }
                });
    }

    /**
     * Loads a page of received suggestions for filter, with the same paging flags and early return
     * as getUsers.
     */
    public static void getSuggestions(final ScreenHost host, String filter,
                                final PagingState paging, final int paginateBy,
                                final ListResponseCallback<Wish> callback) {

        final String callTag = host.getTag();

        host.getContext().getApplicationContext();
        if (paging.loading) {
            return;
        }

        paging.hasMore = true;
        paging.lastSyncId++;
        final ApiRequest request = ApiRequests.getAllReceivedSuggests (filter, paging);

        final String requestString = request.getUrl();
        ApiClient.postJson(host, request, null,
                new c.b.g.g_2() {
                    @Override
                    public void b(JSONObject response) {

                        List<Wish> list = new ArrayList<>();
                        try {
                            paging.lastSyncTime = response.getLong(TOTAL_KEY);
                            // The suggestions arrive under CONTENT_KEY rather than under a wishes
                            // key.
                            JSONArray results = response.getJSONArray(CONTENT_KEY);
                            for (int index = 0; index < results.length(); ++index) {
                                try {
                                    JSONObject wishJson = results.getJSONObject(index);
                                    // Each suggestion needs id, name, category and owner objects
                                    // with id and name, and createdAt; description, like state and
                                    // count are optional. Unlike the wish loaders, the category is
                                    // read from category rather than wishCategory.
                                    final String id = wishJson.getString("id");
                                    final String message = wishJson.getString("name");
                                    String detail = wishJson.optString("description", "");
                                    final boolean isLiked = wishJson.optBoolean("isLikedByMe", false);
                                    final long likeCount = wishJson.optLong("likeCount", 0);
                                    JSONObject categoryJson = wishJson.getJSONObject("category");
                                    String categoryId = categoryJson.getString("id");
                                    String categoryName = categoryJson.getString("name");
                                    JSONObject creatorJson = wishJson.getJSONObject("owner");
                                    String userId = creatorJson.getString("id");
                                    String userName = creatorJson.getString("name");
                                    String dateTime = wishJson.getString("createdAt");

                                    Wish wish = new Wish(id, message, detail);
                                    UserProfile creator = new UserProfile(userId, userName);
                                    wish.setCreator(creator);
                                    wish.updateTimedFlag(isLiked, likeCount);
                                    wish.setCreatorInfo(categoryId, categoryName);
                                    // createdAt is stored through setCategory, as in the wish
                                    // loaders.
                                    wish.setCategory(dateTime);

                                    list.add(wish);
                                } catch (JSONException exception1) {
                                    ApiLogger.logException(callTag, requestString, "200 OK", exception1 + "");
                                }
                            }
                        } catch (JSONException exception2) {
                            ApiLogger.logException (callTag, requestString, "200 OK", exception2 + "");
                        }
                        paging.hasMore = false;
                        // Example: paginateBy 10, 10 parsed and total 20 gives 20 <= 20, so
                        // loading is set and no later call sends a request.
                        if (paging.lastSyncTime <= paginateBy + list.size ())
                            paging.loading = true;
                        callback.onResult(200, list, null);
                    }

                    @Override
                    public void a(c.b.e.a_2 response) {
                        --paging.lastSyncId;
                        handleListError(host, requestString, response, callback);
                    }
                });
    }

    /**
     * Sends an invitation to the user's email, with the mobile number when one is set, and hands
     * back the same profile with a fixed message.
     */
    public static void inviteUser (final ScreenHost host, final UserProfile user,
                                final ResponseCallback<UserProfile> callback) {

        // Only a null user or a null email stops the call, and it returns with no callback. An
        // empty email is still sent.
        if (user == null || user.getEmail() == null) {
            return;
        }

        final String callTag = host.getTag();
        final ApiRequest request = ApiRequests.sendEmailInvite();

        final JSONObject jsonRequest = new JSONObject();
        try {
            // A null name leaves the key out, because put removes a mapping given null.
            jsonRequest.put("name", user.getName());
            jsonRequest.put ("email", user.getEmail());
            // When a mobile number is present, getMobileCountry() must not be null, because its
            // three getters are called without a check. The country object carries isdCode, code
            // and name.
            if (user.getMobile() != null && !user.getMobile().isEmpty()) {
                jsonRequest.put(MOBILE_KEY, user.getMobile());
                JSONObject countryJson = new JSONObject();
                countryJson.put(MOBILE_COUNTRY_ISD_KEY, user.getMobileCountry().getIsdCode());
                countryJson.put(MOBILE_COUNTRY_ISO_KEY, user.getMobileCountry().getCountryCode());
                countryJson.put(MOBILE_COUNTRY_NAME_KEY, user.getMobileCountry().getCountryName());
                jsonRequest.put(MOBILE_COUNTRY_KEY, countryJson);
            }
        } catch (JSONException exception) {
            AppLogger.logError (callTag, exception + "");
        }

        ApiClient.postJson (host, request, jsonRequest,
                new c.b.g.g_2() {
                    @Override
                    public void b(JSONObject response) {

                        String message = "Invitation Successfully Sent Out.";
                        callback.onResult (200, user, message);
                    }

                    @Override
                    public void a (c.b.e.a_2 response) {
                        handleError (host, request.getUrl(), response, callback);
                    }
                });
    }

    /**
     * Loads a page of friends' wishes for filter, with the same paging flags and early return as
     * getUsers.
     */
    public static void getWishes(final ScreenHost host, String filter,
                                 final PagingState paging, final int paginateBy,
                                 final ListResponseCallback<Wish> callback) {

        final String callTag = host.getTag();

        host.getContext().getApplicationContext();
        if (paging.loading) {
            return;
        }

        paging.hasMore = true;
        paging.lastSyncId++;
        // pagingState is passed before filter in this request builder.
        final ApiRequest request = ApiRequests.getFriendsWishesByFilter(paging, filter);
        final String requestString = request.getUrl();

        ApiClient.postJson(host, request, null,
                new c.b.g.g_2() {
                    @Override
                    public void b(JSONObject response) {
                        List<Wish> list = new ArrayList<>();
                        try {
                            paging.lastSyncTime = response.getLong(TOTAL_KEY);
                            JSONArray results = response.getJSONArray("wishes");
                            for (int index = 0; index < results.length(); ++index) {
                                try {
                                    JSONObject wishJson = results.getJSONObject(index);
                                    final String id = wishJson.getString("id");
                                    final String message = wishJson.getString("name");
                                    // description is required here, so a wish without it is
                                    // dropped; the suggestions loader treats it as optional.
                                    String detail = wishJson.getString("description");
                                    final boolean isLiked = wishJson.optBoolean("isLikedByMe", false);
                                    final long likeCount = wishJson.optLong("likeCount", 0);
                                    JSONObject categoryJson = wishJson.getJSONObject("wishCategory");
                                    String categoryId = categoryJson.getString("id");
                                    String categoryName = categoryJson.getString("name");
                                    JSONObject creatorJson = wishJson.getJSONObject("owner");
                                    String userId = creatorJson.getString("id");
                                    String userName = creatorJson.getString("name");
                                    String status = wishJson.getString("wishState");
                                    String datetime = wishJson.getString("createdAt");

                                    boolean isThanked = wishJson.optBoolean("isPrivate", false);
                                    boolean isExpired = wishJson.optBoolean("isPublic", false);
                                    // isReported is stored through setAnonymous in this loader,
                                    // while loadWishes and loadProfileWishes use setReported.
                                    boolean isAnonymous = wishJson.optBoolean("isReported", false);

                                    Wish wish = new Wish(id, message, detail);
                                    wish.setStatus(status);
                                    UserProfile creator = new UserProfile(userId, userName);
                                    wish.setCreator(creator);
                                    wish.updateTimedFlag(isLiked, likeCount);
                                    wish.setCreatorInfo(categoryId, categoryName);
                                    wish.setThanked(isThanked);
                                    wish.setExpired(isExpired);
                                    wish.setAnonymous(isAnonymous);
                                    wish.setCategory(datetime);

                                    list.add(wish);
                                } catch (JSONException exception1) {
                                    ApiLogger.logException(callTag, requestString, "200 OK", exception1 + "");
                                }
                            }
                        } catch (JSONException exception2) {
                            ApiLogger.logException(callTag, requestString, "200 OK", exception2 + "");
                        }
                        paging.hasMore = false;
                        // Example: 30 shown, 5 parsed and total 35 gives 35 <= 35, so loading is
                        // set.
                        if (paging.lastSyncTime <= paginateBy + list.size ())
                            paging.loading = true;
                        callback.onResult(200, list, null);
                    }

                    @Override
                    public void a(c.b.e.a_2 response) {
                        --paging.lastSyncId;
                        handleListError(host, requestString, response, callback);
                    }
                });
    }

    /**
     * Posts in-app feedback text and passes the reply's feedback value to the callback with a
     * thank-you message.
     */
    public static void sendFeedback (final ScreenHost host, final String feedback,
                                final ResponseCallback<String> callback) {

        // Null or empty feedback returns with no request and no callback.
        if (feedback == null || feedback.isEmpty()) {
            return;
        }

        final String callTag = host.getTag();
        final ApiRequest request = ApiRequests.sendInAppFeedback();

        final JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put ("feedback", feedback);
        } catch (JSONException exception) {
            AppLogger.logError (callTag, exception + "");
        }

        ApiClient.postJson (host, request, jsonRequest,
                new c.b.g.g_2() {
                    @Override
                    public void b(JSONObject response) {

                        // optString without a default gives empty text when the reply lacks
                        // feedback, and the success message is sent regardless.
                        String id = response.optString ("feedback");
                        String message = "Thank you for reaching out.\nYour feedback has been registered.";
                        callback.onResult (200,
                                id, message);
                    }

                    @Override
                    public void a (c.b.e.a_2 response) {
                        handleError (host, request.getUrl(), response, callback);
                    }
                });
    }

    /**
     * Claims a wish through the claimWishAnonymously request and hands back the same wish with a
     * fixed message. claimWish2 follows the same flow through the claimWish request.
     */
    public static void claimWish (final ScreenHost host, final Wish wish,
                                          final ResponseCallback<Wish> callback) {
        if (wish == null || wish.getId() == null || wish.getId().isEmpty()) {
            callback.onResult (-9999, null,
                    "Wish Details Can't be Empty.");
            return;
        }
        final String callTag = host.getTag();
        final ApiRequest request = ApiRequests.claimWishAnonymously(wish.getId());

        // An empty JSON object is sent as the body.
        ApiClient.postJson (host, request, new JSONObject(),
                new c.b.g.g_2() {
                    @Override
                    public void b (JSONObject response) {

                        String message = "Wish is Claimed.";
                        callback.onResult (200,
                                wish, message);
                    }

                    @Override
                    public void a (c.b.e.a_2 response) {
                        handleError (host, request.getUrl(), response, callback);
                    }
                });
    }

    /**
     * Loads the full details of one suggestion, keyed by wishObj's id, into a new Wish; wishObj
     * itself is not changed. tUserId decides whether the friend and group lists are read.
     */
    public static void getWishDetails(final ScreenHost screen, String tUserId, Wish wishObj, final ResponseCallback<Wish> callback) {
        if (wishObj == null || wishObj.getId() == null || wishObj.getId().isEmpty()) {
            callback.onResult(-9999, null, "Wish Details Can't be Empty.");
            return;
        }

        final String TAG = screen.getTag();

        ApiRequest request = ApiRequests.getSuggest(wishObj.getId(), true);
        ApiClient.postJson(screen, request, null, new c.b.g.g_2() {
            @Override
            public void b(JSONObject data) {
                Wish model = new Wish();

                try {
                    List<Friend> mFriends = new ArrayList<>();
                    List<Group> mGroups = new ArrayList<>();

                    // isAvailable defaults to true and is stored through setReserved. When it is
                    // false, the new Wish carries only that flag and is still reported with 200
                    // and empty text.
                    boolean isAvailable = data.optBoolean("isAvailable", true);
                    model.setReserved(isAvailable);

                    if(isAvailable) {
                        // id, name, createdAt, the category object with id and name, and the owner
                        // with id and name are required. A missing one goes to the catch at the
                        // end, which reports 200 with the model as filled so far.
                        String wishId = data.getString("id");
                        String wishName = data.getString("name");
                        String wishDescription = data.optString("description","");
                        String wishNote = data.optString("url","");
                        // Required field; its value is not used
                        data.getString("createdAt");

                        JSONObject wishCategory = data.getJSONObject("category");
                        String categoryId = wishCategory.getString("id");
                        String categoryName = wishCategory.getString("name");

                        boolean myLikeFlag = data.optBoolean("isLikedByMe", false);
                        long wishLikeCount = data.optLong("likeCount", 0);

                        JSONObject wishOwner = data.getJSONObject("owner");
                        String ownerId = wishOwner.getString("id");
                        String ownerName = wishOwner.getString("name");
                        // The owner's isActive is kept through setVerified and is overridden to
                        // true below when the owner is tUserId.
                        boolean isVerified = wishOwner.optBoolean("isActive", false);
                        boolean isFriend = wishOwner.optBoolean("isFriend", false);
                        String photoUrl = wishOwner.optString("friendId", "");

                        UserProfile wishCreator = new UserProfile(ownerId, ownerName);
                        wishCreator.setVerified(isVerified);
                        // Friend requires both isFriend and a non-empty friendId. Otherwise the
                        // action is Add and the friendId slot is emptied.
                        if(isFriend && photoUrl != null && !photoUrl.isEmpty()) {
                            wishCreator.setAction("Friend");
                            wishCreator.setPhotoUrl(photoUrl);
                        } else {
                            wishCreator.setAction("Add");
                            wishCreator.setPhotoUrl("");
                        }

                        model.setId(wishId);
                        model.setTitle(wishName);
                        model.setDescription(wishDescription);
                        model.setNote(wishNote);

                        model.setCreatorInfo(categoryId, categoryName);

                        model.setCreator(wishCreator);
                        model.updateTimedFlag(myLikeFlag, wishLikeCount);

                        // Friends and groups are only read when the wish belongs to the given user
                        if (wishCreator.getId().equals(tUserId)) {
                            // For the user's own suggestion, friends and groups are required
                            // arrays. A missing one ends the parse in the outer catch with no
                            // preview set.
                            model.getCreator().setVerified(true);

                            JSONArray frRequests = data.getJSONArray("friends");
                            if(frRequests != null && frRequests.length() != 0) {
                                for (int i = 0; i < frRequests.length(); i++) {
                                    try {
                                        JSONObject frData = frRequests.getJSONObject(i);

                                        String friendId = frData.getString("id");
                                        String friendUserId = frData.getString("userId");
                                        String friendName = frData.getString("name");
                                        // Friend is built from userId, then id, then name, the
                                        // same order getWishDetails2 uses. An element missing a
                                        // key is logged and skipped.
                                        Friend frObj = new Friend(friendUserId, friendId, friendName);
                                        mFriends.add(frObj);
                                    } catch (JSONException e) {
                                        ApiLogger.logException(TAG, request.getUrl(), "200 OK", "" + e);
                                    }
                                }
                            }
                            // setGifts and setPledges are called only for the owner, so for anyone
                            // else the model keeps whatever lists a new Wish starts with.
                            model.setGifts(mFriends);

                            JSONArray myGroups = data.getJSONArray("groups");
                            if(myGroups != null && myGroups.length() != 0) {
                                for (int i = 0; i < myGroups.length(); i++) {
                                    try {
                                        JSONObject groupObj = myGroups.getJSONObject(i);

                                        String groupId = groupObj.getString("id");
                                        String groupName = groupObj.getString("name");
                                        Group gpObj = new Group(groupId, groupName);
                                        mGroups.add(gpObj);
                                    } catch (JSONException e) {
                                        ApiLogger.logException(TAG, request.getUrl(), "200 OK", "" + e);
                                    }
                                }
                            }
                            model.setPledges(mGroups);
                        }

                        String sourceType = data.optString("sourceType", "");
                        String sourceProductId = data.optString("sourceProductId", "");
                        // Only sourceType and sourceProductId come from a suggestion; the last two
                        // ItemPreview arguments are empty text.
                        model.setPreview(new ItemPreview(sourceType, sourceProductId, "", ""));
                        callback.onResult(200, model, "");
                    } else {
                        callback.onResult(200, model, "");
                    }
                } catch (JSONException e) {
                    ApiLogger.logException(TAG, request.getUrl(), "200 OK", "" + e);
                    // The callback gets 200 with the partly filled model and an error message, so
                    // the message is the only sign of failure.
                    callback.onResult(200, model, "Invalid Response. Try Again Later.");
                }
            }

            @Override
            public void a(c.b.e.a_2 httpResponse) {
                handleError(screen, request.getUrl(), httpResponse, callback);
            }
        });
    }

    /**
     * Loads a page of one friend's wishes, sorted by sort, with the same flag roles as the
     * filtered getEvents: hasMore is set for the call and loading marks the last page.
     */
    public static void getUserWishes(final ScreenHost screen, UserProfile friendObj, String sort, PagingState pagination, int pageSize, final ListResponseCallback<Wish> callback) {
        final String TAG = screen.getTag();
        screen.getContext().getApplicationContext();
        // Both changes come before the loading test, so they happen even when no request is sent.
        pagination.hasMore = true;
        pagination.lastSyncId++;

        if(!pagination.loading) {

            // The friend is identified by the value stored through setPhotoUrl, the slot where
            // this class keeps friendId.
            ApiRequest request = ApiRequests.getSingleFriendWishes(friendObj.getPhotoUrl(), sort, pagination);
            ApiClient.postJson(screen, request, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject data) {
                    List<Wish> mFriends = new ArrayList<>();
                    try {
                        pagination.lastSyncTime = data.getLong("total");
                        JSONArray frRequests = data.getJSONArray("wishes");

                        for (int i = 0; i < frRequests.length(); i++) {
                            try {
                                JSONObject frData = frRequests.getJSONObject(i);

                                String friendId = frData.getString("id");
                                String wishName = frData.getString("name");
                                String wishDescription = frData.getString("description");
                                boolean isLikedByMe = frData.optBoolean("isLikedByMe", false);
                                long likeCount = frData.optLong("likeCount", 0);

                                JSONObject wishCategory = frData.getJSONObject("wishCategory");
                                String wishCategoryId = wishCategory.getString("id");
                                String wishCategoryName = wishCategory.getString("name");

                                JSONObject wishOwner = frData.getJSONObject("owner");
                                String ownerId = wishOwner.getString("id");
                                String ownerName = wishOwner.getString("name");

                                String wishStatus = frData.getString("wishState");
                                String wishCreatedDate = frData.getString("createdAt");

                                boolean isThanked = frData.optBoolean("isPrivate", false);
                                boolean isExpired = frData.optBoolean("isPublic", false);
                                boolean isReported = frData.optBoolean("isReported", false);

                                Wish tObj = new Wish(friendId, wishName, wishDescription);
                                tObj.setStatus(wishStatus);
                                tObj.setCreator(new UserProfile(ownerId, ownerName));
                                tObj.updateTimedFlag(isLikedByMe, likeCount);
                                tObj.setCreatorInfo(wishCategoryId, wishCategoryName);
                                tObj.setThanked(isThanked);
                                tObj.setExpired(isExpired);
                                // isReported goes to setAnonymous, as in getWishes.
                                tObj.setAnonymous(isReported);
                                tObj.setCategory(wishCreatedDate);

                                mFriends.add(tObj);
                            } catch (JSONException e) {
                                ApiLogger.logException(TAG, request.getUrl(), "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e) {
                        ApiLogger.logException(TAG, request.getUrl(), "200 OK", "" + e);
                    }

                    pagination.hasMore = false;
                    // Example: pageSize 20 held, 6 parsed and total 26 gives 26 <= 26, so loading
                    // is set.
                    if(pagination.lastSyncTime <= mFriends.size() + pageSize) {
                        pagination.loading = true;
                    }
                    callback.onResult(200, mFriends, null);
                }

                @Override
                public void a(c.b.e.a_2 httpResponse) {
                    // Only the counter goes back; hasMore stays true.
                    pagination.lastSyncId--;
                    handleListError(screen, request.getUrl(), httpResponse, callback);
                }
            });
        }
    }

    /**
     * Clears a wish's chat for deviceId and hands back the same wish with a fixed message. The
     * request carries no body, and the reply body is not read.
     */
    public static void clearWishMessages(final ScreenHost screen, final Wish wishObj, String deviceId, final ResponseCallback<Wish> callback) {
        if (wishObj == null || wishObj.getId() == null || wishObj.getId().isEmpty()) {
            callback.onResult(-9999, null, "Wish Details Can't be Empty.");
            return;
        }

        screen.getTag();

        ApiRequest request = ApiRequests.clearWishMessages(wishObj.getId(), deviceId);
        ApiClient.postJson(screen, request, null, new c.b.g.g_2() {
            @Override
            public void b(JSONObject data) {
                callback.onResult(200, wishObj, "Wish Messages Clear Successfully.");
            }

            @Override
            public void a(c.b.e.a_2 httpResponse) {
                handleError(screen, request.getUrl(), httpResponse, callback);
            }
        });
    }

    /**
     * Claims a wish through the claimWish request, with an empty JSON object as the body, and
     * hands back the same wish with a fixed message.
     */
    public static void claimWish2(final ScreenHost screen, final Wish wishObj, final ResponseCallback<Wish> callback) {
        if (wishObj == null || wishObj.getId() == null || wishObj.getId().isEmpty()) {
            callback.onResult(-9999, null, "Wish Details Can't be Empty.");
            return;
        }

        screen.getTag();

        ApiRequest request = ApiRequests.claimWish(wishObj.getId());
        ApiClient.postJson(screen, request, new JSONObject(), new c.b.g.g_2() {
            @Override
            public void b(JSONObject data) {
                callback.onResult(200, wishObj, "Wish is Claimed.");
            }

            @Override
            public void a(c.b.e.a_2 httpResponse) {
                handleError(screen, request.getUrl(), httpResponse, callback);
            }
        });
    }

    /**
     * Loads a page of one friend's events with the filter fixed to all, using the same flag roles
     * as getUserWishes.
     */
    public static void getSingleFriendEventsByFilter(final ScreenHost screen, UserProfile friendObj, PagingState pagination, int pageSize, final ListResponseCallback<Event> callback) {
        // The friend must have a non-empty value stored through setPhotoUrl, which identifies the
        // friend in the request; otherwise -9999 comes back at once.
        if (friendObj == null || friendObj.getPhotoUrl() == null || friendObj.getPhotoUrl().isEmpty()) {
            callback.onResult(-9999, null, "Friend Details Can't be Empty.");
            return;
        }

        final String TAG = screen.getTag();
        screen.getContext().getApplicationContext();
        // These change before the loading test, so they change even when nothing is sent.
        pagination.hasMore = true;
        pagination.lastSyncId++;
        String filter = "all";

        if (!pagination.loading) {
            ApiRequest request = ApiRequests.getSingleFriendEventsByFilter(friendObj.getPhotoUrl(), filter, pagination);
            ApiClient.postJson(screen, request, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject data) {
                    List<Event> mFriends = new ArrayList<>();
                    try {
                        pagination.lastSyncTime = data.getLong("total");

                        // friendId, userId and friendName at the top of the reply are optional and
                        // fall back to empty text. They build one profile that every event on this
                        // page shares.
                        String userFrId = data.optString("friendId");
                        String userId = data.optString("userId");
                        String frName = data.optString("friendName");
                        // This local has the parameter's name, so inside the override friendObj
                        // means the profile built from the reply.
                        UserProfile friendObj = new UserProfile(userId, frName);
                        friendObj.setPhotoUrl(userFrId);

                        JSONArray eventData = data.getJSONArray("events");
                        for (int i = 0; i < eventData.length(); i++) {
                            try {
                                JSONObject frData = eventData.getJSONObject(i);

                                String frId = frData.getString("id");
                                String frName1 = frData.getString("name");
                                String frDesc = frData.getString("description");

                                String hostDate = frData.getString("eventDate");

                                JSONObject eventTypeObj = frData.getJSONObject("eventType");
                                String eventTypeId = eventTypeObj.getString("id");
                                String eventTypeName = eventTypeObj.getString("name");
                                Event eventObj = new Event(frId, frName1, frDesc, eventTypeId, eventTypeName);
                                eventObj.setFormattedDate(CommonUtils.toDisplayDate(hostDate));
                                eventObj.setUser(friendObj);
                                // The friend's id goes to setHostName and the friend's name to
                                // setDetail, matching the filtered getEvents.
                                eventObj.setHostName(userFrId);
                                eventObj.setDetail(frName);

                                mFriends.add(eventObj);
                            } catch (JSONException e) {
                                ApiLogger.logException(TAG, request.getUrl(), "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e) {
                        ApiLogger.logException(TAG, request.getUrl(), "200 OK", "" + e);
                    }

                    pagination.hasMore = false;
                    // Example: 10 held, 4 parsed and total 14 gives 14 <= 14, so loading is set.
                    if(pagination.lastSyncTime <= mFriends.size() + pageSize) {
                        pagination.loading = true;
                    }
                    callback.onResult(200, mFriends, null);
                }

                @Override
                public void a(c.b.e.a_2 httpResponse) {
                    // lastSyncId is lowered; hasMore keeps the true value set before the request.
                    pagination.lastSyncId--;
                    handleListError(screen, request.getUrl(), httpResponse, callback);
                }
            });
        }
    }

    /**
     * Posts one chat message for a wish and reports the chat state returned with it, parsed like
     * loadWishMessages but without paging. deviceId, messageId, messageNo and wishId shape the
     * request; only the text goes in the body.
     */
    public static void sendWishMessage(final ScreenHost screen, String messageTxt, String deviceId, String messageId, long messageNo, String wishId, final ResponseCallback<ClaimStatusChecker> callback) {
        final String TAG = screen.getTag();
        screen.getContext().getApplicationContext();

        ApiRequest request = ApiRequests.sendWishMessage(deviceId, messageId, messageNo, wishId);
        JSONObject postData = new JSONObject();
        try {
            postData.put("message", messageTxt);
        } catch(JSONException e) {
            AppLogger.logError(TAG, "" + e);
        }

        ApiClient.postJson(screen, request, postData, new c.b.g.g_2() {
            @Override
            public void b(JSONObject data) {
                ClaimStatusChecker responseItem;

                List<Message> chatList = new ArrayList<>();
                Wish wishItem = new Wish();
                boolean msgFlag = false;
                try {
                    // isMsgOpenForMe and the wish block with id, wishState and isReported are
                    // required. A missing one ends the parse, and the result carries only what was
                    // set.
                    msgFlag = data.getBoolean("isMsgOpenForMe");

                    JSONObject wishData = data.getJSONObject("wish");
                    String id = wishData.getString("id");
                    String status = wishData.getString("wishState");
                    boolean anonymous = wishData.getBoolean("isReported");

                    wishItem.setId(id);
                    wishItem.setReported(anonymous);
                    wishItem.setStatus(status);

                    JSONArray chatArray = data.getJSONArray("chat");
                    for (int i = 0; i < chatArray.length(); i++) {
                        try {
                            JSONObject chatData = chatArray.getJSONObject(i);

                            // Each chat element needs id, message and sequence here; sendByMe,
                            // readByOther and timestamp are optional. A missing timestamp reads as
                            // 0, so the message is shown with the time formatted from Date(0), the
                            // epoch, instead of being dropped as in loadWishMessages.
                            String messageId = chatData.getString("id");
                            String messageTxt = chatData.getString("message");
                            long messageNo = chatData.getLong("sequence");
                            boolean isMyMsg = chatData.optBoolean("sendByMe", false);
                            boolean readDoneByOther = chatData.optBoolean("readByOther", false);
                            long timeObj = chatData.optLong("timestamp");
                            Date timeStamp = new Date(timeObj);

                            chatList.add(new Message(messageId, messageTxt, messageNo, isMyMsg, readDoneByOther, CommonUtils.formatDateTime(timeStamp)));
                        } catch (JSONException e) {
                            ApiLogger.logException(TAG, request.getUrl(), "200 OK", "" + e);
                        }
                    }
                } catch (JSONException e) {
                    ApiLogger.logException(TAG, request.getUrl(), "200 OK", "" + e);
                }

                // The result is built and reported with 200 even after a parse failure.
                responseItem = new ClaimStatusChecker(wishItem, msgFlag, chatList);
                callback.onResult(200, responseItem, null);
            }

            @Override
            public void a(c.b.e.a_2 httpResponse) {
                handleError(screen, request.getUrl(), httpResponse, callback);
            }
        });
    }

    /**
     * Creates an event from eventObj and, on success, writes the server's values back into that
     * same object.
     */
    public static void createEvent(final ScreenHost screen, final Event eventObj, final ResponseCallback<Event> callback) {
        if (eventObj != null) {
            final String TAG = screen.getTag();
            ApiRequest request = ApiRequests.createEvent();
            JSONObject postData = new JSONObject();
            try {
                // The body maps getEventType to name, getEventName to description and getImageId
                // to eventTypeId, and converts the display date back with toDateTimeFormat. The
                // reply below is mapped back the same way.
                postData.put("name", eventObj.getEventType());
                postData.put("description", eventObj.getEventName());
                postData.put("eventTypeId", eventObj.getImageId());
                postData.put("eventDate", CommonUtils.toDateTimeFormat(eventObj.getFormattedDate()));
            } catch (JSONException e) {
                AppLogger.logError(TAG, "" + e);
            }
            ApiClient.postJson(screen, request, postData, new c.b.g.g_2() {
                @Override
                public void b(JSONObject data) {
                    try {
                        // id is required and the rest fall back to empty text. id is read first,
                        // so its absence leaves eventObj untouched; the date is turned back into
                        // display form with toDisplayDate.
                        String eventId = data.getString("id");
                        String eventName = data.optString("name", "");
                        String eventDescription = data.optString("description", "");
                        String eventTypeId = data.optString("eventTypeId", "");
                        String eventDate = data.optString("eventDate", "");
                        eventObj.setEventId(eventId);
                        eventObj.setEventType(eventName);
                        eventObj.setEventName(eventDescription);
                        eventObj.setImageId(eventTypeId);
                        eventObj.setFormattedDate(CommonUtils.toDisplayDate(eventDate));
                    } catch (JSONException e) {
                        ApiLogger.logException(TAG, request.getUrl(), "200 OK", "" + e);
                        // 200 with the unchanged event and an error message signals the failed
                        // parse.
                        callback.onResult(200, eventObj, "Invalid Response. Try Again Later.");
                        return;
                    }
                    callback.onResult(200, eventObj, "New Event created.");
                }

                @Override
                public void a(c.b.e.a_2 httpResponse) {
                    handleError(screen, request.getUrl(), httpResponse, callback);
                }
            });
        } else {
            // A null event is rejected with -9999 before any request.
            callback.onResult(-9999, null, "Event Details Can't be Empty.");
        }
    }


    /**
     * Creates a group from its name, member ids and optional photo, and hands back the same group
     * with a fixed message; the reply body is not read.
     */
    public static void createGroup(final ScreenHost host, final Group group, final ResponseCallback<Group> callback) {
        if (group == null) {
            callback.onResult(-9999, null, "Group Details Can't be Empty.");
            return;
        }
        final String tag = host.getTag();
        ApiRequest request = ApiRequests.createGroup();
        JSONObject body = new JSONObject();
        try {
            body.put("name", group.getGroupName());
            // friends is sent even when there are no members, as an empty array.
            body.put("friends", friendIdsToJson(group.getMembers()));
            if (group.getPhoto() != null && !group.getPhoto().isEmpty()) {
                body.put("imageId", group.getPhoto());
            }
        } catch (JSONException e) {
            AppLogger.logException(tag, "" + e);
        }
        ApiClient.postJson(host, request, body, new g_2() {
            @Override
            public void b(JSONObject data) {
                callback.onResult(200, group, "New Group created.");
            }

            @Override
            public void a(a_2 response) {
                // request.getTag() is passed in handleError's url parameter, so it is what gets
                // logged for an unreadable 400 body.
                ApiRequests2.handleError(host, request.getTag(), response, callback);
            }
        });
    }

    /**
     * Loads the next page of users who liked a suggestion. The request goes out only while hasMore
     * is false, and hasMore is set once the last page arrives.
     */
    public static void loadWishLikes(final ScreenHost host, final Wish item, final PagingState state, final int previousCount, final ListResponseCallback<UserProfile> callback) {
        final String tag = host.getTag();
        host.getContext().getApplicationContext();

        if (!state.hasMore) {
            state.loading = true;
            state.lastSyncId++;
            ApiRequest request = ApiRequests.getSuggestLikeDetails(item.getId(), state);
            // The request's tag is what the logs and handleListError receive in the url position.
            final String page = request.getTag();
            ApiClient.postJson(host, request, null, new g_2() {
                @Override
                public void b(JSONObject data) {
                    List<UserProfile> users = new ArrayList<>();
                    try {
                        // If "total" is missing, lastSyncTime keeps its value from the previous
                        // page, and the users list stays empty for this call.
                        state.lastSyncTime = data.getLong("total");
                        JSONArray array = data.getJSONArray("user");
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                // Each liker needs id and name; one missing either is logged and
                                // skipped.
                                JSONObject obj = array.getJSONObject(i);
                                String id = obj.getString("id");
                                String name = obj.getString("name");
                                UserProfile u = new UserProfile(id, name);
                                users.add(u);
                            } catch (JSONException e) {
                                ApiLogger.logException(tag, page, "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e) {
                        ApiLogger.logException(tag, page, "200 OK", "" + e);
                    }
                    // loading is cleared on every reply that reaches the b override; the failure
                    // path below leaves it set.
                    state.loading = false;
                    // there are no more elements to load when we have reached the last page
                    if (state.lastSyncTime <= previousCount + users.size()) {
                        state.hasMore = true;
                    }
                    callback.onResult(200, users, null);
                }

                @Override
                public void a(a_2 response) {
                    // Undoes the increment so a retry uses the same counter.
                    state.lastSyncId--;
                    ApiRequests2.handleListError(host, page, response, callback);
                }
            });
        }
    }

    /**
     * Creates a suggestion from item and hands back the same object with a fixed message. Only a
     * null item is rejected, so an item with empty fields is still sent.
     */
    public static void suggestWish(final ScreenHost host, final Wish item, final ResponseCallback<Wish> callback) {
        if (item == null) {
            callback.onResult(-9999, null, "Suggestion Details Can't be Empty.");
            return;
        }
        final String tag = host.getTag();
        ApiRequest request = ApiRequests.createSuggest();
        JSONObject body = new JSONObject();
        try {
            // getCreatorName supplies categoryId and getMessage supplies imageId, the same mapping
            // addWish uses for wishCategoryId and imageId.
            body.put("name", item.getTitle());
            body.put("description", item.getDescription());
            body.put("categoryId", item.getCreatorName());
            body.put("imageId", item.getMessage());
            // friends and groups are added only when their lists have at least one entry.
            List<Friend> gifts = item.getGifts();
            if (gifts != null && gifts.size() > 0) {
                body.put("friends", friendIdsToJson(gifts));
            }
            List<Group> groups = item.getPledges();
            if (groups != null && groups.size() > 0) {
                body.put("groups", groupIdsToJsonArray(groups));
            }
            if (item.getNote() != null && !item.getNote().isEmpty()) {
                body.put("url", item.getNote());
            }
            // With a preview, title and subtitle become sourceType and sourceProductId when
            // non-empty, so a preview with an empty title sends no sourceType. Without a preview,
            // sourceType is selfSuggest.
            ItemPreview itemPreview = item.getPreview();
            if (itemPreview != null) {
                if (itemPreview.getTitle() != null && !itemPreview.getTitle().isEmpty()) {
                    body.put("sourceType", itemPreview.getTitle());
                }
                if (itemPreview.getSubtitle() != null && !itemPreview.getSubtitle().isEmpty()) {
                    body.put("sourceProductId", itemPreview.getSubtitle());
                }
            } else {
                body.put("sourceType", "selfSuggest");
            }
        } catch (JSONException e) {
            AppLogger.logException(tag, "" + e);
        }
        ApiClient.postJson(host, request, body, new g_2() {
            @Override
            public void b(JSONObject data) {
                callback.onResult(200, item, "Suggested Successfully");
            }

            @Override
            public void a(a_2 response) {
                ApiRequests2.handleError(host, request.getTag(), response, callback);
            }
        });
    }

    /**
     * Toggles the like on a suggestion and writes the server's resulting state into that same
     * object.
     */
    public static void likeWish(final ScreenHost host, final Wish suggest, final ResponseCallback<Wish> callback) {
        if (suggest == null || suggest.getId() == null || suggest.getId().isEmpty()) {
            callback.onResult(-9999, null, "Suggest Details Can't be Empty.");
            return;
        }
        host.getTag();
        ApiRequest request = ApiRequests.toggleSuggestLike(suggest.getId());
        request.getTag();
        ApiClient.postJson(host, request, new JSONObject(), new g_2() {
            @Override
            public void b(JSONObject data) {
                // Missing fields read as not liked with zero likes.
                boolean isLiked = data.optBoolean("isLiked", false);
                long likeCount = data.optLong("likeCount", 0);
                suggest.updateTimedFlag(isLiked, likeCount);
                String message = isLiked ? "Suggest is Liked" : "Suggest is Unliked";
                callback.onResult(200, suggest, message);
            }

            @Override
            public void a(a_2 response) {
                ApiRequests2.handleError(host, request.getTag(), response, callback);
            }
        });
    }

    /**
     * Creates a wish from item and hands back the same object with a fixed message; the reply body
     * is not read.
     */
    public static void addWish(final ScreenHost host, final Wish item, final ResponseCallback<Wish> callback) {
        if (item == null) {
            callback.onResult(-9999, null, "Wish Details Can't be Empty.");
            return;
        }
        final String tag = host.getTag();
        ApiRequest request = ApiRequests.createWish();
        JSONObject body = new JSONObject();
        try {
            body.put("name", item.getTitle());
            body.put("description", item.getDescription());
            body.put("wishCategoryId", item.getCreatorName());
            body.put("imageId", item.getMessage());
            // Visibility is chosen in the order thanked, pinned, expired, else, so exactly one of
            // the three flags sent is true, or none. For example, an item that is both thanked and
            // expired is sent as private. Friends and groups are sent only when none of the three
            // is set.
            if (item.isThanked()) {
                body.put("isPrivate", true);
                body.put("isWishSharedWithAllFriends", false);
                body.put("isPublic", false);
            } else if (item.isPinned()) {
                body.put("isPrivate", false);
                body.put("isWishSharedWithAllFriends", true);
                body.put("isPublic", false);
            } else if (item.isExpired()) {
                body.put("isPrivate", false);
                body.put("isWishSharedWithAllFriends", false);
                body.put("isPublic", true);
            } else {
                body.put("isPrivate", false);
                body.put("isWishSharedWithAllFriends", false);
                body.put("isPublic", false);
                List<Friend> gifts = item.getGifts();
                if (gifts != null && gifts.size() > 0) {
                    body.put("friends", friendIdsToJson(gifts));
                }

                List<Group> groups = item.getPledges();
                if (groups != null && groups.size() > 0) {
                    body.put("groups", groupIdsToJsonArray(groups));
                }
            }
            // Linked events are sent whatever the visibility, as an array of event ids.
            List<Event> events = item.getEvents();
            if (events != null && !events.isEmpty()) {
                body.put("events", eventIdsToJson(events));
            }
            if (!CommonUtils.isNullOrEmpty(item.getNote())) {
                body.put("url", item.getNote());
            }
            // Each preview field is sent only when non-empty: title as sourceType, subtitle as
            // sourceProductId, imageUrl as sourceCopyWishId and link as sourceSuggestId. Without a
            // preview, sourceType is self.
            ItemPreview itemPreview = item.getPreview();
            if (itemPreview != null) {

                if (!CommonUtils.isNullOrEmpty(itemPreview.getTitle())) {
                    body.put("sourceType", itemPreview.getTitle());
                }
                if (!CommonUtils.isNullOrEmpty(itemPreview.getSubtitle())) {
                    body.put("sourceProductId", itemPreview.getSubtitle());
                }
                if (!CommonUtils.isNullOrEmpty(itemPreview.getImageUrl())) {
                    body.put("sourceCopyWishId", itemPreview.getImageUrl());
                }
                if (!CommonUtils.isNullOrEmpty(itemPreview.getLink())) {
                    body.put("sourceSuggestId", itemPreview.getLink());
                }
            } else {
                body.put("sourceType", "self");
            }
        } catch (JSONException e) {
            AppLogger.logException(tag, "" + e);
        }
        ApiClient.postJson(host, request, body, new g_2() {
            @Override
            public void b(JSONObject data) {
                callback.onResult(200, item, "Wish Added Successfully");
            }

            @Override
            public void a(a_2 response) {
                ApiRequests2.handleError(host, request.getTag(), response, callback);
            }
        });
    }

    /**
     * Loads the tutorial slides without paging, in the same way as loadOnBoarding but from a
     * tutorials array and without url.
     */
    public static void loadTutorials(final ScreenHost host, final ListResponseCallback<TutorialItem> callback) {
        final String tag = host.getTag();
        ApiRequest request = ApiRequests.getTutorialImages();
        ApiClient.postJson(host, request, null, new g_2() {
            @Override
            public void b(JSONObject data) {
                int code = 200;
                String message = "";
                List<TutorialItem> items = new ArrayList<>();
                try {
                    JSONArray array = data.getJSONArray("tutorials");
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject obj = array.getJSONObject(i);
                            String id = obj.getString("id");
                            // A missing title gives empty text before capitalizeFirst; only id is
                            // required.
                            String title = CommonUtils.capitalizeFirst(obj.optString("title"));
                            TutorialItem item = new TutorialItem(id, title);
                            items.add(item);
                        } catch (JSONException e) {
                            ApiLogger.logException(tag, request.getTag(), "200 OK", "" + e);
                        }
                    }
                } catch (NullPointerException | JSONException e) {
                    // A null reply or a missing array gives -9999 with Invalid Response and an
                    // empty list.
                    code = -9999;
                    message = "Invalid Response";
                    ApiLogger.logException(tag, request.getTag(), "200 OK", "" + e);
                }
                callback.onResult(code, items, message);
            }

            @Override
            public void a(a_2 response) {
                ApiRequests2.handleListError(host, request.getTag(), response, callback);
            }
        });
    }

    /**
     * Deletes all notifications on the server and reports 200 with a null value and empty text;
     * the reply body is not read.
     */
    public static void clearNotifications(final ScreenHost host, final ResponseCallback<NotificationItem> callback) {
        host.getTag();
        ApiRequest request = ApiRequests.deleteAllNotifications();
        ApiClient.postJson(host, request, null, new g_2() {
            @Override
            public void b(JSONObject data) {
                callback.onResult(200, null, "");
            }

            @Override
            public void a(a_2 response) {
                ApiRequests2.handleError(host, request.getTag(), response, callback);
            }
        });
    }

    /**
     * Withdraws a claim on a wish, with an empty JSON object as the body, and hands back the same
     * object with a fixed message.
     */
    public static void unclaimWish(final ScreenHost host, final Wish item, final ResponseCallback<Wish> callback) {
        if (item == null || item.getId() == null || item.getId().isEmpty()) {
            callback.onResult(-9999, null, "Wish Details Can't be Empty.");
            return;
        }
        host.getTag();
        ApiRequest request = ApiRequests.unclaimWish(item.getId());
        ApiClient.postJson(host, request, new JSONObject(), new g_2() {
            @Override
            public void b(JSONObject data) {
                callback.onResult(200, item, "Wish is Unclaimed.");
            }

            @Override
            public void a(a_2 response) {
                ApiRequests2.handleError(host, request.getTag(), response, callback);
            }
        });
    }

    /**
     * Deletes an event by its id. On success the callback gets a new empty Event rather than item,
     * so callers take the id from their own copy.
     */
    public static void deleteEvent(final ScreenHost host, final Event item, final ResponseCallback<Event> callback) {
        if (item == null || item.getEventId() == null || item.getEventId().isEmpty()) {
            callback.onResult(-9999, null, "Event Details Can't be Empty.");
            return;
        }
        host.getTag();
        ApiRequest request = ApiRequests.deleteEvent(item.getEventId());
        ApiClient.postJson(host, request, null, new g_2() {
            @Override
            public void b(JSONObject data) {
                Event event = new Event();
                callback.onResult(200, event, "Event Deleted Successfully.");
            }

            @Override
            public void a(a_2 response) {
                ApiRequests2.handleError(host, request.getTag(), response, callback);
            }
        });
    }

    /**
     * Removes a friendship through the unFriend request, keyed by the friendId kept through
     * setPhotoUrl. On success it resets the profile to action Add with that slot emptied, and the
     * message is null.
     */
    public static void addFriend2(final ScreenHost host, final UserProfile user, final ResponseCallback<UserProfile> callback) {
        if (user == null || user.getPhotoUrl() == null || user.getPhotoUrl().isEmpty()) {
            callback.onResult(-9999, null, "Friend Details Can't be Empty.");
            return;
        }
        host.getTag();
        ApiRequest request = ApiRequests.unFriend(user.getPhotoUrl());
        ApiClient.postJson(host, request, null, new g_2() {
            @Override
            public void b(JSONObject data) {
                user.setAction("Add");
                user.setPhotoUrl("");
                callback.onResult(200, user, null);
            }

            @Override
            public void a(a_2 response) {
                ApiRequests2.handleError(host, request.getTag(), response, callback);
            }
        });
    }

    /**
     * Deletes a group by its id and hands back the same group with a fixed message.
     */
    public static void deleteGroup(final ScreenHost host, final Group item, final ResponseCallback<Group> callback) {
        if (item == null || item.getGroupId() == null || item.getGroupId().isEmpty()) {
            callback.onResult(-9999, null, "Group Details Can't be Empty.");
            return;
        }
        host.getTag();
        ApiRequest request = ApiRequests.deleteGroup(item.getGroupId());
        ApiClient.postJson(host, request, null, new g_2() {
            @Override
            public void b(JSONObject data) {
                callback.onResult(200, item, "Group Deleted Successfully.");
            }

            @Override
            public void a(a_2 response) {
                ApiRequests2.handleError(host, request.getTag(), response, callback);
            }
        });
    }

    /**
     * Reads the unread notification count. A reply without total still reports 200 with 0, the
     * same as a real count of zero.
     */
    public static void loadTotalCount(final ScreenHost host, final ResponseCallback<Long> callback) {
        final String tag = host.getTag();
        ApiRequest request = ApiRequests.getUnreadNotificationCount();
        final String page = request.getTag();
        ApiClient.postJson(host, request, null, new g_2() {
            @Override
            public void b(JSONObject data) {
                long total = 0;
                try {
                    total = data.getLong("total");
                } catch (JSONException e) {
                    ApiLogger.logException(tag, page, "200 OK", "" + e);
                }
                callback.onResult(200, total, "");
            }

            @Override
            public void a(a_2 response) {
                ApiRequests2.handleError(host, request.getTag(), response, callback);
            }
        });
    }

    /**
     * Deletes the wallet history and hands back item unchanged. item is not checked, so a null is
     * passed back as given.
     */
    public static void deleteWalletHistory(final ScreenHost host, final WalletData item, final ResponseCallback<WalletData> callback) {
        host.getTag();
        ApiRequest request = ApiRequests.deleteWallet();
        ApiClient.postJson(host, request, null, new g_2() {
            @Override
            public void b(JSONObject data) {
                callback.onResult(200, item, "Wallet History Deleted.");
            }

            @Override
            public void a(a_2 response) {
                ApiRequests2.handleError(host, request.getTag(), response, callback);
            }
        });
    }

    /**
     * Updates an event and reports a new Event built from the reply, leaving item as it was.
     */
    public static void editEvent(final ScreenHost host, final Event item, final ResponseCallback<Event> callback) {
        if (item == null || item.getEventId() == null || item.getEventId().isEmpty()) {
            callback.onResult(-9999, null, "Event Details Can't be Empty.");
            return;
        }
        final String tag = host.getTag();
        ApiRequest request = ApiRequests.updateEvent(item.getEventId());
        // The body uses the same field mapping and date conversion as createEvent.
        JSONObject body = new JSONObject();
        try {
            body.put("name", item.getEventType());
            body.put("description", item.getEventName());
            body.put("eventTypeId", item.getImageId());
            body.put("eventDate", CommonUtils.toDateTimeFormat(item.getFormattedDate()));
        } catch (JSONException e) {
            AppLogger.logException(tag, "" + e);
        }
        ApiClient.postJson(host, request, body, new g_2() {
            @Override
            public void b(JSONObject data) {
                Event event = new Event();

                // Every reply field is optional here and falls back to empty text, so a reply
                // without them still yields an Event and status 200. The date goes through
                // toDisplayDate and then parseAndFormatDate, where createEvent calls
                // setFormattedDate.
                String eventId = data.optString("id", "");
                String eventType = data.optString("name", "");
                String eventName = data.optString("description", "");
                String imageId = data.optString("eventTypeId", "");
                String displayDate = data.optString("eventDate", "");
                event.setEventId(eventId);
                event.setEventType(eventType);
                event.setEventName(eventName);
                event.setImageId(imageId);
                event.parseAndFormatDate(CommonUtils.toDisplayDate(displayDate));
                callback.onResult(200, event, "");
            }

            @Override
            public void a(a_2 response) {
                ApiRequests2.handleError(host, request.getTag(), response, callback);
            }
        });
    }

    /**
     * Deletes a wish by its id and hands back the same object with a fixed message.
     */
    public static void deleteWish(final ScreenHost host, final Wish item, final ResponseCallback<Wish> callback) {
        if (item == null || item.getId() == null || item.getId().isEmpty()) {
            callback.onResult(-9999, null, "Wish Details Can't be Empty.");
            return;
        }
        host.getTag();
        ApiRequest request = ApiRequests.deleteWish(item.getId());
        ApiClient.postJson(host, request, null, new g_2() {
            @Override
            public void b(JSONObject data) {
                callback.onResult(200, item, "Wish Deleted Successfully.");
            }

            @Override
            public void a(a_2 response) {
                ApiRequests2.handleError(host, request.getTag(), response, callback);
            }
        });
    }

    /**
     * Updates a group with the same body as createGroup and hands back the same object with a
     * fixed message; the reply body is not read.
     */
    public static void editGroup(final ScreenHost host, final Group item, final ResponseCallback<Group> callback) {
        if (item == null || item.getGroupId() == null || item.getGroupId().isEmpty()) {
            callback.onResult(-9999, null, "Group Details Can't be Empty.");
            return;
        }
        final String tag = host.getTag();
        ApiRequest request = ApiRequests.updateGroup(item.getGroupId());
        JSONObject body = new JSONObject();
        try {
            body.put("name", item.getGroupName());
            body.put("friends", friendIdsToJson(item.getMembers()));
            if (item.getPhoto() != null && !item.getPhoto().isEmpty()) {
                body.put("imageId", item.getPhoto());
            }
        } catch (JSONException e) {
            AppLogger.logException(tag, "" + e);
        }
        ApiClient.postJson(host, request, body, new g_2() {
            @Override
            public void b(JSONObject data) {
                callback.onResult(200, item, "Group Edited.");
            }

            @Override
            public void a(a_2 response) {
                ApiRequests2.handleError(host, request.getTag(), response, callback);
            }
        });
    }

    /**
     * Loads friends' top upcoming events as one bare JSON array, with no paging or flags. Each
     * event is parsed as the paged loadEvents does, but the date goes through toDisplayDate.
     */
    public static void loadEvents(final ScreenHost host, final ListResponseCallback<Event> callback) {
        final String tag = host.getTag();
        host.getContext().getApplicationContext();
        ApiRequest request = ApiRequests.getFriendsTopUpcomingEvents();
        final String page = request.getTag();
        ApiClient.postJsonArray(host, request, null, new f_2() {
            @Override
            public void b(JSONArray array) {
                List<Event> events = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject obj = array.getJSONObject(i);
                        String id = obj.getString("id");
                        String eventName = obj.getString("name");
                        String desc = obj.getString("description");
                        String date = obj.getString("eventDate");
                        JSONObject type = obj.getJSONObject("eventType");
                        String typeId = type.getString("id");
                        String typeValue = type.getString("name");
                        Event event = new Event(id, eventName, desc, typeId, typeValue);
                        event.setFormattedDate(CommonUtils.toDisplayDate(date));
                        events.add(event);
                    } catch (JSONException e) {
                        ApiLogger.logException(tag, page, "200 OK", "" + e);
                    }
                }
                // Status is 200 and the message null; events missing a required key are logged and
                // left out.
                callback.onResult(200, events, null);
            }

            @Override
            public void a(a_2 response) {
                ApiRequests2.handleListError(host, page, response, callback);
            }
        });
    }

    /**
     * Saves the user's profile and then refreshes the same UserProfile from the user object in the
     * reply.
     */
    public static void updateProfile(final ScreenHost host, final UserProfile user, final ResponseCallback<UserProfile> callback) {
        final String tag = host.getTag();
        ApiRequest request = ApiRequests.updateMyInfo();
        JSONObject body = new JSONObject();
        try {
            body.put("name", user.getName());

            String mobile = user.getMobile();
            // The mobile is sent only when it is non-blank after trimming, and it is sent
            // untrimmed.
            if (mobile != null && !TextUtils.isEmpty(mobile.trim())) {
                body.put("mobile", user.getMobile());
            }
            // getAuthType is sent under address, and getAddress, converted by toDateTimeFormat,
            // under dateOfBirth. The reply below reads them back the same way, so the two getters
            // round-trip.
            body.put("address", user.getAuthType());
            body.put("gender", user.getGender());
            String address = user.getAddress();
            if (address != null && !address.isEmpty()) {
                body.put("dateOfBirth", CommonUtils.toDateTimeFormat(address));
            }
            // Each country is sent only when set, as an object with a numeric isdCode, code and
            // name.
            CountryInfo mobileCountry = user.getMobileCountry();
            if (mobileCountry != null) {
                int isdCode = mobileCountry.getIsdCode();
                String code = mobileCountry.getCountryCode();
                String name = mobileCountry.getCountryName();
                JSONObject obj = new JSONObject();
                obj.put("isdCode", isdCode);
                obj.put("code", code);
                obj.put("name", name);
                body.put("mobileCountry", obj);
            }
            CountryInfo addressCountry = user.getAddressCountry();
            if (addressCountry != null) {
                int isdCode = addressCountry.getIsdCode();
                String code = addressCountry.getCountryCode();
                String name = addressCountry.getCountryName();
                JSONObject obj = new JSONObject();
                obj.put("isdCode", isdCode);
                obj.put("code", code);
                obj.put("name", name);
                body.put("addressCountry", obj);
            }
        } catch (JSONException e) {
            AppLogger.logException(tag, "" + e);
        }

        ApiClient.postJson(host, request, body, new g_2() {
            @Override
            public void b(JSONObject data) {
                int code = 200;
                String message = "";
                try {
                    data.optString("token", "");
                    JSONObject userObj = data.getJSONObject("user");
                    String authType = userObj.optString("address", "");
                    String address = userObj.optString("dateOfBirth", "");
                    String gender = userObj.optString("gender", "");
                    // friendsCount, eventCount and wishCount default to 0 and are stored through
                    // setUpdatedAt, setCreatedAt and setLastSeenAt only when non-zero. A reply of
                    // 0 therefore keeps the earlier value; for example, a stored 5 and a reply of
                    // 0 leaves 5.
                    long followers = userObj.optLong("friendsCount", 0);
                    long following = userObj.optLong("eventCount", 0);
                    long wishCount = userObj.optLong("wishCount", 0);
                    // id, email and name are required, and each country object needs isdCode, code
                    // and name when present.
                    String id = userObj.getString("id");
                    String email = userObj.getString("email");
                    String name = userObj.getString("name");
                    String mobile = userObj.optString("mobile", "");

                    CountryInfo mobileCountry = null;
                    JSONObject addObj = userObj.optJSONObject("mobileCountry");
                    if (addObj != null) {
                        // getString also accepts a number here and gives its text form, so isdCode
                        // can come back numeric, as it was sent.
                        String isd = addObj.getString("isdCode");
                        String cCode = addObj.getString("code");
                        String cName = addObj.getString("name");
                        mobileCountry = new CountryInfo(isd, cCode, cName);
                    }
                    CountryInfo addressCountry = null;
                    JSONObject address2 = userObj.optJSONObject("addressCountry");
                    if (address2 != null) {
                        String isd = address2.getString("isdCode");
                        String cCode = address2.getString("code");
                        String cName = address2.getString("name");
                        addressCountry = new CountryInfo(isd, cCode, cName);
                    }
                    // Every setter runs after all reads, so a parse failure leaves the profile as
                    // it was and the callback gets -9999 with that unchanged profile.
                    user.setId(id);
                    user.setEmail(email);
                    user.setName(name);
                    user.setMobileWithCountry(mobile, mobileCountry);
                    user.setAddress(address);
                    user.setGender(gender);
                    user.setAuthType(authType);
                    user.setAddressCountry(addressCountry);
                    if (followers != 0) user.setUpdatedAt(followers);
                    if (following != 0) user.setCreatedAt(following);
                    if (wishCount != 0) user.setLastSeenAt(wishCount);
                } catch (JSONException e) {
                    code = -9999;
                    message = "Invalid Response";
                    ApiLogger.logException(tag, request.getTag(), "200 OK", "" + e);
                }
                callback.onResult(code, user, message);
            }

            @Override
            public void a(a_2 response) {
                ApiRequests2.handleError(host, request.getTag(), response, callback);
            }
        });

    }


    /**
     * Fulfils a wish with amount and hands back the same object with a fixed message; the reply
     * body is not read.
     */
    public static void fulfillWish(ScreenHost screen, final Wish wish, double amount, final ResponseCallback<Wish> callback) {

        if (wish != null && wish.getId()!= null &&!wish.getId().isEmpty()) {

            String tag = screen.getTag();
            final ApiRequest request = ApiRequests.fulfillWish(wish.getId());

            JSONObject obj = new JSONObject();
            try {
                // Any finite amount is sent as given. NaN or infinity makes put throw, which is
                // logged, and the body then goes out empty.
                obj.put("amount", amount);
            } catch (JSONException e) {
                AppLogger.logException(tag, "" + e);
            }

            ApiClient.postJson(screen, request, obj, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jsonObject) {
                    callback.onResult(200, wish, "Wish is Fulfilled.");
                }

                @Override
                public void a(c.b.e.a_2 error) {
                    handleError(screen, request.getUrl(), error, callback);
                }
            });
        } else {
            callback.onResult(-9999, null, "Wish Details Can't be Empty.");
        }
    }

    /**
     * Updates a wish with the same visibility and event rules as addWish and hands back the same
     * object with a fixed message.
     */
    public static void editWish(ScreenHost screen, Wish wish, final ResponseCallback<Wish> callback ) {

        if (wish != null && wish.getId()!= null &&!wish.getId().isEmpty()) {

            String tag = screen.getTag();
            final ApiRequest request = ApiRequests.updateWish(wish.getId());
            JSONObject body = new JSONObject();
            try {
                body.put("name", wish.getTitle());
                body.put("description", wish.getDescription());
                body.put("wishCategoryId", wish.getCreatorName());

                // Unlike addWish, imageId is sent only when non-empty, and no url or preview
                // fields are sent.
                if (wish.getMessage() != null && !wish.getMessage().isEmpty()) {
                    body.put("imageId", wish.getMessage());
                }

                if (wish.isThanked()) {
                    // private
                    body.put("isPrivate", true);
                    body.put("isWishSharedWithAllFriends", false);
                    body.put("isPublic", false);
                } else if(wish.isPinned()) {
                    // public all friends
                    body.put("isPrivate", false);
                    body.put("isWishSharedWithAllFriends", true);
                    body.put("isPublic", false);
                } else {
                    if (wish.isExpired()) {
                        // public all user
                        body.put("isPrivate", false);
                        body.put("isWishSharedWithAllFriends", false);
                        body.put("isPublic", true);
                    } else {
                        // friend, group
                        body.put("isPrivate", false);
                        body.put("isWishSharedWithAllFriends", false);
                        body.put("isPublic", false);

                        List<Friend> gifts = wish.getGifts();
                        if(gifts != null && gifts.size() > 0) {
                            body.put("friends", friendIdsToJson(gifts));
                        }

                        List<Group> pledges = wish.getPledges();
                        if (pledges != null && pledges.size() > 0) {
                            body.put("groups", groupIdsToJsonArray(pledges));
                        }
                    }
                }

                List<com.pelvilia.android.events.Event> events = wish.getEvents();
                if (events != null && !events.isEmpty()) {
                    body.put("events", eventIdsToJson(events));
                }

            } catch (JSONException ex) {
                AppLogger.logException(tag, "" + ex);
            }
            ApiClient.postJson(screen, request, body, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jsonObject) {
                    callback.onResult(200, wish, "Wish Edited Successfully");
                }

                @Override
                public void a(c.b.e.a_2 error) {
                    handleError(screen, request.getUrl(), error, callback);
                }
            });
        } else {
            callback.onResult(-9999, null, "Wish Details Can't be Empty.");
        }
    }

    /**
     * Loads the list of event types, as a bare JSON array, into EventCategory objects with no
     * paging.
     */
    public static void getEvents(final ScreenHost screen, final ListResponseCallback<EventCategory> callback) {

        final String tag = screen.getTag();

        final ApiRequest request = ApiRequests.getEventTypes();
        ApiClient.postJsonArray(screen, request, null, new c.b.g.f_2() {
            @Override
            public void b(JSONArray jsonArray) {
                int status = 200;
                String message = "";
                List<EventCategory> categories = new ArrayList<>();

                int i = 0;
                try {
                    // The loop walks the array by index. A null array makes length() throw
                    // NullPointerException, which ends the loop in the outer catch with -9999.
                    while(true) {
                        try {
                            if (!(i < jsonArray.length())) {
                                break;
                            }
                            JSONObject object = jsonArray.getJSONObject(i);
                            String id = object.getString("id");
                            // Both id and name are required, and the name is passed through
                            // capitalizeFirst.
                            String name = CommonUtils.capitalizeFirst(object.getString("name"));
                            EventCategory category = new EventCategory(id, name);
                            categories.add(category);
                        } catch (JSONException ex) {
                            ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + ex);
                        }
                        i++;
                    }
                } catch (NullPointerException ex) {
                    ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + ex);
                    status = -9999;
                    message = "Invalid Response";
                }

                callback.onResult(status, categories, message);
            }

            @Override
            public void a(c.b.e.a_2 error) {
                handleListError(screen, request.getUrl(), error, callback);
            }
        });
    }

    /**
     * Records a shared link with its url, its type and whichever of the product, wish or
     * suggestion ids is set, and hands data back on success.
     */
    public static void shareWish(ScreenHost screen, ShareData data, final ResponseCallback<ShareData> callback) {

        // A null data returns with no request and no callback.
        if(data != null) {
            String tag = screen.getTag();
            final ApiRequest request = ApiRequests.recordUserLinkClick();

            JSONObject body = new JSONObject();
            try {
                // url and type are sent as given, and the three ids only when non-empty.
                body.put("url", data.getUrl());
                body.put("type", data.getType());

                if (!CommonUtils.isNullOrEmpty(data.getProductId())) {
                    body.put("productId", data.getProductId());
                }

                if (!CommonUtils.isNullOrEmpty(data.getWishId())) {
                    body.put("wishId", data.getWishId());
                }

                if (!CommonUtils.isNullOrEmpty(data.getSuggestId())) {
                    body.put("suggestId", data.getSuggestId());
                }
            } catch (JSONException ex) {
                AppLogger.logException(tag, ""+ex);
            }

            ApiClient.postJson(screen, request, body, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jsonObject) {
                    // callback may be null here; handleError also skips a null callback.
                    if (callback != null) {
                        callback.onResult(200, data, "");
                    }
                }

                @Override
                public void a(c.b.e.a_2 error) {
                    handleError(screen, request.getUrl(), error, callback);
                }
            });
        }
    }

    /**
     * Loads the wish categories, as a bare JSON array, into WishType objects in the same way
     * getEvents loads event types.
     */
    public static void getWishCategories(final ScreenHost screen, final ListResponseCallback<WishType> callback) {

        final String tag = screen.getTag();

        final ApiRequest request = ApiRequests.getWishCategories();
        ApiClient.postJsonArray(screen, request, null, new c.b.g.f_2() {
            @Override
            public void b(JSONArray jsonArray) {
                int status = 200;
                String message = "";
                List<WishType> items = new ArrayList<>();

                int i = 0;
                try {
                    while(true) {
                        try {
                            if (!(i < jsonArray.length())) {
                                break;
                            }
                            JSONObject object = jsonArray.getJSONObject(i);
                            String id = object.getString("id");
                            String name = CommonUtils.capitalizeFirst(object.getString("name"));
                            WishType wishType = new WishType(id, name);
                            items.add(wishType);
                        } catch (JSONException ex) {
                            ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + ex);
                        }
                        i++;
                    }
                } catch (NullPointerException ex) {
                    ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + ex);
                    status = -9999;
                    message = "Invalid Response";
                }

                callback.onResult(status, items, message);
            }

            @Override
            public void a(c.b.e.a_2 error) {
                handleListError(screen, request.getUrl(), error, callback);
            }
        });
    }

    /**
     * Loads a wish's full details into a new Wish, keyed by the given wish's id, which is left
     * unchanged. currentUserId decides whether the friend and group lists are read.
     */
    public static void getWishDetails2(final ScreenHost screen, String currentUserId, Wish wish, final ResponseCallback<Wish> callback) {
        if (wish != null && wish.getId() != null && !wish.getId().isEmpty()) {

            String tag = screen.getTag();
            final ApiRequest request = ApiRequests.getWish(wish.getId(), true);
            ApiClient.postJson(screen, request, null, new c.b.g.g_2() {
                public void b(JSONObject jsonObject) {
                    // This new object shadows the parameter of the same name, and it is what the
                    // callback receives.
                    Wish wish = new Wish();
                    String message = "";
                    String wishId;
                    String wni;

                    try {
                        List<Friend> friends = new ArrayList<>();
                        List<Group> groups = new ArrayList<>();
                        List<Event> events = new ArrayList<>();
                        List<UserProfile> viewers = new ArrayList<>();
                        List<UserProfile> supporters = new ArrayList<>();
                        List<Attachment> attachments = new ArrayList<>();

                        // data
                        boolean isAvailable = jsonObject.optBoolean("isAvailable", true);
                        wish.setReserved(isAvailable);

                        if( isAvailable ) {
                            // id, name, description, wishState, createdAt, the wishCategory
                            // object, the isPrivate, isPublic and isReported booleans, and the
                            // owner with id and name are required. A missing one ends in the outer
                            // catch before any setter but setReserved has run.
                            wishId = jsonObject.getString("id");
                            String wishTitle = jsonObject.getString("name");
                            String wishLocation = jsonObject.getString("description");
                            String wishNote = jsonObject.optString("url", "");
                            String wishCompleted = jsonObject.getString("wishState");
                            jsonObject.getString("createdAt");


                            JSONObject jsonObject2 = jsonObject.getJSONObject("wishCategory");
                            String categoryId = jsonObject2.getString("id");
                            String wishCategory = jsonObject2.getString("name");
                            boolean isPrivate = jsonObject.getBoolean("isPrivate");
                            boolean isPublic = jsonObject.getBoolean("isPublic");
                            boolean isWishSharedWithAllFriends = jsonObject.optBoolean("isWishSharedWithAllFriends", false);
                            boolean isReported = jsonObject.getBoolean("isReported");
                            boolean isLikedByMe = jsonObject.optBoolean("isLikedByMe", false);
                            long likes = jsonObject.optLong("likeCount", 0);
                            // unreadMsgCount defaults to 0 and is stored through setCreatedAt.
                            long views = jsonObject.optLong("unreadMsgCount", 0);

                            // creator
                            JSONObject creator = jsonObject.getJSONObject("owner");
                            String creatorId = creator.getString("id");
                            String creatorName = creator.getString("name");
                            boolean isVerified = creator.optBoolean("isActive", false);
                            boolean isFriend = creator.optBoolean("isFriend", false);
                            String friendId = creator.optString("friendId", "");

                            UserProfile poster = new UserProfile(creatorId, creatorName);
                            poster.setVerified(isVerified);
                            if (isFriend && friendId != null && !friendId.isEmpty()) {
                                // friend id
                                poster.setAction("Friend");
                                poster.setPhotoUrl(friendId);
                            } else {
                                // user id
                                poster.setAction("Add");
                                poster.setPhotoUrl("");
                            }

                            // set info
                            wish.setId(wishId);
                            wish.setTitle(wishTitle);
                            wish.setDescription(wishLocation);
                            wish.setNote(wishNote);
                            wish.setStatus(wishCompleted);
                            // isPublic goes to setExpired, isWishSharedWithAllFriends to setPinned
                            // and isPrivate to setThanked. These are the flags addWish and
                            // editWish read to choose visibility, so a loaded wish can be sent
                            // back with the same visibility.
                            wish.setExpired(isPublic);
                            wish.setPinned(isWishSharedWithAllFriends);
                            wish.setThanked(isPrivate);
                            wish.setReported(isReported);
                            wish.setCreatorInfo(categoryId, wishCategory);
                            wish.setCreator(poster);
                            wish.updateTimedFlag(isLikedByMe, likes);
                            wish.setCreatedAt(views);

                            // friends and groups are only read for the current user's own wish
                            if (poster.getId().equals(currentUserId)) {
                                // For the user's own wish, the creator is marked verified whatever
                                // isActive said, and friends and groups become required arrays.
                                wish.getCreator().setVerified(true);

                                // gifts
                                JSONArray jsonArray = jsonObject.getJSONArray("friends");
                                int i = 0;
                                while (true) {
                                    if (!(i < jsonArray.length())) {
                                        break;
                                    }
                                    try {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        String uId = object.getString("id");
                                        wni = object.getString("userId");
                                        String wishName = object.getString("name");

                                        Friend friend = new Friend(wni, uId, wishName);
                                        friends.add(friend);
                                    } catch (JSONException ex) {
                                        ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + ex);
                                    }
                                    ++i;
                                }
                                wish.setGifts(friends);

                                // pledges
                                JSONArray jsonArray2 = jsonObject.getJSONArray("groups");
                                int j = 0;
                                while (true) {
                                    if (!(j < jsonArray2.length())) {
                                        break;
                                    }
                                    try {
                                        JSONObject object = jsonArray2.getJSONObject(j);
                                        String pledgeId = object.getString("id");
                                        String pledgeName = object.getString("name");

                                        Group pledge = new Group(pledgeId, pledgeName);
                                        groups.add(pledge);
                                    } catch (JSONException ex) {
                                        ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + ex);
                                    }
                                    ++j;
                                }
                                wish.setPledges(groups);
                            }

                            // events
                            JSONArray jsonArray3 = jsonObject.getJSONArray("events");
                            int k = 0;
                            while (true) {
                                if (!(k < jsonArray3.length())) {
                                    break;
                                }
                                try {
                                    JSONObject object = jsonArray3.getJSONObject(k);
                                    String eventId = object.getString("id");
                                    String eventName = object.getString("name");
                                    String eventDate = object.getString("eventDate");

                                    JSONObject eventTpe = object.getJSONObject("eventType");
                                    String eventTypeId = eventTpe.getString("id");
                                    String eventTypeName = eventTpe.getString("name");

                                    Event event = new Event(eventId, eventName, "", eventTypeId, eventTypeName);
                                    event.setFormattedDate(CommonUtils.toDisplayDate(eventDate));
                                    events.add(event);
                                } catch (JSONException ex) {
                                    ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + ex);
                                }
                                ++k;
                            }
                            wish.setEvents(events);

                            // claims - viewers
                            JSONArray jsonArray4 = jsonObject.getJSONArray("claims");
                            int l = 0;
                            while (true) {
                                if (!(l < jsonArray4.length())) {
                                    break;
                                }
                                try {
                                    JSONObject object = jsonArray4.getJSONObject(l);
                                    String viewerId = object.getString("id");
                                    String viewerName = object.getString("name");
                                    String viewerFriendId = object.optString("friendId", "");

                                    // setAnonymous is called once per claim, so the last claim
                                    // read decides it. For example, claims with isAnonymousClaim
                                    // true and then false leave it false, and no claims leave it
                                    // untouched.
                                    boolean isAnoumyomous = object.optBoolean("isAnonymousClaim", false);
                                    UserProfile userProfile = new UserProfile(viewerId, viewerName);
                                    // Each claimer's friendId, empty text if absent, is kept
                                    // through setPhotoUrl.
                                    userProfile.setPhotoUrl(viewerFriendId);
                                    viewers.add(userProfile);

                                    wish.setAnonymous(isAnoumyomous);
                                } catch (JSONException ex) {
                                    ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + ex);
                                }
                                ++l;
                            }
                            wish.setViewers(viewers);

                            // fulfills - supporters
                            JSONArray jsonArray5 = jsonObject.getJSONArray("fulfills");
                            int m = 0;
                            while (true) {
                                if (!(m < jsonArray5.length())) {
                                    break;
                                }
                                try {
                                    JSONObject object = jsonArray5.getJSONObject(m);
                                    String supporterId = object.getString("id");
                                    String supporterName = object.getString("name");
                                    String supporterFriendId = object.optString("friendId", "");

                                    // Supporters are built from fulfills in the same way as
                                    // claimers.
                                    UserProfile userProfile = new UserProfile(supporterId, supporterName);
                                    userProfile.setPhotoUrl(supporterFriendId);
                                    supporters.add(userProfile);
                                } catch (JSONException ex) {
                                    ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + ex);
                                }
                                ++m;
                            }
                            wish.setSupporters(supporters);

                            // thanks - attachments
                            JSONArray jsonArray6 = jsonObject.getJSONArray("thanks");
                            int n = 0;
                            while (true) {
                                if (!(n < jsonArray6.length())) {
                                    break;
                                }
                                try {
                                    JSONObject object = jsonArray6.getJSONObject(n);
                                    String attachmentId = object.getString("id");
                                    String attachmentTitle = object.getString("message");
                                    String attachmentImage = object.optString("imageId", "");

                                    // Each thanks entry needs id and message; imageId is optional.
                                    Attachment attachment = new Attachment(attachmentId, attachmentTitle, attachmentImage);
                                    attachments.add(attachment);
                                } catch (JSONException ex) {
                                    ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + ex);
                                }
                                ++n;
                            }
                            wish.setAttachments(attachments);

                            // preview
                            String itemType = jsonObject.optString("sourceType", "");
                            String itemProduct = jsonObject.optString("sourceProductId", "");
                            String itemWish = jsonObject.optString("sourceCopyWishId", "");
                            String itemSuggestion = jsonObject.optString("sourceSuggestId", "");

                            // The preview carries sourceType, sourceProductId, sourceCopyWishId
                            // and sourceSuggestId, each empty text when absent.
                            wish.setPreview(new ItemPreview(itemType, itemProduct, itemWish, itemSuggestion));
                        }
                    } catch (JSONException ex) {
                        ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + ex);
                        callback.onResult(200, wish, "Invalid Response. Try Again Later.");
                        return;
                    }
                    // message is never changed above, so a successful parse reports empty text.
                    callback.onResult(200, wish, message);
                }

                public void a(c.b.e.a_2 error) {
                    handleError(screen, request.getUrl(), error, callback);
                }
            });
        } else {
            callback.onResult(-9999, null, "Wish Details Can't be Empty.");
        }
    }

    /**
     * Loads the currency list as a bare JSON array. Each currency needs id and symbol, and name
     * falls back to empty text.
     */
    public static void getWallets(final ScreenHost screen, final ListResponseCallback<Currency> callback) {
        final String tag = screen.getTag();

        final ApiRequest request = ApiRequests.getCurrencySymbols();
        ApiClient.postJsonArray(screen, request, null, new c.b.g.f_2() {
            @Override
            public void b(JSONArray jsonArray) {
                int status = 200;
                String message = "";
                List<Currency> result = new ArrayList<>();

                try {

                    for(int i=0; i < jsonArray.length(); i++) {

                        try {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String id = obj.getString("id");
                            String name = obj.optString("name");
                            String symbol = obj.getString("symbol");
                            Currency currency = new Currency(id, name, symbol);
                            result.add(currency);
                        } catch (JSONException ex) {
                            ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + ex);
                        }
                    }
                } catch (NullPointerException ex) {
                    // A null array gives -9999 with Invalid Response and an empty list.
                    status = -9999;
                    message = "Invalid Response";

                    ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + ex);
                }

                callback.onResult(status, result, message);
            }

            @Override
            public void a(c.b.e.a_2 error) {
                handleListError(screen, request.getUrl(), error, callback);
            }
        });
    }

    /**
     * Loads a page of users who liked a wish, with loading marking the last page and hasMore set
     * during the call.
     */
    public static void getWishLikers(final ScreenHost screen, Wish wish,  final PagingState paging, final int additionalItems, final ListResponseCallback<UserProfile> callback) {
        final String tag = screen.getTag();
        screen.getContext().getApplicationContext();

        // Here both changes happen only when a request is actually sent, whereas the filtered
        // getEvents makes them first.
        if (!paging.loading) {
            paging.hasMore = true;
            paging.lastSyncId++;

            final ApiRequest request = ApiRequests.getWishLikeDetails(wish.getId(), paging);
            final String url = request.getUrl();

            ApiClient.postJson(screen, request, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jsonObject) {
                    List<UserProfile> list = new ArrayList<>();

                    try {
                        paging.lastSyncTime = jsonObject.getLong("total");
                        JSONArray jsonArray = jsonObject.getJSONArray("user");

                        int i = 0;
                        while (true) {
                            if (!(i < jsonArray.length())) {
                                break;
                            }
                            try {
                                JSONObject user = jsonArray.getJSONObject(i);
                                String id = user.getString("id");
                                String name = user.getString("name");

                                UserProfile userProfile = new UserProfile(id, name);
                                list.add(userProfile);
                            } catch (JSONException ex) {
                                ApiLogger.logException(tag, url, "200 OK", "" + ex);
                            }
                            ++i;
                        }
                    } catch (JSONException ex) {
                        ApiLogger.logException(tag, url, "200 OK", "" + ex);
                    }

                    paging.hasMore = false;
                    // Example: 20 held, 5 parsed and total 25 gives 25 <= 25, so loading is set
                    // and later calls are skipped.
                    if (paging.lastSyncTime <= additionalItems + list.size()) {
                        paging.loading = true;
                    }

                    callback.onResult(200, list, null);
                }

                public void a(c.b.e.a_2 error) {
                    // Only the counter is restored; hasMore stays true.
                    paging.lastSyncId--;
                    handleListError(screen, url, error, callback);
                }
            });
        }
    }


    /**
     * Loads an event's details together with the next page of its wishes into a new Event.
     * event_request supplies the id and the host name and is not changed.
     */
    public static void loadEventDetails(final ScreenHost screenHost, final Event event_request, final PagingState paging, final int numCoveredItem, final ResponseCallback<Event> callback_event) {
        if (event_request != null && event_request.getEventId() != null && !event_request.getEventId().isEmpty()) {
            final String TAG = screenHost.getTag();
            screenHost.getContext().getApplicationContext();
            // loading and lastSyncId change before the hasMore test. When hasMore is already set,
            // the empty branch sends nothing and makes no callback, leaving loading true and the
            // counter raised.
            paging.loading = true;
            paging.lastSyncId++;

            if (paging.hasMore) {
            } else {
                final ApiRequest apiRequest = ApiRequests.getEventDetails(event_request.getEventId(), paging);
                final String API_URL = apiRequest.getUrl();
                JSONObject requestData = null;

                ApiClient.postJson(screenHost, apiRequest, requestData, new c.b.g.g_2() {
                    @Override
                    public void b(JSONObject apiResult) {
                        Event event_incoming = new Event();
                        List<Wish> incomingWishList = new ArrayList();
                        try {
                            // total, id, name, description, eventDate, the eventType id and the
                            // owner with id and name are required; the eventType name is optional.
                            paging.lastSyncTime = apiResult.getLong("total");
                            String event_id = apiResult.getString("id");
                            String event_title = apiResult.getString("name");
                            String event_description = apiResult.getString("description");
                            String event_date = apiResult.getString("eventDate");

                            JSONObject eventTypeObj = apiResult.getJSONObject("eventType");
                            String event_type_id = eventTypeObj.getString("id");
                            String event_type_name = eventTypeObj.optString("name");

                            JSONObject ownerObj = apiResult.getJSONObject("owner");
                            String ownerId = ownerObj.getString("id");
                            String ownerName = ownerObj.getString("name");

                            event_incoming.setEventId(event_id);
                            // The reply is mapped as in createEvent: name to setEventType,
                            // description to setEventName and the event type id to setImageId.
                            event_incoming.setEventType(event_title);
                            event_incoming.setEventName(event_description);
                            event_incoming.setImageId(event_type_id);
                            event_incoming.setFormattedDate(CommonUtils.toDisplayDate(event_date));
                            UserProfile userProfile = new UserProfile(ownerId, ownerName);
                            if (event_request != null) {
                                // The request's host name, when set, is copied into the owner
                                // profile through setPhotoUrl.
                                if (event_request.getHostName() != null) {
                                    userProfile.setPhotoUrl(event_request.getHostName());
                                }
                            }
                            event_incoming.setUser(userProfile);

                            JSONArray wishes = apiResult.getJSONArray("wishes");
                            for (int x = 0; x < wishes.length(); x++) {
                                try {
                                    JSONObject wish = wishes.getJSONObject(x);

                                    // Wish Data
                                    String wishId = wish.getString("id");
                                    // Each wish needs id, name, description, wishCategory,
                                    // wishState and createdAt. Like state and the three visibility
                                    // flags default to false or 0.
                                    String wishName = wish.getString("name");
                                    String wishDescription = wish.getString("description");

                                    // Like Wish
                                    boolean wishIsLikedByMe = wish.optBoolean("isLikedByMe", false);
                                    long wishLikeCount = wish.optLong("likeCount", 0);

                                    // Wish Category
                                    JSONObject wishCategoryObj = wish.getJSONObject("wishCategory");
                                    String wishCategoryObjId = wishCategoryObj.getString("id");
                                    String wishCategoryObjName = wishCategoryObj.getString("name");

                                    // Wish State
                                    String wishAPIState = wish.getString("wishState");

                                    // Wish Creation Date
                                    String wishAPICreatedAt = wish.getString("createdAt");

                                    boolean wishIsPrivate = wish.optBoolean("isPrivate", false);
                                    boolean wishIsPublic = wish.optBoolean("isPublic", false);
                                    boolean wishIsReported = wish.optBoolean("isReported", false);

                                    Wish wishObj = new Wish(wishId, wishName, wishDescription);
                                    wishObj.setStatus(wishAPIState);
                                    wishObj.updateTimedFlag(wishIsLikedByMe, wishLikeCount);

                                    wishObj.setCreatorInfo(wishCategoryObjId, wishCategoryObjName);
                                    wishObj.setThanked(wishIsPrivate);
                                    wishObj.setExpired(wishIsPublic);
                                    wishObj.setReported(wishIsReported);

                                    wishObj.setCategory(wishAPICreatedAt);
                                    // Every wish on the page shares the one owner profile object.
                                    wishObj.setCreator(userProfile);

                                    incomingWishList.add(wishObj);
                                } catch (JSONException jex) {
                                    ApiLogger.logException(TAG, API_URL, "200 OK", "" + jex);
                                }
                            }
                        } catch (JSONException jex) {
                            ApiLogger.logException(TAG, API_URL, "200 OK", "" + jex);
                        }

                        paging.loading = false;

                        // Example: numCoveredItem 10, 5 wishes and total 15 gives 15 == 15, so
                        // hasMore is set. A dropped wish makes the sum fall short and leaves it
                        // clear.
                        int loadedItemCount = incomingWishList.size();
                        int realCurrentIndex = numCoveredItem + loadedItemCount;

                        // All items have been loaded
                        if (paging.lastSyncTime == realCurrentIndex) {
                            paging.hasMore = true;
                        }

                        // The page is appended to the wish list of the new Event, so the event
                        // passed on carries only this page's wishes.
                        event_incoming.getWishes().addAll(incomingWishList);
                        callback_event.onResult(200, event_incoming, null);
                    }

                    @Override
                    public void a(c.b.e.a_2 httpResponse) {
                        paging.lastSyncId--;
                        // Restores the counter. loading stays true, and handleError reports a null
                        // event.
                        handleError(screenHost, API_URL, httpResponse, callback_event);
                    }
                });
            }

        } else {


            // A null event or a null or empty id is reported as -9999 with no request and no
            // change to paging.
            callback_event.onResult(
                    -9999,
                    null,
                    "Event Details Can't be Empty."
            );
        }
    }

    /**
     * Toggles the like on a wish and writes the server's resulting state into that same object.
     */
    public static void toggleWishLike(final ScreenHost screenHost, final Wish wish_request, final ResponseCallback<Wish> callback) {
        // The conditional expressions make a null wish read as a null id, so a null wish falls
        // through to the -9999 branch instead of throwing.
        if ((wish_request != null ? wish_request.getId() : null) != null && !(wish_request != null ? wish_request.getId() : null).isEmpty()) {
            screenHost.getTag();
            final ApiRequest apiRequest = ApiRequests.toggleWishLike(wish_request != null ? wish_request.getId() : null);
            final String API_URL = apiRequest.getUrl();

            JSONObject requestData = new JSONObject();

            ApiClient.postJson(screenHost, apiRequest, requestData, new c.b.g.g_2() {
                @Override
                public void b(JSONObject apiResult) {
                    boolean isLiked = false;
                    // A reply without the fields reads as not liked with zero likes.
                    isLiked = apiResult.optBoolean("isLiked", false);
                    long likeCount = apiResult.optLong("likeCount", 0);

                    wish_request.updateTimedFlag(isLiked, likeCount);

                    String likeStateMessage = isLiked ? "Wish is Liked" : "Wish is Unliked";

                    callback.onResult(
                            200,
                            wish_request,
                            likeStateMessage
                    );
                }

                @Override
                public void a(c.b.e.a_2 httpResponse) {
                    handleError(screenHost, API_URL, httpResponse, callback);
                }
            });
        } else {
            callback.onResult(-9999, null, "Wish Details Can't be Empty.");
        }
    }

    /**
     * Collects each event's id, in list order, into a new JSON array; null or empty input gives an
     * empty array. addWish and editWish call it only for a non-empty list.
     */
    private static JSONArray eventIdsToJson(List<Event> events) {
        JSONArray eventsArray = new JSONArray();
        if (events == null || events.isEmpty()) return eventsArray;
        for (int a = 0; a < events.size(); a++) {
            eventsArray.put(events.get(a).getEventId());
        }
        return eventsArray;
    }

    /**
     * Collects each friend's getId value, in list order, into a new JSON array. Null or empty
     * input gives an empty array, which createGroup and editGroup send as their friends key.
     */
    private static JSONArray friendIdsToJson(List<Friend> friends) {
        JSONArray friendsArray = new JSONArray();
        if (friends == null || friends.isEmpty()) return friendsArray;
        for (int a = 0; a < friends.size(); a++) {
            friendsArray.put(friends.get(a).getId());
        }
        return friendsArray;
    }
}

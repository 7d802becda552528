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

/**
 * Request helpers that parse JSON replies into app models and hand results, or a status code and
 * message, to the caller's callback.
 */
public class ApiRequests2 {

    /**
     * Always returns an array, never null; a null or empty list gives an empty JSON array. Group
     * ids are added in list order.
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
     * Stores the referral invite message and referral code in user prefs; no result is passed back
     * to the screen.
     */
    public static void loadReferralInfo(final ScreenHost screen) {
        final String tag = screen.getTag();
        final ApiRequest request = ApiRequests.getReferralInfo();
        ApiClient.postJson(screen, request, null, new c.b.g.g_2() {
            @Override
            public void b(JSONObject response) {
                String message = "";
                String referralCode = "";
                try {
                    // optString does not throw on a missing key, so the catch below only covers a
                    // null response. In that case both prefs are overwritten with empty strings.
                    message = response.optString("message", "");
                    referralCode = response.optString("referralCode", "");
                } catch (NullPointerException e) {
                    ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + e);
                }
                UserPrefs.saveUserReferralInviteMessage(screen.getContext().getApplicationContext(), message);
                UserPrefs.saveUserReferralCode(screen.getContext().getApplicationContext(), referralCode);
            }

            @Override
            public void a(c.b.e.a_2 response) {
                handleError(screen, request.getUrl(), response, null);
            }
        });
    }

    /**
     * Returns status 200 for any non-null array, even when every item was skipped. Only a null
     * response yields -9999 with "Invalid Response" and an empty list.
     */
    public static void loadSayThanksGifs(final ScreenHost screen, final ListResponseCallback<GifItem> callback) {
        final String tag = screen.getTag();
        final ApiRequest request = ApiRequests.getSayThanksGifs();
        ApiClient.postJsonArray(screen, request, null, new c.b.g.f_2() {
            @Override
            public void b(JSONArray response) {
                String message = "";
                int status = 200;
                JSONObject object;
                List<GifItem> gifList = new ArrayList<>();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            object = response.getJSONObject(i);
                            // An item without "id" is logged and skipped; the rest of the array is
                            // still read.
                            String id = object.getString("id");
                            String name = object.optString("name");
                            gifList.add(new GifItem(id));
                        } catch (JSONException e) {
                            ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + e);
                        }
                    }
                } catch (NullPointerException e) {
                    ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + e);
                    status = -9999;
                    message = "Invalid Response";
                }
                callback.onResult(status, gifList, message);
            }

            @Override
            public void a(c.b.e.a_2 response) {
                handleListError(screen, request.getUrl(), response, callback);
            }
        });
    }

    /**
     * A profile without an id returns before any request, so the callback is never invoked in that
     * case.
     */
    public static void loadUserProfile(final ScreenHost screen, final UserProfile profile,
                                       final ResponseCallback<UserProfile> callback) {
        final String tag = screen.getTag();
        if (profile == null || profile.getId() == null || profile.getId().isEmpty()) {
            return;
        }
        final ApiRequest request = ApiRequests.getUserFriendInfo(profile.getId());
        ApiClient.postJson(screen, request, null, new c.b.g.g_2() {
            @Override
            public void b(JSONObject response) {
                try {
                    // Fields are set on the caller's profile one by one. A missing key stops the
                    // updates partway, yet 200 is still reported with the partly updated profile.
                    String userId = response.getString("userId");
                    String name = response.getString("name");
                    boolean isActive = response.getBoolean("isActive");
                    boolean isFriend = response.getBoolean("isFriend");
                    profile.setId(userId);
                    profile.setName(name);
                    profile.setVerified(isActive);
                    // "friendId" is only read when isFriend is true. Otherwise the photo URL is
                    // cleared so no earlier value remains.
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

                String message = "";
                callback.onResult(200, profile, message);
            }

            @Override
            public void a(c.b.e.a_2 response) {
                handleError(screen, request.getUrl(), response, callback);
            }
        });
    }

    /**
     * Does nothing once pagingState.endReached is set. The callback always gets status 200 from
     * the override at 155, even if parsing stopped early.
     */
    public static void loadWishMessages(final ScreenHost screen, final String wishId, String senderId, long sync, final PagingState pagingState,int offsetSize,
                                        final ResponseCallback<ClaimStatusChecker> callback) {
        final String tag = screen.getTag();
        final Context appContext = screen.getContext().getApplicationContext();
        if (!pagingState.endReached) {
            pagingState.loading = true;
            // The counter is bumped before pagingState is handed to the request builder. The
            // override at 207 decrements it, so a failed call leaves the counter where it started.
            pagingState.lastSyncId++;
            final ApiRequest request = ApiRequests.getChatMessages(wishId, senderId, sync, pagingState);
            final String url = request.getUrl();
            ApiClient.postJson(screen, request, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject response) {
                    List<Message> messageList = new ArrayList<>();
                    boolean isMsgOpenForMe = false;
                    Wish wishDetail = new Wish();
                    try {
                        // "total" is read first. If it is missing, lastSyncTime keeps its previous
                        // value and nothing else in the reply is read.
                        pagingState.lastSyncTime = response.getLong("total");
                        isMsgOpenForMe = response.getBoolean("isMsgOpenForMe");

                        //Wish detail
                        JSONObject jsonWish = response.optJSONObject("wish");
                        // optJSONObject returns null when "wish" is absent, and that null is not
                        // caught by the JSONException handler.
                        String unknownWishCreatorId = jsonWish.getString("id");
                        String orderState = jsonWish.getString("wishState");
                        boolean isAnonymousNeedAppRemoved = jsonWish.getBoolean("isReported");
                        wishDetail.setId(unknownWishCreatorId);
                        wishDetail.setAnonymous(isAnonymousNeedAppRemoved);
                        wishDetail.setStatus(orderState);

                        JSONArray messageListDetails = response.getJSONArray("chat");
                        for (int i = 0; i < messageListDetails.length(); i++) {
                            try {
                                JSONObject messages = messageListDetails.getJSONObject(i);
                                String id = messages.getString("id");
                                String description = messages.getString("message");
                                long sequence = messages.getLong("sequence");
                                boolean sendByMe = messages.getBoolean("sendByMe");
                                // A missing "readByOther" counts as unread.
                                boolean read = messages.optBoolean("readByOther", false);
                                // A message without a "timestamp" is logged and dropped, even
                                // though its other fields parsed.
                                try{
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
                        ApiLogger.logException(tag, url, "200 OK", "" + e);
                    }

                    pagingState.loading = false;
                    // The end is reached only when the server total equals the messages already
                    // shown plus this page. For example, offsetSize 20 with 10 new messages and
                    // total 30 sets endReached. Dropped messages make the sum fall short, so the
                    // flag stays false.
                    if (pagingState.lastSyncTime == offsetSize+messageList.size()) {
                        pagingState.endReached = true;
                    }

                    ClaimStatusChecker claimStatusChecker = new ClaimStatusChecker(wishDetail, isMsgOpenForMe, messageList);
                    callback.onResult(200, claimStatusChecker, null);
                }

                @Override
                public void a(c.b.e.a_2 response) {
                    pagingState.lastSyncId--;
                    handleError(screen, url, response, callback);
                }
            });
        }
    }

    /**
     * Same paging contract as loadWishMessages: skipped once endReached is set, counter bumped
     * before the request and undone on failure.
     */
    public static void loadChatUsers(final ScreenHost screen, String claim, final PagingState pagingState,int offet,
                                     final ListResponseCallback<UserProfile> callback) {
        final String tag = screen.getTag();
        final Context appContext = screen.getContext().getApplicationContext();
        if (!pagingState.endReached) {
            pagingState.loading = true;
            pagingState.lastSyncId++;
            final ApiRequest request = ApiRequests.getChatUsers(claim, pagingState);
            final String url = request.getUrl();
            ApiClient.postJson(screen, request, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject response) {
                    List<UserProfile> userList = new ArrayList<>();
                    try {
                        pagingState.lastSyncTime = response.getLong("total");
                        JSONArray userArray = response.getJSONArray("user");
                        for (int i = 0; i < userArray.length(); i++) {
                            try {
                                JSONObject jsonUser = userArray.getJSONObject(i);
                                String id = jsonUser.getString("id");
                                String name = jsonUser.getString("name");
                                // Defaults to 0 when absent. The count is stored through
                                // setEndedAt.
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
                    // Exact equality against offet plus this page. For example, 40 + 10 with total
                    // 50 ends paging.
                    if (pagingState.lastSyncTime == offet + userList.size()) {
                        pagingState.endReached = true;
                    }

                    callback.onResult(200, userList, null);
                }

                @Override
                public void a(c.b.e.a_2 response) {
                    pagingState.lastSyncId--;
                    handleListError(screen, url, response, callback);
                }
            });
        }
    }

    /**
     * Always reports through the callback when one is given, with a null payload. A null message
     * means the caller should show nothing. The status is 0 for connection problems and
     * cancellations, the HTTP code otherwise, and -9999 when there is no error object.
     */
    static void handleError(ScreenHost screen, String url, c.b.e.a_2 objectResponse, ResponseCallback callback) {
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
                // With a connectionError and a cause, the text depends on the cause's own cause.
                // If that inner cause is missing, the message becomes null. If the cause itself is
                // null, the generic message is kept.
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
                    } else if (errorType != null && errorType.equalsIgnoreCase("requestCancelledError")) {
                        message = null;
                    }
                    break;

                case 400:
                    try {
                        // A 400 body is expected as JSON with an "error" key. That key is mapped
                        // to text, with the generic message as fallback. An unparsable body is
                        // logged and gives a null message.
                        JSONObject json = new JSONObject(body);
                        String err = json.getString("error");
                        message = ErrorMessages.getMessage(appContext, err, message);
                    } catch (JSONException e) {
                        ApiLogger.logException(tag, url, "" + statusCode, "" + e);
                        message = null;
                    }
                    break;

                case 401: // Session expired
                    // Logout runs before the callback. The callback still receives status 401.
                    CommonUtils.logout(appContext);
                    message = null; // no popup
                    break;

                // 500 and any status not listed keep the generic "Something went wrong" message.
                case 500:
                    break;

                case 504:
                    message = "Service is not reachable. Try Again Later.";
                    break;

                default:
                    break;
            }
        } else {
            statusCode = -9999;
            message = "Something went wrong. Try Again Later.";
        }
        if (callback != null) callback.onResult(statusCode, null, message);
    }

    /**
     * Same mapping as handleError, except for cancellation. Here a cancelled request becomes
     * status -99991 and keeps the generic message rather than null. List callers can tell it apart
     * by status.
     */
    private static void handleListError(ScreenHost screen, String url, c.b.e.a_2 objectResponse,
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
                        if (errorType.equalsIgnoreCase("requestCancelledError")) {
                            statusCode = -99991; // Cancelled by user
                        }
                    }
                    break;

                case 400:
                    try {
                        JSONObject json = new JSONObject(body);
                        String err = json.getString("error");
                        message = ErrorMessages.getMessage(appContext, err, message);
                    } catch (JSONException e) {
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
            statusCode = -9999;
            message = "Something went wrong. Try Again Later.";
        }
        if (callback != null) callback.onResult(statusCode, null, message);
    }


    /**
     * A null wish or an empty id is answered at once with -9999, and no request is made.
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
                try {
                    String id = response.getString("id");
                    String name = response.getString("name");
                    String description = response.optString("description", "");
                    // The product "url" is stored with setNote.
                    String url = response.optString("url", "");
                    boolean isLiked = response.optBoolean("isLikedByMe", false);
                    long likeCount = response.optLong("likeCount", 0);
                    wish.setId(id);
                    wish.setTitle(name);
                    wish.setDescription(description);
                    wish.setNote(url);
                    wish.updateTimedFlag(isLiked, likeCount);

                    // "category" id and name go to setCreatorInfo. Both default to "" when absent.
                    JSONObject object1 = response.optJSONObject("category");
                    if (object1 != null) {
                        String creatorId = object1.optString("id", "");
                        String creatorName = object1.optString("name", "");
                        wish.setCreatorInfo(creatorId, creatorName);
                    }

                    JSONObject attributesObject = response.optJSONObject("attributes");
                    if (attributesObject != null) {
                        // Tags sit in a nested array, attributes.attributes. Tags are only
                        // replaced when that inner array exists.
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
                    callback.onResult(200, wish, "Invalid Response. Try Again Later.");
                    return;
                }
                callback.onResult(200, wish, "");
            }

            @Override
            public void a(c.b.e.a_2 response) {
                handleError(screen, request.getUrl(), response, callback);
            }
        });
    }

    public static void loadInspirationProducts(final ScreenHost screen, String category, final PagingState pagingState, int totalWishDataAvailable,
                                               final ListResponseCallback<Wish> callback) {
        final String tag = screen.getTag();
        final Context appContext = screen.getContext().getApplicationContext();
        // The loading flag and counter change before the endReached check. When the end was
        // already reached they stay changed, and no request or callback follows.
        pagingState.loading = true;
        pagingState.lastSyncId++;

        if (!pagingState.endReached) {
            final ApiRequest request = ApiRequests.getInspirationProductList(category, pagingState);
            final String url = request.getUrl();
            ApiClient.postJson(screen, request, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject response) {
                    List<Wish> userList = new ArrayList<>();
                    try {
                        pagingState.lastSyncTime = response.getLong("total");
                        JSONArray products = response.getJSONArray("products");
                        for (int i = 0; i < products.length(); i++) {
                            try {
                                JSONObject inspireProduct = products.getJSONObject(i);
                                // Products missing "id" or "name" are logged and left out of the
                                // page.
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
                                userList.add(wish);
                            } catch (JSONException e) {
                                ApiLogger.logException(tag, url, "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e) {
                        ApiLogger.logException(tag, url, "200 OK", "" + e);
                    }

                    pagingState.loading = false;
                    // Uses <= rather than equality. For example, 20 already shown plus 5 new with
                    // total 25 ends paging. So does a total that shrank below what is already
                    // loaded.
                    if (pagingState.lastSyncTime <= totalWishDataAvailable + userList.size()) {
                        pagingState.endReached = true;
                    }

                    callback.onResult(200, userList, null);
                }

                @Override
                public void a(c.b.e.a_2 response) {
                    pagingState.lastSyncId--;
                    handleListError(screen, url, response, callback);
                }
            });
        }
    }

    /**
     * Same paging contract as loadChatUsers. Each user comes from "id" and "name"; an entry
     * missing either is skipped.
     */
    public static void loadInspireProductLikers(final ScreenHost screen, Wish wish, final PagingState pagingState,
                                           final int totalImageDataAvailable, final ListResponseCallback<UserProfile> callback) {
        final String tag = screen.getTag();
        final Context appContext = screen.getContext().getApplicationContext();
        if (!pagingState.endReached) {
            pagingState.loading = true;
            pagingState.lastSyncId++;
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
                                UserProfile userProfile = new UserProfile(userId, userName);

                                userList.add(userProfile);
                            } catch (JSONException e) {
                                ApiLogger.logException(tag, url, "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e) {
                        ApiLogger.logException(tag, url, "200 OK", "" + e);
                    }

                    pagingState.loading = false;
                    // For example, 30 already shown plus 10 likers with total 40 sets endReached.
                    if (pagingState.lastSyncTime <= totalImageDataAvailable + userList.size()) {
                        pagingState.endReached = true;
                    }
                    callback.onResult(200, userList, null);
                }

                @Override
                public void a(c.b.e.a_2 response) {
                    pagingState.lastSyncId--;
                    handleListError(screen, url, response, callback);
                }
            });
        }
    }
}

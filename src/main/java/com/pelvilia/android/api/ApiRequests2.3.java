package com.pelvilia.android.api;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.events.Event;
import com.pelvilia.android.logging.ApiLogger;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.wallet.WalletData;
import com.pelvilia.android.wish.Wish;

/**
 * Static request helpers. Each one checks its input, builds a JSON body, posts it through
 * ApiClient and reports back through the given callback. Most validation failures report code
 * -9999 with a null result and a message, and send no request. inviteUser and sendFeedback return
 * without calling the callback at all.
 */
public class ApiRequests2 {

    private static final String CONTENT_KEY = "suggest";
    private static final String COMMENTS_KEY = "comments";
    private static final String IMAGE_KEY = "imageId";
    private static final String MOBILE_KEY = "mobile";
    private static final String MOBILE_COUNTRY_KEY = "mobileCountry";
    private static final String MOBILE_COUNTRY_ISD_KEY = "isdCode";
    private static final String MOBILE_COUNTRY_ISO_KEY = "code";
    private static final String MOBILE_COUNTRY_NAME_KEY = "name";
    private static final String TOTAL_KEY = "total";
    private static final String MESSAGE_KEY_2 = "message";
    private static final String AMOUNT_KEY = "amount";
    private static final String CURRENCY_KEY = "currencyId";

    public static void removeSuggestion (final ScreenHost host, final Wish wish,
                                      final ResponseCallback<Wish> callback) {

        // The wish id is required because the request is built from it. Null or empty ids are
        // reported as -9999 without contacting the server.
        if (wish == null || wish.getId() == null || wish.getId().isEmpty()) {
            callback.onResult (-9999, null,
                    "Suggest Details Can't be Empty.");
            return;
        }

        final ApiRequest request = ApiRequests.removeFriendSuggest (wish.getId());
        // The body is an empty object; the wish id travels only in the request built above.
        ApiClient.postJson (host, request, new JSONObject(),
                new c.b.g.g_2() {
                    @Override
                    public void b(JSONObject response) {

                        String message = "Suggestion is removed.";
                        // The reply body is not read. The callback receives the same Wish instance
                        // it was given, plus a fixed message.
                        callback.onResult(200,
                                wish, message);
                    }

                    @Override
                    public void a(c.b.e.a_2 response) {
                        handleError (host, request.getUrl(), response, callback);
                    }
                });
    }

    public static void addBudget (final ScreenHost host, final double amount, final String currencyId,
                                         final ResponseCallback<WalletData> callback) {

        // !(amount > 0.0) rejects zero and negative amounts, and also NaN, because every
        // comparison with NaN is false; amount <= 0.0 would let NaN through.
        if (currencyId == null || currencyId.isEmpty() || !(amount > 0.0)) {
            callback.onResult (-9999, null,
                    "Incorrect Amount or Currency.");
            return;
        }

        final String callTag = host.getTag();
        final ApiRequest request = ApiRequests.addBudget();

        final JSONObject jsonRequest = new JSONObject();
        // org.json refuses infinite doubles, and infinity passes the check above. The amount put
        // then throws, the exception is only logged, and the currency put is skipped, so the post
        // goes out with an empty body.
        try {
            jsonRequest.put(AMOUNT_KEY, amount);
            jsonRequest.put(CURRENCY_KEY, currencyId);
        } catch (JSONException exception) {
            AppLogger.e(callTag, exception + "");
        }

        ApiClient.postJson (host, request, jsonRequest,
                new c.b.g.g_2() {
                    @Override
                    public void b(JSONObject response) {

                        String message = "Amount Added Successfully.";
                        // The result is null on success, so callers get only the message, not
                        // updated wallet data.
                        callback.onResult(200,
                                null, message);
                    }

                    @Override
                    public void a(c.b.e.a_2 response) {
                        handleError (host, request.getUrl(), response, callback);
                    }
                });
    }

    public static void reportWish(final ScreenHost host, final Wish wish, final String comments,
                           final ResponseCallback<Wish> callback) {

        if (wish == null || wish.getId() == null || wish.getId().isEmpty()) {
            callback.onResult (-9999, null,
                    "Wish Details Can't be Empty.");
            return;
        }

        final String callTag = host.getTag();
        final ApiRequest request = ApiRequests.reportWish (wish.getId());

        final JSONObject jsonRequest = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so null comments produce an
            // empty body rather than a null field.
            jsonRequest.put (COMMENTS_KEY, comments);
        } catch (JSONException exception) {
            AppLogger.e (callTag, exception + "");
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

    public static void addFriend(final ScreenHost host, final UserProfile user,
                           final ResponseCallback<UserProfile> callback) {

        if (user == null || user.getId() == null || user.getId().isEmpty()) {
            callback.onResult (-9999, null,
                    "User Details Can't be Empty.");
            return;
        }

        final String callTag = host.getTag();
        // Unlike the wish helpers, the target user id goes in the body, not in the request built
        // here.
        final ApiRequest request = ApiRequests.addFriend ();
        // The URL is captured so that parse failures in the reply can be logged against this
        // request.
        final String requestString = request.getUrl();

        final JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put ("userId", user.getId());
        } catch (JSONException exception) {
            AppLogger.e (callTag, exception + "");
        }

        ApiClient.postJson (host, request, jsonRequest,
                new c.b.g.g_2 () {
                    @Override
                    public void b(JSONObject response) {

                        // Every key is read before any setter runs, so a missing userId or
                        // friendId leaves the user untouched. The callback still reports 200 with
                        // that unchanged profile.
                        try {
                            String userId = response.getString ("userId");
                            String friendId = response.getString ("friendId");
                            // name is optional and defaults to "", whereas userId and friendId are
                            // required.
                            String name = response.optString("name", "");

                            user.setId (userId);
                            user.setPhotoUrl (friendId);
                            user.setName (name);
                            user.setAction ("Friend");
                        } catch (JSONException exception) {
                            ApiLogger.e (callTag, requestString, "200 OK", exception + "");
                        }
                        String message = "Friend added successfully";
                        callback.onResult (200, user, message);
                    }

                    @Override
                    public void a (c.b.e.a_2 response) {
                        handleError (host, request.getUrl(), response, callback);
                    }
                });
    }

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
            // A null message is dropped from the body in the same way. imageId is added only when
            // non-empty, so a blank image id sends no key at all.
            jsonRequest.put (MESSAGE_KEY_2, message);
            if (imageId != null && !imageId.isEmpty())
                jsonRequest.put(IMAGE_KEY, imageId);
        } catch (JSONException exception) {
            AppLogger.e (callTag, exception + "");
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

    public static void getEvents (final ScreenHost host, String filter, Date date,
            final PagingState paging, final int paginateBy,
            final ListResponseCallback<Event> callback) {

        final String callTag = host.getTag();

        host.getContext().getApplicationContext();
        paging.hasMore = true;
        paging.lastSyncId++;
        if (!paging.loading) {
            final ApiRequest request = ApiRequests.getAllFriendsEventsByFilter(filter, date, paging);
            final String requestString = request.getUrl();
            ApiClient.postJson(host, request, null,
                    new c.b.g.g_2() {
                        @Override
                        public void b(JSONObject response) {
                            List<Event> list = new ArrayList<>();
                            try {
                                // The total is stored before the array is read, so it is kept even
                                // when "events" is missing. If the total itself is missing, the
                                // previous value stays and the list comes back empty.
                                paging.lastSyncTime = response.getLong(TOTAL_KEY);
                                JSONArray results = response.getJSONArray("events");
                                // A malformed entry throws inside the inner try and is logged and
                                // skipped. The other entries are still returned, with code 200.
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

                                        String friendId = eventJson.getString("friendId");
                                        String friendName = eventJson.getString("friendName");

                                        Event event = new Event(id, name,
                                                description, eventTypeId, eventTypeName);
                                        event.setFormattedDate(CommonUtils.toDisplayDate (eventDate));
                                        event.setHostName(friendId);
                                        event.setDetail(friendName);

                                        list.add(event);
                                    } catch (JSONException exception1) {
                                        ApiLogger.e(callTag, requestString, "200 OK", exception1 + "");
                                    }
                                }
                            } catch (JSONException exception2) {
                                ApiLogger.e (callTag, requestString, "200 OK", exception2 + "");
                            }
                            // hasMore is true only while a request is outstanding. It is reset
                            // here whether or not parsing succeeded.
                            paging.hasMore = false;
                            // lastSyncTime holds the server's total, and loading becomes true once
                            // that total is at most paginateBy plus the items parsed on this page.
                            // For example, total 30, paginateBy 20 and 10 parsed items gives 30 <=
                            // 30, so later calls stop requesting. Only items that parsed are
                            // counted.
                            if (paging.lastSyncTime <= paginateBy + list.size ())
                                paging.loading = true;
                            callback.onResult(200, list, null);
                        }

                        @Override
                        public void a(c.b.e.a_2 response) {
                            // Undoes the increment made before the request, so the next call asks
                            // for the same page again.
                            --paging.lastSyncId;
                            handleListError(host, requestString, response, callback);
                        }
                    });
        }
    }

    public static void getUsers (final ScreenHost host, String filter,
                                final PagingState paging, final int paginateBy,
                                final ListResponseCallback<UserProfile> callback) {

        final String callTag = host.getTag();

        host.getContext().getApplicationContext();
        // While loading is true, no request is made and the callback is never called.
        if (paging.loading) {
            return;
        }

        paging.hasMore = true;
        // lastSyncId is advanced before the request is built, so the request is built from the
        // incremented page state.
        paging.lastSyncId++;
        final ApiRequest request = ApiRequests.searchUsers(filter, paging);
        final String requestString = request.getUrl();
        c.b.a_2 authentication = null;
        authentication.a(request.getPayload());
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
                                    String photoId = "";

                                    boolean isFriend = userJson.optBoolean("isFriend", false);
                                    String friendId = userJson.optString("friendId", "");

                                    UserProfile profile = new UserProfile(id, photoId, name);
                                    // A profile is marked "Friend" either when isFriend is true or
                                    // when a non-empty friendId is present. Only the second case
                                    // also stores friendId.
                                    if (isFriend)
                                        profile.setAction ("Friend");
                                    if (friendId!=null && !friendId.isEmpty()) {
                                        profile.setAction ("Friend");
                                        profile.setPhotoUrl(friendId);
                                    }
                                    list.add(profile);
                                } catch (JSONException exception1) {
                                    ApiLogger.e(callTag, requestString, "200 OK", exception1 + "");
                                }
                            }
                        } catch (JSONException exception2) {
                            ApiLogger.e(callTag, requestString, "200 OK", exception2 + "");
                        }
                        paging.hasMore = false;
                        // This check needs exact equality: total 30 with paginateBy 20 and 10
                        // parsed items sets loading, but total 31 does not.
                        if (paging.lastSyncTime == paginateBy + list.size ())
                            paging.loading = true;
                        callback.onResult(200, list, null);
                    }

                    @Override
                    public void a(c.b.e.a_2 response) {
                        // Undoes the increment made before the request, so the next call asks for
                        // the same page again.
                        --paging.lastSyncId;
                        handleListError(host, requestString, response, callback);
                    }
                });
    }

    public static void getSuggestions(final ScreenHost host, String filter,
                                final PagingState paging, final int paginateBy,
                                final ListResponseCallback<Wish> callback) {

        final String callTag = host.getTag();

        host.getContext().getApplicationContext();
        // While loading is true, no request is made and the callback is never called.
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
                            // Suggestions arrive under the "suggest" key, not under a name
                            // matching the method.
                            JSONArray results = response.getJSONArray(CONTENT_KEY);
                            for (int index = 0; index < results.length(); ++index) {
                                try {
                                    JSONObject wishJson = results.getJSONObject(index);
                                    final String id = wishJson.getString("id");
                                    final String message = wishJson.getString("name");
                                    // description is optional here and defaults to "". In
                                    // getWishes it is required, and an entry without it is
                                    // skipped.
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
                                    wish.setCategory(dateTime);

                                    list.add(wish);
                                } catch (JSONException exception1) {
                                    ApiLogger.e(callTag, requestString, "200 OK", exception1 + "");
                                }
                            }
                        } catch (JSONException exception2) {
                            ApiLogger.e (callTag, requestString, "200 OK", exception2 + "");
                        }
                        paging.hasMore = false;
                        if (paging.lastSyncTime <= paginateBy + list.size ())
                            paging.loading = true;
                        callback.onResult(200, list, null);
                    }

                    @Override
                    public void a(c.b.e.a_2 response) {
                        // Undoes the increment made before the request, so the next call asks for
                        // the same page again.
                        --paging.lastSyncId;
                        handleListError(host, requestString, response, callback);
                    }
                });
    }

    public static void inviteUser (final ScreenHost host, final UserProfile user,
                                final ResponseCallback<UserProfile> callback) {

        // Returns without calling the callback when there is no user or no email. An empty email
        // string still passes and is sent.
        if (user == null || user.getEmail() == null) {
            return;
        }

        final String callTag = host.getTag();
        final ApiRequest request = ApiRequests.sendEmailInvite();

        final JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("name", user.getName());
            jsonRequest.put ("email", user.getEmail());
            // The country block is built only when a mobile number is present. In that case
            // getMobileCountry() must not be null, or the request throws before anything is
            // posted.
            if (user.getMobile() != null && !user.getMobile().isEmpty()) {
                jsonRequest.put(MOBILE_KEY, user.getMobile());
                JSONObject countryJson = new JSONObject();
                countryJson.put(MOBILE_COUNTRY_ISD_KEY, user.getMobileCountry().getIsdCode());
                countryJson.put(MOBILE_COUNTRY_ISO_KEY, user.getMobileCountry().getCode());
                countryJson.put(MOBILE_COUNTRY_NAME_KEY, user.getMobileCountry().getName());
                jsonRequest.put(MOBILE_COUNTRY_KEY, countryJson);
            }
        } catch (JSONException exception) {
            AppLogger.e (callTag, exception + "");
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

    public static void getWishes(final ScreenHost host, String filter,
                                 final PagingState paging, final int paginateBy,
                                 final ListResponseCallback<Wish> callback) {

        final String callTag = host.getTag();

        host.getContext().getApplicationContext();
        // While loading is true, no request is made and the callback is never called.
        if (paging.loading) {
            return;
        }

        paging.hasMore = true;
        paging.lastSyncId++;
        final ApiRequest request = ApiRequests.getFriendsWishesByFilter(paging, filter);
        final String requestString = request.getUrl();

        ApiClient.postJson(host, request, null,
                new c.b.g.g_2() {
                    @Override
                    public void b(JSONObject response) {
                        List<Wish> list = new ArrayList<>();
                        // If "total" or "wishes" is missing, the whole page is logged and returned
                        // as an empty list with code 200.
                        try {
                            paging.lastSyncTime = response.getLong(TOTAL_KEY);
                            JSONArray results = response.getJSONArray("wishes");
                            for (int index = 0; index < results.length(); ++index) {
                                try {
                                    JSONObject wishJson = results.getJSONObject(index);
                                    final String id = wishJson.getString("id");
                                    final String message = wishJson.getString("name");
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
                                    ApiLogger.e(callTag, requestString, "200 OK", exception1 + "");
                                }
                            }
                        } catch (JSONException exception2) {
                            ApiLogger.e(callTag, requestString, "200 OK", exception2 + "");
                        }
                        paging.hasMore = false;
                        if (paging.lastSyncTime <= paginateBy + list.size ())
                            paging.loading = true;
                        callback.onResult(200, list, null);
                    }

                    @Override
                    public void a(c.b.e.a_2 response) {
                        // Undoes the increment made before the request, so the next call asks for
                        // the same page again.
                        --paging.lastSyncId;
                        handleListError(host, requestString, response, callback);
                    }
                });
    }

    public static void sendFeedback (final ScreenHost host, final String feedback,
                                final ResponseCallback<String> callback) {

        // Null or empty feedback returns without calling the callback, unlike the other helpers,
        // which report -9999.
        if (feedback == null || feedback.isEmpty()) {
            return;
        }

        final String callTag = host.getTag();
        final ApiRequest request = ApiRequests.sendInAppFeedback();

        final JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put ("feedback", feedback);
        } catch (JSONException exception) {
            AppLogger.e (callTag, exception + "");
        }

        ApiClient.postJson (host, request, jsonRequest,
                new c.b.g.g_2() {
                    @Override
                    public void b(JSONObject response) {

                        // optString gives "" when the reply has no "feedback" key, so the result
                        // is never null.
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

    public static void claimWish (final ScreenHost host, final Wish wish,
                                          final ResponseCallback<Wish> callback) {
        // The wish id is required to build the claim request. An empty body is posted, and the
        // reply is not read.
        if (wish == null || wish.getId() == null || wish.getId().isEmpty()) {
            callback.onResult (-9999, null,
                    "Wish Details Can't be Empty.");
            return;
        }
        final String callTag = host.getTag();
        final ApiRequest request = ApiRequests.claimWishAnonymously(wish.getId());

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
}

package com.pelvilia.android.api;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.events.Event;
import com.pelvilia.android.events.EventCategory;
import com.pelvilia.android.friends.Friend;
import com.pelvilia.android.friends.Group;
import com.pelvilia.android.logging.ApiLogger;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.wallet.Currency;
import com.pelvilia.android.wish.ItemPreview;
import com.pelvilia.android.wish.ShareData;
import com.pelvilia.android.wish.Wish;
import com.pelvilia.android.wish.add_wish.Attachment;
import com.pelvilia.android.wish.add_wish.WishType;

/**
 * Static API calls that build a request, post it through ApiClient and report to a callback. A
 * status of 200 means the server answered; -9999 means the input was rejected locally or the
 * response could not be read. Transport errors go to handleError or handleListError.
 */
public class ApiRequests2 {

    /**
     * Posts only the amount for a wish with a non-empty id. On success the caller's wish is
     * returned unchanged.
     */
    public static void fulfillWish(ScreenHost screen, final Wish wish, double amount, final ResponseCallback<Wish> callback) {

        if (wish != null && wish.getId()!= null &&!wish.getId().isEmpty()) {

            String tag = screen.getTag();
            final ApiRequest request = ApiRequests.fulfillWish(wish.getId());

            JSONObject obj = new JSONObject();
            try {
                // A NaN or infinite amount makes put throw. The exception is only logged, and the
                // request is posted with an empty body.
                obj.put("amount", amount);
            } catch (JSONException e) {
                AppLogger.logException(tag, "" + e);
            }

            ApiClient.postJson(screen, request, obj, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jsonObject) {
                    // The response body is ignored. The callback gets back the same wish object
                    // that was passed in.
                    callback.onResult(200, wish, "Wish is Fulfilled.");
                }

                @Override
                public void a(c.b.e.a_2 error) {
                    handleError(screen, request.getUrl(), error, callback);
                }
            });
        } else {
            // -9999 marks local validation failures; no request is made in that case.
            callback.onResult(-9999, null, "Wish Details Can't be Empty.");
        }
    }

    /**
     * Sends the editable fields and visibility of a wish with a non-empty id. On success the
     * caller's wish is echoed back.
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

                // imageId is left out of the body when the message is null or empty.
                if (wish.getMessage() != null && !wish.getMessage().isEmpty()) {
                    body.put("imageId", wish.getMessage());
                }

                // The four visibility modes are checked in order of precedence: isThanked
                // (private), then isPinned (all friends), then isExpired (public), else friends
                // and groups. Exactly one mode's flags are sent. getWishDetails2 reads them back
                // with isPrivate going to setThanked, isWishSharedWithAllFriends to setPinned and
                // isPublic to setShared.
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

                        // Friend and group lists are sent only in the last mode, and only when
                        // non-empty. In the other modes they are never included.
                        List<Friend> gifts = wish.getGifts();
                        if(gifts != null && gifts.size() > 0) {
                            body.put("friends", listToJsonArray(gifts));
                        }

                        List<Group> pledges = wish.getPledges();
                        if (pledges != null && pledges.size() > 0) {
                            body.put("groups", groupsToJsonArray(pledges));
                        }
                    }
                }

                // Events are sent in every visibility mode, but only when the list is non-empty.
                List<com.pelvilia.android.events.Event> events = wish.getEvents();
                if (events != null && !events.isEmpty()) {
                    body.put("events", eventsToJsonArray(events));
                }

            } catch (JSONException ex) {
                AppLogger.logException(tag, "" + ex);
            }
            // If a put above threw, the body built so far is still posted.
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
     * Loads event categories with no request body. Entries lacking an id or name are left out.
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
                    // A bad element is logged and skipped, and the loop goes on, because the
                    // increment sits outside the inner try. A null array throws
                    // NullPointerException on its first length() call, which the outer catch turns
                    // into -9999 with an empty list.
                    while(true) {
                        try {
                            if (!(i < jsonArray.length())) {
                                break;
                            }
                            JSONObject object = jsonArray.getJSONObject(i);
                            String id = object.getString("id");
                            // Only the first letter of the name is capitalised for display.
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
     * Records a link share. The optional product, wish and suggestion ids are sent only when
     * non-empty.
     */
    public static void shareWish(ScreenHost screen, ShareData data, final ResponseCallback<ShareData> callback) {

        // With null data, nothing is sent and the callback is never called.
        if(data != null) {
            String tag = screen.getTag();
            final ApiRequest request = ApiRequests.recordUserLinkClick();

            JSONObject body = new JSONObject();
            try {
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
                    // callback may be null on this path only; the error path passes it on
                    // unchecked.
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
     * Loads wish categories with no request body. Entries lacking an id or name are left out.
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
                    // Same parsing pattern as getEvents: bad elements are skipped, and a null
                    // array gives -9999 with an empty list.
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
     * Fetches one wish and builds a new Wish from the response. The parameter supplies only the
     * id.
     */
    public static void getWishDetails2(final ScreenHost screen, String currentUserId, Wish wish, final ResponseCallback<Wish> callback) {
        if (wish != null && wish.getId() != null && !wish.getId().isEmpty()) {

            String tag = screen.getTag();
            final ApiRequest request = ApiRequests.getWish(wish.getId(), true);
            ApiClient.postJson(screen, request, null, new c.b.g.g_2() {
                public void b(JSONObject jsonObject) {
                    // This new Wish shadows the parameter. The callback always receives this
                    // freshly parsed object, never the caller's instance.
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

                        // When isAvailable is false, nothing else is read. The result is an empty
                        // wish with only the reserved flag set, status 200 and an empty message.
                        if( isAvailable ) {
                            wishId = jsonObject.getString("id");
                            String wishTitle = jsonObject.getString("name");
                            String wishLocation = jsonObject.getString("description");
                            String wishNote = jsonObject.optString("url", "");
                            String wishCompleted = jsonObject.getString("wishState");
                            // The value is discarded, but the call still makes createdAt a
                            // required field. If it is absent, the whole response is treated as
                            // invalid.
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
                            // The photo URL slot carries the friendId when the poster is a friend
                            // with a non-empty id. Otherwise it is cleared, and the action
                            // switches to "Add".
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
                            wish.setShared(isPublic);
                            wish.setPinned(isWishSharedWithAllFriends);
                            wish.setThanked(isPrivate);
                            wish.setReported(isReported);
                            wish.setCreatorInfo(categoryId, wishCategory);
                            wish.setCreator(poster);
                            wish.updateTimedFlag(isLikedByMe, likes);
                            wish.setCreatedAt(views);

                            // friends and groups are only read for the current user's own wish
                            if (poster.getId().equals(currentUserId)) {
                                // For the user's own wish, verified is forced to true whatever
                                // isActive said.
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

                                        // userId is passed first and the entry id second; keep
                                        // this order if the Friend constructor changes.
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
                                wish.setGroups(groups);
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

                                    boolean isAnoumyomous = object.optBoolean("isAnonymousClaim", false);
                                    UserProfile userProfile = new UserProfile(viewerId, viewerName);
                                    userProfile.setPhotoUrl(viewerFriendId);
                                    viewers.add(userProfile);

                                    // This flag is overwritten for each claim, so only the last
                                    // parsable claim decides it.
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

                            wish.setPreview(new ItemPreview(itemType, itemProduct, itemWish, itemSuggestion));
                        }
                    } catch (JSONException ex) {
                        ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + ex);
                        callback.onResult(200, wish, "Invalid Response. Try Again Later.");
                        return;
                    }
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
     * Loads the currency list with no request body.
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

                // A null array fails on its first length() call and ends here with -9999 and an
                // empty list.
                try {

                    for(int i=0; i < jsonArray.length(); i++) {

                        try {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String id = obj.getString("id");
                            // name is optional and becomes "" when absent. id and symbol are
                            // required, so an entry missing either is dropped.
                            String name = obj.optString("name");
                            String symbol = obj.getString("symbol");
                            Currency currency = new Currency(id, name, symbol);
                            result.add(currency);
                        } catch (JSONException ex) {
                            ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + ex);
                        }
                    }
                } catch (NullPointerException ex) {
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
     * Loads one page of users who liked a wish. It does nothing while paging.loading is true.
     */
    public static void getWishLikers(final ScreenHost screen, Wish wish,  final PagingState paging, final int additionalItems, final ListResponseCallback<UserProfile> callback) {
        final String tag = screen.getTag();
        screen.getContext().getApplicationContext();

        // loading works as a stop flag here: while it is true, nothing is sent and the callback is
        // never invoked.
        if (!paging.loading) {
            paging.hasMore = true;
            // The page counter is advanced before the request is built, because getWishLikeDetails
            // reads it from paging. The error branch decrements it, so a retry asks for the same
            // page again.
            paging.lastSyncId++;

            final ApiRequest request = ApiRequests.getWishLikeDetails(wish.getId(), paging);
            final String url = request.getUrl();

            ApiClient.postJson(screen, request, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jsonObject) {
                    List<UserProfile> list = new ArrayList<>();

                    try {
                        // The server total is kept in lastSyncTime. If "total" or "user" is
                        // missing, the list stays empty and lastSyncTime keeps its previous value,
                        // but the callback still reports 200.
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
                    // hasMore is always cleared above, so loading is what stops paging. It is set
                    // once the server total is covered by the rows already held (additionalItems)
                    // plus this page. Example: total 25, additionalItems 20, page of 5 gives 25 <=
                    // 25, so loading becomes true. From then on the guard at the top makes every
                    // later call return without a request and without calling back.
                    if (paging.lastSyncTime <= additionalItems + list.size()) {
                        paging.loading = true;
                    }

                    callback.onResult(200, list, null);
                }

                public void a(c.b.e.a_2 error) {
                    // This undoes the increment made before the request, so a failed page is not
                    // skipped.
                    paging.lastSyncId--;
                    handleListError(screen, url, error, callback);
                }
            });
        }
    }

}

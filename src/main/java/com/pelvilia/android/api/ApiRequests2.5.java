package com.pelvilia.android.api;

import android.text.TextUtils;
import c.b.e.a_2;
import c.b.g.f_2;
import c.b.g.g_2;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.auth.CountryInfo;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.events.Event;
import com.pelvilia.android.friends.Friend;
import com.pelvilia.android.friends.Group;
import com.pelvilia.android.logging.ApiLogger;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.notification.NotificationItem;
import com.pelvilia.android.tutorials.TutorialItem;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.wallet.WalletData;
import com.pelvilia.android.wish.ItemPreview;
import com.pelvilia.android.wish.Wish;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static request helpers. Each one either rejects its input locally or posts one request, and then
 * reports through the callback exactly once. Local rejections and unreadable success bodies use
 * code -9999, and server success uses 200.
 */
public class ApiRequests2 {

    public static void createGroup(final ScreenHost host, final Group group, final ResponseCallback<Group> callback) {
        // A null group is rejected here without a network call. A JSON error while building the
        // body is only logged, so the request still goes out with the fields put before the error.
        if (group == null) {
            callback.onResult(-9999, null, "Group Details Can't be Empty.");
            return;
        }
        final String tag = host.getTag();
        ApiRequest request = ApiRequests.createGroup();
        JSONObject body = new JSONObject();
        try {
            body.put("name", group.getGroupName());
            // Members are always sent, but imageId is sent only when a non-empty photo is present.
            body.put("friends", listToJsonArray(group.getMembers()));
            if (group.getPhoto() != null && !group.getPhoto().isEmpty()) {
                body.put("imageId", group.getPhoto());
            }
        } catch (JSONException e) {
            AppLogger.logException(tag, "" + e);
        }
        ApiClient.postJson(host, request, body, new g_2() {
            @Override
            public void b(JSONObject data) {
                // The success reply is not read. The caller gets back the same group object it
                // passed in.
                callback.onResult(200, group, "New Group created.");
            }

            @Override
            public void a(a_2 response) {
                ApiRequests2.handleError(host, request.getTag(), response, callback);
            }
        });
    }

    public static void loadWishLikes(final ScreenHost host, final Wish item, final PagingState state, final int previousCount, final ListResponseCallback<UserProfile> callback) {
        final String tag = host.getTag();
        host.getContext().getApplicationContext();

        // When every page is already loaded, no request is made and the callback is never invoked.
        // Callers must not wait for a result in that case.
        if (!state.allLoaded) {
            state.loading = true;
            // The page is advanced before the request is built so that the request asks for the
            // next page. The failure path steps it back so a retry asks for the same page again.
            state.page++;
            ApiRequest request = ApiRequests.getSuggestLikeDetails(item.getId(), state);
            final String page = request.getTag();
            ApiClient.postJson(host, request, null, new g_2() {
                @Override
                public void b(JSONObject data) {
                    List<UserProfile> users = new ArrayList<>();
                    try {
                        // If "total" is missing, totalCount keeps its value from the previous
                        // page, and the users list stays empty for this call.
                        state.totalCount = data.getLong("total");
                        JSONArray array = data.getJSONArray("user");
                        for (int i = 0; i < array.length(); i++) {
                            try {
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
                    state.loading = false;
                    // there are no more elements to load when we have reached the last page
                    if (state.totalCount <= previousCount + users.size()) {
                        state.allLoaded = true;
                    }
                    callback.onResult(200, users, null);
                }

                @Override
                public void a(a_2 response) {
                    state.page--;
                    ApiRequests2.handleListError(host, page, response, callback);
                }
            });
        }
    }

    public static void suggestWish(final ScreenHost host, final Wish item, final ResponseCallback<Wish> callback) {
        if (item == null) {
            callback.onResult(-9999, null, "Suggestion Details Can't be Empty.");
            return;
        }
        final String tag = host.getTag();
        ApiRequest request = ApiRequests.createSuggest();
        JSONObject body = new JSONObject();
        try {
            body.put("name", item.getTitle());
            body.put("description", item.getDescription());
            body.put("categoryId", item.getCreatorName());
            body.put("imageId", item.getMessage());
            List<Friend> gifts = item.getGifts();
            // Friends and groups are sent only when non-empty, so an empty list never appears in
            // the body.
            if (gifts != null && gifts.size() > 0) {
                body.put("friends", listToJsonArray(gifts));
            }
            List<Group> groups = item.getPledges();
            if (groups != null && groups.size() > 0) {
                body.put("groups", groupsToJsonArray(groups));
            }
            if (item.getNote() != null && !item.getNote().isEmpty()) {
                body.put("url", item.getNote());
            }
            ItemPreview itemPreview = item.getPreview();
            // Without a preview the source is marked as "selfSuggest". With a preview, each source
            // field is sent only when it has text.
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

    public static void likeWish(final ScreenHost host, final Wish suggest, final ResponseCallback<Wish> callback) {
        // The id is needed to build the toggle path. A missing or empty id is rejected before any
        // request is made.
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
                // A reply without these fields counts as unliked with zero likes, and the wish
                // object is updated in place before the callback runs.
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
            // Visibility is exclusive, with the first matching flag winning: isThanked, then
            // isPinned, then isExpired. When none is set, all three flags are false.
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
                // Friends and groups are attached only in the default branch. A private,
                // all-friends or public wish never sends them.
                List<Friend> gifts = item.getGifts();
                if (gifts != null && gifts.size() > 0) {
                    body.put("friends", listToJsonArray(gifts));
                }

                List<Group> groups = item.getPledges();
                if (groups != null && groups.size() > 0) {
                    body.put("groups", groupsToJsonArray(groups));
                }
            }
            // Events, url and source fields apply to every visibility branch.
            List<Event> events = item.getEvents();
            if (events != null && !events.isEmpty()) {
                body.put("events", eventsToJsonArray(events));
            }
            if (!CommonUtils.isNullOrEmpty(item.getNote())) {
                body.put("url", item.getNote());
            }
            ItemPreview itemPreview = item.getPreview();
            // Without a preview the source is "self". With a preview, only the non-empty source
            // fields are sent, and sourceType may be absent.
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

    public static void loadTutorials(final ScreenHost host, final ListResponseCallback<TutorialItem> callback) {
        final String tag = host.getTag();
        ApiRequest request = ApiRequests.getTutorialImages();
        ApiClient.postJson(host, request, null, new g_2() {
            @Override
            public void b(JSONObject data) {
                // The callback always receives a non-null list. A bad entry is skipped and logged,
                // while a missing "tutorials" array or a null body yields code -9999 with an empty
                // list.
                int code = 200;
                String message = "";
                List<TutorialItem> items = new ArrayList<>();
                try {
                    JSONArray array = data.getJSONArray("tutorials");
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject obj = array.getJSONObject(i);
                            String id = obj.getString("id");
                            String title = CommonUtils.capitalizeFirst(obj.optString("title"));
                            TutorialItem item = new TutorialItem(id, title);
                            items.add(item);
                        } catch (JSONException e) {
                            ApiLogger.logException(tag, request.getTag(), "200 OK", "" + e);
                        }
                    }
                } catch (NullPointerException | JSONException e) {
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

    public static void clearNotifications(final ScreenHost host, final ResponseCallback<NotificationItem> callback) {
        host.getTag();
        ApiRequest request = ApiRequests.deleteAllNotifications();
        ApiClient.postJson(host, request, null, new g_2() {
            @Override
            public void b(JSONObject data) {
                // A successful clear carries no item.
                callback.onResult(200, null, "");
            }

            @Override
            public void a(a_2 response) {
                ApiRequests2.handleError(host, request.getTag(), response, callback);
            }
        });
    }

    public static void unclaimWish(final ScreenHost host, final Wish item, final ResponseCallback<Wish> callback) {
        // Requests that target an existing record validate its id first and return -9999 without
        // calling the server when it is null or empty.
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
                // The callback receives a new empty Event, not the deleted item, so callers cannot
                // read the deleted id from the result.
                Event event = new Event();
                callback.onResult(200, event, "Event Deleted Successfully.");
            }

            @Override
            public void a(a_2 response) {
                ApiRequests2.handleError(host, request.getTag(), response, callback);
            }
        });
    }

    public static void addFriend2(final ScreenHost host, final UserProfile user, final ResponseCallback<UserProfile> callback) {
        // getPhotoUrl supplies the id for the request path, so it must be non-empty.
        if (user == null || user.getPhotoUrl() == null || user.getPhotoUrl().isEmpty()) {
            callback.onResult(-9999, null, "Friend Details Can't be Empty.");
            return;
        }
        host.getTag();
        ApiRequest request = ApiRequests.unFriend(user.getPhotoUrl());
        ApiClient.postJson(host, request, null, new g_2() {
            @Override
            public void b(JSONObject data) {
                // After success the photo url is cleared. Sending the same object again is
                // therefore rejected locally by the check above.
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

    public static void loadTotalCount(final ScreenHost host, final ResponseCallback<Long> callback) {
        final String tag = host.getTag();
        ApiRequest request = ApiRequests.getUnreadNotificationCount();
        final String page = request.getTag();
        ApiClient.postJson(host, request, null, new g_2() {
            @Override
            public void b(JSONObject data) {
                // A missing or unreadable "total" is logged and reported as 0 with code 200, not
                // as an error.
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

    public static void deleteWalletHistory(final ScreenHost host, final WalletData item, final ResponseCallback<WalletData> callback) {
        // The item is neither checked nor used to build the request. It is only handed back on
        // success and may be null.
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

    public static void editEvent(final ScreenHost host, final Event item, final ResponseCallback<Event> callback) {
        if (item == null || item.getEventId() == null || item.getEventId().isEmpty()) {
            callback.onResult(-9999, null, "Event Details Can't be Empty.");
            return;
        }
        final String tag = host.getTag();
        ApiRequest request = ApiRequests.updateEvent(item.getEventId());
        JSONObject body = new JSONObject();
        try {
            body.put("name", item.getEventType());
            body.put("description", item.getEventName());
            body.put("eventTypeId", item.getImageId());
            // The stored formatted date is converted back to the request format before sending.
            body.put("eventDate", CommonUtils.toDateTimeFormat(item.getFormattedDate()));
        } catch (JSONException e) {
            AppLogger.logException(tag, "" + e);
        }
        ApiClient.postJson(host, request, body, new g_2() {
            @Override
            public void b(JSONObject data) {
                // The result is a new Event built from the reply, and every field missing from the
                // reply becomes an empty string.
                Event event = new Event();

                String eventId = data.optString("id", "");
                String eventType = data.optString("name", "");
                String eventName = data.optString("description", "");
                String imageId = data.optString("eventTypeId", "");
                String displayDate = data.optString("eventDate", "");
                event.setImageId(eventId);
                event.setEventType(eventType);
                event.setEventName(eventName);
                event.setImageId(imageId);
                // The reply date is converted to display format before it is parsed into the
                // event.
                event.parseAndFormatDate(CommonUtils.toDisplayDate(displayDate));
                callback.onResult(200, event, "");
            }

            @Override
            public void a(a_2 response) {
                ApiRequests2.handleError(host, request.getTag(), response, callback);
            }
        });
    }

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
     * This sends the same body as createGroup, but an existing non-empty group id is required.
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
            body.put("friends", listToJsonArray(item.getMembers()));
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

    public static void loadEvents(final ScreenHost host, final ListResponseCallback<Event> callback) {
        final String tag = host.getTag();
        host.getContext().getApplicationContext();
        ApiRequest request = ApiRequests.getFriendsTopUpcomingEvents();
        final String page = request.getTag();
        // This endpoint replies with a top-level array, so the array variant of the post is used.
        ApiClient.postJsonArray(host, request, null, new f_2() {
            @Override
            public void b(JSONArray array) {
                List<Event> events = new ArrayList<>();
                // An event missing any field, including the nested eventType object, is logged and
                // skipped. The list is still delivered with code 200.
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
                callback.onResult(200, events, null);
            }

            @Override
            public void a(a_2 response) {
                ApiRequests2.handleListError(host, page, response, callback);
            }
        });
    }

    public static void updateProfile(final ScreenHost host, final UserProfile user, final ResponseCallback<UserProfile> callback) {
        final String tag = host.getTag();
        ApiRequest request = ApiRequests.updateMyInfo();
        JSONObject body = new JSONObject();
        try {
            body.put("name", user.getName());

            String mobile = user.getMobile();
            // Mobile is sent only when it is not blank after trimming, but the untrimmed value is
            // what gets sent.
            if (mobile != null && !TextUtils.isEmpty(mobile.trim())) {
                body.put("mobile", user.getMobile());
            }
            body.put("address", user.getAuthType());
            body.put("gender", user.getGender());
            String address = user.getAddress();
            // dateOfBirth is taken from getAddress and converted to the request date format. It is
            // left out when that value is null or empty.
            if (address != null && !address.isEmpty()) {
                body.put("dateOfBirth", CommonUtils.toDateTimeFormat(address));
            }
            CountryInfo mobileCountry = user.getMobileCountry();
            // Each country is sent as a nested object only when it is set. A null country leaves
            // the key out of the body instead of clearing it.
            if (mobileCountry != null) {
                String isdCode = mobileCountry.getIsdCode();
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
                String isdCode = addressCountry.getIsdCode();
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
                // Every field is read before any setter runs. A missing id, email, name or country
                // field therefore leaves the user object unchanged and reports -9999.
                try {
                    data.optString("token", "");
                    JSONObject userObj = data.getJSONObject("user");
                    String authType = userObj.optString("address", "");
                    String address = userObj.optString("dateOfBirth", "");
                    String gender = userObj.optString("gender", "");
                    long followers = userObj.optLong("friendsCount", 0);
                    long following = userObj.optLong("eventCount", 0);
                    long wishCount = userObj.optLong("wishCount", 0);
                    String id = userObj.getString("id");
                    String email = userObj.getString("email");
                    String name = userObj.getString("name");
                    String mobile = userObj.optString("mobile", "");

                    CountryInfo mobileCountry = null;
                    // Countries are optional in the reply, but once a country object is present,
                    // all three of its fields are required.
                    JSONObject addObj = userObj.optJSONObject("mobileCountry");
                    if (addObj != null) {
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
                    user.setId(id);
                    user.setEmail(email);
                    user.setName(name);
                    user.setMobileWithCountry(mobile, mobileCountry);
                    user.setAddress(address);
                    user.setGender(gender);
                    user.setAuthType(authType);
                    user.setAddressCountry(addressCountry);
                    // Zero counts, including counts missing from the reply, leave the existing
                    // values on the user untouched.
                    if (followers != 0) user.setUpdatedAt(followers);
                    if (following != 0) user.setCreatedAt(following);
                    if (wishCount != 0) user.setWishCount(wishCount);
                } catch (JSONException e) {
                    code = -9999;
                    message = "Invalid Response";
                    ApiLogger.logException(tag, request.getTag(), "200 OK", "" + e);
                }
                // The same user instance is returned whether or not the reply could be parsed.
                callback.onResult(code, user, message);
            }

            @Override
            public void a(a_2 response) {
                ApiRequests2.handleError(host, request.getTag(), response, callback);
            }
        });

    }
}

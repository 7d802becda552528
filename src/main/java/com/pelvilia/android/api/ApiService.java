package com.pelvilia.android.api;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.auth.CountryInfo;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.events.Event;
import com.pelvilia.android.friends.Friend;
import com.pelvilia.android.friends.Group;
import com.pelvilia.android.friends.ListItem;
import com.pelvilia.android.logging.ApiLogger;
import com.pelvilia.android.notification.NotificationItem;
import com.pelvilia.android.util.CommonUtils;

/**
 * Static entry points that post one API request each, parse the JSON reply into model objects and
 * hand the result to a callback. Parse errors are logged rather than reported, so a reply that
 * fails to parse still reaches the callback with code 200.
 */
public class ApiService {

    /**
     * Loads one page of events. The location and detail arguments are copied onto every parsed
     * event; they are never read from the reply. Once the "loading" flag on the paging state is
     * set, later calls send nothing and the callback is never invoked.
     */
    public static void loadEvents(ScreenHost screen, final String location, final String detail, String eventFilter, Date selectedDate, final PagingState mLoadState, final int lastPos, final ListResponseCallback<Event> callback) {
        final String tag = screen.getTag();
        screen.getContext().getApplicationContext();
        // The counter is increased before the request is built, so the state passed to ApiRequests
        // already carries the new lastSyncId. The failure path decreases it again.
        mLoadState.hasMore = true;
        mLoadState.lastSyncId = mLoadState.lastSyncId + 1;
        // "loading" is set only after a page brings the loaded count up to the server's total, so
        // it works as an end-of-list marker that stops further requests.
        if (!mLoadState.loading) {
            ApiRequest req = ApiRequests.getMyEventListByFilter(eventFilter, selectedDate, mLoadState);
            final String url = req.getUrl();
            ApiClient.postJson(screen, req, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jSONObject) {
                    List<Event> arrayList = new ArrayList<>();
                    try {
                        // If "total" is missing, the outer catch runs and lastSyncTime keeps its
                        // value from the previous page.
                        mLoadState.lastSyncTime = jSONObject.getLong("total");
                        JSONArray jSONArray = jSONObject.getJSONArray("events");
                        for (int i = 0; i < jSONArray.length(); i++) {
                            // The per-entry try means one malformed event is logged and skipped
                            // while the rest of the page is kept.
                            try {
                                JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                                String id = jSONObject2.getString("id");
                                String name = jSONObject2.getString("name");
                                String description = jSONObject2.getString("description");
                                String eventDate = jSONObject2.getString("eventDate");
                                JSONObject jSONObject3 = jSONObject2.getJSONObject("eventType");
                                String id2 = jSONObject3.getString("id");
                                String name2 = jSONObject3.getString("name");
                                Event event = new Event(id, name, description, id2, name2);
                                event.setFormattedDate(CommonUtils.toDisplayDate(eventDate));
                                event.setLocation(location);
                                event.setDetail(detail);
                                arrayList.add(event);
                            } catch (JSONException e) {
                                // The "200 OK" status is passed because parse failures can only
                                // happen after a successful response.
                                ApiLogger.logException(tag, url, "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e2) {
                        ApiLogger.logException(tag, url, "200 OK", "" + e2);
                    }
                    // hasMore is true from the start of the call until a reply has been parsed.
                    // The failure path leaves it unchanged.
                    mLoadState.hasMore = false;
                    // Example: lastPos 20, 5 events parsed, total 25 gives 25 <= 25, so the list
                    // is treated as complete. Entries skipped by the parse are not counted, so a
                    // page with a bad entry can fall short of the total.
                    if (mLoadState.lastSyncTime <= lastPos + arrayList.size()) {
                        mLoadState.loading = true;
                    }
                    callback.onResult(200, arrayList, null);
                }

                @Override
                public void a(c.b.e.a_2 response) {
                    // Undoes the increment made before the request, so the counter only advances
                    // for replies that succeed.
                    mLoadState.lastSyncId--;
                    ApiRequests2.handleListError(screen, url, response, callback);
                }
            });
        }
    }

    /**
     * Loads one page of friends. Entries whose "id" appears in selFriends come back marked as
     * selected; a null selFriends selects none.
     */
    public static void loadFriends(ScreenHost screen, String search, final PagingState mLoadState, final int lastPos, final List<String> selFriends, final ListResponseCallback<Friend> callback) {
        final String tag = screen.getTag();
        screen.getContext().getApplicationContext();
        mLoadState.hasMore = true;
        mLoadState.lastSyncId = mLoadState.lastSyncId + 1;
        if (!mLoadState.loading) {
            final ApiRequest req = ApiRequests.getMyFriendsList(search, mLoadState);
            final String url = req.getUrl();
            ApiClient.postJson(screen, req, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jSONObject) {
                    List<Friend> arrayList = new ArrayList<>();
                    try {
                        mLoadState.lastSyncTime = jSONObject.getLong("total");
                        JSONArray jSONArray = jSONObject.getJSONArray("friends");
                        for (int i = 0; i < jSONArray.length(); i++) {
                            try {
                                JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                                String id = jSONObject2.getString("id");
                                String userId = jSONObject2.getString("userId");
                                String name = jSONObject2.getString("name");
                                // The Friend is built from "userId", while the entry's "id" goes
                                // into the photo URL field and is also the value matched against
                                // selFriends.
                                Friend friend = new Friend(userId, name, "", "");
                                friend.setPhotoUrl(id);
                                arrayList.add(friend);
                                if (!(selFriends == null || !selFriends.contains(id))) {
                                    friend.setSelected(true);
                                }
                            } catch (JSONException e) {
                                ApiLogger.logException(tag, url, "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e2) {
                        ApiLogger.logException(tag, url, "200 OK", "" + e2);
                    }
                    mLoadState.hasMore = false;
                    // This check uses equality. Example: lastPos 20, 5 friends, total 25 ends the
                    // list, but a total of 24 would not.
                    if (mLoadState.lastSyncTime == lastPos + arrayList.size()) {
                        mLoadState.loading = true;
                    }
                    callback.onResult(200, arrayList, null);
                }

                @Override
                public void a(c.b.e.a_2 response) {
                    mLoadState.lastSyncId--;
                    ApiRequests2.handleListError(screen, url, response, callback);
                }
            });
        }
    }

    /**
     * Loads one mixed page of groups and friends, choosing the model by the case-insensitive
     * "type" field.
     */
    public static void loadGroupsAndFriends(ScreenHost screen, String search, final PagingState mLoadState, final int lastPos, final ListResponseCallback<ListItem> callback) {
        final String tag = screen.getTag();
        screen.getContext().getApplicationContext();
        mLoadState.hasMore = true;
        mLoadState.lastSyncId = mLoadState.lastSyncId + 1;
        if (!mLoadState.loading) {
            final ApiRequest req = ApiRequests.getMyGroupsFriendsList(search, mLoadState);
            final String url = req.getUrl();
            ApiClient.postJson(screen, req, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jSONObject) {
                    ListItem listItem;
                    List<ListItem> arrayList = new ArrayList<>();
                    try {
                        mLoadState.lastSyncTime = jSONObject.getLong("total");
                        JSONArray jSONArray = jSONObject.getJSONArray("groupsAndFriends");
                        for (int i = 0; i < jSONArray.length(); i++) {
                            try {
                                JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                                listItem = null;
                                String id = jSONObject2.getString("id");
                                String name = jSONObject2.getString("name");
                                String type = jSONObject2.getString("type");
                                if (type.equalsIgnoreCase("Friend")) {
                                    // Only friend entries must carry "userId"; a group entry
                                    // without it still parses.
                                    String userId = jSONObject2.getString("userId");
                                    Friend friend = new Friend(userId, name, "", "");
                                    friend.setPhotoUrl(id);
                                    listItem = new ListItem(friend);
                                } else if (type.equalsIgnoreCase("Group")) {
                                    // A group is built from "id" and "name" only; its other
                                    // constructor arguments are fixed.
                                    Group group = new Group(id, name, "", null);
                                    listItem = new ListItem(group);
                                }
                                arrayList.add(listItem);
                            } catch (JSONException e) {
                                ApiLogger.logException(tag, url, "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e2) {
                        ApiLogger.logException(tag, url, "200 OK", "" + e2);
                    }
                    mLoadState.hasMore = false;
                    if (mLoadState.lastSyncTime <= lastPos + arrayList.size()) {
                        mLoadState.loading = true;
                    }
                    callback.onResult(200, arrayList, null);
                }

                @Override
                public void a(c.b.e.a_2 response) {
                    mLoadState.lastSyncId--;
                    ApiRequests2.handleListError(screen, url, response, callback);
                }
            });
        }
    }

    /**
     * Loads a group and its member list. A null group or an empty id is answered at once with code
     * -9999, before the paging state is touched and before any request is sent.
     */
    public static void loadGroupDetails(ScreenHost screen, Group groupInfo, final PagingState mLoadState, final int lastPos, final ResponseCallback<Group> callback) {
        if (groupInfo == null || groupInfo.getGroupId() == null || groupInfo.getGroupId().isEmpty()) {
            callback.onResult(-9999, null, "Group Details Can't be Empty.");
            return;
        }
        final String tag = screen.getTag();
        screen.getContext().getApplicationContext();
        mLoadState.hasMore = true;
        mLoadState.lastSyncId = mLoadState.lastSyncId + 1;
        if (!mLoadState.loading) {
            final ApiRequest req = ApiRequests.getMyGroupDetails(groupInfo.getGroupId(), mLoadState);
            final String url = req.getUrl();
            ApiClient.postJson(screen, req, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jSONObject) {
                    List<Friend> arrayList = new ArrayList<>();
                    // Holds each member's "id" in the same order as the member list, so index i in
                    // names matches index i in members.
                    List<String> names = new ArrayList<>();
                    Group groupDetails = new Group();
                    try {
                        // "total", "id" and "name" at the top level are all required. If any is
                        // missing, the outer catch returns a Group with no id, no name and no
                        // members.
                        mLoadState.lastSyncTime = jSONObject.getLong("total");
                        String groupId = jSONObject.getString("id");
                        String groupName = jSONObject.getString("name");
                        groupDetails.setGroupId(groupId);
                        groupDetails.setGroupName(groupName);
                        JSONArray jSONArray = jSONObject.getJSONArray("friends");
                        for (int i = 0; i < jSONArray.length(); i++) {
                            try {
                                JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                                String id = jSONObject2.getString("id");
                                String userId = jSONObject2.getString("userId");
                                String name = jSONObject2.getString("name");
                                Friend friend = new Friend(userId, name, "", "");
                                friend.setPhotoUrl(id);
                                names.add(id);
                                arrayList.add(friend);
                            } catch (JSONException e) {
                                ApiLogger.logException(tag, url, "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e2) {
                        ApiLogger.logException(tag, url, "200 OK", "" + e2);
                    }
                    mLoadState.hasMore = false;
                    if (mLoadState.lastSyncTime == lastPos + arrayList.size()) {
                        mLoadState.loading = true;
                    }
                    // Members and names are appended to the lists the Group already holds, and
                    // only after parsing, so members parsed before an outer failure are still
                    // included.
                    groupDetails.getMembers().addAll(arrayList);
                    groupDetails.getNames().addAll(names);
                    callback.onResult(200, groupDetails, null);
                }

                @Override
                public void a(c.b.e.a_2 response) {
                    mLoadState.lastSyncId--;
                    // Callbacks that take a single object go through handleError; list
                    // callbacks use handleListError.
                    ApiRequests2.handleError(screen, url, response, callback);
                }
            });
        }
    }

    public static void loadGroups(ScreenHost screen, String search, final PagingState mLoadState, final int lastPos, final ListResponseCallback<Group> callback) {
        final String tag = screen.getTag();
        screen.getContext().getApplicationContext();
        mLoadState.hasMore = true;
        mLoadState.lastSyncId = mLoadState.lastSyncId + 1;
        if (!mLoadState.loading) {
            final ApiRequest req = ApiRequests.getMyGroupsList(search, mLoadState);
            final String url = req.getUrl();
            ApiClient.postJson(screen, req, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jSONObject) {
                    List<Group> arrayList = new ArrayList<>();
                    try {
                        mLoadState.lastSyncTime = jSONObject.getLong("total");
                        JSONArray jSONArray = jSONObject.getJSONArray("groups");
                        for (int i = 0; i < jSONArray.length(); i++) {
                            try {
                                JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                                String id = jSONObject2.getString("id");
                                String name = jSONObject2.getString("name");
                                Group group = new Group(id, name);
                                arrayList.add(group);
                            } catch (JSONException e) {
                                ApiLogger.logException(tag, url, "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e2) {
                        ApiLogger.logException(tag, url, "200 OK", "" + e2);
                    }
                    mLoadState.hasMore = false;
                    if (mLoadState.lastSyncTime == lastPos + arrayList.size()) {
                        mLoadState.loading = true;
                    }
                    callback.onResult(200, arrayList, null);
                }

                @Override
                public void a(c.b.e.a_2 response) {
                    mLoadState.lastSyncId--;
                    ApiRequests2.handleListError(screen, url, response, callback);
                }
            });
        }
    }

    /**
     * Loads one page of notifications. Unknown types and entries without a user object are left
     * out of the list, and they also count toward the page falling short of the total.
     */
    public static void loadNotifications(final ScreenHost screen, final PagingState loadState, final int lastPos, final ListResponseCallback<NotificationItem> callback) {
        final String tag = screen.getTag();
        screen.getContext().getApplicationContext();
        loadState.hasMore = true;
        loadState.lastSyncId = loadState.lastSyncId + 1;
        if (!loadState.loading) {
            final ApiRequest req = ApiRequests.getMyNotifications(loadState);
            final String url = req.getUrl();
            ApiClient.postJson(screen, req, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jSONObject) {
                    List<NotificationItem> arrayList = new ArrayList<>();
                    try {
                        // optLong gives 0 when "total" is missing. With lastPos 0 and no items
                        // kept, that equals 0 + 0, so the list is marked complete.
                        loadState.lastSyncTime = jSONObject.optLong("total");
                        JSONArray jSONArray = jSONObject.getJSONArray("notifications");
                        for (int i = 0; i < jSONArray.length(); i++) {
                            try {
                                JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                                String id = jSONObject2.getString("id");
                                String message = jSONObject2.getString("message");
                                String createdOn = jSONObject2.getString("createdOn");
                                // A missing "state" counts as "new". Any other value, in any case,
                                // marks the item as read.
                                boolean z = !jSONObject2.optString("state", "new").equalsIgnoreCase("new");
                                String type = jSONObject2.getString("type");
                                JSONObject jSONObject3 = jSONObject2.getJSONObject("details");
                                NotificationItem notificationItem = new NotificationItem();
                                notificationItem.setNotificationId(id);
                                notificationItem.setTitle(message);
                                notificationItem.setAction(type);
                                notificationItem.setDate(CommonUtils.parseDateTime(createdOn));
                                notificationItem.setRead(z);
                                JSONObject user;
                                // Each type names its user under a different key inside "details".
                                // That key is required, so an entry without it is logged and
                                // skipped.
                                if (type.equalsIgnoreCase("addedFriend")) {
                                    user = jSONObject3.getJSONObject("addedBy");
                                } else if (type.equalsIgnoreCase("suggest")) {
                                    user = jSONObject3.getJSONObject("suggestedBy");
                                    // Suggestions carry their wish under "suggest" rather than
                                    // "wish", and only its id is kept.
                                    JSONObject jSONObject4 = jSONObject3.getJSONObject("suggest");
                                    if (jSONObject4 != null) {
                                        String wishId = jSONObject4.getString("id");
                                        jSONObject4.optString("name", "");
                                        jSONObject4.optString("description", "");
                                        notificationItem.setWishId(wishId);
                                    }
                                } else {
                                    if (type.equalsIgnoreCase("wishClaimed")) {
                                        user = jSONObject3.getJSONObject("claimedBy");
                                    } else if (type.equalsIgnoreCase("wishUnclaimed")) {
                                        user = jSONObject3.getJSONObject("unclaimedBy");
                                    } else if (type.equalsIgnoreCase("wishFulfilled")) {
                                        user = jSONObject3.getJSONObject("fulfilledBy");
                                    } else if (type.equalsIgnoreCase("wishShared")) {
                                        user = jSONObject3.getJSONObject("sharedBy");
                                    } else if (type.equalsIgnoreCase("sayThanks")) {
                                        user = jSONObject3.getJSONObject("owner");
                                    } else if (type.equalsIgnoreCase("wishMessage")) {
                                        user = jSONObject3.getJSONObject("sendBy");
                                    } else {
                                        // Unknown notification types are skipped
                                        continue;
                                    }
                                    // Every wish-related type must carry a "wish" object. Its
                                    // "owner" becomes the detail text, and a missing
                                    // "isAnonymousClaim" counts as false.
                                    JSONObject jSONObject5 = jSONObject3.getJSONObject("wish");
                                    if (jSONObject5 != null) {
                                        String wishId = jSONObject5.getString("id");
                                        jSONObject5.optString("name", "");
                                        String detail = jSONObject5.optString("owner", "");
                                        notificationItem.setSelected(jSONObject5.optBoolean("isAnonymousClaim", false));
                                        notificationItem.setWishId(wishId);
                                        notificationItem.setDetail(detail);
                                    }
                                }
                                if (user != null) {
                                    String string = user.getString("id");
                                    String string2 = user.getString("name");
                                    boolean optBoolean = user.optBoolean("isFriend", false);
                                    UserProfile userProfile = new UserProfile(string, "", string2);
                                    // Only friends get the "friendId" value in the photo URL field
                                    // and the "Friend" action; everyone else gets an empty photo
                                    // URL.
                                    if (optBoolean) {
                                        userProfile.setPhotoUrl(user.optString("friendId", ""));
                                        userProfile.setAction("Friend");
                                    } else {
                                        userProfile.setPhotoUrl("");
                                    }
                                    notificationItem.setUser(userProfile);
                                    arrayList.add(notificationItem);
                                }
                            } catch (JSONException e) {
                                ApiLogger.logException(tag, url, "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e3) {
                        ApiLogger.logException(tag, url, "200 OK", "" + e3);
                    } catch (NullPointerException e4) {
                        ApiLogger.logException(tag, url, "200 OK", "" + e4);
                    }
                    loadState.hasMore = false;
                    if (loadState.lastSyncTime == lastPos + arrayList.size()) {
                        loadState.loading = true;
                    }
                    callback.onResult(200, arrayList, null);
                }

                @Override
                public void a(c.b.e.a_2 response) {
                    loadState.lastSyncId--;
                    ApiRequests2.handleListError(screen, url, response, callback);
                }
            });
        }
    }

    /**
     * Loads the signed-in user's profile. No paging state is involved, so every call sends a
     * request.
     */
    public static void loadCurrentUser(final ScreenHost screen, final ResponseCallback<UserProfile> callback) {
        final String tag = screen.getTag();
        final ApiRequest req = ApiRequests.getCurrentSessionInfo();
        ApiClient.postJson(screen, req, null, new c.b.g.g_2() {
            @Override
            public void b(JSONObject jSONObject) {
                UserProfile user = new UserProfile();
                try {
                    // Read but not stored on the profile.
                    String token = jSONObject.optString("token", "");
                    JSONObject userJson = jSONObject.getJSONObject("user");
                    String id = userJson.getString("id");
                    String name = userJson.getString("name");
                    String email = userJson.getString("email");
                    String mobile = userJson.optString("mobile", "");
                    // Both country objects are optional and give null when absent. If one is
                    // present but lacks "isdCode", "code" or "name", the whole profile parse
                    // fails.
                    JSONObject mobileCountryJson = userJson.optJSONObject("mobileCountry");
                    CountryInfo mobileCountry = null;
                    if (mobileCountryJson != null) {
                        mobileCountry = new CountryInfo(mobileCountryJson.getString("isdCode"), mobileCountryJson.getString("code"), mobileCountryJson.getString("name"));
                    }
                    JSONObject addressCountryJson = userJson.optJSONObject("addressCountry");
                    CountryInfo addressCountry = null;
                    if (addressCountryJson != null) {
                        addressCountry = new CountryInfo(addressCountryJson.getString("isdCode"), addressCountryJson.getString("code"), addressCountryJson.getString("name"));
                    }
                    String dob = userJson.optString("dateOfBirth", "");
                    String gender = userJson.optString("gender", "");
                    String authType = userJson.optString("address", "");
                    // "count" is required, while each counter inside it defaults to 0.
                    JSONObject countJson = jSONObject.getJSONObject("count");
                    long friendsCount = countJson.optLong("friends", 0);
                    long eventsCount = countJson.optLong("events", 0);
                    long wishesCount = countJson.optLong("wishes", 0);
                    long rewardPoints = countJson.optLong("rewardPoints", 0);
                    // All setters run only after every required read has succeeded. A parse
                    // failure therefore leaves the profile empty rather than half filled, and it
                    // is still delivered with code 200.
                    user.setId(id);
                    user.setEmail(email);
                    user.setName(name);
                    user.setMobileWithCountry(mobile, mobileCountry);
                    user.setAddress(dob);
                    user.setGender(gender);
                    user.setAuthType(authType);
                    user.setAddressCountry(addressCountry);
                    user.setUpdatedAt(friendsCount);
                    user.setCreatedAt(eventsCount);
                    user.setLastSeenAt(wishesCount);
                    user.setStartedAt(rewardPoints);
                } catch (JSONException e) {
                    ApiLogger.logException(tag, req.getUrl(), "200 OK", "" + e);
                }
                // The message here is an empty string, while the list loaders pass null.
                callback.onResult(200, user, "");
            }

            @Override
            public void a(c.b.e.a_2 response) {
                ApiRequests2.handleError(screen, req.getUrl(), response, callback);
            }
        });
    }

    /**
     * Loads the recent notifications, which the server returns as a bare JSON array. There is no
     * paging and no "total", so every call sends a request.
     */
    public static void loadRecentNotifications(final ScreenHost screen, final ListResponseCallback<NotificationItem> callback) {
        final String tag = screen.getTag();
        screen.getContext().getApplicationContext();
        final ApiRequest req = ApiRequests.getMyTop10Notifications();
        final String url = req.getUrl();
        ApiClient.postJsonArray(screen, req, null, new c.b.g.f_2() {
            @Override
            public void b(JSONArray jSONArray) {
                List<NotificationItem> arrayList = new ArrayList<>();
                try {
                    for (int i = 0; i < jSONArray.length(); i++) {
                        try {
                            JSONObject jSONObject = jSONArray.getJSONObject(i);
                            String id = jSONObject.getString("id");
                            String message = jSONObject.getString("message");
                            String createdOn = jSONObject.getString("createdOn");
                            String type = jSONObject.getString("type");
                            JSONObject jSONObject2 = jSONObject.getJSONObject("details");
                            // As in loadNotifications, a missing "state" counts as "new", meaning
                            // unread.
                            boolean z = !jSONObject.optString("state", "new").equalsIgnoreCase("new");
                            NotificationItem notificationItem = new NotificationItem();
                            notificationItem.setNotificationId(id);
                            notificationItem.setTitle(message);
                            notificationItem.setAction(type);
                            notificationItem.setDate(CommonUtils.parseDateTime(createdOn));
                            notificationItem.setRead(z);
                            JSONObject user;
                            if (type.equalsIgnoreCase("addedFriend")) {
                                user = jSONObject2.getJSONObject("addedBy");
                            } else if (type.equalsIgnoreCase("suggest")) {
                                user = jSONObject2.getJSONObject("suggestedBy");
                                // "suggest" is required for this type; an entry without it is
                                // logged and skipped.
                                JSONObject jSONObject3 = jSONObject2.getJSONObject("suggest");
                                if (jSONObject3 != null) {
                                    String wishId = jSONObject3.getString("id");
                                    jSONObject3.optString("name", "");
                                    jSONObject3.optString("description", "");
                                    notificationItem.setWishId(wishId);
                                }
                            } else {
                                if (type.equalsIgnoreCase("wishClaimed")) {
                                    user = jSONObject2.getJSONObject("claimedBy");
                                } else if (type.equalsIgnoreCase("wishUnclaimed")) {
                                    user = jSONObject2.getJSONObject("unclaimedBy");
                                } else if (type.equalsIgnoreCase("wishFulfilled")) {
                                    user = jSONObject2.getJSONObject("fulfilledBy");
                                } else if (type.equalsIgnoreCase("wishShared")) {
                                    user = jSONObject2.getJSONObject("sharedBy");
                                } else if (type.equalsIgnoreCase("sayThanks")) {
                                    user = jSONObject2.getJSONObject("owner");
                                } else if (type.equalsIgnoreCase("wishMessage")) {
                                    user = jSONObject2.getJSONObject("sendBy");
                                } else {
                                    // Unknown notification types are skipped
                                    continue;
                                }
                                // Wish-related types must carry "wish"; its "owner" becomes the
                                // detail text.
                                JSONObject jSONObject4 = jSONObject2.getJSONObject("wish");
                                if (jSONObject4 != null) {
                                    String wishId = jSONObject4.getString("id");
                                    jSONObject4.optString("name", "");
                                    String optString = jSONObject4.optString("owner", "");
                                    notificationItem.setSelected(jSONObject4.optBoolean("isAnonymousClaim", false));
                                    notificationItem.setWishId(wishId);
                                    notificationItem.setDetail(optString);
                                }
                            }
                            if (user != null) {
                                String string = user.getString("id");
                                String string2 = user.getString("name");
                                boolean optBoolean = user.optBoolean("isFriend", false);
                                UserProfile userProfile = new UserProfile(string, "", string2);
                                if (optBoolean) {
                                    userProfile.setPhotoUrl(user.optString("friendId", ""));
                                    userProfile.setAction("Friend");
                                } else {
                                    userProfile.setPhotoUrl("");
                                }
                                notificationItem.setUser(userProfile);
                                arrayList.add(notificationItem);
                            }
                        } catch (JSONException e) {
                            ApiLogger.logException(tag, url, "200 OK", "" + e);
                        }
                    }
                } catch (NullPointerException e2) {
                    ApiLogger.logException(tag, url, "200 OK", "" + e2);
                }
                callback.onResult(200, arrayList, null);
            }

            @Override
            public void a(c.b.e.a_2 response) {
                ApiRequests2.handleListError(screen, url, response, callback);
            }
        });
    }

}

/*
 * Fetches paged lists of events, friends, mixed groups and friends, groups, group members and
 * notifications, plus the current user profile and a recent-notification feed, turning each JSON
 * response into app model objects handed to a caller-supplied callback. The paged loaders share
 * one pattern around a caller-owned PagingState: raise hasMore, bump lastSyncId, and send the
 * request only while loading is false. Their JSONObject handler then records the server "total",
 * builds the items, clears hasMore and sets loading once lastPos plus the page size reaches that
 * total. Malformed entries are logged through ApiLogger and dropped, while the rest of the page is
 * still delivered with status 200. The other handler rolls lastSyncId back and passes the response
 * to ApiRequests2 for error reporting.
 */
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
 * Holds only static loaders with no fields of its own; each call builds its request through
 * ApiRequests and sends it via ApiClient using the given ScreenHost, so results arrive later in
 * the callback instead of being returned.
 */
public class ApiService {

    /**
     * Loads one page of the user's events matching eventFilter and selectedDate. The location and
     * detail arguments are not read from the response; they are stamped unchanged onto every
     * parsed Event. lastPos is the number of events the caller already holds and is used only in
     * the end-of-list check after parsing.
     */
    public static void loadEvents(ScreenHost screen, final String location, final String detail, String eventFilter, Date selectedDate, final PagingState mLoadState, final int lastPos, final ListResponseCallback<Event> callback) {
        final String tag = screen.getTag();
        screen.getContext().getApplicationContext();
        // hasMore is raised before the request and cleared once the JSONObject handler finishes
        // parsing, so while it is true a page is in flight.
        mLoadState.hasMore = true;
        // lastSyncId is incremented here, ahead of the loading check, and decremented again by the
        // error handler, so a request that ends in that handler leaves the counter where it
        // started.
        mLoadState.lastSyncId = mLoadState.lastSyncId + 1;
        // loading doubles as the end-of-list flag: once it has been set after the last page, every
        // later call with this state skips the network request and the callback is not invoked.
        if (!mLoadState.loading) {
            // The request is built from mLoadState, so the paging position sent to the server
            // comes from the same state object this method updates.
            ApiRequest req = ApiRequests.getMyEventListByFilter(eventFilter, selectedDate, mLoadState);
            final String url = req.getUrl();
            ApiClient.postJson(screen, req, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject response) {
                    List<Event> events = new ArrayList<>();
                    try {
                        // The server total is stored in lastSyncTime. If "total" or "events" is
                        // missing, the outer catch logs the error and the callback still receives
                        // whatever was parsed, here an empty list, while lastSyncTime keeps its
                        // previous value.
                        mLoadState.lastSyncTime = response.getLong("total");
                        JSONArray eventsJson = response.getJSONArray("events");
                        for (int i = 0; i < eventsJson.length(); i++) {
                            // Each event has its own try, so one entry missing a required field
                            // such as eventType or its name is logged and skipped while the others
                            // are kept.
                            try {
                                JSONObject eventJson = eventsJson.getJSONObject(i);
                                String id = eventJson.getString("id");
                                String name = eventJson.getString("name");
                                String description = eventJson.getString("description");
                                String eventDate = eventJson.getString("eventDate");
                                JSONObject eventTypeJson = eventJson.getJSONObject("eventType");
                                String typeId = eventTypeJson.getString("id");
                                String typeName = eventTypeJson.getString("name");
                                Event event = new Event(id, name, description, typeId, typeName);
                                // eventDate arrives as a raw string and is converted for display
                                // by CommonUtils.toDisplayDate before being stored on the event.
                                event.setFormattedDate(CommonUtils.toDisplayDate(eventDate));
                                event.setLocation(location);
                                event.setDetail(detail);
                                events.add(event);
                            } catch (JSONException e) {
                                ApiLogger.logException(tag, url, "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e) {
                        ApiLogger.logException(tag, url, "200 OK", "" + e);
                    }
                    mLoadState.hasMore = false;
                    // End check with <=: for example, total 25, lastPos 20 and 5 events parsed
                    // gives 25 <= 25, so loading is set and further calls stop; with a total of 40
                    // it stays false and the next page may be requested.
                    if (mLoadState.lastSyncTime <= lastPos + events.size()) {
                        mLoadState.loading = true;
                    }
                    // Status 200 with a null message is passed whenever this handler runs,
                    // including when entries were dropped or the body failed to parse.
                    callback.onResult(200, events, null);
                }

                @Override
                public void a(c.b.e.a_2 response) {
                    // Undoes the increment made before the request, so lastSyncId only counts
                    // requests that did not end up here.
                    mLoadState.lastSyncId--;
                    ApiRequests2.handleListError(screen, url, response, callback);
                }
            });
        }
    }

    /**
     * Loads one page of the user's friends filtered by search. selFriends lists ids the caller
     * already has selected, and matching friends come back marked so the list can show them
     * pre-selected.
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
                public void b(JSONObject response) {
                    List<Friend> friends = new ArrayList<>();
                    try {
                        mLoadState.lastSyncTime = response.getLong("total");
                        JSONArray friendsJson = response.getJSONArray("friends");
                        for (int i = 0; i < friendsJson.length(); i++) {
                            try {
                                JSONObject friendJson = friendsJson.getJSONObject(i);
                                String id = friendJson.getString("id");
                                String userId = friendJson.getString("userId");
                                String name = friendJson.getString("name");
                                // The constructor receives userId and name, while the record's own
                                // id is passed to setPhotoUrl; that same record id is what
                                // selFriends is matched against below.
                                Friend friend = new Friend(userId, name, "", "");
                                friend.setPhotoUrl(id);
                                friends.add(friend);
                                // The double negation reads as selFriends != null &&
                                // selFriends.contains(id): a null selFriends selects nothing, and
                                // with selFriends ["f7"] only the entry whose id is "f7" is
                                // marked. The friend was already added to the list, so marking it
                                // here still affects the returned object.
                                if (!(selFriends == null || !selFriends.contains(id))) {
                                    friend.setSelected(true);
                                }
                            } catch (JSONException e) {
                                ApiLogger.logException(tag, url, "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e) {
                        ApiLogger.logException(tag, url, "200 OK", "" + e);
                    }
                    mLoadState.hasMore = false;
                    // Here the total must equal lastPos plus this page exactly: total 12, lastPos
                    // 10 and 2 friends gives 12 == 12 and sets loading, while total 12 with
                    // lastPos 10 and 1 friend leaves loading false.
                    if (mLoadState.lastSyncTime == lastPos + friends.size()) {
                        mLoadState.loading = true;
                    }
                    callback.onResult(200, friends, null);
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
     * Loads one page in which friends and groups arrive interleaved under "groupsAndFriends". Each
     * entry is wrapped in a ListItem so one list can hold both kinds.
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
                public void b(JSONObject response) {
                    ListItem listItem;
                    List<ListItem> items = new ArrayList<>();
                    try {
                        mLoadState.lastSyncTime = response.getLong("total");
                        JSONArray groupsAndFriendsJson = response.getJSONArray("groupsAndFriends");
                        for (int i = 0; i < groupsAndFriendsJson.length(); i++) {
                            try {
                                JSONObject itemJson = groupsAndFriendsJson.getJSONObject(i);
                                // listItem is reset for each entry so a value from the previous
                                // iteration cannot carry over into this one.
                                listItem = null;
                                String id = itemJson.getString("id");
                                String name = itemJson.getString("name");
                                String type = itemJson.getString("type");
                                // The type string is compared ignoring case, so "friend" and
                                // "FRIEND" both take this branch; friend entries additionally need
                                // a userId, and without one the entry is logged and skipped.
                                if (type.equalsIgnoreCase("Friend")) {
                                    String userId = itemJson.getString("userId");
                                    Friend friend = new Friend(userId, name, "", "");
                                    friend.setPhotoUrl(id);
                                    listItem = new ListItem(friend);
                                } else if (type.equalsIgnoreCase("Group")) {
                                    // Group entries use the record id as the group id and are
                                    // given an empty description and no member argument.
                                    Group group = new Group(id, name, "", null);
                                    listItem = new ListItem(group);
                                }
                                items.add(listItem);
                            } catch (JSONException e) {
                                ApiLogger.logException(tag, url, "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e) {
                        ApiLogger.logException(tag, url, "200 OK", "" + e);
                    }
                    mLoadState.hasMore = false;
                    // Same <= end check as the event loader: a total of 8 with lastPos 5 and 3
                    // items gives 8 <= 8 and sets loading.
                    if (mLoadState.lastSyncTime <= lastPos + items.size()) {
                        mLoadState.loading = true;
                    }
                    callback.onResult(200, items, null);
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
     * Loads one group and its members. Unlike the list loaders it delivers a single Group through
     * a ResponseCallback, though the member page is still checked against the same PagingState
     * totals.
     */
    public static void loadGroupDetails(ScreenHost screen, Group groupInfo, final PagingState mLoadState, final int lastPos, final ResponseCallback<Group> callback) {
        // A null group, a null id or an empty id is rejected with code -9999 and a message before
        // the paging state is touched or any request is sent.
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
                public void b(JSONObject response) {
                    List<Friend> members = new ArrayList<>();
                    List<String> names = new ArrayList<>();
                    // groupDetails starts empty, so if the top-level fields cannot be read the
                    // callback still receives a Group with no id, name or members parsed.
                    Group groupDetails = new Group();
                    try {
                        // Total, id and name are read from the response root; the member entries
                        // come from its "friends" array, and any of these missing ends parsing
                        // through the outer catch.
                        mLoadState.lastSyncTime = response.getLong("total");
                        String groupId = response.getString("id");
                        String groupName = response.getString("name");
                        groupDetails.setGroupId(groupId);
                        groupDetails.setGroupName(groupName);
                        JSONArray friendsJson = response.getJSONArray("friends");
                        for (int i = 0; i < friendsJson.length(); i++) {
                            try {
                                JSONObject friendJson = friendsJson.getJSONObject(i);
                                String id = friendJson.getString("id");
                                String userId = friendJson.getString("userId");
                                String name = friendJson.getString("name");
                                Friend friend = new Friend(userId, name, "", "");
                                friend.setPhotoUrl(id);
                                // names collects the member record ids in the same order as
                                // members, so position i in both lists refers to the same person.
                                names.add(id);
                                members.add(friend);
                            } catch (JSONException e) {
                                ApiLogger.logException(tag, url, "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e) {
                        ApiLogger.logException(tag, url, "200 OK", "" + e);
                    }
                    mLoadState.hasMore = false;
                    // Exact-equality end check, as in loadFriends: total 3, lastPos 0 and three
                    // members parsed gives 3 == 3 and sets loading.
                    if (mLoadState.lastSyncTime == lastPos + members.size()) {
                        mLoadState.loading = true;
                    }
                    // The parsed members and their ids are added to the Group's own lists only
                    // here, after the end-of-list check, so the callback gets them together with
                    // the id and name.
                    groupDetails.getMembers().addAll(members);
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

    /**
     * Loads one page of the user's groups filtered by search; each entry needs only an id and a
     * name, and an entry missing either is logged and skipped.
     */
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
                public void b(JSONObject response) {
                    List<Group> groups = new ArrayList<>();
                    try {
                        mLoadState.lastSyncTime = response.getLong("total");
                        JSONArray groupsJson = response.getJSONArray("groups");
                        for (int i = 0; i < groupsJson.length(); i++) {
                            try {
                                JSONObject groupJson = groupsJson.getJSONObject(i);
                                String id = groupJson.getString("id");
                                String name = groupJson.getString("name");
                                // Groups here are built from id and name alone, unlike the mixed
                                // loader, which also passes description and member arguments.
                                Group group = new Group(id, name);
                                groups.add(group);
                            } catch (JSONException e) {
                                ApiLogger.logException(tag, url, "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e) {
                        ApiLogger.logException(tag, url, "200 OK", "" + e);
                    }
                    mLoadState.hasMore = false;
                    // Exact-equality end check: total 20, lastPos 15 and five groups parsed gives
                    // 20 == 20 and sets loading.
                    if (mLoadState.lastSyncTime == lastPos + groups.size()) {
                        mLoadState.loading = true;
                    }
                    callback.onResult(200, groups, null);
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
     * Loads one page of notifications. Each entry's type decides which key under "details" holds
     * the acting user and whether a wish or suggestion id is attached, and entries whose type
     * matches none of the known names are dropped.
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
                public void b(JSONObject response) {
                    List<NotificationItem> notifications = new ArrayList<>();
                    try {
                        // optLong yields 0 when "total" is absent instead of throwing, so parsing
                        // goes on to the array; a total of 0 then only sets loading if lastPos
                        // plus the page size is also 0.
                        loadState.lastSyncTime = response.optLong("total");
                        JSONArray notificationsJson = response.getJSONArray("notifications");
                        for (int i = 0; i < notificationsJson.length(); i++) {
                            try {
                                JSONObject notificationJson = notificationsJson.getJSONObject(i);
                                String id = notificationJson.getString("id");
                                String message = notificationJson.getString("message");
                                String createdOn = notificationJson.getString("createdOn");
                                // state defaults to "new" when absent; only "new", in any case,
                                // counts as unread, so a state such as "seen" marks the item read.
                                boolean isRead = !notificationJson.optString("state", "new").equalsIgnoreCase("new");
                                String type = notificationJson.getString("type");
                                JSONObject detailsJson = notificationJson.getJSONObject("details");
                                NotificationItem notificationItem = new NotificationItem();
                                notificationItem.setNotificationId(id);
                                notificationItem.setTitle(message);
                                notificationItem.setAction(type);
                                notificationItem.setDate(CommonUtils.parseDateTime(createdOn));
                                notificationItem.setRead(isRead);
                                JSONObject user;
                                // addedFriend carries only the adding user and attaches no wish.
                                if (type.equalsIgnoreCase("addedFriend")) {
                                    user = detailsJson.getJSONObject("addedBy");
                                } else if (type.equalsIgnoreCase("suggest")) {
                                    // A suggestion stores its id as the wish id; its name and
                                    // description are read but not kept.
                                    user = detailsJson.getJSONObject("suggestedBy");
                                    JSONObject suggestJson = detailsJson.getJSONObject("suggest");
                                    if (suggestJson != null) {
                                        String wishId = suggestJson.getString("id");
                                        suggestJson.optString("name", "");
                                        suggestJson.optString("description", "");
                                        notificationItem.setWishId(wishId);
                                    }
                                } else {
                                    // Each remaining known type carries an acting user under its
                                    // own key plus a "wish" object, which is read after this
                                    // chain.
                                    if (type.equalsIgnoreCase("wishClaimed")) {
                                        user = detailsJson.getJSONObject("claimedBy");
                                    } else if (type.equalsIgnoreCase("wishUnclaimed")) {
                                        user = detailsJson.getJSONObject("unclaimedBy");
                                    } else if (type.equalsIgnoreCase("wishFulfilled")) {
                                        user = detailsJson.getJSONObject("fulfilledBy");
                                    } else if (type.equalsIgnoreCase("wishShared")) {
                                        user = detailsJson.getJSONObject("sharedBy");
                                    } else if (type.equalsIgnoreCase("sayThanks")) {
                                        user = detailsJson.getJSONObject("owner");
                                    } else if (type.equalsIgnoreCase("wishMessage")) {
                                        user = detailsJson.getJSONObject("sendBy");
                                    } else {
                                        // Unknown notification types are skipped
                                        continue;
                                    }
                                    // The wish's owner string goes into the item's detail, and
                                    // isAnonymousClaim into its selected flag, defaulting to false
                                    // when absent.
                                    JSONObject wishJson = detailsJson.getJSONObject("wish");
                                    if (wishJson != null) {
                                        String wishId = wishJson.getString("id");
                                        wishJson.optString("name", "");
                                        String detail = wishJson.optString("owner", "");
                                        notificationItem.setSelected(wishJson.optBoolean("isAnonymousClaim", false));
                                        notificationItem.setWishId(wishId);
                                        notificationItem.setDetail(detail);
                                    }
                                }
                                // An item is added only after its user has been read; a user
                                // lacking id or name throws, is logged, and drops the whole
                                // notification.
                                if (user != null) {
                                    String userId = user.getString("id");
                                    String userName = user.getString("name");
                                    boolean isFriend = user.optBoolean("isFriend", false);
                                    UserProfile userProfile = new UserProfile(userId, "", userName);
                                    if (isFriend) {
                                        // For a friend the friendId is stored via setPhotoUrl and
                                        // the action set to "Friend"; for anyone else that value
                                        // is left empty.
                                        userProfile.setPhotoUrl(user.optString("friendId", ""));
                                        userProfile.setAction("Friend");
                                    } else {
                                        userProfile.setPhotoUrl("");
                                    }
                                    notificationItem.setUser(userProfile);
                                    notifications.add(notificationItem);
                                }
                            } catch (JSONException e) {
                                ApiLogger.logException(tag, url, "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e) {
                        ApiLogger.logException(tag, url, "200 OK", "" + e);
                    } catch (NullPointerException e) {
                        // A NullPointerException anywhere in the loop also ends parsing, but items
                        // collected before it are still delivered.
                        ApiLogger.logException(tag, url, "200 OK", "" + e);
                    }
                    loadState.hasMore = false;
                    // Exact-equality end check on the number of items kept, so dropped entries are
                    // not counted: with total 10, lastPos 5 and six entries of which one has an
                    // unknown type, 5 + 5 equals 10 and loading is set.
                    if (loadState.lastSyncTime == lastPos + notifications.size()) {
                        loadState.loading = true;
                    }
                    callback.onResult(200, notifications, null);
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
     * Fetches the session's user and counts and delivers them as one UserProfile; it uses no
     * PagingState and sends the request on every call.
     */
    public static void loadCurrentUser(final ScreenHost screen, final ResponseCallback<UserProfile> callback) {
        final String tag = screen.getTag();
        // req stays in scope for both handlers, which read its URL when logging or reporting
        // errors.
        final ApiRequest req = ApiRequests.getCurrentSessionInfo();
        ApiClient.postJson(screen, req, null, new c.b.g.g_2() {
            @Override
            public void b(JSONObject response) {
                // Every setter below runs only after all reads succeed, so a JSONException leaves
                // this as a fresh UserProfile with nothing set, and it is still delivered with
                // status 200.
                UserProfile user = new UserProfile();
                try {
                    String token = response.optString("token", "");
                    JSONObject userJson = response.getJSONObject("user");
                    String id = userJson.getString("id");
                    String name = userJson.getString("name");
                    String email = userJson.getString("email");
                    String mobile = userJson.optString("mobile", "");
                    // Both countries are optional: optJSONObject returns null when the key is
                    // missing and the CountryInfo stays null, but a present object lacking
                    // isdCode, code or name throws and aborts the whole profile.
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
                    JSONObject countJson = response.getJSONObject("count");
                    // The four counts default to 0 when absent, though the "count" object itself
                    // is required.
                    long friendsCount = countJson.optLong("friends", 0);
                    long eventsCount = countJson.optLong("events", 0);
                    long wishesCount = countJson.optLong("wishes", 0);
                    long rewardPoints = countJson.optLong("rewardPoints", 0);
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
                // Unlike the list loaders, the message argument here is an empty string rather
                // than null.
                callback.onResult(200, user, "");
            }

            @Override
            public void a(c.b.e.a_2 response) {
                // Errors for this single-object callback go to handleError, and there is no paging
                // counter to roll back.
                ApiRequests2.handleError(screen, req.getUrl(), response, callback);
            }
        });
    }

    /**
     * Fetches recent notifications as a bare JSON array through postJsonArray, parsing entries
     * with the same type rules as loadNotifications but without any paging state or total.
     */
    public static void loadRecentNotifications(final ScreenHost screen, final ListResponseCallback<NotificationItem> callback) {
        final String tag = screen.getTag();
        screen.getContext().getApplicationContext();
        final ApiRequest req = ApiRequests.getMyTop10Notifications();
        final String url = req.getUrl();
        // This handler receives a JSONArray, so there is no wrapper object and no "total" to read.
        ApiClient.postJsonArray(screen, req, null, new c.b.g.f_2() {
            @Override
            public void b(JSONArray response) {
                List<NotificationItem> notifications = new ArrayList<>();
                try {
                    // Entries are parsed one by one; a malformed entry is logged and skipped, and
                    // an entry of unknown type is dropped by the continue below.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject notificationJson = response.getJSONObject(i);
                            String id = notificationJson.getString("id");
                            String message = notificationJson.getString("message");
                            String createdOn = notificationJson.getString("createdOn");
                            String type = notificationJson.getString("type");
                            JSONObject detailsJson = notificationJson.getJSONObject("details");
                            boolean isRead = !notificationJson.optString("state", "new").equalsIgnoreCase("new");
                            NotificationItem notificationItem = new NotificationItem();
                            notificationItem.setNotificationId(id);
                            notificationItem.setTitle(message);
                            notificationItem.setAction(type);
                            notificationItem.setDate(CommonUtils.parseDateTime(createdOn));
                            notificationItem.setRead(isRead);
                            JSONObject user;
                            if (type.equalsIgnoreCase("addedFriend")) {
                                user = detailsJson.getJSONObject("addedBy");
                            } else if (type.equalsIgnoreCase("suggest")) {
                                user = detailsJson.getJSONObject("suggestedBy");
                                JSONObject suggestJson = detailsJson.getJSONObject("suggest");
                                if (suggestJson != null) {
                                    String wishId = suggestJson.getString("id");
                                    suggestJson.optString("name", "");
                                    suggestJson.optString("description", "");
                                    notificationItem.setWishId(wishId);
                                }
                            } else {
                                if (type.equalsIgnoreCase("wishClaimed")) {
                                    user = detailsJson.getJSONObject("claimedBy");
                                } else if (type.equalsIgnoreCase("wishUnclaimed")) {
                                    user = detailsJson.getJSONObject("unclaimedBy");
                                } else if (type.equalsIgnoreCase("wishFulfilled")) {
                                    user = detailsJson.getJSONObject("fulfilledBy");
                                } else if (type.equalsIgnoreCase("wishShared")) {
                                    user = detailsJson.getJSONObject("sharedBy");
                                } else if (type.equalsIgnoreCase("sayThanks")) {
                                    user = detailsJson.getJSONObject("owner");
                                } else if (type.equalsIgnoreCase("wishMessage")) {
                                    user = detailsJson.getJSONObject("sendBy");
                                } else {
                                    // Unknown notification types are skipped
                                    continue;
                                }
                                JSONObject wishJson = detailsJson.getJSONObject("wish");
                                if (wishJson != null) {
                                    String wishId = wishJson.getString("id");
                                    wishJson.optString("name", "");
                                    String detail = wishJson.optString("owner", "");
                                    notificationItem.setSelected(wishJson.optBoolean("isAnonymousClaim", false));
                                    notificationItem.setWishId(wishId);
                                    notificationItem.setDetail(detail);
                                }
                            }
                            if (user != null) {
                                String userId = user.getString("id");
                                String userName = user.getString("name");
                                boolean isFriend = user.optBoolean("isFriend", false);
                                UserProfile userProfile = new UserProfile(userId, "", userName);
                                if (isFriend) {
                                    userProfile.setPhotoUrl(user.optString("friendId", ""));
                                    userProfile.setAction("Friend");
                                } else {
                                    userProfile.setPhotoUrl("");
                                }
                                notificationItem.setUser(userProfile);
                                notifications.add(notificationItem);
                            }
                        } catch (JSONException e) {
                            ApiLogger.logException(tag, url, "200 OK", "" + e);
                        }
                    }
                } catch (NullPointerException e) {
                    // Only a NullPointerException is caught outside the loop, since walking the
                    // array itself needs no keyed JSON lookups.
                    ApiLogger.logException(tag, url, "200 OK", "" + e);
                }
                // The list is delivered with status 200 and a null message regardless of how many
                // entries were skipped, as in the paged loaders.
                callback.onResult(200, notifications, null);
            }

            @Override
            public void a(c.b.e.a_2 response) {
                ApiRequests2.handleListError(screen, url, response, callback);
            }
        });
    }

}

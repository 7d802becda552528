package com.pelvilia.android.api;

import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.events.Event;
import com.pelvilia.android.friends.Friend;
import com.pelvilia.android.friends.Group;
import com.pelvilia.android.logging.ApiLogger;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.wish.ItemPreview;
import com.pelvilia.android.wish.Wish;
import com.pelvilia.android.wishMsg.ClaimStatusChecker;
import com.pelvilia.android.wishMsg.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequests2 {
    public static void getWishDetails(final ScreenHost screen, String tUserId, Wish wishObj, final ResponseCallback<Wish> callback) {
        if (wishObj == null || wishObj.getId() == null || wishObj.getId().isEmpty()) {
            // Invalid input is answered with -9999 and a null result, and no request is sent.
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

                    // A missing flag counts as true. The value is stored through setReserved. When
                    // it is false, the callback gets status 200 with an otherwise empty model and
                    // no message.
                    boolean isAvailable = data.optBoolean("isAvailable", true);
                    model.setReserved(isAvailable);

                    if(isAvailable) {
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
                        boolean isVerified = wishOwner.optBoolean("isActive", false);
                        boolean isFriend = wishOwner.optBoolean("isFriend", false);
                        // The owner's "friendId" becomes the photo URL. It is kept only when
                        // isFriend is true and the value is non-empty. Otherwise the action is
                        // "Add" and the photo URL is empty.
                        String photoUrl = wishOwner.optString("friendId", "");

                        UserProfile wishCreator = new UserProfile(ownerId, ownerName);
                        wishCreator.setVerified(isVerified);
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
                            // On the user's own wish the creator is marked verified whatever
                            // "isActive" said.
                            model.getCreator().setVerified(true);

                            // getJSONArray throws if "friends" or "groups" is absent. That skips
                            // to the outer catch, so neither list is set on the model.
                            JSONArray frRequests = data.getJSONArray("friends");
                            if(frRequests != null && frRequests.length() != 0) {
                                for (int i = 0; i < frRequests.length(); i++) {
                                    try {
                                        JSONObject frData = frRequests.getJSONObject(i);

                                        String friendId = frData.getString("id");
                                        String friendUserId = frData.getString("userId");
                                        String friendName = frData.getString("name");
                                        Friend frObj = new Friend(friendUserId, friendId, friendName);
                                        mFriends.add(frObj);
                                    } catch (JSONException e) {
                                        // A malformed friend or group entry is logged and dropped.
                                        // The rest of the list is kept.
                                        ApiLogger.logException(TAG, request.getUrl(), "200 OK", "" + e);
                                    }
                                }
                            }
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
                            model.setGroups(mGroups);
                        }

                        String sourceType = data.optString("sourceType", "");
                        String sourceProductId = data.optString("sourceProductId", "");
                        model.setItemPreview(new ItemPreview(sourceType, sourceProductId, "", ""));
                        callback.onResult(200, model, "");
                    } else {
                        callback.onResult(200, model, "");
                    }
                } catch (JSONException e) {
                    ApiLogger.logException(TAG, request.getUrl(), "200 OK", "" + e);
                    // A parse failure still reports status 200, with the model filled only up to
                    // the field that failed. Callers tell it apart by the non-empty message.
                    callback.onResult(200, model, "Invalid Response. Try Again Later.");
                }
            }

            @Override
            public void a(c.b.e.a_2 httpResponse) {
                handleError(screen, request.getUrl(), httpResponse, callback);
            }
        });
    }

    public static void getUserWishes(final ScreenHost screen, UserProfile friendObj, String sort, PagingState pagination, int pageSize, final ListResponseCallback<Wish> callback) {
        final String TAG = screen.getTag();
        screen.getContext().getApplicationContext();
        // These two fields are updated on every call, including calls that send nothing because
        // loading is already set.
        pagination.hasMore = true;
        pagination.lastSyncId++;

        // While loading is true no request is sent and the callback is never called. Only the
        // response handler below ever sets it.
        if(!pagination.loading) {

            // The request is keyed by friendObj.getPhotoUrl(), the same field the events method
            // checks before sending.
            ApiRequest request = ApiRequests.getSingleFriendWishes(friendObj.getPhotoUrl(), sort, pagination);
            ApiClient.postJson(screen, request, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject data) {
                    List<Wish> mFriends = new ArrayList<>();
                    try {
                        // lastSyncTime holds the server's "total" count, which the page check
                        // below compares against item counts. If this read fails, the previous
                        // value is kept.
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

                                // The JSON keys and setters are not paired by name: isPrivate
                                // feeds setThanked, isPublic feeds setExpired, isReported feeds
                                // setAnonymous and createdAt feeds setCategory.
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
                                tObj.setAnonymous(isReported);
                                tObj.setCategory(wishCreatedDate);

                                mFriends.add(tObj);
                            } catch (JSONException e) {
                                // A malformed entry is logged and skipped. The other entries are
                                // still returned.
                                ApiLogger.logException(TAG, request.getUrl(), "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e) {
                        ApiLogger.logException(TAG, request.getUrl(), "200 OK", "" + e);
                    }

                    // This runs even when the outer parse failed, so the callback still gets
                    // status 200 with whatever items were parsed, possibly none.
                    pagination.hasMore = false;
                    // The next page is blocked once the server total is within one page of what
                    // this response held. Example: total 25, 10 items, pageSize 20 gives 25 <= 30,
                    // so loading becomes true and later calls send nothing. Total 50 with the same
                    // numbers gives 50 > 30, so loading stays false.
                    if(pagination.lastSyncTime <= mFriends.size() + pageSize) {
                        pagination.loading = true;
                    }
                    callback.onResult(200, mFriends, null);
                }

                @Override
                public void a(c.b.e.a_2 httpResponse) {
                    // A failed request takes back the increment made before sending, so lastSyncId
                    // counts only requests that did not fail.
                    pagination.lastSyncId--;
                    handleListError(screen, request.getUrl(), httpResponse, callback);
                }
            });
        }
    }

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
                // The response body is not read. The caller gets back the same wishObj it passed
                // in.
                callback.onResult(200, wishObj, "Wish Messages Clear Successfully.");
            }

            @Override
            public void a(c.b.e.a_2 httpResponse) {
                handleError(screen, request.getUrl(), httpResponse, callback);
            }
        });
    }

    public static void claimWish2(final ScreenHost screen, final Wish wishObj, final ResponseCallback<Wish> callback) {
        if (wishObj == null || wishObj.getId() == null || wishObj.getId().isEmpty()) {
            callback.onResult(-9999, null, "Wish Details Can't be Empty.");
            return;
        }

        screen.getTag();

        ApiRequest request = ApiRequests.claimWish(wishObj.getId());
        // This request sends an empty JSON object as its body, while the others here pass null.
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

    public static void getSingleFriendEventsByFilter(final ScreenHost screen, UserProfile friendObj, PagingState pagination, int pageSize, final ListResponseCallback<Event> callback) {
        if (friendObj == null || friendObj.getPhotoUrl() == null || friendObj.getPhotoUrl().isEmpty()) {
            callback.onResult(-9999, null, "Friend Details Can't be Empty.");
            return;
        }

        final String TAG = screen.getTag();
        screen.getContext().getApplicationContext();
        pagination.hasMore = true;
        pagination.lastSyncId++;
        // The filter is always "all". Nothing in the method's arguments changes it.
        String filter = "all";

        if (!pagination.loading) {
            ApiRequest request = ApiRequests.getSingleFriendEventsByFilter(friendObj.getPhotoUrl(), filter, pagination);
            ApiClient.postJson(screen, request, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject data) {
                    List<Event> mFriends = new ArrayList<>();
                    try {
                        pagination.lastSyncTime = data.getLong("total");

                        // These response-level fields build one UserProfile that is shared by
                        // every event in this page. optString with no default yields "" for a
                        // missing key.
                        String userFrId = data.optString("friendId");
                        String userId = data.optString("userId");
                        String frName = data.optString("friendName");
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
                                eventObj.setFriend(friendObj);
                                // The host name is set from the response's "friendId" value.
                                eventObj.setHostName(userFrId);
                                eventObj.setFriendName(frName);

                                mFriends.add(eventObj);
                            } catch (JSONException e) {
                                ApiLogger.logException(TAG, request.getUrl(), "200 OK", "" + e);
                            }
                        }
                    } catch (JSONException e) {
                        ApiLogger.logException(TAG, request.getUrl(), "200 OK", "" + e);
                    }

                    pagination.hasMore = false;
                    // Same stop rule as for wishes: loading becomes true when total <= parsed
                    // events + pageSize.
                    if(pagination.lastSyncTime <= mFriends.size() + pageSize) {
                        pagination.loading = true;
                    }
                    callback.onResult(200, mFriends, null);
                }

                @Override
                public void a(c.b.e.a_2 httpResponse) {
                    pagination.lastSyncId--;
                    handleListError(screen, request.getUrl(), httpResponse, callback);
                }
            });
        }
    }

    public static void sendWishMessage(final ScreenHost screen, String messageTxt, String deviceId, String messageId, long messageNo, String wishId, final ResponseCallback<ClaimStatusChecker> callback) {
        final String TAG = screen.getTag();
        screen.getContext().getApplicationContext();

        ApiRequest request = ApiRequests.sendWishMessage(deviceId, messageId, messageNo, wishId);
        JSONObject postData = new JSONObject();
        try {
            postData.put("message", messageTxt);
        } catch(JSONException e) {
            AppLogger.error(TAG, "" + e);
        }

        ApiClient.postJson(screen, request, postData, new c.b.g.g_2() {
            @Override
            public void b(JSONObject data) {
                ClaimStatusChecker responseItem;

                List<Message> chatList = new ArrayList<>();
                Wish wishItem = new Wish();
                boolean msgFlag = false;
                try {
                    // The flag is read before "wish" and "chat". A failure in either of those
                    // still leaves the flag set, while later parts stay empty or are partly
                    // filled.
                    msgFlag = data.getBoolean("isMsgOpenForMe");

                    JSONObject wishData = data.getJSONObject("wish");
                    String id = wishData.getString("id");
                    String status = wishData.getString("wishState");
                    boolean anonymous = wishData.getBoolean("isReported");

                    wishItem.setId(id);
                    wishItem.setAnonymous(anonymous);
                    wishItem.setStatus(status);

                    JSONArray chatArray = data.getJSONArray("chat");
                    for (int i = 0; i < chatArray.length(); i++) {
                        try {
                            JSONObject chatData = chatArray.getJSONObject(i);

                            // These locals shadow the method parameters of the same names. Inside
                            // this loop only the response values are used.
                            String messageId = chatData.getString("id");
                            String messageTxt = chatData.getString("message");
                            long messageNo = chatData.getLong("sequence");
                            boolean isMyMsg = chatData.optBoolean("sendByMe", false);
                            boolean readDoneByOther = chatData.optBoolean("readByOther", false);
                            // A missing timestamp reads as 0, which becomes the Date for the epoch
                            // start rather than an error.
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

                // The result is always built and reported with status 200, even after a parse
                // failure. In that case it holds defaults: flag false, an empty Wish and an empty
                // or partial chat list.
                responseItem = new ClaimStatusChecker(wishItem, msgFlag, chatList);
                callback.onResult(200, responseItem, null);
            }

            @Override
            public void a(c.b.e.a_2 httpResponse) {
                handleError(screen, request.getUrl(), httpResponse, callback);
            }
        });
    }

    public static void createEvent(final ScreenHost screen, final Event eventObj, final ResponseCallback<Event> callback) {
        if (eventObj != null) {
            final String TAG = screen.getTag();
            ApiRequest request = ApiRequests.createEvent();
            JSONObject postData = new JSONObject();
            try {
                postData.put("name", eventObj.getName());
                postData.put("description", eventObj.getDescription());
                postData.put("eventTypeId", eventObj.getEventTypeId());
                postData.put("eventDate", CommonUtils.toApiDate(eventObj.getEventDate()));
            } catch (JSONException e) {
                AppLogger.error(TAG, "" + e);
            }
            ApiClient.postJson(screen, request, postData, new c.b.g.g_2() {
                @Override
                public void b(JSONObject data) {
                    try {
                        // Only "id" is required. Every other field falls back to "", so a missing
                        // "id" leaves eventObj unchanged before the failure callback.
                        String eventId = data.getString("id");
                        String eventName = data.optString("name", "");
                        String eventDescription = data.optString("description", "");
                        String eventTypeId = data.optString("eventTypeId", "");
                        String eventDate = data.optString("eventDate", "");
                        eventObj.setId(eventId);
                        eventObj.setName(eventName);
                        eventObj.setDescription(eventDescription);
                        eventObj.setEventTypeId(eventTypeId);
                        // The date goes out in API format and comes back converted for display, so
                        // after success eventObj holds the display form.
                        eventObj.setEventDate(CommonUtils.toDisplayDate(eventDate));
                    } catch (JSONException e) {
                        ApiLogger.logException(TAG, request.getUrl(), "200 OK", "" + e);
                        // A response without "id" still reports status 200. Callers tell it apart
                        // by this message rather than the code.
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
            // A null event is answered with -9999 and no request is sent.
            callback.onResult(-9999, null, "Event Details Can't be Empty.");
        }
    }
}

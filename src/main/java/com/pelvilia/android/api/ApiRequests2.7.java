package com.pelvilia.android.api;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.events.Event;
import com.pelvilia.android.friends.Friend;
import com.pelvilia.android.logging.ApiLogger;
import com.pelvilia.android.util.DateUtils;
import com.pelvilia.android.wish.Wish;

/**
 * Static helpers that send API requests and report back through a ResponseCallback as a status
 * code, a result and a message.
 */
public class ApiRequests2 {
    /**
     * Loads one page of an event's wishes. numCoveredItem is the number of wishes already shown
     * before this page. Without an event id, no request is sent and the callback gets -9999, null
     * and a message.
     */
    public static void loadEventDetails(final ScreenHost screenHost, final Event event_request, final PagingState paging, final int numCoveredItem, final ResponseCallback<Event> callback_event) {
        if (event_request != null && event_request.getId() != null && !event_request.getId().isEmpty()) {
            final String TAG = screenHost.getTag();
            screenHost.getActivity().getApplicationContext();
            paging.isLoading = true;
            // The page is advanced before sending. The failure handler decrements it again, so a
            // retry asks for the same page.
            paging.page++;

            if (paging.isLastPage) {
            } else {
                final ApiRequest apiRequest = ApiRequests.getEventDetails(event_request.getId(), paging);
                final String API_URL = apiRequest.getUrl();
                JSONObject requestData = null;

                ApiClient.send(screenHost, apiRequest, requestData, new c.b.g.g_2() {
                    @Override
                    public void b(JSONObject apiResult) {
                        Event event_incoming = new Event();
                        // Wishes are collected here first, so a wish that fails to parse is
                        // skipped by the inner catch while the rest are kept.
                        List<Wish> incomingWishList = new ArrayList();
                        try {
                            // If any required field below is missing, the outer catch logs it and
                            // the callback still fires with whatever was filled in up to that
                            // point.
                            paging.total = apiResult.getLong("total");
                            String event_id = apiResult.getString("id");
                            String event_title = apiResult.getString("name");
                            String event_description = apiResult.getString("description");
                            String event_date = apiResult.getString("eventDate");

                            JSONObject eventTypeObj = apiResult.getJSONObject("eventType");
                            String event_type_id = eventTypeObj.getString("id");
                            // optString yields an empty string when the name is absent, while the
                            // type id is required.
                            String event_type_name = eventTypeObj.optString("name");

                            JSONObject ownerObj = apiResult.getJSONObject("owner");
                            String ownerId = ownerObj.getString("id");
                            String ownerName = ownerObj.getString("name");

                            event_incoming.setId(event_id);
                            event_incoming.setName(event_title);
                            event_incoming.setDescription(event_description);
                            event_incoming.setTypeId(event_type_id);
                            event_incoming.setEventDate(DateUtils.parseDate(event_date));
                            UserProfile userProfile = new UserProfile(ownerId, ownerName);
                            if (event_request != null) {
                                if (event_request.getOwnerPicture() != null) {
                                    userProfile.setPictureUrl(event_request.getOwnerPictureUrl());
                                }
                            }
                            event_incoming.setOwner(userProfile);

                            JSONArray wishes = apiResult.getJSONArray("wishes");
                            for (int x = 0; x < wishes.length(); x++) {
                                try {
                                    JSONObject wish = wishes.getJSONObject(x);

                                    // Wish Data
                                    String wishId = wish.getString("id");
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
                                    wishObj.setWishState(wishAPIState);
                                    wishObj.setLike(wishIsLikedByMe, wishLikeCount);

                                    wishObj.setCategory(wishCategoryObjId, wishCategoryObjName);
                                    wishObj.setPrivate(wishIsPrivate);
                                    wishObj.setPublic(wishIsPublic);
                                    wishObj.setReported(wishIsReported);

                                    wishObj.setCreatedAt(wishAPICreatedAt);
                                    // Every wish shares the same owner profile object as the
                                    // event.
                                    wishObj.setOwner(userProfile);

                                    incomingWishList.add(wishObj);
                                } catch (JSONException jex) {
                                    // One malformed wish is logged and skipped without aborting
                                    // the rest of the page.
                                    ApiLogger.logException(TAG, API_URL, "200 OK", "" + jex);
                                }
                            }
                        } catch (JSONException jex) {
                            ApiLogger.logException(TAG, API_URL, "200 OK", "" + jex);
                        }

                        // Reached after parsing, whether or not parsing threw.
                        paging.isLoading = false;

                        int loadedItemCount = incomingWishList.size();
                        // For example, 20 already shown plus 10 parsed here gives 30, which marks
                        // the last page when total is 30.
                        int realCurrentIndex = numCoveredItem + loadedItemCount;

                        // All items have been loaded
                        if (paging.total == realCurrentIndex) {
                            paging.isLastPage = true;
                        }

                        event_incoming.getWishes().addAll(incomingWishList);
                        // The status is always reported as 200 on this path, even if parse errors
                        // were logged.
                        callback_event.onResult(200, event_incoming, null);
                    }

                    @Override
                    public void a(c.b.e.a_2 httpResponse) {
                        // Undoes the page increment made before sending.
                        paging.page--;
                        handleApiError(screenHost, API_URL, httpResponse, callback_event);
                    }
                });
            }

        } else {


            callback_event.onResult(
                    -9999,
                    null,
                    "Event Details Can't be Empty."
            );
        }
    }

    /**
     * The server decides the new like state. wish_request is updated in place and passed back as
     * the result.
     */
    public static void toggleWishLike(final ScreenHost screenHost, final Wish wish_request, final ResponseCallback<Wish> callback) {
        if ((wish_request != null ? wish_request.getId() : null) != null && !(wish_request != null ? wish_request.getId() : null).isEmpty()) {
            screenHost.getTag();
            final ApiRequest apiRequest = ApiRequests.likeWish(wish_request != null ? wish_request.getId() : null);
            final String API_URL = apiRequest.getUrl();

            // The request is sent with an empty JSON body.
            JSONObject requestData = new JSONObject();

            ApiClient.send(screenHost, apiRequest, requestData, new c.b.g.g_2() {
                @Override
                public void b(JSONObject apiResult) {
                    boolean isLiked = false;
                    // A missing field counts as not liked, and a missing count as 0.
                    isLiked = apiResult.optBoolean("isLiked", false);
                    long likeCount = apiResult.optLong("likeCount", 0);

                    wish_request.setLike(isLiked, likeCount);

                    String likeStateMessage = isLiked ? "Wish is Liked" : "Wish is Unliked";

                    callback.onResult(
                            200,
                            wish_request,
                            likeStateMessage
                    );
                }

                @Override
                public void a(c.b.e.a_2 httpResponse) {
                    handleApiError(screenHost, API_URL, httpResponse, callback);
                }
            });
        } else {
            callback.onResult(-9999, null, "Wish Details Can't be Empty.");
        }
    }

    /**
     * Returns the event ids in list order. A null or empty list gives an empty array, never null.
     */
    private static JSONArray eventIdsToJson(List<Event> events) {
        JSONArray eventsArray = new JSONArray();
        if (events == null || events.isEmpty()) return eventsArray;
        for (int a = 0; a < events.size(); a++) {
            eventsArray.put(events.get(a).getId());
        }
        return eventsArray;
    }

    /**
     * Returns the friend ids in list order. A null or empty list gives an empty array, never null.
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

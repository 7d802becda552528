/*
 * Static factory methods, each returning a new ApiRequest built from three values: a method code,
 * a complete URL string, and a label string. Paged lists copy the caller's PagingState into the
 * query string, with limit becoming pageSize and lastSyncId becoming pageNumber. The class holds
 * no state, so the methods can be called in any order. Ids and most filter values are joined into
 * the URL exactly as given, and only keyword arguments go through Uri.encode. Methods with no
 * paging or path id return a URL that never changes.
 */
package com.pelvilia.android.api;

import android.net.Uri;
import com.pelvilia.android.util.CommonUtils;
import java.util.Date;

// Request method codes: 0 = GET, 1 = POST, 2 = PUT, 3 = DELETE.
public class ApiRequests {
    /**
     * The id is added after the final slash exactly as passed, so a null id produces the literal
     * text "null" in the path.
     */
    public static ApiRequest getInspirationProductDetails(String inspirationProductId) {
        String endPoint = "https://app.example/api-prod/recommendation/product/" + inspirationProductId;
        return new ApiRequest(0, endPoint, "getInspirationProductDetails");
    }

    /**
     * categoryId is optional: when CommonUtils.isNullOrEmpty reports it missing, the query starts
     * directly with pageSize. For example, categoryId "7" with limit 20 and lastSyncId 3 gives
     * "recommendation?categoryId=7&pageSize=20&pageNumber=3", and an empty categoryId gives
     * "recommendation?pageSize=20&pageNumber=3". state is dereferenced, so a null PagingState
     * throws NullPointerException here, as it does in every paged method.
     */
    public static ApiRequest getInspirationProductList(String categoryId, PagingState state) {
        String endPoint = "https://app.example/api-prod/recommendation?" +
                (CommonUtils.isNullOrEmpty(categoryId) ? "" : ("categoryId=" + categoryId + "&")) +
                "pageSize=" + state.limit +
                "&pageNumber=" + state.lastSyncId;
        return new ApiRequest(0, endPoint, "getInspirationProductList");
    }

    /**
     * A paged GET on the like details of one product id, which shares the product path prefix with
     * the toggle below.
     */
    public static ApiRequest getInspireProductLikeDetails(String likeId, PagingState state) {
        String endPoint = "https://app.example/api-prod/product/" + likeId + "/like/details" +
                "?pageSize=" + state.limit +
                "&pageNumber=" + state.lastSyncId;
        return new ApiRequest(0, endPoint, "getInspireProductLikeDetails");
    }

    /**
     * Sent as POST with no query string, so any data the server needs must be added to the
     * returned request elsewhere. The label reads like/unlike, unlike the method name.
     */
    public static ApiRequest toggleInspireProductLike(String likeId) {
        String endPoint = "https://app.example/api-prod/product/" + likeId + "/like/toggle";
        return new ApiRequest(1, endPoint, "postInspireProductLikeUnlike");
    }

    /**
     * A paged notification list that uses the same base URL as getMyTop10Notifications but sends
     * paging parameters instead of the onlyTop10 flag.
     */
    public static ApiRequest getMyNotifications(PagingState state) {
        String endPoint = "https://app.example/api-prod/notification" +
                "?pageSize=" + state.limit +
                "&pageNumber=" + state.lastSyncId;
        return new ApiRequest(0, endPoint, "getMyAllNotification");
    }

    /**
     * filter is inserted without encoding, so it must already be valid in a query. selDate is
     * rendered by CommonUtils.formatDateSlash before the paging parameters are appended.
     */
    public static ApiRequest getMyEventListByFilter(String filter, Date selDate, PagingState state) {
        String endPoint = "https://app.example/api-prod/event" +
                "?filter=" + filter +
                "&date=" + CommonUtils.formatDateSlash(selDate) +
                "&pageSize=" + state.limit +
                "&pageNumber=" + state.lastSyncId;
        return new ApiRequest(0, endPoint, "getMyEventListFilter");
    }

    /**
     * The null-or-empty check decides whether a keyword parameter is sent. Otherwise Uri.encode
     * escapes it, so "a b" goes out as "keyword=a%20b" and an "&" inside the keyword cannot start
     * a new parameter. Both branches end with the same pageSize and pageNumber pair.
     */
    public static ApiRequest getMyFriendsList(String keyword, PagingState state) {
        String endPoint = "https://app.example/api-prod/friend";
        if (keyword == null || keyword.isEmpty()) {
            endPoint += "?pageSize=" + state.limit +
                    "&pageNumber=" + state.lastSyncId;
        } else {
            endPoint += "?keyword=" + Uri.encode(keyword) +
                    "&pageSize=" + state.limit +
                    "&pageNumber=" + state.lastSyncId;
        }
        return new ApiRequest(0, endPoint, "getMyFriendsList");
    }

    /**
     * The group id sits in the path under "friend/group/", and paging is added for the group's
     * contents.
     */
    public static ApiRequest getMyGroupDetails(String friendGroupId, PagingState state) {
        String endPoint = "https://app.example/api-prod/friend/group/" + friendGroupId +
                "?pageSize=" + state.limit +
                "&pageNumber=" + state.lastSyncId;
        return new ApiRequest(0, endPoint, "getMyGroupDetails");
    }

    /**
     * Same keyword-or-not branching as getMyFriendsList, but against the hyphenated "friend-group"
     * path, which differs from the "friend/group" path used by getMyGroupsList.
     */
    public static ApiRequest getMyGroupsFriendsList(String keyword, PagingState state) {
        String endPoint = "https://app.example/api-prod/friend-group";
        if (keyword == null || keyword.isEmpty()) {
            endPoint += "?pageSize=" + state.limit +
                    "&pageNumber=" + state.lastSyncId;
        } else {
            endPoint += "?keyword=" + Uri.encode(keyword) +
                    "&pageSize=" + state.limit +
                    "&pageNumber=" + state.lastSyncId;
        }
        return new ApiRequest(0, endPoint, "getMyGroupsFriendsList");
    }

    /**
     * Same branching again, on "friend/group". Create, update, delete and image upload for groups
     * all use this same prefix with different method codes.
     */
    public static ApiRequest getMyGroupsList(String keyword, PagingState state) {
        String endPoint = "https://app.example/api-prod/friend/group";
        if (keyword == null || keyword.isEmpty()) {
            endPoint += "?pageSize=" + state.limit +
                    "&pageNumber=" + state.lastSyncId;
        } else {
            endPoint += "?keyword=" + Uri.encode(keyword) +
                    "&pageSize=" + state.limit +
                    "&pageNumber=" + state.lastSyncId;
        }
        return new ApiRequest(0, endPoint, "getMyGroupsList");
    }

    /**
     * Not paged: the fixed onlyTop10=true flag replaces pageSize and pageNumber.
     */
    public static ApiRequest getMyTop10Notifications() {
        String endPoint = "https://app.example/api-prod/notification" +
                "?onlyTop10=true";
        return new ApiRequest(0, endPoint, "getMyTop10Notification");
    }

    /**
     * The date is taken from CommonUtils.getCurrentDate at the moment of the call, so a request
     * built before midnight and sent after it still carries the earlier day.
     */
    public static ApiRequest getMyUpcomingEvents(PagingState state) {
        String endPoint = "https://app.example/api-prod/event" +
                "?filter=upcoming" +
                "&date=" + CommonUtils.formatDateSlash(CommonUtils.getCurrentDate()) +
                "&pageSize=" + state.limit +
                "&pageNumber=" + state.lastSyncId;
        return new ApiRequest(0, endPoint, "getMyUpcomingEventList");
    }

    /**
     * A paged GET on the wallet. The same path with code 3 is used by deleteWallet, and its
     * "/amount" child is used by addBudget.
     */
    public static ApiRequest getMyWalletDetails(PagingState state) {
        String endPoint = "https://app.example/api-prod/wallet" +
                "?pageSize=" + state.limit +
                "&pageNumber=" + state.lastSyncId;
        return new ApiRequest(0, endPoint, "getMyWalletDetails");
    }

    /**
     * filterType goes into the query unencoded. Note that the parameter order is (state, filter),
     * the reverse of several other methods.
     */
    public static ApiRequest getMyWishListByFilter(PagingState state, String filterType) {
        String endPoint = "https://app.example/api-prod/wish" +
                "?filter=" + filterType +
                "&pageSize=" + state.limit +
                "&pageNumber=" + state.lastSyncId;
        return new ApiRequest(0, endPoint, "getMyWishListFilter");
    }

    /**
     * A paged list under the fixed "wish/latest/newIn" path, with no filter or id.
     */
    public static ApiRequest getNewInWishes(PagingState state) {
        String endPoint = "https://app.example/api-prod/wish/latest/newIn" +
                "?pageSize=" + state.limit +
                "&pageNumber=" + state.lastSyncId;
        return new ApiRequest(0, endPoint, "getNewInWishes");
    }

    /**
     * A fixed URL that only selects the Android variant through osType.
     */
    public static ApiRequest getOnBoardingImages() {
        return new ApiRequest(0, "https://app.example/api-prod/onboarding?osType=android", "getOnBoardingImgInfo");
    }

    /**
     * A PUT with no id in the path, so which notifications are marked must come from a body
     * attached elsewhere.
     */
    public static ApiRequest markNotificationsRead() {
        return new ApiRequest(2, "https://app.example/api-prod/notification/read", "putReadMultipleNotification");
    }

    /**
     * A fixed GET with osType=android, like the onboarding, tutorial and chat config requests.
     */
    public static ApiRequest getReferralInviteMessage() {
        return new ApiRequest(0, "https://app.example/api-prod/user/invite/referralMsg?osType=android", "getReferralInviteMsg");
    }

    /**
     * Uses code 2 (PUT) on a "/remove" path under the suggested friend's id.
     */
    public static ApiRequest removeFriendSuggest(String friendsId) {
        String endPoint = "https://app.example/api-prod/suggest/friend/" + friendsId + "/remove";
        return new ApiRequest(2, endPoint, "deleteRemoveFriendSuggest");
    }

    public static ApiRequest getSayThanksGifs() {
        String endPoint = "https://app.example/api-prod/thanks-images";
        return new ApiRequest(0, endPoint, "getSayThanksGifs");
    }

    /**
     * POST on a wish-specific "thanks" path. Only the wish id is sent in the URL.
     */
    public static ApiRequest sayThanksWish(String wishId) {
        String endPoint = "https://app.example/api-prod/wish/" + wishId + "/thanks";
        return new ApiRequest(1, endPoint, "postSayThanksWish");
    }

    /**
     * Unlike the friend and group searches, this method never skips the keyword: it is always
     * encoded and sent.
     */
    public static ApiRequest searchUsers(String keyword, PagingState state) {
        String endPoint = "https://app.example/api-prod/user" +
                "?keyword=" + Uri.encode(keyword) +
                "&pageSize=" + state.limit +
                "&pageNumber=" + state.lastSyncId;
        return new ApiRequest(0, endPoint, "getSearchUsers");
    }

    /**
     * The path is built from chatId, recipientId and the numeric sequence, in that order, with the
     * literal "recevierId" segment between them. sequence is written in decimal, so 42 becomes
     * "/sequence/42".
     */
    public static ApiRequest sendWishMessage(String chatId, String recipientId, long sequence, String wishId) {
        String endPoint = "https://app.example/api-prod/chat/wish/" + chatId + "/recevierId/" +
                recipientId + "/sequence/" + sequence;
        return new ApiRequest(1, endPoint, "postSendWishMessage");
    }

    /**
     * Combines a friend id in the path with an unencoded filter and paging.
     */
    public static ApiRequest getSingleFriendEventsByFilter(String friendsId, String filterType, PagingState state) {
        String endPoint = "https://app.example/api-prod/event/friend/" + friendsId +
                "?filter=" + filterType +
                "&pageSize=" + state.limit +
                "&pageNumber=" + state.lastSyncId;
        return new ApiRequest(0, endPoint, "getSingleFriendEventListFilter");
    }

    /**
     * The same shape as getSingleFriendEventsByFilter, but under the wish path.
     */
    public static ApiRequest getSingleFriendWishes(String friendId, String filterCat, PagingState state) {
        String endPoint = "https://app.example/api-prod/wish/friend/" + friendId +
                "?filter=" + filterCat +
                "&pageSize=" + state.limit +
                "&pageNumber=" + state.lastSyncId;
        return new ApiRequest(0, endPoint, "getSingleFriendWishList");
    }

    /**
     * A paged like-details GET for a suggestion. It mirrors getWishLikeDetails and
     * getInspireProductLikeDetails.
     */
    public static ApiRequest getSuggestLikeDetails(String suggestId, PagingState state) {
        String endPoint = "https://app.example/api-prod/suggest/" + suggestId + "/like/details" +
                "?pageSize=" + state.limit +
                "&pageNumber=" + state.lastSyncId;
        return new ApiRequest(0, endPoint, "getSuggestLikeDetails");
    }

    /**
     * A POST on a fixed path: the amount is not part of the URL.
     */
    public static ApiRequest addBudget() {
        String endPoint = "https://app.example/api-prod/wallet/amount";
        return new ApiRequest(1, endPoint, "postAddBudget");
    }

    /**
     * A POST toggle, so the same call switches between like and unlike on the server.
     */
    public static ApiRequest toggleSuggestLike(String suggestId) {
        String endPoint = "https://app.example/api-prod/suggest/" + suggestId + "/like/toggle";
        return new ApiRequest(1, endPoint, "postSuggestLikeUnLike");
    }

    /**
     * A POST to the friend collection. The target user is not in the URL.
     */
    public static ApiRequest addFriend() {
        String endPoint = "https://app.example/api-prod/friend";
        return new ApiRequest(1, endPoint, "postAddFriend");
    }

    /**
     * The boolean is written by string concatenation, so the query ends with "details=true" or
     * "details=false".
     */
    public static ApiRequest getSuggest(String suggestId, boolean details) {
        String endPoint = "https://app.example/api-prod/suggest/" + suggestId + "?" +
                "details=" + details;
        return new ApiRequest(0, endPoint, "getSuggest");
    }

    /**
     * The same query layout as getMyEventListByFilter, but on "event/friend", and with the filter
     * parameter named filterType.
     */
    public static ApiRequest getAllFriendsEventsByFilter(String filterType, Date selDate, PagingState state) {
        String endPoint = "https://app.example/api-prod/event/friend" +
                "?filter=" + filterType +
                "&date=" + CommonUtils.formatDateSlash(selDate) +
                "&pageSize=" + state.limit +
                "&pageNumber=" + state.lastSyncId;
        return new ApiRequest(0, endPoint, "getAllFriendsEventListFilter");
    }

    public static ApiRequest getTutorialImages() {
        return new ApiRequest(0, "https://app.example/api-prod/tutorial?osType=android", "getTutorialImgInfo");
    }

    /**
     * A friends-wide wish list. The filter name is unencoded and paging follows it.
     */
    public static ApiRequest getFriendsWishesByFilter(PagingState state, String filterCat) {
        String endPoint = "https://app.example/api-prod/wish/friend" +
                "?filter=" + filterCat +
                "&pageSize=" + state.limit +
                "&pageNumber=" + state.lastSyncId;
        return new ApiRequest(0, endPoint, "getFriendsWishListFilter");
    }

    /**
     * Code 3 (DELETE) on the friend id path, which is the same path shape that addFriend posts to
     * without an id.
     */
    public static ApiRequest unFriend(String friendId) {
        String endPoint = "https://app.example/api-prod/friend/" + friendId;
        return new ApiRequest(3, endPoint, "deleteUnFriend");
    }

    /**
     * The same optional categoryId prefix logic as getInspirationProductList: the "categoryId=…&"
     * fragment is either fully present or fully absent.
     */
    public static ApiRequest getAllReceivedSuggests(String categoryId, PagingState state) {
        String endPoint = "https://app.example/api-prod/suggest/friend/suggestion?" +
                (CommonUtils.isNullOrEmpty(categoryId) ? "" :
                        ("categoryId=" + categoryId + "&")) +
                "pageSize=" + state.limit +
                "&pageNumber=" + state.lastSyncId;
        return new ApiRequest(0, endPoint, "getAllReceivedSuggestList");
    }

    /**
     * A fixed GET that returns only a count, so it needs no paging.
     */
    public static ApiRequest getUnreadNotificationCount() {
        return new ApiRequest(0, "https://app.example/api-prod/notification/count/unread", "getUnReadNotificationCount");
    }

    public static ApiRequest getChatConfig() {
        return new ApiRequest(0, "https://app.example/api-prod/chat/config?osType=android", "getChatConfig");
    }

    /**
     * PUT on the event id path. The same path with code 3 is deleteEvent.
     */
    public static ApiRequest updateEvent(String id) {
        return new ApiRequest(2, "https://app.example/api-prod/event/" + id, "putUpdateEvent");
    }

    /**
     * Builds the same chat path as sendWishMessage and adds paging, but sends it with code 2
     * (PUT), not 0. This matches the "getPut" label.
     */
    public static ApiRequest getChatMessages(String chatId, String recipientId, long sequence, PagingState state) {
        String endPoint = "https://app.example/api-prod/chat/wish/" + chatId + "/recevierId/" +
                recipientId + "/sequence/" + sequence +
                "?pageSize=" + state.limit +
                "&pageNumber=" + state.lastSyncId;
        return new ApiRequest(2, endPoint, "getPutChatMessages");
    }

    public static ApiRequest updateGroup(String groupId) {
        return new ApiRequest(2, "https://app.example/api-prod/friend/group/" + groupId, "putUpdateGroup");
    }

    /**
     * A paged GET keyed only by chatId.
     */
    public static ApiRequest getChatUsers(String chatId, PagingState state) {
        String endPoint = "https://app.example/api-prod/chat/" + chatId +
                "?pageSize=" + state.limit +
                "&pageNumber=" + state.lastSyncId;
        return new ApiRequest(0, endPoint, "getChatUsers");
    }

    /**
     * PUT on the user collection with no id, so it targets the current session's user as
     * identified by the server.
     */
    public static ApiRequest updateMyInfo() {
        return new ApiRequest(2, "https://app.example/api-prod/user", "putUpdateMyInfo");
    }

    /**
     * PUT on a path that combines a wish id and a user id, in the order wish then user.
     */
    public static ApiRequest clearWishMessages(String wishId, String buyerId) {
        String endPoint = "https://app.example/api-prod/chat/clear/wish/" +
                wishId + "/user/" + buyerId;
        return new ApiRequest(2, endPoint, "putClearWishMessage");
    }

    public static ApiRequest updateWish(String wishId) {
        String endPoint = "https://app.example/api-prod/wish/" + wishId;
        return new ApiRequest(2, endPoint, "putUpdateWish");
    }

    /**
     * Creation calls POST to a collection path, while their matching image uploads PUT to that
     * collection's "/image" child, as in the group, suggest and wish pairs below.
     */
    public static ApiRequest createEvent() {
        String endPoint = "https://app.example/api-prod/event";
        return new ApiRequest(1, endPoint, "postCreateEvent");
    }

    /**
     * PUT to a fixed image path, so the group being changed is not identified in the URL.
     */
    public static ApiRequest uploadMyGroupPic() {
        String endPoint = "https://app.example/api-prod/friend/group/image";
        return new ApiRequest(2, endPoint, "putUploadMyGroupPic");
    }

    public static ApiRequest createGroup() {
        String endPoint = "https://app.example/api-prod/friend/group";
        return new ApiRequest(1, endPoint, "postCreateGroup");
    }

    /**
     * PUT to the user image path, with no user id in the URL.
     */
    public static ApiRequest uploadMyProfilePic() {
        String endPoint = "https://app.example/api-prod/user/image";
        return new ApiRequest(2, endPoint, "putUploadMyProfilePic");
    }

    public static ApiRequest createSuggest() {
        String endPoint = "https://app.example/api-prod/suggest";
        return new ApiRequest(1, endPoint, "postCreateSuggest");
    }

    /**
     * An image upload for suggestions, paired with the POST in createSuggest.
     */
    public static ApiRequest uploadSuggestionPic() {
        String endPoint = "https://app.example/api-prod/suggest/image";
        return new ApiRequest(2, endPoint, "putUploadSuggestionPic");
    }

    public static ApiRequest createWish() {
        String endPoint = "https://app.example/api-prod/wish";
        return new ApiRequest(1, endPoint, "postCreateWish");
    }

    /**
     * An image upload for wishes, paired with the POST in createWish.
     */
    public static ApiRequest uploadWishPic() {
        String endPoint = "https://app.example/api-prod/wish/image";
        return new ApiRequest(2, endPoint, "putUploadWishPic");
    }

    /**
     * A fixed GET with no parameters.
     */
    public static ApiRequest getCurrentSessionInfo() {
        return new ApiRequest(0, "https://app.example/api-prod/session", "getCurrentSessionInfo");
    }

    /**
     * The path segment "friend-by-userid" looks up a friend record from a user id, not from a
     * friend id.
     */
    public static ApiRequest getUserFriendInfo(String userId) {
        String endPoint = "https://app.example/api-prod/friend-by-userid/" + userId;
        return new ApiRequest(0, endPoint, "getUserFriendInfo");
    }

    public static ApiRequest getCurrencySymbols() {
        return new ApiRequest(0, "https://app.example/api-prod/currency", "getCurrenySymbols");
    }

    /**
     * A POST to a fixed path. Which link was clicked is not encoded in the URL.
     */
    public static ApiRequest recordUserLinkClick() {
        return new ApiRequest(1, "https://app.example/api-prod/user/click", "postUserLinkClick");
    }

    public static ApiRequest deleteEvent(String eventId) {
        return new ApiRequest(3, "https://app.example/api-prod/event/" + eventId, "deleteEvent");
    }

    public static ApiRequest getWishCategories() {
        return new ApiRequest(0, "https://app.example/api-prod/wish/category", "getWishCatList");
    }

    /**
     * DELETE on the same group path that updateGroup PUTs to.
     */
    public static ApiRequest deleteGroup(String groupId) {
        return new ApiRequest(3, "https://app.example/api-prod/friend/group/" + groupId, "deleteGroup");
    }

    /**
     * Same wish id path family as claimWish, with an extra "/anonymous" segment. Both are PUT.
     */
    public static ApiRequest claimWishAnonymously(String wishId) {
        String endPoint = "https://app.example/api-prod/wish/" + wishId + "/claim/anonymous";
        return new ApiRequest(2, endPoint, "putWishClaimAnonymous");
    }

    /**
     * DELETE on the bare notification collection, with no id or filter.
     */
    public static ApiRequest deleteAllNotifications() {
        return new ApiRequest(3, "https://app.example/api-prod/notification", "deleteAllMyNotifications");
    }

    public static ApiRequest claimWish(String wishId) {
        String endPoint = "https://app.example/api-prod/wish/" + wishId + "/claim";
        return new ApiRequest(2, endPoint, "putWishClaim");
    }

    /**
     * DELETE on the wallet root, with no id.
     */
    public static ApiRequest deleteWallet() {
        return new ApiRequest(3, "https://app.example/api-prod/wallet", "deleteWallet");
    }

    /**
     * The wish state changes (claim, unclaim, fulfill, report) are all PUT requests to the wish id
     * path plus an action segment.
     */
    public static ApiRequest fulfillWish(String wishId) {
        String endPoint = "https://app.example/api-prod/wish/" + wishId + "/fulfill";
        return new ApiRequest(2, endPoint, "putWishFulfill");
    }

    /**
     * DELETE on the wish id path, which updateWish also PUTs to.
     */
    public static ApiRequest deleteWish(String wishId) {
        String endPoint = "https://app.example/api-prod/wish/" + wishId;
        return new ApiRequest(3, endPoint, "deleteWish");
    }

    /**
     * A paged like-details GET for a wish.
     */
    public static ApiRequest getWishLikeDetails(String wishId, PagingState state) {
        String endPoint = "https://app.example/api-prod/wish/" + wishId + "/like/details" +
                "?pageSize=" + state.limit +
                "&pageNumber=" + state.lastSyncId;
        return new ApiRequest(0, endPoint, "getWishLikeDetails");
    }

    /**
     * PUT on a fixed path, so recipients are not in the URL.
     */
    public static ApiRequest sendEmailInvite() {
        String endPoint = "https://app.example/api-prod/invite";
        return new ApiRequest(2, endPoint, "putEmailInvite");
    }

    /**
     * POST toggle for a wish. It matches the suggest and product toggles.
     */
    public static ApiRequest toggleWishLike(String wishId) {
        String endPoint = "https://app.example/api-prod/wish/" + wishId + "/like/toggle";
        return new ApiRequest(1, endPoint, "postWishLikeUnLike");
    }

    /**
     * details is fixed to true here, unlike getWish and getSuggest, and is combined with paging.
     */
    public static ApiRequest getEventDetails(String eventId, PagingState state) {
        String endPoint = "https://app.example/api-prod/event/" + eventId +
                "?details=true" +
                "&pageSize=" + state.limit +
                "&pageNumber=" + state.lastSyncId;
        return new ApiRequest(0, endPoint, "getEventDetails");
    }

    /**
     * PUT report action on the wish id path.
     */
    public static ApiRequest reportWish(String wishId) {
        String endPoint = "https://app.example/api-prod/wish/" + wishId + "/report";
        return new ApiRequest(2, endPoint, "putWishReport");
    }

    public static ApiRequest getEventTypes() {
        return new ApiRequest(0, "https://app.example/api-prod/event/type", "getEventTypeList");
    }

    /**
     * PUT on "/unclaim", which is the reverse action to the claim paths.
     */
    public static ApiRequest unclaimWish(String wishId) {
        String endPoint = "https://app.example/api-prod/wish/" + wishId + "/unclaim";
        return new ApiRequest(2, endPoint, "putWishUnClaim");
    }

    /**
     * Not paged: only the current date from CommonUtils.getCurrentDate is sent, formatted by
     * formatDateSlash.
     */
    public static ApiRequest getFriendsTopUpcomingEvents() {
        String endPoint = "https://app.example/api-prod/event/upcoming" +
                "?date=" + CommonUtils.formatDateSlash(CommonUtils.getCurrentDate());
        return new ApiRequest(0, endPoint, "getFriendsTopUpcomingEventList");
    }

    /**
     * The same boolean details switch as getSuggest, here on the wish id path.
     */
    public static ApiRequest getWish(String wishId, boolean details) {
        String endPoint = "https://app.example/api-prod/wish/" + wishId + "?" +
                "details=" + details;
        return new ApiRequest(0, endPoint, "getWish");
    }

    /**
     * A fixed GET with no parameters.
     */
    public static ApiRequest getImageUrlsMeta() {
        return new ApiRequest(0, "https://app.example/api-prod/image/meta", "getImageUrlsMeta");
    }

    /**
     * A POST to a fixed path. The feedback content is not in the URL.
     */
    public static ApiRequest sendInAppFeedback() {
        return new ApiRequest(1, "https://app.example/api-prod/feedback", "postInAppFeedback");
    }
}

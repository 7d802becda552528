package com.pelvilia.android.api;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.events.Event;
import com.pelvilia.android.logging.ApiLogger;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.notification.NotificationItem;
import com.pelvilia.android.onboarding.OnBoardingItem;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.wallet.Currency;
import com.pelvilia.android.wallet.WalletData;
import com.pelvilia.android.wallet.WalletTransaction;
import com.pelvilia.android.wish.TimedFlag;
import com.pelvilia.android.wish.Wish;

/**
 * Static helpers that send one API request through ApiClient, parse the JSON body and pass the
 * result to a callback. A body that arrives but does not parse is logged with "200 OK", because
 * the request itself succeeded. Results that report a code use 200 for success and -9999 with
 * "Invalid Response" for an unusable body.
 */
public class ApiRequests2 {

    /**
     * Loads the next page of events. sPrevCount is the number of events the caller already holds.
     * The last page is reached when total <= sPrevCount + events parsed now. For example, total
     * 45, sPrevCount 40 and 5 parsed gives 45 <= 45, so lastPage becomes true.
     */
    public static void loadEvents(ScreenHost app,
                                  PagingState pagingState,
                                  int sPrevCount,
                                  ListResponseCallback<Event> callback) {
        String TAG = app.getTag();
        app.getContext().getApplicationContext();

        pagingState.loading = true;
        pagingState.page++;
        if (!pagingState.lastPage) {
            ApiRequest apiRequest = ApiRequests.getEvents(pagingState);
            String API = apiRequest.getUrl();
            // Nothing is requested once lastPage is set, and no callback is made in that case.
            ApiClient.execute(app, apiRequest, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jsonObject) {
                    List<Event> lsEvents = new ArrayList<>();
                    //Look for the list.
                    try {
                        // If "total" is missing, the outer catch runs and pagingState.total keeps
                        // its earlier value.
                        pagingState.total = jsonObject.getLong("total");

                        JSONArray jsonArray = jsonObject.getJSONArray("events");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each entry has its own try, so one entry missing a required field is
                            // logged and skipped and the rest of the page is kept.
                            try {
                                JSONObject eventObj = jsonArray.getJSONObject(i);
                                String id = eventObj.getString("id");
                                String name = eventObj.getString("name");
                                String desc = eventObj.getString("description");
                                String eventDate = eventObj.getString("eventDate");

                                JSONObject et = eventObj.getJSONObject("eventType");
                                String typeId = et.getString("id");
                                String typeName = et.getString("name");

                                Event event = new Event(id, name, desc, typeId, typeName);
                                event.setFormattedDate(CommonUtils.formatDate(eventDate));
                                lsEvents.add(event);
                            } catch (JSONException e) {
                                ApiLogger.logError(TAG, API, "200 OK", e + "");
                            }
                        }
                    } catch (JSONException e) {
                        // A missing "total" or "events" still ends in a 200 result, with whatever
                        // events were parsed before the failure, possibly none.
                        ApiLogger.logError(TAG, API, "200 OK", e + "");
                    }

                    pagingState.loading = false;
                    // Skipped entries do not count as loaded. For example, total 45, sPrevCount 40
                    // and 4 of 5 parsed gives 44 < 45, so another page is requested.
                    if (pagingState.total <= (sPrevCount + lsEvents.size())) {
                        pagingState.lastPage = true;
                    }

                    callback.onResult(200, lsEvents, null);
                }
                @Override
                public void a(c.b.e.a_2 error) {
                    // Undoes the page increment so the next call asks for the same page again.
                    pagingState.page--;
                    handleListError(app, API, error, callback);
                }
            });
        }
    }

    /**
     * Loads the next page of wallet transactions into sWallet. Budget, balance, expenses and
     * currency are overwritten by each page, and transactions are appended. The callback always
     * receives the same sWallet instance that was passed in.
     */
    public static void loadWalletTransactions(ScreenHost app,
                                              WalletData sWallet,
                                              int sCurrency,
                                              PagingState pagingState,
                                              ResponseCallback<WalletData> callback) {
        final String TAG = app.getTag();
        app.getContext().getApplicationContext();
        if (!pagingState.lastPage) {
            pagingState.loading = true;
            pagingState.page++;
            ApiRequest apiRequest = ApiRequests.getWalletTransactions(pagingState);
            ApiClient.execute(app, apiRequest, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jsonObject) {
                    int sCode = 200;
                    String sMessage = "";

                    List<WalletTransaction> lsTransactions = new ArrayList<>();
                    //Look for the list.
                    if (sWallet.getTransactions() == null) {
                        sWallet.setTransactions(new ArrayList<WalletTransaction>());
                    }
                    // The count already held is read from the wallet itself rather than passed in,
                    // so it is taken before this page is appended.
                    int sPreviousItems = sWallet.getTransactions().size();

                    try {
                        pagingState.total = jsonObject.getLong("total");

                        // Summary values are set before the transactions are parsed. A failure
                        // later in the body can leave them updated while no transactions are
                        // added.
                        double budget = jsonObject.getDouble("budget");
                        double balance = jsonObject.getDouble("balance");
                        double expenses = jsonObject.getDouble("expenses");

                        sWallet.setBudget(budget);
                        sWallet.setBalance(balance);
                        sWallet.setExpenses(expenses);

                        JSONObject jsonCurrency = jsonObject.getJSONObject("currency");
                        String id = jsonCurrency.getString("id");
                        String name = jsonCurrency.getString("name");
                        String symbol = jsonCurrency.getString("symbol");
                        Currency currency = new Currency(id, name, symbol);
                        sWallet.setCurrency(currency);

                        JSONArray jsonArray = jsonObject.getJSONArray("transactions");
                        // Declared outside the loop, but every entry assigns it before reading it.
                        String type = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject txObj = jsonArray.getJSONObject(i);
                                String txId = txObj.getString("id");
                                double amount = txObj.getDouble("amount");
                                String createdOn = txObj.getString("createdOn");
                                JSONObject details = txObj.getJSONObject("details");
                                type = details.getString("type");
                                String message = details.getString("message");

                                WalletTransaction tx = new WalletTransaction(txId, amount, type, createdOn);

                                tx.setMessage(message);

                                // Types are compared without regard to case. Only wish and plain
                                // transactions are kept, and a wish transaction also needs a
                                // complete "wish" object.
                                if (type.equalsIgnoreCase(WalletTransaction.TYPE_WISH)) {
                                    JSONObject wishJson = details.getJSONObject("wish");
                                    String wishId = wishJson.getString("id");
                                    String wishName = wishJson.getString("name");

                                    JSONObject jsonProfile = wishJson.getJSONObject("owner");
                                    String ownerId = jsonProfile.getString("id");
                                    String ownerName = jsonProfile.getString("name");

                                    // A friend id is set only when the owner is marked as a friend
                                    // and the id is non-empty. Otherwise the profile has only an
                                    // id and a name.
                                    String ownerFriendId = jsonProfile.optString("friendId", "");
                                    boolean ownerIsFriend = jsonProfile.optBoolean("isFriend", false);
                                    UserProfile profile = new UserProfile(ownerId, ownerName);
                                    if (ownerIsFriend) {
                                        if (ownerFriendId != null && !ownerFriendId.isEmpty()) {
                                            profile.setFriendId(ownerFriendId);
                                        }
                                    }
                                    // The transaction details carry only the wish id and name, so
                                    // the description is empty.
                                    Wish wish = new Wish(wishId, wishName, "");
                                    wish.setOwner(profile);
                                    tx.setWish(wish);
                                } else if (!type.equalsIgnoreCase(WalletTransaction.TYPE_PLAIN)) {
                                    // Transactions of other types are skipped.
                                    continue;
                                }
                                lsTransactions.add(tx);
                            } catch (JSONException e) {
                                ApiLogger.logError(TAG, apiRequest.getUrl(), "200 OK", e + "");
                            }
                        }
                            // Appends this page only after the whole array is read. If the body
                            // fails before this point, nothing is appended.
                            if (sWallet.getTransactions() == null) {
                                sWallet.setTransactions(new ArrayList<WalletTransaction>());
                            } else {
                                sWallet.getTransactions().addAll(lsTransactions);
                            }

                    } catch (JSONException e) {
                        ApiLogger.logError(TAG, apiRequest.getUrl(), "200 OK", e + "");
                        sCode = -9999;
                        sMessage = "Invalid Response";
                    } catch (NullPointerException e) {
                        ApiLogger.logError(TAG, apiRequest.getUrl(), "200 OK", e + "");
                        sCode = -9999;
                        sMessage = "Invalid Response";
                    }
                    pagingState.loading = false;
                    // Transactions skipped for their type, or for missing fields, lower this
                    // count. lastPage then stays false until total is reached.
                    if (pagingState.total <= (sPreviousItems + lsTransactions.size())) {
                        pagingState.lastPage = true;
                    }
                    callback.onResult(sCode, sWallet, sMessage);
                }
                @Override
                public void a(c.b.e.a_2 error) {
                    pagingState.page--;
                    // Restores the page number so a later call retries the same page.
                    handleError(app, apiRequest.getUrl(), error, callback);
                }
            });
        }
    }

    /**
     * Loads the next page of wishes for one profile. The page is advanced and loading is set only
     * when lastPage is false.
     */
    public static void loadProfileWishes(ScreenHost app,
                                         String profileId,
                                         PagingState pagingState,
                                         int sPrevCount,
                                         ListResponseCallback<Wish> callback) {
        String TAG = app.getTag();
        app.getContext().getApplicationContext();
        if (!pagingState.lastPage) {
            pagingState.loading = true;
            pagingState.page++;
            ApiRequest apiRequest = ApiRequests.getProfileWishes(pagingState, profileId);
            String API = apiRequest.getUrl();
            ApiClient.execute(app, apiRequest, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jsonObject) {
                    List<Wish> lsWishes = new ArrayList<>();
                    //Look for the list.
                    try {
                        pagingState.total = jsonObject.getLong("total");

                        JSONArray jsonArray = jsonObject.getJSONArray("wishes");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject wishObj = jsonArray.getJSONObject(i);
                                String id = wishObj.getString("id");
                                String name = wishObj.getString("name");
                                String desc = wishObj.getString("description");
                                // The like, privacy and report fields are optional and default to
                                // false or 0. The id, name, description, category, owner,
                                // wishState and createdAt are required, and a wish missing any of
                                // them is skipped.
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
                                wish.setWishState(wishState);
                                wish.setOwner(new UserProfile(ownerId, ownerName));
                                wish.setLikes(isLikedByMe, likeCount);
                                wish.setCategory(categoryId, categoryName);
                                wish.setPrivate(isWishPrivate);
                                wish.setPublic(isWishPublic);
                                wish.setReported(isReported);
                                wish.setCreatedAt(ownerCreatedAt);
                                lsWishes.add(wish);
                            } catch (JSONException e) {
                                ApiLogger.logError(TAG, API, "200 OK", e + "");
                            }
                        }
                    } catch (JSONException e) {
                        ApiLogger.logError(TAG, API, "200 OK", e + "");
                    }

                    pagingState.loading = false;
                    // Uses the same rule as the events list: last page when total <= sPrevCount +
                    // wishes parsed now.
                    if (pagingState.total <= (sPrevCount + lsWishes.size())) {
                        pagingState.lastPage = true;
                    }
                    callback.onResult(200, lsWishes, null);
                }
                @Override
                public void a(c.b.e.a_2 error) {
                    pagingState.page--;
                    handleListError(app, API, error, callback);
                }
            });
        }
    }

    /**
     * Loads the next page of the general wish list. It parses wishes with the same rules as
     * loadProfileWishes.
     */
    public static void loadWishes(ScreenHost app,
                                  PagingState pagingState,
                                  int sPrevCount,
                                  ListResponseCallback<Wish> callback) {
        String TAG = app.getTag();
        app.getContext().getApplicationContext();
        pagingState.loading = true;
        pagingState.page++;
        if (!pagingState.lastPage) {
            ApiRequest apiRequest = ApiRequests.getWishes(pagingState);
            String API = apiRequest.getUrl();
            ApiClient.execute(app, apiRequest, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jsonObject) {
                    List<Wish> lsWishes = new ArrayList<>();
                    //Look for the list.
                    try {
                        pagingState.total = jsonObject.getLong("total");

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
                                wish.setWishState(wishState);
                                wish.setOwner(new UserProfile(ownerId, ownerName));
                                wish.setLikes(isLikedByMe, likeCount);
                                wish.setCategory(categoryId, categoryName);
                                wish.setPrivate(isWishPrivate);
                                wish.setPublic(isWishPublic);
                                wish.setReported(isReported);
                                wish.setCreatedAt(ownerCreatedAt);
                                lsWishes.add(wish);
                            } catch (JSONException e) {
                                ApiLogger.logError(TAG, API, "200 OK", e + "");
                            }
                        }
                    } catch (JSONException e) {
                        ApiLogger.logError(TAG, API, "200 OK", e + "");
                    }

                    pagingState.loading = false;
                    // For example, total 20, sPrevCount 10 and 10 parsed gives 20 <= 20, which
                    // sets lastPage.
                    if (pagingState.total <= (sPrevCount + lsWishes.size())) {
                        pagingState.lastPage = true;
                    }
                    callback.onResult(200, lsWishes, null);
                }
                @Override
                public void a(c.b.e.a_2 error) {
                    handleListError(app, API, error, callback);
                }
            });
        }
    }

    /**
     * Loads all onboarding items in one unpaged request.
     */
    public static void loadOnBoarding(ScreenHost app,
                                      ListResponseCallback<OnBoardingItem> callback) {
        String TAG = app.getTag();

        ApiRequest apiRequest = ApiRequests.getOnBoarding();
        ApiClient.execute(app, apiRequest, null, new c.b.g.g_2() {
            @Override
            public void b(JSONObject jsonObject) {
                int sCode = 200;
                String sMessage = "";
                List<OnBoardingItem> lsItems = new ArrayList<>();
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("onBoarding");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject itemJson = jsonArray.getJSONObject(i);
                            String id = itemJson.getString("id");
                            // Only "id" is required. A missing title becomes an empty string
                            // before formatting, and a missing url becomes "".
                            String title = itemJson.optString("title");
                            String url = itemJson.optString("url", "");
                            title = CommonUtils.formatText(title);
                            OnBoardingItem item = new OnBoardingItem(id, title, url);
                            lsItems.add(item);
                        } catch (JSONException e) {
                            ApiLogger.logError(TAG, apiRequest.getUrl(), "200 OK", e + "");
                        }
                    }
                } catch (NullPointerException | JSONException e) {
                    ApiLogger.logError(TAG, apiRequest.getUrl(), "200 OK", e + "");
                    sCode = -9999;
                    sMessage = "Invalid Response";
                }
                callback.onResult(sCode, lsItems, sMessage);
            }
            @Override
            public void a(c.b.e.a_2 error) {
                handleListError(app, apiRequest.getUrl(), error, callback);
            }
        });
    }

    /**
     * Toggles the like state for productId. A null or empty id is rejected with -9999 and no
     * request is made.
     */
    public static void toggleLike(ScreenHost app,
                                  String productId,
                                  ResponseCallback<TimedFlag> callback) {
        if (productId != null && !productId.isEmpty()) {
            app.getTag();
            ApiRequest apiRequest = ApiRequests.toggleLike(productId);
            String API = apiRequest.getUrl();
            ApiClient.execute(app, apiRequest, null, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jsonObject) {
                    TimedFlag likeFlag = new TimedFlag(false, 0);
                    // Missing fields give false and 0, so an empty body is reported as unliked
                    // with a count of 0.
                    boolean isLiked = jsonObject.optBoolean("isLiked", false);
                    long likeCount = jsonObject.optLong("likeCount", 0);
                    likeFlag = new TimedFlag(isLiked, likeCount);
                    String message = "";
                    // The message follows the state returned by the server, not the state before
                    // the toggle.
                    if (!isLiked) {
                        message = "Product is Unliked";
                    } else {
                        message = "Product is Liked";
                    }
                    callback.onResult(200, likeFlag, message);
                }
                @Override
                public void a(c.b.e.a_2 error) {
                    handleError(app, API, error, callback);
                }
            });
        } else {
            callback.onResult(-9999, null, "Product Details Can't be Empty.");
        }
    }

    /**
     * Marks one notification as read. A null item or an empty id returns without a request and
     * without calling the callback.
     */
    public static void markNotificationRead(ScreenHost app,
                                            NotificationItem item,
                                            ResponseCallback<NotificationItem> callback) {
        if (item != null && (item.getId() != null && !item.getId().isEmpty())) {
            String TAG = app.getTag();
            ApiRequest apiRequest = ApiRequests.markNotificationsRead();

            // The request body is {"ids": [id]}, a one-element array, although the endpoint is
            // called for notifications in general.
            JSONObject postData = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                array.put(item.getId());
                postData.put("ids", array);
            } catch (JSONException e) {
                // If building the body fails, the error is only logged and the request is still
                // sent with whatever postData holds.
                AppLogger.logError(TAG, e + "");
            }

            ApiClient.execute(app, apiRequest, postData, new c.b.g.g_2() {
                @Override
                public void b(JSONObject jsonObject) {
                    //Mark the notification as read.
                    item.setRead(true);
                    // The response body is not read. The item is marked read in place only after a
                    // response is received, and the same instance is returned.
                    callback.onResult(200, item, "");
                }
                @Override
                public void a(c.b.e.a_2 error) {
                    handleError(app, apiRequest.getUrl(), error, callback);
                }
            });
        }
    }
}

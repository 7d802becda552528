/*
 * Loads three sets of app configuration from the API and persists each one: wish categories, image
 * and video urls, and messaging limits. Each public method builds its request through ApiRequests,
 * hands it to ApiClient with an anonymous callback, and returns at once. The parsing and saving
 * happen in that callback's b override, and the a override forwards to ApiRequests2.handleError
 * with the request url. Parse problems are logged through ApiLogger and skipped rather than
 * thrown, so a partly broken response still stores whatever could be read.
 */
package com.pelvilia.android.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import c.b.e.a_2;
import c.b.g.f_2;
import c.b.g.g_2;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.logging.ApiLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.wish.add_wish.WishType;

/**
 * Static requests that load app config data and store the results.
 */

public class AppConfigApi {

    /**
     * Fetches the list of wish categories.
     * <p>
     * A {@code WishType} object is formed from the id and name of each category
     * and the list of {@code WishType} objects is stored.
     *
     * @param screen instance of {@code ScreenHost} holding this resource.
     */
    public static void loadCategories(final ScreenHost screen) {

        // Captured as a final local so the anonymous callback can use it in its log calls.
        final String tag = screen.getTag();

        final ApiRequest request = ApiRequests.getWishCategories();

        // The array variant is used because the callback reads the reply as a JSONArray, one
        // object per category.
        ApiClient.postJsonArray(screen, request, null, new f_2() {

            @Override
            public void b(JSONArray response) {

                JSONObject category;

                String id;
                String name;

                ArrayList<WishType> categories = new ArrayList<>();

                try {

                    // Each element is parsed in its own try, so a malformed one (not an object, or
                    // missing id or name) is logged and skipped while the rest are kept; for
                    // example, three elements where the second lacks "name" give a list of two.
                    for (int i = 0; i < response.length(); i++) {

                        try {

                            category = response.getJSONObject(i);
                            id = category.getString("id");
                            // Only the display name is capitalised through CommonUtils; the id is
                            // kept as received.
                            name = CommonUtils.capitalizeFirst(category.getString("name"));

                            categories.add(new WishType(id, name));

                        } catch (JSONException e) {
                            ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + e);
                        }
                    }

                } catch (NullPointerException e) {
                    // A null response makes response.length() throw here, leaving the list empty;
                    // that empty list is still passed to the store below.
                    ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + e);
                }

                //store wish categories

                WishCategoryStore.saveWishCategories(screen.getContext().getApplicationContext(), categories);

            }

            @Override
            public void a(a_2 response) {
                // Nothing is saved on this path.
                ApiRequests2.handleError(screen, request.getUrl(), response, null);
            }
        });
    }

    /**
     * Fetches the home picture and video urls and the picture urls of each image type.
     * <p>
     * The url is obtained from the 'url' attribute of each object.
     * <p>
     * The suffix is obtained from the 'suffix' attribute of the objects in the 'dimensions' object.
     * For example, the 'small' dimension suffix is {@code obj.dimensions.small.suffix};
     * a missing dimension gives an empty suffix.
     * <p>
     * The stored urls are loaded afterwards, also when the request fails.
     *
     * @param screen instance of {@code ScreenHost} holding this resource.
     */
    public static void loadHomeConfig(final ScreenHost screen) {

        final String tag = screen.getTag();

        final ApiRequest request = ApiRequests.getImageUrlsMeta();

        // The object variant is used because the reply is a single JSON object keyed by section
        // name.
        ApiClient.postJson(screen, request, null, new g_2() {

            @Override
            public void b(JSONObject response) {

                JSONObject homeWrapperObj;
                JSONObject homeVideoObj;
                String homeUrl;
                String homeVideoUrl;

                JSONObject userObj;
                JSONObject groupObj;
                JSONObject wishObj;
                JSONObject suggestObj;
                JSONObject productObj;
                JSONObject eventTypeObj;
                JSONObject wishCategoryObj;
                JSONObject sayThanksObj;
                JSONObject onBoardingObj;
                JSONObject tutorialObj;

                // Store keys in the same order as the objects array filled below: mapKeys[i] names
                // where objects[i] is saved, so the two orders must change together.
                String mapKeys[] = {
                        "STR_PROFILE_PIC_SF",
                        "STR_GROUP_PIC_SF",
                        "STR_WISH_PIC_SF",
                        "STR_SUGGEST_PIC_SF",
                        "STR_INSPIRE_PRODUCT_PIC_SF",
                        "STR_EVENT_TYPE_PIC_SF",
                        "STR_WISH_CAT_PIC_SF",
                        "STR_SAY_THANKS_GIF_PIC_SF",
                        "STR_ON_BOARDING_PIC_SF",
                        "STR_TUTORIAL_PIC_SF"
                };

                // Sized to match mapKeys; a slot stays null when its section is absent from the
                // response.
                JSONObject objects[] = new JSONObject[10];
                JSONObject objectDimensions;

                JSONObject objectDimensionSmall;
                JSONObject objectDimensionMedium;
                JSONObject objectDimensionLarge;

                String objectUrl;

                String objectSuffixSmall;
                String objectSuffixMedium;
                String objectSuffixLarge;

                try {

                    // The home picture and video are optional sections holding only a url; a
                    // missing section skips its save, while a section without "url" saves an empty
                    // string.
                    homeWrapperObj = response.optJSONObject("home");
                    if (homeWrapperObj != null) {
                        homeUrl = homeWrapperObj.optString("url", "");
                        ImageUrlStore.saveHomeScreenPicUrl(screen.getContext().getApplicationContext(), homeUrl);
                    }

                    homeVideoObj = response.optJSONObject("homeVideo");
                    if (homeVideoObj != null) {
                        homeVideoUrl = homeVideoObj.optString("url", "");
                        ImageUrlStore.saveHomeScreenVideoUrl(screen.getContext().getApplicationContext(), homeVideoUrl);
                    }

                    // Each optional section goes into a fixed slot, e.g. "wishes" into objects[2],
                    // which the loop saves under "STR_WISH_PIC_SF".
                    userObj = response.optJSONObject("users");
                    objects[0] = userObj;

                    groupObj = response.optJSONObject("groups");
                    objects[1] = groupObj;

                    wishObj = response.optJSONObject("wishes");
                    objects[2] = wishObj;

                    suggestObj = response.optJSONObject("suggest");
                    objects[3] = suggestObj;

                    productObj = response.optJSONObject("product");
                    objects[4] = productObj;

                    eventTypeObj = response.optJSONObject("eventTypes");
                    objects[5] = eventTypeObj;

                    wishCategoryObj = response.optJSONObject("categories");
                    objects[6] = wishCategoryObj;

                    sayThanksObj = response.optJSONObject("thanks");
                    objects[7] = sayThanksObj;

                    onBoardingObj = response.optJSONObject("onBoarding");
                    objects[8] = onBoardingObj;

                    tutorialObj = response.optJSONObject("tutorial");
                    objects[9] = tutorialObj;

                    for (int i = 0; i < objects.length; i++) {

                        // Absent sections are skipped without logging.
                        if (objects[i] != null) {

                            try {

                                // url and dimensions are required: if either is missing, getString
                                // or getJSONObject throws, the whole section is logged and not
                                // saved, and the loop moves on to the next section.
                                objectUrl = objects[i].getString("url");

                                objectDimensions = objects[i].getJSONObject("dimensions");

                                // Reset for every section so a suffix from the previous section
                                // never carries over.
                                objectSuffixSmall = "";
                                objectSuffixMedium = "";
                                objectSuffixLarge = "";

                                objectDimensionSmall = objectDimensions.optJSONObject("small");
                                objectDimensionMedium = objectDimensions.optJSONObject("medium");
                                objectDimensionLarge = objectDimensions.optJSONObject("large");

                                // optString without a fallback also gives an empty string when a
                                // dimension exists but has no suffix, so all three suffixes end up
                                // as text, never null.
                                if (objectDimensionSmall != null) {
                                    objectSuffixSmall = objectDimensionSmall.optString("suffix");
                                }

                                if (objectDimensionMedium != null) {
                                    objectSuffixMedium = objectDimensionMedium.optString("suffix");
                                }

                                if (objectDimensionLarge != null) {
                                    objectSuffixLarge = objectDimensionLarge.optString("suffix");
                                }

                                //store image urls

                                ImageUrlStore.saveUrls(
                                        screen.getContext().getApplicationContext(),
                                        mapKeys[i], objectUrl, objectSuffixSmall, objectSuffixMedium, objectSuffixLarge);

                            } catch (JSONException e) {
                                ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + e);
                            }
                        }
                    }

                } catch (NullPointerException e) {
                    // Reached when response is null, at its first optJSONObject call, so nothing
                    // from this response is saved; the stored urls are still loaded below.
                    ApiLogger.logException(tag, request.getUrl(), "200 OK", "" + e);
                }

                //load stored image urls

                ImageUrlStore.loadFromPreferences(screen.getContext().getApplicationContext());

            }

            @Override
            public void a(a_2 response) {

                ApiRequests2.handleError(screen, request.getUrl(), response, null);

                //load previously stored urls

                ImageUrlStore.loadFromPreferences(screen.getContext().getApplicationContext());
            }
        });
    }

    /**
     * Fetches the messaging config options.
     * <p>
     * Options are the polling interval in seconds (10 by default) and the maximum
     * number of characters in a message (200 by default). The config options are stored.
     *
     * @param screen instance of {@code ScreenHost} holding this resource.
     */
    public static void loadPollingConfig(final ScreenHost screen) {

        final String tag = screen.getTag();

        final ApiRequest request = ApiRequests.getChatConfig();
        final String endpoint = request.getUrl();

        ApiClient.postJson(screen, request, null, new g_2() {

            @Override
            public void b(JSONObject response) {

                // Initialised to the defaults so they survive a failed read, and optInt repeats
                // the same defaults for missing keys; a reply holding only pollingInSec 30 stores
                // 30 and 200.
                int pollingInSec = 10;
                int msgCharLimit = 200;

                try {

                    //seconds

                    pollingInSec = response.optInt("pollingInSec", 10);
                    msgCharLimit = response.optInt("msgCharLimit", 200);

                } catch (NullPointerException e) {
                    // Only a null response lands here; the defaults set above are then stored.
                    ApiLogger.logException(tag, endpoint, "200 OK", "" + e);
                }

                //store messaging config options

                MessagingConfig.saveMessagingConfig(screen.getContext().getApplicationContext(), pollingInSec, msgCharLimit);

            }

            @Override
            public void a(a_2 response) {
                // No messaging config is saved on this path.
                ApiRequests2.handleError(screen, request.getUrl(), response, null);
            }
        });
    }
}

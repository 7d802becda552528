/*
 * Keeps, in static memory, a base URL plus small, medium and large suffixes for each picture set,
 * and one home-screen picture URL and one video URL. The save methods write only to
 * SharedPreferences files; the in-memory values change only when loadFromPreferences copies those
 * files back in. Each set getter returns a two-element array of the base URL and the best suffix
 * for the requested size, falling back from large to medium to small.
 */
package com.pelvilia.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All state is static, so every caller in the process shares the same maps and strings.
 */
public class ImageUrlStore {
    // These strings are the 3 or 4 different resolution pics available for each
    // visual object.

    private static HashMap<String, String> profilePicUrls = new HashMap<>();
    /**
     * Like profilePicUrls, this map and each map below hold key_base_url and the three
     * key_*_suffix keys once loaded, and are empty before then.
     */
    private static HashMap<String, String> groupPicUrls = new HashMap<>();
    private static HashMap<String, String> wishPicUrls = new HashMap<>();
    private static HashMap<String, String> suggestPicUrls = new HashMap<>();
    private static HashMap<String, String> inspireProductPicUrls = new HashMap<>();
    private static HashMap<String, String> eventTypePicUrls = new HashMap<>();
    private static HashMap<String, String> wishCatPicUrls = new HashMap<>();
    private static HashMap<String, String> sayThanksGifPicUrls = new HashMap<>();
    private static HashMap<String, String> onBoardingPicUrls = new HashMap<>();
    private static HashMap<String, String> tutorialPicUrls = new HashMap<>();
    /**
     * These stay empty strings until loadFromPreferences reads the home-screen files; the save
     * methods below do not update them.
     */
    private static String homeScreenPicUrl = "";
    private static String homeScreenVideoUrl = "";


/////////////////////////// Home Screen Video/Pic and OnBoarding ////////////////////////////


    public static String getHomeScreenPicUrl() { return homeScreenPicUrl; }
    /**
     * Returns the cached value, not a fresh read of the preferences file.
     */
    public static String getHomeScreenVideoUrl() { return homeScreenVideoUrl; }

    /**
     * Writes the URL to its own one-key file with apply, which commits asynchronously;
     * homeScreenPicUrl keeps its old value until loadFromPreferences runs again.
     */
    static void saveHomeScreenPicUrl(final Context context, final String url) {
        final String SF_NAME = "STR_HOME_SCREEN_PIC_SF";
        SharedPreferences sf = context.getSharedPreferences(SF_NAME, Context.MODE_PRIVATE);
        final String KEY = "key_home_screen_pic_url";
        SharedPreferences.Editor editor = sf.edit();
        editor.putString(KEY, url);
        editor.apply();
    }

    /**
     * Same pattern as the picture save, but uses a separate file and key; homeScreenVideoUrl is
     * left unchanged.
     */
    static void saveHomeScreenVideoUrl(final Context context, final String url) {
        final String SF_NAME = "STR_HOME_SCREEN_VIDEO_SF";
        SharedPreferences sf = context.getSharedPreferences(SF_NAME, Context.MODE_PRIVATE);
        final String KEY = "key_home_screen_video_url";
        SharedPreferences.Editor editor = sf.edit();
        editor.putString(KEY, url);
        editor.apply();
    }

    /**
     * imageSize must be one of the key names themselves, and must not be null, because equals is
     * called on it. Example: asking for key_large_suffix when large is "" and medium is "_m"
     * returns {base, "_m"}. Any other value, including key_small_suffix or a typo, returns the
     * small suffix.
     */
    public static String[] getOnBoardingPicUrls(String imageSize) {
        String baseUrl = onBoardingPicUrls.get("key_base_url");
        String smallSuffix = onBoardingPicUrls.get("key_small_suffix");
        String mediumSuffix = onBoardingPicUrls.get("key_medium_suffix");
        String largeSuffix =  onBoardingPicUrls.get("key_large_suffix");
        String urlSuffix = smallSuffix;
        if (imageSize.equals("key_large_suffix")) {
            if (largeSuffix != null && !largeSuffix.isEmpty()) {
                urlSuffix = largeSuffix;
            } else if (mediumSuffix != null && !mediumSuffix.isEmpty()) {
                urlSuffix = mediumSuffix;
            }
        } else if (imageSize.equals("key_medium_suffix") &&
                (mediumSuffix != null && !mediumSuffix.isEmpty())) {
            urlSuffix = mediumSuffix;
        }
        return new String[]{baseUrl, urlSuffix};
    }

    /**
     * Applies the same size selection as getOnBoardingPicUrls, but to the tutorial set.
     */
    public static String[] getTutorialPicUrls(String imageSize) {
        String baseUrl = tutorialPicUrls.get("key_base_url");
        String smallSuffix = tutorialPicUrls.get("key_small_suffix");
        String mediumSuffix = tutorialPicUrls.get("key_medium_suffix");
        String largeSuffix =  tutorialPicUrls.get("key_large_suffix");
        String urlSuffix = smallSuffix;
        if (imageSize.equals("key_large_suffix")) {
            if (largeSuffix != null && !largeSuffix.isEmpty()) {
                urlSuffix = largeSuffix;
            } else if (mediumSuffix != null && !mediumSuffix.isEmpty()) {
                urlSuffix = mediumSuffix;
            }
        } else if (imageSize.equals("key_medium_suffix") &&
                (mediumSuffix != null && !mediumSuffix.isEmpty())) {
            urlSuffix = mediumSuffix;
        }
        return new String[]{baseUrl, urlSuffix};
    }



/////////////////////////// Pic URLs X 3 Resolutions ////////////////////////////



    public static String[] getProfilePicUrls(String imageSize) {
        // Medium is used only when it is non-empty, and otherwise small is kept. Small is returned
        // even when empty or null; before loadFromPreferences, both array entries are null.
        String baseUrl = profilePicUrls.get("key_base_url");
        String smallSuffix = profilePicUrls.get("key_small_suffix");
        String mediumSuffix = profilePicUrls.get("key_medium_suffix");
        String largeSuffix =  profilePicUrls.get("key_large_suffix");
        String urlSuffix = smallSuffix;
        if (imageSize.equals("key_large_suffix")) {
            if (largeSuffix != null && !largeSuffix.isEmpty()) {
                urlSuffix = largeSuffix;
            } else if (mediumSuffix != null && !mediumSuffix.isEmpty()) {
                urlSuffix = mediumSuffix;
            }
        } else if (imageSize.equals("key_medium_suffix") &&
                (mediumSuffix != null && !mediumSuffix.isEmpty())) {
            urlSuffix = mediumSuffix;
        }
        return new String[]{baseUrl, urlSuffix};
    }

    /**
     * Same selection over the group set: key_medium_suffix with an empty medium suffix yields the
     * small suffix.
     */
    public static String[] getGroupPicUrls(String imageSize) {
        String baseUrl = groupPicUrls.get("key_base_url");
        String smallSuffix = groupPicUrls.get("key_small_suffix");
        String mediumSuffix = groupPicUrls.get("key_medium_suffix");
        String largeSuffix =  groupPicUrls.get("key_large_suffix");
        String urlSuffix = smallSuffix;
        if (imageSize.equals("key_large_suffix")) {
            if (largeSuffix != null && !largeSuffix.isEmpty()) {
                urlSuffix = largeSuffix;
            } else if (mediumSuffix != null && !mediumSuffix.isEmpty()) {
                urlSuffix = mediumSuffix;
            }
        } else if (imageSize.equals("key_medium_suffix") &&
                (mediumSuffix != null && !mediumSuffix.isEmpty())) {
            urlSuffix = mediumSuffix;
        }
        return new String[]{baseUrl, urlSuffix};
    }

    /**
     * Same selection over the wish set: key_large_suffix with large and medium both empty yields
     * the small suffix.
     */
    public static String[] getWishPicUrls(String imageSize) {
        String baseUrl = wishPicUrls.get("key_base_url");
        String smallSuffix = wishPicUrls.get("key_small_suffix");
        String mediumSuffix = wishPicUrls.get("key_medium_suffix");
        String largeSuffix =  wishPicUrls.get("key_large_suffix");
        String urlSuffix = smallSuffix;
        if (imageSize.equals("key_large_suffix")) {
            if (largeSuffix != null && !largeSuffix.isEmpty()) {
                urlSuffix = largeSuffix;
            } else if (mediumSuffix != null && !mediumSuffix.isEmpty()) {
                urlSuffix = mediumSuffix;
            }
        } else if (imageSize.equals("key_medium_suffix") &&
                (mediumSuffix != null && !mediumSuffix.isEmpty())) {
            urlSuffix = mediumSuffix;
        }
        return new String[]{baseUrl, urlSuffix};
    }

    /**
     * Same selection over the suggest set.
     */
    public static String[] getSuggestPicUrls(String imageSize) {
        String baseUrl = suggestPicUrls.get("key_base_url");
        String smallSuffix = suggestPicUrls.get("key_small_suffix");
        String mediumSuffix = suggestPicUrls.get("key_medium_suffix");
        String largeSuffix =  suggestPicUrls.get("key_large_suffix");
        String urlSuffix = smallSuffix;
        if (imageSize.equals("key_large_suffix")) {
            if (largeSuffix != null && !largeSuffix.isEmpty()) {
                urlSuffix = largeSuffix;
            } else if (mediumSuffix != null && !mediumSuffix.isEmpty()) {
                urlSuffix = mediumSuffix;
            }
        } else if (imageSize.equals("key_medium_suffix") &&
                (mediumSuffix != null && !mediumSuffix.isEmpty())) {
            urlSuffix = mediumSuffix;
        }
        return new String[]{baseUrl, urlSuffix};
    }

    /**
     * Same selection over the inspire product set.
     */
    public static String[] getInspireProductPicUrls(String imageSize) {
        String baseUrl = inspireProductPicUrls.get("key_base_url");
        String smallSuffix = inspireProductPicUrls.get("key_small_suffix");
        String mediumSuffix = inspireProductPicUrls.get("key_medium_suffix");
        String largeSuffix =  inspireProductPicUrls.get("key_large_suffix");
        String urlSuffix = smallSuffix;
        if (imageSize.equals("key_large_suffix")) {
            if (largeSuffix != null && !largeSuffix.isEmpty()) {
                urlSuffix = largeSuffix;
            } else if (mediumSuffix != null && !mediumSuffix.isEmpty()) {
                urlSuffix = mediumSuffix;
            }
        } else if (imageSize.equals("key_medium_suffix") &&
                (mediumSuffix != null && !mediumSuffix.isEmpty())) {
            urlSuffix = mediumSuffix;
        }
        return new String[]{baseUrl, urlSuffix};
    }

    /**
     * Same selection over the event type set.
     */
    public static String[] getEventTypePicUrls(String imageSize) {
        String baseUrl = eventTypePicUrls.get("key_base_url");
        String smallSuffix = eventTypePicUrls.get("key_small_suffix");
        String mediumSuffix = eventTypePicUrls.get("key_medium_suffix");
        String largeSuffix =  eventTypePicUrls.get("key_large_suffix");
        String urlSuffix = smallSuffix;
        if (imageSize.equals("key_large_suffix")) {
            if (largeSuffix != null && !largeSuffix.isEmpty()) {
                urlSuffix = largeSuffix;
            } else if (mediumSuffix != null && !mediumSuffix.isEmpty()) {
                urlSuffix = mediumSuffix;
            }
        } else if (imageSize.equals("key_medium_suffix") &&
                (mediumSuffix != null && !mediumSuffix.isEmpty())) {
            urlSuffix = mediumSuffix;
        }
        return new String[]{baseUrl, urlSuffix};
    }

    /**
     * Same selection over the wish category set.
     */
    public static String[] getWishCatPicUrls(String imageSize) {
        String baseUrl = wishCatPicUrls.get("key_base_url");
        String smallSuffix = wishCatPicUrls.get("key_small_suffix");
        String mediumSuffix = wishCatPicUrls.get("key_medium_suffix");
        String largeSuffix =  wishCatPicUrls.get("key_large_suffix");
        String urlSuffix = smallSuffix;
        if (imageSize.equals("key_large_suffix")) {
            if (largeSuffix != null && !largeSuffix.isEmpty()) {
                urlSuffix = largeSuffix;
            } else if (mediumSuffix != null && !mediumSuffix.isEmpty()) {
                urlSuffix = mediumSuffix;
            }
        } else if (imageSize.equals("key_medium_suffix") &&
                (mediumSuffix != null && !mediumSuffix.isEmpty())) {
            urlSuffix = mediumSuffix;
        }
        return new String[]{baseUrl, urlSuffix};
    }

    /**
     * Same selection over the say-thanks GIF set.
     */
    public static String[] getSayThanksGifPicUrls(String imageSize) {
        String baseUrl = sayThanksGifPicUrls.get("key_base_url");
        String smallSuffix = sayThanksGifPicUrls.get("key_small_suffix");
        String mediumSuffix = sayThanksGifPicUrls.get("key_medium_suffix");
        String largeSuffix =  sayThanksGifPicUrls.get("key_large_suffix");
        String urlSuffix = smallSuffix;
        if (imageSize.equals("key_large_suffix")) {
            if (largeSuffix != null && !largeSuffix.isEmpty()) {
                urlSuffix = largeSuffix;
            } else if (mediumSuffix != null && !mediumSuffix.isEmpty()) {
                urlSuffix = mediumSuffix;
            }
        } else if (imageSize.equals("key_medium_suffix") &&
                (mediumSuffix != null && !mediumSuffix.isEmpty())) {
            urlSuffix = mediumSuffix;
        }
        return new String[]{baseUrl, urlSuffix};
    }

    /**
     * Saves the base URL and the three suffixes of the pic set named by sfName.
     * baseUrl, smallSuffix, mediumSuffix and largeSuffix may contain any String. no impact
     * sfName = STR_PROFILE_PIC_SF, STR_GROUP_PIC_SF, STR_WISH_PIC_SF, STR_SUGGEST_PIC_SF,
     *          STR_INSPIRE_PRODUCT_PIC_SF, STR_EVENT_TYPE_PIC_SF, STR_WISH_CAT_PIC_SF,
     *          STR_SAY_THANKS_GIF_PIC_SF, STR_ON_BOARDING_PIC_SF, STR_TUTORIAL_PIC_SF
     */
    static void saveUrls(final Context context, final String sfName, String baseUrl,
                                String smallSuffix, String mediumSuffix, String largeSuffix) {
        // All four values go through one editor and one apply. The matching in-memory map is
        // unchanged until loadFromPreferences runs. A file name outside that method's list is
        // stored but never read back by this class.
        SharedPreferences sf = context.getSharedPreferences(sfName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("key_base_url", baseUrl);
        editor.putString("key_small_suffix", smallSuffix);
        editor.putString("key_medium_suffix", mediumSuffix);
        editor.putString("key_large_suffix", largeSuffix);
        editor.apply();
    }



    /**
     * Copies every saved set into its map and reads both home-screen URLs. Missing keys become
     * empty strings rather than null, so after this call getters return "" for values that were
     * never saved.
     */
    public static void loadFromPreferences(Context context) {
        String[] sfNames = {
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
        // picStore is paired with sfNames by index: the i-th file fills the i-th map, so the two
        // lists must keep the same order.
        List<HashMap<String, String>> picStore = new ArrayList<>();
        picStore.add(profilePicUrls);
        picStore.add(groupPicUrls);
        picStore.add(wishPicUrls);
        picStore.add(suggestPicUrls);
        picStore.add(inspireProductPicUrls);
        picStore.add(eventTypePicUrls);
        picStore.add(wishCatPicUrls);
        picStore.add(sayThanksGifPicUrls);
        picStore.add(onBoardingPicUrls);
        picStore.add(tutorialPicUrls);

        // len comes from sfNames, so picStore must hold at least as many maps, or get(i) throws.
        final int len = sfNames.length;
        for (int i = 0; i < len; i++) {
            SharedPreferences sf = context.getSharedPreferences(sfNames[i], Context.MODE_PRIVATE);
            picStore.get(i).put("key_base_url", sf.getString("key_base_url", ""));
            picStore.get(i).put("key_small_suffix", sf.getString("key_small_suffix", ""));
            picStore.get(i).put("key_medium_suffix", sf.getString("key_medium_suffix", ""));
            picStore.get(i).put("key_large_suffix", sf.getString("key_large_suffix", ""));
        }
        String sfName = "STR_HOME_SCREEN_PIC_SF";
        SharedPreferences sf = context.getSharedPreferences(sfName, Context.MODE_PRIVATE);
        String key = "key_home_screen_pic_url";
        // The home-screen values come from two separate one-key files that match
        // saveHomeScreenPicUrl and saveHomeScreenVideoUrl.
        homeScreenPicUrl = sf.getString(key, "");
        sfName = "STR_HOME_SCREEN_VIDEO_SF";
        sf = context.getSharedPreferences(sfName, Context.MODE_PRIVATE);
        key = "key_home_screen_video_url";
        homeScreenVideoUrl = sf.getString(key, "");
    }

}

/*
 * Keeps one draft wish in the private preferences file "add_wish_share_pref". saveWish writes a
 * has_wish marker and four text fields, getSavedPrefs reads back every entry, and clear wipes the
 * file, marker included.
 */
package com.pelvilia.android.wish.add_wish;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

public class WishPrefs {

    static void clear(Context context) {
        SharedPreferences preferencesShared = context.getSharedPreferences("add_wish_share_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencesShared.edit();
        editor.clear();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later getSavedPrefs already sees the cleared state.
        editor.apply();
    }

    public static Map<String, String> getSavedPrefs(Context context) {
        SharedPreferences preferencesShared = context.getSharedPreferences("add_wish_share_pref", Context.MODE_PRIVATE);
        // The cast is unchecked; it holds because saveWish writes only string values to this file.
        // Keys that were never saved are absent from the map.
        return (Map<String, String>) preferencesShared.getAll();
    }

    public static void saveWish(Context context, String wishName, String wishDes, String wishCatId, String wishImageId) {
        SharedPreferences preferencesShared = context.getSharedPreferences("add_wish_share_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencesShared.edit();
        // The marker is stored as a String rather than a boolean, which keeps every value in the
        // file a String.
        editor.putString("has_wish", "true");
        // Null or empty inputs are stored as "", so a saved draft always has all four keys.
        wishName = TextUtils.isEmpty(wishName) ? "" : wishName;
        wishDes = TextUtils.isEmpty(wishDes) ? "" : wishDes;
        wishCatId = TextUtils.isEmpty(wishCatId) ? "" : wishCatId;
        wishImageId = TextUtils.isEmpty(wishImageId) ? "" : wishImageId;
        editor.putString("wish_name", wishName);
        editor.putString("wish_des", wishDes);
        editor.putString("wish_type_id", wishCatId);
        editor.putString("wish_image", wishImageId);
        editor.apply();
    }

}

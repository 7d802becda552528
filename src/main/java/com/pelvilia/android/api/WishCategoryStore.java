/*
 * Stores wish categories in the STR_WISH_CAT_SF file as name-to-id string pairs and reads them
 * back as one map.
 */
package com.pelvilia.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvilia.android.wish.add_wish.WishType;

import java.util.List;
import java.util.Map;

public class WishCategoryStore {

    /**
     * Replaces the stored wish categories with name -> id pairs.
     */
    public static void saveWishCategories(final Context context, List<WishType> wishCatList) {
        final String SF_NAME = "STR_WISH_CAT_SF";
        SharedPreferences sf = context.getSharedPreferences(SF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        // clear drops the old categories in the same apply. A name that appears twice in the list
        // keeps only the id of its last entry.
        editor.clear();
        for (WishType type : wishCatList) {
            String value = type.getId();
            String key  = type.getName();
            editor.putString(key, value);
        }
        editor.apply();
    }

    public static Map<String, String> getWishCategories(final Context context) {
        final String SF_NAME = "STR_WISH_CAT_SF";
        SharedPreferences sf = context.getSharedPreferences(SF_NAME, Context.MODE_PRIVATE);
        // Returns an empty map when nothing has been saved; keys are category names and values are
        // their ids.
        Map<String, ?> wishCatMap = sf.getAll();
        return (Map<String, String>) wishCatMap;
    }



}

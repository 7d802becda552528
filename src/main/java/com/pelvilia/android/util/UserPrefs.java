/*
 * Reads and writes the session values under fixed keys in one SharedPreferences file, with each
 * getter falling back to "" or false when nothing was saved. Writes go through apply, so they take
 * effect in memory at once and reach disk later. The static authToken is refreshed only by
 * getAuthToken, saveAuthToken and clear, so it matches the file only after one of those calls.
 * clear keeps the stored email.
 */
package com.pelvilia.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's session in the private preferences file "STR_USER_SF": auth token, profile,
 * currency symbol and referral details. authToken mirrors the stored token for ApiClient's
 * authorization header; getAuthToken (called by the splash at start) and saveAuthToken set it,
 * clear empties it.
 */
public class UserPrefs {

    /**
     * Renaming the file or any key below leaves existing installs reading defaults, as if signed
     * out.
     */
    private static final String SF_NAME = "STR_USER_SF";

    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_USER_ID = "app_user_id";
    private static final String KEY_FIRST_NAME = "user_first_name";
    private static final String KEY_LAST_NAME = "user_last_name";
    private static final String KEY_EMAIL = "user_email_id";
    private static final String KEY_MOBILE = "user_mobile_no";
    private static final String KEY_ISD_CODE = "user_isd_mobile_code";
    private static final String KEY_DOB = "user_dob";
    private static final String KEY_GENDER = "user_gender";
    private static final String KEY_ADDRESS = "user_address";
    private static final String KEY_COUNTRY_CODE = "user_country_name_code";
    private static final String KEY_COUNTRY = "user_country";
    private static final String KEY_PROFILE_PIC = "user_profile_pic_server_path";
    private static final String KEY_LOGGED_IN = "user_logged_in";
    private static final String KEY_VERIFIED = "user_verified";
    private static final String KEY_CURRENCY_SYMBOL = "country_currency_symbol";
    private static final String KEY_REFERRAL_CODE = "user_referral_code";
    private static final String KEY_REFERRAL_MESSAGE = "user_referral_invite_message";

    /**
     * The stored auth token, "" when signed out.
     */
    public static String authToken = "";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SF_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        // apply updates the in-memory copy immediately, so a getter called right afterwards
        // already sees the new value even before the disk write finishes.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveAuthToken(Context context, String token) {
        putString(context, KEY_AUTH_TOKEN, token);
        // The static field is updated after the write so that requests made from now on carry the
        // new token without reading preferences again. A null token removes the key, so a later
        // getAuthToken reads "" while this field holds null.
        authToken = token;
    }

    /**
     * Reads the stored token and loads it into authToken.
     */
    public static String getAuthToken(Context context) {
        // Overwrites authToken on every call, so whatever the field held before is replaced by the
        // stored value, or by "" if no token was saved.
        authToken = prefs(context).getString(KEY_AUTH_TOKEN, "");
        return authToken;
    }

    public static void saveUserProfile(Context context, String userId, String firstName, String profilePicPath,
                                       String dob, String gender, String email, String isdMobileCode,
                                       String mobileNo, String lastName, String address, String countryNameCode,
                                       String country, boolean loggedIn, boolean verified) {
        // All fourteen values go through one editor and one apply, so readers never see a
        // half-saved profile.
        prefs(context).edit()
                .putString(KEY_USER_ID, userId)
                .putString(KEY_FIRST_NAME, firstName)
                .putString(KEY_PROFILE_PIC, profilePicPath)
                .putString(KEY_DOB, dob)
                .putString(KEY_GENDER, gender)
                .putString(KEY_EMAIL, email)
                .putString(KEY_ISD_CODE, isdMobileCode)
                .putString(KEY_MOBILE, mobileNo)
                .putString(KEY_LAST_NAME, lastName)
                .putString(KEY_ADDRESS, address)
                .putString(KEY_COUNTRY_CODE, countryNameCode)
                .putString(KEY_COUNTRY, country)
                .putBoolean(KEY_LOGGED_IN, loggedIn)
                .putBoolean(KEY_VERIFIED, verified)
                .apply();
    }

    /**
     * The stored profile by its preference keys; a value never saved reads as "".
     */
    public static Map<String, String> getAllPrefs(Context context) {
        SharedPreferences sf = prefs(context);
        Map<String, String> map = new HashMap<>();
        // Only the twelve string profile keys are returned. The token, the two flags, the currency
        // symbol and the referral values are left out, and the map is keyed by the raw key
        // strings, such as "user_first_name".
        String[] keys = {KEY_USER_ID, KEY_FIRST_NAME, KEY_LAST_NAME, KEY_EMAIL, KEY_MOBILE, KEY_ISD_CODE, KEY_DOB,
                KEY_GENDER, KEY_ADDRESS, KEY_COUNTRY_CODE, KEY_COUNTRY, KEY_PROFILE_PIC};
        for (String key : keys) {
            map.put(key, sf.getString(key, ""));
        }
        return map;
    }

    public static String getAppUserId(Context context) {
        return prefs(context).getString(KEY_USER_ID, "");
    }

    public static String getUserFirstName(Context context) {
        return prefs(context).getString(KEY_FIRST_NAME, "");
    }

    public static String getUserEmail(Context context) {
        return prefs(context).getString(KEY_EMAIL, "");
    }

    public static String getUserProfilePicPath(Context context) {
        return prefs(context).getString(KEY_PROFILE_PIC, "");
    }

    public static boolean isLoggedIn(Context context) {
        // Reads false both before any profile is saved and after clear.
        return prefs(context).getBoolean(KEY_LOGGED_IN, false);
    }

    public static void saveCountryCurrencySymbol(Context context, String symbol) {
        putString(context, KEY_CURRENCY_SYMBOL, symbol);
    }

    public static String getCountryCurrencySymbol(Context context) {
        return prefs(context).getString(KEY_CURRENCY_SYMBOL, "");
    }

    public static void saveUserReferralCode(Context context, String referralCode) {
        putString(context, KEY_REFERRAL_CODE, referralCode);
    }

    public static String getUserReferralCode(Context context) {
        return prefs(context).getString(KEY_REFERRAL_CODE, "");
    }

    public static void saveUserReferralInviteMessage(Context context, String message) {
        putString(context, KEY_REFERRAL_MESSAGE, message);
    }

    public static String getUserReferralInviteMessage(Context context) {
        // Returns "" when nothing was saved, in which case CommonUtils.inviteMessage uses its
        // built-in store link text instead.
        return prefs(context).getString(KEY_REFERRAL_MESSAGE, "");
    }

    /**
     * Ends the session: drops everything stored but the email (the sign-in screen prefills it)
     * and empties authToken.
     */
    public static void clear(Context context) {
        // The email must be read before the editor runs, because clear wipes it.
        String email = getUserEmail(context);
        // SharedPreferences.Editor always applies clear before the puts in the same edit, so the
        // email survives whatever order the calls are written in.
        prefs(context).edit().clear().putString(KEY_EMAIL, email).apply();
        authToken = "";
    }
}

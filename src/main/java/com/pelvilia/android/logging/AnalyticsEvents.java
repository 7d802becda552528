/*
 * Reports named user actions to Firebase Analytics. Every static method fetches the Firebase
 * instance for the given context, fills a Bundle that carries os_type "android", and logs one
 * fixed event name. No state is kept between calls. logSignUp and logSignUpGoogleSuccess also send
 * AppsFlyer's af_complete_registration event along with a registration method.
 */
package com.pelvilia.android.logging;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static methods and no fields; callers use it without an instance.
 */
public class AnalyticsEvents {

    /**
     * FirebaseAnalytics.getInstance returns a shared singleton, so fetching it on every call costs
     * little. Event names must keep to Firebase's limit of 40 letters, digits and underscores.
     */
    public static void logDeactivateButtonClick(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("deactivate_btn_click", bundle);
    }

    /**
     * Every method below follows this same shape; changing only the event name string renames the
     * event in reports.
     */
    public static void logEventCreateSuccess(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("event_create_success", bundle);
    }

    /**
     * Kept apart from my_wish_shopnow_btn_click in logMyWishShopNowClick, so the two shop-now
     * sources can be told apart in reports.
     */
    public static void logFriendWishShopNowClick(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("friend_wish_shopnow_btn_click", bundle);
    }

    /**
     * A custom event name; the generic login event with a method parameter is sent by logLogin.
     */
    public static void logLoginGoogleSuccess(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("login_google_success", bundle);
    }

    /**
     * Logs to two services. Firebase gets sign_up_google_success. AppsFlyer gets
     * af_complete_registration with af_registration_method fixed to "sign_up_google_success", plus
     * os_type.
     */
    public static void logSignUpGoogleSuccess(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("sign_up_google_success", bundle);

        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_registration_method", "sign_up_google_success");
        eventValues.put("os_type", "android");

        // AppsFlyer receives the application context rather than the context that was passed in.
        AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(),
                "af_complete_registration",
                eventValues);
    }

    /**
     * The inspiration_ events here and the suggest_ events further down use matching action names
     * under separate prefixes.
     */
    public static void logInspirationAddSuggestClick(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("inspiration_add_suggest_btn_click", bundle);
    }

    public static void logInspirationAddToWishClick(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("inspiration_add_to_wish_btn_click", bundle);
    }

    public static void logInspirationShopNowClick(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("inspiration_shopnow_btn_click", bundle);
    }

    public static void logSendInviteEmailSuccess(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("send_invite_email_success", bundle);
    }

    /**
     * "login" and "method" match Firebase's predefined LOGIN event and METHOD parameter, so
     * Firebase treats this as its standard login event. The caller's method string is sent
     * unchanged.
     */
    public static void logLogin(Context context, String method){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("method", method);
        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("login", bundle);
    }

    /**
     * Logged on the button click itself, not after any logout succeeds.
     */
    public static void logLogoutClick(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("logout_btn_click", bundle);
    }

    public static void logMyWishShopNowClick(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("my_wish_shopnow_btn_click", bundle);
    }

    /**
     * Firebase's predefined sign_up event, carrying the caller's method. The AppsFlyer
     * registration event carries the same method but, unlike logSignUpGoogleSuccess, no os_type.
     */
    public static void logSignUp(Context context, String method){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("method", method);
        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("sign_up", bundle);

        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_registration_method", method);
        AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(),
                "af_complete_registration",
                eventValues);
    }

    /**
     * Same action name as logInspirationAddToWishClick, under the suggest_ prefix.
     */
    public static void logSuggestAddToWishClick(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("suggest_add_to_wish_btn_click", bundle);
    }

    public static void logSuggestShopNowClick(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("suggest_shopnow_btn_click", bundle);
    }

    /**
     * Click event with no outcome; compare logSendInviteEmailSuccess, which names a success.
     */
    public static void logTellAFriendClick(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("tell_a_friend_btn_click", bundle);
    }

    /**
     * Anonymous and regular claims log two separate names instead of one event with a parameter.
     */
    public static void logWishAnonymousClaimSuccess(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("wish_anonymous_claim_success", bundle);
    }

    public static void logWishClaimSuccess(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("wish_claim_success", bundle);
    }

    /**
     * The wish_* events from here to the end send only os_type, with no wish id or other detail.
     */
    public static void logWishCreateSuccess(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("wish_create_success", bundle);
    }

    public static void logWishDeleteSuccess(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("wish_delete_success", bundle);
    }

    public static void logWishFulfillSuccess(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("wish_fulfill_success", bundle);
    }

    /**
     * Logs the button click, while logWishFulfillSuccess logs the completed fulfil.
     */
    public static void logWishFulfillValidOkClick(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("wish_fulfill_valid_ok_btn_click", bundle);
    }

    public static void logWishReportSuccess(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("wish_report_success", bundle);
    }

    /**
     * Counterpart of logWishClaimSuccess for reversing a claim.
     */
    public static void logWishUnclaimSuccess(Context context){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("os_type", "android");
        mFirebaseAnalytics.logEvent("wish_unclaim_success", bundle);
    }
}

/*
 * Appends "TAG: <tag> <message>" to the Firebase Crashlytics log sent with crash reports.
 */
package com.pelvilia.android.logging;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsLogger {
    public static void log (String tag, String message){
        FirebaseCrashlytics.getInstance().log("TAG: " + tag + " " + message);
    }
}

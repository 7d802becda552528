package com.pelvilia.android.util;

import android.os.Build;

/**
 * Facts about the running app sent with every API call.
 */
public class AppInfo {

    /**
     * User-Agent header value, e.g. "Pelvilia/Android (Android 15; Pixel)".
     */
    public static String getUserAgent() {
        return "Pelvilia/Android (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}

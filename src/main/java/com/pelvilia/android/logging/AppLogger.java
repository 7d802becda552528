/*
 * Writes tagged app messages to Logcat when DebugConfig.debug is set. Otherwise info, error and
 * exception messages, each prefixed with its level, go to Crashlytics.
 */
package com.pelvilia.android.logging;

import android.util.Log;

public class AppLogger {

    /**
     * The only method with no release path: when debug is off the message is dropped.
     */
    public static void logDebug (String tag, String message){
        if(DebugConfig.debug)
            Log.d(tag, message);
    }

    public static void logInfo(String tag, String message){
        String log = "Info :- \n" + message;
        if(DebugConfig.debug)
            Log.i(tag, log);

        else
            CrashlyticsLogger.log(tag, log);
    }

    public static void logError(String tag, String message){
        String log = "Error :- \n" + message;
        if(DebugConfig.debug)
            Log.e(tag, log);

        else
            CrashlyticsLogger.log(tag, log);
    }

    public static void logException (String tag, String message){
        String log =  "Exception :- \n" + message;

        if(DebugConfig.debug)
            Log.e(tag, log);

        else
            CrashlyticsLogger.log(tag, log);
    }

}

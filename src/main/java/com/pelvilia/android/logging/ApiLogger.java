/*
 * Formats API call results into multi-line log entries. In debug builds they go to Logcat;
 * otherwise error and exception entries go to Crashlytics. DebugConfig.debug chooses the route.
 */
package com.pelvilia.android.logging;

import android.util.Log;

public class ApiLogger {

    public static void logResponse (String tag, String url, String code, String response){
        // Outside debug the query string is cut off first, so "/wishes?page=2" becomes "/wishes".
        // url must be non-null.
        if(!DebugConfig.debug && url.contains("?"))
            url = url.substring(0, url.indexOf("?"));

        if(DebugConfig.debug)
            AppLogger.logDebug(tag, "ApiLogs " +"\nurl = " + url +"\nhttpCode = " + code
                    +"\nresponse = " + response);
    }

    public static void logErrorResponse (String tag, String url, String code, String details, String cause, String response){
        if(!DebugConfig.debug && url.contains("?"))
            url = url.substring(0, url.indexOf("?"));

        String log =  "ApiLogs ErrorResponse\nurl = " + url +"\nhttpCode = " + code
                        +"\nerrorDetails = " + details +"\nerrorCause = " + cause + "\nresponse = " + response;

       // Debug writes only to Logcat and release writes only to Crashlytics, never both.
       if(DebugConfig.debug)
            Log.e(tag, log);

        else
            CrashlyticsLogger.log(tag, log);
    }

    public static void logException (String tag, String url, String code, String exception){

        if(!DebugConfig.debug && url.contains("?"))
            url = url.substring(0, url.indexOf("?"));

        String log =  "ApiLogs Exceptions\nurl = " + url +"\nhttpCode = " + code
                        + "\nexception = " + exception;

        if(DebugConfig.debug)
            Log.e(tag, log);

        else
            CrashlyticsLogger.log(tag, log);
    }

    public static void logInfo (String tag, String message){

        // As with logResponse, nothing is written when debug is off.
        if(DebugConfig.debug)
            Log.i(tag, "ApiLogs info\n"  + message);
    }
}

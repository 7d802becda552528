/*
 * Prepares HTTP requests that carry the app's User-Agent and a Basic authorization value, and
 * wraps each caller's callback in one of its own. Success replies are logged with a fixed "200 OK"
 * label and handed to the caller's callback. Failure replies are logged with their status code,
 * status string, cause and raw body before anything else happens. requestWithMethod, postJsonArray
 * and postJson all call CommonUtils.logout on a 401, and requestWithMethod also shows a Snackbar
 * for many failures. logOut and registerFcmToken target fixed service URLs and only log the
 * outcome; createUrlWithHeaders wraps a URL for Glide.
 */
package com.pelvilia.android.api;

import android.content.Context;

import c.b.c.e_2;
import c.b.g.f_2;
import c.b.g.g_2;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.logging.ApiLogger;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.AppInfo;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.UserPrefs;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and no fields, so every call reads UserPrefs.authToken afresh instead
 * of keeping its own copy.
 */
public class ApiClient {


    /**
     * Sends strUrl with the method code and JSON payload the caller chooses. Unlike postJson, it
     * passes no Content-Type and no request tag. A failure may show a message and may trigger
     * logout, and it is then always forwarded, so the caller's a method still runs after a 401.
     */
    public static void requestWithMethod(ScreenHost screen, String strUrl, int method,
                                         JSONObject payLoad,
                                         final g_2 responseCallback) {
        // The token is read once, here, so changing UserPrefs.authToken later does not affect a
        // request already built.
        String authToken = UserPrefs.authToken;
        // tag, url and context are final locals because the anonymous callback below uses them
        // after this method has returned; the application context is what logout receives.
        final String tag = screen.getTag();
        final String url = strUrl;
        final Context context = screen.getContext().getApplicationContext();
        c.b.a_2.f(strUrl, method)
                .s("User-Agent", AppInfo.getUserAgent())
                .s("authorization", "Basic " + authToken)
                .t(payLoad)
                .v(e_2.HIGH)
                .u()
                .r(new g_2() {
                    @Override
                    public void a(c.b.e.a_2 response) {
                        // A null response skips the status switch and goes to the else branch,
                        // which shows the generic text and forwards null.
                        if (response != null) {
                            int statusCode = response.b();
                            String statusString = response.c();
                            String rawResponse = response.a();
                            Throwable errOccurred = response.getCause();
                            // Stays empty when there is no cause, so the log gets an empty detail
                            // instead of "null".
                            String errorDetail = "";
                            if (errOccurred != null) {
                                errorDetail = errOccurred.toString();
                            }
                            // Default text; the switch below may replace it, or may decide to show
                            // nothing at all.
                            String msg = "Something went wrong. Try Again Later.";
                            // Every non-null failure is logged before any UI reaction, including
                            // 400 and 401, which show no message.
                            ApiLogger.logErrorResponse(tag, url, "" + statusCode, statusString,
                                    errorDetail, rawResponse);
                            // Worked cases: 504 sets the unreachable text and, having no break,
                            // falls into default, which shows it; 500 goes straight to default
                            // with the generic text.
                            switch(statusCode) {
                                // Status 0 is split by the status string: "connectionError" gets a
                                // message picked from the cause, and any other string gets the
                                // generic text.
                                case 0:
                                    if (statusString != null &&
                                        statusString.equalsIgnoreCase("connectionError")) {
                                        // A connectionError with no cause shows the generic text
                                        // straight through the screen, bypassing showToast's null
                                        // and empty checks.
                                        if (errOccurred == null) {
                                            screen.showMessage(msg, Snackbar.LENGTH_LONG);
                                        } else {
                                            // The text is chosen from the cause's own cause; for
                                            // example, a wrapped SocketTimeoutException gives the
                                            // time-out text. If that inner cause is null, no
                                            // message is shown.
                                            Throwable cause = errOccurred.getCause();
                                            if (cause != null) {
                                                if (cause instanceof SocketTimeoutException) {
                                                    msg = "Fail to Connect. Time out. Try Again Later.";
                                                } else if (cause instanceof ConnectException) {
                                                    msg = "Fail to Connect. Internet connection lost.";
                                                } else {
                                                    msg = "Fail to Connect. Network connection lost.";
                                                }
                                                showToast(screen, msg);
                                            }
                                        }
                                    } else {
                                        showToast(screen, msg);
                                    }

                                    break;
                                // A 400 is only logged; the caller's callback below is left to
                                // react to it.
                                case 400:
                                    break;

                                // Logs the user out through the application context, and the
                                // forwarding after the switch still runs.
                                case 401:
                                    CommonUtils.logout(context);
                                    break;

                                // 502 and 504 have no break, so the replaced text falls through to
                                // default and is shown there.
                                case 502:
                                case 504:
                                    msg = "Service is not reachable. Try Again Later.";
                                default:
                                    showToast(screen, msg);
                                    break;
                            }

                        } else {
                            // With a null response, the log's status string becomes "null",
                            // because "" + null yields that text.
                            String msg = "Something went wrong. Try Again Later.";
                            showToast(screen, msg);
                            ApiLogger.logErrorResponse(tag, url, "", "" + response, "", "");
                        }

                        // Reached for every failure, after any message or logout above.
                        if (responseCallback != null) {
                            responseCallback.a(response);
                        }
                    }

                    @Override
                    public void b(JSONObject jsonObject) {
                        // The real status code is not read on the success path; only the fixed
                        // label is logged.
                        ApiLogger.logResponse(tag, url, "200 OK", jsonObject.toString());
                        if (responseCallback != null) {
                            responseCallback.b(jsonObject);
                        }
                    }
                });
    }


    /**
     * Sends the URL and method taken from rd with a JSON Content-Type and rd's tag, and expects a
     * JSON array reply. It shows no messages. A 401 logs out and returns early, so the caller is
     * never told about that failure.
     */
    public static void postJsonArray(ScreenHost screen, ApiRequest rd, JSONObject payLoad,
                                    final f_2 responseCallback) {
        String authToken = UserPrefs.authToken;
        final String tag = screen.getTag();
        final String url = rd.getUrl();
        final Context context = screen.getContext().getApplicationContext();
        c.b.a_2.f(url, rd.getMethod())
                .w(rd.getTag())
                .s("Content-Type", "application/json")
                .s("User-Agent", AppInfo.getUserAgent())
                .s("authorization", "Basic " + authToken)
                .t(payLoad)
                .v(e_2.HIGH)
                .u()
                .q(new f_2() {
                    @Override
                    public void b(JSONArray responseJsonArr) {
                        // Logged before the array is handed on, so the log entry exists even when
                        // no callback was given.
                        ApiLogger.logResponse(tag, url, "200 OK", responseJsonArr.toString());
                        if (responseCallback != null) {
                            responseCallback.b(responseJsonArr);
                        }
                    }

                    @Override
                    public void a(c.b.e.a_2 anError) {
                        // A null error skips the status switch and, after logging, is forwarded as
                        // null.
                        if (anError != null) {
                            int statusCode = anError.b();
                            String statusString = anError.c();
                            String rawResponse = anError.a();
                            Throwable errOccurred = anError.getCause();
                            // Empty when there is no cause, so the log carries no detail instead
                            // of "null".
                            String error = "";
                            if (errOccurred != null) {
                                error = errOccurred.toString();
                            }
                            /// Log the raw response
                            ApiLogger.logErrorResponse(tag, url, "" + statusCode, statusString,
                                    error, rawResponse);

                            /// Handle Error Response
                            switch (statusCode) {
                                // Only 401 is handled. It logs out and returns, so
                                // responseCallback.a is not called; every other status falls
                                // through to the forwarding below.
                                case 401:
                                    CommonUtils.logout(context);
                                    return;
                            }
                        } else {
                            ApiLogger.logErrorResponse(tag, url, "", "" + anError, "", "");
                        }

                        // Runs for a null error and for every status except 401.
                        if (responseCallback != null) {
                            responseCallback.a(anError);
                        }
                    }
                });
    }

    /**
     * Follows the same flow as postJsonArray but expects a JSON object reply, so it takes a g_2
     * callback. A 401 logs out and skips the caller's callback.
     */
    public static void postJson(ScreenHost screen, ApiRequest rd, JSONObject payLoad,
                                      final g_2 responseCallback) {
        String authToken = UserPrefs.authToken;
        final String tag = screen.getTag();
        final String url = rd.getUrl();
        final Context context = screen.getContext().getApplicationContext();
        c.b.a_2.f(url, rd.getMethod())
                .w(rd.getTag())
                .s("Content-Type", "application/json")
                .s("User-Agent", AppInfo.getUserAgent())
                .s("authorization", "Basic " + authToken)
                .t(payLoad)
                .v(e_2.HIGH)
                .u()
                .r(new g_2() {
                    @Override
                    public void b(JSONObject responseJson) {
                        // Logged with the fixed label before the object reaches the caller, if
                        // there is one.
                        ApiLogger.logResponse(tag, url, "200 OK", responseJson.toString());
                        if (responseCallback != null) {
                            responseCallback.b(responseJson);
                        }
                    }

                    @Override
                    public void a(c.b.e.a_2 anError) {
                        if (anError != null) {
                            int statusCode = anError.b();
                            String statusString = anError.c();
                            String rawResponse = anError.a();
                            Throwable errOccurred = anError.getCause();
                            String error = "";
                            if (errOccurred != null) {
                                error = errOccurred.toString();
                            }
                            /// Log the raw response
                            ApiLogger.logErrorResponse(tag, url, "" + statusCode, statusString,
                                    error, rawResponse);

                            /// Handle Error Response
                            switch (statusCode) {
                                // Because of this early return, a caller that relies on
                                // responseCallback.a for cleanup gets no call for a 401.
                                case 401:
                                    CommonUtils.logout(context);
                                    return;
                            }
                        } else {
                            ApiLogger.logErrorResponse(tag, url, "", "" + anError, "", "");
                        }

                        // Runs for a null error and for every status except 401.
                        if (responseCallback != null) {
                            responseCallback.a(anError);
                        }

                    }
                });
    }

    /**
     * Uses the token it is given rather than UserPrefs.authToken; a null or empty token returns
     * before any request is built. The outcome is only logged, and no caller is notified.
     */
    public static void logOut(String authToken) {
        if (authToken == null || authToken.isEmpty()) {
            return;
        }
        final String tag = "LogOut Api";
        final String urlStr = "https://service.example/api-prod/session/";

        c.b.a_2.c(urlStr)
                .s("Content-Type", "application/json")
                .s("authorization", "Basic " + authToken)
                .s("User-Agent", AppInfo.getUserAgent())
                .w("deleteLogOut")
                .v(e_2.HIGH)
                .u()
                .r(new g_2() {
                    @Override
                    public void a(c.b.e.a_2 anError) {
                        // Failures are logged and nothing else happens: no message, no retry and
                        // no state change.
                        if (anError != null) {
                            int statusCode = anError.b();
                            String statusString = anError.c();
                            String rawResponse = anError.a();
                            Throwable errOccurred = anError.getCause();
                            String errorDetail = "";
                            if (errOccurred != null) {
                                errorDetail = errOccurred.toString();
                            }
                            ApiLogger.logErrorResponse(tag, urlStr, "" + statusCode, statusString,
                                    errorDetail, rawResponse);
                        } else {
                            ApiLogger.logErrorResponse(tag, urlStr, "", "" + anError,
                                    "", "");
                        }

                    }

                    @Override
                    public void b(JSONObject response) {
                        ApiLogger.logResponse(tag, urlStr, "200 OK", response.toString());
                        // c.b.a_2.b() runs only after a successful reply, never on the failure
                        // path.
                        c.b.a_2.b();
                    }
                });

    }


    /**
     * Wraps urlStr for Glide with a Headers object whose getHeaders returns a new empty map on
     * every call, so no authorization value goes with loads that use this URL.
     */
    public static GlideUrl createUrlWithHeaders(String urlStr) {
        return new GlideUrl(urlStr, new Headers() {
            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<>();
            }
        });
    }


    /**
     * Sends fcmToken as "deviceId" to the fixed device-register URL. With a non-empty authToken
     * the request carries a Basic authorization value; without one it carries none. Both branches
     * only log the outcome.
     */
    public static void registerFcmToken(String authToken, String fcmToken) {
        final String method = "Comm";
        final String urlStr = "https://service.example/api-prod/device/register";

        // Token values are masked so they never reach the log
        AppLogger.logDebug(method, "authToken = "
                + (authToken == null || authToken.isEmpty() ? authToken : "***")
                + "\nfcmToken = "
                + (fcmToken == null || fcmToken.isEmpty() ? fcmToken : "***"));
        // The debug line above has already run whatever the token values are; only this check
        // decides whether any request is built.
        if (CommonUtils.isNullOrEmpty(fcmToken)) {
            return;
        }

        // If put throws, the exception is only logged, and the request is still built with
        // whatever requestMap holds.
        JSONObject requestMap = new JSONObject();
        try {
            requestMap.put("deviceId", fcmToken);
        } catch (JSONException e) {
            AppLogger.logException(method, "" + e);
        }
        // Exactly one branch below fills both variables, and they are joined at the end, so each
        // branch must assign both.
        c.b.c.a_2 pendingReq = null;
        g_2 callback = null;
        // The token only decides whether the authorization pair is included; the payload, tag
        // string and callbacks are otherwise the same in both branches.
        if (authToken != null && !authToken.isEmpty()) {
            final String tag = "putFcmToken Api";
            final String strURL = urlStr;
            pendingReq = c.b.a_2.e(urlStr)
                    .s("Content-Type", "application/json")
                    .s("authorization", "Basic " + authToken)
                    .s("User-Agent", AppInfo.getUserAgent())
                    .t(requestMap)
                    .w("putFcmToken")
                    .v(e_2.HIGH)
                    .u();


            // Failures are logged under method "Comm", while success is logged under tag
            // "putFcmToken Api".
            callback = new g_2() {
                @Override
                public void a(c.b.e.a_2 anError) {
                    if (anError != null) {
                        int statusCode = anError.b();
                        String statusString = anError.c();
                        String rawResponse = anError.a();
                        Throwable errOccurred = anError.getCause();
                        String errorDetail = "";
                        if (errOccurred != null) {
                            errorDetail = errOccurred.toString();
                        }
                        ApiLogger.logErrorResponse(method, urlStr, "" + statusCode, statusString,
                                errorDetail, rawResponse);
                    } else {
                        ApiLogger.logErrorResponse(method, urlStr, "", "" + anError, "",
                                "");
                    }

                }

                @Override
                public void b(JSONObject response) {
                    ApiLogger.logResponse(tag, strURL, "200 OK", response.toString());
                }
            };


        } else {
            final String tag = "putFcmToken Api";
            final String strURL = urlStr;
            pendingReq = c.b.a_2.e(urlStr)
                    .s("Content-Type", "application/json")
                    .s("User-Agent", AppInfo.getUserAgent())
                    .t(requestMap)
                    .w("putFcmToken")
                    .v(e_2.HIGH)
                    .u();


            // Same logging split as the authorized branch: "Comm" for failures, "putFcmToken Api"
            // for success.
            callback = new g_2() {
                @Override
                public void a(c.b.e.a_2 anError) {
                    if (anError != null) {
                        int statusCode = anError.b();
                        String statusString = anError.c();
                        String rawResponse = anError.a();
                        Throwable errOccurred = anError.getCause();
                        String errorDetail = "";
                        if (errOccurred != null) {
                            errorDetail = errOccurred.toString();
                        }
                        ApiLogger.logErrorResponse(method, urlStr, "" + statusCode, statusString,
                                errorDetail, rawResponse);
                    } else {
                        ApiLogger.logErrorResponse(method, urlStr, "", "" + anError, "",
                                "");
                    }

                }

                @Override
                public void b(JSONObject response) {
                    ApiLogger.logResponse(tag, strURL, "200 OK", response.toString());
                }
            };
        }

        // The prepared request and its callback are joined only here, after the branch has chosen
        // both.
        pendingReq.r(callback);

    }


    /**
     * Shows msg as a long Snackbar through the screen, and does nothing when the screen is null or
     * the text is null or empty.
     */
    private static void showToast(ScreenHost screen, String msg) {
        if (msg != null && !msg.isEmpty() && screen != null) {
            screen.showMessage(msg, Snackbar.LENGTH_LONG);
        }
    }
}

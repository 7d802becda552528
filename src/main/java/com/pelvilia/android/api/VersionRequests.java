/*
 * Builds the GET request that asks the server to check the client app version and OS version.
 */
package com.pelvilia.android.api;

public class VersionRequests {
    /**
     * Both arguments are appended as given, as param1 and param2, after the fixed osType=android.
     */
    public static ApiRequest validateAppVersion(String appVersion, String osVersion) {
        String endPoint = "https://app.example/api-prod/client/version/validate" +
                "?osType=android" +
                "&param1=" + appVersion +
                "&param2=" + osVersion;
        return new ApiRequest(0, endPoint, "getValidateVersion");
    }
}

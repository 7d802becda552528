package com.pelvilia.android.api;

/**
 * One endpoint call as built by ApiRequests: HTTP method code (0 GET, 1 POST, 2 PUT, 3 DELETE),
 * full URL and a tag naming the call in logs.
 */
public class ApiRequest {
    private final int method;
    private final String url;
    private final String tag;

    public ApiRequest(int method, String url, String tag) {
        this.method = method;
        this.url = url;
        this.tag = tag;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getTag() {
        return tag;
    }
}

// Stand-in for the networking library that the app calls under minified names (the original
// library is not served). Real HTTP through OkHttp; callbacks run on the main thread.
package c.b;

import c.b.c.a_2.Builder;

/** Entry points: a request builder for a URL and method (0 GET, 1 POST, 2 PUT, 3 DELETE). */
public final class a_2 {
    private a_2() {
    }

    public static Builder f(String url, int method) {
        return new Builder(url, method);
    }

    /** DELETE */
    public static Builder c(String url) {
        return new Builder(url, 3);
    }

    /** PUT */
    public static Builder e(String url) {
        return new Builder(url, 2);
    }

    /** Cancels every request in flight. */
    public static void b() {
        c.b.c.a_2.cancelAll();
    }
}

// Stand-in (networking library, minified name): a failed request.
package c.b.e;

public class a_2 extends Exception {
    private final String body;
    private final int code;
    private final String detail;

    public a_2(int code, String body, String detail, Throwable cause) {
        super(detail, cause);
        this.code = code;
        this.body = body;
        this.detail = detail;
    }

    /** The reply's body, or null when no reply came. */
    public String a() {
        return body;
    }

    /** The HTTP status code, 0 when no reply came. */
    public int b() {
        return code;
    }

    /** "connectionError" when no reply came, "parseError" for an unreadable body, else
     * "responseFromServerError". */
    public String c() {
        return detail;
    }
}

// Stand-in for the app's backend (no server of the app's can be had): an in-memory HTTPS server
// on this machine. It becomes the JVM's https proxy, answers CONNECT and speaks TLS with a
// certificate made at run time for the app's hosts, so the app's hard-coded URLs reach it
// unchanged. It keeps what the app sends (users, sessions, wishes, ...) and answers from it.
// Each area's endpoints live in a *Routes class beside this one; data.json holds the config.
package backend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class Backend implements AutoCloseable {
    public static final String[] HOSTS = {"app.example", "api.example", "service.example",
            "www.app.example", "www.api.example", "www.service.example"};
    private static HeldCertificate root;

    /** One request as a route sees it. */
    public static final class Call {
        public final String method;
        /** The path without the /api-prod prefix, e.g. /wish/12. */
        public final String path;
        public final HttpUrl url;
        public final byte[] body;
        public final User user;
        public final String token;
        Matcher match;

        Call(String method, String path, HttpUrl url, byte[] body, User user, String token) {
            this.method = method;
            this.path = path;
            this.url = url;
            this.body = body;
            this.user = user;
            this.token = token;
        }

        public String group(int i) {
            return match.group(i);
        }

        public String query(String name) {
            return url.queryParameter(name);
        }

        public int page() {
            String n = query("pageNumber");
            return n == null || n.isEmpty() ? 0 : Integer.parseInt(n);
        }

        public int pageSize() {
            String n = query("pageSize");
            return n == null || n.isEmpty() ? 1000 : Integer.parseInt(n);
        }

        public JSONObject json() {
            try {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                return text.isEmpty() ? new JSONObject() : new JSONObject(text);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    public interface Handler {
        MockResponse handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean open;
        final Handler handler;

        Route(String method, Pattern path, boolean open, Handler handler) {
            this.method = method;
            this.path = path;
            this.open = open;
            this.handler = handler;
        }
    }

    /** A user account and its profile. */
    public static final class User {
        public final String id;
        public String name, email, password, mobile, dateOfBirth, gender, address, referralCode, deviceId;
        public JSONObject mobileCountry, addressCountry;
        public boolean verified, active = true;

        User(String id) {
            this.id = id;
        }

        /** The user{...} object that sign-in replies and GET /session carry. */
        public JSONObject toJson() throws JSONException {
            return new JSONObject().put("id", id).put("name", name).put("email", email)
                    .put("mobile", mobile == null ? "" : mobile)
                    .put("mobileCountry", mobileCountry == null ? JSONObject.NULL : mobileCountry)
                    .put("addressCountry", addressCountry == null ? JSONObject.NULL : addressCountry)
                    .put("dateOfBirth", dateOfBirth == null ? "" : dateOfBirth)
                    .put("gender", gender == null ? "" : gender)
                    .put("address", address == null ? "" : address);
        }
    }

    /** A friendship between two users, under one id. */
    public static final class Friendship {
        public final String id, a, b;

        Friendship(String id, String a, String b) {
            this.id = id;
            this.a = a;
            this.b = b;
        }

        public String other(String userId) {
            return a.equals(userId) ? b : a;
        }
    }

    public final MockWebServer server = new MockWebServer();
    public final JSONObject data;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> sessions = new LinkedHashMap<>();
    public final List<Friendship> friendships = new ArrayList<>();
    public final Map<String, byte[]> images = new LinkedHashMap<>();
    public final List<String> log = new ArrayList<>();
    /** Each user's notifications (NOTIF objects, newest last), made by the other users' actions. */
    public final Map<String, List<JSONObject>> notifications = new LinkedHashMap<>();
    /** Each user's wallet transactions (wallet "transactions" items, newest last). */
    public final Map<String, List<JSONObject>> wallet = new LinkedHashMap<>();
    /** Counters for GET /session's "count" object, by key (friends, events, wishes, ...). */
    public final Map<String, java.util.function.Function<User, Integer>> counters = new LinkedHashMap<>();
    /** Each user's friend groups as {id, name} (set by EventRoutes; FriendRoutes lists them). */
    public java.util.function.Function<User, List<JSONObject>> groupsOf = u -> new ArrayList<>();
    private final AccountRoutes account = new AccountRoutes();
    /** Invitations and wallets as stored (FriendRoutes). */
    public final FriendRoutes friendRoutes = new FriendRoutes();
    private final List<Route> routes = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(100);
    private final String proxyHost0, proxyPort0;

    private Backend() throws Exception {
        try (InputStream in = Backend.class.getResourceAsStream("data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        HeldCertificate ca = root();
        HeldCertificate.Builder leaf = new HeldCertificate.Builder().commonName(HOSTS[0]).signedBy(ca);
        for (String h : HOSTS) {
            leaf.addSubjectAlternativeName(h);
        }
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(leaf.build(), ca.certificate())
                .build().sslSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                return "CONNECT".equals(r.getMethod()) ? new MockResponse() : serve(r);
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        new ConfigRoutes().register(this);
        WishRoutes wishRoutes = new WishRoutes();
        wishRoutes.register(this);
        new EventRoutes(wishRoutes).register(this);
        account.register(this);
        new HomeRoutes().register(this);
        friendRoutes.register(this);
        server.start(0);
        proxyHost0 = System.getProperty("https.proxyHost");
        proxyPort0 = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    /** Starts the stand-in and points the JVM's https proxy at it. */
    public static Backend start() throws Exception {
        return new Backend();
    }

    /** Adds an endpoint; path is a regex over the path without /api-prod; it needs a session. */
    public void on(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), false, handler));
    }

    /** Adds an endpoint that needs no session. */
    public void open(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), true, handler));
    }

    private MockResponse serve(RecordedRequest r) {
        HttpUrl url = r.getRequestUrl();
        String path = url.encodedPath().replaceFirst("^/api-prod", "");
        String auth = r.getHeader("authorization");
        String token = auth != null && auth.startsWith("Basic ") ? auth.substring(6) : null;
        User user = token == null ? null : users.get(sessions.get(token));
        synchronized (this) {
            log.add(r.getMethod() + " " + url.encodedPath() + (url.encodedQuery() == null ? "" : "?" + url.encodedQuery()));
            for (Route route : routes) {
                Matcher m = route.path.matcher(path);
                if (!route.method.equals(r.getMethod()) || !m.matches()) {
                    continue;
                }
                if (!route.open && user == null) {
                    return error(401, "unauthorized");
                }
                Call call = new Call(r.getMethod(), path, url, r.getBody().readByteArray(), user, token);
                call.match = m;
                try {
                    return route.handler.handle(call);
                } catch (Exception e) {
                    return error(400, "badRequest");
                }
            }
        }
        return error(404, "notFound");
    }

    // ---- replies

    public static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    public static MockResponse ok() {
        return json(new JSONObject());
    }

    public static MockResponse error(int code, String errorCode) {
        try {
            return json(new JSONObject().put("error", errorCode)).setResponseCode(code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One page of items as {total, key: [...]}, paged by pageSize and pageNumber. */
    public static JSONObject page(Call call, String key, List<JSONObject> items) throws JSONException {
        JSONArray array = new JSONArray();
        int from = call.page() * call.pageSize();
        for (int i = from; i < Math.min(items.size(), from + call.pageSize()); i++) {
            array.put(items.get(i));
        }
        return new JSONObject().put("total", items.size()).put(key, array);
    }

    // ---- shared state

    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    public synchronized User addUser(String name, String email, String password, boolean verified) {
        User user = new User(newId());
        user.name = name;
        user.email = email;
        user.password = password;
        user.verified = verified;
        user.mobileCountry = data.optJSONObject("defaultCountry");
        users.put(user.id, user);
        return user;
    }

    /** The one-time code last sent to this e-mail (sign-up, resend, forgot password), or null. */
    public String otp(String email) {
        return account.otps.get(email.toLowerCase());
    }

    public User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** Opens a session for the user and returns its token. */
    public synchronized String signIn(User user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.id);
        return token;
    }

    /** {token, user{...}}: the reply of every way of signing in. */
    public JSONObject session(User user) throws JSONException {
        return new JSONObject().put("token", signIn(user)).put("user", user.toJson());
    }

    public Friendship friendship(String userId, String otherId) {
        for (Friendship f : friendships) {
            if ((f.a.equals(userId) && f.b.equals(otherId)) || (f.b.equals(userId) && f.a.equals(otherId))) {
                return f;
            }
        }
        return null;
    }

    public String name(String userId) {
        User u = users.get(userId);
        return u == null || u.name == null ? "" : u.name;
    }

    /** {id, name, isFriend, friendId} of a user as the viewer sees them. */
    public JSONObject userRef(String viewerId, String userId) throws JSONException {
        Friendship f = friendship(viewerId, userId);
        return new JSONObject().put("id", userId).put("name", name(userId)).put("isFriend", f != null)
                .put("friendId", f == null ? "" : f.id);
    }

    public synchronized Friendship befriend(String userId, String otherId) {
        Friendship f = friendship(userId, otherId);
        if (f == null) {
            f = new Friendship(newId(), userId, otherId);
            friendships.add(f);
        }
        return f;
    }

    public List<Friendship> friendshipsOf(String userId) {
        List<Friendship> list = new ArrayList<>();
        for (Friendship f : friendships) {
            if (f.a.equals(userId) || f.b.equals(userId)) {
                list.add(f);
            }
        }
        return list;
    }

    /** Adds a notification for a user: {id, message, createdOn, state "new", type, details}. */
    public synchronized JSONObject notify(String userId, String type, String message, JSONObject details) {
        try {
            JSONObject n = new JSONObject().put("id", newId()).put("message", message)
                    .put("createdOn", now()).put("state", "new").put("type", type).put("details", details);
            notifications.computeIfAbsent(userId, k -> new ArrayList<>()).add(n);
            return n;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The current time in the server's date format. */
    public static String now() {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date());
    }

    /** Every request that reached the stand-in, as "METHOD /path?query". */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    @Override
    public void close() throws IOException {
        set("https.proxyHost", proxyHost0);
        set("https.proxyPort", proxyPort0);
        server.shutdown();
    }

    private static void set(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /** One root certificate per JVM, trusted through javax.net.ssl.trustStore (OkHttp) and
     * HttpsURLConnection's default factory (Glide). */
    private static synchronized HeldCertificate root() throws Exception {
        if (root != null) {
            return root;
        }
        root = new HeldCertificate.Builder().certificateAuthority(0).commonName("backend stand-in root").build();
        File trust = File.createTempFile("backend-trust", ".p12");
        trust.deleteOnExit();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setCertificateEntry("backend-root", root.certificate());
        try (FileOutputStream out = new FileOutputStream(trust)) {
            ks.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(root.certificate()).build().sslSocketFactory());
        return root;
    }
}

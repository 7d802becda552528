// Backend stand-in: sign-in, sign-up, one-time codes, passwords and the user's own account.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.MultipartReader;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

final class AccountRoutes {
    /** The one-time code last issued to each e-mail (lower case), as the mail would carry it. */
    public final Map<String, String> otps = new LinkedHashMap<>();
    /** What users sent: feedback {id, userId, feedback} and link clicks (the request bodies + userId). */
    public final List<JSONObject> feedback = new ArrayList<>(), clicks = new ArrayList<>();
    private final Random random = new Random();
    private Backend b;

    void register(Backend b) {
        this.b = b;
        b.open("POST", "/session", c -> {
            JSONObject body = c.json();
            Backend.User user = b.userByEmail(body.getString("email"));
            if (user == null) {
                return Backend.error(400, "userNotFound");
            }
            if (!user.password.equals(body.getString("password"))) {
                return Backend.error(400, "invalidPassword");
            }
            // Not yet verified or deactivated: a code goes out and the app asks for it.
            if (!user.verified) {
                issue(user);
                return Backend.json(new JSONObject().put("isRegistering", true));
            }
            if (!user.active) {
                issue(user);
                return Backend.json(new JSONObject().put("isInactive", true));
            }
            return Backend.json(b.session(user).put("referralCode", referralCode(user)));
        });
        // Google: the id token names the Google account, i.e. it is the account's e-mail.
        b.open("POST", "/verify-third-party-token", c -> {
            // The idToken string is used directly as the e-mail, and no signature is checked,
            // unlike a real Google ID token, which is a signed JWT whose payload carries the
            // e-mail.
            String email = c.json().getString("idToken");
            Backend.User user = b.userByEmail(email);
            if (user == null) {
                return Backend.json(new JSONObject().put("signUpRequired", true).put("idToken", email)
                        .put("name", email.replaceFirst("@.*", "")).put("email", email));
            }
            return Backend.json(b.session(user).put("signUpRequired", false));
        });
        b.open("POST", "/user", c -> {
            JSONObject body = c.json();
            if (b.userByEmail(body.getString("email")) != null) {
                return Backend.error(400, "emailAlreadyRegistered");
            }
            Backend.User user = b.addUser(body.getString("name"), body.getString("email"), body.getString("password"), false);
            profile(user, body);
            issue(user);
            return Backend.json(sent(user).put("user", user.toJson()));
        });
        b.open("POST", "/intermediate-sign-up", c -> {
            JSONObject body = c.json();
            if (b.userByEmail(body.getString("email")) != null) {
                return Backend.error(400, "emailAlreadyRegistered");
            }
            Backend.User user = b.addUser(body.getString("name"), body.getString("email"), body.getString("password"), true);
            profile(user, body);
            return Backend.json(b.session(user));
        });
        b.open("PUT", "/user/otp/validate", c -> {
            JSONObject body = c.json();
            Backend.User user = b.userByEmail(body.getString("email"));
            MockResponse refused = useCode(user, body.getString("otp"));
            if (refused != null) {
                return refused;
            }
            user.verified = true;
            user.active = true;
            return Backend.json(b.session(user));
        });
        b.open("PUT", "/user/otp/resend", c -> codeFor(c.json().getString("email")));
        b.open("PUT", "/user/password/forgot", c -> codeFor(c.json().getString("email")));
        b.open("PUT", "/user/password/reset", c -> {
            JSONObject body = c.json();
            Backend.User user = b.userByEmail(body.getString("email"));
            MockResponse refused = useCode(user, body.getString("otp"));
            if (refused != null) {
                return refused;
            }
            user.password = body.getString("password");
            return Backend.ok();
        });
        b.on("PUT", "/user/password/change", c -> {
            JSONObject body = c.json();
            if (!c.user.password.equals(body.getString("oldPassword"))) {
                return Backend.error(400, "invalidPassword");
            }
            c.user.password = body.getString("password");
            return Backend.ok();
        });
        b.on("PUT", "/user/deactivate", c -> {
            c.user.active = false;
            return Backend.ok();
        });
        b.on("PUT", "/user", c -> {
            JSONObject body = c.json();
            c.user.name = body.optString("name", c.user.name);
            c.user.address = body.optString("address", c.user.address);
            profile(c.user, body);
            JSONObject user = c.user.toJson().put("friendsCount", b.friendshipsOf(c.user.id).size())
                    .put("eventCount", count("events", c.user)).put("wishCount", count("wishes", c.user));
            return Backend.json(new JSONObject().put("token", c.token).put("user", user));
        });
        // The picture is kept under the user's id: /images/users/<id>_s.png serves it.
        b.on("PUT", "/user/image", c -> {
            byte[] image = part(c.body, "imageFile");
            if (image == null) {
                return Backend.error(400, "imageFileMissing");
            }
            b.images.put(c.user.id, image);
            return Backend.ok();
        });
        b.on("GET", "/user/invite/referralMsg", c -> Backend.json(new JSONObject()
                .put("message", c.user.name + " invites you to Pelvilia. Sign up with the referral code "
                        + referralCode(c.user) + ".")
                .put("referralCode", referralCode(c.user))));
        b.on("POST", "/feedback", c -> {
            JSONObject item = new JSONObject().put("id", b.newId()).put("userId", c.user.id)
                    .put("feedback", c.json().getString("feedback"));
            feedback.add(item);
            return Backend.json(new JSONObject().put("feedback", item.getString("id")));
        });
        b.on("POST", "/user/click", c -> {
            clicks.add(c.json().put("userId", c.user.id).put("createdOn", Backend.now()));
            return Backend.ok();
        });
    }

    /** Issues a new one-time code for an account, as the real server mails it. */
    private void issue(Backend.User user) {
        // The code is only stored here and nothing is mailed or texted, so a test reads it back
        // through Backend.otp.
        otps.put(user.email.toLowerCase(), String.format("%06d", random.nextInt(1000000)));
    }

    /** {email: true, sms}: where the code went (sms when the account has a mobile number). */
    private static JSONObject sent(Backend.User user) throws JSONException {
        return new JSONObject().put("email", true).put("sms", user.mobile != null && !user.mobile.isEmpty());
    }

    /** Takes the user's one-time code: null when it is right, else the 400 to answer. */
    private MockResponse useCode(Backend.User user, String otp) {
        if (user == null) {
            return Backend.error(400, "userNotFound");
        }
        if (!otp.equals(otps.get(user.email.toLowerCase()))) {
            return Backend.error(400, "invalidOtp");
        }
        otps.remove(user.email.toLowerCase());
        return null;
    }

    private MockResponse codeFor(String email) throws JSONException {
        Backend.User user = b.userByEmail(email);
        if (user == null) {
            return Backend.error(400, "userNotFound");
        }
        issue(user);
        return Backend.json(sent(user));
    }

    /** The optional profile fields that sign-up and profile updates carry. */
    private static void profile(Backend.User user, JSONObject body) throws JSONException {
        if (body.has("mobile")) {
            user.mobile = body.getString("mobile");
        }
        if (body.has("dateOfBirth")) {
            user.dateOfBirth = body.getString("dateOfBirth");
        }
        if (body.has("gender")) {
            user.gender = body.getString("gender");
        }
        if (body.optJSONObject("mobileCountry") != null) {
            user.mobileCountry = body.getJSONObject("mobileCountry");
        }
        if (body.optJSONObject("addressCountry") != null) {
            user.addressCountry = body.getJSONObject("addressCountry");
        }
    }

    private String referralCode(Backend.User user) {
        if (user.referralCode == null) {
            user.referralCode = "PV" + user.id;
        }
        return user.referralCode;
    }

    private int count(String key, Backend.User user) {
        java.util.function.Function<Backend.User, Integer> counter = b.counters.get(key);
        return counter == null ? 0 : counter.apply(user);
    }

    /** The bytes of a multipart body's part with the given form name, or null. */
    static byte[] part(byte[] body, String name) throws java.io.IOException {
        Buffer buffer = new Buffer().write(body);
        String boundary = buffer.copy().readUtf8LineStrict().trim().substring(2);
        try (MultipartReader reader = new MultipartReader(buffer, boundary)) {
            for (MultipartReader.Part part = reader.nextPart(); part != null; part = reader.nextPart()) {
                String disposition = part.headers().get("Content-Disposition");
                if (disposition != null && disposition.contains("name=\"" + name + "\"")) {
                    return part.body().readByteArray();
                }
            }
        }
        return null;
    }
}

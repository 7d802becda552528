// Stand-in (networking library, minified name): one request, sent with OkHttp on OkHttp's own
// threads; the listener is called on the main thread.
package c.b.c;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class a_2 {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    private final Request request;

    a_2(Request request) {
        this.request = request;
    }

    public static void cancelAll() {
        CLIENT.dispatcher().cancelAll();
    }

    /** Sends the request; a JSON object reply goes to listener.b. */
    public void r(final c.b.g.g_2 listener) {
        send(new Reply() {
            @Override
            public void ok(Object json) {
                listener.b((JSONObject) json);
            }

            @Override
            public void fail(c.b.e.a_2 error) {
                listener.a(error);
            }
        }, JSONObject.class);
    }

    /** Sends the request; a JSON array reply goes to listener.b. */
    public void q(final c.b.g.f_2 listener) {
        send(new Reply() {
            @Override
            public void ok(Object json) {
                listener.b((JSONArray) json);
            }

            @Override
            public void fail(c.b.e.a_2 error) {
                listener.a(error);
            }
        }, JSONArray.class);
    }

    private interface Reply {
        void ok(Object json);

        void fail(c.b.e.a_2 error);
    }

    private void send(final Reply reply, final Class<?> type) {
        final Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // the error's cause wraps the I/O failure, which the app inspects for its text
                String detail = call.isCanceled() ? "requestCancelledError" : "connectionError";
                main.post(() -> reply.fail(new c.b.e.a_2(0, null, detail, new Exception(e))));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    main.post(() -> reply.fail(new c.b.e.a_2(0, null, "connectionError", new Exception(e))));
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    main.post(() -> reply.fail(new c.b.e.a_2(code, body, "responseFromServerError", null)));
                    return;
                }
                Object json;
                try {
                    json = new JSONTokener(body).nextValue();
                } catch (JSONException e) {
                    json = e;
                }
                if (!type.isInstance(json)) {
                    Throwable cause = json instanceof Throwable ? (Throwable) json : null;
                    main.post(() -> reply.fail(new c.b.e.a_2(code, body, "parseError", cause)));
                    return;
                }
                final Object result = json;
                main.post(() -> reply.ok(result));
            }
        });
    }

    /** Builds a request: s header, t JSON body, v priority, w tag, u build. */
    public static class Builder {
        private final String url;
        private final int method;
        private final Headers.Builder headers = new Headers.Builder();
        private JSONObject body;
        private Object tag;

        public Builder(String url, int method) {
            this.url = url;
            this.method = method;
        }

        public Builder s(String name, String value) {
            headers.set(name, value);
            return this;
        }

        public Builder t(JSONObject json) {
            body = json;
            return this;
        }

        /**
         * The priority is ignored here and the builder comes back unchanged, so requests run in
         * the order the OkHttp client's dispatcher takes them, unlike the networking library,
         * whose builder keeps the priority on the request so that its queue can run
         * higher-priority work first.
         */
        public Builder v(e_2 priority) {
            return this;
        }

        public Builder w(Object tag) {
            this.tag = tag;
            return this;
        }

        public a_2 u() {
            String name = METHODS[method];
            RequestBody requestBody = null;
            if (!"GET".equals(name)) {
                requestBody = RequestBody.create(body == null ? "" : body.toString(),
                        MediaType.get("application/json; charset=utf-8"));
            }
            return new a_2(new Request.Builder().url(url).headers(headers.build())
                    .method(name, requestBody).tag(tag).build());
        }
    }
}

// Backend stand-in: start-up config, pictures and the session endpoints.
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.json.JSONObject;

final class ConfigRoutes {
    void register(Backend b) {
        b.open("GET", "/image/meta", c -> Backend.json(b.data.getJSONObject("imageMeta")));
        b.open("GET", "/chat/config", c -> Backend.json(b.data.getJSONObject("chatConfig")));
        b.open("GET", "/wish/category", c -> Backend.json(b.data.getJSONArray("categories")));
        b.open("GET", "/onboarding", c -> Backend.json(new JSONObject().put("onBoarding", b.data.getJSONArray("onBoarding"))));
        b.open("GET", "/tutorial", c -> Backend.json(new JSONObject().put("tutorials", b.data.getJSONArray("tutorials"))));
        b.on("GET", "/session", c -> {
            JSONObject count = new JSONObject().put("friends", b.friendshipsOf(c.user.id).size())
                    .put("events", 0).put("wishes", 0).put("rewardPoints", 0);
            b.counters.forEach((key, counter) -> {
                try {
                    count.put(key, counter.apply(c.user));
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            });
            return Backend.json(new JSONObject().put("token", c.token).put("user", c.user.toJson()).put("count", count));
        });
        b.on("DELETE", "/session/?", c -> {
            b.sessions.remove(c.token);
            return Backend.ok();
        });
        b.open("PUT", "/device/register", c -> {
            if (c.user != null) {
                c.user.deviceId = c.json().getString("deviceId");
            }
            return Backend.ok();
        });
        // /images/<kind>/<id><suffix>: an uploaded picture under its id, else a plain one
        b.open("GET", "/images/([^/]+)/([^_./]+)[^/]*", c -> {
            byte[] bytes = b.images.get(c.group(2));
            return new MockResponse().setHeader("Content-Type", "image/png")
                    .setBody(new Buffer().write(bytes != null ? bytes : picture(c.group(2).hashCode())));
        });
    }

    /** A small one-colour PNG. */
    static byte[] picture(int seed) throws Exception {
        byte[] rgb = {(byte) (seed >> 16), (byte) (seed >> 8), (byte) seed};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(9))) {
            for (int y = 0; y < 16; y++) {
                z.write(0);
                for (int x = 0; x < 16; x++) {
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes("US-ASCII"));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

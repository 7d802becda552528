// Backend stand-in: notifications, recommended products and their likes.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class HomeRoutes {
    /** Who liked each product (product id -> user ids, in order of liking). */
    public final Map<String, Set<String>> productLikes = new HashMap<>();
    private Backend b;

    void register(Backend b) {
        this.b = b;
        // ---- notifications (made by the other areas through b.notify), newest first
        b.on("GET", "/notification", c -> {
            List<JSONObject> list = notifications(c.user.id);
            if ("true".equals(c.query("onlyTop10"))) {
                return Backend.json(new JSONArray(list.subList(0, Math.min(10, list.size()))));
            }
            return Backend.json(Backend.page(c, "notifications", list));
        });
        b.on("PUT", "/notification/read", c -> {
            JSONArray ids = c.json().getJSONArray("ids");
            for (JSONObject n : b.notifications.getOrDefault(c.user.id, new ArrayList<>())) {
                for (int i = 0; i < ids.length(); i++) {
                    if (n.getString("id").equals(ids.getString(i))) {
                        n.put("state", "read");
                    }
                }
            }
            return Backend.ok();
        });
        b.on("DELETE", "/notification", c -> {
            b.notifications.remove(c.user.id);
            return Backend.ok();
        });
        b.on("GET", "/notification/count/unread", c -> {
            int unread = 0;
            for (JSONObject n : b.notifications.getOrDefault(c.user.id, new ArrayList<>())) {
                if ("new".equals(n.getString("state"))) {
                    unread++;
                }
            }
            return Backend.json(new JSONObject().put("total", unread));
        });

        // ---- recommended products (fixed list in data.json)
        b.on("GET", "/recommendation", c -> {
            String category = c.query("categoryId");
            List<JSONObject> list = new ArrayList<>();
            JSONArray products = b.data.getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                if (category == null || category.isEmpty() || category.equals("all")
                        || category.equals(p.getJSONObject("category").getString("id"))) {
                    list.add(product(p, c.user.id));
                }
            }
            return Backend.json(Backend.page(c, "products", list));
        });
        b.on("GET", "/recommendation/product/([^/]+)", c -> {
            JSONObject p = find(c.group(1));
            return p == null ? Backend.error(404, "notFound") : Backend.json(product(p, c.user.id));
        });
        b.on("POST", "/product/([^/]+)/like/toggle", c -> {
            if (find(c.group(1)) == null) {
                return Backend.error(404, "notFound");
            }
            Set<String> likes = productLikes.computeIfAbsent(c.group(1), k -> new LinkedHashSet<>());
            boolean liked = !likes.remove(c.user.id);
            if (liked) {
                likes.add(c.user.id);
            }
            return Backend.json(new JSONObject().put("isLiked", liked).put("likeCount", likes.size()));
        });
        b.on("GET", "/product/([^/]+)/like/details", c -> {
            List<JSONObject> users = new ArrayList<>();
            for (String id : productLikes.getOrDefault(c.group(1), Collections.emptySet())) {
                users.add(new JSONObject().put("id", id).put("name", b.users.get(id).name));
            }
            return Backend.json(Backend.page(c, "user", users));
        });
    }

    /** The user's notifications, newest first, with each named user's isFriend/friendId as of now. */
    private List<JSONObject> notifications(String userId) throws JSONException {
        List<JSONObject> list = new ArrayList<>(b.notifications.getOrDefault(userId, new ArrayList<>()));
        Collections.reverse(list);
        for (JSONObject n : list) {
            JSONObject details = n.optJSONObject("details");
            for (Iterator<String> keys = details == null ? Collections.emptyIterator() : details.keys(); keys.hasNext(); ) {
                JSONObject ref = details.optJSONObject(keys.next());
                if (ref != null && ref.has("name") && b.users.containsKey(ref.optString("id"))) {
                    Backend.Friendship f = b.friendship(userId, ref.getString("id"));
                    ref.put("isFriend", f != null).put("friendId", f == null ? "" : f.id);
                }
            }
        }
        return list;
    }

    private JSONObject find(String id) throws JSONException {
        JSONArray products = b.data.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("id").equals(id)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    /** A product as the app reads it: the fixed data plus isLikedByMe and likeCount. */
    private JSONObject product(JSONObject p, String userId) throws JSONException {
        Set<String> likes = productLikes.getOrDefault(p.getString("id"), Collections.emptySet());
        return new JSONObject(p.toString()).put("isLikedByMe", likes.contains(userId)).put("likeCount", likes.size());
    }
}

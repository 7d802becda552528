// Backend stand-in: user search, friends, the friends-and-groups list, invitations and the wallet.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FriendRoutes {
    /** Invitations sent: the request bodies plus invitedBy. */
    public final List<JSONObject> invites = new ArrayList<>();
    /** Each user's wallet: budget added, currency id, and what cleared history had spent. */
    public final Map<String, Double> budget = new HashMap<>(), spentBefore = new HashMap<>();
    public final Map<String, String> currency = new HashMap<>();
    private Backend b;

    void register(Backend b) {
        this.b = b;
        // ---- users and friends
        b.on("GET", "/user", c -> {
            List<JSONObject> list = new ArrayList<>();
            for (Backend.User u : byName(b.users.values())) {
                if (!u.id.equals(c.user.id) && u.verified && u.active && matches(u.name, c.query("keyword"))) {
                    list.add(b.userRef(c.user.id, u.id));
                }
            }
            return Backend.json(Backend.page(c, "users", list));
        });
        b.on("GET", "/friend-by-userid/([^/]+)", c -> {
            Backend.User u = b.users.get(c.group(1));
            if (u == null) {
                return Backend.error(400, "userNotFound");
            }
            JSONObject ref = b.userRef(c.user.id, u.id);
            return Backend.json(new JSONObject().put("userId", u.id).put("name", u.name)
                    .put("isActive", u.verified && u.active).put("isFriend", ref.getBoolean("isFriend"))
                    .put("friendId", ref.getString("friendId")));
        });
        b.on("POST", "/friend", c -> {
            Backend.User u = b.users.get(c.json().getString("userId"));
            if (u == null || u.id.equals(c.user.id)) {
                return Backend.error(400, "userNotFound");
            }
            boolean added = b.friendship(c.user.id, u.id) == null;
            Backend.Friendship f = b.befriend(c.user.id, u.id);
            if (added) {
                b.notify(u.id, "addedFriend", c.user.name + " added you as a friend",
                        new JSONObject().put("addedBy", b.userRef(u.id, c.user.id)));
            }
            return Backend.json(new JSONObject().put("userId", u.id).put("friendId", f.id).put("name", u.name));
        });
        b.on("DELETE", "/friend/([^/]+)", c -> {
            for (Backend.Friendship f : b.friendshipsOf(c.user.id)) {
                if (f.id.equals(c.group(1))) {
                    b.friendships.remove(f);
                    return Backend.ok();
                }
            }
            return Backend.error(404, "notFound");
        });
        b.on("GET", "/friend", c -> Backend.json(Backend.page(c, "friends", friends(c.user.id, c.query("keyword")))));
        b.on("GET", "/friend-group", c -> {
            List<JSONObject> list = new ArrayList<>();
            List<JSONObject> groups = new ArrayList<>(b.groupsOf.apply(c.user));
            groups.sort(Comparator.comparing(g -> g.optString("name").toLowerCase()));
            for (JSONObject g : groups) {
                if (matches(g.getString("name"), c.query("keyword"))) {
                    list.add(new JSONObject().put("id", g.getString("id")).put("name", g.getString("name")).put("type", "Group"));
                }
            }
            for (JSONObject f : friends(c.user.id, c.query("keyword"))) {
                list.add(f.put("type", "Friend"));
            }
            return Backend.json(Backend.page(c, "groupsAndFriends", list));
        });
        b.on("PUT", "/invite", c -> {
            invites.add(c.json().put("invitedBy", c.user.id).put("createdOn", Backend.now()));
            return Backend.ok();
        });

        // ---- wallet: budget added here, wishFulfill transactions added by the wish area
        b.on("GET", "/currency", c -> Backend.json(b.data.getJSONArray("currencies")));
        b.on("GET", "/wallet", c -> {
            List<JSONObject> history = new ArrayList<>(b.wallet.getOrDefault(c.user.id, new ArrayList<>()));
            double spent = spentBefore.getOrDefault(c.user.id, 0.0) + spent(history);
            double added = budget.getOrDefault(c.user.id, 0.0);
            Collections.reverse(history);
            return Backend.json(Backend.page(c, "transactions", history).put("budget", added)
                    .put("expenses", spent).put("balance", added - spent).put("currency", currency(c.user.id)));
        });
        b.on("POST", "/wallet/amount", c -> {
            JSONObject body = c.json();
            double amount = body.getDouble("amount");
            if (!(amount > 0) || find(body.getString("currencyId")) == null) {
                return Backend.error(400, "invalidAmount");
            }
            currency.put(c.user.id, body.getString("currencyId"));
            budget.merge(c.user.id, amount, Double::sum);
            b.wallet.computeIfAbsent(c.user.id, k -> new ArrayList<>()).add(new JSONObject().put("id", b.newId())
                    .put("amount", amount).put("createdOn", Backend.now())
                    .put("details", new JSONObject().put("type", "addAmount").put("message", "Amount added to the budget")));
            return Backend.ok();
        });
        b.on("DELETE", "/wallet", c -> {
            List<JSONObject> history = b.wallet.remove(c.user.id);
            if (history != null) {
                spentBefore.merge(c.user.id, spent(history), Double::sum);
            }
            return Backend.ok();
        });
    }

    /** The user's friends by name: {id (friendship id), userId, name}. */
    private List<JSONObject> friends(String userId, String keyword) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        List<Backend.Friendship> friendships = b.friendshipsOf(userId);
        friendships.sort(Comparator.comparing(f -> b.users.get(f.other(userId)).name.toLowerCase()));
        for (Backend.Friendship f : friendships) {
            Backend.User friend = b.users.get(f.other(userId));
            if (matches(friend.name, keyword)) {
                list.add(new JSONObject().put("id", f.id).put("userId", friend.id).put("name", friend.name));
            }
        }
        return list;
    }

    private static List<Backend.User> byName(java.util.Collection<Backend.User> users) {
        List<Backend.User> list = new ArrayList<>(users);
        list.sort(Comparator.comparing(u -> u.name.toLowerCase()));
        return list;
    }

    private static boolean matches(String name, String keyword) {
        return keyword == null || keyword.isEmpty() || name.toLowerCase().contains(keyword.trim().toLowerCase());
    }

    private static double spent(List<JSONObject> history) throws JSONException {
        double sum = 0;
        for (JSONObject t : history) {
            if ("wishFulfill".equals(t.getJSONObject("details").getString("type"))) {
                sum += t.getDouble("amount");
            }
        }
        return sum;
    }

    /** The user's wallet currency: the one last added in, else the first of the list. */
    private JSONObject currency(String userId) throws JSONException {
        JSONObject chosen = find(currency.getOrDefault(userId, ""));
        return chosen != null ? chosen : b.data.getJSONArray("currencies").getJSONObject(0);
    }

    private JSONObject find(String currencyId) throws JSONException {
        JSONArray list = b.data.getJSONArray("currencies");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(currencyId)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }
}

// Backend stand-in: wishes, suggestions, their likes, claims, thanks, and the chat about a wish.
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MultipartReader;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class WishRoutes {
    /** A wish as stored. friends holds user ids (the app sends Friend.getId(), the user id). */
    static final class Wish {
        String id, owner, name, description, categoryId, url = "", state = "open", createdAt, reportComments;
        String sourceType = "self", sourceProductId = "", sourceCopyWishId = "", sourceSuggestId = "";
        boolean isPrivate, isPublic, allFriends, reported, deleted;
        List<String> friends = new ArrayList<>(), groups = new ArrayList<>(), events = new ArrayList<>();
        /** claimer user id -> anonymous claim */
        final Map<String, Boolean> claims = new LinkedHashMap<>();
        final List<String> fulfills = new ArrayList<>();
        final List<JSONObject> thanks = new ArrayList<>();
        final Set<String> likes = new LinkedHashSet<>();
    }

    /** A suggestion made to friends and groups. */
    static final class Suggest {
        String id, owner, name, description, categoryId, url = "", sourceType = "selfSuggest", sourceProductId = "", createdAt;
        List<String> friends = new ArrayList<>(), groups = new ArrayList<>();
        final Set<String> receivers = new LinkedHashSet<>(), removedBy = new HashSet<>(), likes = new LinkedHashSet<>();
    }

    /** One chat message about a wish, between its owner and one other user. */
    static final class Message {
        String id, wishId, from, to, text;
        long sequence, time;
        boolean read;
        final Set<String> hiddenFor = new HashSet<>();
    }

    final Map<String, Wish> wishes = new LinkedHashMap<>();
    final Map<String, Suggest> suggestions = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    /** Events and groups (set by EventRoutes). */
    EventRoutes events;
    private Backend b;
    private long sequence;

    void register(Backend b) {
        this.b = b;
        b.counters.put("wishes", u -> (int) wishes.values().stream().filter(w -> !w.deleted && w.owner.equals(u.id)).count());

        // ---- lists
        b.on("GET", "/wish", c -> {
            List<JSONObject> list = new ArrayList<>();
            for (Wish w : newestFirst()) {
                if (!w.deleted && w.owner.equals(c.user.id) && inState(w, c.query("filter"))) {
                    list.add(wl(w, c.user.id));
                }
            }
            return Backend.json(Backend.page(c, "wishes", list));
        });
        b.on("GET", "/wish/latest/newIn", c -> Backend.json(Backend.page(c, "wishes", friendsWishes(c.user.id, null, "all"))));
        b.on("GET", "/wish/friend", c -> Backend.json(Backend.page(c, "wishes", friendsWishes(c.user.id, null, c.query("filter")))));
        // fid: the friendship id (ApiRequests.getSingleFriendWishes is given UserProfile.getPhotoUrl())
        b.on("GET", "/wish/friend/([^/]+)", c -> {
            Backend.Friendship f = friendshipById(c.group(1), c.user.id);
            List<JSONObject> list = f == null ? new ArrayList<>() : friendsWishes(c.user.id, f.other(c.user.id), c.query("filter"));
            return Backend.json(Backend.page(c, "wishes", list));
        });
        b.on("PUT", "/wish/image", c -> upload(b, c));

        // ---- actions on one wish
        b.on("GET", "/wish/([^/]+)/like/details", c -> {
            Wish w = wishes.get(c.group(1));
            return w == null || !visible(w, c.user.id) ? notFound() : Backend.json(Backend.page(c, "user", users(w.likes)));
        });
        b.on("POST", "/wish/([^/]+)/like/toggle", c -> {
            Wish w = wishes.get(c.group(1));
            return w == null || !visible(w, c.user.id) ? notFound() : toggle(w.likes, c.user.id);
        });
        b.on("PUT", "/wish/([^/]+)/claim", c -> claim(c, false));
        b.on("PUT", "/wish/([^/]+)/claim/anonymous", c -> claim(c, true));
        b.on("PUT", "/wish/([^/]+)/unclaim", c -> {
            Wish w = wishes.get(c.group(1));
            if (w == null || w.deleted || !w.claims.containsKey(c.user.id) || !"claimed".equals(w.state)) {
                return notFound();
            }
            boolean anonymous = w.claims.remove(c.user.id);
            if (w.claims.isEmpty()) {
                w.state = "open";
            }
            notifyOwner(w, c.user.id, anonymous, "wishUnclaimed", "unclaimedBy", "unclaimed your wish");
            return Backend.ok();
        });
        b.on("PUT", "/wish/([^/]+)/fulfill", c -> {
            Wish w = wishes.get(c.group(1));
            String me = c.user.id;
            if (w == null || !visible(w, me)) {
                return notFound();
            }
            if (!"open".equals(w.state) && !("claimed".equals(w.state) && w.claims.containsKey(me))) {
                return Backend.error(400, "wishNotOpen");
            }
            double amount = c.json().optDouble("amount", 0);
            w.state = "fulfilled";
            w.fulfills.add(me);
            JSONObject wish = new JSONObject().put("id", w.id).put("name", w.name).put("owner", b.userRef(me, w.owner));
            b.wallet.computeIfAbsent(me, k -> new ArrayList<>()).add(new JSONObject().put("id", b.newId())
                    .put("amount", Double.isNaN(amount) ? 0 : amount).put("createdOn", Backend.now())
                    .put("details", new JSONObject().put("type", "wishFulfill")
                            .put("message", "Fulfilled the wish " + w.name).put("wish", wish)));
            notifyOwner(w, me, false, "wishFulfilled", "fulfilledBy", "fulfilled your wish");
            return Backend.ok();
        });
        b.on("PUT", "/wish/([^/]+)/report", c -> {
            Wish w = wishes.get(c.group(1));
            if (w == null || !visible(w, c.user.id)) {
                return notFound();
            }
            w.reported = true;
            w.reportComments = c.json().optString("comments", "");
            return Backend.ok();
        });
        b.on("POST", "/wish/([^/]+)/thanks", c -> {
            Wish w = wishes.get(c.group(1));
            if (w == null || w.deleted || !w.owner.equals(c.user.id)) {
                return notFound();
            }
            JSONObject body = c.json();
            w.thanks.add(new JSONObject().put("id", b.newId()).put("message", body.optString("message", ""))
                    .put("imageId", body.optString("imageId", "")));
            Set<String> helpers = new LinkedHashSet<>(w.claims.keySet());
            helpers.addAll(w.fulfills);
            helpers.remove(w.owner);
            for (String uid : helpers) {
                b.notify(uid, "sayThanks", b.name(w.owner) + " thanked you for the wish " + w.name,
                        new JSONObject().put("owner", b.userRef(uid, w.owner)).put("wish", notifWish(w, false)));
            }
            return Backend.ok();
        });

        // ---- one wish: details, create, edit, delete
        b.on("GET", "/wish/([^/]+)", c -> {
            Wish w = wishes.get(c.group(1));
            String me = c.user.id;
            boolean available = w != null && !w.deleted
                    && (visible(w, me) || (b.friendship(w.owner, me) == null && !w.isPrivate));
            return Backend.json(available ? details(w, me) : new JSONObject().put("isAvailable", false));
        });
        b.on("POST", "/wish", c -> {
            JSONObject body = c.json();
            Wish w = new Wish();
            w.id = b.newId();
            w.owner = c.user.id;
            w.createdAt = Backend.now();
            edit(w, body);
            w.url = body.optString("url", "");
            w.sourceType = body.optString("sourceType", "");
            w.sourceProductId = body.optString("sourceProductId", "");
            w.sourceCopyWishId = body.optString("sourceCopyWishId", "");
            w.sourceSuggestId = body.optString("sourceSuggestId", "");
            wishes.put(w.id, w);
            for (String uid : sharedWith(w.owner, w.friends, w.groups)) {
                b.notify(uid, "wishShared", c.user.name + " shared the wish " + w.name + " with you",
                        new JSONObject().put("sharedBy", b.userRef(uid, w.owner)).put("wish", notifWish(w, false)));
            }
            return Backend.json(wl(w, c.user.id));
        });
        b.on("PUT", "/wish/([^/]+)", c -> {
            Wish w = wishes.get(c.group(1));
            if (w == null || w.deleted || !w.owner.equals(c.user.id)) {
                return notFound();
            }
            edit(w, c.json());
            return Backend.json(wl(w, c.user.id));
        });
        b.on("DELETE", "/wish/([^/]+)", c -> {
            Wish w = wishes.get(c.group(1));
            if (w == null || w.deleted || !w.owner.equals(c.user.id)) {
                return notFound();
            }
            w.deleted = true;
            return Backend.ok();
        });
        b.on("GET", "/thanks-images", c -> Backend.json(b.data.getJSONArray("thanksImages")));

        // ---- suggestions
        b.on("POST", "/suggest", c -> {
            JSONObject body = c.json();
            Suggest s = new Suggest();
            s.id = b.newId();
            s.owner = c.user.id;
            s.createdAt = Backend.now();
            s.name = body.getString("name");
            s.description = body.optString("description", "");
            s.categoryId = body.optString("categoryId", "");
            s.url = body.optString("url", "");
            s.sourceType = body.optString("sourceType", "selfSuggest");
            s.sourceProductId = body.optString("sourceProductId", "");
            s.friends = ids(body, "friends");
            s.groups = ids(body, "groups");
            copyImage(body.optString("imageId", ""), s.id);
            s.receivers.addAll(sharedWith(s.owner, s.friends, s.groups));
            suggestions.put(s.id, s);
            for (String uid : s.receivers) {
                b.notify(uid, "suggest", c.user.name + " suggested " + s.name + " to you",
                        new JSONObject().put("suggestedBy", b.userRef(uid, s.owner)).put("suggest",
                                new JSONObject().put("id", s.id).put("name", s.name).put("description", s.description)));
            }
            return Backend.json(new JSONObject().put("id", s.id).put("name", s.name));
        });
        b.on("PUT", "/suggest/image", c -> upload(b, c));
        // the suggestions made TO me; categoryId "all" (the screen's start value) or none: every category
        b.on("GET", "/suggest/friend/suggestion", c -> {
            String category = c.query("categoryId");
            List<Suggest> all = new ArrayList<>(suggestions.values());
            Collections.reverse(all);
            List<JSONObject> list = new ArrayList<>();
            for (Suggest s : all) {
                if (s.receivers.contains(c.user.id) && !s.removedBy.contains(c.user.id) && active(s.owner)
                        && (category == null || category.isEmpty() || category.equalsIgnoreCase("all") || category.equals(s.categoryId))) {
                    list.add(suggestItem(s, c.user.id));
                }
            }
            return Backend.json(Backend.page(c, "suggest", list));
        });
        b.on("PUT", "/suggest/friend/([^/]+)/remove", c -> {
            Suggest s = suggestions.get(c.group(1));
            if (s == null || !s.receivers.contains(c.user.id)) {
                return notFound();
            }
            s.removedBy.add(c.user.id);
            return Backend.ok();
        });
        b.on("POST", "/suggest/([^/]+)/like/toggle", c -> {
            Suggest s = suggestions.get(c.group(1));
            return !available(s, c.user.id) ? notFound() : toggle(s.likes, c.user.id);
        });
        b.on("GET", "/suggest/([^/]+)/like/details", c -> {
            Suggest s = suggestions.get(c.group(1));
            return !available(s, c.user.id) ? notFound() : Backend.json(Backend.page(c, "user", users(s.likes)));
        });
        b.on("GET", "/suggest/([^/]+)", c -> {
            Suggest s = suggestions.get(c.group(1));
            String me = c.user.id;
            if (!available(s, me)) {
                return Backend.json(new JSONObject().put("isAvailable", false));
            }
            JSONObject d = suggestItem(s, me).put("isAvailable", true).put("url", s.url)
                    .put("owner", b.userRef(me, s.owner).put("isActive", active(s.owner)))
                    .put("sourceType", s.sourceType).put("sourceProductId", s.sourceProductId);
            if (s.owner.equals(me)) {
                d.put("friends", friendsJson(me, s.friends)).put("groups", groupsJson(s.groups));
            }
            return Backend.json(d);
        });

        // ---- chat: chatId is the wish id, rid the other user's id, seq the last sequence the app
        // holds (-1 for none); the reply carries the messages after it (SingleMsgActivity)
        b.on("PUT", "/chat/wish/([^/]+)/recevierId/([^/]+)/sequence/([^/]+)", c -> {
            Wish w = wishes.get(c.group(1));
            if (w == null) {
                return notFound();
            }
            List<Message> conversation = conversation(w.id, c.user.id, c.group(2));
            for (Message m : conversation) {
                if (m.to.equals(c.user.id)) {
                    m.read = true;
                }
            }
            return Backend.json(chat(c, w, c.group(2), Long.parseLong(c.group(3))));
        });
        b.on("POST", "/chat/wish/([^/]+)/recevierId/([^/]+)/sequence/([^/]+)", c -> {
            Wish w = wishes.get(c.group(1));
            if (w == null) {
                return notFound();
            }
            String me = c.user.id, other = c.group(2);
            String text = c.json().getString("message");
            if (chatOpen(w, me, other)) {
                Message m = new Message();
                m.id = b.newId();
                m.wishId = w.id;
                m.from = me;
                m.to = other;
                m.text = text;
                m.sequence = ++sequence;
                m.time = System.currentTimeMillis();
                messages.add(m);
                b.notify(other, "wishMessage", c.user.name + " sent you a message about the wish " + w.name,
                        new JSONObject().put("sendBy", b.userRef(other, me)).put("wish", notifWish(w, false)));
            }
            return Backend.json(chat(c, w, other, Long.parseLong(c.group(3))));
        });
        // the users I have a chat with about the wish {chatId}
        b.on("GET", "/chat/([^/]+)", c -> {
            String me = c.user.id;
            Map<String, Integer> unread = new LinkedHashMap<>();
            for (Message m : messages) {
                if (m.wishId.equals(c.group(1)) && !m.hiddenFor.contains(me) && (m.from.equals(me) || m.to.equals(me))) {
                    String other = m.from.equals(me) ? m.to : m.from;
                    unread.merge(other, m.to.equals(me) && !m.read ? 1 : 0, Integer::sum);
                }
            }
            List<JSONObject> list = new ArrayList<>();
            for (Map.Entry<String, Integer> e : unread.entrySet()) {
                list.add(new JSONObject().put("id", e.getKey()).put("name", b.name(e.getKey()))
                        .put("unReadMessageCount", e.getValue()));
            }
            return Backend.json(Backend.page(c, "user", list));
        });
        b.on("PUT", "/chat/clear/wish/([^/]+)/user/([^/]+)", c -> {
            for (Message m : conversation(c.group(1), c.user.id, c.group(2))) {
                m.hiddenFor.add(c.user.id);
            }
            return Backend.ok();
        });
    }

    // ---- accessors for EventRoutes

    /** The wishes linked to an event that the viewer may see, as list items, newest first. */
    List<JSONObject> wishesOfEvent(String eventId, String viewerId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (Wish w : newestFirst()) {
            if (w.events.contains(eventId) && visible(w, viewerId)) {
                list.add(wl(w, viewerId));
            }
        }
        return list;
    }

    // ---- rules

    /** Who sees a wish: its owner; everyone when public; else the owner's friends when shared with
     * all of them, or the friends and group members it names. Private wishes only the owner. */
    boolean visible(Wish w, String userId) {
        if (w.deleted) {
            return false;
        }
        if (w.owner.equals(userId)) {
            return true;
        }
        if (w.isPrivate || !active(w.owner)) {
            return false;
        }
        if (w.isPublic) {
            return true;
        }
        if (b.friendship(w.owner, userId) == null) {
            return false;
        }
        if (w.allFriends || w.friends.contains(userId)) {
            return true;
        }
        for (String gid : w.groups) {
            if (events.members(gid, w.owner).contains(userId)) {
                return true;
            }
        }
        return false;
    }

    /** Messaging runs between the owner and a user who sees the wish; it closes when the wish is
     * gone, reported or fulfilled, and once claimed it stays open only for the claimers. */
    private boolean chatOpen(Wish w, String me, String other) {
        if (w.deleted || w.reported || "fulfilled".equals(w.state)) {
            return false;
        }
        String friend = w.owner.equals(me) ? other : w.owner.equals(other) ? me : null;
        if (friend == null || friend.equals(w.owner) || !visible(w, friend)) {
            return false;
        }
        return !"claimed".equals(w.state) || w.claims.containsKey(friend);
    }

    private boolean available(Suggest s, String userId) {
        return s != null && (s.owner.equals(userId) || (s.receivers.contains(userId) && !s.removedBy.contains(userId)));
    }

    private MockResponse claim(Backend.Call c, boolean anonymous) throws JSONException {
        Wish w = wishes.get(c.group(1));
        if (w == null || !visible(w, c.user.id)) {
            return notFound();
        }
        if (!"open".equals(w.state)) {
            return Backend.error(400, "wishNotOpen");
        }
        w.claims.put(c.user.id, anonymous);
        w.state = "claimed";
        notifyOwner(w, c.user.id, anonymous, "wishClaimed", "claimedBy", "claimed your wish");
        return Backend.ok();
    }

    private void notifyOwner(Wish w, String by, boolean anonymous, String type, String userKey, String text) throws JSONException {
        if (w.owner.equals(by)) {
            return;
        }
        JSONObject user = anonymous ? new JSONObject().put("id", "").put("name", "A friend").put("isFriend", false)
                .put("friendId", "") : b.userRef(w.owner, by);
        b.notify(w.owner, type, user.getString("name") + " " + text + " " + w.name,
                new JSONObject().put(userKey, user).put("wish", notifWish(w, anonymous)));
    }

    private void edit(Wish w, JSONObject body) throws JSONException {
        w.name = body.getString("name");
        w.description = body.optString("description", "");
        w.categoryId = body.optString("wishCategoryId", "");
        w.isPrivate = body.optBoolean("isPrivate", false);
        w.isPublic = body.optBoolean("isPublic", false);
        w.allFriends = body.optBoolean("isWishSharedWithAllFriends", false);
        w.friends = ids(body, "friends");
        w.groups = ids(body, "groups");
        w.events = ids(body, "events");
        copyImage(body.optString("imageId", ""), w.id);
    }

    /** The friends (user ids) and group members a wish or suggestion is shared with, owner aside. */
    private Set<String> sharedWith(String owner, List<String> friends, List<String> groups) {
        Set<String> users = new LinkedHashSet<>(friends);
        for (String gid : groups) {
            users.addAll(events.members(gid, owner));
        }
        users.removeIf(uid -> uid.equals(owner) || b.friendship(owner, uid) == null);
        return users;
    }

    private List<JSONObject> friendsWishes(String viewer, String onlyOwner, String filter) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (Wish w : newestFirst()) {
            if (!w.owner.equals(viewer) && (onlyOwner == null || onlyOwner.equals(w.owner))
                    && b.friendship(viewer, w.owner) != null && visible(w, viewer) && inState(w, filter)) {
                list.add(wl(w, viewer));
            }
        }
        return list;
    }

    private List<Message> conversation(String wishId, String me, String other) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if (m.wishId.equals(wishId) && !m.hiddenFor.contains(me)
                    && ((m.from.equals(me) && m.to.equals(other)) || (m.from.equals(other) && m.to.equals(me)))) {
                list.add(m);
            }
        }
        return list;
    }

    /** CHAT: {total, isMsgOpenForMe, wish{id, wishState, isReported}, chat[messages after seq]}. */
    private JSONObject chat(Backend.Call c, Wish w, String other, long after) throws JSONException {
        String me = c.user.id;
        List<Message> conversation = conversation(w.id, me, other);
        JSONArray chat = new JSONArray();
        for (Message m : conversation) {
            if (m.sequence > after && chat.length() < c.pageSize()) {
                chat.put(new JSONObject().put("id", m.id).put("message", m.text).put("sequence", m.sequence)
                        .put("sendByMe", m.from.equals(me)).put("readByOther", m.read).put("timestamp", m.time));
            }
        }
        return new JSONObject().put("total", conversation.size()).put("isMsgOpenForMe", chatOpen(w, me, other))
                .put("wish", new JSONObject().put("id", w.id).put("wishState", w.state).put("isReported", w.reported))
                .put("chat", chat);
    }

    // ---- JSON

    /** WL: a wish as the lists show it. */
    private JSONObject wl(Wish w, String viewer) throws JSONException {
        return new JSONObject().put("id", w.id).put("name", w.name).put("description", w.description)
                .put("isLikedByMe", w.likes.contains(viewer)).put("likeCount", w.likes.size())
                .put("wishCategory", category(w.categoryId))
                .put("owner", new JSONObject().put("id", w.owner).put("name", b.name(w.owner)))
                .put("wishState", w.state).put("createdAt", w.createdAt).put("isPrivate", w.isPrivate)
                .put("isPublic", w.isPublic).put("isReported", w.reported);
    }

    private JSONObject details(Wish w, String me) throws JSONException {
        JSONObject d = wl(w, me).put("isAvailable", true).put("url", w.url)
                .put("isWishSharedWithAllFriends", w.allFriends)
                .put("owner", b.userRef(me, w.owner).put("isActive", active(w.owner)))
                .put("sourceType", w.sourceType).put("sourceProductId", w.sourceProductId)
                .put("sourceCopyWishId", w.sourceCopyWishId).put("sourceSuggestId", w.sourceSuggestId);
        int unread = 0;
        for (Message m : messages) {
            if (m.wishId.equals(w.id) && m.to.equals(me) && !m.read && !m.hiddenFor.contains(me)) {
                unread++;
            }
        }
        d.put("unreadMsgCount", unread);
        if (w.owner.equals(me)) {
            d.put("friends", friendsJson(me, w.friends)).put("groups", groupsJson(w.groups));
        }
        JSONArray eventList = new JSONArray();
        for (String eid : w.events) {
            JSONObject e = events.eventRef(eid);
            if (e != null) {
                eventList.put(e);
            }
        }
        JSONArray claims = new JSONArray();
        for (Map.Entry<String, Boolean> e : w.claims.entrySet()) {
            boolean hidden = e.getValue() && !e.getKey().equals(me);
            Backend.Friendship f = b.friendship(me, e.getKey());
            claims.put(new JSONObject().put("id", hidden ? "" : e.getKey()).put("name", hidden ? "A friend" : b.name(e.getKey()))
                    .put("friendId", hidden || f == null ? "" : f.id).put("isAnonymousClaim", e.getValue()));
        }
        JSONArray fulfills = new JSONArray();
        for (String uid : w.fulfills) {
            Backend.Friendship f = b.friendship(me, uid);
            fulfills.put(new JSONObject().put("id", uid).put("name", b.name(uid)).put("friendId", f == null ? "" : f.id));
        }
        return d.put("events", eventList).put("claims", claims).put("fulfills", fulfills).put("thanks", new JSONArray(w.thanks));
    }

    private JSONObject suggestItem(Suggest s, String viewer) throws JSONException {
        return new JSONObject().put("id", s.id).put("name", s.name).put("description", s.description)
                .put("isLikedByMe", s.likes.contains(viewer)).put("likeCount", s.likes.size())
                .put("category", category(s.categoryId))
                .put("owner", new JSONObject().put("id", s.owner).put("name", b.name(s.owner)))
                .put("createdAt", s.createdAt);
    }

    /** The wish{...} of a notification. */
    private JSONObject notifWish(Wish w, boolean anonymous) throws JSONException {
        return new JSONObject().put("id", w.id).put("name", w.name).put("owner", b.name(w.owner))
                .put("isAnonymousClaim", anonymous);
    }

    /** [{id: friendship id, userId, name}] of the owner's friends among the user ids. */
    private JSONArray friendsJson(String owner, List<String> userIds) throws JSONException {
        JSONArray array = new JSONArray();
        for (String uid : userIds) {
            Backend.Friendship f = b.friendship(owner, uid);
            if (f != null) {
                array.put(new JSONObject().put("id", f.id).put("userId", uid).put("name", b.name(uid)));
            }
        }
        return array;
    }

    private JSONArray groupsJson(List<String> groupIds) throws JSONException {
        JSONArray array = new JSONArray();
        for (String gid : groupIds) {
            JSONObject g = events.groupRef(gid);
            if (g != null) {
                array.put(g);
            }
        }
        return array;
    }

    private JSONObject category(String id) throws JSONException {
        JSONArray all = b.data.getJSONArray("categories");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return new JSONObject(all.getJSONObject(i).toString());
            }
        }
        return new JSONObject().put("id", id == null ? "" : id).put("name", "");
    }

    private List<JSONObject> users(Set<String> ids) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (String uid : ids) {
            list.add(new JSONObject().put("id", uid).put("name", b.name(uid)));
        }
        return list;
    }

    private MockResponse toggle(Set<String> likes, String userId) throws JSONException {
        boolean liked = likes.add(userId) || !likes.remove(userId);
        return Backend.json(new JSONObject().put("isLiked", liked).put("likeCount", likes.size()));
    }

    // ---- small helpers

    private List<Wish> newestFirst() {
        List<Wish> list = new ArrayList<>(wishes.values());
        Collections.reverse(list);
        return list;
    }

    private static boolean inState(Wish w, String filter) {
        return filter == null || filter.isEmpty() || filter.equalsIgnoreCase("all") || filter.equalsIgnoreCase(w.state);
    }

    private Backend.Friendship friendshipById(String id, String userId) {
        for (Backend.Friendship f : b.friendships) {
            if (f.id.equals(id) && (f.a.equals(userId) || f.b.equals(userId))) {
                return f;
            }
        }
        return null;
    }

    private boolean active(String userId) {
        Backend.User u = b.users.get(userId);
        return u != null && u.active;
    }

    private void copyImage(String imageId, String toId) {
        if (!imageId.isEmpty() && b.images.containsKey(imageId)) {
            b.images.put(toId, b.images.get(imageId));
        }
    }

    static List<String> ids(JSONObject body, String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = body.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    static MockResponse notFound() {
        return Backend.error(404, "notFound");
    }

    /** A multipart upload's "imageFile" part, stored in b.images under a new id: {imageId}. */
    static MockResponse upload(Backend b, Backend.Call c) throws IOException, JSONException {
        Buffer body = new Buffer().write(c.body);
        String boundary = body.copy().readUtf8LineStrict().trim().substring(2);
        try (MultipartReader reader = new MultipartReader(body, boundary)) {
            for (MultipartReader.Part part = reader.nextPart(); part != null; part = reader.nextPart()) {
                String disposition = part.headers().get("Content-Disposition");
                if (disposition != null && disposition.contains("name=\"imageFile\"")) {
                    String id = b.newId();
                    b.images.put(id, part.body().readByteArray());
                    return Backend.json(new JSONObject().put("imageId", id));
                }
            }
        }
        return Backend.error(400, "imageFileMissing");
    }
}

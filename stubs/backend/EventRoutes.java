// Backend stand-in: events (own and friends', by period) and friend groups.
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class EventRoutes {
    static final class Event {
        String id, owner, name, description, typeId;
        Date date;
        boolean deleted;
    }

    /** A friend group; members are user ids (the app sends Friend.getId(), the user id). */
    static final class Group {
        String id, owner, name;
        List<String> members = new ArrayList<>();
        boolean deleted;
    }

    final Map<String, Event> events = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    private final WishRoutes wishes;
    private Backend b;

    EventRoutes(WishRoutes wishes) {
        this.wishes = wishes;
        wishes.events = this;
    }

    void register(Backend b) {
        this.b = b;
        b.counters.put("events", u -> (int) events.values().stream().filter(e -> !e.deleted && e.owner.equals(u.id)).count());
        b.groupsOf = u -> {
            List<JSONObject> list = new ArrayList<>();
            for (Group g : groups.values()) {
                if (!g.deleted && g.owner.equals(u.id)) {
                    list.add(ref(g));
                }
            }
            return list;
        };

        // ---- events
        b.on("GET", "/event/type", c -> Backend.json(b.data.getJSONArray("eventTypes")));
        // filter: by-day, by-week, by-month, by-year (MyEventListFragment), upcoming, all; date: dd/MM/yyyy
        b.on("GET", "/event", c -> {
            List<JSONObject> list = new ArrayList<>();
            for (Event e : sorted(c.user.id, c.query("filter"), c.query("date"))) {
                list.add(evt(e));
            }
            return Backend.json(Backend.page(c, "events", list));
        });
        b.on("GET", "/event/upcoming", c -> {
            JSONArray array = new JSONArray();
            for (Event e : friendsEvents(c.user.id, null, "upcoming", c.query("date"))) {
                if (array.length() < 10) {
                    array.put(evt(e));
                }
            }
            return Backend.json(array);
        });
        b.on("GET", "/event/friend", c -> {
            List<JSONObject> list = new ArrayList<>();
            for (Event e : friendsEvents(c.user.id, null, c.query("filter"), c.query("date"))) {
                list.add(evt(e).put("friendId", b.friendship(c.user.id, e.owner).id).put("friendName", b.name(e.owner)));
            }
            return Backend.json(Backend.page(c, "events", list));
        });
        // fid: the friendship id (ApiRequests2.getSingleFriendEventsByFilter sends getPhotoUrl())
        b.on("GET", "/event/friend/([^/]+)", c -> {
            Backend.Friendship f = null;
            for (Backend.Friendship one : b.friendshipsOf(c.user.id)) {
                if (one.id.equals(c.group(1))) {
                    f = one;
                }
            }
            if (f == null) {
                return WishRoutes.notFound();
            }
            String friend = f.other(c.user.id);
            List<JSONObject> list = new ArrayList<>();
            for (Event e : friendsEvents(c.user.id, friend, c.query("filter"), c.query("date"))) {
                list.add(evt(e));
            }
            return Backend.json(Backend.page(c, "events", list).put("friendId", f.id).put("userId", friend)
                    .put("friendName", b.name(friend)));
        });
        b.on("GET", "/event/([^/]+)", c -> {
            Event e = events.get(c.group(1));
            if (e == null || e.deleted || (!e.owner.equals(c.user.id) && b.friendship(c.user.id, e.owner) == null)) {
                return WishRoutes.notFound();
            }
            JSONObject page = Backend.page(c, "wishes", wishes.wishesOfEvent(e.id, c.user.id));
            return Backend.json(evt(e).put("total", page.get("total")).put("wishes", page.get("wishes"))
                    .put("owner", new JSONObject().put("id", e.owner).put("name", b.name(e.owner))));
        });
        b.on("POST", "/event", c -> {
            Event e = new Event();
            e.id = b.newId();
            e.owner = c.user.id;
            MockResponse error = edit(e, c.json());
            if (error != null) {
                return error;
            }
            events.put(e.id, e);
            return Backend.json(saved(e));
        });
        b.on("PUT", "/event/([^/]+)", c -> {
            Event e = events.get(c.group(1));
            if (e == null || e.deleted || !e.owner.equals(c.user.id)) {
                return WishRoutes.notFound();
            }
            MockResponse error = edit(e, c.json());
            return error != null ? error : Backend.json(saved(e));
        });
        b.on("DELETE", "/event/([^/]+)", c -> {
            Event e = events.get(c.group(1));
            if (e == null || e.deleted || !e.owner.equals(c.user.id)) {
                return WishRoutes.notFound();
            }
            e.deleted = true;
            return Backend.ok();
        });

        // ---- groups
        b.on("PUT", "/friend/group/image", c -> WishRoutes.upload(b, c));
        b.on("POST", "/friend/group", c -> {
            Group g = new Group();
            g.id = b.newId();
            g.owner = c.user.id;
            edit(g, c.json());
            groups.put(g.id, g);
            return Backend.json(ref(g));
        });
        b.on("PUT", "/friend/group/([^/]+)", c -> {
            Group g = groups.get(c.group(1));
            if (g == null || g.deleted || !g.owner.equals(c.user.id)) {
                return WishRoutes.notFound();
            }
            edit(g, c.json());
            return Backend.json(ref(g));
        });
        b.on("DELETE", "/friend/group/([^/]+)", c -> {
            Group g = groups.get(c.group(1));
            if (g == null || g.deleted || !g.owner.equals(c.user.id)) {
                return WishRoutes.notFound();
            }
            g.deleted = true;
            return Backend.ok();
        });
        b.on("GET", "/friend/group", c -> {
            String keyword = c.query("keyword");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject g : b.groupsOf.apply(c.user)) {
                if (keyword == null || g.getString("name").toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                    list.add(g);
                }
            }
            return Backend.json(Backend.page(c, "groups", list));
        });
        // members as {id: friendship id, userId, name}, like GET /friend
        b.on("GET", "/friend/group/([^/]+)", c -> {
            Group g = groups.get(c.group(1));
            if (g == null || g.deleted || !g.owner.equals(c.user.id)) {
                return WishRoutes.notFound();
            }
            List<JSONObject> list = new ArrayList<>();
            for (String uid : members(g.id, g.owner)) {
                list.add(new JSONObject().put("id", b.friendship(g.owner, uid).id).put("userId", uid).put("name", b.name(uid)));
            }
            return Backend.json(Backend.page(c, "friends", list).put("id", g.id).put("name", g.name));
        });
    }

    // ---- accessors for WishRoutes

    /** The members (user ids) of a group of the owner who are still the owner's friends. */
    List<String> members(String groupId, String ownerId) {
        Group g = groups.get(groupId);
        List<String> list = new ArrayList<>();
        if (g != null && !g.deleted && g.owner.equals(ownerId)) {
            for (String uid : g.members) {
                if (b.friendship(ownerId, uid) != null) {
                    list.add(uid);
                }
            }
        }
        return list;
    }

    /** {id, name} of a group, or null when it is gone. */
    JSONObject groupRef(String groupId) throws JSONException {
        Group g = groups.get(groupId);
        return g == null || g.deleted ? null : ref(g);
    }

    /** {id, name, eventDate, eventType{id, name}} of an event, or null when it is gone. */
    JSONObject eventRef(String eventId) throws JSONException {
        Event e = events.get(eventId);
        return e == null || e.deleted ? null : new JSONObject().put("id", e.id).put("name", e.name)
                .put("eventDate", iso(e.date)).put("eventType", type(e.typeId));
    }

    // ---- helpers

    /** Reads {name, description, eventTypeId, eventDate "dd/MM/yyyy HH:mm"}; an error reply or null. */
    private MockResponse edit(Event e, JSONObject body) throws JSONException {
        Date date = parse(body.optString("eventDate", ""), "dd/MM/yyyy HH:mm", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy");
        if (date == null || type(body.optString("eventTypeId", "")) == null) {
            return Backend.error(400, "badRequest");
        }
        e.name = body.getString("name");
        e.description = body.optString("description", "");
        e.typeId = body.getString("eventTypeId");
        e.date = date;
        return null;
    }

    private void edit(Group g, JSONObject body) throws JSONException {
        g.name = body.getString("name");
        g.members = WishRoutes.ids(body, "friends");
        String imageId = body.optString("imageId", "");
        if (!imageId.isEmpty() && b.images.containsKey(imageId)) {
            b.images.put(g.id, b.images.get(imageId));
        }
    }

    /** The owner's events in the period, by date. */
    private List<Event> sorted(String owner, String filter, String date) {
        List<Event> list = new ArrayList<>();
        Date from = parse(date, "dd/MM/yyyy");
        for (Event e : events.values()) {
            if (!e.deleted && e.owner.equals(owner) && inPeriod(e.date, filter, from == null ? today() : from)) {
                list.add(e);
            }
        }
        list.sort(Comparator.comparing(e -> e.date));
        return list;
    }

    /** The viewer's friends' events (or one friend's) in the period, by date. */
    private List<Event> friendsEvents(String viewer, String onlyFriend, String filter, String date) {
        List<Event> list = new ArrayList<>();
        for (Backend.Friendship f : b.friendshipsOf(viewer)) {
            String friend = f.other(viewer);
            if (onlyFriend == null || onlyFriend.equals(friend)) {
                list.addAll(sorted(friend, filter, date));
            }
        }
        list.sort(Comparator.comparing(e -> e.date));
        return list;
    }

    private static boolean inPeriod(Date d, String filter, Date from) {
        Calendar a = Calendar.getInstance(), c = Calendar.getInstance();
        a.setTime(d);
        c.setTime(from);
        String f = filter == null ? "all" : filter.toLowerCase(Locale.ROOT).replace("by-", "");
        switch (f) {
            case "upcoming":
                return !d.before(from);
            case "day":
                return a.get(Calendar.YEAR) == c.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
            case "week":
                c.add(Calendar.DAY_OF_YEAR, 7);
                return !d.before(from) && d.before(c.getTime());
            case "month":
                return a.get(Calendar.YEAR) == c.get(Calendar.YEAR) && a.get(Calendar.MONTH) == c.get(Calendar.MONTH);
            case "year":
                return a.get(Calendar.YEAR) == c.get(Calendar.YEAR);
            default:
                return true;
        }
    }

    /** EVT: {id, name, description, eventDate, eventType{id, name}}. */
    private JSONObject evt(Event e) throws JSONException {
        return new JSONObject().put("id", e.id).put("name", e.name).put("description", e.description)
                .put("eventDate", iso(e.date)).put("eventType", type(e.typeId));
    }

    /** The reply of POST and PUT /event (AddEventActivity reads these keys). */
    private JSONObject saved(Event e) throws JSONException {
        return new JSONObject().put("id", e.id).put("name", e.name).put("description", e.description)
                .put("eventTypeId", e.typeId).put("eventDate", iso(e.date));
    }

    private JSONObject type(String id) throws JSONException {
        JSONArray all = b.data.getJSONArray("eventTypes");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return new JSONObject(all.getJSONObject(i).toString());
            }
        }
        return null;
    }

    private static JSONObject ref(Group g) {
        try {
            return new JSONObject().put("id", g.id).put("name", g.name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Date today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The first pattern that reads the text (the app's dates are in this JVM's zone; ISO is UTC). */
    private static Date parse(String text, String... patterns) {
        for (String pattern : patterns) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            if (pattern.endsWith("'Z'")) {
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            f.setLenient(false);
            try {
                if (text != null && !text.isEmpty()) {
                    return f.parse(text.trim());
                }
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    private static String iso(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }
}

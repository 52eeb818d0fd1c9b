// Stand-in for the Twitter REST API v1 (api.twitter.com/1/..., search.twitter.com/search.json, profile images) over the in-memory StubState.

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Answers the REST API v1 requests the app makes (/work/coord/endpoints.md), in the JSON shapes
 * of that API: timelines, statuses, replies, favourites, follows, blocks, direct messages, user
 * search, friendships, search, trends, saved searches, lists and members, account profile.
 * Signed requests name their user by the OAuth access token (see StubOAuth). Errors answer
 * {"request":..., "error":...} with 401 (no valid credentials), 403 (refused) or 404 (unknown).
 */
final class StubTwitterApi {

    private final StubState st;

    StubTwitterApi(StubState state) {
        this.st = state;
    }

    /** True when the request belongs to this service: the API, search and profile image hosts. */
    static boolean serves(StubRequest r) {
        return r.host.equals("api.twitter.com") || r.host.equals("search.twitter.com") || r.host.equals("a0.twimg.com");
    }

    // ------------------------------------------------------------------ dispatch

    void handle(StubRequest r) throws IOException {
        String p = r.path;
        if (r.host.equals("a0.twimg.com")) {
            avatar(r);
            return;
        }
        if (r.host.equals("search.twitter.com")) {
            if (p.equals("/search.json")) {
                search(r);
            } else {
                r.error(404, "Not found");
            }
            return;
        }
        if (!p.startsWith("/1/") || !p.endsWith(".json")) {
            r.error(404, "Not found");
            return;
        }
        p = p.substring(2, p.length() - 5);
        List<String> s = new ArrayList<>();
        for (String part : p.split("/")) {
            if (!part.isEmpty()) {
                s.add(part);
            }
        }
        if (s.isEmpty() || s.size() > 3) {
            r.error(404, "Not found");
            return;
        }
        String a = s.get(0);
        String b = s.size() > 1 ? s.get(1) : null;
        String c = s.size() > 2 ? s.get(2) : null;
        // a third path segment is only a status id (statuses/destroy/ID, favorites/create/ID)
        // or part of a list path
        boolean served;
        switch (a) {
            case "help":
                served = c == null && "test".equals(b);
                if (served) {
                    r.json(200, StubJson.str("ok"));
                }
                break;
            case "statuses":
                served = statuses(r, b, c);
                break;
            case "favorites":
                served = favorites(r, b, c);
                break;
            case "friendships":
                served = c == null && friendships(r, b);
                break;
            case "blocks":
                served = c == null && blocks(r, b);
                break;
            case "direct_messages":
                served = c == null && directMessages(r, b);
                break;
            case "users":
                served = c == null && usersSearch(r, b);
                break;
            case "account":
                served = c == null && account(r, b);
                break;
            case "trends":
                served = c == null && trends(r, b);
                break;
            case "saved_searches":
                served = c == null && savedSearches(r, b);
                break;
            default:
                served = lists(r, s);
        }
        if (!served) {
            r.error(404, "Not found");
        }
    }

    // ------------------------------------------------------------------ statuses

    private boolean statuses(StubRequest r, String b, String c) throws IOException {
        if (b == null || (c != null && !b.equals("destroy"))) {
            return false;
        }
        StubState.User me;
        switch (b) {
            case "home_timeline":
            case "friends_timeline":
                if ((me = need(r)) == null) {
                    return true;
                }
                r.json(200, statusArray(page(st.homeTimeline(me), r, 20), me));
                return true;
            case "public_timeline":
                // unsigned: no viewer
                r.json(200, statusArray(page(st.publicTimeline(), r, 20), null));
                return true;
            case "user_timeline": {
                StubState.User viewer = r.authUser(st);
                // Only screen_name names the user. A request that gives only user_id or id, or no
                // user at all, gets 404 even when signed in. The real API accepted those
                // parameters and, when none was given, fell back to the signed-in user's own
                // timeline.
                StubState.User who = st.userByName(r.param("screen_name"));
                if (who == null) {
                    r.error(404, "Not found");
                    return true;
                }
                r.json(200, statusArray(page(st.userTimeline(who), r, 20), viewer));
                return true;
            }
            case "mentions":
                if ((me = need(r)) == null) {
                    return true;
                }
                r.json(200, statusArray(page(st.mentions(me), r, 20), me));
                return true;
            case "update":
                if ((me = need(r)) == null) {
                    return true;
                }
                update(r, me);
                return true;
            case "destroy": {
                if ((me = need(r)) == null) {
                    return true;
                }
                StubState.Status s = st.findStatus(parseId(c));
                if (s == null) {
                    r.error(404, "No status found with that ID.");
                    return true;
                }
                if (s.userId != me.id) {
                    r.error(403, "You may not delete another user's status.");
                    return true;
                }
                synchronized (st) {
                    st.statuses.remove(s);
                    for (StubState.User u : st.users.values()) {
                        u.favourites.remove(s.id);
                    }
                }
                r.json(200, status(s, me, true));
                return true;
            }
            case "friends":
            case "followers": {
                if ((me = need(r)) == null) {
                    return true;
                }
                List<StubState.User> list = b.equals("friends")
                    ? st.usersById(me.following)
                    : st.followers(me);
                r.json(200, userArray(pageOf(list, r.longParam("page", 1), count(r, 100)), me));
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Posts a status. "D name text" sends a direct message instead, as the service did (the
     * app's "message" action writes it so); the answer is then the message shaped as a status.
     */
    private void update(StubRequest r, StubState.User me) throws IOException {
        String text = r.param("status");
        if (text == null || text.trim().isEmpty()) {
            r.error(403, "Status text is missing.");
            return;
        }
        String[] dm = text.trim().split("\\s+", 3);
        if (dm.length == 3 && dm[0].equalsIgnoreCase("d")) {
            StubState.User to = st.userByName(dm[1]);
            if (to != null) {
                StubState.Message m = sendMessage(r, me, to, dm[2]);
                if (m != null) {
                    StubState.Status shown = new StubState.Status();
                    shown.id = m.id;
                    shown.userId = me.id;
                    shown.text = m.text;
                    shown.createdMs = m.createdMs;
                    r.json(200, status(shown, me, true));
                }
                return;
            }
        }
        long replyTo = r.longParam("in_reply_to_status_id", 0);
        // Any text is stored as sent, so a status identical to the user's previous one is posted
        // again. The real API refused a duplicate status with 403.
        StubState.Status s = post(me, text, replyTo, "api");
        String lat = r.param("lat");
        String lon = r.param("long");
        if (lat != null && lon != null) {
            try {
                s.lat = Double.valueOf(lat);
                s.lon = Double.valueOf(lon);
            } catch (NumberFormatException e) {
                // not a place: the status stays without one
            }
        }
        r.json(200, status(s, me, true));
    }

    /** Stores a new status of the user (also used by the image host). */
    StubState.Status post(StubState.User me, String text, long replyTo, String source) {
        StubState.Status s = new StubState.Status();
        s.id = st.newId();
        s.userId = me.id;
        s.text = text;
        s.createdMs = System.currentTimeMillis();
        s.source = source;
        StubState.Status to = replyTo != 0 ? st.findStatus(replyTo) : null;
        if (to != null) {
            s.inReplyToStatusId = to.id;
            s.inReplyToUserId = to.userId;
        }
        synchronized (st) {
            st.statuses.add(s);
        }
        return s;
    }

    // ------------------------------------------------------------------ favourites

    /** favorites (the signed-in user's, page=) and favorites/create/ID. */
    private boolean favorites(StubRequest r, String b, String c) throws IOException {
        if (b != null && !b.equals("create")) {
            return false;
        }
        StubState.User me = need(r);
        if (me == null) {
            return true;
        }
        if (b == null) {
            r.json(200, statusArray(page(st.favourites(me), r, 20), me));
            return true;
        }
        StubState.Status s = st.findStatus(parseId(c));
        if (s == null) {
            r.error(404, "No status found with that ID.");
            return true;
        }
        synchronized (st) {
            if (!me.favourites.add(s.id)) {
                r.error(403, "You have already favorited this status.");
                return true;
            }
        }
        r.json(200, status(s, me, true));
        return true;
    }

    // ------------------------------------------------------------------ follows and blocks

    private boolean friendships(StubRequest r, String b) throws IOException {
        if (b == null) {
            return false;
        }
        switch (b) {
            case "create":
            case "destroy": {
                StubState.User me = need(r);
                if (me == null) {
                    return true;
                }
                StubState.User target = st.userByName(r.param("screen_name"));
                if (target == null) {
                    r.error(404, "Not found");
                    return true;
                }
                synchronized (st) {
                    if (b.equals("create")) {
                        if (target.id == me.id) {
                            r.error(403, "Could not follow user: You can't follow yourself.");
                            return true;
                        }
                        if (target.blocking.contains(me.id)) {
                            r.error(403, "Could not follow user: You have been blocked from following this account.");
                            return true;
                        }
                        if (!me.following.add(target.id)) {
                            r.error(403, "Could not follow user: " + target.screenName + " is already on your list.");
                            return true;
                        }
                    } else if (!me.following.remove(target.id)) {
                        r.error(403, "You are not friends with the specified user.");
                        return true;
                    }
                }
                r.json(200, user(target, me, true));
                return true;
            }
            case "show": {
                // The source is always the signed-in user, and only target_screen_name is read.
                // source_screen_name and the id forms of both users are ignored, and an unsigned
                // request gets 401. The real API answered unsigned calls that named both users.
                StubState.User source = need(r);
                if (source == null) {
                    return true;
                }
                StubState.User target = st.userByName(r.param("target_screen_name"));
                if (target == null) {
                    r.error(404, "Not found");
                    return true;
                }
                StubJson.Obj src;
                StubJson.Obj tgt;
                synchronized (st) {
                    src = StubJson.obj().put("id", source.id).put("id_str", "" + source.id)
                        .put("screen_name", source.screenName)
                        .put("following", source.following.contains(target.id))
                        .put("followed_by", target.following.contains(source.id))
                        .put("blocking", source.blocking.contains(target.id))
                        .put("notifications_enabled", false);
                    tgt = StubJson.obj().put("id", target.id).put("id_str", "" + target.id)
                        .put("screen_name", target.screenName)
                        .put("following", target.following.contains(source.id))
                        .put("followed_by", source.following.contains(target.id));
                }
                r.json(200, StubJson.obj().put("relationship", StubJson.obj().put("source", src).put("target", tgt)));
                return true;
            }
            default:
                return false;
        }
    }

    private boolean blocks(StubRequest r, String b) throws IOException {
        if (b == null) {
            return false;
        }
        StubState.User me = need(r);
        if (me == null) {
            return true;
        }
        switch (b) {
            case "blocking": {
                // The phone pages this list like a timeline (since_id / max_id are ids of the
                // listed users' latest statuses), so it comes newest status first.
                long since = r.longParam("since_id", 0);
                long max = r.longParam("max_id", 0);
                List<StubState.User> list = new ArrayList<>();
                synchronized (st) {
                    for (StubState.User u : st.usersById(me.blocking)) {
                        StubState.Status latest = st.latestStatus(u);
                        long id = latest == null ? 0 : latest.id;
                        if ((since == 0 || id > since) && (max == 0 || id <= max)) {
                            list.add(u);
                        }
                    }
                    list.sort((x, y) -> Long.compare(latestId(y), latestId(x)));
                }
                r.json(200, userArray(pageOf(list, r.longParam("page", 1), 20), me));
                return true;
            }
            case "create":
            case "destroy": {
                StubState.User target = st.userByName(r.param("screen_name"));
                if (target == null) {
                    r.error(404, "Not found");
                    return true;
                }
                synchronized (st) {
                    if (b.equals("create")) {
                        me.blocking.add(target.id);
                        me.following.remove(target.id);
                        target.following.remove(me.id);
                    } else {
                        me.blocking.remove(target.id);
                    }
                }
                r.json(200, user(target, me, true));
                return true;
            }
            default:
                return false;
        }
    }

    // ------------------------------------------------------------------ direct messages

    private boolean directMessages(StubRequest r, String b) throws IOException {
        if (b != null && !b.equals("sent")) {
            return false;
        }
        StubState.User me = need(r);
        if (me == null) {
            return true;
        }
        final boolean sent = b != null;
        List<StubState.Message> all = new ArrayList<>();
        synchronized (st) {
            for (int i = st.messages.size() - 1; i >= 0; i--) {
                StubState.Message m = st.messages.get(i);
                if (sent ? m.senderId == me.id : m.recipientId == me.id) {
                    all.add(m);
                }
            }
        }
        long since = r.longParam("since_id", 0);
        long max = r.longParam("max_id", 0);
        List<StubState.Message> sel = new ArrayList<>();
        for (StubState.Message m : all) {
            if ((since == 0 || m.id > since) && (max == 0 || m.id <= max)) {
                sel.add(m);
            }
        }
        int count = count(r, 20);
        StubJson.Arr out = StubJson.arr();
        for (StubState.Message m : pageOf(sel, r.longParam("page", 1), count)) {
            out.add(message(m));
        }
        r.json(200, out);
        return true;
    }

    /** Stores a direct message; the recipient must follow the sender, as the service required. */
    private StubState.Message sendMessage(StubRequest r, StubState.User me, StubState.User to, String text) throws IOException {
        synchronized (st) {
            if (!to.following.contains(me.id) || to.blocking.contains(me.id)) {
                r.error(403, "You cannot send messages to users who are not following you.");
                return null;
            }
            StubState.Message m = new StubState.Message();
            m.id = st.newId();
            m.senderId = me.id;
            m.recipientId = to.id;
            m.text = text;
            m.createdMs = System.currentTimeMillis();
            st.messages.add(m);
            return m;
        }
    }

    // ------------------------------------------------------------------ users and account

    /** users/search?q= (screen name, name, bio, location; the first 20 found). */
    private boolean usersSearch(StubRequest r, String b) throws IOException {
        if (!"search".equals(b)) {
            return false;
        }
        StubState.User me = need(r);
        if (me == null) {
            return true;
        }
        List<StubState.User> found = st.searchUsers(r.param("q", ""));
        // This always returns the first 20 matches because page and per_page are ignored. The real
        // users/search paged through its results.
        r.json(200, userArray(pageOf(found, 1, 20), me));
        return true;
    }

    private boolean account(StubRequest r, String b) throws IOException {
        if (b == null) {
            return false;
        }
        switch (b) {
            case "verify_credentials": {
                StubState.User me = need(r);
                if (me != null) {
                    r.json(200, user(me, me, true));
                }
                return true;
            }
            case "update_profile": {
                StubState.User me = need(r);
                if (me == null) {
                    return true;
                }
                synchronized (st) {
                    if (r.param("name") != null) {
                        me.name = limit(r.param("name"), 20);
                    }
                    if (r.param("url") != null) {
                        me.url = limit(r.param("url"), 100);
                    }
                    if (r.param("location") != null) {
                        me.location = limit(r.param("location"), 30);
                    }
                    if (r.param("description") != null) {
                        me.description = limit(r.param("description"), 160);
                    }
                }
                r.json(200, user(me, me, true));
                return true;
            }
            default:
                return false;
        }
    }

    // ------------------------------------------------------------------ search

    /** search.twitter.com/search.json?q=: the first page (15 results) of the matches, newest first. */
    private void search(StubRequest r) throws IOException {
        String q = r.param("q", "");
        // rpp, page, since_id and max_id are ignored, and every request returns the first 15
        // matches. Following next_page therefore gives page 1 again, whereas the real search
        // honoured these parameters.
        int rpp = 15;
        List<StubState.Status> all = q.trim().isEmpty() ? new ArrayList<>() : st.search(q);
        List<StubState.Status> pg = pageOf(all, 1, rpp);
        StubJson.Arr results = StubJson.arr();
        synchronized (st) {
            for (StubState.Status s : pg) {
                StubState.User u = st.user(s.userId);
                StubState.User to = s.inReplyToUserId != 0 ? st.user(s.inReplyToUserId) : null;
                // iso_language_code is "en" for every result whatever language the text is in,
                // while the real search reported each result's detected language.
                results.add(StubJson.obj()
                    .put("profile_image_url", avatarUrl(u))
                    .put("created_at", searchDate(s.createdMs))
                    .put("from_user", u.screenName)
                    .put("from_user_id", u.id)
                    .put("from_user_id_str", "" + u.id)
                    .put("to_user_id", to == null ? null : (Object) to.id)
                    .put("to_user", to == null ? null : to.screenName)
                    .put("text", s.text)
                    .put("id", s.id)
                    .put("id_str", "" + s.id)
                    .put("iso_language_code", "en")
                    .put("source", escapeHtml(s.source)));
            }
        }
        long maxId = all.isEmpty() ? 0 : all.get(0).id;
        String eq = urlEncode(q);
        // completed_in is a fixed 0.01 rather than the time the search actually took.
        StubJson.Obj out = StubJson.obj()
            .put("results", results)
            .put("max_id", maxId)
            .put("since_id", 0L)
            .put("refresh_url", "?since_id=" + maxId + "&q=" + eq)
            .put("results_per_page", rpp)
            .put("page", 1)
            .put("completed_in", 0.01)
            .put("query", eq);
        if (all.size() > rpp) {
            out.put("next_page", "?page=2&max_id=" + maxId + "&rpp=" + rpp + "&q=" + eq);
        }
        r.json(200, out);
    }

    // ------------------------------------------------------------------ trends

    private static final long HOUR = 3600L * 1000;

    /**
     * Trends counted from hashtags: current = the last 6 hours; daily = one group per hour of the
     * last 24 hours; weekly = one group per day of the last 7 days (newest group first, empty
     * groups left out). Each trend is {"name": "#tag", "query": "#tag"}.
     */
    private boolean trends(StubRequest r, String b) throws IOException {
        if (b == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        Map<String, List<String>> groups = new LinkedHashMap<>();
        switch (b) {
            case "current":
                // Trends come only from counting hashtags in the stored statuses, so every name
                // starts with #. The real trends also listed plain words and phrases.
                groups.put(fmt("yyyy-MM-dd HH:mm:ss", now), top(st.hashtags(now - 6 * HOUR, now + 1), 10));
                break;
            case "daily": {
                long hourStart = now - now % HOUR;
                for (int i = 0; i < 24; i++) {
                    long from = hourStart - i * HOUR;
                    List<String> tags = top(st.hashtags(from, from + HOUR), 20);
                    if (!tags.isEmpty()) {
                        groups.put(fmt("yyyy-MM-dd HH:mm", from), tags);
                    }
                }
                break;
            }
            case "weekly": {
                long day = 24 * HOUR;
                long dayStart = now - now % day;
                for (int i = 0; i < 7; i++) {
                    long from = dayStart - i * day;
                    List<String> tags = top(st.hashtags(from, from + day), 30);
                    if (!tags.isEmpty()) {
                        groups.put(fmt("yyyy-MM-dd", from), tags);
                    }
                }
                break;
            }
            default:
                return false;
        }
        StubJson.Obj trends = StubJson.obj();
        for (Map.Entry<String, List<String>> e : groups.entrySet()) {
            StubJson.Arr arr = StubJson.arr();
            for (String t : e.getValue()) {
                arr.add(StubJson.obj().put("name", t).put("query", t));
            }
            trends.put(e.getKey(), arr);
        }
        r.json(200, StubJson.obj().put("trends", trends).put("as_of", now / 1000));
        return true;
    }

    private static List<String> top(List<String> tags, int n) {
        return tags.size() > n ? new ArrayList<>(tags.subList(0, n)) : tags;
    }

    // ------------------------------------------------------------------ saved searches

    private boolean savedSearches(StubRequest r, String b) throws IOException {
        if (b != null && !b.equals("create")) {
            return false;
        }
        StubState.User me = need(r);
        if (me == null) {
            return true;
        }
        if (b == null) {
            StubJson.Arr out = StubJson.arr();
            synchronized (st) {
                for (StubState.SavedSearch s : st.savedSearches) {
                    if (s.userId == me.id) {
                        out.add(savedSearch(s));
                    }
                }
            }
            r.json(200, out);
            return true;
        }
        String q = r.param("query", "").trim();
        if (q.isEmpty()) {
            r.error(403, "Missing query.");
            return true;
        }
        synchronized (st) {
            for (StubState.SavedSearch s : st.savedSearches) {
                if (s.userId == me.id && s.query.equals(q)) {
                    r.error(403, "You have already saved this search.");
                    return true;
                }
            }
            StubState.SavedSearch s = new StubState.SavedSearch();
            s.id = st.newId();
            s.userId = me.id;
            s.query = q;
            s.createdMs = System.currentTimeMillis();
            st.savedSearches.add(s);
            r.json(200, savedSearch(s));
        }
        return true;
    }

    private StubJson.Obj savedSearch(StubState.SavedSearch s) {
        return StubJson.obj().put("id", s.id).put("id_str", "" + s.id).put("name", s.query)
            .put("query", s.query).put("position", null).put("created_at", restDate(s.createdMs));
    }

    // ------------------------------------------------------------------ lists

    /**
     * Lists under the owner's name: /:user/lists (GET all, POST create), /:user/lists/:id (POST
     * update, or delete when _method=DELETE: the phone cannot send DELETE), /:user/:id/members
     * (GET with cursor, POST add id=<screen name>). A list is named by its id.
     */
    private boolean lists(StubRequest r, List<String> s) throws IOException {
        StubState.User owner = st.userByName(s.get(0));
        if (owner == null || s.size() < 2) {
            return false;
        }
        StubState.User me = r.authUser(st);
        boolean post = r.method.equals("POST");
        if (s.get(1).equals("lists")) {
            if (s.size() == 2) {
                if (post) {
                    if (!mayChange(r, me, owner)) {
                        return true;
                    }
                    String name = r.param("name", "").trim();
                    if (name.isEmpty()) {
                        r.error(403, "A list needs a name.");
                        return true;
                    }
                    StubState.ListRec l = new StubState.ListRec();
                    l.id = st.newId();
                    l.ownerId = owner.id;
                    synchronized (st) {
                        applyList(r, l);
                        st.lists.put(l.id, l);
                    }
                    r.json(200, list(l, me));
                    return true;
                }
                int count = 20;
                List<StubState.ListRec> own = new ArrayList<>();
                synchronized (st) {
                    for (StubState.ListRec l : st.lists.values()) {
                        if (l.ownerId == owner.id && (l.mode.equals("public") || (me != null && me.id == owner.id))) {
                            own.add(l);
                        }
                    }
                }
                cursorListing(r, "lists", own, count, l -> list(l, me));
                return true;
            }
            if (s.size() != 3 || !post) {
                return false;
            }
            StubState.ListRec l = findList(owner, s.get(2), me);
            if (l == null) {
                r.error(404, "Not found");
                return true;
            }
            if (!mayChange(r, me, owner)) {
                return true;
            }
            synchronized (st) {
                if ("DELETE".equals(r.param("_method"))) {
                    st.lists.remove(l.id);
                } else {
                    applyList(r, l);
                }
            }
            r.json(200, list(l, me));
            return true;
        }
        // /:user/:list/members
        if (s.size() == 3 && s.get(2).equals("members")) {
            StubState.ListRec l = findList(owner, s.get(1), me);
            if (l == null) {
                r.error(404, "Not found");
                return true;
            }
            if (post) {
                if (!mayChange(r, me, owner)) {
                    return true;
                }
                StubState.User m = st.userByName(r.param("id"));
                if (m == null) {
                    r.error(404, "Not found");
                    return true;
                }
                synchronized (st) {
                    l.members.add(m.id);
                }
                r.json(200, list(l, me));
                return true;
            }
            List<StubState.User> members = st.usersById(l.members);
            cursorListing(r, "users", members, 20, u -> user(u, me, true));
            return true;
        }
        return false;
    }

    private void applyList(StubRequest r, StubState.ListRec l) {
        if (r.param("name") != null && !r.param("name").trim().isEmpty()) {
            l.name = limit(r.param("name").trim(), 25);
            l.slug = StubState.slug(l.name);
        }
        String mode = r.param("mode");
        if (mode != null && (mode.equals("public") || mode.equals("private"))) {
            l.mode = mode;
        }
        if (r.param("description") != null) {
            l.description = limit(r.param("description"), 100);
        }
    }

    private boolean mayChange(StubRequest r, StubState.User me, StubState.User owner) throws IOException {
        if (me == null) {
            r.error(401, "Could not authenticate you.");
            return false;
        }
        if (me.id != owner.id) {
            r.error(403, "You may only change your own lists.");
            return false;
        }
        return true;
    }

    private StubState.ListRec findList(StubState.User owner, String id, StubState.User viewer) {
        synchronized (st) {
            for (StubState.ListRec l : st.lists.values()) {
                if (l.ownerId == owner.id && String.valueOf(l.id).equals(id)
                    && (l.mode.equals("public") || (viewer != null && viewer.id == owner.id))) {
                    return l;
                }
            }
        }
        return null;
    }

    private StubJson.Obj list(StubState.ListRec l, StubState.User viewer) {
        synchronized (st) {
            StubState.User owner = st.user(l.ownerId);
            // subscriber_count is always 0 and following is always false. The real API gave the
            // list's actual subscriber count and whether the viewer followed the list.
            return StubJson.obj().put("id", l.id).put("id_str", "" + l.id).put("name", l.name)
                .put("full_name", "@" + owner.screenName + "/" + l.slug).put("slug", l.slug)
                .put("description", l.description).put("subscriber_count", 0)
                .put("member_count", (long) l.members.size())
                .put("uri", "/" + owner.screenName + "/" + l.slug).put("mode", l.mode)
                .put("following", false).put("user", user(owner, viewer, false));
        }
    }

    interface Render<T> {
        StubJson.Obj render(T item);
    }

    /** {"<key>": [...], "next_cursor": n, "previous_cursor": n}; cursor -1 (or none) is the first page. */
    private <T> void cursorListing(StubRequest r, String key, List<T> all, int count, Render<T> render) throws IOException {
        long cursor = r.longParam("cursor", -1);
        // Cursors here are 1-based positions in the list: cursor 21 starts at the 21st item, and
        // with count 20 the next_cursor is then 41. The real API's cursors are opaque numbers, so
        // a client that only passes back next_cursor and previous_cursor works with both.
        int from = cursor <= 0 ? 0 : (int) Math.min(all.size(), cursor - 1);
        int to = Math.min(all.size(), from + count);
        StubJson.Arr arr = StubJson.arr();
        for (T item : all.subList(from, to)) {
            arr.add(render.render(item));
        }
        r.json(200, StubJson.obj().put(key, arr)
            .put("next_cursor", to < all.size() ? (long) to + 1 : 0L)
            .put("previous_cursor", from > 0 ? -(long) (Math.max(0, from - count) + 1) : 0L));
    }

    // ------------------------------------------------------------------ avatars

    /** http://a0.twimg.com/profile_images/<user id>/avatar_normal.png, 48 pixels (the URL avatarUrl hands out). */
    private void avatar(StubRequest r) throws IOException {
        String[] s = r.path.split("/");
        StubState.User u = null;
        if (s.length == 4 && s[1].equals("profile_images") && s[2].matches("\\d{1,18}") && s[3].equals("avatar_normal.png")) {
            u = st.user(Long.parseLong(s[2]));
        }
        if (u == null) {
            r.error(404, "Not found");
            return;
        }
        r.send(200, "image/png", StubImages.avatar(u.id, 48));
    }

    static String avatarUrl(StubState.User u) {
        return "http://a0.twimg.com/profile_images/" + u.id + "/avatar_normal.png";
    }

    // ------------------------------------------------------------------ JSON shapes

    StubJson.Obj user(StubState.User u, StubState.User viewer, boolean withStatus) {
        synchronized (st) {
            // protected, verified, geo_enabled and notifications are always false, and utc_offset,
            // time_zone and lang are the same for every user. The real API gave each user's own
            // settings for these fields.
            StubJson.Obj o = StubJson.obj()
                .put("id", u.id).put("id_str", "" + u.id)
                .put("name", u.name).put("screen_name", u.screenName)
                .put("location", u.location).put("description", u.description)
                .put("profile_image_url", avatarUrl(u))
                .put("url", u.url)
                .put("protected", false)
                .put("followers_count", st.followersCount(u))
                .put("friends_count", u.following.size())
                .put("favourites_count", u.favourites.size())
                .put("statuses_count", (long) st.statusesCount(u))
                .put("created_at", restDate(u.createdMs))
                .put("utc_offset", 0).put("time_zone", "London").put("lang", "en")
                .put("verified", false).put("geo_enabled", false)
                .put("following", viewer != null && viewer.following.contains(u.id))
                .put("notifications", false);
            if (withStatus) {
                StubState.Status s = st.latestStatus(u);
                if (s != null) {
                    o.put("status", status(s, viewer, false));
                }
            }
            return o;
        }
    }

    StubJson.Obj status(StubState.Status s, StubState.User viewer, boolean withUser) {
        synchronized (st) {
            StubState.User to = s.inReplyToUserId != 0 ? st.user(s.inReplyToUserId) : null;
            // truncated is always false, and coordinates and place are always null even when geo
            // is set. The real API also filled coordinates with the same point, in [longitude,
            // latitude] order next to geo's [latitude, longitude].
            StubJson.Obj o = StubJson.obj()
                .put("created_at", restDate(s.createdMs))
                .put("id", s.id).put("id_str", "" + s.id)
                .put("text", s.text)
                .put("source", s.source)
                .put("truncated", false)
                .put("favorited", viewer != null && viewer.favourites.contains(s.id))
                .put("in_reply_to_status_id", s.inReplyToStatusId != 0 ? (Object) s.inReplyToStatusId : null)
                .put("in_reply_to_status_id_str", s.inReplyToStatusId != 0 ? "" + s.inReplyToStatusId : null)
                .put("in_reply_to_user_id", to != null ? (Object) to.id : null)
                .put("in_reply_to_user_id_str", to != null ? "" + to.id : null)
                .put("in_reply_to_screen_name", to != null ? to.screenName : null)
                .put("geo", s.lat == null ? null : StubJson.obj().put("type", "Point")
                    .put("coordinates", StubJson.arr().add(s.lat).add(s.lon)))
                .put("coordinates", null).put("place", null).put("contributors", null);
            if (withUser) {
                o.put("user", user(st.user(s.userId), viewer, false));
            }
            return o;
        }
    }

    private StubJson.Obj message(StubState.Message m) {
        synchronized (st) {
            StubState.User from = st.user(m.senderId);
            StubState.User to = st.user(m.recipientId);
            return StubJson.obj()
                .put("id", m.id).put("id_str", "" + m.id)
                .put("text", m.text)
                .put("sender_id", from.id).put("recipient_id", to.id)
                .put("created_at", restDate(m.createdMs))
                .put("sender_screen_name", from.screenName)
                .put("recipient_screen_name", to.screenName)
                .put("sender", user(from, from, false))
                .put("recipient", user(to, from, false));
        }
    }

    private StubJson.Arr statusArray(List<StubState.Status> list, StubState.User viewer) {
        StubJson.Arr a = StubJson.arr();
        for (StubState.Status s : list) {
            a.add(status(s, viewer, true));
        }
        return a;
    }

    private StubJson.Arr userArray(List<StubState.User> list, StubState.User viewer) {
        StubJson.Arr a = StubJson.arr();
        for (StubState.User u : list) {
            a.add(user(u, viewer, true));
        }
        return a;
    }

    // ------------------------------------------------------------------ helpers

    /** since_id, max_id, count (default dflt, at most 200) and page (from 1) over a newest-first list. */
    private List<StubState.Status> page(List<StubState.Status> all, StubRequest r, int dflt) {
        long since = r.longParam("since_id", 0);
        long max = r.longParam("max_id", 0);
        List<StubState.Status> sel = new ArrayList<>();
        for (StubState.Status s : all) {
            if ((since == 0 || s.id > since) && (max == 0 || s.id <= max)) {
                sel.add(s);
            }
        }
        return pageOf(sel, r.longParam("page", 1), count(r, dflt));
    }

    private long latestId(StubState.User u) {
        StubState.Status s = st.latestStatus(u);
        return s == null ? 0 : s.id;
    }

    private static int count(StubRequest r, int dflt) {
        return (int) Math.min(200, Math.max(1, r.longParam("count", dflt)));
    }

    private static <T> List<T> pageOf(List<T> all, long page, int count) {
        long from = (Math.max(1, page) - 1) * (long) count;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + count)));
    }

    /** The signed-in user, or null after answering 401. */
    private StubState.User need(StubRequest r) throws IOException {
        StubState.User u = r.authUser(st);
        if (u == null) {
            r.error(401, "Could not authenticate you.");
        }
        return u;
    }

    /** The status id in the path (statuses/destroy/ID, favorites/create/ID); -1 if none. */
    private static long parseId(String pathId) {
        try {
            return pathId == null ? -1 : Long.parseLong(pathId.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String limit(String s, int n) {
        return s.length() > n ? s.substring(0, n) : s;
    }

    static String restDate(long ms) {
        return fmt("EEE MMM dd HH:mm:ss Z yyyy", ms);
    }

    static String searchDate(long ms) {
        return fmt("EEE, dd MMM yyyy HH:mm:ss Z", ms);
    }

    private static String fmt(String pattern, long ms) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }

    static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String urlEncode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

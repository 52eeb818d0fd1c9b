// Stand-in for the microblogging service's database: users, statuses, follows, blocks, favourites, DMs, lists, saved searches, tokens, short URLs, uploaded images, ad clicks (in memory, seeded from seed-accounts.txt).

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All state of the stand-in services. Every method that reads or changes it is synchronized on the
 * instance, so the server's request threads see one consistent state.
 */
final class StubState {

    static final String SEED_FILE = "seed-accounts.txt";

    static final class User {
        long id;
        String screenName;
        String password;
        String name;
        String description;
        String location;
        String url;
        long createdMs;
        final Set<Long> following = new LinkedHashSet<>();
        final Set<Long> blocking = new LinkedHashSet<>();
        final Set<Long> favourites = new LinkedHashSet<>();
    }

    static final class Status {
        long id;
        long userId;
        String text;
        long createdMs;
        String source = "web";
        long inReplyToStatusId;
        long inReplyToUserId;
        Double lat;        // place given with the status, or null
        Double lon;
    }

    static final class Message {
        long id;
        long senderId;
        long recipientId;
        String text;
        long createdMs;
    }

    static final class ListRec {
        long id;
        long ownerId;
        String name;
        String slug;
        String mode = "public";
        String description = "";
        final Set<Long> members = new LinkedHashSet<>();
    }

    static final class SavedSearch {
        long id;
        long userId;
        String query;
        long createdMs;
    }

    static final class RequestToken {
        String token;
        String secret;
        long userId;       // set once the user authorised it
        String verifier;   // the PIN, set once authorised
    }

    static final class Ad {
        String id;
        String page;
        int clicks;
    }

    private long nextId = 1000000;
    final long startMs = System.currentTimeMillis();

    final Map<Long, User> users = new LinkedHashMap<>();
    final List<Status> statuses = new ArrayList<>();            // oldest first
    final List<Message> messages = new ArrayList<>();           // oldest first
    final Map<Long, ListRec> lists = new LinkedHashMap<>();
    final List<SavedSearch> savedSearches = new ArrayList<>();
    final Map<String, RequestToken> requestTokens = new HashMap<>();
    final Map<String, String> shortUrls = new LinkedHashMap<>(); // hash -> long URL
    final Map<String, byte[]> images = new LinkedHashMap<>();    // media id -> uploaded bytes
    final Map<String, Ad> ads = new LinkedHashMap<>();

    synchronized long newId() {
        return ++nextId;
    }

    // ------------------------------------------------------------------ seed

    /** Builds the state from the seed file: stubs/server/seed-accounts.txt, else the classpath. */
    static StubState load() throws IOException {
        StubState s = new StubState();
        try (Reader r = openSeed()) {
            s.readSeed(new BufferedReader(r));
        }
        return s;
    }

    private static Reader openSeed() throws IOException {
        String override = System.getProperty("stub.seed");
        List<File> candidates = new ArrayList<>();
        if (override != null) {
            candidates.add(new File(override));
        }
        candidates.add(new File("stubs/server/" + SEED_FILE));
        candidates.add(new File(SEED_FILE));
        try {
            // target/test-classes/StubState.class -> ../../stubs/server/seed-accounts.txt
            File classes = new File(StubState.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            candidates.add(new File(classes, "../../stubs/server/" + SEED_FILE));
            candidates.add(new File(classes, SEED_FILE));
        } catch (Exception e) {
            // no code source: the classpath lookup below still runs
        }
        for (File f : candidates) {
            if (f.isFile()) {
                return Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8);
            }
        }
        InputStream in = StubState.class.getResourceAsStream("/" + SEED_FILE);
        if (in == null) {
            in = StubState.class.getResourceAsStream(SEED_FILE);
        }
        if (in == null) {
            throw new IOException("seed file " + SEED_FILE + " not found (tried " + candidates + " and the classpath)");
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    private void readSeed(BufferedReader in) throws IOException {
        List<Status> seeded = new ArrayList<>();
        String line;
        int lineNo = 0;
        while ((line = in.readLine()) != null) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                seedLine(line, seeded);
            } catch (RuntimeException e) {
                throw new IOException("seed line " + lineNo + ": " + line + ": " + e, e);
            }
        }
        statuses.sort((a, b) -> Long.compare(a.id, b.id));
        messages.sort((a, b) -> Long.compare(a.id, b.id));
    }

    private void seedLine(String line, List<Status> seeded) {
        String[] parts = line.split(" ?\\| ?", -1);
        String[] head = parts[0].trim().split("\\s+");
        String kind = head[0];
        switch (kind) {
            case "user": {
                User u = new User();
                u.id = users.size() + 1001;
                u.screenName = head[1];
                u.password = field(parts, 1);
                u.name = field(parts, 2);
                u.description = field(parts, 3);
                u.location = field(parts, 4);
                u.url = field(parts, 5);
                u.createdMs = startMs - 400L * 24 * 3600 * 1000 + u.id * 3600 * 1000;
                users.put(u.id, u);
                break;
            }
            case "follow":
                need(head[1]).following.add(need(head[2]).id);
                break;
            case "block": {
                User who = need(head[1]);
                User whom = need(head[2]);
                who.blocking.add(whom.id);
                who.following.remove(whom.id);
                whom.following.remove(who.id);
                break;
            }
            case "status": {
                User u = need(head[1]);
                long minutes = Long.parseLong(head[2]);
                Status st = new Status();
                // ids grow with time like the service's: older seed statuses get smaller ids
                st.id = 10000 + (100000 - Math.min(minutes, 99999));
                while (findStatus(st.id) != null) {
                    st.id++;
                }
                st.userId = u.id;
                st.createdMs = startMs - minutes * 60000L;
                st.text = field(parts, 1);
                if (head.length > 3 && head[3].startsWith("reply:")) {
                    Status to = seeded.get(Integer.parseInt(head[3].substring(6)) - 1);
                    st.inReplyToStatusId = to.id;
                    st.inReplyToUserId = to.userId;
                }
                seeded.add(st);
                statuses.add(st);
                break;
            }
            case "fav":
                need(head[1]).favourites.add(seeded.get(Integer.parseInt(head[2]) - 1).id);
                break;
            case "dm": {
                Message m = new Message();
                long minutes = Long.parseLong(head[3]);
                m.id = 20000 + (100000 - Math.min(minutes, 99999));
                m.senderId = need(head[1]).id;
                m.recipientId = need(head[2]).id;
                m.createdMs = startMs - minutes * 60000L;
                m.text = field(parts, 1);
                messages.add(m);
                break;
            }
            case "list": {
                ListRec l = new ListRec();
                l.id = newId();
                l.ownerId = need(head[1]).id;
                l.name = head[2];
                l.slug = slug(l.name);
                l.mode = field(parts, 1);
                l.description = field(parts, 2);
                for (String m : field(parts, 3).split("\\s+")) {
                    if (!m.isEmpty()) {
                        l.members.add(need(m).id);
                    }
                }
                lists.put(l.id, l);
                break;
            }
            case "search": {
                SavedSearch ss = new SavedSearch();
                ss.id = newId();
                ss.userId = need(head[1]).id;
                ss.query = field(parts, 1);
                ss.createdMs = startMs;
                savedSearches.add(ss);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown seed line kind " + kind);
        }
    }

    private static String field(String[] parts, int i) {
        return i < parts.length ? parts[i].trim() : "";
    }

    private User need(String screenName) {
        User u = userByName(screenName);
        if (u == null) {
            throw new IllegalArgumentException("unknown user " + screenName);
        }
        return u;
    }

    static String slug(String name) {
        return name.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]+", "-");
    }

    // ------------------------------------------------------------------ lookups

    synchronized User user(long id) {
        return users.get(id);
    }

    synchronized User userByName(String screenName) {
        if (screenName == null) {
            return null;
        }
        String n = screenName.startsWith("@") ? screenName.substring(1) : screenName;
        for (User u : users.values()) {
            if (u.screenName.equalsIgnoreCase(n)) {
                return u;
            }
        }
        return null;
    }

    synchronized User checkPassword(String screenName, String password) {
        User u = userByName(screenName);
        return (u != null && u.password.equals(password)) ? u : null;
    }

    synchronized Status findStatus(long id) {
        for (Status s : statuses) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    synchronized int followersCount(User u) {
        int n = 0;
        for (User o : users.values()) {
            if (o.following.contains(u.id)) {
                n++;
            }
        }
        return n;
    }

    synchronized int statusesCount(User u) {
        int n = 0;
        for (Status s : statuses) {
            if (s.userId == u.id) {
                n++;
            }
        }
        return n;
    }

    /** The user's newest status, or null. */
    synchronized Status latestStatus(User u) {
        for (int i = statuses.size() - 1; i >= 0; i--) {
            if (statuses.get(i).userId == u.id) {
                return statuses.get(i);
            }
        }
        return null;
    }

    synchronized List<User> followers(User u) {
        List<User> out = new ArrayList<>();
        for (User o : users.values()) {
            if (o.following.contains(u.id)) {
                out.add(o);
            }
        }
        return out;
    }

    synchronized List<User> usersById(java.util.Collection<Long> ids) {
        List<User> out = new ArrayList<>();
        for (Long id : ids) {
            User u = users.get(id);
            if (u != null) {
                out.add(u);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ timelines

    /** Filters statuses newest first. */
    interface StatusFilter {
        boolean accept(Status s);
    }

    synchronized List<Status> select(StatusFilter f) {
        List<Status> out = new ArrayList<>();
        for (int i = statuses.size() - 1; i >= 0; i--) {
            Status s = statuses.get(i);
            if (f.accept(s)) {
                out.add(s);
            }
        }
        return out;
    }

    List<Status> homeTimeline(User u) {
        return select(s -> s.userId == u.id || u.following.contains(s.userId));
    }

    List<Status> userTimeline(User u) {
        return select(s -> s.userId == u.id);
    }

    List<Status> mentions(User u) {
        Pattern p = Pattern.compile("(?i)(^|[^A-Za-z0-9_])@" + Pattern.quote(u.screenName) + "(?![A-Za-z0-9_])");
        return select(s -> s.userId != u.id && p.matcher(s.text).find());
    }

    List<Status> publicTimeline() {
        return select(s -> true);
    }

    synchronized List<Status> favourites(User u) {
        return select(s -> u.favourites.contains(s.id));
    }

    /**
     * Search over all statuses, newest first. Every term must match: from:name, to:name, @name,
     * #tag and plain words (case-insensitive, substring); "OR" between terms lets either match.
     */
    List<Status> search(String query) {
        final List<List<String>> alternatives = new ArrayList<>();
        List<String> current = new ArrayList<>();
        for (String t : query.trim().split("\\s+")) {
            if (t.isEmpty()) {
                continue;
            }
            if (t.equals("OR")) {
                alternatives.add(current);
                current = new ArrayList<>();
            } else {
                current.add(t);
            }
        }
        alternatives.add(current);
        return select(s -> {
            for (List<String> terms : alternatives) {
                if (!terms.isEmpty() && matchesAll(s, terms)) {
                    return true;
                }
            }
            return false;
        });
    }

    private boolean matchesAll(Status s, List<String> terms) {
        User author = users.get(s.userId);
        String text = s.text.toLowerCase(Locale.ROOT);
        for (String t : terms) {
            String lt = t.toLowerCase(Locale.ROOT);
            // Only from:, to: and a leading - act as operators here. since:, until: and the
            // service's other operators are taken as plain words, so they match only text that
            // contains them literally.
            if (lt.startsWith("from:")) {
                if (!author.screenName.equalsIgnoreCase(lt.substring(5))) {
                    return false;
                }
            } else if (lt.startsWith("to:")) {
                if (!text.startsWith("@" + lt.substring(3))) {
                    return false;
                }
            } else if (lt.startsWith("-") && lt.length() > 1) {
                if (text.contains(lt.substring(1))) {
                    return false;
                }
            } else if (!text.contains(lt)) {
                return false;
            }
        }
        return true;
    }

    /** Users whose screen name, name, bio or location contains the query (case-insensitive). */
    synchronized List<User> searchUsers(String query) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        if (q.startsWith("@")) {
            q = q.substring(1);
        }
        List<User> out = new ArrayList<>();
        for (User u : users.values()) {
            String all = (u.screenName + "\n" + u.name + "\n" + u.description + "\n" + u.location).toLowerCase(Locale.ROOT);
            if (!q.isEmpty() && all.contains(q)) {
                out.add(u);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ trends

    private static final Pattern HASHTAG = Pattern.compile("(?<![A-Za-z0-9_&])#([A-Za-z0-9_]*[A-Za-z_][A-Za-z0-9_]*)");

    /** Hashtags of the statuses posted in [fromMs, toMs), most used first (ties by first use). */
    synchronized List<String> hashtags(long fromMs, long toMs) {
        final Map<String, Integer> count = new LinkedHashMap<>();
        final Map<String, String> spelling = new HashMap<>();
        for (int i = statuses.size() - 1; i >= 0; i--) {
            Status s = statuses.get(i);
            if (s.createdMs < fromMs || s.createdMs >= toMs) {
                continue;
            }
            Set<String> seen = new LinkedHashSet<>();
            Matcher m = HASHTAG.matcher(s.text);
            while (m.find()) {
                String key = m.group(1).toLowerCase(Locale.ROOT);
                if (seen.add(key)) {
                    count.merge(key, 1, Integer::sum);
                    spelling.putIfAbsent(key, "#" + m.group(1));
                }
            }
        }
        List<String> keys = new ArrayList<>(count.keySet());
        // stable sort keeps the newest-first order among equal counts
        Collections.sort(keys, (a, b) -> count.get(b) - count.get(a));
        List<String> out = new ArrayList<>();
        for (String k : keys) {
            out.add(spelling.get(k));
        }
        return out;
    }

    // ------------------------------------------------------------------ tokens

    private static final String TOKEN_KEY = "stand-in-oauth-key";

    /** Access tokens are derived from the user, so a token a phone stored stays valid after a restart. */
    static String accessToken(User u) {
        return u.id + "-" + hex(TOKEN_KEY + ":token:" + u.id + ":" + u.screenName).substring(0, 32);
    }

    static String accessTokenSecret(User u) {
        return hex(TOKEN_KEY + ":secret:" + u.id + ":" + u.screenName).substring(0, 40);
    }

    synchronized User userByAccessToken(String token) {
        if (token == null) {
            return null;
        }
        int dash = token.indexOf('-');
        if (dash <= 0 || !token.substring(0, dash).matches("\\d+")) {
            return null;
        }
        User u = users.get(Long.parseLong(token.substring(0, dash)));
        return (u != null && accessToken(u).equals(token)) ? u : null;
    }

    static String hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

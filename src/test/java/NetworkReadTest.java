/*
 * Drives TwitterApi's read jobs against the seeded StubState that HeadlessHost serves, and
 * compares each parsed result with what the state computes itself, such as
 * state.homeTimeline(alice). Each test passes a job to ok, which hands the job an Answer callback,
 * blocks on its latch and returns the parsed object. Helpers turn Vectors of Tweets into id lists
 * or name sets for comparison. signIn runs once before the tests and stores alice's access token
 * in the shared Credentials.oauthAccount, so every later request is signed as her.
 */
import static org.junit.Assert.*;

import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TwitterApi's reading jobs, through the request threads and TwitterParser, against the
 * stand-in's seeded state, as alice.
 */
public class NetworkReadTest {

    static StubState state;
    static StubState.User alice;
    static final TwitterApi api = TwitterApi.getInstance();

    @BeforeClass
    public static void signIn() {
        HeadlessHost.startApp();
        state = HeadlessHost.server().getState();
        alice = state.userByName("alice");
        signAs(alice);
    }

    /** Signs later requests with the user's access token. */
    static void signAs(StubState.User u) {
        // The token goes into the static Credentials.oauthAccount, so it applies to every request
        // made afterwards in this JVM until another assignment replaces it.
        AuthToken t = new AuthToken();
        t.token = StubState.accessToken(u);
        t.secret = StubState.accessTokenSecret(u);
        t.username = u.screenName;
        Credentials.oauthAccount = t;
    }

    /**
     * Records the one callback a job makes. The latch starts at 1, so whichever of onSuccess and
     * onError runs first releases the waiter. The field that callback set is visible after await
     * returns, because countDown happens-before a successful await.
     */
    static final class Answer implements ResponseCallback {
        final CountDownLatch done = new CountDownLatch(1);
        Object result;
        String error;

        public void onSuccess(Object r) {
            result = r;
            done.countDown();
        }

        public void onError(Exception e, String message) {
            error = message;
            done.countDown();
        }
    }

    /**
     * The Thread the job returns is neither joined nor used, and the answer arrives only through
     * the callback. The method waits up to 20 seconds on the latch and fails with "no answer" if
     * no callback fired.
     */
    static Answer run(Function<ResponseCallback, Thread> job) {
        Answer a = new Answer();
        job.apply(a);
        try {
            assertTrue("no answer", a.done.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return a;
    }

    /** The job's result; fails on an error. */
    static Object ok(Function<ResponseCallback, Thread> job) {
        Answer a = run(job);
        // The error text doubles as the failure message, so a refused request shows what the
        // callback received.
        assertNull(a.error, a.error);
        return a.result;
    }

    /** The job's error message. */
    static String fails(Function<ResponseCallback, Thread> job) {
        Answer a = run(job);
        assertNotNull("expected an error, got " + a.result, a.error);
        return a.error;
    }

    static List<Long> tweetIds(Object tweets) {
        List<Long> ids = new ArrayList<>();
        // Casts each element to Tweet, so a Vector of anything else fails with a
        // ClassCastException, not with a mismatch.
        for (Object t : (Vector) tweets) {
            ids.add(((Tweet) t).tweetId);
        }
        return ids;
    }

    /**
     * Takes the first max ids, or all of them when the list is shorter: max 20 over 12 statuses
     * gives 12 ids.
     */
    static List<Long> statusIds(List<StubState.Status> statuses, int max) {
        List<Long> ids = new ArrayList<>();
        for (StubState.Status s : statuses.subList(0, Math.min(max, statuses.size()))) {
            ids.add(s.id);
        }
        return ids;
    }

    /** Screen names of the users in a Vector of Tweets. */
    static Set<String> names(Object tweets) {
        Set<String> n = new HashSet<>();
        for (Object t : (Vector) tweets) {
            n.add(((Tweet) t).user.screenName);
        }
        return n;
    }

    static Set<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    @Test
    public void homeTimelineHoldsOwnAndFollowedStatusesAndPagesBySinceAndMaxId() {
        List<StubState.Status> home = state.homeTimeline(alice);
        Vector tweets = (Vector) ok(cb -> api.getHomeTimeline("alice", "alice123", 1, 20, cb));
        // home is newest first, as the check of element 0 against home.get(0) shows, and the first
        // page must hold its first 20 ids in that order.
        assertEquals(statusIds(home, 20), tweetIds(tweets));
        Tweet newest = (Tweet) tweets.elementAt(0);
        assertEquals(home.get(0).text, newest.text);
        assertEquals(state.user(home.get(0).userId).screenName, newest.user.screenName);

        // The middle argument acts as an exclusive lower bound and the last as an inclusive upper
        // bound, with 0 leaving that side open. With home ids [h0, h1, h2, ...] and third = h2,
        // (20, h2, 0) gives [h0, h1], and (20, 0, h2) gives h2 and up to 19 older ids.
        long third = home.get(2).id;
        assertEquals(statusIds(home, 2), tweetIds(ok(cb -> api.getHomeTimelinePage(20, third, 0, cb))));
        assertEquals(statusIds(home.subList(2, home.size()), 20),
            tweetIds(ok(cb -> api.getHomeTimelinePage(20, 0, third, cb))));
    }

    @Test
    public void otherTimelinesFavouritesAndMentions() {
        StubState.User bob = state.userByName("bob");
        assertEquals(statusIds(state.publicTimeline(), 20), tweetIds(ok(cb -> api.getPublicTimeline(cb))));
        assertEquals(statusIds(state.homeTimeline(alice), 20),
            tweetIds(ok(cb -> api.getFriendsTimeline("alice", "alice123", 1, 20, cb))));
        assertEquals(statusIds(state.userTimeline(bob), 20), tweetIds(ok(cb -> api.getUserTimeline("bob", cb))));
        assertEquals(statusIds(state.mentions(alice), 20), tweetIds(ok(cb -> api.getMentions(1, 20, cb))));
        assertEquals(statusIds(state.favourites(alice), 20), tweetIds(ok(cb -> api.getFavorites(1, cb))));
    }

    @Test
    public void peopleComeAsUsersWithTheirLastStatus() {
        Vector friends = (Vector) ok(cb -> api.getFriends("alice", "alice123", 1, 20, cb));
        assertEquals(set("bob", "carol"), names(friends));
        // Element 0 need not be bob: the latest-status check looks the user up by that entry's own
        // screen name, so it holds whichever friend comes first.
        Tweet bob = (Tweet) friends.elementAt(0);
        assertEquals(state.latestStatus(state.userByName(bob.user.screenName)).text, bob.text);
        assertEquals(set("bob", "carol", "dave"), names(ok(cb -> api.getFollowers("alice", "alice123", 1, 20, cb))));
        assertEquals(set("eve", "frank"), names(ok(cb -> api.getBlockedUsers("alice", "alice123", 1, cb))));
        assertEquals(set("dave"), names(ok(cb -> api.searchUsers("photographer", cb))));

        Tweet me = (Tweet) ok(cb -> api.verifyCredentials(cb));
        assertEquals("alice", me.user.screenName);
        assertEquals(state.latestStatus(alice).text, me.text);

        RelationState withBob = (RelationState) ok(cb -> api.showFriendship("bob", cb));
        assertTrue(withBob.following && !withBob.block);
        RelationState withEve = (RelationState) ok(cb -> api.showFriendship("eve", cb));
        assertTrue(!withEve.following && withEve.block);
    }

    @Test
    public void directMessagesInAndOut() {
        Vector in = (Vector) ok(cb -> api.getDirectMessages("alice", "alice123", 1, 20, cb));
        Set<String> texts = new HashSet<>();
        // Received messages are compared as a set of "sender: text" strings, so their order is
        // free. The sent list checks element 0, so its order matters.
        for (Object m : in) {
            texts.add(((DirectMessage) m).sender.screenName + ": " + ((DirectMessage) m).text);
        }
        assertEquals(set("bob: Are you coming to the meetup?", "carol: Can you review my patch?"), texts);
        Vector out = (Vector) ok(cb -> api.getSentMessages("alice", "alice123", 1, 20, cb));
        assertEquals(2, out.size());
        assertEquals("Sure, send me the link", ((DirectMessage) out.elementAt(0)).text);
    }

    @Test
    public void searchTrendsSavedSearchesAndLists() {
        List<StubState.Status> photos = state.search("#photo");
        Vector found = (Vector) ok(cb -> TwitterApi.searchTweets("#photo", cb));
        // Search results are capped at 15, so only the first 15 matching statuses count.
        assertEquals(statusIds(photos, 15), tweetIds(found));

        long now = System.currentTimeMillis();
        // Current trends must equal, in order, the hashtags from the last six hours up to one
        // minute past now. Daily trends match the last 24 hours as sets, and the weekly check asks
        // for only one tag.
        assertEquals(state.hashtags(now - 6 * 3600000L, now + 60000), trendNames(ok(cb -> api.getCurrentTrends(cb))));
        assertEquals(new HashSet<>(state.hashtags(now - 24 * 3600000L, now + 60000)),
            new HashSet<>(trendNames(ok(cb -> api.getDailyTrends(cb)))));
        assertTrue(trendNames(ok(cb -> api.getWeeklyTrends(cb))).contains("#free"));

        Vector saved = (Vector) ok(cb -> api.getSavedSearches(cb));
        assertEquals("from:carol", ((ItemModel) saved.elementAt(1)).query);

        Vector lists = (Vector) ok(cb -> api.getUserLists("alice", cb));
        TwitterList friends = (TwitterList) lists.elementAt(0);
        assertEquals("j2me-friends", friends.name);
        assertEquals("private", ((TwitterList) lists.elementAt(1)).mode);
        UserPage members = (UserPage) ok(cb -> api.getListMembers("alice", friends.id, -1, cb));
        assertEquals(set("bob", "carol"), names(members.users));
    }

    static List<String> trendNames(Object items) {
        List<String> n = new ArrayList<>();
        for (Object i : (Vector) items) {
            n.add(((ItemModel) i).name);
        }
        return n;
    }

    @Test
    public void serverTimeAndAdBanner() {
        long seconds = ((Long) ok(cb -> api.fetchServerTime(cb))).longValue();
        // The server time comes back in seconds, so it is compared with the local clock divided by
        // 1000, with 5 seconds allowed either way.
        assertEquals(System.currentTimeMillis() / 1000, seconds, 5);
        ActionTarget ad = (ActionTarget) ok(cb -> api.sendAdRequest("login", cb));
        assertEquals("http://ads.example.com/banner/login.png", ad.image);
    }
}

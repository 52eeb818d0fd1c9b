/*
 * Signs alice in once, opens each timeline from the menu, and then checks Back, the home
 * timeline's polling, Refresh, Load More and Reload. Tests run in name order, and each adds
 * statuses, messages, follows or favourites that later counts rely on. For example, c_ posts one
 * status, so the home timeline grows from 9 to 10 and d_ opens My Timeline expecting 10. Server
 * data is changed under the StubState lock, the same lock SessionSteps.post takes.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The timelines from the menu as alice (one app for the whole class): each lists its entries;
 * Refresh, the home timeline's polling, Load More, Reload and Back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionTimelineTest {

    @BeforeClass
    public static void signIn() {
        HeadlessHost.startApp();
        // The interval drops to 1.5 s before sign-in, so the home timeline's polling in c_ finds
        // the new status well within waitUntil's 20 s limit.
        AppConfig.refreshIntervalMillis = 1500;
        SessionSteps.signInHome("alice", "alice123");
    }

    private static List<Tweet> open(String label, String title, int atLeast) {
        return SessionSteps.open(label, title, atLeast);
    }

    /** The entries' user names, sorted. */
    private static String names(List<Tweet> items) {
        // The TreeSet sorts and merges repeated names, joined by single spaces.
        TreeSet<String> names = new TreeSet<>();
        for (Tweet t : items) {
            names.add(t.user.screenName);
        }
        return String.join(" ", names);
    }

    /** Newest first, no entry twice. */
    private static void newestFirst(List<Tweet> l) {
        // The strict comparison fails on a repeated id as well as on wrong order.
        for (int i = 1; i < l.size(); i++) {
            assertTrue(l.get(i).tweetId < l.get(i - 1).tweetId);
        }
    }

    /** Adds a direct message to alice to the stand-in, sent a moment ago. */
    private static void message(StubState st, String from, String text) {
        // Locked so that the id from newId and the add happen together.
        synchronized (st) {
            StubState.Message m = new StubState.Message();
            m.id = st.newId();
            m.senderId = st.userByName(from).id;
            m.recipientId = st.userByName("alice").id;
            m.text = text;
            m.createdMs = System.currentTimeMillis();
            st.messages.add(m);
        }
    }

    @Test
    public void a_eachTimelineListsItsEntries() {
        // open matches on the title, which can differ from the menu label, as with Friends
        // Timelines and Blocklist.
        assertEquals(14, open("Public Timeline", "Public Timelines", 14).size());
        assertEquals(9, open("My Timeline", "Friends Timelines", 9).size());
        List<Tweet> mentions = open("@alice", "@alice", 2);
        // Only the first two mentions are checked for the name.
        assertTrue(mentions.get(0).text.indexOf("@alice") >= 0 && mentions.get(1).text.indexOf("@alice") >= 0);
        assertEquals(2, open("Favourites", "Favourites", 2).size());
        assertEquals("bob carol", names(open("Following", "Following", 2)));
        assertEquals("bob carol dave", names(open("Follower", "Followers", 3)));
        assertEquals("eve frank", names(open("Block List", "Blocklist", 2)));
        assertEquals("bob carol", names(open("Inbox", "Inbox", 2)));
        List<Tweet> sent = open("Outbox", "Outbox", 2);
        // The Outbox lists its newest message first.
        assertEquals("Sure, send me the link", sent.get(0).text);
        assertEquals(9, open("Home Timeline", "Home Timeline", 9).size());
    }

    @Test
    public void b_backReturnsThroughTheHistory() {
        // Two screens opened in turn are two history entries; each Back walks one step back toward
        // the home timeline, and the history goes into the failure message.
        open("Public Timeline", "Public Timelines", 14);
        open("Inbox", "Inbox", 2);
        SessionSteps.menu("Back");
        assertTrue(App.getInstance().getHistory() + SessionSteps.text(), SessionSteps.text().startsWith("\nPublic Timelines\n"));
        SessionSteps.menu("Back");
        assertTrue(HeadlessHost.current() instanceof Ticker);
    }

    @Test
    public void c_homePollsForNewerStatusesBehindTheBar() {
        // A status posted now is found by polling and held behind a "1 new tweets" bar; pressing
        // the bar puts it on top, so 9 becomes 10.
        long id = SessionSteps.post("carol", "Polling finds me");
        SessionSteps.waitText("1 new tweets");
        SessionSteps.press(SessionSteps.find(ActionItem.class, 0), SessionSteps.FIRE);
        SessionSteps.waitUntil(() -> SessionSteps.items().get(0).tweetId == id, "the new status on top");
        assertEquals(10, SessionSteps.items().size());
    }

    @Test
    public void d_refreshPutsNewerEntriesBehindTheBar() {
        // Two statuses are held behind the bar after Refresh; once pressed they lead, newest
        // first, above the previous top.
        List<Tweet> before = open("My Timeline", "Friends Timelines", 10);
        long first = SessionSteps.post("bob", "Newer one");
        long second = SessionSteps.post("carol", "Newer two");
        SessionSteps.menu("Refresh");
        SessionSteps.waitText("2 new tweets");
        SessionSteps.press(SessionSteps.find(NewTweetsLabel.class, 0), SessionSteps.FIRE);
        List<Tweet> after = SessionSteps.waitItems(before.size() + 2);
        assertEquals(second, after.get(0).tweetId);
        assertEquals(first, after.get(1).tweetId);
        assertEquals(before.get(0).tweetId, after.get(2).tweetId);
    }

    @Test
    public void e_loadMoreAddsTheOlderEntriesBelow() {
        // The extra posts let the first page fill to 20; Load More appends older entries below, 25
        // in all here.
        for (int i = 0; i < 15; i++) {
            SessionSteps.post("bob", "Filler " + i);
        }
        List<Tweet> page = open("My Timeline", "Friends Timelines", 20);
        assertEquals(20, page.size());
        SessionSteps.menu("Load More");
        List<Tweet> more = SessionSteps.waitItems(25);
        assertEquals(25, more.size());
        newestFirst(more);
    }

    @Test
    public void f_reloadAsksForTheFirstPageAgain() {
        open("Following", "Following", 2);
        StubState st = SessionSteps.state();
        synchronized (st) {
            // dave is added on the server only; Reload fetches the first page again, so the list
            // shows him.
            st.userByName("alice").following.add(st.userByName("dave").id);
        }
        SessionSteps.menu("Reload");
        SessionSteps.waitUntil(() -> SessionSteps.items().size() == 3, "three followed users");
        assertEquals("bob carol dave", names(SessionSteps.items()));
    }

    @Test
    public void g_homeReloadThenLoadMore() {
        // The home timeline still shows its 9 entries until Reload fetches a full first page of 20
        // from the statuses e_ posted.
        open("Home Timeline", "Home Timeline", 9);
        SessionSteps.menu("Reload");
        SessionSteps.waitUntil(() -> SessionSteps.items().size() == 20, "the first page of 20");
        SessionSteps.menu("Load More");
        List<Tweet> more = SessionSteps.waitItems(25);
        assertEquals(25, more.size());
        newestFirst(more);
    }

    @Test
    public void h_inboxRefreshTakesTheNewerMessages() {
        open("Inbox", "Inbox", 2);
        StubState st = SessionSteps.state();
        message(st, "carol", "Patch is up");
        SessionSteps.menu("Refresh");
        SessionSteps.waitText("1 new tweets");
        SessionSteps.press(SessionSteps.find(NewTweetsLabel.class, 0), SessionSteps.FIRE);
        SessionSteps.waitUntil(() -> SessionSteps.items().size() == 3, "three messages");
        assertEquals("Patch is up", SessionSteps.items().get(0).text);
    }

    @Test
    public void i_inboxLoadMoreAppendsOlderMessagesPageByPage() {
        StubState st = SessionSteps.state();
        List<String> expected = new ArrayList<>();
        synchronized (st) {
            // Messages are appended in creation order, so reading the list backwards gives the
            // newest-first order the Inbox shows. That covers the earlier messages plus these 24,
            // across 20, then 25, then the rest.
            for (int i = 0; i < 24; i++) {
                message(st, "bob", "Note " + i);
            }
            for (int i = st.messages.size() - 1; i >= 0; i--) {
                if (st.messages.get(i).recipientId == st.userByName("alice").id) {
                    expected.add(st.messages.get(i).text);
                }
            }
        }
        open("Inbox", "Inbox", 3);
        SessionSteps.menu("Reload");
        SessionSteps.waitUntil(() -> SessionSteps.items().size() == 20, "the first page of 20");
        SessionSteps.menu("Load More");
        SessionSteps.waitItems(25);
        SessionSteps.menu("Load More");
        List<String> shown = new ArrayList<>();
        SessionSteps.waitItems(expected.size()).forEach(t -> shown.add(t.text));
        // An exact match shows the pages join without gaps or repeats.
        assertEquals(expected, shown);
    }

    @Test
    public void j_favouritesReloadShowsANewFavourite() {
        open("Favourites", "Favourites", 2);
        long id = SessionSteps.post("carol", "Keep this one");
        StubState st = SessionSteps.state();
        synchronized (st) {
            // A status marked as a favourite only on the server appears after Reload, on top as
            // the newest.
            st.userByName("alice").favourites.add(id);
        }
        SessionSteps.menu("Reload");
        SessionSteps.waitUntil(() -> SessionSteps.items().size() == 3, "three favourites");
        assertEquals(id, SessionSteps.items().get(0).tweetId);
    }
}

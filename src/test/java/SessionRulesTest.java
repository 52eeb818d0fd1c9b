/*
 * Exercises app rules without the network: it builds the main menu for each mix of sign-in and
 * history and compares the sorted label=id entries, hands ids straight to MainCommandListener to
 * see which screen follows, drives App's history through setScreen and goBack, and pins
 * UrlUtil.formatRelativeTime against a fixed TimeSource clock. The app starts once for the class.
 * The helpers reset Credentials and the history after use so one test's state does not reach the
 * next. Screen changes run on the display thread through HeadlessHost.onDisplay.
 */
import static org.junit.Assert.*;

import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the app jobs rest on: which menu entries carry which ids and where each id leads, the
 * history behind Back, and the "about N ... ago" texts.
 */
public class SessionRulesTest {

    @BeforeClass
    public static void start() {
        HeadlessHost.startApp();
    }

    /** The "label=id" entries MenuFactory gives a screen, sorted. */
    private static String menu(boolean loggedIn, boolean history) {
        // MenuFactory reads these statics while it builds, so they must be set before
        // buildMainMenu.
        Credentials.loggedIn = loggedIn;
        Credentials.username = "alice";
        App.getInstance().clearHistory();
        if (history) {
            // One pushed screen makes the history non-empty, which the assertions below show adds
            // Back=-2.
            App.getInstance().getHistory().push(new BaseScreen());
        }
        BaseScreen s = new BaseScreen();
        MenuFactory.getInstance().buildMainMenu(s);
        // A TreeSet sorts the entries, so the expected strings depend only on which entries exist,
        // not their order on screen; toString gives the "[a, b]" form.
        TreeSet<String> entries = new TreeSet<>();
        for (int i = 0; i < s.getItemCount(); i++) {
            entries.add(s.getCommand(i).getLabel() + "=" + s.getCommand(i).getId());
        }
        // Reset so that later tests start signed out with an empty history.
        App.getInstance().clearHistory();
        Credentials.loggedIn = false;
        return entries.toString();
    }

    @Test
    public void menuEntriesCarryTheirIds() {
        assertEquals("[About=33, Exit=-1, Login=1, Option=22, Public Timeline=5, Search=13, Trend - Current=2, "
                + "Trend - Daily=3, Trend - Weekly=4]", menu(false, false));
        assertEquals("[@alice=32, About=33, Acc. Update=28, Block List=8, Favourites=29, Follower=15, Following=14, "
                + "Hide=34, Home Timeline=6, Inbox=9, List=24, Logout=12, My Timeline=35, New Tweet=11, Option=22, "
                + "Outbox=10, Public Timeline=5, Saved Search=30, Search User=18, Search=13, Trend - Current=2, "
                + "Trend - Daily=3, Trend - Weekly=4]", menu(true, false));
        String withHistory = menu(true, true);
        // Signed in with history, Back replaces Hide.
        assertTrue(withHistory.contains("Back=-2") && !withHistory.contains("Hide"));
        assertTrue(menu(false, true).contains("Back=-2"));
    }

    /** Hands the id to the listener every menu reports to, as choosing the entry does. */
    private static BaseScreen choose(final int id) {
        // The command is handled on the display thread, as a real choice would be; sync waits for
        // it before current() is read.
        HeadlessHost.onDisplay(() -> new MainCommandListener(App.getInstance())
                .handle(new TaskResult(new ButtonCommand("entry", id))));
        HeadlessHost.sync();
        return HeadlessHost.current();
    }

    @Test
    public void menuIdsLeadToTheirScreens() {
        assertTrue(choose(33) instanceof AboutForm);
        assertTrue(choose(22) instanceof OptionsForm);
        assertTrue(choose(13) instanceof SearchForm);
        assertTrue(choose(18) instanceof FindScreen);
        assertTrue(choose(11) instanceof TweetComposer);
        assertTrue(choose(1) instanceof LoginForm);
        // An id with no screen of its own, such as 99, also ends on the login form.
        assertTrue(choose(99) instanceof LoginForm);
        // -2 is Back, which shows the history's top; after the choices above that is the composer.
        assertTrue(choose(-2) instanceof TweetComposer);
    }

    @Test
    public void historyKeepsEachScreenLeftAndBackTakesItOut() {
        final App app = App.getInstance();
        final BaseScreen a = new BaseScreen();
        final BaseScreen b = new BaseScreen();
        HeadlessHost.onDisplay(() -> {
            app.clearHistory();
            app.setScreen(a, true);
            app.setScreen(a, true);
            app.setScreen(b, false);
        });
        // Only the first call leaves a screen it pushes: switching to the screen already shown
        // adds nothing, and false adds nothing, so one entry.
        assertEquals(1, app.getHistory().size());
        HeadlessHost.onDisplay(() -> app.setScreen(a, true));
        assertEquals(2, app.getHistory().size());
        // Leaving b with true put b on top.
        assertSame(b, app.getHistory().peek());
        HeadlessHost.onDisplay(() -> app.goBack());
        assertSame(b, HeadlessHost.current());
        HeadlessHost.onDisplay(() -> {
            // The first Back pops the last entry; the second meets an empty history, and the test
            // requires only that it stays empty.
            app.goBack();
            app.goBack();
        });
        assertTrue(app.getHistory().empty());
    }

    @Test
    public void relativeTimesNameTheLargestUnit() {
        // "now" = Wed, 06 Aug 2008 05:20:00 GMT; the parsed time keeps the clock's milliseconds, so
        // the times below stay clear of a unit's edge
        TimeSource.getInstance().seconds = 1218000000L;
        // Now is 1218000000 s, and a time equal to it gives 0 seconds.
        assertEquals("about 0 seconds ago", UrlUtil.formatRelativeTime("Wed Aug 06 05:20:00 +0000 2008"));
        // A time 5 minutes after now gives 0 seconds, not a negative count.
        assertEquals("ahead of the clock", "about 0 seconds ago", UrlUtil.formatRelativeTime("Wed Aug 06 05:25:00 +0000 2008"));
        // 45 s back; the kept milliseconds make the result 44 or 45.
        assertTrue(UrlUtil.formatRelativeTime("Wed Aug 06 05:19:15 +0000 2008").matches("about 4[45] seconds ago"));
        // 59 min 30 s is truncated to 59 minutes, still below one hour.
        assertEquals("about 59 minutes ago", UrlUtil.formatRelativeTime("Wed Aug 06 04:20:30 +0000 2008"));
        // 90 minutes truncates to 1, with the unit left plural.
        assertEquals("about 1 hours ago", UrlUtil.formatRelativeTime("Wed Aug 06 03:50:00 +0000 2008"));
        // 23 h 30 min stays in hours.
        assertEquals("about 23 hours ago", UrlUtil.formatRelativeTime("Tue Aug 05 05:50:00 +0000 2008"));
        // 31 days and 1 hour stay in days.
        assertEquals("about 31 days ago", UrlUtil.formatRelativeTime("Sun Jul 06 04:20:00 +0000 2008"));
        // The comma form of the date is parsed too; 150 s gives 2 minutes.
        assertEquals("search layout", "about 2 minutes ago", UrlUtil.formatRelativeTime("Wed, 06 Aug 2008 05:17:30 +0000"));
        assertEquals("", UrlUtil.formatRelativeTime(""));
    }
}

/*
 * Checks the search screens reached from alice's home menu: current, daily and weekly trends, a
 * text search with refresh and saving, the saved searches list, and user search leading to a
 * profile. The static helpers here are also used by the other test classes. list finds the first
 * ChoiceList on the current screen, entries and listed read its items as text, choose selects one
 * and fires it, and shownTexts reads the displayed statuses. Expected contents come from the
 * server state read through SessionSteps.state().
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Trends, search, saved searches and user search as alice reaches them from the menu, against
 * the stand-in: the lists they show and where choosing an entry leads.
 */
public class FeatureSearchTest {

    @BeforeClass
    public static void signIn() {
        HeadlessHost.startApp();
        SessionSteps.signInHome("alice", "alice123");
    }

    /** Each job starts from the home timeline, whose menu offers them all. */
    @Before
    public void home() {
        HeadlessHost.onDisplay(() -> App.getInstance().showHomeTimeline());
        HeadlessHost.waitFor(Ticker.class, 20000);
    }

    /** The first ChoiceList on the current screen, once there is one. */
    static ChoiceList list() {
        // Polled through SessionSteps.waitUntil; the array carries the found list out of the
        // lambda.
        ChoiceList[] found = new ChoiceList[1];
        SessionSteps.waitUntil(() -> {
            List<Component> lists = SessionSteps.all(ChoiceList.class);
            found[0] = lists.isEmpty() ? null : (ChoiceList) lists.get(0);
            return found[0] != null;
        }, "a list");
        return found[0];
    }

    static List<String> entries(ChoiceList l) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.getItemCount(); i++) {
            // Items are read in index order through their toString.
            out.add(l.getItemAt(i).toString());
        }
        return out;
    }

    static List<String> listed() {
        return entries(list());
    }

    /** Selects the entry of the screen's list and presses FIRE on it. */
    static void choose(String entry) {
        ChoiceList l = list();
        int i = entries(l).indexOf(entry);
        // Fails with the shown entries in the message when the entry is absent, before any
        // selection is made.
        assertTrue(entry + " in " + entries(l), i >= 0);
        HeadlessHost.onDisplay(() -> l.setSelectedIndex(i));
        SessionSteps.press(l, SessionSteps.FIRE);
    }

    /**
     * Renders each displayed status as "screenName: text", the form that the search assertions
     * match on.
     */
    static List<String> shownTexts() {
        List<String> out = new ArrayList<>();
        for (Tweet t : SessionSteps.items()) {
            out.add(t.user.screenName + ": " + t.text);
        }
        return out;
    }

    static void waitScreen(Class<?> type, String title) {
        HeadlessHost.waitFor(type, 20000);
        SessionSteps.waitText(title);
    }

    @Test
    public void trendsListTheirTagsAndChoosingOneSearchesIt() {
        // now frames the expected tags: the server's hashtags from six hours back (6 × 3600000 ms)
        // to one minute ahead must equal the current trends list, in that order.
        long now = System.currentTimeMillis();
        SessionSteps.menu("Trend - Current");
        waitScreen(ResultsModel.class, "Trends - Current");
        List<String> current = listed();
        assertEquals(SessionSteps.state().hashtags(now - 6 * 3600000L, now + 60000), current);
        assertTrue(current.size() >= 2);
        choose("#coffee");
        HeadlessHost.waitFor(SearchScreen.class, 20000);
        SessionSteps.waitItems(1);
        // Every status found for the chosen trend must contain #coffee, compared in lower case.
        for (String s : shownTexts()) {
            assertTrue(s, s.toLowerCase().contains("#coffee"));
        }

        SessionSteps.menu("Back");
        SessionSteps.menu("Trend - Daily");
        waitScreen(ResultsModel.class, "Trends - Daily");
        List<String> daily = listed();
        // the daily groups repeat tags hour by hour: each is listed once
        assertEquals(new HashSet<>(daily).size(), daily.size());
        assertTrue(daily.size() >= 2);
        SessionSteps.menu("Trend - Weekly");
        waitScreen(ResultsModel.class, "Trends - Weekly");
        assertTrue(listed().contains("#free"));
    }

    @Test
    public void searchRefreshesAndSavesButNeverAnEmptyQuery() {
        SessionSteps.menu("Search");
        HeadlessHost.waitFor(SearchForm.class, 20000);
        SearchBox query = (SearchBox) SessionSteps.find(SearchBox.class, 0);
        HeadlessHost.onDisplay(() -> query.setText("#photo"));
        SessionSteps.press(SessionSteps.find(ActionButton.class, 0), SessionSteps.FIRE);
        SearchScreen screen = (SearchScreen) HeadlessHost.waitFor(SearchScreen.class, 20000);
        assertTrue(SessionSteps.waitItems(2).size() >= 2);

        // A new status by bob, posted after the search, must come first once Refresh reloads.
        SessionSteps.post("bob", "Fresh roll developed #photo");
        SessionSteps.menu("Refresh");
        SessionSteps.waitUntil(() -> shownTexts().indexOf("bob: Fresh roll developed #photo") == 0,
                "the new status on top");

        SessionSteps.menu("Save This Search");
        SessionSteps.waitUntil(() -> savedQueries().contains("#photo"), "the saved search");
        // saved holds the count after the real save; saving an empty query must leave it
        // unchanged.
        int saved = savedQueries().size();
        PrintStream out = System.out;
        ByteArrayOutputStream requests = new ByteArrayOutputStream();
        try {
            // System.out is captured around the second save so the request log can be checked, and
            // it is restored in finally.
            System.setOut(new PrintStream(requests, true));
            HeadlessHost.onDisplay(() -> screen.queryField.setText(""));
            SessionSteps.menu("Save This Search");
            HeadlessHost.pause(1500);
        } finally {
            System.setOut(out);
        }
        // signed requests are logged as "url >> ..." by HttpRequestThread: none was sent
        assertFalse(requests.toString().contains("saved_searches"));
        assertEquals(saved, savedQueries().size());

        SessionSteps.menu("Back");
        SessionSteps.menu("Saved Search");
        waitScreen(ResultsModel.class, "Saved Search");
        // Saved searches are listed in the server's order with the new #photo last. Choosing
        // from:carol reruns the search in the same SearchScreen and sets its query field.
        assertEquals(java.util.Arrays.asList("#j2me", "from:carol", "#photo"), listed());
        choose("from:carol");
        SessionSteps.waitUntil(() -> {
            List<String> shown = shownTexts();
            return screen.queryField.getText().equals("from:carol") && shown.size() > 0
                    && shown.get(0).startsWith("carol");
        }, "carol's statuses");
        for (String s : shownTexts()) {
            assertTrue(s, s.startsWith("carol: "));
        }
    }

    static List<String> savedQueries() {
        List<String> out = new ArrayList<>();
        StubState st = SessionSteps.state();
        synchronized (st) {
            for (StubState.SavedSearch s : st.savedSearches) {
                if (s.userId == st.userByName("alice").id) {
                    out.add(s.query);
                }
            }
        }
        return out;
    }

    @Test
    public void searchUserListsAccountsAndOpensTheChosenProfile() {
        // olive is added directly to the server state with empty profile texts and no statuses, to
        // check that user search lists accounts that have no status.
        StubState st = SessionSteps.state();
        synchronized (st) {
            StubState.User u = new StubState.User();
            u.id = st.newId();
            u.screenName = "olive";
            u.name = u.description = u.location = u.url = "";
            st.users.put(u.id, u);
        }
        SessionSteps.menu("Search User");
        HeadlessHost.waitFor(FindScreen.class, 20000);
        SearchBox query = (SearchBox) SessionSteps.find(SearchBox.class, 0);
        // The query "o" is sent. Bob's item is looked for among the first results, and olive may
        // arrive later, so she is polled for.
        HeadlessHost.onDisplay(() -> query.setText("o"));
        SessionSteps.press(SessionSteps.find(ActionButton.class, 0), SessionSteps.FIRE);
        List<Tweet> found = SessionSteps.waitItems(2);
        Component bob = null;
        for (Component c : SessionSteps.all(ResultItem.class)) {
            if (((ResultItem) c).getTweet().user.screenName.equals("bob")) {
                bob = c;
            }
        }
        assertNotNull("bob among " + found.size(), bob);
        SessionSteps.waitUntil(() -> SessionSteps.items().stream().anyMatch(t -> t.user.screenName.equals("olive")),
                "olive, who has no status yet");
        // Firing on bob opens his actions; "bob timeline" leads to his profile, which shows his
        // location as "Loc : London".
        SessionSteps.press(bob, SessionSteps.FIRE);
        HeadlessHost.waitFor(ActionsScreen.class, 20000);
        choose("bob timeline");
        HeadlessHost.waitFor(ProfileScreen.class, 20000);
        SessionSteps.waitText("Loc : London");
    }
}

/*
 * Drives the signed-in app from the home timeline menu to check list management, adding a user to
 * a list, the profile update form, the options form, the about form and the search banner. Each
 * check compares against the StubState read through SessionSteps.state(). Alice signs in once for
 * the class, and each test starts again from the home timeline by waiting for its Ticker screen.
 * Small helpers look up a list record by name, select entries or type into fields on the display
 * thread, and press the first ActionButton as Save. List records are read while holding the
 * state's lock.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * Lists, Add To List, Acc. Update, Option, About and the banners as alice reaches them against
 * the stand-in.
 */
public class FeatureAccountTest {

    /**
     * Runs once for the class: the app starts and alice signs in, so every test shares one session
     * and the server state the tests change.
     */
    @BeforeClass
    public static void signIn() {
        HeadlessHost.startApp();
        SessionSteps.signInHome("alice", "alice123");
    }

    @Before
    public void home() {
        // Showing the home timeline on the display thread and waiting for Ticker gives each test
        // the same starting menu, whatever screen the previous test left open.
        HeadlessHost.onDisplay(() -> App.getInstance().showHomeTimeline());
        HeadlessHost.waitFor(Ticker.class, 20000);
    }

    /**
     * Reads the lists while holding the state's lock and returns the first one with exactly that
     * name. It returns null when none has it, which the delete step waits for.
     */
    static StubState.ListRec list(String name) {
        StubState st = SessionSteps.state();
        synchronized (st) {
            for (StubState.ListRec l : st.lists.values()) {
                if (l.name.equals(name)) {
                    return l;
                }
            }
        }
        return null;
    }

    /**
     * Finds the entry's position in the screen's first ChoiceList and selects it on the display
     * thread, without pressing FIRE as FeatureSearchTest.choose does.
     */
    static void select(String entry) {
        ChoiceList l = FeatureSearchTest.list();
        int i = FeatureSearchTest.entries(l).indexOf(entry);
        HeadlessHost.onDisplay(() -> l.setSelectedIndex(i));
    }

    /**
     * field picks the SearchBox by its position among the screen's search boxes: for example, 0
     * for the list name and 1 for its description in the list editor.
     */
    static void type(int field, String text) {
        SearchBox box = (SearchBox) SessionSteps.find(SearchBox.class, field);
        HeadlessHost.onDisplay(() -> box.setText(text));
    }

    /**
     * Save is the first ActionButton on the form, and pressing FIRE on it submits whichever form
     * is shown.
     */
    static void save() {
        SessionSteps.press(SessionSteps.find(ActionButton.class, 0), SessionSteps.FIRE);
    }

    /**
     * Waits until a ListScreen is current and its entries equal the given names in that order, so
     * an extra or missing list also keeps it waiting.
     */
    static void waitListed(List<String> entries) {
        SessionSteps.waitUntil(() -> HeadlessHost.current() instanceof ListScreen
                && FeatureSearchTest.listed().equals(entries), "lists " + entries);
    }

    /**
     * Follows one list through its life: the members of an existing list, then add, switch to
     * private and delete. After each step it checks both the names shown and the server's record.
     */
    @Test
    public void listsShowMembersAndAreAddedUpdatedDeleted() {
        SessionSteps.menu("List");
        waitListed(Arrays.asList("j2me-friends", "photos"));
        FeatureSearchTest.choose("j2me-friends");
        SessionSteps.waitText("j2me-friends members");
        // The members screen shows one item per member; two are awaited and their screen names are
        // read in order, bob before carol.
        List<String> members = new ArrayList<>();
        for (Tweet t : SessionSteps.waitItems(2)) {
            members.add(t.user.screenName);
        }
        assertEquals(Arrays.asList("bob", "carol"), members);

        // Back returns to the lists screen, where Add opens the editor for a new list.
        SessionSteps.menu("Back");
        SessionSteps.menu("Add");
        HeadlessHost.waitFor(ListEditor.class, 20000);
        type(0, "coffee");
        type(1, "Cups and people");
        save();
        waitListed(Arrays.asList("j2me-friends", "photos", "coffee"));
        // A new list saved with the private box left unchecked is stored with mode public.
        assertEquals("public", list("coffee").mode);

        select("coffee");
        SessionSteps.menu("Update");
        SessionSteps.waitText("Cups and people");
        // The first CheckBox of the editor is the private switch; checking it and saving must turn
        // the stored mode to private.
        CheckBox priv = (CheckBox) SessionSteps.find(CheckBox.class, 0);
        HeadlessHost.onDisplay(() -> priv.setChecked(true));
        save();
        SessionSteps.waitUntil(() -> "private".equals(list("coffee").mode), "a private list");

        // After the update the lists screen comes back with the same three names, so coffee can be
        // selected again for Delete.
        waitListed(Arrays.asList("j2me-friends", "photos", "coffee"));
        select("coffee");
        SessionSteps.menu("Delete");
        waitListed(Arrays.asList("j2me-friends", "photos"));
        SessionSteps.waitUntil(() -> list("coffee") == null, "the list deleted");
    }

    @Test
    public void deleteWithNoListsSendsNothing() {
        // With no lists at all, Delete on the empty lists screen must throw nothing. The lists are
        // moved aside first and put back in finally, so later tests still see them.
        StubState st = SessionSteps.state();
        java.util.Map<Long, StubState.ListRec> kept;
        synchronized (st) {
            // A copy in insertion order keeps the original lists and their ids for the restore.
            kept = new java.util.LinkedHashMap<>(st.lists);
            st.lists.clear();
        }
        try {
            SessionSteps.menu("List");
            waitListed(new ArrayList<>());
            RuntimeException[] err = new RuntimeException[1];
            // The menu call runs inside the display task, so a RuntimeException it throws is
            // caught there and kept in err; onDisplay waits for the task before err is checked.
            HeadlessHost.onDisplay(() -> {
                try {
                    SessionSteps.menu("Delete");
                } catch (RuntimeException e) {
                    err[0] = e;
                }
            });
            assertNull(err[0]);
        } finally {
            synchronized (st) {
                st.lists.putAll(kept);
            }
        }
    }

    @Test
    public void addToListFromTweetActions() {
        // Finds bob's item on the home timeline, where the last match wins if he has several,
        // opens its actions, picks Add To List and adds him to photos.
        Component bobs = null;
        for (Component c : SessionSteps.all(ResultItem.class)) {
            if (((ResultItem) c).getTweet().user.screenName.equals("bob")) {
                bobs = c;
            }
        }
        SessionSteps.press(bobs, SessionSteps.FIRE);
        HeadlessHost.waitFor(ActionsScreen.class, 20000);
        FeatureSearchTest.choose("Add To List");
        HeadlessHost.waitFor(AddToListScreen.class, 20000);
        // Alice's lists load after the screen appears, so the test waits for photos to be among
        // the entries before choosing it.
        SessionSteps.waitUntil(() -> FeatureSearchTest.listed().contains("photos"), "alice's lists");
        FeatureSearchTest.choose("photos");
        SessionSteps.waitText("bob was added to the list");
        SessionSteps.menu("OK");
        // Bob's user id must now be among the members of the photos list on the server.
        assertTrue(list("photos").members.contains(SessionSteps.state().userByName("bob").id));
    }

    @Test
    public void accountUpdateShowsAndSavesTheProfile() {
        // The form is filled from alice's profile; changing only the second box, the location, and
        // saving must update the location and leave the name as it was.
        SessionSteps.menu("Acc. Update");
        HeadlessHost.waitFor(AccountUpdateForm.class, 20000);
        SessionSteps.waitText("Alice Walker");
        SessionSteps.waitText("Berlin");
        type(1, "Potsdam");
        save();
        SessionSteps.waitUntil(() -> "Potsdam".equals(SessionSteps.state().userByName("alice").location),
                "the new location");
        assertEquals("Alice Walker", SessionSteps.state().userByName("alice").name);
        // After saving, the app returns to the home timeline.
        HeadlessHost.waitFor(Ticker.class, 20000);
    }

    /** Option: saved settings apply at once and come back from the record store after a restart. */
    @Test
    public void optionsApplyAtOnceAndSurviveRestart() {
        SessionSteps.menu("Option");
        HeadlessHost.waitFor(OptionsForm.class, 20000);
        // keys only: Down passes over the closed list, FIRE opens it for choosing and closes it
        ChoiceList transitions = FeatureSearchTest.list();
        SessionSteps.press(transitions, -2);
        SessionSteps.press(transitions, SessionSteps.FIRE);
        for (int key : new int[] {-2, SessionSteps.FIRE, -2}) {
            HeadlessHost.key(key);
        }
        // The speed goes into the first box as is, while the refresh box takes seconds: 90 is read
        // back below as 90000 milliseconds.
        type(0, "250");
        type(1, "90");
        // The third CheckBox on the form is the notification switch.
        CheckBox notify = (CheckBox) SessionSteps.find(CheckBox.class, 2);
        HeadlessHost.onDisplay(() -> notify.setChecked(false));
        save();
        // Saving applies at once: the chosen name, an Effect instance for it, the speed, the
        // interval and the notification flag are all in AppConfig as soon as the press is handled.
        assertEquals("Cube", AppConfig.transitionName);
        assertTrue(AppConfig.transition instanceof Effect);
        assertEquals(250, AppConfig.transitionSpeed);
        assertEquals(90000L, AppConfig.refreshIntervalMillis);
        assertFalse(AppConfig.notificationsEnabled);

        // a restart: the fields start from their defaults, then App.startApp loads the record
        AppConfig.transitionName = "None";
        AppConfig.transitionSpeed = 400;
        AppConfig.refreshIntervalMillis = 120000;
        AppConfig.notificationsEnabled = true;
        // Reading the record store back must overwrite each default just set with the saved value.
        RecordStoreManager.getInstance().loadSettings();
        assertEquals("Cube", AppConfig.transitionName);
        assertEquals(250, AppConfig.transitionSpeed);
        assertEquals(90000L, AppConfig.refreshIntervalMillis);
        assertFalse(AppConfig.notificationsEnabled);

        // Reopening the form shows the loaded values: the selected transition and both numbers as
        // text, with the interval again in seconds.
        SessionSteps.menu("Option");
        HeadlessHost.waitFor(OptionsForm.class, 20000);
        assertEquals("Cube", FeatureSearchTest.list().getSelectedItem());
        assertEquals("250", ((SearchBox) SessionSteps.find(SearchBox.class, 0)).getText());
        assertEquals("90", ((SearchBox) SessionSteps.find(SearchBox.class, 1)).getText());
        // a speed that is no number keeps the one in force
        select("None");
        type(0, "fast");
        save();
        // One save gives both outcomes: the transition None leaves no Effect object, and the speed
        // stays at 250.
        assertEquals(250, AppConfig.transitionSpeed);
        assertNull(AppConfig.transition);
    }

    @Test
    public void aboutShowsTheVersion() {
        SessionSteps.menu("About");
        HeadlessHost.waitFor(AboutForm.class, 20000);
        // The about form must show the version string taken from AppConfig.
        SessionSteps.waitText("Version " + AppConfig.version);
    }

    @Test
    public void bannerFromAdServiceOpensItsTarget() {
        SessionSteps.menu("Search");
        HeadlessHost.waitFor(SearchForm.class, 20000);
        // The search form's first SearchWidget is a banner; the test waits until it has an ad
        // target and is focusable before pressing it.
        SearchWidget banner = (SearchWidget) SessionSteps.find(SearchWidget.class, 0);
        SessionSteps.waitUntil(() -> SearchWidget.getTarget(banner) != null && banner.isFocusable(),
                "the banner's ad and picture");
        List<String> opened = new ArrayList<>();
        // MicroEmulator is replaced by a proxy that records platformRequest URLs instead of
        // passing them on and forwards every other call to the real one. The finally block puts
        // the real one back even if the press fails.
        MicroEmulator real = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, (p, m, args) -> {
                    if (m.getName().equals("platformRequest")) {
                        opened.add((String) args[0]);
                        return Boolean.FALSE;
                    }
                    return m.invoke(real, args);
                }));
        try {
            SessionSteps.press(banner, SessionSteps.FIRE);
        } finally {
            MIDletBridge.setMicroEmulator(real);
        }
        StubState.Ad ad = SessionSteps.state().ads.get("searchup");
        // Exactly one URL was opened, the banner's target, and it ends with the click path for the
        // ad the server keeps under searchup.
        assertEquals(Arrays.asList(SearchWidget.getTarget(banner).url), opened);
        assertTrue(opened.get(0).endsWith("/click/" + ad.id));
    }
}

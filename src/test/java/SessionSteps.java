import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Steps the Session tests share: signing in through the login form, choosing menu commands,
 * pressing keys on components, and reading what the current screen shows.
 */
final class SessionSteps {

    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;

    static StubState state() {
        return HeadlessHost.server().getState();
    }

    /** Fills the login form and presses its Sign in button. */
    static void signIn(final String user, final String pass, final boolean remember) {
        final LoginForm form = (LoginForm) HeadlessHost.waitFor(LoginForm.class, 20000);
        HeadlessHost.onDisplay(() -> {
            form.usernameField.setText(user);
            form.passwordField.setText(pass);
            // Set on the display thread together with the fields, before the button is pressed.
            LoginForm.rememberField(form).setChecked(remember);
        });
        // The first ActionButton on the login form is Sign in.
        press(find(ActionButton.class, 0), FIRE);
    }

    /** Signs in and waits for the home timeline with its statuses. */
    static Ticker signInHome(String user, String pass) {
        signIn(user, pass, false);
        Ticker home = (Ticker) HeadlessHost.waitFor(Ticker.class, 20000);
        waitItems(2);
        return home;
    }

    /**
     * Chooses the menu entry and waits for the timeline titled so, with its entries. My Timeline
     * is built afresh each time; the other timelines are kept and shown again.
     */
    static List<Tweet> open(String label, String title, int atLeast) {
        BaseScreen before = HeadlessHost.current();
        // Decided before the menu choice. A timeline already shown keeps its screen object, so
        // waiting for a new screen would time out; My Timeline is always rebuilt.
        boolean fresh = label.equals("My Timeline") || !text().startsWith("\n" + title + "\n");
        menu(label);
        waitUntil(() -> (!fresh || HeadlessHost.current() != before)
                && text().startsWith("\n" + title + "\n"), title);
        return waitItems(atLeast);
    }

    /** Chooses the command with this label from the current screen's menu. */
    static void menu(final String label) {
        // An array so the lambda can set the flag. The loop stops at the first match.
        boolean[] found = new boolean[1];
        HeadlessHost.onDisplay(() -> {
            BaseScreen s = HeadlessHost.current();
            for (int i = 0; i < s.getItemCount() && !found[0]; i++) {
                if (s.getCommand(i).getLabel().equals(label)) {
                    found[0] = true;
                    s.dispatchCommand(s.getCommand(i));
                }
            }
        });
        assertTrue("no menu entry " + label + " on " + HeadlessHost.current(), found[0]);
    }

    static boolean hasCommand(BaseScreen s, String label) {
        for (int i = 0; i < s.getItemCount(); i++) {
            if (s.getCommand(i).getLabel().equals(label)) {
                return true;
            }
        }
        return false;
    }

    /** Gives the component the focus and presses the key on it. */
    static void press(final Component c, int key) {
        // The focus is set on the display thread first, so the key reaches this component.
        HeadlessHost.onDisplay(() -> c.getScreen().setFocused(c));
        HeadlessHost.key(key);
    }

    /** The components of a type on the current screen, in screen order. */
    static List<Component> all(Class<?> type) {
        List<Component> out = new ArrayList<>();
        HeadlessHost.onDisplay(() -> collect(HeadlessHost.current(), type, out));
        return out;
    }

    private static void collect(Component c, Class<?> type, List<Component> out) {
        if (type.isInstance(c)) {
            out.add(c);
        }
        // Only ListPanel children are walked, depth first, which gives screen order. Components
        // held by other containers are not found.
        if (c instanceof ListPanel) {
            ListPanel p = (ListPanel) c;
            for (int i = 0; i < p.getComponentCount(); i++) {
                collect(p.getComponentAt(i), type, out);
            }
        }
    }

    static Component find(Class<?> type, int index) {
        // An index past the count throws IndexOutOfBoundsException.
        return all(type).get(index);
    }

    /** The entries (ResultItem) the current screen lists. */
    static List<Tweet> items() {
        List<Tweet> out = new ArrayList<>();
        all(ResultItem.class).forEach(c -> out.add(((ResultItem) c).getTweet()));
        return out;
    }

    static List<Tweet> waitItems(final int atLeast) {
        waitUntil(() -> items().size() >= atLeast, "at least " + atLeast + " entries");
        // Waits for at least atLeast entries, then lets late ones settle. The result can hold
        // more.
        HeadlessHost.pause(300);
        return items();
    }

    /** All label and text field texts of the current screen. */
    static String text() {
        StringBuilder b = new StringBuilder();
        for (Component c : all(Component.class)) {
            // Each text ends with '\n'. open's title check, "\n" + title + "\n" at the start,
            // therefore needs an empty first text ahead of the title.
            String t = c instanceof TextLabel ? ((TextLabel) c).getText()
                    : c instanceof TextField ? ((TextField) c).getText() : null;
            if (t != null) {
                b.append(t).append('\n');
            }
        }
        return b.toString();
    }

    static void waitText(String part) {
        waitUntil(() -> text().contains(part), "a screen showing " + part);
    }

    static void waitUntil(BooleanSupplier condition, String what) {
        // Gives up after 20 seconds. sync runs before each check so pending display work is done,
        // and the failure message carries the screen text.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            HeadlessHost.sync();
            if (condition.getAsBoolean()) {
                return;
            }
            HeadlessHost.pause(100);
        }
        throw new AssertionError("timed out waiting for " + what + "; current: " + HeadlessHost.current()
                + "\n" + text());
    }

    /** Adds a status to the stand-in as if the user had posted it a moment ago. */
    static long post(String screenName, String text) {
        StubState st = state();
        // Locks the state while adding. createdMs is now, so the status is the newest one the
        // server holds.
        synchronized (st) {
            StubState.Status s = new StubState.Status();
            s.id = st.newId();
            s.userId = st.userByName(screenName).id;
            s.text = text;
            s.createdMs = System.currentTimeMillis();
            st.statuses.add(s);
            return s.id;
        }
    }
}

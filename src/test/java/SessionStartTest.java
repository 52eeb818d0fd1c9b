/*
 * Walks one MIDlet session in the order the method names fix, from start and sign-in to the quick
 * New Tweet box, Logout, a failed start and Exit. Each test starts from the screen and stored data
 * the previous one left, so renaming or reordering tests changes what each begins with. Requests
 * go to a local server whose state, read through SessionSteps.state(), records request tokens and
 * statuses, and the assertions count those.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Start, sign-in (a wrong password: NetworkSignInTest), remember-me, the quick New Tweet box, Logout, a failed start and Exit, in
 * the order a user meets them (one app for the whole class).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionStartTest {

    private static Display display() {
        // The running MIDlet's Display shows the native TextBox that the New Tweet key opens.
        return Display.getDisplay(HeadlessHost.start("MainMIDlet"));
    }

    /** The box's command with this label, as its soft key offers it. */
    private static Command command(TextBox box, String label) throws Exception {
        // getCommands is not public on Displayable, so reflection opens it. The helper returns
        // null when no command has the label.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        for (Object c : (Vector<?>) m.invoke(box)) {
            if (((Command) c).getLabel().equals(label)) {
                return (Command) c;
            }
        }
        return null;
    }

    @Test
    public void a_startSetsTheClockThenShowsTheLoginForm() {
        HeadlessHost.startApp();
        // Both values are in seconds; 30 s of slack allows for the request's time and rounding.
        long now = System.currentTimeMillis() / 1000;
        assertTrue("clock set from the server's Date", Math.abs(TimeSource.getInstance().seconds - now) < 30);
        assertTrue(SessionSteps.hasCommand(HeadlessHost.current(), "Login"));
    }

    @Test
    public void b_emptyPasswordDoesNothing() {
        // With an empty password the form stays, and no token request reaches the server even
        // after 500 ms.
        SessionSteps.signIn("alice", "", false);
        HeadlessHost.pause(500);
        assertTrue(HeadlessHost.current() instanceof LoginForm);
        assertTrue("no sign-in request", SessionSteps.state().requestTokens.isEmpty());
    }

    @Test
    public void d_loginWithRememberMeShowsTheHomeTimeline() {
        // Remember-me is set here so that f_ can restart from the stored credentials.
        SessionSteps.signIn("alice", "alice123", true);
        HeadlessHost.waitFor(Ticker.class, 20000);
        // waitItems waits for at least 9; assertEquals pins exactly 9.
        assertEquals(9, SessionSteps.waitItems(9).size());
        assertTrue(SessionSteps.hasCommand(HeadlessHost.current(), "Hide"));
    }

    @Test
    public void e_digitKeyNewTweetBoxSendsAndLeadsBack() throws Exception {
        // Digit 5 on the home timeline opens the New Tweet box, and Send is invoked directly, as
        // the soft key would.
        HeadlessHost.key('5');
        SessionSteps.waitUntil(() -> display().getCurrent() instanceof TextBoxForm, "the New Tweet box");
        TextBoxForm box = (TextBoxForm) display().getCurrent();
        box.setString("Quick hello from the keypad");
        box.commandAction(command(box, "Send"), box);
        SessionSteps.waitUntil(() -> SessionSteps.state().search("keypad").size() == 1, "the status posted");
        HeadlessHost.waitFor(Ticker.class, 5000);
        SessionSteps.waitUntil(() -> !(display().getCurrent() instanceof TextBox), "Send leaving the box");

        // Digit 7 also opens the box; Back leaves it without posting and returns to the home
        // timeline.
        HeadlessHost.key('7');
        SessionSteps.waitUntil(() -> display().getCurrent() instanceof TextBoxForm, "the New Tweet box");
        box = (TextBoxForm) display().getCurrent();
        box.commandAction(command(box, "Back"), box);
        SessionSteps.waitUntil(() -> !(display().getCurrent() instanceof TextBox), "Back leaving the box");
        assertTrue(HeadlessHost.current() instanceof Ticker);
    }

    @Test
    public void f_logoutThenRestartSignsTheRememberedUserInWithItsToken() {
        SessionSteps.menu("Logout");
        HeadlessHost.waitFor(LoginForm.class, 5000);
        assertTrue(SessionSteps.hasCommand(HeadlessHost.current(), "Login"));
        assertFalse(Credentials.isLoggedIn());

        // The in-memory name and password are cleared, so loadCredentials must read the remembered
        // ones back. An unchanged token count after restart shows the stored token was reused and
        // no new one was requested.
        int tokens = SessionSteps.state().requestTokens.size();
        Credentials.username = "";
        Credentials.password = "";
        RecordStoreManager.getInstance().loadCredentials();
        App.getInstance().startLoading();
        HeadlessHost.waitFor(Ticker.class, 20000);
        SessionSteps.waitItems(9);
        assertEquals("stored token reused", tokens, SessionSteps.state().requestTokens.size());
    }

    @Test
    public void g_logoutThenAnotherUserSeesOwnFavourites() {
        // alice has two favourites and bob one; bob seeing only his own shows Logout leaves none
        // of alice's behind.
        assertEquals(2, SessionSteps.open("Favourites", "Favourites", 2).size());
        SessionSteps.menu("Logout");
        SessionSteps.signInHome("bob", "bob123");
        java.util.List<Tweet> favs = SessionSteps.open("Favourites", "Favourites", 1);
        assertEquals(1, favs.size());
        assertTrue(favs.get(0).text.startsWith("@bob nearly done"));
    }

    @Test
    public void h_failedStartOffersExitAndRetry() {
        // Pointing the HTTP proxy at port 1 makes the start's requests fail and brings up the
        // error screen. The saved port is restored before Retry, so the retry reaches the server.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        App.getInstance().startLoading();
        SessionSteps.waitText("Cannot reach the server");
        assertTrue(SessionSteps.hasCommand(HeadlessHost.current(), "Exit"));
        System.setProperty("http.proxyPort", port);
        SessionSteps.menu("Retry");
        HeadlessHost.waitFor(Ticker.class, 20000);
    }

    @Test
    public void i_exitEndsTheMidlet() {
        SessionSteps.menu("Logout");
        HeadlessHost.waitFor(LoginForm.class, 5000);
        // start returns the running MIDlet; after Exit, the bridge no longer reports it as
        // current.
        javax.microedition.midlet.MIDlet midlet = HeadlessHost.start("MainMIDlet");
        SessionSteps.menu("Exit");
        assertNotSame(midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}

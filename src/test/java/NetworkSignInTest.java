import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Sign-in as the login form starts it (App.login): request token, authorisation, PIN, access
 * token stored in RMS, signed home timeline; a wrong password ends in the error messages.
 * The wrong password goes first: a signed-in app polls, which would add dialogs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkSignInTest {

    @BeforeClass
    public static void start() {
        HeadlessHost.startApp();
    }

    /**
     * Runs on the display thread, as the form does, and returns once login has been called.
     */
    static void login(final String user, final String password, final boolean remember) {
        HeadlessHost.onDisplay(new Runnable() {
            public void run() {
                App.getInstance().login(user, password, remember);
            }
        });
    }

    /** Waits for a dialog other than the one given and returns its text. */
    static String dialogText(BaseScreen old) {
        // waitFor returns whatever MenuForm is current. The old dialog is skipped until it has
        // been replaced, and a dialog with no TextField yet is polled again. This gives 200 tries
        // of at least 100 ms each.
        for (int tries = 0; tries < 200; tries++) {
            MenuForm dialog = (MenuForm) HeadlessHost.waitFor(MenuForm.class, 20000);
            if (dialog == old) {
                HeadlessHost.pause(100);
                continue;
            }
            for (int i = 0; i < dialog.size(); i++) {
                if (dialog.getComponent(i) instanceof TextField) {
                    return ((TextField) dialog.getComponent(i)).getText();
                }
            }
            HeadlessHost.pause(100);
        }
        throw new AssertionError("no dialog text");
    }

    @Test
    public void b_signInStoresTheAccessTokenAndLoadsTheHomeTimeline() {
        StubState.User alice = HeadlessHost.server().getState().userByName("alice");
        // Remembered, so the token is expected back from RMS below.
        login("alice", "alice123", true);
        HeadlessHost.waitFor(Ticker.class, 20000);
        assertTrue(Credentials.isLoggedIn());
        assertEquals(StubState.accessToken(alice), Credentials.oauthAccount.token);
        AuthToken stored = RecordStoreManager.getInstance().loadOAuthAccount("alice");
        assertEquals(StubState.accessToken(alice), stored.token);
        assertEquals(StubState.accessTokenSecret(alice), stored.secret);
    }

    @Test
    public void a_wrongPasswordEndsInTheErrorMessageAndTheLoginForm() {
        // Not remembered and refused, so nothing may be stored for bob.
        login("bob", "not-his", false);
        assertTrue(dialogText(null).startsWith("Create token failed."));
        BaseScreen first = HeadlessHost.current();
        // After this key, the next dialog must be another object than first.
        HeadlessHost.key(-6);
        // the start goes on unsigned, and the home timeline is refused too
        String second = dialogText(first);
        assertTrue(second, second.startsWith("please try again later"));
        HeadlessHost.key(-6);
        HeadlessHost.waitFor(LoginForm.class, 20000);
        assertNull(RecordStoreManager.getInstance().loadOAuthAccount("bob"));
    }
}

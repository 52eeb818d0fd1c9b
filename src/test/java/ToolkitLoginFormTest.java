import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The toolkit's jobs as a new user meets them at the start of the app, in the headless host: the
 * splash, the loading form and the login form paint; the arrow keys move the focus; the keypad
 * types by multi-tap and the password is masked; the soft key opens the command menu; a message
 * dialog closes on OK.
 */
public class ToolkitLoginFormTest {

    /**
     * Shared by all tests. focusUsername puts the focus back on the username field before each
     * test, since the run order isn't fixed.
     */
    private static LoginForm form;

    @BeforeClass
    public static void startApp() {
        HeadlessHost.startApp();
        form = (LoginForm) HeadlessHost.current();
    }

    @Before
    public void focusUsername() {
        HeadlessHost.onDisplay(new Runnable() {
            public void run() {
                form.setFocused(form.usernameField);
            }
        });
    }

    /**
     * Presses and releases each key on the display thread's queue and waits until they and the
     * tasks they queued (a closed dialog shows the screen beneath) are handled.
     */
    static void keys(int[] codes) {
        for (int i = 0; i < codes.length; i++) {
            DisplayInfo.getInstance().keyPressed(codes[i]);
            DisplayInfo.getInstance().keyReleased(codes[i]);
        }
        // The first sync handles the key events, and the second handles the tasks those events
        // queued.
        HeadlessHost.sync();
        HeadlessHost.sync();
    }

    static void key(int code) {
        keys(new int[] {code});
    }

    /** Paints the screen as the display would and returns its pixels (0xRRGGBB). */
    static int[] paint(final BaseScreen screen) {
        // An array, because the anonymous Runnable can only capture final locals. It is filled on
        // the display thread and read once onDisplay returns.
        final int[][] out = new int[1][];
        HeadlessHost.onDisplay(new Runnable() {
            public void run() {
                DisplayInfo d = DisplayInfo.getInstance();
                AbstractImage img = AbstractImage.createMutable(d.getWidth(), d.getHeight(), 0x123456);
                screen.paintComponent(img.getGraphics());
                out[0] = img.getPixelData();
            }
        });
        return out[0];
    }

    static int pixel(int[] px, int x, int y) {
        // Row-major index by display width. The mask drops the alpha byte.
        return px[y * DisplayInfo.getInstance().getWidth() + x] & 0xffffff;
    }

    /** Counts the dark (text, outline) pixels inside the component's place on the screen. */
    static int dark(int[] px, Component c) {
        int n = 0;
        int x0 = c.getAbsoluteX() + c.getScrollX();
        int y0 = c.getAbsoluteY() + c.getScrollY();
        for (int y = y0; y < y0 + c.getHeight(); y++) {
            for (int x = x0; x < x0 + c.getWidth(); x++) {
                int p = pixel(px, x, y);
                // A pixel counts as dark when its channels sum below 300 out of the 765 maximum.
                if (((p >> 16) & 255) + ((p >> 8) & 255) + (p & 255) < 300) {
                    n++;
                }
            }
        }
        return n;
    }

    static Vector labels(BaseScreen s) {
        Vector v = s.getMenuCommands();
        Vector labels = new Vector();
        for (int i = 0; i < v.size(); i++) {
            labels.addElement(((ButtonCommand) v.elementAt(i)).getLabel());
        }
        return labels;
    }

    @Test
    public void splashLoadingAndLoginFormPaint() {
        final LogoScreen[] logo = new LogoScreen[1];
        HeadlessHost.onDisplay(new Runnable() {
            public void run() {
                logo[0] = new LogoScreen();
                logo[0].layoutContainer();
            }
        });
        int w = DisplayInfo.getInstance().getWidth();
        int h = DisplayInfo.getInstance().getHeight();
        // the logo placeholder (the theme's blue) in the middle of a white splash
        assertEquals(0x2c8fcb, pixel(paint(logo[0]), w / 2, h / 2));
        assertEquals(0xffffff, pixel(paint(logo[0]), 2, 2));

        // the loading form: a dialog centred around the loading image, taken away again
        App.getInstance().refreshLayout();
        BaseScreen loading = HeadlessHost.waitFor(MenuForm.class, 5000);
        assertTrue(((MenuForm) loading).isDialog());
        assertTrue(loading.getWidth() < w && loading.getX() > 0);
        assertEquals("Cancel", loading.getLeftSoftLabel());
        App.getInstance().refreshMainForm();
        assertSame(form, HeadlessHost.waitFor(LoginForm.class, 5000));

        int[] px = paint(form);
        Component remember = LoginForm.rememberField(form);
        // Three Down presses from the username field: password, check box, then the button.
        keys(new int[] {-2, -2, -2});
        Component button = form.getSelectedComponent();
        assertEquals("Sign in", ((ActionButton) button).getLabel());
        // labels and the check box show their text, the focused field its colour, the button its own
        assertTrue(dark(px, form.getComponent(0)) > 20);
        assertTrue(dark(px, remember) > 40);
        assertEquals(0xfffbe0, pixel(px, form.usernameField.getAbsoluteX() + 2, form.usernameField.getAbsoluteY() + 2));
        assertEquals(0x2c8fcb, pixel(px, button.getAbsoluteX() + 2, button.getAbsoluteY() + 2));
    }

    @Test
    public void arrowKeysMoveTheFocusAndFireChecksTheBox() {
        CheckBox remember = LoginForm.rememberField(form);
        key(-2);
        assertSame(form.passwordField, form.getSelectedComponent());
        key(-2);
        assertSame(remember, form.getSelectedComponent());
        boolean checked = remember.isChecked();
        key(-5);
        assertEquals(!checked, remember.isChecked());
        key(-2);
        assertTrue(form.getSelectedComponent() instanceof ActionButton);
        // Up twice from the button: the check box, then the password field.
        keys(new int[] {-1, -1});
        assertSame(form.passwordField, form.getSelectedComponent());
        // past either end the focus wraps round, and the form shows from its top again
        keys(new int[] {-1, -1});
        assertTrue(form.getSelectedComponent() instanceof SearchWidget);
        key(-2);
        assertSame(form.usernameField, form.getSelectedComponent());
        assertEquals(0, form.getScrollY());
    }

    @Test
    public void keypadTypesByMultiTapAndPasswordIsMasked() {
        SearchBox user = form.usernameField;
        HeadlessHost.onDisplay(new Runnable() {
            public void run() {
                form.usernameField.setText("");
                form.passwordField.setText("");
            }
        });
        // '#' twice: lower case; b = 2 2, o = 6 6 6, b = 2 2, x = 9 9
        keys(new int[] {'#', '#', '2', '2', '6', '6', '6', '2', '2', '9', '9'});
        assertEquals("bobx", user.getText());
        assertTrue(user.isEditing());
        // while editing the left soft key is Clear and deletes a character
        assertEquals("Clear", form.getLeftSoftLabel());
        // The left soft key, labelled Clear while editing.
        key(-6);
        assertEquals("bob", user.getText());
        // FIRE ends the edit: the form's own menu is back, without the edit commands
        key(-5);
        assertFalse(user.isEditing());
        assertEquals("Login", labels(form).elementAt(0));
        assertFalse(labels(form).contains("Keyboard Toggle"));

        key(-2);
        // A new key commits the pending letter. The password field starts in Abc mode, so 2 gives
        // "A" and 3 then gives a lower-case "d".
        keys(new int[] {'2', '3'});
        assertEquals("Ad", form.passwordField.getText());
        // the character still being typed shows, the others are masked
        assertEquals("*d", form.passwordField.displayText());
        // Long enough for the pending character to be committed, after which it is masked too.
        HeadlessHost.pause(1300);
        HeadlessHost.sync();
        assertEquals("**", form.passwordField.displayText());
        // Ends the edit, so later tests start outside editing mode.
        key(-5);
    }

    @Test
    public void softKeyMenuReachesListenersAboutAndBack() {
        key(-6);
        assertTrue(form.isMenuOpen());
        assertEquals("[Login, Public Timeline, Trend - Current, Trend - Daily, Trend - Weekly, Search, Option, About, Exit]",
                labels(form).toString());
        // Menu items are chosen by number key, '1' for the first.
        key('1' + labels(form).indexOf("About"));
        BaseScreen about = HeadlessHost.waitFor(AboutForm.class, 5000);
        key(-6);
        assertTrue(about.isMenuOpen());
        key('1' + labels(about).indexOf("Back"));
        assertSame(form, HeadlessHost.waitFor(LoginForm.class, 5000));
        assertFalse(form.isMenuOpen());
    }

    @Test
    public void messageDialogShowsItsTextAndClosesOnOk() throws Exception {
        // showMessage blocks until the dialog closes, so it runs on its own thread. join then
        // shows that OK let it return.
        Thread t = new Thread() {
            public void run() {
                App.showMessage("Hello from the dialog");
            }
        };
        t.start();
        MenuForm dialog = (MenuForm) HeadlessHost.waitFor(MenuForm.class, 5000);
        assertTrue(dialog.isDialog());
        assertEquals("Hello from the dialog", ((TextField) dialog.getComponent(0)).getText());
        assertEquals("OK", dialog.getLeftSoftLabel());
        assertTrue(dark(paint(dialog), dialog.getComponent(0)) > 40);
        key(-6);
        t.join(5000);
        assertFalse(t.isAlive());
        assertSame(form, HeadlessHost.waitFor(LoginForm.class, 5000));
    }
}

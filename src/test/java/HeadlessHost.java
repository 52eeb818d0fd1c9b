import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Runs the app inside MicroEmulator's headless host for the tests, with its HTTP requests sent to
 * the stand-in server through the JVM proxy setting. Each test class runs in a JVM of its own
 * (surefire reuseForks=false), so the app's singletons start fresh for every class.
 */
public final class HeadlessHost {

    private static MIDlet midlet;
    private static StubServer server;

    /** Starts the stand-in server (once) and points the JVM's HTTP proxy at it. */
    public static synchronized StubServer server() {
        // Port 0 lets the OS pick a free port. The proxy properties are set only on this first
        // call, before the MIDlet starts, so every HTTP connection the app opens goes to this
        // server.
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
        return server;
    }

    /** Starts the stand-in, then the MIDlet, as MicroEmulator's headless host does. */
    public static synchronized MIDlet start(String midletClass) {
        // The MIDlet is kept for the JVM's lifetime. Later calls, even with another class name,
        // return the first one and start nothing.
        if (midlet == null) {
            server();
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", midletClass});
            midlet = MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /** Starts the whole app: splash, server time, then the login form. */
    public static MIDlet startApp() {
        // Every call waits for the login form again, so it times out once the app has moved on to
        // another screen.
        MIDlet m = start("MainMIDlet");
        waitFor(LoginForm.class, 20000);
        return m;
    }

    /**
     * Valid only after start has set the MIDlet.
     */
    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases a key of the phone, then waits until the display thread handled it. */
    public static void key(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        // MicroEmulator queues key events on a thread of its own; a marker sent through the same
        // queue tells when they have been handed to the app.
        final boolean[] ran = {false};
        javax.microedition.lcdui.Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                synchronized (ran) {
                    ran[0] = true;
                    ran.notifyAll();
                }
            }
        });
        synchronized (ran) {
            // Waits at most 5 seconds. On interrupt it keeps the flag set and returns without the
            // final sync.
            long end = System.currentTimeMillis() + 5000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                try {
                    ran.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        sync();
    }

    /** Waits until the display thread has handled everything queued before this call. */
    public static void sync() {
        // The empty task matters only because submit returns after the display thread has run it.
        DisplayInfo.getInstance().submit(new Runnable() {
            public void run() {
            }
        });
    }

    /** Runs the task on the display thread and waits for it. */
    public static void onDisplay(Runnable task) {
        DisplayInfo.getInstance().submit(task);
    }

    public static BaseScreen current() {
        return DisplayInfo.getInstance().getCurrentScreen();
    }

    /** Waits until the current screen is of the given class; fails after the timeout. */
    public static BaseScreen waitFor(Class type, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Syncing first lets a screen change that is already queued take effect before the
            // check. The check repeats every 100 ms.
            sync();
            BaseScreen s = current();
            if (s != null && type.isInstance(s)) {
                return s;
            }
            pause(100);
        }
        throw new AssertionError("timed out waiting for " + type.getName() + ", current: " + current());
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: hands itself to the application and starts it. Leaving is App.exitApp's job.
 */
public final class MainMIDlet extends MIDlet {

    /**
     * MIDP calls this at the first start and again on each resume, so setMidlet and startApp run
     * each time.
     */
    protected final void startApp() {
        App.getInstance().setMidlet(this);
        App.getInstance().startApp();
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }
}

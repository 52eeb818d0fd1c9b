/**
 * Keeps a path argument so that FileBrowser.openPath runs later, on whichever thread runs this
 * Runnable.
 */
final class DeferredCallRunnable implements Runnable {
    private FileBrowser browser;
    private final String argument;
    DeferredCallRunnable(FileBrowser browser, String argument) {
        this.browser = browser;
        this.argument = argument;
    }
    public final void run() {
        this.browser.openPath(this.argument);
    }
}

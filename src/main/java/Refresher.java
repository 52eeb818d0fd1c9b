/**
 * Something that can be refreshed from another thread (see RefreshRunnable).
 */
public interface Refresher {

    /**
     * Called from another thread, so implementations cannot assume they run on the UI thread.
     */
    public void refresh();
}

/**
 * The polling loop calls onPause() on the ticker's timeline at regular
 * intervals while it is running. Intended to be used in a separate thread.
 * It starts with the run() method.
 */
final class PollingLoop implements Runnable {
    private boolean running;
    private Ticker owner;
    PollingLoop(Ticker timeline) {
        this.owner = timeline;        
        this.running = true;
    }

    /**
     * Thread run method - implements the polling loop
     */
    public final void run() {
        // running is set only in the constructor and is not volatile, so nothing shown stops the
        // loop.
        while (running) {
            try {
                // Wait one refresh interval
                Thread.sleep(AppConfig.refreshIntervalMillis);
                // Checked again after the sleep, so a timeline that is missing or cleared during
                // the wait is skipped, and so is a ticker that is no longer App's home timeline
                // (after logout).
                if (null != Ticker.getTimeline(owner) && this.running
                        && App.getHomeTimeline(App.getInstance()) == owner) {
                    Ticker.getTimeline(owner).onPause();
                }
            } catch (final Exception e) {                
            }
        }
    }
}

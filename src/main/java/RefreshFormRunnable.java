/**
 * When run, activates the list panel and then lays it out again, in that order.
 */
final class RefreshFormRunnable implements Runnable {
    private final ListPanel screen;
    RefreshFormRunnable(ListPanel screen) {
        this.screen = screen;
    }
    public final void run() {
        this.screen.activate();        
        this.screen.relayout();
    }
}

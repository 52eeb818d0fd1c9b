/**
 * Hands the display's repaint queue to the paint task (DispatchTask) that the display thread runs
 * whenever repaints are pending.
 */
final class Dispatcher {

    /**
     * Set once; this is the display whose repaint queue is handed out.
     */
    private final DisplayInfo queue;

    Dispatcher(DisplayInfo queue) {
        this.queue = queue;
    }

    static DisplayInfo getQueue(Dispatcher dispatcher) {
        return dispatcher.queue;
    }
}

/**
 * Runs the item's performAction later, on whichever thread runs this Runnable.
 */
final class ItemActionRunnable implements Runnable {
    private final Component item;
    ItemActionRunnable(Component item) {
        this.item = item;
    }
    public final void run() {
        this.item.performAction();
    }
}

/**
 * Runnable that adds one component to a ListPanel and then refreshes that panel's layout, in that
 * order.
 */
final class AddComponentTask
    implements Runnable
{

    public final void run()
    {
        screen.addItem(item);
        screen.refreshLayout();
    }

    AddComponentTask(ListPanel screen, Component item)
    {
        this.screen = screen;
        this.item = item;
    }

    private final ListPanel screen;
    private final Component item;
}

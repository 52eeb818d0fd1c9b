/**
 * Listens to a component's state style: a change that alters the size marks the component for a
 * new layout, and every change repaints it.
 */
public final class PressListener implements MessageListener
{
    private final Component owner;

    public PressListener(Component owner)
    {
        this.owner = owner;
    }

    public final void onMessage(String property, ResponseData style)
    {
        // Only font, margin and padding can change the size; colour changes need just the repaint
        // below.
        if ("font".equals(property) || "margin".equals(property) || "padding".equals(property))
        {
            owner.setSizeDirty(true);
        }
        owner.repaint();
    }
}

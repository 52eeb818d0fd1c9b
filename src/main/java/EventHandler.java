/**
 * Paints a part of a component into the given region of a drawing context.
 */
public interface EventHandler {

    /**
     * @param g the drawing context
     * @param region the region to paint, in the drawing context's coordinates
     */
    public void onRequest(Event g, EventContext region);
}

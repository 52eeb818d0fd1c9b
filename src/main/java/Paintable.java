/**
 * Anything that can be queued for painting (GraphicsContext.enqueue) and paints itself onto a
 * drawing context.
 */
public interface Paintable {

    /**
     * Paints onto the given drawing context.
     * @param g the drawing context
     */
    public void paint(Event g);
}

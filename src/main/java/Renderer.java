/**
 * The preferred size that the look and feel works out for a component (Component.calcPreferredSize).
 */
public class Renderer extends Dimension {

    /**
     * Only passes the size on; Renderer adds nothing to Dimension.
     */
    public Renderer(int width, int height) {
        super(width, height);
    }
}

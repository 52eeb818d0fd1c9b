/**
 * A rectangle of the display: its top left corner and its size.
 */
public final class EventContext {

    private final int x;
    private final int y;
    private final Dimension size;

    public EventContext(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        // Width and height are not checked. Negative values are stored as given.
        this.size = new Dimension(width, height);
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final Dimension getSize() {
        return this.size;
    }
}

/**
 * A width and a height.
 */
public class Dimension {

    /**
     * Both values are stored as given, with no range check, so zero or negative sizes pass through
     * the constructor and setters unchanged.
     */
    private int width;
    private int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * The accessors are final, so a subclass cannot intercept reads or changes.
     */
    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }
}

/**
 * The outer and inner spacing of a component on its four sides. Sides are indexed 0 top, 1 left,
 * 2 bottom, 3 right.
 */
public final class Margins {

    public static final int TOP = 0;
    public static final int LEFT = 1;
    public static final int BOTTOM = 2;
    public static final int RIGHT = 3;

    /**
     * Indexed by the side constants; a side outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     * Every side starts at zero.
     */
    private final int[] outer = new int[4];
    private final int[] inner = new int[4];

    public final int getOuter(int side) {
        return this.outer[side];
    }

    public final int getInner(int side) {
        return this.inner[side];
    }

    public final void setOuter(int side, int value) {
        this.outer[side] = value;
    }

    public final void setInner(int side, int value) {
        this.inner[side] = value;
    }
}

/**
 * Receives pointer (or cursor) positions fired through EventDispatcher.firePointer.
 */
public interface PointerListener {

    /**
     * x and y are the position EventDispatcher.firePointer fires, in its own coordinates.
     */
    public void onPointer(int x, int y);
}

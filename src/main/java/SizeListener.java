/**
 * Receives size changes fired through EventDispatcher.fireSize.
 */
public interface SizeListener {

    /**
     * Called with the new width and height after a size change.
     */
    public void onSizeChanged(int width, int height);
}

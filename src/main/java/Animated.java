/**
 * A running animation of a screen. The screen steps it on the display thread until attempt
 * reports that it is done, and lets it paint each frame through forward.
 */
public interface Animated {

    /**
     * Advances the animation; returns true while it still has frames to show.
     */
    public boolean attempt();

    /**
     * Paints the current frame.
     * @param g the drawing context
     */
    public void forward(Event g);
}

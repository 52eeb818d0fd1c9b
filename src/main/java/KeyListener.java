/**
 * Receives the key presses of a screen before the screen handles them itself
 * (BaseScreen.setKeyListener).
 */
public interface KeyListener {

    /**
     * @param keyCode the MIDP key code
     */
    public void keyPressed(int keyCode);
}

/**
 * The platform for common MIDP 2.0 phones and MicroEmulator: left soft key -6 (21 and -21 on
 * some makers' phones), right soft key -7 (22 and -22), clear key -8, back key -11.
 */
public final class DefaultPlatform extends GameScreen {

    /**
     * Each row holds every code one soft key may send, so the key is matched whichever variant a
     * phone uses.
     */
    private static final int[][] SOFT_KEYS = { { -6, 21, -21 }, { -7, 22, -22 } };

    /**
     * Returns the key codes of the soft key with the given index (0 left, 1 right).
     */
    public final int[] getKeyCodes(int softkey) {
        // Only 0 and 1 are valid; other indices throw ArrayIndexOutOfBoundsException.
        return SOFT_KEYS[softkey];
    }

    public final int getSoftkeyCount() {
        return SOFT_KEYS.length;
    }

    public final int getClearKeyCode() {
        return -8;
    }

    public final int getBackKeyCode() {
        return -11;
    }
}

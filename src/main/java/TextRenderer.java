/**
 * A font: measures text and draws it onto a drawing context. FontStyle is the platform's font;
 * ShadowTextRenderer draws glyphs from an image.
 */
public abstract class TextRenderer {

    /**
     * Returns the line height in pixels.
     */
    public abstract int getHeight();

    /**
     * Returns how far the pen moves after drawing the character.
     */
    public abstract int getAdvance(char c);

    /**
     * Returns the width of the whole string.
     */
    public int measure(String text) {
        // text must not be null.
        return measure(text, 0, text.length());
    }

    /**
     * Returns the width of length characters of text starting at offset.
     */
    public int measure(String text, int offset, int length) {
        int width = 0;
        // The plain sum of advances, with no kerning. offset plus length must stay within the
        // text, or charAt throws StringIndexOutOfBoundsException.
        for (int i = offset; i < offset + length; i++) {
            width += getAdvance(text.charAt(i));
        }
        return width;
    }

    /**
     * Draws the string with its top left corner at (x, y) in the drawing context's colour.
     */
    void drawString(Event g, String text, int x, int y) {
        // Goes through drawChars, so a subclass only has to draw character arrays.
        drawChars(g, text.toCharArray(), 0, text.length(), x, y);
    }

    /**
     * Draws one character with its top left corner at (x, y).
     */
    abstract void drawChar(Event g, char c, int x, int y);

    /**
     * Draws length characters of text with the first at (x, y).
     */
    abstract void drawChars(Event g, char[] text, int start, int length, int x, int y);
}

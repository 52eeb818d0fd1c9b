/**
 * A font of the platform, named by MIDP face, style and size constants (javax.microedition.lcdui.Font).
 * The native font is created on first use, so styles can be built before the display exists.
 */
public final class FontStyle extends TextRenderer {

    /** javax.microedition.lcdui.Font.STYLE_BOLD */
    private static final int STYLE_BOLD = 1;

    /**
     * Shared by every drawing context without a font of its own. Created on the first getDefault
     * call.
     */
    private static FontStyle defaultFont;

    private final int face;
    private final int style;
    private final int size;
    private Object nativeFont;
    private FontStyle highlighted;

    /**
     * @param face Font.FACE_SYSTEM, FACE_MONOSPACE or FACE_PROPORTIONAL
     * @param style Font.STYLE_PLAIN or a combination of STYLE_BOLD, STYLE_ITALIC, STYLE_UNDERLINED
     * @param size Font.SIZE_SMALL, SIZE_MEDIUM or SIZE_LARGE
     */
    public FontStyle(int face, int style, int size) {
        this.face = face;
        this.style = style;
        this.size = size;
    }

    /**
     * Returns the platform's default font (system face, plain, medium size).
     */
    public static FontStyle getDefault() {
        if (defaultFont == null) {
            // In MIDP, 0 is FACE_SYSTEM, STYLE_PLAIN and SIZE_MEDIUM.
            defaultFont = new FontStyle(0, 0, 0);
        }
        return defaultFont;
    }

    /**
     * Returns the bold variant of this font (this font itself when it is already bold).
     */
    public final FontStyle highlighted() {
        // Any style with the bold bit set, bold italic for example, is its own highlighted font.
        if ((this.style & STYLE_BOLD) != 0) {
            return this;
        }
        if (this.highlighted == null) {
            // Kept so repeated calls return one object that shares one native font. Italic and
            // underline bits are kept.
            this.highlighted = new FontStyle(this.face, this.style | STYLE_BOLD, this.size);
        }
        return this.highlighted;
    }

    private Object getNativeFont() {
        if (this.nativeFont == null) {
            // Needs DisplayInfo's platform, so the first measure or draw must come after the
            // platform exists.
            this.nativeFont = DisplayInfo.getPlatform().createFont(this.face, this.style, this.size);
        }
        return this.nativeFont;
    }

    public final int getHeight() {
        return DisplayInfo.getPlatform().getFontHeight(getNativeFont());
    }

    public final int getAdvance(char c) {
        return DisplayInfo.getPlatform().charWidth(getNativeFont(), c);
    }

    public final int measure(String text) {
        return DisplayInfo.getPlatform().stringWidth(getNativeFont(), text);
    }

    public final int measure(String text, int offset, int length) {
        // offset + length beyond the text throws StringIndexOutOfBoundsException from substring.
        return DisplayInfo.getPlatform().stringWidth(getNativeFont(), text.substring(offset, offset + length));
    }

    final void drawString(Event g, String text, int x, int y) {
        g.drawNativeString(getNativeFont(), text, x, y);
    }

    final void drawChar(Event g, char c, int x, int y) {
        // A single character is drawn as a one-character string.
        g.drawNativeString(getNativeFont(), String.valueOf(c), x, y);
    }

    final void drawChars(Event g, char[] text, int start, int length, int x, int y) {
        g.drawNativeString(getNativeFont(), new String(text, start, length), x, y);
    }
}

/**
 * The drawing context components paint on. It wraps a native graphics object (the display's or an
 * image's) and draws through the platform (GraphicsContext), keeping its own colour, font and
 * translation. All coordinates passed in are relative to the current translation.
 */
public final class Event {

    /**
     * Every drawing call goes through this platform with the graphics object below. Coordinates
     * are shifted by translateX and translateY first.
     */
    private final GraphicsContext platform;
    private final Object graphics;
    private int translateX;
    private int translateY;
    /**
     * Kept here so getColor needs no call to the platform. setColor keeps it in step with the
     * native colour.
     */
    private int color;
    private TextRenderer font;

    /**
     * @param platform the platform that draws
     * @param graphics the native graphics object drawn on
     */
    Event(GraphicsContext platform, Object graphics) {
        this.platform = platform;
        this.graphics = graphics;
        // Read from the native graphics so getColor matches the colour already set on it before
        // any setColor.
        this.color = platform.getColor(graphics);
    }

    /**
     * Returns the native graphics object (a javax.microedition.lcdui.Graphics on MIDP).
     */
    public final Object getNativeGraphics() {
        return this.graphics;
    }

    public final int getColor() {
        return this.color;
    }

    /**
     * @param rgb colour as 0xRRGGBB
     */
    public final void setColor(int rgb) {
        // Only the low 24 bits are kept. For example, 0xff336699 is stored and set as 0x336699.
        this.color = rgb & 0xffffff;
        this.platform.setColor(this.graphics, this.color);
    }

    /**
     * Returns the font set with setFont, or the default font.
     */
    public final TextRenderer getFont() {
        if (this.font == null) {
            // Also taken when setFont(null) was called, so drawing never goes without a font.
            this.font = FontStyle.getDefault();
        }
        return this.font;
    }

    public final void setFont(TextRenderer font) {
        this.font = font;
    }

    public final void translate(int x, int y) {
        // Translations add up. Undo one with translate(-x, -y); nothing resets it otherwise.
        this.translateX += x;
        this.translateY += y;
    }

    public final int getTranslateX() {
        return this.translateX;
    }

    public final int getTranslateY() {
        return this.translateY;
    }

    public final int getClipX() {
        // Converted back to relative coordinates. Width and height need no shift.
        return this.platform.getClipX(this.graphics) - this.translateX;
    }

    public final int getClipY() {
        return this.platform.getClipY(this.graphics) - this.translateY;
    }

    public final int getClipWidth() {
        return this.platform.getClipWidth(this.graphics);
    }

    public final int getClipHeight() {
        return this.platform.getClipHeight(this.graphics);
    }

    /**
     * Replaces the clip.
     */
    public final void setClip(int x, int y, int width, int height) {
        // The rectangle is relative, like every other coordinate, and is shifted to native
        // coordinates here.
        this.platform.setClipRect(this.graphics, x + this.translateX, y + this.translateY, width, height);
    }

    /**
     * Narrows the clip to its intersection with the rectangle.
     */
    public final void clipRect(int x, int y, int width, int height) {
        this.platform.clipRect(this.graphics, x + this.translateX, y + this.translateY, width, height);
    }

    /**
     * Puts back a clip read earlier with getClipX/Y/Width/Height.
     */
    public final void restoreClip(int x, int y, int width, int height) {
        // Gives back the same clip only while the translation is the one it had when the clip was
        // read.
        setClip(x, y, width, height);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        this.platform.drawLine(this.graphics, x1 + this.translateX, y1 + this.translateY, x2 + this.translateX, y2 + this.translateY);
    }

    public final void fillRect(int x, int y, int width, int height) {
        this.platform.fillRect(this.graphics, x + this.translateX, y + this.translateY, width, height);
    }

    public final void drawRect(int x, int y, int width, int height) {
        this.platform.drawRect(this.graphics, x + this.translateX, y + this.translateY, width, height);
    }

    public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        this.platform.drawRoundRect(this.graphics, x + this.translateX, y + this.translateY, width, height, arcWidth, arcHeight);
    }

    public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        this.platform.fillRoundRect(this.graphics, x + this.translateX, y + this.translateY, width, height, arcWidth, arcHeight);
    }

    public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        this.platform.fillArc(this.graphics, x + this.translateX, y + this.translateY, width, height, startAngle, arcAngle);
    }

    public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        this.platform.fillTriangle(this.graphics, x1 + this.translateX, y1 + this.translateY, x2 + this.translateX, y2 + this.translateY, x3 + this.translateX, y3 + this.translateY);
    }

    /**
     * Fills the rectangle with a gradient from startColor to endColor, column by column when
     * horizontal is true, otherwise row by row.
     */
    public final void fillLinearGradient(int startColor, int endColor, int x, int y, int width, int height, boolean horizontal) {
        this.platform.fillLinearGradient(this.graphics, startColor, endColor, x + this.translateX, y + this.translateY, width, height, horizontal);
    }

    /**
     * Fills the ellipse in the rectangle with endColor at the rim turning to startColor at the
     * centre.
     */
    public final void fillRadialGradient(int startColor, int endColor, int x, int y, int width, int height) {
        this.platform.fillRadialGradient(this.graphics, startColor, endColor, x + this.translateX, y + this.translateY, width, height);
    }

    /**
     * Draws the string with its top left corner at (x, y) in the current font and colour.
     */
    public final void drawString(String text, int x, int y) {
        // The font calls back into drawNativeString, which adds the translation, so it is not
        // added here.
        getFont().drawString(this, text, x, y);
    }

    /**
     * Draws length characters of text from offset with their top left corner at (x, y).
     */
    public final void drawChars(char[] text, int offset, int length, int x, int y) {
        getFont().drawChars(this, text, offset, length, x, y);
    }

    /**
     * Draws the string in the native font given; used by FontStyle.
     */
    final void drawNativeString(Object nativeFont, String text, int x, int y) {
        // The native font is set on every call because the graphics object may have been left with
        // another font.
        this.platform.setFont(this.graphics, nativeFont);
        this.platform.drawString(this.graphics, text, x + this.translateX, y + this.translateY);
    }

    /**
     * Draws the image with its top left corner at (x, y).
     */
    public final void drawImage(AbstractImage image, int x, int y) {
        if (image != null) {
            // A null image draws nothing. The image paints itself back through drawNativeImage.
            image.paint(this, null, x, y);
        }
    }

    /**
     * Draws a native image with its top left corner at (x, y); used by AbstractImage.
     */
    final void drawNativeImage(Object image, int x, int y) {
        this.platform.drawImage(this.graphics, image, x + this.translateX, y + this.translateY);
    }

    /**
     * Draws ARGB pixel data (scanlength = width) with its top left corner at (x, y).
     */
    public final void drawRGB(int[] rgb, int offset, int x, int y, int width, int height, boolean processAlpha) {
        // Only the part inside the clip is handed on: some platforms (MicroEmulator) reject pixel
        // rectangles that reach outside the drawing surface.
        int x0 = Math.max(x, getClipX());
        // x0..x1 and y0..y1 are the part of the pixel rectangle inside the clip, in relative
        // coordinates. For example, x = -5 and width = 20 with a clip from 0 and 100 wide give x0
        // = 0 and x1 = 15.
        int y0 = Math.max(y, getClipY());
        int x1 = Math.min(x + width, getClipX() + getClipWidth());
        int y1 = Math.min(y + height, getClipY() + getClipHeight());
        // Nothing lies inside the clip, which also covers a zero or negative width or height.
        if (x0 >= x1 || y0 >= y1) {
            return;
        }
        if (x0 != x || y0 != y || x1 != x + width || y1 != y + height) {
            // A copy is made only when the rectangle was cut. Otherwise the caller's array is
            // passed on as it is.
            int[] part = new int[(x1 - x0) * (y1 - y0)];
            for (int row = y0; row < y1; row++) {
                // Rows in rgb are width apart. Each row copies x1 - x0 pixels starting x0 - x
                // columns in; in the example above, 15 pixels from column 5.
                System.arraycopy(rgb, offset + (row - y) * width + (x0 - x), part, (row - y0) * (x1 - x0), x1 - x0);
            }
            rgb = part;
            offset = 0;
            x = x0;
            y = y0;
            width = x1 - x0;
            height = y1 - y0;
        }
        // After a cut the copy starts at offset 0, and its row length is the new width.
        this.platform.drawRGB(this.graphics, rgb, offset, x + this.translateX, y + this.translateY, width, height, processAlpha);
    }
}

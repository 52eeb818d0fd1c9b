/**
 * The toolkit's image. This class wraps a native image of the platform; RgbImage keeps its pixels
 * in an int array and LazyDecodedImage decodes its bytes on demand.
 */
public class AbstractImage {

    /** flip direction: mirror left to right */
    public static final int FLIP_HORIZONTAL = 0;
    /** flip direction: mirror top to bottom */
    public static final int FLIP_VERTICAL = 1;

    /**
     * The native image (javax.microedition.lcdui.Image on MIDP); null for subclasses that keep
     * their own data.
     */
    private Object image;
    /**
     * Cached result of isOpaque: -1 not yet computed, 1 opaque, 0 not. resize sets it back to -1.
     */
    private int opaque = -1;

    protected AbstractImage(Object image) {
        this.image = image;
    }

    /**
     * Decodes an encoded image (PNG, JPEG, ... as the platform supports).
     * @throws IllegalArgumentException if the data cannot be decoded
     */
    public static AbstractImage fromBytes(byte[] data, int offset, int length) {
        return new AbstractImage(DisplayInfo.getPlatform().createImage(data, offset, length));
    }

    /**
     * Builds an image from ARGB pixels, row by row, width values per row.
     */
    public static AbstractImage fromPixels(int[] argb, int width, int height) {
        return new AbstractImage(DisplayInfo.getPlatform().createImage(argb, width, height));
    }

    /**
     * Creates an image that can be drawn on through getGraphics, filled with the colour.
     */
    public static AbstractImage createMutable(int width, int height, int fillColor) {
        return new AbstractImage(DisplayInfo.getPlatform().createMutableImage(width, height, fillColor));
    }

    public int getWidth() {
        return DisplayInfo.getPlatform().getImageWidth(this.image);
    }

    public int getHeight() {
        return DisplayInfo.getPlatform().getImageHeight(this.image);
    }

    /**
     * Returns a drawing context that draws into this image; only images made by createMutable
     * can be drawn on.
     */
    public Event getGraphics() {
        GraphicsContext platform = DisplayInfo.getPlatform();
        return new Event(platform, platform.getGraphics(this.image));
    }

    /**
     * Draws the image with its top left corner at (x, y); Event.drawImage calls this.
     */
    protected void paint(Event g, Object clip, int x, int y) {
        g.drawNativeImage(this.image, x, y);
    }

    /**
     * Copies a width x height block of ARGB pixels starting at (x, y) into rgb from offset,
     * width values per row.
     */
    void copyPixels(int[] rgb, int offset, int x, int y, int width, int height) {
        DisplayInfo.getPlatform().getRGB(this.image, rgb, offset, x, y, width, height);
    }

    /**
     * Same as copyPixels.
     */
    public final void getRgb(int[] rgb, int offset, int x, int y, int width, int height) {
        copyPixels(rgb, offset, x, y, width, height);
    }

    /**
     * Returns all ARGB pixels of the image, row by row.
     */
    public final int[] getPixelData() {
        int width = getWidth();
        int height = getHeight();
        int[] rgb = new int[width * height];
        copyPixels(rgb, 0, 0, 0, width, height);
        return rgb;
    }

    public boolean isAnimated() {
        return false;
    }

    /**
     * True when no pixel is even partly transparent.
     */
    public boolean isOpaque() {
        // The pixel scan runs only on the first call; later calls return the cached answer.
        if (this.opaque < 0) {
            int[] rgb = getPixelData();
            this.opaque = 1;
            for (int i = 0; i < rgb.length; i++) {
                // Alpha is the top byte, and anything below 0xff counts as transparent. For
                // example, 0x80FF0000 has alpha 0x80, so the image is not opaque.
                if ((rgb[i] >>> 24) != 0xff) {
                    this.opaque = 0;
                    break;
                }
            }
        }
        return this.opaque == 1;
    }

    /**
     * Returns a copy scaled to width x height; -1 for one of them keeps the aspect ratio.
     */
    public AbstractImage scale(int width, int height) {
        int w = getWidth();
        int h = getHeight();
        // With both sizes negative, the image itself is returned, not a copy.
        if (width < 0 && height < 0) {
            return this;
        }
        if (width < 0) {
            // Example: a 200x100 image with scale(-1, 50) gets width 200 * 50 / 100 = 100. The max
            // keeps at least one pixel when the division rounds down to 0.
            width = Math.max(1, w * height / h);
        } else if (height < 0) {
            height = Math.max(1, h * width / w);
        }
        // An unchanged size returns this same object; resize relies on that identity to detect "no
        // change".
        if (width == w && height == h) {
            return this;
        }
        return new AbstractImage(DisplayInfo.getPlatform().scaleImage(this.image, width, height));
    }

    /**
     * Scales this image in place.
     */
    public void resize(int width, int height) {
        AbstractImage scaled = scale(width, height);
        if (scaled != this) {
            this.image = scaled.image;
            // New pixels make the cached opacity stale.
            this.opaque = -1;
        }
    }

    /**
     * Returns a copy rotated by the angle in degrees about its centre, of the same size.
     */
    public AbstractImage rotate(int degrees) {
        return new AbstractImage(DisplayInfo.getPlatform().rotate(this.image, degrees));
    }

    /**
     * Returns a mirrored copy (FLIP_HORIZONTAL or FLIP_VERTICAL).
     */
    public AbstractImage flip(int direction) {
        int w = getWidth();
        int h = getHeight();
        int[] src = getPixelData();
        int[] dst = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (direction == FLIP_HORIZONTAL) {
                    // Pixels are row-major: (x, y) is at index y * w + x.
                    dst[y * w + x] = src[y * w + (w - 1 - x)];
                } else {
                    dst[y * w + x] = src[(h - 1 - y) * w + x];
                }
            }
        }
        return fromPixels(dst, w, h);
    }

    /**
     * Returns a copy turned by a quarter: clockwise when direction is positive, otherwise
     * counter-clockwise. Width and height swap.
     */
    public AbstractImage rotate90(int direction) {
        int w = getWidth();
        int h = getHeight();
        int[] src = getPixelData();
        int[] dst = new int[src.length];
        // the result is h wide and w high
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (direction > 0) {
                    // Clockwise: source (x, y) lands in row x, column h - 1 - y of a result h
                    // wide. For a 3x2 image, (0, 0) goes to index 1, the top right.
                    dst[x * h + (h - 1 - y)] = src[y * w + x];
                } else {
                    // Counter-clockwise: source (x, y) lands in row w - 1 - x, column y.
                    dst[(w - 1 - x) * h + y] = src[y * w + x];
                }
            }
        }
        return fromPixels(dst, h, w);
    }

    /**
     * Nearest-neighbour resampling of this image (width x height) into out (newWidth x newHeight).
     * row is a buffer for one source row, at least width long.
     */
    final void resample(int width, int height, int newHeight, int newWidth, int[] row, int[] out) {
        // The parameters come as newHeight, then newWidth. lastY lets output rows that map to the
        // same source row reuse the buffered row instead of copying it again.
        int lastY = -1;
        for (int y = 0; y < newHeight; y++) {
            // Example: height 100 into newHeight 50 maps y = 3 to source row 6. Height 50 into
            // newHeight 100 maps y = 3 to row 1, so rows repeat.
            int srcY = y * height / newHeight;
            if (srcY != lastY) {
                copyPixels(row, 0, 0, srcY, width, 1);
                lastY = srcY;
            }
            int base = y * newWidth;
            for (int x = 0; x < newWidth; x++) {
                // x * width / newWidth stays below width because x < newWidth, so row only needs
                // width entries.
                out[base + x] = row[x * width / newWidth];
            }
        }
    }
}

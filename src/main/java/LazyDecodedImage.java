/*
 * Wraps encoded bytes as an AbstractImage whose drawing, pixel, transform and opacity calls go to
 * the image that decode returns. Width and height are kept after their first lookup, so they
 * survive the decoded image being collected, while those other calls may decode the bytes again.
 * getGraphics returns null and isAnimated returns false without decoding.
 */
import java.lang.ref.WeakReference;

/**
 * Keeps encoded image bytes and decodes them on demand, caching the decoded
 * image through a weak reference.
 */
public final class LazyDecodedImage extends AbstractImage {

    private byte[] data;
    /**
     * -1 means the size is not yet known; getWidth and getHeight fill these fields on first use
     * and never reset them.
     */
    private int cachedWidth = -1;
    private int cachedHeight = -1;
    private boolean hasAlpha = false;
    private boolean opaqueCache = false;
    private WeakReference imageRef;

    private LazyDecodedImage(byte[] buf) {

        super(null);
        this.data = buf;
    }

    /**
     * Creates a new image from the given data.
     * @param data Encoded image bytes.
     * @return A new image instance.
     * @throws NullPointerException If the data is null.
     */
    public static LazyDecodedImage fromBytes(byte[] data) {

        if (data == null) {
            throw new NullPointerException();
        }
        return new LazyDecodedImage(data);
    }

    /**
     * Returns the decoded image while the weak reference still holds it; on the first call, or
     * once it has been collected, it decodes the whole byte array again and replaces the
     * reference.
     */
    private AbstractImage decode() {

        AbstractImage img;
        if (this.imageRef != null) {

            img = (AbstractImage) this.imageRef.get();
            if (img != null) {

                return img;
            }
        }
        img = AbstractImage.fromBytes(this.data, 0, this.data.length);
        this.imageRef = new WeakReference(img);
        return img;
    }

    public final AbstractImage rotate(int degree) {

        return decode().rotate(degree);
    }

    public final Event getGraphics() {

        return null;
    }

    public final int getWidth() {

        if (this.cachedWidth >= 0) {
            return this.cachedWidth;
        }
        AbstractImage img = decode();
        this.cachedWidth = img.getWidth();
        return this.cachedWidth;
    }

    public final int getHeight() {

        if (this.cachedHeight >= 0) {
            return this.cachedHeight;
        }
        AbstractImage img = decode();
        this.cachedHeight = img.getHeight();
        return this.cachedHeight;
    }

    protected final void paint(Event g, Object clip, int x, int y) {

        decode().paint(g, clip, x, y);
    }

    final void copyPixels(int[] rgb, int off, int x, int y, int width, int height) {

        decode().copyPixels(rgb, off, x, y, width, height);
    }

    public final boolean isAnimated() {

        return false;
    }

    public final AbstractImage flip(int direction) {

        AbstractImage img = decode();
        return img.flip(direction);
    }

    public final AbstractImage rotate90(int direction) {

        AbstractImage img = decode();
        return img.rotate90(direction);
    }

    public final boolean isOpaque() {

        AbstractImage img = decode();
        // Unlike the size fields, opaqueCache is never read back; each call decodes again if
        // needed and overwrites it.
        this.opaqueCache = img.isOpaque();
        return this.opaqueCache;
    }

    public final AbstractImage scale(int width, int height) {

        AbstractImage img = decode();
        return img.scale(width, height);
    }

    public final void resize(int width, int height) {

        AbstractImage img = decode();
        img.resize(width, height);
    }
}

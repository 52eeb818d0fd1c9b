/**
 * This class represents an in-memory image from RGB values.
 */
public final class RgbImage extends AbstractImage {

    /**
     * The pixels are stored row by row, width values per row. The array is kept as passed in, not
     * copied.
     */
    private int width;
    private int height;
    private int[] pixels;
    private boolean opaque;

    /**
     * Creates a new RGB image from the given pixel data
     * @param rgb The actual image
     * @param width The image's width
     * @param height The image's height
     */
    public RgbImage(int[] rgb, int width, int height) {

        super(null);
        this.width = width;
        this.height = height;
        this.pixels = rgb;
    }

    /**
     * Creates a new image as a scaled version of this image.
     * @param imageWidth The desired width.
     * @param imageHeight The desired height.
     * @return The newly allocated scaled image, or this image if the size is unchanged.
     */
    public final AbstractImage scale(int imageWidth, int imageHeight) {

        // When the size is unchanged, the image itself is returned and no new array is allocated.
        final int width = this.width;
        final int height = this.height;
        if (width == imageWidth && height == imageHeight) {
            return this;
        }

        final int newWidth = imageWidth;
        final int newHeight = imageHeight;

        // row holds one source row for resample. The output array holds newWidth * newHeight
        // values; for example, 40x40 gives 1600 ints.
        final int[] row = new int[width];
        final int[] rgb = new int[newWidth * newHeight];
        // resample takes newHeight before newWidth. Keep this order when calling it.
        resample(width, height, newHeight, newWidth, row, rgb);

        return new RgbImage(rgb, imageWidth, imageHeight);
    }

    /**
     * Resizes this image to width and height and updates the contents
     * accordingly.
     *
     * @param imageWidth The new desired width for the image.
     * @param imageHeight The new desired height for the image.
     */
    public final void resize(int imageWidth, int imageHeight) {

        // Works like scale, but replaces this image's size and pixel array in place.
        final int width = this.width;
        final int height = this.height;
        if (width == imageWidth && height == imageHeight) {
            return;
        }

        final int newWidth = imageWidth;
        final int newHeight = imageHeight;

        final int[] row = new int[width];
        final int[] rgb = new int[newWidth * newHeight];
        resample(width, height, newHeight, newWidth, row, rgb);

        this.width = imageWidth;
        this.height = imageHeight;
        this.pixels = rgb;
    }

    public final AbstractImage rotate(int degree) {

        throw new RuntimeException("The rotate method is not supported by RGB images at the moment");
    }

    public final Event getGraphics() {
        throw new RuntimeException("RGBImage objects can't be modified via graphics");
    }

    public final int[] getPixels() {

        return this.pixels;
    }

    /**
     * Copies a width x height block starting at (x, y) into rgb from startIndex, packed with row
     * stride equal to width. The x parameter is reused as the row counter after it sets the start
     * index.
     */
    final void copyPixels(int[] rgb, int startIndex, int x, int y, int width, int height) {

        final int[] rgbData = this.pixels;
        final int imgWidth = this.width;

        int idx1 = y * imgWidth + x;
        for (x = 0; x < height; x++) {
            int idx2 = x * width;
            for (int i = 0; i < width; i++) {
                rgb[startIndex + idx2 + i] = rgbData[idx1 + i];
            }
            idx1 += imgWidth;
        }
    }

    protected final void paint(Event g, Object clip, int x, int y) {

        // Transparency is used for drawing only when the image is not marked opaque.
        g.drawRGB(this.pixels, 0, x, y, this.width, this.height, !this.opaque);
    }

    public final void setOpaque(boolean opaque) {

        this.opaque = opaque;
    }

    public final boolean isOpaque() {

        return this.opaque;
    }

    public final int getWidth() {

        return this.width;
    }

    public final int getHeight() {

        return this.height;
    }
}

/*
 * Draws text from one strip image that holds every glyph side by side. The constructor turns the
 * strip's red channel into a colorless alpha mask. Each glyph is found by its position in text,
 * which indexes advances and xOffsets. Before drawing, applyColor recolors the mask to the event's
 * color and keeps images for earlier colors in a weakly referenced cache, which is trimmed once it
 * holds more than 20 entries. drawChar and drawChars save the event's clip, clip to one glyph cell
 * at a time, draw the whole strip shifted so only that glyph shows, then restore the clip.
 */
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A TextRenderer that draws glyphs from an alpha mask in the current color.
 */
final class ShadowTextRenderer extends TextRenderer {
    private Hashtable cache = new Hashtable();   // color => WeakReference to image
    private String text;
    /**
     * Starts at 0, which matches the zero RGB the constructor leaves in every pixel, so a first
     * draw in color 0 needs no recoloring.
     */
    private int currentColor;            // the current color
    private AbstractImage shadowImage;       // glyph image in the current color
    private int[] advances;
    private int[] xOffsets;
    private int width;
    private int height;
    /**
     * Weak handle to the pixel array, so the collector may reclaim it; getPixels fetches the array
     * again when that happens.
     */
    private WeakReference pixelsRef;

    private int[] getPixels() {
        int[] pixels;
        // The array is reused while the weak reference still holds it. Otherwise it is read back
        // from the current shadowImage and a new reference is kept.
        if ((pixelsRef == null) || (null == (pixels = (int[]) pixelsRef.get()))) {
            pixels = shadowImage.getPixelData();
            pixelsRef = new WeakReference(pixels);
        }
        return pixels;
    }

    public ShadowTextRenderer(AbstractImage textImage, int[] xOffsets, int[] advances, String text) {
        // Force it into a shadow and size it accordingly
        this.xOffsets = xOffsets;
        this.advances = advances;
        this.text = text;

        width = textImage.getWidth();
        height = textImage.getHeight();

        int[] tmp = new int[width * height];
        textImage.getRgb(tmp, 0, 0, 0, width, height);

        // A strip pixel 0xFFC08040 has red 0xC0 and becomes 0xC0000000: alpha 0xC0, with all color
        // bits zero.
        for (int i = 0; i < tmp.length; i++) {
            // Use the red channel as the alpha, with no color
            tmp[i] = (tmp[i] & 0x00ff0000) << 8;
        }

        shadowImage = AbstractImage.fromPixels(tmp, width, height);

        // Seeding the weak reference with this array lets the first recoloring reuse it instead of
        // reading the pixels back.
        pixelsRef = new WeakReference(tmp);
    }

    public final int getAdvance(char c) {
        // Uses the first occurrence of c in text. A char the strip lacks gets advance 0, which
        // matches drawChars, since it moves x only for known chars.
        int index = text.indexOf(c);
        return index < 0 ? 0 : advances[index];
    }


    public final int getHeight() {
        return height;
    }

    private void applyColor(Event e) {
        int color = e.getColor();
        // Nothing changes while the color stays the same, so repeated draws in one color skip the
        // cache.
        if (color != currentColor) {
            int oldColor = currentColor;
            int newColor = color;

            WeakReference w = null;
            AbstractImage img = null;
            Integer oldKey = new Integer(oldColor);
            Integer newKey = new Integer(newColor);

            // Remember the image of the previous color
            if (cache.get(oldKey) == null) {
                // Stores the outgoing image under the old color only if that color has no entry
                // yet, so an earlier entry is kept.
                cache.put(oldKey, new WeakReference(shadowImage));
            }

            currentColor = color;

            // Check if it's already in the cache.
            if ((w = (WeakReference) cache.get(newKey)) != null) {
                // A cached image is used only if its weak reference has not been cleared. A
                // cleared entry is dropped and the image is rebuilt below.
                if ((img = (AbstractImage) w.get()) != null) {
                    shadowImage = img;

                    //Need to get rid of old entries.
                    if (cache.size() > 20) {
                        // With more than 20 colors cached, one entry is removed: whichever key the
                        // Hashtable enumerates first, which need not be the oldest.
                        Enumeration en = cache.keys();
                        cache.remove(en.nextElement());
                    }
                    return;
                } else {
                    cache.remove(newKey);
                }
            }

            // The same trim is applied before a new image is built.
            if (cache.size() > 20) {
                Enumeration en = cache.keys();
                cache.remove(en.nextElement());
            }

            // Need to recreate it.
            currentColor = color & 0xffffff;
            // By this point currentColor has been cut down to its 24 RGB bits, so only color is
            // written into the pixels.
            int[] tmp = getPixels();

            // Keep the alpha and replace the color
            for (int i = 0; i < tmp.length; i++) {
                // Keeps each pixel's alpha byte and replaces its RGB; with currentColor 0x3366CC,
                // a pixel 0x80000000 becomes 0x803366CC.
                tmp[i] = currentColor | (tmp[i] & 0xff000000);
            }

            shadowImage = AbstractImage.fromPixels(tmp, width, height);

        }
    }

    final void drawChar(Event e, char c, int x, int y) {

        // The caller's clip is saved because drawing narrows it, and it is restored even when c is
        // not in the strip.
        int clipX = e.getClipX();
        int clipY = e.getClipY();
        int clipWidth = e.getClipWidth();
        int clipHeight = e.getClipHeight();

        int index = text.indexOf(c);
        if (index >= 0) {
            applyColor(e);
            // Clipping to the glyph's cell and shifting the strip left by xOffsets[index] makes
            // only this glyph appear at x.
            e.setClip(x, y, advances[index], height);
            e.drawImage(shadowImage, x - xOffsets[index], y);
        }
        e.restoreClip(clipX, clipY, clipWidth, clipHeight);
    }

    // Raises the alpha of every visible pixel by a fixed step; the amount is not used.
    public final void fadeBy(byte amount) {
        int[] tmp = getPixels();

        for (int i = 0; i < tmp.length; i++) {
            int a = tmp[i] >>> 24;
            if (a != 0) {
                // Alpha rises by 0x1e and stops at 255, so 0x40 becomes 0x5E and 0xF0 becomes
                // 0xFF. Pixels with zero alpha stay untouched, and the RGB of the others is set to
                // currentColor.
                a = Math.min(a + 0x1e, 255);
                tmp[i] = (a << 24) & 0xff000000 | currentColor;
            }
        }
    }


    final void drawChars(Event e, char[] chars, int start, int length, int x, int y) {
        // The color is applied once for the whole run rather than once per char.
        applyColor(e);

        int clipX = e.getClipX();
        int clipY = e.getClipY();
        int clipWidth = e.getClipWidth();
        int clipHeight = e.getClipHeight();


        // Skips the whole run when the clip lies entirely above or below rows y to y+height. With
        // clipY 100, clipHeight 50, y 160 and height 12, the test 150 >= 160 fails and nothing is
        // drawn.
        if ((clipY <= y + height) && (clipY + clipHeight >= y)) {
            for (int i = 0; i < length; i++) {
                char c = chars[start + i];
                int index = text.indexOf(c);

                if (index >= 0) {
                    e.setClip(x, y, advances[index], height);

                    int glyphClipWidth = e.getClipWidth();
                    int glyphClipHeight = e.getClipHeight();

                    // An empty clip after narrowing means the cell is outside the visible area, so
                    // the draw is skipped but x still advances.
                    if (glyphClipWidth > 0 && glyphClipHeight > 0) {
                        e.drawImage(shadowImage, x - xOffsets[index], y);
                    }

                    x += advances[index];
                    // Restoring after each glyph gives the next glyph the caller's full clip to
                    // narrow again.
                    e.restoreClip(clipX, clipY, clipWidth, clipHeight);
                }
            }
        }
    }
}

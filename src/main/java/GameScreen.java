/*
 * Implements the platform layer on MIDP 2.0 lcdui: drawing, clip, font and image calls cast the
 * Object they receive to an lcdui Graphics, Image or Font and forward it, adding a TOP|LEFT anchor
 * where lcdui needs one. initialize must run first, because display and canvas are set there and
 * most other methods use them. Text editing swaps the canvas for a TextBox and back again. The
 * static callbacks at the end pass key, size and show events to the DisplayInfo singleton and
 * pointer events to the owning platform.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

/**
 * The platform on MIDP 2.0: draws with javax.microedition.lcdui.Graphics on a full-screen
 * GameInputCanvas, makes lcdui images and fonts, and hands the canvas's key, pointer and
 * visibility callbacks to DisplayInfo. Subclasses supply the device's key codes.
 */
public abstract class GameScreen extends GraphicsContext {

    /**
     * Set by initialize; showCanvas and editText switch what it shows.
     */
    private Display display;
    /**
     * The full-screen canvas that is drawn on and asked for size, pointer support and game
     * actions; it is built with this platform as its owner.
     */
    private GameInputCanvas canvas;
    /**
     * Only stored and returned here; nothing in this class reads it for drawing.
     */
    private int mode;

    /**
     * @param midlet the running MIDlet, whose Display shows the canvas
     */
    public void initialize(Object midlet) {
        // The argument must be a MIDlet, or the cast throws ClassCastException.
        this.display = Display.getDisplay((MIDlet) midlet);
        this.canvas = new GameInputCanvas(this);
        // Full-screen mode gives the canvas the whole screen, so getDisplayWidth and
        // getDisplayHeight report its full size.
        this.canvas.setFullScreenMode(true);
        this.display.setCurrent(this.canvas);
    }

    /**
     * Makes the canvas the current displayable again (after a native screen such as a TextBox).
     */
    final void showCanvas() {
        // Switches only when another displayable, such as the TextBox from editText, is current.
        if (this.display.getCurrent() != this.canvas) {
            this.display.setCurrent(this.canvas);
        }
    }

    public int getDisplayWidth() {
        return this.canvas.getWidth();
    }

    public int getDisplayHeight() {
        return this.canvas.getHeight();
    }

    /**
     * Edits the text of a label in the platform's own text box; OK puts the text back into the
     * component on the display thread, both OK and Cancel return to the canvas.
     */
    public void editText(final Component component, int maxSize, int constraints, String text) {
        // The TextBox size is the smaller limit, e.g. maxSize 500 and getMaxTextLength() 140 give
        // 140; lcdui throws IllegalArgumentException if the initial text is longer than that size.
        final TextBox box = new TextBox("", text, Math.min(maxSize, getMaxTextLength()), constraints);
        // Kept in a final local so the listener can tell OK from Cancel by identity.
        final Command ok = new Command("OK", Command.OK, 1);
        box.addCommand(ok);
        box.addCommand(new Command("Cancel", Command.CANCEL, 2));
        box.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                if (c == ok) {
                    // Read on the event thread while the box still holds the text.
                    final String value = box.getString();
                    // The component's text is set through callSerially, not on this thread; the
                    // component must be a TextField, or the cast inside throws ClassCastException.
                    DisplayInfo.getInstance().callSerially(new Runnable() {
                        public void run() {
                            ((TextField) component).setTextInternal(value);
                        }
                    });
                }
                // Reached after both OK and Cancel; Cancel simply discards the typed text.
                showCanvas();
            }
        });
        this.display.setCurrent(box);
    }

    public void flushGraphics(int x, int y, int width, int height) {
        // Copies only this rectangle of the canvas's off-screen buffer to the screen.
        this.canvas.flushGraphics(x, y, width, height);
    }

    public void flushGraphics() {
        // Copies the whole off-screen buffer to the screen.
        this.canvas.flushGraphics();
    }

    /**
     * The scan length equals width, so rows are packed without gaps; rgb needs room for offset +
     * width * height values.
     */
    public void getRGB(Object image, int[] rgb, int offset, int x, int y, int width, int height) {
        ((Image) image).getRGB(rgb, offset, width, x, y, width, height);
    }

    public Object createImage(int[] rgb, int width, int height) {
        // true keeps the alpha byte of each ARGB value.
        return Image.createRGBImage(rgb, width, height, true);
    }

    public Object createImage(String name) {
        try {
            return Image.createImage(name);
        } catch (IOException e) {
            // The checked IOException becomes an unchecked exception carrying its text, so callers
            // need no try block.
            throw new IllegalArgumentException(e.toString());
        }
    }

    public Object createImage(InputStream in) {
        try {
            return Image.createImage(in);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    public Object createMutableImage(int width, int height, int fillColor) {
        // A new mutable lcdui image starts out white, so it is filled with fillColor over its
        // whole area.
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(fillColor);
        g.fillRect(0, 0, width, height);
        return image;
    }

    public Object createImage(byte[] data, int offset, int length) {
        return Image.createImage(data, offset, length);
    }

    public int getImageWidth(Object image) {
        return ((Image) image).getWidth();
    }

    public int getImageHeight(Object image) {
        return ((Image) image).getHeight();
    }

    /**
     * Nearest-neighbour scaling.
     */
    public Object scaleImage(Object image, int width, int height) {
        // Each target pixel takes the source pixel at the scaled-down position, rounded down by
        // integer division.
        Image src = (Image) image;
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = new int[w * h];
        // The whole source is read as ARGB with scan length w, so pixel (x, y) sits at y * w + x.
        src.getRGB(in, 0, w, 0, 0, w, h);
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Source row start: with h 40 and height 80, y 3 gives 3 * 40 / 80 = 1, so each source
            // row is used twice.
            int row = (y * h / height) * w;
            for (int x = 0; x < width; x++) {
                // With w 100 and width 50, x 10 reads source column 10 * 100 / 50 = 20.
                out[y * width + x] = in[row + x * w / width];
            }
        }
        return Image.createRGBImage(out, width, height, true);
    }

    /**
     * Soft keys, the clear and back keys and the keypad keys ('0'..'9', '*', '#', which type
     * text) have no game action here (0); the others get the canvas's: UP 1, LEFT 2, RIGHT 5,
     * DOWN 6, FIRE 8, GAME_A..D 9..12.
     */
    public int getGameAction(int keyCode) {
        if (keyCode == getClearKeyCode() || keyCode == getBackKeyCode()
                || (keyCode >= '0' && keyCode <= '9') || keyCode == '*' || keyCode == '#') {
            return 0;
        }
        // The subclass supplies the soft keys and their codes; any match returns 0 before the
        // canvas is asked.
        for (int i = 0; i < getSoftkeyCount(); i++) {
            int[] codes = getKeyCodes(i);
            for (int j = 0; j < codes.length; j++) {
                if (codes[j] == keyCode) {
                    return 0;
                }
            }
        }
        try {
            // The canvas throws IllegalArgumentException for a code it does not know as a key,
            // which is mapped to no game action.
            return this.canvas.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public boolean isTouchDevice() {
        // Touch support is whatever the canvas reports about pointer events.
        return this.canvas.hasPointerEvents();
    }

    public int getColor(Object g) {
        return ((Graphics) g).getColor();
    }

    public void setColor(Object g, int rgb) {
        ((Graphics) g).setColor(rgb);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    public void setFont(Object g, Object font) {
        ((Graphics) g).setFont((Font) font);
    }

    public int getClipX(Object g) {
        return ((Graphics) g).getClipX();
    }

    public int getClipY(Object g) {
        return ((Graphics) g).getClipY();
    }

    public int getClipWidth(Object g) {
        return ((Graphics) g).getClipWidth();
    }

    public int getClipHeight(Object g) {
        return ((Graphics) g).getClipHeight();
    }

    public void setClipRect(Object g, int x, int y, int width, int height) {
        ((Graphics) g).setClip(x, y, width, height);
    }

    public void clipRect(Object g, int x, int y, int width, int height) {
        ((Graphics) g).clipRect(x, y, width, height);
    }

    public void drawLine(Object g, int x1, int y1, int x2, int y2) {
        ((Graphics) g).drawLine(x1, y1, x2, y2);
    }

    public void fillRect(Object g, int x, int y, int width, int height) {
        ((Graphics) g).fillRect(x, y, width, height);
    }

    public void drawRect(Object g, int x, int y, int width, int height) {
        ((Graphics) g).drawRect(x, y, width, height);
    }

    public void drawRoundRect(Object g, int x, int y, int width, int height, int arcWidth, int arcHeight) {
        ((Graphics) g).drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void fillRoundRect(Object g, int x, int y, int width, int height, int arcWidth, int arcHeight) {
        ((Graphics) g).fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void fillArc(Object g, int x, int y, int width, int height, int startAngle, int arcAngle) {
        ((Graphics) g).fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public void drawString(Object g, String text, int x, int y) {
        ((Graphics) g).drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawImage(Object g, Object image, int x, int y) {
        ((Graphics) g).drawImage((Image) image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public boolean isNativeFillSupported() {
        // Always true: lcdui draws triangles itself.
        return true;
    }

    public void fillTriangle(Object g, int x1, int y1, int x2, int y2, int x3, int y3) {
        ((Graphics) g).fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public void drawRGB(Object g, int[] rgb, int offset, int x, int y, int width, int height, boolean processAlpha) {
        ((Graphics) g).drawRGB(rgb, offset, width, x, y, width, height, processAlpha);
    }

    public Object getNativeGraphics() {
        // Graphics for the canvas's off-screen buffer; what is drawn through it appears only after
        // flushGraphics.
        return this.canvas.getGraphics();
    }

    public Object getGraphics(Object image) {
        // lcdui gives Graphics only for mutable images and throws IllegalStateException for
        // immutable ones.
        return ((Image) image).getGraphics();
    }

    public int charsWidth(Object font, char[] chars, int offset, int length) {
        return ((Font) font).charsWidth(chars, offset, length);
    }

    public int stringWidth(Object font, String text) {
        return ((Font) font).stringWidth(text);
    }

    public int charWidth(Object font, char c) {
        return ((Font) font).charWidth(c);
    }

    public int getFontHeight(Object font) {
        return ((Font) font).getHeight();
    }

    public Object createFont(int face, int style, int size) {
        // Font.getFont throws IllegalArgumentException for values that are not valid face, style
        // or size constants.
        return Font.getFont(face, style, size);
    }

    // The canvas's callbacks arrive here on the MIDP event thread.

    static void keyPressed(GameScreen owner, int keyCode) {
        // The owner is not used for keys; they go to the DisplayInfo singleton.
        DisplayInfo.getInstance().keyPressed(keyCode);
    }

    static void keyRepeated(GameScreen owner, int keyCode) {
        DisplayInfo.getInstance().keyRepeated(keyCode);
    }

    static void keyReleased(GameScreen owner, int keyCode) {
        DisplayInfo.getInstance().keyReleased(keyCode);
    }

    static void pointerDragged(GameScreen owner, int x, int y) {
        // Pointer events, unlike keys, go to the owning platform instance.
        owner.pointerDragged(x, y);
    }

    static void pointerPressed(GameScreen owner, int x, int y) {
        owner.pointerPressed(x, y);
    }

    static void pointerReleased(GameScreen owner, int x, int y) {
        owner.pointerReleased(x, y);
    }

    static void sizeChanged(GameScreen owner, int width, int height) {
        DisplayInfo.getInstance().sizeChanged(width, height);
    }

    /**
     * Hiding is ignored; only showNotify is passed on.
     */
    static void hideNotify(GameScreen owner) {
    }

    static void showNotify(GameScreen owner) {
        DisplayInfo.getInstance().showNotify();
    }
}

import java.util.Vector;

/**
 * The style of a component: foreground and background colours, font, margins
 * and padding per side (0 top, 1 left, 2 bottom, 3 right) and alignment. A style may be shared by
 * several owners; its listener hears every change.
 */
public final class ResponseData
{
    // bits of the "modified" mask, used by merge
    private static final int FG = 1;
    private static final int BG = 2;
    private static final int FONT = 4;
    private static final int MARGIN = 16;
    private static final int PADDING = 32;
    private static final int ALIGN = 64;
    private static final int TRANSPARENCY = 128;

    /**
     * When set, state styles (pressed, selected) start as a copy of the normal style and take over
     * only the colours of the theme's state style.
     */
    private static boolean inherited = true;

    /**
     * Defaults: black on white, fully opaque, 2 on every side of margin and padding, aligned left.
     */
    private int fgColor = 0x000000;
    private int bgColor = 0xffffff;
    private int bgTransparency = 255;
    private TextRenderer font;
    private int[] margin = new int[] {2, 2, 2, 2};
    private int[] padding = new int[] {2, 2, 2, 2};
    private int alignment = 1;
    /**
     * Bits of the attributes set by hand; the copy constructor leaves it 0, so a copy counts
     * nothing as set.
     */
    private int modified;
    /**
     * Created by the first addOwner; null means the style has no owner.
     */
    private Vector owners;
    private MessageListener listener;

    public ResponseData()
    {
    }

    /**
     * Copies every attribute of the given style, but no owners and no listener.
     */
    public ResponseData(ResponseData other)
    {
        this.fgColor = other.fgColor;
        this.bgColor = other.bgColor;
        this.bgTransparency = other.bgTransparency;
        this.font = other.font;
        this.margin = copy(other.margin);
        this.padding = copy(other.padding);
        this.alignment = other.alignment;
    }

    private static int[] copy(int[] a)
    {
        int[] r = new int[4];
        // Always four entries, one per side.
        System.arraycopy(a, 0, r, 0, 4);
        return r;
    }

    public static boolean isInherited()
    {
        return inherited;
    }

    /**
     * Takes into target every attribute that target has not set itself from source.
     */
    public static void merge(ResponseData target, ResponseData source)
    {
        // Example: with FG and MARGIN set by hand, m is 1 + 16 = 17, so target keeps its colour
        // and margins and takes everything else from source.
        int m = target.modified;
        if ((m & FG) == 0) target.fgColor = source.fgColor;
        if ((m & BG) == 0) target.bgColor = source.bgColor;
        if ((m & TRANSPARENCY) == 0) target.bgTransparency = source.bgTransparency;
        if ((m & FONT) == 0) target.font = source.font;
        // Copied, not shared, so a later setMargin(side, value) on one style leaves the other
        // unchanged.
        if ((m & MARGIN) == 0) target.margin = copy(source.margin);
        if ((m & PADDING) == 0) target.padding = copy(source.padding);
        if ((m & ALIGN) == 0) target.alignment = source.alignment;
    }

    public final int getFgColor()
    {
        return fgColor;
    }

    public final int getBgColor()
    {
        return bgColor;
    }

    public final void setFgColor(int color)
    {
        // The one-argument form always marks the colour as set, so merge keeps it.
        setFgColor(color, true);
    }

    /**
     * modify marks the colour as set by hand, so merge keeps it.
     */
    public final void setFgColor(int color, boolean modify)
    {
        fgColor = color;
        // A false modify clears the bit, so the next merge may overwrite this colour again.
        mark(FG, modify);
        changed("fgColor");
    }

    public final void setBgColor(int color)
    {
        setBgColor(color, true);
    }

    public final void setBgColor(int color, boolean modify)
    {
        bgColor = color;
        mark(BG, modify);
        changed("bgColor");
    }

    /**
     * 0 leaves the background unpainted, 255 paints it fully.
     */
    public final int getBgTransparency()
    {
        return bgTransparency;
    }

    public final void setBgTransparency(int value)
    {
        bgTransparency = value;
        mark(TRANSPARENCY, true);
        changed("transparency");
    }

    public final TextRenderer getFont()
    {
        return font != null ? font : FontStyle.getDefault();
    }

    /**
     * The font text is measured and drawn with.
     */
    public final TextRenderer getRenderer()
    {
        return getFont();
    }

    public final void setFont(TextRenderer f)
    {
        font = f;
        mark(FONT, true);
        changed("font");
    }

    /**
     * The platform font of this style: the font when it is a FontStyle, else the default font.
     * Never null.
     */
    public final FontStyle getFontStyle()
    {
        if (font instanceof FontStyle)
            return (FontStyle) font;
        return FontStyle.getDefault();
    }

    /** Sets the margin of all four sides. */
    public final void setMargin(int value)
    {
        for (int i = 0; i < 4; i++)
            margin[i] = value;
        mark(MARGIN, true);
        changed("margin");
    }

    public final void setMargin(int side, int value)
    {
        // side is 0 top, 1 left, 2 bottom or 3 right; any other value throws
        // ArrayIndexOutOfBoundsException.
        margin[side] = value;
        mark(MARGIN, true);
        changed("margin");
    }

    public final int getMargin(int side)
    {
        return margin[side];
    }

    /** Sets the padding of all four sides. */
    public final void setPadding(int value)
    {
        for (int i = 0; i < 4; i++)
            padding[i] = value;
        mark(PADDING, true);
        changed("padding");
    }

    public final void setPadding(int side, int value)
    {
        padding[side] = value;
        mark(PADDING, true);
        changed("padding");
    }

    public final int getPadding(int side)
    {
        return padding[side];
    }

    /**
     * 1 left, 4 centre, 3 right (as the labels pass it).
     */
    public final void setAlignment(int align)
    {
        alignment = align;
        mark(ALIGN, true);
        changed("align");
    }

    public final int getAlignment()
    {
        return alignment;
    }

    public final void addOwner(Component owner)
    {
        if (owners == null)
            owners = new Vector();
        if (!owners.contains(owner))
            owners.addElement(owner);
    }

    public final void removeOwner(Component owner)
    {
        if (owners != null)
            owners.removeElement(owner);
    }

    public final MessageListener getListener()
    {
        return listener;
    }

    public final void setListener(MessageListener l)
    {
        listener = l;
    }

    private void mark(int bit, boolean modify)
    {
        if (modify)
            modified |= bit;
        else
            modified &= ~bit;
    }

    /**
     * The listener hears the change; owners without a listener are repainted.
     */
    private void changed(String property)
    {
        if (listener != null)
            listener.onMessage(property, this);
        // Every owner repaints; changes other than the colours and transparency also mark it for a
        // new layout, since they can alter its size.
        if (owners != null)
        {
            for (int i = 0; i < owners.size(); i++)
            {
                Component c = (Component) owners.elementAt(i);
                if (!"fgColor".equals(property) && !"bgColor".equals(property)
                        && !"transparency".equals(property))
                    c.setSizeDirty(true);
                c.repaint();
            }
        }
    }
}

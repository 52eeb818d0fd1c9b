/**
 * A label showing a line of text, an icon, or both, painted with the style of its current state
 * (font, colours, padding, alignment). Buttons and the other clickable labels extend it.
 */
public class TextLabel extends Component {

    /** Space in pixels between the icon and the text. */
    private static final int GAP = 2;

    private String text = "";
    private AbstractImage icon;
    /** 1 left, 4 centre, 3 right; -1 takes the style's alignment. */
    private int alignment = -1;
    /**
     * Where the text stands beside the icon, by side: 0 above, 1 left, 2 below, 3 right (the
     * default); 4 puts the text over the middle of the icon.
     */
    private int anchor = 3;
    private boolean bold;
    private boolean underlined;

    public TextLabel() {
        this("");
    }

    public TextLabel(String text) {
        setText(text);
        setStyleName("Label");
    }

    public TextLabel(AbstractImage icon) {
        this("");
        this.icon = icon;
    }

    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        // The same text again skips the new layout and repaint.
        if (!text.equals(this.text)) {
            this.text = text;
            setSizeDirty(true);
            repaint();
        }
    }

    public String getText() {
        return text;
    }

    /**
     * The label's text (same as getText).
     */
    public final String getLabel() {
        return text;
    }

    public void setIcon(AbstractImage icon) {
        // Compared by reference: a different image object lays the label out again.
        if (this.icon != icon) {
            this.icon = icon;
            setSizeDirty(true);
            repaint();
        }
    }

    public AbstractImage getIcon() {
        return icon;
    }

    /**
     * @param alignment 1 left, 4 centre, 3 right
     */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
        repaint();
    }

    public final int getAlignment() {
        // Without its own alignment the label takes the one of its current state's style.
        return alignment < 0 ? getPressedState().getAlignment() : alignment;
    }

    /**
     * @param anchor where the text stands beside the icon: 0 above, 1 left, 2 below, 3 right,
     * 4 over the icon
     */
    public final void setAnchor(int anchor) {
        this.anchor = anchor;
        setSizeDirty(true);
        repaint();
    }

    public final void setBold(boolean bold) {
        this.bold = bold;
        setSizeDirty(true);
        repaint();
    }

    public final void setUnderlined(boolean underlined) {
        // Underlining does not change the size, so unlike bold it only repaints.
        this.underlined = underlined;
        repaint();
    }

    /**
     * The label was clicked; buttons tell their listeners. A plain label does nothing.
     */
    void fireClick() {
    }

    /**
     * The icon to paint now; a button picks it by its state.
     */
    final AbstractImage currentIcon() {
        // A button picks its icon by its state; any other label keeps the one it was given.
        if (this instanceof ActionButton) {
            return ((ActionButton) this).resolveIcon();
        }
        return icon;
    }

    /**
     * The font of the current state: the state's font style (bold while a button is pressed) when
     * the style's font is a platform font, otherwise the style's own font.
     */
    final TextRenderer currentFont() {
        TextRenderer font = getPressedState().getFont();
        if (font instanceof FontStyle) {
            FontStyle fs = getRenderer();
            if (fs != null) {
                font = fs;
            }
            if (bold) {
                // Bold only applies to platform fonts; an image font is drawn as it is.
                font = ((FontStyle) font).highlighted();
            }
        }
        return font;
    }

    protected Renderer calcPreferredSize() {
        return labelSize(this);
    }

    public void onBindView(Event g) {
        paintLabel(g, this);
    }

    /**
     * The preferred size of a label: icon and text side by side (or stacked, by the anchor), plus
     * the padding.
     */
    static Renderer labelSize(TextLabel label) {
        ResponseData s = label.getStyle();
        TextRenderer font = label.currentFont();
        AbstractImage img = label.currentIcon();
        // Empty text is 0 wide and 0 high, so an icon-only label is not stretched to a line
        // height.
        int tw = label.text.length() > 0 ? font.measure(label.text) : 0;
        int th = label.text.length() > 0 ? font.getHeight() : 0;
        int iw = img != null ? img.getWidth() : 0;
        int ih = img != null ? img.getHeight() : 0;
        int w;
        int h;
        // With text or icon missing, or with anchor 4, both share one box as big as the larger of
        // each.
        if (img == null || tw == 0 || label.anchor == 4) {
            w = Math.max(tw, iw);
            h = Math.max(th, ih);
        } else if (label.anchor == 0 || label.anchor == 2) {
            w = Math.max(tw, iw);
            // Stacked: text 12 high over an icon 16 high gives 30.
            h = th + GAP + ih;
        } else {
            w = tw + GAP + iw;
            h = Math.max(th, ih);
        }
        // An empty label keeps one line's height, so it does not collapse: font height 12 with 2
        // px padding top and bottom gives 16.
        if (h == 0) {
            h = font.getHeight();
        }
        return new Renderer(w + s.getPadding(Margins.LEFT) + s.getPadding(Margins.RIGHT), h + s.getPadding(Margins.TOP) + s.getPadding(Margins.BOTTOM));
    }

    /**
     * Paints icon and text of a label inside its padding, aligned as the label says; the Event's
     * origin is the label's top left corner.
     */
    static void paintLabel(Event g, TextLabel label) {
        ResponseData s = label.getPressedState();
        TextRenderer font = label.currentFont();
        AbstractImage img = label.currentIcon();
        String text = label.text;
        int left = s.getPadding(Margins.LEFT);
        int top = s.getPadding(Margins.TOP);
        int aw = label.getWidth() - left - s.getPadding(Margins.RIGHT);
        int ah = label.getHeight() - top - s.getPadding(Margins.BOTTOM);
        int tw = text.length() > 0 ? font.measure(text) : 0;
        int th = text.length() > 0 ? font.getHeight() : 0;
        int iw = img != null ? img.getWidth() : 0;
        int ih = img != null ? img.getHeight() : 0;
        // With only one of the two, anchor 4 centres it in the content block.
        int anchor = (img == null || tw == 0) ? 4 : label.anchor;
        int cw;
        int ch;
        if (anchor == 4) {
            cw = Math.max(tw, iw);
            ch = Math.max(th, ih);
        } else if (anchor == 0 || anchor == 2) {
            cw = Math.max(tw, iw);
            ch = th + GAP + ih;
        } else {
            cw = tw + GAP + iw;
            ch = Math.max(th, ih);
        }
        // The content block is placed by the alignment and centred vertically.
        int x = left;
        // Any alignment other than 4 or 3 is drawn from the left.
        switch (label.getAlignment()) {
            case 4:
                // Content wider than the area gives a negative offset and overflows on both sides
                // alike.
                x = left + (aw - cw) / 2;
                break;
            case 3:
                x = left + aw - cw;
                break;
        }
        // An area 30 high with content 16 high puts the content 7 px below the padding.
        int y = top + (ah - ch) / 2;
        int ix;
        int iy;
        int tx;
        int ty;
        switch (anchor) {
            case 0:
                tx = x + (cw - tw) / 2;
                ty = y;
                ix = x + (cw - iw) / 2;
                iy = y + th + GAP;
                break;
            case 1:
                tx = x;
                ty = y + (ch - th) / 2;
                ix = x + tw + GAP;
                iy = y + (ch - ih) / 2;
                break;
            case 2:
                ix = x + (cw - iw) / 2;
                iy = y;
                tx = x + (cw - tw) / 2;
                ty = y + ih + GAP;
                break;
            case 3:
                ix = x;
                iy = y + (ch - ih) / 2;
                tx = x + iw + GAP;
                ty = y + (ch - th) / 2;
                break;
            default:
                ix = x + (cw - iw) / 2;
                iy = y + (ch - ih) / 2;
                tx = x + (cw - tw) / 2;
                ty = y + (ch - th) / 2;
                break;
        }
        if (img != null) {
            g.drawImage(img, ix, iy);
        }
        if (tw > 0) {
            g.setFont(font);
            // Disabled text is drawn halfway between the foreground and background colours.
            g.setColor(label.isEnabled() ? s.getFgColor() : mix(s.getFgColor(), s.getBgColor()));
            g.drawString(text, tx, ty);
            if (label.underlined) {
                // The underline lies on the last pixel row of the text's height.
                g.drawLine(tx, ty + th - 1, tx + tw, ty + th - 1);
            }
        }
    }

    /**
     * The colour half way between two colours (disabled text).
     */
    static int mix(int a, int b) {
        // Each channel is averaged on its own so no carry spills into the next.
        int r = (((a >> 16) & 0xff) + ((b >> 16) & 0xff)) / 2;
        int gr = (((a >> 8) & 0xff) + ((b >> 8) & 0xff)) / 2;
        int bl = ((a & 0xff) + (b & 0xff)) / 2;
        // The alpha byte is dropped. 0xFFFFFF and 0x000000 give 0x7F7F7F.
        return (r << 16) | (gr << 8) | bl;
    }
}

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * A text area: shows its text wrapped over as many rows as it needs (or a fixed number of rows),
 * masked when it holds a password. Selecting it edits the text in the platform's own text editor;
 * SearchBox adds typing in place.
 */
public class TextField extends Component implements KeyListener {

    /** MIDP TextField.PASSWORD: the text is shown as '*'. */
    private static final int PASSWORD = 0x10000;

    private String text = "";
    private int rows;
    private int columns;
    /**
     * Default limit on the text length, in characters.
     */
    private int maxSize = 65536;
    private int constraint;
    private boolean multiLine = true;
    private boolean growByContent = true;
    private boolean editing;
    /** 1 left, 4 centre, 3 right; -1 takes the style's alignment. */
    private int alignment = -1;
    /** The number of lines the text took when last measured; a change lays the screen out again. */
    private int lineCount = 1;
    private ButtonCommand toggleCommand;

    public TextField() {
        // One row, 20 columns wide.
        this("", 1, 20);
    }

    public TextField(String text) {
        this(text, 1, 20);
    }

    public TextField(int rows, int columns) {
        this("", rows, columns);
    }

    public TextField(String text, int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        setStyleName("TextField");
        setFocusable(true);
        // A null text becomes empty. The constructor neither cuts the text to maxSize nor counts
        // its lines.
        this.text = text == null ? "" : text;
    }

    /**
     * Sets the style name of the field (the theme style it is painted with).
     */
    public final void setLabel(String styleName) {
        setStyleName(styleName);
    }

    public String getText() {
        return text;
    }

    /**
     * Replaces the text; text beyond the maximum size is cut off.
     */
    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        // Cut by characters: with maxSize 140, a text of 150 keeps its first 140.
        if (text.length() > maxSize) {
            text = text.substring(0, maxSize);
        }
        this.text = text;
        textChanged();
    }

    /**
     * Sets the text the user entered in the platform's editor.
     */
    void setTextInternal(String text) {
        setText(text);
        onChanged();
    }

    /**
     * Called when an edit of the text has ended.
     */
    void onChanged() {
    }

    private void textChanged() {
        if (multiLine && growByContent) {
            // Only a change in the line count needs a new layout; otherwise a repaint is enough.
            // The width is at least 1, so wrapping before layout still works.
            int n = wrap(this, displayText(), Math.max(1, contentWidth())).size();
            if (n != lineCount) {
                lineCount = n;
                setSizeDirty(true);
                refresh();
                return;
            }
        }
        repaint();
    }

    public final void setRows(int rows) {
        this.rows = rows;
        setSizeDirty(true);
    }

    public final void setGrowByContent(boolean grow) {
        this.growByContent = grow;
        setSizeDirty(true);
    }

    public final void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        // Lowering the limit below the current length cuts the text through setText; raising it
        // leaves the text as it is.
        if (text.length() > maxSize) {
            setText(text);
        }
    }

    /**
     * @param constraint MIDP TextField constraints; PASSWORD (0x10000) masks the text
     */
    public void setConstraint(int constraint) {
        this.constraint = constraint;
        repaint();
    }

    public final void setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
        setSizeDirty(true);
    }

    /**
     * @param alignment 1 left, 4 centre, 3 right
     */
    public final void setAlignment(int alignment) {
        this.alignment = alignment;
        repaint();
    }

    public final boolean isEditing() {
        return editing;
    }

    public final void setEditing(boolean editing) {
        this.editing = editing;
        repaint();
    }

    /**
     * Ends an edit: the field tells onChanged and is painted anew.
     */
    public final void endEdit() {
        // editing is cleared before onChanged so an override already sees the edit as over.
        editing = false;
        onChanged();
        updateDisplay();
    }

    /**
     * Paints the field again after its text, cursor or mode changed.
     */
    public final void updateDisplay() {
        repaint();
    }

    /**
     * The command that ends (or starts) editing the field in place; SearchBox puts it on the
     * screen while it is edited.
     */
    public final ButtonCommand getToggleCommand() {
        if (toggleCommand == null) {
            toggleCommand = new ButtonCommand("Done") {
                public void actionPerformed(TaskResult evt) {
                    onSelect();
                    evt.cancel();
                }
            };
        }
        return toggleCommand;
    }

    /**
     * The x where the text starts inside the field.
     */
    public final int getLeftInset() {
        return getStyle().getPadding(Margins.LEFT);
    }

    /**
     * Selecting the field opens the platform's text editor on it.
     */
    protected void onSelect() {
        DisplayInfo.getPlatform().editText(this, maxSize, constraint, text);
    }

    /**
     * FIRE on a plain field opens the editor; SearchBox types in place instead.
     */
    public void keyPressed(int keyCode) {
        // A SearchBox types in place, so FIRE must not open the platform editor on it.
        if (!(this instanceof SearchBox) && DisplayInfo.getInstance().getGameAction(keyCode) == Canvas.FIRE) {
            onSelect();
        }
    }

    protected Renderer calcPreferredSize() {
        return fieldSize(this);
    }

    public void onBindView(Event g) {
        paintField(g, this);
    }

    // ------------------------------------------------------------------ drawing helpers

    final TextRenderer currentFont() {
        TextRenderer font = getPressedState().getFont();
        if (font instanceof FontStyle) {
            // The renderer replaces only a platform font; an image font is kept as the style gives
            // it.
            FontStyle fs = getRenderer();
            if (fs != null) {
                font = fs;
            }
        }
        return font;
    }

    /**
     * The text as shown: masked for passwords; a character still being typed by multi-tap stays
     * visible.
     */
    final String displayText() {
        if ((constraint & PASSWORD) == 0) {
            return text;
        }
        StringBuffer sb = new StringBuffer();
        // -1 matches no index, so every character is masked unless a multi-tap key is pending.
        int shown = -1;
        if (this instanceof SearchBox && ((SearchBox) this).isPending()) {
            // The pending character is the one just before the cursor: "abc" with the cursor at 3
            // shows "**c".
            shown = ((SearchBox) this).getCursor() - 1;
        }
        for (int i = 0; i < text.length(); i++) {
            sb.append(i == shown ? text.charAt(i) : '*');
        }
        return sb.toString();
    }

    private int contentWidth() {
        ResponseData s = getStyle();
        int w = getWidth();
        // Before layout the width is 0, so it is estimated from the columns. The padding added
        // here is taken off again below: 20 columns with 'n' 6 px wide give 120.
        if (w <= 0) {
            w = columns * currentFont().getAdvance('n') + s.getPadding(Margins.LEFT) + s.getPadding(Margins.RIGHT);
        }
        return w - s.getPadding(Margins.LEFT) - s.getPadding(Margins.RIGHT);
    }

    /**
     * Breaks the text into lines no wider than width: at line breaks, after spaces where it can,
     * inside a word where it must. Each element is an int[] {start, end} into the text. A field
     * that is not multi-line keeps one line.
     */
    static Vector wrap(TextField f, String text, int width) {
        Vector lines = new Vector();
        if (!f.multiLine) {
            lines.addElement(new int[] {0, text.length()});
            return lines;
        }
        TextRenderer font = f.currentFont();
        int start = 0;
        int len = text.length();
        // start may reach len, so an empty text gives one empty line {0, 0} and a text ending in a
        // newline gets an empty last line. The count is never 0.
        while (start <= len) {
            int end = start;
            int lastSpace = -1;
            int w = 0;
            while (end < len && text.charAt(end) != '\n') {
                int cw = font.getAdvance(text.charAt(end));
                // end > start puts at least one character on each line, even one wider than the
                // width, so the loop always moves on.
                if (w + cw > width && end > start) {
                    break;
                }
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                w += cw;
                end++;
            }
            // The newline is left out of the line and skipped.
            if (end < len && text.charAt(end) == '\n') {
                lines.addElement(new int[] {start, end});
                start = end + 1;
                continue;
            }
            // lastSpace starts at -1, so only a space inside this line counts. The space is
            // dropped and the next line starts after it.
            if (end < len && lastSpace >= start) {
                lines.addElement(new int[] {start, lastSpace});
                start = lastSpace + 1;
                continue;
            }
            // No space to break at: the word is cut and the next line starts at the character that
            // did not fit. At width 30 with 6 px characters, "abcdefgh" gives "abcde" and "fgh".
            lines.addElement(new int[] {start, end});
            if (end >= len) {
                break;
            }
            start = end;
        }
        return lines;
    }

    /**
     * The preferred size: the number of columns wide, and the rows (or, growing with its content,
     * the lines of the text) high, plus the padding.
     */
    static Renderer fieldSize(TextField f) {
        ResponseData s = f.getStyle();
        TextRenderer font = f.currentFont();
        // The width comes from the columns, not the text, so growing with the content only adds
        // height.
        int w = f.columns * font.getAdvance('n');
        int n = 1;
        if (f.multiLine) {
            // Fewer than 1 row counts as 1. A one-line field ignores rows.
            n = Math.max(1, f.rows);
            if (f.growByContent) {
                // lineCount is stored here so textChanged compares against the count of the last
                // layout.
                f.lineCount = wrap(f, f.displayText(), Math.max(1, f.contentWidth())).size();
                n = Math.max(n, f.lineCount);
            }
        }
        return new Renderer(w + s.getPadding(Margins.LEFT) + s.getPadding(Margins.RIGHT),
                n * font.getHeight() + s.getPadding(Margins.TOP) + s.getPadding(Margins.BOTTOM));
    }

    /**
     * The x offset that keeps the cursor of a one-line field in view when its text is wider.
     */
    private static int scrollOffset(TextField f, String shown, int width) {
        if (f.multiLine || !(f instanceof SearchBox)) {
            // Only a one-line SearchBox scrolls; all other fields start at offset 0.
            return 0;
        }
        int cursor = Math.max(0, ((SearchBox) f).getCursor());
        int cx = f.currentFont().measure(shown, 0, Math.min(cursor, shown.length()));
        // Keeps the cursor 2 px inside the right edge: width 100 with the cursor at 130 shifts by
        // 32, putting it at 98.
        return cx > width - 2 ? cx - width + 2 : 0;
    }

    /**
     * Paints the text of the field inside its padding, line by line.
     */
    static void paintField(Event g, TextField f) {
        ResponseData s = f.getPressedState();
        TextRenderer font = f.currentFont();
        String shown = f.displayText();
        int left = s.getPadding(Margins.LEFT);
        int top = s.getPadding(Margins.TOP);
        int width = f.getWidth() - left - s.getPadding(Margins.RIGHT);
        int lh = font.getHeight();
        g.setFont(font);
        g.setColor(s.getFgColor());
        Vector lines = wrap(f, shown, Math.max(1, width));
        int align = f.alignment < 0 ? s.getAlignment() : f.alignment;
        int dx = scrollOffset(f, shown, width);
        for (int i = 0; i < lines.size(); i++) {
            int[] l = (int[]) lines.elementAt(i);
            String line = shown.substring(l[0], l[1]);
            int x = left - dx;
            // A scrolled field is drawn from the left, whatever its alignment. Any alignment other
            // than 1 or 4 is drawn to the right.
            if (dx == 0 && align != 1) {
                int lw = font.measure(line);
                x = align == 4 ? left + (width - lw) / 2 : left + width - lw;
            }
            g.drawString(line, x, top + i * lh);
        }
    }

    /**
     * Paints the cursor of a field being edited in place, and its input mode in the top right
     * corner.
     */
    static void paintCursor(Event g, TextField f) {
        if (!(f instanceof SearchBox) || !f.isEditing()) {
            return;
        }
        SearchBox box = (SearchBox) f;
        ResponseData s = f.getPressedState();
        TextRenderer font = f.currentFont();
        String shown = f.displayText();
        int left = s.getPadding(Margins.LEFT);
        int top = s.getPadding(Margins.TOP);
        int width = f.getWidth() - left - s.getPadding(Margins.RIGHT);
        int lh = font.getHeight();
        // The cursor is clamped into the text shown.
        int cursor = Math.max(0, Math.min(box.getCursor(), shown.length()));
        Vector lines = wrap(f, shown, Math.max(1, width));
        int line = lines.size() - 1;
        for (int i = 0; i < lines.size(); i++) {
            int[] l = (int[]) lines.elementAt(i);
            // A cursor equal to a line's end belongs to that line, so it is drawn at the end of
            // the wrapped line, not at the start of the next. Past every line it stays on the
            // last.
            if (cursor <= l[1]) {
                line = i;
                break;
            }
        }
        int[] l = (int[]) lines.elementAt(line);
        // Keeps the measured length from going negative.
        int from = Math.min(l[0], cursor);
        int x = left + font.measure(shown, from, cursor - from) - scrollOffset(f, shown, width);
        g.setColor(s.getFgColor());
        g.drawLine(x, top + line * lh, x, top + line * lh + lh - 1);
        String mode = box.getMode();
        int mw = font.measure(mode);
        g.setColor(s.getBgColor());
        // The mode is drawn on a box of the background colour so it stays readable over the text.
        g.fillRect(f.getWidth() - mw - 2, 0, mw + 2, lh);
        g.setColor(s.getFgColor());
        g.drawString(mode, f.getWidth() - mw - 1, 0);
    }
}

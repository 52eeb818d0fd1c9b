/*
 * A focusable text label drawn with a square box before its text, whose checked state FIRE toggles
 * with a repaint. Its preferred size widens the label's size by the box and gap, and painting
 * draws the box, a tick when checked, then the label shifted right of the box.
 */
import javax.microedition.lcdui.Canvas;

/**
 * A label with a box in front that FIRE (or a tap) ticks and unticks.
 */
public class CheckBox extends TextLabel {

    /** Space in pixels between the box and the text. */
    private static final int GAP = 4;

    private boolean checked;

    public CheckBox(String text) {
        super(text);
        setStyleName("CheckBox");
        setFocusable(true);
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
        repaint();
    }

    protected void onSelect() {
        setChecked(!checked);
    }

    public void keyPressed(int keyCode) {
        if (DisplayInfo.getInstance().getGameAction(keyCode) == Canvas.FIRE) {
            onSelect();
        }
    }

    private int boxSize() {
        // The box follows the font: a 14-pixel font gives 10, and any font under 12 pixels gives
        // the minimum 8.
        return Math.max(8, currentFont().getHeight() - 4);
    }

    protected Renderer calcPreferredSize() {
        Renderer r = labelSize(this);
        int box = boxSize();
        ResponseData s = getStyle();
        // The box's height counts with the top and bottom padding, so a tall box is never clipped.
        return new Renderer(r.getWidth() + box + GAP,
                Math.max(r.getHeight(), box + s.getPadding(Margins.TOP) + s.getPadding(Margins.BOTTOM)));
    }

    /**
     * Paints the box at the left, ticked when checked, then the label beside it.
     */
    public void onBindView(Event g) {
        ResponseData s = getPressedState();
        int box = boxSize();
        int x = s.getPadding(Margins.LEFT);
        int y = (getHeight() - box) / 2;
        g.setColor(0xffffff);
        g.fillRect(x, y, box, box);
        g.setColor(s.getFgColor());
        g.drawRect(x, y, box - 1, box - 1);
        if (checked) {
            g.drawLine(x + 2, y + box / 2, x + box / 2 - 1, y + box - 3);
            g.drawLine(x + box / 2 - 1, y + box - 3, x + box - 3, y + 2);
            // Each stroke is drawn twice, one pixel higher, so the tick is two pixels thick.
            g.drawLine(x + 2, y + box / 2 - 1, x + box / 2 - 1, y + box - 4);
            g.drawLine(x + box / 2 - 1, y + box - 4, x + box - 3, y + 1);
        }
        int off = box + GAP;
        // The width shrinks while the label paints so its text fits the space beside the box; the
        // last line restores it.
        setWidth(getWidth() - off);
        g.translate(off, 0);
        paintLabel(g, this);
        g.translate(-off, 0);
        setWidth(getWidth() + off);
    }
}

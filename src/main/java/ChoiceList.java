import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * A list of items, one per row, of which one is selected. UP and DOWN move the selection, FIRE
 * (or a tap on a row) chooses it and tells the listeners with a TaskResult holding the list.
 * Rows are painted by the cell renderer (an ItemBinder); the default one shows each item's
 * toString(). The list is its own model (getModel).
 */
public class ChoiceList extends Component {

    private final Vector items;
    /**
     * -1 means nothing is selected: the state of an empty list, or one cleared with
     * setSelectedIndex(-1).
     */
    private int selectedIndex = -1;
    private final EventDispatcher actionListeners = new EventDispatcher();
    /** The listener set with setListener, kept to replace it. */
    private ActionListener listener;
    private ItemBinder renderer;
    private final TextLabel defaultCell = new TextLabel();
    /** Space in pixels between two rows. */
    private int itemGap = 1;
    /** The row size found by the last measuring; measuring is set while it runs. */
    private int itemWidth;
    private int itemHeight;
    private boolean measuring;
    /** Set when the last key moved the selection. */
    private boolean moved;

    public ChoiceList() {
        this(new Vector());
    }

    /**
     * @param items the items shown; the list keeps this Vector as its model
     */
    public ChoiceList(Vector items) {
        // A null Vector gives an empty list. Otherwise the caller's Vector is shared, and changes
        // made to it directly do not mark the size dirty.
        this.items = items != null ? items : new Vector();
        if (this.items.size() > 0) {
            selectedIndex = 0;
        }
        setStyleName("List");
        setFocusable(true);
    }

    // ------------------------------------------------------------------ model

    /**
     * The model of the list: the list itself.
     */
    public final ChoiceList getModel() {
        return this;
    }

    public final Object getItemAt(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.elementAt(index);
    }

    public final int getItemCount() {
        return items.size();
    }

    /**
     * Adds an item at the end; the first item added becomes the selected one.
     */
    public final void append(Object item) {
        items.addElement(item);
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        changed();
    }

    /**
     * Removes the item at the index; the selection stays on the same row, or the last one.
     */
    public final void removeItem(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        items.removeElementAt(index);
        // Removing the last row moves the selection up one; emptying the list leaves -1.
        if (selectedIndex >= items.size()) {
            selectedIndex = items.size() - 1;
        }
        changed();
    }

    private void changed() {
        setSizeDirty(true);
        refresh();
    }

    // ------------------------------------------------------------------ selection

    /**
     * @return the selected row, or -1 when the list is empty
     */
    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void setSelectedIndex(int index) {
        // -1 is accepted and clears the selection; anything else outside 0..size-1 throws.
        if (index < -1 || index >= items.size()) {
            throw new IllegalArgumentException("Illegal list index: " + index);
        }
        selectedIndex = index;
        showSelected();
        repaint();
    }

    /**
     * @return the selected item, or null when none is selected
     */
    public final Object getSelectedItem() {
        return getItemAt(selectedIndex);
    }

    public final void addActionListener(ActionListener l) {
        actionListeners.addListener(l);
    }

    /**
     * Sets the listener told when an item is chosen, in place of the one set before.
     */
    public final void setListener(ActionListener l) {
        if (listener != null) {
            // Only the listener set here is removed; those added with addActionListener stay.
            actionListeners.removeListener(listener);
        }
        listener = l;
        if (l != null) {
            actionListeners.addListener(l);
        }
    }

    /**
     * Tells the listeners that the selected item was chosen.
     */
    private void fireAction() {
        // Nothing is chosen when the list is empty or the selection is cleared.
        if (selectedIndex >= 0) {
            actionListeners.fireEvent(new TaskResult(this));
        }
    }

    // ------------------------------------------------------------------ rendering

    public final void setCellRenderer(ItemBinder renderer) {
        this.renderer = renderer;
        setSizeDirty(true);
    }

    /**
     * The renderer rows are painted with; the default one when none was set (or when asked for
     * with useDefault and none was set).
     */
    public final ItemBinder getCellRenderer(boolean useDefault) {
        // With useDefault false, null is returned when no renderer was set.
        return renderer != null || !useDefault ? renderer : DEFAULT;
    }

    public final int getItemGap() {
        return itemGap;
    }

    /**
     * Whether the selection stays at a fixed place while the rows move under it; this list moves
     * the selection over the rows.
     */
    public final boolean getFixedSelection() {
        return false;
    }

    /** Shows each item's toString() in a label with the list's styles. */
    private static final ItemBinder DEFAULT = new ItemBinder() {
        public Component bindItem(ChoiceList list, Object data, int index, boolean selected) {
            // One label is shared by every row, so a returned cell is only valid until the next
            // bindItem call.
            TextLabel cell = list.defaultCell;
            cell.setText(data == null ? "" : data.toString());
            cell.setStyle(selected && list.hasFocus() ? list.getSelectedStyle() : list.getStyle());
            return cell;
        }
    };

    /**
     * Measures the cells: the widest and the tallest one give the row size. A renderer that asks
     * for the row size while it is measured gets the size measured before.
     */
    private void measureItems() {
        if (measuring) {
            return;
        }
        measuring = true;
        try {
            int w = 0;
            int h = 0;
            ItemBinder r = getCellRenderer(true);
            for (int i = 0; i < items.size(); i++) {
                Component c = r.bindItem(this, items.elementAt(i), i, i == selectedIndex);
                if (c != null) {
                    // Cells are reused from item to item, so the cached size must be dropped
                    // before each one is measured.
                    c.setSizeDirty(true);
                    w = Math.max(w, c.getPreferredWidth());
                    h = Math.max(h, c.getPreferredHeight());
                }
            }
            // With no items, or only null cells, a row gets the height of a one-space label, so an
            // empty list still has a height.
            if (h == 0) {
                defaultCell.setText(" ");
                defaultCell.setSizeDirty(true);
                h = defaultCell.getPreferredHeight();
            }
            itemWidth = w;
            itemHeight = h;
        } finally {
            measuring = false;
        }
    }

    /**
     * The width of a row: the widest cell.
     */
    public final int getItemWidth() {
        measureItems();
        return itemWidth;
    }

    /**
     * The height of a row: the tallest cell (the height of an empty row when there are none).
     */
    public final int getItemHeight() {
        measureItems();
        return itemHeight;
    }

    protected Renderer calcPreferredSize() {
        int n = items.size();
        int rowH = getItemHeight();
        // n rows with n-1 gaps; e.g. 3 rows of 20 pixels with gap 1 give 62. An empty list keeps
        // room for one row.
        return new Renderer(getItemWidth(), n == 0 ? rowH : n * rowH + (n - 1) * itemGap);
    }

    /**
     * The list itself looks the same focused or not: the focus shows on the selected row.
     */
    public ResponseData getPressedState() {
        return getStyle();
    }

    public void onBindView(Event g) {
        paintCells(this, g, null, this, selectedIndex, items.size(), getCellRenderer(true),
                itemGap, getFixedSelection());
    }

    /**
     * Paints count rows of the model, one under the other, each through the renderer, with gap
     * pixels between them; only the rows inside the clip are painted. The Event's origin is the
     * owner's top left corner and every row is as wide as the owner. A fixed selection keeps the
     * selected row at the top, the rows before it scrolled away.
     */
    static void paintCells(Component owner, Event g, EventContext area, ChoiceList model,
            int selected, int count, ItemBinder renderer, int gap, boolean fixed) {
        if (renderer == null) {
            renderer = DEFAULT;
        }
        int rowH = model.getItemHeight();
        int x = area != null ? area.getX() : 0;
        int y = area != null ? area.getY() : 0;
        int width = area != null ? area.getSize().getWidth() : owner.getWidth();
        // With a fixed selection the rows before the selected one are skipped, so the selected row
        // is drawn at y.
        int first = fixed && selected > 0 ? selected : 0;
        int clipY = g.getClipY();
        int clipH = g.getClipHeight();
        int cx = g.getClipX();
        int cw = g.getClipWidth();
        for (int i = first; i < count; i++) {
            int top = y + (i - first) * (rowH + gap);
            // Rows run top to bottom, so the first row below the clip ends the loop. Rows above
            // the clip are skipped without being bound.
            if (top >= clipY + clipH) {
                break;
            }
            if (top + rowH <= clipY) {
                continue;
            }
            Component c = renderer.bindItem(model, model.getItemAt(i), i, i == selected);
            if (c == null) {
                continue;
            }
            // The shared cell takes the row size before painting; a ListPanel must lay out its
            // children for that size.
            c.setWidth(width);
            c.setHeight(rowH);
            if (c instanceof ListPanel) {
                ((ListPanel) c).layoutContainer();
            }
            g.clipRect(x, top, width, rowH);
            g.translate(x, top);
            c.paint(g);
            g.translate(-x, -top);
            // The saved clip is restored after each row, because clipRect only narrows the clip.
            g.setClip(cx, clipY, cw, clipH);
        }
    }

    // ------------------------------------------------------------------ keys and pointer

    /**
     * Scrolls the screen so that the selected row is visible.
     */
    private void showSelected() {
        if (selectedIndex >= 0) {
            int rowH = getItemHeight();
            // Row i starts at i * (rowH + gap); e.g. row 4 with 20-pixel rows and gap 1 starts at
            // 84.
            scrollRectToVisible(0, selectedIndex * (rowH + itemGap), getWidth(), rowH);
        }
    }

    /**
     * UP and DOWN move the selection inside the list (the focus leaves the list past its ends).
     */
    public void onKeyDown(int keyCode) {
        int action = DisplayInfo.getInstance().getGameAction(keyCode);
        // Cleared first so that a key at either end of the list reports no move, and the screen
        // can take the focus away.
        moved = false;
        if (action == Canvas.UP && selectedIndex > 0) {
            selectedIndex--;
            moved = true;
        } else if (action == Canvas.DOWN && selectedIndex < items.size() - 1) {
            selectedIndex++;
            moved = true;
        }
        if (moved) {
            showSelected();
            repaint();
        }
    }

    public void onKeyRepeat(int keyCode) {
        onKeyDown(keyCode);
    }

    /**
     * True once after a key moved the selection inside the list, so the screen leaves the focus
     * here.
     */
    final boolean movedSelection() {
        boolean m = moved;
        // Reading clears the flag, so each move is reported only once.
        moved = false;
        return m;
    }

    public void keyPressed(int keyCode) {
        if (DisplayInfo.getInstance().getGameAction(keyCode) == Canvas.FIRE) {
            fireAction();
        }
    }

    /**
     * A tap selects the row under the pointer and chooses it.
     */
    public void onPointerReleased(int px, int py) {
        int rowH = getItemHeight();
        // py is measured from the list's top; e.g. with 20-pixel rows and gap 1, y 45 falls in row
        // 2. A tap on a gap counts as the row above it.
        int row = py / (rowH + itemGap);
        if (row >= 0 && row < items.size()) {
            selectedIndex = row;
            repaint();
            fireAction();
        }
    }
}

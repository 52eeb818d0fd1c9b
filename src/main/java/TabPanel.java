import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

/**
 * A tab view: a list of tabs above a content area that shows the content of the selected tab.
 * LEFT and RIGHT (or a tap on a tab) select another tab; its content then replaces the one shown.
 * The tab list is painted through the look and feel (RequestListener) with StatusItemFactory
 * making the tab cells.
 */
final class TabPanel extends ListPanel {

    /** The tabs; each item is the tab's ActionButton. */
    private final ChoiceList list = new ChoiceList();
    /** Shows the selected tab's content in its centre. */
    private final ListPanel container = new ListPanel(new HeaderBar());
    /** Maps each tab to its content. */
    private final Hashtable itemMap = new Hashtable();
    private final ItemSelectListener selectListener = new ItemSelectListener(this);
    private final EventHandler painter = new RequestListener(this);
    private final Component strip = new Component() {
        protected Renderer calcPreferredSize() {
            int n = list.getItemCount();
            // One row per tab, each an item height plus the gap tall. An empty list still reserves
            // one row, so the strip never has zero height. Three tabs of height 20 with gap 2 give
            // 66.
            return new Renderer(getWidth(), Math.max(1, n) * (list.getItemHeight() + list.getItemGap()));
        }

        public void onBindView(Event g) {
            painter.onRequest(g, new EventContext(0, 0, getWidth(), getHeight()));
        }

        public void onKeyDown(int keyCode) {
            int action = DisplayInfo.getInstance().getGameAction(keyCode);
            int sel = list.getSelectedIndex();
            // LEFT on the first tab and RIGHT on the last do nothing; selection does not wrap
            // around.
            if (action == Canvas.LEFT && sel > 0) {
                select(sel - 1);
            } else if (action == Canvas.RIGHT && sel < list.getItemCount() - 1) {
                select(sel + 1);
            }
        }

        public void onPointerReleased(int px, int py) {
            // Rows are all the same height, so the row is py over the row height: with height 20
            // and gap 2, py 45 gives row 2. Taps below the last tab are ignored.
            int row = py / (list.getItemHeight() + list.getItemGap());
            if (row >= 0 && row < list.getItemCount()) {
                select(row);
            }
        }
    };

    TabPanel() {
        super(new LayoutSpacing(2));
        list.setCellRenderer(new StatusItemFactory(this));
        strip.setFocusable(true);
        addComponent(strip);
        addComponent(container);
    }

    /**
     * Adds a tab with its content; the first tab added is shown at once.
     */
    public final void addTab(ActionButton tab, Component content) {
        itemMap.put(tab, content);
        list.append(tab);
        if (list.getItemCount() == 1) {
            // The first tab is announced as a change from -1 (none) to 0, so its content is shown
            // without a call to select.
            selectListener.selectionChanged(-1, 0);
        }
        // The strip's height depends on the tab count, so it is measured again.
        strip.setSizeDirty(true);
        revalidate();
    }

    private void select(int index) {
        // The old index is read before the change so the listener knows which content to take
        // away.
        int old = list.getSelectedIndex();
        list.setSelectedIndex(index);
        selectListener.selectionChanged(old, index);
        strip.repaint();
    }

    static ChoiceList getList(TabPanel view) {
        return view.list;
    }

    static ChoiceList getItemList(TabPanel view) {
        return view.list;
    }

    static ListPanel getContainer(TabPanel view) {
        return view.container;
    }

    static Hashtable getItemMap(TabPanel view) {
        return view.itemMap;
    }
}

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The layout arithmetic the screens rest on: the box layout (LayoutSpacing) along either axis,
 * the border layout (HeaderBar) and the grid (GridLayout), with the panel's padding and the
 * children's margins.
 */
public class ToolkitLayoutTest {

    /**
     * Sets padding and margin through the component's style object.
     */
    static Component styled(Component c, int padding, int margin) {
        ResponseData s = new ResponseData();
        s.setPadding(padding);
        s.setMargin(margin);
        c.setStyle(s);
        return c;
    }

    /** A component of a fixed preferred size with the given margin around it. */
    static Component box(final int w, final int h, int margin) {
        return styled(new Component() {
            protected Renderer calcPreferredSize() {
                return new Renderer(w, h);
            }
        }, 0, margin);
    }

    /** A panel of the given size and padding holding the children, laid out. */
    static ListPanel panel(Layout layout, int w, int h, int padding, Component[] children, String[] where) {
        // The panel itself gets padding only; its margin stays 0.
        ListPanel p = (ListPanel) styled(new ListPanel(layout), padding, 0);
        for (int i = 0; i < children.length; i++) {
            if (where == null) {
                p.addComponent(children[i]);
            } else {
                p.addComponent(where[i], children[i]);
            }
        }
        p.setWidth(w);
        p.setHeight(h);
        // The size must be set before layoutContainer places the children inside it.
        p.layoutContainer();
        return p;
    }

    static String bounds(Component c) {
        return c.getX() + "," + c.getY() + " " + c.getWidth() + "x" + c.getHeight();
    }

    @Test
    public void boxLayoutStacksColumnsAndRowsInsidePaddingAndMargins() {
        Component a = box(30, 10, 2);
        Component b = box(50, 20, 0);
        Component hidden = box(99, 99, 0);
        hidden.setVisible(false);
        ListPanel column = panel(new LayoutSpacing(2), 100, 200, 4, new Component[] {a, hidden, b}, null);
        // a column: preferred heights one under the other, full width less padding and margins
        assertEquals("6,6 88x10", bounds(a));
        assertEquals("4,18 92x20", bounds(b));
        assertEquals("0x0", hidden.getWidth() + "x" + hidden.getHeight());
        // Widest child 50 plus padding 8; height is 10 + 2 * 2 for a, plus 20 for b, plus 8 for
        // padding.
        assertEquals(50 + 8, column.getPreferredWidth());
        assertEquals(14 + 20 + 8, column.getPreferredHeight());

        a = box(30, 10, 2);
        b = box(50, 20, 0);
        ListPanel row = panel(new LayoutSpacing(1), 100, 40, 4, new Component[] {a, b}, null);
        // In a row a spans the height 40 - 8 - 4 = 28. b starts after a's 2 + 30 + 2, at 4 + 34 =
        // 38.
        assertEquals("6,6 30x28", bounds(a));
        assertEquals("38,4 50x32", bounds(b));
        assertEquals(34 + 50 + 8, row.getPreferredWidth());
        assertEquals(20 + 8, row.getPreferredHeight());

        // a column that does not scroll, too short for its children, leaves its tallest scrolling
        // child only the room the others leave: that child scrolls its content
        ListPanel list = (ListPanel) styled(new ListPanel(new LayoutSpacing(2)), 0, 0);
        list.setScrollable(true);
        list.addComponent(box(10, 300, 0));
        a = box(10, 30, 0);
        panel(new LayoutSpacing(2), 100, 100, 0, new Component[] {a, list}, null);
        // a keeps its preferred 30 px, and the list gets the remaining 70 px of the 100.
        assertEquals("0,30 100x70", bounds(list));
        assertTrue(list.isScrollableY());
    }

    @Test
    public void borderLayoutGivesEdgesTheirSizeAndTheCentreTheRest() {
        Component n = box(40, 10, 0);
        Component s = box(40, 12, 0);
        Component w = box(20, 5, 0);
        Component e = box(15, 5, 1);
        Component c = box(30, 30, 0);
        ListPanel p = panel(new HeaderBar(), 100, 100, 2, new Component[] {n, s, w, e, c},
                new String[] {"North", "South", "West", "East", "Center"});
        // East carries margin 1: x = 100 - 2 - 1 - 15 = 82, y = 12 + 1, height 74 - 2. Centre
        // width is 96 - 20 - 17 = 59.
        assertEquals("2,2 96x10", bounds(n));
        assertEquals("2,86 96x12", bounds(s));
        assertEquals("2,12 20x74", bounds(w));
        assertEquals("82,13 15x72", bounds(e));
        assertEquals("22,12 59x74", bounds(c));
        // West 20, centre 30, East 15 plus margin 2, and padding 4.
        assertEquals(20 + 30 + 17 + 4, p.getPreferredWidth());
        assertEquals(10 + 12 + 30 + 4, p.getPreferredHeight());
        // a child removed from the panel is no longer placed
        p.remove(n);
        p.layoutContainer();
        // Without North, West starts at the top padding and runs to South: 100 - 2 - 2 - 12 = 84.
        assertEquals("2,2 20x84", bounds(w));
    }

    @Test
    public void gridSharesTheSpaceAndGrowsRowsForExtraChildren() {
        Component[] cells = new Component[7];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = box(10 + i, 8, i == 4 ? 1 : 0);
        }
        // The grid is asked for 2 rows of 3, but 7 children take 3 rows. Each cell is 96 / 3 = 32
        // wide and 60 / 3 = 20 high.
        ListPanel p = panel(new GridLayout(2, 3), 96, 60, 0, cells, null);
        // 7 children in 3 columns need 3 rows of 20 px; columns of 32 px
        assertEquals("0,0 32x20", bounds(cells[0]));
        // cells[4] is column 1, row 1, and is inset by its margin 1: 32 + 1, 20 + 1, 32 - 2 by 20
        // - 2.
        assertEquals("33,21 30x18", bounds(cells[4]));
        assertEquals("0,40 32x20", bounds(cells[6]));
        // The widest preferred cell, cells[6] at 16, times 3 columns. The tallest is cells[4] at 8
        // + 2, times 3 rows.
        assertEquals(16 * 3, p.getPreferredWidth());
        assertEquals(10 * 3, p.getPreferredHeight());
        // one row of three with five children lays out two rows, and asks for both
        cells = new Component[5];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = box(10, 8, 0);
        }
        p = panel(new GridLayout(1, 3), 96, 40, 0, cells, null);
        // The fourth child wraps to the second row, which starts at half of the 40 px.
        assertEquals("0,20 32x20", bounds(cells[3]));
        assertEquals(8 * 2, p.getPreferredHeight());
    }
}

/**
 * Box layout: places the children one after another along one axis, 1 for a row (left to right),
 * 2 for a column (top to bottom). In a row each child gets its preferred width and the full
 * height; in a column its preferred height and the full width. A column that does not scroll
 * itself and is too short for its children gives its tallest vertically scrolling child only the
 * height the others leave, so that child scrolls its content.
 */
public final class LayoutSpacing extends Layout
{
    /** Children side by side. */
    static final int X_AXIS = 1;

    /**
     * Any axis other than X_AXIS is laid out as a column.
     */
    private final int axis;

    public LayoutSpacing(int axis)
    {
        this.axis = axis;
    }

    public final void layoutChildren(ListPanel panel)
    {
        Margins pm = panel.getMargins();
        // Inner width and height: the panel size less scroll bar room and padding.
        int width = panel.getWidth() - panel.getHorizontalPadding() - pm.getOuter(Margins.LEFT)
                - pm.getOuter(Margins.RIGHT);
        int height = panel.getHeight() - panel.getVerticalPadding() - pm.getOuter(Margins.TOP)
                - pm.getOuter(Margins.BOTTOM);
        int x = pm.getOuter(Margins.LEFT);
        int y = pm.getOuter(Margins.TOP);
        int count = panel.size();
        // Only a column that does not scroll itself squeezes; a row or a scrolling column gives
        // every child its preferred size.
        Component squeezed = axis == X_AXIS || panel.scrollsVertically() ? null : squeezed(panel, height);
        int squeezedHeight = 0;
        if (squeezed != null)
            squeezedHeight = Math.max(0, squeezed.getPreferredHeight() - (preferredSize(panel).getHeight()
                    - pm.getOuter(Margins.TOP) - pm.getOuter(Margins.BOTTOM) - height));
        for (int i = 0; i < count; i++)
        {
            Component c = panel.getComponent(i);
            if (!c.isVisible())
            {
                // Hidden children get zero size and move neither x nor y.
                c.setWidth(0);
                c.setHeight(0);
                continue;
            }
            Margins m = c.getMargins();
            if (axis == X_AXIS)
            {
                x += m.getInner(Margins.LEFT);
                c.setX(x);
                c.setY(y + m.getInner(Margins.TOP));
                int w = c.getPreferredWidth();
                c.setWidth(w);
                // Row children stretch to the inner height less their top and bottom margins,
                // never below zero.
                c.setHeight(Math.max(0, height - m.getInner(Margins.TOP) - m.getInner(Margins.BOTTOM)));
                x += w + m.getInner(Margins.RIGHT);
            }
            else
            {
                y += m.getInner(Margins.TOP);
                c.setX(x + m.getInner(Margins.LEFT));
                c.setY(y);
                // Only the squeezed child differs from its preferred height; widths are clamped to
                // zero.
                int h = c == squeezed ? squeezedHeight : c.getPreferredHeight();
                c.setWidth(Math.max(0, width - m.getInner(Margins.LEFT) - m.getInner(Margins.RIGHT)));
                c.setHeight(h);
                y += h + m.getInner(Margins.BOTTOM);
            }
        }
    }

    /**
     * The tallest child that scrolls vertically, when the children need more than the height;
     * else null.
     */
    private Component squeezed(ListPanel panel, int height)
    {
        Component tallest = null;
        for (int i = 0; i < panel.size(); i++)
        {
            Component c = panel.getComponent(i);
            // Only visible ListPanels made to scroll vertically qualify; with equal heights the
            // first one found stays.
            if (c.isVisible() && c instanceof ListPanel && ((ListPanel) c).scrollsVertically()
                    && (tallest == null || c.getPreferredHeight() > tallest.getPreferredHeight()))
                tallest = c;
        }
        Margins pm = panel.getMargins();
        if (tallest == null
                || preferredSize(panel).getHeight() - pm.getOuter(Margins.TOP) - pm.getOuter(Margins.BOTTOM) <= height)
            return null;
        return tallest;
    }

    public final Dimension preferredSize(ListPanel panel)
    {
        int w = 0;
        int h = 0;
        int count = panel.size();
        for (int i = 0; i < count; i++)
        {
            Component c = panel.getComponent(i);
            if (!c.isVisible())
                continue;
            Margins m = c.getMargins();
            // Margins count toward the preferred size; hidden children add nothing.
            int cw = c.getPreferredWidth() + m.getInner(Margins.LEFT) + m.getInner(Margins.RIGHT);
            int ch = c.getPreferredHeight() + m.getInner(Margins.TOP) + m.getInner(Margins.BOTTOM);
            if (axis == X_AXIS)
            {
                w += cw;
                h = Math.max(h, ch);
            }
            else
            {
                h += ch;
                w = Math.max(w, cw);
            }
        }
        Margins pm = panel.getMargins();
        return new Dimension(w + pm.getOuter(Margins.LEFT) + pm.getOuter(Margins.RIGHT),
                h + pm.getOuter(Margins.TOP) + pm.getOuter(Margins.BOTTOM));
    }
}

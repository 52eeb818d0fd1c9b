/**
 * Border layout: a child added as "North" or "South" spans the top or bottom edge at its preferred
 * height, "West" and "East" take their preferred width between them, and "Center" fills the rest.
 */
public final class HeaderBar extends Layout
{
    /**
     * One slot per region; addConstraint clears every slot holding the component first, so a
     * component sits in at most one region.
     */
    private Component north;
    private Component south;
    private Component east;
    private Component west;
    private Component center;

    public final void addConstraint(Object constraint, Component component)
    {
        // Clearing first means moving a component from "West" to "East" leaves no stale entry; an
        // unknown or null constraint still throws afterwards, by which point the component has
        // already lost its old region.
        removeConstraint(component);
        if ("North".equals(constraint))
            north = component;
        else if ("South".equals(constraint))
            south = component;
        else if ("East".equals(constraint))
            east = component;
        else if ("West".equals(constraint))
            west = component;
        else if ("Center".equals(constraint))
            center = component;
        else
            throw new IllegalArgumentException("unknown constraint " + constraint);
    }

    public final void removeConstraint(Component component)
    {
        if (north == component) north = null;
        if (south == component) south = null;
        if (east == component) east = null;
        if (west == component) west = null;
        if (center == component) center = null;
    }

    /**
     * A child that is no longer in the panel is not placed.
     */
    private Component live(ListPanel panel, Component c)
    {
        // Hidden children are treated the same way, so both layoutChildren and preferredSize give
        // them no room.
        if (c == null || c.getParent() != panel || !c.isVisible())
            return null;
        return c;
    }

    public final void layoutChildren(ListPanel panel)
    {
        // top, bottom, left and right bound the free rectangle, which shrinks as each region is
        // placed in the order north, south, west, east, center; north and south therefore span the
        // full width, while west and east fit between them.
        Margins pm = panel.getMargins();
        int top = pm.getOuter(Margins.TOP);
        // Bottom and right also leave out the room the panel's own scroll bars take.
        int bottom = panel.getHeight() - panel.getVerticalPadding() - pm.getOuter(Margins.BOTTOM);
        int left = pm.getOuter(Margins.LEFT);
        int right = panel.getWidth() - panel.getHorizontalPadding() - pm.getOuter(Margins.RIGHT);
        Component n = live(panel, north);
        Component s = live(panel, south);
        Component e = live(panel, east);
        Component w = live(panel, west);
        Component c = live(panel, center);
        if (n != null)
        {
            Margins m = n.getMargins();
            int h = n.getPreferredHeight();
            place(n, left + m.getInner(Margins.LEFT), top + m.getInner(Margins.TOP),
                    right - left - m.getInner(Margins.LEFT) - m.getInner(Margins.RIGHT), h);
            // Example: padding top 2, north height 20 with inner margins 1 above and below: north
            // is placed at y 3 and top moves to 2 + 20 + 1 + 1 = 24.
            top += h + m.getInner(Margins.TOP) + m.getInner(Margins.BOTTOM);
        }
        if (s != null)
        {
            Margins m = s.getMargins();
            int h = s.getPreferredHeight();
            // South is anchored upward from the bottom edge, so its y is bottom minus its height
            // minus its bottom margin.
            place(s, left + m.getInner(Margins.LEFT), bottom - h - m.getInner(Margins.BOTTOM),
                    right - left - m.getInner(Margins.LEFT) - m.getInner(Margins.RIGHT), h);
            bottom -= h + m.getInner(Margins.TOP) + m.getInner(Margins.BOTTOM);
        }
        if (w != null)
        {
            Margins m = w.getMargins();
            int wd = w.getPreferredWidth();
            place(w, left + m.getInner(Margins.LEFT), top + m.getInner(Margins.TOP),
                    wd, bottom - top - m.getInner(Margins.TOP) - m.getInner(Margins.BOTTOM));
            left += wd + m.getInner(Margins.LEFT) + m.getInner(Margins.RIGHT);
        }
        if (e != null)
        {
            Margins m = e.getMargins();
            int wd = e.getPreferredWidth();
            // East is right-aligned in the same way south is bottom-aligned, then the right edge
            // moves left past it and its margins.
            place(e, right - wd - m.getInner(Margins.RIGHT), top + m.getInner(Margins.TOP),
                    wd, bottom - top - m.getInner(Margins.TOP) - m.getInner(Margins.BOTTOM));
            right -= wd + m.getInner(Margins.LEFT) + m.getInner(Margins.RIGHT);
        }
        if (c != null)
        {
            Margins m = c.getMargins();
            // Center takes whatever rectangle remains; if the other regions used it all, place
            // clamps the size to 0.
            place(c, left + m.getInner(Margins.LEFT), top + m.getInner(Margins.TOP),
                    right - left - m.getInner(Margins.LEFT) - m.getInner(Margins.RIGHT),
                    bottom - top - m.getInner(Margins.TOP) - m.getInner(Margins.BOTTOM));
        }
    }

    private static void place(Component c, int x, int y, int w, int h)
    {
        c.setX(x);
        c.setY(y);
        // Only width and height are clamped to 0; x and y are set as computed even when the room
        // has run out.
        c.setWidth(Math.max(0, w));
        c.setHeight(Math.max(0, h));
    }

    /**
     * A missing region counts as 0, so the sums in preferredSize need no null checks.
     */
    private static int prefW(Component c)
    {
        if (c == null)
            return 0;
        Margins m = c.getMargins();
        return c.getPreferredWidth() + m.getInner(Margins.LEFT) + m.getInner(Margins.RIGHT);
    }

    private static int prefH(Component c)
    {
        if (c == null)
            return 0;
        Margins m = c.getMargins();
        return c.getPreferredHeight() + m.getInner(Margins.TOP) + m.getInner(Margins.BOTTOM);
    }

    public final Dimension preferredSize(ListPanel panel)
    {
        Component n = live(panel, north);
        Component s = live(panel, south);
        Component e = live(panel, east);
        Component w = live(panel, west);
        Component c = live(panel, center);
        // Width is the widest of north, south or the middle row summed: north 100, west 30, center
        // 50, east 40 gives max(100, 120) = 120. Height stacks north and south over the tallest of
        // the middle row.
        int width = Math.max(Math.max(prefW(n), prefW(s)), prefW(w) + prefW(c) + prefW(e));
        int height = prefH(n) + prefH(s) + Math.max(prefH(c), Math.max(prefH(w), prefH(e)));
        Margins pm = panel.getMargins();
        // Only the panel's padding is added, not the scroll bar room that layoutChildren
        // subtracts.
        return new Dimension(width + pm.getOuter(Margins.LEFT) + pm.getOuter(Margins.RIGHT),
                height + pm.getOuter(Margins.TOP) + pm.getOuter(Margins.BOTTOM));
    }
}

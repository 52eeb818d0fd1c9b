import java.util.Vector;

/**
 * A container: holds child components, lets its Layout place them, paints them over its own
 * background, and scrolls when its content is larger than itself. A child may be replaced by
 * another through a transition (a Command run by a PendingRequest).
 */
public class ListPanel extends Component
{
    /** Width of the scroll bar painted at the right edge of a scrolling panel. */
    static final int SCROLLBAR = 4;

    /**
     * Children are kept in paint order: later ones paint on top and componentAt finds them first.
     */
    private final Vector children = new Vector();
    private Layout layout;
    private boolean scrollableX;
    private boolean scrollableY;
    private boolean scrollVisible = true;
    private boolean smoothScrolling = true;
    private boolean cycling = true;
    private boolean opaque = true;
    private boolean layoutValid;
    private int contentWidth;
    private int contentHeight;
    /** Transitions running in this panel (PendingRequest), created on the first one. */
    private Vector pending;

    public ListPanel()
    {
        this(new LayoutSpacing(LayoutSpacing.X_AXIS));
    }

    public ListPanel(Layout layout)
    {
        this.layout = layout;
    }

    public void setLayout(Layout layout)
    {
        this.layout = layout;
        for (int i = 0; i < children.size(); i++)
            layout.removeConstraint((Component) children.elementAt(i));
        invalidate();
    }

    // ------------------------------------------------------------------ children

    public void addComponent(Component c)
    {
        addComponent(children.size(), c);
    }

    /**
     * Adds a child at the given index (0 is the first).
     */
    public void addComponent(int index, Component c)
    {
        // A child is taken from another parent; adding a child that is already here moves it to
        // the new index instead of listing it twice.
        if (c.getParent() != null && c.getParent() != this)
            c.getParent().remove(c);
        else if (c.getParent() == this && children.contains(c))
            children.removeElement(c);
        // An index past the end appends.
        children.insertElementAt(c, Math.min(index, children.size()));
        c.setParent(this);
        BaseScreen s = getScreen();
        // A child is attached at once only when the screen is already initialized.
        if (s != null && s.isInitialized())
            attachTree(c);
        invalidate();
    }

    /**
     * Adds a child with a layout constraint, e.g. "Center" for HeaderBar.
     */
    public void addComponent(String constraint, Component c)
    {
        addComponent(c);
        // The constraint goes to the current layout after the child is added; layouts without
        // constraints ignore it.
        layout.addConstraint(constraint, c);
    }

    public void add(Component c)
    {
        addComponent(c);
    }

    public void add(String constraint, Component c)
    {
        addComponent(constraint, c);
    }

    public void addItem(Component c)
    {
        addComponent(c);
    }

    public void remove(Component c)
    {
        int i = children.indexOf(c);
        if (i < 0)
            return;
        BaseScreen s = getScreen();
        // The screen is told before the child leaves, while its parent is still this panel.
        if (s != null)
            s.onRemoved(c);
        children.removeElementAt(i);
        // The layout forgets the child's constraint, so a constraint layout no longer holds it.
        layout.removeConstraint(c);
        detachTree(c);
        c.setParent(null);
        invalidate();
    }

    public void removeItem(Component c)
    {
        remove(c);
    }

    public void removeAll()
    {
        // Removing from the end shifts no other element; the scroll position goes back to the top
        // afterwards.
        while (children.size() > 0)
            remove((Component) children.elementAt(children.size() - 1));
        setScrollY(0);
    }

    /** Removes every child. */
    public void clear()
    {
        removeAll();
    }

    /**
     * Empties the panel for new content (the panel's children are cleared; a relayout follows).
     */
    public void activate()
    {
        removeAll();
    }

    public Component getComponent(int index)
    {
        return (Component) children.elementAt(index);
    }

    public Component getComponentAt(int index)
    {
        return getComponent(index);
    }

    public int size()
    {
        return children.size();
    }

    public int getComponentCount()
    {
        return children.size();
    }

    public boolean contains(Component c)
    {
        return children.contains(c);
    }

    /**
     * Puts "to" in the place of "from" (used when a transition ends).
     */
    public void detach(Component from, Component to)
    {
        int i = children.indexOf(from);
        if (i < 0)
        {
            // When from is not a child, to is still added at the end unless it is already here.
            if (to != null && !children.contains(to))
                addComponent(to);
            return;
        }
        remove(from);
        // to takes the index that from had.
        if (to != null)
            addComponent(i, to);
    }

    /**
     * Replaces a child by another, animated by the given transition (null: at once).
     */
    public void replace(Component from, Component to, Command transition)
    {
        BaseScreen s = getScreen();
        // With no transition, no screen, or a screen not shown, the swap happens at once.
        if (transition == null || s == null || !s.isShown())
        {
            detach(from, to);
            revalidate();
            return;
        }
        // to gets from's bounds and its layout before the transition starts, so the animation
        // paints it at its final size.
        to.setX(from.getX());
        to.setY(from.getY());
        to.setWidth(from.getWidth());
        to.setHeight(from.getHeight());
        to.setOwner(this);
        if (to instanceof ListPanel)
            ((ListPanel) to).layoutContainer();
        PendingRequest request = new PendingRequest(this, this, from, to, transition);
        s.addPending(request);
    }

    static Vector getPending(ListPanel panel)
    {
        return panel.pending;
    }

    static void setPending(ListPanel panel, Vector v)
    {
        panel.pending = v;
    }

    // ------------------------------------------------------------------ layout

    /**
     * Marks this panel and its parents for a new layout.
     */
    public void invalidate()
    {
        layoutValid = false;
        setSizeDirty(true);
    }

    public void setSizeDirty(boolean dirty)
    {
        // Only marking dirty clears layoutValid; clearing the flag leaves it as it was.
        if (dirty)
            layoutValid = false;
        super.setSizeDirty(dirty);
    }

    /**
     * Places the children now (and those of child panels).
     */
    public void layoutContainer()
    {
        // The scroll bar takes room only when the content does not fit.
        Dimension d = layout.preferredSize(this);
        // The content size is taken before the children are placed; getScrollWidth and
        // getScrollHeight compare it with the panel's size.
        contentWidth = d.getWidth();
        contentHeight = d.getHeight();
        layout.layoutChildren(this);
        // Child panels are laid out after this layout has set their bounds.
        for (int i = 0; i < children.size(); i++)
        {
            Component c = (Component) children.elementAt(i);
            if (c instanceof ListPanel)
                ((ListPanel) c).layoutContainer();
        }
        layoutValid = true;
        // Keep the scroll position inside the new content.
        if (getScrollY() > 0 && getScrollY() > Math.max(0, getScrollHeight() - getHeight()))
            setScrollY(getScrollY());
    }

    /**
     * Lays the whole screen out again and repaints it.
     */
    public void revalidate()
    {
        BaseScreen s = getScreen();
        // A panel inside a screen lays out the whole screen; only the screen itself, or a panel
        // with no screen, lays itself out here.
        if (s != null && s != this)
        {
            s.revalidate();
            return;
        }
        layoutContainer();
        repaint();
    }

    public void refreshLayout()
    {
        revalidate();
    }

    /** Lays out this panel and repaints it. */
    public void relayout()
    {
        revalidate();
    }

    public void refresh()
    {
        revalidate();
    }

    protected Renderer calcPreferredSize()
    {
        Dimension d = layout.preferredSize(this);
        return new Renderer(d.getWidth(), d.getHeight());
    }

    /**
     * The horizontal room taken by the vertical scroll bar, 0 when none is shown.
     */
    public int getHorizontalPadding()
    {
        // The scroll bar takes room only when scrolling is on, the bar is visible and the
        // preferred height exceeds the actual height.
        if (scrollableY && scrollVisible && getPreferredHeight() > getHeight())
            return SCROLLBAR;
        return 0;
    }

    /**
     * The vertical room taken by the horizontal scroll bar, 0 when none is shown.
     */
    public int getVerticalPadding()
    {
        if (scrollableX && scrollVisible && getPreferredWidth() > getWidth())
            return SCROLLBAR;
        return 0;
    }

    // ------------------------------------------------------------------ scrolling

    public void setScrollable(boolean scrollable)
    {
        setScrollableY(scrollable);
    }

    public void setScrollableX(boolean scrollable)
    {
        scrollableX = scrollable;
        // Turning scrolling off also puts the position back to 0.
        if (!scrollable)
            super.setScrollX(0);
    }

    public void setScrollableY(boolean scrollable)
    {
        scrollableY = scrollable;
        if (!scrollable)
            super.setScrollY(0);
    }

    /** Whether the panel was made to scroll vertically, whatever its content now. */
    final boolean scrollsVertically()
    {
        return scrollableY;
    }

    public boolean isScrollableX()
    {
        // True only when scrolling is on and the content is wider than the panel;
        // scrollsVertically reports the setting alone.
        return scrollableX && getScrollWidth() > getWidth();
    }

    public boolean isScrollableY()
    {
        return scrollableY && getScrollHeight() > getHeight();
    }

    public void setScrollVisible(boolean visible)
    {
        scrollVisible = visible;
    }

    /**
     * Smooth scrolling moves the content in steps towards a focused child; without it the content
     * jumps.
     */
    public void setSmoothScrolling(boolean smooth)
    {
        smoothScrolling = smooth;
    }

    final boolean isSmoothScrolling()
    {
        return smoothScrolling;
    }

    /**
     * Cycling lets focus wrap from the last child to the first and back.
     */
    public void setCycling(boolean cycling)
    {
        this.cycling = cycling;
    }

    public boolean isCycling()
    {
        return cycling;
    }

    /**
     * A panel that is not opaque leaves its background unpainted.
     */
    public void setOpaque(boolean opaque)
    {
        this.opaque = opaque;
        // 255 paints the background fully, 0 leaves it transparent.
        getStyle().setBgTransparency(opaque ? 255 : 0);
    }

    /**
     * Scrolls the content so that the given y is at the top.
     */
    public void setScrollPosition(int position)
    {
        setScrollY(position);
    }

    protected int getScrollWidth()
    {
        // The scroll extent is never smaller than the panel, so short content gives no scroll
        // room.
        return Math.max(getWidth(), contentWidth);
    }

    protected int getScrollHeight()
    {
        return Math.max(getHeight(), contentHeight);
    }

    public void setScrollY(int value)
    {
        super.setScrollY(value);
    }

    public void setScrollX(int value)
    {
        super.setScrollX(value);
    }

    // ------------------------------------------------------------------ painting

    public void paint(Event g)
    {
        // A panel with no screen lays itself out when painted; on a screen, layout is left to
        // revalidate.
        if (!layoutValid && getScreen() == null)
            layoutContainer();
        paintBackground(g);
        onBindView(g);
        paintChildren(g);
        paintScrollbar(g);
    }

    protected void paintBackground(Event g)
    {
        if (opaque)
            super.paintBackground(g);
    }

    /**
     * Paints every visible child inside the current clip, shifted by the scroll position.
     */
    protected void paintChildren(Event g)
    {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int sx = getScrollX();
        int sy = getScrollY();
        for (int i = 0; i < children.size(); i++)
        {
            Component c = (Component) children.elementAt(i);
            // Children of zero size, such as hidden children in LayoutSpacing, are skipped.
            if (!c.isVisible() || c.getWidth() <= 0 || c.getHeight() <= 0)
                continue;
            int px = c.getX() - sx;
            int py = c.getY() - sy;
            // Child bounds are in content coordinates, shifted by the scroll position; children
            // wholly outside the clip are skipped.
            if (px >= cx + cw || py >= cy + ch || px + c.getWidth() <= cx || py + c.getHeight() <= cy)
                continue;
            g.clipRect(px, py, c.getWidth(), c.getHeight());
            g.translate(px, py);
            c.paint(g);
            g.translate(-px, -py);
            // The clip is restored after each child so one child's clip does not narrow the next.
            g.setClip(cx, cy, cw, ch);
        }
        // Transitions paint after the children, so they appear over them.
        if (pending != null)
        {
            for (int i = 0; i < pending.size(); i++)
            {
                ((PendingRequest) pending.elementAt(i)).forward(g);
            }
        }
    }

    private void paintScrollbar(Event g)
    {
        if (!scrollVisible)
            return;
        int h = getHeight();
        int total = getScrollHeight();
        if (scrollableY && total > h && h > 0)
        {
            // The thumb is proportional, at least 6 pixels. Example: height 100 and content 400
            // give a thumb of 25; at scroll 150 its top is 75 * 150 / 300 = 37.
            int thumb = Math.max(6, h * h / total);
            int pos = (h - thumb) * getScrollY() / Math.max(1, total - h);
            int fg = getStyle().getFgColor();
            g.setColor(0xdddddd);
            // The track fills the SCROLLBAR-wide strip at the right edge; the thumb is one pixel
            // narrower, in the foreground color.
            g.fillRect(getWidth() - SCROLLBAR, 0, SCROLLBAR, h);
            g.setColor(fg);
            g.fillRect(getWidth() - SCROLLBAR + 1, pos, SCROLLBAR - 1, thumb);
        }
    }

    /**
     * Limits the clip to the area where this panel shows its children (screen coordinates).
     */
    void clipChildren(Event g)
    {
        g.clipRect(getAbsoluteX() + getScrollX(), getAbsoluteY() + getScrollY(), getWidth(), getHeight());
    }

    // ------------------------------------------------------------------ focus helpers

    /**
     * Appends the focusable components of this panel, depth first in child order.
     */
    void collectFocusable(Vector out)
    {
        for (int i = 0; i < children.size(); i++)
        {
            Component c = (Component) children.elementAt(i);
            if (!c.isVisible())
                continue;
            // A focusable panel is listed before its own children.
            if (c.canFocus())
                out.addElement(c);
            if (c instanceof ListPanel)
                ((ListPanel) c).collectFocusable(out);
        }
    }

    /**
     * The innermost visible child at the screen point, or this panel.
     */
    Component componentAt(int px, int py)
    {
        // The search runs from last to first so the child painted on top wins.
        for (int i = children.size() - 1; i >= 0; i--)
        {
            Component c = (Component) children.elementAt(i);
            if (c.isVisible() && c.contains(px, py))
            {
                if (c instanceof ListPanel)
                    return ((ListPanel) c).componentAt(px, py);
                return c;
            }
        }
        return this;
    }
}

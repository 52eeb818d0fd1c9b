/**
 * The base of every widget: bounds relative to the parent ListPanel, the style of each state
 * (normal, selected, pressed), focus, keys, pointer and painting.
 *
 * Painting: paint(Event) draws the component with the Event's origin at its top-left corner
 * (background, then onBindView, the content hook that widgets override). paintComponent(Event)
 * paints it at its place on the screen; repaint() puts the component into the display's paint
 * queue, which calls paintComponent on the event thread.
 *
 * Keys reach the focused component of the shown screen: onKeyDown when a key goes down,
 * onKeyRepeat while it is held, onKeyUp and then keyPressed when it is released. Pointer events
 * arrive in coordinates relative to the component.
 */
public class Component
    implements Paintable
{
    private int x;
    private int y;
    private int width;
    private int height;
    private int scrollX;
    private int scrollY;
    private ListPanel parent;
    private BaseScreen screen;
    private String styleName = "";
    private ResponseData style;
    private ResponseData selectedStyle;
    private boolean focusable;
    private boolean selectable;
    private boolean highlightable;
    private boolean visible = true;
    private boolean enabled = true;
    private boolean focused;
    private boolean active;
    private boolean sizeDirty = true;
    private int preferredWidth;
    private int preferredHeight;
    private EventContext dirtyRegion;
    private boolean attached;

    public Component()
    {
    }

    // ------------------------------------------------------------------ bounds

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public void setX(int x)
    {
        this.x = x;
    }

    public void setY(int y)
    {
        this.y = y;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    /**
     * The screen x of this component's content origin: the parent's content origin plus x, minus
     * this component's own scroll (so getAbsoluteX() + getScrollX() is where the component's edge
     * is on the screen).
     */
    public int getAbsoluteX()
    {
        int base = 0;
        if (parent != null)
            base = parent.getAbsoluteX();
        // Example: with the parent's content origin at 10, x 5 and scrollX 3, this gives 12, and
        // the component's edge is at 15.
        return base + x - scrollX;
    }

    public int getAbsoluteY()
    {
        int base = 0;
        if (parent != null)
            base = parent.getAbsoluteY();
        return base + y - scrollY;
    }

    public int getScrollX()
    {
        return scrollX;
    }

    public int getScrollY()
    {
        return scrollY;
    }

    /**
     * Scrolls the content; the value is kept within the content.
     */
    protected void setScrollX(int value)
    {
        // The scroll stays within 0 to content size minus view size. Content 300 high in a
        // 100-high view gives 0 to 200; content no larger than the view pins the scroll at 0.
        int max = Math.max(0, getScrollWidth() - width);
        scrollX = Math.max(0, Math.min(value, max));
        repaint();
    }

    protected void setScrollY(int value)
    {
        int max = Math.max(0, getScrollHeight() - height);
        scrollY = Math.max(0, Math.min(value, max));
        repaint();
    }

    /**
     * The width of the content, which may be larger than the component when it scrolls.
     */
    protected int getScrollWidth()
    {
        return width;
    }

    protected int getScrollHeight()
    {
        return height;
    }

    public boolean isScrollableX()
    {
        return false;
    }

    public boolean isScrollableY()
    {
        return false;
    }

    /**
     * Scrolls the nearest scrolling container so that the given rectangle (in this component's
     * coordinates) is visible.
     */
    protected void scrollRectToVisible(int rx, int ry, int rw, int rh)
    {
        if (isScrollableY())
        {
            // Scrolls the least amount: the top is aligned when the rectangle starts above the
            // view, the bottom when it ends below. A rectangle taller than the view shows its top
            // if it began above, else its bottom.
            int sy = scrollY;
            if (ry < sy)
                sy = ry;
            else if (ry + rh > sy + height)
                sy = ry + rh - height;
            if (sy != scrollY)
                setScrollY(sy);
        }
        if (isScrollableX())
        {
            int sx = scrollX;
            if (rx < sx)
                sx = rx;
            else if (rx + rw > sx + width)
                sx = rx + rw - width;
            if (sx != scrollX)
                setScrollX(sx);
        }
        if (parent != null)
            parent.scrollRectToVisible(x + rx - scrollX, y + ry - scrollY, rw, rh);
    }

    /** True when the screen point lies inside this component. */
    public boolean contains(int px, int py)
    {
        // Adding the scroll back cancels the one getAbsoluteX takes off, which gives the
        // component's edge.
        int sx = getAbsoluteX() + scrollX;
        int sy = getAbsoluteY() + scrollY;
        return px >= sx && px < sx + width && py >= sy && py < sy + height;
    }

    // ------------------------------------------------------------------ hierarchy

    public ListPanel getParent()
    {
        return parent;
    }

    /** The container holding this component (same as getParent). */
    public ListPanel getContainer()
    {
        return parent;
    }

    public void setParent(ListPanel parent)
    {
        this.parent = parent;
    }

    /**
     * Sets the panel this component belongs to while a transition shows it (null when it ends).
     */
    public void setOwner(ListPanel owner)
    {
        // Writes the same field as setParent, so the owner also drives getAbsoluteX, getScreen and
        // size propagation.
        this.parent = owner;
    }

    /**
     * The screen this component is on: the one bound with setScreen, else the parent's.
     */
    public BaseScreen getScreen()
    {
        if (screen != null)
            return screen;
        if (parent != null)
            return parent.getScreen();
        return null;
    }

    public void setScreen(BaseScreen screen)
    {
        this.screen = screen;
    }

    /**
     * Called when the component joins a screen that has been shown (at the first show for the
     * components already in it, at once for those added later).
     */
    void onAttach()
    {
    }

    /** Called when an attached component leaves its screen. */
    void onDetach()
    {
    }

    /** Attaches the component and everything in it. */
    static void attachTree(Component c)
    {
        // The flag keeps onAttach from running twice, yet children are still visited so that those
        // added later get attached.
        if (!c.attached)
        {
            c.attached = true;
            c.onAttach();
        }
        if (c instanceof ListPanel)
        {
            ListPanel p = (ListPanel) c;
            for (int i = 0; i < p.size(); i++)
                attachTree(p.getComponent(i));
        }
    }

    static void detachTree(Component c)
    {
        // Children are detached before their container, the reverse of attachTree.
        if (c instanceof ListPanel)
        {
            ListPanel p = (ListPanel) c;
            for (int i = 0; i < p.size(); i++)
                detachTree(p.getComponent(i));
        }
        if (c.attached)
        {
            c.attached = false;
            c.onDetach();
        }
    }

    // ------------------------------------------------------------------ style

    public String getStyleName()
    {
        return styleName;
    }

    /**
     * Takes the theme's styles of the given name; the next getStyle builds them anew.
     */
    public void setStyleName(String name)
    {
        this.styleName = name;
        // The old styles drop this owner before they are let go; the next getStyle or
        // getSelectedStyle fetches them from the theme again.
        if (style != null)
            style.removeOwner(this);
        if (selectedStyle != null)
            selectedStyle.removeOwner(this);
        style = null;
        selectedStyle = null;
        setSizeDirty(true);
    }

    /**
     * The style of the unselected state.
     */
    public ResponseData getStyle()
    {
        if (style == null)
        {
            style = AppContext.getInstance().getThemeStyle(styleName, "");
            style.addOwner(this);
        }
        return style;
    }

    public void setStyle(ResponseData style)
    {
        // style must not be null: addOwner is called on it after the old style has been released.
        if (this.style != null)
            this.style.removeOwner(this);
        this.style = style;
        style.addOwner(this);
        setSizeDirty(true);
        repaint();
    }

    /**
     * The style of the selected (focused) state.
     */
    public ResponseData getSelectedStyle()
    {
        if (selectedStyle == null)
        {
            selectedStyle = AppContext.getInstance().getThemeStyle(styleName, "sel");
            selectedStyle.addOwner(this);
        }
        return selectedStyle;
    }

    /**
     * The style of the current state without pressing: selected while focused, else normal.
     */
    public ResponseData getNormalState()
    {
        // Either the field or an overriding isFocusable lets the focused component take its
        // selected style.
        if (hasFocus() && (focusable || isFocusable()))
            return getSelectedStyle();
        return getStyle();
    }

    /**
     * The style of the current state; buttons return their pressed style while pressed.
     */
    public ResponseData getPressedState()
    {
        return getNormalState();
    }

    /**
     * The frame style of the current state.
     */
    protected FontStyle getRenderer()
    {
        return getPressedState().getFontStyle();
    }

    /**
     * This component's padding (outer) and margin (inner), per side.
     */
    public Margins getMargins()
    {
        ResponseData s = getStyle();
        Margins m = new Margins();
        for (int side = 0; side < 4; side++)
        {
            m.setOuter(side, s.getPadding(side));
            m.setInner(side, s.getMargin(side));
        }
        return m;
    }

    // ------------------------------------------------------------------ size

    public void setSizeDirty(boolean dirty)
    {
        sizeDirty = dirty;
        // Marks every ancestor up to the root dirty on each call; the parent != this check stops a
        // component that is its own parent from recursing forever.
        if (dirty && parent != null && parent != this)
            parent.setSizeDirty(true);
    }

    /**
     * Computes the preferred size, padding included. Widgets override it; the plain component
     * needs its padding only.
     */
    protected Renderer calcPreferredSize()
    {
        ResponseData s = getStyle();
        return new Renderer(s.getPadding(Margins.LEFT) + s.getPadding(Margins.RIGHT),
                s.getPadding(Margins.TOP) + s.getPadding(Margins.BOTTOM));
    }

    private void computePreferred()
    {
        // The size is cached: calcPreferredSize runs only after something has marked the size
        // dirty.
        if (sizeDirty)
        {
            Renderer r = calcPreferredSize();
            preferredWidth = r.getWidth();
            preferredHeight = r.getHeight();
            sizeDirty = false;
        }
    }

    public int getPreferredWidth()
    {
        computePreferred();
        return preferredWidth;
    }

    public int getPreferredHeight()
    {
        computePreferred();
        return preferredHeight;
    }

    // ------------------------------------------------------------------ state

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        if (this.visible != visible)
        {
            this.visible = visible;
            // Visibility counts toward layout, so a change dirties the size up the tree; setting
            // the same value does nothing.
            setSizeDirty(true);
        }
    }

    /**
     * True when the component is visible and on the screen that is shown.
     */
    public boolean isShown()
    {
        if (!visible)
            return false;
        BaseScreen s = getScreen();
        if (s == null)
            return false;
        // A screen counts as shown only while the display shows it; other components ask their
        // screen.
        if (s == this)
            return DisplayInfo.getInstance().getCurrentScreen() == this;
        return s.isShown();
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        repaint();
    }

    public void setFocusable(boolean focusable)
    {
        this.focusable = focusable;
    }

    /**
     * Whether focus traversal stops at this component. Widgets that always take focus override it.
     */
    protected boolean isFocusable()
    {
        return focusable;
    }

    /** Whether the component can take focus now (focusable, visible and enabled). */
    final boolean canFocus()
    {
        return isFocusable() && visible && enabled;
    }

    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    /**
     * Highlightable components paint their selected style while focused even when they are not
     * otherwise focusable.
     */
    public void setHighlightable(boolean highlightable)
    {
        this.highlightable = highlightable;
        // Turning highlighting off leaves focusable as it was.
        if (highlightable)
            this.focusable = true;
    }

    public boolean hasFocus()
    {
        return focused;
    }

    /** True while the component has focus. */
    public boolean isSelected()
    {
        return focused;
    }

    /**
     * Called by the screen when focus arrives (true) or leaves (false): updates the state, tells
     * the component through setActive and repaints it.
     */
    final void setFocus(boolean focus)
    {
        // No-op when the state is unchanged, so setActive and repaint run once per real change.
        if (focused == focus)
            return;
        focused = focus;
        setActive(focus);
        repaint();
    }

    /**
     * The focus state hook: true when the component takes focus, false when it loses it.
     */
    public void setActive(boolean active)
    {
        this.active = active;
    }

    public boolean isActive()
    {
        return active;
    }

    /**
     * Gives this component the focus of its screen.
     */
    public void requestFocus()
    {
        BaseScreen s = getScreen();
        // A screen never makes itself its own focused component.
        if (s != null && s != this)
            s.setFocused(this);
    }

    /**
     * The component's action, run for the first item of a freshly filled list: it takes the focus
     * of its screen.
     */
    public void performAction()
    {
        requestFocus();
    }

    // ------------------------------------------------------------------ keys and pointer

    /** A key went down while this component had focus. */
    public void onKeyDown(int keyCode)
    {
    }

    /** A key is held down. */
    public void onKeyRepeat(int keyCode)
    {
    }

    /** A key was released. */
    public void onKeyUp(int keyCode)
    {
    }

    /**
     * A key was pressed and released (delivered after onKeyUp, on the release).
     */
    public void keyPressed(int keyCode)
    {
    }

    /** Pointer pressed at (x, y) relative to this component. */
    public void onPointerPressed(int x, int y)
    {
    }

    public void onPointerReleased(int x, int y)
    {
    }

    public void onPointerDragged(int x, int y)
    {
    }

    /**
     * Called about ten times a second while the component is on the shown screen and animates
     * (focused or registered); returns true when it must be repainted.
     */
    public boolean tick()
    {
        return false;
    }

    // ------------------------------------------------------------------ painting

    /**
     * Paints the component with the Event's origin at the component's top-left corner.
     */
    public void paint(Event g)
    {
        paintBackground(g);
        onBindView(g);
    }

    /**
     * Fills the background with the current style's colour, unless it is transparent.
     */
    protected void paintBackground(Event g)
    {
        ResponseData s = getPressedState();
        // 0 marks a fully transparent background, which is left unpainted.
        if (s.getBgTransparency() != 0)
        {
            g.setColor(s.getBgColor());
            g.fillRect(0, 0, width, height);
        }
    }

    /**
     * The content hook: labels, fields and buttons paint their content here.
     */
    public void onBindView(Event g)
    {
    }

    /**
     * Paints the component at its place on the screen. The Event arrives untranslated; the clip
     * may limit the region. Backgrounds of transparent components come from their parents.
     */
    public void paintComponent(Event g)
    {
        // Hidden or empty components return before touching the clip or translation.
        if (!visible || width <= 0 || height <= 0)
            return;
        // The clip and translation are saved so the Event can be handed back as it came.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        int sx = getAbsoluteX() + scrollX;
        int sy = getAbsoluteY() + scrollY;
        g.clipRect(sx, sy, width, height);
        // Each ancestor can narrow the clip further before this component paints.
        for (ListPanel p = parent; p != null; p = p.getParent())
        {
            p.clipChildren(g);
        }
        // 255 is fully opaque; anything less needs the ancestors' backgrounds beneath it.
        if (getPressedState().getBgTransparency() != 255)
        {
            paintParentBackgrounds(g, parent);
        }
        g.translate(sx, sy);
        paint(g);
        // Moves back by whatever paint left behind. For example, a translate at 0 that paint
        // leaves at 40 gives translate(-40). A plain translate(-sx, -sy) would miss changes made
        // inside paint.
        g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
        g.setClip(cx, cy, cw, ch);
    }

    private static void paintParentBackgrounds(Event g, ListPanel p)
    {
        if (p == null)
            return;
        // Recursing first paints the outermost needed ancestor first; the walk stops above the
        // first fully opaque one.
        if (p.getPressedState().getBgTransparency() != 255)
            paintParentBackgrounds(g, p.getParent());
        // Ancestors paint at their edges, the same point paintComponent uses for the component
        // itself.
        int px = p.getAbsoluteX() + p.getScrollX();
        int py = p.getAbsoluteY() + p.getScrollY();
        g.translate(px, py);
        p.paintBackground(g);
        g.translate(-px, -py);
    }

    /**
     * Puts the whole component into the paint queue.
     */
    public void repaint()
    {
        // Nothing is queued for a component that is hidden or off the shown screen.
        if (!isShown())
            return;
        BaseScreen s = getScreen();
        if (s != null && s != this && s.hasOverlay())
        {
            // the command menu or another overlay lies over the components: paint all of it
            s.repaint();
            return;
        }
        // A null region means the whole component, and it drops any pending partial region.
        setDirtyRegion(null);
        DisplayInfo.getInstance().repaint(this);
    }

    /**
     * Repaints a part of the component, given relative to it.
     */
    public void repaint(int rx, int ry, int rw, int rh)
    {
        if (!isShown())
            return;
        BaseScreen s = getScreen();
        if (s != null && s != this && s.hasOverlay())
        {
            s.repaint();
            return;
        }
        // The region is kept in screen coordinates.
        int sx = getAbsoluteX() + scrollX + rx;
        int sy = getAbsoluteY() + scrollY + ry;
        EventContext old = dirtyRegion;
        if (old != null)
        {
            int x1 = Math.min(old.getX(), sx);
            int y1 = Math.min(old.getY(), sy);
            int x2 = Math.max(old.getX() + old.getSize().getWidth(), sx + rw);
            int y2 = Math.max(old.getY() + old.getSize().getHeight(), sy + rh);
            setDirtyRegion(new EventContext(x1, y1, x2 - x1, y2 - y1));
        }
        else
        {
            setDirtyRegion(new EventContext(sx, sy, rw, rh));
        }
        DisplayInfo.getInstance().repaint(this);
    }

    /**
     * The screen region to repaint next, or null for the whole component.
     */
    public EventContext getDirtyRegion()
    {
        return dirtyRegion;
    }

    public void setDirtyRegion(EventContext region)
    {
        dirtyRegion = region;
    }

    /**
     * Lays the screen out again when the size changed, then repaints.
     */
    public void refresh()
    {
        BaseScreen s = getScreen();
        // A size change needs the screen laid out again; otherwise a repaint is enough.
        if (sizeDirty && s != null && s != this)
            s.revalidate();
        else
            repaint();
    }
}

import java.util.Vector;

/**
 * A top-level screen: fills the display, shows a title bar above its content and a soft-key bar
 * below it, holds the commands (the soft key opens the command menu), keeps the focused component
 * and hands it the keys. show() makes the screen current through DisplayInfo.
 *
 * Keys: a press goes to the focused component's onKeyDown (the arrow keys then move the focus),
 * a release to its onKeyUp and then, as the completed key, to the key listener's and the focused
 * component's keyPressed. The soft keys run the left command or open the command menu.
 *
 * A chosen command first gets ButtonCommand.actionPerformed, then goes, wrapped in a TaskResult,
 * to every listener registered with addCommandListener, setCommandListener or setResultHandler,
 * until one cancels it.
 */
public class BaseScreen extends ListPanel
{
    /** Key code of the clear key (deletes a character in text fields). */
    public static int clearKeyCode = -8;
    /** Key code of a keyboard's backspace key. */
    public static int backspaceKeyCode = 8;

    /** Game actions as DisplayInfo reports them. */
    private static final int UP = 1;
    private static final int LEFT = 2;
    private static final int RIGHT = 5;
    private static final int DOWN = 6;
    private static final int FIRE = 8;

    private String title = "";
    private boolean titleVisible = true;
    /**
     * Index 0 holds the newest command, because addCommand inserts at 0; the menu keeps this
     * order.
     */
    private final Vector commands = new Vector();
    /** The command on the left soft key; null lets the left soft key open the menu. */
    private ButtonCommand leftCommand;
    private final Vector listeners = new Vector();
    private ActionListener commandListener;
    private ActionListener resultHandler;
    private KeyListener keyListener;
    private Component focused;
    /**
     * Set by the first showNow. Before that, components are not attached, and command changes only
     * repaint.
     */
    private boolean initialized;
    private boolean menuOpen;
    private int menuIndex;
    /** The press was taken by the screen (soft key, menu): its release goes nowhere. */
    private boolean keyTaken;
    private Component pointerTarget;
    private int dragY;
    private Vector animations;
    /** Where a smooth scroll is heading, -1 when none runs. */
    private int scrollTarget = -1;
    /**
     * Items shown over the content: laid out at the bottom centre, painted after the content, and
     * hit-tested before it.
     */
    private final Vector selections = new Vector();

    public BaseScreen()
    {
        super(new LayoutSpacing(2));
        setScrollableY(true);
        setStyleName("Form");
    }

    public BaseScreen(String title)
    {
        this();
        // A null title becomes "", so getTitleHeight can call length.
        this.title = title == null ? "" : title;
    }

    // ------------------------------------------------------------------ title

    public void setTitle(String title)
    {
        this.title = title == null ? "" : title;
        // Setting the title can show or hide the title bar, which changes the content area through
        // getMargins.
        invalidate();
        repaint();
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitleVisible(boolean visible)
    {
        titleVisible = visible;
        invalidate();
    }

    /** Height of the title bar, 0 when it is hidden. */
    final int getTitleHeight()
    {
        // An empty title hides the bar even when the title is set visible.
        if (!titleVisible || title.length() == 0)
            return 0;
        return AppContext.getInstance().getLookAndFeel().getTitleHeight(this);
    }

    /** Height of the soft-key bar, 0 when the screen has no commands. */
    final int getBarHeight()
    {
        // The bar appears as soon as there is any command or a left command.
        if (commands.size() == 0 && leftCommand == null)
            return 0;
        return AppContext.getInstance().getLookAndFeel().getSoftBarHeight(this);
    }

    /**
     * The commands changed: the bar may have come or gone, which changes the content area.
     */
    private void commandsChanged(int oldBarHeight)
    {
        // Only a change in bar height after the first show needs a new layout; before that,
        // showNow lays out anyway.
        if (getBarHeight() != oldBarHeight && initialized)
        {
            invalidate();
            revalidate();
        }
        else
        {
            repaint();
        }
    }

    /**
     * The look and feel for this screen's widgets.
     */
    public void setTheme(DefaultTheme theme)
    {
        // The look and feel is held by the shared AppContext, so it applies to every screen, not
        // only this one.
        AppContext.getInstance().setLookAndFeel(theme);
        invalidate();
    }

    public void applyTheme(DefaultTheme theme)
    {
        setTheme(theme);
    }

    // ------------------------------------------------------------------ showing

    /**
     * Lays the screen out for the display and makes it current (DisplayInfo runs the transition,
     * the old screen's onHide and this one's onShow).
     */
    public void show()
    {
        DisplayInfo d = DisplayInfo.getInstance();
        // From another thread, show hands the work to the display thread and returns before the
        // screen is current.
        if (!d.isEventThread())
        {
            // layout and focus change on the display thread only
            d.submit(new Runnable()
            {
                public void run()
                {
                    showNow();
                }
            });
            return;
        }
        showNow();
    }

    private void showNow()
    {
        DisplayInfo d = DisplayInfo.getInstance();
        // The screen always fills the display from the origin.
        setX(0);
        setY(0);
        setWidth(d.getWidth());
        setHeight(d.getHeight());
        if (!initialized)
        {
            initialized = true;
            // The tree is attached once, on the first show; a later addSelection attaches its item
            // itself.
            for (int i = 0; i < size(); i++)
                attachTree(getComponent(i));
        }
        layoutContainer();
        // The focus is kept while it is still inside this screen; otherwise it goes to the first
        // focusable component.
        if (focused == null || !isInside(focused, this))
        {
            focused = null;
            focusFirst();
        }
        // the release of a key pressed on the screen shown before is not this screen's
        if (d.getCurrentScreen() != this)
            keyTaken = true;
        d.setCurrent(this);
    }

    /**
     * Showing a screen activates it (setActive(true), which forms use to register and rebuild
     * their menu) and makes it current.
     */
    public void setVisible(boolean visible)
    {
        // setActive runs before show, so commands a form adds on activation are in place when the
        // screen is laid out.
        setActive(visible);
        if (visible)
            show();
    }

    /** Lays the screen out anew and shows it. */
    public void onActivate()
    {
        show();
    }

    /** Lays the screen out anew and shows it. */
    public void refreshScreen()
    {
        show();
    }

    /** Lays the screen out anew and shows it. */
    public void updateLayout()
    {
        show();
    }

    /**
     * Called by DisplayInfo once the screen is current. A display of another size is laid out
     * again.
     */
    public void onShow()
    {
        DisplayInfo d = DisplayInfo.getInstance();
        // A new layout is needed only when the display size differs from the size last laid out.
        if (getWidth() != d.getWidth() || getHeight() != d.getHeight())
            handleSizeChanged(d.getWidth(), d.getHeight());
    }

    /** Called by DisplayInfo when another screen becomes current. */
    public void onHide()
    {
        // A hidden screen closes its menu and forgets pending key and pointer state, so nothing
        // carries over to its next showing.
        menuOpen = false;
        keyTaken = false;
        pointerTarget = null;
    }

    final boolean isInitialized()
    {
        return initialized;
    }

    public BaseScreen getScreen()
    {
        return this;
    }

    public boolean isShown()
    {
        return DisplayInfo.getInstance().getCurrentScreen() == this;
    }

    public void handleSizeChanged(int width, int height)
    {
        setWidth(width);
        setHeight(height);
        layoutContainer();
        Component f = focused;
        // Keeps the focused component in view after the size change.
        if (f != null)
            f.scrollRectToVisible(0, 0, f.getWidth(), f.getHeight());
    }

    /**
     * Lays out and repaints the whole screen.
     */
    public void revalidate()
    {
        DisplayInfo d = DisplayInfo.getInstance();
        // Called off the display thread with no current screen, the layout runs directly on the
        // caller's thread.
        if (!d.isEventThread() && d.getCurrentScreen() != null)
        {
            // callers on other threads (network callbacks) get the layout done on the display
            // thread
            d.callSerially(new Runnable()
            {
                public void run()
                {
                    layoutContainer();
                    repaint();
                }
            });
            return;
        }
        layoutContainer();
        repaint();
    }

    public void refresh()
    {
        // selections whose item was detached are dropped
        for (int i = selections.size() - 1; i >= 0; i--)
        {
            ItemSelection s = (ItemSelection) selections.elementAt(i);
            if (s.getItem().getParent() != this)
                selections.removeElementAt(i);
        }
        revalidate();
    }

    public void refreshLayout()
    {
        revalidate();
    }

    /**
     * Title and soft-key bar are kept out of the content: the layouts see them as padding.
     */
    public Margins getMargins()
    {
        Margins m = super.getMargins();
        // Example: a 20 px title and a 24 px bar on a 320 px display leave 276 px for content, if
        // the other margins are 0.
        m.setOuter(Margins.TOP, m.getOuter(Margins.TOP) + getTitleHeight());
        m.setOuter(Margins.BOTTOM, m.getOuter(Margins.BOTTOM) + getBarHeight());
        return m;
    }

    public void layoutContainer()
    {
        // A screen never shown has width 0; it takes the display size so the layout does not work
        // on a zero size.
        if (getWidth() == 0)
        {
            setWidth(DisplayInfo.getInstance().getWidth());
            setHeight(DisplayInfo.getInstance().getHeight());
        }
        super.layoutContainer();
        for (int i = 0; i < selections.size(); i++)
        {
            Component c = ((ItemSelection) selections.elementAt(i)).getItem();
            // Each selection item is at most the screen width and the content height, centred
            // horizontally and resting on the bar. Its y includes the scroll, so it stays put
            // while the content scrolls. Example: 320 high, 24 bar, item 100 high, scrollY 50
            // gives y = 246, painted at 196.
            int w = Math.min(c.getPreferredWidth(), getWidth());
            int h = Math.min(c.getPreferredHeight(), getHeight() - getTitleHeight() - getBarHeight());
            c.setWidth(w);
            c.setHeight(h);
            c.setX((getWidth() - w) / 2);
            c.setY(getScrollY() + getHeight() - getBarHeight() - h);
            if (c instanceof ListPanel)
                ((ListPanel) c).layoutContainer();
        }
    }

    /**
     * Shows an item over the content, at the bottom of the screen, until it is deselected.
     */
    public void addSelection(ItemSelection selection)
    {
        // A duplicate is not listed twice, but its item is still reparented and laid out again.
        if (!selections.contains(selection))
            selections.addElement(selection);
        Component c = selection.getItem();
        c.setParent(this);
        if (initialized)
            attachTree(c);
        revalidate();
    }

    // ------------------------------------------------------------------ commands

    /**
     * Adds a command at the top of the command list: the menu lists the last added first.
     */
    public void addCommand(ButtonCommand cmd)
    {
        if (cmd != null && !commands.contains(cmd))
        {
            // The bar height is read before the change, so commandsChanged can tell whether the
            // bar came or went.
            int bar = getBarHeight();
            commands.insertElementAt(cmd, 0);
            commandsChanged(bar);
        }
    }

    /**
     * Puts the command at the given index of the command list (moving it if it is already there).
     */
    public void setCommandAt(ButtonCommand cmd, int index)
    {
        if (cmd == null)
            return;
        int bar = getBarHeight();
        commands.removeElement(cmd);
        // The command is removed first, so the size excludes it. The index is then clamped to
        // 0..size: index 10 with 3 other commands puts it last.
        commands.insertElementAt(cmd, Math.max(0, Math.min(index, commands.size())));
        commandsChanged(bar);
    }

    /** Puts the command first in the command list. */
    public void insertCommand(ButtonCommand cmd)
    {
        setCommandAt(cmd, 0);
    }

    public void removeCommand(ButtonCommand cmd)
    {
        int bar = getBarHeight();
        commands.removeElement(cmd);
        // Removing the left command gives the left soft key back to the menu.
        if (leftCommand == cmd)
            leftCommand = null;
        commandsChanged(bar);
    }

    /** Removes every command (the listeners stay). */
    public void removeAllCommands()
    {
        int bar = getBarHeight();
        commands.removeAllElements();
        leftCommand = null;
        menuOpen = false;
        commandsChanged(bar);
    }

    public void clearCommands()
    {
        removeAllCommands();
    }

    public ButtonCommand getCommand(int index)
    {
        return (ButtonCommand) commands.elementAt(index);
    }

    /** The number of commands. */
    public int getItemCount()
    {
        return commands.size();
    }

    /**
     * Puts a command on the left soft key (null gives the key back to the menu).
     */
    public void setCommand(ButtonCommand cmd)
    {
        int bar = getBarHeight();
        leftCommand = cmd;
        commandsChanged(bar);
    }

    public ButtonCommand getLeftCommand()
    {
        return leftCommand;
    }

    /**
     * The command menu's entries: the commands in list order (the last added first), without the
     * one on the left soft key.
     */
    final Vector getMenuCommands()
    {
        Vector v = new Vector();
        for (int i = 0; i < commands.size(); i++)
        {
            // The left command stays in commands and is only left out of the menu.
            if (commands.elementAt(i) != leftCommand)
                v.addElement(commands.elementAt(i));
        }
        return v;
    }

    /** The label of the left soft key, or null when it has none. */
    final String getLeftSoftLabel()
    {
        if (leftCommand != null)
            return leftCommand.getLabel();
        Vector m = getMenuCommands();
        // A single menu command shows its own label on the left soft key; openMenu runs it
        // directly.
        if (m.size() == 1)
            return ((ButtonCommand) m.elementAt(0)).getLabel();
        if (m.size() > 1)
            return "Menu";
        return null;
    }

    /** The label of the right soft key, or null when it has none. */
    final String getRightSoftLabel()
    {
        if (menuOpen)
            return "Cancel";
        // The right soft key has a label only while the menu is open, or when a left command takes
        // the left key and the menu has entries.
        if (leftCommand != null && getMenuCommands().size() > 0)
            return "Menu";
        return null;
    }

    final boolean isMenuOpen()
    {
        return menuOpen;
    }

    final int getMenuIndex()
    {
        return menuIndex;
    }

    /**
     * True while something lies over the components (the command menu, a selection): their own
     * repaints then repaint the whole screen.
     */
    final boolean hasOverlay()
    {
        return menuOpen || selections.size() > 0;
    }

    private void openMenu()
    {
        Vector m = getMenuCommands();
        if (m.size() == 0)
            return;
        // A single entry runs at once, with no menu opened.
        if (m.size() == 1)
        {
            dispatchCommand((ButtonCommand) m.elementAt(0));
            return;
        }
        menuOpen = true;
        menuIndex = 0;
        repaint();
    }

    private void closeMenu()
    {
        menuOpen = false;
        repaint();
    }

    private void chooseMenu(int index)
    {
        // The entries are read before closing, and the menu closes before the command runs, so the
        // command sees no open menu.
        Vector m = getMenuCommands();
        closeMenu();
        if (index >= 0 && index < m.size())
            dispatchCommand((ButtonCommand) m.elementAt(index));
    }

    /**
     * Hands a chosen command to the command itself and then to the listeners, until one cancels
     * it. A disabled command still does its own action (a field's mode commands) but reaches no
     * listener.
     */
    public void dispatchCommand(ButtonCommand cmd)
    {
        if (cmd == null)
            return;
        TaskResult result = new TaskResult(cmd);
        // The command's own action runs first, even when it is disabled.
        cmd.actionPerformed(result);
        if (result.isCancelled() || !cmd.isEnabled())
            return;
        // Works on a copy, so a listener that adds or removes listeners does not disturb the loop.
        ActionListener[] l = new ActionListener[listeners.size()];
        listeners.copyInto(l);
        for (int i = 0; i < l.length; i++)
        {
            l[i].handle(result);
            if (result.isCancelled())
                return;
        }
    }

    /** Adds a listener for the chosen commands (once). */
    public void addCommandListener(ActionListener listener)
    {
        if (listener != null && !listeners.contains(listener))
            listeners.addElement(listener);
    }

    /**
     * Sets the screen's command listener, replacing the one set before through this method only.
     */
    public void setCommandListener(ActionListener listener)
    {
        // The Vector holds each listener only once, so this also removes the old listener if it
        // was added through addCommandListener as well.
        if (commandListener != null)
            listeners.removeElement(commandListener);
        commandListener = listener;
        addCommandListener(listener);
    }

    /**
     * Sets the screen's result handler, replacing the one set before through this method only.
     */
    public void setResultHandler(ActionListener handler)
    {
        if (resultHandler != null)
            listeners.removeElement(resultHandler);
        resultHandler = handler;
        addCommandListener(handler);
    }

    /**
     * The listener hears every key press before the screen handles it.
     */
    public void setKeyListener(KeyListener listener)
    {
        keyListener = listener;
    }

    // ------------------------------------------------------------------ focus

    /** The focused component. */
    public Component getSelectedComponent()
    {
        return focused;
    }

    public Component getFocusedItem()
    {
        return focused;
    }

    /**
     * Moves the focus to the component (null: none) and scrolls it into view.
     */
    public void setFocused(Component c)
    {
        // Setting the same component again is a no-op, so focus events are not repeated.
        if (c == focused)
            return;
        Component old = focused;
        focused = c;
        // The old component loses the focus before the new one gains it.
        if (old != null)
            old.setFocus(false);
        if (c != null)
        {
            c.setFocus(true);
            c.scrollRectToVisible(0, 0, c.getWidth(), c.getHeight());
        }
    }

    private void focusFirst()
    {
        Vector v = new Vector();
        collectFocusable(v);
        if (v.size() > 0)
            setFocused((Component) v.elementAt(0));
    }

    private static boolean isInside(Component c, Component container)
    {
        for (Component p = c; p != null; p = p.getParent())
        {
            if (p == container)
                return true;
        }
        return false;
    }

    /**
     * A component left the screen: if it held the focus (or contains the focused one), the focus
     * goes.
     */
    final void onRemoved(Component c)
    {
        // The focus is dropped, not moved; the next showNow gives it to the first focusable
        // component.
        if (focused != null && isInside(focused, c))
        {
            Component f = focused;
            focused = null;
            f.setFocus(false);
        }
        if (pointerTarget != null && isInside(pointerTarget, c))
            pointerTarget = null;
    }

    /**
     * The y of a component's top edge in the screen's content coordinates.
     */
    private int contentY(Component c)
    {
        return c.getAbsoluteY() + c.getScrollY() - getAbsoluteY();
    }

    /**
     * Moves the focus to the next (dir 1) or previous (dir -1) focusable component. A next
     * component beyond the visible part is approached by scrolling first, so that long content
     * in between can be read.
     */
    final void moveFocus(int dir)
    {
        if (scrollTarget >= 0)
        {
            setScrollY(scrollTarget);
            scrollTarget = -1;
        }
        Vector v = new Vector();
        collectFocusable(v);
        // The step is half the content height, at least 10 px. Example: 320 high with a 20 px
        // title and 24 px bar gives 138.
        int step = Math.max(10, (getHeight() - getTitleHeight() - getBarHeight()) / 2);
        int viewTop = getScrollY() + getTitleHeight();
        int viewBottom = getScrollY() + getHeight() - getBarHeight();
        // With nothing focusable, the arrow keys just scroll.
        if (v.size() == 0)
        {
            setScrollY(getScrollY() + dir * step);
            return;
        }
        Component next = focused == null ? (Component) v.elementAt(dir > 0 ? 0 : v.size() - 1) : below(v, dir);
        boolean wrapped = false;
        if (next == null)
        {
            // at an end: a scrolling screen shows the end of its content first, then the focus
            // wraps when cycling
            if (dir > 0 && isScrollableY() && getScrollY() + getHeight() < getScrollHeight())
            {
                setScrollY(getScrollY() + step);
                return;
            }
            if (dir < 0 && isScrollableY() && getScrollY() > 0)
            {
                setScrollY(getScrollY() - step);
                return;
            }
            if (!isCycling())
                return;
            next = (Component) v.elementAt(dir > 0 ? 0 : v.size() - 1);
            wrapped = true;
            // the content shows again from its start (or end), the header included
            if (isScrollableY())
                setScrollY(dir > 0 ? 0 : getScrollHeight());
        }
        if (!wrapped && isScrollableY())
        {
            int ny = contentY(next);
            // A next component starting below the view is not focused yet; the screen scrolls one
            // step, and the next press tries again.
            if (dir > 0 && ny > viewBottom)
            {
                setScrollY(getScrollY() + step);
                return;
            }
            // The same applies upward, for a component that ends above the view.
            if (dir < 0 && ny + next.getHeight() < viewTop)
            {
                setScrollY(getScrollY() - step);
                return;
            }
        }
        setFocused(next);
    }

    /**
     * The nearest focusable component below (dir 1) or above (dir -1) the focused one: the
     * smallest vertical step, then the smallest horizontal distance; null at the end. A scrolling
     * panel around the focused one offers its own entries first, also those scrolled out of view;
     * past them, the step is measured from the panel to the part of the others that is in view.
     */
    private Component below(Vector v, int dir)
    {
        Component from = focused;
        // Scrolling panels are visited from the innermost outward; each offers its own entries
        // before the next outer one.
        for (ListPanel p = focused.getParent(); p != null && p != this; p = p.getParent())
        {
            if (!p.isScrollableY())
                continue;
            Component c = below(v, dir, from, p);
            if (c != null)
                return c;
            from = p;
        }
        return below(v, dir, from, this);
    }

    /** The nearest focusable component inside the panel in that direction from the given one. */
    private Component below(Vector v, int dir, Component from, ListPanel panel)
    {
        int fy = contentY(from);
        int fx = from.getAbsoluteX() + from.getScrollX();
        Component best = null;
        int bestDy = Integer.MAX_VALUE;
        int bestDx = Integer.MAX_VALUE;
        for (int i = 0; i < v.size(); i++)
        {
            Component c = (Component) v.elementAt(i);
            // Skipped: ancestors of from, entries of a panel already left, and anything outside
            // the panel.
            if (isInside(from, c) || (from != focused && isInside(c, from)) || !isInside(c, panel))
                continue;
            int cy = contentY(c);
            int ch = c.getHeight();
            // At screen level only, the candidate's extent is clipped to each enclosing panel, so
            // only its visible part is measured.
            for (ListPanel p = c.getParent(); panel == this && p != this; p = p.getParent())
            {
                int bottom = Math.min(cy + ch, contentY(p) + p.getHeight());
                cy = Math.max(cy, contentY(p));
                ch = bottom - cy;
            }
            int dy = (cy - fy) * dir;
            // a neighbour on the same row (a pixel or two off) is not below
            if (ch <= 0 || dy <= 0 || 2 * dy < Math.min(from.getHeight(), ch))
                continue;
            int dx = Math.abs(c.getAbsoluteX() + c.getScrollX() - fx);
            // On equal dy the smaller dx wins; on a full tie the earlier entry in v is kept.
            if (dy < bestDy || (dy == bestDy && dx < bestDx))
            {
                best = c;
                bestDy = dy;
                bestDx = dx;
            }
        }
        return best;
    }

    /**
     * Moves the focus to the nearest focusable component left (dir -1) or right (dir 1) of the
     * focused one on the same row.
     */
    final void moveFocusInRow(int dir)
    {
        if (focused == null)
            return;
        Vector v = new Vector();
        collectFocusable(v);
        int fy = contentY(focused);
        int fx = focused.getAbsoluteX() + focused.getScrollX();
        int fh = focused.getHeight();
        Component best = null;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < v.size(); i++)
        {
            Component c = (Component) v.elementAt(i);
            if (c == focused)
                continue;
            int cy = contentY(c);
            // Only components overlapping the focused one vertically count as the same row.
            if (cy >= fy + fh || cy + c.getHeight() <= fy)
                continue;
            int cx = c.getAbsoluteX() + c.getScrollX();
            int dist = (cx - fx) * dir;
            // The nearest x in that direction wins; a component at the same x is never chosen.
            if (dist > 0 && dist < bestDist)
            {
                best = c;
                bestDist = dist;
            }
        }
        if (best != null)
            setFocused(best);
    }

    public void scrollRectToVisible(int rx, int ry, int rw, int rh)
    {
        // A non-scrolling screen never moves.
        if (!isScrollableY())
            return;
        int top = getTitleHeight();
        int viewH = getHeight() - top - getBarHeight();
        int sy = getScrollY();
        // Example: title 20, view 276, scrollY 0, a rect at y 300 and 30 high gives sy = 300 + 30
        // - 20 - 276 = 34.
        if (ry + rh > sy + top + viewH)
            sy = ry + rh - top - viewH;
        // The top check runs last, so a rect taller than the view shows its top.
        if (ry < sy + top)
            sy = ry - top;
        if (sy == getScrollY())
            return;
        // Scrolling is smooth only while the screen is shown; otherwise it jumps.
        if (isSmoothScrolling() && isShown())
            scrollTarget = sy;
        else
            setScrollY(sy);
    }

    // ------------------------------------------------------------------ keys

    /**
     * A key went down (DisplayInfo calls this): the open menu takes it, and the screen's own
     * handleKey does not see it.
     */
    final void pressKey(int keyCode)
    {
        if (menuOpen)
        {
            // The release of this press will be swallowed.
            keyTaken = true;
            menuKey(keyCode);
            return;
        }
        handleKey(keyCode);
    }

    /**
     * A key went down with no menu open: the soft keys run the left command or open the menu, and
     * any other key goes to onKeyDown.
     */
    public void handleKey(int keyCode)
    {
        DisplayInfo d = DisplayInfo.getInstance();
        int soft = d.getSoftKey(keyCode);
        // Soft key 0 is the left key and 1 the right, matching getLeftSoftLabel and
        // getRightSoftLabel.
        if (soft == 0)
        {
            keyTaken = true;
            if (leftCommand != null)
                dispatchCommand(leftCommand);
            else
                openMenu();
            return;
        }
        if (soft == 1)
        {
            keyTaken = true;
            // With no left command, the right soft key does nothing, matching its missing label.
            if (leftCommand != null)
                openMenu();
            return;
        }
        // Cleared so the release of this press is delivered.
        keyTaken = false;
        onKeyDown(keyCode);
    }

    /**
     * The screen's handling of a key press: the focused component gets onKeyDown; the arrow keys
     * then move the focus (unless a list moved its own selection, or a field being edited moves
     * its cursor with LEFT and RIGHT).
     */
    public void onKeyDown(int keyCode)
    {
        Component f = focused;
        // The editing state is read before onKeyDown, because the key itself may start or end
        // editing.
        boolean editing = f instanceof TextField && ((TextField) f).isEditing();
        if (f != null)
            f.onKeyDown(keyCode);
        // If the component moved the focus itself, the screen does not navigate.
        if (f != focused)
            return;
        navigate(f, navigation(keyCode), editing);
    }

    private void navigate(Component f, int action, boolean editing)
    {
        switch (action)
        {
        case UP:
        case DOWN:
            if (f instanceof ChoiceList && ((ChoiceList) f).movedSelection())
                return;
            moveFocus(action == UP ? -1 : 1);
            break;
        case LEFT:
            if (!editing)
                moveFocusInRow(-1);
            break;
        case RIGHT:
            if (!editing)
                moveFocusInRow(1);
            break;
        }
    }

    /**
     * The game action of a key used for navigation; keypad keys type text and do not navigate.
     */
    private static int navigation(int keyCode)
    {
        // Digits, '*' and '#' give 0, so keypad keys type even when the platform maps them to game
        // actions.
        if ((keyCode >= '0' && keyCode <= '9') || keyCode == '*' || keyCode == '#')
            return 0;
        return DisplayInfo.getInstance().getGameAction(keyCode);
    }

    /**
     * A key was released (DisplayInfo calls this): the focused component gets onKeyUp, then the
     * completed key press goes to the key listener and, as keyPressed, to the focused component
     * (unless it is the key listener). A press the screen took itself is not delivered.
     */
    public void handleKeyRelease(int keyCode)
    {
        // A taken press only clears the flag here; its release goes nowhere.
        if (keyTaken)
        {
            keyTaken = false;
            return;
        }
        Component f = focused;
        if (f != null)
            f.onKeyUp(keyCode);
        if (keyListener != null)
            keyListener.keyPressed(keyCode);
        // A focused component that is also the key listener gets the key only once.
        if (f != null && f != keyListener)
            f.keyPressed(keyCode);
    }

    /**
     * A key is held down.
     */
    public void handleKeyRepeat(int keyCode)
    {
        // A held key only moves through the open menu; it never chooses an entry.
        if (menuOpen)
        {
            int a = navigation(keyCode);
            if (a == UP || a == DOWN)
                menuKey(keyCode);
            return;
        }
        if (keyTaken)
            return;
        Component f = focused;
        if (f != null)
            f.onKeyRepeat(keyCode);
        if (f != focused)
            return;
        int a = navigation(keyCode);
        // Only UP and DOWN repeat navigation; held LEFT and RIGHT do not move the focus.
        if (a == UP || a == DOWN)
            navigate(f, a, false);
    }

    private void menuKey(int keyCode)
    {
        DisplayInfo d = DisplayInfo.getInstance();
        int n = getMenuCommands().size();
        int soft = d.getSoftKey(keyCode);
        if (soft == 0)
        {
            chooseMenu(menuIndex);
            return;
        }
        if (soft == 1 || d.isBackKey(keyCode) || d.isClearKey(keyCode))
        {
            closeMenu();
            return;
        }
        // '1' to '9' choose an entry by position, so only the first nine are reachable this way;
        // digits beyond the count are ignored.
        if (keyCode >= '1' && keyCode <= '9')
        {
            if (keyCode - '1' < n)
                chooseMenu(keyCode - '1');
            return;
        }
        switch (d.getGameAction(keyCode))
        {
        case UP:
            // Adding n keeps the sum non-negative before the modulo: with 3 entries, UP from 0
            // goes to 2.
            menuIndex = (menuIndex + n - 1) % n;
            repaint();
            break;
        case DOWN:
            menuIndex = (menuIndex + 1) % n;
            repaint();
            break;
        case FIRE:
            chooseMenu(menuIndex);
            break;
        case LEFT:
            closeMenu();
            break;
        }
    }

    // ------------------------------------------------------------------ pointer

    /**
     * Pointer input (DisplayInfo calls this): type 0 pressed, 1 released, 2 dragged, in screen
     * coordinates.
     */
    public void handlePointer(int type, int px, int py)
    {
        DefaultTheme laf = AppContext.getInstance().getLookAndFeel();
        // While the menu is open, only releases count; presses and drags are ignored.
        if (menuOpen)
        {
            if (type == 1)
            {
                int i = laf.menuItemAt(this, px, py);
                if (i >= 0)
                    chooseMenu(i);
                else if (py >= getHeight() - getBarHeight())
                    pointerSoftKey(px);
                else
                    closeMenu();
            }
            return;
        }
        // Touches on the bar act only on release.
        if (py >= getHeight() - getBarHeight())
        {
            if (type == 1)
                pointerSoftKey(px);
            return;
        }
        if (type == 0)
        {
            Component c = componentAt(px, py);
            Component f = c;
            // The press focuses the nearest focusable ancestor, but pointer events still go to the
            // component hit.
            while (f != null && f != this && !f.canFocus())
                f = f.getParent();
            if (f != null && f != this)
                setFocused(f);
            pointerTarget = c == this ? null : c;
            dragY = py;
            if (pointerTarget != null)
                pointerTarget.onPointerPressed(px - pointerTarget.getAbsoluteX() - pointerTarget.getScrollX(),
                        py - pointerTarget.getAbsoluteY() - pointerTarget.getScrollY());
        }
        else if (type == 2)
        {
            if (pointerTarget != null)
                pointerTarget.onPointerDragged(px - pointerTarget.getAbsoluteX() - pointerTarget.getScrollX(),
                        py - pointerTarget.getAbsoluteY() - pointerTarget.getScrollY());
            // Dragging always scrolls by the pointer's movement, even when the target handled the
            // drag: moving up 15 px adds 15 to scrollY.
            setScrollY(getScrollY() + dragY - py);
            dragY = py;
        }
        else
        {
            Component t = pointerTarget;
            // pointerTarget is cleared before the target hears the release, so a screen change
            // made in its handler starts clean.
            pointerTarget = null;
            if (t != null)
                t.onPointerReleased(px - t.getAbsoluteX() - t.getScrollX(), py - t.getAbsoluteY() - t.getScrollY());
        }
    }

    private void pointerSoftKey(int px)
    {
        if (menuOpen)
        {
            // The left half of the bar acts as the left soft key, the right half as the right one.
            if (px < getWidth() / 2)
                chooseMenu(menuIndex);
            else
                closeMenu();
            return;
        }
        if (px < getWidth() / 2)
        {
            if (leftCommand != null)
                dispatchCommand(leftCommand);
            else
                openMenu();
        }
        else if (leftCommand != null)
        {
            openMenu();
        }
    }

    Component componentAt(int px, int py)
    {
        // Selections are checked last added first, because they are painted over the content and
        // in that order.
        for (int i = selections.size() - 1; i >= 0; i--)
        {
            Component c = ((ItemSelection) selections.elementAt(i)).getItem();
            if (c.contains(px, py))
                return c instanceof ListPanel ? ((ListPanel) c).componentAt(px, py) : c;
        }
        return super.componentAt(px, py);
    }

    // ------------------------------------------------------------------ animation

    /**
     * Runs an in-screen transition until it is done.
     */
    final void addPending(PendingRequest request)
    {
        if (animations == null)
            animations = new Vector();
        animations.addElement(request);
        repaint();
    }

    /** A transition ended. */
    public void removePending(PendingRequest request)
    {
        if (animations != null)
            animations.removeElement(request);
    }

    /**
     * Steps the running transitions and the focused component (cursor blink, key timers); true
     * when the screen must be repainted.
     */
    public boolean tick()
    {
        boolean changed = false;
        if (scrollTarget >= 0)
        {
            // a smooth scroll covers half the remaining distance per tick
            int d = scrollTarget - getScrollY();
            int before = getScrollY();
            // Example: from 0 towards 100 the steps are 50, 75, 87, 93, 96, 98, then 100, since a
            // distance of 2 or less jumps straight there.
            setScrollY(Math.abs(d) <= 2 ? scrollTarget : getScrollY() + d / 2);
            // The scroll also stops when setScrollY left the position unchanged, so a target that
            // cannot be reached does not keep the scroll running.
            if (getScrollY() == scrollTarget || getScrollY() == before)
                scrollTarget = -1;
        }
        if (animations != null && animations.size() > 0)
        {
            // Works on a copy, so an animation that calls removePending while stepping does not
            // disturb the loop. attempt's result is not used here.
            Object[] a = new Object[animations.size()];
            animations.copyInto(a);
            for (int i = 0; i < a.length; i++)
                ((Animated) a[i]).attempt();
            changed = true;
        }
        Component f = focused;
        if (f != null && f.tick())
        {
            // With an overlay, the component's own repaint would paint over it, so the whole
            // screen is repainted instead.
            if (hasOverlay())
                changed = true;
            else
                f.repaint();
        }
        return changed;
    }

    // ------------------------------------------------------------------ painting

    /**
     * Paints the background, the content (scrolled, between the bars), the title, the soft-key
     * bar, the items shown over the content and the open menu.
     */
    public void paint(Event g)
    {
        DefaultTheme laf = AppContext.getInstance().getLookAndFeel();
        paintBackground(g);
        // The incoming clip is saved and restored after each restricted part.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int top = getTitleHeight();
        g.clipRect(0, top, getWidth(), getHeight() - top - getBarHeight());
        paintContent(g);
        g.setClip(cx, cy, cw, ch);
        for (int i = 0; i < selections.size(); i++)
        {
            Component c = ((ItemSelection) selections.elementAt(i)).getItem();
            // Selection items are placed in content coordinates; subtracting the scroll gives
            // their screen position.
            int px = c.getX() - getScrollX();
            int py = c.getY() - getScrollY();
            g.clipRect(px, py, c.getWidth(), c.getHeight());
            g.translate(px, py);
            c.paint(g);
            g.translate(-px, -py);
            g.setClip(cx, cy, cw, ch);
        }
        // The title, bar and menu are drawn after the content, so they lie on top.
        if (top > 0)
            laf.paintTitle(g, this);
        if (getBarHeight() > 0)
            laf.paintSoftBar(g, this);
        if (menuOpen)
            laf.paintMenu(g, this);
    }

    /**
     * Paints the content: the components, shifted by the scroll position.
     */
    public void paintContent(Event g)
    {
        paintChildren(g);
        AppContext.getInstance().getLookAndFeel().paintScroll(g, this);
    }

    /**
     * A component's own repaint must not paint over the bars.
     */
    void clipChildren(Event g)
    {
        // Uses the same content rectangle as paint, between the title and the bar.
        int top = getTitleHeight();
        g.clipRect(0, top, getWidth(), getHeight() - top - getBarHeight());
    }
}

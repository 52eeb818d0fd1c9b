import java.util.Vector;

/**
 * Event dispatcher that fires events to interested widget listeners. To
 * add a listener, use the addListener() method. To remove a listener, use
 * the removeListener().
 */
public final class EventDispatcher {
    private Vector listeners;
    /** Listener snapshot and argument pairs fired off the event thread, oldest first. */
    private final Vector pending = new Vector();
    private final Runnable flushTask;

    {
        // Runs a deferred dispatch on the event thread.
        // Takes the oldest pending pair off the queue before dispatching, so each queued flush
        // delivers one event, and every event fired from other threads before a flush arrives.
        this.flushTask = new Runnable() {
            public void run() {
                final Object[] entry;
                synchronized (pending) {
                    if (pending.isEmpty()) return;
                    entry = (Object[]) pending.elementAt(0);
                    pending.removeElementAt(0);
                }
                final Object[] fl = (Object[]) entry[0];
                final Object fa   = entry[1];
                if (fa instanceof TaskResult) {
                    dispatchEvent((ActionListener[]) fl, (TaskResult) fa);
                } else if (fa instanceof Component) {
                    dispatchItem((ItemListener[]) fl, (Component) fa);
                } else if (fa instanceof int[]) {
                    int[] xy = (int[]) fa;
                    // Pointer and size events both use int[], so the listener array type decides
                    // which one to dispatch.
                    if (fl instanceof PointerListener[])
                        dispatchPointer((PointerListener[]) fl, xy[0], xy[1]);
                    else if (fl instanceof SizeListener[])
                        dispatchSize((SizeListener[]) fl, xy[0], xy[1]);
                } else if (fa instanceof Object[]) {
                    Object[] pair = (Object[]) fa;
                    dispatchMessage((MessageListener[]) fl,
                                    (String) pair[0],
                                    (ResponseData) pair[1]);
                }
            }
        };
    }

    /**
     * Adds a listener object to receive events.
     * @param listener The object implementing the listener for the event
     */
    public final synchronized void addListener(final Object listener) {
        if (this.listeners == null) {
            this.listeners = new Vector();
        }
        this.listeners.addElement(listener);
    }

    /**
     * Removes a listener object from receiving events.
     * @param listener The object implementing the listener for the event
     */
    public final synchronized void removeListener(final Object listener) {
        if (this.listeners != null) {
            this.listeners.removeElement(listener);
        }
    }

    /**
     * Every registered listener must be a PointerListener, or the cast in the copy loop throws.
     */
    public final void firePointer(int x,int y) {
        if (listeners == null || listeners.size() == 0)
            return;
        final PointerListener[] l;
        // Copies the listeners under the lock, so listeners can be added or removed during
        // dispatch without affecting it.
        synchronized (this) {
            l = new PointerListener[listeners.size()];
            for (int i = 0; i < l.length; i++)
                l[i] = (PointerListener) listeners.elementAt(i);
        }
        if (DisplayInfo.getInstance().isEventThread()) {
            dispatchPointer(l, x, y);
        } else {
            this.pending.addElement(new Object[] { l, new int[] { x, y } });
            DisplayInfo.getInstance().callLater(this.flushTask);
        }        
    }

    public final void fireMessage(String property,ResponseData style) {
        if (listeners == null || listeners.size() == 0)
            return;
        final MessageListener[] l;
        synchronized (this) {
            l = new MessageListener[listeners.size()];
            for (int i = 0; i < l.length; i++)
                l[i] = (MessageListener) listeners.elementAt(i);
        }
        if (DisplayInfo.getInstance().isEventThread()) {
            dispatchMessage(l, property, style);
        } else {
            this.pending.addElement(new Object[] { l, new Object[] { property, style } });
            // Messages are queued with callSerially, while the other events use callLater.
            DisplayInfo.getInstance().callSerially(this.flushTask);
        }
    }


    private static void dispatchPointer(PointerListener[] l, int x, int y) {
        for (int i = 0; i < l.length; i++)
            l[i].onPointer(x, y);
    }

    private static void dispatchMessage(MessageListener[] l,
                                        String property, ResponseData style) {
        for (int i = 0; i < l.length; i++)
            l[i].onMessage(property, style);
    }

    private static void dispatchSize(SizeListener[] l, int w, int h) {
        for (int i = 0; i < l.length; i++)
            l[i].onSizeChanged(w, h);
    }

    /**
     * All listeners must be ActionListener here. Off the event thread, the event is queued instead
     * of being run directly.
     */
    public final void fireEvent(TaskResult tr) {
        if (listeners == null || listeners.size() == 0)
            return;
        final ActionListener[] l;
        synchronized (this) {
            l = new ActionListener[listeners.size()];
            for (int i = 0; i < l.length; i++)
                l[i] = (ActionListener) listeners.elementAt(i);
        }
        if (DisplayInfo.getInstance().isEventThread()) {
            dispatchEvent(l, tr);
        } else {
            this.pending.addElement(new Object[] { l, tr });
            DisplayInfo.getInstance().callLater(this.flushTask);
        }
    }

    /**
     * Width and height keep their order here, as x and y do in firePointer.
     */
    public final void fireSize(int width,int height) {
        if (listeners == null || listeners.size() == 0)
            return;
        final SizeListener[] l;
        synchronized (this) {
            l = new SizeListener[listeners.size()];
            for (int i = 0; i < l.length; i++)
                l[i] = (SizeListener) listeners.elementAt(i);
        }
        if (DisplayInfo.getInstance().isEventThread()) {
            dispatchSize(l, width, height);
        } else {
            this.pending.addElement(new Object[] { l, new int[] { width, height } });
            DisplayInfo.getInstance().callLater(this.flushTask);
        }
    }
    static
    private void dispatchEvent(ActionListener[] l, TaskResult tr) {
        for (int i = 0; i < l.length; i++) {
            l[i].handle(tr);
        }
    }

    public final void fireItem(Component c) {
        if (listeners == null || listeners.size() == 0)
            return;
        final ItemListener[] l;
        synchronized (this) {
            l = new ItemListener[listeners.size()];
            for (int i = 0; i < l.length; i++)
                l[i] = (ItemListener) listeners.elementAt(i);
        }
        if (DisplayInfo.getInstance().isEventThread()) {
            dispatchItem(l, c);
        } else {
            this.pending.addElement(new Object[] { l, c });
            DisplayInfo.getInstance().callLater(this.flushTask);
        }
    }

    static
    private void dispatchItem(ItemListener[] l, Component c) {
        // The selection state is read once, so all listeners get the same call, either all
        // selected or all deselected.
        final boolean selected = c.isSelected();
        if (selected)
            for (int i = 0; i < l.length; i++)
                l[i].onItemSelected(c);
        else
            for (int i = 0; i < l.length; i++)
                l[i].onItemDeselected(c);
    }
}

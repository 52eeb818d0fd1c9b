import java.util.Vector;

/**
 * The display: owns the platform (GraphicsContext), the current screen and the display thread
 * (ServiceThread). Key, pointer and size events, tasks handed in with callSerially, callLater and
 * submit, screen ticks, screen transitions and painting of the repaint queue all run on that
 * thread, one after the other.
 */
public final class DisplayInfo {

    /** Milliseconds between two ticks of the current screen (cursor blink, animations). */
    private static final int TICK = 40;

    private static DisplayInfo instance;

    /**
     * Guards the task queues; the same object is GraphicsContext's lock, so enqueue wakes the
     * display thread.
     */
    private final Object lock = new Object();
    /**
     * Tasks from callSerially and the platform's input events go in serial. Tasks from callLater
     * go in later and run after painting. Both are guarded by lock.
     */
    private final Vector serial = new Vector();
    private final Vector later = new Vector();
    private GraphicsContext platform;
    private Event screenGraphics;
    private DispatchTask paintTask;
    private ServiceThread thread;
    private BaseScreen current;
    /**
     * Starts at 0, so the first round of the display thread ticks at once.
     */
    private long lastTick;
    /** The running screen transition and the request that paints its frames. */
    private Command transition;
    /**
     * One Paintable serves every frame and paints nothing once the transition is cleared.
     */
    private final Paintable transitionFrame = new Paintable() {
        public void paint(Event g) {
            if (transition != null) {
                transition.paint(g);
            }
        }
    };

    private DisplayInfo() {
    }

    public static DisplayInfo getInstance() {
        if (instance == null) {
            instance = new DisplayInfo();
        }
        return instance;
    }

    /**
     * Returns the platform built by init.
     */
    static GraphicsContext getPlatform() {
        return getInstance().platform;
    }

    /**
     * Builds the platform through PlatformFactory on the MIDlet's display and starts the display
     * thread. A second call (the MIDlet started again after a pause) only shows the canvas again.
     */
    public static void init(Object midlet) {
        DisplayInfo display = getInstance();
        // The platform exists only after a previous init, so this path is taken when the MIDlet is
        // started again.
        if (display.platform != null) {
            display.showCanvas();
            display.repaint(display.current);
            return;
        }
        // Set before the platform is built, so the platform enqueues under the lock that the
        // display thread waits on.
        GraphicsContext.setLock(display.lock);
        GraphicsContext platform = PlatformFactory.createInstance();
        platform.initialize(midlet);
        display.screenGraphics = new Event(platform, platform.getNativeGraphics());
        platform.setClip(display.screenGraphics);
        display.paintTask = new DispatchTask(new Dispatcher(display), display.screenGraphics);
        // processEvents uses both platform and paintTask, so both are set before the display
        // thread starts.
        display.platform = platform;
        display.thread = new ServiceThread("Display");
        display.thread.start();
    }

    private void showCanvas() {
        if (this.platform instanceof GameScreen) {
            ((GameScreen) this.platform).showCanvas();
        }
    }

    public final int getWidth() {
        return this.platform.getDisplayWidth();
    }

    public final int getHeight() {
        return this.platform.getDisplayHeight();
    }

    /**
     * Returns the MIDP game action of a key code (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8), or 0
     * for keys without one (soft, clear and back keys included).
     */
    public final int getGameAction(int keyCode) {
        return this.platform.getGameAction(keyCode);
    }

    /**
     * Returns 0 for the left soft key, 1 for the right one, -1 for any other key.
     */
    public final int getSoftKey(int keyCode) {
        for (int i = 0; i < this.platform.getSoftkeyCount(); i++) {
            int[] codes = this.platform.getKeyCodes(i);
            for (int j = 0; j < codes.length; j++) {
                if (codes[j] == keyCode) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final boolean isClearKey(int keyCode) {
        return keyCode == this.platform.getClearKeyCode();
    }

    public final boolean isBackKey(int keyCode) {
        return keyCode == this.platform.getBackKeyCode();
    }

    public final boolean hasSoftKeys() {
        return this.platform.getSoftkeyCount() > 0;
    }

    /**
     * MIDP cannot tell whether a phone has a keypad; the phones this runs on have one.
     */
    public final boolean hasNumericKeys() {
        return true;
    }

    public final BaseScreen getCurrentScreen() {
        return this.current;
    }

    /**
     * Makes the screen current, waiting until the display thread has done so: the old screen's
     * onHide, the new one's onShow, then the transition AppConfig.transition holds (if any;
     * none to or from a dialog) from the old screen to the new one, then a full repaint.
     */
    public final void setCurrent(final BaseScreen screen) {
        // Calls from other threads are re-posted to the display thread and block until done.
        // Before init, the call runs inline.
        if (this.thread != null && !isEventThread()) {
            submit(new Runnable() {
                public void run() {
                    setCurrent(screen);
                }
            });
            return;
        }
        BaseScreen old = this.current;
        // Making the current screen current again skips onHide and onShow and only repaints.
        if (old == screen) {
            showCanvas();
            repaint(screen);
            return;
        }
        showCanvas();
        this.current = screen;
        if (this.platform == null) {
            // before init (tests without a display): no painting, no transition
            if (old != null) {
                old.onHide();
            }
            if (screen != null) {
                screen.onShow();
            }
            return;
        }
        this.platform.setHost(screen);
        // A running transition is ended before the old screen hides, so its pictures and pair are
        // released first.
        endTransition();
        if (old != null) {
            old.onHide();
        }
        if (screen == null) {
            return;
        }
        screen.onShow();
        Command effect = AppConfig.transition;
        // a dialog opens and closes over the screen it covers without a transition
        if (old != null && effect != null && !isDialog(old) && !isDialog(screen)) {
            this.transition = effect;
            effect.setPair(old, screen);
            effect.start();
            // Enqueued directly rather than through repaint, because repaint drops requests while
            // transition is set.
            this.platform.enqueue(this.transitionFrame);
        } else {
            repaint(screen);
        }
    }

    private static boolean isDialog(BaseScreen s) {
        return s instanceof MenuForm && ((MenuForm) s).isDialog();
    }

    /**
     * Steps the running transition: queues its next frame, or ends it once it is done.
     */
    private void stepTransition() {
        if (this.transition != null) {
            if (this.transition.isRunning()) {
                // One frame is queued per tick, so frames come about every TICK ms.
                this.platform.enqueue(this.transitionFrame);
            } else {
                endTransition();
                // A full repaint is needed because the repaints asked for during the transition
                // were dropped.
                repaint(this.current);
            }
        }
    }

    private void endTransition() {
        if (this.transition != null) {
            this.transition.clearPair();
            this.transition = null;
        }
    }

    /**
     * Queues a repaint; it is painted on the display thread. Requests made while a screen
     * transition runs are dropped: the whole screen is painted when it ends.
     */
    public final void repaint(Paintable p) {
        if (p != null && this.platform != null && this.transition == null) {
            this.platform.enqueue(p);
        }
    }

    /**
     * Paints the repaint queue onto the drawing context; DispatchTask calls this.
     */
    final void dispatch(Event g) {
        this.platform.setClip(g);
        this.platform.flushQueue();
    }

    public final boolean isEventThread() {
        return Thread.currentThread() == this.thread;
    }

    /**
     * Runs the task on the display thread after the tasks and events queued before it. Before
     * init it runs at once.
     */
    public final void callSerially(Runnable task) {
        if (this.thread == null) {
            task.run();
            return;
        }
        synchronized (this.lock) {
            this.serial.addElement(task);
            // Wakes processEvents if it is waiting for work.
            this.lock.notify();
        }
    }

    /**
     * Runs the task on the display thread once the repaints queued before it are painted.
     */
    public final void callLater(Runnable task) {
        if (this.thread == null) {
            task.run();
            return;
        }
        synchronized (this.lock) {
            this.later.addElement(task);
            this.lock.notify();
        }
    }

    /**
     * Runs the task on the display thread and returns when it has run (on the display thread
     * itself, and before init, it runs at once).
     */
    public final void submit(final Runnable task) {
        if (this.thread == null || isEventThread()) {
            task.run();
            return;
        }
        // The array serves as both the flag and the monitor shared with the inner task.
        final boolean[] done = new boolean[1];
        callSerially(new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    synchronized (done) {
                        done[0] = true;
                        done.notify();
                    }
                }
            }
        });
        synchronized (done) {
            while (!done[0]) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                    // When interrupted, returns without waiting; the task may still run later.
                    return;
                }
            }
        }
    }

    /**
     * The display thread's body.
     */
    final void mainLoop() {
        while (true) {
            processEvents();
        }
    }

    /**
     * One round of the display thread: runs queued tasks and events (waiting up to TICK ms when
     * there are none), ticks the current screen and the transition every TICK ms, paints the
     * repaint queue, then runs the callLater tasks. Code that must wait on the display thread (a
     * dialog's result) calls this in a loop so the display keeps working meanwhile.
     */
    public final void processEvents() {
        int tasks;
        int after;
        synchronized (this.lock) {
            // Time left until the next tick. For example, a tick 25 ms ago leaves 15 ms. A value
            // of 0 or less means a tick is due, and wait(0) would block with no timeout, hence the
            // wait > 0 test.
            long wait = TICK - (System.currentTimeMillis() - this.lastTick);
            if (this.serial.isEmpty() && this.later.isEmpty() && !this.platform.hasPending() && wait > 0) {
                try {
                    this.lock.wait(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
            // counted now, taken one at a time: a task that waits (a dialog's result) runs this
            // loop itself, which then takes the tasks queued behind it
            tasks = this.serial.size();
            after = this.later.size();
        }
        // Serial tasks run before the tick and the paint, so repaints they ask for are painted in
        // this same round.
        run(this.serial, tasks);
        long now = System.currentTimeMillis();
        if (now - this.lastTick >= TICK) {
            this.lastTick = now;
            try {
                stepTransition();
                // The screen does not tick while a transition runs.
                if (this.transition == null && this.current != null && this.current.tick()) {
                    repaint(this.current);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        if (this.platform.hasPending()) {
            try {
                this.paintTask.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // Only as many tasks as were counted under the lock; tasks added meanwhile wait for the
        // next round.
        run(this.later, after);
    }

    /**
     * Runs up to count tasks from the front of the queue.
     */
    private void run(Vector queue, int count) {
        for (int i = 0; i < count; i++) {
            Runnable task;
            // The lock is held only while taking a task. The task runs outside it, so it may
            // enqueue work or run processEvents itself.
            synchronized (this.lock) {
                if (queue.isEmpty()) {
                    return;
                }
                task = (Runnable) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            try {
                task.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    // Input from the platform (the MIDP event thread), handed to the current screen on the
    // display thread.

    final void keyPressed(final int keyCode) {
        callSerially(new Runnable() {
            public void run() {
                if (current != null) {
                    current.pressKey(keyCode);
                }
            }
        });
    }

    final void keyRepeated(final int keyCode) {
        callSerially(new Runnable() {
            public void run() {
                if (current != null) {
                    current.handleKeyRepeat(keyCode);
                }
            }
        });
    }

    final void keyReleased(final int keyCode) {
        callSerially(new Runnable() {
            public void run() {
                if (current != null) {
                    current.handleKeyRelease(keyCode);
                }
            }
        });
    }

    /**
     * The arrays are reused by the platform for the next event, so the position is copied here.
     */
    final void pointerPressed(int[] xs, int[] ys) {
        // Only the first point of each array is used.
        pointer(0, xs[0], ys[0]);
    }

    final void pointerReleased(int[] xs, int[] ys) {
        pointer(1, xs[0], ys[0]);
    }

    final void pointerDragged(int[] xs, int[] ys) {
        pointer(2, xs[0], ys[0]);
    }

    /**
     * Type 0 is pressed, 1 is released and 2 is dragged.
     */
    private void pointer(final int type, final int x, final int y) {
        callSerially(new Runnable() {
            public void run() {
                if (current != null) {
                    current.handlePointer(type, x, y);
                }
            }
        });
    }

    final void sizeChanged(final int width, final int height) {
        callSerially(new Runnable() {
            public void run() {
                if (current != null) {
                    current.handleSizeChanged(width, height);
                    repaint(current);
                }
            }
        });
    }

    /**
     * The canvas is shown again (after another displayable): everything is painted anew.
     */
    final void showNotify() {
        callSerially(new Runnable() {
            public void run() {
                repaint(current);
            }
        });
    }
}

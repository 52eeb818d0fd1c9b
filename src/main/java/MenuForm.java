/**
 * A screen that closes once one of its commands is chosen, showing again the screen it covered.
 * Shown with setBounds (or through showDialog and show) it is a dialog: it takes only a part of
 * the display and the covered screen stays visible around it. getSelectedCommand() waits until a
 * command is chosen; on the display thread the events keep running meanwhile.
 */
public class MenuForm extends BaseScreen {

    /** Space in pixels between a centred dialog and the display's edges. */
    private static final int DIALOG_MARGIN = 8;

    /** The screen this form covers; shown again by dismiss. */
    private BaseScreen previous;
    /** The command chosen since the form was last shown. */
    private ButtonCommand selected;
    /** True from show until a command is chosen or the form is dismissed. */
    private boolean open;
    /**
     * Guards selected and open; threads other than the display thread wait on it until dismiss
     * wakes them.
     */
    private final Object lock = new Object();
    /** Shown as a dialog inside the bounds below (top, bottom, left, right distances). */
    private boolean dialog;
    /** A dialog sized to its content and centred (showDialog, show, AlertForm). */
    private boolean centred;
    /**
     * Distances to the display edges; for a centred dialog placeDialog works them out anew each
     * time it is shown.
     */
    private int top;
    private int bottom;
    private int left;
    private int right;

    public MenuForm(String title) {
        super(title);
        // Registered first, so the form is closed before the other listeners hear the command.
        addCommandListener(new ActionListener() {
            public void handle(TaskResult result) {
                commandChosen(result.asMenuItem());
            }
        });
    }

    /**
     * Adds a command to the form (the same as addCommand).
     */
    public final void add(ButtonCommand cmd) {
        addCommand(cmd);
    }

    private void commandChosen(ButtonCommand cmd) {
        synchronized (lock) {
            // Set under the lock before dismiss wakes the waiters, so they read this command.
            selected = cmd;
        }
        dismiss();
    }

    // ------------------------------------------------------------------ showing

    /**
     * Makes the form current, remembering the screen it covers.
     */
    public void show() {
        BaseScreen cur = openScreen(DisplayInfo.getInstance().getCurrentScreen());
        synchronized (lock) {
            // Shown again while already current, the form keeps its covered screen and the last
            // choice; otherwise the choice is cleared.
            if (cur != this) {
                previous = cur;
                selected = null;
            }
            // Set before super.show, so a dismiss queued earlier sees the form open and does not
            // show the covered screen over it.
            open = true;
        }
        super.show();
    }

    /**
     * A closed form still current (its covered screen is about to be shown again) stands for the
     * screen it covered; the screens shown after it cover that one.
     */
    private static BaseScreen openScreen(BaseScreen s) {
        // At most 8 steps, so a loop of closed forms covering each other cannot spin forever;
        // after 8 the form reached is returned even when closed.
        for (int i = 0; i < 8 && s instanceof MenuForm && !((MenuForm) s).isOpen(); i++) {
            s = ((MenuForm) s).previous;
        }
        return s;
    }

    /** True for a form shown as a dialog over another screen. */
    final boolean isDialog() {
        return dialog;
    }

    /**
     * A dialog takes its bounds once it is current and has the covered screens painted beneath.
     */
    public void onShow() {
        if (!dialog) {
            super.onShow();
            return;
        }
        placeDialog();
        // The same depth of 8 as openScreen bounds the recursion.
        repaintBeneath(8);
    }

    /**
     * Queues the repaint of the covered screen, and of the screens beneath it when it is a
     * dialog itself, lowest first.
     */
    private void repaintBeneath(int depth) {
        if (previous == null || depth == 0) {
            return;
        }
        // The lower screens are queued first, so they are painted beneath this one.
        if (previous instanceof MenuForm && ((MenuForm) previous).dialog) {
            ((MenuForm) previous).repaintBeneath(depth - 1);
        }
        DisplayInfo.getInstance().repaint(previous);
    }

    /**
     * A dialog is framed in its style's foreground colour.
     */
    public void paint(Event g) {
        super.paint(g);
        if (dialog) {
            g.setColor(getStyle().getFgColor());
            // One is taken off so the right and bottom lines fall inside the form's area.
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
    }

    private void placeDialog() {
        DisplayInfo d = DisplayInfo.getInstance();
        int w = d.getWidth();
        int h = d.getHeight();
        if (centred) {
            int dw = w - 2 * DIALOG_MARGIN;
            // Laid out at the full room first, so the preferred height is measured at the width
            // the dialog gets.
            setWidth(dw);
            setHeight(h - 2 * DIALOG_MARGIN);
            layoutContainer();
            // Text fields wrap to the width they got; their height is measured again.
            for (int i = 0; i < size(); i++) {
                getComponent(i).setSizeDirty(true);
            }
            // Content taller than the room is cut to it. Example: on 240 by 320 with a preferred
            // height of 101, dh is 101, top (320 - 101) / 2 = 109 and bottom 110; the odd pixel
            // goes to the bottom.
            int dh = Math.min(h - 2 * DIALOG_MARGIN, getPreferredHeight());
            left = DIALOG_MARGIN;
            right = DIALOG_MARGIN;
            top = (h - dh) / 2;
            bottom = h - top - dh;
        }
        setX(left);
        setY(top);
        // At least 1 pixel each way, even when the distances exceed the display.
        setWidth(Math.max(1, w - left - right));
        setHeight(Math.max(1, h - top - bottom));
        layoutContainer();
    }

    /**
     * Shows the form as a dialog that leaves the given distances to the display's edges.
     *
     * @param visible false only stores the bounds for the next show
     * @param wait true waits until a command is chosen (see getSelectedCommand)
     * @return the chosen command when waiting, else null
     */
    public final ButtonCommand setBounds(int top, int bottom, int left, int right, boolean visible,
            boolean wait) {
        this.dialog = true;
        // Clears centred, so the given distances are used as they stand, not recomputed.
        this.centred = false;
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
        if (!visible) {
            return null;
        }
        show();
        return wait ? waitForCommand() : null;
    }

    /**
     * Makes the form a dialog sized to its content and centred on the display.
     */
    final void setCentred() {
        dialog = true;
        centred = true;
        setStyleName("Dialog");
    }

    /**
     * Shows the form (unless it is shown already) and waits until one of its commands is chosen;
     * the form is closed then.
     *
     * @return the chosen command, or null when the form was dismissed without one
     */
    public final ButtonCommand getSelectedCommand() {
        // When the form is current but already closed it is not shown again, and the last choice
        // comes back at once.
        if (DisplayInfo.getInstance().getCurrentScreen() != this) {
            show();
        }
        return waitForCommand();
    }

    private ButtonCommand waitForCommand() {
        DisplayInfo d = DisplayInfo.getInstance();
        if (d.isEventThread()) {
            // The display thread runs the events itself while it waits.
            while (isOpen()) {
                d.processEvents();
            }
        } else {
            synchronized (lock) {
                while (open) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt stops the wait with the form still open; the choice so far,
                        // possibly null, is returned.
                        break;
                    }
                }
            }
        }
        synchronized (lock) {
            return selected;
        }
    }

    private boolean isOpen() {
        synchronized (lock) {
            return open;
        }
    }

    /**
     * Closes the form: a waiting getSelectedCommand returns, and the covered screen is shown
     * again (passing over forms closed meanwhile), unless another screen was shown over the form
     * or the form was shown again meanwhile.
     */
    public void dismiss() {
        final BaseScreen back;
        synchronized (lock) {
            // Waiters wake before the covered screen is shown, which happens later on the display
            // thread.
            open = false;
            lock.notifyAll();
        }
        // The screen to go back to is fixed now; closed forms in the chain are passed over. With
        // none, nothing is shown.
        back = openScreen(previous);
        DisplayInfo.getInstance().callSerially(new Runnable() {
            public void run() {
                // Skipped when another screen was shown over the form or the form was shown again
                // before this ran.
                if (back != null && !isOpen() && DisplayInfo.getInstance().getCurrentScreen() == MenuForm.this) {
                    back.show();
                }
            }
        });
    }

    // ------------------------------------------------------------------ dialogs

    /**
     * Shows a message in a dialog and waits until one of the commands is chosen.
     *
     * @param title the dialog's title ("" for none)
     * @param text the message
     * @param okCmd the command on the left soft key, and the one returned when the timeout ends
     * the dialog
     * @param cmds the dialog's commands
     * @param type the kind of message (all kinds look the same)
     * @param icon shown above the text, or null
     * @param timeout milliseconds after which the dialog closes by itself; 0 for never
     * @return the chosen command
     */
    public static ButtonCommand showDialog(String title, String text, ButtonCommand okCmd,
            ButtonCommand[] cmds, int type, AbstractImage icon, long timeout) {
        MenuForm f = new MenuForm(title);
        if (icon != null) {
            TextLabel l = new TextLabel(icon);
            l.setAlignment(4);
            f.addComponent(l);
        }
        TextField body = new TextField(text);
        body.setFocusable(false);
        body.setStyleName("Label");
        f.addComponent(body);
        return f.openDialog(okCmd, cmds, timeout);
    }

    /**
     * Shows a component in a dialog and waits until one of the commands is chosen.
     *
     * @return the chosen command
     */
    public static ButtonCommand show(String title, Component body, ButtonCommand[] cmds) {
        MenuForm f = new MenuForm(title == null ? "" : title);
        f.addComponent(body);
        // No default command and no timeout, so only a chosen command or a dismiss ends the wait.
        return f.openDialog(null, cmds, 0L);
    }

    private ButtonCommand openDialog(final ButtonCommand okCmd, ButtonCommand[] cmds, long timeout) {
        if (cmds != null) {
            for (int i = 0; i < cmds.length; i++) {
                addCommand(cmds[i]);
            }
        }
        // Added after the others and placed on the left soft key.
        if (okCmd != null) {
            addCommand(okCmd);
            setCommand(okCmd);
        }
        setCentred();
        show();
        // A timeout of zero or less sets no timer.
        if (timeout > 0) {
            new java.util.Timer().schedule(new java.util.TimerTask() {
                public void run() {
                    // The timer runs on its own thread; if a command was chosen first the form is
                    // closed and nothing happens. With a null okCmd the timeout returns null.
                    if (isOpen()) {
                        commandChosen(okCmd);
                    }
                }
            }, timeout);
        }
        return waitForCommand();
    }

    // ------------------------------------------------------------------ pointer

    /**
     * A dialog takes taps in its own area: on its soft-key bar they work the soft keys, on its
     * content they reach the component tapped; taps outside it are ignored.
     */
    public void handlePointer(int type, int px, int py) {
        if (!dialog) {
            super.handlePointer(type, px, py);
            return;
        }
        // The pointer gives display coordinates; rx and ry are relative to the dialog.
        int rx = px - getX();
        int ry = py - getY();
        if (rx < 0 || ry < 0 || rx >= getWidth() || ry >= getHeight()) {
            return;
        }
        // The bottom strip, as tall as the soft-key bar, goes to the base class with relative
        // coordinates.
        if (ry >= getHeight() - getBarHeight()) {
            super.handlePointer(type, rx, ry);
            return;
        }
        Component c = componentAt(px, py);
        if (c == null || c == this) {
            return;
        }
        // Coordinates inside the component's content: a tap at x 100 on a component at absolute x
        // 40 scrolled by 20 gives cx 40.
        int cx = px - c.getAbsoluteX() - c.getScrollX();
        int cy = py - c.getAbsoluteY() - c.getScrollY();
        // Type 0 is a press, 1 a release; other types are ignored.
        if (type == 0) {
            Component f = c;
            // Focus goes to the nearest focusable ancestor, yet the press still reaches the tapped
            // component.
            while (f != null && f != this && !f.canFocus()) {
                f = f.getParent();
            }
            if (f != null && f != this) {
                setFocused(f);
            }
            c.onPointerPressed(cx, cy);
        } else if (type == 1) {
            c.onPointerReleased(cx, cy);
        }
    }
}

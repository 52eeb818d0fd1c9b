import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the toolkit's jobs rest on, on a screen of its own in the headless host: multi-tap
 * keys to characters, commands to their listeners through the soft keys and the menu, and the
 * results of dialogs, stacked ones included.
 */
public class ToolkitRulesTest {

    private static BaseScreen screen;
    private static SearchBox box;
    /**
     * Shared by the listeners and cleared before each test.
     */
    private static StringBuffer log = new StringBuffer();
    /**
     * Kept so screenPixel can reach the MIDlet's Display.
     */
    private static MIDlet midlet;

    @BeforeClass
    public static void startApp() {
        midlet = HeadlessHost.startApp();
    }

    @Before
    public void showFreshScreen() {
        log.setLength(0);
        // A fresh screen each time, so commands and listeners don't carry over between tests.
        HeadlessHost.onDisplay(new Runnable() {
            public void run() {
                screen = new BaseScreen("Rules");
                box = new SearchBox();
                screen.addComponent(box);
                screen.show();
            }
        });
    }

    static void keys(int[] codes) {
        ToolkitLoginFormTest.keys(codes);
    }

    static String typed(int[] codes) {
        keys(codes);
        return box.getText();
    }

    /** A listener that logs its name and, when asked, cancels the event. */
    static ActionListener listener(final String name, final boolean cancel) {
        return new ActionListener() {
            public void handle(TaskResult r) {
                // Logs the listener's name followed by the command's id.
                log.append(name).append(r.asMenuItem().getId()).append(' ');
                if (cancel) {
                    r.cancel();
                }
            }
        };
    }

    static ButtonCommand command(final String label, int id, final boolean cancel) {
        return new ButtonCommand(label, id) {
            public void actionPerformed(TaskResult evt) {
                log.append("own ");
                if (cancel) {
                    evt.cancel();
                }
            }
        };
    }

    @Test
    public void multiTapCyclesTheKeysLettersInTheBoxMode() {
        // Each press of 2 moves one letter on: A, B, C.
        assertEquals("C", typed(new int[] {'2', '2', '2'}));
        showFreshScreen();
        // "ABC2": the fifth press starts over
        assertEquals("A", typed(new int[] {'2', '2', '2', '2', '2'}));
        showFreshScreen();
        // 1 punctuation, 0 space; after a full stop upper case again
        assertEquals(". G", typed(new int[] {'1', '0', '4'}));
        showFreshScreen();
        // '#' steps Abc, ABC, abc, 123: digits are never pending
        assertEquals("22", typed(new int[] {'#', '#', '#', '2', '2'}));
        showFreshScreen();
        // a NUMERIC field starts in 123 and '#' keeps it there
        box.setConstraint(2);
        assertEquals("150", typed(new int[] {'1', '5', '#', '0'}));
        showFreshScreen();
        // a key held down gives its digit
        DisplayInfo.getInstance().keyPressed('5');
        // Held past 1100 ms, the key counts as held, and the digit is typed instead of a letter.
        HeadlessHost.pause(1100);
        DisplayInfo.getInstance().keyReleased('5');
        HeadlessHost.sync();
        assertEquals("5", box.getText());
    }

    @Test
    public void commandGoesToItsOwnActionThenToListenersUntilOneCancels() {
        screen.addCommandListener(listener("a", false));
        screen.setCommandListener(listener("b", true));
        screen.setResultHandler(listener("c", false));
        ButtonCommand go = command("Go", 7, false);
        screen.dispatchCommand(go);
        // The command's own action runs first, then the listeners. b cancels, so c, the result
        // handler, never runs.
        assertEquals("own a7 b7 ", log.toString());
        // setCommandListener replaces only the listener it set before
        screen.setCommandListener(listener("d", false));
        log.setLength(0);
        screen.dispatchCommand(go);
        // d takes b's place but is now called after c; a stays first.
        assertEquals("own a7 c7 d7 ", log.toString());
        // a disabled command does its own action but reaches no listener
        go.setEnabled(false);
        log.setLength(0);
        screen.dispatchCommand(go);
        assertEquals("own ", log.toString());
        // a command that acts by itself and cancels (a field's mode command) reaches none either
        log.setLength(0);
        screen.dispatchCommand(command("Mode", 8, true));
        assertEquals("own ", log.toString());
    }

    @Test
    public void softKeysAndMenuChooseCommandsLastAddedFirst() {
        screen.addCommandListener(listener("", false));
        screen.addCommand(new ButtonCommand("Only", 1));
        assertEquals("Only", screen.getLeftSoftLabel());
        keys(new int[] {-6});
        // A single command sits on the left soft key and fires without a menu.
        assertEquals("1 ", log.toString());

        screen.addCommand(new ButtonCommand("Second", 2));
        screen.addCommand(new ButtonCommand("Third", 3));
        assertEquals("Menu", screen.getLeftSoftLabel());
        // The command added last is listed first.
        assertEquals("[Third, Second, Only]", screen.getMenuCommands().toString());
        log.setLength(0);
        // open, step down, choose; open and cancel; open and choose by number
        keys(new int[] {-6, -2, -5, -6, -7, -6, '3'});
        assertEquals("2 1 ", log.toString());
        assertFalse(screen.isMenuOpen());

        // a command on the left soft key: the right one opens the menu of the others
        screen.setCommand(new ButtonCommand("Left", 4));
        assertEquals("Left", screen.getLeftSoftLabel());
        assertEquals("Menu", screen.getRightSoftLabel());
        log.setLength(0);
        // The left soft key fires Left (4). The right one opens the menu, whose first entry, Third
        // (3), FIRE chooses.
        keys(new int[] {-6, -7, -5});
        assertEquals("4 3 ", log.toString());
    }

    @Test
    public void aKeyTheOpenMenuTakesGoesNoFurther() {
        final BaseScreen digits = new BaseScreen("Digits") {
            public void handleKey(int keyCode) {
                if (keyCode > 0) {
                    log.append("key").append((char) keyCode).append(' ');
                }
                super.handleKey(keyCode);
            }
        };
        digits.addCommandListener(listener("", false));
        digits.addCommand(new ButtonCommand("One", 1));
        digits.addCommand(new ButtonCommand("Two", 2));
        digits.show();
        // With the menu open, '1' chooses its first item, Two, and never reaches handleKey. The
        // '5' that comes after the menu closes does reach it.
        keys(new int[] {-6, '1', '5'});
        assertEquals("2 key5 ", log.toString());
    }

    @Test
    public void pointerEventsReachListenersInOrderWithTheirCoordinatesFromAnyThread() {
        final EventDispatcher d = new EventDispatcher();
        d.addListener(new PointerListener() {
            public void onPointer(int x, int y) {
                log.append(x).append(',').append(y).append(' ');
            }
        });
        HeadlessHost.onDisplay(new Runnable() {
            public void run() {
                d.firePointer(3, 7);
                // two fired on another thread before the display thread can deliver either
                Thread t = new Thread() {
                    public void run() {
                        d.firePointer(4, 8);
                        d.firePointer(5, 9);
                    }
                };
                t.start();
                try {
                    // The display thread is blocked here, so neither of the other two events can
                    // be delivered before this task ends. They still arrive in the order fired.
                    t.join();
                } catch (InterruptedException e) {
                }
            }
        });
        HeadlessHost.sync();
        HeadlessHost.sync();
        assertEquals("3,7 4,8 5,9 ", log.toString());
    }

    @Test
    public void modeCommandsComeBackOnAndNeitherFocusLossNorACopiedTransitionActs() {
        // Switching interactive off and back on must bring the mode commands, such as T9, back
        // once editing starts.
        box.setInteractive(false);
        box.setInteractive(true);
        keys(new int[] {'2'});
        assertTrue(box.isEditing());
        assertTrue(screen.getMenuCommands().toString().indexOf("T9") >= 0);
        // a button losing focus without a press fires no click
        final ActionButton button = new ActionButton("Save");
        button.addListener(new ActionListener() {
            public void handle(TaskResult r) {
                log.append("click");
            }
        });
        HeadlessHost.onDisplay(new Runnable() {
            public void run() {
                screen.addComponent(button);
                // Focus lost without any press before it.
                button.onFocusLost();
            }
        });
        assertEquals("", log.toString());
        Effect e = Effect.flyIn(200);
        // withFocus(true) returns the effect itself, not a copy.
        assertSame(e, e.withFocus(true));
    }

    @Test
    public void dialogReturnsTheChosenCommandOrOkAfterItsTimeout() throws Exception {
        final ButtonCommand yes = new ButtonCommand("Yes");
        final ButtonCommand no = new ButtonCommand("No");
        final Object[] result = new Object[1];
        Thread t = new Thread() {
            public void run() {
                // With 0L the dialog waits for a key. The 300L call below returns yes with no key
                // at all.
                result[0] = MenuForm.showDialog("", "Sure?", yes, new ButtonCommand[] {no}, 4, null, 0L);
            }
        };
        t.start();
        BaseScreen dialog = HeadlessHost.waitFor(MenuForm.class, 5000);
        assertEquals("Yes", dialog.getLeftSoftLabel());
        // the right soft key's menu holds the one other command: chosen at once
        keys(new int[] {-7});
        t.join(5000);
        assertSame(no, result[0]);
        assertSame(screen, HeadlessHost.current());

        // Blocks the test thread for about 300 ms.
        assertSame(yes, MenuForm.showDialog("", "Wait", yes, new ButtonCommand[0], 4, null, 300L));

        // a dialog waiting on the display thread keeps it running, the tasks queued behind included
        final Runnable ok = new Runnable() {
            public void run() {
                DisplayInfo.getInstance().keyPressed(-6);
                DisplayInfo.getInstance().keyReleased(-6);
            }
        };
        result[0] = null;
        HeadlessHost.onDisplay(new Runnable() {
            public void run() {
                // The dialog opens inside a display-thread task, and ok is queued behind it. ok
                // can press the key only if the waiting dialog keeps the queue running.
                DisplayInfo.getInstance().callSerially(new Runnable() {
                    public void run() {
                        result[0] = MenuForm.showDialog("", "Here", yes, new ButtonCommand[] {no}, 4, null, 0L);
                    }
                });
                DisplayInfo.getInstance().callSerially(ok);
            }
        });
        // Gives up after about 3 s.
        for (int i = 0; i < 30 && result[0] == null; i++) {
            HeadlessHost.pause(100);
        }
        // Closes a dialog still waiting, so a failed run doesn't leave it over later tests.
        if (result[0] == null) {
            ((MenuForm) HeadlessHost.current()).dismiss();
        }
        assertSame(yes, result[0]);
        HeadlessHost.sync();
        assertSame(screen, HeadlessHost.current());
    }

    @Test
    public void closingFormsShowTheScreenBeneathPassingOverClosedOnes() {
        final AlertForm[] a = new AlertForm[2];
        HeadlessHost.onDisplay(new Runnable() {
            public void run() {
                for (int i = 0; i < 2; i++) {
                    a[i] = new AlertForm();
                    a[i].setText("Alert " + i);
                    a[i].setVisible(true);
                }
            }
        });
        // The alert shown last is on top.
        assertSame(a[1], HeadlessHost.current());
        keys(new int[] {-6});
        assertSame(a[0], HeadlessHost.current());

        HeadlessHost.onDisplay(new Runnable() {
            public void run() {
                a[1].setVisible(true);
                // the dialog beneath closes meanwhile (as the loading form does when a result arrives)
                a[0].setVisible(false);
            }
        });
        assertSame(a[1], HeadlessHost.current());
        keys(new int[] {-6});
        // Closing a[1] skips the already closed a[0] and leads back to the test's screen.
        assertSame(screen, HeadlessHost.current());

        // a full-screen form opened from another one's command leads back beneath both
        final MenuForm second = new MenuForm("Second");
        second.addCommand(new ButtonCommand("Done"));
        final MenuForm first = new MenuForm("First");
        first.addCommand(new ButtonCommand("Open"));
        first.addCommandListener(new ActionListener() {
            public void handle(TaskResult r) {
                second.show();
            }
        });
        first.show();
        // Open is first's only command, so the left soft key fires it.
        keys(new int[] {-6});
        assertSame(second, HeadlessHost.current());
        keys(new int[] {-6});
        assertSame(screen, HeadlessHost.current());
    }

    @Test
    public void keyReleaseStaysWithTheScreenThatSawThePress() {
        final BaseScreen next = new BaseScreen("Next");
        Vector items = new Vector();
        items.addElement("row");
        ChoiceList list = new ChoiceList(items);
        list.setListener(new ActionListener() {
            public void handle(TaskResult r) {
                log.append("list");
            }
        });
        next.addComponent(list);
        screen.addCommand(new ButtonCommand("Stay", 1));
        screen.addCommand(new ButtonCommand("Go", 2));
        screen.addCommandListener(new ActionListener() {
            public void handle(TaskResult r) {
                next.show();
            }
        });
        // the menu chooses on FIRE's press; its release must not choose the list's row
        keys(new int[] {-6, -5});
        assertSame(next, HeadlessHost.current());
        assertEquals("", log.toString());
        // A fresh press on the new screen does choose the list's row.
        keys(new int[] {-5});
        assertEquals("list", log.toString());
    }

    /**
     * A screen that does not scroll, with a scrolling list of entries taller than the list between
     * a label above and one below (as the timelines with their banners).
     */
    @Test
    public void upAndDownWalkEveryEntryOfAScrollingListAndTheScreenStays() {
        final TextLabel top = new TextLabel("Top");
        final TextLabel bottom = new TextLabel("Bottom");
        final ListPanel list = new ListPanel(new LayoutSpacing(2));
        HeadlessHost.onDisplay(new Runnable() {
            public void run() {
                screen.removeAll();
                screen.setScrollable(false);
                list.setScrollableY(true);
                for (int i = 0; i < 5; i++) {
                    ListPanel entry = new ListPanel(new LayoutSpacing(2));
                    // Twelve labels make each entry tall, so the entries overflow the list.
                    for (int j = 0; j < 12; j++) {
                        entry.addComponent(new TextLabel("Entry " + i));
                    }
                    entry.setFocusable(true);
                    list.addComponent(entry);
                }
                top.setFocusable(true);
                bottom.setFocusable(true);
                screen.addComponent(top);
                screen.addComponent(list);
                screen.addComponent(bottom);
                screen.revalidate();
                screen.setFocused(top);
            }
        });
        for (int i = 0; i < 5; i++) {
            keys(new int[] {-2});
            assertSame(list.getComponentAt(i), screen.getSelectedComponent());
        }
        keys(new int[] {-2});
        assertSame(bottom, screen.getSelectedComponent());
        // from below the list, Up goes back into it and walks it to the first entry
        for (int i = 4; i >= 0; i--) {
            keys(new int[] {-1});
            assertSame(list.getComponentAt(i), screen.getSelectedComponent());
        }
        keys(new int[] {-1});
        assertSame(top, screen.getSelectedComponent());
        // past the ends the focus wraps, and the screen itself never scrolls away
        keys(new int[] {-1, -2, -2});
        assertEquals(0, screen.getScrollY());
        assertSame(list.getComponentAt(0), screen.getSelectedComponent());
    }

    @Test
    public void leftAndRightMoveAlongTheRowUnlessTheFieldIsBeingEdited() {
        final ListPanel row = new ListPanel(new GridLayout(1, 2));
        final ActionButton button = new ActionButton("Find");
        HeadlessHost.onDisplay(new Runnable() {
            public void run() {
                screen.removeAll();
                row.addComponent(box);
                row.addComponent(button);
                screen.addComponent(row);
                screen.revalidate();
                screen.setFocused(box);
            }
        });
        // Right moves from the box to the button.
        keys(new int[] {-4});
        assertSame(button, screen.getSelectedComponent());
        // Left returns to the box, and '2' starts an edit. Right is then kept by the field and
        // does not move the focus.
        keys(new int[] {-3, '2', -4});
        assertSame(box, screen.getSelectedComponent());
        assertTrue(box.isEditing());
    }

    /** What the phone's display shows: the pixels of the canvas the toolkit draws on. */
    static int screenPixel(int x, int y) throws Exception {
        // Reads the canvas's off-screen buffer by reflection, giving what was actually drawn
        // rather than a fresh paint. It depends on that private field's name in the GameCanvas
        // implementation in use.
        Field f = GameCanvas.class.getDeclaredField("offscreenBuffer");
        f.setAccessible(true);
        int[] px = new int[1];
        ((Image) f.get(Display.getDisplay(midlet).getCurrent())).getRGB(px, 0, 1, x, y, 1, 1);
        // getRGB returns ARGB; the mask drops the alpha byte.
        return px[0] & 0xffffff;
    }

    @Test
    public void dialogsPaintOverTheScreensBeneathWithoutTransition() throws Exception {
        // A global setting, saved here and put back in finally so other tests keep theirs.
        Command transition = AppConfig.transition;
        AppConfig.transition = Effect.flyIn(200);
        try {
            HeadlessHost.onDisplay(new Runnable() {
                public void run() {
                    AlertForm a = new AlertForm();
                    a.setText("Over the screen");
                    a.setVisible(true);
                }
            });
            // Well past the 200 ms transition, so any transition would have finished by now.
            HeadlessHost.pause(400);
            HeadlessHost.sync();
            // the title bar beneath stays on the display, the dialog lies in the middle
            assertEquals(0x2c8fcb, screenPixel(DisplayInfo.getInstance().getWidth() - 3, 2));
            BaseScreen dialog = HeadlessHost.current();
            assertEquals(0xf0f6fa, screenPixel(dialog.getX() + 2, dialog.getY() + 2));
        } finally {
            AppConfig.transition = transition;
        }
        // Closes the alert again.
        keys(new int[] {-6});
        // a dialog shown while a closed one is still current (over a small dialog, as the loading
        // form) has every screen beneath painted anew
        final AlertForm[] tall = new AlertForm[1];
        HeadlessHost.onDisplay(new Runnable() {
            public void run() {
                MenuForm small = new MenuForm("");
                small.add(new ButtonCommand("Cancel"));
                small.setBounds(150, 20, 70, 70, true, false);
                tall[0] = new AlertForm();
                tall[0].setText("1\n2\n3\n4\n5\n6");
                tall[0].setVisible(true);
            }
        });
        HeadlessHost.sync();
        HeadlessHost.onDisplay(new Runnable() {
            public void run() {
                tall[0].dismiss();
                AlertForm low = new AlertForm();
                low.setText("low");
                low.setVisible(true);
            }
        });
        HeadlessHost.pause(100);
        HeadlessHost.sync();
        int y = tall[0].getY() + 2;
        // The display must match a fresh paint of the screen inside the tall dialog's former area.
        assertEquals(ToolkitLoginFormTest.pixel(ToolkitLoginFormTest.paint(screen), 12, y), screenPixel(12, y));
    }

    @Test
    public void screenShownAgainInTheTaskThatOpenedADialogOverItPaintsOverTheDialog() throws Exception {
        final MenuForm[] loading = new MenuForm[1];
        HeadlessHost.onDisplay(new Runnable() {
            public void run() {
                // queued first (the menu closing), then the loading form over it, taken away at once
                screen.repaint();
                loading[0] = new MenuForm("");
                loading[0].add(new ButtonCommand("Cancel"));
                loading[0].setBounds(150, 20, 70, 70, true, false);
                loading[0].dismiss();
                screen.show();
            }
        });
        HeadlessHost.sync();
        // the dialog's frame must not be left on the display
        int x = loading[0].getX();
        int y = loading[0].getY() + 2;
        // Compared with a fresh paint of the screen at the dialog's left edge.
        assertEquals(ToolkitLoginFormTest.pixel(ToolkitLoginFormTest.paint(screen), x, y), screenPixel(x, y));
    }

    @Test
    public void focusedListShowsItsSelectionOnTheSelectedRowOnly() {
        Vector items = new Vector();
        items.addElement("None");
        items.addElement("Cube");
        items.addElement("Fly In");
        final ChoiceList list = new ChoiceList(items);
        HeadlessHost.onDisplay(new Runnable() {
            public void run() {
                screen.addComponent(list);
                screen.revalidate();
                screen.setFocused(list);
            }
        });
        // Down moves the list's selection from 0 to 1, and the focus stays on the list.
        keys(new int[] {-2});
        assertEquals(1, list.getSelectedIndex());
        assertSame(list, screen.getSelectedComponent());
        int[] px = ToolkitLoginFormTest.paint(screen);
        // Row pitch is item height plus gap. y falls in the middle of the first row, and x is 3 px
        // inside the right edge.
        int row = list.getItemHeight() + list.getItemGap();
        int x = list.getAbsoluteX() + list.getWidth() - 3;
        int y = list.getAbsoluteY() + list.getScrollY() + row / 2;
        assertEquals(0xffffff, ToolkitLoginFormTest.pixel(px, x, y));
        // Only the second row, the selected one, shows the selection colour.
        assertEquals(0xc4e3f5, ToolkitLoginFormTest.pixel(px, x, y + row));
        assertEquals(0xffffff, ToolkitLoginFormTest.pixel(px, x, y + 2 * row));
    }
}

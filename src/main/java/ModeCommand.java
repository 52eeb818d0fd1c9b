/**
 * One of the edit-mode commands a SearchBox puts on its screen while it is being edited:
 * 1 Clear deletes the character before the cursor, 2 T9 switches between multi-tap and direct
 * character input, 3 Keyboard Toggle steps to the next input mode (Abc, ABC, abc, 123).
 */
final class ModeCommand extends ButtonCommand {

    private final SearchBox box;
    private final int mode;

    ModeCommand(SearchBox box, String label, int mode) {
        super(label);
        this.box = box;
        this.mode = mode;
    }

    public final void actionPerformed(TaskResult evt) {
        // A mode outside 1 to 3 does nothing, yet the event is still cancelled below.
        switch (mode) {
            case 1:
                box.deleteChar();
                break;
            case 2:
                // Toggles from the state isT9 reports when the command is chosen.
                SearchBox.setTextInput(box, !box.isT9());
                break;
            case 3:
                SearchBox.nextMode(box);
                break;
        }
        // The box handled the command; the screen's listeners do not get it.
        evt.cancel();
    }
}

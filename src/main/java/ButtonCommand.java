/**
 * A command offered on a screen's soft keys and command menu: a label and an id. Screens hand the
 * chosen command to their listeners inside a TaskResult (see TaskResult.asMenuItem).
 */
public class ButtonCommand {

    private String label;
    private int id;
    /**
     * Commands start enabled.
     */
    private boolean enabled = true;

    public ButtonCommand(String label) {
        // Commands made from a label alone all get id 0, so listeners that tell commands apart by
        // id need distinct ids.
        this(label, 0);
    }

    public ButtonCommand(String label, int id) {
        this.label = label;
        this.id = id;
    }

    public final String getLabel() {
        return label;
    }

    public final int getId() {
        return id;
    }

    /**
     * A disabled command is still listed and still does its own action (actionPerformed) when
     * chosen, but the screen's listeners do not hear it.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Called by the screen when this command is chosen, before its listeners get the event.
     * Commands that act by themselves (ModeCommand) override it.
     */
    public void actionPerformed(TaskResult evt) {
    }

    public String toString() {
        return label;
    }
}

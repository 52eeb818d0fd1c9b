/**
 * Passes the label of the chosen button to the search box.
 */
final class ScreenChangeListener implements ActionListener {
    private final SearchBox owner;

    ScreenChangeListener(SearchBox parent) {
        this.owner = parent;
    }

    /**
     * The result value must be an ActionButton, otherwise the cast throws. The current screen is
     * refreshed after the switch.
     */
    public final void handle(TaskResult result) {
        String cmdName = ((ActionButton) result.getValue()).getLabel();
        this.owner.insertText(cmdName);
        DisplayInfo.getInstance().getCurrentScreen().refresh();
    }
}

/**
 * Opens the members of the list chosen on the lists screen.
 */
final class ListActionListener implements ActionListener {

    private ListScreen screen;

    ListActionListener(ListScreen screen) {
        this.screen = screen;
    }

    public final void handle(TaskResult result) {
        int index = ListScreen.listChoiceOf(this.screen).getSelectedIndex();
        // A selection with no list behind it, or none at all (-1), opens nothing.
        if (index >= 0 && index < ListScreen.listsOf(this.screen).size()) {
            App.getInstance().showListMembers(
                    (TwitterList) ListScreen.listsOf(this.screen).elementAt(index));
        }
    }
}

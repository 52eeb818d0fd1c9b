/**
 * Opens the members of the list chosen on the lists screen.
 */
final class ListActionListener implements ActionListener {

    private ListScreen screen;

    ListActionListener(ListScreen screen) {
        this.screen = screen;
    }

    public final void handle(TaskResult result) {
        int index = ListScreen.tweetListOf(this.screen).getSelectedIndex();
        if (index >= 0 && index < ListScreen.tweetsOf(this.screen).size()) {
            App.getInstance().showListMembers(
                    (TwitterList) ListScreen.tweetsOf(this.screen).elementAt(index));
        }
    }
}

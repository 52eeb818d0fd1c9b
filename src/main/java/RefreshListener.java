/**
 * Ignores the result and only asks the screen to add the user to the chosen list.
 */
final class RefreshListener implements ActionListener
{
    private AddToListScreen screen;

    RefreshListener(AddToListScreen screen)
    {
        this.screen = screen;
    }

    public final void handle(TaskResult result)
    {
        screen.addToList();
    }
}

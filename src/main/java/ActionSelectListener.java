/**
 * Forwards every completed action to the screen's onSelectAction and ignores the result it is
 * handed.
 */
final class ActionSelectListener implements ActionListener
{
    private ActionsScreen screen;

    ActionSelectListener(ActionsScreen screen)
    {
        this.screen = screen;
    }

    public final void handle(TaskResult result)
    {
        screen.onSelectAction();
    }
}

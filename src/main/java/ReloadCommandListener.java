/**
 * The profile's Reload command: asks for the user's profile and statuses again. The other menu
 * commands reach MainCommandListener, which MenuFactory registers on the screen.
 */
final class ReloadCommandListener implements ActionListener
{
    private final ProfileScreen screen;
    private final ButtonCommand reload;

    ReloadCommandListener(ProfileScreen screen, ButtonCommand reload)
    {
        this.screen = screen;
        this.reload = reload;
    }

    public final void handle(TaskResult result)
    {
        // Only the Reload command acts, and only once the screen has a user to reload.
        if (result.asMenuItem() == reload && ProfileScreen.getUser(screen) != null)
        {
            screen.openUserTimeline();
        }
    }
}

/**
 * Puts the downloaded picture of the profile's user into the profile header.
 */
final class BlockActionHandler implements CommandListener
{
    private final ProfileScreen screen;

    BlockActionHandler(ProfileScreen screen)
    {
        this.screen = screen;
    }

    public final void onImage(AbstractImage image)
    {
        // A null image leaves the header's icon as it was; repaint shows a new icon at once.
        if (image != null)
        {
            CenteredIconLabel header = ProfileScreen.getHeader(screen);
            header.setIcon(image);
            header.repaint();
        }
    }
}

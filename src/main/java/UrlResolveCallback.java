/**
 * Receives the thumbnail of a picture link (App.openLink) and shows it in a dialog; without a
 * picture only the loading form goes away.
 */
final class UrlResolveCallback implements CommandListener
{
    private final App app;
    private final ResolvedUrl resolved;

    UrlResolveCallback(App app, ResolvedUrl resolved)
    {
        this.app = app;
        this.resolved = resolved;
    }

    public final void onImage(AbstractImage image)
    {
        // The image, or null, is stored before the refresh, so the redrawn main form sees it.
        resolved.image = image;
        app.refreshMainForm();
        if (image != null)
        {
            ButtonCommand ok = new ButtonCommand("OK");
            MenuForm.showDialog("", "", ok, new ButtonCommand[]{ok}, 4, image, 0L);
        }
    }
}

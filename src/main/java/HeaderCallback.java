import java.util.Vector;

/**
 * Takes the entries older than the bottom one (the panel's onStart) and adds them below the list.
 */
final class HeaderCallback implements ResponseCallback
{
    private final TimelinePanel panel;

    HeaderCallback(TimelinePanel panel)
    {
        this.panel = panel;
    }

    public final void onSuccess(Object result)
    {
        // Any other result appends nothing; the main form is refreshed either way.
        if (result instanceof Vector)
        {
            panel.appendTweets((Vector) result);
        }
        App.getInstance().refreshMainForm();
    }

    /**
     * Errors are not shown, only the main form refreshed.
     */
    public final void onError(Exception e, String message)
    {
        App.getInstance().refreshMainForm();
    }
}

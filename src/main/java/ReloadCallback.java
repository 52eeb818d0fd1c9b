/**
 * Takes the first page of a Reload: the timeline replaces its entries with it in the background.
 */
final class ReloadCallback implements ResponseCallback
{
    private final TweetTimeline timeline;

    ReloadCallback(TweetTimeline timeline)
    {
        this.timeline = timeline;
    }

    public final void onSuccess(Object result)
    {
        App.getInstance().refreshMainForm();
        // The main form is refreshed first; the timeline then replaces its entries through
        // runInBackground.
        App.getInstance().runInBackground(timeline, result);
    }

    public final void onError(Exception e, String message)
    {
        App.showMessage((e != null ? e.toString() + " : " : "") + message);
        App.getInstance().refreshMainForm();
    }
}

/**
 * Shows the timeline cached under "Public Timelines" with the statuses that came back.
 */
final class PublicTimelineCallback implements ResponseCallback
{
    private final App app;

    PublicTimelineCallback(App app)
    {
        this.app = app;
    }

    public final void onSuccess(Object result)
    {
        app.refreshMainForm();
        // The timeline must already be cached under this key; it is activated before the statuses
        // reach it in the background.
        TweetTimeline timeline = (TweetTimeline) ObjectCache.getInstance().get("Public Timelines");
        timeline.setActive(true);
        app.runInBackground(timeline, result);
    }

    public final void onError(Exception e, String message)
    {
        App.showMessage((e != null ? e.toString() + " : " : "") + message);
        app.refreshMainForm();
    }
}

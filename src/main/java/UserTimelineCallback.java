/**
 * Response callback for the logged-in user's own timeline. On success it shows the TweetTimeline
 * cached under @ plus the username and loads the result into it in the background. On error it
 * shows the message, with the exception's text before it when there is one.
 */
final class UserTimelineCallback
    implements ResponseCallback
{

    private App controller;

    UserTimelineCallback(App app)
    {
        controller = app;
    }

    public final void onSuccess(Object result)
    {
        controller.refreshMainForm();
        // The cache must already hold a TweetTimeline under this key.
        TweetTimeline timeline = (TweetTimeline)ObjectCache.getInstance().get("@" + Credentials.username);
        timeline.setVisible(true);
        controller.runInBackground(timeline, result);
    }

    public final void onError(Exception e, String message)
    {
        App.showMessage((e == null ? "" : e.toString() + " : ") + message);
        controller.refreshMainForm();
    }
}

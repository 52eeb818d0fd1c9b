final class UserTimelineCallback
    implements ResponseCallback
{

    private App controller;

    UserTimelineCallback(App app)
    {
        controller = app;
    }

    public final void onSuccess(Object obj)
    {
        controller.refreshMainForm();
        TweetTimeline tweettimeline;
        (tweettimeline = (TweetTimeline)ObjectCache.getInstance().get((new StringBuffer()).append("@").append(Credentials.username).toString())).setVisible(true);
        controller.runInBackground(tweettimeline, obj);
    }

    public final void onError(Exception exception, String s)
    {
        App.showMessage((new StringBuffer()).append(exception == null ? "" : (new StringBuffer()).append(exception.toString()).append(" : ").toString()).append(s).toString());
        controller.refreshMainForm();
    }
}

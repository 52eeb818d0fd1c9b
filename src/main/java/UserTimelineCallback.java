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
        controller.hideLoading();
        TweetTimeline tweettimeline;
        (tweettimeline = (TweetTimeline)ScreenRegistry.getInstance().getScreen((new StringBuffer()).append("@").append(Credentials.username).toString())).setVisible(true);
        controller.showScreen(tweettimeline, obj);
    }

    public final void onError(Exception exception, String s)
    {
        App.showError((new StringBuffer()).append(exception == null ? "" : (new StringBuffer()).append(exception.toString()).append(" : ").toString()).append(s).toString());
        controller.hideLoading();
    }
}

/**
 * Shows the home timeline (the Ticker) with the first page it asked for.
 */
final class HomeTimelineCallback implements ResponseCallback
{
    private final App app;

    HomeTimelineCallback(App app)
    {
        this.app = app;
    }

    public final void onSuccess(Object result)
    {
        app.refreshMainForm();
        Ticker ticker = App.getHomeTimeline(app);
        // With no home timeline the result is dropped; otherwise the Ticker is made active before
        // it is given the result.
        if (ticker != null)
        {
            ticker.setActive(true);
            app.runInBackground(ticker, result);
        }
    }

    public final void onError(Exception e, String message)
    {
        // A null exception shows the message alone.
        App.showMessage((e != null ? e.toString() + " : " : "") + message);
        app.refreshMainForm();
    }
}

/**
 * Shows the Favourites timeline with the statuses that came back.
 */
final class FavoritesCallback implements ResponseCallback
{
    /**
     * The application object whose main form is refreshed and whose Favourites timeline receives
     * the result.
     */
    private final App app;

    FavoritesCallback(App app)
    {
        this.app = app;
    }

    public final void onSuccess(Object result)
    {
        app.refreshMainForm();
        TweetTimeline timeline = App.getFavouriteList(app);
        // The timeline is marked active before the statuses are handed to it in the background.
        timeline.setActive(true);
        app.runInBackground(timeline, result);
    }

    public final void onError(Exception e, String message)
    {
        // With no exception only the message is shown; otherwise the exception's text and " : "
        // come before it.
        App.showMessage((e != null ? e.toString() + " : " : "") + message);
        app.refreshMainForm();
    }
}

import java.util.Vector;

/**
 * Fills the profile cached under "<screenName> Timeline" from the user's statuses: the newest one
 * carries the user, and all of them go to the tweet list.
 */
final class ShowUserTimelineCallback implements ResponseCallback
{
    private final App app;
    private final Tweet tweet;

    ShowUserTimelineCallback(App app, Tweet tweet)
    {
        this.app = app;
        this.tweet = tweet;
    }

    public final void onSuccess(Object result)
    {
        ProfileResult profile = new ProfileResult();
        // A result that is not a Vector counts as no statuses, so the tweet list is never null.
        profile.tweets = (result instanceof Vector) ? (Vector) result : new Vector();
        // A user without statuses is shown from the tweet that asked for the profile.
        profile.tweet = (profile.tweets.size() > 0) ? (Tweet) profile.tweets.elementAt(0) : tweet;
        app.refreshMainForm();
        // The screen is looked up by the user of the tweet that asked, not the fetched one; with
        // nothing cached under that key the result is dropped.
        ProfileScreen screen = (ProfileScreen) ObjectCache.getInstance().get(
                tweet.user.screenName + " Timeline");
        if (screen != null)
        {
            screen.setActive(true);
            app.runInBackground(screen, profile);
        }
    }

    public final void onError(Exception e, String message)
    {
        App.showMessage((e != null ? e.toString() + " : " : "") + message);
        app.refreshMainForm();
    }
}

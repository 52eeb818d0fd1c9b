import java.util.Vector;

/**
 * Takes the entries newer than the top one (Refresh) and puts them behind the timeline's
 * "N new tweets" bar.
 */
final class ComposeCallback implements ResponseCallback
{
    private final TweetTimeline timeline;

    ComposeCallback(TweetTimeline timeline)
    {
        this.timeline = timeline;
    }

    public final void onSuccess(Object result)
    {
        // Other results add nothing, yet the main form is refreshed on success and on error alike;
        // errors show no message.
        if (result instanceof Vector)
        {
            timeline.prependTweets((Vector) result);
        }
        App.getInstance().refreshMainForm();
    }

    public final void onError(Exception e, String message)
    {
        App.getInstance().refreshMainForm();
    }
}

/**
 * Ignores the task result and submits the tweet held by its TweetComposer.
 */
final class RefreshAction
    implements ActionListener
{

    public final void handle(TaskResult taskresult)
    {
        store.submitTweet();
    }

    RefreshAction(TweetComposer store)
    {
        this.store = store;
    }

    private TweetComposer store;
}

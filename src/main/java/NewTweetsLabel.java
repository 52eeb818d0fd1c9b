import javax.microedition.lcdui.Canvas;

/**
 * The "N new tweets" bar of a TweetTimeline: FIRE moves the waiting entries to the top of the
 * list and takes the bar away.
 */
final class NewTweetsLabel extends TextLabel
{
    private final TweetTimeline timeline;

    NewTweetsLabel(TweetTimeline timeline, String text)
    {
        super(text);
        this.timeline = timeline;
    }

    public final void keyPressed(final int keyCode)
    {
        super.keyPressed(keyCode);
        // Only FIRE acts; other keys get the label's usual handling from the super call alone.
        if (Canvas.FIRE == DisplayInfo.getInstance().getGameAction(keyCode))
        {
            this.getContainer().removeItem(this);
            timeline.loadFromList(TweetTimeline.getTweets(timeline));
            // Refreshed so the bar's removal and the new entries show at once.
            App.getInstance().refreshMainForm();
        }
    }
}

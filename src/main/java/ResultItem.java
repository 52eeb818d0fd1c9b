import javax.microedition.lcdui.Canvas;

/**
 * One row of a timeline or of a user list: the author's name, the text and how long ago it was
 * written. It takes a Tweet (a status, or a user carrying its last status) or a DirectMessage;
 * load() fetches the author's picture, which ImageLoadListener puts below the name. FIRE opens
 * the actions for the entry (ActionsScreen).
 */
public class ResultItem extends ListPanel
{
    /** Set by ImageLoadListener once the picture is in place. */
    public boolean imageLoaded = false;
    private Tweet tweet;
    private TextLabel timeLabel;

    public ResultItem()
    {
        super(new LayoutSpacing(2));
        setStyleName("TweetDetail");
        setFocusable(true);
        setSelectable(true);
    }

    /**
     * Builds the rows from value; a DirectMessage is shown as a tweet of its sender. Other
     * values leave the item empty.
     */
    public final void setData(Object value)
    {
        if (value instanceof Tweet)
        {
            this.tweet = (Tweet) value;
        }
        else if (value instanceof DirectMessage)
        {
            DirectMessage message = (DirectMessage) value;
            // A new Tweet is built, so the rest of the item reads the sender just as it reads a
            // status's author.
            this.tweet = new Tweet();
            this.tweet.user = message.sender;
            this.tweet.text = message.text;
            this.tweet.createdAt = message.createdAt;
        }
        else
        {
            // With tweet left null, timeLabel stays null as well, so load, updateTime and
            // keyPressed do nothing.
            return;
        }
        // A tweet without a user shows an empty name.
        TextLabel nameLabel = new TextLabel(this.tweet.user != null ? this.tweet.user.screenName : "");
        nameLabel.setBold(true);
        addComponent(nameLabel);
        // A text area, so a long text wraps over several rows (as the profile's bio does).
        TextField textField = new TextField(this.tweet.text == null ? "" : this.tweet.text);
        // An empty label leaves only the text; not focusable, so the focus stays on the row
        // itself.
        textField.setLabel("");
        textField.setFocusable(false);
        addComponent(textField);
        this.timeLabel = new TextLabel("");
        addComponent(this.timeLabel);
        // Fills in the time at once; ReloadTask rewrites it later while newer entries load.
        updateTime();
    }

    /**
     * Queues the author's picture when pictures are on (AppConfig.logEnabled, as on the profile);
     * the downloads run once Service is started.
     */
    public final void load()
    {
        if (AppConfig.logEnabled && this.tweet != null && this.tweet.user != null
                && this.tweet.user.profileImageUrl != null && this.tweet.user.profileImageUrl.length() > 0)
        {
            Service.getInstance().enqueueDefault(this.tweet.user.profileImageUrl, new ImageLoadListener(this));
        }
    }

    /**
     * Rewrites the "about N minutes ago" text against the current clock; a date it cannot read
     * is shown as it came.
     */
    public final void updateTime()
    {
        // Nothing to do before setData has built the label, or for a tweet without a date.
        if (this.timeLabel != null && this.tweet.createdAt != null)
        {
            try
            {
                this.timeLabel.setText(UrlUtil.formatRelativeTime(this.tweet.createdAt));
            }
            catch (RuntimeException e)
            {
                this.timeLabel.setText(this.tweet.createdAt);
            }
        }
    }

    public final Tweet getTweet()
    {
        return this.tweet;
    }

    public void keyPressed(int keyCode)
    {
        // The list handles the key first; FIRE then also opens the actions for this entry.
        super.keyPressed(keyCode);
        if (this.tweet != null && DisplayInfo.getInstance().getGameAction(keyCode) == Canvas.FIRE)
        {
            new ActionsScreen(this.tweet).show();
        }
    }
}

/**
 * A tweet row of the profile's tweet list: a ResultItem filled from one Tweet, its picture
 * requested at once.
 */
public final class TweetItem extends ResultItem
{
    public final void setTweet(Tweet tweet)
    {
        // The tweet is set before load so that load requests this tweet's picture.
        setData(tweet);
        load();
    }
}

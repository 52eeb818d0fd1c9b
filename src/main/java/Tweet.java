/**
 * Tweet object
 */
public final class Tweet extends BaseEntry
{
	/** tweet ID */
	public long tweetId=0;
	/** text of tweet */
	public String text;
	public String source;
	public String createdAt;
	public UserRef user;
	public final String toString()
	{
		return new StringBuffer("id : ").append(tweetId)
		.append("\n").append("tweet : ").append(text).toString();
	}
	/**
	 * Returns <code>true</code> if the specified Tweet is equal to this Tweet,
	 * otherwise <code>false</code>.
	 * @return boolean <code>true</code> if the tweet is the same otherwise 
	 * <code>false</code>.
	 */
	public final boolean equals(final Object tweet)
	{
		// Equality is decided by tweetId alone. The argument is cast without a type or null check,
		// so only pass Tweet instances.
		if (this.tweetId==((Tweet)tweet).tweetId)
		{
			return true;
		}
		return false;
	 }
}

import java.util.Vector;

/**
 * The TimelinePanel lists tweets and direct messages.
 */
public class TimelinePanel extends ListPanel implements Lifecycle
{
	protected long topId;
	protected long bottomId;
	private Vector tweets=new Vector();
	private TextLabel loadMoreLabel;
	private ListPanel newTweetsBar;
	private	LoadTask loader;
	private ListPanel tweetList;
	protected ResponseCallback header,footer,body;

        /**
         * Constructs a TimelinePanel with a header bar, top and
         * bottom search widgets, and a scrollable list of tweets.
         */
	public TimelinePanel()
	{
		setLayout(new HeaderBar());
		setScrollable(false);
        ListPanel top = new ListPanel(new LayoutSpacing(2));
		top.add(new SearchWidget("timelineup"));
		newTweetsBar = new ListPanel(new LayoutSpacing(2));
		newTweetsBar.setVisible(true);
		top.add(newTweetsBar);
		add("North",top);
		tweetList = new ListPanel();
		tweetList.setLayout(new LayoutSpacing(2));
		tweetList.setFocusable(false);
		add("Center",tweetList);
        add("South",new SearchWidget("timelinebottom"));
		header = new HeaderCallback(this);
		footer = new VectorCallback(this);
		body = new ScreenResultListener(this);
		loadMoreLabel = new ActionItem(this,"");
		loadMoreLabel.setBold(true);
		loadMoreLabel.setUnderlined(true);
		loadMoreLabel.setAlignment(4);
		loadMoreLabel.setFocusable(true);
		TextLabel placeholder = new TextLabel("No Content");
		placeholder.setAlignment(4);
		tweetList.add(placeholder);
		tweetList.setScrollable(true);
		tweetList.setVisible(true);
		tweetList.setOpaque(false);
	}
	/**
	 * Stop asynchronously loading the tweets 
	 */
	public final void stopLoading()
	{
		if (loader!=null)
		{
			loader.running=false;
		}
	}
	/**
	 * Add the specified Vector of tweets to the top of the List of
	 * tweets
	 * @param results Vector containing new tweets
	 */
	public final void prependTweets(final Vector results)
	{
		if (results.size()>0)
		{
			// The last element's type picks the cast for element 0, so a batch must be all tweets
			// or all direct messages.
			Object last = results.elementAt(results.size()-1);
			if (last instanceof Tweet)
			{
				// After prepending, the top id is the one at index 0 of this batch.
				topId=((Tweet)results.elementAt(0)).tweetId;
			}
			if (last instanceof DirectMessage)
			{
				topId=((DirectMessage)results.elementAt(0)).id;
			}
		}
		// Inserting from the end back to index 0 keeps the batch in its original order at the top.
		for (int i=results.size()-1;i>=0;i--)
	    {
			tweets.insertElementAt(results.elementAt(i),0);
		}
		// The label counts every entry held in tweets, not just this batch.
		if (tweets.size()>0)
		{
			// show a bar across the top of the feed with the new tweet count
			if (!newTweetsBar.contains(loadMoreLabel))
			{
				newTweetsBar.add(loadMoreLabel);
			}
			loadMoreLabel.setText(new StringBuffer(String.valueOf(
				tweets.size())).append(" new tweets").toString());
			newTweetsBar.revalidate();
		}
	}
	public final void loadTweets(final Vector results)
	{
		// Each start replaces the loader reference, so stopLoading only reaches the most recent
		// task.
		loader = new LoadTweetsTask(tweetList,results);
		loader.start();
	}
	/**
	 * Add the specified Vector of tweets to the end of the List of tweets.
	 * @param results Vector containing new tweets.
	 */
	public final void appendTweets(final Vector results)
	{
		if (results.size()>0)
		{
			// Assumes a non-empty batch holds Tweet objects; a direct message here fails the cast.
			bottomId = ((Tweet)(results.elementAt(results.size()-1))).tweetId;
		}
		 loader = new AppendTweetsTask(tweetList,results);
		 loader.start();
	}
	/**
	 * Set the tweet List to the specified Vector
	 * @param results Vector containing new tweets.
	 */
	public final void onData(final Object results)
	{
		Component item;
		// Only the first child is disposed before the whole list is disposed, and a failure there
		// is logged so the rest still runs.
		if (tweetList.size()>0)
		{
			item = tweetList.getComponent(0);
			if (item!=null)
			{
				try
				{
					UrlUtil.submitHandler(item);									
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		UrlUtil.submitTask(tweetList);
		final Vector batch = (Vector)results;
		if (batch.size()>0)
		{
			// As in prependTweets, the last element's type decides the cast for both ends of the
			// batch. The top id comes from index 0 and the bottom id from the last index.
			Object last = batch.elementAt(batch.size()-1);
			if (last instanceof Tweet)
			{
				topId = ((Tweet)(batch.elementAt(0))).tweetId;
				bottomId = ((Tweet)(batch.elementAt(batch.size()-1))).tweetId;
			}
			if (last instanceof DirectMessage)
			{
				topId=((DirectMessage)(batch.elementAt(0))).id;
				bottomId=((DirectMessage)(batch.elementAt(batch.size()-1))).id;
			}
		}
		// The load runs as a task, so the list fills after this method returns.
		loader=new RefreshLoadTask(tweetList,batch);
		loader.start();
	}
	public final void showPlaceholder()
	{
		loader = new ReloadTask(tweetList);
		loader.start();
	}
	public void onRefresh()
	{
	}
	public void onPause()
	{
	}
	public void onStart()
	{
	}
	/**
	 * Any exception while scrolling is swallowed, so a bad position leaves the scroll unchanged.
	 */
	public final void setScrollPosition(final int position)
	{
		try
		{
			super.setScrollPosition(position);
		}
		catch(Exception e)
		{
		}
	}
	/**
	 * Gives back the live vector, not a copy, so changes reach the panel.
	 */
	static Vector tweetsOf(TimelinePanel panel)
	{
		return panel.tweets;
	}
}

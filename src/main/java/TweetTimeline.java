/*
 * A form that shows entries for one timeline kind, chosen by timelineType, with search widgets
 * above and below, a bar for the new tweets label, and the menu commands Reload, Load More and
 * Refresh. handle maps the command id and timelineType to a TwitterApi request, and each command
 * has its own callback for the reply. loadFromList, loadNewer and loadOlder each hand a batch to a
 * different LoadTask on tweetList, and loadTask keeps only the latest of these tasks.
 * prependTweets does not touch tweetList: it only collects newer entries and counts them in the
 * label. topTweetId and bottomTweetId hold the newest and oldest ids, which serve as paging
 * bounds.
 */
import java.util.Vector;

public class TweetTimeline extends BaseForm implements ActionListener {

	/**
	 * Stays -99 until set; handle sends no request for a type its switches do not list.
	 */
	public int timelineType = -99;
	protected ListPanel tweetList;

	/**
	 * Id of the newest entry shown; refresh asks for the ids above topTweetId (since_id leaves
	 * it out), so an id of 100 requests 101 and later.
	 */
	private long topTweetId;

	private ButtonCommand refreshCommand = new ButtonCommand("Refresh", 16);
	private ButtonCommand loadMoreCommand = new ButtonCommand("Load More",
			17);
	private ButtonCommand reloadCommand = new ButtonCommand("Reload", 21);

	/**
	 * Thread of the last refresh request; a new refresh request starts only when this is null or
	 * the thread has finished.
	 */
	private Thread refreshThread;

	private ResponseCallback refreshCallback;
	private ResponseCallback loadOlderCallback;
	private ResponseCallback reloadCallback;

	// tweets received by a refresh, counted in the "new tweets" label
	private Vector tweets = new Vector();
	/**
	 * Stays empty until prependTweets adds newTweetsLabel to it.
	 */
	private ListPanel newTweetsBar;
	private TextLabel newTweetsLabel;

	/**
	 * Holds only the most recent task, so cancelLoad cannot reach an earlier one.
	 */
	private LoadTask loadTask;

	/**
	 * Id of the oldest entry loaded; Load More asks for the ids below it.
	 */
	private long bottomTweetId;

	public TweetTimeline() {
		this("");
	}

	public TweetTimeline(String title) {
		super(title);
		TweetTimeline timeline = this;
		timeline.setLayout(new LayoutSpacing(2));
		timeline.setScrollable(false);
		SearchWidget searchBar = new SearchWidget("timelineup");
		timeline.addComponent(searchBar);
		timeline.newTweetsBar = new ListPanel(new LayoutSpacing(2));
		timeline.newTweetsBar.setScrollableY(true);
		timeline.addComponent(timeline.newTweetsBar);
		
		timeline.tweetList = new ListPanel();
		timeline.tweetList.setLayout(new LayoutSpacing(2));
		timeline.tweetList.setSmoothScrolling(false);
		timeline.addComponent(timeline.tweetList);
		MenuFactory.getInstance().buildMainMenu(timeline);
		timeline.setTheme(new DefaultTheme());
		timeline.addCommandListener(timeline);
		timeline.addCommand(timeline.reloadCommand);
		SearchWidget searchBar2 = new SearchWidget("timelinebottom");
		timeline.addComponent(searchBar2);
		timeline.loadOlderCallback = new TimelineCallback(timeline);
		timeline.refreshCallback = new ComposeCallback(timeline);
		timeline.reloadCallback = new ReloadCallback(timeline);
		
		// Created here but added to newTweetsBar only once prependTweets holds entries.
		timeline.newTweetsLabel = new NewTweetsLabel(timeline, "");
		timeline.newTweetsLabel.setFocusable(true);
		timeline.newTweetsLabel.setSelectable(true);
		
		timeline.newTweetsLabel.setAlignment(4);
		
		// Placeholder that sits in tweetList until a load task works on the list.
		final TextLabel noTweetsLabel = new TextLabel("No Content");
		noTweetsLabel.setAlignment(4);
		timeline.tweetList.addComponent(noTweetsLabel);
		timeline.tweetList.setScrollable(true);
		timeline.tweetList.setScrollableY(true);
		timeline.tweetList.setScrollVisible(false);
	}

	/**
	 * Does nothing when no load has been started.
	 */
	public final void cancelLoad() {
		if(loadTask != null) {
			loadTask.running = false;
		}
	}

	final public void prependTweets(Vector newerTweets) {
		// The entry type is judged by the last element, while the id is read from the first
		// element, the newest one.
		if(newerTweets.size() > 0) {
			Object last = newerTweets.elementAt(newerTweets.size() - 1);

			if(last instanceof Tweet) {
				this.topTweetId = ((Tweet) newerTweets.elementAt(0)).tweetId;
			}

			if(last instanceof DirectMessage) {
				this.topTweetId = ((DirectMessage) newerTweets.elementAt(0)).id;
			}

		}
		// Walking from the end and inserting each entry at index 0 puts the batch, in its own
		// order, ahead of what is held: pending [B] with batch [D, C] becomes [D, C, B].
		for(int j = newerTweets.size() - 1; j >= 0; j--) {
			this.tweets.insertElementAt(newerTweets.elementAt(j), 0);
		}
		// The label is added only once, and its count covers every entry held, so 3 pending plus a
		// batch of 2 gives "5 new tweets"; an empty batch still refreshes the label when entries
		// are pending.
		if(this.tweets.size() > 0) {
			if(!this.newTweetsBar.contains(this.newTweetsLabel)) {
				this.newTweetsBar.addComponent(this.newTweetsLabel);
			}

			this.newTweetsLabel.setText(new StringBuffer(
					String.valueOf(this.tweets.size())).append(" new tweets").toString());
			this.newTweetsBar.revalidate();
		}
	}

	public final void loadFromList(Vector tweets) {
		this.loadTask = new LoadTweetsTask(this.tweetList, tweets);
		this.loadTask.start();
	}

	/**
	 * The list must be Tweets or DirectMessages, oldest last; an empty batch leaves bottomTweetId
	 * as it was, so a later load more repeats the same request.
	 */
	public final void loadOlder(Vector tweets) {
		if(tweets.size() > 0) {
			Object bottom = tweets.elementAt(tweets.size() - 1);
			bottomTweetId = bottom instanceof DirectMessage ? ((DirectMessage) bottom).id
					: ((Tweet) bottom).tweetId;
		}
		this.loadTask = new AppendTweetsTask(this.tweetList, tweets);
		this.loadTask.start();
	}

	public final void loadNewer(Vector tweets) {
		// Both bounds come from this batch, the first element as newest and the last as oldest; an
		// empty batch, or one of any other type, keeps the old bounds but is still handed to the
		// task.
		if(tweets.size() > 0) {
			Object last = tweets.elementAt(tweets.size() - 1);

			if(last instanceof Tweet) {
				this.topTweetId = ((Tweet) tweets.elementAt(0)).tweetId;
				bottomTweetId = ((Tweet) tweets.elementAt(tweets.size() - 1)).tweetId;
			}

			if(last instanceof DirectMessage) {
				this.topTweetId = ((DirectMessage) tweets.elementAt(0)).id;
				bottomTweetId = ((DirectMessage) tweets.elementAt(tweets.size() - 1)).id;
			}

		}

		this.loadTask = new RefreshLoadTask(this.tweetList, tweets);
		this.loadTask.start();
	}

	public void onData(Object result) {
		// BaseForm.setActive passes the transition settings here too: only a list replaces the list.
		if(!(result instanceof Vector)) return;
		Component top;
		// The list's first component, if there is one, goes to UrlUtil.submitHandler; a failure
		// there is printed and does not stop the load.
		if((this.tweetList.getComponentCount() > 0)
				&& (top = this.tweetList.getComponentAt(0)) != null) {
			try {
				UrlUtil.submitHandler(top);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		UrlUtil.submitTask(this.tweetList);

		loadNewer((Vector) result);
	}

	public void setActive(boolean value) {
		super.setActive(value);
		// Commands are rebuilt on every call, so Load More and Refresh appear only for a
		// timelineType other than -99 and 5.
		this.removeAllCommands();
		MenuFactory.getInstance().buildMainMenu(this);

		this.addCommand(this.reloadCommand);
		if((timelineType != -99) && (timelineType != 5)) {
			this.addCommand(this.loadMoreCommand);
			this.addCommand(this.refreshCommand);
		}
		this.show();
	}

	public void handle(TaskResult lastResult) {
		ButtonCommand cmd = lastResult.asMenuItem();

		// Ids 17, 16 and 21 are those given to Load More, Refresh and Reload; any other id does
		// nothing.
		switch(cmd.getId()) {
			case 17:
				// Each page request passes bottomTweetId - 1, so with an oldest id of 100 the
				// request carries 99 and leaves the shown entry out.
				switch(timelineType) {
					case 32:
						TwitterApi.getInstance().getMentionsPage(1, 5, 0L, (bottomTweetId - 1),
								this.loadOlderCallback);
						App.getInstance().refreshLayout();
						break;
					case 6:
						TwitterApi.getInstance().getHomeTimelinePage(5, 0,
								(bottomTweetId - 1), this.loadOlderCallback);
						App.getInstance().refreshLayout();
						break;
					case 7:
						TwitterApi.getInstance().getFriendsTimelinePage(5, 0,
								(bottomTweetId - 1), this.loadOlderCallback);
						App.getInstance().refreshLayout();
						break;

					case 9:
						TwitterApi.getInstance().getDirectMessagesPage(1, 5, 0, (bottomTweetId - 1),
								this.loadOlderCallback);
						App.getInstance().refreshLayout();
						break;

					case 10:
						TwitterApi.getInstance().getSentMessagesPage(1, 5, 0, (bottomTweetId - 1),
								this.loadOlderCallback);
						App.getInstance().refreshLayout();
						break;

					case 8:
						TwitterApi.getInstance().getBlockedUsersPage(1, 0, (bottomTweetId - 1),
								this.loadOlderCallback);
						App.getInstance().refreshLayout();
						break;
				}
				break;
			case 16:
				// While the previous refresh thread is alive no new request is made, but the
				// ReloadTask below still starts.
				if((this.refreshThread == null)
						|| (((this.refreshThread != null) && (!this.refreshThread
								.isAlive())))) {
					System.out.println("refresh");
					switch(timelineType) {
						case 32:
							// Newer entries are requested above topTweetId, with 0 for the other
							// bound.
							refreshThread = TwitterApi.getInstance().getMentionsPage(1, 5,
									(topTweetId), 0L, refreshCallback);
							break;
						case 6:
							refreshThread = TwitterApi.getInstance().getHomeTimelinePage(20,
									(topTweetId), 0, refreshCallback);
							break;

						case 7:
							refreshThread = TwitterApi.getInstance().getFriendsTimelinePage(5,
									(topTweetId), 0, refreshCallback);
							App.getInstance().refreshLayout();
							break;

						case 9:
							refreshThread = TwitterApi.getInstance().getDirectMessagesPage(1, 5,
									(topTweetId), 0, refreshCallback);
							App.getInstance().refreshLayout();
							break;

						case 10:
							refreshThread = TwitterApi.getInstance().getSentMessagesPage(1, 5,
									(topTweetId), 0, refreshCallback);
							App.getInstance().refreshLayout();
							break;

						case 8:
							refreshThread = TwitterApi.getInstance().getBlockedUsersPage(1, (topTweetId),
									0, refreshCallback);
							App.getInstance().refreshLayout();
							break;
					}
				}
				// Started on every Refresh, even when no request was sent.
				this.loadTask = new ReloadTask(this.tweetList);
				this.loadTask.start();
				break;
			case 21: 
				// Reload asks for page 1, with 20 entries where the call takes a count; type 5 is
				// served only here, by the public timeline.
				switch(timelineType) {
					case 32:
						TwitterApi.getInstance().getMentions(1, 20, this.reloadCallback);
						App.getInstance().refreshLayout();
						break;
					case 6:
						TwitterApi.getInstance().getHomeTimeline(Credentials.username,
								Credentials.password, 1, 20, this.reloadCallback);
						App.getInstance().refreshLayout();
						break;
					case 5:
						TwitterApi.getInstance().getPublicTimeline(this.reloadCallback);
						App.getInstance().refreshLayout();
						break;
					case 7:
						TwitterApi.getInstance().getFriendsTimeline(Credentials.username,
								Credentials.password, 1, 20, this.reloadCallback);
						App.getInstance().refreshLayout();
						break;

					case 14:
						TwitterApi.getInstance().getFriends(Credentials.username, Credentials.password, 1,
								20, this.reloadCallback);
						App.getInstance().refreshLayout();
						break;
					case 15:
						TwitterApi.getInstance().getFollowers(Credentials.username, Credentials.password, 1,
								20, this.reloadCallback);
						App.getInstance().refreshLayout();
						break;

					case 9:
						TwitterApi.getInstance().getDirectMessages(Credentials.username,
								Credentials.password, 1, 20, this.reloadCallback);
						App.getInstance().refreshLayout();
						break;
					case 10:
						TwitterApi.getInstance().getSentMessages(Credentials.username,
								Credentials.password, 1, 20, this.reloadCallback);
						App.getInstance().refreshLayout();
						break;

					case 8:
						TwitterApi.getInstance().getBlockedUsers(Credentials.username,
								Credentials.password, 1, this.reloadCallback);
						App.getInstance().refreshLayout();
						break;
					case 29:
						TwitterApi.getInstance().getFavorites(1, this.reloadCallback);
						App.getInstance().refreshLayout();
						break;
				}
				break;
		}
	}

	// errors raised while the form handles a key are ignored
	final public void onKeyDown(int keyCode) {
		try {
			super.onKeyDown(keyCode);
		} catch(Exception e) {
		}
	}

	/**
	 * Returns the pending list itself, so changes made through it are seen by prependTweets and
	 * the count.
	 */
	static Vector getTweets(TweetTimeline timeline) {
		return timeline.tweets;
	}

}

import java.util.Vector;

/**
 * Profile screen: a header bar with icon, name and bio, a column of stat labels, a box of action
 * buttons and a scrollable tweet list. onData fills it from a ProfileResult; applyRelation fills
 * the buttons.
 */
public final class ProfileScreen extends BaseForm
{

    //The container for the user's image.
    private CenteredIconLabel header;
    //The container for the user's name.
    private TextLabel nameLabel;
    //The container for the text of the profile's tweet.
    private TextField bioField;
    //The container for the user's tweets.
    private ListPanel tweetList;
    //The container for the user's profile.
    private ProfileResult currentUser;
    //The relation state between the user and the logged user.
    private RelationState relation;
    //The button container.
    private ListPanel actionBox;
    //The action to follow or unfollow the user.
    private ActionButton followButton;
    //The action to send a direct message to the user.
    private ActionButton messageButton;
    //The listener that receives the friendship state.
    private ResponseCallback friendshipListener;
    //The action to block / unblock the user.
    private ActionButton blockButton;
    private ResponseCallback followToggleListener;
    private ResponseCallback blockToggleListener;
    //The listener that receives the user's image.
    private CommandListener imageListener;
    /**
     * Each label starts with its prefix, such as "Tweets : ", and onData replaces it with prefix
     * plus value.
     */
    private TextLabel followingLabel,followersLabel,bioLabel,webLabel,locLabel,tweetsLabel;

    public ProfileScreen()
    {
        this("");
    }

    private ProfileScreen(String title)
    {
        super(title);
        // The whole form scrolls; tweetList is also made scrollable at the end of the constructor.
        setScrollable(true);
        setLayout(new LayoutSpacing(2));

        ListPanel top = new ListPanel();
        top.setLayout(new HeaderBar());
        header = new CenteredIconLabel("");
        header.setIcon(Service.getInstance().getDefaultImage());
        // The icon sits on the left of the top bar, and the name and bio take the centre.
        top.add("West", header);

        ListPanel userNameStats = new ListPanel(new LayoutSpacing(2));
        nameLabel = new TextLabel("");
        userNameStats.add(nameLabel);
        bioField = new TextField("");
        bioField.setLabel("");
        // Not focusable, so focus moves past the bio text.
        bioField.setFocusable(false);
        userNameStats.add(bioField);
        top.add("Center", userNameStats);
        this.add(top);              //Add the panel with the user and stats.

        
        tweetsLabel = new TextLabel("Tweets : ");
        tweetsLabel.setFocusable(true);
        tweetsLabel.setVisible(true);
        
        followingLabel = new TextLabel("Following : ");
        followingLabel.setFocusable(true);
        followingLabel.setVisible(true);
        
        followersLabel = new TextLabel("Follower : ");
        followersLabel.setFocusable(true);
        followersLabel.setVisible(true);
        
        bioLabel = new TextLabel("Bio : ");
        bioLabel.setFocusable(true);
        bioLabel.setVisible(true);
        
        webLabel = new TextLabel("Web : ");
        webLabel.setFocusable(true);
        webLabel.setVisible(true);
        
        locLabel = new TextLabel("Loc : ");
        locLabel.setFocusable(true);
        locLabel.setVisible(true);

        // The order of adds is the order on screen; location comes before web here.
        this.add(tweetsLabel);
        this.add(followingLabel);
        this.add(followersLabel);
        this.add(bioLabel);
        this.add(locLabel);
        this.add(webLabel);


        // Stays empty until applyRelation adds the buttons.
        actionBox = new ListPanel();
        this.add(actionBox);                    //Add the action box.

        //Add the list of tweets.
        tweetList = new ListPanel(new LayoutSpacing(2));
        this.add(tweetList);

        // getFollowToggleListener returns this listener.
        followToggleListener = new ToggleListener(this);
        blockToggleListener = new BlockToggleListener(this);

        followButton = new ActionButton("");
        followButton.setFocusable(true);
        followButton.setVisible(true);
        // The follow button gets its label only in applyRelation, from the theme's "follow" or
        // "unfollow".
        followButton.setText("");
        followButton.addListener(new FollowButtonListener(this));

        messageButton = new ActionButton(App.getInstance().getTheme().
                                            getString("message"));
        messageButton.setFocusable(true);
        messageButton.setVisible(true);
        messageButton.addListener(new DebugLogListener(this));

        blockButton = new ActionButton(App.getInstance().getTheme().
                                        getString("block"));
        blockButton.addListener(new BlockButtonListener(this));

        friendshipListener = new TimelineResultListener(this);
        imageListener = new BlockActionHandler(this);

        MenuFactory.getInstance();
        MenuFactory.buildStartMenu(this);
        setTheme(new DefaultTheme());

        ButtonCommand reloadCmd = new ButtonCommand("Reload", 21);
        this.addCommand(reloadCmd);
        // The listener is given reloadCmd so it can tell the reload command apart.
        this.setCommandListener(new ReloadCommandListener(this,reloadCmd));
        
        tweetList.setScrollable(true);
    }

    //Opens the tweet timeline for the user.
    protected final void openUserTimeline()
    {
        // Builds a tweet that carries only the user name; onData must already have set
        // currentUser.
        Tweet userTweet = new Tweet();
        UserRef user = new UserRef();
        user.screenName = currentUser.tweet.user.screenName;
        userTweet.user = user;
        App.getInstance().showUserTimeline(userTweet);
    }

    /**
     * Each element must be a Tweet; each becomes a TweetItem submitted to tweetList in order.
     */
    private void addTweets(Vector newTweets)
    {
        TweetItem item;
        Tweet tweet;
        for (int i = 0; i < newTweets.size(); i++)
        {
            tweet = (Tweet) newTweets.elementAt(i);

            item = new TweetItem();
            item.setTweet(tweet);
            UrlUtil.submitWithHandler(tweetList, item);
        }
    }

    public final void onData(Object data)
    {
        // Runs on every call, whatever the type of data.
        UrlUtil.submitTask(tweetList);

        // Other data skips the field updates but still refreshes the list and may fetch the
        // friendship for the earlier currentUser.
        if (data instanceof ProfileResult)
        {
            ProfileResult tweet = (ProfileResult) data;
            nameLabel.setText(tweet.tweet.user.screenName);
            bioField.setText(tweet.tweet.text);
            followingLabel.setText("Following : "+tweet.tweet.user.friendsCount);
            followersLabel.setText("Followers : "+tweet.tweet.user.followersCount);
            bioLabel.setText("Bio : "+tweet.tweet.user.description);
            webLabel.setText("Web : "+tweet.tweet.user.url);
            locLabel.setText("Loc : "+tweet.tweet.user.location);
            tweetsLabel.setText("Tweets : "+tweet.tweet.user.statusesCount);
            addTweets(tweet.tweets);

            // getUser, openUserTimeline and the friendship lookup below read this.
            currentUser = tweet; //save the fetched object

            // The avatar is fetched only when AppConfig.logEnabled is set, and it is delivered to
            // imageListener.
            if (AppConfig.logEnabled)
            {
                //Load the user's image using lazy-loading
                Service.getInstance().enqueueDefault(currentUser.tweet.user.profileImageUrl,
                                                        imageListener); 
            }
            // The queued pictures (the avatar and the tweets' ones) load once Service runs.
            Service.getInstance().start();
            
        }
        
            // The friendship is fetched only when logged in and the profile name differs from
            // Credentials.username; this needs currentUser set by an earlier ProfileResult.
            tweetList.refresh();
            
            //If we are logged in, fetch the friendship.
            if ( Credentials.isLoggedIn() && currentUser != null && !Credentials.username.equals(currentUser.tweet.user.screenName ))
            {
                TwitterApi.getInstance().showFriendship
                    (currentUser.tweet.user.screenName,friendshipListener);
            }
    }

    public final void setActive(boolean active)
    {
        super.setActive(active);
        // tweetsLabel is submitted after the base class has applied the state and before
        // onActivate runs.
        UrlUtil.submitHandler(tweetsLabel);
        this.onActivate();
    }

    //Internal Methods

    static RelationState getRelation(ProfileScreen screen)
    {
        // These static accessors let the listener classes reach private state; relation stays null
        // until applyRelation runs.
        return screen.relation;
    }

    /* Methods with side effects */

    //Sets the relation field and adjusts the buttons accordingly.
    static void applyRelation(ProfileScreen screen,
                                        RelationState relation)
    {
        // relation must not be null; the box is cleared first, so repeated calls never duplicate
        // buttons.
        screen.relation = relation;
        screen.actionBox.clear();

        //Set the right labels for the follow-button.
        if (relation.following)
        {
            // A user already followed is offered the theme's "unfollow" label.
            screen.followButton.setText(App.getInstance().getTheme().
                                            getString("unfollow"));
        }
        else
        {
            screen.followButton.setText(App.getInstance().getTheme().
                                            getString("follow"));
        }

        //Add the follow button to the button container.
        screen.actionBox.add(screen.followButton);

        //If the recipient has not blocked you.
        if (!relation.block)
        {
            screen.actionBox.add(screen.messageButton);
        }

        //Add the block button to the button container.
        screen.actionBox.add(screen.blockButton);

        //Rebuild the button container.
        screen.actionBox.refresh();
    }

    static ProfileResult getUser(ProfileScreen screen)
    {
        return screen.currentUser;
    }

    static ResponseCallback getFollowToggleListener(ProfileScreen screen)
    {
        // Returns followToggleListener, the ToggleListener, and not friendshipListener.
        return screen.followToggleListener;
    }

    static ResponseCallback getBlockToggleListener(ProfileScreen screen)
    {
        return screen.blockToggleListener;
    }

    static CenteredIconLabel getHeader(ProfileScreen screen)
    {
        return screen.header;
    }
}

/**
 * Actions screen to perform various actions.
 * 
 */
public final class ActionsScreen extends MenuForm {

    /**
     * Cancel button.
     */
    private ButtonCommand cancelButton = new ButtonCommand("Cancel");
    /**
     * User name.
     */
    private String userName = "";
    /**
     * Text associated with status if any.
     */
    private String tweetText = "";
    /**
     * Twitter status.
     */
    private Tweet status = null;
    /**
     * Actions choice.
     */
    private ChoiceList actionList;

    /**
     * Constructs actions screen for a status. MUST pass a status.
     * 
     * @param status Status object.
     */
    public ActionsScreen(Tweet status) {
        // status must not be null, because its user.screenName is read at once. A null text
        // becomes "", which makes buildActions skip every token entry and Reply, Retweet and DM.
        super("Actions");
        this.userName = status.user.screenName;
        this.tweetText = (status.text == null) ? "" : status.text;
        this.status = status;
        buildActions();
    }

    /**
     * Creates a screen where actions could be issued.
     */
    private void buildActions() {
        setLayout(new LayoutSpacing(2));
        actionList = new ChoiceList();

        if (tweetText.length() > 0) {
            // each search resumes after the end of the previous match
            int end;
            // Each "@" token runs from the "@" to the next space or the end of the text, and the
            // next search starts past that end. For "@bob: hi @amy" this gives "@bob:" and then
            // "@amy".
            for (int index = tweetText.indexOf("@"); index != -1; index = tweetText
                    .indexOf(
                        "@", end + 1)) {
                end = tweetText.indexOf(" ", index + 1);
                end = ((end == -1) ? tweetText.length() : end);
                String mentionedUser = (tweetText.substring(index, end));
                // This holds only when the first colon is the last character, so "@bob:" becomes
                // "@bob" while "@a:b:" keeps both colons. A lone "@" has no colon and stays
                // unchanged.
                if (mentionedUser.indexOf(":") == mentionedUser
                        .length() - 1) {
                    mentionedUser = mentionedUser.substring(0,
                        mentionedUser.length() - 1);
                }
                actionList.append(mentionedUser);
            }

            int end2;
            // Hashtags are kept with any trailing punctuation, so "#java, yes" yields "#java,".
            for (int index = tweetText.indexOf("#"); index != -1; index = tweetText
                    .indexOf(
                        "#", end2 + 1)) {
                end2 = tweetText.indexOf(" ", index + 1);
                end2 = ((end2 == -1) ? tweetText.length() : end2);
                String mentionedTag = tweetText.substring(index, end2);
                actionList.append(mentionedTag);
            }

            int end3;
            for (int index = tweetText.indexOf("http"); index != -1; index = tweetText
                    .indexOf(
                        "http", end3 + 1)) {
                end3 = tweetText.indexOf(" ", index + 1);
                end3 = (end3 == -1) ? tweetText.length() : end3;
                String href = tweetText.substring(index, end3);
                actionList.append(href);
            }

            // These three entries appear only when the text is not empty and a user is logged in.
            if (Credentials.isLoggedIn()) {
                actionList.append("Reply");
                actionList.append("Retweet");
                actionList.append("DM");
            }
        }

        // Delete is offered only when the author's name equals the signed-in username.
        if (userName.equals(Credentials.username)) {
            actionList.append("Delete");
        }

        // This label matches none of the named checks in onSelectAction, so selecting it reaches
        // the final else.
        actionList.append(userName + " timeline");
        actionList.setListener(new ActionSelectListener(this));
        add(actionList);
        add(cancelButton);

        // The friendship lookup is sent with a callback holding this screen. Favourite and Add To
        // List are appended after the list is already on the form.
        FavouriteCallback callback = new FavouriteCallback(this);
        if (Credentials.isLoggedIn() && !Credentials.username.equals(userName)) {
            TwitterApi.getInstance().showFriendship(userName, callback);
            if (status != null) {
                actionList.append("Favourite");
            }
            actionList.append("Add To List");
        }
    }

    /**
     * Handle selection of an action.
     */
    public final void onSelectAction() {
        int index = actionList.getSelectedIndex();
        // A negative index means nothing is selected, and then the screen stays open and nothing
        // runs.
        if (index >= 0) {
            dismiss();
            String selected = (String) actionList.getSelectedItem();

            // Matching goes by label text in this order. A label that starts with "http" and holds
            // no space (a link token) is opened as a URL before the "@" and "#" checks.
            if (selected.equals("Reply")) {
                // The reply text is prefilled with "@user " and tied to this tweet's id.
                App.getInstance().openTweetReply("@" + userName + " ", status.tweetId);
            } else if (selected.equals("Retweet")) {
                // Retweet only fills the compose text as "RT @user: text" and makes no API call
                // here.
                App.getInstance().setTweetText("RT @" + userName + ": " + tweetText);
            } else if (selected.indexOf("http") == 0 && selected.indexOf(" ") < 0) {
                App.getInstance().openLink(selected);
            } else if (selected.indexOf("@") == 0) {
                // For "@bob", substring(1) gives the screen name "bob". It is wrapped in a bare
                // Tweet because showUserTimeline takes a Tweet.
                Tweet tweet = new Tweet();
                UserRef user = new UserRef();
                user.screenName = selected.substring(1);
                tweet.user = user;
                App.getInstance().showUserTimeline(tweet);
            } else if (selected.indexOf("#") == 0) {
                App.getInstance().showSearchResults(selected);
            } else if (selected.equals("Follow")) {
                // Follow, Unfollow, Block and Unblock each send the signed-in credentials along
                // with the author's name.
                TwitterApi.getInstance().createFriendship(Credentials.username,
                    Credentials.password, userName);
            } else if (selected.equals("Unfollow")) {
                TwitterApi.getInstance().destroyFriendship(
                    Credentials.username, Credentials.password, userName);
            } else if (selected.equals(("Block"))) {
                TwitterApi.getInstance().createBlock(Credentials.username,
                    Credentials.password, userName);
            } else if (selected.equals(("Unblock"))) {
                TwitterApi.getInstance().destroyBlock(Credentials.username,
                    Credentials.password, userName);
            } else if (selected.equals(("Favourite"))) {
                // The favourite is sent with a null callback.
                TwitterApi.getInstance().createFavorite(status.tweetId, null);
            } else if (selected.equals(("Add To List"))) {
                AddToListScreen list = new AddToListScreen(status.user);
                list.show();
            } else if (selected.equals(("DM"))) {
                App.getInstance().setTweetText("D " + userName + " ");
            } else if (selected.equals("Delete")) {
                // Delete switches to the home timeline straight after issuing the call.
                TwitterApi.getInstance().destroyStatus(Credentials.username,
                    Credentials.password, status.tweetId);
                App.getInstance().showHomeTimeline();
            } else {
                // This branch handles the "<user> timeline" label and any other label that matched
                // nothing above, and it opens the author's timeline.
                Tweet tweet = new Tweet();
                UserRef user = new UserRef();
                user.screenName = userName;
                tweet.user = user;
                App.getInstance().showUserTimeline(tweet);
            }
        }
    }

    /**
     * This static accessor gives other classes in the package access to the private list.
     */
    static ChoiceList getActionList(ActionsScreen screen) {
        return screen.actionList;
    }
}

/**
 * On any event, and whatever the result, sets the tweet text to "D ", the profile tweet author's
 * screen name and a space.
 */
final class DebugLogListener implements ActionListener {
    private ProfileScreen owner;
    DebugLogListener(ProfileScreen profile) {
        this.owner = profile;
    }
    public final void handle(TaskResult result) {
        App.getInstance().setTweetText("D " +
            ProfileScreen.getUser(this.owner).tweet.user.screenName + " ");
    }
}

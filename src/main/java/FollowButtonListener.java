/**
 * The profile's follow button: unfollows a followed user, follows any other. The button label
 * changes once the server has answered (the profile's ToggleListener).
 */
final class FollowButtonListener implements ActionListener
{
    private final ProfileScreen screen;

    FollowButtonListener(ProfileScreen screen)
    {
        this.screen = screen;
    }

    public final void handle(TaskResult result)
    {
        // Both values are read from the screen at the time of the press.
        RelationState relation = ProfileScreen.getRelation(screen);
        ProfileResult profile = ProfileScreen.getUser(screen);
        // Nothing to do before the friendship has been looked up.
        if (relation == null || profile == null)
        {
            return;
        }
        // The user to follow or unfollow is the author of the profile's status.
        String name = profile.tweet.user.screenName;
        // The choice rests only on the relation looked up earlier. It is not changed here, so a
        // second press before the answer sends the same request again.
        if (relation.following)
        {
            TwitterApi.getInstance().destroyFriendship(Credentials.username, Credentials.password,
                    name, ProfileScreen.getFollowToggleListener(screen));
        }
        else
        {
            TwitterApi.getInstance().createFriendship(Credentials.username, Credentials.password,
                    name, ProfileScreen.getFollowToggleListener(screen));
        }
    }
}

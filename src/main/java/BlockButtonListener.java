/**
 * The profile's block button: unblocks a blocked user, blocks any other. The buttons change once
 * the server has answered (BlockToggleListener).
 */
final class BlockButtonListener implements ActionListener
{
    private final ProfileScreen screen;

    BlockButtonListener(ProfileScreen screen)
    {
        this.screen = screen;
    }

    public final void handle(TaskResult result)
    {
        RelationState relation = ProfileScreen.getRelation(screen);
        ProfileResult profile = ProfileScreen.getUser(screen);
        // Before the profile or its relation has loaded there is nothing to toggle, so the press
        // does nothing.
        if (relation == null || profile == null)
        {
            return;
        }
        String name = profile.tweet.user.screenName;
        // The request inverts the current state; the local flag changes only when the server
        // answers, in BlockToggleListener.
        if (relation.block)
        {
            TwitterApi.getInstance().destroyBlock(Credentials.username, Credentials.password,
                    name, ProfileScreen.getBlockToggleListener(screen));
        }
        else
        {
            TwitterApi.getInstance().createBlock(Credentials.username, Credentials.password,
                    name, ProfileScreen.getBlockToggleListener(screen));
        }
    }
}

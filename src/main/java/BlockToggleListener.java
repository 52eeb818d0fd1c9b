/**
 * The profile's answer to block/unblock: flips the block state and rebuilds the buttons, which
 * hides the message button of a blocked user. Errors leave the state as it was.
 */
final class BlockToggleListener implements ResponseCallback
{
    private final ProfileScreen screen;

    BlockToggleListener(ProfileScreen screen)
    {
        this.screen = screen;
    }

    public final void onSuccess(Object result)
    {
        RelationState relation = ProfileScreen.getRelation(screen);
        if (relation != null)
        {
            // The flag is flipped, not set from the result, so each success must answer one
            // request sent from the current state.
            relation.block = !relation.block;
            ProfileScreen.applyRelation(screen, relation);
        }
    }

    public final void onError(Exception e, String message)
    {
    }
}

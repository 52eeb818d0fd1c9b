/**
 * Handles the result of a relationship lookup: when it is a RelationState, it appends a Block or
 * Unblock entry and a Follow or Unfollow entry to the owner's action list, chosen from its flags,
 * then refreshes that list's screen; errors and other results are ignored.
 */
final class FavouriteCallback implements ResponseCallback {
    private ActionsScreen owner;

    FavouriteCallback(ActionsScreen owner) {
        this.owner = owner;
    }

    public final void onSuccess(Object source) {
        if(source instanceof RelationState) {
            RelationState relation = (RelationState)source;
            ActionsScreen.getActionList(owner).append(relation.block ? "Unblock" : "Block");
            ActionsScreen.getActionList(owner).append(relation.following ? "Unfollow" : "Follow");
            ActionsScreen.getActionList(owner).getScreen().refresh();
        }
    }

    public final void onError(Exception e, String message) { }
}

final class FavouriteCallback implements TaskListener {
    private ActionsScreen owner;

    FavouriteCallback(ActionsScreen owner) {
        this.owner = owner;
    }

    public final void onRelationUpdate(Object source) {
        if(source instanceof Relationship) {
            Relationship relation = (Relationship)source;
            ActionsScreen.getActionList(owner).addItem(relation.blocked ? "Unblock" : "Block");
            ActionsScreen.getActionList(owner).addItem(relation.following ? "Unfollow" : "Follow");
            ActionsScreen.getActionList(owner).getParentScreen().refresh();
        }
    }

    public final void onError(Exception e, String message) { }
}

/**
 * Callback that passes a RelationState result to ProfileScreen.applyRelation for its screen;
 * results of other types and errors cause no action.
 */
final class TimelineResultListener implements ResponseCallback {

    private ProfileScreen screen;

    TimelineResultListener(ProfileScreen screen) {
        this.screen = screen;
    }

    public final void onSuccess(Object result) {

        if (result instanceof RelationState) {

            ProfileScreen.applyRelation(this.screen, (RelationState) result);
        }
    }

    public final void onError(Exception e, String message) {
    }
}

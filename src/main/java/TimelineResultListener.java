final class TimelineResultListener implements ResponseCallback {

    private ProfileScreen timeline;

    TimelineResultListener(ProfileScreen e) {
        this.timeline = e;
    }

    /**
     * Only RelationState results are passed to the profile. Everything else, including errors, is
     * ignored.
     */
    public final void onSuccess(Object result) {

        if (result instanceof RelationState) {

            ProfileScreen.applyRelation(this.timeline, (RelationState) result);
        }
    }

    public final void onError(Exception e, String message) {
    }
}

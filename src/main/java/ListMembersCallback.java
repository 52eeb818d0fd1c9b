/**
 * Shows the members of a list on the shared members form (App.showListMembers).
 */
final class ListMembersCallback implements ResponseCallback {

    private App app;

    ListMembersCallback(App app) {
        this.app = app;
    }

    /**
     * The answer is a UserPage; its users (Tweets carrying their users) fill the form.
     */
    public final void onSuccess(Object result) {
        this.app.refreshMainForm();
        TweetTimeline form = App.getMembersForm(this.app);
        // The form is made active before it is given the members.
        form.setActive(true);
        // A UserPage yields its users; any other result is passed on as it came.
        this.app.runInBackground(form, result instanceof UserPage ? ((UserPage) result).users : result);
    }

    public final void onError(Exception e, String message) {
        App.showMessage((e != null ? e.toString() + " : " : "") + message);
        this.app.refreshMainForm();
    }
}

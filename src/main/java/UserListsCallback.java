/**
 * Fills the lists screen with the user's lists and shows it.
 */
final class UserListsCallback implements ResponseCallback {

    private App app;

    /**
     * Keeps the app so that both outcomes can refresh its main form once the request has finished.
     */
    UserListsCallback(App app) {
        this.app = app;
    }

    /**
     * Refreshes the main form, then passes the result unchanged to the lists screen and shows that
     * screen only after its data is set.
     */
    public final void onSuccess(Object result) {
        this.app.refreshMainForm();
        ListScreen screen = App.getListsScreen(this.app);
        screen.setData(result);
        screen.setVisible(true);
    }

    public final void onError(Exception e, String message) {
        // The message gets the exception text and " : " in front of it only when an exception is
        // given.
        App.showMessage((e != null ? e.toString() + " : " : "") + message);
        this.app.refreshMainForm();
    }
}

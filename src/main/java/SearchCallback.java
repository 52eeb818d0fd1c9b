/**
 * Callback of a search screen's Refresh: the new results replace the shown ones.
 */
final class SearchCallback implements ResponseCallback {

    private SearchScreen screen;

    SearchCallback(SearchScreen screen) {
        this.screen = screen;
    }

    public final void onSuccess(Object result) {
        App.getInstance().refreshMainForm();
        // The main form is refreshed before the new results replace the shown ones.
        this.screen.setData(result);
    }

    public final void onError(Exception e, String message) {
        App.showMessage((e != null ? e.toString() + " : " : "") + message);
        App.getInstance().refreshMainForm();
    }
}

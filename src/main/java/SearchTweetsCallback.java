/**
 * Shows the tweets found for the terms of App.showSearchResults on the cached "Search Result"
 * screen.
 */
final class SearchTweetsCallback implements ResponseCallback {

    private App app;

    SearchTweetsCallback(App app) {
        this.app = app;
    }

    public final void onSuccess(Object result) {
        this.app.refreshMainForm();
        SearchScreen screen = (SearchScreen) ObjectCache.getInstance().get("Search Result");
        // The screen must already be cached under this key; it is made visible before its data is
        // set.
        screen.setVisible(true);
        screen.setData(result);
    }

    public final void onError(Exception e, String message) {
        App.showMessage((e != null ? e.toString() + " : " : "") + message);
        this.app.refreshMainForm();
    }
}

/*
 * Shows the outcome of a Find screen user search: on success the main form is refreshed and the
 * returned Vector goes to showResults; on failure the error is shown.
 */
import java.util.Vector;

/**
 * Shows the users found by the Find screen's query.
 */
final class SearchResultCallback implements ResponseCallback {

    private FindScreen screen;

    SearchResultCallback(FindScreen screen) {
        this.screen = screen;
    }

    public final void onSuccess(Object result) {
        App.getInstance().refreshMainForm();
        // The result must be a Vector, or the cast throws.
        this.screen.showResults((Vector) result);
    }

    public final void onError(Exception e, String message) {
        App.showMessage((e != null ? e.toString() + " : " : "") + message);
        App.getInstance().refreshMainForm();
    }
}

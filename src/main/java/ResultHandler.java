/**
 * Callback that passes a successful result with the saved search list to App.runInBackground, then
 * refreshes the main form and activates that list; an error shows a message and refreshes the
 * form.
 */
final class ResultHandler implements ResponseCallback {

	private App owner;

	ResultHandler(App owner) {
		this.owner = owner;
	}

	public final void onSuccess(Object result) {
		this.owner.runInBackground(App.getSavedSearchList(this.owner), result);
		this.owner.refreshMainForm();
		App.getSavedSearchList(this.owner).setActive(true);
	}

	public final void onError(Exception error, String message) {
		// A null error leaves only the message; otherwise the exception text and " : " come first.
		App.showMessage((error != null ? error.toString() + " : " : "") + message);
		this.owner.refreshMainForm();
	}
}

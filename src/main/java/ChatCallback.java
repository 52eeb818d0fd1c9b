final class ChatCallback implements ResponseCallback {
	private TweetComposer target;
	ChatCallback(TweetComposer form) {
		this.target = form;
	}
	/**
	 * Only a String result is appended, after a single space, to the existing body text. The main
	 * form is refreshed either way.
	 */
	public final void onSuccess(final Object result) {
		if (result instanceof String) {
			target.bodyField.setText(target.bodyField.getText()+" "+result);
		}
		App.getInstance().refreshMainForm();
	}
	/**
	 * Errors leave the body text unchanged but still refresh the main form.
	 */
	public final void onError(final Exception e,final String message) {
		App.getInstance().refreshMainForm();
	}
}

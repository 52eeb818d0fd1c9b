/**
 * For a non-null String result, shows it in the status label, then activates the password
 * container if a password is stored and otherwise resets the form. Errors are ignored.
 */
final class LoginCallback implements ResponseCallback {
	private TweetComposer host;
    LoginCallback(TweetComposer host) {
		this.host = host;
	}
	public final void onSuccess(final Object data) {
		if (data != null) {
			String message = (String)data;
			TweetComposer.getStatusLabel(host).setText(message);
			if (Credentials.password.length() > 0) {
				TweetComposer.getPasswordContainer(host).activate();
			} else {
				host.resetForm();
			}
		}
	}
	public final void onError(final Exception e, final String statusText) {
	}
}

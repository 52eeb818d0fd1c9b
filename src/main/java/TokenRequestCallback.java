/**
 * Callback for application authorization request.
 *
 */
final class TokenRequestCallback implements ResponseCallback {
	
	/** Current authentication context */
    final AuthContext parent;
    /** OAuth tokens */
    private final AuthToken session;
    /** Current username */
    private final String screenName;
    /** Current password */
    private final String password;

    TokenRequestCallback(AuthContext parent, AuthToken session,
            String screenName, String password) {
        this.parent = parent;
        this.session = session;
        this.screenName = screenName;
        this.password = password;
    }

    /**
     * A String response is taken as the first-stage result and passed with the session to request
     * the access token.
     */
    public final void onSuccess(Object response) {
        if (response instanceof String) {
            AccessTokenCallback callback = new AccessTokenCallback(this,
                screenName, password);
            TwitterApi.getInstance().getAccessToken(session,
                (String) response, callback);
        }
    }

    public final void onError(Exception e, String message) {
        // A null exception adds nothing to the message. The app starts even after a failure. The
        // loading form goes first, so it is not left behind the message.
        App.getInstance().refreshMainForm();
        App.showMessage(("Create token failed.\n"
                + ((e != null) ? e.toString() : ("")) + message));
        App.loadHomeTimelineFor(parent.clientHandle.root, screenName, password);
    }
}

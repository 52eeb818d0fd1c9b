/**
 * Callback for second stage of authentication.
 *
 */
final class AccessTokenCallback implements ResponseCallback {
	
    /** Previous request callback */
    private TokenRequestCallback tokenRequest;
    /** Current username */
    private final String screenName;
    /** Current password */
    private final String password;
    
    /**
     * Keeps the request-stage callback so that both outcomes can reach the root handle through
     * tokenRequest.parent.clientHandle.
     */
    AccessTokenCallback(TokenRequestCallback tokenRequest, String screenName,
            String password) {
        this.tokenRequest = tokenRequest;
        this.screenName = screenName;
        this.password = password;
    }

    public final void onSuccess(Object response) {
        // Only an AuthToken response is handled, and any other type does nothing, so no timeline
        // load follows in that case.
        if (response instanceof AuthToken) {
            AuthToken accessToken = (AuthToken) response;
            // Stored under the name the user signs in with, which loadOAuthAccount looks up.
            accessToken.username = screenName;
            // The token is saved before Credentials.oauthAccount is set, so the stored record and
            // the in-memory account hold the same token.
            RecordStoreManager.getInstance().saveOAuthAccount(accessToken);
            Credentials.oauthAccount = accessToken;
            App.loadHomeTimelineFor(tokenRequest.parent.clientHandle.root, screenName,
                password);
        }
    }

    public final void onError(Exception e, String message) {
        App.getInstance().refreshMainForm();
        App.showMessage(
            ("Can't create access token. Please check your mobile time."));
        // Even after a failure the timeline is loaded with the same name and password, so the app
        // carries on without a stored token.
        App.loadHomeTimelineFor(tokenRequest.parent.clientHandle.root, screenName,
            password);
    }
}

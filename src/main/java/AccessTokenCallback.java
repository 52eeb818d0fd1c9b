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
    private final String consumerSecret;
    
    /**
     * Second stage of the token exchange; the first-stage callback is kept so the app root can be
     * reached through its parent context.
     */
    AccessTokenCallback(TokenRequestCallback tokenRequest, String screenName,
            String consumerSecret) {
        this.tokenRequest = tokenRequest;
        this.screenName = screenName;
        this.consumerSecret = consumerSecret;
    }

    public final void onResult(Object response) {
        if (response instanceof AuthToken) {
            AuthToken accessToken = (AuthToken) response;
            RecordStoreManager.getInstance().saveOAuthAccount(accessToken);
            Credentials.accessToken = accessToken;
            // The app starts only when the response is an AuthToken; any other response type is
            // ignored and nothing starts.
            App.start(tokenRequest.parent.clientHandle.root, screenName,
                consumerSecret);
        }
    }

    /**
     * On failure the error is shown and the app still starts with the same credentials.
     */
    public final void onFailure(Exception e, String message) {
        App.getInstance().showError(
            ("Can't create access token. Please check your mobile time."));
        App.start(tokenRequest.parent.clientHandle.root, screenName,
            consumerSecret);
    }
}

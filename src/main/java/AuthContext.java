/**
 * One sign-in in progress. Receives the request token, has it authorised with the user's name
 * and password, and hands the PIN that comes back to TokenRequestCallback, which fetches the
 * access token.
 */
final class AuthContext implements ResponseCallback
{

    /** The sign-in's app, name and password. */
    final ClientHandle clientHandle;
    /** The request token, filled once it arrives. */
    private final AuthToken session = new AuthToken();
    private final TokenRequestCallback tokenCallback;

    AuthContext(ClientHandle clientHandle)
    {
        this.clientHandle = clientHandle;
        this.tokenCallback = new TokenRequestCallback(this, session, clientHandle.username,
            clientHandle.password);
    }

    public final void onSuccess(Object result)
    {
        AuthToken requestToken = (AuthToken) result;
        // The fields are copied into the session object that tokenCallback already holds, so that
        // object is never replaced.
        session.token = requestToken.token;
        session.secret = requestToken.secret;
        session.timestamp = requestToken.timestamp;
        TwitterApi.getInstance().authorizeToken(session, clientHandle.username,
            clientHandle.password, tokenCallback);
    }

    public final void onError(Exception e, String message)
    {
        // A failed request-token step goes through tokenCallback too, so the sign-in has a single
        // error path.
        tokenCallback.onError(e, message);
    }
}

/**
 * An OAuth token and its secret, with the user it belongs to and when it was stored.
 */
public final class AuthToken
{

    /**
     * All fields are public and filled one by one; AuthContext copies token, secret and timestamp.
     */
    public String token;
    public String secret;
    public String username;
    public long timestamp;
}

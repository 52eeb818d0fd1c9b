import java.util.Vector;

/**
 * A user's profile: the newest tweet (carrying the user) and the user's tweets.
 */
public final class ProfileResult
{

    /**
     * The newest tweet; its user field carries the profile's owner.
     */
    public Tweet tweet;
    /** Tweet objects, newest first. */
    public Vector tweets;
}

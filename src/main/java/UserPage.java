import java.util.Vector;

/**
 * One page of users, held as Tweets, plus the cursors for the next and previous pages.
 */
public final class UserPage extends BaseModel
{

    public long nextCursor;
    public long previousCursor;
    public Vector users;

    public UserPage()
    {
        users = new Vector();
    }
}

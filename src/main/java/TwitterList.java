/**
 * One of a user's lists.
 */
public final class TwitterList
{

    public long id;
    public String name;
    public String description;
    /** "public" or "private". */
    public String mode;
    public long memberCount;

    /**
     * Lists show entries by toString, so a list appears, and is matched in the tests, by its name
     * alone.
     */
    public final String toString()
    {
        return name;
    }
}

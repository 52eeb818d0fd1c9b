/**
 * A named search: a trend or a saved search, with the query that runs it.
 */
public final class ItemModel
{

    public String name;
    public String query;

    /**
     * The name is what a list shows for this item; a null name gives null.
     */
    public final String toString()
    {
        return name;
    }
}

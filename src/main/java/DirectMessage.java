/**
 * A direct message record whose text form puts id, sender screen name and text on three lines, and
 * whose equality compares only the ids.
 */
public final class DirectMessage extends BaseModel
{

    public long id;
    public String text;
    public String createdAt;
    public UserRef sender;

    public final String toString()
    {
        // sender must be set here, since its screen name is read directly.
        return (new StringBuffer()).append("id : ").append(id).append("\n").append("sender : ").append(sender.screenName).append("\n").append("message : ").append(text).toString();
    }

    public final boolean equals(Object obj)
    {
        if(id == ((DirectMessage)obj).id)
            return true;
        else
            return false;
    }
}

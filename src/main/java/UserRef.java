/**
 * A user as the API describes it: names, profile texts and counts.
 */
public final class UserRef
{

    public long id;
    public String screenName;
    public String name;
    public String description;
    public String location;
    public String url;
    public String profileImageUrl;
    public int followersCount;
    public int friendsCount;
    /**
     * statusesCount is a long while the other two counts are int.
     */
    public long statusesCount;
}

import java.util.Enumeration;
import java.util.Vector;

/**
 * Turns JSON response text from the API into model objects: tweets, users, user pages, direct
 * messages, trends, lists, relationship flags, media targets and short URLs. Each static parser
 * fills its result step by step and catches JsonException by printing the stack trace. A failure
 * therefore returns what was built up to that point, such as an empty or partial Vector or an
 * object with only some fields set, instead of throwing. An instance made with an App also works
 * as a response callback: success shows the cached trends screen and hands it the response on a
 * background task, and an error shows the message.
 */
public class TwitterParser
    implements ResponseCallback
{

    private App controller;

    TwitterParser(App app)
    {
        controller = app;
    }

    public final void onSuccess(Object response)
    {
        controller.refreshMainForm();
        // The cache must already hold a ResultsModel under the key Trends - Current, or this cast
        // or the next call fails.
        ResultsModel trendsScreen = (ResultsModel)ObjectCache.getInstance().get("Trends - Current");
        trendsScreen.setVisible(true);
        controller.runInBackground(trendsScreen, response);
    }

    public final void onError(Exception exception, String message)
    {
        // When there is an exception, its text and " : " come before the message; for example, a
        // null exception with message timeout shows just timeout.
        App.showMessage((exception == null ? "" : exception.toString() + " : ") + message);
        controller.refreshMainForm();
    }

    /**
     * An instance made this way has no controller, and both callback methods use controller, which
     * only the App constructor sets.
     */
    public TwitterParser()
    {
    }

    /**
     * Parses one user object and its embedded latest status into a Tweet whose user holds the
     * profile fields. The user is attached before the status is read, so a JSON error in the
     * status leaves a tweet that has the user but lacks some status fields.
     */
    public static Tweet parseUser(String s)
    {
        Tweet tweet = new Tweet();
        try
        {
            JsonObject jsonobject = new JsonObject(s);
            UserRef userref;
            (userref = new UserRef()).id = jsonobject.getLong("id");
            userref.screenName = jsonobject.getString("screen_name");
            userref.name = jsonobject.getString("name");
            userref.followersCount = jsonobject.getInt("followers_count");
            userref.friendsCount = jsonobject.getInt("friends_count");
            userref.description = jsonobject.getString("description");
            userref.location = jsonobject.getString("location");
            userref.profileImageUrl = jsonobject.getString("profile_image_url");
            jsonobject.getString("created_at");
            userref.url = jsonobject.getString("url");
            userref.statusesCount = jsonobject.getLong("statuses_count");
            tweet.user = userref;
            JsonObject status = jsonobject.getJsonObject("status");
            tweet.text = status.getString("text");
            tweet.createdAt = status.getString("created_at");
            tweet.source = status.getString("source");
            tweet.tweetId = status.getLong("id");
        }
        catch(JsonException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return tweet;
    }

    /**
     * Reads the results array of a search response, in order. Each entry becomes a Tweet whose
     * user has only an id, screen name and image URL, taken from the from_user fields.
     */
    public static Vector parseSearchResults(String s)
    {
        Vector vector = new Vector();
        try
        {
            // Because of this cast, a results member of any type other than JsonArray raises
            // ClassCastException, which is not a JsonException and so reaches the caller.
            JsonArray jsonarray = (JsonArray)new JsonObject(s).get("results");
            for(int i = 0; i < jsonarray.length(); i++)
            {
                JsonObject result = jsonarray.getJsonObject(i);
                UserRef userref;
                (userref = new UserRef()).id = result.getLong("from_user_id");
                userref.screenName = result.getString("from_user");
                userref.profileImageUrl = result.getString("profile_image_url");
                Tweet tweet;
                (tweet = new Tweet()).tweetId = result.getLong("id");
                tweet.text = result.getString("text");
                tweet.source = result.getString("source");
                tweet.createdAt = result.getString("created_at");
                tweet.user = userref;
                // If an error occurs at entry i, the returned Vector holds entries 0 to i-1.
                vector.addElement(tweet);
            }

        }
        catch(JsonException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return vector;
    }

    /**
     * Flattens a trends object, whose members are arrays keyed by group, into one Vector of
     * ItemModel name and query pairs.
     */
    public static Vector parseTrends(String s)
    {
        Vector vector = new Vector();
        try
        {
            Vector seenNames = new Vector();
            // Trend groups under different keys may repeat names; the names seen so far in seenNames
            // keep the first occurrence only. Example: "a" under two dates gives one item.
            JsonObject trends = (JsonObject)new JsonObject(s).get("trends");
            // Item order follows the order in which keys() yields the groups, and so does the
            // choice of which duplicate counts as the first.
            Enumeration enumeration = trends.keys();
            while(enumeration.hasMoreElements()) 
            {
                // Each group must be an array of objects that have name and query.
                JsonArray jsonarray = trends.getJsonArray((String)enumeration.nextElement());
                for(int i = 0; i < jsonarray.length(); i++)
                {
                    JsonObject trend = jsonarray.getJsonObject(i);
                    String name = trend.getString("name");
                    // indexOf compares with equals, so names match by content; the search is
                    // linear, so the work grows with the square of the number of names.
                    if(seenNames.indexOf(name) < 0)
                    {
                        ItemModel item;
                        (item = new ItemModel()).name = name;
                        // When a name repeats, the query of its first occurrence is the one kept.
                        item.query = trend.getString("query");
                        vector.addElement(item);
                        seenNames.addElement(name);
                    }
                }

            }
        }
        catch(JsonException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return vector;
    }

    /**
     * Gives the same name and query pairs as parseTrends, but from a top-level array and without
     * removing duplicates.
     */
    public static Vector parseTrendQueries(String s)
    {
        Vector vector = new Vector();
        try
        {
            // The input must be a JSON array at the top level, not an object.
            JsonArray jsonarray = new JsonArray(s);
            for(int i = 0; i < jsonarray.length(); i++)
            {
                JsonObject jsonobject = jsonarray.getJsonObject(i);
                ItemModel item;
                (item = new ItemModel()).name = jsonobject.getString("name");
                item.query = jsonobject.getString("query");
                vector.addElement(item);
            }

        }
        catch(JsonException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return vector;
    }

    /**
     * Parses a top-level array of statuses. Each Tweet gets a user built from its nested user
     * object, with the full set of profile fields.
     */
    public static Vector parseStatuses(String s)
    {
        Vector vector = new Vector();
        try
        {
            JsonArray jsonarray = new JsonArray(s);
            for(int i = 0; i < jsonarray.length(); i++)
            {
                JsonObject jsonobject = jsonarray.getJsonObject(i);
                UserRef userref = new UserRef();
                // A status without a nested user object raises an error here, and the Vector keeps
                // only the statuses before it.
                JsonObject jsonobject1 = jsonobject.getJsonObject("user");
                userref.id = jsonobject1.getLong("id");
                userref.screenName = jsonobject1.getString("screen_name");
                userref.name = jsonobject1.getString("name");
                userref.description = jsonobject1.getString("description");
                userref.followersCount = jsonobject1.getInt("followers_count");
                userref.friendsCount = jsonobject1.getInt("friends_count");
                jsonobject1.getString("following").equals("true");
                userref.location = jsonobject1.getString("location");
                userref.profileImageUrl = jsonobject1.getString("profile_image_url");
                jsonobject1.getString("created_at");
                userref.url = jsonobject1.getString("url");
                userref.statusesCount = jsonobject1.getLong("statuses_count");
                Tweet tweet;
                (tweet = new Tweet()).user = userref;
                tweet.createdAt = jsonobject.getString("created_at");
                tweet.source = jsonobject.getString("source");
                tweet.tweetId = jsonobject.getLong("id");
                tweet.text = jsonobject.getString("text");
                vector.addElement(tweet);
            }

        }
        catch(JsonException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return vector;
    }

    /**
     * Parses a single status. Its user holds only the three counts, with no id or name.
     */
    public static Tweet parseStatus(String s)
    {
        Tweet tweet = new Tweet();
        try
        {
            JsonObject jsonobject = new JsonObject(s);
            tweet.text = jsonobject.getString("text");
            tweet.tweetId = jsonobject.getLong("id");
            tweet.createdAt = jsonobject.getString("created_at");
            tweet.source = jsonobject.getString("source");
            UserRef userref = new UserRef();
            JsonObject jsonobject1 = jsonobject.getJsonObject("user");
            userref.statusesCount = jsonobject1.getLong("statuses_count");
            userref.followersCount = jsonobject1.getInt("followers_count");
            userref.friendsCount = jsonobject1.getInt("friends_count");
            // The user is attached only at the end, so an error in any count leaves the tweet
            // without this user.
            tweet.user = userref;
        }
        catch(JsonException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return tweet;
    }

    /**
     * Parses a top-level array of user objects into Tweets, one per user, each pairing the user's
     * profile with that user's latest status.
     */
    public static Vector parseUsers(String s)
    {
        Vector vector = new Vector();
        try
        {
            JsonArray jsonarray = new JsonArray(s);
            for(int i = 0; i < jsonarray.length(); i++)
            {
                JsonObject jsonobject = jsonarray.getJsonObject(i);
                UserRef userref;
                (userref = new UserRef()).description = jsonobject.getString("description");
                userref.followersCount = jsonobject.getInt("followers_count");
                jsonobject.getString("following").equals("true");
                userref.friendsCount = jsonobject.getInt("friends_count");
                userref.id = jsonobject.getLong("id");
                userref.location = jsonobject.getString("location");
                userref.name = jsonobject.getString("name");
                userref.profileImageUrl = jsonobject.getString("profile_image_url");
                jsonobject.getString("created_at");
                userref.screenName = jsonobject.getString("screen_name");
                userref.url = jsonobject.getString("url");
                Tweet tweet = new Tweet();
                // Users without a status get empty strings and id 0, as in parseUserPage.
                if(!jsonobject.isNull("status"))
                {
                    JsonObject status = jsonobject.getJsonObject("status");
                    tweet.createdAt = status.getString("created_at");
                    tweet.source = status.getString("source");
                    tweet.tweetId = status.getLong("id");
                    tweet.text = status.getString("text");
                } else
                {
                    tweet.createdAt = "";
                    tweet.source = "";
                    tweet.tweetId = 0L;
                    tweet.text = "";
                }
                tweet.user = userref;
                vector.addElement(tweet);
            }

        }
        catch(JsonException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return vector;
    }

    /**
     * Works like parseUsers, but the array sits under users in an object that also carries
     * next_cursor and previous_cursor for paging.
     */
    public static UserPage parseUserPage(String s)
    {
        UserPage userpage = new UserPage();
        try
        {
            JsonObject jsonobject = new JsonObject(s);
            // The cursors are read before the users, so an error in the array still leaves them
            // set on the returned page.
            userpage.nextCursor = jsonobject.getLong("next_cursor");
            userpage.previousCursor = jsonobject.getLong("previous_cursor");
            JsonArray jsonarray = jsonobject.getJsonArray("users");
            for(int i = 0; i < jsonarray.length(); i++)
            {
                JsonObject jsonobject1 = jsonarray.getJsonObject(i);
                UserRef userref;
                (userref = new UserRef()).description = jsonobject1.getString("description");
                userref.followersCount = jsonobject1.getInt("followers_count");
                jsonobject1.getString("following").equals("true");
                userref.friendsCount = jsonobject1.getInt("friends_count");
                userref.id = jsonobject1.getLong("id");
                userref.location = jsonobject1.getString("location");
                userref.name = jsonobject1.getString("name");
                userref.profileImageUrl = jsonobject1.getString("profile_image_url");
                jsonobject1.getString("created_at");
                userref.screenName = jsonobject1.getString("screen_name");
                userref.url = jsonobject1.getString("url");
                Tweet tweet = new Tweet();
                if(!jsonobject1.isNull("status"))
                {
                    JsonObject status = jsonobject1.getJsonObject("status");
                    tweet.createdAt = status.getString("created_at");
                    tweet.source = status.getString("source");
                    tweet.tweetId = status.getLong("id");
                    tweet.text = status.getString("text");
                } else
                {
                    tweet.createdAt = "";
                    tweet.source = "";
                    tweet.tweetId = 0L;
                    tweet.text = "";
                }
                tweet.user = userref;
                userpage.users.addElement(tweet);
            }

        }
        catch(JsonException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return userpage;
    }

    /**
     * Parses an array of direct messages. Each message keeps created_at, id, text and a sender
     * that has only a screen name and an image URL.
     */
    public static Vector parseMessages(String s)
    {
        Vector vector = new Vector();
        try
        {
            JsonArray jsonarray = new JsonArray(s);
            for(int i = 0; i < jsonarray.length(); i++)
            {
                JsonObject jsonobject = jsonarray.getJsonObject(i);
                DirectMessage directmessage;
                (directmessage = new DirectMessage()).createdAt = jsonobject.getString("created_at");
                directmessage.id = jsonobject.getLong("id");
                directmessage.text = jsonobject.getString("text");
                JsonObject sender = jsonobject.getJsonObject("sender");
                UserRef userref;
                (userref = new UserRef()).screenName = sender.getString("screen_name");
                userref.profileImageUrl = sender.getString("profile_image_url");
                JsonObject recipient = jsonobject.getJsonObject("recipient");
                UserRef recipientRef;
                (recipientRef = new UserRef()).screenName = recipient.getString("screen_name");
                // The message is added only after both the sender and the recipient have been
                // read, so an error in either ends the loop before this message is added.
                directmessage.sender = userref;
                vector.addElement(directmessage);
            }

        }
        catch(JsonException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return vector;
    }

    /**
     * Reads the following and blocking flags of relationship.source. On error, both keep the
     * values the new RelationState started with.
     */
    public static RelationState parseFriendship(String s)
    {
        RelationState friendship = new RelationState();
        try
        {
            JsonObject source = new JsonObject(s).getJsonObject("relationship").getJsonObject("source");
            friendship.following = source.getBoolean("following");
            friendship.block = source.getBoolean("blocking");
        }
        catch(JsonException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return friendship;
    }

    /**
     * Returns the shortUrl of the last member of results, in the order keys() yields them, or the
     * empty string if none was read. For example, one long URL key gives its short URL.
     */
    public static String parseShortUrl(String s)
    {
        String shortUrl = "";
        try
        {
            JsonObject results = new JsonObject(s).getJsonObject("results");
            Enumeration enumeration = results.keys();
            while(enumeration.hasMoreElements())
            {
                // Each pass overwrites shortUrl, so only the last value read is kept.
                shortUrl = results.getJsonObject((String)enumeration.nextElement()).getString("shortUrl");
            }

        }
        catch(JsonException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return shortUrl;
    }

    public static ActionTarget parseMedia(String s)
    {
        ActionTarget actiontarget = new ActionTarget();
        try
        {
            JsonObject jsonobject = new JsonObject(s);
            actiontarget.image = jsonobject.getString("image");
            actiontarget.url = jsonobject.getString("url");
        }
        catch(JsonException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return actiontarget;
    }

    /**
     * Parses the lists array into TwitterList entries with id, member count, mode, name and
     * description. Unlike the other parsers it catches every Exception, so a wrong type or a
     * missing member also ends with the entries read so far.
     */
    public static Vector parseLists(String s)
    {
        Vector vector = new Vector();
        try
        {
            // The lists sit under the lists member of an object, not at the top level.
            JsonArray jsonarray = new JsonObject(s).getJsonArray("lists");
            for(int i = 0; i < jsonarray.length(); i++)
            {
                JsonObject listObject = jsonarray.getJsonObject(i);
                TwitterList list;
                (list = new TwitterList()).id = listObject.getLong("id");
                list.memberCount = listObject.getLong("member_count");
                list.mode = listObject.getString("mode");
                list.name = listObject.getString("name");
                list.description = listObject.getString("description");
                vector.addElement(list);
            }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return vector;
    }
}

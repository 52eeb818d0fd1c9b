/*
 * Builds each request's URL from fixed base addresses plus query parameters, starts a thread for
 * it at once and returns that running thread. Signed requests carry the token read from
 * Credentials.oauthAccount when they start, the token steps carry their own token, and hosts other
 * than the API get a plain GET thread. Every request carries a numeric id, and when its answer
 * returns, dispatchResponse or parseResponse passes the id and body to parse, which picks the
 * model. Sign-in goes requestOAuthToken, then authorizeToken, then getAccessToken, and ends with
 * an AuthToken stamped with the server time.
 */
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Builds the requests of the Twitter REST API, starts them on the request threads and turns
 * their answers into models by request id.
 * Signed requests run on HttpRequestThread with the user's token (Credentials.oauthAccount),
 * unsigned ones on RequestRunnable, other hosts on UnsignedRequestThread.
 */
public final class TwitterApi
{

    /**
     * The one shared instance, created by the first getInstance call and kept from then on.
     */
    private static TwitterApi instance = null;

    /**
     * Paths are appended straight to this base, so it must end with '/'.
     */
    private static final String API = "http://api.twitter.com/1/";
    /**
     * request_token, authorize and access_token are appended to this base.
     */
    private static final String OAUTH = "http://api.twitter.com/oauth/";
    private static final String SEARCH = "http://search.twitter.com/search.json";
    private static final String SHORTENER = "http://api.bit.ly/shorten";
    private static final String ADS = "http://ads.example.com/ad.json";

    /** Request ids; the id picks the parser in dispatchResponse. */
    static final int HOME_TIMELINE = 1;
    /**
     * The ids must stay distinct, because parse switches on them and a repeated value would be a
     * duplicate case label that does not compile.
     */
    static final int FRIENDS_TIMELINE = 2;
    static final int PUBLIC_TIMELINE = 3;
    static final int USER_TIMELINE = 4;
    static final int MENTIONS = 5;
    static final int FAVORITES = 6;
    static final int CREATE_FAVORITE = 7;
    static final int FRIENDS = 8;
    static final int FOLLOWERS = 9;
    static final int BLOCKS = 10;
    static final int SEARCH_USERS = 11;
    static final int DIRECT_MESSAGES = 12;
    static final int SENT_MESSAGES = 13;
    static final int SHOW_FRIENDSHIP = 14;
    static final int CREATE_FRIENDSHIP = 15;
    static final int DESTROY_FRIENDSHIP = 16;
    static final int CREATE_BLOCK = 17;
    static final int DESTROY_BLOCK = 18;
    static final int UPDATE_STATUS = 19;
    static final int DESTROY_STATUS = 20;
    static final int SEARCH_TWEETS = 21;
    static final int CURRENT_TRENDS = 22;
    static final int DAILY_TRENDS = 23;
    static final int WEEKLY_TRENDS = 24;
    static final int SAVED_SEARCHES = 25;
    static final int CREATE_SAVED_SEARCH = 26;
    static final int USER_LISTS = 27;
    static final int LIST_MEMBERS = 28;
    static final int DELETE_LIST = 29;
    static final int VERIFY_CREDENTIALS = 30;
    static final int UPDATE_PROFILE = 31;
    static final int SHORTEN_URL = 32;
    static final int AD_REQUEST = 33;
    /**
     * CREATE_SAVED_SEARCH, DELETE_LIST, CREATE_LIST, UPDATE_LIST and ADD_LIST_MEMBER have no case
     * in parse, so their answers reach callbacks as the raw body text.
     */
    static final int CREATE_LIST = 34;
    static final int UPDATE_LIST = 35;
    static final int ADD_LIST_MEMBER = 36;
    /**
     * Ids 40 and 45 are read by parseToken and id 41 by parsePin.
     */
    static final int REQUEST_TOKEN = 40;
    static final int AUTHORIZE = 41;
    static final int ACCESS_TOKEN = 45;
    static final int SERVER_TIME = 49;
    /**
     * This id has no case in parse, so any answer carrying it stays text.
     */
    static final int AD_FOLLOW_UP = 999;

    private TwitterApi()
    {
    }

    public static TwitterApi getInstance()
    {
        // Created on the first call, and every later call returns the same object.
        if (instance == null)
            instance = new TwitterApi();
        return instance;
    }

    // ---------------------------------------------------------------- request starters

    /** A request signed with the signed-in user's token. */
    private static Thread signed(int id, String url, String method, ResponseCallback callback)
    {
        // The user's token is read from Credentials.oauthAccount at the moment the request is
        // started.
        HttpRequestThread thread = new HttpRequestThread(id, url, null, method, null, callback,
            Credentials.oauthAccount);
        // The thread is started before it is returned, so callers get a running request and may
        // ignore the return value.
        thread.start();
        return thread;
    }

    /** An unsigned request. */
    private static Thread unsigned(int id, String url, String method, ResponseCallback callback)
    {
        // RequestRunnable receives the shared TwitterApi, so this call creates it if nothing has
        // yet.
        Thread thread = new Thread(new RequestRunnable(getInstance(), id, url, null, method, null,
            callback));
        thread.start();
        return thread;
    }

    /** A request to a host other than the API's. */
    private static Thread other(int id, String url, ResponseCallback callback)
    {
        // Other hosts are always fetched with GET and no body.
        UnsignedRequestThread thread = new UnsignedRequestThread(id, url, null, "GET", null, callback);
        thread.start();
        return thread;
    }

    /** Appends "name=value" with the value encoded, led by '?' or '&'. */
    private static void param(StringBuffer url, String name, String value)
    {
        // The whole buffer is searched for '?', so the first parameter gets '?' and each later one
        // '&'. For example, ".../show.json" with target_screen_name "bob" becomes
        // ".../show.json?target_screen_name=bob".
        url.append(url.toString().indexOf('?') < 0 ? '?' : '&').append(name).append('=')
            .append(UrlUtil.urlEncode(value));
    }

    /** Appends a numeric parameter unless it is 0 (meaning: not given). */
    private static void param(StringBuffer url, String name, long value)
    {
        // Zero means not given, so page 0, count 0, since_id 0 or max_id 0 leave the URL
        // unchanged, while a negative value is still appended. For example, count 20 with sinceId
        // 0 adds only "count=20".
        if (value != 0)
            param(url, name, String.valueOf(value));
    }

    // ---------------------------------------------------------------- clock and sign-in

    /** Asks the API for its Date header (request 49); the callback gets the server time in seconds as a Long. */
    public final Thread fetchServerTime(ResponseCallback callback)
    {
        // Sent unsigned, so it does not depend on a user token. Id 49 makes parse read the text as
        // an HTTP date.
        return unsigned(SERVER_TIME, API + "help/test.json", "GET", callback);
    }

    /**
     * First step of the sign-in: fetches a request token; AuthContext then has it authorised with
     * the user's name and password and goes on to the access token.
     */
    public final Thread requestOAuthToken(ClientHandle handle)
    {
        // No user token exists yet, hence the null last argument. AuthContext wraps the handle and
        // receives the AuthToken that parseToken builds.
        HttpRequestThread thread = new HttpRequestThread(REQUEST_TOKEN, OAUTH + "request_token",
            null, "GET", null, new AuthContext(handle), null);
        thread.start();
        return thread;
    }

    /**
     * Authorises the request token with the user's name and password; the answer page carries
     * the PIN, which the callback gets as a String.
     */
    final Thread authorizeToken(AuthToken requestToken, String username, String password,
        ResponseCallback callback)
    {
        StringBuffer url = new StringBuffer(OAUTH + "authorize");
        param(url, "oauth_token", requestToken.token);
        param(url, "session[username_or_email]", username);
        param(url, "session[password]", password);
        // The name and password travel as query parameters of this POST. Id 41 makes parse pull
        // the PIN out of the answer page with parsePin.
        return unsigned(AUTHORIZE, url.toString(), "POST", callback);
    }

    /** Exchanges the authorised request token and its PIN for the access token (request 45). */
    public final Thread getAccessToken(AuthToken session, String pin, ResponseCallback callback)
    {
        // The request token and PIN are handed to the thread in place of the user's account. Id 45
        // makes parse build an AuthToken, with screen_name when the answer has one.
        HttpRequestThread thread = new HttpRequestThread(ACCESS_TOKEN, OAUTH + "access_token",
            null, "GET", null, callback, session, pin);
        thread.start();
        return thread;
    }

    public final Thread verifyCredentials(ResponseCallback callback)
    {
        // Id 30 makes parse read the answer as one user via parseUser.
        return signed(VERIFY_CREDENTIALS, API + "account/verify_credentials.json", "GET", callback);
    }

    // ---------------------------------------------------------------- timelines

    private static Thread timeline(int id, String path, int page, int count, long sinceId,
        long maxId, ResponseCallback callback)
    {
        // Shared by all the paged listings: page, count, since_id and max_id are each appended
        // only when non-zero, then the request is sent signed with GET.
        StringBuffer url = new StringBuffer(API + path);
        param(url, "page", page);
        param(url, "count", count);
        param(url, "since_id", sinceId);
        param(url, "max_id", maxId);
        return signed(id, url.toString(), "GET", callback);
    }

    public final Thread getHomeTimeline(String username, String password, int page, int count,
        ResponseCallback callback)
    {
        // sinceId and maxId are 0 here, so only page and count can reach the URL.
        return timeline(HOME_TIMELINE, "statuses/home_timeline.json", page, count, 0, 0, callback);
    }

    public final Thread getHomeTimelinePage(int count, long sinceId, long maxId,
        ResponseCallback callback)
    {
        // Page 0 is omitted, so the position comes from since_id and max_id alone. For example,
        // count 20, sinceId 500 and maxId 0 give "?count=20&since_id=500".
        return timeline(HOME_TIMELINE, "statuses/home_timeline.json", 0, count, sinceId, maxId,
            callback);
    }

    public final Thread getFriendsTimeline(String username, String password, int page, int count,
        ResponseCallback callback)
    {
        return timeline(FRIENDS_TIMELINE, "statuses/friends_timeline.json", page, count, 0, 0,
            callback);
    }

    public final Thread getFriendsTimelinePage(int count, long sinceId, long maxId,
        ResponseCallback callback)
    {
        return timeline(FRIENDS_TIMELINE, "statuses/friends_timeline.json", 0, count, sinceId,
            maxId, callback);
    }

    public final Thread getPublicTimeline(ResponseCallback callback)
    {
        // Sent unsigned, with no paging parameters.
        return unsigned(PUBLIC_TIMELINE, API + "statuses/public_timeline.json", "GET", callback);
    }

    public final Thread getUserTimeline(String screenName, ResponseCallback callback)
    {
        StringBuffer url = new StringBuffer(API + "statuses/user_timeline.json");
        // The screen name goes into the query encoded, not into the path.
        param(url, "screen_name", screenName);
        return signed(USER_TIMELINE, url.toString(), "GET", callback);
    }

    public final Thread getMentions(int page, int count, ResponseCallback callback)
    {
        return timeline(MENTIONS, "statuses/mentions.json", page, count, 0, 0, callback);
    }

    public final Thread getMentionsPage(int page, int count, long sinceId, long maxId,
        ResponseCallback callback)
    {
        return timeline(MENTIONS, "statuses/mentions.json", page, count, sinceId, maxId, callback);
    }

    public final Thread getFavorites(int page, ResponseCallback callback)
    {
        // Count is 0, so only the page number is sent. Id 6 is parsed as a status list.
        return timeline(FAVORITES, "favorites.json", page, 0, 0, 0, callback);
    }

    public final Thread createFavorite(long statusId, ResponseCallback callback)
    {
        // The status id is written into the path, not the query.
        return signed(CREATE_FAVORITE, API + "favorites/create/" + statusId + ".json", "POST",
            callback);
    }

    // ---------------------------------------------------------------- people

    public final Thread getFriends(String username, String password, int page, int count,
        ResponseCallback callback)
    {
        // Friends use the timeline helper too, but id 8 makes parse read the answer as users
        // rather than statuses.
        return timeline(FRIENDS, "statuses/friends.json", page, count, 0, 0, callback);
    }

    public final Thread getFollowers(String username, String password, int page, int count,
        ResponseCallback callback)
    {
        return timeline(FOLLOWERS, "statuses/followers.json", page, count, 0, 0, callback);
    }

    public final Thread getBlockedUsers(String username, String password, int page,
        ResponseCallback callback)
    {
        // No count is sent for blocks, only the page.
        return timeline(BLOCKS, "blocks/blocking.json", page, 0, 0, 0, callback);
    }

    public final Thread getBlockedUsersPage(int page, long sinceId, long maxId,
        ResponseCallback callback)
    {
        return timeline(BLOCKS, "blocks/blocking.json", page, 0, sinceId, maxId, callback);
    }

    public final Thread showFriendship(String screenName, ResponseCallback callback)
    {
        StringBuffer url = new StringBuffer(API + "friendships/show.json");
        param(url, "target_screen_name", screenName);
        return signed(SHOW_FRIENDSHIP, url.toString(), "GET", callback);
    }

    /**
     * Follow, unfollow, block and unblock all share this: screen_name in the query, sent as a
     * signed POST. Their ids all lead parse to parseUser.
     */
    private static Thread userAction(int id, String path, String screenName,
        ResponseCallback callback)
    {
        StringBuffer url = new StringBuffer(API + path);
        param(url, "screen_name", screenName);
        return signed(id, url.toString(), "POST", callback);
    }

    public final Thread createFriendship(String username, String password, String screenName)
    {
        // This overload passes a null callback, so a failure that reaches handleError is only
        // logged.
        return createFriendship(username, password, screenName, null);
    }

    /** The callback gets the followed user as a Tweet (user and last status). */
    public final Thread createFriendship(String username, String password, String screenName,
        ResponseCallback callback)
    {
        return userAction(CREATE_FRIENDSHIP, "friendships/create.json", screenName, callback);
    }

    public final Thread destroyFriendship(String username, String password, String screenName)
    {
        return destroyFriendship(username, password, screenName, null);
    }

    public final Thread destroyFriendship(String username, String password, String screenName,
        ResponseCallback callback)
    {
        return userAction(DESTROY_FRIENDSHIP, "friendships/destroy.json", screenName, callback);
    }

    public final Thread createBlock(String username, String password, String screenName)
    {
        return createBlock(username, password, screenName, null);
    }

    public final Thread createBlock(String username, String password, String screenName,
        ResponseCallback callback)
    {
        return userAction(CREATE_BLOCK, "blocks/create.json", screenName, callback);
    }

    public final Thread destroyBlock(String username, String password, String screenName)
    {
        return destroyBlock(username, password, screenName, null);
    }

    public final Thread destroyBlock(String username, String password, String screenName,
        ResponseCallback callback)
    {
        return userAction(DESTROY_BLOCK, "blocks/destroy.json", screenName, callback);
    }

    public final Thread searchUsers(String query, ResponseCallback callback)
    {
        StringBuffer url = new StringBuffer(API + "users/search.json");
        // The query string is URL-encoded as q.
        param(url, "q", query);
        return signed(SEARCH_USERS, url.toString(), "GET", callback);
    }

    // ---------------------------------------------------------------- direct messages

    public final Thread getDirectMessages(String username, String password, int page, int count,
        ResponseCallback callback)
    {
        // Id 12 makes parse read the answer with parseMessages.
        return timeline(DIRECT_MESSAGES, "direct_messages.json", page, count, 0, 0, callback);
    }

    public final Thread getDirectMessagesPage(int page, int count, long sinceId, long maxId,
        ResponseCallback callback)
    {
        return timeline(DIRECT_MESSAGES, "direct_messages.json", page, count, sinceId, maxId,
            callback);
    }

    public final Thread getSentMessages(String username, String password, int page, int count,
        ResponseCallback callback)
    {
        return timeline(SENT_MESSAGES, "direct_messages/sent.json", page, count, 0, 0, callback);
    }

    public final Thread getSentMessagesPage(int page, int count, long sinceId, long maxId,
        ResponseCallback callback)
    {
        return timeline(SENT_MESSAGES, "direct_messages/sent.json", page, count, sinceId, maxId,
            callback);
    }

    // ---------------------------------------------------------------- statuses

    /**
     * Posts a status; replyToId 0 means no reply, null latitude/longitude mean no place.
     */
    public final Thread updateStatus(String text, long replyToId, String latitude,
        String longitude, ResponseCallback callback)
    {
        StringBuffer url = new StringBuffer(API + "statuses/update.json");
        param(url, "status", text);
        // A replyToId of 0 is omitted, so the status is posted as a plain status rather than a
        // reply.
        param(url, "in_reply_to_status_id", replyToId);
        // The coordinates are sent only as a pair; a lone latitude or longitude is dropped.
        if (latitude != null && longitude != null) {
            param(url, "lat", latitude);
            param(url, "long", longitude);
        }
        return signed(UPDATE_STATUS, url.toString(), "POST", callback);
    }

    public final Thread destroyStatus(String username, String password, long statusId)
    {
        // Sent with a null callback, so handleError only logs a failure.
        return signed(DESTROY_STATUS, API + "statuses/destroy/" + statusId + ".json", "POST",
            null);
    }

    // ---------------------------------------------------------------- search and trends

    public static Thread searchTweets(String query, ResponseCallback callback)
    {
        StringBuffer url = new StringBuffer(SEARCH);
        param(url, "q", query);
        // Search goes to its own host unsigned, and id 21 picks parseSearchResults.
        return unsigned(SEARCH_TWEETS, url.toString(), "GET", callback);
    }

    public final Thread getCurrentTrends(ResponseCallback callback)
    {
        // The current, daily and weekly trends are all unsigned, and their ids share parseTrends.
        return unsigned(CURRENT_TRENDS, API + "trends/current.json", "GET", callback);
    }

    public final Thread getDailyTrends(ResponseCallback callback)
    {
        return unsigned(DAILY_TRENDS, API + "trends/daily.json", "GET", callback);
    }

    public final Thread getWeeklyTrends(ResponseCallback callback)
    {
        return unsigned(WEEKLY_TRENDS, API + "trends/weekly.json", "GET", callback);
    }

    public final Thread getSavedSearches(ResponseCallback callback)
    {
        // Id 25 makes parse read the answer with parseTrendQueries.
        return signed(SAVED_SEARCHES, API + "saved_searches.json", "GET", callback);
    }

    public static Thread createSavedSearch(String query, ResponseCallback callback)
    {
        StringBuffer url = new StringBuffer(API + "saved_searches/create.json");
        param(url, "query", query);
        // Id 26 has no parse case, so the callback gets the body text.
        return signed(CREATE_SAVED_SEARCH, url.toString(), "POST", callback);
    }

    // ---------------------------------------------------------------- lists

    public final Thread getUserLists(String screenName, ResponseCallback callback)
    {
        // The encoded screen name forms part of the path, giving API + name + "/lists.json".
        return signed(USER_LISTS, API + UrlUtil.urlEncode(screenName) + "/lists.json", "GET",
            callback);
    }

    public final Thread getListMembers(String screenName, long listId, long cursor,
        ResponseCallback callback)
    {
        StringBuffer url = new StringBuffer(API + UrlUtil.urlEncode(screenName) + "/" + listId
            + "/members.json");
        // Cursor 0 is omitted, so the first call goes without a cursor. Id 28 makes parse read the
        // answer with parseUserPage.
        param(url, "cursor", cursor);
        return signed(LIST_MEMBERS, url.toString(), "GET", callback);
    }

    /** MIDP connections know no DELETE, so the delete is a POST carrying _method=DELETE. */
    public static Thread deleteList(String screenName, long listId, ResponseCallback callback)
    {
        StringBuffer url = new StringBuffer(API + UrlUtil.urlEncode(screenName) + "/lists/"
            + listId + ".json");
        param(url, "_method", "DELETE");
        // Id 29 has no parse case, so the callback gets the body text.
        return signed(DELETE_LIST, url.toString(), "POST", callback);
    }

    public static Thread createList(String screenName, String name, String mode,
        String description, ResponseCallback callback)
    {
        StringBuffer url = new StringBuffer(API + UrlUtil.urlEncode(screenName) + "/lists.json");
        param(url, "name", name);
        param(url, "mode", mode);
        param(url, "description", description);
        // The list's fields travel as query parameters of the POST. Id 34 has no parse case, so
        // the callback gets text.
        return signed(CREATE_LIST, url.toString(), "POST", callback);
    }

    public static Thread updateList(String screenName, long listId, String name, String mode,
        String description, ResponseCallback callback)
    {
        StringBuffer url = new StringBuffer(API + UrlUtil.urlEncode(screenName) + "/lists/"
            + listId + ".json");
        param(url, "name", name);
        param(url, "mode", mode);
        param(url, "description", description);
        return signed(UPDATE_LIST, url.toString(), "POST", callback);
    }

    /** Adds a user, named by screen name, to one of the signed-in user's lists. */
    public static Thread addListMember(String screenName, long listId, String memberScreenName,
        ResponseCallback callback)
    {
        StringBuffer url = new StringBuffer(API + UrlUtil.urlEncode(screenName) + "/" + listId
            + "/members.json");
        // The member's screen name is sent in the parameter named "id".
        param(url, "id", memberScreenName);
        return signed(ADD_LIST_MEMBER, url.toString(), "POST", callback);
    }

    // ---------------------------------------------------------------- account

    public static Thread updateProfile(String name, String url, String location,
        String description, ResponseCallback callback)
    {
        // The buffer is named request because url is taken by a parameter. Id 31 leads parse to
        // parseUser.
        StringBuffer request = new StringBuffer(API + "account/update_profile.json");
        param(request, "name", name);
        param(request, "url", url);
        param(request, "location", location);
        param(request, "description", description);
        return signed(UPDATE_PROFILE, request.toString(), "POST", callback);
    }

    // ---------------------------------------------------------------- other hosts

    /** Shortens a link with the URL shortener; the callback gets the short URL as a String. */
    public final Thread shortenUrl(String longUrl, ResponseCallback callback)
    {
        StringBuffer url = new StringBuffer(SHORTENER);
        param(url, "version", "2.0.1");
        param(url, "longUrl", longUrl);
        param(url, "login", "YOUR_BITLY_LOGIN");
        param(url, "apiKey", "YOUR_BITLY_API_KEY");
        // The query is built in the order written and sent by other() as an unsigned GET. Id 32
        // makes parse read it with parseShortUrl.
        return other(SHORTEN_URL, url.toString(), callback);
    }

    /** Asks the ad service for the banner of a page; the callback gets an ActionTarget. */
    public final Thread sendAdRequest(String pageId, ResponseCallback callback)
    {
        StringBuffer url = new StringBuffer(ADS);
        param(url, "page", pageId);
        // Id 33 makes parse read the answer with parseMedia.
        return other(AD_REQUEST, url.toString(), callback);
    }

    // ---------------------------------------------------------------- answers

    /**
     * Turns a response body into its model by request id: a Vector of Tweets for timelines and
     * user listings, a Vector of DirectMessages, a Tweet for a single status or user, a
     * RelationState, a UserPage, a Vector of ItemModels (trends, saved searches) or of
     * TwitterLists, an AuthToken for the token requests, a String for PIN and short URL, an
     * ActionTarget for an ad, a Long (seconds) for the server time; other answers stay text.
     */
    static Object parse(int requestId, String text) throws Exception
    {
        // Any id without a case falls to default and comes back as the raw body text.
        switch (requestId) {
            case HOME_TIMELINE:
            case FRIENDS_TIMELINE:
            case PUBLIC_TIMELINE:
            case USER_TIMELINE:
            case MENTIONS:
            case FAVORITES:
                // All six timeline ids share one parser, each giving a Vector of statuses.
                return TwitterParser.parseStatuses(text);
            case CREATE_FAVORITE:
            case UPDATE_STATUS:
            case DESTROY_STATUS:
                // A favourite, a posted status and a deleted status each come back as one status.
                return TwitterParser.parseStatus(text);
            case FRIENDS:
            case FOLLOWERS:
            case BLOCKS:
            case SEARCH_USERS:
                return TwitterParser.parseUsers(text);
            case DIRECT_MESSAGES:
            case SENT_MESSAGES:
                return TwitterParser.parseMessages(text);
            case SHOW_FRIENDSHIP:
                return TwitterParser.parseFriendship(text);
            case CREATE_FRIENDSHIP:
            case DESTROY_FRIENDSHIP:
            case CREATE_BLOCK:
            case DESTROY_BLOCK:
            case VERIFY_CREDENTIALS:
            case UPDATE_PROFILE:
                return TwitterParser.parseUser(text);
            case SEARCH_TWEETS:
                return TwitterParser.parseSearchResults(text);
            case CURRENT_TRENDS:
            case DAILY_TRENDS:
            case WEEKLY_TRENDS:
                return TwitterParser.parseTrends(text);
            case SAVED_SEARCHES:
                return TwitterParser.parseTrendQueries(text);
            case USER_LISTS:
                return TwitterParser.parseLists(text);
            case LIST_MEMBERS:
                return TwitterParser.parseUserPage(text);
            case SHORTEN_URL:
                return TwitterParser.parseShortUrl(text);
            case AD_REQUEST:
                return TwitterParser.parseMedia(text);
            case REQUEST_TOKEN:
            case ACCESS_TOKEN:
                return parseToken(text);
            case AUTHORIZE:
                return parsePin(text);
            case SERVER_TIME:
                // The seconds are boxed because parse returns an Object.
                return new Long(parseHttpDate(text));
            default:
                return text;
        }
    }

    /** Parses the answer of a request that has a callback and hands the result to it. */
    public static void dispatchResponse(int requestId, String text, ResponseCallback callback)
    {
        Object result;
        try {
            // Exceptions from any parser, including NumberFormatException out of parseHttpDate,
            // are caught here, so the callback gets exactly one of onError or onSuccess.
            result = parse(requestId, text);
        } catch (Exception e) {
            // The message is passed on as it is, which is null when the exception carries none.
            handleError(e, e.getMessage(), callback);
            return;
        }
        // The callback is used without a null check. Requests with no callback use parseResponse
        // instead.
        callback.onSuccess(result);
    }

    /** Parses the answer of a request sent without a callback; only the log sees it. */
    public static void parseResponse(int requestId, String text)
    {
        try {
            // The parsed model is turned into text only for this log line and is not kept.
            System.out.println("response " + requestId + " : " + parse(requestId, text));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reports a failed request to its callback, or to the log when it has none. */
    public static void handleError(Exception exception, String message, ResponseCallback callback)
    {
        // With no callback, the failure is only printed.
        if (callback != null)
            callback.onError(exception, message);
        else
            System.out.println("request failed : " + message);
    }

    /** Reads "oauth_token=..&oauth_token_secret=..[&screen_name=..]" into an AuthToken. */
    static AuthToken parseToken(String text) throws Exception
    {
        AuthToken token = new AuthToken();
        int start = 0;
        // Walks the '&'-separated pairs. For example, "oauth_token=ab&oauth_token_secret=cd" finds
        // '&' at 14 and '=' at 11, giving token "ab", then resumes at 15 and reads secret "cd".
        while (start < text.length()) {
            int end = text.indexOf('&', start);
            if (end < 0)
                end = text.length();
            // indexOf('=') can land in a later pair, so only an '=' inside the current pair with a
            // non-empty name counts, and other pairs are skipped.
            int equals = text.indexOf('=', start);
            if (equals > start && equals < end) {
                String name = text.substring(start, equals);
                // Values are trimmed but not URL-decoded.
                String value = text.substring(equals + 1, end).trim();
                if (name.equals("oauth_token"))
                    token.token = value;
                else if (name.equals("oauth_token_secret"))
                    token.secret = value;
                else if (name.equals("screen_name"))
                    token.username = value;
            }
            // Skips past the '&'; after the last pair, start becomes length + 1 and the loop ends.
            start = end + 1;
        }
        // The token and secret are required, while screen_name is optional.
        if (token.token == null || token.secret == null)
            throw new Exception("no token in answer: " + text);
        // The token is stamped with ClockSync's serverTime at parse time.
        token.timestamp = ClockSync.getInstance().serverTime;
        return token;
    }

    /** Takes the PIN out of the authorisation page: the text of the element named oauth_pin. */
    static String parsePin(String html) throws Exception
    {
        // Only the first occurrence of the name counts; without it, the page is reported as a
        // failed sign-in.
        int at = html.indexOf("oauth_pin");
        if (at < 0)
            throw new Exception("invalid username and password combination");
        // Takes the text from that point onward, removes tags with UrlUtil.stripTags and trims the
        // result.
        return UrlUtil.stripTags(html.substring(at)).trim();
    }

    /**
     * A name's index added to Calendar.JANUARY gives its month constant.
     */
    private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
        "Aug", "Sep", "Oct", "Nov", "Dec" };

    /** Reads an HTTP date such as "Tue, 15 Nov 1994 08:12:31 GMT" into seconds since 1970. */
    static long parseHttpDate(String date) throws Exception
    {
        if (date == null)
            throw new Exception("no Date header");
        // If there is no comma, indexOf gives -1, so +1 starts at 0 and the whole string is used.
        String rest = date.substring(date.indexOf(',') + 1).trim();
        // For "15 Nov 1994 08:12:31 GMT", the spaces fall at 2, 6, 11 and 20, giving day 15, month
        // "Nov", year 1994 and time "08:12:31".
        int dayEnd = rest.indexOf(' ');
        int monthEnd = rest.indexOf(' ', dayEnd + 1);
        int yearEnd = rest.indexOf(' ', monthEnd + 1);
        int timeEnd = rest.indexOf(' ', yearEnd + 1);
        String month = rest.substring(dayEnd + 1, monthEnd);
        // With no zone after the time, the time runs to the end of the string.
        String time = rest.substring(yearEnd + 1, timeEnd < 0 ? rest.length() : timeEnd);
        // A GMT calendar makes the fields set below count as UTC.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(rest.substring(0, dayEnd)));
        for (int i = 0; i < MONTHS.length; i++) {
            // Matched without regard to case, so "nov" gives index 10, which is NOVEMBER.
            if (MONTHS[i].equalsIgnoreCase(month))
                cal.set(Calendar.MONTH, Calendar.JANUARY + i);
        }
        cal.set(Calendar.YEAR, Integer.parseInt(rest.substring(monthEnd + 1, yearEnd)));
        // The time is read at fixed positions as HH:MM:SS: hours 0–2, minutes 3–5, seconds 6–8.
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        cal.set(Calendar.MINUTE, Integer.parseInt(time.substring(3, 5)));
        cal.set(Calendar.SECOND, Integer.parseInt(time.substring(6, 8)));
        // Milliseconds are zeroed so the division below is exact.
        cal.set(Calendar.MILLISECOND, 0);
        // Milliseconds since 1970 are divided by 1000, giving seconds.
        return cal.getTime().getTime() / 1000;
    }
}

/**
 * Runs uploads to the image host in the background.
 */
public final class AppHost
{

    private static AppHost instance = null;

    /** The image host's upload call: stores the photo and posts the message with its link. */
    private static final String UPLOAD_URL = "http://twitpic.com/api/uploadAndPost";

    private AppHost()
    {
    }

    public static AppHost getInstance()
    {
        if (instance == null)
            instance = new AppHost();
        return instance;
    }

    /**
     * Uploads the photo at photoPath (a file URL path) with the message; the listener gets the
     * host's answer text.
     */
    public final Thread uploadImage(String username, String password, String message,
        String photoPath, ResponseCallback listener)
    {
        // Every upload runs on a new thread, started before it is returned, so the caller can join
        // or check it.
        Thread thread = new Thread(new PhotoTweetTask(this, UPLOAD_URL, username, password,
            message, photoPath, listener));
        thread.start();
        return thread;
    }
}

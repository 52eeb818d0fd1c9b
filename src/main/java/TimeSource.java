/**
 * The current time for the "about N minutes ago" texts, kept by ClockSync.
 */
public final class TimeSource
{

    private static TimeSource instance = null;

    /** The current time on the server's clock, in seconds since 1970. */
    public long seconds;

    private TimeSource()
    {
    }

    public static TimeSource getInstance()
    {
        // The first call also creates ClockSync, which keeps seconds current.
        if (instance == null) {
            instance = new TimeSource();
            ClockSync.getInstance();
        }
        return instance;
    }
}

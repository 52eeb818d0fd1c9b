import java.util.Timer;
import java.util.TimerTask;

/**
 * The clock the app follows: the device clock moved to the server's time once that is known.
 * Ticks every second, keeping serverTime (the signer's timestamp) and TimeSource.seconds current.
 */
public final class ClockSync extends TimerTask
{

    private static ClockSync instance = null;

    /** The current time on the server's clock, in seconds since 1970. */
    public long serverTime;

    /** Server clock minus device clock, in milliseconds. */
    private long difference = 0;

    private ClockSync()
    {
    }

    public static ClockSync getInstance()
    {
        if (instance == null) {
            instance = new ClockSync();
            // Runs once straight away, because the timer's first tick comes only after one second;
            // until then serverTime would stay 0.
            instance.run();
            new Timer().scheduleAtFixedRate(instance, 1000, 1000);
        }
        return instance;
    }

    /**
     * Takes the server's time (seconds since 1970, from its Date header) as the app's clock.
     */
    public final void setServerTime(long seconds)
    {
        // Example: the server says 1000 s and the device reads 999,500 ms, so difference is +500
        // ms.
        difference = seconds * 1000L - System.currentTimeMillis();
        run();
    }

    public final void run()
    {
        serverTime = (System.currentTimeMillis() + difference) / 1000L;
        TimeSource.getInstance().seconds = serverTime;
    }
}

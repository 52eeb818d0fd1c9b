public final class TimelineStore implements Runnable
{
    private Thread thread;

    public volatile boolean running = true;

    private static TimelineStore instance = null;

    private TimelineStore()
    {
        thread = new Thread(this);
        thread.setPriority(Thread.MIN_PRIORITY);
    }

    /**
     * Each call replaces instance with a new store whose thread is not yet started.
     */
    public static TimelineStore getInstance()
    {
        return (instance = new TimelineStore());
    }

    public final void start()
    {
        // Skipped while the thread is alive, so a second start does not start it again; a finished
        // thread cannot be started twice, so each start runs a new one.
        if (!thread.isAlive())
        {
            running = true;
            thread = new Thread(this);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    public final void stop()
    {
        running = false;
    }

    public final void run()
    {
        // The loop ends at most one refresh interval after stop clears running.
        while (running)
        {
            try
            {
                Thread.sleep(AppConfig.refreshIntervalMillis);
            }
            catch (Exception e)
            {
            }
        }
    }
}

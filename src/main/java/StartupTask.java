/**
 * Starts the Service, turns vibration off, stops the loader's loading state and loads its tweets,
 * and only then sets Service.running. If any step throws, the task ends and Service.running is
 * left as it was.
 */
final class StartupTask
    implements Runnable
{

    public final void run()
    {
        try
        {
            Service.getInstance().start();
            AppConfig.vibrateEnabled = false;
            loader.stopLoading();
            loader.loadTweets(TimelinePanel.tweetsOf(loader));
            Service.running = true;
            return;
        }
        catch(Exception exception)
        {
            return;
        }
    }

    StartupTask(TimelinePanel loader)
    {
        this.loader = loader;
    }

    private TimelinePanel loader;
}

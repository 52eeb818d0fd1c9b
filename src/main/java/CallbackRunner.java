/**
 * Runs a background task's onData with the argument fixed at construction, first clearing
 * AppConfig.vibrateEnabled; any exception is printed and swallowed. The App passed in is not kept.
 */
final class CallbackRunner implements Runnable
{
    private final BackgroundTask task;
    private final Object argument;

    CallbackRunner(App app, BackgroundTask task, Object argument)
    {
        this.task = task;
        this.argument = argument;
    }

    public final void run()
    {
        // Try executing the callback.
        try
        {
            AppConfig.vibrateEnabled = false;
            task.onData(argument);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}

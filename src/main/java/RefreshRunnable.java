/**
 * Runnable that, when run, calls refresh on the Refresher given at construction.
 */
final class RefreshRunnable
    implements Runnable
{

    private Refresher target;

    RefreshRunnable(Refresher refresher)
    {
        target = refresher;
    }

    public final void run()
    {
        target.refresh();
    }
}

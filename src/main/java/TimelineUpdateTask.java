import java.util.Vector;

/**
 * Hands the older entries of a Load More to the timeline of its callback (run on its own thread
 * by TimelineCallback).
 */
final class TimelineUpdateTask implements Runnable
{
    private final TimelineCallback callback;
    private final Object data;

    TimelineUpdateTask(TimelineCallback callback, Object data)
    {
        this.callback = callback;
        this.data = data;
    }

    public final void run()
    {
        // Any other data is dropped, so loadOlder only ever gets a Vector.
        if (data instanceof Vector)
        {
            callback.source.loadOlder((Vector) data);
        }
    }
}

/**
 * The requests of a timeline panel: onRefresh loads the first page afresh, onStart asks for the
 * entries older than the bottom one and onPause for the entries newer than the top one. The full
 * first page comes back through onData.
 */
public interface Lifecycle extends BackgroundTask
{
    public abstract void onRefresh();

    public abstract void onPause();

    public abstract void onStart();
}

/**
 * Takes the data of a finished request. App.runInBackground hands the data to onData on a
 * low-priority thread (see CallbackRunner); BaseForm.setActive also passes the transition
 * settings through it, so implementers check the type of what they get.
 */
public interface BackgroundTask
{
    /**
     * data may be of any type; check it before casting.
     */
    public abstract void onData(Object data);
}

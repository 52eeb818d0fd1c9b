/**
 * Receives the outcome of a request: the parsed result, or the failure with its message.
 */
public interface ResponseCallback
{

    public abstract void onSuccess(Object result);

    /**
     * The callbacks here accept a null e and then show message alone.
     */
    public abstract void onError(Exception e, String message);
}

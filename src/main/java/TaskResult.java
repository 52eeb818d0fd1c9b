/**
 * Holds any value plus a cancel flag for action callbacks. cancelled starts false and only cancel
 * sets it. asMenuItem returns the value only when it is a ButtonCommand and returns null
 * otherwise.
 */
public final class TaskResult
{

    public TaskResult(Object value)
    {
        this.value = value;
    }

    public TaskResult(Object value, int flag)
    {
        this.value = value;
    }

    public final boolean isCancelled()
    {
        return cancelled;
    }

    public final Object getValue()
    {
        return value;
    }

    public final ButtonCommand asMenuItem()
    {
        if(value instanceof ButtonCommand)
        {
            return (ButtonCommand)value;
        } else
        {
            return null;
        }
    }

    public final void cancel()
    {
        cancelled = true;
    }

    private Object value;
    private boolean cancelled;
}

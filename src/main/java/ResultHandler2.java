/**
 * Callback that receives a TaskResult when a command or task completes.
 */
public interface ResultHandler2
{
	public abstract void handle(TaskResult taskresult);
}

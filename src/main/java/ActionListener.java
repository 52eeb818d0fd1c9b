/**
 * Contract for callbacks that receive a TaskResult when an action fires.
 */
public interface ActionListener
{
	public abstract void handle(TaskResult result);
}

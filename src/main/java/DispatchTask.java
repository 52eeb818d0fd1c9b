/**
 * Delivers one stored event to its owner's queue after yielding the current thread.
 */
final class DispatchTask implements Runnable
{
	private Dispatcher owner;
	private final Event item;
	DispatchTask(final Dispatcher owner, final Event item)
	{
		this.owner=owner;
		this.item=item;
	}
	public final void run()
	{
		Thread.yield();
		Dispatcher.getQueue(owner).dispatch(item);
	}
}

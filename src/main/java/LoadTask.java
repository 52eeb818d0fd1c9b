/**
 * A thread that fills a list with items. Clearing running makes it stop at its next check, so a
 * newer load can replace it.
 */
public abstract class LoadTask extends Thread
{
    /**
     * Set to false from another thread to stop the task; subclasses check it between steps.
     */
    public boolean running = true;
}

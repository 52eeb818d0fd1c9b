import java.util.Vector;

/**
 * A queued download and everyone waiting for its image; the image goes to each of them.
 */
final class PendingDownload implements CommandListener
{

    private Vector listeners = new Vector();

    PendingDownload(Service service)
    {
    }

    public final synchronized void addListener(CommandListener listener)
    {
        if (listener != null && !listeners.contains(listener))
            listeners.addElement(listener);
    }

    public final void onImage(AbstractImage image)
    {
        Vector waiting;
        // Listeners are swapped out under the lock and called outside it, so each hears one image
        // and a listener added meanwhile waits for the next.
        synchronized (this) {
            waiting = listeners;
            listeners = new Vector();
        }
        for (int i = 0; i < waiting.size(); i++)
            ((CommandListener) waiting.elementAt(i)).onImage(image);
    }
}

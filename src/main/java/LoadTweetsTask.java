import java.util.Vector;

/**
 * Moves the entries waiting behind the "N new tweets" bar to the top of the list, newest first.
 * The waiting vector is emptied when the task takes it, so the bar counts from zero again.
 */
public final class LoadTweetsTask extends LoadTask
{
    private ListPanel list;
    private Vector pending;

    public LoadTweetsTask(ListPanel list, Vector pending)
    {
        this.list = list;
        this.pending = pending;
    }

    public final void run()
    {
        // The waiting entries are copied under the lock so the vector can keep growing while this
        // batch loads, and is left empty for the bar to count from.
        Vector batch = new Vector();
        synchronized (pending)
        {
            for (int i = 0; i < pending.size(); i++)
            {
                batch.addElement(pending.elementAt(i));
            }
            pending.removeAllElements();
        }
        try
        {
            // A task stopped mid-batch leaves the rest of the batch unshown; those entries were
            // already taken from the waiting vector.
            for (int i = 0; i < batch.size() && running; i++)
            {
                ResultItem item = new ResultItem();
                item.setData(batch.elementAt(i));
                item.load();
                // Checked again after load, which can take long, so a stopped task never inserts
                // into the list.
                if (!running)
                {
                    return;
                }
                UrlUtil.submitWithIndex(list, i, item);
            }
            Service.getInstance().start();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
}

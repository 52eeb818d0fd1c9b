/*
 * Builds and loads a ResultItem for each older entry on the task's thread, appends each one to the
 * list in order, and then starts the Service.
 */
import java.util.Vector;

/**
 * Adds older entries (Load More) below the ones the list shows, in the order given.
 */
public final class AppendTweetsTask extends LoadTask
{
    private ListPanel list;
    private Vector items;

    public AppendTweetsTask(ListPanel list, Vector items)
    {
        this.list = list;
        this.items = items;
    }

    public final void run()
    {
        try
        {
            for (int i = 0; i < items.size() && running; i++)
            {
                ResultItem item = new ResultItem();
                item.setData(items.elementAt(i));
                item.load();
                // Loading can take long, and a task stopped in the meantime must not append the
                // item it just loaded.
                if (!running)
                {
                    return;
                }
                UrlUtil.submitWithHandler(list, item);
            }
            Service.getInstance().start();
        }
        catch (Throwable e)
        {
            // Any failure, even an Error, is only printed; items already appended stay and the
            // Service is not started.
            e.printStackTrace();
        }
    }
}

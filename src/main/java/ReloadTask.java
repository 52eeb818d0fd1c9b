/**
 * Runs while a request for newer entries is out: rewrites the "about N minutes ago" text of every
 * entry the list shows (each label repaints itself).
 */
public final class ReloadTask extends LoadTask
{
    private ListPanel list;

    public ReloadTask(ListPanel list)
    {
        this.list = list;
    }

    public final void run()
    {
        try
        {
            // The count is read on every pass, so rows added or removed meanwhile are followed;
            // clearing running ends the walk early.
            for (int i = 0; i < list.getComponentCount() && running; i++)
            {
                Component item = list.getComponentAt(i);
                if (item instanceof ResultItem)
                {
                    ((ResultItem) item).updateTime();
                }
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
}

/*
 * Refreshes a list, then builds, loads and submits one ResultItem per element of items. It stops
 * as soon as the inherited running flag clears, and afterwards starts Service so that queued work
 * runs.
 */
import java.util.Vector;

public final class RefreshLoadTask extends LoadTask
    {
        private ListPanel list;
        private Vector items;

        public RefreshLoadTask(ListPanel list, Vector items)
        {
            this.list = list;
            this.items = items;
        }

        public final void run()
        {
            try
            {
                list.refresh();
                for (int i = 0; i < items.size() && running; i++)
                {
                    ResultItem item = new ResultItem();
                    item.setData(items.elementAt(i));
                    item.load();
                    // Rechecked after load, so that a stop during loading keeps the item out of
                    // the list.
                    if (!running)
                    {
                        return;
                    }
                    UrlUtil.submitWithHandler(list, item);
                    // Only the first item is also passed to submitHandler; a failure there is
                    // printed and does not end the loop.
                    if (i == 0)
                    {
                        try
                        {
                            UrlUtil.submitHandler(item);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                Service.getInstance().start();
            }
            catch (Throwable exception)
            {
                exception.printStackTrace();
            }
        }
    }

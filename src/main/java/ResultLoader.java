import java.util.Vector;

/**
 * Fills a search screen's result panel one row at a time; clearing running stops it, so a newer
 * search can take the panel over.
 */
final class ResultLoader extends LoadTask {

    private ListPanel list;
    private Vector items;

    ResultLoader(ListPanel list, Vector items) {
        this.list = list;
        this.items = items;
    }

    /**
     * The panel has been emptied by SearchScreen.setData; with no results the "No Content" label
     * is shown. The first row takes the focus, and the pictures queued by the rows are fetched
     * once all rows are in.
     */
    public final void run() {
        try {
            if (this.items.size() == 0) {
                TextLabel label = new TextLabel("No Content");
                label.setAlignment(4);
                UrlUtil.submitWithHandler(this.list, label);
            }
            for (int i = 0; i < this.items.size() && this.running; i++) {
                ResultItem item = new ResultItem();
                item.setData(this.items.elementAt(i));
                item.load();
                // Checked again after setData and load, so a stopped loader adds no row to a panel
                // that a newer search has taken over.
                if (!this.running) {
                    return;
                }
                UrlUtil.submitWithHandler(this.list, item);
                if (i == 0) {
                    UrlUtil.submitHandler(item);
                }
            }
            // Reached after the loop; a stop caught inside the loop returns before it.
            Service.getInstance().start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}

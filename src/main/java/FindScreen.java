import java.util.Vector;

/**
 * Find users screen.
 * 
 */
public final class FindScreen extends BaseForm {

    /**
     * Query string.
     */
    private SearchBox query;
    /**
     * Response callback.
     */
    private ResponseCallback resultCallback;
    /**
     * List to put results in.
     */
    private ListPanel resultsList;

    /**
     * Construct Find screen.
     */
    public FindScreen() {
        this("Find a Twitter");
    }

    /**
     * Construct an empty Find window.
     * 
     * @param title Form title
     */
    private FindScreen(final String title) {
        // Layout order: banner, prompt, query row, results list. The results list starts with a
        // "No Content" placeholder.
        super(title);
        digitKeysEnabled = false;
        setLayout(new LayoutSpacing(2));
        add(new SearchWidget("searchuserup"));
        add(new TextLabel("What account are you looking for ?"));

        ListPanel queryPanel = new ListPanel();
        queryPanel.setLayout(new GridLayout(1, 2));

        query = new SearchBox();
        queryPanel.add(query);

        ActionButton findButton = new ActionButton("Find");
        findButton.addListener(new SearchAction(this));
        findButton.setAlignment(4);
        queryPanel.add(findButton);
        add(queryPanel);

        resultsList = new ListPanel();
        resultsList.setLayout(new LayoutSpacing(2));
        add(resultsList);

        TextLabel label = new TextLabel("No Content");
        label.setAlignment(4);
        resultsList.add(label);
        MenuFactory.getInstance().buildMainMenu(this);
        setTheme(new DefaultTheme());
        // A single callback instance is reused for every search from this screen.
        resultCallback = new SearchResultCallback(this);
    }

    /**
     * Show the results of the search.
     * 
     * @param results Users.
     */
    public final void showResults(final Vector results) {
        // Earlier results are removed before the new ones are added. An empty vector leaves the
        // list empty, and the placeholder is not restored.
        UrlUtil.submitTask(resultsList);
        resultsList.setScrollable(true);
        resultsList.setFocusable(true);
        resultsList.setCycling(false);
        for (int i = 0; i < results.size(); i++) {
            ResultItem item = new ResultItem();
            item.setData(results.elementAt(i));
            resultsList.add(item);
            // Lays out, repaints and yields after each item so the list fills in one item at a time.
            resultsList.revalidate();
            Thread.yield();
            // Focus goes to the first result only.
            if (i == 0) {
                UrlUtil.submitHandler(item);
            }
        }
    }

    /**
     * Perform the search query by calling Twitter APIs. Route the results to
     * callback.
     */
    public final void performSearch() {
        App.getInstance().refreshLayout();
        TwitterApi.getInstance().searchUsers(query.getText(), resultCallback);
    }

    public final void onSuccess(final Object result) {
    }

    /**
     * Refreshes and rebuilds the main menu each time the screen becomes active, then runs onShow
     * again.
     */
    public final void setActive(boolean active) {
        super.setActive(active);
        refresh();
        MenuFactory.getInstance().buildMainMenu(this);
        onShow();
    }
}

import java.util.Vector;

/**
 * A list of named searches: the current, daily or weekly trends, or the saved searches. Choosing
 * one runs its query (QuerySelectListener).
 */
public final class ResultsModel extends BaseForm {

    private Vector items = new Vector();
    private ListPanel itemPanel;

    public ResultsModel(String title) {
        super(title);
        setLayout(new LayoutSpacing(2));
        setScrollable(false);
        addComponent(new SearchWidget("trendup"));
        this.itemPanel = new ListPanel(new LayoutSpacing(2));
        this.itemPanel.setScrollableY(true);
        addComponent(this.itemPanel);
        TextLabel label = new TextLabel("No Content");
        label.setAlignment(4);
        // Placeholder until onData lists the results.
        this.itemPanel.addComponent(label);
        MenuFactory.getInstance().buildMainMenu(this);
        setTheme(new DefaultTheme());
    }

    /**
     * Takes the Vector of ItemModel a trends or saved-search request returned and lists it;
     * anything else (such as the transition settings BaseForm.setActive passes) is ignored.
     */
    public final void onData(Object data) {
        // Any other data keeps the current items and panel unchanged.
        if (!(data instanceof Vector)) {
            return;
        }
        this.items = (Vector) data;
        // The list wraps the same Vector kept in items, so QuerySelectListener's selected index
        // matches getItems.
        ChoiceList list = new ChoiceList(this.items);
        list.addActionListener(new QuerySelectListener(this, list));
        UrlUtil.submitTask(this.itemPanel);
        if (this.items.size() > 0) {
            UrlUtil.submitWithHandler(this.itemPanel, list);
            UrlUtil.submitHandler(list);
        } else {
            TextLabel label = new TextLabel("No Content");
            label.setAlignment(4);
            UrlUtil.submitWithHandler(this.itemPanel, label);
        }
    }

    /**
     * The menu is built again on every activation so Back and the account commands follow the
     * current history and login state.
     */
    public final void setActive(boolean active) {
        super.setActive(active);
        // Commands are cleared first, so the rebuild does not add a second copy of each.
        removeAllCommands();
        MenuFactory.getInstance().buildMainMenu(this);
        show();
    }

    /**
     * Package access for QuerySelectListener, which reads an item by the selected index.
     */
    static Vector getItems(ResultsModel model) {
        return model.items;
    }
}

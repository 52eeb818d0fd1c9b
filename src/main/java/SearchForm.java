/**
 * Search screen reached from the menu: the query typed here is searched and its results open on
 * the "Search Result" screen (SearchScreen).
 */
public final class SearchForm extends BaseForm {

    private SearchBox queryField;

    public SearchForm() {
        this("Search");
    }

    private SearchForm(String title) {
        super(title);
        // Digit keys type into the query instead of opening a new tweet.
        digitKeysEnabled = false;
        setLayout(new LayoutSpacing(2));
        addComponent(new SearchWidget("searchup"));
        addComponent(new TextLabel("What are you looking for ?"));
        ListPanel queryPanel = new ListPanel();
        // One row of two cells: the query field beside the Search button.
        queryPanel.setLayout(new GridLayout(1, 2));
        this.queryField = new SearchBox();
        queryPanel.addComponent(this.queryField);
        ActionButton searchButton = new ActionButton("Search");
        searchButton.setAlignment(4);
        searchButton.addListener(new ViewRefreshListener(this));
        queryPanel.addComponent(searchButton);
        addComponent(queryPanel);
        MenuFactory.getInstance().buildMainMenu(this);
        setTheme(new DefaultTheme());
    }

    /**
     * Searches the typed terms; an empty query does nothing.
     */
    public final void performSearch() {
        // Surrounding spaces are dropped, so a query of only spaces counts as empty.
        String terms = this.queryField.getText().trim();
        if (terms.length() > 0) {
            App.getInstance().showSearchResults(terms);
        }
    }

    public final void setActive(boolean active) {
        super.setActive(active);
        // Cleared before the rebuild, so each activation leaves one set of menu commands matching
        // the current history and login state.
        removeAllCommands();
        MenuFactory.getInstance().buildMainMenu(this);
        show();
    }
}

import java.util.Vector;

/**
 * Search form with a query box and Search button in one row, above a scrollable results panel that
 * starts with a No Content label. Results arrive as a Vector through setData, which stops any
 * running loader, clears the panel and starts a new ResultLoader thread that fills it. Menu
 * commands come back to handle: Refresh (16) runs the search again with searchListener as the
 * callback, and Save This Search (31) stores a non-empty query. The save command is shown only
 * while the user is logged in, and this is checked again on every setData.
 */
public final class SearchScreen extends BaseForm
    implements ActionListener
{

    public SearchBox queryField;
    private ButtonCommand refreshButton;
    private ButtonCommand saveButton;
    private ActionButton searchField;
    private ListPanel resultsPanel;
    private ResponseCallback searchListener;
    private LoadTask searchThread;

    public SearchScreen()
    {
        this("Search");
    }

    private SearchScreen(String s)
    {
        super(s);
        digitKeysEnabled = false;
        refreshButton = new ButtonCommand("Refresh", 16);
        saveButton = new ButtonCommand("Save This Search", 31);
        SearchScreen searchscreen = this;
        // The form itself does not scroll; only the results panel scrolls, and only vertically.
        setScrollable(false);
        searchscreen.addComponent(new SearchWidget("searchup"));
        ListPanel listpanel;
        (listpanel = new ListPanel()).setLayout(new GridLayout(1, 2));
        queryField = new SearchBox();
        listpanel.addComponent(searchscreen.queryField);
        searchscreen.searchField = new ActionButton("Search");
        searchscreen.searchField.setAlignment(4);
        // Pressing the Search button goes through ConnectAction, which is given this screen.
        searchscreen.searchField.addListener(new ConnectAction(searchscreen));
        listpanel.addComponent(searchscreen.searchField);
        searchscreen.addComponent(listpanel);
        searchscreen.resultsPanel = new ListPanel(new LayoutSpacing(2));
        searchscreen.addComponent(searchscreen.resultsPanel);
        MenuFactory.getInstance();
        MenuFactory.buildStartMenu(searchscreen);
        searchscreen.applyTheme(new DefaultTheme());
        searchscreen.addCommand(searchscreen.refreshButton);
        // An anonymous user never gets the save command at construction.
        if(Credentials.isLoggedIn())
            searchscreen.addCommand(searchscreen.saveButton);
        searchscreen.setResultHandler(searchscreen);
        // searchListener is the callback used for every Refresh search.
        searchscreen.searchListener = new SearchCallback(searchscreen);
        TextLabel textlabel;
        (textlabel = new TextLabel("No Content")).setAlignment(4);
        searchscreen.resultsPanel.addComponent(textlabel);
        searchscreen.resultsPanel.setScrollable(true);
        searchscreen.resultsPanel.setScrollableY(true);
        searchscreen.resultsPanel.setScrollableX(false);
    }

    /**
     * Only clears the running flag of the latest loader, without interrupting or joining the
     * thread, and does nothing before the first setData.
     */
    public final void cancelSearch()
    {
        if(searchThread != null)
            searchThread.running = false;
    }

    public final void setData(Object obj)
    {
        Component component;
        // The previous loader is stopped before the panel it fills is cleared and reused.
        cancelSearch();
        // The panel's first component, if there is one, goes to UrlUtil.submitHandler; any
        // exception there is ignored so that the new results still load.
        if(resultsPanel.getComponentCount() > 0 && (component = resultsPanel.getComponentAt(0)) != null)
            try
            {
                UrlUtil.submitHandler(component);
            }
            catch(Exception _ex) { }
        UrlUtil.submitTask(resultsPanel);
        // Clearing this flag lets Refresh in handle work again once results have arrived.
        AppConfig.vibrateEnabled = false;
        // obj must be a Vector; an empty one still starts a loader, which gets nothing to add.
        Vector vector = (Vector)obj;
        SearchScreen searchc = this;
        Object obj1;
        if(vector.size() > 0 && (obj1 = vector.elementAt(vector.size() - 1)) instanceof Tweet)
        {
            vector.elementAt(0);
            vector.elementAt(vector.size() - 1);
        }
        searchc.searchThread = new ResultLoader(searchc.resultsPanel, vector);
        searchc.searchThread.start();
        // Removing and then adding again keeps the save command to at most one entry, and only
        // when logged in.
        removeCommand(saveButton);
        if(Credentials.isLoggedIn())
            addCommand(saveButton);
        resultsPanel.revalidate();
    }

    public final void setVisible(boolean p)
    {
        super.setVisible(p);
        refreshScreen();
    }

    public final void handle(TaskResult taskresult)
    {
        switch(taskresult.asMenuItem().getId())
        {
        case 16: // '\020'
            // Refresh does nothing while AppConfig.vibrateEnabled is set.
            if(AppConfig.vibrateEnabled)
                break;
            // The search uses the current query text, and the layout refresh that follows does not
            // wait for the response.
            TwitterApi.searchTweets(queryField.getText(), searchListener);
            App.getInstance().refreshLayout();
            break;

        case 17: // '\021'
        case 18: // '\022'
        case 19: // '\023'
        case 20: // '\024'
        case 21: // '\025'
        case 22: // '\026'
        case 23: // '\027'
        case 24: // '\030'
        case 25: // '\031'
        case 26: // '\032'
        case 27: // '\033'
        case 28: // '\034'
        case 29: // '\035'
        case 30: // '\036'
        default:
            break;

        case 31: // '\037'
            if(queryField.getText().length() > 0)
            {
                // The save is sent only for a non-empty query and with no callback, so its outcome
                // is not reported to this screen.
                TwitterApi.createSavedSearch(queryField.getText(), null);
            }
            break;
        }
    }

}

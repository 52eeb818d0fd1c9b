/**
 * Maps the selector's current index to the results model's items and shows search results for that
 * item's query. A negative index, meaning nothing is selected, does nothing.
 */
final class QuerySelectListener implements ActionListener {
    private ResultsModel owner;
    private final ChoiceList selector;
    QuerySelectListener(ResultsModel screen, ChoiceList selector) {
        this.owner = screen;
        this.selector = selector;
    }  
    /**	 
     * Shows the search results for the selected item, if any.
     */
    public final void handle(final TaskResult result) {     
	    final int sel = this.selector.getSelectedIndex();
	    if (sel >= 0) {
	    	final ItemModel item = (ItemModel)ResultsModel.getItems(this.owner).elementAt(sel);	    
            App.getInstance().showSearchResults(item.query);
	    }
    }
}

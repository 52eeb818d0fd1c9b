final class ViewRefreshListener implements ActionListener {

    private SearchForm view;

    ViewRefreshListener(SearchForm view) {
        this.view = view;
    }

    /**
     * Runs the form's search on any result; the result itself is ignored.
     */
    public final void handle(TaskResult result) {
        view.performSearch();
    }
}

/**
 * Button handler that cancels the screen's running search, then opens results for the query
 * field's text.
 */
final class ConnectAction
  implements ActionListener
{
  private SearchScreen screen;

  ConnectAction(SearchScreen screen)
  {
    this.screen = screen;
  }

  public final void handle(TaskResult result)
  {
    this.screen.cancelSearch();
    App.getInstance().showSearchResults(this.screen.queryField.getText());
  }
}

final class ConnectAction
  implements ActionListener
{
  private SearchScreen connection;

  ConnectAction(SearchScreen paramSearchScreen)
  {
    this.connection = paramSearchScreen;
  }

  public final void handle(TaskResult paramTaskResult)
  {
    SearchScreen localSearchScreen;
    (localSearchScreen = this.connection).cancelSearch();
    App.getInstance().showSearchResults(localSearchScreen.resultList.getText());
  }
}

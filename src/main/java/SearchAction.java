final class SearchAction
  implements ActionListener
{
  private FindScreen target;

  SearchAction(FindScreen paramFindScreen)
  {
    this.target = paramFindScreen;
  }

  /**
   * The task result is ignored, and the click only starts a search on the bound screen.
   */
  public final void handle(TaskResult paramTaskResult)
  {
    this.target.performSearch();
  }
}

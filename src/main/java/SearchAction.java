/**
 * Button handler that runs the target screen's search on each press.
 */
final class SearchAction
  implements ActionListener
{
  private FindScreen target;

  SearchAction(FindScreen target)
  {
    this.target = target;
  }

  public final void handle(TaskResult result)
  {
    this.target.performSearch();
  }
}

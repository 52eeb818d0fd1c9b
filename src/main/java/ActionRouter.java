/**
 * Routes a button press to an app action: if the result's menu item equals the first command the
 * app exits, if it equals the second loading starts, and otherwise nothing happens.
 */
final class ActionRouter
  implements ActionListener
{
  private final ButtonCommand first;
  private final ButtonCommand second;

  ActionRouter(AlertForm form, ButtonCommand first, ButtonCommand second)
  {
    this.first = first;
    this.second = second;
  }

  public final void handle(TaskResult result)
  {
    ButtonCommand command = result.asMenuItem();
    if (command.equals(this.first))
      App.getInstance().exitApp();
    else if (command.equals(this.second))
      App.getInstance().startLoading();
  }
}

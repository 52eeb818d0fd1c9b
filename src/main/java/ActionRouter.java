final class ActionRouter
  implements ActionListener
{
  private final ButtonCommand first;
  private final ButtonCommand second;

  /**
   * The AlertForm argument is not kept; only the two buttons matter.
   */
  ActionRouter(AlertForm paramAlertForm, ButtonCommand paramButtonCommand1, ButtonCommand paramButtonCommand2)
  {
    this.first = paramButtonCommand1;
    this.second = paramButtonCommand2;
  }

  public final void handle(TaskResult paramTaskResult)
  {
    // The first button exits and the second starts loading. Any other selection is ignored.
    ButtonCommand localButtonCommand = paramTaskResult.asMenuItem();
    if (localButtonCommand.equals(this.first))
      App.getInstance().exitApp();
    else if (localButtonCommand.equals(this.second))
      App.getInstance().startLoading();
  }
}

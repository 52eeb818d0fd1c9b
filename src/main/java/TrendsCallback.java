/**
 * Handles the trends response: on success it refreshes the main form, activates the cached "Trends
 * - Weekly" model and runs it in the background; on error it shows the message.
 */
final class TrendsCallback
  implements ResponseCallback
{
  private App app;

  TrendsCallback(App app)
  {
    this.app = app;
  }

  public final void onSuccess(Object result)
  {
    this.app.refreshMainForm();
    ResultsModel trends = (ResultsModel)ObjectCache.getInstance().get("Trends - Weekly");
    trends.setActive(true);
    this.app.runInBackground(trends, result);
  }

  public final void onError(Exception e, String message)
  {
    App.showMessage((e != null ? e.toString() + " : " : "") + message);
    this.app.refreshMainForm();
  }
}

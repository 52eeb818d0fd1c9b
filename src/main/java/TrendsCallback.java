final class TrendsCallback
  implements ResponseCallback
{
  private App app;

  TrendsCallback(App paramApp)
  {
    this.app = paramApp;
  }

  public final void onSuccess(Object paramObject)
  {
    this.app.refreshMainForm();
    // Expects a ResultsModel cached under "Trends - Weekly". It is activated before the payload is
    // processed in the background.
    ResultsModel localResultsModel = (ResultsModel)ObjectCache.getInstance().get("Trends - Weekly");
    localResultsModel.setActive(true);
    this.app.runInBackground(localResultsModel, paramObject);
  }

  public final void onError(Exception paramException, String paramString)
  {
    // Shows "exception : text", or just the text when no exception is given.
    App.showMessage((paramException != null ? new StringBuffer().append(paramException.toString()).append(" : ").toString() : "") + paramString);
    this.app.refreshMainForm();
  }
}

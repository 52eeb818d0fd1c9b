final class InboxCallback
  implements ResponseCallback
{
  private App app;

  InboxCallback(App paramApp)
  {
    this.app = paramApp;
  }

  public final void onSuccess(Object paramObject)
  {
    this.app.refreshMainForm();
    // Expects a TweetTimeline cached under "Inbox". It is activated before the payload is
    // processed in the background.
    TweetTimeline localTweetTimeline = (TweetTimeline)ObjectCache.getInstance().get("Inbox");
    localTweetTimeline.setActive(true);
    this.app.runInBackground(localTweetTimeline, paramObject);
  }

  public final void onError(Exception paramException, String paramString)
  {
    // Shows "exception : text", or just the text when no exception is given.
    App.showMessage((paramException != null ? new StringBuffer().append(paramException.toString()).append(" : ").toString() : "") + paramString);
    this.app.refreshMainForm();
  }
}

/**
 * Handles the inbox response: on success it refreshes the main form, activates the cached "Inbox"
 * timeline and runs it in the background with the result; on error it shows the message.
 */
final class InboxCallback
  implements ResponseCallback
{
  private App app;

  InboxCallback(App app)
  {
    this.app = app;
  }

  public final void onSuccess(Object result)
  {
    this.app.refreshMainForm();
    TweetTimeline timeline = (TweetTimeline)ObjectCache.getInstance().get("Inbox");
    timeline.setActive(true);
    this.app.runInBackground(timeline, result);
  }

  public final void onError(Exception e, String message)
  {
    App.showMessage((e != null ? e.toString() + " : " : "") + message);
    this.app.refreshMainForm();
  }
}

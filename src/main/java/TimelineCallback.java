/**
 * On success, starts a minimum-priority thread running TimelineUpdateTask with the result and
 * refreshes the main form without waiting for that thread. On error it only refreshes.
 */
final class TimelineCallback
  implements ResponseCallback
{
  final TweetTimeline source;

  TimelineCallback(TweetTimeline timeline)
  {
    this.source = timeline;
  }

  public final void onSuccess(Object result)
  {
    Thread thread = new Thread(new TimelineUpdateTask(this, result));
    thread.setPriority(Thread.MIN_PRIORITY);
    thread.start();
    App.getInstance().refreshMainForm();
  }

  public final void onError(Exception e, String message)
  {
    App.getInstance().refreshMainForm();
  }
}

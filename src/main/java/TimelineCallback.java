final class TimelineCallback
  implements ResponseCallback
{
  final TweetTimeline source;

  TimelineCallback(TweetTimeline paramTweetTimeline)
  {
    this.source = paramTweetTimeline;
  }

  public final void onSuccess(Object paramObject)
  {
    // The update runs on its own minimum-priority thread, so the form refresh below does not wait
    // for it.
    Thread localThread = new Thread(new TimelineUpdateTask(this, paramObject));
    localThread.setPriority(1);
    localThread.start();
    App.getInstance().refreshMainForm();
  }

  public final void onError(Exception paramException, String paramString)
  {
    App.getInstance().refreshMainForm();
  }
}

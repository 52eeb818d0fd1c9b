import java.util.Vector;

final class VectorCallback
  implements ResponseCallback
{
  private TimelinePanel screen;

  VectorCallback(TimelinePanel paramTimelinePanel)
  {
    this.screen = paramTimelinePanel;
  }

  public final void onSuccess(Object paramObject)
  {
    // Expects the payload to be a Vector, which is prepended to the panel.
    this.screen.prependTweets((Vector)paramObject);
  }

  public final void onError(Exception paramException, String paramString)
  {
    // Failure only refreshes the main form, and no message is shown.
    App.getInstance().refreshMainForm();
  }
}

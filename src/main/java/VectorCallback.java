/*
 * On success, casts the result to a Vector and prepends it to the panel's tweets. On error, it
 * refreshes the main form instead.
 */
import java.util.Vector;

final class VectorCallback
  implements ResponseCallback
{
  private TimelinePanel screen;

  VectorCallback(TimelinePanel screen)
  {
    this.screen = screen;
  }

  public final void onSuccess(Object result)
  {
    this.screen.prependTweets((Vector)result);
  }

  public final void onError(Exception e, String message)
  {
    App.getInstance().refreshMainForm();
  }
}

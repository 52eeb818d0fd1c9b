/**
 * Thread that runs DisplayInfo's main loop under the given thread name.
 */
final class ServiceThread
  extends Thread
{
  ServiceThread(String name)
  {
    super(name);
  }

  public final void run()
  {
    DisplayInfo.getInstance().mainLoop();
  }
}

/**
 * Base for paintable commands that hold a pair of components. Setting the pair re-lays out each
 * one that is a ListPanel. start, withFocus and clearPair are defaults that subclasses can
 * override.
 */
public abstract class Command
  implements Paintable
{
  private Component first;
  private Component second;

  public final void setPair(Component first, Component second)
  {
    this.first = first;
    this.second = second;
    if ((first != null) && ((first instanceof ListPanel)))
    {
      ((ListPanel)first).refreshLayout();
    }
    if ((second != null) && ((second instanceof ListPanel)))
    {
      ((ListPanel)second).refreshLayout();
    }
  }

  public void start()
  {
  }

  public final Component getSecond()
  {
    return this.second;
  }

  public final Component getFirst()
  {
    return this.first;
  }

  public void clearPair()
  {
    this.first = null;
    this.second = null;
  }

  /**
   * The default ignores the flag and returns this same instance.
   */
  public Command withFocus(boolean paramBoolean)
  {
    return this;
  }

  public abstract boolean isRunning();

  public abstract void paint(Event g);
}
